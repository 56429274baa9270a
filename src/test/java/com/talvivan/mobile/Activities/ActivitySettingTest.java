/*
 * Checks the chained location choices on the settings screen: the distributor chooses which cities
 * are offered, the city chooses which states are offered, and saving writes all three keys to the
 * app preferences. select changes a spinner by its MyData key and then lets the dependent spinner
 * reload. keys reads the reloaded options without the placeholder. Reopening the screen shows that
 * the saved keys are selected again.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.jalvibex.core.Core.MyAppCore;
import com.jalvibex.core.Models.MyData;
import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class ActivitySettingTest extends AppTest {

    private static ActivitySetting open() {
        return Robolectric.buildActivity(ActivitySetting.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivitySetting.class)).setup().get();
    }

    /**
     * Looks for the item by key, not by position; if no item has the key, the selection stays as
     * it was.
     */
    private static void select(ActivitySetting _screen, int _spinnerID, String _key) {
        Spinner sp = _screen.findViewById(_spinnerID);
        for (int i = 0; i < sp.getCount(); i++)
            if (((MyData) sp.getItemAtPosition(i)).key.equals(_key))
                sp.setSelection(i);
        // The next spinner's choices are filled only after the selection event is handled.
        idle();
    }

    /** The keys a spinner offers, the "-1" placeholder left out. */
    private static List<String> keys(ActivitySetting _screen, int _spinnerID) {
        Spinner sp = _screen.findViewById(_spinnerID);
        List<String> keys = new ArrayList<>();
        // Starts at 1 because position 0 holds the placeholder entry.
        for (int i = 1; i < sp.getCount(); i++)
            keys.add(((MyData) sp.getItemAtPosition(i)).key);
        return keys;
    }

    private static String selectedKey(ActivitySetting _screen, int _spinnerID) {
        return ((MyData) ((Spinner) _screen.findViewById(_spinnerID)).getSelectedItem()).key;
    }

    @Test
    public void citiesFollowDistributorAndStatesFollowCity() throws Exception {
        assertNotNull(login("promoter", "1234"));
        ActivitySetting setting = open();
        select(setting, R.id.spDistributor, "D01");
        assertEquals(List.of("06", "34"), keys(setting, R.id.spCity));

        select(setting, R.id.spCity, "06");
        assertEquals(List.of("0601", "0602", "0603"), keys(setting, R.id.spState));
        // Switching city replaces the state list, leaving only the new city's states.
        select(setting, R.id.spCity, "34");
        assertEquals(List.of("3401"), keys(setting, R.id.spState));

        select(setting, R.id.spState, "3401");
        setting.btnSaveClick(null);
        assertEquals("D01", MyAppCore.getString("selectedDistributorCode", ""));
        assertEquals("34", MyAppCore.getString("selectedCityID", ""));
        assertEquals("3401", MyAppCore.getString("selectedStateID", ""));
        // Saving closes the screen after the preferences have been written.
        assertTrue(setting.isFinishing());

        ActivitySetting reopened = open();
        assertEquals("D01", selectedKey(reopened, R.id.spDistributor));
        assertEquals("34", selectedKey(reopened, R.id.spCity));
        assertEquals("3401", selectedKey(reopened, R.id.spState));
    }
}
