/*
 * Home tab with two text views and a justified text view holding a fixed message. The justified
 * view's font is loaded from assets on each view creation. Text sizes come from Controller on
 * every onResume, so a size changed elsewhere takes effect when the tab returns.
 */
package ir.gov.gartevex.MyTax.Tab;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.gov.gartevex.MyTax.APPClass.Controller;
import ir.gov.gartevex.MyTax.APPClass.JustifiedTextView;
import ir.gov.gartevex.MyTax.R;

public class Home extends Fragment {

    TextView txtV1, txtV2;
    JustifiedTextView txtV3;

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the three view fields are set by the time sizes are
        // applied.
        setTextSize();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_home, container, false);
        txtV1 = (TextView) view.findViewById(R.id.home_txtV1);
        txtV2 = (TextView) view.findViewById(R.id.home_txtV2);
        txtV3 = (JustifiedTextView) view.findViewById(R.id.home_txtV3);
        // Typeface.createFromAsset reads the font file again on each view creation and throws if
        // the asset is absent.
        txtV3.setTypeFace(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/IRANSansWeb.ttf"));
        txtV3.setLineSpacing(25);
        // The message is a fixed escaped literal set directly, not taken from string resources.
        txtV3.setText("\u0634\u0645\u0627 \u0647\u0645 \u0627\u06a9\u0646\u0648\u0646 \u0628\u0647 \u0635\u0648\u0631\u062a \u0628\u0631\u062e\u0637 \u0628\u0647 \u0634\u0628\u06a9\u0647 \u0633\u0627\u0632\u0645\u0627\u0646 \u0627\u0645\u0648\u0631 \u0645\u0627\u0644\u06cc\u0627\u062a\u06cc \u06a9\u0634\u0648\u0631 \u0645\u062a\u0635\u0644 \u0628\u0648\u062f\u0647 \u0648 \u0645\u06cc \u062a\u0648\u0627\u0646\u06cc\u062f \u062e\u0644\u0627\u0635\u0647 \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u067e\u0631\u0648\u0646\u062f\u0647 \u0647\u0627\u06cc \u0645\u0627\u0644\u06cc\u0627\u062a\u06cc \u062e\u0648\u062f \u0631\u0627 \u0645\u0634\u0627\u0647\u062f\u0647 \u0646\u0645\u0627\u06cc\u062f. \u062c\u0647\u062a \u0646\u0645\u0627\u06cc\u0634 \u0642\u0633\u0645\u062a\u0647\u0627\u06cc \u0645\u062e\u062a\u0644\u0641 \u0627\u0632 \u0628\u0631\u06af\u0647 \u0647\u0627\u06cc \u0628\u0627\u0644\u0627 \u06af\u0632\u06cc\u0646\u0647 \u0645\u0648\u0631\u062f \u0646\u0638\u0631 \u0631\u0627 \u0627\u0646\u062a\u062e\u0627\u0628 \u0646\u0645\u0627\u06cc\u06cc\u062f.");
        return view;
    }

    /**
     * Applies Controller's size to all three views, including the custom justified one.
     */
    private void setTextSize() {
        Controller.setTextSize(txtV1);
        Controller.setTextSize(txtV2);
        Controller.setTextSize(txtV3);
    }
}
