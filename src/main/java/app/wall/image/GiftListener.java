/*
 * Callback told that a gift is ready, receiving its GiftEntity.
 */
package app.wall.image;

import com.prisario.appwall.GiftEntity;

public interface GiftListener {
    void onGiftReady(GiftEntity gift);
}
