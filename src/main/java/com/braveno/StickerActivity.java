/*
 * Lists the sticker packs from StickerPackRegistry one page per pack, and deletes the stickers the
 * user has selected. onCreate reloads the registry and resets the shared selection map. It shows
 * either an empty-state prompt or a pager of StickerPackFragments, each given its pack identifier.
 * deleteStickers reads the selected file names from the static stickerNames map, removes each
 * match from its pack unless the pack would fall to 3 or fewer, refreshes the pager and saves the
 * whole registry. goEditor clears the editor's working images and opens PaintScreen.
 */
package com.braveno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdRequestFactory;
import sticker.packs.StickerBookSaver;
import sticker.packs.StickerPackRegistry;
import app.ui.fragments.ImageGalleryFragment;
import app.ui.fragments.StickerPackFragment;
import app.ui.pager.StickerPackPagerAdapter;

import base.InitActivity;

import com.braveno.stickers.whatsapp_api.Sticker;
import com.braveno.stickers.whatsapp_api.StickerPack;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.draletro.PaintScreen;

import com.google.android.gms.ads.MobileAds;

import app.ui.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/*
inicializa el pageradapter con los elementos del StickerPackRegistry y permite seleccionar
e eliminar stickers.
 */
public class StickerActivity extends InitActivity implements ImageGalleryFragment.OnFragmentInteractionListener {
	// Stickers seleccionados para eliminar
	public static HashMap<String, String> stickerNames;
	public StickerPackPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stickers);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		// The map is recreated on every onCreate, so a selection never survives a recreation. Keys
		// are sticker image file names matched in deleteStickers; the values are not read here.
		stickerNames = new HashMap<>();

		StickerPackRegistry.loadPacks(this);
		ArrayList<StickerPack> stickerPacks = StickerPackRegistry.packs;
		//Si hay elementos guardados las dos listas son != 0
		boolean listIsEmpty = stickerPacks.size() == 0;
		int count = 0;
		for (StickerPack stick: stickerPacks){
			count += stick.getStickers().size();
		}
		// The screen counts as empty when there are no packs or every pack has zero stickers. For
		// example, two packs with 0 stickers each give count 0, and the empty-state text is shown.
		listIsEmpty = (count == 0) || listIsEmpty;

		if (listIsEmpty) {
			// no hay ni un elemento todavía
			TextView textoNoSticker = findViewById(R.id.textStickers);
			textoNoSticker.setText(getString(R.string.sticker_no_hay_elemento));
			findViewById(R.id.editorButton).setVisibility(View.VISIBLE);
		} else {
			ViewPager pager = findViewById(R.id.viewpager);
			if (pagerAdapter == null) {
				List<Fragment> fragments = new Vector<Fragment>();
				// Pages follow registry order, one StickerPackFragment per pack.
				for (StickerPack sp : stickerPacks) {
					Bundle b = new Bundle();
					// Identificador del paquete que mostrará el fragmento
					b.putString("param1", sp.getIdentifier());
					fragments.add(Fragment.instantiate(
							this,
							StickerPackFragment.class.getName(), b));
				}
				this.pagerAdapter = new StickerPackPagerAdapter(
						this, getSupportFragmentManager(), fragments, 2);
				pager.setAdapter(this.pagerAdapter);
				pager.setCurrentItem(0);
			}
			pager.setVisibility(View.VISIBLE);
			this.findViewById(R.id.imagenesStickers).setVisibility(View.VISIBLE);
			findViewById(R.id.deleteStickersButton).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Same cleanup as in the projects screen, but no loadProject extra is passed to PaintScreen.
	 */
	public void goEditor(View v){
		try {
			File dir = getFilesDir();
			File file1 = new File(dir, "imagen.png");
			file1.delete();
			File file2 = new File(dir, "mascara.png");
			file2.delete();
			File file3 = new File(dir, "fondo.png");
			file3.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, PaintScreen.class);
		startActivity(intent);
		finish();
	}

	public void deleteStickers(View v){
		// Quita la advertencia si la hubiera
		findViewById(R.id.errorStickers).setVisibility(View.GONE);
		// The keys are copied to an array first, so names can be removed from the map inside the
		// loop without disturbing the iteration.
		Object[] selected = StickerActivity.stickerNames.keySet().toArray();
		// No deja continuar si no hay ninguno seleccionado
		if(selected.length == 0){
			Toaster.show(this, getString(R.string.stickers_title), Toast.LENGTH_LONG);
		}else{
			// Buscar y eliminar cada sticker (cada paquete conserva al menos 3).
			int stickerDeleted;
			for(int i = 0; i < selected.length; i++){
				String name = "" + selected[i];
				// -1 means no pack holds the name, 0 means it was removed, and 1 means it was
				// refused because its pack has only 3 or fewer stickers left. Example: in a pack
				// of 4, the first selected sticker is removed (leaving 3), and a second one from
				// the same pack is refused.
				stickerDeleted = -1;
				// The labelled block lets the inner break leave both loops at the first match. It
				// stops the for-each right after removeSticker changed the list being iterated,
				// and only the first pack containing that file name is touched.
				find_delete:
				{
					for (StickerPack pack: StickerPackRegistry.packs){
						for (Sticker st1: pack.getStickers()){
							if (st1.getImageFileName().toString().equals(name)) {
								if (pack.getStickers().size() > 3){
									pack.removeSticker(st1);
									stickerDeleted = 0;
								}else{
									stickerDeleted = 1;
								}
								break find_delete;
							}
						}
					}
				}
				// A refused sticker stays in stickerNames, so it remains selected, and the warning
				// view is shown. A name that matched nothing stays selected with no message.
				if (stickerDeleted == 1){
					findViewById(R.id.errorStickers).setVisibility(View.VISIBLE);
				} else if (stickerDeleted == 0){
					StickerActivity.stickerNames.remove("" + selected[i]);
				}
			}
			// Actualizar el pageView
			pagerAdapter.notifyDataSetChanged();
			// The registry is saved once, after all removals and after the pager has been asked to
			// refresh.
			StickerBookSaver.saveStickerBook(StickerPackRegistry.packs, this);
		}
	}

	@Override
	public void onStart() {
		AdRequestFactory adRequestFactory = AdRequestFactory.getInstance();
		final AdRequest ad = adRequestFactory.createAdRequest(this);

		final AdView adView = findViewById(R.id.adview);
		adView.loadAd(ad);

		super.onStart();
	}
}
