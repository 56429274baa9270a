/*
 * Keeps a customer task and moves it between XML files in MyApp.pathOfToCore and the SQLite store.
 * saveCustomerTask writes a pending "TaskFromMobile-" file. getCustomerTask reads a task back by
 * ID: it tries the pending file first, then the "T-" file, and finally SQLite. getCustomerTasks
 * finds a customer's task files by name and adds the SQLite rows after them. The answered flag in
 * getSubRecord depends only on whether either file exists.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CustomerTask implements Serializable {
    /**
     * Set to true only by getCustomerTask, when the task is loaded from a "T-" file.
     */
    public boolean isReadOnly = false;
    public String taskOfCustomerID = "";
    public String taskTitle = "";
    public String taskDetail = "";
    public String customerCode = "";
    public String taskDate = "";
    public String isCustomer = "";
    CoreLibrary cl = new CoreLibrary();
    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();
    /**
     * The row title is built from taskTitle plus the answered flag, which comes from the files on
     * disk rather than from any field.
     */
    public SubRecord getSubRecord() {
        return new SubRecord(taskOfCustomerID,
                cl.getTitleString(taskTitle, isAlreadyAnswered(customerCode, taskOfCustomerID)),
                R.drawable.button_saved_customer_task);
    }

    /**
     * A task counts as answered if either its pending file or its "T-" file exists, under the
     * name saveCustomerTask writes.
     */
    public static boolean isAlreadyAnswered(String _customerCode, String _taskOfCustomerID) {
        FileUtilities fu = new FileUtilities();
        String filePathTask = MyApp.pathOfToCore + File.separator + "TaskFromMobile-" + _taskOfCustomerID + ".xml";
        String filePathCompletedTask = MyApp.pathOfToCore + File.separator + "T-TaskFromMobile-" + _taskOfCustomerID + ".xml";
        return fu.isExist(filePathTask) || fu.isExist(filePathCompletedTask);
    }

    /**
     * The ID is customerCode, a dash, then the machine stamp of taskDate, so a file name carries
     * "-<customerCode>-", which the getCustomerTasks filter depends on.
     */
    public void generateTaskOfCustomerID() {
        taskOfCustomerID = customerCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(taskDate));
    }

    public CustomerTask getCustomerTask(String _taskOfCustomerID) {
        // The literal text "null" is treated as missing too, so all three cases return an empty
        // task with blank fields.
        if (_taskOfCustomerID == null || _taskOfCustomerID.isEmpty() || _taskOfCustomerID.equals("null")) {
            return new CustomerTask();
        } else {
            CustomerTask customerTask = new CustomerTask();
            String filePath;
            // The pending file wins when both files exist, and the result then stays editable.
            if (fu.isExist(MyApp.pathOfToCore + File.separator + "TaskFromMobile-" + _taskOfCustomerID + ".xml")) {
                filePath = MyApp.pathOfToCore + File.separator + "TaskFromMobile-" + _taskOfCustomerID + ".xml";
            } else if (fu.isExist(MyApp.pathOfToCore + File.separator + "T-TaskFromMobile-" + _taskOfCustomerID + ".xml")) {
                filePath = MyApp.pathOfToCore + File.separator + "T-TaskFromMobile-" + _taskOfCustomerID + ".xml";
                customerTask.isReadOnly = true;
            } else {
                // A task with no file on disk comes from SQLite, so the XML parsing below is
                // skipped.
                return MyApp.getSQLite().getCustomerTaskByTaskID(_taskOfCustomerID);
            }

            Document doc = xl.getDomElement(filePath);
            Element root = doc.getDocumentElement();
            customerTask.taskOfCustomerID = xl.getValue(root, "taskOfCustomerID");
            customerTask.taskTitle = xl.getValue(root, "taskTitle");
            customerTask.taskDetail = xl.getValue(root, "taskDetail");
            customerTask.customerCode = xl.getValue(root, "customerCode");
            customerTask.taskDate = xl.getValue(root, "taskDate");
            customerTask.isCustomer = xl.getValue(root, "isCustomer");

            return customerTask;
        }
    }

    public List<CustomerTask> getCustomerTasks(String _customerCode) {
        List<CustomerTask> customerTask = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                // The ".xml" check is a contains test, not an ends-with test. Customer code "C7"
                // matches "TaskFromMobile-C7-<stamp>.xml" but not
                // "TaskFromMobile-C70-<stamp>.xml".
                if ((filename.startsWith("TaskFromMobile-") || filename.startsWith("T-TaskFromMobile-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-")) {
                    // "T-TaskFromMobile-" must be removed first; if the shorter prefix were
                    // removed first, "T-C7-<stamp>" would remain.
                    String taskOfCustomerID = filename.replace("T-TaskFromMobile-", "").replace("TaskFromMobile-", "").replace(".xml","");
                    customerTask.add(getCustomerTask(taskOfCustomerID));
                }
            }
        }
        // Database tasks go after every file-based task, and they are not checked for duplicates
        // against them.
        List<CustomerTask> fromCoreTask = MyApp.getSQLite().getCustomerTaskCustomerCode(_customerCode);
        customerTask.addAll(fromCoreTask);
        return customerTask;
    }

    public ReturnValue saveCustomerTask() {
        ReturnValue retVal;
        try {
            Document doc = xl.createDocument();
            // The ID is only generated when blank, so saving a loaded task again overwrites its
            // existing file instead of making a new one.
            if (taskOfCustomerID.isEmpty()) {
                generateTaskOfCustomerID();
            }
            Element rootElement = xl.createElement(doc, doc, "taskFromMobile");
            xl.createElement(doc, rootElement, "taskOfCustomerID", taskOfCustomerID);
            xl.createElement(doc, rootElement, "customerCode", customerCode);
            xl.createElement(doc, rootElement, "taskTitle", taskTitle);
            xl.createElement(doc, rootElement, "taskDetail", taskDetail);
            xl.createElement(doc, rootElement, "taskDate", taskDate);
            xl.createElement(doc, rootElement, "isCustomer", isCustomer);
            // The file always gets the pending prefix, even for a task that was loaded from a "T-"
            // file.
            xl.saveDocument(doc, MyApp.pathOfToCore, "TaskFromMobile-" + taskOfCustomerID, true);
            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            // Failures are returned as a failed ReturnValue carrying the stack trace, not thrown
            // to the caller.
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

        return retVal;
    }
    public ReturnValue deleteCustomerTask() {
        try {
            // Only the pending file is deleted; a "T-" file or a SQLite row for the same ID is
            // left in place.
            String pathOfTaskFile = MyApp.pathOfToCore + File.separator + "TaskFromMobile-"
                    + taskOfCustomerID + ".xml";
            FileUtilities fu = new FileUtilities();
            fu.delete(pathOfTaskFile);
            return new ReturnValue(cl.getStrByID(R.string.task_of_customer_deleted));
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }
}
