/*
 * Converts a response body stream and its content encoding into a T.
 */
package d.f.b.http;

import java.io.InputStream;

public interface ResponseParser<T> {
	T parse(InputStream stream, String encoding);
}
