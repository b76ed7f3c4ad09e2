package app.gift.display;

import android.content.Context;
import android.view.View;

import com.prisario.appwall.GiftEntity;

public abstract class GiftDialogBase {

    public Context context;
    public GiftEntity gift;
    public View view;

    public GiftDialogBase(Context context, GiftEntity giftEntity) {
        this.context = context;
        this.gift = giftEntity;
    }

    /**
     * The first created view is cached. Later calls return it and ignore landscape.
     */
    public View getView(boolean landscape) {
        if (this.view == null) {
            this.view = createView(landscape);
        }
        return this.view;
    }

    public abstract View createView(boolean landscape);
}
