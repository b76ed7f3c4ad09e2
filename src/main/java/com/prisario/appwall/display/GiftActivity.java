/*
 * Hosts the gift wall. onCreate wires a two-page ViewPager2 to the tab strip through
 * TabLayoutMediator, with GiftTabConfigurator labeling the tabs from the adapter, and start opens
 * the wall on a chosen tab. GiftPagerAdapter decides which fragment each page gets.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.gift.GiftTabConfigurator;
import app.gift.LocalGiftFragment;
import app.gift.NetGiftFragment;
import music.mixer.audio.effect.dj.mixer.R;

/**
 * The gift wall: tab "gift_app" lists the promoted apps (NetGiftFragment), tab "gift_game" the
 * promoted games (LocalGiftFragment).
 */
public class GiftActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra holding the index of the tab to open.
     */
    public static final String KEY_TAB = "KEY_TAB";

    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public GiftPagerAdapter pagerAdapter;

    /**
     * Opens the wall on the given tab (0 apps, 1 games).
     */
    public static void start(Context context, int tab) {
        Intent intent = new Intent(context, GiftActivity.class);
        intent.putExtra(KEY_TAB, tab);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        findViewById(R.id.gift_back).setOnClickListener(this);
        viewPager = findViewById(R.id.gift_view_pager);
        tabLayout = findViewById(R.id.gift_tab_layout);
        // gameOnly false gives both pages.
        pagerAdapter = new GiftPagerAdapter(this, false);
        viewPager.setAdapter(pagerAdapter);
        new TabLayoutMediator(tabLayout, viewPager, new GiftTabConfigurator(pagerAdapter)).attach();
        int tab = getIntent().getIntExtra(KEY_TAB, 0);
        // Only on first creation, since a recreated pager restores its own page. Tab 0 is already
        // current, and out-of-range values such as 5 are ignored.
        if (savedInstanceState == null && tab > 0 && tab < pagerAdapter.getItemCount()) {
            // No scroll animation when jumping to the tab.
            viewPager.setCurrentItem(tab, false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gift_back) {
            finish();
        }
    }

    /**
     * Page 0 is the app wall unless gameOnly is set; every other page is the game wall.
     */
    public static class GiftPagerAdapter extends FragmentStateAdapter {
        public final FragmentActivity activity;
        public final boolean gameOnly;

        public GiftPagerAdapter(FragmentActivity activity, boolean gameOnly) {
            super(activity);
            this.activity = activity;
            this.gameOnly = gameOnly;
        }

        @Override
        public Fragment createFragment(int position) {
            // Pages are built on demand and may be rebuilt after being dropped, so each call
            // returns a new fragment.
            if (gameOnly || position != 0) {
                return new LocalGiftFragment();
            }
            return new NetGiftFragment();
        }

        @Override
        public int getItemCount() {
            // With gameOnly there is a single game page.
            return gameOnly ? 1 : 2;
        }
    }
}
