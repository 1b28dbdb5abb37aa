package com.talredex.Mirivex.ThemeManager;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.talredex.Mirivex.ApplicationController.ApplicationController;

import java.util.HashMap;

/**
 * Server-driven theming: the colours, gradients and texts of the config feed's THEME block, by
 * key. A key the feed does not set falls back to the app's resource of the same name.
 */
public class ThemeManager {
    private static final int DEFAULT_COLOR = Color.DKGRAY;

    private static final HashMap<String, Integer> colors = new HashMap<>();
    private static final HashMap<String, Integer> gradients = new HashMap<>();
    private static final HashMap<String, String> texts = new HashMap<>();

    /**
     * Sets the theme values of one config feed, replacing those of an earlier one.
     */
    public static synchronized void setTheme(HashMap<String, Integer> themeColors,
                                             HashMap<String, Integer> themeGradients,
                                             HashMap<String, String> themeTexts) {
        colors.clear();
        colors.putAll(themeColors);
        gradients.clear();
        gradients.putAll(themeGradients);
        texts.clear();
        texts.putAll(themeTexts);
    }

    /**
     * The theme's colour for the key, else the colour resource of that name, else dark grey.
     */
    public static synchronized int getCustomColor(String key) {
        Integer color = colors.get(key);
        if (color != null) {
            return color;
        }
        Context context = ApplicationController.getContext();
        int resId = context == null ? 0 : context.getResources().getIdentifier(key, "color", context.getPackageName());
        return resId == 0 ? DEFAULT_COLOR : ContextCompat.getColor(context, resId);
    }

    /**
     * The second colour of the key's gradient; without one the gradient is flat (getCustomColor).
     */
    public static synchronized int getCustomGradient(String key) {
        Integer color = gradients.get(key);
        return color != null ? color : getCustomColor(key);
    }

    /**
     * The theme's text for the key, else the string resource of that name, else null.
     */
    public static synchronized String getCustomText(String key) {
        String text = texts.get(key);
        if (text != null) {
            return text;
        }
        Context context = ApplicationController.getContext();
        int resId = context == null ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
        return resId == 0 ? null : context.getString(resId);
    }
}
