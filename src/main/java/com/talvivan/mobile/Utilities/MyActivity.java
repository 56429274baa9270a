package com.talvivan.mobile.Utilities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Firebase.MyFirebaseMessenger;
import com.jalvibex.core.Models.MessengerLastLocationModel;
import com.jalvibex.core.UICore.MyActivityCore;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyListeners;
import com.jalvibex.core.UICore.MyOnSwipeTouchListener;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.Activities.ActivityMap;
import com.talvivan.mobile.Activities.ActivityMessenger;
import com.talvivan.mobile.Activities.ActivityNotification;
import com.talvivan.mobile.Activities.ActivityPrinter;
import com.talvivan.mobile.Activities.ActivityRoute;
import com.talvivan.mobile.Activities.ActivitySetting;
import com.talvivan.mobile.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base screen for the app: pads content for the system bars, wires the header menu and the
 * swipeable side button bars, handles the shared option items and posts location records to
 * Firebase.
 */
public class MyActivity extends MyActivityCore {

    /**
     * An empty pathOfToCore means checkConfigs has not filled the statics in this process, so the
     * app is initialised before the core activity setup runs.
     */
    protected void onCreate(Bundle savedInstanceState) {

        try {
            if (MyApp.pathOfToCore.isEmpty()) {
                MyApp.initApp(false);
            }

            super.onCreate(savedInstanceState);

            // A tapped notification reopens the screen it was posted from; it is routed on here
            checkReadNotifications();

            // The insets are returned unchanged, so child views can still react to them.
            getWindow().getDecorView().setOnApplyWindowInsetsListener((View v, WindowInsets insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                if (systemBars == null) {
                    throw new AssertionError();
                }
                // Keep the content clear of the system bars
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });

            this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(this.getApplicationContext());

            // Offline shows an alert only. When both counts are above zero, a popup offers both
            // screens. With only messages it opens the messenger. Otherwise it opens
            // notifications, including when both counts are zero.
            notificationIconOnClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!MyAppCore.isFirebaseConnectionAlive) {
                        MyDialogs.showAlert(R.string.you_are_working_offline);
                        return;
                    }

                    if (MyAppCore.getUnreadNotificationCount() > 0 && MyAppCore.getUnreadMessageCount() > 0) {

                        PopupMenu popup = new PopupMenu(me, v);
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.alert_notification, popup.getMenu());

                        // Items 0 and 1 are addressed by position, so they must stay in this order
                        // in the alert_notification menu.
                        popup.getMenu().getItem(0).setTitle(cl.getStrByID(R.string.unread_notification_count, MyAppCore.getUnreadNotificationCount()));

                        popup.getMenu().getItem(1).setTitle(cl.getStrByID(R.string.unread_message_count, MyAppCore.getUnreadMessageCount()));

                        popup.setGravity(Gravity.END);
                        popup.show();

                        // Popup choices go through onOptionsItemSelected, so their item ids must
                        // match the ids handled there.
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                return onOptionsItemSelected(item);
                            }
                        });

                    } else if (MyAppCore.getUnreadMessageCount() > 0) {
                        openMessengerActivity();
                    } else {
                        openNotificationActivity();
                    }
                }
            };

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * The theme and listeners are applied after super.setContentView, because they look up views
     * that exist only once the layout is inflated.
     */
    public void setContentView(int _layoutResID) {
        try {
            super.setContentView(_layoutResID);

            setTheme();

            // Swiping a side button bar shrinks it to its content or widens it to the standard width
            LinearLayout llLeftButtonBar = (LinearLayout) findViewById(R.id.llLeftButtonBar);
            if (llLeftButtonBar != null) {

                // Both listeners given for a bar behave the same. On the left bar a right swipe
                // shrinks it to its content and a left swipe sets the standard width.
                MyListeners.setOnTouchListener(llLeftButtonBar, new MyOnSwipeTouchListener(this) {
                    @Override
                    public void onSwipeRight() {
                        MyUI.setSize(llLeftButtonBar, WindowManager.LayoutParams.WRAP_CONTENT, null);
                    }

                    @Override
                    public void onSwipeLeft() {
                        MyUI.setSize(llLeftButtonBar, cl.getDimenByID(R.dimen.buttonBarWidth), null);
                    }

                }, new MyOnSwipeTouchListener(this) {
                    @Override
                    public void onSwipeRight() {
                        MyUI.setSize(llLeftButtonBar, WindowManager.LayoutParams.WRAP_CONTENT, null);
                    }

                    @Override
                    public void onSwipeLeft() {
                        MyUI.setSize(llLeftButtonBar, cl.getDimenByID(R.dimen.buttonBarWidth), null);
                    }
                });
            }

            LinearLayout llRightButtonBar = (LinearLayout) findViewById(R.id.llRightButtonBar);
            if (llRightButtonBar != null) {

                // The right bar is the mirror image: a right swipe sets the standard width and a
                // left swipe shrinks it to its content.
                MyListeners.setOnTouchListener(llRightButtonBar, new MyOnSwipeTouchListener(this) {
                    @Override
                    public void onSwipeRight() {
                        MyUI.setSize(llRightButtonBar, cl.getDimenByID(R.dimen.buttonBarWidth), null);
                    }

                    @Override
                    public void onSwipeLeft() {
                        MyUI.setSize(llRightButtonBar, WindowManager.LayoutParams.WRAP_CONTENT, null);
                    }

                }, new MyOnSwipeTouchListener(this) {
                    @Override
                    public void onSwipeRight() {
                        MyUI.setSize(llRightButtonBar, cl.getDimenByID(R.dimen.buttonBarWidth), null);
                    }

                    @Override
                    public void onSwipeLeft() {
                        MyUI.setSize(llRightButtonBar, WindowManager.LayoutParams.WRAP_CONTENT, null);
                    }
                });
            }


            // Keep the soft keyboard hidden when the screen opens
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Without a header view the title menu is skipped, but the layout, theme and swipe bars are
     * still set by the one-argument overload.
     */
    public void setContentView(int _layoutResID, final int _menuID) {
        try {
            setContentView(_layoutResID);

            final View myLayout = findViewById(R.id.header);
            if (myLayout == null) {
                return;
            }

            //Set menu to Title of header
            final TextView tvTitle = (TextView) myLayout.findViewById(R.id.tvTitle);
            if (tvTitle != null) {
                tvTitle.setClickable(true);
                tvTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A tap refreshes the header texts before showing the menu, while a
                            // long press shows it as it stands.
                            generateHeaderTexts();
                            MyDialogs.showPopupMenu(v, _menuID);
                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }
                    }
                });
                tvTitle.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        try {
                            MyDialogs.showPopupMenu(v, _menuID);
                        } catch (Exception ex) {
                            MyDialogs.showAlert(ex);
                        }

                        // Returning true consumes the long press, so the click listener does not
                        // fire as well.
                        return true;
                    }
                });
            }

        } catch (Exception ex) {

            MyDialogs.showAlert(ex);
        }
    }

    /**
     * Hook for subclasses to rebuild header texts before the title menu opens. It does nothing
     * here.
     */
    protected void generateHeaderTexts() {

    }

    /**
     * A custom logo from the hidden app folder is used only after first setup has completed and
     * the file exists. Otherwise the main icon is shown. Layouts without the view are left alone.
     */
    protected void setTheme() {
        FileUtilities fu = new FileUtilities();
        ImageView imageHeaderLogo = (ImageView) findViewById(R.id.iv_header_logo);
        if (imageHeaderLogo != null && MyAppCore.getBoolean("firstSetupIsCompleted", false) && fu.isExist(MyAppCore.pathOfHiddenApp + File.separator + "header_logo.png")) {
            imageHeaderLogo.setImageURI(Uri.fromFile(new File(MyAppCore.pathOfHiddenApp + File.separator + "header_logo.png")));
        } else if (imageHeaderLogo != null) {
            imageHeaderLogo.setImageResource(R.drawable.main_icon);
        }

        ImageView imageLoginLogo = (ImageView) findViewById(R.id.iv_login_logo);
        if (imageLoginLogo != null && MyAppCore.getBoolean("firstSetupIsCompleted", false) && fu.isExist(MyAppCore.pathOfHiddenApp + File.separator + "login_logo.png")) {
            imageLoginLogo.setImageURI(Uri.fromFile(new File(MyAppCore.pathOfHiddenApp + File.separator + "login_logo.png")));
        } else if (imageLoginLogo != null) {
            imageLoginLogo.setImageResource(R.drawable.main_icon);
        }
    }

    /**
     * Items handled here return true; any other item goes to the base class once, and its result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            if (item.getItemId() == R.id.menu_setting) {
                startActivity(new Intent(getBaseContext(), ActivitySetting.class));

            } else if (item.getItemId() == R.id.menu_printer_setting) {
                startActivity(new Intent(getBaseContext(), ActivityPrinter.class));

            } else if (item.getItemId() == R.id.menu_notifications) {
                openNotificationActivity();

            } else if (item.getItemId() == R.id.menu_main_app) {
                // If more than 45 minutes have run, checkRunTime sends the user to login instead,
                // and the route screen is not opened.
                if (MyApp.checkRunTime()) {
                    startActivity(new Intent(getBaseContext(), ActivityRoute.class));
                }
            } else if (item.getItemId() == R.id.menu_messenger) {
                openMessengerActivity();

            } else if (item.getItemId() == R.id.check_location) {
                // A null location makes the getters below throw, and the catch shows that as an
                // alert.
                Location currentLocation = MyLocation.getLastKnownLocation();
                Intent myIntent = new Intent(getBaseContext(), ActivityMap.class);
                myIntent.putExtra("mapTitle", cl.getStrByID(R.string.your_current_location_according_to_us));
                myIntent.putExtra("pointNotes", cl.getStrByID(R.string.please_be_sure_you_are_pointing_at_your_current_real_location));
                // coordinateX carries latitude and coordinateY carries longitude.
                myIntent.putExtra("coordinateX", currentLocation.getLatitude());
                myIntent.putExtra("coordinateY", currentLocation.getLongitude());
                myIntent.putExtra("mapType", "myLocation");
                startActivity(myIntent);

            } else if (item.getItemId() == R.id.menu_check_new_version) {
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
                Date date = new Date();
                // Mark the last version check as yesterday so a new check is done on restart.
                MyAppCore.putInt("lastNewVersionCheckDay", Integer.parseInt(dayFormat.format(date)) - 1);
                MyAppCore.commit();

                Intent i = new Intent(me.getBaseContext(), ActivityLogin.class);
                // If the login screen is already in the task, the screens above it are closed and
                // it comes to the front.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                me.startActivity(i);
            } else if (item.getItemId() == R.id.menu_show_route_customers_on_map) {
                Intent myIntentRouteMap = new Intent(getBaseContext(), ActivityMap.class);
                myIntentRouteMap.putExtra("mapTitle", cl.getStrByID(R.string.your_route_customers));
                myIntentRouteMap.putExtra("mapType", "routeCustomers");
                startActivity(myIntentRouteMap);

            } else if (item.getItemId() == R.id.menu_show_all_customers_on_map) {
                Intent myIntentAllMap = new Intent(getBaseContext(), ActivityMap.class);
                myIntentAllMap.putExtra("mapTitle", cl.getStrByID(R.string.your_all_customers));
                myIntentAllMap.putExtra("mapType", "allCustomers");
                startActivity(myIntentAllMap);

            } else {
                return super.onOptionsItemSelected(item);
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }

        return true;
    }

    /**
     * Reads the intent of the app's current activity, not necessarily this one. When it holds a
     * notificationKey, the notification screen opens and this screen is finished.
     */
    public void checkReadNotifications() {
        try {
            String notificationKey = MyAppCore.getActivity().getIntent().getStringExtra("notificationKey");

            if (notificationKey != null) {
                openNotificationActivity();
                finish();
            }

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The shared SQLite connection is closed every time a screen is paused, and again on stop.
        SQLiteLibrary.closeConnection();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SQLiteLibrary.closeConnection();
    }


    //Location issues
    FusedLocationProviderClient fusedLocationClient;

    /**
     * Returns null when neither location permission is granted. The location task is waited for,
     * so this must run off the main thread, as the location timer calls it; a failed task gives
     * null.
     */
    public Location getLastLocation() {

        Location myLastLocation = null;

        try {
            if (ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(me, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;

            } else {
                myLastLocation = Tasks.await(fusedLocationClient.getLastLocation());
            }
        } catch (Exception ignored) {
        }

        return myLastLocation;
    }

    public void setLastLocationToFirebase(String _title, String _actionKey) {
        setLastLocationToFirebase(_title, _actionKey, getLastLocation());
    }

    /**
     * Without a location, an "auto" record is relabelled as unknown. Any other key keeps its title
     * and is sent without coordinates. A null action key throws here and ends in the alert.
     */
    public void setLastLocationToFirebase(String _title, String _actionKey, Location _myLocation) {
        try {

            MessengerLastLocationModel m = new MessengerLastLocationModel();
            m.actionKey = _actionKey;
            m.title = _title;
            m.actionTime = cl.getCurrentDateTimeLong();

            if (_myLocation != null) {
                m.latitude = _myLocation.getLatitude();
                m.longitude = _myLocation.getLongitude();
                m.altitude = _myLocation.getAltitude();
                m.accuracy = _myLocation.getAccuracy();
                m.locationTime = _myLocation.getTime();

            } else if (m.actionKey.equals("auto")) {
                m.actionKey = "unknown";
                m.title = cl.getStrByID(R.string.unknown_location);
            }

            DatabaseReference newRef = MyFirebaseMessenger.getLastLocationsOfMineDatabase();
            // setValue replaces the whole node, so the server timestamp is written after it;
            // written first it would be wiped.
            newRef.setValue(m);
            newRef.child("time").setValue(ServerValue.TIMESTAMP);

            // The latest-location node is overwritten each time, while push adds a new child under
            // today's map items, so each call keeps a history entry.
            DatabaseReference mapItemsRef = MyFirebaseMessenger.getMapItemsOfMineTodayDatabase().push();
            mapItemsRef.setValue(m);
            mapItemsRef.child("time").setValue(ServerValue.TIMESTAMP);

        } catch (Exception ex) {
            MyDialogs.showAlert(ex);
        }
    }

    /**
     * The screen is not started when it is already the current activity, so repeated taps do not
     * stack copies.
     */
    public void openNotificationActivity() {
        if (MyApp.getActivity() == null || !ActivityNotification.class.equals(MyApp.getActivity().getClass()))
            startActivity(new Intent(getBaseContext(), ActivityNotification.class));
    }

    public void openMessengerActivity() {

        if (MyApp.getActivity() == null || !ActivityMessenger.class.equals(MyApp.getActivity().getClass())) {
            startActivity(new Intent(getBaseContext(), ActivityMessenger.class));
        }
    }
}
