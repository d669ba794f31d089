/*
 * Handles the asynchronous reply to a category image search. A successful HTTP response hands its
 * body to ImageSearchFragment.showResults, together with the view captured when the request was
 * queued. An unsuccessful status or a transport failure shows a long toast asking the user to
 * check the connection.
 */
package app.chooser;

import android.view.View;
import android.widget.Toast;

import com.braveno.R;

import app.ui.Toaster;
import gallery.pixabayapp.models.PixabayImageList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorySearchCallback implements Callback<PixabayImageList>
{
	public final ImageSearchFragment fragment;
	public final View rootView;

	public CategorySearchCallback(ImageSearchFragment fragment, View rootView)
	{
		this.fragment = fragment;
		this.rootView = rootView;
	}


	@Override
	public void onResponse(Call<PixabayImageList> call, Response<PixabayImageList> response)
	{
		// Retrofit reports 2xx codes as successful, so statuses such as 404 or 500 fall through to
		// the toast.
		if (response.isSuccessful())
		{
			ImageSearchFragment.showResults(fragment, rootView, response.body());
		}
		else
		{
			if (fragment.getActivity() != null)
				Toaster.show(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onFailure(Call<PixabayImageList> call, Throwable t)
	{
		// The toast is skipped whenever getActivity() is null.
		if (fragment.getActivity() != null)
			Toaster.show(fragment.getActivity(), fragment.getActivity().getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);
	}
}
