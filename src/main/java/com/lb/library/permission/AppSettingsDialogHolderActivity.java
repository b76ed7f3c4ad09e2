/*
 * Bridges an AppSettingsLauncher to an activity window. onCreate takes the launcher from
 * PendingFlags and builds its dialog with this activity as the click listener; onClick and
 * onActivityResult then finish with a result.
 */
package com.lb.library.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import app.base.PendingFlags;
import app.ui.dialog.BaseDialog;
import app.ui.dialog.DialogManager;
import d.f.b.permission.AppSettingsLauncher;

/**
 * Screen without a layout of its own that shows the "open app settings" dialog of the
 * AppSettingsLauncher that started it. The positive button opens the app's system settings page;
 * when the user comes back, or on the negative button, the screen closes and its result goes back
 * to the launcher's host.
 */
public class AppSettingsDialogHolderActivity extends AppCompatActivity implements DialogInterface.OnClickListener {
    /**
     * onActivityResult doesn't compare against it, so any returning result closes the screen.
     */
    public static final int REQUEST_APP_SETTINGS = 7534;

    public BaseDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettingsLauncher launcher = (AppSettingsLauncher) PendingFlags.takeCached("AppSettingsDialogHolderActivity", false);
        // With no launcher cached under this key there is nothing to show, so the screen closes at
        // once.
        if (launcher == null) {
            finish();
            return;
        }
        DialogManager.AdConfigBuilder params = launcher.helper;
        // Both buttons are routed to onClick here, replacing any listeners the params held; the
        // params object is the launcher's own and is changed in place.
        params.positiveListener = this;
        params.negativeListener = this;
        dialog = new DialogManager(this, params);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", getPackageName(), null));
            startActivityForResult(intent, REQUEST_APP_SETTINGS);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings page's result code and data are passed through unchanged.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps it from outliving its activity window.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
