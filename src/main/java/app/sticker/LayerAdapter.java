/*
 * Lists image files as RecyclerView rows, loading each one by its file Uri. Tapping a row goes
 * through LayerClickListener, which hands that file and its index to the hosting BaseActivity.
 */
package app.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;

import java.io.File;
import java.util.ArrayList;

public class LayerAdapter extends RecyclerView.Adapter {
    /**
     * Files shown in order; the constructor stores the caller's list itself, and its size is the
     * row count.
     */
    public ArrayList<File> files = new ArrayList<>();
    public Context context;

    public LayerAdapter(final Context ctx, final ArrayList<File> filePath) {
        files = filePath;
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LayerViewHolder itemHolder = (LayerViewHolder) holder;
        itemHolder.imageView.setImageURI(Uri.fromFile(files.get(position)));
        // A new listener is attached on every bind so the captured position matches the row
        // currently shown.
        itemHolder.imageView.setOnClickListener(new LayerClickListener(this, position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_capas, parent, false);
        return new LayerViewHolder(view);
    }

    public class LayerViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public LayerViewHolder(final View view) {
            super(view);
            imageView = (view).findViewById(R.id.horizontal_image_view);
        }
    }
}
