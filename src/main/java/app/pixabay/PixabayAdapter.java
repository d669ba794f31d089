/*
 * Binds a list of image items to RecyclerView cards that all share one view type and layout.
 * Resource-type items load a drawable resource id taken from their preview field and show their
 * name. Other items load a remote preview resolved by ContentHost.url and hide the name. Each bind
 * copies the item's type and URLs into the holder, and the holder's click listener reads them
 * later. A click on a resource item starts a category search on the search fragment. Any other
 * click fills the activity's selected item and opens a large preview, so the activity must be both
 * a BaseActivity and a FileChooserActivity, or the casts throw.
 */
package app.pixabay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.braveno.R;
import com.pestanyes.SerialItem;

import app.chooser.ImageSearchFragment;

import app.net.ContentHost;

import gallery.pixabayapp.constants.PixabayImageType;
import gallery.pixabayapp.models.PixabayImage;

import java.util.List;

import org.json.JSONObject;

import tablayout.FileChooserActivity;

public class PixabayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read by position in onBindViewHolder and sized by getItemCount; the constructor keeps the
     * caller's list reference.
     */
    public List<PixabayImage> images;
    public Activity activity;


   /**
    * Overwritten on every bind, so it holds the name of whichever row was bound last, not a
    * particular row.
    */
   public String currentName;
   /**
    * Only resource-item clicks use this, and a null value would throw there.
    */
   public ImageSearchFragment searchFragment = null;

    public PixabayAdapter(List<PixabayImage> images, Activity ctx, ImageSearchFragment pixabayFragment) {
        this.images = images;
        activity = ctx;
        searchFragment=pixabayFragment;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;

    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        PixabayViewHolder holder = (PixabayViewHolder)viewHolder;

        // Assumes i < images.size(), which holds while getItemCount reports that same size.
        PixabayImage current = images.get(i);
        currentName= current.getName();
        if(currentName!=null) holder.nameView.setText(currentName);

        // Clears the recycled image to a flat colour before the new load replaces it.
        holder.imageView.setImageResource(R.color.cardview_dark_background);
        // Holders are reused across rows, so every field the click listener needs is rewritten on
        // each bind.
        holder.context = activity;
        holder.position = i;

        holder.imageType =  current.getType();
        // Resource items keep their tags here; web items overwrite it with the page URL
        holder.pageUrl = current.getTags();
        holder.previewUrl = current.getPreviewURL();
        // For resource items the preview field holds a drawable id as a decimal string; any other
        // text makes parseInt throw NumberFormatException.
        if(current.getType() == PixabayImageType.resource) {
            holder.nameView.setVisibility(View.VISIBLE);
            DrawableRequestBuilder<Integer> requestBuilder =
                    Glide
                            .with(activity)
                            .load(Integer.parseInt(current.getPreviewURL()));
            requestBuilder.fitCenter();
            // Disk caching is turned off only for local drawables; remote previews keep Glide's
            // default strategy.
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestBuilder.placeholder(R.color.cardview_dark_background);
            requestBuilder.dontAnimate();
            requestBuilder.into(holder.imageView);
        }else{
            holder.nameView.setVisibility(View.GONE);
            // largeImageUrl is set only on this branch, but the resource click path never reads
            // it.
            holder.largeImageUrl = current.getLargeImageURL();
            holder.pageUrl = current.getPageURL();
            DrawableRequestBuilder<String> requestBuilder =
                    Glide
                            .with(activity)
                            .load(ContentHost.url(current.getPreviewURL()));
            requestBuilder.fitCenter();
            requestBuilder.placeholder(R.color.cardview_dark_background);
            requestBuilder.dontAnimate();
            requestBuilder.into(holder.imageView);
        }

        // Scales the image from 0 to full size around its own centre (pivot 0.5, 0.5) over 1000
        // ms, on every bind including rebinds while scrolling.
        ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(1000);
        holder.imageView.startAnimation(scale);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the view itself while still
        // applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filechooser_pixabay_item_view,parent,false);
        PixabayViewHolder viewHolder = new PixabayViewHolder(view);
        // The tag lets code that has only the item view reach its holder.
        view.setTag(viewHolder);
        return viewHolder;
    }

    public class PixabayViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public ImageView imageView;
        public Context context;
        public String pageUrl;
        public String largeImageUrl;
        public PixabayImageType imageType;
        public int position;
        public String previewUrl;

        public PixabayViewHolder(View view){
            super(view);
            nameView = view.findViewById(R.id.media_name);
            imageView = view.findViewById(R.id.media_img_bck);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Reads fields from the holder's most recent bind, not from the adapter list.
                    if (imageType == PixabayImageType.resource) {
                        // For resource items pageUrl holds the item's tags, which act as the
                        // category to search.
                        searchFragment.searchCategory(pageUrl);
                    } else {
                        SerialItem objetoactual  = ((BaseActivity) context).selectedItem;
                        if(previewUrl!=null) {
                            try {
                                // new JSONObject().toString() gives "{}", so the selected item is
                                // reset to an empty object. It also records the page URL and
                                // preview, with background type 0. After this block the large
                                // image URL is opened as a preview whether or not previewUrl was
                                // null.
                                objetoactual.objeto = new JSONObject().toString();
                                objetoactual.reconocimiento = pageUrl;
                                objetoactual.tab = "";
                                objetoactual.tipoFondo = 0;
                                objetoactual.urlImageMini = previewUrl;

                            } catch (Exception e) {
                                e.printStackTrace();
                                objetoactual.urlImageMini = null;
                            }
                        }
                        ((FileChooserActivity) context).showImagePreview(activity ,
                                Uri.parse(largeImageUrl), pageUrl, false);
                    }
                }

            });
        }
    }

    @Override
    public int getItemCount() {
        // Sized straight from the shared list, so any change to that list needs a matching
        // RecyclerView notify call.
        return images.size();
    }

}
