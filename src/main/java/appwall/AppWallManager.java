/*
 * Lazily created singleton that holds the app wall's settings, settings listeners and gift data
 * source. Opening a gift raises its click count, saves it to the database in the background, saves
 * it in the data source, tries to open its url and then tells the data-change listeners. The
 * unlocked count is taken from the badges of the loaded gifts.
 */
package appwall;

import android.app.Application;
import android.widget.Toast;

import com.prisario.appwall.GiftEntity;

import app.base.AppContext;
import app.base.CallbackList;
import d.f.b.thread.AppConfig;
import app.gift.db.GiftDBManager;
import app.gift.db.GiftTableSchema;
import app.gift.load.LoadNotifier;
import app.lib.wall.resource.ResourceUrls;
import app.privacy.AndroidUtils;
import app.wall.data.GiftDataSource;

import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public class AppWallManager {

    /**
     * Double-checked locking on the volatile field, so threads racing here share one instance.
     */
    public static AppWallManager getInstance() {
        if (instance == null) {
            synchronized (AppWallManager.class) {
                if (instance == null) {
                    instance = new AppWallManager();
                }
            }
        }
        return instance;
    }

    public void openGift(final GiftEntity entity) {
        // Raised before the background task is queued, so both the database write and saveGift see
        // the new count.
        ++entity.clicked;

        // Runs on the IO executor, so the write may still be pending when the listeners are
        // notified below.
        AppConfig.getIoExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Save the click count
                GiftDBManager.getInstance().updateEntity(entity, new GiftTableSchema());
            }
        });

        giftManager.saveGift(entity, false);

        // Start app or market to open url
        Application application = AppContext.getInstance().application;
        if (application != null) {
            // The toast appears only when the url fails to open; with no application, nothing is
            // opened and no toast is shown.
            if (!AndroidUtils.openUrlPreferStore(application, entity.url)) {
                Toast.makeText(application, R.string.gift_open_failed, Toast.LENGTH_SHORT).show();
            }
        }
        // Listeners are notified whether or not the url opened.
        giftManager.notifier.notifyDataChanged();
    }

    public int countUnlocked() {
        int number = 0;
        List<GiftEntity> gifts = giftManager.gifts.gifts;
        // With no gifts loaded, the result is a fixed 6, not 0.
        if (gifts.isEmpty()) {
            number = 6;
        }
        else {
            for (GiftEntity p : gifts) {
                boolean[] b = ResourceUrls.getBadges(p);
                // A gift counts once if either of the first two badge flags is set.
                if (b[0] || b[1]) ++number;
            }
        }
        return number;
    }

    public void addListener(GiftDataSource.DataChangeListener listener) {
        // The contains check keeps a listener from being registered twice.
        if (!giftManager.notifier.dataChangeListeners.contains(listener))
            giftManager.notifier.dataChangeListeners.add(listener);
    }

    public final WallSettings settings = new WallSettings();

    public final CallbackList<SettingsChangeListener> listeners = new CallbackList<>();

    public final GiftDataSource giftManager = new GiftDataSource(new LoadNotifier());

    public boolean initialized;

    public volatile static AppWallManager instance;

}
