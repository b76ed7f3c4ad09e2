/*
 * Declares an empty model class with no fields or behavior.
 */
package app.storage.model;

public class StorageItem {
}
