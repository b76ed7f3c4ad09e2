/*
 * Predicate that decides whether a single item is accepted.
 */
package app.base;

public interface Filter<E> {
    boolean accept(E item);
}
