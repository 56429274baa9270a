/*
 * Lets MyUI create a radio button in code with no context argument; it takes the app's current
 * one.
 */
package com.jalvibex.core.UICore;

import android.widget.RadioButton;

import com.jalvibex.core.Core.MyAppCore;

/**
 * RadioButton created in code on MyAppCore.getContext() (see MyUI).
 */
public class MyRadioButton extends RadioButton {

    public MyRadioButton() {
        super(MyAppCore.getContext());
    }
}
