/*
 * Records a customer's answer to one task as an XML file,
 * TaskOfCustomer-<customerCode>-<taskOfCustomerID>, under MyApp.pathOfToCore. isAlreadyAnswered
 * counts the task as answered when either that file or its T- prefixed form exists.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TaskOfCustomer implements Serializable {
    public String customerCode = "";
    public String taskOfCustomerID = "";
    public String taskTitle = "";
    public String taskDetail = "";

    public static boolean isAlreadyAnswered(String _customerCode, String _taskOfCustomerID) {
        FileUtilities fileUtilities = new FileUtilities();
        return fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "TaskOfCustomer-" + _customerCode + "-" + _taskOfCustomerID + ".xml")
                || fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "T-TaskOfCustomer-" + _customerCode + "-" + _taskOfCustomerID + ".xml");
    }//check is this task answered before or not?

    /**
     * Writes the customer code, the task ID, the answer text and the current date-time. The name
     * pairs customer and task, so saving again for the same pair targets the same file. Exceptions
     * are returned as a failed ReturnValue with a BUG: prefix and the stack trace.
     */
    public static ReturnValue saveAnswer(String _customerCode, String _taskOfCustomerID, String _answer) {
        ReturnValue retVal;
        XMLLibrary xmlLibrary = new XMLLibrary();
        CoreLibrary coreLibrary = new CoreLibrary();

        try {
            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "taskOfCustomer");

            xmlLibrary.createElement(doc, rootElement, "customerCode", _customerCode);
            xmlLibrary.createElement(doc, rootElement, "taskOfCustomerID", _taskOfCustomerID);
            xmlLibrary.createElement(doc, rootElement, "answer", _answer);
            xmlLibrary.createElement(doc, rootElement, "answerDate", coreLibrary.getCurrentDateTimeString());

            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "TaskOfCustomer-" + _customerCode + "-" + _taskOfCustomerID, true);
            retVal = new ReturnValue("Completed");

        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

        return retVal;
    } //save answer of a task of customer to xml

}
