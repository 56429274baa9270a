/*
 * Carries an operation's outcome as a success flag and a text; every constructor ends in the
 * (boolean, String) one, which is where a null text is turned into an empty one.
 */
package com.jalvibex.core.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyLog;

/**
 * Result of an operation: a success flag and a text (a message, a payload or a "BUG:" stack
 * trace). Both fields are public and callers also write them. value is never left null, because
 * callers call contains/equals on it without a check.
 */
public class ReturnValue {
    public boolean isSucceed = false;
    public String value = "";

    /**
     * A failed, empty result. Callers set isSucceed themselves when the work succeeds.
     */
    public ReturnValue() {
    }

    /**
     * A successful result carrying the given text.
     */
    public ReturnValue(String _value) {
        this(true, _value);
    }

    /**
     * Because every other constructor chains here, a null from any source, such as a string
     * resource lookup, still leaves value as "" rather than null.
     */
    public ReturnValue(boolean _isSucceed, String _value) {
        isSucceed = _isSucceed;
        value = (_value == null ? "" : _value);
    }

    /**
     * The text is the string resource with the given id (R.string...).
     */
    public ReturnValue(boolean _isSucceed, int _stringID) {
        // A new CoreLibrary is made for each lookup, and the text is fixed at the moment the
        // result is built.
        this(_isSucceed, new CoreLibrary().getStrByID(_stringID));
    }

    /**
     * A successful result carrying the string resource with the given id (R.string...).
     */
    public ReturnValue(int _stringID) {
        this(true, _stringID);
    }

    /**
     * A failed result whose text is the "BUG:" marker followed by the stack trace.
     */
    public ReturnValue(Exception _e) {
        this(false, "BUG:" + MyLog.stack2string(_e));
    }
}
