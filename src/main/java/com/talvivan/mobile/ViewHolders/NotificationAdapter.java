/*
 * Binds each NotificationModel to an item_notification row through ClickableRowAdapter; a time of
 * 0 or less leaves the time text empty.
 */
package com.talvivan.mobile.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Models.NotificationModel;
import com.talvivan.mobile.R;

import java.util.List;

/**
 * Rows of ActivityNotification: the message, its optional detail and its time.
 */
public class NotificationAdapter extends ClickableRowAdapter<NotificationModel> {

	public NotificationAdapter(RecyclerView _recyclerView, List<NotificationModel> _notifications, ClickListener _clickListener) {
		super(_recyclerView, _notifications, R.layout.item_notification, _clickListener);
	}

	@Override
	void bind(View row, NotificationModel item) {
		TextView tvNotificationTooltip = row.findViewById(R.id.tvNotificationTooltip);
		((TextView) row.findViewById(R.id.tvNotificationMessage)).setText(coreLibrary.getStr(item.message));
		String tooltip = coreLibrary.getStr(item.messageTooltip);
		tvNotificationTooltip.setText(tooltip);
		// Set on every bind, so a recycled row never keeps an earlier notification's tooltip
		// visible.
		tvNotificationTooltip.setVisibility(tooltip.isEmpty() ? View.GONE : View.VISIBLE);
		((TextView) row.findViewById(R.id.tvNotificationTime)).setText(item.time > 0 ? coreLibrary.getReadableDateTimeString(item.time) : "");
	}
}
