/*
 * Loads a gift list through the ConfigSource mirror scheme and turns it into a GiftResult holding
 * the gifts and a per-placement config map. buildItems decides the mirror order. parseXml reads
 * the body twice: once through AppLog.parseGiftXml for the gifts, and once with a pull parser for
 * the config tags.
 */
package app.wall.config;

import android.text.TextUtils;
import android.util.Xml;

import com.prisario.appwall.GiftEntity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import ads.AppLog;
import app.base.StringUtils;
import app.privacy.AndroidUtils;
import app.wall.gift.GiftConfig;
import app.wall.gift.GiftResult;
import appwall.ReferrerInfo;

/**
 * Fetches a wall's gift list "appgiftlist.xml" from the same mirrors as the config. The gifts are
 * read as AppLog.parseGiftXml reads them (image paths relative to the base, store links get the
 * referrer, every gift gets the config's version); per-placement settings come as
 * {@code <config classify="wall" start_index="0" show_count="5" limit="1000"/>}.
 */
public class GiftListRequest extends ConfigSource<GiftResult> {

    public final String version;

    public GiftListRequest(ReferrerInfo referrerInfo, String key, String version) {
        super(referrerInfo, key);
        this.version = version;
    }

    @Override
    public List<Item> buildItems() {
        ArrayList<Item> items = new ArrayList<>();
        // A missing, empty or "default" key means no keyed items are built.
        boolean hasKey = !TextUtils.isEmpty(key) && !"default".equals(key);
        int index = 0;
        String[] bases = {referrer.title, referrer.url, referrer.packageName};
        // Each nonempty base gives its keyed item first, then the plain one, with index counting
        // across all items; e.g. key "de" and two bases yield four items, indices 0 to 3,
        // alternating keyed and plain.
        for (String base : bases) {
            if (!TextUtils.isEmpty(base)) {
                if (hasKey) {
                    items.add(createItem(index++, base, "appgiftlist.xml", key, true));
                }
                items.add(createItem(index++, base, "appgiftlist.xml", key, false));
            }
        }
        return items;
    }

    @Override
    public GiftResult parseXml(InputStream inputStream, String encoding) throws IOException, XmlPullParserException {
        String xml = AndroidUtils.readStreamToStringWithCharset(inputStream, encoding);
        GiftResult result = new GiftResult();
        if (xml == null) {
            return result;
        }
        // Relies on position still pointing at the item being parsed, which holds because onFinish
        // advances it only after the try. The url is cut after its last slash, so a url ending in
        // "de/appgiftlist.xml" gives a base ending in "de/".
        String base = items.get(position).url;
        base = base.substring(0, base.lastIndexOf('/') + 1);
        List<GiftEntity> gifts = AppLog.parseGiftXml(xml, base, referrer.buildReferrerParam(), version);
        result.gifts.addAll(gifts);

        XmlPullParser parser = Xml.newPullParser();
        // The string is turned back into bytes in the same encoding for a fresh parser, since the
        // first read consumed the stream.
        parser.setInput(new ByteArrayInputStream(xml.getBytes(encoding)), encoding);
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
            if (eventType == XmlPullParser.START_TAG && "config".equals(parser.getName())) {
                String classify = parser.getAttributeValue(null, "classify");
                // A config tag without classify is skipped.
                if (classify == null) {
                    continue;
                }
                GiftConfig config = GiftConfig.fromKey(classify);
                // Each attribute goes through parseIntOrDefault with the value from
                // GiftConfig.fromKey as its default.
                config.startIndex = StringUtils.parseIntOrDefault(parser.getAttributeValue(null, "start_index"), config.startIndex);
                config.showCount = StringUtils.parseIntOrDefault(parser.getAttributeValue(null, "show_count"), config.showCount);
                config.limit = StringUtils.parseIntOrDefault(parser.getAttributeValue(null, "limit"), config.limit);
                result.configs.put(classify, config);
            }
        }
        return result;
    }
}
