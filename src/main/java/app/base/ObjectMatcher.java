/*
 * A predicate over plain objects for callers that search or filter.
 */
package app.base;

/** Tells whether an object is one the caller looks for. */
public interface ObjectMatcher {
    boolean matches(Object object);
}
