/*
 * Plain holder for a classify string, two counts, a banner string and a flags int; toString prints
 * every field on one line.
 */
package ad.request.state;

public class ClassifyInterval {

    public String classify;

    public int mainCount;

    public int extraCount;

    public String banner;

    public int flags;

    @Override
    public String toString() {
        return "ClassifyInterval{" +
            "classify='" + classify + '\'' +
            ", mainCount=" + mainCount +
            ", extraCount=" + extraCount +
            ", banner=" + banner +
            ", flags=" + flags +
            '}';
    }
}
