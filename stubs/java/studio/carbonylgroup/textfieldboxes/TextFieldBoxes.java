// Small working replacement of the text-field-boxes library for this app: a vertical box with a
// label above its XML child (an ExtendedEditText) and an error text below it.
package studio.carbonylgroup.textfieldboxes;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextFieldBoxes extends LinearLayout {

    private final TextView mLabel;
    private final TextView mError;

    public TextFieldBoxes(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setVisibility(GONE);
        addView(mLabel);
        mError = new TextView(context);
        mError.setTextColor(Color.RED);
        mError.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children are in by now, so the error text goes below them.
        addView(mError);
    }

    public void setLabelText(String labelText) {
        mLabel.setText(labelText);
        mLabel.setVisibility(VISIBLE);
    }

    /** Shows errorText under the field; giveFocus moves the focus to the field (its EditText). */
    public void setError(String errorText, boolean giveFocus) {
        mError.setText(errorText);
        mError.setVisibility(VISIBLE);
        if (giveFocus)
            requestFocus();
    }
}
