package online.torranor;

/**
 * ConfigUpdateTask reads value only when status is 1.
 */
public class ConfigResult<E> {
    public int status;
    public E value;
}
