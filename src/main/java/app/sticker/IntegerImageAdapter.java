/*
 * Binds a list of drawable resource ids to image rows in a RecyclerView. Each bound row gets a
 * PositionClickListener holding this adapter and the row index, which reports the chosen id and
 * index to the hosting BaseActivity.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.braveno.R;

import java.util.ArrayList;

/**
 * Adapter that manages binding {@link View} to {@link IntegerImageHolder}
 * holders.
 */
public class IntegerImageAdapter extends RecyclerView.Adapter {

    /**
     * Drawable resource ids, one per row; the constructor replaces this initial list with the
     * caller's list, so that list is what the adapter displays.
     */
    public ArrayList<Integer> imageIds = new ArrayList<>();
    public Context context;

    public IntegerImageAdapter(final Context ctx, final ArrayList<Integer> imgIds) {
        imageIds = imgIds;
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntegerImageHolder itemHolder = (IntegerImageHolder) holder;
            // The id goes to setImageResource, so each entry must be a valid drawable resource id.
            itemHolder.imageView.setImageResource(imageIds.get(position));
            itemHolder.imageView.setOnClickListener(new PositionClickListener(this,position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_image, parent, false);
        return new IntegerImageHolder(view);
    }

    public class IntegerImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public IntegerImageHolder(final View view) {
            super(view);
            imageView = (view).findViewById(R.id.horizontal_image_view);
        }
    }
}
