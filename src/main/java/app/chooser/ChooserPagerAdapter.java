/*
 * Supplies the pages and titles for a two-tab pager: position 0 gets a FileChooserFragment titled
 * "Local", and position 1 gets an ImageSearchFragment titled from a string resource.
 */
package app.chooser;

import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.braveno.R;

@SuppressWarnings("ALL")
public class ChooserPagerAdapter extends FragmentStatePagerAdapter {

    public ImageSearchFragment onlineFragment;
    public int tabCount;
    public Context context;

    public ChooserPagerAdapter(Context context, FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
        this.context=context;
    }

    @Override
    public int getCount() {
        // tabCount comes from the caller; any count above 2 makes getItem and getPageTitle return null for the
        // extra positions.
        return tabCount;
    }

    @Override
    public Fragment getItem( int position) {


        switch (position) {
            case 0:

                return new FileChooserFragment();

            case 1:

                // The search fragment is created once and kept in onlineFragment, so later calls
                // for position 1 return that same instance, while position 0 builds a new fragment
                // on every call.
                if (onlineFragment==null) {
                    onlineFragment = new ImageSearchFragment();
                }

                return onlineFragment;

            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle( int position) {

        switch (position){
            case 0:
                return "Local";

            case 1:
                // The title is read through the Context stored by the constructor, so that context
                // must be non-null whenever titles are requested.
                return context.getResources().getString(R.string.online);
        }

        return null;
    }
}
