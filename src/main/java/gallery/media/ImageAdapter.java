/*
 * Binds a list of MediaItem entries into grid cells, each showing a name cut to 25 characters and
 * a thumbnail loaded by Glide that scales in from its centre. A holder's click listener is set
 * once, when the holder is made, and reads the path and context stored on every bind. So a tap
 * acts on the item last bound to that cell. Taps open a preview only when the adapter's context is
 * a FileChooserActivity.
 */
package gallery.media;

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

import com.braveno.R;

import com.bumptech.glide.Glide;

import java.util.List;

import tablayout.FileChooserActivity;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<MediaItem> items ;
    public String displayName;
    public Context context;



    public class ImageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public ImageView imageView;
        public String imagePath;
        public int position;
        public Context context;


        public ImageViewHolder(View itemView) {


            super(itemView);
            nameView = itemView.findViewById(R.id.media_name);
            imageView = itemView.findViewById(R.id.media_img_bck);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the background chooser previews a tapped image
                    if (context instanceof FileChooserActivity) {
                        ((FileChooserActivity) context).showImagePreview(Uri.parse("file://" + imagePath));
                    }
                }
            });
        }


    }

    public ImageAdapter(List<MediaItem> mediaArrayList, Context cx) {
        super();
        this.items = mediaArrayList;
        this.context= cx;
    }

    @Override
    public int getItemViewType(int position){

           // Every position is type 1, so MainActivity's span lookup gives each cell one of the
           // two columns.
           return 1;
       }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            final android.view.View itemView =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.filechooser_item_view, viewGroup, false);

            // Return a new holder instance
            ImageViewHolder viewHolder =  new ImageViewHolder(itemView);

            itemView.setTag(viewHolder);

            return viewHolder;
        }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final MediaItem mediaItem = items.get(position);
        // This adapter-wide field is rewritten on every bind. MediaStoreLoader never leaves name
        // null, so the length call does not throw for its items.
        displayName = mediaItem.name;

        // A 32-character name shows its first 25 characters followed by "..", 27 characters in
        // all; a 25-character name is shown whole.
        if(displayName.length()>25) {
            ((ImageViewHolder) viewHolder).nameView.setText(displayName.substring(0, 25) + "..");
        }
        else
        {
            ((ImageViewHolder) viewHolder).nameView.setText(displayName);
        }
        ((ImageViewHolder) viewHolder).imageView.setImageResource(R.color.cardview_dark_background);
        ((ImageViewHolder) viewHolder).imagePath = mediaItem.path ;
        ((ImageViewHolder) viewHolder).context = context;
        ((ImageViewHolder) viewHolder).position = position;

        // The dark background set just before, together with the placeholder, keeps a recycled
        // cell from showing the previous item's picture while this path loads.
        Glide.with(context)
                .load(mediaItem.path)
                .centerCrop()
                .placeholder(R.color.cardview_dark_background)
                .crossFade()
                .into(((ImageViewHolder) viewHolder).imageView);

           View imageview = ((ImageViewHolder) viewHolder).imageView;
            // Scales from zero to full size on both axes around the view's centre over one second,
            // and restarts on every bind, including when a cell scrolls back into view.
            ScaleAnimation fade_in =  new ScaleAnimation(0f, 1f, 0f, 1f,Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);

            fade_in.setDuration(1000);
            imageview.startAnimation(fade_in);



    }
}
