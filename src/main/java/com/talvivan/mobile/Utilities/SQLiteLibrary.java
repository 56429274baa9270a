/*
 * Reads the read-only SQLite database CompressedDB.sqlite, found in the folder
 * MyApp.pathOfHiddenApp, and turns its rows into the app's model objects: customers, products with
 * prices and discounts, lookup lists, delivery plans, invoices, activities and attachments. Each
 * query method calls openConnection before its rawQuery on the one static SQLiteDatabase that all
 * instances share. It then walks the cursor, reads every column through getValue so that absent
 * columns and NULLs become default text, and closes the cursor. Row mapping that several queries
 * share lives in fillCustomer, fillProduct, fillProductToOrder, fillUnit and fillAttachment, and
 * fillProduct and fillProductToOrder call fillAttachment on the same row. Methods that return one
 * object keep the last row read, or return a freshly constructed object when nothing matches.
 * getReport and getCurrencyRateByProductPriceList close the shared connection when they finish,
 * and the next query reopens it.
 */
package com.talvivan.mobile.Utilities;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Models.ReturnValue;
import com.talvivan.mobile.Models.ActivityRecord;
import com.talvivan.mobile.Models.ActivityType;
import com.talvivan.mobile.Models.Attachment;
import com.talvivan.mobile.Models.Bank;
import com.talvivan.mobile.Models.Campaign;
import com.talvivan.mobile.Models.Case;
import com.talvivan.mobile.Models.CaseStatus;
import com.talvivan.mobile.Models.City;
import com.talvivan.mobile.Models.Competitor;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.CustomerDeliveryAddress;
import com.talvivan.mobile.Models.CustomerTask;
import com.talvivan.mobile.Models.Definition;
import com.talvivan.mobile.Models.DeliveryPlan;
import com.talvivan.mobile.Models.DeliveryPlanDetail;
import com.talvivan.mobile.Models.DeliveryPlanDetailProduct;
import com.talvivan.mobile.Models.InvoicedType;
import com.talvivan.mobile.Models.Opportunity;
import com.talvivan.mobile.Models.OpportunityStatus;
import com.talvivan.mobile.Models.Product;
import com.talvivan.mobile.Models.ProductDiscountList;
import com.talvivan.mobile.Models.ProductPriceList;
import com.talvivan.mobile.Models.ProductToOrder;
import com.talvivan.mobile.Models.PromoterTasks;
import com.talvivan.mobile.Models.ReportData;
import com.talvivan.mobile.Models.SalesInvoice;
import com.talvivan.mobile.Models.SalesInvoiceDetail;
import com.talvivan.mobile.Models.State;
import com.talvivan.mobile.Models.Storage;
import com.talvivan.mobile.Models.Survey;
import com.talvivan.mobile.Models.SurveyQuestion;
import com.talvivan.mobile.Models.SurveyQuestionOption;
import com.talvivan.mobile.Models.TaskOfCustomer;
import com.talvivan.mobile.Models.Term;
import com.talvivan.mobile.Models.Unit;
import com.talvivan.mobile.Promoter.Distributor;
import com.talvivan.mobile.Promoter.PromoterRecord;
import com.talvivan.mobile.SalesManager.SalesExecutive;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses SQLiteOpenHelper with the name CompressedDB and version 1, yet every query here runs
 * on the static db that openConnection opens directly from the .sqlite path; no method shown calls
 * the helper's getReadableDatabase or getWritableDatabase.
 */
public class SQLiteLibrary extends SQLiteOpenHelper {

    /**
     * Static, so one connection is shared by every SQLiteLibrary instance: closeConnection closes
     * it for all of them, and the next openConnection from any instance reopens it.
     */
    private static SQLiteDatabase db;
    /**
     * Per-instance converter that the mappers use to turn column text into normalised number
     * strings, doubles, ints and booleans.
     */
    private CoreLibrary cl = new CoreLibrary();

    public SQLiteLibrary() {
        // The helper receives the app context from MyAppCore; opening right away lets a new
        // instance be queried at once, and each query method still reopens if the shared
        // connection was closed in between.
        super(MyAppCore.getContext(), "CompressedDB", null, 1);
        openConnection();
    }

    /**
     * Opens lazily: nothing happens while the shared connection is open, and it is reopened on
     * first use or after closeConnection. OPEN_READONLY means this connection only serves reads;
     * SQLite rejects write statements on it.
     */
    public void openConnection(){
        if (db == null || !db.isOpen())
            db = SQLiteDatabase.openDatabase(MyApp.pathOfHiddenApp + File.separator + "CompressedDB.sqlite", null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Static so it can run without an instance. A failed close is logged as debug, then the thread
     * pauses one second and tries once more; a second failure goes to the error log. db keeps its
     * reference, and openConnection checks isOpen() as well as null, so a closed connection is
     * reopened on next use.
     */
    public static void closeConnection(){
        if (db != null){
            try{
                db.close();
            }catch (Exception e){
                MyLog.addToLogForDebug(e);
                try{
                    Thread.sleep(1000);
                    db.close();
                }catch (Exception e2){
                    MyLog.addToErrorLog(e2);
                }
            }
        }
    }

    /**
     * Empty: nothing is created here; the tables the queries use are expected in the
     * CompressedDB.sqlite database opened read-only by openConnection.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty: with the version fixed at 1 in the constructor there is no migration step to run.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int _oldVersion, int _newVersion) {

    }

    /**
     * Two-argument form whose default is the empty string, used for most text columns below.
     */
    public String getValue(Cursor _cursor, String _columnName){
        return getValue(_cursor, _columnName, "");
    }

    /**
     * Returns _defaultValue both when the cursor has no column of that name (getColumnIndex gives
     * -1) and when the value is SQL NULL, so a misspelled, renamed or unselected column reads as
     * the default rather than failing. For example, in getProductsForSelection a product without a
     * stock row in the chosen storage has stockValue NULL, so this returns "". The lookup works on
     * the cursor's current row, so the cursor must already be positioned on a row.
     */
    public String getValue(Cursor _cursor, String _columnName, String _defaultValue) {
        int columnIndex = _cursor.getColumnIndex(_columnName);
        if (columnIndex == -1)
            return _defaultValue;
        String value = _cursor.getString(columnIndex);
        if (value == null)
            return _defaultValue;
        return value;
    }

    /**
     * Counts sqlite_master entries of type table with the given name; COLLATE NOCASE lets a name
     * such as "TBLCUSTOMER" match tblCustomer. getCustomerDeliveryAddresses uses it to avoid
     * querying a table the database may not contain.
     */
    boolean isTableExists(String _tableName) {
        openConnection();
        String query = "SELECT COUNT(*) FROM sqlite_master WHERE type=? AND name=? COLLATE NOCASE";
        Cursor cursor = db.rawQuery(query,new String[] { "table", _tableName });
        // COUNT(*) without GROUP BY yields exactly one row, so this branch is taken only if the
        // cursor cannot be positioned at all.
        if (!cursor.moveToFirst())
            return false;
        {
            int count = cursor.getInt(0);
            cursor.close();
            // A zero count is written to the error log with the table name before false is
            // returned, so an absent table shows up in the log even though the caller just gets an
            // empty result.
            if (count == 0)
                MyLog.addToErrorLog("There is no table in CompressedDB.sqlite : " + _tableName);
            return count > 0;
        }
    }

    /**
     * With _isJustRoute true the rows come from tblRoutes, otherwise from tblCustomer; both go
     * through fillCustomer. The flag is a Boolean unboxed in the if, so passing null throws
     * NullPointerException.
     */
    public List<Customer> getCustomers(Boolean _isJustRoute){
        openConnection();
        List<Customer> customers = new LinkedList<Customer>();
        String query;
        // The constant isCustomerInRoute column, 1 for tblRoutes and 0 for tblCustomer, is how
        // fillCustomer learns which table a row came from.
        if (_isJustRoute)
            query = "SELECT *, 1 AS 'isCustomerInRoute' FROM tblRoutes";
        else
            query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer";
        Cursor cursor = db.rawQuery(query,null);
        // moveToFirst returns false on an empty result, so the do-while reads only rows that exist
        // and an empty list comes back when nothing matches.
        if (cursor.moveToFirst()) {
            do {
                customers.add(fillCustomer(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Returns the customer with that code from tblRoutes or tblCustomer. If several rows match,
     * each is mapped and the last one read wins; if none match, the caller gets a new Customer()
     * with default field values rather than null.
     */
    public Customer getCustomer(Boolean _isJustRoute, String _customerCode){
        openConnection();
        Customer cstCustomer = new Customer();
        String query;
        if (_isJustRoute == true)
            query = "SELECT *, 1 AS 'isCustomerInRoute' FROM tblRoutes WHERE customerCode=?";
        else
            query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE customerCode=?";
        // The customer code is bound to the placeholder, so its characters reach SQLite as a plain
        // value and never become part of the SQL text.
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                cstCustomer = fillCustomer(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cstCustomer;
    }

    /**
     * Same result as getCustomer(false, code): tblCustomer only, with isCustomerInRoute 0.
     */
    public Customer getCustomer(String _customerCode){
        openConnection();
        Customer cstCustomer = new Customer();
        String query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE customerCode=?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                cstCustomer = fillCustomer(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cstCustomer;
    }

    /**
     * Maps one row of tblCustomer or tblRoutes, selected with the extra isCustomerInRoute column,
     * onto a new Customer. Columns absent from the row become "" through getValue, and the
     * converters in cl then turn that text into each field's type.
     */
    private Customer fillCustomer(Cursor cursor){
        Customer cstCustomer = new Customer();
        cstCustomer.customerCode = this.getValue(cursor, "customerCode");
        cstCustomer.customerName = this.getValue(cursor, "customerName");
        cstCustomer.customerSegment = this.getValue(cursor, "customerSegment");
        // Coordinates and their accuracy stay text but are normalised by getCorrectedDoubleString,
        // whereas riskLimit, currentDebitValue and the targets further down become doubles through
        // getCorrectedDouble.
        cstCustomer.coordinateX = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateX"));
        cstCustomer.coordinateY = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateY"));
        cstCustomer.coordinateAccuracy = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateAccuracy"));
        cstCustomer.customerCity = this.getValue(cursor, "customerCity");
        cstCustomer.customerCityID = this.getValue(cursor, "customerCityID");
        cstCustomer.competitorSegment = this.getValue(cursor, "competitorSegment");
        cstCustomer.customerState = this.getValue(cursor, "customerState");
        cstCustomer.customerStateID = this.getValue(cursor, "customerStateID");
        cstCustomer.customerAddress = this.getValue(cursor, "customerAddress");
        cstCustomer.lastVisitDate = this.getValue(cursor, "lastVisitDate");
        cstCustomer.averageOfPurchase = this.getValue(cursor, "averageOfPurchase");
        cstCustomer.purchaseOfLast6Month = this.getValue(cursor, "purchaseOfLast6Month");
        cstCustomer.purchaseOfLast6MonthDetails = this.getValue(cursor, "purchaseOfLast6MonthDetails");
        cstCustomer.customerPhone = this.getValue(cursor, "customerPhone");
        cstCustomer.defaultOrderTermCode = this.getValue(cursor, "defaultOrderTermCode");
        cstCustomer.defaultPaymentType = this.getValue(cursor, "defaultPaymentType");
        // isLastVisitPerformed is filled from the column named isVisited.
        cstCustomer.isLastVisitPerformed = this.getValue(cursor, "isVisited");
        cstCustomer.officer = this.getValue(cursor, "officer");
        cstCustomer.riskLimit = cl.getCorrectedDouble(this.getValue(cursor, "riskLimit"));
        cstCustomer.currentDebitValue = cl.getCorrectedDouble(this.getValue(cursor, "currentDebitValue"));
        cstCustomer.taxOffice = this.getValue(cursor, "taxOffice");
        cstCustomer.taxNo = this.getValue(cursor, "taxNo");
        cstCustomer.workingType = this.getValue(cursor, "workingType");
        cstCustomer.customerPhone2 = this.getValue(cursor, "customerPhone2");
        // sortingBy takes the column's number only when cl.getInt gives a non-null value and the
        // text is not empty; otherwise it falls back to 9999. E.g. "3" gives 3, while a NULL
        // column, read as "", gives 9999 whatever getInt returns for it.
        if (cl.getInt(this.getValue(cursor, "sortingBy")) != null && !this.getValue(cursor, "sortingBy").isEmpty()){
            cstCustomer.sortingBy = cl.getInt(this.getValue(cursor, "sortingBy"));
        }else{
            cstCustomer.sortingBy = 9999;
        }
        cstCustomer.customerBirthDate = this.getValue(cursor, "customerBirthDate");
        cstCustomer.customerTeam = this.getValue(cursor, "customerTeam");
        cstCustomer.defaultDeliveryAddressID = this.getValue(cursor, "defaultDeliveryAddressID");
        cstCustomer.defaultDeliveryAddressName = this.getValue(cursor, "defaultDeliveryAddressName");
        // isPotential, isCustomer and isInvested go through cl.getBool, while isCompetitorCustomer
        // just below is kept as raw text.
        cstCustomer.isPotential = cl.getBool(this.getValue(cursor, "isPotential"));
        cstCustomer.isCustomer = cl.getBool(this.getValue(cursor, "isCustomer"));
        cstCustomer.isInvested = cl.getBool(this.getValue(cursor, "isInvested"));
        cstCustomer.isCompetitorCustomer = this.getValue(cursor, "isCompetitorCustomer");
        // isUseTax reads "1" when the column is absent or NULL, so rows without a tax flag get
        // whatever cl.getBool makes of "1" instead of the result for an empty string.
        cstCustomer.isUseTax = cl.getBool(this.getValue(cursor, "isUseTax", "1"));
        cstCustomer.nextVisitDate = this.getValue(cursor, "nextVisitDate");
        cstCustomer.distributorCode = this.getValue(cursor, "distributorCode");
        cstCustomer.salesExecutiveCode = this.getValue(cursor, "salesExecutiveCode");
        cstCustomer.salesExecutiveName = this.getValue(cursor, "salesExecutiveName");
        // Comes from the constant column the calling query adds, not from stored table data.
        cstCustomer.isCustomerInRoute = cl.getBool(this.getValue(cursor, "isCustomerInRoute"));
        cstCustomer.beginDate = this.getValue(cursor, "beginDate");
        cstCustomer.yearQuantity = this.getValue(cursor, "yearQuantity");
        cstCustomer.finishYear = this.getValue(cursor, "finishYear");
        cstCustomer.remainingYear = this.getValue(cursor, "remainingYear");
        // Targets become doubles, while yearQuantity, finishYear and remainingYear above stay
        // text.
        cstCustomer.yearlyTarget = cl.getCorrectedDouble(this.getValue(cursor, "yearlyTarget"));
        cstCustomer.totalTarget = cl.getCorrectedDouble(this.getValue(cursor, "totalTarget"));
        cstCustomer.productUnitSymbol = this.getValue(cursor, "productUnitSymbol");
        // Every customer built by this mapper is marked read-only.
        cstCustomer.isReadOnly = true;
        return cstCustomer;
    }

    /**
     * "-1" in either ID means no filter on that field, while the distributor filter applies in
     * every case. Four query shapes follow, one per combination, each binding exactly the
     * arguments its placeholders need. Both IDs must be non-null because equals is called on them.
     */
    public List<Customer> getCustomers(String _distributorCode, String _selectedCityID, String _selectedStateID){
        openConnection();
        List<Customer> customers = new LinkedList<Customer>();
        String query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE distributorCode=? ";
        Cursor cursor;
        // Example: city "34" with state "-1" fails this test and takes the next branch, which
        // binds only the distributor and the city.
        if (!_selectedCityID.equals("-1") && !_selectedStateID.equals("-1")){
            query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE distributorCode=? AND customerCityID=? AND customerStateID=?";
            cursor = db.rawQuery(query,new String[] { _distributorCode, _selectedCityID, _selectedStateID });
        }else if (!_selectedCityID.equals("-1")){
            query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE distributorCode=? AND customerCityID=? ";
            cursor = db.rawQuery(query,new String[] { _distributorCode, _selectedCityID });
        }else if (!_selectedStateID.equals("-1")) {
            query = "SELECT *, 0 AS 'isCustomerInRoute' FROM tblCustomer WHERE distributorCode=? AND customerStateID=? ";
            cursor = db.rawQuery(query,new String[] { _distributorCode, _selectedStateID });
        }else{
            // Neither filter chosen: the initial query with just the distributorCode placeholder.
            cursor = db.rawQuery(query,new String[] { _distributorCode });
        }

        if (cursor.moveToFirst()) {
            do {
                customers.add(fillCustomer(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Maps every tblCustomer row with its own field list instead of fillCustomer. Only the fields
     * set below are read; others, such as nextVisitDate, distributorCode, the sales executive and
     * target fields, and isReadOnly, keep the values a new Customer() has.
     */
    public List<Customer> getCustomersForDeliveryPlan(){
        openConnection();
        List<Customer> customers = new LinkedList<Customer>();
        // DISTINCT applies to the whole selected row, c.* plus the constant, so only rows
        // identical in every column are merged.
        String query = "SELECT DISTINCT c.*, 0 'isCustomerInRoute' FROM tblCustomer c ";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                Customer cstCustomer = new Customer();
                cstCustomer.customerCode = this.getValue(cursor, "customerCode");
                cstCustomer.customerName = this.getValue(cursor, "customerName");
                cstCustomer.customerSegment = this.getValue(cursor, "customerSegment");
                cstCustomer.coordinateX = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateX"));
                cstCustomer.coordinateY = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateY"));
                cstCustomer.coordinateAccuracy = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateAccuracy"));
                cstCustomer.competitorSegment = this.getValue(cursor, "competitorSegment");
                cstCustomer.lastVisitDate = this.getValue(cursor, "lastVisitDate");
                cstCustomer.averageOfPurchase = this.getValue(cursor, "averageOfPurchase");
                cstCustomer.purchaseOfLast6Month = this.getValue(cursor, "purchaseOfLast6Month");
                cstCustomer.purchaseOfLast6MonthDetails = this.getValue(cursor, "purchaseOfLast6MonthDetails");
                cstCustomer.customerPhone = this.getValue(cursor, "customerPhone");
                cstCustomer.defaultOrderTermCode = this.getValue(cursor, "defaultOrderTermCode");
                cstCustomer.defaultPaymentType = this.getValue(cursor, "defaultPaymentType");
                cstCustomer.isLastVisitPerformed = this.getValue(cursor, "isVisited");
                cstCustomer.officer = this.getValue(cursor, "officer");
                cstCustomer.riskLimit = cl.getCorrectedDouble(this.getValue(cursor, "riskLimit"));
                cstCustomer.currentDebitValue = cl.getCorrectedDouble(this.getValue(cursor, "currentDebitValue"));
                cstCustomer.taxOffice = this.getValue(cursor, "taxOffice");
                cstCustomer.taxNo = this.getValue(cursor, "taxNo");
                cstCustomer.workingType = this.getValue(cursor, "workingType");
                cstCustomer.customerPhone2 = this.getValue(cursor, "customerPhone2");
                // Same sortingBy rule as fillCustomer: a null getInt result or empty text gives
                // 9999.
                if (cl.getInt(this.getValue(cursor, "sortingBy")) != null && !this.getValue(cursor, "sortingBy").isEmpty()){
                    cstCustomer.sortingBy = cl.getInt(this.getValue(cursor, "sortingBy"));
                }else{
                    cstCustomer.sortingBy = 9999;
                }
                cstCustomer.customerBirthDate = this.getValue(cursor, "customerBirthDate");
                cstCustomer.customerTeam = this.getValue(cursor, "customerTeam");
                cstCustomer.isPotential = cl.getBool(this.getValue(cursor, "isPotential"));
                cstCustomer.isCustomer = cl.getBool(this.getValue(cursor, "isCustomer"));
                cstCustomer.isCustomerInRoute = cl.getBool(this.getValue(cursor, "isCustomerInRoute"));
                cstCustomer.isCompetitorCustomer = this.getValue(cursor, "isCompetitorCustomer");
                cstCustomer.isUseTax = cl.getBool(this.getValue(cursor, "isUseTax", "1"));
                cstCustomer.customerCity = this.getValue(cursor, "customerCity");
                cstCustomer.customerCityID = this.getValue(cursor, "customerCityID");
                cstCustomer.customerState = this.getValue(cursor, "customerState");
                cstCustomer.customerStateID = this.getValue(cursor, "customerStateID");
                cstCustomer.customerAddress = this.getValue(cursor, "customerAddress");
                cstCustomer.defaultDeliveryAddressID = this.getValue(cursor, "defaultDeliveryAddressID");
                cstCustomer.defaultDeliveryAddressName = this.getValue(cursor, "defaultDeliveryAddressName");
                customers.add(cstCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Lists the customers that have a detail line in the given delivery plan, one Customer per
     * joined row.
     */
    public List<Customer> getCustomersByDeliveryPlan(String _deliveryPlanCode) {
        openConnection();
        List<Customer> customers = new LinkedList<Customer>();
        // Although the join is LEFT, the WHERE tests d.planCode, so customers without a detail
        // line in this plan are filtered out. A customer with two detail lines in the plan gives
        // two rows, because the selected d columns such as planDetailID differ between them.
        String query = "SELECT DISTINCT c.*, 0 'isCustomerInRoute', d.deliveryCity, d.deliveryState, d.deliveryCityID, d.deliveryStateID, " +
                "d.deliveryAddress, d.deliveryAddressID, d.deliveryAddressName, d.planDetailID, d.systemCode, d.documentDate " +
                "FROM tblCustomer c " +
                "LEFT JOIN tblDeliveryPlanDetail d ON d.customerCode=c.customerCode " +
                "WHERE d.planCode= ?";
        // One argument for the single placeholder in the WHERE.
        Cursor cursor = db.rawQuery(query, new String[] { _deliveryPlanCode });
        if (cursor.moveToFirst()) {
            do {
                Customer cstCustomer = new Customer();
                cstCustomer.customerCode = this.getValue(cursor, "customerCode");
                cstCustomer.customerName = this.getValue(cursor, "customerName");
                cstCustomer.customerSegment = this.getValue(cursor, "customerSegment");
                cstCustomer.coordinateX = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateX"));
                cstCustomer.coordinateY = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateY"));
                cstCustomer.coordinateAccuracy = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateAccuracy"));
                cstCustomer.competitorSegment = this.getValue(cursor, "competitorSegment");
                cstCustomer.lastVisitDate = this.getValue(cursor, "lastVisitDate");
                cstCustomer.averageOfPurchase = this.getValue(cursor, "averageOfPurchase");
                cstCustomer.purchaseOfLast6Month = this.getValue(cursor, "purchaseOfLast6Month");
                cstCustomer.purchaseOfLast6MonthDetails = this.getValue(cursor, "purchaseOfLast6MonthDetails");
                cstCustomer.customerPhone = this.getValue(cursor, "customerPhone");
                cstCustomer.defaultOrderTermCode = this.getValue(cursor, "defaultOrderTermCode");
                cstCustomer.defaultPaymentType = this.getValue(cursor, "defaultPaymentType");
                cstCustomer.isLastVisitPerformed = this.getValue(cursor, "isVisited");
                cstCustomer.officer = this.getValue(cursor, "officer");
                cstCustomer.riskLimit = cl.getCorrectedDouble(this.getValue(cursor, "riskLimit"));
                cstCustomer.currentDebitValue = cl.getCorrectedDouble(this.getValue(cursor, "currentDebitValue"));
                cstCustomer.taxOffice = this.getValue(cursor, "taxOffice");
                cstCustomer.taxNo = this.getValue(cursor, "taxNo");
                cstCustomer.workingType = this.getValue(cursor, "workingType");
                cstCustomer.customerPhone2 = this.getValue(cursor, "customerPhone2");
                if (cl.getInt(this.getValue(cursor, "sortingBy")) != null && !this.getValue(cursor, "sortingBy").isEmpty()){
                    cstCustomer.sortingBy = cl.getInt(this.getValue(cursor, "sortingBy"));
                }else{
                    cstCustomer.sortingBy = 9999;
                }
                cstCustomer.customerBirthDate = this.getValue(cursor, "customerBirthDate");
                cstCustomer.customerTeam = this.getValue(cursor, "customerTeam");
                cstCustomer.isPotential = cl.getBool(this.getValue(cursor, "isPotential"));
                cstCustomer.isCustomer = cl.getBool(this.getValue(cursor, "isCustomer"));
                cstCustomer.isCustomerInRoute = cl.getBool(this.getValue(cursor, "isCustomerInRoute"));
                cstCustomer.isCompetitorCustomer = this.getValue(cursor, "isCompetitorCustomer");
                cstCustomer.isUseTax = cl.getBool(this.getValue(cursor, "isUseTax", "1"));
                // City, state, address and default-address fields are filled from the delivery
                // detail's columns, not the customer's own, so the object describes where this
                // plan delivers.
                cstCustomer.customerCity = this.getValue(cursor, "deliveryCity");
                cstCustomer.customerCityID = this.getValue(cursor, "deliveryCityID");
                cstCustomer.customerState = this.getValue(cursor, "deliveryState");
                cstCustomer.customerStateID = this.getValue(cursor, "deliveryStateID");
                cstCustomer.defaultDeliveryAddressID = this.getValue(cursor, "deliveryAddressID");
                cstCustomer.defaultDeliveryAddressName = this.getValue(cursor, "deliveryAddressName");
                cstCustomer.customerAddress = this.getValue(cursor, "deliveryAddress");
                // planDetailID, systemCode and documentDate tie each Customer back to its
                // tblDeliveryPlanDetail row.
                cstCustomer.planDetailID = this.getValue(cursor, "planDetailID");
                cstCustomer.systemCode = this.getValue(cursor, "systemCode");
                cstCustomer.documentDate = this.getValue(cursor, "documentDate");
                customers.add(cstCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Same mapping as getCustomersByDeliveryPlan, filtered by one detail line's planDetailID and
     * without systemCode or documentDate.
     */
    public List<Customer> getCustomersByPlanDetailID(String _planDetailID){
        openConnection();
        List<Customer> customers = new LinkedList<Customer>();
        // As in getCustomersByDeliveryPlan, the WHERE on a d column keeps only customers that have
        // the matching detail row.
        String query = "SELECT DISTINCT c.*, 0 'isCustomerInRoute', d.deliveryCity, d.deliveryState, d.deliveryCityID, d.deliveryStateID, " +
                "d.deliveryAddress, d.deliveryAddressID, d.deliveryAddressName, d.planDetailID " +
                "FROM tblCustomer c " +
                "LEFT JOIN tblDeliveryPlanDetail d ON d.customerCode=c.customerCode " +
                "WHERE d.planDetailID= ?";
        Cursor cursor = db.rawQuery(query, new String[] { _planDetailID });
        if (cursor.moveToFirst()) {
            do {
                Customer cstCustomer = new Customer();
                cstCustomer.customerCode = this.getValue(cursor, "customerCode");
                cstCustomer.customerName = this.getValue(cursor, "customerName");
                cstCustomer.customerSegment = this.getValue(cursor, "customerSegment");
                cstCustomer.coordinateX = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateX"));
                cstCustomer.coordinateY = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateY"));
                cstCustomer.coordinateAccuracy = cl.getCorrectedDoubleString(this.getValue(cursor, "coordinateAccuracy"));
                cstCustomer.competitorSegment = this.getValue(cursor, "competitorSegment");
                cstCustomer.lastVisitDate = this.getValue(cursor, "lastVisitDate");
                cstCustomer.averageOfPurchase = this.getValue(cursor, "averageOfPurchase");
                cstCustomer.purchaseOfLast6Month = this.getValue(cursor, "purchaseOfLast6Month");
                cstCustomer.purchaseOfLast6MonthDetails = this.getValue(cursor, "purchaseOfLast6MonthDetails");
                cstCustomer.customerPhone = this.getValue(cursor, "customerPhone");
                cstCustomer.defaultOrderTermCode = this.getValue(cursor, "defaultOrderTermCode");
                cstCustomer.defaultPaymentType = this.getValue(cursor, "defaultPaymentType");
                cstCustomer.isLastVisitPerformed = this.getValue(cursor, "isVisited");
                cstCustomer.officer = this.getValue(cursor, "officer");
                cstCustomer.riskLimit = cl.getCorrectedDouble(this.getValue(cursor, "riskLimit"));
                cstCustomer.currentDebitValue = cl.getCorrectedDouble(this.getValue(cursor, "currentDebitValue"));
                cstCustomer.taxOffice = this.getValue(cursor, "taxOffice");
                cstCustomer.taxNo = this.getValue(cursor, "taxNo");
                cstCustomer.workingType = this.getValue(cursor, "workingType");
                cstCustomer.customerPhone2 = this.getValue(cursor, "customerPhone2");
                if (cl.getInt(this.getValue(cursor, "sortingBy")) != null && !this.getValue(cursor, "sortingBy").isEmpty()){
                    cstCustomer.sortingBy = cl.getInt(this.getValue(cursor, "sortingBy"));
                }else{
                    cstCustomer.sortingBy = 9999;
                }
                cstCustomer.customerBirthDate = this.getValue(cursor, "customerBirthDate");
                cstCustomer.customerTeam = this.getValue(cursor, "customerTeam");
                cstCustomer.isPotential = cl.getBool(this.getValue(cursor, "isPotential"));
                cstCustomer.isCustomer = cl.getBool(this.getValue(cursor, "isCustomer"));
                cstCustomer.isCustomerInRoute = cl.getBool(this.getValue(cursor, "isCustomerInRoute"));
                cstCustomer.isCompetitorCustomer = this.getValue(cursor, "isCompetitorCustomer");
                cstCustomer.isUseTax = cl.getBool(this.getValue(cursor, "isUseTax", "1"));
                cstCustomer.customerCity = this.getValue(cursor, "deliveryCity");
                cstCustomer.customerCityID = this.getValue(cursor, "deliveryCityID");
                cstCustomer.customerState = this.getValue(cursor, "deliveryState");
                cstCustomer.customerStateID = this.getValue(cursor, "deliveryStateID");
                cstCustomer.defaultDeliveryAddressID = this.getValue(cursor, "deliveryAddressID");
                cstCustomer.defaultDeliveryAddressName = this.getValue(cursor, "deliveryAddressName");
                cstCustomer.customerAddress = this.getValue(cursor, "deliveryAddress");
                cstCustomer.planDetailID = this.getValue(cursor, "planDetailID");
                customers.add(cstCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customers;
    }

    /**
     * Looks up the tblLookUps row with typeKey "variable" and value "routeDetails" and wraps its
     * customWide text in a ReturnValue. With several matches the last one wins; with none, the
     * default new ReturnValue() is returned.
     */
    public ReturnValue getRouteDetails(){
        openConnection();
        ReturnValue retVal = new ReturnValue();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ? AND value = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "variable", "routeDetails" });
        if (cursor.moveToFirst()) {
            do {
                retVal = new ReturnValue(this.getValue(cursor, "customWide"));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return retVal;
    }

    /**
     * Tasks of one customer from tblTasksOfCustomers; the task text comes from the description
     * column.
     */
    public List<TaskOfCustomer> getTasksOfCustomer(String _customerCode){
        openConnection();
        List<TaskOfCustomer> tasksOfCustomer = new LinkedList<TaskOfCustomer>();
        String query = "SELECT * FROM tblTasksOfCustomers WHERE customerCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                TaskOfCustomer tocTaskOfCustomer = new TaskOfCustomer();
                tocTaskOfCustomer.customerCode = this.getValue(cursor, "customerCode");
                tocTaskOfCustomer.taskOfCustomerID = this.getValue(cursor, "taskOfCustomerID");
                tocTaskOfCustomer.taskTitle = this.getValue(cursor, "taskTitle");
                tocTaskOfCustomer.taskDetail = this.getValue(cursor, "description");
                tasksOfCustomer.add(tocTaskOfCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return tasksOfCustomer;
    }

    /**
     * tblCustomerDeliveryAddress is checked through isTableExists first, so a database without
     * that table yields an empty list instead of the SQLiteException rawQuery throws for an
     * unknown table.
     */
    public List<CustomerDeliveryAddress> getCustomerDeliveryAddresses(String _customerCode){
        List<CustomerDeliveryAddress> customerDeliveryAddresses = new LinkedList<CustomerDeliveryAddress>();
        if (this.isTableExists("tblCustomerDeliveryAddress")) {
            openConnection();
            String query = "SELECT * FROM tblCustomerDeliveryAddress WHERE customerCode = ?";
            Cursor cursor = db.rawQuery(query, new String[]{_customerCode});
            if (cursor.moveToFirst()) {
                do {
                    CustomerDeliveryAddress tocCustomerDeliveryAddress = new CustomerDeliveryAddress();
                    tocCustomerDeliveryAddress.customerCode = this.getValue(cursor, "customerCode");
                    tocCustomerDeliveryAddress.customerDeliveryAddressID = this.getValue(cursor, "customerDeliveryAddressID");
                    tocCustomerDeliveryAddress.addressName = this.getValue(cursor, "addressName");
                    tocCustomerDeliveryAddress.deliveryAddressName = this.getValue(cursor, "deliveryAddressName");
                    tocCustomerDeliveryAddress.deliveryCity = this.getValue(cursor, "deliveryCity");
                    tocCustomerDeliveryAddress.deliveryState = this.getValue(cursor, "deliveryState");
                    tocCustomerDeliveryAddress.deliveryCityID = this.getValue(cursor, "deliveryCityID");
                    tocCustomerDeliveryAddress.deliveryStateID = this.getValue(cursor, "deliveryStateID");
                    tocCustomerDeliveryAddress.deliveryAddress = this.getValue(cursor, "deliveryAddress");
                    customerDeliveryAddresses.add(tocCustomerDeliveryAddress);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return customerDeliveryAddresses;
    }

    /**
     * Surveys assigned to one customer. The surveyCode read here is the key getQuestionsOfSurvey
     * filters on, and getOptionsOfQuestionOfSurvey needs that surveyCode together with a
     * questionID.
     */
    public List<Survey> getSurveysOfCustomer(String _customerCode){
        openConnection();
        List<Survey> surveysOfCustomer = new LinkedList<Survey>();
        String query = "SELECT * FROM tblSurveysOfCustomers WHERE customerCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                Survey socSurveyOfCustomer = new Survey();
                socSurveyOfCustomer.surveyCode = this.getValue(cursor, "surveyCode");
                socSurveyOfCustomer.surveyTitle = this.getValue(cursor, "surveyTitle");
                socSurveyOfCustomer.surveyDetail = this.getValue(cursor, "surveyDetail");
                surveysOfCustomer.add(socSurveyOfCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return surveysOfCustomer;
    }

    /**
     * questionType and isAskForDescription are passed through as raw text; no conversion happens
     * here.
     */
    public List<SurveyQuestion> getQuestionsOfSurvey(String _surveyCode){
        openConnection();
        List<SurveyQuestion> questionsOfSurveyOfCustomer = new LinkedList<SurveyQuestion>();
        String query = "SELECT * FROM tblQuestionsOfSurveys WHERE surveyCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _surveyCode });
        if (cursor.moveToFirst()) {
            do {
                SurveyQuestion questionOfSurveyOfCustomer = new SurveyQuestion();
                questionOfSurveyOfCustomer.surveyCode = this.getValue(cursor, "surveyCode");
                questionOfSurveyOfCustomer.questionID = this.getValue(cursor, "questionID");
                questionOfSurveyOfCustomer.questionType = this.getValue(cursor, "questionType");
                questionOfSurveyOfCustomer.isAskForDescription = this.getValue(cursor, "isAskForDescription");
                questionOfSurveyOfCustomer.questionDetail = this.getValue(cursor, "questionDetail");
                questionsOfSurveyOfCustomer.add(questionOfSurveyOfCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return questionsOfSurveyOfCustomer;
    }

    /**
     * Options are keyed by the pair of survey code and question ID, so the same questionID in two
     * surveys can return different options.
     */
    public List<SurveyQuestionOption> getOptionsOfQuestionOfSurvey(String _surveyCode, String _questionID){
        openConnection();
        List<SurveyQuestionOption> optionsOfQuestionOfSurveyOfCustomer = new LinkedList<SurveyQuestionOption>();
        String query = "SELECT * FROM tblOptionsOfQuestionsOfSurveys WHERE surveyCode = ? AND questionID = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _surveyCode, _questionID });
        if (cursor.moveToFirst()) {
            do {
                SurveyQuestionOption optionOfQuestionOfSurveyOfCustomer = new SurveyQuestionOption();
                optionOfQuestionOfSurveyOfCustomer.surveyCode = this.getValue(cursor, "surveyCode");
                optionOfQuestionOfSurveyOfCustomer.questionID = this.getValue(cursor, "questionID");
                optionOfQuestionOfSurveyOfCustomer.optionID = this.getValue(cursor, "optionID");
                optionOfQuestionOfSurveyOfCustomer.optionText = this.getValue(cursor, "optionText");
                optionsOfQuestionOfSurveyOfCustomer.add(optionOfQuestionOfSurveyOfCustomer);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return optionsOfQuestionOfSurveyOfCustomer;
    }

    /**
     * tblLookUps holds many small lists told apart by typeKey; here typeKey "banks", with
     * lookUpCode as the code and value as the display name. getTerms, getCities, getStates,
     * getOpportunityStatuses, getCaseStatuses and getActivityRecordTypes follow the same pattern
     * with other typeKeys.
     */
    public List<Bank> getBanks(){
        openConnection();
        List<Bank> banks = new LinkedList<Bank>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "banks" });
        if (cursor.moveToFirst()) {
            do {
                Bank bank = new Bank();
                bank.bankCode = this.getValue(cursor, "lookUpCode");
                bank.bankName = this.getValue(cursor, "value");
                banks.add(bank);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return banks;
    }

    /**
     * Payment terms from typeKey "terms": lookUpCode becomes termCode, value becomes termName.
     */
    public List<Term> getTerms(){
        openConnection();
        List<Term> terms = new LinkedList<Term>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "terms" });
        if (cursor.moveToFirst()) {
            do {
                Term term = new Term();
                term.termCode = this.getValue(cursor, "lookUpCode");
                term.termName = this.getValue(cursor, "value");
                terms.add(term);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return terms;
    }

    /**
     * All cities under typeKey "city"; the overload taking a distributor code narrows them by
     * customWide.
     */
    public List<City> getCities(){
        openConnection();
        List<City> cities = new LinkedList<City>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "city" });
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.cityID = this.getValue(cursor, "lookUpCode");
                city.cityName = this.getValue(cursor, "value");
                cities.add(city);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cities;
    }

    /**
     * States carry their city ID in custom1, the column getStatesByCityID filters on.
     */
    public List<State> getStates(){
        openConnection();
        List<State> states = new LinkedList<State>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "state" });
        if (cursor.moveToFirst()) {
            do {
                State state = new State();
                state.stateID = this.getValue(cursor, "lookUpCode");
                state.stateName = this.getValue(cursor, "value");
                state.cityID = this.getValue(cursor, "custom1");
                states.add(state);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return states;
    }

    /**
     * Picks the display column by device language: valueEN when the default locale's language is
     * "en", valueTR for any other language.
     */
    public List<InvoicedType> getInvoiceTypes(){
        openConnection();
        String columnName;
        if (Locale.getDefault().getLanguage().equals("en"))
            columnName = "valueEN";
        else
            columnName = "valueTR";
        List<InvoicedType> invoiceTypes = new LinkedList<InvoicedType>();
        // Only one of the two fixed column names is spliced into the SQL; aliasing it to value
        // lets the mapping below read the same name for both languages.
        String query = "SELECT lookUpCode, "+ columnName +" AS value FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "invoicedType" });
        if (cursor.moveToFirst()) {
            do {
                InvoicedType item = new InvoicedType();
                item.code = this.getValue(cursor, "lookUpCode");
                item.name = this.getValue(cursor, "value");
                invoiceTypes.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return invoiceTypes;
    }

    /**
     * Column names are read as spelled in tblDefinition (definationCode, definationName,
     * isMandotoryField); since getValue returns "" for an unknown column, changing a spelling on
     * one side only empties the field without any error.
     */
    public List<Definition> getDefinitions(){
        openConnection();
        List<Definition> definitions = new LinkedList<Definition>();
        String query = "SELECT * FROM tblDefinition ";
        // The query has no placeholders, so the empty argument array binds nothing.
        Cursor cursor = db.rawQuery(query,new String[] { });
        if (cursor.moveToFirst()) {
            do {
                Definition definition = new Definition();
                definition.definitionCode = this.getValue(cursor, "definationCode");
                definition.definitionName = this.getValue(cursor, "definationName");
                definition.dataType = this.getValue(cursor, "dataType");
                definition.isMendotoryField = this.getValue(cursor, "isMandotoryField");
                definitions.add(definition);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return definitions;
    }

    /**
     * Same mapping as getStates, limited to states whose custom1 equals the given city ID.
     */
    public List<State> getStatesByCityID(String _cityID){
        openConnection();
        List<State> states = new LinkedList<State>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ? AND custom1=? ";
        Cursor cursor = db.rawQuery(query,new String[] { "state", _cityID });
        if (cursor.moveToFirst()) {
            do {
                State state = new State();
                state.stateID = this.getValue(cursor, "lookUpCode");
                state.stateName = this.getValue(cursor, "value");
                state.cityID = this.getValue(cursor, "custom1");
                states.add(state);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return states;
    }

    /**
     * All promoter tasks; isNewCustomer and isThisTask stay raw text rather than booleans.
     */
    public List<PromoterTasks> getPromoterTasks(){
        openConnection();
        List<PromoterTasks> promoterTasks = new LinkedList<PromoterTasks>();
        String query = "SELECT * FROM tblPromoterTask";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                PromoterTasks promoterTask = new PromoterTasks();
                promoterTask.taskID = this.getValue(cursor, "taskID");
                promoterTask.taskTitle = this.getValue(cursor, "taskTitle");
                promoterTask.taskDetail = this.getValue(cursor, "taskDetail");
                promoterTask.customerCode = this.getValue(cursor, "customerCode");
                promoterTask.isNewCustomer = this.getValue(cursor, "isNewCustomer");
                promoterTask.isThisTask = this.getValue(cursor, "isThisTask");
                promoterTasks.add(promoterTask);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return promoterTasks;
    }

    /**
     * Matches tblLookUps on value alone, across every typeKey, and returns customWide of the last
     * matching row, or "" when none matches.
     */
    public String getVariableByKey(String _value){
        openConnection();
        String variableValue = "";
        String query = "SELECT customWide FROM tblLookUps WHERE value = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _value });
        if (cursor.moveToFirst()) {
            do {
                variableValue = this.getValue(cursor, "customWide");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return variableValue;
    }

    /**
     * Sales executives of one distributor; only the three mapped columns are selected.
     */
    public List<SalesExecutive> getSalesExecutives(String _distributorCode){
        openConnection();
        List<SalesExecutive> salesExecutiveList = new LinkedList<SalesExecutive>();
        String query = "SELECT salesExecutiveCode, salesExecutiveName, distributorCode FROM tblSalesExecutive WHERE distributorCode=?";
        Cursor cursor = db.rawQuery(query, new String[] { _distributorCode });
        if (cursor.moveToFirst()) {
            do {
                SalesExecutive salesExecutive = new SalesExecutive();
                salesExecutive.salesExecutiveCode = this.getValue(cursor, "salesExecutiveCode");
                salesExecutive.salesExecutiveName = this.getValue(cursor, "salesExecutiveName");
                salesExecutive.distributorCode = this.getValue(cursor, "distributorCode");
                salesExecutiveList.add(salesExecutive);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return salesExecutiveList;
    }

    /**
     * All tblDistributor rows, code and name only.
     */
    public List<Distributor> getDistributors(){
        openConnection();
        List<Distributor> distributors = new LinkedList<Distributor>();
        String query = "SELECT * FROM tblDistributor ";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                Distributor distributor = new Distributor();
                distributor.distributorCode = this.getValue(cursor, "distributorCode");
                distributor.distributorName = this.getValue(cursor, "distributorName");
                distributors.add(distributor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return distributors;
    }

    /**
     * The argument is matched against recordCode, and only customerCode and customerName are
     * copied into the one PromoterRecord created before the loop; with several matches the last
     * row's values stay, with none the record keeps its defaults.
     */
    public PromoterRecord getPromoterRecord(String _customerCode){
        openConnection();
        PromoterRecord cstCustomer = new PromoterRecord();
        String query = "SELECT * FROM tblPromoterRecord WHERE recordCode=?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                cstCustomer.customerCode = this.getValue(cursor, "customerCode");
                cstCustomer.customerName = this.getValue(cursor, "customerName");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cstCustomer;
    }

    /**
     * Cities whose customWide text contains the distributor code: the code is wrapped as %code%
     * and bound to LIKE, so "12" matches a customWide of "5,12,7". typeKey 'city' is a literal in
     * the SQL rather than a bound value.
     */
    public List<City> getCities(String _distributorCode){
        openConnection();
        List<City> cities = new LinkedList<City>();
        String pattern = "%" + _distributorCode + "%";
        String query = "SELECT lookUpCode, value FROM tblLookUps WHERE typeKey='city' AND customWide LIKE(?)";
        Cursor cursor = db.rawQuery(query,new String[] { pattern });
        if (cursor.moveToFirst()) {
            do {
                City city = new City();
                city.cityID = this.getValue(cursor, "lookUpCode");
                city.cityName = this.getValue(cursor, "value");
                cities.add(city);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cities;
    }

    /**
     * Reads generic report rows from tblDataReport into ReportData's column1 to column15 plus
     * reportType. Report type, relation type and relation code are bound, while the order clause
     * is added as SQL text.
     */
    public List<ReportData> getReport(String _reportType, String _relationType, String _relationCode, String _orderPart) {
        openConnection();
        List<ReportData> returnData = new LinkedList<ReportData>();
        String orderPart;
        // A null _orderPart means no ORDER BY; otherwise the text follows ORDER BY verbatim, e.g.
        // "column1 DESC" gives "... ORDER BY column1 DESC".
        if (_orderPart == null) {
            orderPart = "";
        } else {
            orderPart = " ORDER BY " + _orderPart;
        }

        Cursor cursor;
        // A null _relationCode drops the relationCode condition and returns every row of that
        // report and relation type.
        if (_relationCode != null){
            String query = "SELECT * FROM tblDataReport WHERE reportType=? AND relationType=? AND relationCode=? " + orderPart;
            cursor = db.rawQuery(query,new String[] { _reportType, _relationType, _relationCode });
        }else{
            String query = "SELECT * FROM tblDataReport WHERE reportType=? AND relationType=? " + orderPart;
            cursor = db.rawQuery(query,new String[] { _reportType, _relationType });
        }

        if (cursor.moveToFirst()){
            do{
                ReportData item = new ReportData();
                item.column1 = this.getValue(cursor, "column1");
                item.column2 = this.getValue(cursor, "column2");
                item.column3 = this.getValue(cursor, "column3");
                item.column4 = this.getValue(cursor, "column4");
                item.column5 = this.getValue(cursor, "column5");
                item.column6 = this.getValue(cursor, "column6");
                item.column7 = this.getValue(cursor, "column7");
                item.column8 = this.getValue(cursor, "column8");
                item.column9 = this.getValue(cursor, "column9");
                item.column10 = this.getValue(cursor, "column10");
                item.column11 = this.getValue(cursor, "column11");
                item.column12 = this.getValue(cursor, "column12");
                item.column13 = this.getValue(cursor, "column13");
                item.column14 = this.getValue(cursor, "column14");
                item.column15 = this.getValue(cursor, "column15");
                item.reportType = this.getValue(cursor, "reportType");
                returnData.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        // This reader closes the shared static connection for all instances; the next query
        // reopens it through openConnection.
        closeConnection();
        return returnData;
    }

    /**
     * Builds the order-line view of a product from a row joining tblProduct with price, discount,
     * unit and attachment columns. Every numeric column has a default for absent or NULL values,
     * so a product without a price or discount row still produces usable numbers.
     */
    private ProductToOrder fillProductToOrder(Cursor cursor){
        ProductToOrder productToOrder = new ProductToOrder();
        productToOrder.productCode = this.getValue(cursor, "productCode");
        productToOrder.productName = this.getValue(cursor, "productName");
        // Defaults: weight, height, tax, stock, price and discounts "0.0", unit code "-1", sort
        // "0"; the numeric ones are normalised through getCorrectedDoubleString.
        productToOrder.productWeight = cl.getCorrectedDoubleString(this.getValue(cursor, "productWeight", "0.0"));
        productToOrder.productHeight = cl.getCorrectedDoubleString(this.getValue(cursor, "productHeight", "0.0"));
        productToOrder.productUnitCode = this.getValue(cursor, "productUnitCode", "-1");
        productToOrder.productInformation = this.getValue(cursor, "productInformation");
        productToOrder.productTaxRate = cl.getCorrectedDoubleString(this.getValue(cursor, "productTaxRate", "0.0"));
        productToOrder.productSort = this.getValue(cursor, "productSort", "0");
        productToOrder.productStock = cl.getCorrectedDoubleString(this.getValue(cursor, "productStock","0.0"));
        // productUnitValue defaults to "1"; getProductsOfCampaign supplies it through the unit
        // mapping's unitValue aliased as productUnitValue.
        productToOrder.productUnitValue = cl.getCorrectedDoubleString(this.getValue(cursor, "productUnitValue", "1"));
        productToOrder.productPrice = cl.getCorrectedDoubleString(this.getValue(cursor, "productPrice", "0.0"));
        productToOrder.productDiscount1 = cl.getCorrectedDoubleString(this.getValue(cursor, "productDiscount1","0.0"));
        productToOrder.productDiscount2 = cl.getCorrectedDoubleString(this.getValue(cursor, "productDiscount2","0.0"));
        productToOrder.productDiscount3 = cl.getCorrectedDoubleString(this.getValue(cursor, "productDiscount3","0.0"));
        productToOrder.productDiscount4 = cl.getCorrectedDoubleString(this.getValue(cursor, "productDiscount4","0.0"));
        productToOrder.productDiscount5 = cl.getCorrectedDoubleString(this.getValue(cursor, "productDiscount5","0.0"));
        // Net prices are preset only when there is no first discount: productDiscount1 equal to 0
        // gives both net fields the list price, e.g. price 100 gives net 100. With discount1 of 10
        // both net fields hold the normalised "0.0" and are not derived here.
        if (cl.getCorrectedDouble(productToOrder.productDiscount1) == 0){
            productToOrder.productNetPrice = cl.getCorrectedDoubleString(this.getValue(cursor, "productPrice", "0.0"));
            productToOrder.productNetPriceOfOne = cl.getCorrectedDoubleString(this.getValue(cursor, "productPrice", "0.0"));
        }else{
            productToOrder.productNetPrice = cl.getCorrectedDoubleString("0.0");
            productToOrder.productNetPriceOfOne = cl.getCorrectedDoubleString("0.0");
        }
        productToOrder.productUnitName = this.getValue(cursor, "productUnitName");
        // Quantity starts at "1" unless the row carries a productQuantity value.
        productToOrder.productQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "productQuantity", "1"));
        // campaignCode is "-1" when the row has none; getProductsOfCampaign overwrites it after
        // this returns.
        productToOrder.campaignCode = this.getValue(cursor, "campaignCode","-1");
        // productPriceOfOne holds the undiscounted list price in both branches of the discount
        // test above.
        productToOrder.productPriceOfOne = cl.getCorrectedDoubleString(this.getValue(cursor, "productPrice", "0.0"));
        // Stock type defaults to "normal" and the price list symbol to the empty string.
        productToOrder.productStockType = this.getValue(cursor, "productStockType","normal");
        productToOrder.priceListSymbol = this.getValue(cursor, "priceListSymbol","");
        // The attachment is read from the same row, so queries feeding this mapper select a.* from
        // tblAttachments; when the LEFT JOIN finds no attachment its fields are empty strings.
        productToOrder.productPicture = this.fillAttachment(cursor);
        return productToOrder;
    }

    /**
     * Maps a tblProduct row with unit name, attachment and, where joined, storage and stock
     * columns onto a Product.
     */
    private Product fillProduct(Cursor cursor){
        Product product = new Product();
        product.productCode = this.getValue(cursor, "productCode");
        product.productName = this.getValue(cursor, "productName");
        product.productWeight = cl.getCorrectedDoubleString(this.getValue(cursor, "productWeight"));
        product.productHeight = cl.getCorrectedDoubleString(this.getValue(cursor, "productHeight"));
        product.productUnitCode = this.getValue(cursor, "productUnitCode");
        product.productUnitName = this.getValue(cursor, "productUnitName");
        product.productInformation = this.getValue(cursor, "productInformation");
        product.productTaxRate = cl.getCorrectedDoubleString(this.getValue(cursor, "productTaxRate"));
        product.productSort = this.getValue(cursor, "productSort");
        product.storageCode = this.getValue(cursor, "storageCode");
        product.storageName = this.getValue(cursor, "storageName");
        // Stock comes from the stockValue column of tblProductStock, not from a product column;
        // when the query does not select ps.stockValue, or no stock row matches, getValue yields
        // "" before normalisation.
        product.productStock = cl.getCorrectedDoubleString(this.getValue(cursor, "stockValue"));
        product.productStockType = this.getValue(cursor, "productStockType","normal");
        product.productPicture = this.fillAttachment(cursor);
        return product;
    }

    /**
     * Reads tblProductUnit's productUnit* columns into a Unit's code, name and symbol.
     */
    private Unit fillUnit(Cursor cursor){
        Unit unit = new Unit();
        unit.unitCode = this.getValue(cursor, "productUnitCode");
        unit.unitName = this.getValue(cursor, "productUnitName");
        unit.unitSymbol = this.getValue(cursor, "productUnitSymbol");
        return unit;
    }

    /**
     * Every unit in tblProductUnit, unfiltered.
     */
    public List<Unit> getUnits(){
        openConnection();
        List<Unit> units = new LinkedList<Unit>();
        String query = "SELECT * FROM tblProductUnit";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                units.add(fillUnit(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return units;
    }

    /**
     * Distinct storage code and name pairs that appear in tblProductStock, skipping rows whose
     * storageCode is empty.
     */
    public List<Storage> getStorages(){
        openConnection();
        List<Storage> listData = new LinkedList<Storage>();
        String query = "SELECT DISTINCT storageCode, storageName FROM tblProductStock WHERE storageCode !=''";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                Storage storage = new Storage();
                storage.storageCode = this.getValue(cursor, "storageCode");
                storage.storageName = this.getValue(cursor, "storageName");
                listData.add(storage);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return listData;
    }

    /**
     * Storages tied to one delivery address in tblCustomerDeliveryAddress, again skipping empty
     * storage codes.
     */
    public List<Storage> getCustomerAddressStorages(String _deliveryAddressID){
        openConnection();
        List<Storage> listData = new LinkedList<Storage>();
        String query = "SELECT DISTINCT storageCode, storageName FROM tblCustomerDeliveryAddress WHERE storageCode != '' AND customerDeliveryAddressID=?";
        Cursor cursor = db.rawQuery(query,new String[] { _deliveryAddressID });
        if (cursor.moveToFirst()) {
            do {
                Storage storage = new Storage();
                storage.storageCode = this.getValue(cursor, "storageCode");
                storage.storageName = this.getValue(cursor, "storageName");
                listData.add(storage);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return listData;
    }

    /**
     * Units allowed for one product: the product's tblProductUnitMapping rows are joined to their
     * tblProductUnit rows. The product filter sits in the INNER JOIN's ON, which filters just as a
     * WHERE would, and only pu columns come back, so the mapping's unitValue is not read here.
     */
    public List<Unit> getUnitsByProduct(String _productCode){
        openConnection();
        List<Unit> units = new LinkedList<Unit>();
        String query = "SELECT pu.* FROM tblProductUnit pu INNER JOIN tblProductUnitMapping pum ON pum.productCode = ? " +
                "AND pum.productUnitCode = pu.productUnitCode \n";
        Cursor cursor = db.rawQuery(query,new String[] { _productCode });
        if (cursor.moveToFirst()) {
            do {
                units.add(fillUnit(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return units;
    }

    //Get Campaigns From Campaigns Table
    public List<Campaign> getCampaigns(){
        // Reads every campaign row; isDetailedCampaign and the price and discount list IDs stay
        // raw text.
        openConnection();
        List<Campaign> campaigns = new LinkedList<Campaign>();
        String query = "SELECT * FROM tblCampaigns";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                Campaign campaign = new Campaign();
                campaign.campaignName = this.getValue(cursor, "campaignName");
                campaign.campaignCode = this.getValue(cursor, "campaignCode");
                campaign.campaignDetails = this.getValue(cursor, "campaignDetails");
                campaign.isDetailedCampaign = this.getValue(cursor, "isDetailedCampaign");
                campaign.productPriceListID = this.getValue(cursor, "productPriceListID");
                campaign.productDiscountListID = this.getValue(cursor, "productDiscountListID");
                campaigns.add(campaign);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return campaigns;
    }

    //Get Products of Campaign from ProductsOfCampaigns Table
    public List<ProductToOrder> getProductsOfCampaign(String _campaignCode){
        // Turns each tblProductsOfCampaigns line into a ProductToOrder, joining product data, unit
        // name, the unit mapping's unitValue as productUnitValue, and the product attachment.
        openConnection();
        List<ProductToOrder> productsOfCampaign = new LinkedList<ProductToOrder>();
        // The unit comes from the campaign line, not the product's own unit. The INNER JOINs drop
        // lines whose product or unit is missing, while a missing unit mapping only leaves
        // productUnitValue NULL, which fillProductToOrder turns into "1".
        String query =  "SELECT poc.*, a.*, p.productName, p.productWeight ,p.productHeight, p.productStock ,p.productInformation " +
                ",p.productTaxRate ,p.productSort, pu.productUnitName, pm.unitValue AS 'productUnitValue' \n" +
                "FROM tblProductsOfCampaigns poc \n" +
                "INNER JOIN tblProduct p ON p.productCode=poc.productCode \n" +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=poc.productUnitCode \n" +
                "LEFT JOIN tblProductUnitMapping pm ON pm.productCode=poc.productCode AND pm.productUnitCode=poc.productUnitCode \n" +
                "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                "WHERE poc.campaignCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _campaignCode });
        if (cursor.moveToFirst()) {
            do {
                ProductToOrder productToOrder = this.fillProductToOrder(cursor);
                // isCampaign defaults to "1" when the column is absent or NULL. A line with 1
                // carries the requested campaign code; any other value sets "-1", the same code
                // fillProductToOrder uses for no campaign.
                int isCampaign = cl.getInt(this.getValue(cursor,"isCampaign","1"));
                if (isCampaign == 1){
                    // The campaign code passed in replaces the "-1" default set by
                    // fillProductToOrder.
                    productToOrder.campaignCode = _campaignCode;
                }else{
                    productToOrder.campaignCode = "-1";

                }
                productsOfCampaign.add(productToOrder);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productsOfCampaign;
    }

    /**
     * Looks up one product with its unit name and attachment. A product with several attachment
     * rows yields several rows and the last one read is returned; with no match a new Product()
     * comes back. The INNER JOIN on tblProductUnit means a product whose unit code is not in that
     * table is not found.
     */
    public Product getProduct(String _productCode){
        openConnection();
        Product product = new Product();
        String query =  "SELECT DISTINCT p.*, pu.productUnitName, a.* " +
                "FROM tblProduct p \n" +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                "WHERE p.productCode=? \n" +
                "ORDER BY p.productSort";
        Cursor cursor = db.rawQuery(query,new String[] { _productCode });
        if (cursor.moveToFirst()) {
            do {
                product = this.fillProduct(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return product;
    }

    //Get Products from Product Table
    public List<Product> getProducts(String _selectedProductPriceListID, boolean _isOnlyInPriceList){
        // Two query shapes: only products priced in one list, or every product. Both need a
        // matching unit row and carry the attachment columns fillProduct reads.
        openConnection();
        List<Product> products = new LinkedList<Product>();
        String query;
        Cursor cursor;
        // pp is LEFT JOINed, yet the WHERE on pp.productPriceListID keeps only products that have
        // a price row in the selected list; DISTINCT merges the repeats several such price rows
        // would give, since no pp column is selected.
        if (_isOnlyInPriceList) {
            query = "SELECT DISTINCT p.*, pu.productUnitName, a.* FROM tblProduct p \n" +
                    "LEFT JOIN tblProductPrice pp ON pp.productCode=p.productCode \n" +
                    "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                    "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                    "WHERE pp.productPriceListID=? \n" +
                    "ORDER BY p.productSort";
            cursor = db.rawQuery(query, new String[] { _selectedProductPriceListID });
        }else{
            query = "SELECT DISTINCT p.*, pu.productUnitName, a.* FROM tblProduct p \n" +
                    "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                    "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                    "ORDER BY p.productSort";
            // Without the price-list restriction there are no placeholders, so null is passed for
            // the arguments.
            cursor = db.rawQuery(query,null);
        }
        if (cursor.moveToFirst()) {
            do {
                products.add(this.fillProduct(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }

    //Get Products from Product Table
    public List<Product> getProductsForSelection(String _selectedProductPriceListID, boolean _isOnlyInPriceList, String _storageCode){
        // Like getProducts but adds the stock held in one storage: ss picks the storage row by
        // code and ps the product's stock in it, so stockValue and storageName reach fillProduct.
        openConnection();
        List<Product> products = new LinkedList<Product>();
        String query;
        Cursor cursor;
        if (_isOnlyInPriceList){
            query = "SELECT DISTINCT p.*, pu.productUnitName, a.*, ps.stockValue, ss.storageName FROM tblProduct p \n" +
                    "LEFT JOIN tblProductPrice pp ON pp.productCode=p.productCode \n" +
                    "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                    "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                    "LEFT JOIN tblStorage ss ON ss.storageCode=?\n" +
                    "LEFT JOIN tblProductStock ps ON ps.productCode=p.productCode AND ps.storageCode=ss.storageCode\n" +
                    "WHERE pp.productPriceListID=? ORDER BY p.productSort";
            // Arguments follow the placeholders' order in the text: the storage code in the ss
            // join comes before the price list ID in the WHERE, and swapping them would bind each
            // value to the other placeholder.
            cursor = db.rawQuery(query, new String[] { _storageCode, _selectedProductPriceListID });

        }else{
            query = "SELECT DISTINCT p.*, pu.productUnitName, a.*, ps.stockValue, ss.storageName FROM tblProduct p \n" +
                    "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                    "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                    "LEFT JOIN tblStorage ss ON ss.storageCode=?\n" +
                    "LEFT JOIN tblProductStock ps ON ps.productCode=p.productCode AND ps.storageCode=ss.storageCode\n" +
                    "ORDER BY p.productSort";
            // A storage code with no tblStorage row leaves ss and ps NULL, so stock and storage
            // name read as "" for every product.
            cursor = db.rawQuery(query,new String[] { _storageCode });
        }
        if (cursor.moveToFirst()) {
            do {
                products.add(this.fillProduct(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }

    /**
     * Products that still have stock to hand out from one storage. The SQL keeps rows whose
     * tblProductStock value is above 0; the loop then asks
     * DeliveryPlanDetailProduct.getRemainingStock for the same product and storage, keeps only
     * products whose result is above 0, and stores that result as productStock.
     */
    public List<Product> getProductsForDeliveryPlan(String _storageCode){
        openConnection();
        List<Product> products = new LinkedList<Product>();
        // The INNER JOIN on tblStorage means an unknown storage code returns no products, and the
        // WHERE on ps.stockValue also removes products with no stock row in that storage.
        String query = "SELECT DISTINCT p.*, pu.productUnitName, a.*, ps.stockValue, ss.storageName FROM tblProduct p \n" +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                "INNER JOIN tblStorage ss ON ss.storageCode=?\n" +
                "LEFT JOIN tblProductStock ps ON ps.productCode=p.productCode AND ps.storageCode=ss.storageCode\n" +
                "WHERE ps.stockValue > 0\n" +
                "ORDER BY p.productSort";
        Cursor cursor = db.rawQuery(query, new String[]{ _storageCode });
        if (cursor.moveToFirst()) {
            do {
                String productCode = getValue(cursor, "productCode");
                // Example: stockValue 10 in the table with getRemainingStock returning 4 gives a
                // product whose productStock is cl.getStr(4); a result of 0 leaves the product
                // out.
                double remainingStock = DeliveryPlanDetailProduct.getRemainingStock(productCode, _storageCode);
                if (remainingStock > 0){
                    Product p = this.fillProduct(cursor);
                    // The remaining figure replaces the stockValue that fillProduct just stored.
                    p.productStock = cl.getStr(remainingStock);
                    products.add(p);
                }
            }while (cursor.moveToNext());
        }
        cursor.close();
        return products;
    }

    /**
     * Returns the unitValue of the product's mapping to that unit, as text. With no mapping row
     * the result stays "1"; a mapping whose unitValue is NULL gives "", because getValue's default
     * here is the empty string.
     */
    public String getCaseFactor(String _productCode, String _productUnitCode){
        openConnection();
        String productUnitValue = "1";
        String query = "SELECT * FROM tblProductUnitMapping WHERE productCode = ? AND productUnitCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _productCode, _productUnitCode });
        if (cursor.moveToFirst()) {
            do {
                productUnitValue = this.getValue(cursor,"unitValue");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productUnitValue;
    }

    /**
     * Stock of a product as text: a null or "-1" storage code reads all of the product's stock
     * rows, otherwise only the row for that storage. No matching row leaves "0".
     */
    public String getProductStock(String _productCode, String _storageCode){
        openConnection();
        String stockValue = "0";
        String query = "SELECT * FROM tblProductStock WHERE productCode = ?";
        Cursor cursor;
        if (_storageCode == null || _storageCode.equals("-1")){
            cursor = db.rawQuery(query,new String[] { _productCode });
        }else{
            // The storage condition brings its own placeholder, so this branch binds two
            // arguments.
            query += " AND storageCode=? ";
            cursor = db.rawQuery(query,new String[] { _productCode,  _storageCode });
        }

        // Each row overwrites stockValue, so the last row read is returned; rows of several
        // storages are not added together.
        if (cursor.moveToFirst()) {
            do {
                stockValue = this.getValue(cursor,"stockValue");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return stockValue;
    }

    /**
     * Products of one price list, ready for ordering: price from that list, discounts from the
     * discount list with the highest productDiscountListID, the symbol of the list's currency,
     * unit name and attachment.
     */
    public List<ProductToOrder> getProductsToOrder(String _productPriceListID){
        openConnection();
        List<ProductToOrder> productsToOrder = new LinkedList<ProductToOrder>();
        // The subquery picks the discount list by ORDER BY productDiscountListID DESC LIMIT 1, the
        // same for every customer. ppl is joined on the ID alone, so when the list exists every
        // product with a unit row appears; one without a price in that list gets a NULL
        // productPrice, which fillProductToOrder reads as "0.0". An unknown list ID returns no
        // rows.
        String query =   "SELECT DISTINCT p.*, a.*, pp.productPrice, pd.productDiscount1, pd.productDiscount2, " +
                "pd.productDiscount3, pd.productDiscount4, pd.productDiscount5, pu.productUnitName, lpu.custom1 AS 'priceListSymbol' \n" +
                "FROM tblProduct p \n" +
                "LEFT JOIN tblProductDiscount pd ON pd.productCode=p.productCode AND pd.productDiscountListID=(SELECT pdli.productDiscountListID FROM tblProductDiscountList pdli " +
                "ORDER by pdli.productDiscountListID desc LIMIT 1)\n" +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode \n" +
                "LEFT JOIN tblProductPriceList ppl ON ppl.productPriceListID=? \n" +
                "LEFT JOIN tblProductPrice pp ON pp.productCode=p.productCode AND pp.productPriceListID=ppl.productPriceListID \n" +
                "LEFT JOIN tblLookUps lpu ON lpu.lookUpCode=ppl.currencyTypeCode " +
                "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                "WHERE ppl.productPriceListID = ? ";
        // Both placeholders take the same price list ID, one for the join and one for the WHERE.
        Cursor cursor = db.rawQuery(query,new String[] {_productPriceListID, _productPriceListID});
        if (cursor.moveToFirst()) {
            do {
                ProductToOrder productToOrder = this.fillProductToOrder(cursor);
                productsToOrder.add(productToOrder);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productsToOrder;
    }

    /**
     * One product for ordering with the price forced to 0, discounts from the given discount list
     * with per-customer overrides, and the caller's price list symbol passed through as a column.
     */
    public ProductToOrder getProductToOrderWithUnitSymbol(String _productCode, String _productPriceListSymbol, String _productDiscountListID, String _customerCode){
        openConnection();
        ProductToOrder productToOrder = new ProductToOrder();
        // Each productDiscountN takes the customer's value from tblSpecialProductDiscount when it
        // is not NULL, otherwise the list discount, column by column: special discount1 5 with
        // list discount1 10 gives 5, special NULL gives 10. With price 0, fillProductToOrder's net
        // price is 0 in either branch. Arguments bind as symbol, customer, product, discount list;
        // a null symbol reaches SQL as the text "null" through String.valueOf.
        String query = "SELECT p.*, a.*,0 AS 'productPrice', CASE WHEN spd.productDiscount1 IS NULL THEN pd.productDiscount1 ELSE spd.productDiscount1 END AS 'productDiscount1', CASE WHEN spd.productDiscount2 IS NULL THEN pd.productDiscount2 ELSE spd.productDiscount2 END AS 'productDiscount2', CASE WHEN spd.productDiscount3 IS NULL THEN pd.productDiscount3 ELSE spd.productDiscount3 END AS 'productDiscount3', CASE WHEN spd.productDiscount4 IS NULL THEN pd.productDiscount4 ELSE spd.productDiscount4 END AS 'productDiscount4', CASE WHEN spd.productDiscount5 IS NULL THEN pd.productDiscount5 ELSE spd.productDiscount5 END AS 'productDiscount5', pu.productUnitName, ? AS 'priceListSymbol'" +
                "FROM tblProduct p" +
                " LEFT JOIN tblProductDiscount pd ON pd.productCode=p.productCode " +
                "LEFT JOIN tblSpecialProductDiscount spd ON spd.productCode=p.productCode AND spd.customerCode = ? " +
                "LEFT JOIN tblProductDiscountList pdl ON pdl.productDiscountListID=pd.productDiscountListID " +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode " +
                "LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode " +
                "WHERE p.productCode = ? AND pdl.productDiscountListID = ? ";
        // The price list symbol is bound as the first parameter instead of being concatenated into the SQL
        Cursor cursor = db.rawQuery(query,new String[] {String.valueOf(_productPriceListSymbol), _customerCode, _productCode, _productDiscountListID});
        if (cursor.moveToFirst()) {
            do {
                // Each row overwrites productToOrder, so the last one wins; with no match the new
                // ProductToOrder() from above is returned.
                productToOrder = this.fillProductToOrder(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productToOrder;
    }

    /**
     * One product for ordering with the price from the given list and discounts from the given
     * discount list, each replaceable by a customer-specific value.
     */
    public ProductToOrder getProductToOrder(String _productCode, String _productPriceListID, String _productDiscountListID,String _customerCode){
        openConnection();
        ProductToOrder productToOrder = new ProductToOrder();
        // The price uses tblSpecialProductPrice only when it exists and its currency matches the
        // price list's; otherwise the list price. E.g. a special 90 in the list's currency beats
        // list price 100, while a special 90 in another currency leaves 100. Discounts use the
        // same NULL fallback as getProductToOrderWithUnitSymbol, and priceListSymbol is the
        // currency lookup's custom1.
        String query = "SELECT p.*, a.*, CASE WHEN spp.productPrice IS NULL OR spp.currencyTypeCode!=ppl.currencyTypeCode THEN pp.productPrice ELSE spp.productPrice END AS 'productPrice', " +
                "CASE WHEN spd.productDiscount1 IS NULL THEN pd.productDiscount1 ELSE spd.productDiscount1 END AS 'productDiscount1', CASE WHEN spd.productDiscount2 IS NULL " +
                "THEN pd.productDiscount2 ELSE spd.productDiscount2 END AS 'productDiscount2', CASE WHEN spd.productDiscount3 IS NULL THEN pd.productDiscount3 ELSE spd.productDiscount3 " +
                "END AS 'productDiscount3', CASE WHEN spd.productDiscount4 IS NULL THEN pd.productDiscount4 ELSE spd.productDiscount4 END AS 'productDiscount4', " +
                "CASE WHEN spd.productDiscount5 IS NULL THEN pd.productDiscount5 ELSE spd.productDiscount5 END AS 'productDiscount5', pu.productUnitName,lpu.custom1 AS 'priceListSymbol'" +
                "FROM tblProduct p" +
                " INNER JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode " +
                "LEFT JOIN tblProductPrice pp ON pp.productCode=p.productCode " +
                "LEFT JOIN tblSpecialProductPrice spp ON spp.productCode=p.productCode AND spp.customerCode = ?" +
                "LEFT JOIN tblProductPriceList ppl ON ppl.productPriceListID=pp.productPriceListID " +
                "LEFT JOIN tblProductDiscount pd ON pd.productCode=p.productCode " +
                "LEFT JOIN tblSpecialProductDiscount spd ON spd.productCode=p.productCode AND spd.customerCode = ? " +
                " LEFT JOIN tblProductDiscountList pdl ON pdl.productDiscountListID=pd.productDiscountListID " +
                " LEFT JOIN tblLookUps lpu ON lpu.lookUpCode=ppl.currencyTypeCode" +
                " LEFT JOIN tblAttachments a ON a.recordType='product' AND a.recordCode=p.productCode \n" +
                "WHERE p.productCode = ? AND ppl.productPriceListID = ? AND pdl.productDiscountListID = ?";
        // Placeholders in order: customer for the special price, customer for the special
        // discount, product, price list, discount list.
        Cursor cursor = db.rawQuery(query,new String[] {_customerCode, _customerCode, _productCode, _productPriceListID, _productDiscountListID});
        if (cursor.moveToFirst()) {
            do {
                productToOrder = this.fillProductToOrder(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productToOrder;
    }

    /**
     * Returns how many tblProductPrice rows the product has in that list, as text such as "0" or
     * "1", not a price. COUNT yields exactly one row, so the initial "" is replaced whenever the
     * query runs.
     */
    public String getProductPriceByPriceListID(String _priceListID, String _productCode){
        openConnection();
        String productCount = "";
        String query = "SELECT COUNT(productPriceID) AS 'productCount' FROM tblProductPrice WHERE productPriceListID = ? AND productCode = ? ";
        Cursor cursor = db.rawQuery(query,new String[] { _priceListID, _productCode});
        if (cursor.moveToFirst()) {
            do {
                productCount = this.getValue(cursor,"productCount");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productCount;
    }

    /**
     * Count of tblProductDiscount rows for the product in the given discount list, as text; the
     * arguments bind product first and list second, the reverse of the method's parameter order.
     */
    public String checkProductBySelectedDiscountListID(String _discountListID, String _productCode){
        openConnection();
        String productCount = "";
        String query = "SELECT COUNT(productDiscountID) AS 'productCount' FROM tblProductDiscount WHERE productCode = ? AND productDiscountListID=?";
        Cursor cursor = db.rawQuery(query,new String[] { _productCode, _discountListID });
        if (cursor.moveToFirst()) {
            do {
                productCount = this.getValue(cursor,"productCount");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productCount;
    }

    /**
     * Only price lists with listType "normalList"; isActive is normalised through
     * getCorrectedIntString.
     */
    public List<ProductPriceList> getProductPriceLists(){
        openConnection();
        List<ProductPriceList> productPriceLists = new LinkedList<ProductPriceList>();
        String query = "SELECT * FROM tblProductPriceList WHERE listType=? ";
        Cursor cursor = db.rawQuery(query,new String[] { "normalList"  });
        if (cursor.moveToFirst()) {
            do {
                ProductPriceList productPriceList = new ProductPriceList();
                productPriceList.productPriceListID = this.getValue(cursor,"productPriceListID");
                productPriceList.productPriceListName = this.getValue(cursor,"productPriceListName");
                productPriceList.description = this.getValue(cursor,"description");
                productPriceList.beginDate = this.getValue(cursor,"beginDate");
                productPriceList.finishDate = this.getValue(cursor,"finishDate");
                productPriceList.isActive = cl.getCorrectedIntString(this.getValue(cursor,"isActive"));
                productPriceList.currencyTypeCode = this.getValue(cursor,"currencyTypeCode");
                productPriceLists.add(productPriceList);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productPriceLists;
    }

    /**
     * customWide of the lookup row whose value is 'defaultCurrencyType', matched on value only; ""
     * when absent.
     */
    public String getDefaultCurrencyCode(){
        openConnection();
        String defaultCurrencyCode = "";
        String query = "SELECT customWide FROM tblLookUps WHERE value='defaultCurrencyType'";
        Cursor cursor = db.rawQuery(query,new String[] {  });
        if (cursor.moveToFirst()) {
            do {
                defaultCurrencyCode = this.getValue(cursor,"customWide");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return defaultCurrencyCode;
    }

    /**
     * Rate to apply to a price list's prices. When the list's currency code equals the default
     * currency code the answer is "1" without reading tblCurrencyRate; otherwise the rate joined
     * through the list's currencyTypeCode is returned.
     */
    public String getCurrencyRateByProductPriceList(String _productPriceList){
        String currencyRate;
        // Both helpers return "" when their row is missing, so a missing default and a missing
        // list currency compare equal and also yield "1".
        if (getDefaultCurrencyCode().equals(getPriceListCurrencyCode(_productPriceList))) {
            currencyRate = "1";
        }else{
            openConnection();
            // This starting value survives when the join finds no rate row.
            currencyRate = "-1";
            String query = "SELECT cr.rate FROM tblCurrencyRate cr \n" +
                    "LEFT JOIN tblProductPriceList ppr ON ppr.currencyTypeCode=cr.currencyCode \n" +
                    "WHERE ppr.productPriceListID=? ";
            Cursor cursor = db.rawQuery(query,new String[] {  _productPriceList });
            if (cursor.moveToFirst()) {
                do {
                    currencyRate = this.getValue(cursor,"rate");
                }while (cursor.moveToNext());
            }
            cursor.close();
            // Closes the shared connection after the lookup; only this branch does so, and the
            // next query reopens it.
            closeConnection();
        }
        return currencyRate;
    }

    /**
     * Rate for a currency code; "1" when tblCurrencyRate has no row for it, unlike the "-1" of
     * getCurrencyRateByProductPriceList.
     */
    public String getCurrencyRateByCurrencyCode(String _currencyCode){
        openConnection();
        String currencyRate = "1";
        String query = "SELECT rate FROM tblCurrencyRate WHERE currencyCode=?";
        Cursor cursor = db.rawQuery(query,new String[] { _currencyCode  });
        if (cursor.moveToFirst()) {
            do {
                currencyRate = this.getValue(cursor,"rate");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return currencyRate;
    }

    /**
     * Symbol (custom1) of the currency lookup whose lookUpCode equals a lookup row's customWide;
     * the last row read wins, "" when none.
     */
    public String getCurrentCurrencySymbol(){
        openConnection();
        String currencySymbol = "";
        String query = "SELECT lc.custom1 FROM tblLookUps luc \n" +
                "INNER JOIN tblLookUps lc ON lc.lookUpCode=luc.customWide AND lc.typeKey='currency' ";
        Cursor cursor = db.rawQuery(query,new String[] {  });
        if (cursor.moveToFirst()) {
            do {
                currencySymbol = this.getValue(cursor,"custom1");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return currencySymbol;
    }

    /**
     * Matches the currency lookup on value rather than lookUpCode and returns its custom1 symbol,
     * or "" when none matches.
     */
    public String getCurrencySymbolByCurrencyCode(String _currencyCode){
        openConnection();
        String currencySymbol = "";
        String query = "SELECT custom1 FROM tblLookUps WHERE typeKey='currency' AND value=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _currencyCode });
        if (cursor.moveToFirst()) {
            do {
                currencySymbol = this.getValue(cursor,"custom1");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return currencySymbol;
    }

    /**
     * Symbol of a price list's currency through its currencyTypeCode; the fallback when no row
     * matches is "1", not an empty string.
     */
    public String getProductPriceListSymbol(String _productPriceListID){
        openConnection();
        String priceListSymbol = "1";
        String query = "SELECT lc.custom1 FROM tblProductPriceList ppl \n" +
                "INNER JOIN tblLookUps lc ON lc.lookUpCode=ppl.currencyTypeCode AND lc.typeKey='currency' \n" +
                "WHERE ppl.productPriceListID=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _productPriceListID });
        if (cursor.moveToFirst()) {
            do {
                priceListSymbol = this.getValue(cursor,"custom1");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return priceListSymbol;
    }

    /**
     * Raw currencyTypeCode of the price list, "" when the list is not found;
     * getCurrencyRateByProductPriceList compares it with getDefaultCurrencyCode.
     */
    public String getPriceListCurrencyCode(String _productPriceListID){
        openConnection();
        String currencyCode = "";
        String query = "SELECT currencyTypeCode FROM tblProductPriceList WHERE productPriceListID=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _productPriceListID });
        if (cursor.moveToFirst()) {
            do {
                currencyCode = this.getValue(cursor,"currencyTypeCode");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return currencyCode;
    }

    //Get normal product discount lists from ProductDiscountList Table
    public List<ProductDiscountList> getProductDiscountLists(){
        // Only discount lists with listType "normalList"; isActive is normalised the same way as
        // for price lists.
        openConnection();
        List<ProductDiscountList> productDiscountLists = new LinkedList<ProductDiscountList>();
        String query = "SELECT * FROM tblProductDiscountList WHERE listType=? ";
        Cursor cursor = db.rawQuery(query,new String[] { "normalList"  });
        if (cursor.moveToFirst()) {
            do {
                ProductDiscountList productDiscountList = new ProductDiscountList();
                productDiscountList.productDiscountListID = this.getValue(cursor,"productDiscountListID");
                productDiscountList.productDiscountListName = this.getValue(cursor,"productDiscountListName");
                productDiscountList.productDiscountListDescription = this.getValue(cursor,"productDiscountListDescription");
                productDiscountList.beginDate = this.getValue(cursor,"beginDate");
                productDiscountList.finishDate = this.getValue(cursor,"finishDate");
                productDiscountList.isActive = cl.getCorrectedIntString(this.getValue(cursor,"isActive"));
                productDiscountList.listType = this.getValue(cursor,"listType");
                productDiscountLists.add(productDiscountList);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productDiscountLists;
    }

    /**
     * True when today's day of month lies between the start and finish days stored in tblLookUps
     * under the lookUpCodes priceEntryStartDay and priceEntryFinishDay.
     */
    public boolean isBetweenPriceEntranceDay(){
        openConnection();
        Integer startDay;
        Integer finishDay;
        // Defaults 0 and 100 enclose every day of any month, so without either lookup row the
        // check passes.
        startDay = 0;
        finishDay = 100;
        String query = "SELECT customWide FROM tblLookUps WHERE lookUpCode =?";
        Cursor start = db.rawQuery(query,new String[] { "priceEntryStartDay"  });
        if (start.moveToFirst()) {
            do {
                // cl.getInt turns the customWide text into the day number; the last row with that
                // code wins.
                startDay = cl.getInt(this.getValue(start,"customWide"));
            }while (start.moveToNext());
        }
        start.close();

        // The same query text is reused for the second key; the connection is checked again before
        // the second rawQuery.
        openConnection();
        Cursor finish = db.rawQuery(query,new String[] { "priceEntryFinishDay"  });
        if (finish.moveToFirst()) {
            do {
                finishDay = cl.getInt(this.getValue(finish,"customWide"));
            }while (finish.moveToNext());
        }
        finish.close();

        // DAY_OF_MONTH from a Calendar in the default time zone, 1 to 31.
        Integer dayOfDate = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Both bounds are inclusive: start 5 and finish 20 accept the 12th and reject the 25th,
        // and start 5 with finish 5 accepts only the 5th.
        return (startDay <= dayOfDate && finishDay >= dayOfDate);
    }

    //Get Competitor Product Categories From tblLookUps
    public List<Competitor> getCompetitorProductCategoryLists(){
        // Category list from tblLookUps with typeKey "productCategory", code and name only.
        openConnection();
        List<Competitor> productCategoryLists = new LinkedList<Competitor>();
        String query = "SELECT lookUpCode, value FROM tblLookUps WHERE typeKey=? ";
        Cursor cursor = db.rawQuery(query,new String[] { "productCategory" });
        if (cursor.moveToFirst()) {
            do {
                Competitor productCategory = new Competitor();
                productCategory.competitorProductCategoryID = this.getValue(cursor,"lookUpCode");
                productCategory.competitorProductCategoryName = this.getValue(cursor,"value");
                productCategoryLists.add(productCategory);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productCategoryLists;
    }

    //Get isCompetitorPriceApproved setting From tblLookUps
    public boolean isCompetitorPricesApproved(){
        // Reads customWide of the row with typeKey 'isCompetitorPriceApproved'; with no row,
        // cl.getBool receives the empty string.
        openConnection();
        String isApproved = "";
        String query = "SELECT customWide FROM tblLookUps WHERE typeKey='isCompetitorPriceApproved' ";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                isApproved = this.getValue(cursor,"customWide");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cl.getBool(isApproved);
    }

    /**
     * Competitor product variants for one product, ordered by oilCompany.
     */
    public List<Competitor> getCompetitorProductDetailsByProductID(String _productID){
        openConnection();
        List<Competitor> competitorProductDetailList = new LinkedList<Competitor>();
        String query = "SELECT id, oilCompany, productName FROM tblCompetitorProductDetail WHERE productID=? ORDER BY oilCompany ";
        Cursor cursor = db.rawQuery(query,new String[] { _productID });
        if (cursor.moveToFirst()) {
            do {
                Competitor productDetail = new Competitor();
                productDetail.competitorProductDetailID = this.getValue(cursor,"id");
                // The display name joins company and product with a hyphen: oilCompany "A" and
                // productName "X" give "A-X".
                productDetail.competitorProductDetailName = this.getValue(cursor,"oilCompany") + "-" + this.getValue(cursor,"productName");
                productDetail.oilCompanyName = this.getValue(cursor,"oilCompany");
                competitorProductDetailList.add(productDetail);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return competitorProductDetailList;
    }

    /**
     * Active competitor products (isActive=1) of one category, in the order of their sort column.
     */
    public List<Competitor> getCompetitorProductLists(String _selectedProductCategoryID, String _customerCode){
        openConnection();
        List<Competitor> competitorProductList = new LinkedList<Competitor>();
        String query = "SELECT competitorProductID, competitorProductName FROM tblCompetitorProduct WHERE categoryID=? AND isActive=1 ORDER BY sort";
        Cursor cursor = db.rawQuery(query,new String[] { _selectedProductCategoryID });
        if (cursor.moveToFirst()) {
            do {
                Competitor product = new Competitor();
                product.competitorProductID = this.getValue(cursor,"competitorProductID");
                product.competitorProductName = this.getValue(cursor,"competitorProductName");
                competitorProductList.add(product);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return competitorProductList;
    }

    /**
     * Name of a lookup by lookUpCode, across all typeKeys; "" when none matches.
     */
    public String getCompetitorProductCategoryByID(String _productCategoryID){
        openConnection();
        String competitorProductCategory = "";
        String query = "SELECT value FROM tblLookUps WHERE lookUpCode=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _productCategoryID });
        if (cursor.moveToFirst()) {
            do {
                competitorProductCategory = this.getValue(cursor,"value");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return competitorProductCategory;
    }

    /**
     * Product name of one tblCompetitorProductDetail row by id, "" when absent.
     */
    public String getProductDetailNameByProductDetailID(String _productDetailID){
        openConnection();
        String productDetailName = "";
        String query = "SELECT productName FROM tblCompetitorProductDetail WHERE id=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _productDetailID });
        if (cursor.moveToFirst()) {
            do {
                productDetailName = this.getValue(cursor,"productName");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return productDetailName;
    }

    /**
     * oilCompanyID of the last detail row whose oilCompany equals the name; many rows can share
     * one company, and "" means no match.
     */
    public String getOilCompanyIDByOilCompanyName(String _oilCompanyName){
        openConnection();
        String oilCompanyID = "";
        String query = "SELECT oilCompanyID FROM tblCompetitorProductDetail WHERE oilCompany=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _oilCompanyName });
        if (cursor.moveToFirst()) {
            do {
                oilCompanyID = this.getValue(cursor,"oilCompanyID");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return oilCompanyID;
    }

    /**
     * customWide of the setting row 'competitorOilCompany', returned exactly as stored.
     */
    public String getSelectedCompanies(){
        openConnection();
        String selectedCompanies = "";
        String query = "SELECT customWide FROM tblLookUps WHERE typeKey='setting' AND value='competitorOilCompany' ";
        Cursor cursor = db.rawQuery(query,new String[] { });
        if (cursor.moveToFirst()) {
            do {
                selectedCompanies = this.getValue(cursor,"customWide");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return selectedCompanies;
    }

    /**
     * One delivery plan by planCode. Each matching row builds a new DeliveryPlan that replaces
     * item, so the last row wins; with no match the empty DeliveryPlan from the start is returned.
     * This mapping reads kilometer, which getDeliveryPlans does not.
     */
    public DeliveryPlan getDeliveryPlan(String _deliveryPlanCode){
        openConnection();
        DeliveryPlan item = new DeliveryPlan();
        String query = "SELECT * FROM tblDeliveryPlan WHERE planCode=?";
        Cursor cursor = db.rawQuery(query, new String[]{_deliveryPlanCode});
        if (cursor.moveToFirst()) {
            do {
                DeliveryPlan deliveryPlan = new DeliveryPlan();
                deliveryPlan.planID = this.getValue(cursor, "planID");
                deliveryPlan.deliveryPlanType = this.getValue(cursor, "deliveryPlanType");
                deliveryPlan.planCode = this.getValue(cursor, "planCode");
                deliveryPlan.planTitle = this.getValue(cursor, "planTitle");
                deliveryPlan.description = this.getValue(cursor, "description");
                deliveryPlan.deliveryDate = this.getValue(cursor, "deliveryDate");
                deliveryPlan.expressmanCode = this.getValue(cursor, "expressmanCode");
                deliveryPlan.storageCode = this.getValue(cursor, "storageCode");
                deliveryPlan.kilometer = this.getValue(cursor, "kilometer");
                item = deliveryPlan;
            } while (cursor.moveToNext());
        }
        cursor.close();
        return item;
    }

    /**
     * All delivery plans sorted by planTitle; DISTINCT over * merges only identical rows.
     */
    public List<DeliveryPlan> getDeliveryPlans(){
        openConnection();
        List<DeliveryPlan> deliveryPlans = new LinkedList<DeliveryPlan>();
        String query = "SELECT DISTINCT * FROM tblDeliveryPlan ORDER BY planTitle";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                DeliveryPlan deliveryPlan = new DeliveryPlan();
                deliveryPlan.planID = this.getValue(cursor, "planID");
                deliveryPlan.deliveryPlanType = this.getValue(cursor, "deliveryPlanType");
                deliveryPlan.planCode = this.getValue(cursor, "planCode");
                deliveryPlan.planTitle = this.getValue(cursor, "planTitle");
                deliveryPlan.description = this.getValue(cursor, "description");
                deliveryPlan.deliveryDate = this.getValue(cursor, "deliveryDate");
                deliveryPlan.expressmanCode = this.getValue(cursor, "expressmanCode");
                deliveryPlan.storageCode = this.getValue(cursor, "storageCode");
                deliveryPlans.add(deliveryPlan);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return deliveryPlans;
    }

    /**
     * Main records of one delivery plan detail, with the customer's name from tblCustomer, empty
     * when the LEFT JOIN finds none.
     */
    public List<DeliveryPlanDetail> getDeliveryPlanMainRecords(String _planDetailID){
        openConnection();
        List<DeliveryPlanDetail> listReturn = new LinkedList<DeliveryPlanDetail>();
        String query = "SELECT pd.*, c.customerName FROM tblDeliveryPlanDetail pd  \n" +
                "LEFT JOIN tblCustomer c ON c.customerCode=pd.customerCode \n" +
                "WHERE pd.planDetailID=?" ;
        Cursor cursor = db.rawQuery(query,new String[] { _planDetailID });
        if (cursor.moveToFirst()){
            do{
                DeliveryPlanDetail item = new DeliveryPlanDetail();
                item.planDetailID = this.getValue(cursor, "planDetailID");
                item.customerCode = this.getValue(cursor, "customerCode");
                item.customerName = this.getValue(cursor, "customerName");
                item.planCode = this.getValue(cursor, "planCode");
                item.documentDate = this.getValue(cursor, "documentDate");
                item.totalPrice = this.getValue(cursor, "totalPrice");
                item.totalPriceWithTaxRate = this.getValue(cursor, "totalPriceWithTaxRate");
                item.systemCode = this.getValue(cursor, "systemCode");
                item.receiptNo = this.getValue(cursor, "receiptNo");
                item.storageCode = this.getValue(cursor, "storageCode");
                item.deliveryAddressName = this.getValue(cursor, "deliveryAddressName");
                item.deliveryCity = this.getValue(cursor, "deliveryCity");
                item.deliveryState = this.getValue(cursor, "deliveryState");
                item.deliveryCityID = this.getValue(cursor,"deliveryCityID");
                item.deliveryStateID = this.getValue(cursor,"deliveryStateID");
                item.deliveryAddress = this.getValue(cursor,"deliveryAddress");
                item.deliveryAddressID = this.getValue(cursor,"deliveryAddressID");
                item.deliveryPlanType = this.getValue(cursor,"deliveryPlanType");
                // kilometer is set to "0" here instead of being read from the row.
                item.kilometer = "0";
                // Products are loaded per record through DeliveryPlanDetailProduct using the
                // record's systemCode while this cursor is still open, one extra lookup per row.
                item.listProduct = DeliveryPlanDetailProduct.getDeliveryPlanDetailProductsByMainRecord(item.systemCode);
                listReturn.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return listReturn;
    }

    /**
     * Totals per product over a whole delivery plan: tblDeliveryPlanProduct rows with that
     * planCode grouped by product code, name and unit name, quantities summed. E.g. lines of 3 and
     * 2 for the same product and unit give 5.
     */
    public List<DeliveryPlanDetailProduct> getDeliveryPlanAllProducts(String _deliveryPlanCode){
        openConnection();
        List<DeliveryPlanDetailProduct> list = new LinkedList<DeliveryPlanDetailProduct>();
        String query = "SELECT p.productCode, p.productName, pu.productUnitName, SUM(p.productQuantity) AS 'productQuantity'  FROM tblDeliveryPlanProduct p \n" +
                "LEFT JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode\n" +
                "WHERE p.planCode=?\n" +
                "GROUP BY p.productCode, p.productName, pu.productUnitName\n" +
                "ORDER BY p.productName";
        Cursor cursor = db.rawQuery(query,new String[] { _deliveryPlanCode });
        if (cursor.moveToFirst()){
            do{
                DeliveryPlanDetailProduct item = new DeliveryPlanDetailProduct();
                item.productCode = this.getValue(cursor, "productCode");
                item.productName = this.getValue(cursor, "productName");
                // productQuantity is the SUM alias, normalised; the same figure seeds
                // productNewQuantity.
                item.productQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "productQuantity"));
                item.productNewQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "productQuantity"));
                item.productUnitName = this.getValue(cursor, "productUnitName");
                list.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Products are read by the main record's code, the same systemCode that
     * getDeliveryPlanMainRecords passes on. Lines of one product and unit are summed into one.
     */
    public List<DeliveryPlanDetailProduct> getDeliveryPlanDetailProducts(String _mainRecordCode){
        openConnection();
        List<DeliveryPlanDetailProduct> listRecord = new LinkedList<DeliveryPlanDetailProduct>();
        // Columns of p.* outside the GROUP BY, such as planDetailID, detailID and productUnitCode,
        // come from one row of each group, as SQLite does for bare columns in an aggregate query;
        // the total is read from the sumOfQuantity alias.
        String query = "SELECT p.*, SUM(p.productQuantity) AS 'sumOfQuantity'  FROM tblDeliveryPlanProduct p \n" +
                "LEFT JOIN tblProductUnit pu ON pu.productUnitCode=p.productUnitCode\n" +
                "WHERE p.recordCode=?\n" +
                "GROUP BY p.productCode, p.productName, pu.productUnitName\n" +
                "ORDER BY p.productName";
        Cursor cursor = db.rawQuery(query,new String[] { _mainRecordCode });
        if (cursor.moveToFirst()){
            do{
                DeliveryPlanDetailProduct item = new DeliveryPlanDetailProduct();
                item.planDetailID = this.getValue(cursor, "planDetailID");
                item.detailID = this.getValue(cursor, "detailID");
                item.productCode = this.getValue(cursor, "productCode");
                item.productName = this.getValue(cursor, "productName");
                item.productQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "sumOfQuantity"));
                item.productNewQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "sumOfQuantity"));
                item.productUnitCode = this.getValue(cursor, "productUnitCode");
                item.productUnitName = this.getValue(cursor, "productUnitName");
                listRecord.add(item);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return listRecord;
    }

    /**
     * All invoices; the stored totalPriceWithTaxRate column fills totalPriceWithTax.
     */
    public List<SalesInvoice> getSalesInvoices(){
        openConnection();
        List<SalesInvoice> salesInvoices = new LinkedList<SalesInvoice>();
        String query = "SELECT * FROM tblSalesInvoice ";
        Cursor cursor = db.rawQuery(query,null);
        if (cursor.moveToFirst()) {
            do {
                SalesInvoice salesInvoice = new SalesInvoice();
                salesInvoice.salesInvoiceID = this.getValue(cursor, "salesInvoiceID");
                salesInvoice.salesInvoiceCode = this.getValue(cursor, "salesInvoiceCode");
                salesInvoice.invoiceCode = this.getValue(cursor, "invoiceCode");
                salesInvoice.customerCode = this.getValue(cursor, "customerCode");
                salesInvoice.totalPrice = this.getValue(cursor, "totalPrice");
                salesInvoice.totalPriceWithTax = this.getValue(cursor, "totalPriceWithTaxRate");
                salesInvoice.invoiceDescription = this.getValue(cursor, "invoiceDescription");
                salesInvoice.invoiceDate = this.getValue(cursor, "invoiceDate");
                salesInvoices.add(salesInvoice);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return salesInvoices;
    }

    /**
     * Lines of one invoice matched on salesInvoiceCode; unit and product names are LEFT JOINed, so
     * lines with an unknown product or unit keep empty names.
     */
    public List<SalesInvoiceDetail> getSalesInvoicesDetailsBySalesInvoiceID(String _salesInvoiceCode){
        openConnection();
        List<SalesInvoiceDetail> salesInvoiceDetails = new LinkedList<SalesInvoiceDetail>();
        String query = "SELECT sid.*, pu.productUnitName, p.productName FROM tblSalesInvoiceDetail sid LEFT JOIN tblProductUnit pu ON pu.productUnitCode=sid.productUnitCode LEFT JOIN tblProduct p ON p.productCode=sid.productCode WHERE sid.salesInvoiceCode=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _salesInvoiceCode });
        if (cursor.moveToFirst()) {
            do {
                SalesInvoiceDetail salesInvoiceDetail = new SalesInvoiceDetail();
                salesInvoiceDetail.salesInvoiceDetailID = this.getValue(cursor, "salesInvoiceDetailID");
                salesInvoiceDetail.salesInvoiceCode = this.getValue(cursor, "salesInvoiceCode");
                salesInvoiceDetail.productUnitName = this.getValue(cursor, "productUnitName");
                salesInvoiceDetail.productUnitCode = this.getValue(cursor, "productUnitCode");
                salesInvoiceDetail.productQuantity = this.getValue(cursor, "productQuantity");
                salesInvoiceDetail.productCode = this.getValue(cursor, "productCode");
                salesInvoiceDetail.productName = this.getValue(cursor, "productName");
                salesInvoiceDetails.add(salesInvoiceDetail);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return salesInvoiceDetails;
    }

    /**
     * Same mapping as getSalesInvoices, limited to one customer.
     */
    public List<SalesInvoice> getSalesInvoicesByCustomerCode(String _customerCode){
        openConnection();
        List<SalesInvoice> salesInvoices = new LinkedList<SalesInvoice>();
        String query = "SELECT * FROM tblSalesInvoice WHERE customerCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                SalesInvoice salesInvoice = new SalesInvoice();
                salesInvoice.salesInvoiceID = this.getValue(cursor, "salesInvoiceID");
                salesInvoice.salesInvoiceCode = this.getValue(cursor, "salesInvoiceCode");
                salesInvoice.invoiceCode = this.getValue(cursor, "invoiceCode");
                salesInvoice.customerCode = this.getValue(cursor, "customerCode");
                salesInvoice.totalPrice = this.getValue(cursor, "totalPrice");
                salesInvoice.totalPriceWithTax = this.getValue(cursor, "totalPriceWithTaxRate");
                salesInvoice.invoiceDescription = this.getValue(cursor, "invoiceDescription");
                salesInvoice.invoiceDate = this.getValue(cursor, "invoiceDate");
                salesInvoices.add(salesInvoice);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return salesInvoices;
    }

    /**
     * Summed quantities per product and unit name taken from tblDeliveryPlanProduct across all
     * plans, ordered by productSort.
     */
    public List<SalesInvoiceDetail> getAllSalesInvoicesProducts(){
        openConnection();
        List<SalesInvoiceDetail> salesInvoiceDetails = new LinkedList<SalesInvoiceDetail>();
        // The INNER JOINs leave out lines whose product is not in tblProduct or whose unit is not
        // in tblProductUnit.
        String query = "SELECT p.productCode, p.productName, pu.productUnitName, SUM(sid.productQuantity) AS 'productQuantity'  FROM tblProduct p \n" +
                "INNER JOIN tblDeliveryPlanProduct sid ON sid.productCode=p.productCode\n" +
                "INNER JOIN tblProductUnit pu ON pu.productUnitCode=sid.productUnitCode\n" +
                "GROUP BY p.productCode, p.productName, pu.productUnitName\n" +
                "ORDER BY p.productSort";
        Cursor cursor = db.rawQuery(query,new String[] {});
        if (cursor.moveToFirst()){
            do{
                SalesInvoiceDetail salesInvoiceDetail = new SalesInvoiceDetail();
                salesInvoiceDetail.productCode = this.getValue(cursor, "productCode");
                salesInvoiceDetail.productName = this.getValue(cursor, "productName");
                salesInvoiceDetail.productQuantity = cl.getCorrectedDoubleString(this.getValue(cursor, "productQuantity"));
                salesInvoiceDetail.productUnitName = this.getValue(cursor, "productUnitName");
                salesInvoiceDetails.add(salesInvoiceDetail);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return salesInvoiceDetails;
    }

    /**
     * Statuses from typeKey "opportunityStatus"; lookUpCode becomes the key and value the name.
     */
    public List<OpportunityStatus> getOpportunityStatuses(){
        openConnection();
        List<OpportunityStatus> opportunityStatuses = new LinkedList<OpportunityStatus>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "opportunityStatus" });
        if (cursor.moveToFirst()) {
            do {
                OpportunityStatus opportunityStatus = new OpportunityStatus();
                opportunityStatus.opportunityStatusKey = this.getValue(cursor, "lookUpCode");
                opportunityStatus.opportunityStatusName = this.getValue(cursor, "value");
                opportunityStatuses.add(opportunityStatus);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return opportunityStatuses;
    }

    /**
     * All opportunities of a customer, each marked read-only; numeric columns such as successRate
     * and forecastAmount stay text.
     */
    public List<Opportunity> getOpportunitiesByCustomerCode(String _customerCode){
        openConnection();
        List<Opportunity> opportunities = new LinkedList<Opportunity>();
        String query = "SELECT * FROM tblOpportunity WHERE customerCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                Opportunity opportunity = new Opportunity();
                opportunity.opportunityCode = this.getValue(cursor, "opportunityCode");
                opportunity.customerCode = this.getValue(cursor, "customerCode");
                opportunity.customerName = this.getValue(cursor, "customerName");
                opportunity.isCustomer = this.getValue(cursor, "isCustomer");
                opportunity.opportunityDescription = this.getValue(cursor, "opportunityDescription");
                opportunity.successRate = this.getValue(cursor, "successRate");
                opportunity.opportunityTitle = this.getValue(cursor, "opportunityTitle");
                opportunity.forecastAmount = this.getValue(cursor, "forecastAmount");
                opportunity.opportunityStatus = this.getValue(cursor, "opportunityStatus");
                opportunity.estimatedClosedDate = this.getValue(cursor, "estimatedClosedDate");
                opportunity.isReadOnly = true;
                opportunities.add(opportunity);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return opportunities;
    }

    /**
     * One opportunity by code, filled into the object created first, so the last matching row's
     * values remain; with no match it is a new Opportunity() whose isReadOnly was not set here.
     */
    public Opportunity getOpportunitiesByOpportunityCode(String _opportunityCode){
        openConnection();
        Opportunity opportunity = new Opportunity();
        String query = "SELECT * FROM tblOpportunity WHERE opportunityCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _opportunityCode });
        if (cursor.moveToFirst()) {
            do {
                opportunity.opportunityCode = this.getValue(cursor, "opportunityCode");
                opportunity.customerCode = this.getValue(cursor, "customerCode");
                opportunity.customerName = this.getValue(cursor, "customerName");
                opportunity.isCustomer = this.getValue(cursor, "isCustomer");
                opportunity.opportunityDescription = this.getValue(cursor, "opportunityDescription");
                opportunity.successRate = this.getValue(cursor, "successRate");
                opportunity.opportunityTitle = this.getValue(cursor, "opportunityTitle");
                opportunity.forecastAmount = this.getValue(cursor, "forecastAmount");
                opportunity.opportunityStatus = this.getValue(cursor, "opportunityStatus");
                opportunity.estimatedClosedDate = this.getValue(cursor, "estimatedClosedDate");
                opportunity.isReadOnly = true;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return opportunity;
    }

    /**
     * Case statuses come from typeKey "caseType".
     */
    public List<CaseStatus> getCaseStatuses(){
        openConnection();
        List<CaseStatus> caseStatuses = new LinkedList<CaseStatus>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "caseType" });
        if (cursor.moveToFirst()) {
            do {
                CaseStatus caseStatus = new CaseStatus();
                caseStatus.caseStatusKey = this.getValue(cursor, "lookUpCode");
                caseStatus.caseStatusName = this.getValue(cursor, "value");
                caseStatuses.add(caseStatus);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return caseStatuses;
    }

    /**
     * Cases are matched on parentCode, which receives the customer code; each is marked read-only.
     */
    public List<Case> getCasesByCustomerCode(String _customerCode){
        openConnection();
        List<Case> cases = new LinkedList<Case>();
        String query = "SELECT * FROM tblCase WHERE parentCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                Case _case = new Case();
                _case.caseCode = this.getValue(cursor, "caseCode");
                _case.caseTitle = this.getValue(cursor, "caseTitle");
                _case.caseDescription = this.getValue(cursor, "caseDescription");
                _case.caseType = this.getValue(cursor, "caseType");
                _case.parentCode = this.getValue(cursor, "parentCode");
                _case.isCustomer = this.getValue(cursor, "isCustomer");
                _case.isReadOnly = true;
                cases.add(_case);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return cases;
    }

    /**
     * One case by caseCode; the last matching row wins, and with no match the new Case() is
     * returned untouched.
     */
    public Case getCaseByCaseCode(String _caseCode){
        openConnection();
        Case _case = new Case();
        String query = "SELECT * FROM tblCase WHERE caseCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _caseCode });
        if (cursor.moveToFirst()) {
            do {
                _case.caseCode = this.getValue(cursor, "caseCode");
                _case.caseTitle = this.getValue(cursor, "caseTitle");
                _case.caseDescription = this.getValue(cursor, "caseDescription");
                _case.caseType = this.getValue(cursor, "caseType");
                _case.parentCode = this.getValue(cursor, "parentCode");
                _case.isCustomer = this.getValue(cursor, "isCustomer");
                _case.isReadOnly = true;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return _case;
    }

    /**
     * Activity types come from typeKey "activityKey".
     */
    public List<ActivityType> getActivityRecordTypes(){
        openConnection();
        List<ActivityType> activityTypes = new LinkedList<ActivityType>();
        String query = "SELECT * FROM tblLookUps WHERE typeKey = ?";
        Cursor cursor = db.rawQuery(query,new String[] { "activityKey" });
        if (cursor.moveToFirst()) {
            do {
                ActivityType activityType = new ActivityType();
                activityType.activityTypeKey = this.getValue(cursor, "lookUpCode");
                activityType.activityTypeName = this.getValue(cursor, "value");
                activityTypes.add(activityType);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return activityTypes;
    }

    /**
     * One activity by ID; isFromDB marks the object as loaded from this database.
     */
    public ActivityRecord getActivityRecordByActivityID(String _activityID){
        openConnection();
        ActivityRecord activity = new ActivityRecord();
        String query = "SELECT * FROM tblActivities WHERE activityID = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _activityID});
        if (cursor.moveToFirst()) {
            do {
                activity.activityID = this.getValue(cursor, "activityID");
                activity.activityType = this.getValue(cursor, "activityType");
                activity.recordCode = this.getValue(cursor, "recordCode");
                activity.comment = this.getValue(cursor, "comment");
                activity.officer = this.getValue(cursor, "officer");
                activity.commentDetail = this.getValue(cursor, "commentDetail");
                activity.activityDate = this.getValue(cursor, "activityDate");
                activity.recordType = this.getValue(cursor, "recordType");
                // isReadOnly comes from the stored column, whereas opportunities, cases and tasks
                // read here are forced to read-only.
                activity.isReadOnly = cl.getBool(this.getValue(cursor, "isReadOnly"));
                activity.isFromDB = true;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return activity;
    }

    /**
     * Activities of a record whose mainActivityID is -1; getSubActivityRecordsByRecordCode reads
     * the rows whose mainActivityID equals a given activityID instead.
     */
    public List<ActivityRecord> getActivityRecordsByRecordCode(String _recordType, String _recordCode){
        openConnection();
        List<ActivityRecord> activities = new LinkedList<ActivityRecord>();
        String query = "SELECT * FROM tblActivities WHERE recordType=? AND recordCode=? AND mainActivityID=-1";
        Cursor cursor = db.rawQuery(query,new String[] { _recordType, _recordCode });
        if (cursor.moveToFirst()) {
            do {
                ActivityRecord activity = new ActivityRecord();
                activity.activityID = this.getValue(cursor, "activityID");
                activity.activityType = this.getValue(cursor, "activityType");
                activity.recordCode = this.getValue(cursor, "recordCode");
                activity.comment = this.getValue(cursor, "comment");
                activity.officer = this.getValue(cursor, "officer");
                activity.commentDetail = this.getValue(cursor, "commentDetail");
                activity.activityDate = this.getValue(cursor, "activityDate");
                activity.recordType = this.getValue(cursor, "recordType");
                activity.isReadOnly = cl.getBool(this.getValue(cursor, "isReadOnly"));
                activity.isFromDB = true;
                activities.add(activity);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return activities;
    }

    /**
     * Children of one activity: same record type and code, with mainActivityID equal to the
     * parent's activityID.
     */
    public List<ActivityRecord> getSubActivityRecordsByRecordCode(String _recordType, String _recordCode, String _activityID){
        openConnection();
        List<ActivityRecord> activities = new LinkedList<ActivityRecord>();
        String query = "SELECT * FROM tblActivities WHERE recordType=? AND recordCode=? AND mainActivityID=?";
        Cursor cursor = db.rawQuery(query,new String[] { _recordType, _recordCode, _activityID });
        if (cursor.moveToFirst()) {
            do {
                ActivityRecord activity = new ActivityRecord();
                activity.activityID = this.getValue(cursor, "activityID");
                activity.activityType = this.getValue(cursor, "activityType");
                activity.recordCode = this.getValue(cursor, "recordCode");
                activity.comment = this.getValue(cursor, "comment");
                activity.officer = this.getValue(cursor, "officer");
                activity.commentDetail = this.getValue(cursor, "commentDetail");
                activity.activityDate = this.getValue(cursor, "activityDate");
                activity.recordType = this.getValue(cursor, "recordType");
                activity.isReadOnly = cl.getBool(this.getValue(cursor, "isReadOnly"));
                activity.isFromDB = true;
                activities.add(activity);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return activities;
    }

    /**
     * Name for a lookUpCode across every typeKey; "" when not found.
     */
    public String getActivityRecordTypeNameByActivityRecordTypeKey(String _activityRecordTypeKey){
        openConnection();
        String activityRecordTypeName = "";
        String query = "SELECT value FROM tblLookUps WHERE lookUpCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _activityRecordTypeKey });
        if (cursor.moveToFirst()) {
            do {
                activityRecordTypeName = this.getValue(cursor, "value");
            }while (cursor.moveToNext());
        }
        cursor.close();
        return activityRecordTypeName;
    }

    /**
     * One customer task by ID; taskDetail comes from the description column, and isReadOnly is set
     * only when a row is found.
     */
    public CustomerTask getCustomerTaskByTaskID(String _taskOfCustomerID){
        openConnection();
        CustomerTask customerTask = new CustomerTask();
        String query = "SELECT * FROM tblTasksOfCustomers WHERE taskOfCustomerID = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _taskOfCustomerID });
        if (cursor.moveToFirst()) {
            do {
                customerTask.taskOfCustomerID = this.getValue(cursor, "taskOfCustomerID");
                customerTask.taskTitle = this.getValue(cursor, "taskTitle");
                customerTask.taskDetail = this.getValue(cursor, "description");
                customerTask.customerCode = this.getValue(cursor, "customerCode");
                customerTask.isReadOnly = true;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customerTask;
    }

    /**
     * Same rows as getTasksOfCustomer, mapped to CustomerTask and marked read-only.
     */
    public List<CustomerTask> getCustomerTaskCustomerCode(String _customerCode){
        openConnection();
        List<CustomerTask> customerTasks = new LinkedList<CustomerTask>();
        String query = "SELECT * FROM tblTasksOfCustomers WHERE customerCode = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _customerCode });
        if (cursor.moveToFirst()) {
            do {
                CustomerTask customerTask = new CustomerTask();
                customerTask.taskOfCustomerID = this.getValue(cursor, "taskOfCustomerID");
                customerTask.taskTitle = this.getValue(cursor, "taskTitle");
                customerTask.taskDetail = this.getValue(cursor, "description");
                customerTask.customerCode = this.getValue(cursor, "customerCode");
                customerTask.isReadOnly = true;
                customerTasks.add(customerTask);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return customerTasks;
    }

    /**
     * One attachment by ID, mapped through fillAttachment; a new Attachment() when absent.
     */
    public Attachment getAttachmentByAttachmentID(String _attachmentID){
        openConnection();
        Attachment attachment = new Attachment();
        String query = "SELECT * FROM tblAttachments WHERE attachmentID = ?";
        Cursor cursor = db.rawQuery(query,new String[] { _attachmentID });
        if (cursor.moveToFirst()) {
            do {
                attachment = this.fillAttachment(cursor);
            }while (cursor.moveToNext());
        }
        cursor.close();
        return attachment;
    }

    /**
     * Attachments of one record, selected by record type and code.
     */
    public List<Attachment> getAttachmentByRecordCode(String _recordType, String _recordCode){
        openConnection();
        List<Attachment> attachments = new LinkedList<Attachment>();
        String query = "SELECT * FROM tblAttachments WHERE recordType=? AND recordCode=? ";
        Cursor cursor = db.rawQuery(query,new String[] { _recordType, _recordCode });
        if (cursor.moveToFirst()) {
            do {
                attachments.add(this.fillAttachment(cursor));
            }while (cursor.moveToNext());
        }
        cursor.close();
        return attachments;
    }

    /**
     * Maps tblAttachments columns, read directly or through a joined a.*, onto an Attachment and
     * derives its local filePath.
     */
    private Attachment fillAttachment(Cursor cursor){
        Attachment attachment = new Attachment();
        attachment.attachmentID = this.getValue(cursor, "attachmentID");
        attachment.recordID = this.getValue(cursor, "recordID");
        attachment.recordCode = this.getValue(cursor, "recordCode");
        attachment.recordType = this.getValue(cursor, "recordType");
        attachment.fieldName = this.getValue(cursor, "fieldName");
        attachment.iconPath = this.getValue(cursor, "iconPath");
        attachment.realFileName = this.getValue(cursor, "realFileName");
        attachment.fileName = this.getValue(cursor, "fileName");
        attachment.fileSize = this.getValue(cursor, "fileSize");
        attachment.directoryPath = this.getValue(cursor, "directoryPath");
        attachment.details = this.getValue(cursor, "details");
        attachment.insertDate = this.getValue(cursor, "insertDate");
        attachment.fileUrl = this.getValue(cursor, "fileUrl");
        // filePath is the attachments folder, a separator, directoryPath with every backslash and
        // slash turned into "_", then realFileName with no separator between. E.g. directoryPath
        // "img\prod/" and realFileName "a.jpg" give the folder plus "/img_prod_a.jpg" on Android.
        // With no attachment row both parts are "" and filePath is just the folder and separator.
        attachment.filePath = MyApp.pathOfAttachments + File.separator +  attachment.directoryPath.replace("\\","_").replace("/","_") + attachment.realFileName;
        attachment.isReadOnly = true;
        return attachment;
    }
}
