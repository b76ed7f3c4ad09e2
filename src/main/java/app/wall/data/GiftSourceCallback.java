/*
 * Declares an interface with no methods of its own.
 */
package app.wall.data;

public interface GiftSourceCallback {
}
