package online.torranor;

/**
 * ConfigUpdateTask reads data only when status is 1.
 */
public class ConfigResult<E> {
    public int status;
    public E data;
}
