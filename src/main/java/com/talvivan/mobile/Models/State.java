/*
 * Holds one state together with the ID of the city it belongs to, and reads one city's states from
 * the app's SQLite store.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class State {
    public String stateID = "";
    public String stateName = "";
    public String cityID = "";

    /**
     * Instance method that uses no instance state; returns the states of one city from SQLite.
     */
    public List<State> getStatesByCityID(String _cityID) {
        return MyApp.getSQLite().getStatesByCityID(_cityID);
    }
}
