/*
 * Lists the videos of one YouTube playlist and plays the chosen one in an embedded player that
 * slides over or beside the list. onCreate computes a hex SHA-1 of the app's first signing
 * certificate and stores it, with the package name, in static fields. VideoListFragment and
 * VideoAdapter send both as headers on each Data API request. VideoListFragment fetches the
 * playlist, then creates the shared static videoAdapter and calls updateLayout. A tap cues the
 * video in VideoFragment and reveals videoBox, and closing releases the player and slides the box
 * away. updateLayout resizes the list and the box for fullscreen, portrait or landscape, and runs
 * after fullscreen changes, configuration changes and the list load.
 */
package com.braveno;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseListFragment;
import base.util.DeveloperKey;

import app.net.ContentHost;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that lists the videos of a YouTube playlist and plays the selected one.
 */
public final class VideoListActivity extends Activity
		implements YouTubePlayer.OnFullscreenListener {
	/**
	 * Static so the nested fragment can set it and setTitlesVisible and onDestroyView can reach
	 * it. It stays null until the playlist reply has been parsed.
	 */
	public static VideoAdapter videoAdapter;
	/**
	 * Holds the lowercase hex digest after onCreate, or null if the signature lookup threw. It is
	 * empty only before onCreate runs.
	 */
	public static String certHash = "";
	public static String packageName = "";

	public VideoListFragment listFragment;
	public VideoFragment videoFragment;
	public View videoBox;
	public View closeButton;

	/**
	 * Set by the player's fullscreen callback and cleared by the back key; updateLayout reads it.
	 */
	public boolean fullscreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		packageName = getPackageName();

		String cert = null;
		try {
			// Devuelve un objeto android.content.pm.Signature
			android.content.pm.Signature[] signatures =
					getPackageManager()
							.getPackageInfo(packageName,
									PackageManager.GET_SIGNATURES)
							.signatures;
			// Hay más de uno, pero lo cojemos los que necesitamos
			if (signatures.length > 0) {
				android.content.pm.Signature signature =
						signatures[0];
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				md.update(signature.toByteArray());
				byte[] digest = md.digest();
				StringBuilder toRet = new StringBuilder();
				for (int i = 0; i < digest.length; i++) {
					// Masking turns the signed byte into 0 to 255, and single-digit results get a
					// leading zero. For example, byte -1 gives 255 and "ff", and byte 10 gives
					// "a", padded to "0a". A 20-byte SHA-1 therefore always yields 40 characters.
					int b = digest[i] & 0xff;
					String hex = Integer.toHexString(b);
					if (hex.length() == 1)
						toRet.append(0);
					toRet.append(hex);
				}
				cert = toRet.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned even when the lookup failed, so the request headers then carry null.
		certHash = cert;

		setContentView(R.layout.video_list_demo);

		listFragment = (VideoListFragment) getFragmentManager()
				.findFragmentById(R.id.list_fragment);
		videoFragment = (VideoFragment) getFragmentManager().findFragmentById(
				R.id.video_fragment_container);
		videoBox = findViewById(R.id.video_box);
		closeButton = findViewById(R.id.close_button);
		// The box starts hidden; onListItemClick makes it visible.
		videoBox.setVisibility(View.INVISIBLE);

		{
			YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(this);

			// The recovery dialog uses request code 1, and onActivityResult recreates the activity
			// for that code so the availability check runs again.
			if (result.isUserRecoverableError()) {
				// Show a dialog to install the required YouTube apps.
				result.getErrorDialog(this, 1).show();
			} else if (result != YouTubeInitializationResult.SUCCESS) {
				// YouTube Player can't be initialized for some other reason.
				Toast.makeText(this, String.format(
						getString(R.string.error_player),
						result.toString()), Toast.LENGTH_LONG).show();
			}
		}

		setupViews();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The first back press closes the player and, if it was fullscreen, forces portrait and
	 * re-lays out. Only when the box is not visible does back leave the activity.
	 */
	@Override
	public void onBackPressed() {
		// If the video is open, close it and show the list, otherwise exit the activity
		if (videoBox.getVisibility() == View.VISIBLE) {
			onClickClose(null);
			if (fullscreen) {
				fullscreen = false;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				updateLayout();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			// Retry initialization if user performed a recovery action
			recreate();
		}
	}

	/**
	 * Clears the list's checked row, releases the player, then slides the box down by its own
	 * height over 300 ms and hides it at the end of the animation. onBackPressed calls it with a
	 * null view.
	 */
	public void onClickClose(View unusedView) {
		listFragment.getListView().clearChoices();
		listFragment.getListView().requestLayout();
		videoFragment.release();
		videoBox.animate()
				.translationYBy(videoBox.getHeight())
				.setDuration(300)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						videoBox.setVisibility(View.INVISIBLE);
					}
				});
	}

	@Override
	public void onFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		updateLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();
	}

	public void setupViews() {
		// Empty by default
	}

	/**
	 * Picks one of three arrangements. Fullscreen fills the screen with the video. Portrait stacks
	 * a full list with the video box pinned to the bottom. Landscape gives the list a quarter of
	 * the width and the video the rest, right-aligned. The box's translation is reset in
	 * fullscreen and landscape because onClickClose and onListItemClick use translation to hide
	 * it.
	 */
	public final void updateLayout() {
		boolean portrait = getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT;

		TextView playlistsTV = findViewById(R.id.textiewVideos);

		listFragment.getView().setVisibility(fullscreen ? View.GONE : View.VISIBLE);
		playlistsTV.setVisibility(fullscreen ? View.GONE : View.VISIBLE);

		listFragment.setTitlesVisible(portrait);
		// The close button shows only in portrait, and the fullscreen branch hides it again.
		closeButton.setVisibility(portrait ? View.VISIBLE : View.GONE);

		if (fullscreen) {
			closeButton.setVisibility(View.GONE);
			videoBox.setTranslationY(0); // Translation is used to hide the box, cancel that
			setSize(videoFragment.getView(), MATCH_PARENT, MATCH_PARENT);
			setSizeAndGravity(videoBox, MATCH_PARENT, MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
		} else if (portrait) {
			setSize(listFragment.getView(), MATCH_PARENT, MATCH_PARENT);
			setSize(videoFragment.getView(), MATCH_PARENT, WRAP_CONTENT);
			setSizeAndGravity(videoBox, MATCH_PARENT, WRAP_CONTENT, Gravity.BOTTOM);
		} else {
			videoBox.setTranslationY(0); // Translation is used to hide the box, cancel that
			int screenWidthDp = getResources().getConfiguration().screenWidthDp;
			// Example: screenWidthDp 800 at density 2.0 is 1600 px. The list gets 400 px, and the
			// video gets 1600 - 400 - 10 = 1190 px, the 10 being the 5 dp gap.
			int listPaneWidth = dpToPx(screenWidthDp) / 4;
			int videoPaneWidth = dpToPx(screenWidthDp) - listPaneWidth - dpToPx(5);
			setSize(listFragment.getView(), listPaneWidth, MATCH_PARENT);
			setSize(videoFragment.getView(), videoPaneWidth, WRAP_CONTENT);
			setSizeAndGravity(videoBox, videoPaneWidth, WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}

	public final int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 5 dp at density
		// 1.5 gives 7.5 + 0.5 = 8 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Needs the view to already have layout params; setLayoutParams is called again so the new
	 * size triggers a relayout.
	 */
	public static void setSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public static void setSizeAndGravity(View view, int width, int height, int gravity) {
		// The cast requires the view's parent to be a FrameLayout, since gravity is a
		// FrameLayout.LayoutParams field.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = width;
		params.height = height;
		params.gravity = gravity;
		view.setLayoutParams(params);
	}

	/**
	 * A fragment that shows the videos loaded from a YouTube playlist.
	 */
	public static final class VideoListFragment extends BaseListFragment {

		/**
		 * Static, and set only after a successful parse, as an unmodifiable view over this
		 * fragment's items list. onListItemClick indexes it in the same order the adapter shows.
		 */
		public static List<VideoItem> videos;
		public View videoBox;
		public final List<VideoItem> items = new ArrayList<>();

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
		}

		/**
		 * Stores the flag on the adapter so title replies that arrive later follow it, and toggles
		 * the title views of rows already created. It does nothing before the adapter exists.
		 */
		public void setTitlesVisible(boolean visible) {
			if (videoAdapter != null) {
				videoAdapter.showTitles = visible;
				for (View itemView : videoAdapter.views) {
					itemView.findViewById(R.id.text).setVisibility(visible ?
							View.VISIBLE : View.GONE);
				}
			}
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			String videoId = videos.get(position).videoId;
			((VideoFragment) getFragmentManager().findFragmentById(R.id.video_fragment_container))
					.cueVideo(videoId);

			// In portrait the box is first pushed below by its own height before it becomes
			// visible, so the animation below slides it up into place. In landscape it appears in
			// place.
			if (videoBox.getVisibility() != View.VISIBLE) {
				if (getResources().getConfiguration().orientation
						== Configuration.ORIENTATION_PORTRAIT) {
					videoBox.setTranslationY(videoBox.getHeight());  // Hide offscreen before anim
				}
				videoBox.setVisibility(View.VISIBLE);
			}

			// Only a box still shifted down, as after onClickClose or the portrait setup above, is
			// animated back to 0 over 300 ms.
			if (videoBox.getTranslationY() > 0) {  // Check if it needs to be animated
				videoBox.animate()
						.translationY(0)
						.setDuration(300);
			}
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			if (videoAdapter != null) {
				// Releases every thumbnail loader the adapter collected, so none outlive the list
				// view.
				for (YouTubeThumbnailLoader thumbnailLoader : videoAdapter.loaders.values()) {
					thumbnailLoader.release();
				}
			}
		}

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			// A single request fetches at most 50 playlist entries, and no further pages are
			// requested. The key is parts 1 and 2 from DeveloperKey joined together.
			String url = ContentHost.url(
					"https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=50&playlistId=YOUR_PLAYLIST_ID&key=" +
					DeveloperKey.getInstance().getApiKey(1) +
					DeveloperKey.getInstance().getApiKey(2));
			AsyncHttpClient client = new AsyncHttpClient();
			// The package name and certificate digest from onCreate go with the API key on each
			// request.
			client.addHeader("X-Android-Package", packageName);
			client.addHeader("X-Android-Cert", certHash);
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									  Throwable error) {
					// Nothing is shown, and the list stays empty.
				}

				@Override
				public void onRetry(int retryNo) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					try {
						String jsonString = new String(responseBody, "UTF-8");
						try {
							JSONObject response = new JSONObject(jsonString);

							// Each entry supplies snippet.title and snippet.resourceId.videoId. A
							// missing field throws JSONException before videos is assigned, so the
							// adapter is not created and the list stays empty.
							JSONArray jsonArray = response.getJSONArray("items");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject snippet =
										jsonArray.getJSONObject(i).getJSONObject("snippet");
								String title = snippet.getString("title");
								String videoId =
										snippet.getJSONObject("resourceId").getString("videoId");
								items.add(new VideoItem(title, videoId));
							}

							// Create a list that is unmodifiable
							videos = Collections.unmodifiableList(items);
							// Adapter creation, single-choice mode and the first layout pass run
							// inside the callback handed to attachCallback, which receives the
							// activity.
							attachCallback(new PendingCallback() {
								@Override
								public void onAttached(Activity activity) {
									videoAdapter = new VideoAdapter(activity, videos);
									videoBox = getActivity().findViewById(R.id.video_box);
									// Single choice keeps the tapped row checked until
									// onClickClose clears the choices.
									getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
									setListAdapter(videoAdapter);
									((VideoListActivity) activity).updateLayout();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * A fragment that controls a YouTube video player.
	 */
	public static final class VideoFragment extends YouTubePlayerFragment
			implements YouTubePlayer.OnInitializedListener {

		/**
		 * Null until initialization succeeds, and reset to null when it fails.
		 */
		public YouTubePlayer youTubePlayer;
		/**
		 * Kept even while the player is not ready, so onInitializationSuccess can cue it once the
		 * player arrives.
		 */
		public String currentVideoId;

		@Override
		public void onCreate(Bundle bundle) {
			super.onCreate(bundle);
			initialize(DeveloperKey.getInstance().getApiKey(1) +
					  DeveloperKey.getInstance().getApiKey(2), this);
		}

		public void cueVideo(String videoId) {
			// A null id, or the id already cued, returns early, so tapping the current video again
			// does not re-cue it.
			if (videoId == null || videoId.equals(currentVideoId)) {
				return;
			}
			currentVideoId = videoId;
			if (youTubePlayer != null) {
				youTubePlayer.cueVideo(videoId, 0);
			}
		}

		public void release() {
			if (youTubePlayer != null) {
				youTubePlayer.release();
			}
		}

		@Override
		public void onDestroy() {
			if (youTubePlayer != null) {
				youTubePlayer.release();
			}
			super.onDestroy();
		}

		@Override
		public void onInitializationFailure(YouTubePlayer.Provider provider,
				YouTubeInitializationResult error) {
			youTubePlayer = null;
		}

		@Override
		public void onInitializationSuccess(YouTubePlayer.Provider provider,
				YouTubePlayer player, boolean wasRestored) {
			youTubePlayer = player;
			player.setFullscreenControlFlags(10);
			VideoListActivity activity = (VideoListActivity) getActivity();

			// The activity receives fullscreen changes through onFullscreen, which re-runs
			// updateLayout.
			player.setOnFullscreenListener(activity);

			// A restored player keeps its own state. Otherwise the video picked before
			// initialization finished is cued now.
			if (!wasRestored && currentVideoId != null) {
				player.cueVideo(currentVideoId, 0);
			}
		}

	}

	/**
	 * An adapter that renders a thumbnail and a title for each VideoItem.
	 */
	public static final class VideoAdapter extends BaseAdapter {

		public final List<VideoItem> videos;
		/**
		 * Every inflated row is added here and none are removed; setTitlesVisible walks this list.
		 */
		public final List<View> views;
		/**
		 * Filled by ThumbnailListener when a thumbnail view finishes initializing. A row without
		 * an entry is still initializing.
		 */
		public final Map<YouTubeThumbnailView, YouTubeThumbnailLoader> loaders;
		public final ThumbnailListener listener;
		public final LayoutInflater inflater;

		public boolean showTitles;
		public Context context;

		public VideoAdapter(Context context, List<VideoItem> videos) {
			this.videos = videos;
			this.context = context;
			views = new ArrayList<View>();
			loaders = new HashMap<YouTubeThumbnailView, YouTubeThumbnailLoader>();

			inflater = LayoutInflater.from(context);
			listener = new ThumbnailListener();

			showTitles = true;
		}

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final VideoItem video = videos.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.video_list_item, parent, false);
				views.add(convertView);
				YouTubeThumbnailView thumbnail =
						convertView.findViewById(R.id.thumbnail);
				// The loader does not exist yet, so the video id is parked in the tag, where
				// onInitializationSuccess reads it.
				thumbnail.setTag(video.videoId);
				thumbnail.initialize(DeveloperKey.getInstance().getApiKey(1) +
								  DeveloperKey.getInstance().getApiKey(2), listener);
			} else {
				YouTubeThumbnailView thumbnail =
						convertView.findViewById(R.id.thumbnail);
				YouTubeThumbnailLoader loader = loaders.get(thumbnail);
				// A recycled row still initializing only needs its tag updated, so the loader
				// picks up the newest video once ready.
				if (loader == null) {
					// The view is already created, and is currently being initialized. We store
					// the current videoId in the tag.
					thumbnail.setTag(video.videoId);
				} else {
					// The view is already created and already initialized. Simply set the right
					// videoId on the loader.
					thumbnail.setImageResource(R.drawable.loading_thumbnail);
					loader.setVideo(video.videoId);
				}
			}
			TextView label = convertView.findViewById(R.id.text);
			// The label's tag records which video the row shows now, so late title replies can be
			// checked against it.
			label.setTag(video.videoId);
			// Each call to getView, including for recycled rows, sends a fresh title request in
			// the language given by the idioma string resource.
			String url = ContentHost.url(
					"https://www.googleapis.com/youtube/v3/videos?id=" +
					video.videoId +
					"&part=snippet&key=" +
					DeveloperKey.getInstance().getApiKey(1) +
					DeveloperKey.getInstance().getApiKey(2) +
					"&hl=" + context.getResources().getString(R.string.idioma));
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("X-Android-Package", packageName);
			client.addHeader("X-Android-Cert", certHash);
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									  Throwable error) {

				}

				@Override
				public void onRetry(int retryNo) {

				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
									  byte[] responseBody) {
					try {
						String jsonString = new String(responseBody, "UTF-8");
						try {
							JSONObject response = new JSONObject(jsonString);

							// A reply for a video the row no longer shows is dropped.
							if (!video.videoId.equals(label.getTag())) return;
							JSONArray jsonArray = response.getJSONArray("items");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject localized =
										jsonArray.getJSONObject(i).getJSONObject("snippet")
												.getJSONObject("localized");
								String title = localized.getString("title");
								// If the reply holds several items, each overwrites the label and
								// the last one wins. Visibility follows showTitles as it is when
								// the reply arrives.
								label.setText(title);
								label.setVisibility(showTitles ? View.VISIBLE : View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		public final class ThumbnailListener implements
				YouTubeThumbnailView.OnInitializedListener, YouTubeThumbnailLoader.OnThumbnailLoadedListener {

			/**
			 * Registers the loader so recycled rows can reuse it, shows the loading image, and
			 * loads whichever video id the view's tag holds at this moment.
			 */
			public void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader) {
				loader.setOnThumbnailLoadedListener(this);
				loaders.put(view, loader);
				view.setImageResource(R.drawable.loading_thumbnail);
				String videoId = (String) view.getTag();
				loader.setVideo(videoId);
			}

			/**
			 * The no_thumbnail image is used both when initialization fails and when an individual
			 * thumbnail fails to load.
			 */
			public void onInitializationFailure(YouTubeThumbnailView view,
					YouTubeInitializationResult error) {
				view.setImageResource(R.drawable.no_thumbnail);
			}

			public void onThumbnailLoaded(YouTubeThumbnailView view, String videoId) {
			}

			public void onThumbnailError(YouTubeThumbnailView view,
					YouTubeThumbnailLoader.ErrorReason errorReason) {
				view.setImageResource(R.drawable.no_thumbnail);
			}
		}
	}

	/**
	 * Simple POJO to represent a YouTube video.
	 */
	public static final class VideoItem {

		/**
		 * The only data kept per video: the id used to cue playback, to key thumbnails and to
		 * request the title.
		 */
		public final String videoId;

		public VideoItem(String text, String videoId) {
			this.videoId = videoId;
		}
	}

}
