/*
 * Holds an activity type's key and name, and passes type lookups through to the app's SQLite
 * helper.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.io.Serializable;
import java.util.List;

/**
 * An activity type lookup. Serializable because ActivityRecord, itself Serializable, holds one.
 */
public class ActivityType implements Serializable {

    public String activityTypeKey = "";
    public String activityTypeName = "";

    /**
     * This reads no instance state, so any ActivityType, even a blank one, can be used to call it.
     */
    public List<ActivityType> getActivityRecordTypes() {
        return MyApp.getSQLite().getActivityRecordTypes();
    }

    /**
     * Returns "" when the key is unknown.
     */
    public String getActivityRecordTypeNameByActivityRecordTypeKey(String _activityTypeKey) {
        return MyApp.getSQLite().getActivityRecordTypeNameByActivityRecordTypeKey(_activityTypeKey);
    }
}
