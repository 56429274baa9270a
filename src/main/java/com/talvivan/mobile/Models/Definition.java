/*
 * Holds one definition record's text fields, and getDefinitions returns the full list from the
 * SQLite store.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Definition {
    public String definitionCode = "";
    public String definitionName = "";
    public String dataType = "";
    public String isMendotoryField = "";
    public String definitionComment = "";

    public List<Definition> getDefinitions() {
        return MyApp.getSQLite().getDefinitions();
    }
}
