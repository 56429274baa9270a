/*
 * Tests the model classes against the database a demo login downloads and against the record files
 * the models write into the toCore folder. Each test begins logged in, so the SQLite file and the
 * folder paths in MyApp are in place. The price tests trace net prices through price lists,
 * discount lists and customer-specific prices. The record tests save a model, read it back, and
 * check where it loads from, a local file or a database row, and whether it is read-only.
 */
package com.talvivan.mobile.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.talvivan.mobile.AppTest;
import com.talvivan.mobile.SalesManager.SalesExecutive;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.SQLiteLibrary;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The models over the database that login downloads (built by the server from schema.sql and
 * seed.sql) and over the record files of toCore.
 */
public class ModelsTest extends AppTest {

    @Before
    public void downloadDatabase() throws Exception {
        loginAsDemo();
    }

    /**
     * Indexes order lines by product code; a duplicate code keeps the last line.
     */
    private static Map<String, ProductToOrder> byCode(List<ProductToOrder> _lines) {
        Map<String, ProductToOrder> map = new HashMap<>();
        for (ProductToOrder line : _lines) {
            map.put(line.productCode, line);
        }
        return map;
    }

    @Test
    public void priceListLinesCarryNetPricesAfterTheNewestDiscountList() {
        Map<String, ProductToOrder> lines = byCode(ProductToOrder.getProductsToOrder("1"));
        // Price list 1 holds five products.
        assertEquals(5, lines.size());
        // Discount list 2 is the newest: P001 15 %, P002 10 % then 5 %.
        assertEquals(185.0, Double.parseDouble(lines.get("P001").productPrice), 1e-9);
        assertEquals(157.25, Double.parseDouble(lines.get("P001").productNetPrice), 1e-9);
        assertEquals(547.2, Double.parseDouble(lines.get("P002").productNetPrice), 1e-9);
        assertEquals("₺", lines.get("P001").priceListSymbol);
        // The same product carries a different price in price list 2.
        assertEquals(5.7, Double.parseDouble(byCode(ProductToOrder.getProductsToOrder("2")).get("P001").productPrice), 1e-9);
    }

    @Test
    public void orderLineTakesTheCustomersSpecialPriceAndDiscount() {
        // C002 has its own price for P002 (620 instead of 640); list 1 discounts it 5 % then 2 %.
        ProductToOrder line = ProductToOrder.getProductToOrder("P002", "1", "1", "C002");
        // 620 × 0.95 = 589, × 0.98 = 577.22 per unit.
        assertEquals(620 * 0.95 * 0.98, Double.parseDouble(line.productNetPrice), 1e-9);
        line.productQuantity = "3";
        // getTotal multiplies the net price by the quantity: 3 × 577.22 = 1731.66.
        assertEquals(3 * 620 * 0.95 * 0.98, line.getTotal(), 1e-9);
        assertEquals(0.2, line.getProductTaxRate(), 1e-9);
        // With isUseTax off, the line reports a tax rate of zero.
        line.isUseTax = false;
        assertEquals(0.0, line.getProductTaxRate(), 1e-9);

        // C001's special discount of 12 % replaces the list's 10 % on P001.
        assertEquals(185 * 0.88, Double.parseDouble(ProductToOrder.getProductToOrder("P001", "1", "1", "C001").productNetPrice), 1e-9);
        // A product outside the discount list gives an empty line.
        assertEquals("", ProductToOrder.getProductToOrder("P001", "1", "9", "C001").productCode);
    }

    @Test
    public void citiesAndStatesOfADistributor() {
        List<String> cities = new ArrayList<>();
        // Cities are looked up by distributor code; D01 serves two.
        for (City city : new City().getCities("D01")) {
            cities.add(city.cityID + " " + city.cityName);
        }
        assertEquals(2, cities.size());
        assertTrue(cities.toString(), cities.contains("06 Ankara") && cities.contains("34 Istanbul"));
        // States are keyed by city ID, with three under 06.
        assertEquals(3, new State().getStatesByCityID("06").size());

        List<SalesExecutive> executives = SalesExecutive.getSalesExecutives("D01");
        assertEquals(2, executives.size());
        assertEquals("D01", executives.get(0).distributorCode);
    }

    @Test
    public void opportunitySavesReloadsAndTurnsReadOnlyOnceUploaded() {
        Opportunity saved = new Opportunity();
        saved.customerCode = "C001";
        saved.customerName = "Kizilay Auto Service";
        saved.isCustomer = "1";
        saved.opportunityTitle = "Winter stock";
        saved.opportunityStatus = "OPEN";
        saved.successRate = "3.5";
        saved.forecastAmount = "25000";
        saved.insertDate = "2025/02/03 09:00:00";
        assertTrue(saved.saveOpportunity().isSucceed);
        // The code is the customer code, a dash, then the insert date's digits followed by three
        // millisecond digits.
        assertEquals("C001-20250203090000000", saved.opportunityCode);

        // A record saved on the phone loads from its file and stays editable.
        Opportunity loaded = new Opportunity().getOpportunity(saved.opportunityCode);
        assertEquals("Winter stock", loaded.opportunityTitle);
        assertEquals("3.5", loaded.successRate);
        assertEquals(saved.insertDate, loaded.insertDate);
        assertFalse(loaded.isReadOnly);

        File file = new File(MyApp.pathOfToCore, "Opportunity-" + saved.opportunityCode + ".xml");
        // A T- prefix on the file name marks the record as uploaded; the model still finds the
        // file but now loads it read-only.
        assertTrue(file.renameTo(new File(MyApp.pathOfToCore, "T-" + file.getName())));
        loaded = new Opportunity().getOpportunity(saved.opportunityCode);
        assertTrue(loaded.isReadOnly);
        assertEquals("Winter stock", loaded.opportunityTitle);

        // Not on the phone: from the downloaded database, read-only.
        loaded = new Opportunity().getOpportunity("OP-1");
        assertEquals("Fleet contract", loaded.opportunityTitle);
        assertTrue(loaded.isReadOnly);
        // An empty code yields an empty model rather than null.
        assertEquals("", new Opportunity().getOpportunity("").opportunityCode);
    }

    @Test
    public void lookupsOfTheRecordScreensAndTheReport() {
        assertEquals(3, new OpportunityStatus().getOpportunityStatuses().size());
        assertEquals(3, new ActivityType().getActivityRecordTypes().size());
        assertEquals("Phone call", new ActivityType().getActivityRecordTypeNameByActivityRecordTypeKey("ACT_CALL"));

        // Two price lists exist, and list 2 is priced in dollars.
        assertEquals(2, ProductPriceList.getProductPriceLists().size());
        assertEquals("$", ProductPriceList.getProductPriceListSymbol("2"));
        assertEquals("₺", CurrencyRate.getCurrentCurrencySymbol());
        assertEquals("DLR-001", new OnlinePayment().getVariableByKey("dealerCode"));
        // An unknown key yields an empty string.
        assertEquals("", new OnlinePayment().getVariableByKey("noSuchKey"));

        // The invoice detail carries the unit and product names along with the line.
        SalesInvoiceDetail detail = SalesInvoiceDetail.getSalesInvoicesDetailsBySalesInvoiceID("SI-0001").get(0);
        assertEquals("Piece", detail.productUnitName);
        assertEquals("Motor Oil 5W-30 1L", detail.productName);
    }

    @Test
    public void deliveryPlanRecordKeepsItsAddressAndPlanLinesAddUp() {
        DeliveryPlanDetail saved = new DeliveryPlanDetail();
        saved.customerCode = "C001";
        saved.planDetailID = "12";
        saved.deliveryAddress = "Kecioren Cd. 3";
        // After save, both getRecord and getAllRecords read the address back from what was
        // written.
        assertTrue(saved.save().isSucceed);
        assertEquals("Kecioren Cd. 3", saved.getRecord().deliveryAddress);
        assertEquals("Kecioren Cd. 3", DeliveryPlanDetail.getAllRecords().get(0).deliveryAddress);
        // Plan 1 of C001 has no saved file, so its database row comes back, not plan 12's file.
        assertEquals("SYS-1001", DeliveryPlanDetail.getDeliveryPlanRecords("C001", "1").systemCode);

        // A second line of the same product and unit in the record SYS-1001 (27 pieces of P001).
        SQLiteLibrary.closeConnection();
        // The app's connection is closed before the database file is opened directly, so the next
        // model call reads the inserted row through a new connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(MyApp.pathOfHiddenApp + "/CompressedDB.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("INSERT INTO tblDeliveryPlanProduct (planCode, recordCode, planDetailID, detailID, productCode, productName, productUnitCode, productUnitName, productQuantity) "
                + "VALUES ('PL-01', 'SYS-1001', '1', '3', 'P001', 'Motor Oil 5W-30 1L', 'ADET', 'Piece', 3)");
        db.close();
        // Lines of the same product and unit are merged: the seeded 27 pieces of P001 plus the 3
        // added here give one line of 30.
        List<DeliveryPlanDetailProduct> lines = DeliveryPlanDetailProduct.getDeliveryPlanDetailProductsByMainRecord("SYS-1001");
        assertEquals(1, lines.size());
        assertEquals(30.0, Double.parseDouble(lines.get(0).productQuantity), 1e-9);
    }

    @Test
    public void voucherKeepsItsInsertDate() {
        FuelVoucher saved = new FuelVoucher();
        saved.insertDate = "2025/02/03 09:00:00";
        // The code must exist before saving, since the voucher is read back by it.
        saved.generateFuelVoucherCode();
        assertTrue(saved.saveFuelVoucher().isSucceed);
        assertEquals(saved.insertDate, new FuelVoucher().getFuelVoucher(saved.fuelVoucherCode).insertDate);
    }

    private static Location location() {
        Location location = new Location("gps");
        location.setLatitude(39.92);
        location.setLongitude(32.85);
        return location;
    }

    @Test
    public void visitIsFinishedOnce() {
        Customer customer = new Customer().getCustomer("C001", false);
        // Finishing needs a visit already started for the customer.
        assertTrue(new Visit().startVisit(customer, location(), true, "customer", "D01", false).isSucceed);
        assertTrue(new Visit().finishVisit(customer, location(), "Done").isSucceed);
        // Pressing finish again writes no second, empty visit.
        assertFalse(new Visit().finishVisit(customer, location(), "Done").isSucceed);
        // Only the one finished visit is stored.
        assertEquals(1, Visit.getAllVisits().size());
    }

    @Test
    public void startedDeliveryVisitIsUnfinished() {
        Customer customer = new Customer().getCustomer("C001", false);
        // A delivery visit is started for a plan line, so the customer carries a plan detail ID.
        customer.planDetailID = "1";
        assertTrue(new DeliveryVisit().startVisit(customer, location(), true, "delivery", "D01", false).isSucceed);
        // Started and never finished, the visit counts as unfinished.
        assertEquals(1, DeliveryVisit.getAllUnFinishedVisits().size());
    }
}
