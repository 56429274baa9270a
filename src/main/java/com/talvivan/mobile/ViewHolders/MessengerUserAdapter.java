package com.talvivan.mobile.ViewHolders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Models.MessengerUserModel;
import com.talvivan.mobile.R;

import java.util.List;

/**
 * Rows of ActivityMessenger's user list: the user's name, the unread message count (hidden when
 * there is none) and the time of the last contact. Clicks report the row's position in the
 * caller's list, which the adapter keeps (not a copy).
 */
public class MessengerUserAdapter extends RecyclerView.Adapter<MessengerUserAdapter.ViewHolder> {

	public interface ClickListener {
		void onClick(View view, int position);

		void onLongClick(View view, int position);
	}

	CoreLibrary coreLibrary = new CoreLibrary();

	private final RecyclerView recyclerView;
	private final List<MessengerUserModel> listMain;
	private final ClickListener clickListener;

	public MessengerUserAdapter(RecyclerView _recyclerView, List<MessengerUserModel> _users, ClickListener _clickListener) {
		recyclerView = _recyclerView;
		listMain = _users;
		clickListener = _clickListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		final TextView tvMessengerUserName;
		final TextView tvMessengerUnreadCount;
		final TextView tvMessengerLastContact;

		ViewHolder(View itemView) {
			super(itemView);
			tvMessengerUserName = itemView.findViewById(R.id.tvMessengerUserName);
			tvMessengerUnreadCount = itemView.findViewById(R.id.tvMessengerUnreadCount);
			tvMessengerLastContact = itemView.findViewById(R.id.tvMessengerLastContact);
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
		View row = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.item_messenger_user, parent, false);
		return new ViewHolder(row);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		MessengerUserModel item = listMain.get(position);
		// The long name is shown when the user has one, otherwise the user name.
		String name = coreLibrary.getStr(item.userLongName);
		holder.tvMessengerUserName.setText(name.isEmpty() ? coreLibrary.getStr(item.userName) : name);
		holder.tvMessengerUnreadCount.setText(coreLibrary.getStr(item.unReadMessageCount));
		holder.tvMessengerUnreadCount.setVisibility(item.unReadMessageCount > 0 ? View.VISIBLE : View.GONE);
		// A time of 0 means the two users have never written to each other.
		if (item.lastCommunicationTime > 0)
			holder.tvMessengerLastContact.setText(recyclerView.getContext().getString(R.string.messenger_user_last_contact, coreLibrary.getReadableDateTimeString(item.lastCommunicationTime)));
		else
			holder.tvMessengerLastContact.setText("");
	}

	@Override
	public int getItemCount() {
		return listMain.size();
	}
}
