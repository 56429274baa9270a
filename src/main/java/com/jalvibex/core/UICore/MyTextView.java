/*
 * Lets MyUI create a text label in code with no context argument; it takes the app's current one.
 */
package com.jalvibex.core.UICore;

import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;

/**
 * TextView created in code on MyAppCore.getContext() (see MyUI).
 */
public class MyTextView extends TextView {

    public MyTextView() {
        super(MyAppCore.getContext());
    }
}
