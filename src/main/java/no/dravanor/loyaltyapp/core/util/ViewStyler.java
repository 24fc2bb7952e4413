/*
 * Static styling helpers. The text helpers wrap text in a Calligraphy typeface span, using either
 * the app's default font path string or a fontPath read from a style. The divider helpers tint a
 * dialog's title divider and a NumberPicker's selection divider with the primary color. They reach
 * Android internals through a framework id looked up by name and through reflection on a private
 * field, printing the failures they catch.
 */
package no.dravanor.loyaltyapp.core.util;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

import no.dravanor.loyaltyapp.core.R;
import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public final class ViewStyler {
    public static CharSequence getFontText(String text) {
        String fontPath = LoyaltyApp.getInstance().getString(R.string.font_path);
        return applyFont(text, fontPath);
    }

    public static CharSequence getFontTextFromAttr(String text, int themeAttr) {
        Context ctx = LoyaltyApp.getInstance();
        // themeAttr is passed as a style resource id, and fontPath is read from that style.
        TypedArray a = ctx.obtainStyledAttributes(themeAttr, new int[]{R.attr.fontPath});
        String fontPath = a.getString(0);
        // The TypedArray is recycled after reading, because it comes from a shared pool.
        a.recycle();
        return applyFont(text, fontPath);
    }

    private static CharSequence applyFont(String text, String fontPath) {
        // A null or empty path returns the plain text unchanged.
        if(fontPath != null && !fontPath.isEmpty()) {
            Typeface typeface = TypefaceUtils.load(LoyaltyApp.getInstance().getAssets(), fontPath);
            return CalligraphyUtils.applyTypefaceSpan(text, typeface);
        }
        return text;
    }

    public static void tintDialogDivider(Dialog dialog) {
        try {
            Resources res = dialog.getContext().getResources();
            int color = res.getColor(R.color.primary);
            // This is an internal framework id. If the divider is absent, the resulting exception
            // is caught below.
            int id = res.getIdentifier("titleDivider", "id", "android");
            dialog.getWindow().getDecorView().findViewById(id).setBackgroundColor(color);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void tintNumberPicker(NumberPicker picker) {
        Resources res = picker.getContext().getResources();
        ColorDrawable drawable = new ColorDrawable(res.getColor(R.color.primary));
        setDividerDrawable(picker, drawable);
    }

    private static void setDividerDrawable(NumberPicker picker, Drawable drawable) {
        // Scanning fields by name means an absent field simply leaves the picker unchanged,
        // instead of throwing NoSuchFieldException.
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for(Field field : fields) {
            if(field.getName().equals("mSelectionDivider")) {
                // The field is private, so access must be enabled before writing to it.
                field.setAccessible(true);
                try {
                    field.set(picker, drawable);
                } catch(IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch(Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch(IllegalAccessException ex) {
                    ex.printStackTrace();
                }
                // Stops once the single matching field has been handled.
                break;
            }
        }
    }
}
