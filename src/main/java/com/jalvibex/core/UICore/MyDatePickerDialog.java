/*
 * Wraps a DatePickerDialog in a fragment: setup stores the start day and the callback,
 * onCreateDialog opens the picker at that day, and onDateSet turns the picked day into a Date for
 * the callback.
 */
package com.jalvibex.core.UICore;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.jalvibex.core.Core.MyCallable;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker shown with show(getFragmentManager(), tag) after setup. A picked day is passed to
 * the callback's call(Date) as local midnight of that day.
 */
public class MyDatePickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private Date initialDate;
    private MyCallable<?> callback;

    /**
     * @param _initialDate day the picker opens at; null opens today
     * @param _callback receives the picked date through call(Date)
     */
    public void setup(Date _initialDate, MyCallable<?> _callback) {
        initialDate = _initialDate;
        callback = _callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle _savedInstanceState) {
        Calendar c = Calendar.getInstance();
        if (initialDate != null)
            c.setTime(initialDate);
        // Calendar months are 0-based both here and in the picker, so the month is passed through
        // unchanged and January arrives back in onDateSet as 0.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker _view, int _year, int _month, int _dayOfMonth) {
        // A fragment recreated by the system (e.g. after rotation) has lost its callback.
        if (callback == null)
            return;
        Calendar c = Calendar.getInstance();
        // clear() zeroes the hours, minutes, seconds and milliseconds that getInstance() filled in
        // from the current time, so only year, month and day remain; without it the Date would
        // carry the time of day of the pick.
        c.clear();
        c.set(_year, _month, _dayOfMonth);
        callback.call(c.getTime());
    }
}
