package com.jalvibex.core.Core;

import android.util.DisplayMetrics;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.jalvibex.core.Models.MyData;
import com.talvivan.mobile.R;
import com.vdurmont.emoji.EmojiParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreLibrary {

    /**
     * Get string value (from R.string...)
     * @param _id id of string (i.e. R.string.email)
     * @return String value
     */
    public String getStrByID(int _id) {
        return MyAppCore.resources.getString(_id);
    }

    /**
     * Get string value (from R.string...)
     * @param _id id of string (i.e. R.string.email)
     * @return String value
     */
    public String getStrByID(int _id, Object... args) {
        // args fill the format placeholders in the string resource.
        return MyAppCore.resources.getString(_id, args);
    }


    /**
     * Get dimension (from R.dimen...)
     * @param _id id of dimension (i.e. R.dimen.chart_height)
     * @return Int value
     */
    public int getDimenByID(int _id) {
        // getDimension returns pixels as a float, and the cast truncates: 10.7 px gives 10.
        return (int) MyAppCore.resources.getDimension(_id);
    }

    /**
     * return boolean value for c.n.t.d.
     * @param _obj input value
     * @return T/F
     */
    public boolean getBool(Object _obj) {
        // Only "true" in any letter case, or exactly "1", count as true. Everything else,
        // including " true" or "yes", is false. _obj must not be null.
        return ((_obj.toString().toLowerCase(Locale.getDefault()).equals("true")) || (_obj.toString().equals("1")));
    }

    /**
     * Get and convert input stream to string
     *
     * @param inputStream inputStream to be converted to string
     * @return converted string
     */
    public String convertStreamToString(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            StringBuilder retVal = new StringBuilder();

            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    retVal.append(line).append("\n");
                }
            } finally {
                // The caller's stream is closed here even when reading fails, so it cannot be
                // reused after this call.
                inputStream.close();
            }

            // Drops the "\n" appended after the last line, so a stream holding "a\nb" returns
            // "a\nb", and an empty stream returns "". Line endings come back as "\n" whatever the
            // source used.
            return retVal.length() == 0 ? "" : retVal.substring(0, retVal.length() - 1);
        } else {
            return "";
        }
    }

    /**
     * Return the INDEX NO by KEY in the list
     * @param _st ArrayList of matching data
     * @param _key key of value
     * @return index no
     */
    public int getIndexNoByKey(List<MyData> _st, String _key) {
        int retVal = -1;

        int i = 0;
        // No break, so a later match overwrites an earlier one: duplicate keys return the last
        // index, and no match returns -1.
        for (MyData s: _st) {
            if (s.key.equals(_key)) {
                retVal = i;
            }
            i ++;
        }

        return retVal;
    }

    /**
     * Rounding double value
     * @param _d double value
     * @param _c count of round
     * @return double
     */
    public double round(double _d, int _c) {
        // Rounds half up: round(2.567, 2) is 2.57 and round(-2.567, 2) is -2.57. The scaled value
        // is held in a long, so amounts far beyond int range keep their value.
        long temp = Math.round(_d * Math.pow(10 , _c));
        return ( temp / Math.pow(10 , _c));
    }

    /**
     * Rounding double value to Integer
     * @param _d double value
     * @return Integer
     */
    public Integer round(double _d) { return (int) Math.round(_d); }

    /**
     * Get Integer from String
     * @param _s input string
     */
    public Integer getInt(String _s) {
        // Null or empty text gives null instead of 0. Any other text must parse as an int, or
        // NumberFormatException is thrown.
        if (_s == null || _s.isEmpty()) {
            return null;
        }
        return Integer.parseInt(_s);
    }

    /**
     * Get Long from String
     * @param _s Long Value as String
     */
    public long getLong(String _s) {
        // Empty text maps to 0, and any other text must parse as a long. Unlike getInt, a null
        // argument is not handled here.
        if (_s.isEmpty()) {
            return 0;
        }
        return Long.parseLong(_s);
    }

    /**
     * Get Integer from Float
     * @param _f input float
     * @return output int
     */
    public Integer getInt(float _f) {
        return (int)_f;
    }

    /**
     * Get Integer from Double
     */
    public Integer getInt(double _d) {
        return (int)_d;
    }

    /**
     * Get Float from Double
     */
    public float getFloat(double _d) {
        return (float)_d;
    }

    /**
     * Get Float from Integer
     */
    public float getFloat(int _i) {
        return (float)_i;
    }

    /**
     * Get localized double string with comma
     * @param _d double value
     * @param _c count of round
     * @return String
     */
    public String getLocalizedString(double _d, int _c) {
        // round() truncates and then the dot becomes a comma: (3.14159, 2) gives "3,14". Exponent
        // forms keep their shape, so 1.0E7 gives "1,0E7".
        return Double.toString(round(_d, _c)).replace(".", ",");
    }

    /**
     * Get localized double string (Decimal : 0)
     * @param _d double value
     * @return String
     */
    public String getLocalizedString(double _d) {
        // The Integer from round() widens back to double, so the text always ends in ".0": 3.7
        // gives "3.0".
        return Double.toString(round(_d));
    }

    /**
     * Get current date in datetime with 'yyyyMMddHHmmssSSS' format
     * @return string
     */
    public String getCurrentDateTimeMachineString() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // 17-digit result, such as "20160101130501123", sorts in time order as plain text.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Get current date with 'yyyyMMdd' format
     * @return string
     */
    public String getCurrentDateMachineString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Get current time with 'HHmmssSSS' format
     * @return string
     */
    public String getCurrentTimeMachineString() {
        // Nine digits, HHmmssSSS: 13:05:01.123 gives "130501123".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmssSSS", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Get date (with time) with machine string that contains 'yyyyMMddHHmmssSSS' format
     * @return string
     */
    public String getDateTimeMachineString(Date _date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());

        return dateFormat.format(_date);
    }

    /**
     * Get current date in datetime string (with time)
     * @return String
     */
    public String getCurrentDateTimeString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date); //2014/08/06 15:59:48
    }

    /**
     * Get current date/time long value
     * @return long value
     */
    public long getCurrentDateTimeLong() {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Return current date string (without time only yyyy/MM/dd)
     * @return string
     */
    public String getCurrentDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Return current time string
     * @return string
     */
    public String getCurrentTimeString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Return current datetime string with readable format (i.e. 01.01.2016 hh:mm:ss)
     * @return String
     */
    public String getCurrentDateTimeReadableString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Return current date string with readable format (i.e. 01.01.2016)
     * @return String
     */
    public String getCurrentDateReadableString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Get current date
     * @return Date
     */
    public Date getCurrentDateTime() {
        return new Date();
    }

    /**
     * Get current date/time string in the datetime format from resources
     * @return String
     */
    public String getCurrentFreeDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(MyAppCore.resources.getString(R.string.datetime_format), Locale.getDefault());

        Date date = new Date();

        return dateFormat.format(date);
    }

    /**
     * Return target date of string with readable format (i.e. 01.01.2016)
     * @return String
     */
    public String getReadableDateString(Date _date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return dateFormat.format(_date);
    }

    /**
     * Get Date object from string
     * @param _date date as string
     * @return Date
     */
    public Date getDateTime(String _date) {
        // Starts as the current time, so input that matches none of the four patterns returns
        // "now" instead of null. _date must not be null.
        Date date = new Date();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            // Longer patterns are tried first because parse() accepts a matching prefix and
            // ignores the rest; trying yyyy/MM/dd first would read "2016/01/02 10:30:00" as
            // midnight and lose the time.
            date = dateFormat.parse(_date);
        } catch (ParseException e) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                date = dateFormat.parse(_date);
            } catch (ParseException e1) {
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                    date = dateFormat.parse(_date);
                } catch (ParseException e2) {
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat(MyAppCore.resources.getString(R.string.datetime_format), Locale.getDefault());
                        date = dateFormat.parse(_date);
                    } catch (ParseException e3) {
                        //silent
                    }
                }
            }

        }

        return date;
    }

    /**
     * Get Date object from milliseconds
     * @param _dateTimeMilliSeconds date as milliseconds
     * @return Date
     */
    public Date getDateTime(long _dateTimeMilliSeconds) {
        return new Date(_dateTimeMilliSeconds);
    }

    /**
     * Get Date object from date.day.month.year (separated values)
     * @param _year year value
     * @param _month month value
     * @param _day day value
     * @return Date
     */
    public Date getDateTime(int _year, int _month, int _day) throws ParseException {
        SimpleDateFormat sdf;
        Date date;

        sdf = new SimpleDateFormat("dd.MM.yyyy");
        // The month goes into a dd.MM.yyyy string, so it is 1-based, unlike Calendar fields:
        // (2016, 1, 5) gives 5 January 2016. Parsing is lenient, so (2016, 2, 30) rolls over to 1
        // March 2016.
        date = sdf.parse(_day + "." + _month + "." + _year);

        return date;
    }

    /**
     * Get string value of Date object (yyyy/MM/dd HH:mm:ss)
     * @param _date Date object
     * @return string
     */
    public String getDateTimeString(Date _date) {
        // A null date gives "" instead of throwing.
        if(_date == null) return "";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        return dateFormat.format(_date);
    }

    /**
     * return readable date string from input date string (01.01.1900 00:00:00 -> "")
     * @param _date input date
     * @return readable date string
     */
    public String getReadableDateString(String _date) {
        // The 1900 sentinel and empty text both give "". Other text goes through getDateTime, so
        // unreadable text shows today's date.
        if (_date.equals("01.01.1900 00:00:00")) {
            return "";
        }

        if (_date.isEmpty()) {
            return "";
        }

        Date date = getDateTime(_date);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Get readable date time string from MilliSeconds (i.e. 01.01.2016 hh:mm:ss)
     */
    public String getReadableDateTimeString(long _dateTimeMilliSeconds) {
        Date date = new Date(_dateTimeMilliSeconds);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault());

        return dateFormat.format(date);
    }

    /**
     * Get readable time string from MiliSeconds (i.e. hh:mm:ss)
     */
    public String getReadableTimeString(long _dateTimeMilliSeconds) {
        Date date = new Date(_dateTimeMilliSeconds);

        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        return dateFormat.format(date);
    }

    /**
     * Get readable time string from Date (i.e. hh:mm:ss)
     */
    public String getReadableTimeString(Date _date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        return dateFormat.format(_date);
    }

    /**
     * Get Back Correct Double Values from String Value
     * @param _value String Value
     * @return Double
     */
    public Double getCorrectedDouble(String _value) {
        Double retVal;

        try {
            // Dot-decimal text parses on the first try. If that fails, commas become dots, so
            // "1,5" gives 1.5. Text that still fails, such as "1.234,5" or null, gives 0.0.
            retVal = Double.valueOf(_value);
        } catch (Exception e1) {
            try {
                retVal = Double.valueOf(_value.replace(",", "."));
            } catch (Exception e2) {
                retVal = 0.0;
            }
        }

        return retVal;
    }

    /**
     * Get Back Correct Float Values from String Value
     * @param _value String Value
     * @return Float
     */
    public float getCorrectedFloat(String _value) {
        float retVal;

        try {
            // Same rules as getCorrectedDouble: "1,5" gives 1.5f, and unparseable or null input
            // gives 0.
            retVal = Float.valueOf(_value);
        } catch (Exception e1) {
            try {
                retVal = Float.valueOf(_value.replace(",", "."));
            } catch (Exception e2) {
                retVal = 0;
            }
        }

        return retVal;
    }

    /**
     * Get Back Correct Double String from String Value
     * @param _value String Value
     * @return Double (String)
     */
    public String getCorrectedDoubleString(String _value) {
        String retVal;

        try {
            Double a = Double.valueOf(_value);
            // Output always uses a dot: "1,5" gives "1.5", and unparseable or null input gives
            // "0.0".
            retVal = a.toString();
        } catch (Exception e1) {
            try {
                Double a = Double.valueOf(_value.replace(",", "."));
                retVal = a.toString();
            } catch (Exception e2) {
                retVal = "0.0";
            }
        }

        return retVal;
    }

    /**
     * Get Back Correct Double String from Double Value
     * @param _value Double Value
     * @return Double (String)
     */
    public String getCorrectedDoubleString(Double _value) {
        String retVal = "0.0";

        try {
            // A null value throws here, and the catch leaves "0.0".
            retVal = _value.toString();
        } catch (Exception e1) {
            //silent
        }

        return retVal;
    }

    /**
     * Get Back Correct Double String from Float Value
     * @param _value Float Value
     * @return Double (String)
     */
    public String getCorrectedDoubleString(float _value) {
        String retVal = "0.0";

        try {
            retVal = String.valueOf(_value);
        } catch (Exception e1) {
            //silent
        }

        return retVal;
    }

    /**
     * Get Back Correct Integer String from Double Value
     * @param _value Double Value
     * @return Integer (String)
     */
    public String getCorrectedIntString(Double _value) {
        String retVal = "0";

        try {
            // Truncates toward zero: 2.9 gives "2". A null value gives "0".
            int a = _value.intValue();
            retVal = a + "";
        } catch (Exception e1) {
            //silent
        }

        return retVal;
    }

    /**
     * Get Back Correct Integer String from Value
     * @param _value String Value
     * @return Integer (String)
     */
    public String getCorrectedIntString(String _value) {
        String retVal;

        try {
            // Only whole-number text yields a value: "12" gives "12", while "1.5", "1,5", null or
            // non-numeric text give "0".
            int a = Integer.valueOf(_value);
            retVal = a + "";
        } catch (Exception e1) {
            try {
                int a = Integer.valueOf(_value.replace(",", "."));
                retVal = a + "";
            } catch (Exception e2) {
                retVal = "0";
            }
        }

        return retVal;
    }

    /**
     * Get Back Correct Double String (Don't show zeros (i.e. 0.0)) from String Value
     * @param _value String Value
     * @return Double (String)
     */
    public String getCleanDoubleString(String _value) {
        // Unparseable text becomes 0.0 and so comes back as "0". Whole values lose the decimal
        // part ("2.0" and "2,0" both give "2"). Other values return the original text unchanged,
        // so "2,5" stays "2,5".
        Double value = getCorrectedDouble(_value);
        String retVal = _value;

        try {
            if ((value % 1) == 0) {
                retVal = getCorrectedIntString(value);
            }
        } catch (Exception e1) {
            retVal = "0";
        }

        return retVal;
    }

    /**
     * Get Back Correct Double String (Don't show zeros (i.e. 0.0)) from Double Value
     * @param _value Double Value
     * @return Double (String)
     */
    public String getCleanDoubleString(Double _value) {
        String retVal;

        try {
            retVal = _value.toString();
            // Whole values drop ".0": 2.0 gives "2", while 2.5 stays "2.5". A null value throws at
            // toString and yields "0".
            if ((_value % 1) == 0) {
                retVal = getCorrectedIntString(_value);
            }
        } catch (Exception e1) {
            retVal = "0";
        }

        return retVal;
    }

    /**
     * Prepare HTML content to showing to readable format and appropriate directions in embedded browser
     * @param _htmlContent HTML Content as string
     */
    public String prepareForBrowser(String _htmlContent) {
        // Content that is only ";" counts as empty and returns "" without the HTML wrapper.
        if (_htmlContent.trim().equals(";")) {
            return "";
        }

        String htmlContent = "<html>";
        htmlContent = htmlContent + "<head><meta http-equiv='Content-Type' content='text/html; charset=utf-8' />";
        // Later rules in this block, such as the per-section th colours, override earlier rules of
        // equal specificity, so their order matters.
        htmlContent = htmlContent + "<style>" +
                "\n" +
                "body { padding:0; margin:0; background-color:#ededed; }\n" +
                ".mobileReport { padding:0; margin:0; background-color:#ededed; }\n" +
                ".mobileReport table { width:100%; border-style: solid; border-width: 1px; border-collapse: collapse; border-color: #DDDDDD; }\n" +
                ".mobileReport table th { border-width: 1px; padding-left: 4px; border-style: solid; border-color: #DDDDDD; }\n" +
                ".mobileReport table td { border-width: 1px; padding-left: 4px; border-style: solid; border-color: #DDDDDD; }\n" +
                "\n" +
                ".mobileReport .labelRed { color: red; }\n" +
                ".mobileReport .labelGreen { color: green; }\n" +
                "\n" +
                ".mobileReport .miniPanel { float:left; text-align:center; width:100%; }\n" +
                ".mobileReport .miniPanelTitleFlexible { border-bottom: 1px solid #666666; margin-bottom: 7px; font-weight: bold; padding: 5px 5px 5px 7px; text-align: left; width: 99%; cursor:pointer; cursor:hand; display: table; }\n" +
                ".mobileReport .miniPanelTitle { font-weight: bold; padding: 5px 5px 5px 7px; text-align: left; width: 99%; display: table; margin: 5px 0; }\n" +
                ".mobileReport .miniPanelContent { border: solid 1px #CCCCCC; border-top: medium none; margin-bottom: 10px; padding: 5px; text-align: left; display: inline-block; border-radius: 6px 6px 6px 6px; -moz-border-radius: 6px 6px 6px 6px; box-shadow: 3px 3px 8px #888888; -moz-box-shadow: 3px 3px 8px #888888; -webkit-box-shadow: 3px 3px 8px #888888; margin-right: 3px; margin-left: 3px; width: 96%; overflow: auto; }\n" +
                ".mobileReport .leftPanel { float:left; width:50%; margin-bottom: 100px; }\n" +
                ".mobileReport .middlePanel { float:left; width:0px; margin-bottom: 100px; }\n" +
                ".mobileReport .rightPanel { float:right; width:50%; margin-bottom: 100px; }\n" +
                "\n" +
                ".mobileReport .portfolio th { }\n" +
                ".mobileReport .portfolio td { }\n" +
                ".mobileReport .portfolio .label { text-align:left; }\n" +
                ".mobileReport .portfolio .value { text-align:left; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .forecast th { }\n" +
                ".mobileReport .forecast td { }\n" +
                ".mobileReport .forecast .label { text-align:left; }\n" +
                ".mobileReport .forecast .target { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .forecast .real { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .forecast .result { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .forecast .total .label {  }\n" +
                ".mobileReport .forecast .total .target { white-space: nowrap; }\n" +
                ".mobileReport .forecast .total .real { white-space: nowrap; }\n" +
                ".mobileReport .forecast .total .result { white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .investedCustomers .label { text-align:left; }\n" +
                ".mobileReport .investedCustomers .target { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomers .real { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomers .result { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .tasks th { }\n" +
                ".mobileReport .tasks .title { text-align:left; }\n" +
                ".mobileReport .tasks .details { text-align:right; }\n" +
                ".mobileReport .tasks .finishDate { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .pendingOrders th { }\n" +
                ".mobileReport .pendingOrders .orderDate { text-align:left; white-space: nowrap; }\n" +
                ".mobileReport .pendingOrders .orderTotal { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .pendingOrders .orderNo { text-align:left; white-space: nowrap; }\n" +
                ".mobileReport .pendingOrders .productName { text-align:right; }\n" +
                ".mobileReport .pendingOrders .waitingQuantity { text-align:left; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .comparisonData th { }\n" +
                ".mobileReport .comparisonData .comparisonData1 .label { text-align:left; }\n" +
                ".mobileReport .comparisonData .comparisonData1 .value { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .comparisonData .comparisonData2 .label { text-align:left; }\n" +
                ".mobileReport .comparisonData .comparisonData2 .value { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .comparisonData .total .label { text-align:left; }\n" +
                ".mobileReport .comparisonData .total .value { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .customerCurrentStatus th { }\n" +
                ".mobileReport .customerCurrentStatus .label { text-align:left; }\n" +
                ".mobileReport .customerCurrentStatus .value { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .openInvoice th { }\n" +
                ".mobileReport .openInvoice .invoiceNo { text-align:left; white-space: nowrap; }\n" +
                ".mobileReport .openInvoice .invoiceDate { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .openInvoice .termDate { text-align:left; white-space: nowrap; }\n" +
                ".mobileReport .openInvoice .day { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .openInvoice .balance { text-align:left; white-space: nowrap; }\n" +
                ".mobileReport .openInvoice .label { text-align:left; }\n" +
                ".mobileReport .openInvoice .value { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .investedCustomerMain th { }\n" +
                ".mobileReport .investedCustomerMain .label { text-align:left; }\n" +
                ".mobileReport .investedCustomerMain .value { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .investedCustomerDetails .label { text-align:left; }\n" +
                ".mobileReport .investedCustomerDetails .value { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .year { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .target { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .sold { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .result { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .total .year { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .total .target { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .total .sold { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetails .total .result { text-align:right; white-space: nowrap; }\n" +
                "\n" +
                ".mobileReport .investedCustomerDetailsBySegment .header1 th { text-align:left; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .header2 th { text-align:left; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .target { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .sold { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .segment { text-align:right; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .result { text-align:right; white-space: nowrap; }\n" +
                ".mobileReport .investedCustomerDetailsBySegment .label { text-align:right; }\n" +
                "\n" +
                ".mobileReport .noDataToShow { }\n" +
                ".mobileReport .lastUpdateNote { clear: both; float: right; color: red; font-size: 80%; position: static; bottom: 70px;}\n" +
                "\n" +
                "/* Colors by Company */\n" +
                ".mobileReport table th { color:#444444; }\n" +
                ".mobileReport table td {  }\n" +
                "\n" +
                ".mobileReport .portfolio th { background-color:#7d8587; color:white; }\n" +
                "\n" +
                ".mobileReport .forecast th { background-color:#7d8587; color:white; }\n" +
                ".mobileReport .forecast .total .target { background-color:#7d8587; }\n" +
                "\n" +
                ".mobileReport .tasks th { background-color:#7d8587; color:white; }\n" +
                "\n" +
                "";

        DisplayMetrics dm = getDisplayMetrics();
        double density = dm.density;

        // Density 4.0 and above forces 22px text on every element.
        if( density >= 4.0 ) {
            // "xxxhdpi"
            htmlContent = htmlContent + "* { font-size:22px }\n";
        }

        // Stored CSS is appended after the built-in rules and the density rule, so its rules win
        // over earlier rules of equal specificity.
        if (!MyAppCore.getString("cssContent", "").isEmpty()) {
            htmlContent = htmlContent + MyAppCore.getString("cssContent", "");
        }

        htmlContent = htmlContent + "</style></head><body>";

        htmlContent = htmlContent + _htmlContent;

        htmlContent = htmlContent + "</body></html>";

        return htmlContent;
    }

    /**
     * Get formatted value
     * @param _value values for format as string
     * @return formatted string
     */
    public String getFormattedStr(String _value) {
        Double dDouble = Double.parseDouble(_value);
        // The pattern groups digits in threes and always shows two decimals, using the default
        // locale's symbols and half-even rounding. 1234567.891 gives "1,234,567.89" in an English
        // locale and "1.234.567,89" in a Turkish one, and 0.125 gives "0.12". Text that is not a
        // plain number throws NumberFormatException.
        return new DecimalFormat("###,###,###,##0.00").format(dDouble);
    }

    /**
     * Get formatted value
     * @param _value values for format as string
     * @param _isClean if true remove commas
     * @return formatted string
     */
    public String getFormattedStr(String _value, Boolean _isClean) {
        // Clean mode strips grouping commas before parsing, so "1,234.5" parses as 1234.5. Without
        // it, that text throws.
        return getFormattedStr(_isClean ? _value.replace(",", "") : _value);
    }

    /**
     * Get formatted value
     * @param _value values for format as double
     * @return formatted string
     */
    public String getFormattedStr(Double _value) {
        return new DecimalFormat("###,###,###,##0.00").format(_value);
    }

    /**
     * Get CLEAN String
     * @param _value value as string
     * @return Value (or empty if null)
     */
    public String getStr(String _value) {
        if (_value != null) {
            return _value;
        } else {
            return "";
        }
    }

    /**
     * Get CLEAN Object to String value
     * @param _value Object
     * @return Value (or empty if null)
     */
    public String getStr(Object _value) {
        if (_value != null) {
            return _value.toString();
        } else {
            return "";
        }
    }

    /**
     * Get CLEAN Integer to String value
     * @param _value Integer
     * @return Value (or empty if null)
     */
    public String getStr(Integer _value) {
        if (_value != null) {
            return _value.toString();
        } else {
            return "";
        }
    }

    /**
     * Get CLEAN Float to String value
     * @param _value Float
     * @return Value (or empty if null)
     */
    public String getStr(Float _value) {
        if (_value != null) {
            return _value.toString();
        } else {
            return "";
        }
    }

    /**
     * Get long String
     */
    public String getStr(long _value) {
        return String.valueOf(_value);
    }

    /**
     * Get Double to String value
     * @param _value Double
     * @return Value (or "null" if null)
     */
    public String getStr(Double _value) {
        return String.valueOf(_value);
    }

    /**
     * Get Boolean to String value
     * @param _value Boolean
     * @return "1" if true, otherwise "0"
     */
    public String getStr(Boolean _value) {
        // A null Boolean counts as false, so it gives "0".
        if (_value != null && _value) {
            return "1";
        } else {
            return "0";
        }
    }

    /**
     * Get CLEAN String
     * @param _value value as string
     * @param _defaultValue default value if _value hasn't value
     * @return Value (or _defaultValue if null or empty)
     */
    public String getStr(String _value, String _defaultValue) {
        // Empty text also falls back to the default, not only null.
        if (_value != null && !_value.isEmpty()) {
            return _value;
        } else {
            return _defaultValue;
        }
    }

    /**
     * Get Encrypted Value or value as String
     * @param _value Value as string
     * @return Encrypted Value
     */
    public String getEncryptedStr(String _value) {
        return Crypter.encrypt(_value);
    }

    /**
     * Get Decrypted Value or value as String
     * @param _value Encrypted Value
     * @return Decrypted value as string
     */
    public String getDecryptedStr(String _value) {
        return Crypter.decrypt(_value);
    }

    /**
     * Get Decrypted Value or value as String even if value is not encrypted
     * @param _value Encrypted Value
     * @return Decrypted value as string
     */
    public String getDecryptedStrEvenIfNotEncrypted(String _value) {
        try {
            return Crypter.decrypt(_value);
        } catch (Exception ex) {
            // Any failure in decrypt returns the input unchanged, so plain text passes through as
            // is.
            return _value;
        }
    }

    /**
     * Get JSON object from string
     * @param _value (json string)
     * @return JSONObject
     */
    public JSONObject getJSONObject(String _value) throws Exception {
        // The one-argument form always logs parse failures.
        return getJSONObject(_value, true);
    }

    /**
     * Get JSON object from string
     * @param _value (json string)
     * @return JSONObject
     */
    public JSONObject getJSONObject(String _value, Boolean _isAppendLogIfHasError) throws Exception {
        try {
            return new JSONObject(_value);
        }catch(Exception ex){
            if (_isAppendLogIfHasError) {
                // The log entry holds the full input text and stack trace, and the exception is
                // still rethrown to the caller.
                MyLog.addToErrorLog("BUG:getJSONObject:" + MyLog.stack2string(ex) + "\n\n\nvalue:" + _value + "\n\n\n");
            }
            throw ex;
        }
    }

    /**
     * Get JSON array from string
     * @param _value (string with [] symbols)
     * @return JSONArray
     */
    public JSONArray getJSONArray(String _value) throws Exception {
        return getJSONArray(_value, true);
    }

    /**
     * Get JSON array from string
     * @param _value (string with [] symbols)
     * @return JSONArray
     */
    public JSONArray getJSONArray(String _value, Boolean _isAppendLogIfHasError) throws Exception {
        try {
            return new JSONArray(_value);
        }catch(Exception ex){
            if (_isAppendLogIfHasError) {
                // Same as getJSONObject: the failing input is logged in full, then the exception
                // is rethrown.
                MyLog.addToErrorLog("BUG:getJSONArray:" + MyLog.stack2string(ex) + "\n\n\nvalue:" + _value + "\n\n\n");
            }
            throw ex;
        }
    }

    /**
     * Get ArrayList Object from JSON ARRAY
     * @param _jsonArray (JSONArray object)
     * @return ArrayList
     */
    public ArrayList<String> getArrayList(JSONArray _jsonArray) throws JSONException {
        ArrayList<String> list = new ArrayList<String>();
        for (int i=0;i< _jsonArray.length();i++) {
            // Element order is kept. getString throws JSONException when an element cannot be read
            // as a string.
            list.add(_jsonArray.getString(i));
        }

        return list;
    }

    /**
     * Get Calendar from Date
     * @param date Date
     * @return Calendar
     */
    public Calendar getCalendar(Date date){
        Calendar cal = Calendar.getInstance();
        // Uses the default time zone and locale.
        cal.setTime(date);
        return cal;
    }

    /**
     * Get DisplayMetrics
     * @return DisplayMetrics
     */
    public DisplayMetrics getDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        MyAppCore.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * Get Total Internal Memory Size
     * @return long
     */
    public long getTotalInternalMemory() {
        return new File(MyAppCore.getContext().getFilesDir().getAbsoluteFile().toString()).getTotalSpace();
    }

    /**
     * Get Total UnUsed Internal Memory Size
     * @return long
     */
    public long getTotalUnusedMemory() {
        return new File(MyAppCore.getContext().getFilesDir().getAbsoluteFile().toString()).getFreeSpace();
    }

    /**
     * Get Percentage Free Space
     * @return float
     */
    public float getPercentageMemoryFree() {
        long total = getTotalInternalMemory();
        long avail = getTotalUnusedMemory();

        // This is a fraction from 0 to 1, not a percentage: 16 GB free of 64 GB gives 0.25. A
        // total of 0 gives NaN.
        return ((float)avail / (float)total) ;
    }

    /**
     * Get JSON Object in text format
     * @param _o object
     * @return json string
     */
    public String toJSON(Object _o) {
        Gson gson = new Gson();
        try {
            return gson.toJson(_o);
        }catch(Exception ex){
            // Serialisation errors are printed and turned into "", so callers cannot tell a
            // failure from an empty result.
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Convert Java style TR string to UpperCase
     * @param _string string value for convert
     * @return string value in uppercase format (TR)
     */
    public String toUpper(String _string) {
        return _string.replace("i","I").toUpperCase();
    }

    /**
     * Convert Java style TR string to LowerCase
     * @param _string string value for convert
     * @return string value in lowercase format (TR)
     */
    public String toLower(String _string) {
        return _string.replace("I","i").toLowerCase();
    }

    /**
     * Get File Name from URL
     * @param _url URL
     * @return URL Name
     */
    public String getFileNameFromURL(String _url) {
        String[] s = _url.split("/");
        // Takes the last "/" segment, removes encoded slashes and cuts any query.
        // ".../o/images%2Fa.png?alt=media" gives "imagesa.png". Trailing empty segments are
        // dropped by split, so "a/b/" gives "b".
        String name = s[s.length-1].replace("%2F","");
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        return name;
    }

    /**
     * Generate random string
     * @param len expected output string length
     * @return string (with given length)
     */
    public String getRandomString(int len) {
        String AB = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder( len );
        // Each character is drawn uniformly from the 62 symbols in AB. A length of 0 gives "", and
        // a negative length throws when the builder is created.
        for( int i = 0; i < len; i++ )
            sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
        return sb.toString();
    }

    /**
     * Get CSK String with/without Color
     * @return String
     */
    public String getTitleString(String _title, Boolean _isReadOnly) {
        String colorStr;

        // Editable titles are returned bare. Read-only titles are wrapped in a grey font tag, so
        // the caller must render them as HTML.
        if (!_isReadOnly) {
            return _title;
        } else {
            colorStr = "<font color='#727272'>";
        }

        return colorStr + _title + "</font>";
    }

    /**
     * Search String1 inside String2
     * @param _s1 String that search inside
     * @param _s2 searching String
     * @return True, if found
     */
    public boolean isContains(String _s1, String _s2) {
        // Both sides are lowercased with the default locale, so the match ignores case.
        return _s1.toLowerCase(Locale.getDefault()).contains(_s2.toLowerCase(Locale.getDefault()));
    }

    /**
     * Search String1 inside String2
     * @param _s1 String that search inside
     * @param _s2 searching String
     * @return True, if found
     */
    public boolean isContainsBasic(String _s1, String _s2) {
        // Only the haystack is lowercased, so _s2 must already be lowercase: ("Abc", "a") is true,
        // but ("Abc", "A") is false.
        return _s1.toLowerCase(Locale.getDefault()).contains(_s2);
    }

    /**
     * Get File Size double value by human (String) format
     * @param _s Human format (i.e. 1.21 GB)
     */
    public double getFileSizeByString(String _s) {
        // The number is the text before the first space, and unit matching is case-insensitive
        // with binary multiples. "1.21 GB" gives 1.21 × 1073741824 ≈ 1299227607.04, and "1,5 MB"
        // gives 1572864. With no unit the number is returned as is, and an unparseable number
        // gives 0.
        double sizePart = getCorrectedDouble(_s.split(" ")[0]);

        if (_s.toLowerCase().contains("gb")) {
            sizePart = sizePart * 1024 * 1024 * 1024;
        } else if (_s.toLowerCase().contains("mb")) {
            sizePart = sizePart * 1024 * 1024;
        } else if (_s.toLowerCase().contains("kb")) {
            sizePart = sizePart * 1024;
        }

        return sizePart;
    }

    /**
     * Get File Size String by double value
     * @param _fs double value
     */
    public String getFileSizeByString(double _fs) {
        // The output is always in MB with two decimals: 1572864 gives "1.50 MB", with separators
        // from the default locale.
        return getFormattedStr(_fs / 1024 / 1024) + " MB";
    }

    /**
     * Remove Special Characters
     */
    public String clearSpecialChars(String source) {
        // Only emoji are removed. Other symbols and punctuation are kept.
        return EmojiParser.removeAllEmojis(source);
    }

    /**
     * Return DataSnapShot Value
     * @param _snapshot DataSnapShot
     * @param _childKey Child Key for return value
     */
    public String getValue(DataSnapshot _snapshot, String _childKey) {
        if (_snapshot.hasChild(_childKey)) {
            // The child value is an Object, so getStr(Object) handles it: a missing or null child
            // gives "", and a stored 2.0 gives "2.0".
            return getStr(_snapshot.child(_childKey).getValue());
        } else {
            return "";
        }
    }

    /**
     * Return DataSnapShot INT Value
     * @param _snapshot DataSnapShot
     * @param _childKey Child Key for return value
     */
    public int getValueInt(DataSnapshot _snapshot, String _childKey) {
        // A missing child gives "", which getInt turns into null, so it is read as 0 here.
        String value = getValue(_snapshot, _childKey);
        return value.isEmpty() ? 0 : getInt(value);
    }

    /**
     * Return DataSnapShot DOUBLE Value
     * @param _snapshot DataSnapShot
     * @param _childKey Child Key for return value
     */
    public double getValueDouble(DataSnapshot _snapshot, String _childKey) {
        // A missing child gives "", which getCorrectedDouble turns into 0.0.
        return getCorrectedDouble(getValue(_snapshot, _childKey));
    }

    /**
     * Return DataSnapShot LONG Value
     * @param _snapshot DataSnapShot
     * @param _childKey Child Key for return value
     */
    public long getValueLong(DataSnapshot _snapshot, String _childKey) {
        // A missing child gives "", which getLong maps to 0. Any other text must be a whole
        // number.
        return getLong(getValue(_snapshot, _childKey));
    }

    /**
     * Return DataSnapShot BOOLEAN Value
     * @param _snapshot DataSnapShot
     * @param _childKey Child Key for return value
     */
    public boolean getValueBool(DataSnapshot _snapshot, String _childKey) {
        // A missing child gives "", which getBool reads as false.
        return getBool(getValue(_snapshot, _childKey));
    }
}
