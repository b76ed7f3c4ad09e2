/*
 * Parses an XML update response as UTF-8, ignoring the passed charset, taking the first item
 * element's app_version attribute as the version code.
 */
package app.update;

import android.util.Log;
import android.util.Xml;

import app.base.Logger;
import app.base.StringUtils;
import d.f.b.http.ResponseParser;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class XmlVersionParser implements ResponseParser<VersionInfo> {

	@Override
	public VersionInfo parse(InputStream inputStream, String charset) {
		VersionInfo versionInfo = new VersionInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if ("item".equals(parser.getName())) {
						// A fallback of 0 makes VersionChecker treat the result as missing.
						versionInfo.appVersion = StringUtils.parseIntOrDefault(parser.getAttributeValue(null, "app_version"), 0);
						break;
					}
				}
				event = parser.next();
			}
		} catch (Exception e) {
			if (Logger.enabled) {
				Log.d("SampleLog", "APP更新版本号-解析报错: ");
			}
		}
		return versionInfo;
	}

}
