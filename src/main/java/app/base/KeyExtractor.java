/*
 * A single-method mapping that callers supply to derive a key or an adapted value from an object.
 */
package app.base;

/** Maps an object to the key it is grouped or matched by. */
public interface KeyExtractor {
    Object extract(Object object);
}
