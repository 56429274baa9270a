/*
 * Tests competitor pricing for customer C001 in category CAT_MOTOR: each company row of the price
 * grid is saved as its own Competitor-C001-CP1-<n>.xml file, and the product list marks products
 * that have saved prices. openFirstProduct opens the screen and picks product CP1, row finds a
 * company's grid line by its label, and prices types into it. The tests then check the files, the
 * reloaded values, deletion and the buying-versus-selling check.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class ActivityCompetitorTest extends AppTest {

    /** Opens the motor-oil prices of customer C001 as the route's category choice does, and picks its first product (CP1). */
    private ActivityCompetitor openFirstProduct() throws Exception {
        loginAsDemo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityCompetitor.class);
        intent.putExtra("customerCode", "C001");
        intent.putExtra("isInRoute", true);
        intent.putExtra("selectedProductCategoryID", "CAT_MOTOR");
        ActivityCompetitor screen = Robolectric.buildActivity(ActivityCompetitor.class, intent).setup().get();
        ListView lvProducts = screen.findViewById(R.id.lvProducts);
        // The category holds two products, and row 0 is CP1, the product whose files savedFiles
        // counts.
        assertEquals(2, lvProducts.getAdapter().getCount());
        shadowOf(lvProducts).performItemClick(0);
        idle();
        return screen;
    }

    /** The grid row of the company (rows: name, buying, selling, description; row 0 is the header). */
    private static LinearLayout row(ActivityCompetitor _screen, String _company) {
        LinearLayout grid = _screen.findViewById(R.id.llProductDetails);
        // Starts at 1 to skip the header row.
        for (int i = 1; i < grid.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) grid.getChildAt(i);
            // Matching on the name plus "-" keeps, for example, "RivalOne" from matching a row
            // labelled "RivalOneX-…".
            if (((TextView) row.getChildAt(0)).getText().toString().startsWith(_company + "-")) return row;
        }
        // Fails the test when no such row exists, so a missing company cannot pass silently.
        throw new AssertionError("no row for " + _company);
    }

    private static void prices(ActivityCompetitor _screen, String _company, String _buying, String _selling) {
        LinearLayout row = row(_screen, _company);
        // A null buying price leaves that field alone, as the own brand's field is disabled.
        if (_buying != null) ((EditText) row.getChildAt(1)).setText(_buying);
        ((EditText) row.getChildAt(2)).setText(_selling);
    }

    private static String[] savedFiles() {
        String[] files = new File(MyApp.pathOfToCore).list((d, n) -> n.startsWith("Competitor-C001-CP1-"));
        return files == null ? new String[0] : files;
    }

    @Test
    public void pricesAreSavedPerCompanyShownAgainAndDeleted() throws Exception {
        ActivityCompetitor screen = openFirstProduct();
        // The own brand's buying price is locked by the competitorOilCompany setting.
        assertTrue(!row(screen, "OurBrand").getChildAt(1).isEnabled() && row(screen, "RivalOne").getChildAt(1).isEnabled());
        prices(screen, "OurBrand", null, "130");
        prices(screen, "RivalOne", "100", "120");
        prices(screen, "RivalTwo", "90", "110");
        screen.btnSaveClick(null);

        assertEquals(screen.getString(R.string.competitor_was_saved), alertMessage());
        String[] files = savedFiles();
        // File.list gives no fixed order, so the names are sorted before they are compared.
        Arrays.sort(files);
        // One file per company row, numbered 1 to 3; file 2 holds RivalOne.
        assertEquals(Arrays.asList("Competitor-C001-CP1-1.xml", "Competitor-C001-CP1-2.xml", "Competitor-C001-CP1-3.xml"), Arrays.asList(files));
        String xml = new String(Files.readAllBytes(new File(MyApp.pathOfToCore, "Competitor-C001-CP1-2.xml").toPath()), "UTF-8");
        assertTrue(xml, xml.contains("<oilCompanyName>RivalOne</oilCompanyName>") && xml.contains("<buyingPrice>100</buyingPrice>")
                && xml.contains("<sellingPrice>120</sellingPrice>") && xml.contains("<distributorCode>D01</distributorCode>"));
        // After saving, the product's list entry carries the colour #00A000, and deleting takes it
        // away again.
        assertTrue(screen.lstProducts.get(0).value.contains("#00A000"));

        // Picked again, the product shows the saved prices and can be deleted.
        shadowOf((ListView) screen.findViewById(R.id.lvProducts)).performItemClick(0);
        idle();
        // Picking the product again reloads RivalOne's saved selling price into its row.
        assertEquals("120", ((EditText) row(screen, "RivalOne").getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnDelete).getVisibility());
        screen.btnDeleteClick(null);
        // Deleting removes all three company files.
        assertEquals(0, savedFiles().length);
        assertFalse(screen.lstProducts.get(0).value.contains("#00A000"));
    }

    @Test
    public void saveIsRefusedWhenABuyingPriceExceedsItsSellingPrice() throws Exception {
        ActivityCompetitor screen = openFirstProduct();
        prices(screen, "RivalOne", "100", "120");
        prices(screen, "RivalTwo", "150", "110");
        // RivalTwo buys at 150 but sells at 110; RivalOne's valid pair does not stop the whole
        // save from being refused, and no file is written.
        screen.btnSaveClick(null);

        assertEquals(screen.getString(R.string.buying_price_can_not_higher_than_selling_price_please_check_all_records), alertMessage());
        assertEquals(0, savedFiles().length);
    }
}
