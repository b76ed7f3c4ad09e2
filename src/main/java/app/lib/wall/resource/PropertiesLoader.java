/*
 * Builds a ReferrerInfo from a key=value asset using java.util.Properties. It returns the blank
 * instance early when there is no context or the asset cannot be opened or parsed, so callers
 * never get null.
 */
package app.lib.wall.resource;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import app.base.Logger;
import app.privacy.AndroidUtils;
import appwall.ReferrerInfo;

/**
 * Reads a wall's referrer settings from a properties file in the assets. Keys are the field names
 * of ReferrerInfo; the three flags read "true" or "false". A missing or unreadable file gives an
 * empty (invalid) ReferrerInfo.
 */
public class PropertiesLoader {

    public static ReferrerInfo load(Context context, String assetName) {
        ReferrerInfo info = new ReferrerInfo();
        if (context == null) {
            return info;
        }
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            // Properties.load reads the stream as ISO-8859-1, so non-Latin text in the asset must
            // be written as Unicode escapes.
            properties.load(in);
        } catch (Exception e) {
            Logger.logException("PropertiesLoader", e);
            return info;
        } finally {
            AndroidUtils.closeQuietly(in);
        }
        // A missing key leaves its string field null.
        info.title = properties.getProperty("title");
        info.shareUrl = properties.getProperty("shareUrl");
        info.iconUrl = properties.getProperty("iconUrl");
        info.description = properties.getProperty("description");
        info.url = properties.getProperty("url");
        info.packageName = properties.getProperty("packageName");
        // parseBoolean is true only for a case-insensitive "true". A missing key or any other text
        // reads as false.
        info.isNew = Boolean.parseBoolean(properties.getProperty("isNew"));
        info.isFree = Boolean.parseBoolean(properties.getProperty("isFree"));
        info.isHot = Boolean.parseBoolean(properties.getProperty("isHot"));
        info.utmSource = properties.getProperty("utmSource");
        info.utmCampaign = properties.getProperty("utmCampaign");
        return info;
    }
}
