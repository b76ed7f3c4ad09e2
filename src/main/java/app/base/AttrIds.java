package app.base;

/**
 * attrsSecond, attrsThird and attrsFourth hold identical ids in identical order, but each is a
 * separate array instance.
 */
public final class AttrIds {
    public static final int[] attrsFirst = {
            2130968885,
            2130968886,
            2130968887,
            2130968888
    };
    public static final int[] attrsSecond = {
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968639
    };
    public static final int[] attrsThird = {
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968639
    };
    public static final int[] attrsFourth = {
            2130968634,
            2130968635,
            2130968636,
            2130968637,
            2130968639
    };
}
