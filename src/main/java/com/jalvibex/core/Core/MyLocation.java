/*
 * Collects device location fixes from the GPS, network and passive providers and keeps the best
 * fix seen so far in the static lastKnownLocation. Each provider callback and GPS-status callback
 * is forwarded to the registered MyLocationI listeners. setLocationRequirements must run first,
 * since it creates locManager and the listener instance that start, stop, isGPSEnabled and
 * sendExtraCommand rely on. All state is static and shared, and isActive keeps provider updates
 * from being registered twice. getLastKnownLocationNow merges the cached fix with the providers'
 * last known fixes, ranking every pair with isBetterLocation.
 */
package com.jalvibex.core.Core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.GeomagneticField;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.jalvibex.core.UICore.MyDialogs;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyLocation implements LocationListener, GpsStatus.Listener {

    /**
     * Best fix received so far. onLocationChanged replaces it only when isBetterLocation ranks the
     * new fix higher, and getLastKnownLocationNow reads it as one candidate.
     */
    public static Location lastKnownLocation = null;
    public static LocationManager locManager = null;
    public static MyLocation locListener=null;
    public static GpsStatus myGPSStatus;
    public static GeomagneticField myLastGeomagneticField;
    public static CoreLibrary cl=new CoreLibrary();

    /**
     * One minute in milliseconds. It is the minimum update interval requested from providers, and
     * also the cached-fix age beyond which getLastKnownLocationNow scans all providers.
     */
    private static final int timeDiff = (1000 * 60 * 1);
    /**
     * Observers added through addListener; they receive start, stop and every forwarded callback.
     */
    public static ArrayList<MyLocationI> myLocationListeners = new ArrayList();
    public static boolean isActive=false;


    /**
     * Classifies a satellite PRN by range: 65–96 is GLONASS, 193–200 QZSS and 201–235 BEIDOU. Any
     * other value, including zero and negatives, gives NAVSTAR. Example: 70 gives GLONASS and 100
     * gives NAVSTAR.
     */
    public static String getGNSSType(int prn){
        if(prn >= 65 && prn <= 96){
            return "GLONASS";
        }else if(prn >= 193 && prn <= 200){
            return "QZSS";
        }else if(prn >= 201 && prn <= 235){
            return "BEIDOU";
        }else{
            return "NAVSTAR";
        }
    }

    public static void isAvailableLocation(Location _loc,Boolean _isShowAlertIfNot){
        if (_loc==null){
            if (_isShowAlertIfNot){

            }
        }
        else{
            long fiveMinute = 1000*60*5;
            if (_loc.getTime()+fiveMinute<cl.getCurrentDateTime().getTime()) {
                if (_isShowAlertIfNot) {

                }
            }
        }
    }


    /**
     * Depends on locManager from setLocationRequirements; if it is still null, the resulting
     * exception is caught and false is returned.
     */
    public static Boolean isGPSEnabled(){
        try {
            return locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e){
            MyLog.addToLogForDebug(e);
            return false;
        }
    }

    public static Boolean isNetworkEnabled(){
        try {
            return locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception e){
            MyLog.addToLogForDebug(e);
            return false;
        }
    }

    public static String getTimeToFirstFix(){
        try {
            // Without fine-location permission the status is not queried and "0 sec" is reported,
            // the same text returned when the query throws.
            if (ActivityCompat.checkSelfPermission(MyApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                myGPSStatus = locManager.getGpsStatus(myGPSStatus);
                // Adding 500 before integer division rounds milliseconds to the nearest second:
                // 1499 ms gives "1 sec", 1500 ms gives "2 sec".
                return Integer.toString((myGPSStatus.getTimeToFirstFix() + 500) / 1000) + " sec";
            } else {
                return "0 sec";
            }
        }
        catch (Exception e){
            return "0 sec";
        }
    }

    /**
     * Contract for app components: the provider and GPS-status callbacks, plus start and stop,
     * which MyLocation calls when its own updates start and stop.
     */
    public interface MyLocationI extends LocationListener, GpsStatus.Listener {
        public void start();
        public void stop();
    }


    public static void addListener(MyLocationI listener) {
        myLocationListeners.add(listener);
    }


    /**
     * Must run before start and the other locManager users. It fetches the system LocationManager,
     * creates the MyLocation instance registered with the providers, then starts updates.
     */
    public static void setLocationRequirements(){
        locManager = (LocationManager) MyAppCore.getContext().getSystemService(Context.LOCATION_SERVICE);

        MyLocation.locListener = new MyLocation();

        MyLocation.start();
    }


    public static void start(){
        // Each provider is registered in its own try, so a missing or refused provider does not
        // block the others. Requests use a one-minute minimum interval and a 10-metre minimum
        // distance.
        if (!isActive){
            try {
                locManager.requestLocationUpdates( LocationManager.GPS_PROVIDER,timeDiff,10, locListener);
            }
            catch (Exception e){
                MyLog.addToLogForDebug(e);
            }

            try {
                locManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER,timeDiff,10, locListener);
            }
            catch (Exception e){
                MyLog.addToLogForDebug(e);
            }


            try {
                locManager.requestLocationUpdates( LocationManager.PASSIVE_PROVIDER,timeDiff,10, locListener);
            }
            catch (Exception e){
                MyLog.addToLogForDebug(e);
            }


            try {
                locManager.addGpsStatusListener(locListener);
            }
            catch (Exception e){
                MyLog.addToLogForDebug(e);
            }

        }

        // Set, and listeners started, on every call. A second call therefore starts each
        // MyLocationI listener again but registers the providers only once.
        isActive=true;
        for (MyLocationI listener : myLocationListeners) {
            listener.start();
        }
    }
    /**
     * Removes the location updates and the GPS status listener added in start().
     */
    public static void stop(){
        // Unregisters only while active, but listeners receive stop on every call.
        if(isActive) {
            locManager.removeUpdates(locListener);
            try {
                locManager.removeGpsStatusListener(locListener);
            }
            catch (Exception e){
                MyLog.addToLogForDebug(e);
            }
            isActive=false;
        }


        for (MyLocationI listener : myLocationListeners) {
            listener.stop();
        }
    }


    /**
     * Sends a provider-specific command to the GPS provider with no extras; locManager must
     * already be set.
     */
    public static boolean sendExtraCommand(String command){
        return locManager.sendExtraCommand(LocationManager.GPS_PROVIDER, command,null);
    }



    /**
     * Gets its own LocationManager from the context, so it works before setLocationRequirements.
     * Candidates are the GPS fix, the network fix, the provider scan and the cached
     * lastKnownLocation, merged pairwise with isBetterLocation. When neither argument of a pair
     * wins, the second is kept.
     */
    public static Location getLastKnownLocationNow(){
        LocationManager locationManager = (LocationManager)MyAppCore.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e){
            MyLog.addToLogForDebug(e);
        }



        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception e){
            MyLog.addToLogForDebug(e);
        }


        Location lastKnownLocationGPS = null;
        Location lastKnownLocationNETWORK = null;
        Location lastKnownLocationAuto=null;
        Location lastKnownLocationReturn;



        long timeDelta=0;

        // timeDelta stays 0 while no fix is cached. So the provider scan below runs only when a
        // cached fix exists and is more than a minute old.
        if (lastKnownLocation!=null){
            Date date=new Date();
            timeDelta = date.getTime()-lastKnownLocation.getTime();
        }


        if (timeDelta>timeDiff) {
            Criteria crit = new Criteria();
            crit.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = locationManager.getBestProvider(crit, true);
            // With every provider disabled there is no best provider and no fix from it.
            lastKnownLocationAuto = provider == null ? null : locationManager.getLastKnownLocation(provider);

            // Every provider's fix is compared, and the best one is kept.
            List<String> providers = locationManager.getAllProviders();
            // Disabled providers are included here. Any null fix they return is rejected by
            // isBetterLocation.
            for (String prov : providers) {
                Location loc = locationManager.getLastKnownLocation(prov);
                if (isBetterLocation(loc, lastKnownLocationAuto)) {
                    lastKnownLocationAuto = loc;
                }
            }
        }


        if (gps_enabled) {
            lastKnownLocationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (network_enabled) {
            lastKnownLocationNETWORK = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }



        // With both fixes null the result is null. With one null the other wins, since a null new
        // location never ranks better and any non-null beats null.
        if (isBetterLocation(lastKnownLocationGPS,lastKnownLocationNETWORK)){
            lastKnownLocationReturn= lastKnownLocationGPS;
        }else{
            lastKnownLocationReturn= lastKnownLocationNETWORK;
        }

        if (isBetterLocation(lastKnownLocationAuto,lastKnownLocationReturn)){
            lastKnownLocationReturn= lastKnownLocationAuto;
        }

        // The cached fix replaces the result only when it ranks strictly better, so ties go to the
        // fresh lookup.
        if (isBetterLocation(lastKnownLocation,lastKnownLocationReturn)){
            lastKnownLocationReturn=lastKnownLocation;
        }


        if (lastKnownLocationReturn!=null) {
            MyLog.addToLogForDebug("Location Details : " + cl.getReadableDateTimeString(lastKnownLocationReturn.getTime()) + ":" + lastKnownLocationReturn.getLatitude() + "," + lastKnownLocationReturn.getLongitude() + ":" + lastKnownLocationReturn.getAccuracy());
        }
        else{
            MyLog.addToLogForDebug("Location Details : " + cl.getCurrentDateTimeString() + ": null location");
        }


        // In developer mode on an emulator, if nothing was found, a fixed fake location stamped
        // with the current time is returned.
        if (lastKnownLocationReturn==null && MyAppCore.isDeveloperMode && MyAppCore.isEmulator()){
                lastKnownLocationReturn=new Location("dummyprovider");
                lastKnownLocationReturn.setLatitude(40.9142611);
                lastKnownLocationReturn.setLongitude(29.1878948);
                lastKnownLocationReturn.setAltitude(0);
                lastKnownLocationReturn.setAccuracy(0);
                lastKnownLocationReturn.setTime(cl.getCurrentDateTime().getTime());
        }
        else if (MyAppCore.isDeveloperMode && MyAppCore.isEmulator()){
            // Otherwise, in the same mode, the found fix's time is reset to now, so later age
            // comparisons treat it as current.
            lastKnownLocationReturn.setTime(cl.getCurrentDateTime().getTime());
        }

        return lastKnownLocationReturn;
    }


    public static Location getLastKnownLocation(Boolean _isWaitTillFind) {



        // true polls for up to five seconds through getLastKnownLocation(int); false does a single
        // immediate lookup.
        if (_isWaitTillFind){
            Location loc=getLastKnownLocation(5);
            isAvailableLocation(loc, true);
            return loc;
        }
        else{
            Location loc=getLastKnownLocationNow();
            isAvailableLocation(loc, true);
            return loc;
        }
    }

    public static Location getLastKnownLocation(int _waitTillFindSecond){
        // Makes at most _waitTillFindSecond lookups and sleeps one second after each null result,
        // so 5 gives up after about five seconds. Zero or a negative count returns null with no
        // lookup. An interruption is printed and polling continues.
        for (int i=0;i<_waitTillFindSecond;i++){
            Location loc = getLastKnownLocationNow();
            if (loc == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                return loc;
            }
        }
        return null;
    }



    /**
     * Same as getLastKnownLocation(true): waits up to five seconds.
     */
    public static Location getLastKnownLocation(){
        return getLastKnownLocation(true);
    }


    public static boolean isBetterLocation(Location newLocation, Location oldLocation) {
        if (newLocation == null) {
            // No new location is never better
            return false;
        }


        if (oldLocation == null) {
            // A new location is always better than no location
            return true;
        }


        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - oldLocation.getTime();
        // A gap of more than one minute either way decides outright. Example: a fix 90 000 ms
        // newer wins whatever its accuracy, and one 90 000 ms older loses.
        boolean isSignificantlyNewer = timeDelta > 60000;
        boolean isSignificantlyOlder = timeDelta < -60000;
        boolean isNewer = timeDelta > 0;


        // If it's been more than a minute since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than a minute older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }


        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - oldLocation.getAccuracy());
        // getAccuracy is a radius, so a larger value is worse. The int cast truncates, so 20.7
        // versus 20.0 gives 0 and counts as equal accuracy.
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;


        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                oldLocation.getProvider());


        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // Example within the minute: a fix 30 s newer with radius 250 against an old radius of
            // 20 gives a delta of 230, so it loses. With radius 100 the delta is 80, and it wins
            // only when both fixes share a provider. Equal time with equal accuracy returns false.
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }
    /**
     * Checks whether two providers are the same
     */
    public static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            // Two null providers count as the same; a null and a non-null do not.
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }




    /**
     * Only a better-ranked fix replaces the cache and recomputes the geomagnetic field for its
     * position, altitude and time. Listeners then receive lastKnownLocation, which may be the
     * older fix that was kept rather than loc.
     */
    @Override
    public void onLocationChanged(Location loc) {
        try {
            if (loc!=null) {
                if (isBetterLocation(loc, lastKnownLocation)) {
                    lastKnownLocation = loc;
                    MyLocation.myLastGeomagneticField = new GeomagneticField(
                            (float) lastKnownLocation.getLatitude(),
                            (float) lastKnownLocation.getLongitude(),
                            (float) lastKnownLocation.getAltitude(),
                            lastKnownLocation.getTime()
                    );

                }
            }



            for (MyLocationI listener : myLocationListeners) {
                listener.onLocationChanged(lastKnownLocation);
            }
        }
        catch (Exception e){
            // Exceptions from the update or from any listener are shown in an alert instead of
            // reaching the location framework.
            MyDialogs.showAlert(e);
        }
    }


    @Override
    public void onProviderDisabled(String provider) {
        try {
            for (MyLocationI listener : myLocationListeners) {
                listener.onProviderDisabled(provider);
            }
        }
        catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }


    @Override
    public void onProviderEnabled(String provider) {
        try {
            for (MyLocationI listener : myLocationListeners) {
                listener.onProviderEnabled(provider);
            }
        }
        catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            for (MyLocationI listener : myLocationListeners) {
                listener.onStatusChanged(provider, status, extras);
            }
        }
        catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }


    @Override
    public void onGpsStatusChanged(int event) {
        try {
            // The status is refreshed before forwarding, so listeners reading myGPSStatus see the
            // state for this event. The switch has only a default branch, so every event type is
            // forwarded.
            MyLocation.myGPSStatus = MyLocation.locManager.getGpsStatus(MyLocation.myGPSStatus);
            switch (event) {
                default:
                    for (MyLocationI listener : myLocationListeners) {
                        listener.onGpsStatusChanged(event);
                    }

                    break;
            }
        }
        catch (Exception e){
            MyDialogs.showAlert(e);
        }
    }




}
