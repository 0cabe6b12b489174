/*
 * Adds a setText overload that switches inter-word justification on or off and then sets the text,
 * so one call chooses both. Below API 26 the flag is ignored and only the text is set. The two
 * constructors only pass through to TextView.
 */
package ir.gov.gartevex.MyTax.APPClass;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEx extends TextView {

    public TextViewEx(Context context) {
        super(context);
    }

    public TextViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text, justified when justify is true (API 26+).
     */
    public void setText(String text, boolean justify) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(justify ? Layout.JUSTIFICATION_MODE_INTER_WORD : Layout.JUSTIFICATION_MODE_NONE);
        setText(text);
    }
}
