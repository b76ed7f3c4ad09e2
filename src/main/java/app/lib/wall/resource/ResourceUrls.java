/*
 * Static helpers for the gift wall. They map an image url to a stable cache file, pick new/hot
 * badge flags from a gift's index and its click and install state, and put a small icon span
 * before a details string.
 */
package app.lib.wall.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.prisario.appwall.GiftEntity;

import java.io.File;

import app.base.AppContext;
import app.privacy.AndroidUtils;

/**
 * Where gift images are cached, which badge a gift shows, and how its details text is dressed.
 */
public class ResourceUrls {

    /**
     * Local file for an image url: the app's cache folder "appwall" plus the md5 of the url. Null
     * for a null url.
     */
    public static String getCachePath(String url) {
        if (url == null) {
            return null;
        }
        // AppContext must be set up first. Hashing the url gives a fixed file name, so the same
        // url always maps to the same file.
        Context context = AppContext.getInstance().context;
        File dir = new File(context.getCacheDir(), "appwall");
        return new File(dir, AndroidUtils.md5(url)).getAbsolutePath();
    }

    /**
     * {new, hot}: a gift never clicked and not installed is "new" at index 0-2 and "hot" at index
     * 6-8.
     */
    public static boolean[] getBadges(GiftEntity gift) {
        boolean[] badges = new boolean[2];
        // Example: an unclicked, uninstalled gift at index 7 gets {false, true}. Index 4, or any
        // clicked or installed gift, gets {false, false}.
        if (gift.clicked == 0 && !gift.installed) {
            badges[0] = gift.index >= 0 && gift.index <= 2;
            badges[1] = gift.index >= 6 && gift.index <= 8;
        }
        return badges;
    }

    /**
     * The details text led by the given drawable, drawn at the text's line height.
     */
    public static CharSequence formatDetails(Context context, String details, int drawableRes) {
        // Two spaces lead the text: the first is covered by the image span at 0-1, and the second
        // leaves a gap before the details.
        SpannableStringBuilder builder = new SpannableStringBuilder("  ");
        if (details != null) {
            builder.append(details);
        }
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        if (drawable == null) {
            return details == null ? "" : details;
        }
        // The icon is a fixed 14dp square, bottom-aligned with the line.
        int size = AndroidUtils.dpToPx(context, 14.0f);
        drawable.setBounds(0, 0, size, size);
        builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
