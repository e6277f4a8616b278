/*
 * Maps a resource name and type to its integer id through Resources.getIdentifier, always
 * searching the context's own package, so layouts, views, strings, drawables, styles and
 * animations are found by name. A name that is not found gives 0, which callers must check before
 * they use the id.
 */
package com.zenbevio.cardprint;

import android.content.Context;

/**
 * Looks up the plug-in's resources by name at run time.
 */
public class ResourceHelper {

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
