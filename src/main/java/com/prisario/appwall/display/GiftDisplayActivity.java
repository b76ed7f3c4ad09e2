/*
 * The shower stores its AdStateListener in the static listeners map under a key before starting
 * this activity. onCreate looks the listener up and picks a GiftDisplay by orientation, and a
 * finishing onDestroy removes the key and reports the close.
 */
package com.prisario.appwall.display;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.prisario.appwall.GiftEntity;

import java.util.HashMap;
import java.util.Map;

import app.ads.agent.AdStateListener;
import app.gift.display.GiftDisplay;

/**
 * A gift shown full screen in place of an interstitial. The intent carries the gift (KEY_GIFT) and
 * the key (KEY_LISTENER) under which the shower waits in listeners; it is told when the gift opens
 * and when it closes.
 */
public class GiftDisplayActivity extends Activity {

    public static final Map<String, AdStateListener> listeners = new HashMap<>();

    public AdStateListener listener;
    public GiftDisplay display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiftEntity gift = (GiftEntity) getIntent().getSerializableExtra("KEY_GIFT");
        String key = getIntent().getStringExtra("KEY_LISTENER");
        // Looked up before the gift check, so even a run without a gift reports onAdClosed and
        // drops its key when it finishes.
        listener = key == null ? null : listeners.get(key);
        if (gift == null) {
            finish();
            return;
        }
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        display = GiftDisplay.create(this, gift, landscape);
        setContentView(display.getLayoutId());
        display.bindViews();
        // Skipped on recreation, e.g. after rotation, so the open is reported once.
        if (savedInstanceState == null && listener != null) {
            listener.onAdOpened();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreation for a configuration change isn't finishing, so the key stays for the new
        // instance to find.
        if (isFinishing()) {
            String key = getIntent().getStringExtra("KEY_LISTENER");
            if (key != null) {
                listeners.remove(key);
            }
            if (listener != null) {
                listener.onAdClosed();
                listener = null;
            }
        }
    }
}
