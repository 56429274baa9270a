/*
 * Tests the sales manager's live order screens against the company server after a manager login.
 * The list screen shows the server's offers below a header row and can be narrowed by search, sort
 * and a filter dialog. A tap opens the details screen with that row's offer code, so each check
 * confirms that taps follow what is shown. Other tests cover titles without a location, the
 * refresh timer each screen starts and stops, forgetting credentials, and approving or declining
 * an offer, whose status is read back from the server.
 */
package com.talvivan.mobile.SalesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.Models.MyData;
import com.talvivan.mobile.Activities.ActivityLogin;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ActivityLiveOrdersTest extends AppTest {

    @Before
    public void loginAsManager() throws Exception {
        Location here = new Location("gps");
        // The location gets a current time but no coordinates.
        here.setTime(System.currentTimeMillis());
        MyLocation.lastKnownLocation = here;
        assertNotNull("login failed: " + alertMessage(), login("manager", "1234"));
    }

    @After
    public void forgetLocation() {
        MyLocation.lastKnownLocation = null;
    }

    private static ActivityLiveOrders openList() {
        return Robolectric.buildActivity(ActivityLiveOrders.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLiveOrders.class)).setup().get();
    }

    private static ActivityLiveOrderDetails openDetails(String _offerCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLiveOrderDetails.class);
        intent.putExtra("offerCode", _offerCode);
        return Robolectric.buildActivity(ActivityLiveOrderDetails.class, intent).setup().get();
    }

    /** The customer names of the rows shown after the header, as the rows draw them. */
    private static List<String> shownCustomers(Activity _list) {
        ListView lv = _list.findViewById(R.id.lvOffers);
        List<String> names = new ArrayList<>();
        // Starts at 1 to skip the header row at position 0; column3 holds the customer name.
        for (int i = 1; i < lv.getAdapter().getCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.column3)).getText().toString());
        return names;
    }

    /** Taps a row and returns the offer code the details screen is opened with. */
    private static String openedOfferCode(ActivityLiveOrders _list, int _row) {
        ListView lv = _list.findViewById(R.id.lvOffers);
        // The position is the adapter position, so row 1 is the first offer under the header.
        lv.performItemClick(null, _row, _row);
        Intent started = shadowOf(_list).getNextStartedActivity();
        assertEquals(ActivityLiveOrderDetails.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("offerCode");
    }

    @Test
    public void listShowsServerOffersAndSearchOpensTheShownOne() {
        ActivityLiveOrders list = openList();
        List<String> all = List.of("Kizilay Auto Service", "Kadikoy Motor Market", "Ulus Lubricants Shop",
                "Kecioren Fleet Garage", "Batikent Car Care");
        assertEquals(all, shownCustomers(list));
        // Opening offers the missing shared files.
        assertTrue(alertMessage(), alertMessage().startsWith(list.getString(R.string.there_are_file_to_download, 2)));

        ((SearchView) list.findViewById(R.id.svSearch)).setQuery("Kecioren", false);
        assertEquals(List.of("Kecioren Fleet Garage"), shownCustomers(list));
        // Row 1 after filtering opens the filtered offer, not the offer first in the full list.
        assertEquals("OF-1003", openedOfferCode(list, 1));

        // The customer code is searched too.
        ((SearchView) list.findViewById(R.id.svSearch)).setQuery("C004", false);
        assertEquals(List.of("Batikent Car Care"), shownCustomers(list));

        // Refresh reloads the offers, and the full list comes back.
        list.btnRefreshOfferDataClick(null);
        assertEquals(all, shownCustomers(list));
    }

    @Test
    public void sortByNameOrdersRowsAndTapsFollowTheOrder() {
        ActivityLiveOrders list = openList();
        // A menu item with the sort ID is passed straight to the handler.
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_by_name));
        assertEquals(List.of("Batikent Car Care", "Kadikoy Motor Market", "Kecioren Fleet Garage",
                "Kizilay Auto Service", "Ulus Lubricants Shop"), shownCustomers(list));
        // Row 1 opens the offer of the first name in sorted order, Batikent Car Care.
        assertEquals("OF-1004", openedOfferCode(list, 1));
    }

    @Test
    public void filterBySalesExecutiveAndDateOpensTheFilteredOffer() {
        ActivityLiveOrders list = openList();
        ((SearchView) list.findViewById(R.id.svSearch)).setQuery("Kadikoy", false);
        list.btnFilterClick(null);
        LinearLayout dialogView = (LinearLayout) shadowOf(latestAlert()).getView();
        // The filter dialog's view holds the sales executive spinner, the date picker and a button
        // row, in that order.
        Spinner spSalesExecutive = (Spinner) dialogView.getChildAt(0);
        for (int i = 0; i < spSalesExecutive.getCount(); i++)
            if (((MyData) spSalesExecutive.getItemAtPosition(i)).key.equals("SE02"))
                spSalesExecutive.setSelection(i);
        ((DatePicker) dialogView.getChildAt(1)).updateDate(2025, 2, 5);
        ((LinearLayout) dialogView.getChildAt(2)).getChildAt(2).performClick();

        assertEquals(List.of("Kadikoy Motor Market"), shownCustomers(list));
        assertEquals("OF-1005", openedOfferCode(list, 1));
    }

    @Test
    public void withoutLocationTheTitlesStillNameTheUser() {
        // Cleared after the login so both screens open without a location.
        MyLocation.lastKnownLocation = null;
        for (Activity screen : List.of(openList(), openDetails("OF-1002"))) {
            String title = ((TextView) screen.findViewById(R.id.tvTitle)).getText().toString();
            // The title still begins with the user's name and then carries the location message.
            assertTrue(title, title.startsWith("Murat Kaya / "));
            assertTrue(title, title.contains(screen.getString(R.string.location_is_not_determined_please_check_your_location)));
        }
    }

    @Test
    public void closedScreensStopTheirRefreshTimers() throws Exception {
        // The threads alive before the screens open, so that only the timers they start are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLiveOrderDetails.class);
        intent.putExtra("offerCode", "OF-1002");
        ActivityController<ActivityLiveOrders> list = Robolectric.buildActivity(ActivityLiveOrders.class).setup();
        ActivityController<ActivityLiveOrderDetails> details = Robolectric.buildActivity(ActivityLiveOrderDetails.class, intent).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
        // One timer per screen.
        assertEquals(2, timers.size());

        list.destroy();
        details.destroy();
        for (Thread t : timers) {
            // A destroyed screen must cancel its timer; join waits up to 2 seconds for each thread
            // to end.
            t.join(2000);
            assertFalse(t.getName() + " still runs", t.isAlive());
        }
    }

    @Test
    public void forgettingCredentialsWipesSettingsAndDatabase() {
        ActivityLiveOrders list = openList();
        File db = new File(MyApp.pathOfHiddenApp, "CompressedDB.sqlite");
        // Login downloaded the database into the hidden app folder.
        assertTrue(db.exists());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_forget_user_credentials));
        // The positive button confirms the wipe.
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(MyAppCore.getBoolean("isExistUsersLoginValues", false));
        assertEquals("", MyAppCore.getString("userName", ""));
        assertFalse(db.exists());
        assertTrue(list.isFinishing());
        // The user is sent back to the login screen.
        assertEquals(ActivityLogin.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsShowOfferAndApprovalIsStoredOnServer() throws Exception {
        ActivityLiveOrderDetails details = openDetails("OF-1002");
        assertEquals("Ulus Lubricants Shop", ((TextView) details.findViewById(R.id.tvCustomerName)).getText().toString());
        assertEquals(3, ((ListView) details.findViewById(R.id.lvOfferDetails)).getAdapter().getCount());
        // The general total only needs to contain a digit, whatever its format.
        assertTrue(((TextView) details.findViewById(R.id.tvGeneralTotal)).getText().toString().matches(".*\\d.*"));

        details.btnAcceptOfferClick(null);
        // The server already holds the new status when the click returns, with no looper idling in
        // between.
        assertEquals("approve", server.offerStatus("OF-1002"));
        // Four seconds of main-looper time let the delayed steps after approval run: the buttons
        // hide and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, details.findViewById(R.id.llRightButtonBar).getVisibility());
        assertTrue(details.isFinishing());
    }

    @Test
    public void refusedStatusChangeKeepsOfferAndScreen() throws Exception {
        ActivityLiveOrderDetails details = openDetails("OF-1004");
        details.btnDeclineOfferClick(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // OF-1004 is already approved on the server, which refuses the decline and keeps its
        // status.
        assertEquals("approve", server.offerStatus("OF-1004"));
        assertTrue(alertMessage(), alertMessage().contains("already"));
        // After a refusal the buttons stay visible and the screen stays open.
        assertEquals(View.VISIBLE, details.findViewById(R.id.llRightButtonBar).getVisibility());
        assertFalse(details.isFinishing());
    }
}
