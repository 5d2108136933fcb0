// Stand-in for chuross' AspectRatioImageView: a plain ImageView; see README.
package com.github.chuross;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
