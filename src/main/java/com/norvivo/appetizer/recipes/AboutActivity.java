/*
 * Shows a screen of plain text: the app name, a line break, then the version PTStat read from the
 * package info.
 */
package com.norvivo.appetizer.recipes;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivo.appetizer.recipes.utils.PTStat;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setPadding(48, 48, 48, 48);
        // If PTStat.init has not run or the package lookup failed, the version is null and string
        // concatenation shows the text "null".
        textView.setText(getString(R.string.app_name) + "\n" + PTStat.getInstance().getMVersion());
        setContentView(textView);
    }
}
