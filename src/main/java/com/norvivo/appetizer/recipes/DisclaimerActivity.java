/*
 * Shows the disclaimer_text string resource as padded plain text that fills the whole activity.
 */
package com.norvivo.appetizer.recipes;

import android.os.Bundle;
import android.widget.TextView;

public class DisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        textView.setText(R.string.disclaimer_text);
        setContentView(textView);
    }
}
