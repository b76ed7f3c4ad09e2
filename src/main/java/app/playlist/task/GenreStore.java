package app.playlist.task;

/**
 * Declares an empty class with no fields, methods or constructors.
 */
public class GenreStore {
}
