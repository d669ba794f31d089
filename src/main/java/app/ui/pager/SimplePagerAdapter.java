/*
 * Pages through a fixed list of fragments supplied by the caller, one page per list entry, and
 * gives every tab an empty title. The context argument is not kept.
 */
package app.ui.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class SimplePagerAdapter extends FragmentPagerAdapter {
    public List<Fragment> fragments;

    public SimplePagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);

        // The list is held by reference, so the caller's later changes to it change the pages; the
        // pager sees them only after notifyDataSetChanged.
        this.fragments = fragments;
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

    // Tabs have no title
    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }
}
