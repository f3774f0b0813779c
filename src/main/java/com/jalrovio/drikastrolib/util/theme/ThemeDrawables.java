package com.jalrovio.drikastrolib.util.theme;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;

import com.jalrovio.choghadiya.R;
import com.jalrovio.drikastrolib.settings.Settings;

/**
 * Theme aware drawables.
 */

public final class ThemeDrawables {
    /**
     * Activity context for theme support.
     */
    public Context context;

    /**
     * Settings.
     */
    private Settings settings;

    /**
     * Constructor.
     *
     * @param activityContext
     *            Activity context for theme look up
     */
    public ThemeDrawables(final Context activityContext) {
        this.context = activityContext;
        settings = Settings.getInstance(this.context);
    }

    /**
     * Create a selector state list drawable with the given normal and pressed
     * drawables.
     *
     * @param normal
     *        the drawable for the normal state
     * @param pressed
     *        the drawable for the pressed state
     *
     * @return state list drawable
     */
    public static StateListDrawable createPressedSelector(
            final Drawable normal, final Drawable pressed) {
        // A state list uses the first state that matches, in insertion order. The pressed state
        // must therefore go before the empty catch-all, or it never shows.
        final StateListDrawable states = new StateListDrawable();

        // With no pressed drawable, only the normal state is added.
        if (pressed != null) {
            states.addState(new int[]{android.R.attr.state_pressed }, pressed);
        }

        states.addState(new int[] {}, normal);
        return states;
    }

    /**
     * Get primary color for title bars.
     *
     * @return Color.
     */
    public final int getPrimaryColor() {
        TypedValue value = new TypedValue();
        // If the attribute does not resolve, data keeps its initial 0, which is a transparent
        // color.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /**
     * Apply background specific to this version of Android.
     *
     * @param view View
     * @param drawable Drawable
     */
    public static void setBackgroundCompat(final View view,
                                           final Drawable drawable) {
        // setBackground exists only from API 16; older releases need the deprecated call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * Resolve a color from an attribute.
     *
     * @param attr Attribute to lookup
     * @return integer color
     */
    public final int resolveThemeColor(final int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * Create a rounded box drawable for the given themed colors.
     *
     * @param strokeAttr stroke color attribute
     * @param fillAttr fill color attribute
     * @param radius corner radius
     * @return GradientDrawable
     */
    public final GradientDrawable createRoundedBox(final int strokeAttr,
            final int fillAttr, final float radius) {
        // Both colors come from the activity theme, so the box follows the current theme.
        int stroke = resolveThemeColor(strokeAttr);
        int fill = resolveThemeColor(fillAttr);
        GradientDrawable drawable = new GradientDrawable();
        // The stroke is 2 raw pixels, and the radius is also in pixels, whatever the screen
        // density.
        drawable.setStroke(2, stroke);
        drawable.setCornerRadius(radius);
        drawable.setColor(fill);
        return drawable;
    }

    /**
     * Get themed navigation icon.
     *
     * @param icon Icon
     * @return Navigation drawable, with a pressed state on Lollipop and later.
     */
    public final Drawable getNavigationIcon(final int icon) {
        Drawable normalBack = this.tintDrawable(icon,
                R.attr.navigationIconColor);
        Drawable pressedBack = this.tintDrawable(icon,
                R.attr.navigationIconColorPressed);

        // Both tints are built either way; below Lollipop only the normal one is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return normalBack;
        } else {
            // Lollipop and later.
            return createPressedSelector(normalBack, pressedBack);
        }
    }

    /**
     * Create a tinted drawable.
     *
     * @param icon Resource id of drawable
     * @param color Color attribute
     * @return Drawable of correct resource id at given color
     */
    private Drawable tintDrawable(final int icon, final int color) {
        // SRC_IN keeps the icon's alpha shape and fills it with the resolved theme color.
        final int colorFilter = resolveThemeColor(color);
        // Mutated first, so the tint stays off the state that other loads of the icon share.
        final Drawable drawable = ContextCompat.getDrawable(context, icon).mutate();
        drawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /**
     * Get default version of 'outlined' drawable.
     *
     * @return The drawable
     */
    public final GradientDrawable getDefaultBox() {
        // The default box has a radius of 2 and the alternate box a radius of 3.
        return createRoundedBox(R.attr.drawableStrokeColor,
                R.attr.drawableSolidColorAlternate, 2);
    }

    /**
     * Get Muhurta version of 'outlined' drawable.
     *
     * @return The drawable
     */
    public final GradientDrawable getMuhurtaBox() {
        return createRoundedBox(R.attr.drawableStrokeColor,
            R.attr.muhurtaHeaderBackground, 2);
    }

    /**
     * Get alternate version of 'outlined' drawable.
     *
     * @return The drawable
     */
    public final GradientDrawable getAlternateBox() {
        return createRoundedBox(R.attr.drawableStrokeColorAlternate,
                R.attr.drawableSolidColor, 3);
    }

    /**
     * Create color state list drawable.
     *
     * @param colorIdPressed Pressed color attribute
     * @param colorIdNormal Standard color attribute
     *
     * @return The drawable
     */
    public final StateListDrawable createColorSelector(final int colorIdNormal,
                                                        final int colorIdPressed) {
        // Arguments come normal first, then pressed, in that order.
        final int defaultColor = resolveThemeColor(colorIdNormal);
        final int pressedColor = resolveThemeColor(colorIdPressed);

        final StateListDrawable drawable = new StateListDrawable();
        ColorDrawable pressed = new ColorDrawable(pressedColor);
        ColorDrawable normal = new ColorDrawable(defaultColor);

        // The pressed state goes first because the empty state set matches everything.
        drawable.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[] {}, normal);
        return drawable;
    }

    /**
     * Get navigation date stamp background.
     *
     * @return The drawable
     */
    public final StateListDrawable getNavigationDateDrawable() {
        // The background color is the normal state and the touch color is the pressed state.
        return createColorSelector(R.attr.navigationDateBackground,
                R.attr.navigationDateTouch);
    }
}
