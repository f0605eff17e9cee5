// Stand-in for the round image view under the package name the app's layouts and casts use; hands
// everything on to the published library class com.pkmmte.view.CircularImageView.
package com.pkmmte.circularimageview;

import android.content.Context;
import android.util.AttributeSet;

public class CircularImageView extends com.pkmmte.view.CircularImageView {
    public CircularImageView(Context context) { super(context); }

    public CircularImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
