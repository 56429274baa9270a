/*
 * Holds one sub-list row: a key, an HTML title and detail, an icon resource, and the combined
 * text. The constructors build value once, so changing title or detail afterwards does not update
 * it.
 */
package com.talvivan.mobile.Models;

import java.io.Serializable;

/**
 * One row of a record's sub-list (orders, collections, cases, activities, attachments …). The
 * title and detail are HTML; value joins them into the text a list row shows.
 */
public class SubRecord implements Serializable {
    public String key = "";
    public String title = "";
    public String detail = "";
    public String value = "";
    /**
     * 0 means no icon; AllSubRecordsAdapter then hides the icon view.
     */
    public int iconResID = 0;

    public SubRecord(String _key, String _title, int _iconResID) {
        this(_key, _title, "", _iconResID);
    }

    /**
     * An empty detail leaves value equal to the title; otherwise the detail goes on a second line.
     */
    public SubRecord(String _key, String _title, String _detail, int _iconResID) {
        this.key = _key;
        this.title = _title;
        this.detail = _detail;
        this.iconResID = _iconResID;
        if (_detail == null || _detail.isEmpty())
            this.value = _title;
        else
            this.value = _title + "<br>" + _detail;
    }
}
