/*
 * Labels the pager's tabs: position 0 reads as apps unless the pager is game-only, and every other
 * position reads as games.
 */
package app.gift;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.appwall.display.GiftActivity;

import music.mixer.audio.effect.dj.mixer.R;

public final class GiftTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final GiftActivity.GiftPagerAdapter host;

    public GiftTabConfigurator(GiftActivity.GiftPagerAdapter host) {
        this.host = host;
    }

    @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        // For example, with gameOnly false, position 0 gets the app title and position 1 the game
        // title; with gameOnly true, both get the game title.
        int titleRes = (this.host.gameOnly || position != 0) ? R.string.gift_game : R.string.gift_app;
        tab.setText(this.host.activity.getString(titleRes));
    }
}
