/*
 * Shared behavior for the full-screen gift screen shown inside an Activity. create picks a poster
 * or default subclass. The caller then uses getLayoutId, which both subclasses choose from the
 * landscape flag, and bindViews, which looks views up with activity.findViewById. The returned
 * layout must therefore already be the activity's content view when bindViews runs. Both
 * subclasses register this object as the click listener, so clicks land in onClick.
 */
package app.gift.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.prisario.appwall.GiftEntity;

import ads.AppLog;
import appwall.AppWallManager;
import app.wall.data.GiftDataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import music.mixer.audio.effect.dj.mixer.R;

public abstract class GiftDisplay implements View.OnClickListener {

    public Activity activity;
    public GiftEntity gift;
    public boolean landscape;

    /**
     * The poster variant needs a poster URL, posterCached set, and a bitmap still in the cache. If
     * any of these is missing, the default variant is used.
     */
    public static GiftDisplay create(Activity activity, GiftEntity gift, boolean landscape) {
        if (gift.poster != null && gift.posterCached) {
            Bitmap cachedBitmap = AppLog.loadCachedBitmap(gift.poster);
            if (cachedBitmap != null) {
                return new GiftDisplayPoster(activity, gift, landscape, cachedBitmap);
            }
        }
        return new GiftDisplayDefault(activity, gift, landscape);
    }

    @Override
    public void onClick(View view) {
        // The close button only finishes the activity. Any other view finishes it and opens the
        // gift, preferring the equal entity from the data source's current list; when the source
        // is uninitialized the list is empty, no match is found and the gift given at construction
        // is used.
        if (view.getId() != R.id.gift_display_close) {
            AppWallManager appWallManager = AppWallManager.getInstance();
            GiftEntity gift = this.gift;
            GiftDataSource giftDataSource = appWallManager.giftManager;
            List<GiftEntity> giftList;
            if (giftDataSource.initialized) {
                giftList = giftDataSource.gifts.gifts;
            } else {
                giftList = new ArrayList<>(0);
            }
            Iterator it = giftList.iterator();
            while (true) {
                if (it.hasNext()) {
                    GiftEntity entity = (GiftEntity) it.next();
                    if (entity.equals(gift)) {
                        gift = entity;
                        break;
                    }
                } else {
                    gift = null;
                    break;
                }
            }
            if (gift == null) {
                gift = this.gift;
            }
            this.activity.finish();
            AppWallManager.getInstance().openGift(gift);
            return;
        }
        this.activity.finish();
    }

    public GiftDisplay(Activity activity, GiftEntity gift, boolean landscape) {
        this.activity = activity;
        this.gift = gift;
        this.landscape = landscape;
    }

    public abstract void bindViews();

    public abstract int getLayoutId();
}
