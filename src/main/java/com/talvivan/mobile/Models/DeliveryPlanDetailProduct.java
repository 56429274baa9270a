/*
 * Represents one product line of a delivery plan and provides static lookups for product lists and
 * stock. The product lists come straight from the SQLite helper, while remaining stock combines
 * database stock with the quantities in read-only saved plans.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.talvivan.mobile.Utilities.MyApp;

import java.util.List;

public class DeliveryPlanDetailProduct {
    public String planDetailID="0";
    public String planCode="";
    public String deliveryPlanType="";
    public String recordCode="";
    public String detailID="0";
    public String productCode="";
    public String productName="";
    public String productQuantity="";
    public String productUnitCode="";
    public String productUnitName="";
    public String productNewQuantity="";
    CoreLibrary cl = new CoreLibrary();

    /**
     * Only a null detailID is replaced, using the current date-time string from CoreLibrary, and
     * the generated value is kept for later calls; the default "0" and any set value are returned
     * as they are.
     */
    public String getKey() {
        if (this.detailID == null) {
            this.detailID = cl.getCurrentDateTimeMachineString();
        }
        return this.detailID;
    }

    public static List<DeliveryPlanDetailProduct> getDeliveryPlanDetailProducts(String _recordCode) {
        return MyApp.getSQLite().getDeliveryPlanAllProducts(_recordCode);
    }
    public static List<DeliveryPlanDetailProduct> getDeliveryPlanDetailProductsByMainRecord(String _mainRecordCode) {
        return MyApp.getSQLite().getDeliveryPlanDetailProducts(_mainRecordCode);
    }

    /**
     * Remaining stock is the database stock minus this product's productNewQuantity in every
     * read-only plan file; _storageCode filters only the database stock, not the files. For
     * example, stock 10 with read-only lines of 3 and 4 leaves 3.
     */
    public static double getRemainingStock(String _productCode, String _storageCode){
        CoreLibrary cl=new CoreLibrary();
        String stockValue = MyApp.getSQLite().getProductStock(_productCode, _storageCode);
        double deliveriedQuantity = 0;
        List<DeliveryPlanDetail> list =DeliveryPlanDetail.getAllRecords();
        for(DeliveryPlanDetail item:list){
            if (item.isReadOnly){
                for(DeliveryPlanDetailProduct itemProduct:item.listProduct){
                    if (itemProduct.productCode.equals(_productCode)){
                        deliveriedQuantity = deliveriedQuantity + cl.getCorrectedDouble(itemProduct.productNewQuantity);
                    }
                }
            }
        }

        return cl.getCorrectedDouble(stockValue) - deliveriedQuantity;
    }

    /**
     * Returns the same figure formatted by getCorrectedDoubleString, followed by a space and the
     * product's unit name.
     */
    public static String getRemainingStockStr(String _productCode, String _storageCode){
        CoreLibrary cl=new CoreLibrary();
        double remainingQuantity = getRemainingStock(_productCode, _storageCode);
        Product productMod       = Product.getProduct(_productCode);
        return cl.getCorrectedDoubleString(Double.valueOf(remainingQuantity)) + " " + productMod.productUnitName;
    }
}
