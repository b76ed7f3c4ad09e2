/*
 * Unchecked exception that keeps only a message and a cause; the text and position arguments are
 * not stored in any field.
 */
package app.billing.event;

public class ParsingException extends RuntimeException {

    public ParsingException(String message, CharSequence s, int pos, Throwable cause) {
        super(message, cause);
        s.toString();
    }
}
