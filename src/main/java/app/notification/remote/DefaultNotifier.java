/*
 * Concrete BaseNotifier that adds nothing; the controller creates it lazily.
 */
package app.notification.remote;

import android.content.Context;

public class DefaultNotifier extends BaseNotifier {

    public DefaultNotifier(Context context) {
        super(context);
    }
}
