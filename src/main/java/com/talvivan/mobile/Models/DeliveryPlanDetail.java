/*
 * Holds one delivery plan detail, with its header fields and product lines, and keeps it as an XML
 * file in MyApp.pathOfToCore named DeliveryPlanDetail-<customerCode>-<planDetailID>.xml; a file
 * with the same name plus a "T-" prefix marks the record read-only. save checks each line against
 * remaining stock before writing the file, and getRecord and getAllRecords parse such files back.
 * checkSaveStatus then sets the two flags from which files exist for the key.
 * getDeliveryPlanRecords merges saved files with database rows and prefers the files. printNow
 * builds label-printer command text from the stored record and the database product list and hands
 * two copies to MyPrinter.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyPrinter;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeliveryPlanDetail {
    /**
     * Set only by checkSaveStatus, which makes it true when a "T-" file exists for this customer
     * and plan ID; save itself does not look at it.
     */
    public boolean isReadOnly = false;
    public boolean isExistSavedData = false;
    /**
     * "0" marks a record without an assigned ID; save replaces it before writing, and the value
     * becomes part of every file name for the record.
     */
    public String  planDetailID="0";
    public String  deliveryPlanType="";
    public String  planCode="";
    public String  systemCode="";
    public String receiptNo="";
    public String  customerCode="";
    public String  customerName="";
    public String  documentDate="";
    public String totalPrice="";
    public String totalPriceWithTaxRate="";
    public String  storageCode="";
    public String receiver="";
    public String deliveryDescription="";
    public String deliveryDate="";
    public String kilometer="";
    public String deliveryAddressName="";
    public String deliveryAddress="";
    public String deliveryCity  ="";
    public String deliveryState="";
    public String deliveryAddressID="";
    public String deliveryCityID  ="";
    public String deliveryStateID="";
    /**
     * Product lines that save writes under the products element and that getRecord and
     * getAllRecords fill again; save checks each one against stock.
     */
    public List<DeliveryPlanDetailProduct> listProduct = new ArrayList<DeliveryPlanDetailProduct>();
    /**
     * Helper instances are created per object; the static methods below create their own.
     */
    CoreLibrary cl = new CoreLibrary();
    XMLLibrary xl  = new XMLLibrary();
    FileUtilities fu = new FileUtilities();

    /**
     * Returns one record for the customer and plan: the saved file when one matches, otherwise a
     * database row for _planDetailID that no saved file covers.
     */
    public static DeliveryPlanDetail getDeliveryPlanRecords(String _customerCode,String _planDetailID){
        List<DeliveryPlanDetail> listOnDB    = MyApp.getSQLite().getDeliveryPlanMainRecords(_planDetailID);
        List<DeliveryPlanDetail> listReturn  = new ArrayList<DeliveryPlanDetail>();
        List<DeliveryPlanDetail> listSaved   = new ArrayList<DeliveryPlanDetail>();

        // Save edilenlerin getirilmesi döngüsü
        File dir     = new File(MyApp.pathOfToCore);
        // File.list returns null when the directory is missing or cannot be read, so the scan is
        // skipped and only database rows can be returned.
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if (filename.startsWith("DeliveryPlanDetail-") || filename.startsWith("T-DeliveryPlanDetail-")){
                    // Only this customer's file of this very plan matches, with either prefix.
                    // Each hit is loaded through getRecord with the requested codes, so the
                    // editable file wins over the "T-" file.
                    if (filename.endsWith("DeliveryPlanDetail-"+_customerCode+"-"+_planDetailID+".xml")){
                        DeliveryPlanDetail planDetail = new DeliveryPlanDetail();
                        planDetail.customerCode = _customerCode;
                        planDetail.planDetailID = _planDetailID;
                        // getRecord returns a new object filled from the file, so the object set
                        // up above only supplies the lookup key.
                        planDetail = planDetail.getRecord();
                        listSaved.add(planDetail);
                    }
                }
            }
        }
        // Save edilenlerin getirilmesi döngüsü sonu

        listReturn = listSaved;

        // Db deki listede olup, Save edilenlerde olmayanların ekleme döngüsü
        boolean isExist = false;
        // listReturn is the same list object as listSaved, so each database row added here is also
        // compared against later rows; a row whose customer and plan ID match a saved file or an
        // earlier row is dropped. Saved files stay at the front, so the first element returned is
        // file-backed whenever a file matched; with no file and no row, get(0) throws
        // IndexOutOfBoundsException.
        for (DeliveryPlanDetail item : listOnDB){
            isExist = false;
            for (DeliveryPlanDetail itemSaved : listSaved){
                if ((item.customerCode.equals(itemSaved.customerCode))&&(item.planDetailID.equals(itemSaved.planDetailID))) {
                    isExist = true;
                    break;
                }
            }
            if (isExist==false){
                listReturn.add(item);
            }
        }
        //// Db deki listede olup, Save edilenlerde olmayanların ekleme döngüsü sonu

        return listReturn.get(0);
    }

    /**
     * Checks stock, then writes the whole record to the editable file, replacing any earlier save
     * of the same key; it reports errors through the ReturnValue instead of throwing.
     */
    public ReturnValue save() {
        ReturnValue retVal;
        try {

            // Each line's new quantity must fit in what is left after read-only plans: with
            // database stock 10 and read-only lines totalling 7, the remaining stock is 3, so a
            // new quantity of 4 is rejected.
            for (DeliveryPlanDetailProduct item : listProduct) {
                double remainingQuantity = DeliveryPlanDetailProduct.getRemainingStock(item.productCode, this.storageCode);
                // The check returns before any XML is built, so a rejected save leaves the files
                // on disk unchanged.
                if (remainingQuantity < cl.getCorrectedDouble(item.productNewQuantity)) {
                    return new ReturnValue(false, MyApp.resources.getString(R.string.there_is_not_enough_stock));
                }
            }

            // A new record takes "-" plus its systemCode as its ID; for example, systemCode A17
            // with customer C1 gives the file DeliveryPlanDetail-C1--A17.xml. The field is changed
            // on this object, so a second save writes to the same file.
            if ("0".equals(planDetailID))
                planDetailID = "-"+this.systemCode;

            Document doc          = xl.createDocument();
            Element rootElement   = xl.createElement(doc,doc,"deliveryPlanDetail");
            xl.createAttribute(doc,rootElement,"systemCode",this.systemCode);

            xl.createElement(doc,rootElement,"planDetailID",this.planDetailID);
            xl.createElement(doc,rootElement,"deliveryPlanType",this.deliveryPlanType);
            xl.createElement(doc,rootElement,"planCode",this.planCode);

            xl.createElement(doc,rootElement,"systemCode",this.systemCode);
            xl.createElement(doc,rootElement,"receiptNo",this.receiptNo);
            xl.createElement(doc,rootElement,"receiver",this.receiver);
            xl.createElement(doc,rootElement,"customerCode",this.customerCode);
            xl.createElement(doc,rootElement,"customerName",this.customerName);
            xl.createElement(doc,rootElement,"documentDate",this.documentDate);
            xl.createElement(doc,rootElement,"deliveryDescription",this.deliveryDescription);
            xl.createElement(doc,rootElement,"deliveryDate",this.deliveryDate);
            xl.createElement(doc,rootElement,"totalPrice",this.totalPrice);
            xl.createElement(doc,rootElement,"totalPriceWithTaxRate",this.totalPriceWithTaxRate);
            xl.createElement(doc,rootElement,"storageCode",this.storageCode);
            xl.createElement(doc,rootElement,"kilometer",this.kilometer);
            xl.createElement(doc,rootElement,"deliveryCity",this.deliveryCity);
            xl.createElement(doc,rootElement,"deliveryState",this.deliveryState);

            xl.createElement(doc,rootElement,"deliveryCityID",this.deliveryCityID);
            xl.createElement(doc,rootElement,"deliveryStateID",this.deliveryStateID);
            xl.createElement(doc,rootElement,"deliveryAddress",this.deliveryAddress);
            xl.createElement(doc,rootElement,"deliveryAddressID",this.deliveryAddressID);
            xl.createElement(doc,rootElement,"deliveryAddressName",this.deliveryAddressName);

            // Each product element repeats the header's planDetailID, planCode and type, stores
            // receiptNo as recordCode and also carries productCode as an attribute; readers walk
            // these children in order.
            Element productsElement = xl.createElement(doc,rootElement,"products");
            Element productElement;
            for (DeliveryPlanDetailProduct product : this.listProduct){
                productElement = xl.createElement(doc,productsElement,"product");
                xl.createAttribute(doc,productElement,"productCode",product.productCode);
                xl.createElement(doc,productElement,"planDetailID",this.planDetailID);
                xl.createElement(doc,productElement,"planCode",this.planCode);
                xl.createElement(doc,productElement,"deliveryPlanType",this.deliveryPlanType);
                xl.createElement(doc,productElement,"recordCode",this.receiptNo);

                xl.createElement(doc,productElement,"productCode",product.productCode);
                xl.createElement(doc,productElement,"detailID",product.detailID);
                xl.createElement(doc,productElement,"productName",product.productName);
                xl.createElement(doc,productElement,"productQuantity",product.productQuantity);
                xl.createElement(doc,productElement,"productNewQuantity",product.productNewQuantity);
                xl.createElement(doc,productElement,"productUnitCode",product.productUnitCode);
                xl.createElement(doc,productElement,"productUnitName",product.productUnitName);
            }
            // The name matches what delete, getRecord and checkSaveStatus look up once they add
            // .xml.
            xl.saveDocument(doc , MyApp.pathOfToCore , "DeliveryPlanDetail-"+this.customerCode+"-"+this.planDetailID , true);
            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            // Any exception, including a failed write, becomes a failed result whose message is
            // "BUG:" followed by the stack trace text.
            retVal = new ReturnValue(false,"BUG:"+ MyLog.stack2string(e));
        }
        return retVal;
    }

    /**
     * Removes only the editable file; a "T-" file for the same key stays, so a read-only record
     * survives and still reports isReadOnly on the next check.
     */
    public ReturnValue delete() {
        try {
            String pathOfFile = MyApp.pathOfToCore + File.separator + "DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+".xml";
            FileUtilities fu = new FileUtilities();
            fu.delete(pathOfFile);
            return new ReturnValue(cl.getStrByID(R.string.record_deleted_successfully));
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Uses only this object's customerCode and planDetailID as the key and returns a new object
     * filled from the file, leaving this one unchanged. The editable file is tried before the "T-"
     * file; with neither present, the result keeps its defaults (planDetailID "0", no products).
     */
    public DeliveryPlanDetail getRecord() {
        DeliveryPlanDetail item = new DeliveryPlanDetail();
        String filePath="";
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+".xml"))
            filePath = MyApp.pathOfToCore + File.separator + "DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+ ".xml";
        else if (fu.isExist(MyApp.pathOfToCore + File.separator + "T-DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+".xml"))
            filePath = MyApp.pathOfToCore + File.separator + "T-DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+ ".xml";

        if (filePath.isEmpty()==false){
            // The root is the deliveryPlanDetail element that save writes, and each value is read
            // from under it by tag name.
            Document doc = xl.getDomElement(filePath);
            Element root = doc.getDocumentElement();
            item.planDetailID                    = xl.getValue(root,"planDetailID");
            item.deliveryPlanType                = xl.getValue(root,"deliveryPlanType");
            item.planCode                        = xl.getValue(root,"planCode");

            item.systemCode            = xl.getValue(root,"systemCode");
            item.receiptNo            = xl.getValue(root,"receiptNo");
            item.receiver            = xl.getValue(root,"receiver");
            item.customerCode           = xl.getValue(root,"customerCode");
            item.customerName           = xl.getValue(root,"customerName");
            item.documentDate           = xl.getValue(root,"documentDate");
            item.deliveryDescription           = xl.getValue(root,"deliveryDescription");
            item.deliveryDate           = xl.getValue(root,"deliveryDate");
            item.totalPrice           = xl.getValue(root,"totalPrice");
            item.totalPriceWithTaxRate           = xl.getValue(root,"totalPriceWithTaxRate");
            item.storageCode           = xl.getValue(root,"storageCode");
            item.kilometer           = xl.getValue(root,"kilometer");
            item.deliveryAddressName           = xl.getValue(root,"deliveryAddressName");
            item.deliveryCity           = xl.getValue(root,"deliveryCity");
            item.deliveryState           = xl.getValue(root,"deliveryState");

            item.deliveryAddress           = xl.getValue(root,"deliveryAddress");
            item.deliveryAddressID           = xl.getValue(root,"deliveryAddressID");
            item.deliveryCityID           = xl.getValue(root,"deliveryCityID");
            item.deliveryStateID           = xl.getValue(root,"deliveryStateID");

            item.deliveryPlanType                = xl.getValue(root,"deliveryPlanType");

            DeliveryPlanDetailProduct detail;
            Element productsElements = xl.getFirstElementByTagName(root ,"products");
            // Walks the direct children of products and casts each one to Element, which holds for
            // files written by save because they contain only product elements; both quantities
            // are normalised through getCorrectedDoubleString.
            for (Element productElement=(Element)productsElements.getFirstChild() ; productElement != null ; productElement=(Element)productElement.getNextSibling()){
                detail=new DeliveryPlanDetailProduct();
                detail.planDetailID = xl.getValue(productElement,"planDetailID");
                detail.planCode = xl.getValue(productElement,"planCode");
                detail.deliveryPlanType = xl.getValue(productElement,"deliveryPlanType");
                detail.recordCode = xl.getValue(productElement,"recordCode");

                detail.detailID        = xl.getValue(productElement,"detailID");
                detail.productCode  = xl.getValue(productElement,"productCode");
                detail.productName  = xl.getValue(productElement,"productName");
                detail.productQuantity    = cl.getCorrectedDoubleString(xl.getValue(productElement,"productQuantity"));
                detail.productNewQuantity    = cl.getCorrectedDoubleString(xl.getValue(productElement,"productNewQuantity"));
                detail.productUnitCode    = xl.getValue(productElement,"productUnitCode");
                detail.productUnitName    = xl.getValue(productElement,"productUnitName");
                item.listProduct.add(detail);
            }
        }
        // The flags come from the customer code and plan ID read from the file, or from the empty
        // defaults when no file was found.
        item.checkSaveStatus();
        return item;
    }

    /**
     * Parses every file with either prefix whose name contains ".xml", so a plan that has both an
     * editable and a "T-" file yields two items. Unlike getRecord, it does not read kilometer or
     * the product detailID, so those keep their defaults.
     */
    public static List<DeliveryPlanDetail> getAllRecords() {
        XMLLibrary xl = new XMLLibrary();
        CoreLibrary cl = new CoreLibrary();
        List<DeliveryPlanDetail> listReturn = new ArrayList<DeliveryPlanDetail>();
        File dir     = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if (filename.startsWith("DeliveryPlanDetail-") || filename.startsWith("T-DeliveryPlanDetail-")){
                    if (filename.contains(".xml")){
                        String filePath = MyApp.pathOfToCore + File.separator + filename;
                        Document doc = xl.getDomElement(filePath);
                        Element root = doc.getDocumentElement();
                        DeliveryPlanDetail item = new DeliveryPlanDetail();
                        item.planDetailID                    = xl.getValue(root,"planDetailID");
                        item.deliveryPlanType                = xl.getValue(root,"deliveryPlanType");
                        item.planCode                        = xl.getValue(root,"planCode");

                        item.systemCode            = xl.getValue(root,"systemCode");
                        item.receiptNo            = xl.getValue(root,"receiptNo");
                        item.receiver            = xl.getValue(root,"receiver");
                        item.customerCode           = xl.getValue(root,"customerCode");
                        item.customerName           = xl.getValue(root,"customerName");
                        item.documentDate           = xl.getValue(root,"documentDate");
                        item.receiver           = xl.getValue(root,"receiver");
                        item.deliveryDescription           = xl.getValue(root,"deliveryDescription");
                        item.deliveryDate           = xl.getValue(root,"deliveryDate");
                        item.totalPrice           = xl.getValue(root,"totalPrice");
                        item.totalPriceWithTaxRate           = xl.getValue(root,"totalPriceWithTaxRate");
                        item.storageCode           = xl.getValue(root,"storageCode");
                        item.deliveryAddressName           = xl.getValue(root,"deliveryAddressName");
                        item.deliveryCity           = xl.getValue(root,"deliveryCity");
                        item.deliveryState           = xl.getValue(root,"deliveryState");
                        item.deliveryAddress           = xl.getValue(root,"deliveryAddress");
                        item.deliveryAddressID           = xl.getValue(root,"deliveryAddressID");
                        item.deliveryCityID           = xl.getValue(root,"deliveryCityID");
                        item.deliveryStateID           = xl.getValue(root,"deliveryStateID");

                        DeliveryPlanDetailProduct detail;
                        Element productsElements = xl.getFirstElementByTagName(root ,"products");
                        for (Element productElement=(Element)productsElements.getFirstChild() ; productElement != null ; productElement=(Element)productElement.getNextSibling()){
                            detail=new DeliveryPlanDetailProduct();
                            detail.planDetailID = xl.getValue(productElement,"planDetailID");
                            detail.planCode = xl.getValue(productElement,"planCode");
                            detail.deliveryPlanType = xl.getValue(productElement,"deliveryPlanType");
                            detail.recordCode = xl.getValue(productElement,"recordCode");

                            detail.productCode  = xl.getValue(productElement,"productCode");
                            detail.productName  = xl.getValue(productElement,"productName");
                            detail.productQuantity    = cl.getCorrectedDoubleString(xl.getValue(productElement,"productQuantity"));
                            detail.productNewQuantity    = cl.getCorrectedDoubleString(xl.getValue(productElement,"productNewQuantity"));
                            detail.productUnitCode    = xl.getValue(productElement,"productUnitCode");
                            detail.productUnitName    = xl.getValue(productElement,"productUnitName");
                            item.listProduct.add(detail);
                        }
                        // checkSaveStatus looks files up by key rather than by the file just
                        // parsed, so both items of such a pair come back read-only;
                        // getRemainingStock sums every read-only item.
                        item.checkSaveStatus();
                        listReturn.add(item);
                    }
                }
            }
        }
        return listReturn;
    }

    /**
     * The "T-" check runs second, so when both files exist the record ends up read-only. When
     * neither file exists, both flags keep their previous values, which are false on a new object.
     */
    public void checkSaveStatus(){
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+".xml")){
            isReadOnly = false;
            isExistSavedData = true;
        }
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "T-DeliveryPlanDetail-"+this.customerCode+ "-"+this.planDetailID+".xml")){
            isReadOnly = true;
            isExistSavedData = true;
        }
    }


    /**
     * Prints the records in list order and stops at the first failure, returning that result so
     * later records are not printed; an empty list returns success with "OK".
     */
    public static ReturnValue printAllNow(List<DeliveryPlanDetail> _listDeliveryPlanDetail) {
        for (DeliveryPlanDetail si : _listDeliveryPlanDetail) {
            ReturnValue rt = si.printNow();
            if (rt.isSucceed == false) {
                return rt;
            }
        }
        return new ReturnValue(true, "OK");
    }

    /**
     * Builds the label from three sources: the customer record, the database products for
     * systemCode and the saved file read through getRecord. The two strings passed to MyPrinter
     * differ only in the customer-copy line.
     */
    public ReturnValue printNow(){
        //initialize start
        Customer customer = new Customer();
        // The printed customer name comes from this lookup, not from this.customerName.
        Customer selectedCustomer = customer.getCustomer(this.customerCode,false);


        // Product rows come from the database by systemCode rather than from listProduct, while
        // the header values come from the saved file; if no file exists, those header fields print
        // empty.
        List<DeliveryPlanDetailProduct> productList = DeliveryPlanDetailProduct.getDeliveryPlanDetailProducts(this.systemCode);
        DeliveryPlanDetail item = this.getRecord();


        int    topMargin              = 60;
        int    paperWidth             = 575;
        int    paperHeight            = 500;
        int    rowHeight              = 26;
        // The height grows by one row per product plus two; with 3 products it is 500 + 5 * 26 =
        // 630.
        paperHeight = paperHeight + (productList.size()+2) * rowHeight;
        //initialize end

        //content define start
        StringBuilder content = new StringBuilder("^XA^LRN^CI0^XZ\n^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n^XA");
        // ^FO and ^FT place a field, ^GB draws a box of the given width and height with a 1-dot
        // border, and ^FD...^FS holds text; this first box frames the whole label.
        content.append("^FO,"+topMargin).append("^GB"+paperWidth+","+paperHeight+",1^FS"); //kenar çiz.

        // Header rows sit at topMargin + k * rowHeight for k = 1 to 8, with the label at x 10 and
        // the value at x 200; row 1 is at 60 + 26 = 86.
        content.append("^FT10,"+(topMargin+rowHeight)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.invoice_code)+"^FS");
        content.append("^FT200,"+(topMargin+rowHeight)).append("^CI28^AZN,20,20").append("^FD"+item.documentDate +"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.delivever)+"^FS");
        content.append("^FT200,"+(topMargin+rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD"+MyApp.getString("userLongName","")+"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.customer)+"^FS");
        content.append("^FT200,"+(topMargin+rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD"+selectedCustomer.customerName +"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.delivery_date)+"^FS");
        content.append("^FT200,"+(topMargin+rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD"+item.deliveryDate +"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.receiver)+"^FS");
        content.append("^FT200,"+(topMargin+rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD"+item.receiver +"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 6)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.description)+"^FS");
        // The description text goes on its own row at x 10 under its label instead of in the x 200
        // value column.
        content.append("^FT10,"+(topMargin+rowHeight * 7)).append("^CI28^AZN,20,20").append("^FD"+item.deliveryDescription +"^FS");

        content.append("^FT10,"+(topMargin+rowHeight * 8)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.products)+"^FS");

        // The product box starts at 60 + 55 + 10 * 26 = 375 and is (n + 1) rows tall, so it is 104
        // dots for 3 products.
        content.append("^FT5,"+(topMargin+55 + rowHeight * 10)).append("^GB"+(paperWidth-10)+","+((productList.size()+1)*rowHeight)+",1^FS");

        // The column titles on row 9 use the same x positions (15, 130, 280) as the product rows
        // below.
        content.append("^FT15,"+(topMargin+rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.quantity_title)+"^FS");
        content.append("^FT130,"+(topMargin+rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.product_code_title)+"^FS");
        content.append("^FT280,"+(topMargin+rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD"+cl.getStrByID(R.string.product_name_title)+"^FS");

        int i=0;

        String invoiceProductName;
        // Product i is printed on row i + 10, so the first one is at 60 + 260 = 320.
        for(DeliveryPlanDetailProduct detailItem:productList) {
            invoiceProductName = detailItem.productName;
            // Names longer than 20 characters are cut to their first 20 so they fit the column
            // that starts at x 280.
            if (invoiceProductName.length() > 20) {
                invoiceProductName = invoiceProductName.substring(0, 20);
            }
            content.append("^FT15,"+(topMargin+(i+10)*rowHeight)).append("^CI28^AZN,20,20").append("^FD"+detailItem.productQuantity +" "+ detailItem.productUnitName + "^FS");
            content.append("^FT130,"+(topMargin+(i+10)*rowHeight)).append("^CI28^AZN,20,20").append("^FD"+detailItem.productCode+"^FS");
            content.append("^FT280,"+(topMargin+(i+10)*rowHeight)).append("^CI28^AZN,20,20").append("^FD"+invoiceProductName+"^FS");
            i++;
        }

        // Both copies start from the same text; only content1 gets the "copy for customer" line at
        // paperHeight + 30, below the outer frame.
        String content1 = content.toString();
        String content2 = content.toString();

        int customerCopy        = 1;

        content1 = content1 + "^FT10,"+(paperHeight+30)+"^CI28^AZN,20,20^FD"+cl.getStrByID(R.string.copy_for_customer)+"^FS";
        // Both strings end with the same quantity suffix built from customerCopy, followed by ^XZ.
        content1 = content1 + "PQ"+customerCopy+"^XZ"; content2 = content2 + "PQ"+customerCopy+"^XZ";



        //-----------------------------------------------------
        return MyPrinter.printNow(content1 , content2 , paperWidth , paperHeight , 1);
    }
}
