/*
 * Lets MyUI create a checkbox in code with no context argument; it takes the app's current one.
 */
package com.jalvibex.core.UICore;

import android.widget.CheckBox;

import com.jalvibex.core.Core.MyAppCore;

/**
 * CheckBox created in code on MyAppCore.getContext() (see MyUI).
 */
public class MyCheckBox extends CheckBox {

    public MyCheckBox() {
        super(MyAppCore.getContext());
    }
}
