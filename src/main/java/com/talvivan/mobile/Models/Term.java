/*
 * A term record with a code and a name; getTerms reads all terms from SQLite.
 */
package com.talvivan.mobile.Models;

import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class Term
{

    public String termCode="";
    public String termName="";

    public List<Term> getTerms()
    {
        return  MyApp.getSQLite().getTerms();
    }

}
