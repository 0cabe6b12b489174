package ir.gov.gartevex.MyTax.APPClass;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that lays its text out justified (API 26+; older versions show it as it is).
 */
public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context) {
        super(context);
        init();
    }

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setJustificationMode and INTER_WORD exist only from API 26 (O). Below that the call is
        // skipped and the text keeps its normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    /**
     * Extra space between lines, in pixels.
     */
    public void setLineSpacing(int lineSpacing) {
        setLineSpacing(lineSpacing, 1f);
    }
}
