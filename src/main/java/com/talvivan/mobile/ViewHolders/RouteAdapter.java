/*
 * Supplies the rows of a customer list. Each row shows the customer's name in bold and an info
 * line. Both texts are green when the customer's current visit has a date and red when that date
 * is empty. Positions map one to one onto the list passed in, which the adapter keeps by reference
 * rather than copying.
 */
package com.talvivan.mobile.ViewHolders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.R;

import java.util.List;

public class RouteAdapter extends BaseAdapter {

	CoreLibrary coreLibrary = new CoreLibrary();

	private final List<Customer> listMain;
	private final LayoutInflater mInflater;

	public RouteAdapter(Activity _activity, List<Customer> _customers) {
		mInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listMain = _customers;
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
		// The position doubles as the id, so an id follows the slot and not the customer when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// convertView is ignored, so every call inflates a new row. Passing no parent means
			// the root's layout attributes are not applied against the list.
			View row = mInflater.inflate(R.layout.item_route, null);
			final TextView tvCustomerName = (TextView) row.findViewById(R.id.tvCustomerName);
			final TextView tvInfo = (TextView) row.findViewById(R.id.tvInfo);
			Customer item = listMain.get(position);
			tvCustomerName.setText(item.customerName);
			tvInfo.setText(item.getInfo());
			tvCustomerName.setTypeface(null, Typeface.BOLD);
			// A customer whose current visit is null, or has a null date, throws here and ends in
			// the alert below.
			Visit currentVisit = item.getCurrentVisit();
			// Visited customers are shown in green, the rest in red
			if (!currentVisit.visitDate.isEmpty()) {
				tvCustomerName.setTextColor(Color.parseColor("#00A000"));
				tvInfo.setTextColor(Color.parseColor("#00A000"));
			} else {
				tvCustomerName.setTextColor(Color.parseColor("#D60000"));
				tvInfo.setTextColor(Color.parseColor("#D60000"));
			}

			return row;
		} catch (Exception e) {
			MyDialogs.showAlert(e);
			// Any failure while building the row is shown to the user, and no row is returned.
			return null;
		}
	}
}
