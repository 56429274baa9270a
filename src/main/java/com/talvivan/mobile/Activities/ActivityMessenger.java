package com.talvivan.mobile.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.jalvibex.core.Core.ImageLibrary;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Firebase.MyFirebaseMessenger;
import com.jalvibex.core.Models.MessengerConversationModel;
import com.jalvibex.core.Models.MessengerLCTModel;
import com.jalvibex.core.Models.MessengerUCModel;
import com.jalvibex.core.Models.MessengerUserModel;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.ViewHolders.MessengerUserAdapter;
import com.talvivan.mobile.ViewHolders.ViewHolderMessengerConversation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ActivityMessenger extends MyActivity 
{
    List<MessengerUserModel> userList = new ArrayList<>();
    List<MessengerUCModel> unreadCountsList = new ArrayList<>();
    List<MessengerLCTModel> lastCommunicationTimesList = new ArrayList<>();
    private RecyclerView mRecyclerUserList;
    private RecyclerView mRecyclerConversation;
    private MessengerUserAdapter mAdapterUserList;
    private FirebaseRecyclerAdapter<MessengerConversationModel, RecyclerView.ViewHolder> mAdapterConversation;
    private LinearLayoutManager mManagerUserList;
    private LinearLayoutManager mManagerConversation;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_messenger, R.menu.activity_messenger);

            boolean isExistUsersLoginValues = MyAppCore.getBoolean("isExistUsersLoginValues", false);

            viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);

            if (isExistUsersLoginValues)
            {
                openForStoredUser();
            }
            else
            {
                Intent myIntent = new Intent(getBaseContext(), ActivityLogin.class);
                startActivityForResult(myIntent, 10);
            }
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }
    }
    
    /**
     * The stored user's list and own node, then the user panel; on start and after the login
     */
    private void openForStoredUser()
    {
        checkUserData();
        
        populateUserList();
        
        generateHeaderTexts();
        
        MyApp.getInfoAboutDeviceAndUser();
        
        showThisView(viewFlipper.indexOfChild(findViewById(R.id.llUserPanel)));
    }
    
    @Override
    public void onBackPressed ()
    {
        try
        {
            if (viewFlipper.indexOfChild(findViewById(R.id.llUserPanel)) != viewFlipper.getDisplayedChild())
                showThisView(viewFlipper.indexOfChild(findViewById(R.id.llUserPanel)));
            else
                super.onBackPressed();
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * The user list's and the conversation's live listeners go with the screen
     */
    @Override
    protected void onDestroy()
    {
        if (mAdapterConversation != null)
            mAdapterConversation.cleanup();

        if (usersListener != null)
        {
            MyFirebaseMessenger.getUsersDatabase().removeEventListener(usersListener);
            MyFirebaseMessenger.getUnreadCountsOfMineDatabase().removeEventListener(unreadCountsListener);
            MyFirebaseMessenger.getLastCommunicationTimesOfMineDatabase().removeEventListener(lastCommunicationTimesListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        try
        {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.activity_messenger, menu);
            
            return true;
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try 
        {
            item.getItemId();
            
            return super.onOptionsItemSelected(item);
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
            return super.onOptionsItemSelected(item);
        }
    }

    private ViewFlipper viewFlipper = null;
    private float viewFlipperLastX;

    protected void showThisView(int childIndex)
    {
        if (childIndex > viewFlipper.getDisplayedChild())
        {
            viewFlipper.setInAnimation(this, R.anim.in_from_right);
            viewFlipper.setOutAnimation(this, R.anim.out_to_left);

            viewFlipper.setDisplayedChild(childIndex);
        }
        else if (childIndex < viewFlipper.getDisplayedChild())
        {
            viewFlipper.setInAnimation(this, R.anim.in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.out_to_right);

            viewFlipper.setDisplayedChild(childIndex);
        }
        
        if (viewFlipper.indexOfChild(findViewById(R.id.llUserPanel)) == viewFlipper.getDisplayedChild())
        {
            MyUI.setEnabled(R.id.etMessage, false);
            MyUI.setEnabled(R.id.btnSendMessage, false);
        }
        else if (viewFlipper.indexOfChild(findViewById(R.id.llConversationPanel)) == viewFlipper.getDisplayedChild())
        {
            MyUI.setEnabled(R.id.etMessage, true);
            MyUI.setEnabled(R.id.btnSendMessage, true);
        }
    }

    @Override
    protected void generateHeaderTexts()
    {
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.app_name_messenger));
    }

    private ValueEventListener usersListener, unreadCountsListener, lastCommunicationTimesListener;

    public void populateUserList() 
    {
        mRecyclerUserList = (RecyclerView) findViewById(R.id.user_list);
        mRecyclerUserList.setHasFixedSize(true);

        mManagerUserList = new LinearLayoutManager(this);
        mManagerUserList.setReverseLayout(false);
        mManagerUserList.setStackFromEnd(false);
        mRecyclerUserList.setLayoutManager(mManagerUserList);

        usersListener = MyFirebaseMessenger.getUsersDatabase().addValueEventListener(new ValueEventListener() 
        {
            @Override
            public void onDataChange(DataSnapshot snapshot) 
            {
                try
                {
                    userList.clear();

                    for (DataSnapshot uSnapshot : snapshot.getChildren()) 
                    {
                        MessengerUserModel s = new MessengerUserModel();
                        s.fromDataSnapshot(uSnapshot);

                        if (!s.userName.equals(MyAppCore.userName))                            
                            userList.add(s);
                    }

                    fillUserList();
                }
                catch (Exception ex)
                {
                    hideProgressDialog();
                    MyDialogs.showAlert(ex);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) 
            {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });

        unreadCountsListener = MyFirebaseMessenger.getUnreadCountsOfMineDatabase().addValueEventListener(new ValueEventListener() 
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                try
                {
                    unreadCountsList.clear();

                    for (DataSnapshot uSnapshot : snapshot.getChildren()) 
                    {
                        MessengerUCModel s = new MessengerUCModel();
                        s.fromDataSnapshot(uSnapshot);

                        unreadCountsList.add(s);
                    }

                    fillUserList();
                }
                catch (Exception ex)
                {
                    hideProgressDialog();
                    MyDialogs.showAlert(ex);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) 
            {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });

        lastCommunicationTimesListener = MyFirebaseMessenger.getLastCommunicationTimesOfMineDatabase().addValueEventListener(new ValueEventListener() 
        {
            @Override
            public void onDataChange(DataSnapshot snapshot) 
            {
                try
                {
                    lastCommunicationTimesList.clear();

                    for (DataSnapshot uSnapshot : snapshot.getChildren()) 
                    {
                        MessengerLCTModel s = new MessengerLCTModel();
                        s.fromDataSnapshot(uSnapshot);

                        lastCommunicationTimesList.add(s);
                    }

                    fillUserList();
                }
                catch (Exception ex)
                {
                    hideProgressDialog();
                    MyDialogs.showAlert(ex);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) 
            {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });

        mAdapterUserList = new MessengerUserAdapter(mRecyclerUserList, userList, new MessengerUserAdapter.ClickListener()
        {
            @Override
            public void onClick(View view, int position) 
            {
                MessengerUserModel model = userList.get(position);
                
                openConversation(model);
            }

            @Override
            public void onLongClick(View view, int position) 
            {

            }
        });

        mRecyclerUserList.setAdapter(mAdapterUserList);

        mRecyclerUserList.invalidate();
        mRecyclerUserList.postInvalidate();
        mRecyclerUserList.refreshDrawableState();        
    }
    
    public void fillUserList()
    {
        if (userList.size() > 0)
        {
            for (MessengerUserModel u: userList)
            {
                for (MessengerUCModel uc : unreadCountsList)
                    if (u.userKey.equals(uc.userKey))
                        u.unReadMessageCount = uc.unReadMessageCount;

                for (MessengerLCTModel lct : lastCommunicationTimesList)
                    if (u.userKey.equals(lct.userKey))
                        u.lastCommunicationTime = lct.lastCommunicationTime;
            }

            Collections.sort(userList, MessengerUserModel.comparatorByUCAndLCT);
            
            mAdapterUserList.notifyDataSetChanged();
        }
    }
    
    public void checkUserData()
    {
        MyFirebaseMessenger.getUserDatabase().addValueEventListener(new ValueEventListener() 
        {
            @Override
            public void onDataChange(DataSnapshot snapshot) 
            {
                try
                {
                    MyFirebaseMessenger.getUserDatabase().removeEventListener(this);

                    if (!snapshot.exists())
                    {
                        MessengerUserModel u = new MessengerUserModel();
                        
                        u.userName = MyAppCore.userName;
                        u.userLongName = MyApp.getString("userLongName", "");
                        
                        MyFirebaseMessenger.getUserDatabase().setValue(u);
                    }
                }
                catch (Exception ex)
                {
                    hideProgressDialog();
                    MyDialogs.showAlert(ex);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) 
            {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });
    }
    
    MessengerUserModel selectedMessengerUserModel;
    Query conversationQuery;
    
    public void openConversation(MessengerUserModel user)
    {
        selectedMessengerUserModel = user;
    
        String conversationID = MyFirebaseMessenger.getConversationID(MyAppCore.userName, user.userName);
        
        final Query lastMessagesQuery = MyFirebaseMessenger.getConversationsDatabase().child(conversationID).orderByKey().limitToLast(10 + cl.getInt(user.unReadMessageCount));
        lastMessagesQuery.addValueEventListener(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot snapshot)
            {
                try
                {
                    lastMessagesQuery.removeEventListener(this);

                    List<MessengerConversationModel> lastMessagesList = new ArrayList<>();

                    for (DataSnapshot uSnapshot : snapshot.getChildren())
                    {
                        try
                        {
                            MessengerConversationModel s = new MessengerConversationModel();
                            s.fromDataSnapshot(uSnapshot);

                            lastMessagesList.add(s);
                        }
                        catch (Exception ex)
                        {
                            MyDialogs.showAlert(ex);
                        }
                    }
                    
                    populateConversation(user, lastMessagesList);
                }
                catch (Exception ex)
                {
                    hideProgressDialog();
                    MyDialogs.showAlert(ex);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                MyDialogs.showAlert("BUG:" + databaseError.toString());
            }
        });
        
        MyUI.setText(R.id.tvConversationTitle, cl.getStrByID(R.string.you_are_talking_to, user.userLongName));
        
        showThisView(viewFlipper.indexOfChild(findViewById(R.id.llConversationPanel)));        
    }
    
    public void populateConversation(MessengerUserModel user, List<MessengerConversationModel> lastMessagesList)
    {
        String conversationID = MyFirebaseMessenger.getConversationID(MyAppCore.userName, user.userName);
        
        if (lastMessagesList.size() > 0)
            conversationQuery = MyFirebaseMessenger.getConversationsDatabase().child(conversationID).orderByChild("sendDate").startAt(lastMessagesList.get(0).sendDate);
        else
            conversationQuery = MyFirebaseMessenger.getConversationsDatabase().child(conversationID).orderByKey();

        mRecyclerConversation = (RecyclerView) findViewById(R.id.conversation_list);
        mRecyclerConversation.setHasFixedSize(true);

        mManagerConversation = new LinearLayoutManager(this);
        mManagerConversation.setReverseLayout(false);
        mManagerConversation.setStackFromEnd(true);
        mRecyclerConversation.setLayoutManager(mManagerConversation);

        // The previous conversation's adapter stops listening
        if (mAdapterConversation != null)
            mAdapterConversation.cleanup();

        mAdapterConversation = new FirebaseRecyclerAdapter<MessengerConversationModel, RecyclerView.ViewHolder>(MessengerConversationModel.class, R.layout.item_messenger_conversation, RecyclerView.ViewHolder.class, conversationQuery)
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                return new ViewHolderMessengerConversation(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_messenger_conversation, parent, false));
            }

            @Override
            protected MessengerConversationModel parseSnapshot(DataSnapshot snapshot)
            {
                MessengerConversationModel m = new MessengerConversationModel();
                m.fromDataSnapshot(snapshot);

                return m;
            }

            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, MessengerConversationModel model, int position)
            {
                ((ViewHolderMessengerConversation) viewHolder).bindToItem(model);

                // A shown message of the other user is read
                if (!model.userID.equals(MyApp.userName) && model.status.equals("0"))
                    markAsRead();
            }
        };

        mAdapterConversation.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount)
            {
                super.onItemRangeInserted(positionStart, itemCount);
                
                int friendlyMessageCount = mAdapterConversation.getItemCount();
                int lastVisiblePosition =
                        mManagerConversation.findLastCompletelyVisibleItemPosition();
                
                if (lastVisiblePosition == -1 || (positionStart >= (friendlyMessageCount - 1) && lastVisiblePosition == (positionStart - 1)))
                {
                    mRecyclerConversation.scrollToPosition(positionStart);
                }
            }
        });
            
        mRecyclerConversation.setAdapter(mAdapterConversation);
        
        mRecyclerConversation.invalidate();
        mRecyclerConversation.postInvalidate();
        mRecyclerConversation.refreshDrawableState();        
    }
    
    public void markAsRead()
    {
        MyFirebaseMessenger.getUnreadCountsOfMineDatabase().child(selectedMessengerUserModel.userKey).setValue(0);
        
        String conversationID = MyFirebaseMessenger.getConversationID(MyAppCore.userName, selectedMessengerUserModel.userName);

        for (int i = 0; i < mAdapterConversation.getItemCount(); i ++)
        {
            try
            {
                MessengerConversationModel message = mAdapterConversation.getItem(i);
                String messageKey = mAdapterConversation.getRef(i).getKey();
                
                if (!message.userID.equals(MyApp.userName) && message.status.equals("0"))
                    MyFirebaseMessenger.getConversationsDatabase().child(conversationID).child(messageKey).child("status").setValue("1");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    public void btnSendMessageClick(View view) 
    {
        try
        {
            if (!MyUI.getText(R.id.etMessage).isEmpty())
            {
                MessengerConversationModel m = new MessengerConversationModel();

                m.sendDate = cl.getCurrentDateTimeLong();
                m.message = MyUI.getText(R.id.etMessage);
                m.status = "0";
                m.userID = MyApp.userName;

                DatabaseReference newRef = conversationQuery.getRef().push();
                newRef.setValue(m);
                newRef.child("sendDate").setValue(ServerValue.TIMESTAMP);

                MyUI.setText(R.id.etMessage, "");
                
                markAsRead();
                incrementUnreadCount();
    
                MyFirebaseMessenger.getLastCommunicationTimesDatabase().child(selectedMessengerUserModel.userKey).child(MyApp.userName).setValue(ServerValue.TIMESTAMP);
                MyFirebaseMessenger.getLastCommunicationTimesDatabase().child(MyApp.userName).child(selectedMessengerUserModel.userKey).setValue(ServerValue.TIMESTAMP);
            }
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }
    }

    public void btnSendAttachmentClick(View view)
    {
        try
        {
            MyDialogs.ask(null, R.string.please_select, R.string.take_a_photo, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    try
                    {
                        takeAPhoto();
                    }
                    catch (Exception ex)
                    {
                        MyDialogs.showAlert(ex);
                    }
                }
            }, R.string.from_gallery, new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int which) 
                {
                    try
                    {
                        chooseAPhoto();
                    }
                    catch (Exception ex)
                    {
                        MyDialogs.showAlert(ex);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }
    }
    
    String mCurrentPhotoPath;
    
    protected void takeAPhoto() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(MyApp.pathOfMessengerFiles);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
            
        image.setWritable(true, false);
            
        mCurrentPhotoPath = image.getAbsolutePath();
            
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image)), 1);
    }
    
    protected void chooseAPhoto()
    {
        Intent getImageFromGalleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImageFromGalleryIntent, 2);
    }

    protected ProgressDialog progressDialog;
    
    protected void uploadToFirebase(Bitmap bitmap)
    {
        String conversationID = MyFirebaseMessenger.getConversationID(MyAppCore.userName, selectedMessengerUserModel.userName);
        
        StorageReference storageRef = MyFirebaseMessenger.getConversationsStorage();
        StorageReference storageRefConversation = storageRef.child(conversationID);
        
        final String readableFileName = cl.getCurrentDateTimeMachineString() + ".jpg";        
        final StorageReference storageRefFile = storageRefConversation.child(MyAppCore.userName + "-" + cl.getRandomString(12) + "-" + readableFileName);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] data = baos.toByteArray();
            
        UploadTask uploadTask = storageRefFile.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(Exception exception)
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                MyDialogs.showAlert(exception);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>()
        {
            @Override
            public void onSuccess(final UploadTask.TaskSnapshot taskSnapshot)
            {
                storageRefFile.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>()
                {
                    @Override
                    public void onSuccess(Uri uri)
                    {
                        MessengerConversationModel m = new MessengerConversationModel();

                        m.sendDate = cl.getCurrentDateTimeLong();
                        m.message = "";
                        m.status = "0";
                        m.userID = MyApp.userName;
                        m.fileURL = uri.toString();

                        if (taskSnapshot.getMetadata() != null)
                            m.fileType = taskSnapshot.getMetadata().getContentType();
                        else
                            m.fileType = "unknown";
                        
                        m.fileName = readableFileName;

                        DatabaseReference newRef = conversationQuery.getRef().push();
                        newRef.setValue(m);
                        newRef.child("sendDate").setValue(ServerValue.TIMESTAMP);

                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }).addOnFailureListener(new OnFailureListener() 
                {
                    @Override
                    public void onFailure(Exception exception) 
                    {
                        progressDialog.dismiss();
                        progressDialog = null;

                        MyDialogs.showAlert(exception);
                    }
                });
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>()
        {
            @Override
            @SuppressWarnings("VisibleForTests")
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) 
            {
                double progress = (100.0 * taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount());

                if (progressDialog == null)
                {
                    progressDialog = ProgressDialog.show(me, cl.getStrByID(R.string.please_wait), cl.getStrByID(R.string.loading), true);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setMax(100);
                    progressDialog.setProgress(cl.getInt(progress));
                    progressDialog.setMessage(cl.getStrByID(R.string.loading) + " " + cl.getInt(progress) + "/100");
                }
            }
        });
    }

    public void incrementUnreadCount()
    {
        try 
        {
            MyFirebaseMessenger.getUnreadCountsDatabase().child(selectedMessengerUserModel.userKey).child(MyApp.userName).runTransaction(new Transaction.Handler()
            {
                @Override
                public Transaction.Result doTransaction(MutableData currentData)
                {
                    if (currentData.getValue() == null)
                        currentData.setValue(1);
                    else
                        currentData.setValue((Long) currentData.getValue() + 1);

                    return Transaction.success(currentData);
                }

                @Override
                public void onComplete(DatabaseError firebaseError, boolean committed, DataSnapshot currentData)
                {
                    if (firebaseError != null)
                        MyLog.addToErrorLog("Firebase counter increment failed.");
                    else
                        MyLog.addToErrorLog("Firebase counter increment succeeded.");
                }
            });
        } 
        catch (Exception ex)
        {
            try 
            {
                MyFirebaseMessenger.getUnreadCountsDatabase().child(selectedMessengerUserModel.userKey).child(MyApp.userName).addListenerForSingleValueEvent(new ValueEventListener() 
                {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) 
                    {
                        try
                        {
                            MyFirebaseMessenger.getUnreadCountsDatabase().child(selectedMessengerUserModel.userKey).child(MyApp.userName).removeEventListener(this);

                            int unreadCount = 1;
                            
                            if (snapshot.getValue() != null)
                                unreadCount = cl.getInt(snapshot.getValue().toString()) + 1;

                            MyFirebaseMessenger.getUnreadCountsDatabase().child(selectedMessengerUserModel.userKey).child(MyApp.userName).setValue(unreadCount);
                        }
                        catch (Exception ex)
                        {
                            MyDialogs.showAlert(ex);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) 
                    {
                        MyDialogs.showAlert("BUG:" + databaseError.toString());
                    }
                });
            } 
            catch (Exception ex2)
            {
                MyDialogs.showAlert(ex2);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent)
    {
        try
        {
            switch (touchEvent.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                {
                    if (viewFlipper != null)
                        viewFlipperLastX = touchEvent.getX();

                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    if (viewFlipper != null)
                    {
                        float currentX = touchEvent.getX();

                        if (viewFlipperLastX < currentX)
                        {
                            if (viewFlipper.getDisplayedChild() == 0)
                                break;

                            viewFlipper.setInAnimation(this, R.anim.in_from_left);
                            viewFlipper.setOutAnimation(this, R.anim.out_to_right);
                            viewFlipper.showNext();
                        }

                        if (viewFlipperLastX > currentX)
                        {
                            if (viewFlipper.getDisplayedChild() != 1)
                            {
                                viewFlipper.setInAnimation(this, R.anim.in_from_right);
                                viewFlipper.setOutAnimation(this, R.anim.out_to_left);
                                viewFlipper.showPrevious();
                            }
                        }
                    }

                    break;
                }
            }
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);

            // Back from the login started by onCreate; the list fills once a user is stored
            if (requestCode == 10 && MyAppCore.getBoolean("isExistUsersLoginValues", false))
            {
                openForStoredUser();
            }

            if (requestCode == 1 && resultCode == RESULT_OK)
            {
                // A camera that wrote the photo to the output file may return no picture in data
                if (data != null && data.getExtras() != null && data.getExtras().get("data") != null)
                {
                    Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");

                    uploadToFirebase(imageBitmap);
                }
                else
                {
                    ImageLibrary.checkRotationAndFixAlsoCompress(new File(mCurrentPhotoPath));
                    Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(new File(mCurrentPhotoPath)));

                    uploadToFirebase(imageBitmap);
                }
            }

            if (requestCode == 2 && resultCode == RESULT_OK)
            {
                Uri imageUri = data.getData();
                Bitmap imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                uploadToFirebase(imageBitmap);
            }
        }
        catch (Exception ex)
        {
            MyDialogs.showAlert(ex);
        }
    }
}
