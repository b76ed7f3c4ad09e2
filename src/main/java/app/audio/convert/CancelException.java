/*
 * Unchecked exception that ConvertTask throws to abort a conversion, whether it was cancelled or
 * failed.
 */
package app.audio.convert;

public class CancelException extends RuntimeException {
}
