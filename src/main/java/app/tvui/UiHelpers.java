/*
 * Two static helpers that share no state. One points a context's resources, and the default
 * locale, at a new language. The other paints a view with the accent color or makes it
 * transparent.
 */
package app.tvui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;

import com.bgnung.android.R;

import java.util.Locale;

/**
 * Small UI helpers shared by the login screen, the language dialog and the menu bar.
 */
public final class UiHelpers {

    /**
     * Switches the locale of the context's resources (and the default locale) to the language
     * code, for example "th".
     */
    public static void applyLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // The current configuration is copied so that only the locale changes. updateConfiguration
        // then applies the copy to these resources, so strings fetched afterwards through this
        // context use the new language.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Marks a menu bar view as the chosen one (accent background) or clears it (transparent).
     */
    public static void highlightMenuButton(Activity activity, View view, boolean selected) {
        view.setBackgroundColor(selected ? activity.getResources().getColor(R.color.accent_material_dark_1) : Color.TRANSPARENT);
    }
}
