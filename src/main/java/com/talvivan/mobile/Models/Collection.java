/*
 * Models one payment collection for a customer and keeps it as an XML file named
 * "Collection-<code>.xml" in MyApp.pathOfToCore, next to a possible "T-Collection-<code>.xml"
 * copy. getCollection reads a record back, preferring the plain file and marking a T- copy
 * read-only. getCollections scans the folder to rebuild every record of one customer.
 * saveCollection writes the fields, and deleteCollection removes the plain file; both report the
 * outcome as a ReturnValue instead of throwing. Because the file name comes from collectionCode,
 * generateCollectionCode must run after customerCode and collectionDate are set and before saving.
 * printNow turns the record into printer label text for two copies.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyPrinter;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Collection implements Serializable {
    /**
     * Must stay declared above the date fields, since their initializers call it; moved below
     * them, it would still be null when they run and construction would fail.
     */
    CoreLibrary cl = new CoreLibrary();

    /**
     * Set only by getCollection when the record comes from a T- file; getSubRecord passes it on to
     * both title strings.
     */
    public  boolean isReadOnly=false;

    public String collectionCode = "";
    public String customerCode = "";
    public String customerName = "";
    /**
     * New records start as this type key; printNow maps the key to display text through the
     * collection type list.
     */
    public String collectionType = "CASH";
    public String amount = "";
    /**
     * A new object is stamped with the current time, so getCollections and generateCollectionCode
     * work even before the user picks a date.
     */
    public String collectionDate = cl.getCurrentDateTimeString();
    public String description = "";
    public String chequeNo = "";
    public String promissoryNoteNo = "";
    public String creditCardNo = "";
    public String accountNo = "";
    public String receiptNo = "";
    public String corporation = "";
    public String bank = "";
    public String branch = "";
    public String termDate = cl.getCurrentDateReadableString();
    public String expireDate = cl.getCurrentDateReadableString();
    public String creditCardType = "";
    public String bankCode = "";
    public String isInRoute = "";

    UtilityLibrary ul = new UtilityLibrary();

    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();

    /**
     * Builds the list row for this record: the code, a title of the localized word for collection
     * plus the time of collectionDate, a line with the corrected and formatted amount, and the
     * saved-collection icon.
     */
    public SubRecord getSubRecord(){
        return new SubRecord(
                collectionCode,
                cl.getTitleString(cl.getStrByID(R.string.collection) + " : " + cl.getReadableTimeString(cl.getDateTime(this.collectionDate)),this.isReadOnly),
                cl.getTitleString(cl.getStrByID(R.string.total_with_money,cl.getFormattedStr(cl.getCorrectedDouble(this.amount))),this.isReadOnly),
                R.drawable.button_saved_collection
        );
    }

    /**
     * The customer code leads the result, and the machine form of the date follows a dash, so the
     * file name holds "-<customerCode>-"; getCollections matches on exactly that, and a code made
     * any other way would not be listed for its customer.
     */
    public void generateCollectionCode() {
        this.collectionCode = this.customerCode + "-" + cl.getDateTimeMachineString(cl.getDateTime(this.collectionDate));
    }


    public Collection getCollection(String _collectionCode) {

        // Null, empty or the literal text "null" give a blank new record rather than a file
        // lookup.
        if (_collectionCode == null || _collectionCode.isEmpty() || _collectionCode.equals("null")) return new Collection();
        Collection collection = new Collection();
        String filePath;
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "Collection-" + _collectionCode + ".xml")) {
            filePath= MyApp.pathOfToCore + File.separator + "Collection-" + _collectionCode + ".xml";
        }  else{// only the transferred copy exists, so it is shown read-only
            filePath= MyApp.pathOfToCore + File.separator + "T-Collection-" + _collectionCode + ".xml";
            collection.isReadOnly=true;
        }

        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();

        collection.collectionCode = xl.getValue(root, "collectionCode");
        collection.customerCode = xl.getValue(root, "customerCode");
        collection.customerName = xl.getValue(root, "customerName");
        collection.collectionType = xl.getValue(root, "collectionType");
        // Only the amount is normalized on load; every other field is copied as stored.
        collection.amount = cl.getCorrectedDoubleString(xl.getValue(root, "amount"));
        collection.collectionDate = xl.getValue(root, "collectionDate");
        collection.description = xl.getValue(root, "description");
        collection.chequeNo = xl.getValue(root, "chequeNo");
        collection.promissoryNoteNo = xl.getValue(root, "promissoryNoteNo");
        collection.creditCardNo = xl.getValue(root, "creditCardNo");
        collection.accountNo = xl.getValue(root, "accountNo");
        collection.receiptNo = xl.getValue(root, "receiptNo");
        collection.corporation = xl.getValue(root, "corporation");
        collection.bank = xl.getValue(root, "bank");
        collection.branch = xl.getValue(root, "branch");
        collection.termDate = xl.getValue(root, "termDate");
        collection.expireDate = xl.getValue(root, "expireDate");
        collection.creditCardType = xl.getValue(root, "creditCardType");
        collection.bankCode = xl.getValue(root, "bankCode");
        collection.isInRoute = xl.getValue(root, "isInRoute");

        return collection;

    }


    public List<Collection> getCollections(String _customerCode) {

        List<Collection> collections=new ArrayList<Collection>();
        // Lists file names only, without reading them; a missing or unreadable folder gives null
        // from list, which leaves the result empty.
        File dir = new File(MyApp.pathOfToCore);

        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {

                // Example: customer "C1" with a code "C1-<stamp>" is stored as
                // "Collection-C1-<stamp>.xml", which starts with the prefix, holds ".xml" and
                // holds "-C1-".
                if ((filename.startsWith("Collection-")||filename.startsWith("T-Collection-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-")
                        && !(filename.startsWith("T-") && new File(dir, filename.substring(2)).exists())) {
                    // Strips both prefixes and the extension to get back the code that
                    // getCollection expects.
                    String coCode=filename.replace("T-Collection-","").replace("Collection-","").replace(".xml","");
                    // Both copies of one code yield the same code, and getCollection always
                    // prefers the plain file. So when both exist, the T- copy is skipped above and
                    // the code is listed once.
                    collections.add(getCollection(coCode));
                }
            }
        }

        return collections;
    }

    public ReturnValue saveCollection(){

        ReturnValue retVal;

        try {
            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "collection");
            // The code is written twice, once as an attribute of the root and once as a child
            // element; getCollection reads only the element.
            xl.createAttribute(doc, rootElement, "collectionCode", collectionCode);
            xl.createElement(doc, rootElement, "collectionCode", collectionCode);
            xl.createElement(doc, rootElement, "customerCode", customerCode);
            xl.createElement(doc, rootElement, "customerName", customerName);
            xl.createElement(doc, rootElement, "collectionType", collectionType);
            xl.createElement(doc, rootElement, "amount", amount);
            xl.createElement(doc, rootElement, "collectionDate", collectionDate);
            xl.createElement(doc, rootElement, "description", description);
            xl.createElement(doc, rootElement, "chequeNo", chequeNo);
            xl.createElement(doc, rootElement, "promissoryNoteNo", promissoryNoteNo);
            xl.createElement(doc, rootElement, "creditCardNo", creditCardNo);
            xl.createElement(doc, rootElement, "accountNo", accountNo);
            xl.createElement(doc, rootElement, "receiptNo", receiptNo);
            xl.createElement(doc, rootElement, "corporation", corporation);
            xl.createElement(doc, rootElement, "bank", bank);
            xl.createElement(doc, rootElement, "branch", branch);
            xl.createElement(doc, rootElement, "termDate", termDate);
            xl.createElement(doc, rootElement, "expireDate", expireDate);
            xl.createElement(doc, rootElement, "creditCardType", creditCardType);
            xl.createElement(doc, rootElement, "bankCode", bankCode);
            xl.createElement(doc, rootElement, "isInRoute", isInRoute);
            // The name is built from collectionCode, so an empty or stale code saves under the
            // wrong name.
            xl.saveDocument(doc, MyApp.pathOfToCore, "Collection-" + collectionCode, true);
            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

        return retVal;
    }

    /**
     * Removes only the plain file; a T- copy of the same code is left in place, and getCollection
     * would then load it as read-only.
     */
    public ReturnValue deleteCollection() {


        try {
            String pathOfCollectionFile = MyApp.pathOfToCore + File.separator + "Collection-" + collectionCode + ".xml";
            FileUtilities fu = new FileUtilities();
            fu.delete(pathOfCollectionFile);

            return new ReturnValue(cl.getStrByID(R.string.collection_deleted));
        } catch (Exception e) {

            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }

    }

    public ReturnValue printNow() {

        String content;


        List<MyData> lstCollectionTypes = ul.getCollectionTypes();

        // Falls back to the raw key when no entry in the type list matches it.
        String collectionTypeText = collectionType;
        for (MyData md :
                lstCollectionTypes) {
            if (md.key.equals(collectionType)) {
                collectionTypeText = md.value;
                break;
            }
        }


        // Rows are placed at topMargin + rowHeight * n: row 1 at 86, row 8 at 268, and the
        // description text on row 9 at 294. Labels sit at x 10 and values at x 200.
        Integer topMargin = 60;
        Integer paperWidth = 575;
        Integer paperHeight = 400;
        Integer rowHeight =  26;
        content = "^XA^LRN^CI0^XZ\n^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n^XA";


        content += "^FO,"+topMargin+"^GB" + paperWidth + "," + paperHeight + ",1^FS";

        content +=  "^FT10," + (topMargin+rowHeight*1) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.collection_code) + "^FS";
        content += "^FT200," + (topMargin+rowHeight*1) + "^CI28^AZN,20,20^FD" + this.collectionCode + "^FS";

        content +=  "^FT10," + (topMargin+rowHeight*2) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.collector) + "^FS";
        content += "^FT200," + (topMargin+rowHeight*2) + "^CI28^AZN,20,20^FD" + MyApp.getString("userLongName", "") + "^FS";

        content += "^FT10," + (topMargin+rowHeight*3) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.customer) + "^FS";
        content +=  "^FT200," + (topMargin+rowHeight*3) + "^CI28^AZN,20,20^FD" + this.customerName + "^FS";

        content +=  "^FT10," + (topMargin+rowHeight*4) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.collection_date) + "^FS";
        content +=  "^FT200," + (topMargin+rowHeight*4) + "^CI28^AZN,20,20^FD" + this.collectionDate + "^FS";

        content +=  "^FT10," + (topMargin+rowHeight*5) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.collection_type) + "^FS";
        content +=  "^FT200," + (topMargin+rowHeight*5) + "^CI28^AZN,20,20^FD" + collectionTypeText + "^FS";

        content +=  "^FT10," + (topMargin+rowHeight*6) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.amount) + "^FS";
        content +=  "^FT200," + (topMargin+rowHeight*6) + "^CI28^AZN,20,20^FD" + cl.getCorrectedDoubleString(this.amount) + "^FS";

        content += "^FT10," + (topMargin+rowHeight*7) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.receipt_no) + "^FS";
        content +=  "^FT200," + (topMargin+rowHeight*7) + "^CI28^AZN,20,20^FD" + this.receiptNo + "^FS";

        content += "^FT10," + (topMargin+rowHeight*8) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.description) + "^FS";
        // The description gets its own row at the left edge, below its label rather than beside
        // it.
        content +=  "^FT10," + (topMargin+rowHeight*9) + "^CI28^AZN,20,20^FD" + this.description + "^FS";


        // Both copies share the same body; only the customer copy gets an extra line, and both are
        // closed the same way.
        String contentForMyCopy = content;
        String contentForCustomer = content;



        // Its height comes from paperHeight, not from the row grid: 400 + 30 = 430.
        contentForCustomer += "^FT10," + (paperHeight+30) + "^CI28^AZN,20,20^FD" + cl.getStrByID(R.string.copy_for_customer) + "^FS";

        contentForMyCopy+="PQ1^XZ";
        contentForCustomer+="PQ1^XZ";

        // The customer copy goes first, then the own copy, with the same paper size and the count
        // 1.
        return MyPrinter.printNow( contentForCustomer, contentForMyCopy, paperWidth, paperHeight, 1);
    }

}
