/*
 * Raw-typed ResponseParser that passes the stream and encoding to
 * AndroidUtils.readStreamToStringWithCharset and returns that result as an Object.
 */
package d.f.b.http;

import app.privacy.AndroidUtils;

import java.io.InputStream;

public class StreamResponseParser implements ResponseParser {
	@Override
	public Object parse(InputStream stream, String encoding) {
		return AndroidUtils.readStreamToStringWithCharset(stream, encoding);
	}
}
