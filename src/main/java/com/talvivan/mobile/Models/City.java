/*
 * Holds a city's ID and name, and fetches the cities that belong to a distributor from the app's
 * SQLite helper.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class City {
    public String cityID = "";
    public String cityName = "";

    /**
     * Cities whose distributor list (customWide) contains the given distributor code. Instance
     * method that uses no instance state.
     */
    public List<City> getCities(String _distributorCode) {
        return MyApp.getSQLite().getCities(_distributorCode);
    }
}
