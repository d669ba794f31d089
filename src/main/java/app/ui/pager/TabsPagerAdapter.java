/*
 * Pages through a caller-supplied fragment list and builds tab titles whose form depends on mode,
 * an integer fixed at construction. Some modes give padded text titles from string resources, and
 * others give a bitmap icon. Any icon is scaled to a fixed width and turned into an image span
 * over a single space. Positions a mode does not cover get an empty title. Subclasses reuse
 * fragments and context and may replace getPageTitle entirely.
 */
package app.ui.pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braveno.R;

import app.ui.fragments.icons.IconsBaseFragment;
import helpers.AppHelpers;

import java.util.List;

public class TabsPagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;
    public Context context;
    /**
     * The values 1 to 4 select a branch in getPageTitle; any other value, 0 included, takes the
     * last branch.
     */
    public int mode = 0;

    public TabsPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments, int mode) {
        super(fm);

        this.fragments = fragments;
        this.context = context;
        this.mode = mode;
    }

    // Number of pages
    @Override
    public int getCount() {
        return fragments.size();
    }

    // Fragment shown at the given page
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Tab title: text or a scaled icon, depending on the mode
    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = "";
        Bitmap bitmap = null;
        // Mode 3: only the first tab gets an icon, and the others stay empty.
        if (mode == 3) {
            if (position == 0)
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.iconburbuja);
        } else if (mode == 1) {
            // Mode 1: two text tabs.
            if (position == 0) {
                title = " " + context.getResources().getString(R.string.fondos) + " ";
            } else if (position == 1)
                title = " " + context.getResources().getString(R.string.miscenalea) + " ";
        } else if (mode == 4) {
            // Mode 4: one text tab.
            if (position == 0)
                title = " " + context.getResources().getString(R.string.tuscapas) + " ";
        } else if (mode == 2) {
            // Mode 2: each position's icon comes from an IconsBaseFragment instance built by
            // reflection from the class name AppHelpers gives for that position.
            Resources resources = context.getResources();
            int iconResource = R.drawable.iconbigote;
            try {
                // This needs a public no-argument constructor. Any failure, such as a missing
                // class, a wrong type or a throwing constructor, is logged, and the default icon
                // above is kept.
                IconsBaseFragment fragment = ((IconsBaseFragment) Class.forName(AppHelpers.iconFragmentClassName(position)).getConstructor().newInstance());
                iconResource = fragment.iconResId;
            } catch (Exception e) {
                e.printStackTrace();
            }
            bitmap = BitmapFactory.decodeResource(resources,
                    iconResource);
        } else {
            // Any other mode: three text tabs.
            if (position == 0) {
                title = " " + context.getResources().getString(R.string.escenas360) + " ";
            } else if (position == 1) {
                title = " " + context.getResources().getString(R.string.fondos) + " ";
            } else if (position == 2)
                title = " " + context.getResources().getString(R.string.miscenalea) + " ";
        }


        if (bitmap != null) {

            // The span replaces this one space, so the title becomes a single image character.
            SpannableStringBuilder ssb = new SpannableStringBuilder(" ");
            Resources res = context.getResources();
            int widthPixels = (int) AppHelpers.dpToPx(30.0F);
            // Height follows the aspect ratio, and the 1.f keeps the division from truncating. A
            // 120-wide, 60-high icon at width W gets height W/2.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthPixels, (int) (bitmap.getHeight() * 1.f / bitmap.getWidth() * AppHelpers.dpToPx(30.0F)), true);

            RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(res, scaledBitmap);

            try {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
                ssb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only in modes 3 and 2, which set no text, so the icon is the whole title; if
            // the span could not be set, the title is a bare space.
            title = ssb;
        }
        return title;
    }
}
