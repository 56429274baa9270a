/*
 * Reads storage records from SQLite, either all of them or those linked to a customer delivery
 * address.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Storage {
    public String storageCode = "";
    public String storageName = "";

    public List<Storage> getStorages() {
        return MyApp.getSQLite().getStorages();
    }//all saved storages from sqlite
    /**
     * Falls back to all storages when the address has none of its own.
     */
    public List<Storage> getCustomerDeliveryStorages(String _deliveryAddressID) {
        List<Storage> returnList = MyApp.getSQLite().getCustomerAddressStorages(_deliveryAddressID);
        if (returnList.isEmpty()) {
            returnList = getStorages();
        }
        return returnList;
    }

    /**
     * Runs the same address query without the fallback, so the list can be empty.
     */
    public static List<Storage> getCustomerDeliveryStorage(String _deliveryAddressID) {
        return MyApp.getSQLite().getCustomerAddressStorages(_deliveryAddressID);
    }

}
