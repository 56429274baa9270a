/*
 * Lets MyUI create a text input in code with no context argument; it takes the app's current one.
 */
package com.jalvibex.core.UICore;

import android.widget.EditText;

import com.jalvibex.core.Core.MyAppCore;

/**
 * EditText created in code on MyAppCore.getContext() (see MyUI).
 */
public class MyEditText extends EditText {

    public MyEditText() {
        super(MyAppCore.getContext());
    }
}
