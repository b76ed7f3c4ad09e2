/*
 * Small helpers that start and join string builders, concatenate a prefix with a value, assemble
 * keys, and add a SamplerItem to a list.
 */
package app.support.text.util;

import com.prisario.mix.samples.SamplerItem;

import java.util.List;

/**
 * String building helpers for preference keys and messages.
 */
public class MathUtil {
    /**
     * Returns a new builder holding prefix, ready for buildKey to extend.
     */
    public static StringBuilder startBuilder(String prefix) {
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        return sb;
    }

    public static StringBuilder joinBuilder(String first, String second) {
        StringBuilder sb = new StringBuilder();
        sb.append(first);
        sb.append(second);
        return sb;
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    /** Appends the two parts to the builder with no separator, e.g. "interval_" + "a" + "main". */
    public static String buildKey(StringBuilder builder, String middle, String suffix) {
        // The builder passed in is changed, so a second call on the same builder keeps both
        // earlier parts.
        builder.append(middle);
        builder.append(suffix);
        return builder.toString();
    }

    /** Adds a sampler pad with the given file path (also its url) and title to the list. */
    public static void addSampleItem(String path, String title, List<SamplerItem> items) {
        SamplerItem item = new SamplerItem();
        item.url = path;
        item.title = title;
        items.add(item);
    }
}
