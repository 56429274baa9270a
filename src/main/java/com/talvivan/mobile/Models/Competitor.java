/*
 * Supplies competitor product prices entered at a customer, read from the SQLite store through
 * MyApp.getSQLite() and saved as XML files in MyApp.pathOfToCore. Saved files are named
 * "Competitor-<customer>-<product>-…" or "T-Competitor-…". The static lookups mark products that
 * already have such a file, and detail loading then reads those files instead of the database.
 * saveCompetitor writes one record under its competitorCode and removes the T- copy of that name
 * first. The delete and check methods go by substring matches on file names, and the display name
 * "<oilCompanyName>-<productDetailName>" is split back apart by the two name helpers.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Competitor implements Serializable {

    /**
     * Static because the static list methods also need localized strings.
     */
    static CoreLibrary cl = new CoreLibrary();
    XMLLibrary xl = new XMLLibrary();
    FileUtilities fu = new FileUtilities();


    public String competitorProductCategoryID = "";
    public String competitorProductCategoryName = "";

    public String competitorProductID = "";
    public String competitorProductName = "";
    /**
     * Holds "1" or "0" as text rather than a boolean; it is filled by the list and load methods,
     * not by the database.
     */
    public String isSavedBefore = "";

    public String competitorProductDetailID = "";
    public String competitorProductDetailName = "";

    public String buyingPrice = "";
    public String sellingPrice = "";

    public String distributorCode = "";
    public String oilCompanyID = "";
    public String oilCompanyName = "";

    public String customerCode = "";
    public String customerName = "";
    public String customerSegmentName = "";
    public String customerCityID = "";

    public String competitorCode = "";
    public String priceDescription = "";

    /**
     * Appends a "please select" entry with ID "-1" to the end of the list from the database;
     * callers can test for that ID to see that no real category was chosen.
     */
    public static List<Competitor> getCompetitorProductCategoryLists() {

        List<Competitor> competitors=MyApp.getSQLite().getCompetitorProductCategoryLists();

        Competitor comp=new Competitor();
        comp.competitorProductCategoryID="-1";
        comp.competitorProductCategoryName=cl.getStrByID(R.string.please_select);
        competitors.add(comp);

        return competitors;
    }

    public String getCompetitorProductCategoryByID(String _selectedProductCategoryID){

        return MyApp.getSQLite().getCompetitorProductCategoryByID(_selectedProductCategoryID);
    }

    /**
     * Scans the folder once for each product returned, so a product counts as saved when any plain
     * or T- file for this customer and product exists.
     */
    public static List<Competitor> getCompetitorProductListsByProductCategory(String _selectedProductCategory,String _customerCode) {

        List<Competitor> competitorProducts=MyApp.getSQLite().getCompetitorProductLists(_selectedProductCategory,_customerCode);
        for (Competitor c:competitorProducts) {
            if(isCompetitorSavedBefore(c.competitorProductID,_customerCode)){
                c.isSavedBefore="1";
            }else{
                c.isSavedBefore = "0";
            }
        }
        return competitorProducts;
    }

    /**
     * For a product that already has files, the saved prices are returned and the database list is
     * bypassed, so the user sees entered values, each with isSavedBefore "1".
     */
    public List<Competitor> getCompetitorProductDetailsByProductID(String _selectedProductID,String _customerCode) {

        boolean isCompetitorSavedBefore=isCompetitorSavedBefore(_selectedProductID, _customerCode);
        if(isCompetitorSavedBefore){
            return getSavedCompetitorProductDetails(_customerCode, _selectedProductID);
        }

        return MyApp.getSQLite().getCompetitorProductDetailsByProductID(_selectedProductID);
    }

    public String getOilCompanyIDByOilCompanyName(String _oilCompanyName){

        return MyApp.getSQLite().getOilCompanyIDByOilCompanyName(_oilCompanyName);
    }

    public String getProductDetailNameByProductDetailID(String _productDetailID){

        return MyApp.getSQLite().getProductDetailNameByProductDetailID(_productDetailID);
    }

    public String getOilCompanyIDByProductDetailAndOilCompanyName(String _productDetailAndOilCompanyName){

       // Takes the text before the first dash and looks up its ID. Example: "X-Y" gives the ID of
       // "X". A company name that itself holds a dash is cut at that dash.
       return getOilCompanyIDByOilCompanyName(_productDetailAndOilCompanyName.split("-")[0]);
    }
    public String getOilCompanyNameByProductDetailAndOilCompanyName(String _productDetailAndOilCompanyName){

        // Inverse of the name built in getSavedCompetitorProductDetail: "X-Y" gives "X".
        return _productDetailAndOilCompanyName.split("-")[0];
    }






    public void saveCompetitor() {
        try {

            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "competitor");
            xl.createAttribute(doc, rootElement, "competitorCode", this.competitorCode);
            xl.createElement(doc, rootElement, "competitorCode", this.competitorCode);
            xl.createElement(doc, rootElement, "productID", this.competitorProductID);
            xl.createElement(doc, rootElement, "productDetailID", this.competitorProductDetailID);
            xl.createElement(doc, rootElement, "productDetailName", this.competitorProductDetailName);
            xl.createElement(doc, rootElement, "distributorCode", this.distributorCode);
            xl.createElement(doc, rootElement, "oilCompanyID", this.oilCompanyID);
            xl.createElement(doc, rootElement, "oilCompanyName", this.oilCompanyName);
            // The insert date is the time of saving, not a field of the object, so each save
            // stamps it anew.
            xl.createElement(doc, rootElement, "insertDate", cl.getCurrentDateTimeString());
            xl.createElement(doc, rootElement, "customerCode", this.customerCode);
            xl.createElement(doc, rootElement, "customerName", this.customerName);
            xl.createElement(doc, rootElement, "customerSegmentName", customerSegmentName);
            xl.createElement(doc, rootElement, "cityID", customerCityID);
            xl.createElement(doc, rootElement, "buyingPrice", this.buyingPrice);
            xl.createElement(doc, rootElement, "sellingPrice", this.sellingPrice);
            xl.createElement(doc, rootElement, "priceDescription", this.priceDescription);


            // Removing the T- copy of the same code first leaves only the plain file to be found
            // afterwards, so the folder scans cannot return both versions of one entry.
            String filePath=MyApp.pathOfToCore+File.separator+"T-"+competitorCode+".xml";
            if(fu.isExist(filePath)){
                fu.delete(filePath);
            }
            xl.saveDocument(doc, MyApp.pathOfToCore, competitorCode, true);



        } catch (Exception e) {
            // Errors are shown to the user in a dialog and not passed back; the caller cannot tell
            // whether saving worked.
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Deletes every plain "Competitor-" file whose name contains the given text, so a short
     * fragment can remove several files; T- files are never touched here.
     */
    public void deleteCompetitor(final String _fileName){
        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".xml")&&name.startsWith("Competitor-");
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        for(String s : listOfXmlFiles)
        {
            if(s.contains(_fileName))
            {
                String filePath=MyApp.pathOfToCore+ File.separator+s;
                fu.delete(filePath);
            }
        }
    }

    /**
     * True when any plain "Competitor-" file holds the given text in its name; T- files are not
     * considered.
     */
    public boolean checkisHasDeleteCompetitor(final String _fileName){
        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name)
            {
                return name.endsWith(".xml")&&name.startsWith("Competitor-");
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        for(String s : listOfXmlFiles)
        {
            if(s.contains(_fileName))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Same substring test as the method above, applied only to "T-Competitor-" files.
     */
    public boolean checkisHasSaveCompetitor(final String _fileName){
            File dir = new File(MyApp.pathOfToCore);
            FilenameFilter filterXml = new FilenameFilter() {
                public boolean accept(File dir, String name)
                {
                    return name.endsWith(".xml")&&name.startsWith("T-Competitor-");
                }
            };
            String[] listOfXmlFiles = dir.list(filterXml);
            for(String s : listOfXmlFiles)
            {
                if(s.contains(_fileName))
                {
                    return true;
                }
            }

        return false;
    }

    public static boolean isCompetitorSavedBefore(final String _productID, final String _customerCode) {

        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml") && (name.startsWith("T-Competitor-")||name.startsWith("Competitor-"));
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        for (String s : listOfXmlFiles) {
            // The trailing dash keeps product "1" from matching product "12". The second pattern
            // also matches T- names, since "T-Competitor-…" contains "Competitor-…".
            if (s.contains("T-Competitor-"+_customerCode+"-"+_productID+"-")||s.contains("Competitor-"+_customerCode+"-"+_productID+"-")){
                return true;
            }
        }
        return false;
    }

    public List<Competitor> getSavedCompetitorProductDetails(final String _customerCode, final String _productID) {

        List<Competitor> competitors=new ArrayList<Competitor>();

        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml") && (name.startsWith("T-Competitor-")||name.startsWith("Competitor-"));
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        for (String s : listOfXmlFiles) {
            // Each matching file becomes one entry, so there is one entry per saved price detail
            // of the product.
            if (s.contains("T-Competitor-"+_customerCode+"-"+_productID+"-")||s.contains("Competitor-"+_customerCode+"-"+_productID+"-")){
                competitors.add(getSavedCompetitorProductDetail(s));
            }
        }

        return competitors;

    }

    public Competitor getSavedCompetitorProductDetail(String _fileName) {


        Competitor competitor = new Competitor();

        String filePath = MyApp.pathOfToCore + File.separator + _fileName;

        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();


        competitor.competitorCode = xl.getValue(root, "competitorCode");
        competitor.competitorProductID = xl.getValue(root, "productID");
        competitor.competitorProductDetailID = xl.getValue(root, "productDetailID");
        // Joins company and detail into the "<company>-<detail>" form that the two name-splitting
        // methods expect.
        competitor.competitorProductDetailName =  xl.getValue(root,"oilCompanyName")+"-"+ xl.getValue(root, "productDetailName");
        competitor.distributorCode = xl.getValue(root, "distributorCode");
        competitor.oilCompanyID = xl.getValue(root, "oilCompanyID");
        competitor.oilCompanyName = xl.getValue(root, "oilCompanyName");
        competitor.customerCode = xl.getValue(root, "customerCode");
        competitor.customerName = xl.getValue(root, "customerName");
        competitor.customerSegmentName = xl.getValue(root, "customerSegmentName");
        competitor.customerCityID = xl.getValue(root, "cityID");
        competitor.buyingPrice = xl.getValue(root, "buyingPrice");
        competitor.sellingPrice = xl.getValue(root, "sellingPrice");
        competitor.priceDescription = xl.getValue(root, "priceDescription");
        // Set to "1" here because the record comes from a saved file.
        competitor.isSavedBefore = "1";

        return competitor;
    }

    public boolean isBetweenPriceEntranceDay(){

        return MyApp.getSQLite().isBetweenPriceEntranceDay();
    }

    public boolean isCompetitorPricesApproved(){

        return MyApp.getSQLite().isCompetitorPricesApproved();
    }

    /**
     * Returns whatever the SQLite store gives, with no local change.
     */
    public static String getSelectedCompanies(){

        return MyApp.getSQLite().getSelectedCompanies();
    }



}
