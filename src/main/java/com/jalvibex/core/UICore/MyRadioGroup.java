/*
 * Lets MyUI create a radio group in code without a context argument, using the app's current
 * context for construction.
 */
package com.jalvibex.core.UICore;

import android.widget.RadioGroup;

import com.jalvibex.core.Core.MyAppCore;

/**
 * RadioGroup created in code on MyAppCore.getContext() (see MyUI).
 * Radio buttons added without an id get a generated one, so getCheckedRadioButtonId works
 * (-1 while none is checked).
 */
public class MyRadioGroup extends RadioGroup {

    public MyRadioGroup() {
        super(MyAppCore.getContext());
    }
}
