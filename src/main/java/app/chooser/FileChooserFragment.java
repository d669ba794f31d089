/*
 * Shows a grid of device images and a button that opens the system content chooser to pick one.
 * onCreateView inflates the layout, and when runtime permission is needed and missing it asks for
 * storage read access with request code 124. Either an existing grant or a granted result in
 * onRequestPermissionsResult starts loadGallery. loadGallery scans media in a background task,
 * then builds the adapter and a two-column grid on the main thread. A picked image comes back
 * through onActivityResult and is handed to the hosting FileChooserActivity for preview.
 */
package app.chooser;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseFragment;

import com.braveno.R;

import gallery.media.ImageAdapter;
import gallery.media.MediaItem;
import gallery.media.MediaStoreLoader;

import java.util.ArrayList;
import java.util.List;

import tablayout.FileChooserActivity;

import app.ui.Toaster;

@SuppressWarnings("ALL")
public class FileChooserFragment extends BaseFragment {



    /**
     * The background task replaces this list with the scan result and onPostExecute reads it back,
     * so the two steps communicate through this field rather than the task's return value.
     */
    public List<MediaItem> images;
    public MediaStoreLoader imageScanner;
    public ImageAdapter adapter;
    public RecyclerView recyclerView;
    
    /**
     * Ties the chooser launched in loadImage to the result checked in onActivityResult.
     */
    public int pickRequestCode = 1;


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch(requestCode){
            // 124 matches the code passed to requestPermissions in onCreateView, and an empty
            // result array falls to the decline branch.
            case 124:{
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    // onCreateView does not keep its view, so getView() is passed here instead.
                    loadGallery(getView());
                }else{

                    // The toast is skipped when the fragment is no longer attached to an activity.
                    if(getActivity()!=null) {
                        Toaster.show(getActivity(), getActivity().getResources().getString(R.string.declinedmediaaccess), Toast.LENGTH_LONG);

                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filechooser_tab1, container, false);
 

        // Runtime permission checks exist only from API 23, so older versions load the gallery at
        // once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // After a request, nothing is loaded here, and the gallery waits for the grant
                // callback.
                requestPermissions(
                        new String[]{Manifest.permission
                                .READ_EXTERNAL_STORAGE},124);

            }else {
                loadGallery(view);
            }

        } else {
            loadGallery(view);

        }

        return view;

    }



    /**
     * Wires the picker button and fills the grid from a background scan, all inside the
     * withActivity callback that supplies the activity.
     */
    public final void loadGallery(final View view){

        withActivity(new ActivityCallback() {
            @Override
            public void onActivity(final FragmentActivity activity) {
                
                Button choosefile = view.findViewById(R.id.FilePickerButton);
                choosefile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadImage(null);
                    }

                });

                recyclerView = view.findViewById(R.id.recyclerView);
                images = new ArrayList<>();

                new AsyncTask<Void, Void, Object>() {

                    @Override
                    public Object doInBackground(Void... params) {
                        imageScanner = new MediaStoreLoader(activity);

                        if (imageScanner != null) {
                            images = imageScanner.loadItems();
                        }
                        return images;
                    }
                    @Override
                    public void onPostExecute(Object object) {

                        // The grid is built only when the scan produced a list, and if loadItems
                        // returns null the progress views stay visible.
                        if (images != null) {

                            adapter = new ImageAdapter(images, activity);

                            // With two spans per row and GalleryGridSpanLookup giving each item
                            // one span, the grid shows two images per row.
                            GridLayoutManager glm = new GridLayoutManager(activity, 2);

                            glm.setSpanSizeLookup(new GalleryGridSpanLookup(FileChooserFragment.this));

                            // The progress views are looked up on the activity rather than on the
                            // fragment's view, and each is hidden only if present.
                            if (null != activity && activity.findViewById(R.id.progreso_tab1) != null) {
                                activity.findViewById(R.id.progreso_tab1).setVisibility(View.GONE);
                            }

                            if (null != activity && activity.findViewById(R.id.textProgreso_tab1) != null) {
                                activity.findViewById(R.id.textProgreso_tab1).setVisibility(View.GONE);
                            }

                            if (null != recyclerView) {
                                recyclerView.setLayoutManager(glm);
                                // getAdapter returns the adapter field, which is the ImageAdapter
                                // built just above.
                                recyclerView.setAdapter(FileChooserFragment.this.getAdapter(FileChooserFragment.this));
                            }

                        }
                    }

                }.execute(null, null, null);
                
                
                
            }
        });
    }
    public static ImageAdapter getAdapter(FileChooserFragment fragment){
        return fragment.adapter;
    }

    public void loadImage(View v) {
        Intent intent = new Intent();
        // Show only images, no videos or anything else
        intent.setType("image/*");
        // ACTION_GET_CONTENT with an image MIME type lets any app that can provide images answer,
        // and the result returns under pickRequestCode.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Always show the chooser (if there are multiple options available)
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickRequestCode);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and results for other request codes are ignored.
        if (requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                // Get the Uri of the selected file
                final Uri uri = data.getData();


                // The cast requires the host activity to be a FileChooserActivity, and any other
                // host throws ClassCastException.
                withActivity(new ActivityCallback() {
                    @Override
                    public void onActivity(FragmentActivity activity) {
                        
                        ((FileChooserActivity) activity).showImagePreview(uri);
                    }
                });


            }
        }
    }




}
