/*
 * Supplies the gift configuration source for the app wall: buildItems turns the referrer's title,
 * url and package name into an ordered list of items that all name appgiftconfig.xml, and parseXml
 * turns a fetched XML document into a GiftVersion. buildItems reads this.referrer and key, which
 * the constructor hands to the ConfigSource superclass. parseXml reads the stream in one pass. It
 * fills a fresh GiftVersion field by field from the tags it recognises and ignores every other
 * tag.
 */
package app.wall.config;

import android.text.TextUtils;
import android.util.Xml;

import ad.request.state.ClassifyInterval;
import appwall.ReferrerInfo;
import app.wall.gift.GiftVersion;
import app.base.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AppGiftConfigParser extends ConfigSource<GiftVersion> {
    public AppGiftConfigParser(ReferrerInfo referrerInfo, String key) {
        super(referrerInfo, key);
    }

    @Override
    public List<ConfigSource.Item> buildItems() {
        ArrayList<ConfigSource.Item> items = new ArrayList<>();
        // A specific (non-default) key also adds the keyed variant of each source
        boolean hasKey = !TextUtils.isEmpty(key) && !"default".equals(key);
        // index numbers the items in the order they are added. Each present source takes one slot,
        // or two when its keyed item goes first. Example: with key "vip", title and url set,
        // isFree true and isNew false, the title gives keyed 0 and plain 1, and the url gives
        // plain 2.
        int index = 0;
        if (!TextUtils.isEmpty(this.referrer.title)) {
            if (hasKey) {
                ReferrerInfo referrerInfo = this.referrer;
                if (referrerInfo.isFree) {
                    items.add(createItem(0, referrerInfo.title, "appgiftconfig.xml", key, true));
                    index = 1;
                }
            }
            // Incrementing first puts the plain title item at index - 1, which is 0 when no keyed
            // item was added and 1 after the keyed one.
            index++;
            items.add(createItem(index - 1, this.referrer.title, "appgiftconfig.xml", key, false));
        }
        if (!TextUtils.isEmpty(this.referrer.url)) {
            if (hasKey) {
                ReferrerInfo referrerInfo = this.referrer;
                if (referrerInfo.isNew) {
                    items.add(createItem(index, referrerInfo.url, "appgiftconfig.xml", key, true));
                    index++;
                }
            }
            items.add(createItem(index, this.referrer.url, "appgiftconfig.xml", key, false));
            index++;
        }
        if (!TextUtils.isEmpty(this.referrer.packageName)) {
            if (hasKey) {
                ReferrerInfo referrerInfo = this.referrer;
                if (referrerInfo.isHot) {
                    items.add(createItem(index, referrerInfo.packageName, "appgiftconfig.xml", key, true));
                    index++;
                }
            }
            // The package name is the last source, so index is not advanced after it.
            items.add(createItem(index, this.referrer.packageName, "appgiftconfig.xml", key, false));
        }
        return items;
    }

    @Override
    public GiftVersion parseXml(InputStream inputStream, String encoding) throws IOException, XmlPullParserException {
        GiftVersion giftVersion = new GiftVersion();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(inputStream, encoding);
        // Event 1 is XmlPullParser.END_DOCUMENT and 2 is START_TAG; text, end-tag and other events
        // only advance the loop.
        for (int eventType = parser.getEventType(); eventType != 1; eventType = parser.next()) {
            if (eventType == 2) {
                String name = parser.getName();
                if ("cur_ver".equals(name)) {
                    // nextText consumes the element's text and stops on its end tag, so the
                    // following next() continues after this element.
                    giftVersion.version = parser.nextText();
                } else if ("Interval".equals(name)) {
                    // Days to milliseconds. Example: 2 gives 172,800,000.
                    giftVersion.interval = StringUtils.parseIntOrDefault(parser.nextText(), 1) * 24L * 3600 * 1000;
                } else if ("Interval_h".equals(name)) {
                    // Interval_h replaces the day-based value only when it parses to zero or more
                    // hours, so 6 gives 21,600,000 ms. Tags are handled in document order, so
                    // whichever of Interval and a valid Interval_h comes last decides the
                    // interval.
                    int hours = StringUtils.parseIntOrDefault(parser.nextText(), -1);
                    if (hours >= 0) {
                        giftVersion.interval = hours * 3600L * 1000;
                    }
                } else if ("SubInterval".equals(name)) {
                    // The long literal keeps the product in long arithmetic; with the fallback 12
                    // the result is 43,200,000 ms.
                    giftVersion.subInterval = StringUtils.parseIntOrDefault(parser.nextText(), 12) * 3600L * 1000;
                } else if ("dialog_style".equals(name)) {
                    giftVersion.dialogShowStyle = StringUtils.parseIntOrDefault(parser.nextText(), 0);
                } else if ("reopen_dialog_interval".equals(name)) {
                    giftVersion.maxCount = StringUtils.parseIntOrDefault(parser.nextText(), 40000);
                } else if ("dialog_interval".equals(name)) {
                    giftVersion.dialogIndex = StringUtils.parseIntOrDefault(parser.nextText(), -1);
                } else if ("max_click_count".equals(name)) {
                    giftVersion.dialogLimit = StringUtils.parseIntOrDefault(parser.nextText(), 3);
                } else if ("ad_num".equals(name)) {
                    // Each ad_num element appends its own ClassifyInterval, so repeated elements
                    // build the list in document order. Attributes not named here are ignored, and
                    // absent ones leave the new object's fields as constructed.
                    ClassifyInterval classifyInterval = new ClassifyInterval();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String attributeName = parser.getAttributeName(i);
                        String attributeValue = parser.getAttributeValue(i);
                        if ("classify".equals(attributeName)) {
                            classifyInterval.classify = attributeValue;
                        } else if ("main".equals(attributeName)) {
                            classifyInterval.mainCount = StringUtils.parseIntOrDefault(attributeValue, 5);
                        } else if ("extra".equals(attributeName)) {
                            classifyInterval.extraCount = StringUtils.parseIntOrDefault(attributeValue, 3);
                        } else if ("banner".equals(attributeName)) {
                            classifyInterval.banner = attributeValue;
                        } else if ("interstitial_enable".equals(attributeName)) {
                            classifyInterval.flags = StringUtils.parseIntOrDefault(attributeValue, -1);
                        }
                    }
                    giftVersion.classifyIntervalList.add(classifyInterval);
                }
            }
        }
        // This is returned even when no recognised tag appeared, and then every field keeps the
        // value GiftVersion was constructed with.
        return giftVersion;
    }
}
