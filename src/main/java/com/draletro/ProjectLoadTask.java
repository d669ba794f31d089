/*
 * Restores a saved project by deserializing a ContainerElements from
 * files/projects/<projectFileName>.obj in the background. It then resizes and centres the paint
 * layout and its two ancestors to the stored size and posts an ElementsRenderTask to the layout to
 * rebuild the elements. onPostExecute hides the progresoOBJ indicator whether or not loading
 * succeeded.
 */
package com.draletro;

import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.braveno.R;
import com.draletro.elements.serialize.ContainerElements;

import app.painting.effects.ElementsRenderTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class ProjectLoadTask extends AsyncTask<Void, Void, Void> {

	public final PaintScreen screen;

	public ProjectLoadTask(PaintScreen screen) {
		this.screen = screen;
	}
	
	@Override
	public Void doInBackground(Void... params) {
		try {

			File root = screen.getFilesDir();
			File sdDir = new File(root, "projects");
			
			// Creating the directory does not create the file. A missing project throws here and
			// is only printed.
			if(!sdDir.exists())
			  sdDir.mkdirs();  
			File file = new File(sdDir, screen.projectFileName + ".obj");

			FileInputStream fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The file must hold one serialized ContainerElements. Any other object type fails the
			// cast and, like every error here, is only printed.
			ContainerElements ci = (ContainerElements) ois.readObject();
			ois.close();
			int ancho = ci.ancho;
			int alto = ci.alto;
			int marginTop = ci.marginTop;
			screen.paintBaseLayout.getLayoutParams().width = ancho;

			// The parent and grandparent must use RelativeLayout.LayoutParams; otherwise the casts
			// below throw and the render task is never posted.
			View parent = ((View) screen.paintBaseLayout.getParent());
			parent.getLayoutParams().width = ancho;
			
			View grandparent = ((View) screen.paintBaseLayout.getParent().getParent());
			grandparent.getLayoutParams().width = ancho;
			((RelativeLayout.LayoutParams) grandparent.getLayoutParams()).setMargins(0, marginTop, 0, 0);

			((RelativeLayout.LayoutParams) screen.paintBaseLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			((RelativeLayout.LayoutParams) parent.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			((RelativeLayout.LayoutParams) grandparent.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			
			screen.paintBaseLayout.getLayoutParams().height = alto;

			screen.paintBaseLayout.post(new ElementsRenderTask(this, ci));
			// Set only after the render task is posted, so it stays unchanged when any earlier
			// step throws.
			screen.projectLoadStarted = true;
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		screen.findViewById(R.id.progresoOBJ).setVisibility(View.GONE);
	}
}
