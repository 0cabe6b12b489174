package ir.gov.gartevex.MyTax.APPClass;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

public class TypefaceUtil {

    /**
     * Replaces a default Typeface field (e.g. "SERIF") with a font from assets, so that views
     * using that family show the app's font. A failure is only logged.
     */
    public static void overrideFont(Context context, String defaultFontNameToOverride, String customFontFileNameInAssets) {
        // Any exception, e.g. a missing asset or an unknown field name, is only logged, and the
        // app goes on with the system font.
        try {
            final Typeface customFontTypeface = Typeface.createFromAsset(context.getAssets(), customFontFileNameInAssets);
            final Field defaultFontTypefaceField = Typeface.class.getDeclaredField(defaultFontNameToOverride);
            // The Typeface field is static final, so access must be opened before writing it. The
            // null receiver addresses the static field.
            defaultFontTypefaceField.setAccessible(true);
            defaultFontTypefaceField.set(null, customFontTypeface);
        } catch (Exception e) {
            Log.e("TypefaceUtil", "Can not set custom font " + customFontFileNameInAssets + " instead of " + defaultFontNameToOverride, e);
        }
    }
}
