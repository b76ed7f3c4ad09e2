/*
 * Implements GiftSourceCallback while declaring no members of its own.
 */
package ad.request.state;

import app.wall.data.GiftSourceCallback;

public class InterstitialAdTask implements GiftSourceCallback {
}
