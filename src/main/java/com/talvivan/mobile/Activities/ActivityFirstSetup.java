/*
 * Runs the app's first-run setup: it picks a server profile from a company key, downloads that
 * company's logos and stylesheet, and may then confirm a distributor code with the server before
 * returning to the login screen. On creation it checks the network and starts a task that
 * downloads setup data. Either the build's version name or a key typed in a dialog then chooses a
 * profile. setupForCompanyKey writes the profile into MyAppCore settings and calls
 * downloadCompanyFiles. If the profile still leaves firstSetupIsCompleted false,
 * askForDistributorCode and setupForDistributorCode finish the setup. Network-check request codes
 * come back through onActivityResult, which retries the matching step.
 */
package com.talvivan.mobile.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityFirstSetup extends MyActivity {
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The layout must be set before MyListeners binds to R.id.btnProd below, since that
            // button lives in this layout.
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_first_setup);

            // Internet check
            ReturnValue retNetwork = MyDialogs.checkNetwork(11, true, true);
            // Request code 11 is the one onActivityResult matches to repeat this check and
            // download. The task name must equal the case label in doInCoreTask, or nothing runs.
            if (retNetwork.isSucceed) runAsTask("downloadFirstSetupData");

            // This runs even when the network check fails, so a flavor build still gets its
            // profile written.
            checkFlavors();
            // Long-pressing the production button opens the menu that onOptionsItemSelected
            // handles.
            MyListeners.setMenuOnLongClick(R.id.btnProd, R.menu.activity_first_setup);

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    
    /**
     * Preselects a profile when the build's version name carries one of two flavor substrings. The
     * check uses contains, so the substring can sit anywhere in the version name. The Boolean from
     * setupForCompanyKey is dropped, so a failed file download shows its alert but leaves the
     * screen as it is.
     */
    public void checkFlavors() {
        try {

            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionName.contains("castrol")) {
                setupForCompanyKey("CASTROL");
            } else if (getPackageManager().getPackageInfo(getPackageName(), 0).versionName.contains("rutofis")) {
                setupForCompanyKey("RUTOFIS");
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnDemoClick(View view){
        try{

            // This writes the demo profile, which marks setup as completed, and then goes back to
            // login.
            setupForCompanyKey("DEMO");
            returnToLogin();

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnProdClick(View view){
        try{

            askForCompanyKey(false);

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Shows a text-input dialog for the company key. Pressing the keyboard's done/enter action and
     * tapping the login button run the same logic, so both copies must be kept in sync. An unknown
     * key, or one whose file download fails, reopens this dialog with _isWrong true, which only
     * swaps the prompt text.
     */
    public void askForCompanyKey(Boolean _isWrong) {
        final EditText input = MyUI.createEditText(null, true, null);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    try{

                        // A key whose profile sets firstSetupIsCompleted true needs no distributor
                        // code and goes straight back to login. All other accepted keys go on to
                        // the distributor-code prompt.
                        if(setupForCompanyKey(input.getText().toString().trim())) {

                            if(MyAppCore.getBoolean("firstSetupIsCompleted", false)) {
                                returnToLogin();
                            } else {
                                askForDistributorCode(false,null);
                            }

                        } else {
                            askForCompanyKey(true);
                        }

                        handled = true;
                    } catch (Exception ex) {
                        MyDialogs.showAlert(ex);
                        // Returning false lets the input field process the key event normally
                        // after an error.
                        return false;
                    }
                }
                // handled stays false for other IME actions, so those keep their default
                // behaviour.
                return handled;
            }
        });

        int stringID = R.string.please_enter_your_company_key;
        if(_isWrong) stringID = R.string.please_enter_correct_company_key;

        MyDialogs.askWithView (stringID, input, R.string.login,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            if(setupForCompanyKey(input.getText().toString().trim())) {

                                if(MyAppCore.getBoolean("firstSetupIsCompleted", false)) {
                                    returnToLogin();
                                } else {
                                    askForDistributorCode(false,null);
                                }

                            } else {
                                askForCompanyKey(true);
                            }

                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }
                    }
                }, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Cancel only closes the dialog; nothing has been written to settings
                            // at that point.
                            dialog.cancel();

                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }
                    }
                });

    }

    /**
     * Strips spaces from the input and matches it against fixed prefixes, first match wins. Every
     * TEST-something branch must stay above the plain TEST branch, or that branch would catch
     * them. For example " test 90-dev " becomes "TEST90-DEV", takes the TEST90 branch and also
     * turns on developer mode. Each accepted branch writes the flavor, company key, storage
     * directory, API and site URLs, and a report view time. It then commits and downloads the
     * company files. The method returns true only if a branch matched and that download succeeded.
     */
    public Boolean setupForCompanyKey(String _flavorNameOrCompanyKey) throws Exception {

        boolean isOK = false;

        // This has no length limit, and because matching uses startsWith, any trailing text after
        // a known prefix is accepted.
        String flavorNameOrCompanyKey = cl.toUpper(_flavorNameOrCompanyKey).trim().replace(" ", "");
        if (flavorNameOrCompanyKey.startsWith("CASTROL")) {
            /////for castrol

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "castrol");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724CASTROL");
            MyAppCore.putString("mobileDataTransferUrl", "https://www.client-one.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "https://www.client-one.example/");

            MyAppCore.putInt("customerReportViewTime", 10000);

            isOK = true;
            /////for castrol

        } else if (flavorNameOrCompanyKey.startsWith("TESTCASTROL")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "castrol");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724BETACASTROL");
            MyAppCore.putString("mobileDataTransferUrl", "https://beta.client-one.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "https://beta.client-one.example/");

            MyAppCore.putInt("customerReportViewTime", 10000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("RUTOFIS")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "rutofis");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724RUTOFIS");
            MyAppCore.putString("mobileDataTransferUrl", "http://portal.client-two.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://portal.client-two.example/");

            MyAppCore.putInt("customerReportViewTime", 10000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("CASPIAN")) {
            /////for caspian

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "caspian");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724CASPIAN");
            MyAppCore.putString("mobileDataTransferUrl", "http://region1.vendor-app.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://region1.vendor-app.example/");

            MyAppCore.putInt("customerReportViewTime", 10000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("TEST90")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "TEST");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724TEST");
            MyAppCore.putString("mobileDataTransferUrl", "http://192.168.1.90/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://192.168.1.90/SahaWeb/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("TEST204")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "TEST");
            MyAppCore.putString("companyKey", "MAIN");

            MyAppCore.putString("directoryName", "Saha724TEST");
            MyAppCore.putString("mobileDataTransferUrl", "http://203.0.113.204/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://203.0.113.204/SahaWeb/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("TESTSINGLEDB")) {

            // Single-DB test and demo keys store distributorCode "-1" and mark setup complete, so
            // askForCompanyKey skips the distributor prompt for them.
            MyAppCore.putBoolean("firstSetupIsCompleted", true);

            MyAppCore.putString("flavorName", "TEST");
            MyAppCore.putString("companyKey", "SINGLEDB");
            MyAppCore.putString("distributorCode", "-1");

            MyAppCore.putString("directoryName", "Saha724TEST");
            MyAppCore.putString("mobileDataTransferUrl", "http://beta.vendor-app.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://beta.vendor-app.example/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("TESTMULTIDB")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "TEST");
            MyAppCore.putString("companyKey", "MULTIDB");

            MyAppCore.putString("directoryName", "Saha724TEST");
            MyAppCore.putString("mobileDataTransferUrl", "http://beta.vendor-app.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://beta.vendor-app.example/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else if (flavorNameOrCompanyKey.startsWith("TEST")) {

            MyAppCore.putBoolean("firstSetupIsCompleted", false);

            MyAppCore.putString("flavorName", "TEST");
            MyAppCore.putString("companyKey", "TEST");

            MyAppCore.putString("directoryName", "Saha724TEST");
            MyAppCore.putString("mobileDataTransferUrl", "http://beta.vendor-app.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://beta.vendor-app.example/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else if(flavorNameOrCompanyKey.startsWith("DEMO") || flavorNameOrCompanyKey.startsWith("SAHA")){

            MyAppCore.putBoolean("firstSetupIsCompleted", true);

            MyAppCore.putString("flavorName", "saha724");
            MyAppCore.putString("companyKey", "DEMO");

            MyAppCore.putString("distributorCode", "-1");

            MyAppCore.putString("directoryName", "Saha724");
            MyAppCore.putString("mobileDataTransferUrl", "http://web.vendor-app.example/SahaAPI/Default.aspx");
            MyAppCore.putString("siteUrl", "http://www.vendor-app.example/");

            MyAppCore.putInt("customerReportViewTime", 5000);

            isOK = true;

        } else {

            //COMPANY KEYS
            JSONArray jsonArray = cl.getJSONObject(MyAppCore.getString("firstSetupData", "{'companyKeys':[]}")).getJSONArray("companyKeys");
            ArrayList<String> alCompanyKeys = cl.getArrayList(jsonArray);

            // The "-DEV" suffix is removed before the lookup so a developer-mode key still matches
            // its listed entry. For example "ACME-DEV" is looked up as "ACME" and stored as
            // companyKey "ACME".
            String flavorNameOrCompanyKey2 = flavorNameOrCompanyKey.replace("-DEV", "");

            if(alCompanyKeys.contains(flavorNameOrCompanyKey2)){
                MyAppCore.putBoolean("firstSetupIsCompleted", true);

                MyAppCore.putString("flavorName", "saha724");
                MyAppCore.putString("companyKey", flavorNameOrCompanyKey2);

                MyAppCore.putString("distributorCode", "-1");

                MyAppCore.putString("directoryName", "Saha724");
                MyAppCore.putString("mobileDataTransferUrl", "http://web.vendor-app.example/SahaAPI/Default.aspx");
                MyAppCore.putString("siteUrl", "http://www.vendor-app.example/");

                MyAppCore.putInt("customerReportViewTime", 10000);

                isOK = true;
            }

        }

        // These flags are checked on the normalized input whether or not a branch matched. The
        // developer flag is both stored and set in memory, while the debug flag is set only in
        // memory.
        if (flavorNameOrCompanyKey.contains("-DEV")) {

            MyAppCore.putBoolean("isDeveloperMode", true);
            MyAppCore.isDeveloperMode = true;
        }

        if (flavorNameOrCompanyKey.contains("-DEBUG")) {
            MyAppCore.isDebugMode = true;
        }

        // The commit happens before the download, so the profile stays saved even when
        // downloadCompanyFiles fails and this method returns false.
        MyAppCore.commit();

        if(isOK) {
            ReturnValue rt = downloadCompanyFiles();
            if (!rt.isSucceed) {
                MyDialogs.showAlert(rt.value);
                isOK = false;
            }
        }

        return isOK;

    }

    /**
     * Asks for the distributor code of the company that is already stored. _details, usually the
     * server's error message, is added to the prompt on a new line. The done action and the login
     * button both hand the trimmed text to setupForDistributorCode, which reopens this dialog
     * itself on rejection.
     */
    public void askForDistributorCode(Boolean _isWrong,String _details) {
        final EditText input = MyUI.createEditText(null, true, null);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    try{

                        setupForDistributorCode(input.getText().toString().trim());
                        handled = true;
                    } catch (Exception ex) {
                        MyDialogs.showAlert(ex);
                        // Returning false lets the field handle the key event normally after the
                        // alert.
                        return false;
                    }
                }
                return handled;
            }
        });

        String note = cl.getStrByID(R.string.please_enter_your_distributor_code);
        if (_isWrong) note = cl.getStrByID(R.string.please_enter_correct_distributor_code);
        // optString from the caller gives an empty string rather than null, so a server error
        // without a message still adds a blank line.
        if (_details != null) note += "\n" + _details;

        MyDialogs.askWithView (note, input, R.string.login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {

                            setupForDistributorCode(input.getText().toString().trim());

                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }
                    }
                }, R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.cancel();

                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }
                    }
                });
    }

    /**
     * Posts the company key and the distributor code to the API as action checkDistributorCode. On
     * success it stores the distributor code from the reply, marks setup complete and returns to
     * login. Spaces are stripped from the input before sending. If the network check fails,
     * nothing is sent; onActivityResult gets request code 1 and reopens the distributor prompt.
     */
    public void setupForDistributorCode(String _distributorCode) throws Exception {

        String distributorCode = cl.toUpper(_distributorCode).trim().replace(" ", "");

        ReturnValue retNetwork = MyDialogs.checkNetwork(1, true, false);
        if (retNetwork.isSucceed) {

            // The static URLs are refreshed from settings here because setupForCompanyKey may have
            // just written new ones. The fallbacks apply only when no profile has been saved.
            MyApp.APIUrl = MyApp.settings.getString("mobileDataTransferUrl", "http://web.vendor-app.example/SahaAPI/Default.aspx");
            MyApp.SiteUrl = MyApp.settings.getString("siteUrl", "http://www.vendor-app.example/");

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("companyKey", cl.getEncryptedStr(MyAppCore.getString("companyKey", "")));
            postDataParams.put("action", "checkDistributorCode");
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));

            ReturnValue rvResponse = MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);

            if (rvResponse.isSucceed) {

                JSONObject obj = cl.getJSONObject(rvResponse.value);

                // Any returnType other than "error" counts as success, and the distributor code
                // stored is the one the server returned, not the one typed.
                if (!obj.getString("returnType").equals("error")) {

                    MyAppCore.putString("distributorCode", cl.getDecryptedStr(obj.getString("distributorCode")));
                    MyAppCore.putBoolean("firstSetupIsCompleted", true);
                    MyAppCore.commit();

                    returnToLogin();

                } else {
                    // The raw response is logged before the prompt reopens with the wrong-code
                    // text and the server's errorMessage.
                    MyLog.addToLog("setupForDistributorCode:" + rvResponse.value + "\n-------------\n");
                    askForDistributorCode(true, obj.optString("errorMessage"));
                }

            } else {
                MyLog.addToLog("setupForDistributorCode:" + rvResponse.value + "\n-------------\n");
                // A failed request is only logged and alerted; the prompt does not reopen, so the
                // user has to start again from the production button.
                MyDialogs.showAlert(res.getString(R.string.couldnt_connected_to_server_to_login));
            }

        }

    }

    /**
     * Downloads the header logo, login logo and stylesheet for the stored profile into the app's
     * hidden folder, then caches the stylesheet text as cssContent. Any exception, including a
     * failed wait on a download, comes back as a failing ReturnValue whose text starts with "BUG:"
     * and holds the stack trace, not as a thrown error.
     */
    public ReturnValue downloadCompanyFiles() {
        try {


            //HEADER LOGO, LOGIN LOGO and CSS
            String fileName = cl.toUpper(MyAppCore.getString("companyKey", "DEMO"));
            // A MAIN company key means the files are named after the flavor. For flavor TEST with
            // key MAIN the name is "TEST", giving "TEST_header.png".
            if(fileName.equals("MAIN")) fileName = cl.toUpper(MyAppCore.getString("flavorName", "DEMO"));
            // Test flavors with their own key get a TEST prefix. For example, flavor TEST with key
            // MULTIDB gives "TESTMULTIDB", so the stylesheet is fetched as "TESTMULTIDB.css".
            if(cl.toUpper(MyAppCore.getString("flavorName", "DEMO")).equals("TEST") && !cl.toUpper(MyAppCore.getString("companyKey", "DEMO")).equals("MAIN")) fileName = "TEST" + fileName;

            MyDownloader myDownloaderHeaderLogo = new MyDownloader(MyAppCore.pathOfHiddenApp + File.separator + "header_logo.png", MyApp.FirstSetupCompanyFilesUrl + fileName + "_header.png");
            // All three downloads are started before any wait, so they can overlap.
            myDownloaderHeaderLogo.execute(MyAppCore.getContext());

            MyDownloader myDownloaderLoginLogo = new MyDownloader(MyAppCore.pathOfHiddenApp + File.separator + "login_logo.png", MyApp.FirstSetupCompanyFilesUrl + fileName + "_login.png");
            myDownloaderLoginLogo.execute(MyAppCore.getContext());

            MyDownloader myDownloaderCSS = new MyDownloader(MyAppCore.pathOfHiddenApp + File.separator + "style.css", MyApp.FirstSetupCompanyFilesUrl + fileName + ".css");
            myDownloaderCSS.execute(MyAppCore.getContext());
            // Waiting on all three makes sure style.css is on disk before it is read just below.
            myDownloaderHeaderLogo.get();
            myDownloaderLoginLogo.get();
            myDownloaderCSS.get();

            FileUtilities fl = new FileUtilities();
            // The stylesheet text is copied into settings here and only saved by the commit that
            // follows.
            MyAppCore.putString("cssContent", fl.readFile(MyAppCore.pathOfHiddenApp + File.separator + "style.css"));

            MyAppCore.commit();

            return new ReturnValue(true, "OK");

        }catch (Exception err){
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(err));
        }
    }

    // ActivityLogin started this screen for a result, so finishing returns to that login.
    public void returnToLogin() {
        me.finishThisActivity();
        // The toast is shown after finishing, so it is still visible on the login screen.
        MyDialogs.showToast(R.string.setup_finished_successfully_you_can_login_now);
    }

    /**
     * Handles the long-press menu from the production button. The location item opens ActivityMap
     * in myLocation mode; any other item goes to the base class. After an error the method still
     * returns true, marking the item as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            if(item.getItemId()==R.id.check_location){

                Intent myIntent = new Intent(getBaseContext(), ActivityMap.class);
                myIntent.putExtra("mapType", "myLocation"); //Optional parameters
                startActivityForResult(myIntent, RequestCodeDoNothing);

            } else {
                return super.onOptionsItemSelected(item);
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
        return true;
    }

    /**
     * Request code 11 comes from the opening network check and retries the setup-data download.
     * Request code 1 comes from setupForDistributorCode's check and reopens the distributor prompt
     * instead of resending. Any other code, such as the map's, is ignored here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if(requestCode == 11){
                if (MyDialogs.checkNetwork(11, true, true).isSucceed) runAsTask("downloadFirstSetupData");
            } else if(requestCode == 1){
                askForDistributorCode(false,null);
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Runs the named core task and passes its ReturnValue to setCoreTaskResult. Unknown task names
     * fall through the switch without setting any result. An exception becomes a failing
     * ReturnValue with a "BUG:" stack trace, the same convention downloadCompanyFiles uses.
     */
    protected void doInCoreTask(String _mTaskType) {
        try {

            switch (_mTaskType) {

                case "downloadFirstSetupData":
                    UtilityLibrary ul = new UtilityLibrary();
                    ReturnValue retValTask = ul.downloadFirstSetupData();
                    setCoreTaskResult(retValTask);
                    break;

            }

        } catch (Exception ex) {
            setCoreTaskResult(new ReturnValue(false,"BUG:" + MyLog.stack2string(ex)));
        }
    }
}
