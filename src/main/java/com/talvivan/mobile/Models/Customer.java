/*
 * Holds one customer or lead record and gathers the ways such records are loaded, ranked, shown
 * and saved. Records come either from the SQLite helper returned by MyApp.getSQLite() or from XML
 * files in MyApp.pathOfToCore whose names start with prefixes such as "Lead-", "T-Lead-", "Order-"
 * or "DeliveryPlanDetail-". Leads are written by saveNewCustomer and read back by getNewCustomer,
 * and delivery plan detail files lay delivery fields over database customers. generateDistance
 * must run before ComparatorByDistance, toString or getInfo, because those only read the distance
 * field it sets. Several lookup methods ignore this object's own fields and return other Customer
 * objects.
 */
package com.talvivan.mobile.Models;

import android.location.Location;
import android.location.LocationManager;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyDownloader;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Customer implements Serializable
{
    /**
     * Set to true only by getNewCustomer, when the lead is read from a "T-Lead-" file rather than
     * a "Lead-" file.
     */
    public boolean isReadOnly=false;
    public String customerCode = "";
    public String customerName = "";
    public String customerSegment = "";
    /**
     * Latitude as text; generateDistance passes it to setLatitude and coordinateY to setLongitude.
     * Both parsing to zero counts as no position and triggers the fallback in
     * checkAndFillCoordinates.
     */
    public String coordinateX = "0.0";
    public String coordinateY = "0.0";
    public String coordinateAccuracy = "0.0";
    public String customerCity = "";
    public String customerCityID = "";
    public String customerState = "";
    public String customerStateID = "";
    public String mailAddress = "";
    public String competitorSegment = "";
    public String customerAddress = "";
    public String lastVisitDate = "";
    public String averageOfPurchase = "";
    public String purchaseOfLast6Month = "";
    public String purchaseOfLast6MonthDetails = "";
    public String customerPhone = "";
    public String webSiteAddress = "";
    /**
     * Metres to the user as set by generateDistance; -1 marks an unknown distance, which the
     * labels show as the unknown text and ComparatorByDistance puts last.
     */
    public double distance = 0;
    public String defaultOrderTermCode = "";
    public String defaultPaymentType = "";
    /**
     * Flag text read through cl.getBool; when it is false and there is no current visit, toString
     * and toDeliveryString draw the name in red.
     */
    public String isLastVisitPerformed = "";
    public String officer = "";
    public double riskLimit = 0.0;
    public String taxOffice = "";
    public String taxNo = "";
    public String workingType = "";
    public String customerPhone2 = "";
    /**
     * Route order key for ComparatorBySortingNo; -1 sorts after every other value.
     */
    public int sortingBy = 0;
    public String customerBirthDate = "";
    public String customerTeam="";
    public double currentDebitValue=0.0;
    public String defaultDeliveryAddressID = "";
    public String defaultDeliveryAddressName = "";
    public String insertDate = "";
    public boolean isPotential = false;
    public boolean isCustomer = true;
    public String isCompetitorCustomer = "";
    public boolean isUseTax = true;
    public boolean isCustomerInRoute = false;
    public boolean isInvested = false;
    public String nextVisitDate = "";
    public String distributorCode = "";
    public String salesExecutiveCode="";
    public String salesExecutiveName="";
    public String beginDate="";
    public String yearQuantity="";
    public String finishYear="";
    public String remainingYear="";
    public double yearlyTarget=0.0;
    public double totalTarget=0.0;
    public String productUnitSymbol = "";
    /**
     * planDetailID, systemCode and documentDate are filled from delivery plan detail files in
     * getCustomersByDeliveryPlan and shown by toDeliveryString; planDetailID is also the key
     * getDeliveryCustomer searches on.
     */
    public String planDetailID = "";
    public String systemCode = "";
    public String documentDate = "";
    /**
     * Helpers for the instance methods; the static method and the comparators do not use them.
     */
    CoreLibrary cl = new CoreLibrary();
    FileUtilities fu = new FileUtilities();
    XMLLibrary xl = new XMLLibrary();


    /**
     * Collects the distinct customer codes that have order or collection files, plain or "T-"
     * prefixed, in MyApp.pathOfToCore. Codes keep the order in which they are first found, and
     * each appears once.
     */
    public static List<String> getProcessedCustomers() {
        List<String> customerCodes = new ArrayList<String>();
        String[] fileNamePrefixes = { "Order-", "Collection-", "T-Order-", "T-Collection-" };
        for (String fileNamePrefix : fileNamePrefixes) {
            final String lastFileNamePrefix = fileNamePrefix;
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith(lastFileNamePrefix);
                }
            };
            File dir = new File(MyApp.pathOfToCore);
            // list returns null when the folder is missing or cannot be read, and that prefix then
            // adds nothing.
            String[] children = dir.list(filter);
            if (children != null) {
                for (String file : children) {
                    // The "T-" prefixes are removed before their shorter forms; removing
                    // "Collection-" first would leave a stray "T-" in front of the code.
                    String cusCode = file.replace("T-Collection-", "").replace("T-Order-", "").replace("Collection-", "").replace("Order-", "").replace(".xml", "");
                    String[] p = cusCode.split("-");
                    // Drops the last hyphen-separated piece: "Order-C100-7.xml" becomes "C100-7"
                    // and then "C100". A name with no hyphen after the prefix splits into one
                    // piece, "-" plus that piece is not found, and the code stays whole.
                    cusCode = cusCode.replace("-" + p[p.length - 1], "");
                    if (!customerCodes.contains(cusCode)) {
                        customerCodes.add(cusCode);
                    }
                }
            }
        }
        return customerCodes;
    }

    /**
     * Builds an HTML list row: bold name, a city-state line, the default delivery address line and
     * a distance line. distance is in metres and is divided by 1000 before formatting, so 2500 is
     * formatted from 2.5 with " KM" added. Any exception shows an alert and yields an empty
     * string.
     */
    public String toString() {
        try {
            String distanceNote = cl.getLocalizedString((distance / 1000), 3) + " KM";
            // -1 is the unknown marker set by generateDistance; it replaces the formatted text,
            // which would otherwise read from -0.001.
            if (distance == -1) {
                distanceNote = cl.getStrByID(R.string.unknown);
            }
            String customerLabel = "<b>" + customerName + "</b>";
            String customerDetails = ("<br>" + customerCity + "-" + customerState);
            customerDetails += ("<br>" + this.defaultDeliveryAddressName);
            customerDetails += ("<br>" + cl.getStrByID(R.string.distance_of_you_between_customer, distanceNote));
            // A visit with a non-empty visitDate counts as under way and turns the name green;
            // otherwise an unperformed last visit turns it red, and a performed one leaves it
            // unstyled.
            Visit currentVisit = Visit.getCurrentVisit(this.customerCode);
            // only the name is coloured by visit state
            if (!currentVisit.visitDate.isEmpty()) {
                customerLabel = "<font color='#00A000'>" + customerLabel + "</font>";
            } else if (!cl.getBool(isLastVisitPerformed)){
                customerLabel = "<font color='#D60000'>" + customerLabel + "</font>";
            }
            return customerLabel + customerDetails;
        } catch(Exception ex){
            MyDialogs.showAlert(ex);
            return "";
        }
    }

    /**
     * Delivery row: puts the delivery address first and adds the order code and order date, which
     * this file fills from delivery plan detail files. Visit state comes from DeliveryVisit, keyed
     * by both customer code and planDetailID, so one customer on two plan details can show
     * different colours.
     */
    public String toDeliveryString()
    {
        try {
            String customerLabel = "<b>" + customerName + "</b>";
            String customerDetails = ("<br>" + this.defaultDeliveryAddressName);
            customerDetails += ("<br>" + customerCity + "-" + customerState);
            customerDetails += ("<br>" + cl.getStrByID(R.string.order_code) + ":" + systemCode);
            customerDetails += ("<br>" + cl.getStrByID(R.string.order_date) + ":" + documentDate);
            DeliveryVisit currentVisit = DeliveryVisit.getCurrentVisit(this.customerCode, planDetailID);
            if (!currentVisit.visitDate.isEmpty()) {
                customerLabel = "<font color='#00A000'>" + customerLabel + "</font>";
            } else if (!cl.getBool(isLastVisitPerformed)){
                customerLabel = "<font color='#D60000'>" + customerLabel + "</font>";
            }
            return customerLabel + customerDetails;
        } catch(Exception ex){
            MyDialogs.showAlert(ex);
            return "";
        }
    }

    /**
     * One-line summary of state name and distance, using the same kilometre conversion and unknown
     * handling as toString.
     */
    public String getInfo() {
        try {
            String distanceNote = cl.getLocalizedString((distance / 1000), 3) + " KM";
            if (distance == -1) {
                distanceNote = cl.getStrByID(R.string.unknown);
            }
            String customerLabel = customerState + " - ";
            customerLabel += (cl.getStrByID(R.string.distance_of_you_between_customer, distanceNote));
            return customerLabel;
        } catch(Exception ex){
            MyDialogs.showAlert(ex);
            return "";
        }
    }

    /**
     * Shows an alert and returns null if the lookup throws, so callers must check for null.
     */
    public Visit getCurrentVisit() {
        try {
            return Visit.getCurrentVisit(this.customerCode);
        } catch(Exception ex){
            MyDialogs.showAlert(ex);
            return null;
        }
    }

    /**
     * Only when both coordinates parse to zero does it copy latitude, longitude and accuracy from
     * Visit.getCurrentCoordinates, so a customer without a stored position can use one recorded
     * during a visit. If that lookup throws, distance becomes -1 and the coordinates stay as they
     * were.
     */
    public void checkAndFillCoordinates() {
        try {
            if (cl.getCorrectedDouble(coordinateX) == 0 && cl.getCorrectedDouble(coordinateY) == 0) {
                Visit startVisitOfCustomer = Visit.getCurrentCoordinates(this.customerCode);
                this.coordinateX = startVisitOfCustomer.coordinateX;
                this.coordinateY = startVisitOfCustomer.coordinateY;
                this.coordinateAccuracy = startVisitOfCustomer.coordinateAccuracy;
            }
        } catch (Exception ex){
            distance = -1;
        }
    }

    /**
     * Sets distance to the metres between the customer's stored position and _locationUser, or to
     * -1 when the customer has no usable position or any step throws. Example: coordinateX "41.0"
     * and coordinateY "29.0" become latitude 41.0 and longitude 29.0, and distanceTo returns
     * metres as a float.
     */
    public void generateDistance(Location _locationUser) {
        Location locationCus = null;
        try {
            // The provider name only labels the Location object; each nested catch tries the next
            // provider constant if building it throws.
            try {
                locationCus = new Location(LocationManager.GPS_PROVIDER);
            } catch (Exception ex2){
                MyLog.addToLogForDebug(ex2);
                try {
                    locationCus = new Location(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex1) {
                    MyLog.addToLogForDebug(ex2);
                    locationCus = new Location(LocationManager.PASSIVE_PROVIDER);
                }
            }
            // Zero coordinates are filled from the visit record first, so the check below sees the
            // fallback values.
            this.checkAndFillCoordinates();
            // If either coordinate is zero after the fallback, the distance is unknown: "41.0"
            // with "0.0" gives -1, not a distance.
            if (!(cl.getCorrectedDouble(coordinateX) != 0 && cl.getCorrectedDouble(coordinateY) != 0)) {
                distance = -1;
                return;
            }
            locationCus.setLatitude(cl.getCorrectedDouble(coordinateX));
            locationCus.setLongitude(cl.getCorrectedDouble(coordinateY));
            locationCus.setAccuracy(cl.getCorrectedFloat(coordinateAccuracy));
            this.distance = locationCus.distanceTo(_locationUser);
        } catch (Exception ex) {
            MyLog.addToLogForDebug(ex);
            distance = -1;
        }
    }

    /**
     * This method and the next two pass this customer's code to the SQLite helper and return its
     * result as is.
     */
    public List<TaskOfCustomer> getTasksOfCustomer() {
        return MyApp.getSQLite().getTasksOfCustomer(this.customerCode);
    }

    public List<CustomerDeliveryAddress> getCustomerDeliveryAddresses() {
        return MyApp.getSQLite().getCustomerDeliveryAddresses(this.customerCode);
    }

    public List<Survey> getSurveysOfCustomer()
    {
        return MyApp.getSQLite().getSurveysOfCustomer(this.customerCode);
    }

    /**
     * Compares names with a Turkish-locale Collator at PRIMARY strength, so case differences do
     * not change the order. A new Collator is fetched for every comparison.
     */
    public static Comparator<Customer> ComparatorByName = new Comparator<Customer>() {
        public int compare(Customer customer1, Customer customer2) {
            Collator collator = Collator.getInstance(new Locale("tr","TR"));
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(customer1.customerName,customer2.customerName);
        }
    };

    /**
     * Ascending distance with unknown (-1) last. Two customers at -1 compare equal at the first
     * check, so the -1 checks only ever see one unknown side: distances 300, -1 and 120 sort as
     * 120, 300, -1.
     */
    public static Comparator<Customer> ComparatorByDistance = new Comparator<Customer>() {
        public int compare(Customer customer1, Customer customer2) {
            if (customer1.distance == customer2.distance)
                return 0;
            if (customer1.distance==-1)
                return 1;
            if (customer2.distance==-1)
                return -1;
            return (customer1.distance > customer2.distance) ? 1 : -1;
        }
    };

    /**
     * Same rule for sortingBy: ascending, with -1 last. Equal keys return 0 before the <= test, so
     * that test only separates unequal keys: 3, -1 and 1 sort as 1, 3, -1.
     */
    public static Comparator<Customer> ComparatorBySortingNo = new Comparator<Customer>() {
        public int compare(Customer customer1, Customer customer2) {
            if (customer1.sortingBy == customer2.sortingBy)
                return 0;
            if (customer1.sortingBy==-1)
                return 1;
            if (customer2.sortingBy==-1)
                return -1;
            return (customer1.sortingBy <= customer2.sortingBy) ? -1 : 1;
        }
    };

    /**
     * The code "newCustomerCodeTemp" gives a placeholder without touching the database. Otherwise
     * the SQLite helper is asked, limited to route customers when _isOnlyRoute is true; when not
     * limited and the result has an empty code, the lead files are tried through getNewCustomer,
     * which returns a blank Customer if no file exists.
     */
    public Customer getCustomer(String _customerCode, boolean _isOnlyRoute) {
        Customer retCus = new Customer();
        if (_customerCode.equals("newCustomerCodeTemp")) {
            retCus.customerCode = "newCustomerCodeTemp";
            retCus.customerName = "New Customer - Temp";
            return retCus;
        }
        retCus = MyApp.getSQLite().getCustomer(_isOnlyRoute, _customerCode);
        if (!_isOnlyRoute && retCus.customerCode.isEmpty()) {
            retCus = getNewCustomer(_customerCode);
        }
        return retCus;
    }

    /**
     * Distances are computed for every customer before sorting, because the comparator only reads
     * the distance field. The list is sorted in place, and the same list object is returned.
     */
    public List<Customer> getCustomersSortedByProximity(List<Customer> _customers, Location _locationUser) {
        for (Customer cstCustomer : _customers) {
            cstCustomer.generateDistance(_locationUser);
        }
        Collections.sort(_customers, ComparatorByDistance);
        return _customers;
    }

    /**
     * This and the next method sort the given list in place and return that same list.
     */
    public List<Customer> getCustomersSortedBySortingNo(List<Customer> _customers) {
        Collections.sort(_customers, ComparatorBySortingNo);
        return _customers;
    }

    public List<Customer> getCustomersSortedByName(List<Customer> _customers) {
        Collections.sort(_customers, ComparatorByName);
        return _customers;
    }

    public List<Customer> getCustomers(boolean _isOnlyRoute) {
        return MyApp.getSQLite().getCustomers(_isOnlyRoute);
    }

    public List<Customer> getCustomers(String _distributorCode, String _selectedCityID, String _selectedStateID) {
        return MyApp.getSQLite().getCustomers(_distributorCode, _selectedCityID, _selectedStateID);
    }


    /**
     * The code is the current date-time text from CoreLibrary; saveNewCustomer later uses it in
     * the file name "Lead-" plus this code.
     */
    public void generateNewCustomerCode()
    {
        this.customerCode = cl.getCurrentDateTimeMachineString();
    }

    /**
     * Loads one Customer per lead XML file in MyApp.pathOfToCore. The code is the file name
     * without its prefix and ".xml", so "T-Lead-A17.xml" gives "A17", and getNewCustomer then
     * finds the file again from that code.
     */
    public List<Customer> getNewCustomers()
    {
        List<Customer> customers = new ArrayList<Customer>();
        File dir = new File(MyApp.pathOfToCore);
        FilenameFilter filterXml = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(".xml") && (name.startsWith("T-Lead-") || name.startsWith("Lead-"));
            }
        };
        String[] listOfXmlFiles = dir.list(filterXml);
        if (listOfXmlFiles == null)
        {
            return customers;
        }
        for (String s: listOfXmlFiles)
        {
            // "T-Lead-" is removed first; removing "Lead-" first would leave "T-" in front of the
            // code.
            String csCode = s.replace("T-Lead-", "").replace("Lead-", "").replace(".xml", "");
            Customer c = getNewCustomer(csCode);
            customers.add(c);
        }

        return customers;
    }

    /**
     * Reads a lead from "Lead-<code>.xml", or else from "T-Lead-<code>.xml", which marks the
     * result read-only. Null, empty or the text "null" returns a blank Customer without touching
     * any file.
     */
    public Customer getNewCustomer(String _customerCode) {
        if (_customerCode == null || _customerCode.isEmpty() || _customerCode.equals("null")) {
            return new Customer();
        }
        Customer customer = new Customer();
        String filePath = "";
        if (fu.isExist(MyApp.pathOfToCore + File.separator + "Lead-" + _customerCode + ".xml")) {
            filePath = MyApp.pathOfToCore + File.separator + "Lead-" + _customerCode + ".xml";
        } else {
            filePath = MyApp.pathOfToCore + File.separator + "T-Lead-" + _customerCode + ".xml";
            // The read-only flag is set before the existence check, so a code with neither file
            // returns a blank Customer that is still flagged read-only.
            customer.isReadOnly=true;
        }

        if (!fu.isExist(filePath))
        {
            return customer;
        }
        Document doc = xl.getDomElement(filePath);
        Element root = doc.getDocumentElement();
        customer.customerCode = xl.getValue(root, "leadCode");
        customer.customerName = xl.getValue(root, "leadName");
        customer.salesExecutiveCode = xl.getValue(root, "salesExecutiveCode");
        customer.distributorCode = xl.getValue(root, "distributorCode");
        customer.officer = xl.getValue(root, "officer");
        customer.customerAddress = xl.getValue(root, "address");
        customer.customerPhone = xl.getValue(root, "phone");
        customer.customerPhone2 = xl.getValue(root, "phone2");
        customer.mailAddress = xl.getValue(root, "mailAddress");
        customer.webSiteAddress = xl.getValue(root, "webSiteAddress");
        customer.customerCityID = xl.getValue(root, "leadCityID");
        customer.customerStateID = xl.getValue(root, "leadStateID");
        // Coordinates go through getCorrectedDoubleString both here and in saveNewCustomer, so
        // reading and writing use the same helper on this text.
        customer.coordinateX = cl.getCorrectedDoubleString(xl.getValue(root, "coordinateX"));
        customer.coordinateY = cl.getCorrectedDoubleString(xl.getValue(root, "coordinateY"));
        customer.coordinateAccuracy = cl.getCorrectedDoubleString(xl.getValue(root, "coordinateAccuracy"));
        customer.isCustomer = cl.getBool(xl.getValue(root, "isCustomer"));
        // Leads loaded from files are never marked as in route, whatever the file holds.
        customer.isCustomerInRoute = false;
        customer.insertDate = xl.getValue(root, "insertDate");

        return customer;
    }

    /**
     * Writes this lead to "Lead-<customerCode>" in MyApp.pathOfToCore, so getNewCustomer reads a
     * lead saved here as editable, not read-only. Success returns a ReturnValue holding
     * "Completed"; any exception returns a failure whose text is "BUG:" followed by the stack
     * trace.
     */
    public ReturnValue saveNewCustomer() {
        try {
            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "lead");
            // leadCode is written both as a root attribute and as a child element. The child
            // element names must match those read in getNewCustomer.
            xl.createAttribute(doc, rootElement, "leadCode", this.customerCode);

            xl.createElement(doc, rootElement, "leadCode", this.customerCode);
            xl.createElement(doc, rootElement, "leadName", this.customerName);
            xl.createElement(doc, rootElement, "salesExecutiveCode", this.salesExecutiveCode);
            xl.createElement(doc, rootElement, "distributorCode", this.distributorCode);
            xl.createElement(doc, rootElement, "officer", this.officer);
            xl.createElement(doc, rootElement, "address", this.customerAddress);
            xl.createElement(doc, rootElement, "phone", this.customerPhone);
            xl.createElement(doc, rootElement, "phone2", this.customerPhone2);
            xl.createElement(doc, rootElement, "mailAddress", this.mailAddress);
            xl.createElement(doc, rootElement, "webSiteAddress", this.webSiteAddress);
            xl.createElement(doc, rootElement, "leadCityID", this.customerCityID);
            xl.createElement(doc, rootElement, "leadStateID", this.customerStateID);
            xl.createElement(doc, rootElement, "coordinateX", cl.getCorrectedDoubleString(this.coordinateX));
            xl.createElement(doc, rootElement, "coordinateY", cl.getCorrectedDoubleString(this.coordinateY));
            xl.createElement(doc, rootElement, "coordinateAccuracy", cl.getCorrectedDoubleString(this.coordinateAccuracy));
            // isCustomer is written through cl.getStr and read back through cl.getBool in
            // getNewCustomer.
            xl.createElement(doc, rootElement, "isCustomer", cl.getStr(this.isCustomer));
            xl.createElement(doc, rootElement, "insertDate", this.insertDate);

            xl.saveDocument(doc, MyApp.pathOfToCore, "Lead-" + this.customerCode, true);


            return new ReturnValue("Completed");

        } catch (Exception ex) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
    }

    /**
     * Merges the delivery plan's customers from the database with those in delivery plan detail
     * files whose planCode equals _deliveryPlanCode. For each matching file, a database customer
     * is fetched by code and its city, state, address and delivery fields are overwritten with the
     * file's values. A file customer is added only when no customer with the same code is already
     * in the list, so a customer the database returns keeps its database values.
     */
    public List<Customer> getCustomersByDeliveryPlan(String _deliveryPlanCode)
    {

        List<Customer> listReturnData = new ArrayList<Customer>();
        List<Customer> listDataOnDB = MyApp.getSQLite().getCustomersByDeliveryPlan(_deliveryPlanCode);

        List<Customer> listSaved = new ArrayList<Customer>();
        File dir = new File(MyApp.pathOfToCore);
        // Every file name is listed and filtered below; a null result leaves only the database
        // list.
        String[] children = dir.list();
        if (children != null)
        {
            for (String filename : children)
            {
                // The name only has to contain ".xml", not end with it.
                if ((filename.startsWith("DeliveryPlanDetail-") || filename.startsWith("T-DeliveryPlanDetail-")) && filename.contains(".xml"))
                {
                    Document doc = xl.getDomElement(MyApp.pathOfToCore + File.separator + filename);
                    Element root = doc.getDocumentElement();
                    String customerCode = xl.getValue(root, "customerCode");
                    String planCode = xl.getValue(root, "planCode");
                    if (!customerCode.isEmpty() && planCode.equals(_deliveryPlanCode))
                    {
                        Customer c = MyApp.getSQLite().getCustomer(customerCode);
                        c.customerCityID = xl.getValue(root, "deliveryCityID");
                        c.customerStateID = xl.getValue(root, "deliveryStateID");
                        c.customerCity = xl.getValue(root, "deliveryCity");
                        c.customerState = xl.getValue(root, "deliveryState");
                        // The address is replaced by the delivery address name, so the address
                        // shown becomes the delivery address.
                        c.customerAddress = xl.getValue(root, "deliveryAddressName");
                        c.defaultDeliveryAddressID= xl.getValue(root, "deliveryAddressID");
                        c.defaultDeliveryAddressName= xl.getValue(root, "deliveryAddressName");
                        c.documentDate= xl.getValue(root, "documentDate");
                        c.systemCode = xl.getValue(root, "systemCode");
                        c.planDetailID = xl.getValue(root, "planDetailID");
                        listSaved.add(c);
                    }
                }
            }
        }

        // The returned list is the database list itself, so additions change that list too.
        // Because additions land in the list the inner loop scans, a second file for the same code
        // is skipped as well: files for C1, C1 and C2, with only C2 in the database, add one C1.
        listReturnData = listDataOnDB;
        for (Customer itemSaved : listSaved)
        {
            boolean isExist = false;
            for (Customer item : listDataOnDB)
            {
                if (item.customerCode.equals(itemSaved.customerCode))
                {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
            {
                listReturnData.add(itemSaved);
            }

        }

        return listReturnData;
    }

    public List<Customer> getCustomersForDeliveryPlan()
    {
        return MyApp.getSQLite().getCustomersForDeliveryPlan();
    }

    /**
     * Rebuilds the whole merged list on every call and returns the first customer whose
     * planDetailID matches; if none matches, a blank Customer is returned, not null.
     */
    public Customer getDeliveryCustomer(String _deliveryPlanCode, String _planDetailID)
    {
        Customer cstDel = new Customer();
        List<Customer> listCustomer = this.getCustomersByDeliveryPlan(_deliveryPlanCode);
        for (Customer c : listCustomer)
        {
            if (c.planDetailID.equals(_planDetailID))
            {
                return c;
            }
        }
        return cstDel;
    }

    /**
     * Posts a request for one report type to MyApp.APIUrl, using credentials read from MyAppCore
     * storage, and returns the decrypted report text. _dataReportType is both the action sent and
     * the JSON key the reply carries the report under. A transport failure returns the
     * downloader's value, and a returnType of "error" returns the formatted error text with the
     * raw reply; both are also logged.
     */
    public ReturnValue getCustomerDataFromAPI(String _dataReportType) {
        ReturnValue retValTask;
        try {
            String companyKey = MyAppCore.getString("companyKey", "");
            String distributorCode = MyAppCore.getString("distributorCode", "");
            String userName = MyAppCore.getString("userName", "");
            String password = MyAppCore.getString("password", "");
            HashMap<String, String> postDataParams = new HashMap<String, String>();
            postDataParams.put("action", _dataReportType);
            postDataParams.put("companyKey", cl.getEncryptedStr(companyKey));
            postDataParams.put("distributorCode", cl.getEncryptedStr(distributorCode));
            postDataParams.put("userName", cl.getEncryptedStr(userName));
            postDataParams.put("password", password);
            postDataParams.put("customerCode",cl.getEncryptedStr(customerCode));
            postDataParams.put("returnParamName", cl.getEncryptedStr(_dataReportType));

            ReturnValue rvResponse =  MyDownloader.getResponseOfURL(MyApp.APIUrl, postDataParams);
            if (rvResponse.isSucceed) {
                JSONObject obj = cl.getJSONObject(rvResponse.value);
                // Any returnType other than "error" counts as success; if the reply lacks the
                // report key, getString throws and the catch returns "BUG:" with the stack trace.
                if (!obj.getString("returnType").equals("error")) {
                    String dataReport = cl.getDecryptedStr(obj.getString(_dataReportType));
                    retValTask = new ReturnValue(true, dataReport);
                } else {
                    MyLog.addToErrorLog(_dataReportType+":" + rvResponse.value + "\n-------------\n");
                    retValTask = new ReturnValue(false, String.format(cl.getStrByID(R.string.an_error_occurred_details),rvResponse.value));
                }
            } else {
                MyLog.addToErrorLog(_dataReportType+":" + rvResponse.value + "\n-------------\n");
                retValTask = new ReturnValue(false, rvResponse.value);
            }

        } catch (Exception ex) {
            retValTask = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retValTask;

    }

    /**
     * Checks a customer entered by a promoter in a fixed order and returns the message for the
     * first rule that fails, or success with "Completed". "-1" in the city or state ID means
     * nothing was selected; an empty ID passes those two checks. An empty code and an empty name
     * give the same message.
     */
    public ReturnValue checkPromoterCustomerValues() {
        if (distributorCode.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.distributor_code_can_not_be_empty));
        }
        else if (salesExecutiveCode.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_select_sales_executive));
        }
        else if (customerCityID.equals("-1"))
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_select_city));
        }
        else if (customerStateID.equals("-1"))
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_select_state));
        }
        else if (customerCode.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_select_customer_or_enter_customer_name));
        }
        else if (customerName.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_select_customer_or_enter_customer_name));
        }
        else if (customerAddress.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_enter_customer_address));
        }
        else if (customerPhone.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_enter_customer_phone));
        }
        else if (officer.isEmpty())
        {
            return new ReturnValue(false, cl.getStrByID(R.string.please_enter_authorized_user));
        }
        return new ReturnValue(true, "Completed");
    }
}
