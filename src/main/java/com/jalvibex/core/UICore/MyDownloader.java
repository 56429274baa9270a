/*
 * Runs a download or form upload as an AsyncTask and reports the outcome through callbacks or
 * dialogs. doInBackground hands the URL, target and post data to a DownloaderCore running on its
 * own thread, polls it for progress, and then checks the received body for a JSON error reply.
 * onProgressUpdate lazily opens a progress dialog on the current activity, and onPostExecute
 * closes it and either runs the callback or deletes the target file and shows the error.
 * retValTask is the state shared between the two phases. The static getResponseOfURL overloads are
 * a separate blocking HTTP helper that send a GET, a form POST or a JSON POST and return the body
 * in a ReturnValue.
 */
package com.jalvibex.core.UICore;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.DownloaderCore;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyCallable;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MyDownloader extends AsyncTask<Context, Integer, String> {
    private ProgressDialog progressDialog;
    /**
     * Set by doInBackground on both the success and the failure path, and read by onPostExecute to
     * choose between the callback and the error alert.
     */
    private ReturnValue retValTask;
    private CoreLibrary cl = new CoreLibrary();

    /**
     * An empty path makes doInBackground collect the response in a StringBuilder instead of a
     * file; the path is also the success value passed on to the callback.
     */
    public String filePath = "";
    private String fileUrl = "";
    private MyCallable<ReturnValue> action = null;
    private MyCallable<ReturnValue> subAction = null;
    /**
     * The defaults are empty lists, so constructors that omit post data or files still pass
     * non-null lists to DownloaderCore.
     */
    private List<MyData> postData = new ArrayList<MyData>();
    private List<String> postFiles = new ArrayList<String>();

    public MyDownloader(String _filePath, String _fileUrl) {
        filePath = _filePath;
        fileUrl = _fileUrl;
    }

    public MyDownloader(String _filePath, String _fileUrl, MyCallable<ReturnValue> _action) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        action = _action;
    }

    public MyDownloader(String _filePath, String _fileUrl, MyCallable<ReturnValue> _action, MyCallable<ReturnValue> _subAction) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        action = _action;
        subAction = _subAction;
    }

    public MyDownloader(String _filePath, String _fileUrl, List<MyData> _postData, MyCallable<ReturnValue> _action) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        postData = _postData;
        action = _action;
    }

    public MyDownloader(String _filePath, String _fileUrl, List<MyData> _postData, MyCallable<ReturnValue> _action, MyCallable<ReturnValue> _subAction) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        postData = _postData;
        action = _action;
        subAction = _subAction;
    }

    public MyDownloader(String _filePath, String _fileUrl, List<MyData> _postData, List<String> _postFiles, MyCallable<ReturnValue> _action) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        postData = _postData;
        postFiles = _postFiles;
        action = _action;
    }

    public MyDownloader(String _filePath, String _fileUrl, List<MyData> _postData, List<String> _postFiles, MyCallable<ReturnValue> _action, MyCallable<ReturnValue> _subAction) {
        filePath = _filePath;
        fileUrl = _fileUrl;
        postData = _postData;
        postFiles = _postFiles;
        action = _action;
        subAction = _subAction;
    }

    @Override
    protected String doInBackground(Context... params) {
        try {
            // Publishing 0 first makes onProgressUpdate open the dialog at once, before any bytes
            // arrive.
            publishProgress(0);

            // A non-empty filePath streams the body into that file; an empty one keeps it in
            // memory so it can still be inspected for a JSON error below.
            DownloaderCore d = new DownloaderCore(new URL(fileUrl), (filePath.isEmpty() ? new StringBuilder() : new File(filePath)), postData, postFiles);
            new Thread(d).start();

            // Progress is published only when DownloaderCore flags a new value, and the 500 ms
            // sleep means the dialog can lag the transfer by up to half a second.
            while (true) {
                if (d.isProgressUpdated()) {
                    int prg = d.getProgressPercent();
                    publishProgress(prg);
                }
                if (d.isCompleted())
                    break;
                Thread.sleep(500);
            }

            // Blocks until the worker has finished before its progress string and target are read.
            d.waitUntilCompleted();

            // A progress string starting with "BUG:" counts as a failure and is rethrown, so the
            // outer catch turns it into a failed retValTask.
            if (d.getProgressString().startsWith("BUG:"))
                throw new Exception(d.getProgressString());


            Object target = d.getTarget();

            if (target != null) {
                String targetContent = null;
                JSONObject obj = null;

                if (target instanceof File) {
                    FileUtilities fu = new FileUtilities();
                    File f = (File) target;

                    try {
                        targetContent = fu.readFile(f.getPath());
                        obj = cl.getJSONObject(targetContent, false);
                    } catch (Exception e) {
                        // a downloaded file that can't be read as JSON is not an error response
                    }
                } else if (target instanceof StringBuilder) {
                    StringBuilder sb = (StringBuilder) target;
                    targetContent = sb.toString();
                    // Unlike the file branch, an exception while parsing the in-memory body is not
                    // caught here, so it reaches the outer catch and fails the task.
                    obj = cl.getJSONObject(targetContent, false);
                }

                if (obj != null) {
                    // A JSON body without returnType gives "" here and is not an error response.
                    String returnType = obj.optString("returnType");

                    if (returnType != null) {
                        if (returnType.equals("error")) {
                            // getString throws if errorMessage is absent; that also ends in the
                            // outer catch, only with a different message.
                            String errorMessage = obj.getString("errorMessage");
                            MyLog.addToLog("BUG:doInBackground:getJSONObject:" + targetContent);
                            throw new Exception("\n-------------\n" + errorMessage + "\n-------------\n");
                        }
                    }
                }
            }

            publishProgress(100);

            // The success value holds only the file path; an in-memory body is not kept in
            // retValTask.
            retValTask = new ReturnValue(filePath);
            // Both paths return the same string, so success or failure is carried only by
            // retValTask.
            return "COMPLETE!";
        } catch (Exception e) {
            MyLog.addToErrorLog(e);
            // The "BUG:doInBackground:" prefix plus the stack trace is what onPostExecute searches
            // for the FileNotFoundException text.
            retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details), "BUG:doInBackground:" + MyLog.stack2string(e)));
            return "COMPLETE!";
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            super.onPreExecute();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        try {
            super.onProgressUpdate(values);

            // With no current activity no dialog is created, and the progress value is dropped.
            if (MyAppCore.getActivity() != null) {
                if (progressDialog == null) {
                    // Created once on the first update; it is indeterminate, so the percentage
                    // reaches the user through the message text.
                    progressDialog = ProgressDialog.show(MyAppCore.getActivity(), cl.getStrByID(R.string.please_wait), cl.getStrByID(R.string.transfering, "0%"), true);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMax(100);
                }

                progressDialog.setProgress(values[0]);
                // For a value of 40 the transfering string is formatted with "40" and "%" is
                // appended after it.
                progressDialog.setMessage(cl.getStrByID(R.string.transfering, values[0].toString()) + "%");
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onCancelled() {
        try {
            super.onCancelled();

            // onPostExecute does not run after a cancel, so the dialog must be closed here.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            super.onPostExecute(result);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }


            // The callback gets this task, so it can read filePath; subAction is passed along only
            // when one was given.
            if (retValTask.isSucceed) {
                if (action != null) {
                    if (subAction != null)
                        action.call(this, subAction);
                    else
                        action.call(this);
                } else {
                    MyDialogs.showToast(cl.getStrByID(R.string.file_has_been_downloaded_successfully));
                }
            } else {
                FileUtilities fu = new FileUtilities();
                // A failed transfer deletes whatever was written at filePath, so partial files do
                // not remain.
                fu.delete(filePath);

                // A FileNotFoundException whose message begins with an http URL is shown as a
                // short message naming fileUrl; any other failure shows the full error text.
                if (retValTask.value.contains("doInBackground:java.io.FileNotFoundException: http") && fileUrl != null && !fileUrl.isEmpty())
                    MyDialogs.showAlert(cl.getStrByID(R.string.file_couldnt_downloaded, fileUrl));
                else
                    MyDialogs.showAlert(retValTask.value);
            }

        } catch (Exception e) {
            // Exceptions thrown by the callback or the dialogs end up here and are shown as a
            // toast.
            MyDialogs.showToast(String.format(cl.getStrByID(R.string.an_error_occurred_details), "BUG:doInBackground:" + MyLog.stack2string(e)));
        }
    }

    /**
     * Joins the entries as key=value pairs separated by "&", each part URL-encoded as UTF-8, so a
     * pair q="a b" becomes "q=a+b". The order follows HashMap iteration, not insertion. An empty
     * map gives "", and a null key or value makes the encoder throw.
     */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Blocks until the whole response is read, so it must run off the main thread. Form parameters
     * win over JSON when both are given, and with neither it sends a GET.
     */
    public static ReturnValue getResponseOfURL(String _url, HashMap<String, String> _postDataParams, JSONObject _json) {
        ReturnValue retVal = new ReturnValue();
        CoreLibrary cl = new CoreLibrary();

        try {
            URL myURL = new URL(_url);

            HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setUseCaches(false);

            try {
                // The default locale en_US is sent as "en-US", and Accept-Language as
                // "en-US,en;q=0.5".
                myURLConnection.setRequestProperty("Content-Language", Locale.getDefault().toString().replace("_", "-"));
                myURLConnection.setRequestProperty("Accept-Language", Locale.getDefault().toString().replace("_", "-") + "," + Locale.getDefault().getLanguage() + ";q=0.5");

                if (_postDataParams != null) {
                    myURLConnection.setDoInput(true);
                    myURLConnection.setDoOutput(true);
                    myURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    myURLConnection.setRequestMethod("POST");

                    OutputStream os = myURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(getPostDataString(_postDataParams));
                    writer.flush();
                    writer.close();
                    os.close();
                } else if (_json != null) {
                    myURLConnection.setDoInput(true);
                    myURLConnection.setDoOutput(true);
                    myURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    myURLConnection.setRequestMethod("POST");

                    OutputStream os = myURLConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(_json.toString());
                    writer.flush();
                    writer.close();
                    os.close();
                } else {
                    myURLConnection.setRequestMethod("GET");
                }

                // Reading the response code is what sends the request and waits for the reply.
                int responseCode = myURLConnection.getResponseCode();
                String responseMsg = myURLConnection.getResponseMessage();

                if (responseCode == HttpURLConnection.HTTP_OK) {

                    if (!myURL.getHost().replace("www.", "").equals(myURLConnection.getURL().getHost().replace("www.", "")))
                        retVal = new ReturnValue(false, "redirected");
                    else {
                        InputStream in = new BufferedInputStream(myURLConnection.getInputStream());

                        String result = cl.convertStreamToString(in);

                        retVal = new ReturnValue(result);
                    }
                } else {
                    // Any status other than 200 fails with the server's status text, and the body
                    // is not read.
                    retVal = new ReturnValue(false, "BUG:" + responseMsg);
                }

            } catch (Exception e) {
                retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
            } finally {
                // Runs on both success and failure, so the connection is always released.
                myURLConnection.disconnect();
            }
        } catch (Exception e) {
            // Catches failures from building the URL or opening the connection, before the inner
            // block and its disconnect exist.
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

        return retVal;
    }

    /**
     * Decrypts only a successful body. The flag must not be null, because unboxing it throws
     * outside any catch.
     */
    public static ReturnValue getResponseOfURL(String _url, HashMap<String, String> _postDataParams, JSONObject _json, Boolean _isDecryptReturnValue) {
        ReturnValue rt = getResponseOfURL(_url, _postDataParams, _json);

        if (rt.isSucceed && _isDecryptReturnValue) {
            CoreLibrary cl = new CoreLibrary();
            rt.value = cl.getDecryptedStr(rt.value);
        }

        return rt;
    }

    public static ReturnValue getResponseOfURL(String _url, HashMap<String, String> _postDataParams) {
        return getResponseOfURL(_url, _postDataParams, null, false);
    }

    /**
     * Goes straight to the three-argument form, so JSON replies here are never decrypted.
     */
    public static ReturnValue getResponseOfURL(String _url, JSONObject _json) {
        return getResponseOfURL(_url, null, _json);
    }

    public static ReturnValue getResponseOfURL(String _url, HashMap<String, String> _postDataParams, Boolean _isDecryptReturnValue) {
        return getResponseOfURL(_url, _postDataParams, null, _isDecryptReturnValue);
    }

    public static ReturnValue getResponseOfURL(String _url, JSONObject _json, Boolean _isDecryptReturnValue) {
        return getResponseOfURL(_url, null, _json, _isDecryptReturnValue);
    }

    public static ReturnValue getResponseOfURL(String _url, Boolean _isDecryptReturnValue) {
        return getResponseOfURL(_url, null, null, _isDecryptReturnValue);
    }

    public static ReturnValue getResponseOfURL(String _url) {
        return getResponseOfURL(_url, null, null, false);
    }

}
