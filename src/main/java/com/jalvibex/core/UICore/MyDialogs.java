/*
 * Shows the app's user-facing messages, asks the user for choices and typed values, opens other
 * apps, and checks network and Bluetooth state. Overloads that take resource ids turn them into
 * strings through the shared cl field. They then pass the work to a final String overload that
 * builds an AlertDialog themed with CustomDialogTheme on MyAppCore's context. Text tagged "BUG:"
 * is logged and replaced on screen by a generic error message, and EACCES errors are dropped
 * without any message. The check methods return a ReturnValue. When asked, they also open a prompt
 * whose buttons start a settings screen with the caller's request code, or finish the current
 * activity.
 */
package com.jalvibex.core.UICore;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.R;

import java.util.Locale;

/**
 * Every helper is a static method and the callbacks are nested interfaces, so callers never create
 * an instance of this class.
 */
public class MyDialogs {
    /**
     * Shared by the static helpers for resource-string and dimension lookups; showHTML and
     * showAboutUs declare a local CoreLibrary with the same name, which hides this one inside
     * their bodies.
     */
    static CoreLibrary cl = new CoreLibrary();

    // region Toast
    public static void showToast(String _note) {
        // Uses Toast.LENGTH_LONG as the default, so a plain note stays on screen for the long
        // duration.
        showToast(_note, Toast.LENGTH_LONG);
    }

    /**
     * _note must be non-null because contains is called on it, and _time is unboxed for makeText,
     * which expects Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(String _note, Integer _time) {
        // Any note that mentions EACCES is dropped with neither a toast nor a log entry; for
        // example, "open failed: EACCES" shows nothing.
        if (_note.contains("EACCES")) return;
        // A note tagged "BUG:" is logged in full, and the user sees only the generic retry
        // message, so the internal detail stays off the screen.
        if (_note.contains("BUG:")) {
            MyLog.addToErrorLog(_note);
            Toast.makeText(MyAppCore.getContext(), cl.getStrByID(R.string.an_error_has_occurred_please_try_again), _time).show();
        } else {
            Toast.makeText(MyAppCore.getContext(), _note, _time).show();
        }
    }

    /**
     * Applies the same EACCES filter to the exception's toString, which holds the class name and
     * the message; any other exception is logged and replaced by the generic retry text.
     */
    public static void showToast(Exception _e) {
        if (_e.toString().contains("EACCES")) return;
        MyLog.addToErrorLog(_e);
        Toast.makeText(MyAppCore.getContext(), cl.getStrByID(R.string.an_error_has_occurred_please_try_again), Toast.LENGTH_LONG).show();
    }

    /**
     * The id is resolved through cl, and this path applies no EACCES or BUG: filtering.
     */
    public static void showToast(Integer _noteID) {
        Toast.makeText(MyAppCore.getContext(), cl.getStrByID(_noteID), Toast.LENGTH_LONG).show();
    }
    // endregion

    // region Alert
    public static void showAlert(String _note) {
        // Shows one button with a null title, the localized OK label, and an empty listener; the
        // dialog still closes when the button is pressed, because AlertDialog buttons dismiss by
        // default.
        showAlert(null, _note, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static void showAlert(Integer _noteID) {
        // Uses the same defaults as the String form, but looks the note up by resource id.
        showAlert(null, cl.getStrByID(_noteID), cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    public static void showAlert(String _title, String _note) {
        showAlert(_title, _note, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Passes both ids to the Integer-and-String overload below, which turns a null id into a null
     * string.
     */
    public static void showAlert(Integer _titleID, Integer _noteID) {
        showAlert(_titleID, _noteID, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * Unlike showToast(Exception), this alert shows the raw exception text as its message under
     * the an_error_has_occurred title, after the exception has been logged.
     */
    public static void showAlert(Exception _e) {
        if (_e.toString().contains("EACCES")) return;
        MyLog.addToErrorLog(_e);
        showAlert(cl.getStrByID(R.string.an_error_has_occurred), _e.toString());
    }

    /**
     * A null id becomes a null string, which the final overload treats as "no title" or "no
     * message" rather than as an id to look up.
     */
    public static void showAlert(Integer _titleID, Integer _noteID, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        showAlert(title, note, _positiveButtonText, _positiveButtonListener);
    }

    /**
     * All three ids may be null; a null button-text id leaves positiveButtonText null, and it is
     * passed on unchanged.
     */
    public static void showAlert(Integer _titleID, Integer _noteID, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener) {
        String title = null;
        String note = null;
        String positiveButtonText = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);
        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);

        showAlert(title, note, positiveButtonText, _positiveButtonListener);
    }

    /**
     * Every other showAlert overload ends here. Any exception thrown while building or showing the
     * dialog is caught and logged, so a failing alert never reaches the caller. The BUG: test runs
     * on the title and the note separately, and a match in either one triggers both the logging
     * and the generic texts.
     */
    public static void showAlert(String _title, String _note, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener) {
        try {
            if ((_title != null && _title.contains("BUG:")) || (_note != null && _note.contains("BUG:"))) {
                StringBuilder bug = new StringBuilder();
                // Joins whichever parts are present, each followed by a space; for example, title
                // "BUG: x" with a null note logs "BUG: x ".
                if (_title != null) bug.append(_title).append(" ");
                if (_note != null) bug.append(_note).append(" ");
                MyLog.addToErrorLog(bug.toString());
            }

            // The wrapper applies CustomDialogTheme to this dialog only, and leaves the theme of
            // the underlying app context unchanged.
            ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);

            // Lets the back key close the dialog without pressing a button; in that case the
            // positive listener is not called.
            builder.setCancelable(true);

            if ((_title != null && _title.contains("BUG:")) || (_note != null && _note.contains("BUG:"))) {
                // Replaces the caller's title and note with the two generic error strings, but
                // keeps the caller's button text and listener.
                builder.setTitle(cl.getStrByID(R.string.an_error_has_occurred));
                builder.setMessage(cl.getStrByID(R.string.an_error_has_occurred_please_try_again));
                builder.setPositiveButton(_positiveButtonText, _positiveButtonListener);
            } else {
                if (_title != null) {
                    // Parses the title and note as HTML in legacy mode, so tags such as <b> render
                    // and a literal < or & in plain text must be escaped by the caller.
                    builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
                }
                if (_note != null) {
                    builder.setMessage(Html.fromHtml(_note, Html.FROM_HTML_MODE_LEGACY));
                }
                builder.setPositiveButton(_positiveButtonText, _positiveButtonListener);
            }
            AlertDialog dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            MyLog.addToErrorLog(e);
        }
    }

    /**
     * Builds the form in code: a label and an editable field in a vertical layout padded by 30 on
     * every side, wrapped in an outer layout with dp20 side margins. Only the OK button delivers
     * the value, so closing with back sends no callback. Build errors are logged, not thrown.
     */
    public static void askWithOneInput(String _title, String _firstLabel, String _firstValue, OneInputCallback _callback) {
        try {
            LinearLayout mainLayout = MyUI.createLinearLayoutV(null);
            mainLayout.setPadding(30, 30, 30, 30);
            
            TextView firstLabel = MyUI.createTextView(_firstLabel, mainLayout);
            // 0xFFFFFFFF is opaque white in ARGB, and size 16 is in sp, the unit
            // setTextSize(float) uses; the 8 of bottom padding separates the label from the field.
            firstLabel.setTextColor(0xFFFFFFFF);
            firstLabel.setTextSize(16);
            firstLabel.setPadding(0, 0, 0, 8);
            // Declared final because the OK listener captures it; its text is read when OK is
            // pressed, not when the dialog is built.
            final TextView etFirst = MyUI.createEditText(false, mainLayout);
            etFirst.setText(_firstValue);
            etFirst.setPadding(20, 20, 20, 20);
            // Makes the field full width with a bottom margin of 40 inside the vertical column.
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            firstParams.setMargins(0, 0, 0, 40);
            etFirst.setLayoutParams(firstParams);
            
            ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            
            if (_title != null) {
                builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
            }

            // The extra outer layout gives mainLayout a LinearLayout parent, which is what applies
            // the margin values set just below.
            LinearLayout llMain = new LinearLayout(MyAppCore.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Both side margins come from the dp20 dimension resource, and the top and bottom
            // margins are 0.
            lp.setMargins(cl.getDimenByID(R.dimen.dp20), 0, cl.getDimenByID(R.dimen.dp20), 0);
            mainLayout.setLayoutParams(lp);
            llMain.addView(mainLayout);

            builder.setView(llMain);
            
            builder.setCancelable(true);
            builder.setPositiveButton(cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A null callback is allowed; pressing OK then only closes the dialog.
                    if (_callback != null) {
                        // Passes the text exactly as typed, without trimming; if the user changes
                        // nothing, the result equals _firstValue.
                        _callback.onOK(etFirst.getText().toString());
                    }
                }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show();
            
        } catch (Exception e) {
            MyLog.addToErrorLog(e);
        }
    }

    /**
     * Uses the same layout as askWithOneInput, with a second label and field appended below the
     * first in the same column; OK reports both values in their on-screen order.
     */
    public static void askWithDoubleInput(String _title, String _firstLabel, String _firstValue, String _secondLabel, String _secondValue, DoubleInputCallback _callback) {
        try {
            LinearLayout mainLayout = MyUI.createLinearLayoutV(null);
            mainLayout.setPadding(30, 30, 30, 30);
            
            TextView firstLabel = MyUI.createTextView(_firstLabel, mainLayout);
            firstLabel.setTextColor(0xFFFFFFFF);
            firstLabel.setTextSize(16);
            firstLabel.setPadding(0, 0, 0, 8);
            final TextView etFirst = MyUI.createEditText(false, mainLayout);
            etFirst.setText(_firstValue);
            etFirst.setPadding(20, 20, 20, 20);
            LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            firstParams.setMargins(0, 0, 0, 40);
            etFirst.setLayoutParams(firstParams);
            
            TextView secondLabel = MyUI.createTextView(_secondLabel, mainLayout);
            secondLabel.setTextColor(0xFFFFFFFF);
            secondLabel.setTextSize(16);
            secondLabel.setPadding(0, 0, 0, 8);
            final TextView etSecond = MyUI.createEditText(false, mainLayout);
            etSecond.setText(_secondValue);
            etSecond.setPadding(20, 20, 20, 20);
            
            ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            
            if (_title != null) {
                builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
            }

            LinearLayout llMain = new LinearLayout(MyAppCore.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(cl.getDimenByID(R.dimen.dp20), 0, cl.getDimenByID(R.dimen.dp20), 0);
            mainLayout.setLayoutParams(lp);
            llMain.addView(mainLayout);

            builder.setView(llMain);
            
            builder.setCancelable(true);
            builder.setPositiveButton(cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (_callback != null) {
                        // Reads both fields when OK is pressed, first then second, in the order of
                        // DoubleInputCallback's parameters.
                        _callback.onOK(etFirst.getText().toString(), etSecond.getText().toString());
                    }
                }
            });
            
            AlertDialog dialog = builder.create();
            dialog.show();
            
        } catch (Exception e) {
            MyLog.addToErrorLog(e);
        }
    }

    /**
     * Receives the two field texts from askWithDoubleInput, and only when its OK button is
     * pressed.
     */
    public interface DoubleInputCallback {
        void onOK(String firstValue, String secondValue);
    }

    /**
     * Receives the single field text from askWithOneInput when its OK button is pressed.
     */
    public interface OneInputCallback {
        void onOK(String value);
    }
    // endregion

    // region Ask
    public static void ask(Integer _titleID, Integer _noteID, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener) {
        // Uses yes and no as the default labels; the int resource ids box to Integer, which
        // selects the overload that resolves title and note ids.
        ask(_titleID, _noteID, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener);
    }

    public static void ask(Integer _titleID, Integer _noteID, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener, DialogInterface.OnClickListener _neutralButtonListener) {
        // Three-button form: yes is positive, no is negative, and cancel is placed in the neutral
        // slot.
        ask(_titleID, _noteID, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener, R.string.cancel, _neutralButtonListener);
    }

    public static void ask(String _title, String _note, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener) {
        ask(_title, _note, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener);
    }

    public static void ask(String _title, String _note, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener, DialogInterface.OnClickListener _neutralButtonListener) {
        ask(_title, _note, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener, R.string.cancel, _neutralButtonListener);
    }

    /**
     * Resolves the title and note ids, keeping null for a missing id, then hands off to the
     * String-title form that resolves the button ids.
     */
    public static void ask(Integer _titleID, Integer _noteID, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        ask(title, note, _positiveButtonTextID, _positiveButtonListener, _negativeButtonTextID, _negativeButtonListener);
    }

    public static void ask(Integer _titleID, Integer _noteID, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener, Integer _neutralButtonTextID, DialogInterface.OnClickListener _neutralButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        ask(title, note, _positiveButtonTextID, _positiveButtonListener, _negativeButtonTextID, _negativeButtonListener, _neutralButtonTextID, _neutralButtonListener);
    }

    /**
     * Resolves the button-text ids to strings; a null id gives a null text, and the final overload
     * then leaves that button out.
     */
    public static void ask(String _title, String _note, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener) {
        String positiveButtonText = null;
        String negativeButtonText = null;

        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);
        if (_negativeButtonTextID != null) negativeButtonText = cl.getStrByID(_negativeButtonTextID);

        ask(_title, _note, positiveButtonText, _positiveButtonListener, negativeButtonText, _negativeButtonListener);
    }

    /**
     * Resolves all three button ids in the same way; for example, a null neutral id gives a
     * two-button dialog.
     */
    public static void ask(String _title, String _note, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener, Integer _neutralButtonTextID, DialogInterface.OnClickListener _neutralButtonListener) {
        String positiveButtonText = null;
        String negativeButtonText = null;
        String neutralButtonText = null;

        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);
        if (_negativeButtonTextID != null) negativeButtonText = cl.getStrByID(_negativeButtonTextID);
        if (_neutralButtonTextID != null) neutralButtonText = cl.getStrByID(_neutralButtonTextID);

        ask(_title, _note, positiveButtonText, _positiveButtonListener, negativeButtonText, _negativeButtonListener, neutralButtonText, _neutralButtonListener);
    }

    /**
     * Resolves only the title and note ids here, because the button labels are already strings.
     */
    public static void ask(Integer _titleID, Integer _noteID, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        ask(title, note, _positiveButtonText, _positiveButtonListener, _negativeButtonText, _negativeButtonListener);
    }

    public static void ask(Integer _titleID, Integer _noteID, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener, String _neutralButtonText, DialogInterface.OnClickListener _neutralButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        ask(title, note, _positiveButtonText, _positiveButtonListener, _negativeButtonText, _negativeButtonListener, _neutralButtonText, _neutralButtonListener);
    }

    /**
     * Passes a null neutral text and listener, so the final overload adds no neutral button.
     */
    public static void ask(String _title, String _note, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener) {
        ask(_title, _note, _positiveButtonText, _positiveButtonListener, _negativeButtonText, _negativeButtonListener, null, null);
    }

    /**
     * Every other ask overload ends here. Each button is added only when its text is non-null, so
     * texts ("Yes", null, null) give a one-button dialog. A non-null text with a null listener
     * still adds a button, which just closes the dialog. Unlike showAlert, this method has no
     * try/catch and no BUG: handling, so exceptions reach the caller.
     */
    public static void ask(String _title, String _note, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener, String _neutralButtonText, DialogInterface.OnClickListener _neutralButtonListener) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }
        if (_note != null) {
            builder.setMessage(Html.fromHtml(_note, Html.FROM_HTML_MODE_LEGACY));
        }

        builder.setCancelable(true);

        if (_positiveButtonText != null) {
            builder.setPositiveButton(_positiveButtonText, _positiveButtonListener);
        }
        if (_negativeButtonText != null) {
            builder.setNegativeButton(_negativeButtonText, _negativeButtonListener);
        }
        if (_neutralButtonText != null) {
            builder.setNeutralButton(_neutralButtonText, _neutralButtonListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    // endregion

    // region Ask with view
    public static void askWithView(Integer _titleID, View _view, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener) {
        String title = null;
        String positiveButtonText = null;
        String negativeButtonText = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);
        if (_negativeButtonTextID != null) negativeButtonText = cl.getStrByID(_negativeButtonTextID);

        askWithView(title, _view, positiveButtonText, _positiveButtonListener, negativeButtonText, _negativeButtonListener);
    }

    /**
     * Only the title arrives as an id here; the button labels are passed through unchanged.
     */
    public static void askWithView(Integer _titleID, View _view, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener) {
        String title = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);

        askWithView(title, _view, _positiveButtonText, _positiveButtonListener, _negativeButtonText, _negativeButtonListener);
    }

    /**
     * Resolves the two button ids; a null id later leaves that button out of the dialog.
     */
    public static void askWithView(String _title, View _view, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener) {
        String positiveButtonText = null;
        String negativeButtonText = null;

        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);
        if (_negativeButtonTextID != null) negativeButtonText = cl.getStrByID(_negativeButtonTextID);

        askWithView(_title, _view, positiveButtonText, _positiveButtonListener, negativeButtonText, _negativeButtonListener);
    }

    /**
     * Resolves three button ids and calls the eight-argument String form, which can add a neutral
     * button.
     */
    public static void askWithView(String _title, View _view, Integer _positiveButtonTextID, DialogInterface.OnClickListener _positiveButtonListener, Integer _negativeButtonTextID, DialogInterface.OnClickListener _negativeButtonListener, Integer _neutralButtonTextID, DialogInterface.OnClickListener _neutralButtonListener) {
        String positiveButtonText = null;
        String negativeButtonText = null;
        String neutralButtonText = null;

        if (_positiveButtonTextID != null) positiveButtonText = cl.getStrByID(_positiveButtonTextID);
        if (_negativeButtonTextID != null) negativeButtonText = cl.getStrByID(_negativeButtonTextID);
        if (_neutralButtonTextID != null) neutralButtonText = cl.getStrByID(_neutralButtonTextID);

        askWithView(_title, _view, positiveButtonText, _positiveButtonListener, negativeButtonText, _negativeButtonListener, neutralButtonText, _neutralButtonListener);
    }

    /**
     * Uses yes and no as defaults, going through the Integer-button overload above, which resolves
     * them to strings.
     */
    public static void askWithView(String _title, View _view, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener) {
        askWithView(_title, _view, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener);
    }

    public static void askWithView(Integer _titleID, View _view, DialogInterface.OnClickListener _positiveButtonListener, DialogInterface.OnClickListener _negativeButtonListener) {
        askWithView(_titleID, _view, R.string.yes, _positiveButtonListener, R.string.no, _negativeButtonListener);
    }

    /**
     * Gives the caller's view new layout params, full width with dp40 on both sides, replacing any
     * it had, and wraps it in a fresh LinearLayout as the dialog content. The view must not
     * already have a parent, because addView rejects a child that is attached elsewhere. A null
     * _view gives a dialog with only a title and buttons.
     */
    public static void askWithView(String _title, View _view, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }

        if (_view != null) {
            LinearLayout llMain = new LinearLayout(MyAppCore.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(cl.getDimenByID(R.dimen.dp40), 0, cl.getDimenByID(R.dimen.dp40), 0);
            _view.setLayoutParams(lp);
            llMain.addView(_view);
            builder.setView(llMain);
        }

        builder.setCancelable(true);

        if (_positiveButtonText != null) {
            builder.setPositiveButton(_positiveButtonText, _positiveButtonListener);
        }
        if (_negativeButtonText != null) {
            builder.setNegativeButton(_negativeButtonText, _negativeButtonListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same as the six-argument form, plus a neutral button that is added only when its text is
     * non-null.
     */
    public static void askWithView(String _title, View _view, String _positiveButtonText, DialogInterface.OnClickListener _positiveButtonListener, String _negativeButtonText, DialogInterface.OnClickListener _negativeButtonListener, String _neutralButtonText, DialogInterface.OnClickListener _neutralButtonListener) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }

        if (_view != null) {
            LinearLayout llMain = new LinearLayout(MyAppCore.getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(cl.getDimenByID(R.dimen.dp40), 0, cl.getDimenByID(R.dimen.dp40), 0);
            _view.setLayoutParams(lp);
            llMain.addView(_view);
            builder.setView(llMain);
        }

        builder.setCancelable(true);

        if (_positiveButtonText != null) {
            builder.setPositiveButton(_positiveButtonText, _positiveButtonListener);
        }
        if (_negativeButtonText != null) {
            builder.setNegativeButton(_negativeButtonText, _negativeButtonListener);
        }
        if (_neutralButtonText != null) {
            builder.setNeutralButton(_neutralButtonText, _neutralButtonListener);
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    // endregion

    // region Ask to choose one
    public static void askToChooseOne(Integer _titleID, Integer _noteID, String[] _items, DialogInterface.OnClickListener _itemButtonListener) {
        String title = null;
        String note = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);
        if (_noteID != null) note = cl.getStrByID(_noteID);

        askToChooseOne(title, note, _items, _itemButtonListener);
    }

    /**
     * Turns the items into a tappable list; the listener receives the tapped index as which, so
     * tapping the second of {"A","B"} passes 1, and the dialog closes after the tap.
     * builder.show() creates and shows the dialog in one step, and no buttons or cancelable flag
     * are set here.
     */
    public static void askToChooseOne(String _title, String _note, String[] _items, DialogInterface.OnClickListener _itemButtonListener) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }
        if (_note != null) {
            builder.setMessage(Html.fromHtml(_note, Html.FROM_HTML_MODE_LEGACY));
        }

        builder.setItems(_items, _itemButtonListener);

        builder.show();
    }
    // endregion

    // region Get dialog builder
    public static AlertDialog.Builder getBuilder(Integer _titleID, LinearLayout _view) {
        String title = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);

        return getBuilder(title, _view);
    }

    /**
     * Returns an unshown builder, so the caller can add buttons and then call create or show. The
     * passed layout is changed in place: it gets wrap-content params, vertical orientation, and a
     * padding of 5 on every side.
     */
    public static AlertDialog.Builder getBuilder(String _title, LinearLayout _view) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }

        // Plain ViewGroup.LayoutParams with WRAP_CONTENT in both directions replace any params the
        // layout already had.
        _view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _view.setOrientation(LinearLayout.VERTICAL);
        _view.setPadding(5, 5, 5, 5);

        builder.setView(_view);

        return builder;
    }

    /**
     * Despite its name, this returns a built AlertDialog, not a builder, and the dialog is not yet
     * shown.
     */
    public static AlertDialog createBuilder(Integer _titleID, LinearLayout _view) {
        String title = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);

        return createBuilder(title, _view);
    }

    public static AlertDialog createBuilder(String _title, LinearLayout _view) {
        return MyDialogs.getBuilder(_title, _view).create();
    }

    public static AlertDialog.Builder getBuilder(Integer _titleID, ScrollView _view) {
        String title = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);

        return getBuilder(title, _view);
    }

    /**
     * Unlike the LinearLayout version, this only sets the padding, so the scroll view keeps its
     * own layout params and scrolling behaviour.
     */
    public static AlertDialog.Builder getBuilder(String _title, ScrollView _view) {
        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        if (_title != null) {
            builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        }

        _view.setPadding(5, 5, 5, 5);

        builder.setView(_view);

        return builder;
    }

    public static AlertDialog createBuilder(Integer _titleID, ScrollView _view) {
        String title = null;

        if (_titleID != null) title = cl.getStrByID(_titleID);

        return createBuilder(title, _view);
    }

    /**
     * Builds the dialog from the ScrollView builder without showing it; the caller decides when to
     * call show.
     */
    public static AlertDialog createBuilder(String _title, ScrollView _view) {
        return MyDialogs.getBuilder(_title, _view).create();
    }
    // endregion

    // region Show HTML
    public static void showHTML(String _title, String _html) {
        // Defaults the width to WRAP_CONTENT here, and the next overload defaults the height the
        // same way.
        showHTML(_title, _html, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void showHTML(String _title, String _html, int _width) {
        showHTML(_title, _html, _width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * _width and _height are layout-param values, either pixel sizes or constants such as
     * WRAP_CONTENT or MATCH_PARENT, and they size the container that holds the WebView.
     */
    public static void showHTML(String _title, String _html, int _width, int _height) {
        CoreLibrary cl = new CoreLibrary();

        LinearLayout llMain = new LinearLayout(MyAppCore.getContext());
        llMain.setLayoutParams(new ViewGroup.LayoutParams(_width, _height));

        WebView wvDetails = new WebView(MyAppCore.getContext());
        MyUI.loadWebViewHTML(wvDetails, _html, true);
        llMain.addView(wvDetails);

        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        builder.setTitle(Html.fromHtml(_title, Html.FROM_HTML_MODE_LEGACY));
        builder.setView(llMain);
        builder.setCancelable(true);
        // The single button sits in the negative slot but is labelled OK; its empty listener
        // relies on the dialog closing by default.
        builder.setNegativeButton(cl.getStrByID(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }
    // endregion

    //region Open activities
    public static void showAboutUs() {
        CoreLibrary cl = new CoreLibrary();

        // Starts empty, so a failed package lookup still lets the {VersionName} placeholder be
        // replaced, leaving it blank.
        String versionName = "";
        try {
            // getPackageInfo with flags 0 reads this app's own package entry; versionName is the
            // version string shown to users.
            PackageInfo pi = MyAppCore.getContext().getPackageManager().getPackageInfo(MyAppCore.getContext().getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // version stays empty
        }

        // Inflates with the current activity's inflater, so an activity must be available, and the
        // about_us layout must contain tv_about_us.
        LayoutInflater li = MyAppCore.getActivity().getLayoutInflater();
        final View aboutView = li.inflate(R.layout.about_us, null);
        final TextView aboutText = aboutView.findViewById(R.id.tv_about_us);

        // Applies the MyAlertDialogTextView style before the text is set.
        aboutText.setTextAppearance(MyAppCore.getContext(), R.style.MyAlertDialogTextView);

        // Replaces the three placeholders in the about_text template literally, then parses the
        // result as HTML; for example, "v{VersionName}" becomes "v" followed by the versionName,
        // and a missing companyKey becomes the empty default passed to getString.
        aboutText.setText(Html.fromHtml(
                cl.getStrByID(R.string.about_text, 0)
                        .replace("{VersionName}", versionName)
                        .replace("{CompanyKey}", MyAppCore.getString("companyKey", ""))
                        .replace("{DistributorCode}", MyAppCore.getString("distributorCode", ""))));

        ContextThemeWrapper cw = new ContextThemeWrapper(MyAppCore.getContext(), R.style.CustomDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setView(aboutView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses the dialog explicitly; any error from that is sent to
                        // showAlert(e), which logs it and shows it.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                });
        builder.show();
    }

    /**
     * ActivityNotFoundException means no installed app handles ACTION_VIEW for this URI, so the
     * user gets a toast asking to install a browser; other exceptions propagate.
     */
    public static void openInBrowser(String _url) {
        try {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            MyAppCore.getContext().startActivity(myIntent);
        } catch (android.content.ActivityNotFoundException _e) {
            MyDialogs.showToast(R.string.install_a_webbrowser);
        }
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in but places no call; the tel: prefix
     * turns the number into a URI, so "123" gives "tel:123".
     */
    public static void dialWithPhone(String _phoneNumber) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + _phoneNumber));
            // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
            // Activity.
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyAppCore.getContext().startActivity(callIntent);
        } catch (android.content.ActivityNotFoundException _e) {
            MyDialogs.showToast(R.string.install_a_dialer);
        }
    }

    /**
     * Builds a geo URI that names the location twice, once as the map centre and once in q with
     * the label in parentheses. Locale.ENGLISH fixes the decimal point, so 35.5 prints as
     * "35.500000" and not with a comma. %f gives six decimals for every number, so a zoom of 15
     * prints as "15.000000".
     */
    public static void openInMapOurCompany() {
        try {
            String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%f&q=%f,%f (%s)",
                    cl.getCorrectedDouble(cl.getStrByID(R.string.our_map_latitude)),
                    cl.getCorrectedDouble(cl.getStrByID(R.string.our_map_longitude)),
                    cl.getCorrectedDouble(cl.getStrByID(R.string.our_map_zoom)),
                    cl.getCorrectedDouble(cl.getStrByID(R.string.our_map_latitude)),
                    cl.getCorrectedDouble(cl.getStrByID(R.string.our_map_longitude)),
                    cl.getStrByID(R.string.our_map_label));
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(uri));
            MyAppCore.getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException _e) {
            MyDialogs.showToast(R.string.install_a_map);
        }
    }

    public static void sendMailToUsAboutDemo() {
        try {
            // EXTRA_EMAIL expects a String array, even for a single recipient.
            String[] recipients = new String[]{cl.getStrByID(R.string.demo_request_mail_address)};

            Intent intent = new Intent(Intent.ACTION_SEND);
            // Setting the text/html MIME type limits the choices to apps that accept that type for
            // ACTION_SEND.
            intent.setType("text/html");
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, cl.getStrByID(R.string.demo_request_mail_title));
            intent.putExtra(Intent.EXTRA_TEXT, cl.getStrByID(R.string.demo_request_mail_body));
            // createChooser shows an app picker titled send_mail_to_us instead of opening a
            // default app directly.
            MyAppCore.getContext().startActivity(Intent.createChooser(intent, cl.getStrByID(R.string.send_mail_to_us)));
        } catch (android.content.ActivityNotFoundException _e) {
            MyDialogs.showToast(R.string.install_a_mail_client);
        }
    }
    //endregion

    //region Network
    public static ReturnValue checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) MyAppCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            return new ReturnValue(cl.getStrByID(R.string.network_is_determined));
        } else {
            return new ReturnValue(false, cl.getStrByID(R.string.network_is_not_determined));
        }
    }

    /**
     * Goes further than checkNetwork(): after the local connectivity test, it fetches a probe
     * address through MyDownloader and inspects the reply. Each failure returns false with a
     * message and, when _isShowAlertIfNotAvailable is set, also opens askToCheckNetworkConnection.
     * That dialog is not modal to this call, so the method returns before the user picks a button.
     */
    public static ReturnValue checkNetwork(final int _requestCode, boolean _isShowAlertIfNotAvailable, final boolean _isCloseIfNotAvailable) {
        ConnectivityManager cm = (ConnectivityManager) MyAppCore.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected()) {
            String checkUrl;
            // Prefers APIUrl, and probes SiteUrl only when APIUrl is null.
            if (MyAppCore.APIUrl == null)
                checkUrl = MyAppCore.SiteUrl;
            else
                checkUrl = MyAppCore.APIUrl;

            // A trailing slash is trimmed before the comparisons below, so an address with or
            // without it matches the rewrite rule and the API address check.
            if (checkUrl.endsWith("/")) {
                checkUrl = checkUrl.substring(0, checkUrl.length() - 1);
            }
            // After trimming, this one fixed http site address is replaced by its https form; any
            // other address is probed as is, so the same address with a trailing slash is first
            // trimmed and then rewritten.
            if (checkUrl.equals("http://www.app-site.example")) {
                checkUrl = "https://www.app-site.example";
            }

            // The reply's isSucceed and value choose the branch below; on failure, value is either
            // "redirected" or some other text that is returned to the caller.
            ReturnValue rvResponse = MyDownloader.getResponseOfURL(checkUrl);

            if (rvResponse.isSucceed) {
                // The JSON check applies only when the probed address is APIUrl, with or without its
                // trailing slash. A probe of SiteUrl, or of a rewritten address, counts as reachable
                // on any successful response.
                if (MyAppCore.APIUrl != null && (checkUrl.equals(MyAppCore.APIUrl) || (checkUrl + "/").equals(MyAppCore.APIUrl))) {
                    // an API answer is expected to start with JSON
                    if (rvResponse.value.contains("{") && rvResponse.value.indexOf("{") < 5) {

                        return new ReturnValue(cl.getStrByID(R.string.network_is_determined));

                    } else {
                        if (_isShowAlertIfNotAvailable)
                            askToCheckNetworkConnection(cl.getStrByID(R.string.network_is_determined_but_you_can_not_connect_to_site, MyAppCore.SiteUrl), _requestCode, _isCloseIfNotAvailable);

                        return new ReturnValue(false, cl.getStrByID(R.string.network_is_determined_but_you_can_not_connect_to_site));

                    }
                } else {
                    return new ReturnValue(cl.getStrByID(R.string.network_is_determined));
                }
            } else {
                // A "redirected" failure gets the generic can't-connect message, while any other
                // failure value is returned as is, so the caller sees MyDownloader's own text;
                // both paths show the same dialog when asked.
                if (rvResponse.value.equals("redirected")) {
                    if (_isShowAlertIfNotAvailable)
                        askToCheckNetworkConnection(cl.getStrByID(R.string.network_is_determined_but_you_can_not_connect_to_site, MyAppCore.SiteUrl), _requestCode, _isCloseIfNotAvailable);

                    return new ReturnValue(false, cl.getStrByID(R.string.network_is_determined_but_you_can_not_connect_to_site));
                } else {
                    if (_isShowAlertIfNotAvailable)
                        askToCheckNetworkConnection(cl.getStrByID(R.string.network_is_determined_but_you_can_not_connect_to_site, MyAppCore.SiteUrl), _requestCode, _isCloseIfNotAvailable);

                    return new ReturnValue(false, rvResponse.value);
                }
            }
        } else {
            // With no connected network at all, no probe is made, and the dialog shows the
            // network_is_not_determined text.
            if (_isShowAlertIfNotAvailable)
                askToCheckNetworkConnection(cl.getStrByID(R.string.network_is_not_determined), _requestCode, _isCloseIfNotAvailable);

            return new ReturnValue(false, cl.getStrByID(R.string.network_is_not_determined));
        }
    }

    /**
     * Three-button prompt: the positive button is connect_to_network, the negative is close, and
     * the neutral is open_in_browser. Exceptions inside each listener are passed to showAlert(e)
     * and not rethrown into the dialog's click handling.
     */
    public static void askToCheckNetworkConnection(String _detail, final int _requestCode, final boolean _isCloseIfNotAvailable) {
        ask(cl.getStrByID(R.string.attention),
                _detail,
                R.string.connect_to_network,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            // Starting settings with _requestCode lets the current activity's
                            // onActivityResult recognize the return from the wireless settings
                            // screen.
                            MyAppCore.getActivity().startActivityForResult(myIntent, _requestCode);
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // With the flag off, Close only lets the dialog dismiss by default,
                            // and the activity stays open.
                            if (_isCloseIfNotAvailable) {
                                // Dismisses the dialog before finishThisActivity, so it is not
                                // left attached to a finishing activity's window.
                                dialog.dismiss();
                                MyAppCore.getMyActivityCore().finishThisActivity();
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, R.string.open_in_browser, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens SiteUrl in the browser, not APIUrl, even when the failed probe
                            // was of APIUrl.
                            openInBrowser(MyAppCore.SiteUrl);
                            if (_isCloseIfNotAvailable) {
                                dialog.dismiss();
                                MyAppCore.getMyActivityCore().finishThisActivity();
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                });
    }
    //endregion

    //region Bluetooth
    public static ReturnValue checkBluetooth() {
        // getDefaultAdapter returns null when the device has no Bluetooth hardware, and the method
        // then reports that Bluetooth is unsupported.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            return new ReturnValue(false, cl.getStrByID(R.string.your_device_does_not_support_bluetooth));
        }
        if (!mBluetoothAdapter.isEnabled()) {
            return new ReturnValue(false, cl.getStrByID(R.string.bluetooth_is_deactive_please_activate_bluetooth));
        } else {
            return new ReturnValue(cl.getStrByID(R.string.bluetooth_is_active));
        }
    }

    /**
     * Runs the same checks as checkBluetooth(); the no-adapter case returns at once without a
     * dialog whatever the flags, while a disabled adapter opens askToCheckBluetooth when
     * _isShowAlertIfNotAvailable is set.
     */
    public static ReturnValue checkBluetooth(final int _requestCode, final boolean _isShowAlertIfNotAvailable, final boolean _isCloseIfNotAvailable) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            return new ReturnValue(false, cl.getStrByID(R.string.your_device_does_not_support_bluetooth));
        }
        if (!mBluetoothAdapter.isEnabled()) {
            if (_isShowAlertIfNotAvailable)
                askToCheckBluetooth(cl.getStrByID(R.string.bluetooth_is_deactive_please_activate_bluetooth), _requestCode, _isCloseIfNotAvailable);

            return new ReturnValue(false, cl.getStrByID(R.string.bluetooth_is_deactive_please_activate_bluetooth));
        } else {
            return new ReturnValue(cl.getStrByID(R.string.bluetooth_is_active));
        }
    }

    /**
     * Two-button prompt: activate_bluetooth opens Bluetooth settings for result with _requestCode,
     * and close finishes the activity only when _isCloseIfNotAvailable is set.
     */
    public static void askToCheckBluetooth(String _detail, final int _requestCode, final boolean _isCloseIfNotAvailable) {
        ask(cl.getStrByID(R.string.attention),
                _detail,
                R.string.activate_bluetooth,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            MyAppCore.getActivity().startActivityForResult(myIntent, _requestCode);
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (_isCloseIfNotAvailable) {
                                // As in the network prompt, dismisses the dialog first so it does
                                // not outlive the activity being finished.
                                dialog.dismiss();
                                MyAppCore.getMyActivityCore().finishThisActivity();
                            }
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                });
    }

    /**
     * Opens the same Bluetooth settings screen for result as askToCheckBluetooth; cancel only
     * closes the dialog and never finishes the activity.
     */
    public static void askToPairBluetoothDevices(String _detail, final int _requestCode) {
        ask(cl.getStrByID(R.string.attention),
                _detail,
                R.string.pair_bluetooth_devices,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent myIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            MyAppCore.getActivity().startActivityForResult(myIntent, _requestCode);
                        } catch (Exception e) {
                            MyDialogs.showAlert(e);
                        }
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }
    //endregion

    public static void showPopupMenu(View _view, int _menuID) {
        PopupMenu popup = new PopupMenu(MyAppCore.getActivity(), _view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(_menuID, popup.getMenu());
        popup.setGravity(Gravity.CENTER_VERTICAL);
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                // The activity's boolean result tells the popup whether the tap was handled.
                return MyAppCore.getActivity().onOptionsItemSelected(item);
            }
        });
    }
}
