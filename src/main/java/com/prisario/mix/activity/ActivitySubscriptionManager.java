/*
 * Manages an existing subscription through three title and description pairs, with a subscribe
 * button that opens ActivitySubscriptionPurchase. Each title's selected state decides whether its
 * description is shown. toggleDescription keeps the two in step, and onClick flips a title and
 * calls it again. The first pair starts expanded and the other two start collapsed. The purchase
 * screen is told to use landscape only when this screen is landscape.
 */
package com.prisario.mix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.mix.base.BaseDJMusicActivity;

import app.listener.SubscriptionBackListener;
import app.privacy.AndroidUtils;
import app.base.ResUtils;

import music.mixer.audio.effect.dj.mixer.R;

public class ActivitySubscriptionManager extends BaseDJMusicActivity implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;
    public TextView title1;
    public TextView title2;
    public TextView title3;
    public TextView describe1;
    public TextView describe2;
    public TextView describe3;
    public View subscribeButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_subscription_manager;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // The status bar spacer is adjusted only in portrait.
        if (!landscape) {
            ResUtils.adjustStatusBarSpace(rootView.findViewById(R.id.status_bar_space));
        }
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new SubscriptionBackListener(this));
        subscribeButton = rootView.findViewById(R.id.subscribe);
        int color = getResources().getColor(R.color.theme_color);
        // Round-rect background built from the theme color, 0x26ffffff and a 4dp radius.
        Drawable ripple = AndroidUtils.createRoundRectRippleBackground(color, 0x26ffffff, AndroidUtils.dpToPx(this, 4.0f));
        subscribeButton.setBackground(ripple);
        subscribeButton.setOnClickListener(this);
        title1 = rootView.findViewById(R.id.title_1);
        title2 = rootView.findViewById(R.id.title_2);
        title3 = rootView.findViewById(R.id.title_3);
        describe1 = rootView.findViewById(R.id.describe_1);
        describe2 = rootView.findViewById(R.id.describe_2);
        describe3 = rootView.findViewById(R.id.describe_3);
        // The string is parsed as HTML, and LinkMovementMethod is set so links inside it respond
        // to taps.
        describe2.setText(Html.fromHtml(getResources().getString(R.string.manage_subscription_describe_2)));
        describe2.setMovementMethod(LinkMovementMethod.getInstance());
        // The feedback email literal fills the placeholder in the format string.
        describe3.setText(getString(R.string.manage_subscription_describe_3, "feedback@mail.example"));
        // title1 is selected before the first toggles, so describe1 starts visible; title2 and
        // title3 keep the default unselected state, so their descriptions start GONE.
        title1.setSelected(true);
        toggleDescription(title1, describe1);
        toggleDescription(title2, describe2);
        toggleDescription(title3, describe3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
    }

    /**
     * VISIBLE when the title is selected and GONE otherwise, so a hidden description takes no
     * layout space.
     */
    public final void toggleDescription(TextView title, TextView describe) {
        describe.setVisibility(title.isSelected() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Each title flips only its own state, so two taps on title1 collapse and then expand
        // describe1 again, without touching the other pairs.
        if (view == title1) {
            title1.setSelected(!title1.isSelected());
            toggleDescription(title1, describe1);
        } else if (view == title2) {
            title2.setSelected(!title2.isSelected());
            toggleDescription(title2, describe2);
        } else if (view == title3) {
            title3.setSelected(!title3.isSelected());
            toggleDescription(title3, describe3);
        } else if (view == subscribeButton) {
            // The "requestLandscape" extra is added only in landscape; in portrait it is absent,
            // not false.
            boolean isLandscape = landscape;
            Intent intent = new Intent(this, ActivitySubscriptionPurchase.class);
            if (isLandscape) {
                intent.putExtra("requestLandscape", true);
            }
            startActivity(intent);
        }
    }
}
