/*
 * Checked exception that carries only a detail message and no cause.
 */
package online.torranor;

public class ConfigException extends Exception {

    public ConfigException(String detailMessage) {
        super(detailMessage);
    }
}
