/*
 * Runs the app's start screen: a side drawer with settings, credits, privacy and contact entries;
 * buttons that open the camera, editor, image picker, projects, stickers and tutorials; a rating
 * prompt; and an ad consent dialog. The lifecycle callbacks share state through fields. onStart
 * registers a receiver, loads a banner ad whose load or failure tries a one-time tooltip, and asks
 * for consent once, while onResume decides whether the vote view shows. onBackPressed sets
 * exitRequested, which onPause and onDestroy read. The BraveNoPrefs preferences hold the tooltip
 * switch, the never-remind flag and the ad personalisation choice, and onCreate starts a
 * background cache cleanup once more than 72 hours have passed.
 */
package com.braveno;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import base.InitActivity;

import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.bumptech.glide.Glide;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.draletro.PaintScreen;

import app.ads.AdRequestFactory;
import app.drawer.DrawerMenuAdapter;
import app.drawer.DrawerMenuItem;
import sticker.packs.StickerPackRegistry;
import app.tooltip.Tooltip;
import app.ui.NamedValue;
import app.throttle.ClickThrottle;
import app.iterable.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;

import app.ui.Toaster;

public class MainActivity extends InitActivity {

	/**
	 * Dispatches a tapped drawer row on the type number its DrawerMenuItem carries, not on its
	 * position, so the order of rows built in onCreate does not change what each does; an unknown
	 * type only checks the row and closes the drawer.
	 */
	public class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DrawerMenuItem selectedMenuItem = (DrawerMenuItem) parent.getItemAtPosition(position);
			drawerList.setItemChecked(position, true);
			drawerLayout.closeDrawer(drawerList);

			switch (selectedMenuItem.type) {
			case 1:
				showAjustes(null);
				break;
			case 2:
				showConsentDialog(true);
				break;
			case 3:
				showGreetingsLayout();
				break;
			case 4:
				sendContactEmail();
				break;
			case 5:
				openPrivacyPolicyInBrowser();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Drawer rows, filled only while drawerAdapter is still null; the adapter is built over this
	 * list.
	 */
	public ArrayList<DrawerMenuItem> menuItems = new ArrayList<DrawerMenuItem>();
	public ListView drawerList;
	public DrawerLayout drawerLayout;
	public DrawerMenuAdapter drawerAdapter;
	/**
	 * Holds the dialog most recently built by showConsentDialog; its button handlers and onDestroy
	 * act on whatever this field holds when they run.
	 */
	public androidx.appcompat.app.AlertDialog consentDialog;
	/**
	 * Makes onStart request the consent question only once per activity instance; a recreated
	 * activity starts again with false.
	 */
	public boolean consentAsked = false;

	/**
	 * Name of an app-private file that the 72-hour cleanup in onCreate deletes.
	 */
	public String imagesFileName = "imagenes.txt";

	// id del request activity
	static final int REQUEST_CODE =1; // valor referido al usar la api de youtube

	public boolean exitRequested = false;

	/**
	 * Set on the first call of showTutorialTooltip, so the tooltip is tried at most once per
	 * instance even though the ad listener can call it on every load or failure.
	 */
	public boolean tooltipShown = false;

	/**
	 * The flag is set before the preference is read, so when showAyuda is false (it defaults to
	 * true when never saved) later calls also do nothing.
	 */
	public void showTutorialTooltip(){
		if ( tooltipShown == false ) {
			tooltipShown=true;
			SharedPreferences ajustes = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
			boolean showTooltip = ajustes.getBoolean("showAyuda", true);
			if ( showTooltip ) {
				tooltip = new Tooltip(this, 2, getResources().getString(R.string.tooltip_tutorials));
				tooltip.show(findViewById(R.id.vido_tutoriales), 2, true);
			}
		}
	}

	/**
	 * With nomostrarnuncamas true, onResume hides the vote view on every later resume; commit
	 * writes synchronously.
	 */
	public void disableRemindersForever() {
		SharedPreferences.Editor editor = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE).edit();
		editor.putBoolean("nomostrarnuncamas", true);
		editor.commit();
	}

	/**
	 * Delegates to the inherited saveVoteDisplayTime; onResume reads hoursSinceVotePrompt and
	 * keeps the vote view hidden while it is under 24.
	 */
	public void remindLater() {
		saveVoteDisplayTime();
	}

	/**
	 * If no app accepts the mailto intent, startActivity throws and a long toast is shown instead.
	 */
	public void sendContactEmail() {
		try {
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@photoapp.example")));
		} catch (Exception e) {
			Toaster.show(this, "Error sending mail", Toast.LENGTH_LONG);
		}
	}

	public void openPrivacyPolicyInBrowser() {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The page path includes the language resource string, so each translation opens its
			// own page.
			intent.setData(Uri.parse("http://www.photoapp.example/braveno/"
					+ getResources().getString(R.string.language) + "/privacydata.html"));
			startActivity(intent);
		} catch (Exception e) {
			// The toast repeats the full address that failed to open.
			Toaster.show(this, "Error opening http://www.photoapp.example/braveno/"
					+ getResources().getString(R.string.language) + "/privacydata.html", Toast.LENGTH_LONG);
		}
	}

	/**
	 * Exit handling is driven only by this flag: onPause dismisses the tooltip and onDestroy
	 * clears the private cache only after it is set. Back then closes the screen.
	 */
	@Override
	public void onBackPressed(){
		exitRequested = true;
		UIResources.release();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_options);

		// Packs are loaded here because onResume iterates StickerPackRegistry.packs to count
		// stickers.
		StickerPackRegistry.loadPacks(this);

		// Initialises the mobile ads SDK before onStart loads the banner ad.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		// menu lateral
		drawerList = findViewById(R.id.left_drawer);

		drawerLayout = findViewById(R.id.drawer_layout);

		// Each DrawerMenuItem pairs an action type with its label; display order is settings,
		// credits, privacy, contact, while their types are 1, 3, 5, 4.
		if (drawerAdapter==null) {
			DrawerMenuItem item = new DrawerMenuItem(1, getResources().getString(R.string.ajustes));
			menuItems.add(item);

			item = new DrawerMenuItem(3, getResources().getString(R.string.reconocimientos));
			menuItems.add(item);
			item = new DrawerMenuItem(5, getResources().getString(R.string.privacy));
            menuItems.add(item);
			item = new DrawerMenuItem(4, getResources().getString(R.string.contactar));
			menuItems.add(item);
			drawerAdapter = new DrawerMenuAdapter(menuItems);
			drawerList.setAdapter(drawerAdapter);
		}

		drawerList.setOnItemClickListener(new DrawerItemClickListener());

		try {
			// The inherited timer gives -1 when no time was saved, and that first run only stores
			// the time. Above 72 the stored time is reset before cleanup starts, so the next
			// cleanup is another 72 hours away; for example, 73 hours triggers it and exactly 72
			// does not.
			int horasDesdeUltimaEjecucion = hoursSinceLastSave();
			if (horasDesdeUltimaEjecucion == -1) {
				saveCurrentTime();
			} else if (horasDesdeUltimaEjecucion > (24*3)) { // cada 72 horas
				saveCurrentTime();
				// Clearing disk caches and deleting files runs on a plain thread because Glide's
				// clearDiskCache must not be called on the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// HTTP cache 10 Mb
						Cache cache = new Cache(getCacheDir(), 10 * 1024 * 1024); // 1048576 bytes = 1 Mb
						// Clear the cache. Done on some background thread
						try {
							// A failure here is only logged, so the image cache and file steps
							// below still run.
							cache.evictAll();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// image cache
						Glide.get(MainActivity.this).clearDiskCache();
						// eliminar los ficheros json
						try {
							File imagesDir = getFilesDir();
							// Only plain files directly inside jsons are deleted, and subfolders
							// are left alone; a missing folder makes listFiles return null, which
							// is skipped.
							File jsonpath = new File(imagesDir, "jsons");
							File[] files = jsonpath.listFiles();
							if (null != files) {
								for (File file : files) {
									if (file.isDirectory()) continue;
									file.delete();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// eliminar el fichero de imágenes
						File file = getFileStreamPath(imagesFileName);
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				}).start();
			}
		}catch(Exception e){ e.printStackTrace(); }
	}

	@Override
	public void onPause() {
		// The tooltip is dismissed only when leaving through back; a pause for another screen
		// keeps it.
		if ( exitRequested ){
			dismissTooltip(tooltip);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A consent dialog that is still showing is cancelled on every destroy, while the private
		// cache is cleared only after back.
		if ( consentDialog != null && consentDialog.isShowing()) {
			consentDialog.cancel();
		}
		if ( exitRequested ){
			clearPrivateCache();
		}

       super.onDestroy();
	}

	@Override
	public void onResume() {
		int voteViewVisibility;
		SharedPreferences ajustes = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
		// nomostrarnuncamas defaults to false, so the vote view stays a candidate until one of the
		// dialogs disables it.
		boolean nomostrar = ajustes.getBoolean("nomostrarnuncamas", false);
		boolean appRateEnabled = nomostrar==false; // queda deshabilitado para siempre
		boolean mostrar;
		if ( appRateEnabled ) {
			boolean alertaListaMostrando = false;
			// -1 means no prompt time was ever recorded, so the view is shown; under 24 hides it;
			// 24 or more goes on to the usage checks. For example, 30 hours leads to the checks
			// and 5 hours hides the view.
			int horas = hoursSinceVotePrompt();
			// si nunca se ha guardado mostrar
			if (horas == -1) {
				mostrar = true;
			} else if (horas < 24) {
				// desde la última vez han pasado menos de 24 horas no mostrar
				mostrar = false;
			} else {
				// desde la última vez han pasado al menos 24 horas hay que mostrar si se cumplen condiciones
				mostrar = true;
			}
			if (mostrar) {
				// si se ha usado el sticker al menos una vez entonces es un cliente interesante
				int contador = 0;
				// Counts stickers across all packs and stops once the total reaches 4. For
				// example, packs of 2 and 3 stop after the second at 5, and the view stays
				// eligible without the file checks.
				for (StickerPack pack : StickerPackRegistry.packs) {
					contador += pack.getStickers().size();

					if (contador>=4){
						break;
					}
				}
				// With fewer than 4 stickers, 4 or more entries in projects, or failing that in
				// layers, keep the view eligible; listFiles returns null for a missing folder,
				// which counts as none.
				if ( contador < 4){
					// al menos 4 projectos/layers
					boolean hayLayersProject = false;
					File imagesDir = getFilesDir();
					File projectsDir = new File(imagesDir, "projects");
					File[] files = projectsDir.listFiles();
					if (files != null) {
						if (files.length >= 4) {
							hayLayersProject = true;
						}
					}
					if ( hayLayersProject == false) {
						projectsDir = new File(imagesDir, "layers");
						files = projectsDir.listFiles();
						if (files != null) {
							if (files.length >= 4) {
								hayLayersProject = true;
							}
						}
					}
					if ( hayLayersProject == false) {
						// Only a project image count of 4 or 5 hides the view; 0 to 3, or 6 and
						// above, leave mostrar true.
						int totalImagenesProyecto = BitmapUtils.countProjectImages(this);

						if ( totalImagenesProyecto > 3 && totalImagenesProyecto < 6) {
							mostrar = false;
						}
					}
				}
				// alertaListaMostrando starts false, so a view already ruled out by the 24-hour
				// check ends up hidden.
				alertaListaMostrando = mostrar;
			}
			appRateEnabled = alertaListaMostrando;
		}

		if ( appRateEnabled ){
			voteViewVisibility = View.VISIBLE;
		}else{
			voteViewVisibility = View.GONE;
		}
		// Applied on every resume, so a view hidden by helpVotar or helpCerrar can reappear when
		// the conditions still hold.
		findViewById(R.id.votar).setVisibility( voteViewVisibility );
		super.onResume();
	}

	@Override
	public void onStop() {
		// Pairs with onStart, which registers only when the inherited receiver field is null.
		unregisterActivityReceiver();

		// The progress view is hidden only when the inherited ready flag is set; the null check
		// covers a layout without that view.
		if ( ready ) {
			View progress = findViewById(R.id.progreso_imagen_options);
			if ( progress != null ) {
				progress.setVisibility(View.GONE);
			}
		}
		super.onStop();
	}

	@Override
	public void onStart() {
		if ( receiver == null ){
			registerActivityReceiver();
		}
		// A new ad request is made on every start. Both the load and failure callbacks try the
		// tooltip, so it appears after the banner settles either way, at most once per instance.
		AdView adView = findViewById(R.id.adview);
		adView.loadAd(AdRequestFactory.getInstance().createAdRequest(this));
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
	            // Code to be executed when an ad request fails.
				showTutorialTooltip();
			}
			@Override
	        public void onAdLoaded() {
				showTutorialTooltip();

			}
	    });

		if ( consentAsked == false) {
			consentAsked = true;

			// Sends the QUESTION key through the inherited requestDownload; showConsentDialog
			// sends the user's answer through the same method.
			requestDownload("QUESTION");
		}
		super.onStart();
	}


	/**
	 * Builds a non-cancelable consent dialog from the eu_consent layout, adding a close button
	 * only when opened manually. The yes and no buttons cancel it, send the choice through
	 * requestDownload, and store mShowNonPersonalizedAdRequests as false for yes and true for no.
	 */
	public void showConsentDialog(boolean manual){
		try{
			final androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
			View aboutContent = getLayoutInflater().inflate(R.layout.eu_consent, null);

			dialog.setView(aboutContent);
			// Back presses and outside taps are ignored, so without the close button the dialog is
			// left only through yes or no.
			dialog.setCancelable(false);
			if ( manual ) {
				// poner botón cerrar
				dialog.setPositiveButton(R.string.dialog_close, null);
			}
			consentDialog = dialog.create();
			consentDialog.show();

			// getButton is called after show because the dialog's buttons exist only once it is
			// shown.
			consentDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						public void run() {
							consentDialog.dismiss();
						}
					});
				}
			});

			Button yes = aboutContent.findViewById(R.id.btn_eu_consent_yes);
			Button no = aboutContent.findViewById(R.id.btn_eu_consent_no);

			SharedPreferences ajustes = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
			// One editor serves both answer handlers; the choice is committed after it is sent.
			final SharedPreferences.Editor editor = ajustes.edit();

			yes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						public void run() {
							consentDialog.cancel();
							requestDownload("ConsentInformationPERSONALIZED");
							editor.putBoolean("mShowNonPersonalizedAdRequests", false);
							editor.commit();
						}
					});
				}
			});
			no.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runOnUiThread(new Runnable() {
						public void run() {
							consentDialog.cancel();
							requestDownload("ConsentInformationNOPERSONALIZED");
							editor.putBoolean("mShowNonPersonalizedAdRequests", true);
							editor.commit();
						}
					});
			}
			});
			// Learn more opens the in-app dialog that lists the ad partners, not the browser page.
			TextView textView = aboutContent.findViewById(R.id.tv_eu_learn_more);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.openPrivacyPolicy(MainActivity.this);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image with a non-null URI goes to the inherited showChoiceDialog; a non-OK
		// result for REQUEST_CODE is read as a YouTube initialization error.
		if (requestCode == pickImageRequestCode && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// The URI of the selected file
			Uri uri = data.getData();

			showChoiceDialog(this,uri, true);
		} else if (requestCode == REQUEST_CODE && resultCode != RESULT_OK) {
			String initializationResult = data.getExtras().getString("initialization_result");
			YouTubeInitializationResult errorReason;
			try {
				// valueOf throws on an unknown or null name, and both cases fall back to
				// UNKNOWN_ERROR.
				errorReason = YouTubeInitializationResult.valueOf(initializationResult);
			} catch (IllegalArgumentException | NullPointerException e) {
				errorReason = YouTubeInitializationResult.UNKNOWN_ERROR;
			}
			// Recoverable errors show the library's own recovery dialog; any other error shows
			// only a long toast.
			if (errorReason.isUserRecoverableError()) {
				// If the result is a user recoverable error, launch a dialog for recovery.
				errorReason.getErrorDialog(this, 0).show();
			} else {
				Toast.makeText(this, "Error Youtube Player: " + errorReason.toString(), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void cargaCamara(View view) {
        Intent myIntent = new Intent(this, CameraActivity.class);
		startActivity(myIntent);
	}

	/**
	 * Deletes imagen.png, mascara.png and fondo.png from private storage before opening the
	 * editor; delete returns false for a missing file, so no existence check is needed.
	 */
	public void cargaEditor(View view) {
		try {
			File hd = getFilesDir();
			File img = new File(hd, "imagen.png");
			img.delete();
			img = new File(hd, "mascara.png");
			img.delete();
			img = new File(hd, "fondo.png");
			img.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent myIntent = new Intent(this, PaintScreen.class);
		startActivity(myIntent);
	}

	/**
	 * The same constant is both the permission request code and the default picker request code;
	 * onActivityResult compares against pickImageRequestCode.
	 */
	static final int PICK_IMAGE_REQUEST = 2;
	public int pickImageRequestCode = PICK_IMAGE_REQUEST;

	public void cargaFichero(View view){
		// Runtime permission checks exist only from API 23; on older versions the permission is
		// granted at install, so the picker opens at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_IMAGE_REQUEST);

			}else {
				launchImagePicker();
			}
		}else{
			launchImagePicker();
		}
	}

	public void launchImagePicker() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The result arrives in onActivityResult under pickImageRequestCode.
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Both a grant and a denial launch the picker; other request codes are ignored.
		switch (requestCode) {
			case PICK_IMAGE_REQUEST: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					launchImagePicker();
				} else {

					// permission denied
					launchImagePicker();
				}
				return;
			}
		}
	}

	public void loadProjects(View view){
		startActivity(new Intent(this, ProjectsActivity.class));
	}

	public void cargaStickers(View view) {
		startActivity(new Intent(this, StickerActivity.class));
	}

	public void iniciaTutoriales(View view) {
		// A null view, as when called from code, skips the throttle; a refused tap does nothing.
		if ( view != null && ClickThrottle.allowClick(view) == false) {
			return;
		}
        Intent tutorials = new Intent(this, VideoListActivity.class);
		startActivity(tutorials);
	}

	/**
	 * Hides the vote view at once, then offers two choices: later stores the prompt time, and rate
	 * stores never-remind and opens the app's store page in the store app package.
	 */
	public void helpVotar(View v){
		findViewById(R.id.votar).setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
		builder.setView(LayoutInflater.from(this).inflate(R.layout.dialog_vote, null));
		builder.setTitle(getString(R.string.gracias));
		builder.setNegativeButton(getString(R.string.recordar_mas_tarde), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				remindLater();
			}
		});
		builder.setPositiveButton(getString(R.string.votar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				disableRemindersForever();
				String url = "https://play.google.com/store/apps/details?id=com.braveno";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setPackage("com.android.vending");
				startActivity(intent);
			}
		});

		builder.setIcon(R.mipmap.ic_launcher);
		builder.setMessage(getString(R.string.su_apoyo_es_importante));

		builder.create();
		builder.show();
	}

	/**
	 * Hides the vote view and offers three choices: later stores the prompt time, never-show sets
	 * never-remind, and contact sets never-remind and then opens mail.
	 */
	public void helpCerrar(View v){
		findViewById(R.id.votar).setVisibility(View.GONE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

		builder.setTitle(getString(R.string.app_name));
		builder.setNegativeButton(getString(R.string.recordar_mas_tarde), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				remindLater();
			}
		});
		builder.setNeutralButton(getString(R.string.no_mostrar_nunca), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				disableRemindersForever();
			}
		});
		builder.setPositiveButton(getString(R.string.contactar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				disableRemindersForever();
				sendContactEmail();
			}
		});
		builder.setIcon(R.drawable.pena);
		builder.setMessage(getString(R.string.lamentamos));

		AlertDialog dlg = builder.create();

		// The buttons can be restacked only once the dialog is shown. The cast assumes the
		// platform's button bar is a LinearLayout, and any failure is swallowed so the default row
		// stays.
		dlg.setOnShowListener( new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				AlertDialog alertDialog = (AlertDialog) dialog;
				Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
				Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				try {
					// botones en vertical, alineados a la derecha
					LinearLayout linearLayout = (LinearLayout) positiveButton.getParent();
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					linearLayout.setGravity(Gravity.RIGHT);
					linearLayout.invalidate();
				}catch(Exception e){}

				negativeButton.invalidate();
				positiveButton.invalidate();
				neutralButton.invalidate();

			}
		});
		dlg.show();
	}

	/**
	 * Shows the settings panel inside this layout, with the switch set from showAyuda, which
	 * defaults to true.
	 */
	public void showAjustes(View view){
		SharedPreferences ajustes = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
		boolean showTooltip = ajustes.getBoolean("showAyuda", true);
		Switch r = findViewById(R.id.showAyudaAjustes);
		r.setChecked(showTooltip);

		RelativeLayout layout = findViewById(R.id.opciones);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Closes without saving, so switch changes are dropped and the next showAjustes reloads the
	 * stored value.
	 */
	public void cierraAjustes(View view){
		RelativeLayout layout = findViewById(R.id.opciones);
		layout.setVisibility(View.GONE);
	}

	/**
	 * showTutorialTooltip reads showAyuda only on its first call per instance, so the saved value
	 * takes effect in a later instance.
	 */
	public void cierraAjustesySalva(View view){
		Switch r = findViewById(R.id.showAyudaAjustes);
		boolean showAyuda = r.isChecked();
		// save
		SharedPreferences ajustes = getSharedPreferences("BraveNoPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = ajustes.edit();
		editor.putBoolean("showAyuda", showAyuda);
		editor.commit();
		RelativeLayout layout = findViewById(R.id.opciones);
		layout.setVisibility(View.GONE);
	}

	/**
	 * Set by showTutorialTooltip and left null when the preference is off; onPause passes it to
	 * dismissTooltip after back.
	 */
	public Tooltip tooltip;

	/**
	 * Shows a list dialog of four start actions, each with an icon; the chosen index 0 to 3 maps
	 * to camera, editor, file picker and stickers, in the same order as items.
	 */
	public void showInfo(View view) {
		if ( view != null && ClickThrottle.allowClick(view) == false) {
			return;
		}
		NamedValue[] items = new NamedValue[]{
				new NamedValue(getResources().getString(R.string.info_camera), R.drawable.ic_photo_camera_black_24dp),
				new NamedValue(getResources().getString(R.string.info_editor), R.drawable.ic_editor2),
				new NamedValue(getResources().getString(R.string.info_fichero), R.drawable.ic_photo_library_black_24dp),
				new NamedValue(getResources().getString(R.string.info_sticker), R.drawable.ic_sticker)
		};

		ArrayAdapter<NamedValue> spinnerArrayAdapter = new ArrayAdapter<NamedValue>(this, android.R.layout.select_dialog_item, android.R.id.text1, items) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView textView = view.findViewById(android.R.id.text1);

				// value holds a drawable id that is drawn to the left of the text.
				textView.setCompoundDrawablesWithIntrinsicBounds(items[position].value, 0, 0, 0);
				// Converts 5 dp to pixels, adding 0.5 before the cast: density 2.0 gives 10.5,
				// which becomes 10 px, and density 1.5 gives 8 px.
				textView.setCompoundDrawablePadding((int) (MainActivity.this.getResources().getDisplayMetrics().density * 5 + 0.5f));

				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				return view;
			}
		};
		AlertDialog.Builder b = new AlertDialog.Builder(this);

		b.setAdapter(spinnerArrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					dialog.dismiss();
					cargaCamara(null);
				} else if (which == 1) {
					dialog.dismiss();
					cargaEditor(null);
				} else if (which == 2) {
					dialog.dismiss();
					cargaFichero(null);
				} else if (which == 3) {
					dialog.dismiss();
					cargaStickers(null);
				}else{
					dialog.dismiss();
				}

			}
		});
		LayoutInflater factory = getLayoutInflater();
		View layout = factory.inflate(R.layout.dialog_tile_2, null);
		TextView title = layout.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.choose_option));

		b.setCustomTitle(layout);
		AlertDialog  alert = b.create();

		// getListView works after create, so the divider is styled before show; the height of 3 is
		// in pixels.
		ListView lv = alert.getListView();
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
		lv.setDividerHeight(3);
		alert.show();

	}

	public void showLateral(View view){
		if ( drawerLayout != null ) {
			drawerLayout.openDrawer(Gravity.START);
		}
	}

	/**
	 * Shows the greetings overlay for the credits entry; cerrarGetCoinsLayout hides the same view.
	 */
	public void showGreetingsLayout(){
		findViewById(R.id.greetingsLayout).setVisibility(View.VISIBLE);
	}

	public void cerrarGetCoinsLayout(View v){
		findViewById(R.id.greetingsLayout).setVisibility(View.GONE);
	}

	/**
	 * Used by the consent dialog's learn-more handler; it only forwards to the instance method.
	 */
	public static void openPrivacyPolicy(MainActivity mContext){
		mContext.showPrivacyPolicyDialog();
	}

	/**
	 * The first link in the privacy dialog; unlike openPrivacyPolicyInBrowser, this address has no
	 * language part.
	 */
	public String privacyPolicyUrl = "http://www.photoapp.example/braveno/privacydata.html";

	/**
	 * Builds a scrollable dialog of links: the app's own policy, a partner heading, then one link
	 * per ad provider from the consent library. LinkMovementMethod makes the HTML anchors
	 * tappable.
	 */
	public final void showPrivacyPolicyDialog() {
		final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);

		ScrollView sCtx = new ScrollView(this);
		LinearLayout llCtx= new LinearLayout(this);
		llCtx.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixels, so their visible size varies with screen density.
		llp.setMargins(40, 20, 40, 20);

		String privacyUrl = "<a href=" + privacyPolicyUrl + ">"+ getResources().getString(R.string.app_name) + "</a>";

		TextView tV1 = new TextView(this);
		tV1.setText(HtmlCompat.fromHtml(privacyUrl, 0));
		tV1.setLinkTextColor(getResources().getColor(R.color.blue));
		tV1.setMovementMethod(LinkMovementMethod.getInstance());
		tV1.setPadding(0, 40, 40, 20);
		llCtx.addView(tV1, llp);

		TextView tV0 = new TextView(this);
		tV0.setText(R.string.google_partners);
		tV0.setPadding(40, 40, 40, 20);
		llCtx.addView(tV0);

		// An empty provider list leaves only the app link and the heading.
		List<AdProvider> listaPartners = ConsentInformation.getInstance(this).getAdProviders();
		for (int i=0;i < listaPartners.size();i++){
			AdProvider partner = listaPartners.get(i);
			String pPrivacy = "<a href=" + partner.getPrivacyPolicyUrlString() + ">" + partner.getName() + "</a>";

			tV1 = new TextView(this);
			tV1.setText(HtmlCompat.fromHtml(pPrivacy, 0));
			tV1.setLinkTextColor(getResources().getColor(R.color.blue));
			tV1.setMovementMethod(LinkMovementMethod.getInstance());
			llCtx.addView(tV1, llp);
		}

		sCtx.addView(llCtx);
		builder.setTitle(R.string.privacy_policy);
		builder.setView(sCtx);
		// poner botón cerrar
		builder.setPositiveButton(R.string.dialog_close, null);

        builder.create().show();


	}
}
