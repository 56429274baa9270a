/*
 * Keeps customer visits and customer coordinate snapshots as XML files in the folder
 * MyApp.pathOfToCore, and finds them again by scanning file-name prefixes. Static loaders parse
 * every matching file into Visit objects, and small filters narrow that list by customer code or
 * by finish state. startVisit writes a record with start coordinates and an empty finish date.
 * finishVisit finds that unfinished record, copies its start data into this object, deletes the
 * file and writes a new file that adds the finish data. Instance methods write this object's own
 * fields, so calling them changes its state.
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One class holds both visit records and coordinate records; a coordinate record fills only
 * customerCode, the three plain coordinate fields and the file name.
 */
public class Visit implements Serializable {
    public String customerCode = "";
    public String customerName = "";
    /**
     * Coordinates are kept as strings, and the writers put latitude in the X fields and longitude
     * in the Y fields; "0.0" is the value before any location is set.
     */
    public String coordinateX = "0.0";
    public String coordinateY = "0.0";
    public String coordinateAccuracy = "0.0";
    /**
     * The start and finish triples are filled at different times, by startVisit and finishVisit.
     */
    public String coordinateXOfStart = "0.0";
    public String coordinateYOfStart = "0.0";
    public String coordinateAccuracyOfStart = "0.0";
    public String coordinateXOfFinish = "0.0";
    public String coordinateYOfFinish = "0.0";
    public String coordinateAccuracyOfFinish = "0.0";
    /**
     * An empty visitFinishDate is what marks a record as unfinished for getCurrentVisit,
     * finishVisit and getAllUnFinishedVisits.
     */
    public String visitDate = "";
    public String routeDate = "";
    /**
     * Kept as the string read from or written to the file, not as a Boolean.
     */
    public String isInRoute = "0";
    public String visitFinishDate = "";
    public String visitNotes = "";
    public String visitType = "";
    public Boolean isCustomer = true;
    public String distributorCode = "-1";
    public Boolean isGlobal = false;
    /**
     * Only the loaders set this, to the bare name of the file the record came from; the replace
     * and delete steps rebuild the full path from it.
     */
    public String fileNameOfSavedRecord = "";
    /**
     * Helpers for the instance methods; the static methods create their own.
     */
    CoreLibrary coreLibrary = new CoreLibrary();
    XMLLibrary xmlLibrary = new XMLLibrary();
    FileUtilities fileUtilities = new FileUtilities();

    /**
     * Counts visit files of both prefixes without parsing them, e.g. "CustomerVisit-C17-x.xml"
     * counts but a "CustomerCoordinates-" file does not.
     */
    public static int getVisitCount(){
        int visitCount = 0;
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        // File.list returns null when the path is not a readable directory, and then the count is
        // zero.
        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("CustomerVisit-") || filename.startsWith("T-CustomerVisit-"))
                        && filename.contains(".xml")) {
                    visitCount++;
                }
            }
        }
        return visitCount;
    }

    // Returns the first unfinished visit of the customer, otherwise the last saved one
    public static Visit getCurrentVisit(String _customerCode) {
        // Without any record this default is returned, with an empty fileNameOfSavedRecord, which
        // callers test to mean "nothing on file".
        Visit retVisit = new Visit();

        List<Visit> visits = getVisits(_customerCode);
        // retVisit is assigned before the break, so an unfinished visit is returned when one exists.
        // Otherwise the last visit in File.list order is returned, and File.list does not promise
        // any order.
        for (Visit cstVisit : visits) {
            retVisit = cstVisit;
            if (cstVisit.visitFinishDate.isEmpty())
                break;
        }
        return retVisit;
    }

    /**
     * The file-name filter in getAllVisits is followed by an exact match on the parsed
     * customerCode, so a file whose name matches but whose XML holds another code is dropped.
     */
    public static List<Visit> getVisits(String _customerCode) {
        List<Visit> visits = new ArrayList<>();

        List<Visit> allVisits = getAllVisits(_customerCode);
        for (Visit cstVisit : allVisits) {
            if (cstVisit.customerCode.equals(_customerCode))
                visits.add(cstVisit);
        }
        return visits;
    }

    /**
     * Loads every visit file, with no file-name filter, and then keeps only this customer's
     * unfinished ones.
     */
    public static List<Visit> getUnFinishedVisits(String _customerCode) {
        List<Visit> visits = new ArrayList<>();

        List<Visit> allVisits = getAllUnFinishedVisits();
        for (Visit cstVisit : allVisits) {
            if (cstVisit.customerCode.equals(_customerCode))
                visits.add(cstVisit);
        }
        return visits;
    }

    /**
     * A null code turns off the file-name filter, so every visit file is parsed.
     */
    public static List<Visit> getAllVisits() {
        return getAllVisits(null);
    }

    public static List<Visit> getAllVisits(String _customerCode) {
        List<Visit> visits = new ArrayList<>();

        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();

        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("CustomerVisit-") || filename.startsWith("T-CustomerVisit-"))
                        && filename.contains(".xml")) {

                    // The dashes stop partial matches: with code "C17", "CustomerVisit-C17-...xml"
                    // passes but "CustomerVisit-C170-...xml" does not.
                    if (_customerCode == null || filename.contains("-" + _customerCode + "-")) {
                        XMLLibrary xmlLibrary = new XMLLibrary();
                        CoreLibrary coreLibrary = new CoreLibrary();

                        // Each matching file is parsed in full, so the cost grows with the number
                        // of files in the folder.
                        Document doc = xmlLibrary.getDomElement(MyApp.pathOfToCore + File.separator + filename);
                        Element rootElement = doc.getDocumentElement();

                        Visit visit = new Visit();
                        visit.distributorCode = xmlLibrary.getValue(rootElement, "distributorCode");
                        visit.customerCode = xmlLibrary.getValue(rootElement, "customerCode");
                        visit.customerName = xmlLibrary.getValue(rootElement, "customerName");
                        // Only the coordinate values pass through getCorrectedDoubleString; the
                        // other strings are kept as read.
                        visit.coordinateXOfStart = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateXOfStart"));
                        visit.coordinateYOfStart = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateYOfStart"));
                        visit.coordinateAccuracyOfStart = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateAccuracyOfStart"));
                        visit.coordinateXOfFinish = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateXOfFinish"));
                        visit.coordinateYOfFinish = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateYOfFinish"));
                        visit.coordinateAccuracyOfFinish = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateAccuracyOfFinish"));
                        visit.visitDate = xmlLibrary.getValue(rootElement, "visitDate");
                        visit.routeDate = xmlLibrary.getValue(rootElement, "routeDate");
                        visit.isInRoute = xmlLibrary.getValue(rootElement, "isInRoute");
                        visit.visitFinishDate = xmlLibrary.getValue(rootElement, "visitFinishDate");
                        visit.visitNotes = xmlLibrary.getValue(rootElement, "visitNotes");
                        // The Boolean fields are written with getStr and read back with getBool.
                        visit.isCustomer = coreLibrary.getBool(xmlLibrary.getValue(rootElement, "isCustomer"));
                        visit.visitType = xmlLibrary.getValue(rootElement, "visitType");
                        visit.isGlobal = coreLibrary.getBool(xmlLibrary.getValue(rootElement, "isGlobal"));
                        // Lets finishVisit, startVisit and deleteVisit later remove exactly this
                        // file.
                        visit.fileNameOfSavedRecord = filename;

                        visits.add(visit);
                    }
                }
            }
        }
        return visits;
    }

    public static List<Visit> getAllUnFinishedVisits() {
        List<Visit> allUnFinishedVisits = new ArrayList<>();

        List<Visit> visits = Visit.getAllVisits();
        for (Visit cstVisit : visits) {
            // A record with an empty visitDate is left out even if its finish date is empty.
            if (!cstVisit.visitDate.isEmpty() && cstVisit.visitFinishDate.isEmpty())
                allUnFinishedVisits.add(cstVisit);
        }
        return allUnFinishedVisits;
    }

    /**
     * Fills the start fields of this object, replaces any unfinished record of the customer, and
     * saves a new record whose finish date is empty.
     */
    public ReturnValue startVisit(Customer _customer, Location _currentLocation, Boolean _isInRoute, String _visitType, String _distributorCode, Boolean _isGlobal) {
        ReturnValue retVal;
        try {
            // An empty customer code is rejected before any file is touched.
            if (_customer.customerCode.isEmpty())
                return new ReturnValue(false, R.string.there_is_unknown_problem_please_close_app_and_open_it_again);

            coordinateXOfStart = Double.toString(_currentLocation.getLatitude());
            coordinateYOfStart = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracyOfStart = Double.toString(_currentLocation.getAccuracy());
            // Current time for now; a carried-over start time may replace it below.
            visitDate = coreLibrary.getCurrentDateTimeString();
            this.visitType = _visitType;

            // An unfinished visit is replaced, keeping its original start time
            Visit currentVisit = getCurrentVisit(_customer.customerCode);
            // The default Visit returned when nothing is on file has an empty file name, so
            // nothing is deleted then; with a record found, its file is removed before the new one
            // is written.
            if (currentVisit.visitFinishDate.isEmpty() && !currentVisit.fileNameOfSavedRecord.isEmpty()) {
                // If the old record has no start time, the new record keeps the current time.
                if (!currentVisit.visitDate.isEmpty())
                    visitDate = currentVisit.visitDate;
                fileUtilities.delete(MyApp.pathOfToCore+File.separator+currentVisit.fileNameOfSavedRecord);
            }

            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "visit");
            // routeDate is set to the current date here, not taken from this object's routeDate
            // field.
            xmlLibrary.createAttribute(doc, rootElement, "routeDate", coreLibrary.getCurrentDateString());
            xmlLibrary.createAttribute(doc, rootElement, "customerCode", _customer.customerCode);

            xmlLibrary.createElement(doc, rootElement, "distributorCode", _distributorCode);
            xmlLibrary.createElement(doc, rootElement, "customerCode", _customer.customerCode);
            xmlLibrary.createElement(doc, rootElement, "customerName", _customer.customerName);
            xmlLibrary.createElement(doc, rootElement, "coordinateXOfStart", coordinateXOfStart);
            xmlLibrary.createElement(doc, rootElement, "coordinateYOfStart", coordinateYOfStart);
            xmlLibrary.createElement(doc, rootElement, "coordinateAccuracyOfStart", coordinateAccuracyOfStart);
            // The finish coordinates come from this object's fields, which on a fresh Visit are
            // still the "0.0" defaults.
            xmlLibrary.createElement(doc, rootElement, "coordinateXOfFinish", coordinateXOfFinish);
            xmlLibrary.createElement(doc, rootElement, "coordinateYOfFinish", coordinateYOfFinish);
            xmlLibrary.createElement(doc, rootElement, "coordinateAccuracyOfFinish", coordinateAccuracyOfFinish);
            xmlLibrary.createElement(doc, rootElement, "visitDate", visitDate);
            xmlLibrary.createElement(doc, rootElement, "routeDate", coreLibrary.getCurrentDateString());
            xmlLibrary.createElement(doc, rootElement, "isInRoute", coreLibrary.getStr(_isInRoute));
            // On a fresh Visit this is empty, which is what makes the saved record count as
            // unfinished.
            xmlLibrary.createElement(doc, rootElement, "visitFinishDate", visitFinishDate);
            xmlLibrary.createElement(doc, rootElement, "visitNotes", visitNotes);
            xmlLibrary.createElement(doc, rootElement, "isCustomer", coreLibrary.getStr(_customer.isCustomer));
            xmlLibrary.createElement(doc, rootElement, "visitType", visitType);
            xmlLibrary.createElement(doc, rootElement, "isGlobal", coreLibrary.getStr(_isGlobal));

            // The customer code sits between dashes in the name, which is what getAllVisits(code)
            // matches on; the machine timestamp keeps the names apart.
            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "CustomerVisit-" + _customer.customerCode + "-" + coreLibrary.getCurrentDateTimeMachineString(), true);

            retVal = new ReturnValue("Completed");

            // The count is taken after the save, so it includes the file just written.
            MyApp.setLastLocationToFirebase(coreLibrary.getStrByID(R.string.visit_started, getVisitCount(), _customer.customerName), "visitStarted", _currentLocation);
        } catch (Exception ex) {
            // Any exception, including one from a null customer or location, is returned as a
            // failed ReturnValue with "BUG:" and the stack text instead of being thrown.
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }

    /**
     * Takes only the code from the customer and finishes that customer's current visit.
     */
    public ReturnValue finishVisit(Customer _customer, Location _currentLocation, String _visitNotes) {
        return finishVisit(_customer.customerCode, _currentLocation, _visitNotes);
    }

    /**
     * Looks up the customer's current visit and hands it to the overload that does the writing.
     */
    public ReturnValue finishVisit(String _customerCode, Location _currentLocation, String _visitNotes) {
        ReturnValue retVal;
        try {
            // With no unfinished visit on file this gets an empty or a finished Visit, which the
            // next overload rejects.
            Visit currentVisit = getCurrentVisit(_customerCode);
            retVal = finishVisit(currentVisit, _currentLocation, _visitNotes);
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }

    /**
     * Writes a finished copy of _currentVisit, using this object's fields for the values it saves
     * and leaving them set afterwards.
     */
    public ReturnValue finishVisit(Visit _currentVisit, Location _currentLocation, String _visitNotes) {
        ReturnValue retVal;
        try {
            // A visit already finished is not finished again.
            if (_currentVisit.customerCode.isEmpty() || !_currentVisit.visitFinishDate.isEmpty())
                return new ReturnValue(false, R.string.there_is_unknown_problem_please_close_app_and_open_it_again);

            // Latitude goes to X and longitude to Y, as in startVisit.
            coordinateXOfFinish = Double.toString(_currentLocation.getLatitude());
            coordinateYOfFinish = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracyOfFinish = Double.toString(_currentLocation.getAccuracy());
            visitFinishDate = coreLibrary.getCurrentDateTimeString();

            // Carry over the data of the unfinished visit and replace its file
            if (_currentVisit.visitFinishDate.isEmpty() && !_currentVisit.fileNameOfSavedRecord.isEmpty()) {
                // Copying keeps the start data of the open record, while the customer code and
                // name are read straight from _currentVisit further down.
                visitDate = _currentVisit.visitDate;
                coordinateXOfStart = _currentVisit.coordinateXOfStart;
                coordinateYOfStart = _currentVisit.coordinateYOfStart;
                coordinateAccuracyOfStart = _currentVisit.coordinateAccuracyOfStart;
                coordinateAccuracyOfStart = _currentVisit.coordinateAccuracyOfStart;
                routeDate = _currentVisit.routeDate;
                visitNotes = _currentVisit.visitNotes;
                isInRoute = _currentVisit.isInRoute;
                visitType = _currentVisit.visitType;
                isCustomer = _currentVisit.isCustomer;
                distributorCode = _currentVisit.distributorCode;
                isGlobal = _currentVisit.isGlobal;
                // The unfinished file is deleted before the finished one is saved, so the customer
                // keeps one record for this visit.
                fileUtilities.delete(MyApp.pathOfToCore+File.separator+_currentVisit.fileNameOfSavedRecord);
            }

            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "visit");
            // Unlike startVisit, routeDate here is the value carried over from the open record.
            xmlLibrary.createAttribute(doc, rootElement, "routeDate", routeDate);
            xmlLibrary.createAttribute(doc, rootElement, "customerCode", _currentVisit.customerCode);

            xmlLibrary.createElement(doc, rootElement, "distributorCode", distributorCode);
            xmlLibrary.createElement(doc, rootElement, "customerCode", _currentVisit.customerCode);
            xmlLibrary.createElement(doc, rootElement, "customerName", _currentVisit.customerName);
            xmlLibrary.createElement(doc, rootElement, "coordinateXOfStart", coordinateXOfStart);
            xmlLibrary.createElement(doc, rootElement, "coordinateYOfStart", coordinateYOfStart);
            xmlLibrary.createElement(doc, rootElement, "coordinateAccuracyOfStart", coordinateAccuracyOfStart);
            xmlLibrary.createElement(doc, rootElement, "coordinateXOfFinish", coordinateXOfFinish);
            xmlLibrary.createElement(doc, rootElement, "coordinateYOfFinish", coordinateYOfFinish);
            xmlLibrary.createElement(doc, rootElement, "coordinateAccuracyOfFinish", coordinateAccuracyOfFinish);
            xmlLibrary.createElement(doc, rootElement, "visitDate", visitDate);
            xmlLibrary.createElement(doc, rootElement, "routeDate", routeDate);
            xmlLibrary.createElement(doc, rootElement, "isInRoute", isInRoute);
            xmlLibrary.createElement(doc, rootElement, "visitFinishDate", visitFinishDate);
            // Old and new notes are joined with no separator, e.g. "Met owner" and "Order taken"
            // give "Met ownerOrder taken".
            xmlLibrary.createElement(doc, rootElement, "visitNotes", visitNotes + _visitNotes);
            xmlLibrary.createElement(doc, rootElement, "isCustomer", coreLibrary.getStr(isCustomer));
            xmlLibrary.createElement(doc, rootElement, "visitType", visitType);
            xmlLibrary.createElement(doc, rootElement, "isGlobal", coreLibrary.getStr(isGlobal));

            // A new timestamp is used, so the finished record gets a new file name rather than
            // reusing the deleted one.
            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "CustomerVisit-" + _currentVisit.customerCode + "-" + coreLibrary.getCurrentDateTimeMachineString(), true);


            // One file was deleted and one added, so with 3 visit files before the call the count
            // is still 3.
            MyApp.setLastLocationToFirebase(coreLibrary.getStrByID(R.string.visit_finished, getVisitCount(), _currentVisit.customerName), "visitFinished", _currentLocation);

            retVal = new ReturnValue("Completed");
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }

    /**
     * Only useful on a Visit returned by a loader, because only the loaders set
     * fileNameOfSavedRecord.
     */
    public void deleteVisit() {
        fileUtilities.delete(MyApp.pathOfToCore+File.separator+fileNameOfSavedRecord);
    }

    // Returns the last saved coordinates of the customer
    public static Visit getCurrentCoordinates(String _customerCode) {
        // With no coordinate record this default is returned, with "0.0" coordinates and an empty
        // file name.
        Visit retVisit = new Visit();

        List<Visit> visits = getCoordinates(_customerCode);
        for (Visit cstVisit : visits) {
            retVisit = cstVisit;
        }
        return retVisit;
    }

    /**
     * Matches on the customerCode parsed from each file, since coordinate files are not filtered
     * by name.
     */
    public static List<Visit> getCoordinates(String _customerCode) {
        List<Visit> visits = new ArrayList<>();

        List<Visit> allVisits = getSavedCoordinates();
        for (Visit cstVisit : allVisits) {
            if (cstVisit.customerCode.equals(_customerCode))
                visits.add(cstVisit);
        }
        return visits;
    }

    /**
     * Parses every coordinate file of both prefixes; the visit-only fields of the returned objects
     * keep their defaults.
     */
    public static List<Visit> getSavedCoordinates() {
        XMLLibrary xmlLibrary = new XMLLibrary();
        CoreLibrary coreLibrary = new CoreLibrary();
        List<Visit> visits = new ArrayList<>();

        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();

        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("CustomerCoordinates-") || filename.startsWith("T-CustomerCoordinates-"))
                        && filename.contains(".xml")) {
                    Document doc = xmlLibrary.getDomElement(MyApp.pathOfToCore+File.separator+filename);
                    Element rootElement = doc.getDocumentElement();

                    Visit visit = new Visit();
                    visit.customerCode = xmlLibrary.getValue(rootElement, "customerCode");
                    visit.coordinateX = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateX"));
                    visit.coordinateY = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateY"));
                    visit.coordinateAccuracy = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(rootElement, "coordinateAccuracy"));
                    visit.fileNameOfSavedRecord = filename;

                    visits.add(visit);
                }
            }
        }
        return visits;
    }

    /**
     * Stores the location as the customer's coordinates, replacing the record that
     * getCurrentCoordinates finds, and saves it under a new timestamped name.
     */
    public ReturnValue saveCoordinates(String _customerCode, Location _currentLocation) {
        ReturnValue retVal;
        try {
            // Latitude goes to X and longitude to Y, as in the visit records.
            coordinateX = Double.toString(_currentLocation.getLatitude());
            coordinateY = Double.toString(_currentLocation.getLongitude());
            coordinateAccuracy = Double.toString(_currentLocation.getAccuracy());

            Visit currentCoordinates = getCurrentCoordinates(_customerCode);
            // An empty file name means no earlier record was found, and then nothing is deleted.
            if (!currentCoordinates.fileNameOfSavedRecord.isEmpty() && !currentCoordinates.fileNameOfSavedRecord.isEmpty())
                fileUtilities.delete(MyApp.pathOfToCore+File.separator+currentCoordinates.fileNameOfSavedRecord);

            Document doc = xmlLibrary.createDocument();
            // The root element is "customer", not "visit" as in the visit files.
            Element rootElement = xmlLibrary.createElement(doc, doc, "customer");
            xmlLibrary.createAttribute(doc, rootElement, "customerCode", _customerCode);

            xmlLibrary.createElement(doc, rootElement, "customerCode", _customerCode);
            xmlLibrary.createElement(doc, rootElement, "coordinateX", coordinateX);
            xmlLibrary.createElement(doc, rootElement, "coordinateY", coordinateY);
            xmlLibrary.createElement(doc, rootElement, "coordinateAccuracy", coordinateAccuracy);
            // isCustomer comes from this object's field, which is true unless the caller changed
            // it.
            xmlLibrary.createElement(doc, rootElement, "isCustomer", coreLibrary.getStr(isCustomer));


            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "CustomerCoordinates-" + _customerCode + "-" + coreLibrary.getCurrentDateTimeMachineString(), true);

            // Unlike startVisit and finishVisit, no location update is sent here.
            retVal = new ReturnValue("Completed");
        } catch (Exception ex) {
            retVal = new ReturnValue(false, "BUG:" + MyLog.stack2string(ex));
        }
        return retVal;
    }
}
