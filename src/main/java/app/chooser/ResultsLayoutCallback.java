/*
 * Builds the two-column results grid once an activity is available. It wraps the stored hits in a
 * PixabayAdapter tied to the fragment, sets a GridLayoutManager with the fragment's span count and
 * one span per item, and installs both on the captured RecyclerView.
 */
package app.chooser;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment.ActivityCallback;
import app.pixabay.PixabayAdapter;

import java.util.List;

public class ResultsLayoutCallback implements ActivityCallback
{
	public final ImageSearchFragment fragment;
	/**
	 * Raw List holding the PixabayImage hits passed in by showResults; it goes to the adapter
	 * unchanged.
	 */
	public final List hits;
	public final RecyclerView recyclerView;

	public ResultsLayoutCallback(final ImageSearchFragment fragment, final List hits, final RecyclerView recyclerView)
	{
		this.fragment = fragment;
		this.hits = hits;
		this.recyclerView = recyclerView;
	}

	@Override
	public void onActivity(FragmentActivity activity)
	{
		PixabayAdapter adapter = new PixabayAdapter(this.hits, activity, fragment);

		GridLayoutManager mLayoutManager = new GridLayoutManager(activity, fragment.getSpanCount());
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
		{
			@Override
			public int getSpanSize(int position)
			{
				return 1;
			}
		});

		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);

	}
}
