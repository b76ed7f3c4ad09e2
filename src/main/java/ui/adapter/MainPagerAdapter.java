/*
 * Feeds a FragmentPagerAdapter from a list of tab fragments and optional titles, both kept as
 * given in public fields. The fragment list sets the page count, which is zero when the list is
 * null, and a null titles list falls back to each fragment's class simple name.
 */
package ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ui.base.BaseTabFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public List<BaseTabFragment> fragments;
    public List<String> titles;

    /**
     * Titles, when given, are read by the same index as fragments.
     */
    public MainPagerAdapter(FragmentManager fm, List<BaseTabFragment> fragments, List<String> titles) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        List<BaseTabFragment> list = this.fragments;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles == null ? this.fragments.get(position).getClass().getSimpleName() : this.titles.get(position);
    }
}
