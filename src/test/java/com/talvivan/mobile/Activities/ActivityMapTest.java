/*
 * Tests the map screen as opened from the route menu and from the promoter customer form, reading
 * markers, camera and header from the fake GoogleMap. MyLocation's static state is cleared before
 * each test. A GPS fix is placed on the shadow LocationManager so that "check location" has
 * something to show. The tests cover route customers as markers in order, the user's own marker
 * following a new fix, location restarting after the aiding data is deleted, and a single customer
 * point closed with OK.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvibex.core.Core.MyLocation;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Promoter.ActivityPromoterCustomer;
import com.talvivan.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ActivityMapTest extends AppTest {

    /** MyLocation keeps its state in static fields, which would carry over from other tests. */
    @Before
    public void resetLocation() {
        // Clearing the last fix, the manager and the active flag makes each test start with no
        // location running.
        MyLocation.lastKnownLocation = null;
        MyLocation.locManager = null;
        MyLocation.isActive = false;
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** A GPS fix the device already has, as the "my location" menu item needs. */
    private static Location deviceFix() {
        // Accuracy 12.7 is chosen to show the header truncating to whole metres: it reads
        // "Accuracy:12M)", not 13.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.93);
        fix.setLongitude(32.86);
        fix.setAccuracy(12.7f);
        fix.setTime(System.currentTimeMillis());
        // Set as the GPS provider's last known location, so the screen has a fix without waiting
        // for an update.
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    /** The map screen a route-screen menu item opens, with its map ready. */
    private ActivityController<ActivityMap> openMapFromRouteMenu(int _menuItemID) throws Exception {
        ActivityRoute route = Robolectric.buildActivity(ActivityRoute.class, loginAsDemo()).setup().get();
        route.onOptionsItemSelected(new RoboMenuItem(_menuItemID));
        // The route only records the intent; the map screen is built from it, and idle() lets the
        // map-ready callback add the markers.
        ActivityController<ActivityMap> map = Robolectric.buildActivity(ActivityMap.class, shadowOf(route).getNextStartedActivity()).setup();
        idle();
        return map;
    }

    private static GoogleMap mapOf(ActivityMap _screen) {
        return ((MapFragment) _screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    private static String header(ActivityMap _screen) {
        return ((TextView) _screen.findViewById(R.id.tvTitle)).getText().toString();
    }

    /** The location permission is the one the launcher asked for, which the user allowed. */
    @Test
    public void routeCustomersGetOneMarkerEachAndCameraOnFirst() throws Exception {
        GoogleMap map = mapOf(openMapFromRouteMenu(R.id.menu_show_route_customers_on_map).get());
        List<String> titles = new ArrayList<>();
        for (MarkerOptions marker : map.getMarkers()) titles.add(marker.getTitle());
        // Markers come in route order, one per customer, titled with the customer name.
        assertEquals(List.of("Kizilay Auto Service", "Ulus Lubricants Shop", "Kecioren Fleet Garage"), titles);
        // The app reads coordinates as text from a REAL column, which keeps six significant digits.
        assertEquals(39.92077, map.getCameraPosition().target.latitude, 1e-3);
        assertEquals(32.85411, map.getCameraPosition().target.longitude, 1e-3);
    }

    @Test
    public void myLocationShowsFixInHeaderOnCheckAgain() throws Exception {
        Location fix = deviceFix();
        ActivityController<ActivityMap> controller = openMapFromRouteMenu(R.id.check_location);
        ActivityMap screen = controller.get();
        // The first marker sits exactly on the device fix.
        assertEquals(new LatLng(39.93, 32.86), mapOf(screen).getMarkers().get(0).getPosition());

        // The user has moved; the same marker follows
        Location moved = new Location(fix);
        moved.setLatitude(39.95);
        moved.setLongitude(32.80);
        // The moved fix is delivered as a location update. Check Again then redraws from it, so
        // the marker count stays 1 and its position changes.
        shadowOf(locationManager()).simulateLocation(moved);
        idle();
        screen.btnCheckAgainClick(null);
        assertTrue(header(screen), header(screen).contains("GPS("));
        assertTrue(header(screen), header(screen).endsWith("Accuracy:12M)"));
        assertEquals(1, mapOf(screen).getMarkers().size());
        assertEquals(new LatLng(39.95, 32.80), mapOf(screen).getMarkers().get(0).getPosition());

        // Pausing stops location work without raising any alert.
        controller.pause();
        assertNull(alertMessage());
    }

    @Test
    public void deletingAidingDataRestartsLocationHalfASecondLater() throws Exception {
        deviceFix();
        ActivityMap screen = openMapFromRouteMenu(R.id.check_location).get();
        // Deleting the aiding data removes every location listener at once.
        screen.btnDeleteAidingDataClick(null);
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());

        // Advancing the main looper 500 ms runs the posted restart, which registers listeners
        // again.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void customerPointFromPromoterFormAndOkCloses() throws Exception {
        loginAsDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPromoterCustomer.class);
        // Customer "C002" is the one opened; its position, address snippet and name in the header
        // are checked below.
        intent.putExtra("customerCode", "C002");
        ActivityPromoterCustomer promoter = Robolectric.buildActivity(ActivityPromoterCustomer.class, intent).setup().get();
        promoter.btnOpenInMapClick(null);
        // The promoter form starts the map for a result, so the intent is taken from the
        // for-result queue.
        ActivityMap screen = Robolectric.buildActivity(ActivityMap.class, shadowOf(promoter).getNextStartedActivityForResult().intent).setup().get();
        idle();

        MarkerOptions marker = mapOf(screen).getMarkers().get(0);
        assertEquals(39.94150, marker.getPosition().latitude, 1e-3);
        assertEquals("Anafartalar Cd. 12, Ulus", marker.getSnippet());
        assertTrue(header(screen), header(screen).contains("Ulus Lubricants Shop"));

        screen.btnOKClick(null);
        assertTrue(screen.isFinishing());
    }
}
