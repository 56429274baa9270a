/*
 * Loads, lists, saves and deletes a customer's sales opportunities. A read tries the writable XML
 * file first, then the read-only "T-" file, then SQLite. A save always writes the writable file,
 * so editing a "T-" or SQLite opportunity creates a file that wins on the next read. Deletion
 * removes the dependent attachments and activity records before the file. The element names in
 * saveOpportunity and getOpportunity must stay in step.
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
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A sales opportunity of a customer, kept as an "Opportunity-" or "T-Opportunity-" XML file under
 * pathOfToCore, or held in SQLite.
 */
public class Opportunity implements Serializable {
    /**
     * Used only to turn insertDate into the machine time inside the generated code.
     */
    CoreLibrary cl = new CoreLibrary();

    /**
     * Set for opportunities read from a "T-Opportunity-" file or from SQLite.
     */
    public boolean isReadOnly = false;

    public String opportunityCode = "";
    public String customerCode = "";
    public String customerName = "";
    /**
     * "1" for a customer, "0" for a lead.
     */
    public String isCustomer = "";
    public String opportunityTitle = "";
    public String opportunityDescription = "";
    /**
     * The lookUpCode of an opportunityStatus lookup.
     */
    public String opportunityStatus = "";
    /**
     * A 0-5 rating kept as number text, e.g. "3.5".
     */
    public String successRate = "";
    public String forecastAmount = "";
    public String estimatedClosedDate = "";
    public String insertDate = "";

    /**
     * getOpportunity builds a fresh Opportunity for its result but parses with this instance's
     * helpers.
     */
    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();

    /**
     * Builds "<customerCode>-<machine time of insertDate>", so the file name carries the customer
     * code between dashes like the other records of a customer.
     */
    public void generateOpportunityCode() {
        // insertDate must be set first. For customer "C12" this gives "C12-<time>", and the saved
        // file "Opportunity-C12-<time>.xml" then contains "-C12-", which is what getOpportunities
        // matches on.
        this.opportunityCode = this.customerCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(this.insertDate));
    }

    /**
     * Null, empty or "null" gives a blank Opportunity. Lookup order is the writable file, then the
     * read-only "T-" file, then SQLite, whose result is returned as is (blank when unknown).
     */
    public Opportunity getOpportunity(String _opportunityCode) {
        // The literal text "null" counts as no code, just like null or an empty string.
        if (_opportunityCode == null || _opportunityCode.isEmpty() || _opportunityCode.equals("null")) {
            return new Opportunity();
        }

        Opportunity opportunity = new Opportunity();

        String filePath;
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "Opportunity-" + _opportunityCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "Opportunity-" + _opportunityCode + ".xml";
        }
        else if (fu.isExist(MyApp.pathOfToCore + File.separator + "T-Opportunity-" + _opportunityCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "T-Opportunity-" + _opportunityCode + ".xml";
            // Only the file branches set this flag here. An opportunity from SQLite comes back
            // exactly as the helper built it.
            opportunity.isReadOnly = true;
        }
        else
        {
            // This returns early, so the XML parsing below runs only when one of the two files
            // exists.
            return MyApp.getSQLite().getOpportunitiesByOpportunityCode(_opportunityCode);
        }
        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();
        // These element names must match the ones written in saveOpportunity. Renaming one on only
        // one side makes that field read back as whatever getValue gives for a missing element.
        opportunity.opportunityCode = xl.getValue(root, "opportunityCode");
        opportunity.customerCode = xl.getValue(root, "customerCode");
        opportunity.customerName = xl.getValue(root, "customerName");
        opportunity.isCustomer = xl.getValue(root, "isCustomer");
        opportunity.opportunityTitle = xl.getValue(root, "opportunityTitle");
        opportunity.opportunityDescription = xl.getValue(root, "opportunityDescription");
        opportunity.opportunityStatus = xl.getValue(root, "opportunityStatus");
        opportunity.successRate = xl.getValue(root, "successRate");
        opportunity.forecastAmount = xl.getValue(root, "forecastAmount");
        opportunity.estimatedClosedDate = xl.getValue(root, "estimatedClosedDate");
        opportunity.insertDate = xl.getValue(root, "insertDate");

        return opportunity;
    }

    /**
     * Matches files containing "-<customerCode>-", as Case.getCases does, then appends the SQLite
     * opportunities. The two sources are not de-duplicated.
     */
    public List<Opportunity> getOpportunities(String _customerCode) {
        List<Opportunity> opportunities = new ArrayList<>();
        // list() returns null when the folder is missing or unreadable. In that case only the
        // SQLite rows are returned.
        String[] children = new File(MyApp.pathOfToCore).list();
        if (children != null) {
            for (String filename : children) {
                // The dashes keep customer "C1" from matching "Opportunity-C12-<time>.xml".
                // "T-Opportunity-" is stripped before "Opportunity-" because the second is inside
                // the first; the other order would leave "T-" in the code.
                if ((filename.startsWith("Opportunity-") || filename.startsWith("T-Opportunity-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-"))
                    opportunities.add(getOpportunity(filename.replace("T-Opportunity-", "").replace("Opportunity-", "").replace(".xml", "")));
            }
        }
        // SQLite rows always come after the file rows.
        opportunities.addAll(MyApp.getSQLite().getOpportunitiesByCustomerCode(_customerCode));
        return opportunities;
    }

    /**
     * A code is generated only when it is empty and is kept in this object, so the caller can
     * reload by it and saving again writes the same file.
     */
    public ReturnValue saveOpportunity() {
        try {
            // An existing code is kept, so saving a loaded opportunity overwrites its own file.
            if (this.opportunityCode == null || this.opportunityCode.isEmpty())
                this.generateOpportunityCode();

            Document doc = this.xl.createDocument();
            Element rootElement = this.xl.createElement(doc, doc, "opportunity");

            // The code is written both as an attribute and as an element. getOpportunity reads
            // only the element.
            this.xl.createAttribute(doc, rootElement, "opportunityCode", this.opportunityCode);

            this.xl.createElement(doc, rootElement, "opportunityCode", this.opportunityCode);
            this.xl.createElement(doc, rootElement, "customerCode", this.customerCode);
            this.xl.createElement(doc, rootElement, "customerName", this.customerName);
            this.xl.createElement(doc, rootElement, "isCustomer", this.isCustomer);
            this.xl.createElement(doc, rootElement, "opportunityTitle", this.opportunityTitle);
            this.xl.createElement(doc, rootElement, "opportunityDescription", this.opportunityDescription);
            this.xl.createElement(doc, rootElement, "opportunityStatus", this.opportunityStatus);
            this.xl.createElement(doc, rootElement, "successRate", this.successRate);
            this.xl.createElement(doc, rootElement, "forecastAmount", this.forecastAmount);
            this.xl.createElement(doc, rootElement, "estimatedClosedDate", this.estimatedClosedDate);
            this.xl.createElement(doc, rootElement, "insertDate", this.insertDate);

            this.xl.saveDocument(doc, MyApp.pathOfToCore, "Opportunity-" + this.opportunityCode, true);

            return new ReturnValue("Completed");
        } catch (Exception e) {
            // Failures are returned, not thrown, as an unsuccessful ReturnValue whose message is
            // "BUG:" followed by the stack text.
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Removes the opportunity's attachments and activity records before its own file. Only the
     * writable "Opportunity-" file is deleted, so a "T-Opportunity-" copy stays.
     */
    public ReturnValue deleteOpportunity() {
        try {
            // The attachment result is not checked. A failure deleting activity records stops the
            // method before the file is removed, so the opportunity still exists.
            Attachment.deleteAttachment("opportunity", this.opportunityCode);
            ReturnValue rvActivities = ActivityRecord.deleteActivityRecord("opportunity", this.opportunityCode);
            if (!rvActivities.isSucceed)
                return rvActivities;

            // Only the writable file is deleted, so getOpportunity can still find a remaining "T-"
            // copy or the SQLite row.
            fu.delete(MyApp.pathOfToCore + File.separator + "Opportunity-" + this.opportunityCode + ".xml");

            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }
}
