/*
 * Runs a settings screen with three linked spinners for distributor, city and state, and saves the
 * chosen keys to the app settings. Each populate method rebuilds a backing list and its spinner
 * adapter from the same entries, so a spinner position is also an index into that list. onCreate
 * fills the lists in dependency order and then attaches listeners that refresh the lists further
 * down the chain. btnSaveClick reads the three selected keys, writes them, commits once and closes
 * the screen.
 */
package com.talvivan.mobile.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.UICore.MyDialogs;
import com.jalvibex.core.UICore.MyUI;
import com.talvivan.mobile.Models.City;
import com.talvivan.mobile.Models.State;
import com.talvivan.mobile.Promoter.Distributor;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the distributor, city and state that the promoter's customer form starts with. They are
 * stored in the settings "selectedDistributorCode", "selectedCityID" and "selectedStateID"; "-1"
 * means none. The cities follow the distributor and the states follow the city.
 */
public class ActivitySetting extends MyActivity {
    /**
     * Each list backs the spinner of the same name. The listeners index it by position, so it must
     * be replaced together with its adapter. Index 0 is always the placeholder with key "-1".
     */
    List<MyData> lstDistributors = new ArrayList<MyData>();
    List<MyData> lstCities = new ArrayList<MyData>();
    List<MyData> lstStates = new ArrayList<MyData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_setting);

            // Each list is filled and set to the stored choice before the one that depends on it.
            populateDistributors();
            populateCities(MyAppCore.getString("selectedDistributorCode", "-1"), MyAppCore.getString("selectedCityID", "-1"));
            populateStates(MyAppCore.getString("selectedCityID", "-1"), MyAppCore.getString("selectedStateID", "-1"));

            // The listeners rebuild a dependent list only when its parent's key really changed,
            // so the first selection callbacks keep the stored choices.
            ((Spinner) findViewById(R.id.spDistributor)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Runs when the listener is built, after populateDistributors has selected the
                // stored distributor. The callback for that same item then finds no change and
                // leaves the cities alone.
                String selectedKey = MyUI.getSelectedItemKey(R.id.spDistributor);

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String key = lstDistributors.get(position).key;
                    if (!key.equals(selectedKey)) {
                        selectedKey = key;
                        // A new distributor starts with no city chosen. The states are rebuilt as
                        // for city "-1", so an old state cannot remain selected.
                        populateCities(key, "-1");
                        populateStates("-1", "-1");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            ((Spinner) findViewById(R.id.spCity)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                String selectedKey = MyUI.getSelectedItemKey(R.id.spCity);

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A position from the city spinner is valid here because lstCities was built
                    // together with the adapter that produced it.
                    String key = lstCities.get(position).key;
                    if (!key.equals(selectedKey)) {
                        selectedKey = key;
                        populateStates(key, "-1");
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            generateHeaderTexts();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }

    @Override
    protected void generateHeaderTexts() {
        MyUI.setText(R.id.header, R.id.tvTitle, res.getString(R.string.setting_title));
    }

    public void populateDistributors() {
        lstDistributors = new ArrayList<MyData>();
        // The placeholder's key matches the "-1" default of the stored settings, so with nothing
        // stored the placeholder is selected.
        lstDistributors.add(new MyData("-1", res.getString(R.string.please_select)));
        for (Distributor d : new Distributor().getDistributors()) {
            lstDistributors.add(new MyData(d.distributorCode, d.distributorName));
        }
        MyUI.setAdapter(R.id.spDistributor, lstDistributors);
        // Only this list reads its selection straight from the settings. Cities and states take it
        // as a parameter so that the listeners can pass "-1" instead.
        MyUI.setSelection(R.id.spDistributor, lstDistributors, MyAppCore.getString("selectedDistributorCode", "-1"));
    }

    public void populateCities(String _distributorCode, String _selectedCityID) {
        lstCities = new ArrayList<MyData>();
        lstCities.add(new MyData("-1", res.getString(R.string.please_select)));
        // When the distributor is "-1", the cities are whatever the lookup returns for that code.
        for (City c : new City().getCities(_distributorCode)) {
            lstCities.add(new MyData(c.cityID, c.cityName));
        }
        MyUI.setAdapter(R.id.spCity, lstCities);
        MyUI.setSelection(R.id.spCity, lstCities, _selectedCityID);
    }

    public void populateStates(String _cityID, String _selectedStateID) {
        lstStates = new ArrayList<MyData>();
        lstStates.add(new MyData("-1", res.getString(R.string.please_select)));
        for (State s : new State().getStatesByCityID(_cityID)) {
            lstStates.add(new MyData(s.stateID, s.stateName));
        }
        MyUI.setAdapter(R.id.spState, lstStates);
        MyUI.setSelection(R.id.spState, lstStates, _selectedStateID);
    }

    /**
     * The keys are read from the spinners, not from the lists. All three are put before a single
     * commit. On an exception an alert is shown and the screen stays open.
     */
    public void btnSaveClick(View view) {
        try {
            MyAppCore.putString("selectedDistributorCode", MyUI.getSelectedItemKey(R.id.spDistributor));
            MyAppCore.putString("selectedCityID", MyUI.getSelectedItemKey(R.id.spCity));
            MyAppCore.putString("selectedStateID", MyUI.getSelectedItemKey(R.id.spState));
            MyAppCore.commit();
            MyDialogs.showToast(R.string.setting_saved);
            me.finishThisActivity();
        } catch (Exception e) {
            MyDialogs.showAlert(e);
        }
    }
}
