/*
 * Shows SerialItem thumbnails in a RecyclerView, loading each item's urlImageMini through Glide.
 * Tapping a thumbnail hands the whole item to a SerialItemClickListener.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braveno.R;
import com.pestanyes.SerialItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class SerialItemAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty and the constructor does not fill it, so rows appear only after entries are
     * added to this public list and the adapter is notified.
     */
    public ArrayList<SerialItem> items = new ArrayList<>();
    public Context context;

    public SerialItemAdapter(final Context ctx) {
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SerialItemHolder itemHolder = (SerialItemHolder) holder;
        SerialItem item = items.get(position);
        // DiskCacheStrategy.RESULT keeps the final decoded image on disk, so a rebind of the same
        // thumbnail can be served from there.
        Glide.with(context).load(item.urlImageMini).diskCacheStrategy(DiskCacheStrategy.RESULT).into(itemHolder.imageView);
        itemHolder.imageView.setOnClickListener(new SerialItemClickListener(this, item));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_barra, parent, false);
        return new SerialItemHolder(view);
    }

    public class SerialItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SerialItemHolder(final View view) {
            super(view);
            imageView = (view).findViewById(R.id.horizontal_image_view);
        }
    }
}
