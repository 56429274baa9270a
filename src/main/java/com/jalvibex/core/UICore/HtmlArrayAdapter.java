/*
 * Shows list items as formatted text: each row's TextView gets the item's toString() parsed as
 * HTML, so tags such as <b> render instead of appearing literally.
 */
package com.jalvibex.core.UICore;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;

import java.util.List;

/**
 * ArrayAdapter on MyAppCore.getContext() that shows each item's toString() as HTML. Positions map
 * 1:1 to the given list. The row layout is either a TextView or contains one with the id
 * android.R.id.text1.
 */
public class HtmlArrayAdapter<T> extends ArrayAdapter<T> {
    private final int layoutResId;

    public HtmlArrayAdapter(int _layoutResId, List<T> _items) {
        super(MyAppCore.getContext(), _layoutResId, _items);
        layoutResId = _layoutResId;
    }

    @Override
    public View getView(int _position, View _convertView, ViewGroup _parent) {
        View row = _convertView;
        // A recycled row is reused as it is; a new one is inflated against the parent for its
        // layout params but not attached, since the list adds the row itself.
        if (row == null)
            row = LayoutInflater.from(getContext()).inflate(layoutResId, _parent, false);
        TextView tv = (row instanceof TextView ? (TextView) row : (TextView) row.findViewById(android.R.id.text1));
        T item = getItem(_position);
        // A null item shows as an empty row rather than the text "null".
        tv.setText(Html.fromHtml(item == null ? "" : item.toString(), Html.FROM_HTML_MODE_LEGACY));
        return row;
    }
}
