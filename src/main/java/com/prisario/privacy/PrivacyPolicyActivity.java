/*
 * Picks which page address to use on the main thread, then hands the loading to a PolicyLoader run
 * on the network executor. The loader holds this activity in its view field; that link is made
 * before it runs and cut in onDestroy, so it lasts only as long as the page.
 */
package com.prisario.privacy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.base.activity.BActivity;

import app.base.PendingFlags;
import app.privacy.PolicyLoader;
import app.privacy.PolicyText;
import app.privacy.PolicyView;
import d.f.b.thread.AppConfig;

import java.util.Locale;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Privacy policy page. The two page addresses come through PendingFlags.cache under
 * "PrivacyPolicyParams" (title = English page, body = Chinese page). PolicyLoader fills textView
 * from its cache, the network or the bundled asset of the same name under assets/privacy/.
 */
public class PrivacyPolicyActivity extends BActivity implements PolicyView {
    public TextView textView;
    public PolicyLoader loader;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.privacy_policy_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        textView = rootView.findViewById(R.id.privacy_policy_text);

        // The entry stays in the cache so a recreated page can load again.
        PolicyText params = (PolicyText) PendingFlags.takeCached("PrivacyPolicyParams", false);
        String url = null;
        if (params != null) {
            // Only the "zh" language picks body; every other language gets title.
            boolean chinese = "zh".equals(getResources().getConfiguration().locale.getLanguage());
            url = chinese ? params.body : params.title;
        }
        // The asset name is the address's last path segment, so an address ending in
        // "/policy.html" maps to privacy/policy.html. With no cached entry, both values stay null.
        String assetPath = url == null ? null : "privacy/" + url.substring(url.lastIndexOf('/') + 1);
        loader = new PolicyLoader(assetPath, url);
        // Set before execute so the loader has its view from the start.
        loader.view = this;
        AppConfig.getNetExecutor().execute(loader);
    }

    @Override
    protected void onDestroy() {
        // A result arriving after the page is gone is dropped.
        if (loader != null) {
            loader.view = null;
        }
        super.onDestroy();
    }
}
