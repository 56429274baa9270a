/*
 * Models a case attached to a parent record and stores each one as an XML file in
 * MyApp.pathOfToCore. Files prefixed "T-" load as read-only, and a case found in neither kind of
 * file is read from SQLite. getCases merges the disk files matching a customer code with the
 * SQLite rows for it. deleteCase removes a case's attachments and activity records before deleting
 * its own file.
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

public class Case implements Serializable {
    CoreLibrary cl = new CoreLibrary();

    /**
     * Set by getCase for a "T-Case-" file and passed to getTitleString in getSubRecord.
     */
    public boolean isReadOnly=false;

    public String caseCode = "";
    public String caseTitle = "";
    public String caseDescription = "";
    public String caseType = "";
    public String parentCode = "";
    public String isCustomer = "";
    public String insertDate = "";

    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();

    /**
     * The title joins caseTitle and a readable form of insertDate with " : "; the row is keyed by
     * caseCode.
     */
    public SubRecord getSubRecord() {
        return new SubRecord(this.caseCode, cl.getTitleString(this.caseTitle + " : " + cl.getReadableTimeString(cl.getDateTime(this.insertDate)),isReadOnly), R.drawable.button_saved_event);
    }

    /**
     * The code is parentCode followed by a stamp from insertDate, so parent "C1" gives
     * "C1-<stamp>". getCases finds the saved file "Case-C1-<stamp>" by the "-C1-" in its name.
     */
    public void generateCaseCode() {
        this.caseCode = this.parentCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(this.insertDate));
    }

    /**
     * Null, empty or the literal "null" gives a blank Case. The plain "Case-" file takes priority
     * over the "T-Case-" one. When neither exists, the case comes from SQLite and this method does
     * not set isReadOnly.
     */
    public Case getCase(String _caseCode) {
        if (_caseCode == null || _caseCode.isEmpty() || _caseCode.equals("null")) {
            return new Case();
        }

        Case _case = new Case();


        String filePath = "";
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "Case-" + _caseCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "Case-" + _caseCode + ".xml";
        }
        else if (fu.isExist(MyApp.pathOfToCore + File.separator + "T-Case-" + _caseCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "T-Case-" + _caseCode + ".xml";
            _case.isReadOnly=true;
        }
        else
        {
            return MyApp.getSQLite().getCaseByCaseCode(_caseCode);
        }
        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();
        _case.caseCode = xl.getValue(root, "caseCode");
        _case.caseTitle = xl.getValue(root, "caseTitle");
        _case.caseDescription = xl.getValue(root, "caseDescription");
        _case.isCustomer = xl.getValue(root, "isCustomer");


        _case.caseType = xl.getValue(root, "caseType");
        _case.parentCode = xl.getValue(root, "parentCode");
        _case.isCustomer = xl.getValue(root, "isCustomer");
        _case.insertDate = xl.getValue(root, "insertDate");

        return _case;
    }

    /**
     * Loads each disk case whose file name contains "-<customerCode>-", then appends the SQLite
     * cases for the same code without removing duplicates.
     */
    public List<Case> getCases(String _customerCode) {
        List<Case> cases = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if (
                        (filename.startsWith("Case-") || filename.startsWith("T-Case-"))
                                && filename.contains(".xml")
                                && (filename.contains("-" +_customerCode + "-"))

                ) {

                    // The "T-" prefix is stripped first, so "T-Case-C1-x.xml" yields "C1-x" and
                    // not "T-C1-x".
                    String caseCode = filename.replace("T-Case-", "").replace("Case-", "").replace(".xml", "");
                    cases.add(getCase(caseCode));
                }
            }
        }

        List<Case> fromCoreCase = MyApp.getSQLite().getCasesByCustomerCode(_customerCode);
        cases.addAll(fromCoreCase);

        return cases;

    }

    /**
     * Generates caseCode when it is empty and writes the fields under a "case" root. The file is
     * saved as "Case-<code>", the plain prefix getCase checks first. Errors come back as a failed
     * ReturnValue.
     */
    public ReturnValue saveCase() {
        try {
            if (this.caseCode.isEmpty())
                this.generateCaseCode();

            Document doc = this.xl.createDocument();
            Element rootElement = this.xl.createElement(doc, doc, "case");

            this.xl.createAttribute(doc, rootElement, "caseCode", this.caseCode);

            this.xl.createElement(doc, rootElement, "caseCode", this.caseCode);
            this.xl.createElement(doc, rootElement, "caseTitle", this.caseTitle);
            this.xl.createElement(doc, rootElement, "caseDescription", this.caseDescription);

            this.xl.createElement(doc, rootElement, "caseType", this.caseType);
            this.xl.createElement(doc, rootElement, "parentCode", this.parentCode);
            this.xl.createElement(doc, rootElement, "isCustomer", this.isCustomer);
            this.xl.createElement(doc, rootElement, "insertDate", this.insertDate);

            this.xl.saveDocument(doc, MyApp.pathOfToCore, "Case-" + this.caseCode, true);

            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Attachment.deleteAttachment reports its own errors by alert and returns nothing, so the
     * deletion goes on regardless. A failed activity delete returns early and leaves the case file
     * in place. Only the "Case-" file is removed, so a "T-Case-" file remains.
     */
    public ReturnValue deleteCase() {
        try {

            Attachment.deleteAttachment("case", this.caseCode);
            ReturnValue rvActivities = ActivityRecord.deleteActivityRecord("case", this.caseCode);
            if (!rvActivities.isSucceed)
                return rvActivities;

            String pathOfCaseFile = MyApp.pathOfToCore + File.separator + "Case-" + this.caseCode + ".xml";
            FileUtilities fu = new FileUtilities();

            fu.delete(pathOfCaseFile);

            return new ReturnValue(cl.getStrByID(R.string.case_deleted));
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }
}
