/*
 * Shows the device's images in a two-column grid once read access to external storage is
 * available. On Android M and later, onCreate checks that permission. If it is granted, the
 * gallery is built at once; otherwise onCreate either shows a dialog whose buttons request it or
 * requests it directly. The system answers in onRequestPermissionsResult, which builds the gallery
 * through setupGallery or shows a toast. setupGallery loads every item synchronously through
 * MediaStoreLoader and hands the list to ImageAdapter.
 */
package gallery.imagegallery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;

import app.ui.Toaster;

import gallery.media.ImageAdapter;
import gallery.media.MediaItem;
import gallery.media.MediaStoreLoader;
import gallery.media.PermissionRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    public RecyclerView recyclerView;
    /**
     * PermissionRequestListener requests with the literal 124, so this value must stay equal to
     * it, or onRequestPermissionsResult ignores those results.
     */
    final int READ_STORAGE_REQUEST_CODE = 124;
    public List<MediaItem> mediaItems ;
    public MediaStoreLoader mediaLoader;
    public ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filechooser_tab1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            java.util.List<String> permissions = new ArrayList<String>();
            List<String> deniedPermissions =new ArrayList<String>();
            boolean permissionCheck = true;
           int readPermissionCheck = checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if(readPermissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                // permissionCheck stays true when the permission is already granted. Otherwise it
                // takes the rationale result: false sends the flow to the dialog below, and true
                // sends it to the direct request.
                permissionCheck = shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(!permissionCheck)
            {
                deniedPermissions.add("Storage");
            }
            if(permissions.size()>0)
            {
                String message = "";
                // Only "Storage" can be in the list, so the message reads "You need to grant
                // access to Storage"; the loop would join further entries with commas.
                if(deniedPermissions.size() > 0) {
                    message = "You need to grant access to " + deniedPermissions.get(0);
                    for (int i = 1; i < deniedPermissions.size(); i++)
                        message = message + ", " + deniedPermissions.get(i);
                    PermissionRequestListener listener = new PermissionRequestListener(MainActivity.this, permissions);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // Message, "OK" and "Cancel": both buttons request the permissions
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", listener);
                    builder.setNegativeButton("Cancel", listener);
                    builder.create().show();
                }
                else
                    requestPermissions(permissions.toArray(new String[permissions.size()]), READ_STORAGE_REQUEST_CODE);
            }
            else{

                setupGallery();


            }
        } else {
            setupGallery();

        }
    }

    @Override
    public void onRequestPermissionsResult(int permissionRequestCode, String[] permission, int[] grantResults) {
        if (permissionRequestCode == READ_STORAGE_REQUEST_CODE) {

            final Map<String, Integer> grantResultsMap = new HashMap<>();
            // Seeding the key as granted keeps the lookup below from returning null, which would
            // throw when unboxed. So when the result arrays come back empty, as after an
            // interrupted request, the gallery is still set up.
            grantResultsMap.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int index = 0; index < permission.length; index++) {
                grantResultsMap.put(permission[index], grantResults[index]);
            }

            if (grantResultsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )
            {

                setupGallery();
            } else {
                Toaster.show(this,getResources().getString(R.string.somepermissionisdenied), Toast.LENGTH_SHORT);
            }
        }
    }

    public final void setupGallery()
    {
        recyclerView = findViewById(R.id.recyclerView);

        mediaItems = new ArrayList<MediaItem>();
        mediaLoader = new MediaStoreLoader(this);
        // loadItems runs its query on the main thread, so the grid appears only after the whole
        // MediaStore scan finishes.
        mediaItems =mediaLoader.loadItems();
        adapter = new ImageAdapter(mediaItems,this);
        // Two columns; the span lookup below decides how many of them each cell takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        // Returns 2 for view type 0 and 1 otherwise. ImageAdapter's getItemViewType returns 1 for every
        // position, so every position gets 1 here.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (adapter.getItemViewType(position)){
                    case 0: return  2;
                    default:return 1;
                }

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);



    }
}
