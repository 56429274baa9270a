/*
 * Holds one report row as a type tag and fifteen generic string columns, all starting empty, so an
 * unfilled column reads as an empty string rather than null.
 */
package com.talvivan.mobile.Models;

/**
 * One row of tblDataReport. The meaning of the columns depends on reportType.
 */
public class ReportData {
    public String reportType = "";
    public String column1 = "";
    public String column2 = "";
    public String column3 = "";
    public String column4 = "";
    public String column5 = "";
    public String column6 = "";
    public String column7 = "";
    public String column8 = "";
    public String column9 = "";
    public String column10 = "";
    public String column11 = "";
    public String column12 = "";
    public String column13 = "";
    public String column14 = "";
    public String column15 = "";
}
