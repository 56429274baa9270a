/*
 * Opens the report screen with the same type and title extras the route screen uses, then reads
 * the rendered cells through the list adapter. The daily report test saves one order and one
 * collection first and checks the totals per customer and in the sub-total row. The price list
 * tests check the net price column, the search filter and the switch to another price list. Row 0
 * is always a header row, so data rows start at 1.
 */
package com.talvivan.mobile.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.Models.Collection;
import com.talvivan.mobile.Models.Order;
import com.talvivan.mobile.Models.ProductToOrder;
import com.talvivan.mobile.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ActivityReportTest extends AppTest {

    /** Opened as ActivityRoute.openReport builds the intent. */
    private ActivityReport open(String _type, int _titleID) {
        // type chooses which report the screen builds; title is the text shown as its subtitle.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityReport.class);
        i.putExtra("type", _type);
        i.putExtra("title", RuntimeEnvironment.getApplication().getString(_titleID));
        ActivityReport a = Robolectric.buildActivity(ActivityReport.class, i).setup().get();
        idle();
        return a;
    }

    /** The text the row layout shows in that column. */
    private static String cell(ActivityReport _a, int _row, int _columnID) {
        ListView lv = _a.findViewById(R.id.lvData);
        // getView with no convertView inflates a new row, so cells can be read without laying out
        // the ListView.
        return ((TextView) lv.getAdapter().getView(_row, null, lv).findViewById(_columnID)).getText().toString();
    }

    private static int rows(ActivityReport _a) {
        return ((ListView) _a.findViewById(R.id.lvData)).getAdapter().getCount();
    }

    @Test
    public void dailyReportTotalsTheSavedOrderAndCollection() throws Exception {
        loginAsDemo();
        Order order = new Order();
        order.customerCode = "C001";
        order.customerName = "Yildiz Oto Servis";
        order.orderDate = "2025/03/10 10:00:00";
        order.currencyRate = "1";
        order.isHotSale = false;
        order.isConsignee = false;
        order.productPriceListID = "1";
        order.productDiscountListID = "1";
        ProductToOrder line = new ProductToOrder();
        line.productCode = "P001";
        // Gross 185.0 × 2 = 370.00; the 10 percent discount makes 333.00 net, and the 0.20 tax
        // rate makes 399.60, the values checked below.
        line.productPrice = "185.0";
        line.productDiscount1 = "10";
        line.productQuantity = "2";
        line.productTaxRate = "0.20";
        order.productToOrders.add(line);
        order.generateOrderCode();
        // generateOrderCode must run before saveOrder so the order is saved under a code.
        assertTrue(order.saveOrder().isSucceed);

        Collection collection = new Collection();
        collection.customerCode = "C002";
        collection.customerName = "Kaya Petrol";
        collection.amount = "50";
        collection.generateCollectionCode();
        assertTrue(collection.saveCollection().isSucceed);

        ActivityReport a = open("dailyReport", R.string.route_daily_report);
        assertEquals(a.getString(R.string.route_daily_report), ((TextView) a.findViewById(R.id.txtSubTitle)).getText().toString());
        // Four rows: header, the two customers, and the sub-total.
        assertEquals(4, rows(a));
        // The test does not fix the order of the two customer rows, so it finds the order's row,
        // and 3 - c001 gives the other one.
        int c001 = cell(a, 1, R.id.column0).equals("Yildiz Oto Servis") ? 1 : 2;
        assertEquals(" ₺333.00", cell(a, c001, R.id.column1));
        assertEquals(" ₺399.60", cell(a, c001, R.id.column2));
        // An order customer has 0.00 collected, and the collection customer has only the 50.00
        // collected, so the sub-total adds each column across both rows.
        assertEquals(" ₺0.00", cell(a, c001, R.id.column3));
        assertEquals("Kaya Petrol", cell(a, 3 - c001, R.id.column0));
        assertEquals(" ₺50.00", cell(a, 3 - c001, R.id.column3));
        assertEquals(a.getString(R.string.sub_total), cell(a, 3, R.id.column0));
        assertEquals(" ₺333.00", cell(a, 3, R.id.column1));
        assertEquals(" ₺399.60", cell(a, 3, R.id.column2));
        assertEquals(" ₺50.00", cell(a, 3, R.id.column3));
        assertEquals(" ₺0.00", cell(a, 3, R.id.column5));
    }

    @Test
    public void priceListShowsNetPricesAndFiltersBySearchText() throws Exception {
        loginAsDemo();
        ActivityReport a = open("productPriceList", R.string.route_price_list);
        // Six rows are the header plus five products when no search text is set.
        assertEquals(6, rows(a));
        assertEquals(a.getString(R.string.net_price_title), cell(a, 0, R.id.column2));

        SearchView search = a.findViewById(R.id.svProducts);
        search.setQuery("5w-30", false);
        // The filter ignores case: a lowercase "5w-30" matches the "5W-30" product and leaves the
        // header plus one row.
        assertEquals(2, rows(a));
        assertEquals("Motor Oil 5W-30 1L", cell(a, 1, R.id.column0));
        assertEquals("₺ 185.00", cell(a, 1, R.id.column1));
        // the newest discount list takes 15% off
        assertEquals("₺ 157.25", cell(a, 1, R.id.column2));

        search.setQuery("p002", false);
        // This lowercase query does not appear in the shown product name, but it still leaves one
        // product row.
        assertEquals(2, rows(a));
        assertEquals("Motor Oil 10W-40 4L", cell(a, 1, R.id.column0));
        assertEquals("₺ 547.20", cell(a, 1, R.id.column2));
    }

    @Test
    public void choosingAnotherPriceListShowsItsPrices() throws Exception {
        loginAsDemo();
        ActivityReport a = open("productPriceList", R.string.route_price_list);
        SearchView search = a.findViewById(R.id.svProducts);
        search.setQuery("grease", false);
        ((Spinner) a.findViewById(R.id.spProductPriceList)).setSelection(1);
        idle();
        assertEquals("", search.getQuery().toString());
        assertEquals(6, rows(a));
        // The query is typed again after the reload, because the earlier one was cleared.
        search.setQuery("grease", false);
        assertEquals("$ 3.20", cell(a, 1, R.id.column1));
        // The other list uses another currency; 3.20 less 5 percent is 3.04.
        assertEquals("$ 3.04", cell(a, 1, R.id.column2));
    }
}
