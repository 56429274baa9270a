/*
 * Lets MyUI create a dropdown selector in code with no context argument, built on whatever context
 * MyAppCore currently returns.
 */
package com.jalvibex.core.UICore;

import android.widget.Spinner;

import com.jalvibex.core.Core.MyAppCore;

/**
 * Spinner created in code on MyAppCore.getContext() (see MyUI).
 * The dropdown opens in a popup window, which needs an activity context; MyAppCore.getContext()
 * returns the current activity whenever one is set.
 */
public class MySpinner extends Spinner {

    public MySpinner() {
        super(MyAppCore.getContext());
    }
}
