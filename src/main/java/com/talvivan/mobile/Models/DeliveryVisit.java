/*
 * Stores customer visits and customer coordinates as XML files in MyApp.pathOfToCore, one file per
 * record, and reads them back by scanning file names. startVisit writes a
 * "CustomerVisit-<code>-<timestamp>" file. finishVisit finds the open record through
 * getCurrentVisit, copies its start data into this instance, deletes the file and writes a
 * replacement that also holds the finish fields. The readers first match file names by prefix,
 * with or without "T-", and then match customer code and plan detail ID taken from the parsed
 * content. saveCoordinates uses the same delete-then-rewrite pattern for "CustomerCoordinates-"
 * files, and instance fields carry the captured location into the XML that is written.
 */
package com.talvivan.mobile.Models;

import android.location.Location;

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
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DeliveryVisit implements Serializable {

    public String customerCode = "";
    public String customerName = "";
    /**
     * Coordinates are kept as strings, with X holding latitude and Y holding longitude, as
     * startVisit, finishVisit and saveCoordinates assign them.
     */
    public String coordinateX = "0.0";
    public String coordinateY = "0.0";
    public String coordinateAccuracy = "0.0";
    public String coordinateXOfStart = "0.0";
    public String coordinateYOfStart = "0.0";
    public String coordinateAccuracyOfStart = "0.0";
    public String coordinateXOfFinish = "0.0";
    public String coordinateYOfFinish = "0.0";
    public String coordinateAccuracyOfFinish = "0.0";
    public String visitDate = "";
    public String routeDate = "";
    /**
     * Kept as raw text: the writers store cl.getStr of a Boolean, and getAllVisits reads it back
     * without converting it.
     */
    public String isInRoute = "0";
    public String visitFinishDate = "";
    public String visitNotes = "";
    public String visitType = "";
    public Boolean isCustomer = true;
    public String distributorCode = "-1";
    public Boolean isGlobal = false;
    public String planDetailID = "";

    /**
     * Only the readers set this, to the bare file name without the directory. A new instance
     * leaves it empty, and startVisit and finishVisit treat empty as "no saved record".
     */
    public String fileNameOfSavedRecord = "";
    /**
     * Helper instances for the instance methods; the static readers create their own copies.
     */
    CoreLibrary cl = new CoreLibrary();
    XMLLibrary xl = new XMLLibrary();
    FileUtilities fu = new FileUtilities();

    /**
     * Counts file names only, without parsing them. Because the test is contains(".xml") rather
     * than endsWith, a name like "CustomerVisit-7-x.xml.bak" is counted too. A missing directory
     * makes list() return null, which gives 0.
     */
    public static int getVisitCount() {
        int visitCount = 0;
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("CustomerVisit-") || filename.startsWith("T-CustomerVisit-")) && filename.contains(".xml")) {
                    visitCount++;
                }
            }
        }
        return visitCount;
    }

    /**
     * Returns the first visit with an empty finish date, in directory listing order. If every
     * visit is finished it returns the last one, and if there are none it returns a blank instance
     * with empty customerCode and fileNameOfSavedRecord. For example, [finished A, open B, open C]
     * gives B, and [finished A, finished B] gives B.
     */
    public static DeliveryVisit getCurrentVisit(String _customerCode,String _planDetailID) {
        DeliveryVisit retVisit = new DeliveryVisit();
        List<DeliveryVisit> visits = getVisits(_customerCode,_planDetailID);
        for (DeliveryVisit cstVisit : visits) {
            retVisit = cstVisit;
            if (cstVisit.visitFinishDate.isEmpty())
                break;
        }
        return retVisit;
    }

    /**
     * getAllVisits matches the customer only as a "-code-" substring of the file name, so exact
     * equality on the parsed values is applied here. A null _planDetailID makes equals return
     * false, so the result is then empty.
     */
    public static List<DeliveryVisit> getVisits(String _customerCode,String _planDetailID) {
        List<DeliveryVisit> visits = new ArrayList<>();
        List<DeliveryVisit> allVisits = getAllVisits(_customerCode,_planDetailID);
        for (DeliveryVisit cstVisit : allVisits) {
            if (cstVisit.customerCode.equals(_customerCode) && cstVisit.planDetailID.equals(_planDetailID)) {
                visits.add(cstVisit);
            }
        }
        return visits;
    }

    /**
     * Passes null for both filters. A null customer code skips the filename filter, and a null
     * plan ID the plan filter.
     */
    public static List<DeliveryVisit> getAllVisits() {
        return getAllVisits(null, null);
    }

    /**
     * Parses every matching file in full. A null plan ID keeps the visits of every plan.
     */
    public static List<DeliveryVisit> getAllVisits(String _customerCode,String _planDetailID) {
        List<DeliveryVisit> visits = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                // With a customer code, the name must contain "-<code>-". That matches the
                // "CustomerVisit-<code>-<timestamp>" layout written by startVisit and finishVisit.
                if ((filename.startsWith("CustomerVisit-") || filename.startsWith("T-CustomerVisit-"))
                        && filename.contains(".xml")
                        && (_customerCode == null || filename.contains("-" + _customerCode + "-"))) {
                    // The method is static and cannot use the instance helpers, so each matching
                    // file gets new library objects.
                    XMLLibrary xl = new XMLLibrary();
                    CoreLibrary cl = new CoreLibrary();
                    Document doc = xl.getDomElement(MyApp.pathOfToCore + File.separator + filename);
                    Element rootElement = doc.getDocumentElement();
                    DeliveryVisit visit = new DeliveryVisit();
                    visit.distributorCode = xl.getValue(rootElement, "distributorCode");
                    visit.customerCode = xl.getValue(rootElement, "customerCode");
                    visit.customerName = xl.getValue(rootElement, "customerName");
                    // Start and finish coordinates pass through getCorrectedDoubleString. The
                    // plain coordinateX/Y/Accuracy fields belong to coordinate files and are not
                    // read here.
                    visit.coordinateXOfStart = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateXOfStart"));
                    visit.coordinateYOfStart = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateYOfStart"));
                    visit.coordinateAccuracyOfStart = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateAccuracyOfStart"));
                    visit.coordinateXOfFinish = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateXOfFinish"));
                    visit.coordinateYOfFinish = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateYOfFinish"));
                    visit.coordinateAccuracyOfFinish = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateAccuracyOfFinish"));
                    visit.visitDate = xl.getValue(rootElement, "visitDate");
                    visit.routeDate = xl.getValue(rootElement, "routeDate");
                    visit.isInRoute = xl.getValue(rootElement, "isInRoute");
                    visit.visitFinishDate = xl.getValue(rootElement, "visitFinishDate");
                    visit.visitNotes = xl.getValue(rootElement, "visitNotes");
                    visit.isCustomer = cl.getBool(xl.getValue(rootElement, "isCustomer"));
                    visit.visitType = xl.getValue(rootElement, "visitType");
                    visit.isGlobal = cl.getBool(xl.getValue(rootElement, "isGlobal"));
                    visit.visitType = xl.getValue(rootElement, "visitType");
                    visit.planDetailID = xl.getValue(rootElement, "planDetailID");

                    // planDetailID exists only inside the file, so this filter runs after parsing.
                    // Objects.equals accepts null on either side.
                    if (_planDetailID == null || Objects.equals(visit.planDetailID, _planDetailID)) {
                        visit.fileNameOfSavedRecord = filename;
                        visits.add(visit);
                    }
                }
            }
        }
        return visits;
    }

    /**
     * Unfinished means started (visitDate set) and not finished. A record with an empty visitDate
     * is left out even when it has no finish date. The scan covers every customer and plan.
     */
    public static List<DeliveryVisit> getAllUnFinishedVisits() {
        List<DeliveryVisit> allUnFinishedVisits = new ArrayList<>();

        List<DeliveryVisit> visits = getAllVisits();

        for (DeliveryVisit cstVisit : visits) {
            if (!cstVisit.visitDate.isEmpty() && cstVisit.visitFinishDate.isEmpty()) {
                allUnFinishedVisits.add(cstVisit);
            }
        }
        return allUnFinishedVisits;
    }

    /**
     * Rejects an empty customer code before it reads the location. When an open saved record
     * exists, its visitDate is kept so a restart keeps the original start time. The start
     * coordinates, however, always come from the new location.
     */
    public ReturnValue startVisit(Customer _customer, Location _currentLocation, Boolean _isInRoute, String _visitType, String _distributorCode, Boolean _isGlobal) {
        ReturnValue retVal;
        try {
            if (_customer.customerCode.isEmpty() == true) {
                return new ReturnValue(false, R.string.there_is_unknown_problem_please_close_app_and_open_it_again);
            }
            this.coordinateXOfStart = Double.toString(_currentLocation.getLatitude());
            this.coordinateYOfStart = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracyOfStart = Double.toString(_currentLocation.getAccuracy());
            this.visitDate = cl.getCurrentDateTimeString();
            this.visitType = _visitType;

            // The blank placeholder from getCurrentVisit has an empty file name, and a finished
            // last visit has a finish date, so neither counts as an open record here.
            DeliveryVisit currentVisit = getCurrentVisit(_customer.customerCode, _customer.planDetailID);
            if (currentVisit.visitFinishDate.isEmpty() && !currentVisit.fileNameOfSavedRecord.isEmpty()) {
                if (!currentVisit.visitDate.isEmpty())
                    visitDate = currentVisit.visitDate;
                // The old file is deleted before the new one is written, so the open record is
                // replaced under a new timestamped name instead of being duplicated.
                fu.delete(MyApp.pathOfToCore + File.separator + currentVisit.fileNameOfSavedRecord);
            }

            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "visit");
            // routeDate is today's date from cl.getCurrentDateString, not the instance field, and
            // it is written both as an attribute and as an element.
            xl.createAttribute(doc, rootElement, "routeDate", cl.getCurrentDateString());
            xl.createAttribute(doc, rootElement, "customerCode", _customer.customerCode);
            xl.createElement(doc, rootElement, "distributorCode", _distributorCode);
            xl.createElement(doc, rootElement, "customerCode", _customer.customerCode);
            xl.createElement(doc, rootElement, "customerName", _customer.customerName);
            xl.createElement(doc, rootElement, "coordinateXOfStart", coordinateXOfStart);
            xl.createElement(doc, rootElement, "coordinateYOfStart", coordinateYOfStart);
            xl.createElement(doc, rootElement, "coordinateAccuracyOfStart", coordinateAccuracyOfStart);
            // On a fresh instance the finish fields still hold their defaults ("0.0" and an empty
            // finish date), which is what marks the record as open.
            xl.createElement(doc, rootElement, "coordinateXOfFinish", coordinateXOfFinish);
            xl.createElement(doc, rootElement, "coordinateYOfFinish", coordinateYOfFinish);
            xl.createElement(doc, rootElement, "coordinateAccuracyOfFinish", coordinateAccuracyOfFinish);
            xl.createElement(doc, rootElement, "visitDate", visitDate);
            xl.createElement(doc, rootElement, "routeDate", cl.getCurrentDateString());
            xl.createElement(doc, rootElement, "isInRoute", cl.getStr(_isInRoute));
            xl.createElement(doc, rootElement, "visitFinishDate", visitFinishDate);
            xl.createElement(doc, rootElement, "visitNotes", visitNotes);
            xl.createElement(doc, rootElement, "isCustomer", cl.getStr(_customer.isCustomer));
            xl.createElement(doc, rootElement, "visitType", visitType);
            xl.createElement(doc, rootElement, "isGlobal", cl.getStr(_isGlobal));
            xl.createElement(doc, rootElement, "planDetailID", _customer.planDetailID);

            // The dashes around the customer code are what the "-code-" filter in getAllVisits
            // relies on.
            xl.saveDocument(doc, MyApp.pathOfToCore, "CustomerVisit-" + _customer.customerCode + "-" + cl.getCurrentDateTimeMachineString(), true);
            retVal = new ReturnValue("Completed");

            // The count runs after the save, so it includes the file just written. An exception
            // here still reaches the catch and turns the result into a failure, even though the
            // file is already saved.
            MyApp.setLastLocationToFirebase(cl.getStrByID(R.string.visit_started, getVisitCount(), _customer.customerName), "visitStarted", _currentLocation);
        } catch (Exception e) {
            // No exception leaves the method; it becomes a failed ReturnValue holding "BUG:" and
            // the stack trace text.
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;

    }

    /**
     * Passes the explicit _planDetailID, not _customer.planDetailID, so the two can differ.
     */
    public ReturnValue finishVisit(Customer _customer, String _planDetailID, Location _currentLocation, String _visitNotes) {
        return finishVisit(_customer.customerCode, _planDetailID, _currentLocation, _visitNotes);
    }
    /**
     * The try here also covers failures while getCurrentVisit parses visit files.
     */
    public ReturnValue finishVisit(String _customerCode, String _planDetailID, Location _currentLocation, String _visitNotes) {
        ReturnValue retVal;
        try {
            DeliveryVisit currentVisit = getCurrentVisit(_customerCode, _planDetailID);
            retVal = finishVisit(currentVisit, _currentLocation, _visitNotes, _planDetailID);
        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;
    }
    /**
     * Rewrites the visit with finish location and time. An empty customerCode is the case where
     * getCurrentVisit found no saved record, and it is rejected, as is a visit already finished.
     */
    public ReturnValue finishVisit(DeliveryVisit _currentVisit, Location _currentLocation, String _visitNotes,String _planDetailID) {
        ReturnValue retVal;
        try {
            if (_currentVisit.customerCode.isEmpty() == true || !_currentVisit.visitFinishDate.isEmpty()) {
                return new ReturnValue(false, R.string.there_is_unknown_problem_please_close_app_and_open_it_again);
            }
            // Latitude goes into X and longitude into Y, as in startVisit.
            this.coordinateXOfFinish = Double.toString(_currentLocation.getLatitude());
            this.coordinateYOfFinish = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracyOfFinish = Double.toString(_currentLocation.getAccuracy());
            this.visitFinishDate = cl.getCurrentDateTimeString();


            if (_currentVisit.visitFinishDate.isEmpty() == true && !_currentVisit.fileNameOfSavedRecord.isEmpty()) {
                this.visitDate = _currentVisit.visitDate;
                this.coordinateXOfStart = _currentVisit.coordinateXOfStart;
                this.coordinateYOfStart = _currentVisit.coordinateYOfStart;
                this.coordinateAccuracyOfStart = _currentVisit.coordinateAccuracyOfStart;
                this.coordinateAccuracyOfStart = _currentVisit.coordinateAccuracyOfStart;
                this.routeDate = _currentVisit.routeDate;
                this.visitNotes = _currentVisit.visitNotes;
                this.isInRoute = _currentVisit.isInRoute;
                this.visitType = _currentVisit.visitType;
                this.isCustomer = _currentVisit.isCustomer;
                this.distributorCode = _currentVisit.distributorCode;
                this.isGlobal = _currentVisit.isGlobal;
                this.planDetailID = _currentVisit.planDetailID;

                // Deletion comes before the save, so a failure in saveDocument leaves no file for
                // this visit.
                fu.delete(MyApp.pathOfToCore + File.separator + _currentVisit.fileNameOfSavedRecord);
            }

            Document doc = xl.createDocument();
            Element rootElement = xl.createElement(doc, doc, "visit");
            xl.createAttribute(doc, rootElement, "routeDate", routeDate);
            xl.createAttribute(doc, rootElement, "customerCode", _currentVisit.customerCode);
            xl.createElement(doc, rootElement, "distributorCode", distributorCode);
            xl.createElement(doc, rootElement, "customerCode", _currentVisit.customerCode);
            xl.createElement(doc, rootElement, "customerName", _currentVisit.customerName);
            xl.createElement(doc, rootElement, "coordinateXOfStart", coordinateXOfStart);
            xl.createElement(doc, rootElement, "coordinateYOfStart", coordinateYOfStart);
            xl.createElement(doc, rootElement, "coordinateAccuracyOfStart", coordinateAccuracyOfStart);
            xl.createElement(doc, rootElement, "coordinateXOfFinish", coordinateXOfFinish);
            xl.createElement(doc, rootElement, "coordinateYOfFinish", coordinateYOfFinish);
            xl.createElement(doc, rootElement, "coordinateAccuracyOfFinish", coordinateAccuracyOfFinish);
            xl.createElement(doc, rootElement, "visitDate", visitDate);
            // Unlike startVisit, routeDate here is the value copied from the saved record, not
            // today's date.
            xl.createElement(doc, rootElement, "routeDate", routeDate);
            xl.createElement(doc, rootElement, "isInRoute", isInRoute);
            xl.createElement(doc, rootElement, "visitFinishDate", visitFinishDate);
            // The notes are joined with no separator. For example, saved "late" plus new "closed"
            // gives "lateclosed".
            xl.createElement(doc, rootElement, "visitNotes", visitNotes + _visitNotes);
            xl.createElement(doc, rootElement, "isCustomer", cl.getStr(isCustomer));
            xl.createElement(doc, rootElement, "visitType", visitType);
            xl.createElement(doc, rootElement, "isGlobal", cl.getStr(isGlobal));
            // Uses the parameter, not the copied this.planDetailID.
            xl.createElement(doc, rootElement, "planDetailID", _planDetailID);

            xl.saveDocument(doc, MyApp.pathOfToCore, "CustomerVisit-" + _currentVisit.customerCode + "-" + cl.getCurrentDateTimeMachineString(), true);

            // The count includes the rewritten file, because the old one was deleted and the new
            // one saved before this call.
            MyApp.setLastLocationToFirebase(cl.getStrByID(R.string.visit_finished, getVisitCount(), _currentVisit.customerName), "visitFinished", _currentLocation);
            retVal = new ReturnValue("Completed");


        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;

    }
    /**
     * Only meaningful on instances returned by the readers. On a fresh instance the name is empty,
     * and the path is just the directory plus a separator.
     */
    public void deleteVisit() {

        fu.delete(MyApp.pathOfToCore + File.separator + fileNameOfSavedRecord);

    }
    /**
     * Returns the last match in listing order, or a blank instance with an empty file name when
     * there is none.
     */
    public static DeliveryVisit getCurrentCoordinates(String _customerCode, String _planDetailID) {
        DeliveryVisit retVisit = new DeliveryVisit();
        List<DeliveryVisit> visits = getCoordinates(_customerCode,_planDetailID);
        for (DeliveryVisit cstVisit : visits) {
            retVisit = cstVisit;
        }
        return retVisit;
    }

    /**
     * Exact match on the parsed values; a null _planDetailID never matches.
     */
    public static List<DeliveryVisit> getCoordinates(String _customerCode, String _planDetailID) {
        List<DeliveryVisit> visits = new ArrayList<>();
        List<DeliveryVisit> allVisits = getSavedCoordinates();
        for (DeliveryVisit cstVisit : allVisits) {
            if (cstVisit.customerCode.equals(_customerCode) && cstVisit.planDetailID.equals(_planDetailID)) {
                visits.add(cstVisit);
            }
        }
        return visits;
    }

    /**
     * Fills only customerCode, planDetailID and the three coordinates. isCustomer is written by
     * saveCoordinates but not read back, so it keeps its default of true.
     */
    public static List<DeliveryVisit> getSavedCoordinates() {
        XMLLibrary xl = new XMLLibrary();
        CoreLibrary cl = new CoreLibrary();
        List<DeliveryVisit> visits = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                // No customer filter is applied to the name, so every coordinate file is parsed.
                if ((filename.startsWith("CustomerCoordinates-") || filename.startsWith("T-CustomerCoordinates-")) && filename.contains(".xml")) {
                    Document doc = xl.getDomElement(MyApp.pathOfToCore + File.separator + filename);
                    Element rootElement = doc.getDocumentElement();
                    DeliveryVisit visit = new DeliveryVisit();
                    visit.customerCode = xl.getValue(rootElement, "customerCode");
                    visit.planDetailID = xl.getValue(rootElement, "planDetailID");
                    visit.coordinateX = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateX"));
                    visit.coordinateY = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateY"));
                    visit.coordinateAccuracy = cl.getCorrectedDoubleString(xl.getValue(rootElement, "coordinateAccuracy"));
                    visit.fileNameOfSavedRecord = filename;
                    visits.add(visit);
                }
            }
        }
        return visits;
    }
    /**
     * Replaces the record that getCurrentCoordinates returns for this customer and plan with a new
     * timestamped file holding the current location.
     */
    public ReturnValue saveCoordinates(String _customerCode, String _planDetailID, Location _currentLocation) {
        ReturnValue retVal;
        try {
            this.coordinateX = Double.toString(_currentLocation.getLatitude());
            this.coordinateY = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracy = Double.toString(_currentLocation.getAccuracy());

            DeliveryVisit currentCoordinates = getCurrentCoordinates(_customerCode, _planDetailID);
            if (!currentCoordinates.fileNameOfSavedRecord.isEmpty() && !currentCoordinates.fileNameOfSavedRecord.isEmpty()) {
                fu.delete(MyApp.pathOfToCore + File.separator + currentCoordinates.fileNameOfSavedRecord);
            }

            Document doc = xl.createDocument();
            // The root is "customer" rather than "visit"; getSavedCoordinates reads only by
            // element name.
            Element rootElement = xl.createElement(doc, doc, "customer");
            xl.createAttribute(doc, rootElement, "customerCode", _customerCode);
            xl.createElement(doc, rootElement, "customerCode", _customerCode);
            xl.createElement(doc, rootElement, "planDetailID", _planDetailID);
            xl.createElement(doc, rootElement, "coordinateX", coordinateX);
            xl.createElement(doc, rootElement, "coordinateY", coordinateY);
            xl.createElement(doc, rootElement, "coordinateAccuracy", coordinateAccuracy);
            xl.createElement(doc, rootElement, "isCustomer", cl.getStr(isCustomer));
            xl.saveDocument(doc, MyApp.pathOfToCore, "CustomerCoordinates-" + _customerCode + "-" + cl.getCurrentDateTimeMachineString(), true);
            retVal = new ReturnValue("Completed");
        } catch (Exception e) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
        return retVal;

    }
}
