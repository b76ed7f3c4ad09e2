/*
 * A single callback fired after a storage volume is mounted or removed.
 */
package app.library.base.storage;

/** Told when a storage volume was mounted or removed. */
public interface StorageListener {
    void onStorageChanged();
}
