/*
 * Binds each MessengerUserModel to an item_messenger_user row; ClickableRowAdapter handles
 * inflation, recycling and click forwarding, so bind only sets texts and visibility.
 */
package com.talvivan.mobile.ViewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvibex.core.Models.MessengerUserModel;
import com.talvivan.mobile.R;

import java.util.List;

/**
 * Rows of ActivityMessenger's user list: the user's name, the unread message count (hidden when
 * there is none) and the time of the last contact.
 */
public class MessengerUserAdapter extends ClickableRowAdapter<MessengerUserModel> {

	public MessengerUserAdapter(RecyclerView _recyclerView, List<MessengerUserModel> _users, ClickListener _clickListener) {
		super(_recyclerView, _users, R.layout.item_messenger_user, _clickListener);
	}

	@Override
	void bind(View row, MessengerUserModel item) {
		// Looked up once because it is set twice below.
		TextView tvMessengerUnreadCount = row.findViewById(R.id.tvMessengerUnreadCount);
		// The long name is shown when the user has one, otherwise the user name.
		String name = coreLibrary.getStr(item.userLongName);
		((TextView) row.findViewById(R.id.tvMessengerUserName)).setText(name.isEmpty() ? coreLibrary.getStr(item.userName) : name);
		tvMessengerUnreadCount.setText(coreLibrary.getStr(item.unReadMessageCount));
		// Visibility is set on every bind, in both directions, because a recycled row may still
		// show an earlier user's count; a count of 0 hides the view.
		tvMessengerUnreadCount.setVisibility(item.unReadMessageCount > 0 ? View.VISIBLE : View.GONE);
		// A time of 0 means the two users have never written to each other.
		((TextView) row.findViewById(R.id.tvMessengerLastContact)).setText(item.lastCommunicationTime > 0
				? recyclerView.getContext().getString(R.string.messenger_user_last_contact, coreLibrary.getReadableDateTimeString(item.lastCommunicationTime))
				: "");
	}
}
