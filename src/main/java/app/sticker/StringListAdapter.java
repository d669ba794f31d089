/*
 * Shows remote images for one category in a RecyclerView, choosing the row layout by category and
 * loading each URL through ContentHost.url with Glide. Each bound row records a layoutType and
 * gets a ListItemClickListener carrying the URL, index and holder. That listener forwards the
 * names, previews and category to the hosting activity.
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

import com.bumptech.glide.Glide;

import app.net.ContentHost;

import java.util.ArrayList;

public class StringListAdapter extends RecyclerView.Adapter {
    /**
     * names, urls and previews are parallel lists indexed by row; urls sets the row count, so the
     * other two must be at least as long.
     */
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<String> previews = new ArrayList<>();
    public ArrayList<String> urls = new ArrayList<>();
    public Context context;
    public String category;

    public StringListAdapter(final Context ctx, final ArrayList<String> imgNames, final ArrayList<String> imgUrls, final ArrayList<String> imgPreviews, final String aCategory) {
        names = imgNames;
        urls = imgUrls;
        previews = imgPreviews;
        context = ctx;
        category = aCategory;
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StringImageHolder itemHolder = (StringImageHolder) holder;

        String url = urls.get(position);
        // URLs containing "pixabay" skip Glide's disk cache; all others cache the final result on
        // disk.
        if(url.contains("pixabay")) {
            Glide.with(context).load(ContentHost.url(urls.get(position))).diskCacheStrategy(DiskCacheStrategy.NONE).into(itemHolder.imageView);
        }
        else {
            Glide.with(context).load(ContentHost.url(urls.get(position))).diskCacheStrategy(DiskCacheStrategy.RESULT).into(itemHolder.imageView);
        }

        // Reset on every bind because holders are reused across rows; "escenas" gives 1 and any
        // other category gives 0.
        itemHolder.layoutType = 0;
        if(category.equals("escenas")){
            itemHolder.layoutType = 1;
        }

        itemHolder.imageView.setOnClickListener(new ListItemClickListener(this, url, position, itemHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Only "escenas", "fondos" and "images" select a layout, and the holder needs the inflated
        // view.
        View view = null;
        if(category.equals("escenas")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_escenas, parent, false);
        } else if(category.equals("fondos")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem, parent, false);
        } else if(category.equals("images")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_image, parent, false);
        }
        return new StringImageHolder(view);
    }

    public class StringImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public int layoutType;

        public StringImageHolder(final View view) {
            super(view);
            imageView = (view).findViewById(R.id.horizontal_image_view);
        }
    }
}
