/*
 * Base Activity that other screens extend to share lifecycle bookkeeping, a header notification
 * badge, standard menu actions, a background task pipeline and photo capture or picking. Each
 * lifecycle entry point registers the activity with MyAppCore and sets isActive, which
 * reloadNotifications checks before touching the header views. A subclass starts work with
 * runAsTask; InitTaskCore calls doInCoreTask off the UI thread, then routes mRetValTask through
 * doneInCoreTask, doneInCoreTaskSuccessfully or an alert followed by doneInCoreTaskFailed, and
 * clears the task fields. takeAPhoto and chooseAPhoto store a target path in mImagePath before
 * leaving, and onActivityResult uses it to write the image and have the media scanner index it.
 * Most methods catch any Exception and report it through MyDialogs.showAlert instead of
 * rethrowing.
 */
package com.jalvibex.core.UICore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MyActivityCore extends Activity {

    /**
     * Same instance as this, set in onCreate and passed to MyAppCore.setActivity and the
     * ProgressDialog constructor; it is null until onCreate runs.
     */
    protected  MyActivityCore me;


    protected CoreLibrary cl = new CoreLibrary();
    /**
     * Read by InitTaskCore on its background thread for string lookups, so a task must not start
     * before onCreate has set it.
     */
    protected Resources res = null;

    /**
     * True from onCreate, onStart, onResume or onActivityResult until onStop; while false,
     * reloadNotifications does nothing.
     */
    public boolean isActive = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{
            // Turns on StrictMode's default thread and VM detection policies, with logging as the
            // penalty, for the whole process.
            StrictMode.enableDefaults();

            super.onCreate(savedInstanceState);
            me = this;
            res = this.getResources(); //for coreTask
            // The same registration repeats in onStart, onResume and onActivityResult, so after
            // returning from another screen this activity is registered again as the current one.
            MyAppCore.setActivity(me);
            isActive = true;

            // Keeps the screen on as long as this window is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //check for unsaved notifications...
            MyNotification.checkReadNotifications();

        }catch (Exception e){MyDialogs.showAlert(e);}
    }

    @Override
    public void setContentView(int _layoutResID) {
        try
        {
            // Every layout set through here refreshes the header badge right after inflation;
            // layouts without a view with id header are left alone by reloadNotifications.
            super.setContentView(_layoutResID);
            reloadNotifications();
        }
        catch (Exception e){MyDialogs.showAlert(e);}
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            MyAppCore.setActivity(me);
            isActive = true;

            reloadNotifications(); // if others changed notification and we return back...

            //Taking A Photo??
            if (!mImagePath.isEmpty() && requestCode == RequestCodeTakeAPhoto && resultCode == Activity.RESULT_OK) {
                File imgFile = new File(mImagePath);
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                File f = new File(mImagePath);
                // Opening the FileOutputStream truncates the file, which happens only after the
                // bitmap has been decoded fully into memory.
                OutputStream os = new BufferedOutputStream(new FileOutputStream(f));
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
                scanGalleryForNewImage(mImagePath);
            }

            //Choosing A Photo??
            if(!mImagePath.isEmpty() && requestCode == RequestCodeChooseAPhoto && resultCode == Activity.RESULT_OK){
                FileUtilities fu = new FileUtilities();
                fu.copy(fu.getRealPathFromURIOfMedia(data.getData()), mImagePath);
                scanGalleryForNewImage(mImagePath);
            }

            // The request code stays set from runAsTask(String, Integer) until onPostExecute
            // resets it to -1, so the result of the screen opened with that code (the network
            // settings) runs the pending task of mTaskType again.
            if(mTaskRequestCode > -1 && requestCode == mTaskRequestCode)
            {
                // The one-argument overload skips the network check and starts the stored task
                // type straight away.
                runAsTask(mTaskType);
            }
        }
        catch (Exception e){MyDialogs.showAlert(e);}
    }

    protected View.OnClickListener notificationIconOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // When offline only an alert is shown; otherwise, if either unread count is zero or
            // below, getUnreadMessageCount is called and its result is not used, and nothing is
            // displayed.
            if(!MyAppCore.isFirebaseConnectionAlive) //No internet?
                MyDialogs.showAlert(R.string.you_are_working_offline);
            else if(MyAppCore.getUnreadNotificationCount() <= 0 || MyAppCore.getUnreadMessageCount() <= 0)
            {
                MyAppCore.getUnreadMessageCount();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        MyAppCore.setActivity(me);
        isActive = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAppCore.setActivity(me);
        isActive = true;

        reloadNotifications(); // if others changed notification and we return back...
    }

    @Override
    protected void onStop()
    {
        // Only onStop clears isActive, so between onPause and onStop the badge can still be
        // refreshed.
        super.onStop();
        isActive = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try
        {
            switch (item.getItemId())
            {
                case R.id.menu_about_us:
                    MyDialogs.showAboutUs();
                    return true;
                case R.id.menu_help_me:
                    // getLaunchIntentForPackage returns null when the package is not installed, so
                    // these two nulls decide the dialog text.
                    final Intent mIntentTeamViewer = this.getPackageManager().getLaunchIntentForPackage("com.teamviewer.quicksupport.market");
                    final Intent mIntentESFileExplorer = this.getPackageManager().getLaunchIntentForPackage("com.estrongs.android.pop");

                    int buttonText = R.string.install_teamviewer;
                    int helpDetailsText= R.string.help_details_install_teamviewer;
                    // Neither app installed gives install_teamviewer; TeamViewer without the file
                    // explorer gives install_esfileexplorer; both installed gives open_teamviewer.
                    // Only the file explorer installed keeps the install_teamviewer default.
                    if(mIntentTeamViewer != null && mIntentESFileExplorer == null) {
                        buttonText =R.string.install_esfileexplorer;
                        helpDetailsText = R.string.help_details_install_esfileexplorer;
                    }
                    else if(mIntentTeamViewer != null) {
                        buttonText =R.string.open_teamviewer;
                        helpDetailsText= R.string.help_details_open;
                    }
                    MyDialogs.showAlert(R.string.help_title,helpDetailsText,cl.getStrByID(buttonText),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try
                            {
                                // The button depends only on TeamViewer: it is launched when
                                // installed, otherwise its store page opens through the market
                                // scheme, falling back to the web store page when no app handles
                                // that scheme.
                                if(mIntentTeamViewer != null) {
                                    startActivity(mIntentTeamViewer);
                                }
                                else {
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.teamviewer.quicksupport.market")));
                                    } catch (ActivityNotFoundException anfe) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market")));
                                    }
                                }
                            }
                            catch (Exception e){MyDialogs.showAlert(e);}
                        }
                    });
                    return true;
                case R.id.menu_debug_mode:
                    {
                        final EditText input = MyUI.createEditText(null, false, null);
                        // Masks the typed characters; setSelection puts the cursor after any
                        // existing text.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        input.setSelection(input.getText().length());

                        MyDialogs.askWithView(R.string.please_enter_developer_password, input, R.string.enable_debug_mode,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            // Typed text must equal this fixed string exactly; a
                                            // match sets MyAppCore.isDebugMode for the process and
                                            // confirms with an alert.
                                            if(input.getText().toString().equals("<DEBUG_PASSWORD>"))
                                            {
                                                MyAppCore.isDebugMode = true;
                                                MyDialogs.showAlert(R.string.debug_mode_is_enabled);
                                            }
                                            else
                                                MyDialogs.showAlert(R.string.wrong_password);
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                }, R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                });
                    }

                    return true;
                case R.id.menu_report_bug:
                    try {

                        final EditText et = MyUI.createEditText(false, null);
                        et.setHint(R.string.please_tell_us_what_you_have_just_done);

                        MyDialogs.askWithView(R.string.report_bug, et, R.string.report_bug,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            // The email goes to the support address from
                                            // resources, with subject "BUG:" plus the app name,
                                            // and a body of the user's comment, three line breaks,
                                            // then device and user details from MyAppCore.
                                            String[] recipients = new String[]{cl.getStrByID(R.string.support_mail_address)};
                                            Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE, Uri.parse("mailto:"));
                                            email.setType("message/rfc822");
                                            email.putExtra(Intent.EXTRA_EMAIL, recipients);
                                            email.putExtra(Intent.EXTRA_SUBJECT, "BUG:" + cl.getStrByID(R.string.app_name));
                                            email.putExtra(Intent.EXTRA_TEXT,
                                                    "User Comment:" + et.getText().toString() + "\n\n\n" +
                                                            MyAppCore.getInfoAboutDeviceAndUser());

                                            try {
                                                // Started through MyAppCore.getContext() behind a
                                                // chooser; when no app can handle the intent,
                                                // ActivityNotFoundException leads to the
                                                // no_email_client alert.
                                                MyAppCore.getContext().startActivity(Intent.createChooser(email, cl.getStrByID(R.string.choose_an_email_client)));
                                            } catch (ActivityNotFoundException ex) {
                                                MyDialogs.showAlert(R.string.no_email_client);
                                            }
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                }, R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        try {
                                            dialog.cancel();
                                        } catch (Exception e) {
                                            MyDialogs.showAlert(e);
                                        }
                                    }
                                });
                    }
                    catch (Exception e){MyDialogs.showAlert(e);}

                    return true;
                default:
                    // Menu ids not handled above fall through to the platform default.
                    return super.onOptionsItemSelected(item);
            }
        }
        catch (Exception e){MyDialogs.showAlert(e); }
        // Reached only when an exception was caught inside the switch.
        return super.onOptionsItemSelected(item);
    }

    public void btnReturnClick(View view) {
        try
        {
            finishThisActivity();
        }
        catch (Exception e){MyDialogs.showAlert(e);}
    }

    public void finishThisActivity()
    {
        Intent intent=new Intent();
        // RequestCodeDoNothing is -1, the same value as Activity.RESULT_OK, so the caller receives
        // RESULT_OK with an empty intent.
        setResult(RequestCodeDoNothing,intent);
        finish();//finishing activity
    }

    public void finishThisActivity(int _resultCode)
    {

        Intent intent=new Intent();
        setResult(_resultCode,intent);
        finish();//finishing activity
    }

    /**
     * The default throws, and the exception is not caught here, so a subclass whose list views
     * report clicks here must override both of these methods.
     */
    public  void onListViewItemClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID)
        throws Exception
    {
        throw new Exception("Create onListViewItemClick function on Activity(" + MyApp.getActivity().toString() +") and @Override me!");
    }

    public  void onListViewItemLongClick(int _listViewID, AdapterView<?> _parent, View _view, int _position, long _rowID)
            throws Exception
    {
        throw new Exception("Create onListViewItemClick function on Activity(" + MyApp.getActivity().toString() + ") and @Override me!");
    }

    /**
     * Shared by showProgressDialog, hideProgressDialog and InitTaskCore; null whenever no dialog
     * has been created or the last task dismissed it.
     */
    private ProgressDialog mProgressDialog;

    public void showProgressDialog()
    {
        try
        {
            // Created once and reused; hideProgressDialog only hides it and keeps the reference,
            // so a later show displays the same non-cancelable dialog.
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(me);
                mProgressDialog.setMessage(getString(R.string.loading));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        }
        catch (Exception e){ MyDialogs.showAlert(e); }
    }

    public void hideProgressDialog()
    {
        try
        {
            if(mProgressDialog != null) {
                if(mProgressDialog.isShowing())
                    mProgressDialog.hide();
            }
        }
        catch (Exception e){ MyDialogs.showAlert(e); }
    }

    // Header...
    public void reloadNotifications()
    {
        try
        {
            if(isActive)
            {
                View myLayout = this.findViewById(R.id.header);
                if(myLayout == null)
                    return;

                ImageView imageHeaderNotification = (ImageView)myLayout.findViewById(R.id.iv_header_notification);
                TextView tvNotification = (TextView)myLayout.findViewById(R.id.tvNotification);

                if(imageHeaderNotification == null)
                    return;

                // Offline shows "?" with the not-ok icon; online with a count above zero shows the
                // count, so 3 gives "3" with the not-ok icon, and zero gives "0" with the ok icon.
                if(!MyAppCore.isFirebaseConnectionAlive) // Offline mode
                {
                    MyUI.setText(R.id.header, R.id.tvNotification, "?");
                    imageHeaderNotification.setImageResource(R.drawable.notification_not_ok);
                }

                else {
                    if (MyAppCore.getNotificationCount() > 0) {
                        MyUI.setText(R.id.header, R.id.tvNotification, cl.getStr(MyAppCore.getNotificationCount()));
                        imageHeaderNotification.setImageResource(R.drawable.notification_not_ok);
                    } else {
                        MyUI.setText(R.id.header, R.id.tvNotification, "0");
                        imageHeaderNotification.setImageResource(R.drawable.notification_ok);
                    }
                }

                // Listeners are set again on every reload, replacing the previous ones on the same
                // views.
                imageHeaderNotification.setOnClickListener(notificationIconOnClick);
                tvNotification.setOnClickListener(notificationIconOnClick);
            }
        }
        catch (Exception e){ MyDialogs.showAlert(e); }
    }


    /**
     * Holds the most recent task; each runAsTask replaces it with a new instance.
     */
    protected InitTaskCore mInitTask;

    // Core task...
    protected class InitTaskCore extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params){

            try {
                // Presets a failure with a generic message, so if doInCoreTask never calls
                // setCoreTaskResult, onPostExecute reports that error.
                mRetValTask = new ReturnValue(false,res.getString(R.string.an_error_has_occurred));
                // Each publishProgress call runs onProgressUpdate on the UI thread, which creates
                // the progress dialog if none exists.
                publishProgress(0);

                // Subclass work runs here on the background thread and must store its outcome with
                // setCoreTaskResult.
                MyActivityCore.this.doInCoreTask(mTaskType);

                publishProgress(1);

            } catch (Exception e) {
                MyDialogs.showAlert(e);
            }

            // The returned string only reaches onPostExecute, which passes it to super.
            return "COMPLETE!";
        }

        @Override
        protected void onPreExecute()
        {
            try
            {
                super.onPreExecute();
            }
            catch (Exception e){ MyDialogs.showAlert(e); }
        }

        @Override
        protected void onProgressUpdate(Integer... values){

            try
            {
                super.onProgressUpdate(values);

                // A dialog already created by showProgressDialog is left as is; otherwise an
                // indeterminate one is shown using MyAppCore.getContext().
                if(mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(MyAppCore.getContext(), res.getString(R.string.please_wait), res.getString(R.string.loading), true);
                    mProgressDialog.setIndeterminate(true);
                }
            }
            catch (Exception e){ MyDialogs.showAlert(e); }
        }

        @Override
        protected void onCancelled(){
            try
            {
                super.onCancelled();

                // Dismissing and clearing the field makes the next task create a fresh dialog.
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            catch (Exception e){ MyDialogs.showAlert(e); }
        }

        @Override
        protected void onPostExecute(String result) {
            try
            {
                super.onPostExecute(result);

                mProgressDialog.dismiss();
                mProgressDialog = null;

                // A true result from doneInCoreTask means the subclass handled everything; with
                // the default false, success calls doneInCoreTaskSuccessfully, and failure shows
                // mRetValTask.value in an alert whose OK button calls doneInCoreTaskFailed.
                if(!MyActivityCore.this.doneInCoreTask(mTaskType,mRetValTask))
                {
                    if(mRetValTask.isSucceed)
                    {
                        MyActivityCore.this.doneInCoreTaskSuccessfully(mTaskType,mRetValTask);
                    }
                    else
                    {
                        MyDialogs.showAlert(null, mRetValTask.value, cl.getStrByID(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MyActivityCore.this.doneInCoreTaskFailed(mTaskType,mRetValTask);
                            }
                        });

                    }
                }
            }
            catch (Exception e){ MyDialogs.showAlert(e); }

            // These resets run even after an exception above; clearing the request code stops a
            // later onActivityResult from running the task again.
            mTaskRequestCode = -1;
            mTaskType = "";
            mRetValTask = new ReturnValue();
        }

    }

    // Core Task Helper Functions.
    public static final int RequestCodeDoNothing = -1;
    protected String mTaskType = "";
    protected ReturnValue mRetValTask =new ReturnValue();
    protected Integer mTaskRequestCode = -1;
    /**
     * The request code and task type are stored before the network check so that, if the check
     * does not pass, a later onActivityResult can run the task again.
     */
    protected void runAsTask(String _mTaskType, Integer _requestCode)
    {
        mTaskRequestCode = _requestCode;
        mTaskType = _mTaskType;

        //check network connection...
        ReturnValue retNetwork = MyDialogs.checkNetwork(_requestCode,true,false);
        if(retNetwork.isSucceed)
            runAsTask(_mTaskType);

    }

    protected void runAsTask(String _mTaskType)
    {
        // A new AsyncTask is built each time because one instance can be executed only once; the
        // activity passed to execute is not read by doInBackground.
        mRetValTask =new ReturnValue();
        mTaskType = _mTaskType;
        mInitTask = new InitTaskCore();
        mInitTask.execute(this);
    }

    /**
     * Meant to be called from doInCoreTask; the value given becomes what onPostExecute inspects.
     */
    protected  void setCoreTaskResult(ReturnValue _mRetValTask) { mRetValTask = _mRetValTask; }

    /**
     * Runs on the background thread; left empty, the preset failure result is what gets reported.
     */
    protected void doInCoreTask(String _mTaskType) {  }

    /**
     * Return true to take over result handling and skip both the success hook and the failure
     * alert.
     */
    protected boolean doneInCoreTask(String _mTaskType, ReturnValue _mRetValTask) {  return false; }

    protected void doneInCoreTaskSuccessfully(String _mTaskType, ReturnValue _mRetValTask) {   }

    protected  void doneInCoreTaskFailed(String _mTaskType, ReturnValue _mRetValTask) { }

    // Photo
    public final static int RequestCodeTakeAPhoto = 20001;
    public final static int RequestCodeChooseAPhoto = 20002;
    /**
     * Empty means no photo request was made; it is set by takeAPhoto or chooseAPhoto and is not
     * cleared after the result.
     */
    private String mImagePath = "";
    protected String getPhotoFilePath() { return mImagePath; }
    protected String getPhotoFileName(){
        // Returns just the file name part of mImagePath as computed by FileUtilities.
        FileUtilities fu = new FileUtilities();
        return fu.getFileName(mImagePath);
    }

    protected void takeAPhoto(String _imagePath)
    {
        try
        {
            mImagePath = _imagePath;
            // EXTRA_OUTPUT makes the camera write the image to this file instead of returning a
            // thumbnail. The file is shared through the app's FileProvider with a write grant, as a
            // file:// Uri is refused from Android 7 on.
            Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(_imagePath));
            // getUriForFile throws IllegalArgumentException when the path is outside the paths
            // configured for that provider authority; the catch below then shows it.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), RequestCodeTakeAPhoto);
        }
        catch (Exception e){MyDialogs.showAlert(e);}
    }

    protected void chooseAPhoto(String _imagePath)
    {

        try
        {
            mImagePath = _imagePath;
            // ACTION_PICK on external images returns the selected image's Uri in the result
            // intent's data.
            Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(getImageFromGalleryIntent,RequestCodeChooseAPhoto);
        }
        catch (Exception e){MyDialogs.showAlert(e);}
    }

    protected void scanGalleryForNewImage(String _imagePath){
        // ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to add the file to the media store
        // so gallery apps list it.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(_imagePath))));
    }
}
