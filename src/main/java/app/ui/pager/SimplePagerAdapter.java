package app.ui.pager;

import android.content.Context;

import androidx.fragment.app.Fragment;

import b.k.a.g_2;
import b.k.a.m_2;

import java.util.List;

/**
 * Page adapter over a fixed fragment list with blank tab titles. The Context argument is not kept.
 */
public class SimplePagerAdapter extends m_2 {
    public List<Fragment> fragments;

    public SimplePagerAdapter(Context context, g_2 fm, List<Fragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    // Number of pages
    @Override
    public int a() {
        return fragments.size();
    }

    // Fragment shown at the given page
    @Override
    public Fragment b(int position) {
        return fragments.get(position);
    }

    // Tabs have no title
    @Override
    public CharSequence a(int position) {
        return "";
    }
}
