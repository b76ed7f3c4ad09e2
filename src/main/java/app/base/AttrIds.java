package app.base;

import music.mixer.audio.effect.dj.mixer.R;

/**
 * Attribute arrays of the library widgets. translucentBarLinearLayoutAttrs,
 * translucentBarConstraintLayoutAttrs and attrsFourth hold identical ids in identical order, but
 * each is a separate array instance.
 */
public final class AttrIds {
    public static final int[] attrsFirst = R.styleable.CustomEditText.clone();
    public static final int[] translucentBarLinearLayoutAttrs = R.styleable.TranslucentBarLayout.clone();
    public static final int[] translucentBarConstraintLayoutAttrs = R.styleable.TranslucentBarLayout.clone();
    public static final int[] attrsFourth = R.styleable.TranslucentBarLayout.clone();
}
