/*
 * Reads every image row from the external MediaStore, newest DATE_TAKEN first, and turns each
 * row's file path into a MediaItem holding that path and its bare file name. The query runs on the
 * calling thread, and the list is both kept in a field and returned. The constructor's context
 * supplies the content resolver.
 */
package gallery.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads media items from the {@link android.provider.MediaStore}.
 */
public class MediaStoreLoader {

    public List<MediaItem> mediaItems;


    /**
     * Constructor.
     *
     * @param context Context to retrieve the media store content resolver.
     */
    public MediaStoreLoader(Context context) {
        this.context = context;
    }

    public List<MediaItem> loadItems() {

        // Index 1 is DATA, which the loop reads by position, so reordering these columns changes
        // what becomes the path.
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE,
        };
        final String order = MediaStore.Images.Media.DATE_TAKEN + " DESC";

        ContentResolver con= context.getContentResolver();
        Cursor cursor = con.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,null,null, order);
        mediaItems = new ArrayList<>();
        while(cursor.moveToNext()) {
            MediaItem mediaItem = new MediaItem();
            mediaItem.path = cursor.getString(1);
            String displayName = "";
            String fn = cursor.getString(1);
            if(fn==null || fn.length()==0)
                displayName = "";
            else {
                // For "/sdcard/DCIM/a.jpg?v=2", the text from the '?' on is cut, then everything
                // up to the last separator, leaving "a.jpg". A '?' at index 0 is kept, and a name
                // without separators stays whole.
                int queryPos = fn.lastIndexOf('?');
                if (queryPos > 0)
                    fn = fn.substring(0, queryPos);
                int slash = fn.lastIndexOf(File.separatorChar);
                if (slash >= 0) {
                    fn = fn.substring(slash + 1);
                }
                displayName = fn;
            }
            mediaItem.name = displayName;
            mediaItems.add(mediaItem);

        }
        cursor.close();

        return mediaItems;
    }



    public Context context;
}
