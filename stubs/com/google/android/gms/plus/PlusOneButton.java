// Stand-in for Google's +1 button, a sign-in service that is not rebuilt here: it shows "+1" and
// only logs initialize.
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class PlusOneButton extends Button {

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
    }

    public void initialize(String url, int activityRequestCode) {
        Log.i("PlusOneButton", "initialize " + url + " " + activityRequestCode);
    }
}
