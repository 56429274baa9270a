/*
 * Adapts a caller's list of SubRecord objects for an AdapterView. getView reuses a recycled row
 * when it is given one and otherwise inflates item_sub_record, then fills in the icon and the HTML
 * text. Any error while building a row is shown in an alert dialog.
 */
package com.talvivan.mobile.ViewHolders;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.Models.SubRecord;
import com.talvivan.mobile.R;

import java.util.List;

/**
 * Rows of a record's sub-records (e.g. the sub-activities of an activity). Each row shows the
 * SubRecord's icon and HTML text; the position indexes the caller's list.
 */
public class AllSubRecordsAdapter extends BaseAdapter {

	private final List<SubRecord> listMain;
	private final LayoutInflater mInflater;

	/**
	 * Keeps the caller's list itself, not a copy, so a click position can index that list.
	 */
	public AllSubRecordsAdapter(Activity _activity, List<SubRecord> _subRecords) {
		// Taken once from the activity and reused for every row inflated later.
		mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listMain = _subRecords;
	}

	@Override
	public int getCount() {
		return listMain.size();
	}

	@Override
	public Object getItem(int position) {
		return listMain.get(position);
	}

	@Override
	public long getItemId(int position) {
		// A row's position serves as its ID, so IDs follow positions when the caller's list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A recycled row already has the item_sub_record layout, so only its contents are
			// replaced; inflating with the parent but with false gives the row its layout params
			// without adding it to the parent.
			View row = (convertView != null) ? convertView : mInflater.inflate(R.layout.item_sub_record, parent, false);
			SubRecord item = listMain.get(position);
			ImageView ivSubRecordIcon = (ImageView) row.findViewById(R.id.ivSubRecordIcon);
			TextView tvSubRecordTitle = (TextView) row.findViewById(R.id.tvSubRecordTitle);
			// An icon ID of 0 means the record has no icon.
			if (item.iconResID != 0) {
				ivSubRecordIcon.setImageResource(item.iconResID);
				// Made visible again here because a recycled row may still have its icon hidden
				// from an earlier item.
				ivSubRecordIcon.setVisibility(View.VISIBLE);
			} else {
				ivSubRecordIcon.setVisibility(View.GONE);
			}
			// FROM_HTML_MODE_LEGACY renders the "<br>" that SubRecord puts between title and
			// detail as a line break.
			tvSubRecordTitle.setText(Html.fromHtml(item.value, Html.FROM_HTML_MODE_LEGACY));
			return row;
		} catch (Exception e) {
			MyDialogs.showAlert(e);
			return null;
		}
	}
}
