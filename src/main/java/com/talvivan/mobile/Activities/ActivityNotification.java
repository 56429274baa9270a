/*
 * Lists the user's unread notifications from two Firebase Realtime Database locations in one
 * RecyclerView. Two live listeners each rebuild their own list on every change, then call
 * fillNotificationList, which merges both lists into the list the adapter holds, sorts it with
 * NotificationModel.comparatorByTime and shows the count in the header. Tapping an entry shows its
 * message and marks it read, and that write drops the entry from the next snapshot of its query.
 * Global entries are marked read with a per-user readBy_ timestamp, while personal entries are
 * archived.
 */
package com.talvivan.mobile.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Firebase.MyFirebaseNotification;
import com.jalvibex.core.Models.NotificationModel;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.ViewHolders.NotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityNotification extends MyActivity {
    private RecyclerView mRecycler;
    private LinearLayoutManager mManager;
    private NotificationAdapter mAdapter;
    /**
     * This is the one list instance given to the adapter, so it is cleared and refilled in place
     * and never replaced.
     */
    private List<NotificationModel> notificationList = new ArrayList<>();
    /**
     * Holds the latest snapshot of each source separately, so a change in one source does not lose
     * the entries of the other.
     */
    private List<NotificationModel> myNotificationList = new ArrayList<>();
    private List<NotificationModel> globalNotificationList = new ArrayList<>();
    private ValueEventListener myNotificationsListener, globalNotificationsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notification);
            // The title set by generateHeaderTexts is later replaced by the unread count once the
            // first listener delivers data.
            populateDetails();
            generateHeaderTexts();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void onDestroy() {
        // The live listeners go with the screen; removing them from the location removes them
        // from its queries too.
        if (myNotificationsListener != null) {
            MyFirebaseNotification.getNotificationsOfMineDatabase().removeEventListener(myNotificationsListener);
            MyFirebaseNotification.getGlobalNotificationsDatabase().removeEventListener(globalNotificationsListener);
        }
        super.onDestroy();
    }

    @Override
    protected void generateHeaderTexts() {
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.notifications));
    }

    public void populateDetails() {
        mRecycler = findViewById(R.id.notification_list);
        mRecycler.setHasFixedSize(true);
        mManager = new LinearLayoutManager(this);
        // Reverse layout together with stackFromEnd draws the last sorted item at the top and
        // opens the list scrolled to it.
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(mManager);

        //SET LISTENERS
        myNotificationsListener = MyFirebaseNotification.getNotificationsOfMineDatabase().orderByChild("archived").equalTo(false).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // Each snapshot holds every matching child, so the list is cleared and rebuilt
                    // rather than appended to.
                    myNotificationList.clear();
                    for (DataSnapshot uSnapshot : dataSnapshot.getChildren()) {
                        NotificationModel s = new NotificationModel();
                        s.fromDataSnapshot(uSnapshot);
                        myNotificationList.add(s);
                    }
                    // Firebase calls this after populateDetails has returned, by which time
                    // mAdapter, which fillNotificationList uses, has been set.
                    fillNotificationList();
                } catch (Exception e) {
                    hideProgressDialog();
                    MyDialogs.showAlert(e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });
        // Matches global entries whose readBy_ child for this user is absent; for a user named x
        // the child is readBy_x.
        globalNotificationsListener = MyFirebaseNotification.getGlobalNotificationsDatabase().orderByChild("readBy_" + MyAppCore.userName).equalTo(null).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    globalNotificationList.clear();
                    for (DataSnapshot uSnapshot : dataSnapshot.getChildren()) {
                        NotificationModel s = new NotificationModel();
                        s.fromDataSnapshot(uSnapshot);
                        globalNotificationList.add(s);
                    }
                    fillNotificationList();
                } catch (Exception e) {
                    hideProgressDialog();
                    MyDialogs.showAlert(e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });
        //SET ADAPTER AND CLICKLISTENERS
        mAdapter = new NotificationAdapter(mRecycler, notificationList, new NotificationAdapter.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                try {
                    // The position indexes notificationList, the same list the adapter draws, so
                    // both stay in the same order.
                    NotificationModel model = notificationList.get(position);
                    // An empty tooltip gives a message-only alert; otherwise the tooltip is passed
                    // as a second argument.
                    if (cl.getStr(model.messageTooltip).isEmpty()) {
                        MyDialogs.showAlert(model.message);
                    } else {
                        MyDialogs.showAlert(model.message, model.messageTooltip);
                    }
                    // The write made here makes the matching listener fire again, which removes
                    // the entry and lowers the count.
                    markAsRead(model);
                } catch (Exception e) {
                    MyDialogs.showAlert(e);
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        mRecycler.setAdapter(mAdapter);
        mRecycler.invalidate();
        mRecycler.postInvalidate();
        mRecycler.refreshDrawableState();
    }

    /**
     * Runs after either source changes. For example, 3 personal and 2 global entries give 5 rows,
     * and the header shows 5 through the unread_notification_count format. The header is written
     * only while isActive is true.
     */
    public void fillNotificationList() {
        notificationList.clear();
        notificationList.addAll(myNotificationList);
        notificationList.addAll(globalNotificationList);
        Collections.sort(notificationList, NotificationModel.comparatorByTime);
        mAdapter.notifyDataSetChanged();
        if (isActive) {
            MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.unread_notification_count, cl.getStr(mAdapter.getItemCount())));
        }
    }

    public void markAsRead(NotificationModel _model) {
        // The parent key decides the source: "globalNotifications" means a shared entry, and
        // anything else is treated as a personal one.
        if (_model.notificationParentKey.equals("globalNotifications")) {
            // ServerValue.TIMESTAMP is resolved to the server's time in milliseconds when the
            // write is applied.
            MyFirebaseNotification.getGlobalNotificationsDatabase().child(_model.notificationKey).child("readBy_" + MyAppCore.userName).setValue(ServerValue.TIMESTAMP);
        } else {
            // Setting archived to true is enough to drop the entry from the archived==false query.
            // archiveDate is written separately afterwards, so the two values land in two writes.
            MyFirebaseNotification.getNotificationsOfMineDatabase().child(_model.notificationKey).child("archived").setValue(true);
            MyFirebaseNotification.getNotificationsOfMineDatabase().child(_model.notificationKey).child("archiveDate").setValue(ServerValue.TIMESTAMP);
        }
    }

    /**
     * Marks every entry currently held in both source lists, one markAsRead write per entry.
     */
    public void btnMarkAllAsReadClick(View sender) {
        try {
            for (NotificationModel n : myNotificationList) {
                markAsRead(n);
            }
            for (NotificationModel n : globalNotificationList) {
                markAsRead(n);
            }
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
