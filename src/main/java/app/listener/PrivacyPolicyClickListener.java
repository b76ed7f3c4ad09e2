/*
 * Click handler on the subscription purchase screen that opens the privacy policy screen, passing
 * the page locations through a shared cache rather than the intent.
 */
package app.listener;

import android.content.Intent;
import android.view.View;

import com.prisario.mix.activity.ActivitySubscriptionPurchase;
import com.prisario.privacy.PrivacyPolicyActivity;

import app.base.PendingFlags;
import app.privacy.PolicyText;

import java.util.Objects;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final ActivitySubscriptionPurchase activity;

    public PrivacyPolicyClickListener(ActivitySubscriptionPurchase activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ActivitySubscriptionPurchase host = this.activity;
        Objects.requireNonNull(host);
        PolicyText params = new PolicyText();
        // Both locations share a base read from the djmixer.policy.server system property, with a
        // built-in default when it is unset; only the page path differs.
        params.title = System.getProperty("djmixer.policy.server", "https://policy.example/") + "app/AppPrivacy.html";
        params.body = System.getProperty("djmixer.policy.server", "https://policy.example/") + "app/AppPrivacy_cn.html";
        Intent intent = new Intent(host, PrivacyPolicyActivity.class);
        // The params are cached under PrivacyPolicyParams before startActivity, so they are in
        // place before the new screen launches.
        PendingFlags.cache.put("PrivacyPolicyParams", params);
        host.startActivity(intent);
    }
}
