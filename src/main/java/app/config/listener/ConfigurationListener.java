/*
 * Callback that receives a changed Configuration; BaseDialog implements it to resize dialogs whose
 * width is a ratio of the screen.
 */
package app.config.listener;

import android.content.res.Configuration;

public interface ConfigurationListener {
    void onConfigurationChanged(Configuration newConfig);
}
