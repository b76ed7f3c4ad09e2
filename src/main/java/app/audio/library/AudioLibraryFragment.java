/*
 * Builds the audio library screen: a view pager with six tab fragments and a tab layout synced to
 * it. The arguments give the title, the pager index and the record folder. getDJSettings packs the
 * same three values into a FragmentState. Selecting a tab shows the sort menu item only on the
 * tracks tab and saves the tab index in RecordPreferences.
 */
package app.audio.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.mix.data.AudioItemSet;
import com.prisario.mix.view.CustomTabLayout;
import com.prisario.mix.view.CustomViewPager;

import java.util.ArrayList;

import app.base.ResUtils;
import ui.adapter.MainPagerAdapter;
import ui.base.BaseFragment;
import ui.base.BaseTabFragment;
import ui.base.FragmentHost;
import app.config.DefaultNames;
import app.misc.EmptyIntentHolder;
import app.misc.RecordPreferences;
import app.ui.sidepanel.FragmentState;
import app.util.AppUtils;
import music.mixer.audio.effect.dj.mixer.R;

public class AudioLibraryFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    public CustomViewPager viewPager;
    public CustomTabLayout tabLayout;
    public MainPagerAdapter pagerAdapter;
    public MenuItem sortItem;
    /**
     * Set from the arguments, then overwritten with the position of each selected tab.
     */
    public int pagerIndex;
    public Toolbar toolbar;
    public String title;
    public String recordFolder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_audio_library;
    }

    @Override
    public void initView(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        if (!activity.isLandscape()) {
            ResUtils.fitStatusBar(view.findViewById(R.id.status_bar_space));
        }
        // With no arguments, the defaults apply: pager index 1, the select_audio string as title,
        // and "Output" as record folder.
        Bundle arguments = getArguments() != null ? getArguments() : EmptyIntentHolder.emptyBundle;
        pagerIndex = arguments.getInt("PAGER_INDEX", 1);
        title = arguments.getString("TITLE", activity.getString(R.string.select_audio));
        recordFolder = arguments.getString("RECORD_FOLDER", "Output");
        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
        toolbar.inflateMenu(R.menu.menu_activity_library);
        sortItem = toolbar.getMenu().findItem(R.id.menu_sort);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(DefaultNames.enabled);
        toolbar.setOnMenuItemClickListener(new TabMenuListener(this));
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);

        Context context = activity;
        ArrayList<BaseTabFragment> fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // The order of these adds fixes the tab positions: 0 record folder, 1 tracks, 2 artists, 3
        // albums, 4 folders, 5 playlists. onTabSelected relies on position 1 being tracks.
        AudioItemSet recordSet = AppUtils.createMixerSet(recordFolder);
        fragments.add(AudioListFragment.newInstance(recordSet, false));
        titles.add(recordSet.name.toUpperCase());
        AudioItemSet tracksSet = AppUtils.createTracksSet();
        fragments.add(AudioListFragment.newInstance(tracksSet, false));
        titles.add(tracksSet.name.toUpperCase());
        fragments.add(AudioSetFragment.newInstance(-3));
        titles.add(context.getString(R.string.artists).toUpperCase());
        fragments.add(AudioSetFragment.newInstance(-2));
        titles.add(context.getString(R.string.albums).toUpperCase());
        fragments.add(AudioSetFragment.newInstance(-4));
        titles.add(context.getString(R.string.folders).toUpperCase());
        fragments.add(AudioSetFragment.newInstance(-6));
        titles.add(context.getString(R.string.playlists).toUpperCase());

        // fragments and titles are parallel lists, so title i labels fragment i. Both must grow
        // together.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // post runs the runnable on a later turn of the message queue, after setupWithViewPager
        // and the listener registration below have finished.
        viewPager.post(new TabSetupRunnable(this));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(this);
        AppUtils.applyThemeColor(activity, tabLayout);
    }

    @Override
    public void releaseViews(FragmentHost pagerHost) {
        // If initView never ran, the host is released at once. Otherwise the attach step is
        // deferred until the pager's queued work has run.
        if (viewPager != null) {
            viewPager.post(new AttachRunnable(this, pagerHost));
        } else {
            pagerHost.release();
        }
    }


    @Override
    public FragmentState getDJSettings() {
        // The array order title, pagerIndex, recordFolder matches the parameter order of
        // newInstance.
        return new FragmentState(AudioLibraryFragment.class, new Object[]{title, pagerIndex, recordFolder});
    }

    /**
     * param1 is the title and param2 the starting pager index.
     */
    public static AudioLibraryFragment newInstance(String param1, int param2, String folder) {
        AudioLibraryFragment fragment = new AudioLibraryFragment();
        Bundle args = new Bundle();
        args.putInt("PAGER_INDEX", param2);
        args.putString("TITLE", param1);
        args.putString("RECORD_FOLDER", folder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.onCustomInit();
        if (sortItem != null) {
            // Sorting applies only to position 1, the tracks tab.
            sortItem.setVisible(tab.getPosition() == 1);
        }
        pagerIndex = tab.getPosition();
        // Persisted under "audio_page_index" on every selection, including programmatic ones.
        RecordPreferences.getInstance().putInt("audio_page_index", pagerIndex);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    public Fragment getCurrentFragment() {
        // The tag follows the "android:switcher:<pagerId>:<itemId>" pattern that
        // FragmentPagerAdapter gives its fragments. The method returns null when no fragment has
        // that tag, or when any exception occurs, such as viewPager still being null.
        try {
            FragmentManager fragmentManager = getChildFragmentManager();
            return fragmentManager.findFragmentByTag(
                    "android:switcher:" + viewPager.getId() + ":" + pagerAdapter.getItemId(viewPager.getCurrentItem()));
        } catch (Exception e) {
            return null;
        }
    }
}
