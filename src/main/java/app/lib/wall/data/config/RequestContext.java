/*
 * A plain mutable bundle of the inputs a gift load reads. No defaults are filled in here, so
 * callers set every field.
 */
package app.lib.wall.data.config;

import android.content.Context;

import appwall.ReferrerInfo;

/**
 * What a gift load needs: the application context, the country tag ("default" when unknown) and
 * the referrer settings of the app wall and of the game wall.
 */
public class RequestContext {
    public Context context;
    public String tag;
    public ReferrerInfo appWallInfo;
    public ReferrerInfo gameWallInfo;
}
