/*
 * Shows a Google map in one of three modes, chosen by the "mapType" intent extra. "myLocation"
 * shows the device's own position together with GPS tools, "routeCustomers" and "allCustomers"
 * show customer markers, and any other value shows one point passed in the intent. onCreate reads
 * the extras, shows or hides the GPS buttons and panels, writes the header and asks the map
 * fragment for its map. onMapReady stores that map in a field and then calls populateMapPoints, so
 * every method that draws on the map field depends on that callback having already run. MyLocation
 * updates start in onResume and stop in onPause and onDestroy, and the GPS buttons send extra
 * commands through MyLocation before recentring the single marker kept by setMarkerOption.
 */
package com.talvivan.mobile.Activities;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalvibex.core.Core.MyLocation;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.Customer;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityMap extends MyActivity implements OnMapReadyCallback {
    /**
     * mapType picks the mode by exact string match, and mapTitle is shown in the header and used
     * as the single marker's title.
     */
    String mapType, mapTitle;
    /**
     * Stays null until onMapReady assigns it, so marker and camera calls made before the map is
     * ready would fail.
     */
    GoogleMap map;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_map);
            Intent i = getIntent();
            mapType = cl.getStr(i.getStringExtra("mapType"));
            mapTitle = i.getStringExtra("mapTitle");
            // A missing title falls back to the "please check your location" text, which the
            // single-point header and marker then use.
            if(mapTitle == null) {
                mapTitle = cl.getStrByID(R.string.please_check_your_location);
            }
            if (mapType.equals("myLocation")) {
                MyUI.setVisibility(R.id.btnCheckAgain, View.VISIBLE);
                MyUI.setVisibility(R.id.btnForceInjection, View.VISIBLE);
                MyUI.setVisibility(R.id.btnDeleteAidingData, View.VISIBLE);
                MyUI.setVisibility(R.id.gps_status_fragment, View.VISIBLE);
                MyUI.setVisibility(R.id.gps_sky_fragment, View.VISIBLE);
                // Each registered listener is started and then handed the last known location at
                // once; that value can still be null when no fix exists yet.
                Location currentLocation = MyLocation.lastKnownLocation;
                for (MyLocation.MyLocationI listener : MyLocation.myLocationListeners) {
                    listener.start();
                    listener.onLocationChanged(currentLocation);
                }
            } else if (mapType.equals("routeCustomers") || mapType.equals("allCustomers")) {
                MyUI.setVisibility(R.id.btnCheckAgain, View.GONE);
                MyUI.setVisibility(R.id.btnForceInjection, View.GONE);
                MyUI.setVisibility(R.id.btnDeleteAidingData, View.GONE);
                MyUI.setVisibility(R.id.gps_status_fragment, View.GONE);
                MyUI.setVisibility(R.id.gps_sky_fragment, View.GONE);

            } else {
                MyUI.setVisibility(R.id.btnCheckAgain, View.GONE);
                MyUI.setVisibility(R.id.btnForceInjection, View.GONE);
                MyUI.setVisibility(R.id.btnDeleteAidingData, View.GONE);
                MyUI.setVisibility(R.id.gps_status_fragment, View.GONE);
                MyUI.setVisibility(R.id.gps_sky_fragment, View.GONE);
            }
            generateHeaderTexts();
            // getMapAsync returns at once and calls onMapReady later, which is where markers are
            // first placed.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }
    @Override
    protected void generateHeaderTexts(){
        // In "myLocation" mode the header is built as HTML from the last fix: a provider of "gps"
        // is shown as "GPS", followed by the fix time and its accuracy in metres with an "M"
        // suffix; with no fix it shows the "not determined" message instead.
        if (mapType.equals("myLocation")) {
            Location currentLocation = MyLocation.lastKnownLocation;
            if(currentLocation != null) {
                MyUI.setText(R.id.header, R.id.tvTitle, Html.fromHtml(res.getString(R.string.please_check_your_location) + "<br>" + res.getString(R.string.position) + ":" + cl.getStr(currentLocation.getProvider()).toUpperCase(Locale.getDefault()) + "(" + cl.getReadableTimeString(currentLocation.getTime()) + "-" + res.getString(R.string.accuracy) + ":" + cl.getInt(currentLocation.getAccuracy()) + "M)", Html.FROM_HTML_MODE_LEGACY));
            } else {
                MyUI.setText(R.id.header, R.id.tvTitle, Html.fromHtml(res.getString(R.string.location_is_not_determined_please_check_your_location), Html.FROM_HTML_MODE_LEGACY));
            }
        } else if(mapType.equals("routeCustomers") || mapType.equals("allCustomers")){
            MyUI.setText(R.id.header, R.id.tvTitle, mapTitle);
        }else {
            // For single-point maps, mapTitle is inserted into the location_of_this format string.
            MyUI.setText(R.id.header, R.id.tvTitle, String.format(res.getString(R.string.location_of_this), mapTitle));
        }
    }
    /**
     * Places the markers for the current mode once the map is ready. onMapReady has already stored
     * the same map in the field, so map and _map are one object here.
     */
    public void populateMapPoints(GoogleMap _map) {
        if (mapType.equals("routeCustomers") || mapType.equals("allCustomers")){
            List<Customer> customers;
            Customer cst = new Customer();
            // routeCustomers passes true and allCustomers passes false to getCustomers.
            if(mapType.equals("routeCustomers")){
                customers = cst.getCustomers(true);
            }else if(mapType.equals("allCustomers")){
                customers = cst.getCustomers(false);
            } else {
                customers = new ArrayList<>();
            }
            LatLng mapCenter = null;
            for (Customer cstCustomer : customers) {
                // coordinateX is used as latitude and coordinateY as longitude.
                Double coordinateX = cl.getCorrectedDouble(cl.getStr(cstCustomer.coordinateX));
                Double coordinateY = cl.getCorrectedDouble(cl.getStr(cstCustomer.coordinateY));
                // A customer is skipped if either coordinate is zero, so a customer at (41.0, 0)
                // gets no marker.
                if (coordinateX != 0 && coordinateY != 0) {
                    LatLng mapPoint = new LatLng(coordinateX, coordinateY);
                    MarkerOptions moPoint = new MarkerOptions();
                    moPoint.title(cstCustomer.customerName);
                    moPoint.position(mapPoint);
                    moPoint.snippet(cl.getStr(cstCustomer.customerAddress));
                    moPoint.visible(true);
                    map.addMarker(moPoint);
                    // The camera centre is the first customer that was actually plotted, not the
                    // middle of all the markers.
                    if(mapCenter == null){
                        mapCenter = mapPoint;
                    }
                }
            }
            // If no customer had usable coordinates, the camera is not moved at all.
            if (mapCenter != null) {
                CameraPosition cameraPosition = CameraPosition.builder().target(mapCenter).zoom(8).build();
                // Animates to zoom 8 over 2000 ms, with no completion callback.
                _map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
            }
        }else {
            Intent i = getIntent();
            String pointNotes = i.getStringExtra("pointNotes");
            // Missing extras default to 0, and a zero in either coordinate means nothing is drawn
            // and the camera keeps its default view.
            double coordinateX = i.getDoubleExtra("coordinateX", 0d);
            double coordinateY = i.getDoubleExtra("coordinateY", 0d);
            if (coordinateX == 0 || coordinateY == 0) {
            } else {
                LatLng mapCenter = new LatLng(coordinateX, coordinateY);
                // The single point goes through setMarkerOption, so it reuses the one marker that
                // btnCheckAgainClick also moves.
                setMarkerOption(mapCenter, pointNotes);
                // Jumps to zoom 16 at once, unlike the animated zoom 8 used for customers.
                _map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 16));
            }
        }
    }
    @Override
    protected void onResume() {
        try{
            // Updates run only while the activity is in the foreground. onPause and onDestroy both
            // stop them, so stop is called twice on exit. Location is set up here if nothing has
            // set it up yet (the service does so only in the evening).
            if (MyLocation.locManager == null) MyLocation.setLocationRequirements(); else MyLocation.start();
        } catch (Exception e){
            MyDialogs.showAlert(e);
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        try {
            MyLocation.stop();
        } catch (Exception e){
            MyDialogs.showAlert(e);
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        try{
            MyLocation.stop();
        } catch (Exception e){
            MyDialogs.showAlert(e);
        }
        super.onDestroy();
    }
    public void btnOKClick(View view) {
        try{
            me.finishThisActivity();
        }catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }
    /**
     * Rewrites the header, then moves the single marker to the last known fix and centres the
     * camera on it at zoom 16. With no fix, it shows a toast and hides the marker if one exists.
     * The view argument is not read, which lets the other GPS buttons call this too.
     */
    public void btnCheckAgainClick(View view) {
        try{
            generateHeaderTexts();
            Location currentLocation = MyLocation.lastKnownLocation;
            if(currentLocation != null) {
                LatLng mapCenter = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                setMarkerOption(mapCenter, null);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 16));
            } else {
                MyDialogs.showToast(R.string.location_is_not_determined_please_check_your_location);
                if(marker != null) {
                    marker.setVisible(false);
                }
            }
        }catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }
    @SuppressWarnings("deprecation")
    public void btnForceInjectionClick(View view) {
        try{
            if(MyLocation.isActive) {
            } else {
                MyLocation.start();
            }
            boolean success = MyLocation.sendExtraCommand("force_time_injection");
            if(success) {
                success = MyLocation.sendExtraCommand("force_xtra_injection");
                if(success){
                    MyDialogs.showToast(R.string.force_injection_success);
                } else{
                    MyDialogs.showToast(R.string.force_injection_failure);
                }
            } else  {
                MyDialogs.showToast(R.string.force_injection_failure);
            }
            btnCheckAgainClick(view);
        }catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }
    @SuppressWarnings("deprecation")
    public void btnDeleteAidingDataClick(View view) {
        //Location is restarted after a short delay
        try{
            // Updates are stopped before the delete command is sent and are started again by the
            // delayed runnable below.
            MyLocation.stop();
            boolean success = MyLocation.sendExtraCommand("delete_aiding_data");
            if(success){
                MyDialogs.showToast(R.string.delete_aiding_data_success);
            } else {
                MyDialogs.showToast(R.string.delete_aiding_data_failure);
            }
            // A Handler created without a looper uses the calling thread's looper, here the UI
            // thread of the click, so run executes on that thread.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After 500 ms the restart and recentre happen only if me.isActive is still
                    // true. btnCheckAgainClick is given a throwaway View because it does not use
                    // its argument.
                    if (me.isActive) {
                        MyLocation.start();
                        btnCheckAgainClick(new View(me));
                    }
                }
            }, 500);
        }catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }

    /**
     * Both stay null until the first setMarkerOption call with a non-null position, which is why
     * btnCheckAgainClick checks marker for null before hiding it.
     */
    MarkerOptions mmo = null;
    Marker marker = null;
    /**
     * Keeps one marker for the whole activity. The first call adds it to the map; later calls move
     * the same marker instead of adding another. A null position is ignored. Null or empty notes
     * leave the previous snippet.
     */
    public void setMarkerOption(LatLng _position, String _pointNotes){
        if(_position != null) {
            if (mmo == null) {
                mmo = new MarkerOptions();
                // The title is set here and reset on every later call, so a changed mapTitle
                // reaches the existing marker.
                mmo.title(mapTitle);
                mmo.position(_position);
                mmo.snippet(_pointNotes);
                marker = map.addMarker(mmo);
            } else {
                marker.setTitle(mapTitle);
                marker.setPosition(_position);
            }
            if(_pointNotes != null && !_pointNotes.isEmpty()) {
                marker.setSnippet(_pointNotes);
            }
            marker.setVisible(true);
        }
    }

    /**
     * The map field is assigned before populateMapPoints because populateMapPoints adds customer
     * markers through the field. setMyLocationEnabled throws a SecurityException without location
     * permission, and the catch block turns that into an alert.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onMapReady(GoogleMap _map) {
        try {
            map = _map;
            _map.setMyLocationEnabled(true);
            _map.getUiSettings().setMapToolbarEnabled(true);
            populateMapPoints(_map);
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
