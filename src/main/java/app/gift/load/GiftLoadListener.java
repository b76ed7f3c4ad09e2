/*
 * Method-less callback type; GiftLoadEndTask casts it to GiftDataSource.
 */
package app.gift.load;

public interface GiftLoadListener {
}
