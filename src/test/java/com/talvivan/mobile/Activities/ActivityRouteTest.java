/*
 * Checks the route screen: its list of today's customers, the sort by name, the per-customer
 * action chooser, the options menu, and the way a customer created from the route comes back into
 * the list. openRoute logs in as demo and starts the screen with the intent returned by that
 * login. setFix gives the location manager a GPS fix for flows that read the device location.
 * Started activities are not run; the tests read the intents from the shadow, and when a result is
 * needed they build the target screen and pass its result back by hand.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Visit;
import com.talvivan.mobile.Promoter.ActivityPromoterCustomer;
import com.talvivan.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class ActivityRouteTest extends AppTest {

    /**
     * The intent from loginAsDemo is the one the login screen would send, so the route opens with
     * the same extras.
     */
    private ActivityRoute openRoute() throws InterruptedException {
        Intent intent = loginAsDemo();
        return Robolectric.buildActivity(ActivityRoute.class, intent).setup().get();
    }

    private static void setFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(32.86);
        // The fix is stamped with the current time, so any age check made on the last known
        // location sees a fresh reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The names the list's rows show, read through the list's adapter as it draws them. */
    private static List<String> shownNames(ActivityRoute _route) {
        ListView lv = _route.findViewById(R.id.lvCustomers);
        List<String> names = new ArrayList<>();
        // Each row is inflated from a null convertView, which reads the adapter's current order
        // without a layout pass.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvCustomerName)).getText().toString());
        return names;
    }

    @Test
    public void routeListsTodaysCustomersInChosenOrder() throws Exception {
        ActivityRoute route = openRoute();
        // The first order is the one the route gives, not an alphabetical one.
        assertEquals(List.of("Kizilay Auto Service", "Ulus Lubricants Shop", "Kecioren Fleet Garage"), shownNames(route));

        route.btnSortByNameClick(null);
        assertEquals(List.of("Kecioren Fleet Garage", "Kizilay Auto Service", "Ulus Lubricants Shop"), shownNames(route));
    }

    @Test
    public void choosingCustomerScreenOpensItWithCustomerCode() throws Exception {
        ActivityRoute route = openRoute();
        ListView lv = route.findViewById(R.id.lvCustomers);
        // Position 1 is the customer with code C002; the click opens the action chooser instead of
        // starting a screen.
        lv.performItemClick(null, 1, 1);
        shadowOf(latestAlert()).clickOnItem(1);

        // The collection screen is started for a result, and isInRoute tells it that it was opened
        // from the route.
        ShadowActivity.IntentForResult started = shadowOf(route).getNextStartedActivityForResult();
        assertEquals(ActivityCollection.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("C002", started.intent.getStringExtra("customerCode"));
        assertTrue(started.intent.getBooleanExtra("isInRoute", false));
    }

    @Test
    public void customerWithoutSurveyIsToldSoInsteadOfOpeningAnEmptySurvey() throws Exception {
        ActivityRoute route = openRoute();
        ((ListView) route.findViewById(R.id.lvCustomers)).performItemClick(null, 2, 2);
        // Chooser entry 4 starts nothing for this customer and only shows an alert.
        shadowOf(latestAlert()).clickOnItem(4);
        assertNull(shadowOf(route).getNextStartedActivity());
        assertEquals(route.getString(R.string.route_no_survey), alertMessage());
    }

    @Test
    public void newPromoterCustomerEntryOpensTheFormWithItsVisitStarted() throws Exception {
        setFix();
        ActivityRoute route = openRoute();
        route.onOptionsItemSelected(new RoboMenuItem(R.id.menu_new_promoter_customer));
        Intent started = shadowOf(route).getNextStartedActivity();
        // The flag is true only because setFix supplied a location before the menu item was
        // chosen.
        assertTrue(started.getBooleanExtra("isAtCustomerLocation", false));

        Robolectric.buildActivity(ActivityPromoterCustomer.class, started).setup();
        // Building the promoter form starts a visit under the temporary code newCustomerCodeTemp,
        // and it stays unfinished until the customer is saved.
        assertEquals(1, Visit.getUnFinishedVisits("newCustomerCodeTemp").size());
    }

    @Test
    public void menuItemsOpenTheirTargetOnce() throws Exception {
        ActivityRoute route = openRoute();
        route.onOptionsItemSelected(new RoboMenuItem(R.id.menu_daily_report));
        Intent report = shadowOf(route).getNextStartedActivity();
        assertEquals(ActivityReport.class.getName(), report.getComponent().getClassName());
        assertEquals("dailyReport", report.getStringExtra("type"));

        // Counts the dialogs before the menu action so the check sees exactly one new dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        route.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about_us));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newCustomerCreatedFromRouteJoinsListAfterRoute() throws Exception {
        // Saving reads the device's fix, and waits five seconds when there is none.
        setFix();
        ActivityRoute route = openRoute();
        route.btnNewCustomerClick(null);
        // The create screen is started for a result, and that result is what adds the new customer
        // to the route.
        ShadowActivity.IntentForResult started = shadowOf(route).getNextStartedActivityForResult();

        ActivityCreateCustomer create = Robolectric.buildActivity(ActivityCreateCustomer.class, started.intent).setup().get();
        ((EditText) create.findViewById(R.id.etCustomerName)).setText("Yenimahalle Oil Point");
        ((EditText) create.findViewById(R.id.etCustomerAddress)).setText("Ivedik Cd. 5");
        ((EditText) create.findViewById(R.id.etMailAddress)).setText("info@example.com");
        ((EditText) create.findViewById(R.id.etMobilePhone)).setText("+90 532 000 0000");
        create.btnSaveClick(null);
        // The negative button closes the post-save question without choosing its other action, and
        // the create screen keeps its result.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Sends the create screen's result code and intent back to the route through
        // onActivityResult, as the framework would after the create screen closes.
        shadowOf(route).receiveResult(started.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());

        // The new customer is added after the route's existing customers, not sorted in among
        // them.
        assertEquals(List.of("Kizilay Auto Service", "Ulus Lubricants Shop", "Kecioren Fleet Garage", "Yenimahalle Oil Point"), shownNames(route));
    }
}
