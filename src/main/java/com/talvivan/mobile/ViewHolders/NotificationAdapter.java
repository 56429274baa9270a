package com.talvivan.mobile.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Models.NotificationModel;
import com.talvivan.mobile.R;

import java.util.List;

/**
 * Rows of ActivityNotification: the message, its optional detail and its time. Clicks report the
 * row's position in the caller's list, which the adapter keeps (not a copy).
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

	public interface ClickListener {
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	CoreLibrary coreLibrary = new CoreLibrary();

	private final RecyclerView recyclerView;
	private final List<NotificationModel> listMain;
	private final ClickListener clickListener;

	public NotificationAdapter(RecyclerView _recyclerView, List<NotificationModel> _notifications, ClickListener _clickListener) {
		recyclerView = _recyclerView;
		listMain = _notifications;
		clickListener = _clickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		final TextView tvNotificationMessage;
		final TextView tvNotificationTooltip;
		final TextView tvNotificationTime;

		ViewHolder(View itemView) {
			super(itemView);
			tvNotificationMessage = itemView.findViewById(R.id.tvNotificationMessage);
			tvNotificationTooltip = itemView.findViewById(R.id.tvNotificationTooltip);
			tvNotificationTime = itemView.findViewById(R.id.tvNotificationTime);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A row being removed has no position; its click is dropped.
					if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
						clickListener.onClick(view, getAdapterPosition());
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
						clickListener.onLongClick(view, getAdapterPosition());
					return true;
				}
			});
		}
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View row = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_notification, parent, false);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		NotificationModel item = listMain.get(position);
		holder.tvNotificationMessage.setText(coreLibrary.getStr(item.message));
		String tooltip = coreLibrary.getStr(item.messageTooltip);
		holder.tvNotificationTooltip.setText(tooltip);
		holder.tvNotificationTooltip.setVisibility(tooltip.isEmpty() ? View.GONE : View.VISIBLE);
		holder.tvNotificationTime.setText(item.time > 0 ? coreLibrary.getReadableDateTimeString(item.time) : "");
	}

	@Override
	public int getItemCount() {
		return listMain.size();
	}
}
