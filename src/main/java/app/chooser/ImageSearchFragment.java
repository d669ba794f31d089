/*
 * Drives an image chooser tab that shows a fixed grid of twenty categories, or replaces it with
 * results from Pixabay keyword or category searches. On Android M and later, view setup waits for
 * the INTERNET permission. initViews then wires the logo, the search box, the search and back
 * buttons and the orientation radio group, and ends by showing the categories. currentCategory and
 * currentQuery record the last search, with at most one non-null, so an orientation change can
 * repeat it. Both search methods read the orientation from the BraveNoPrefs preferences, and
 * showResults switches the back button and search box between browse and results modes.
 */
package app.chooser;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;

import base.BaseFragment;
import app.html.HtmlHelper;
import app.iterable.BitmapUtils;
import app.pixabay.PixabayAdapter;
import app.text.TextHelper;
import app.ui.Toaster;
import gallery.pixabayapp.api_services.PixabayApi;
import gallery.pixabayapp.api_services.PixabayService;
import gallery.pixabayapp.models.PixabayImage;
import gallery.pixabayapp.models.PixabayImageList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageSearchFragment extends BaseFragment {
	/**
	 * The inflated layout, stored at the end of onCreateView; search() and the orientation
	 * listener read this field, so they depend on onCreateView having run first.
	 */
	public View rootView = null;
	/**
	 * True while results are displayed and false while the category grid is shown; showCategories
	 * and showResults set it.
	 */
	public boolean showingResults = false;
	/**
	 * Category of the last category search, cleared by searchImages; while non-null, an
	 * orientation change reruns searchCategory with it.
	 */
	public String currentCategory = null;
	/**
	 * Text of the last keyword search, cleared by searchCategory; used to rerun page 1 of that
	 * search when the orientation changes and no category is set.
	 */
	public String currentQuery = null;

	public ImageSearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.filechooser_tab2, container, false);
		// Before Android M permissions are granted at install time, so the views are set up at
		// once; from M on, setup waits until the INTERNET permission is granted.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			int permissionCheck = getActivity().checkSelfPermission(Manifest.permission.INTERNET);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED)
			{
				// Request code 123 must match the case in onRequestPermissionsResult; until the
				// user answers, the returned view has no listeners and no grid.
				requestPermissions(new String[]{Manifest.permission.INTERNET},123);
			}
			else
			{
				initViews(rootView);
			}
		}
		else
		{
			initViews(rootView);
		}

		// Stored on both permission branches, because search() and the orientation listener use
		// this field rather than getView().
		this.rootView = rootView;
		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 123:
			{
				// An empty grantResults array means the request was interrupted, and it is handled
				// like a refusal.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// Initialises getView() rather than the view inflated in onCreateView(), so the two must refer to
					// the same view.
					initViews(getView());
				}
				else
				{
					if (getActivity()!= null) Toaster.show(getActivity(), getResources().getString(R.string.declinedinternetaccess), Toast.LENGTH_LONG);
				}
			}
		}
	}


	/**
	 * Must run once for each inflated view. It attaches every listener, restores the orientation
	 * radio from preferences before the change listener is registered, and finally shows the
	 * category grid.
	 */
	public final void initViews(View rootView)
	{
		ImageView imageView = rootView.findViewById(R.id.pixabayLogo);
		imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					//This is Intent object for opening a web page in a browser
					final Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);

					intent.setData(Uri.parse("https://pixabay.com"));
					// Any failure to start a browser, such as no app handling ACTION_VIEW, is
					// caught below, so the tap only shows a toast.
					startActivity(intent, null);
				}
				catch (Exception e)
				{
					if (getActivity()!= null) Toaster.show(getActivity(), "Error opening https://pixabay.com", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		});

		EditText searchText = rootView.findViewById(R.id.searchText);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; returning false for other
				// actions leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		Button searchButton = rootView.findViewById(R.id.SearchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				search();
			}
		});

		Button backButton = rootView.findViewById(R.id.BackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Returns to the category grid without clearing currentCategory or currentQuery,
				// so a later orientation change still reruns the last search.
				backToCategories(ImageSearchFragment.this, getView());
			}
		});

		SharedPreferences preferences = getContext().getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);

		// The stored choice is applied before the group listener is attached, so restoring it
		// neither writes the preference back nor starts a search.
		if (preferences.getBoolean("tipoImagenhorizontal", false))
		{
			RadioButton radio_tipoImagen = rootView.findViewById(R.id.radio_tipoImagenhorizontal);
			radio_tipoImagen.setChecked(true);
		}
		else
		{
			RadioButton radio_tipoImagen = rootView.findViewById(R.id.radio_tipoImagenvertical);
			radio_tipoImagen.setChecked(true);
		}

		RadioGroup radio_tipoImagen = rootView.findViewById(R.id.radio_tipoImagen);
		radio_tipoImagen.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the horizontal button, including the vertical one,
				// stores false.
				if (checkedId == R.id.radio_tipoImagenhorizontal)
				{
					SharedPreferences.Editor editor = getContext().getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).edit();
					editor.putBoolean("tipoImagenhorizontal", true);
					editor.apply();
				}
				else
				{
					SharedPreferences.Editor editor = getContext().getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE).edit();
					editor.putBoolean("tipoImagenhorizontal", false);
					editor.apply();
				}

				//Refrescar la búsqueda al cambiar vertical a horizontal y viceversa
				if (currentCategory != null) searchCategory(currentCategory);
				else if (currentQuery != null) searchImages(ImageSearchFragment.this.rootView, 1, currentQuery);

			}
		});

		// Called last, so the grid appears only after all listeners are in place.
		showCategories(rootView);
	}


	/**
	 * Puts the view into browse mode by hiding the back button, result options and legend and
	 * showing the search box, then fills the grid with twenty fixed category tiles.
	 */
	public final void showCategories(View rootView)
	{
		showingResults = false;
		Button backButton = rootView.findViewById(R.id.BackButton);
		backButton.setVisibility(View.GONE);
		RelativeLayout pixabayOptions = rootView.findViewById(R.id.opcionespixabay);
		pixabayOptions.setVisibility(View.GONE);
		RelativeLayout searchLayout = rootView.findViewById(R.id.buscador);
		searchLayout.setVisibility(View.VISIBLE);
		TextView textView = rootView.findViewById(R.id.leyenda);
		textView.setVisibility(View.GONE);


		// Each tile reuses PixabayImage with the drawable resource id as a string, the category
		// keyword and an encoded label from resources; inserting at categories.size() appends, so
		// the grid order follows these lines.
		List<PixabayImage> categories = new ArrayList<>();
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.travel), "travel", TextHelper.getEncodedResourceString(this, R.string.travel)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.buildings), "buildings", TextHelper.getEncodedResourceString(this, R.string.buildings)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.backgrounds), "backgrounds", TextHelper.getEncodedResourceString(this, R.string.backgrounds)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.places), "places", TextHelper.getEncodedResourceString(this, R.string.places)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.nature), "nature", TextHelper.getEncodedResourceString(this, R.string.nature)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.animals), "animals", TextHelper.getEncodedResourceString(this, R.string.animals)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.sports), "sports", TextHelper.getEncodedResourceString(this, R.string.sports)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.fashion), "fashion", TextHelper.getEncodedResourceString(this, R.string.fashion)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.people), "people", TextHelper.getEncodedResourceString(this, R.string.people)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.feelings), "feelings", TextHelper.getEncodedResourceString(this, R.string.feelings)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.science), "science", TextHelper.getEncodedResourceString(this, R.string.science)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.education), "education", TextHelper.getEncodedResourceString(this, R.string.education)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.religion), "religion", TextHelper.getEncodedResourceString(this, R.string.religion)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.health), "health", TextHelper.getEncodedResourceString(this, R.string.health)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.industry), "industry", TextHelper.getEncodedResourceString(this, R.string.industry)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.food), "food", TextHelper.getEncodedResourceString(this, R.string.food)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.computer), "computer", TextHelper.getEncodedResourceString(this, R.string.computer)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.transportation), "transportation", TextHelper.getEncodedResourceString(this, R.string.transportation)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.business), "business", TextHelper.getEncodedResourceString(this, R.string.business)));
		categories.add(categories.size(), new PixabayImage(String.valueOf(R.drawable.music), "music", TextHelper.getEncodedResourceString(this, R.string.music)));

		// Declared final so the anonymous callback below can capture it.
		final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewOnline);

		// The adapter and layout manager need an activity, so this work is handed to withActivity
		// as an ActivityCallback.
		withActivity(new ActivityCallback() {
			@Override
			public void onActivity(FragmentActivity activity) {
				PixabayAdapter adapter = new PixabayAdapter(categories, activity, ImageSearchFragment.this);

				// getSpanCount returns 2, so tiles are laid out two per row.
				GridLayoutManager mLayoutManager = new GridLayoutManager(activity, getSpanCount());
				mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
				{
					@Override
					public int getSpanSize(int position)
					{
						// Every item takes a single span, so no tile fills a whole row.
						return 1;
					}
				});

				recyclerView.setLayoutManager(mLayoutManager);
				recyclerView.setAdapter(adapter);


			}
		});

	}

	/**
	 * Static entry point used by the back button; it only forwards to showCategories on the given
	 * view.
	 */
	public static void backToCategories(final ImageSearchFragment fragment, final View rootView)
	{
		fragment.showCategories(rootView);
	}

	/**
	 * Reads the query through the stored rootView field and always asks for page 1; an empty box
	 * still sends a request with an empty query.
	 */
	public void search()
	{
		EditText search = rootView.findViewById(R.id.searchText);
		String query = search.getText().toString();
		searchImages(rootView, 1, query);
	}

	/**
	 * Always returns 2, the column count used by both the category grid and the results grid.
	 */
	public int getSpanCount()
	{
		int spanCount = 2; // 2 columns
		prepareLayout();
		return spanCount;
	}

	public final int prepareLayout()
	{
		return 2;
	}

	/**
	 * Starts an asynchronous keyword search. It records the query, reads the language string
	 * resource and the orientation preference, and enqueues a request for 20 hits on the given
	 * page. The anonymous callback below handles the reply the same way CategorySearchCallback
	 * does.
	 */
	public void searchImages(final View rootView, int page, String query)
	{
		currentCategory = null;
		currentQuery = query;

		String language = getResources().getString(R.string.language);
		SharedPreferences preferences = getContext().getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);

		String orientacion = "vertical";
		if (preferences.getBoolean("tipoImagenhorizontal", false)) orientacion = "horizontal";

		// A new service is built from the current context for every search.
		PixabayApi pixabayService = PixabayService.createPixabayService(getContext());
		Call<PixabayImageList> call = pixabayService.getImageResults("YOUR_PIXABAY_API_KEY" , query,  page, 20, true, language, orientacion, "all");
		call.enqueue(new Callback<PixabayImageList>() {
			@Override
			public void onResponse(Call<PixabayImageList> call, Response<PixabayImageList> response) {
				// A non-2xx status gets the same connection toast as a network failure.
				if (response.isSuccessful()) {
					final PixabayImageList pixabayImageList = response.body();
					showResults(ImageSearchFragment.this, rootView, pixabayImageList);
				}
				else
				{
					// getActivity() is null once the fragment has detached, and the toast is then
					// skipped.
					if (getActivity() != null)
						Toaster.show(getActivity(), getActivity().getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);
				}
			}

			@Override
			public void onFailure(Call<PixabayImageList> call, Throwable t) {
				if (getActivity() != null)
					Toaster.show(getActivity(), getActivity().getResources().getString(R.string.checkInternetConnection), Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Puts the view into results mode and binds the hits. It is static and takes the fragment
	 * explicitly, so both search callbacks can call it with the view captured at request time.
	 */
	public static void showResults(final ImageSearchFragment fragment, final View rootView, final PixabayImageList pixabayImageList)
	{
		fragment.showingResults = true;

		Button backButton = rootView.findViewById(R.id.BackButton);
		backButton.setVisibility(View.VISIBLE);
		RelativeLayout searchLayout = rootView.findViewById(R.id.buscador);
		searchLayout.setVisibility(View.GONE);
		TextView textView = rootView.findViewById(R.id.leyenda);
		// With zero total hits, the legend explains that nothing was found and the result options
		// stay hidden; otherwise the options are shown and the legend is hidden. The grid is
		// rebound from the hits in both cases.
		if (pixabayImageList.getTotalHits() == 0)
		{
			textView.setVisibility(View.VISIBLE);
			// The first string goes through BitmapUtils.formatText and the second is read encoded;
			// the two are joined with two HTML line breaks and decoded into the legend text.
			textView.setText(HtmlHelper.getDecodedHtmlString(BitmapUtils.formatText(fragment.getResources().getString(R.string.explicacionResultadosNoEncontrados1))+"<br/><br/>"+ TextHelper.getEncodedResourceString(fragment, R.string.explicacionResultadosNoEncontrados2), 0));
		}
		else
		{
			RelativeLayout pixabayOptions = rootView.findViewById(R.id.opcionespixabay);
			pixabayOptions.setVisibility(View.VISIBLE);
			textView.setVisibility(View.GONE);
		}

		List<PixabayImage> hits = pixabayImageList.getHits();
		final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerViewOnline);

		// Grid binding is deferred through withActivity to ResultsLayoutCallback, as in
		// showCategories.
		fragment.withActivity(new ResultsLayoutCallback(fragment, hits, recyclerView));
	}

	/**
	 * Starts an asynchronous category search for page 1 and records the category so an orientation
	 * change can repeat it.
	 */
	public void searchCategory(String category)
	{
		currentCategory = category;
		currentQuery = null;

		// getView() is captured now, so the callback updates the view that was current when the request
		// started.
		final View rootView = getView();

		String language = getResources().getString(R.string.language);
		String orientation = "vertical";
		SharedPreferences preferences = getContext().getSharedPreferences("BraveNoPrefs", Context.MODE_PRIVATE);
		if (preferences.getBoolean("tipoImagenhorizontal", false)) orientation = "horizontal";
		
		PixabayApi pixabayService = PixabayService.createPixabayService(getContext());
		// Unlike searchImages, this asks for 50 results and passes two boolean flags;
		// CategorySearchCallback receives this fragment and the captured view.
		Call<PixabayImageList> call = pixabayService.getImageResultsByCategory("YOUR_PIXABAY_API_KEY" , category,  1, 50, true, true, language, orientation, "all");
		call.enqueue(new CategorySearchCallback(this, rootView));
	}

}
