/*
 * Calls Utils.hideKeyboard on a view when it loses focus; gaining focus leaves it untouched.
 */
package com.jalsatec.app.commons;

import android.view.View;

public class FocusChangeListener implements  View.OnFocusChangeListener {

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            Utils.hideKeyboard(v);
        }

    }

}
