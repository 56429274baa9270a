/*
 * Stores activity records as XML files under MyApp.pathOfToCore and merges them with rows from the
 * SQLite store. A lookup by ID reads "Activity-<id>.xml" as editable, reads "T-Activity-<id>.xml"
 * as read-only, and otherwise asks the database. Main records carry mainActivityID "-1", and sub
 * records point to their main record through mainActivityID or mainMobileCode. Saving writes every
 * field as a child element, and deleting removes the sub records before the record's own
 * "Activity-" file.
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

public class ActivityRecord implements Serializable{
	CoreLibrary cl = new CoreLibrary();
	public boolean isReadOnly=false;
	/**
	 * Fields start as empty strings, and activityDate starts as the current readable date at
	 * construction. An empty activityID marks a record that has not been saved, and
	 * saveActivityRecord then generates one.
	 */
	public String activityID = "", 
			activityType="",
			recordCode="", 
			officer="",
			comment="",  
			commentDetail="", 
			activityDate=cl.getCurrentDateReadableString(),
			recordType="", 
			insertDate="",
			isCustomer="",
			mainActivityID="", 
			mainMobileCode="";
	/**
	 * The file loaders below set this to false.
	 */
	public Boolean isFromDB=false;

	XMLLibrary xl=new XMLLibrary();
	
	ActivityType act=new ActivityType();

	public ActivityRecord() {
		super();
	}

	/**
	 * The title joins the activity type's display name with the readable time of insertDate, while
	 * getActivitySubRecord below uses activityDate exactly as stored.
	 */
	public SubRecord getSubRecord() {
		SubRecord sr=new SubRecord(activityID,cl.getTitleString(act.getActivityRecordTypeNameByActivityRecordTypeKey(activityType)+" : "+cl.getReadableTimeString(cl.getDateTime(insertDate)),isReadOnly), R.drawable.button_saved_activity);
		return sr;
	}
	public SubRecord getActivitySubRecord() {
		SubRecord sr=new SubRecord(activityID,cl.getTitleString(act.getActivityRecordTypeNameByActivityRecordTypeKey(activityType)+" : "+activityDate,isReadOnly), R.drawable.button_saved_activity);
		return sr;
	}

	/**
	 * The ID embeds recordCode between hyphens. For example, recordCode "C12" gives "C12-<stamp>"
	 * and the file "Activity-C12-<stamp>.xml", and the "-C12-" in that name is what
	 * getActivityRecords matches on. insertDate must be parseable by cl.getDateTime.
	 */
	public void generateActivityRecordCode() {
		activityID = recordCode+"-"+cl.getDateTimeMachineString(cl.getDateTime(insertDate));
	}

	public static ActivityRecord getActivityRecord(String _activityID) {
		// Null, empty and the literal text "null" all return a blank record instead of null, so
		// callers can read its fields directly.
		if(_activityID != null && !_activityID.isEmpty() && !_activityID.equals("null")){
			FileUtilities fu=new FileUtilities();
			XMLLibrary xl=new XMLLibrary();
			ActivityRecord activity=new ActivityRecord();
			
			String filePath="";
			
			// Local XML files take precedence; otherwise fall back to the database
			if(fu.isExist(MyApp.pathOfToCore+File.separator +"Activity-"+_activityID+".xml")){
				filePath=MyApp.pathOfToCore+File.separator +"Activity-"+_activityID+".xml"; 
				activity.isFromDB=false;
			}else if(fu.isExist(MyApp.pathOfToCore+File.separator +"T-Activity-"+_activityID+".xml")){
				filePath=MyApp.pathOfToCore+File.separator +"T-Activity-"+_activityID+".xml"; 
				activity.isReadOnly=true;
				activity.isFromDB=false;
			}else{
				// Neither file exists, so the database result is returned as-is and no XML is
				// read.
				return MyApp.getSQLite().getActivityRecordByActivityID(_activityID);
			}
            
			// The child element names match those written by saveActivityRecord.
			Document doc= xl.getDomElement(filePath);
			Element root = doc.getDocumentElement();
			
		 	activity.activityID=xl.getValue(root, "activityID");
			activity.activityType=xl.getValue(root, "activityType");
			activity.recordCode=xl.getValue(root, "recordCode");
			activity.comment=xl.getValue(root, "comment");
			activity.officer=xl.getValue(root, "officer");
			activity.commentDetail=xl.getValue(root, "commentDetail");
			activity.activityDate=xl.getValue(root, "activityDate");
			activity.recordType=xl.getValue(root, "recordType");
			activity.insertDate=xl.getValue(root, "insertDate");
			activity.isCustomer=xl.getValue(root, "isCustomer");
			activity.mainActivityID=xl.getValue(root, "mainActivityID");
			activity.mainMobileCode=xl.getValue(root, "mainMobileCode");
			
			return activity;
		}else
			return new ActivityRecord();
	}

	/**
	 * Gathers main records for a record code: matching files first, then the database rows
	 * appended unfiltered.
	 */
	public static List<ActivityRecord> getActivityRecords(String _recordType, String _recordCode) {
		List<ActivityRecord> activities=new ArrayList<ActivityRecord>();
		
		File dir = new File(MyApp.pathOfToCore);
		String[] children = dir.list();

		if (children != null) {
			for (String filename : children) {

				if ((filename.startsWith("Activity-") || filename.startsWith("T-Activity-")) && filename.contains(".xml")) {
					if (filename.contains("-"+_recordCode+"-")) {
						// "T-Activity-" must be stripped before "Activity-". The other order would
						// turn "T-Activity-x.xml" into "T-x", which names no file.
						String activityID=filename.replace("T-Activity-", "").replace("Activity-", "").replace(".xml", "");
						
						ActivityRecord savedActivity=getActivityRecord(activityID);
						
						// From files, only main records (mainActivityID "-1") of the requested
						// type and code are kept.
						if(savedActivity.recordCode.equals(_recordCode) && savedActivity.recordType.equals(_recordType) && savedActivity.mainActivityID.equals("-1"))
							activities.add(savedActivity);
					}
				}
			}
		}
		
		List<ActivityRecord> fromCoreActivity=MyApp.getSQLite().getActivityRecordsByRecordCode(_recordType,_recordCode);
		activities.addAll(fromCoreActivity);
		
		return activities;
	}

	/**
	 * Sub records come in the opposite order from getActivityRecords: database rows first, then
	 * matching files.
	 */
	public static List<ActivityRecord> getSubActivityRecords(String _recordType, String _recordCode, String _activityID) {
		List<ActivityRecord> activities=new ArrayList<ActivityRecord>();
		
		File dir = new File(MyApp.pathOfToCore);
		String[] children = dir.list();
		
		List<ActivityRecord> fromCoreActivity=MyApp.getSQLite().getSubActivityRecordsByRecordCode(_recordType,_recordCode, _activityID);
		activities.addAll(fromCoreActivity);

		if (children != null) {
			for (String filename : children) {

				if ((filename.startsWith("Activity-") || filename.startsWith("T-Activity-")) && filename.contains(".xml")) {
					if (filename.contains("-"+_recordCode+"-")) {
						String activityID=filename.replace("T-Activity-", "").replace("Activity-", "").replace(".xml", "");
						
						ActivityRecord savedActivity=getSubActivityRecord(activityID);
						
						// A file record belongs here when it is not a main record and its parent
						// reference, by ID or by mobile code, equals _activityID.
						if(!savedActivity.mainActivityID.equals("-1") && (savedActivity.mainActivityID.equals(_activityID) || savedActivity.mainMobileCode.equals(_activityID)))
							activities.add(savedActivity);
					}
				}
			}
		}
		
		return activities;
	}

	public static ActivityRecord getSubActivityRecord(String _activityID) {
		if(_activityID != null && !_activityID.isEmpty() && !_activityID.equals("null")){
			FileUtilities fu=new FileUtilities();
			XMLLibrary xl=new XMLLibrary();
			// The database row is the base and file values are laid over it. Fields of the result
			// are dereferenced below, so this lookup is expected to return an object even when no
			// row exists.
			ActivityRecord activity=MyApp.getSQLite().getActivityRecordByActivityID(_activityID);
			
			String filePath="";
			
			if(fu.isExist(MyApp.pathOfToCore+File.separator +"Activity-"+_activityID+".xml")){
				filePath=MyApp.pathOfToCore+File.separator +"Activity-"+_activityID+".xml"; 
			}else if(fu.isExist(MyApp.pathOfToCore+File.separator +"T-Activity-"+_activityID+".xml")){
				filePath=MyApp.pathOfToCore+File.separator +"T-Activity-"+_activityID+".xml"; 
				activity.isReadOnly=true;
			}
			
			// With no file present, the database record is returned unchanged.
			if(!filePath.isEmpty()){
				Document doc= xl.getDomElement(filePath);
				Element root = doc.getDocumentElement();
				
				// For these three fields the file's values always replace the database values.
				activity.comment=xl.getValue(root, "comment");
				activity.commentDetail=xl.getValue(root, "commentDetail");
				activity.activityDate=xl.getValue(root, "activityDate");
		
				// Fill the remaining fields only when the database had no record
				if(activity.activityID.isEmpty()){
					activity.activityID=xl.getValue(root, "activityID");
					activity.activityType=xl.getValue(root, "activityType");
					activity.recordCode=xl.getValue(root, "recordCode");
					activity.officer=xl.getValue(root, "officer");
					activity.recordType=xl.getValue(root, "recordType");
					activity.insertDate=xl.getValue(root, "insertDate");
					activity.isCustomer=xl.getValue(root, "isCustomer");
					activity.mainActivityID=xl.getValue(root, "mainActivityID");
					activity.mainMobileCode=xl.getValue(root, "mainMobileCode");
				}
			}
			
	
			return activity;
		}else
			return new ActivityRecord();
	}

	public ReturnValue saveActivityRecord() {
		try {
			if(activityID.isEmpty())
				generateActivityRecordCode();
			
			Document doc= xl.createDocument();
			Element rootElement=  xl.createElement(doc, doc, "activity");
			// The ID is stored both as an attribute of the root and as a child element, and the
			// loaders read only the child element.
			xl.createAttribute(doc, rootElement, "activityID", activityID);
			
			xl.createElement(doc, rootElement, "activityID", activityID);
			xl.createElement(doc, rootElement, "activityType", activityType);
			xl.createElement(doc, rootElement, "recordCode", recordCode);
			xl.createElement(doc, rootElement, "comment", comment);
			xl.createElement(doc, rootElement, "officer", officer);
			xl.createElement(doc, rootElement, "commentDetail", commentDetail);
			xl.createElement(doc, rootElement, "activityDate", activityDate);
			xl.createElement(doc, rootElement, "recordType", recordType);
			xl.createElement(doc, rootElement, "insertDate", insertDate);
			xl.createElement(doc, rootElement, "isCustomer", isCustomer);
			xl.createElement(doc, rootElement, "mainActivityID", mainActivityID);
			xl.createElement(doc, rootElement, "mainMobileCode", mainMobileCode);
	
			// The name always uses the "Activity-" prefix, even for a record loaded read-only from
			// a "T-Activity-" file. The written file then takes precedence on the next
			// getActivityRecord call.
			xl.saveDocument(doc,MyApp.pathOfToCore,"Activity-"+activityID+"",true);
			return new ReturnValue("Completed");
		} catch (Exception e) {
			// Any exception becomes a failed ReturnValue carrying the stack trace text after
			// "BUG:".
			return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
		}
	}

	public ReturnValue deleteActivityRecord() {
		try {
		
			// Sub records from both the files and the database are deleted first, each through
			// this same method, so the deletion cascades down every level. The first failure is
			// returned at once, and this record's file is then kept.
			List<ActivityRecord> activities=getSubActivityRecords(recordType, recordCode, activityID);
			
			for (ActivityRecord a : activities){
				ReturnValue rv=a.deleteActivityRecord();
				if(!rv.isSucceed)
					return rv;
			}
			
			// Only the editable "Activity-" file is removed, and "T-Activity-" files and database
			// rows are left as they are.
			String pathOfActivityFile = MyApp.pathOfToCore+File.separator+"Activity-"+activityID+".xml";
			
			FileUtilities fu=new FileUtilities();
			
			fu.delete(pathOfActivityFile);
			
			return new ReturnValue(cl.getStrByID(R.string.activity_deleted));
		} catch (Exception e) {
			return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
		}	
	}

	/**
	 * Each main record's delete also cascades into its sub records. An empty result list still
	 * reports "Completed".
	 */
	public static ReturnValue deleteActivityRecord(String _recordType, String _recordCode) {
		try {
			// Stops at the first record that fails to delete and returns its result; the
			// remaining records are left untouched.
			for (ActivityRecord a : getActivityRecords(_recordType, _recordCode)){
				ReturnValue rv=a.deleteActivityRecord();
				if(!rv.isSucceed)
					return rv;
			}
		} catch (Exception e) {
			return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
		}	
		return new ReturnValue("Completed");
	}


}
