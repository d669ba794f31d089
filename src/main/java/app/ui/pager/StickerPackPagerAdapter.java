/*
 * Shows, as each tab's title, the icon of the sticker pack its fragment is for. It keeps the page
 * list and count of TabsPagerAdapter, and its getPageTitle replaces the mode-based titles of the
 * parent. The pack is found from the fragment's param1 argument through StickerPackRegistry. Its
 * icon is then read as a bitmap from the pack's icon URI, scaled to a fixed width and drawn as an
 * image span.
 */
package app.ui.pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;

import com.braveno.stickers.whatsapp_api.StickerPack;

import helpers.AppHelpers;
import sticker.packs.StickerPackRegistry;

import java.io.IOException;
import java.util.List;

public class StickerPackPagerAdapter extends TabsPagerAdapter {
    public Context appContext;

    public StickerPackPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, int mode) {
        super(context, fm, fragments, mode);
        this.appContext = context;
    }

    // Tab title: the sticker pack's icon, or empty text
    @Override
    public CharSequence getPageTitle(int position) {
        Fragment fragment = fragments.get(position);
        Bundle args = fragment.getArguments();
        // param1 holds the pack identifier; a lookup that returns null leaves the tab without an
        // icon.
        StickerPack sp = StickerPackRegistry.findPack(args.getString(
                "param1"));
        Bitmap myBitmap = null;
        if (sp != null) {
            try {
                // A failed read through the content resolver is logged, and the title falls back
                // to empty text.
                myBitmap = MediaStore.Images.Media.getBitmap(appContext.getContentResolver(), sp.getIconUri());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (myBitmap != null) {
            // The single space is the placeholder character that the image span replaces.
            SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
            Resources res = appContext.getResources();
            int widthPixels = (int) AppHelpers.dpToPx(30.0F);
            // Height keeps the icon's aspect ratio, and 1.f forces float division. A 200-wide,
            // 100-high icon scaled to width W gets height W/2, where integer division would give
            // 0.
            Bitmap bitmap = Bitmap.createScaledBitmap(myBitmap, widthPixels, (int) (myBitmap.getHeight() * 1.f / myBitmap.getWidth() * AppHelpers.dpToPx(30.0F)), true);
            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(res, bitmap);

            try {
                // Bounds are set to the drawable's own size; if setting the span fails, the plain
                // space is returned.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ssb;
        } else {
            return "";
        }
    }

    // Every page counts as changed, so pages are rebuilt on each data change
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
