/*
 * Fills a RecyclerView with one row per URI, each shown through a Fresco controller with
 * animations autoplaying. A row counts as selected when StickerActivity.stickerNames holds the
 * URI's string form. That state is copied into the image view's tag and into a red or transparent
 * background on its parent. Clicks go to a StickerSelectListener given this adapter and the row
 * position.
 */
package app.sticker;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.braveno.R;
import com.braveno.StickerActivity;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter
{
    //vars
    //uris
    public ArrayList<Uri> uris = new ArrayList<Uri>();

    //constructor
    public StickerAdapter(Context applicationContext, ArrayList<Uri> uris)
    {
        // The caller's list is kept by reference, so getItemCount and binding follow later changes
        // to it.
        this.uris = uris;
    }

    //view holder interno
    public class StickerViewHolder extends RecyclerView.ViewHolder
    {
        //vista con imagen fresco
        public SimpleDraweeView imageView;

        public StickerViewHolder(View v)
        {
            super(v);
            // The row layout must contain R.id.frescoView, or imageView is null and binding fails.
            imageView = v.findViewById(R.id.frescoView);
        }
    }

    //get contador items
    @Override
    public int getItemCount()
    {
        return uris.size();
    }

    //inflate del item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_listitem_sticker, parent, false);
        return new StickerViewHolder(layout);
    }

    //onbindholder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        StickerViewHolder stickerViewHolder = (StickerViewHolder)holder;

        //prepara el pipeline de imagenes
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();

        // Concatenating with "" turns the Uri into its string, which is parsed back here and is
        // also the key checked in stickerNames below.
        builder.setUri(Uri.parse("" + uris.get(position)));
        builder.setAutoPlayAnimations(true);
        //build
        AbstractDraweeController controller = builder.build();
        stickerViewHolder.imageView.setController(controller);

        // Each bind makes a new listener that holds the position as it was at bind time.
        stickerViewHolder.imageView.setOnClickListener(new StickerSelectListener(this, position));
        // A recycled row shows whether the sticker it now holds is selected.
        boolean selected = StickerActivity.stickerNames.containsKey("" + uris.get(position));
        // Tag and background are both set on every bind, so neither keeps an earlier sticker's
        // value; the image view's parent must be a LinearLayout for the cast on the next line.
        stickerViewHolder.imageView.setTag(selected ? "SELECTED" : "UNSELECTED");
        ((LinearLayout) stickerViewHolder.imageView.getParent()).setBackgroundColor(selected ? Color.RED : Color.TRANSPARENT);
    }



}
