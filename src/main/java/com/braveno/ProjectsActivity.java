/*
 * Shows the user's saved projects, or an empty-state prompt when there are none. onCreate makes
 * sure the app-private "projects" folder exists, then either shows a one-page pager holding a
 * ProjectsFragment or shows a "no projects" text with an editor button. goEditor clears the
 * editor's working images and opens PaintScreen for a new drawing. onStart requests a banner ad
 * before the normal start.
 */
package com.braveno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ads.AdRequestFactory;
import app.ui.fragments.ImageGalleryFragment;
import app.ui.pager.SimplePagerAdapter;
import app.ui.projects.ProjectsFragment;

import base.InitActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.draletro.PaintScreen;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class ProjectsActivity extends InitActivity implements ImageGalleryFragment.OnFragmentInteractionListener {
	public SimplePagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projects);
		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		// Creating the folder on first launch means listFiles below normally returns an empty
		// array rather than null.
		File folder = new File(this.getFilesDir(), "projects");
		if (!folder.exists())
			folder.mkdirs();

		File[] files = folder.listFiles();
		// A single file is enough to switch to the pager. A null listing, as when the folder could
		// not be created, is handled like an empty one.
		if (files != null && files.length != 0) {
			ViewPager pager = findViewById(R.id.viewpager);
			if (pagerAdapter == null) {
				List<Fragment> fragments = new Vector<Fragment>();
				Bundle b = new Bundle();
				// The pager holds exactly one page: a ProjectsFragment with an empty argument
				// Bundle.
				fragments.add(Fragment.instantiate(
						this,
						ProjectsFragment.class.getName(), b));
				this.pagerAdapter = new SimplePagerAdapter(
						this, getSupportFragmentManager(), fragments);
				pager.setAdapter(this.pagerAdapter);
				pager.setCurrentItem(0);
			}
			pager.setVisibility(View.VISIBLE);
			this.findViewById(R.id.imagenesProjects).setVisibility(View.VISIBLE);
		} else {
			// no hay ni un elemento todavía
			TextView textoNoSticker = findViewById(R.id.textStickers);
			textoNoSticker.setText(getString(R.string.projects_title_zero));
			findViewById(R.id.editorButton).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * File.delete returns false instead of throwing when a file is absent, so calling this with no
	 * working images is harmless. The extra loadProject=false goes to PaintScreen, and finish
	 * drops this screen from the back stack.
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
		intent.putExtra("loadProject", false);
		startActivity(intent);
		finish();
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
