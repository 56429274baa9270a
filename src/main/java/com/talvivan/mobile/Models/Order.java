/*
 * Models one customer order or sale that is stored as an XML file in the MyApp.pathOfToCore
 * folder, together with its ProductToOrder lines. getOrder parses such a file into a fresh Order.
 * getOrders and getSalesOrders scan the folder by file name and split what they load on the
 * isHotSale flag. saveOrder writes the current instance back and deleteOrder removes it. The
 * totals come from the lines, with the percentage orderDiscount applied and, in some variants, tax
 * and currencyRate as well. getSubRecord and printNow render the same data as a list row and as a
 * printed label in two copies.
 */
package com.talvivan.mobile.Models;

import com.jalvibex.core.Core.CoreLibrary;
import com.jalvibex.core.Core.FileUtilities;
import com.jalvibex.core.Core.MyLog;
import com.jalvibex.core.Core.XMLLibrary;
import com.jalvibex.core.Models.MyData;
import com.jalvibex.core.Models.ReturnValue;
import com.jalvibex.core.UICore.MyPrinter;
import com.talvivan.mobile.R;
import com.talvivan.mobile.Utilities.MyApp;
import com.talvivan.mobile.Utilities.UtilityLibrary;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Order implements Serializable {

    /**
     * Helper objects here and in ul, fileUtilities and xmlLibrary are ordinary fields, so Java
     * serialization of an Order also serializes them, and their classes must be Serializable for
     * that to succeed. Field initializers run in textual order, and deliveryDate's initializer
     * calls coreLibrary, so this field has to stay declared above it.
     */
    CoreLibrary coreLibrary = new CoreLibrary();

    /**
     * Set by getOrder when it falls back to a "T-Order-" file; getSubRecord passes it to
     * getTitleString for both text lines.
     */
    public boolean isReadOnly = false;
    public String orderCode = "";
    public String orderDate = "";
    public String customerCode = "";
    public String customerName = "";
    /**
     * Percentage stored as text; the totals treat a parsed 0 as no discount, while "10" takes 10%
     * off.
     */
    public String orderDiscount = "0.0";
    public String orderTerm = "";
    public String deliveryDate = coreLibrary.getCurrentDateReadableString();
    public String description = "";
    public String paymentType = "";
    public String isDetailedCampaign = "";
    /**
     * Defaults of "-1" and "" stay until set; printNow prints a blank address when
     * customerDeliveryAddressID matches none of the customer's addresses.
     */
    public String detailedCampaignCode = "-1";
    public String detailedCampaignQuantity = "";
    /**
     * Stored as text; printNow treats exactly "1" as true when it loads the customer.
     */
    public String isInRoute = "";
    public String customerDeliveryAddressID = "-1";
    public String productPriceListID = "-1";
    public String productDiscountListID = "-1";
    public String productPriceListSymbol = "";
    public String storageCode = "";
    /**
     * Multiplies only the getDefaultCurrency* totals; with the default "0" those return 0 until a
     * rate is set.
     */
    public String currencyRate = "0";
    /**
     * All four flags start true, so a new Order counts as a hot sale in getSubRecord, getOrders
     * and getSalesOrders until they are changed.
     */
    public boolean isCustomer = true;
    public boolean isUseTax = true;
    public boolean isHotSale = true;
    public boolean isConsignee = true;
    public String invoicedType = "";
    /**
     * getOrder fills this list in file order, saveOrder writes it in list order, and every total
     * sums it.
     */
    public List<ProductToOrder> productToOrders = new ArrayList<>();

    UtilityLibrary ul = new UtilityLibrary();

    FileUtilities fileUtilities = new FileUtilities();
    XMLLibrary xmlLibrary = new XMLLibrary();

    /**
     * The record is keyed by orderCode, with a title made of a localized kind label plus the order
     * date, and a detail made of the discounted net total and the price list symbol. isHotSale is
     * tested before isConsignee, so an order with both flags shows as a sale; only the last branch
     * covers orders with neither flag.
     */
    public SubRecord getSubRecord() {
        String rowDetail = coreLibrary.getFormattedStr(getTotal()) + " " + productPriceListSymbol;
        if (isHotSale) {
            return new SubRecord(orderCode,
                    coreLibrary.getTitleString(coreLibrary.getStrByID(R.string.sale) + " : " + coreLibrary.getReadableTimeString(coreLibrary.getDateTime(orderDate)), isReadOnly),
                    coreLibrary.getTitleString(rowDetail, isReadOnly),
                    R.drawable.button_add_sale);
        }
        if (isConsignee) {
            return new SubRecord(orderCode,
                    coreLibrary.getTitleString(coreLibrary.getStrByID(R.string.consignee_order) + " : " + coreLibrary.getReadableTimeString(coreLibrary.getDateTime(orderDate)), isReadOnly),
                    coreLibrary.getTitleString(rowDetail, isReadOnly),
                    R.drawable.button_saved_order);
        } else {
            return new SubRecord(orderCode,
                    coreLibrary.getTitleString(coreLibrary.getStrByID(R.string.order) + " : " + coreLibrary.getReadableTimeString(coreLibrary.getDateTime(orderDate)), isReadOnly),
                    coreLibrary.getTitleString(rowDetail, isReadOnly),
                    R.drawable.button_saved_order);
        }
    }

    /**
     * orderDate must be set first. Customer "C01" gives "C01-" followed by the machine-format
     * date. getOrders and getSalesOrders rely on this shape, because they find a customer's files
     * by looking for "-C01-" in the name.
     */
    public void generateOrderCode() {
        orderCode = customerCode + "-" + coreLibrary.getDateTimeMachineString(coreLibrary.getDateTime(orderDate));
    }

    public Double getDefaultCurrencyTotal() {
        double total = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            total = total + cstProductToOrder.getTotal();
        }
        if (!coreLibrary.getCorrectedDouble(orderDiscount).equals(0.0)) { // Sipariş iskontosu uygulanıyor
            total = total - (total * (coreLibrary.getCorrectedDouble(orderDiscount) / 100));
        }
        return total * coreLibrary.getCorrectedDouble(currencyRate);
    }

    /**
     * The discount is taken per line before tax, because the tax rate can differ from line to
     * line. The rate is used as a fraction added to 1: a line of 100 with discount 10 becomes 90,
     * and a rate of 0.18 makes it 106.2, before the result is multiplied by currencyRate.
     */
    public Double getDefaultCurrencyTotalWithTax() {
        double total = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            Double productTotal = cstProductToOrder.getTotal();
            if (!coreLibrary.getCorrectedDouble(orderDiscount).equals(0.0)) { // Sipariş iskontosu uygulanıyor
                productTotal = productTotal - (productTotal * (coreLibrary.getCorrectedDouble(orderDiscount) / 100));
            }
            total = total + (productTotal * (cstProductToOrder.getProductTaxRate() + 1));
        }
        return total * coreLibrary.getCorrectedDouble(currencyRate);
    }

    public Double getTotal() {
        double total = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            total = total + cstProductToOrder.getTotal();
        }
        if (!coreLibrary.getCorrectedDouble(orderDiscount).equals(0.0)) { // Sipariş iskontosu uygulanıyor
            total = total - (total * (coreLibrary.getCorrectedDouble(orderDiscount) / 100));
        }
        return total;
    }

    /**
     * Taxed total built line by line as in getDefaultCurrencyTotalWithTax, without currency
     * conversion; printNow prints it beside getTotal.
     */
    public Double getTotalWithTax() {
        double total = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            Double productTotal = cstProductToOrder.getTotal();
            if (!coreLibrary.getCorrectedDouble(orderDiscount).equals(0.0)) { // Sipariş iskontosu uygulanıyor
                productTotal = productTotal - (productTotal * (coreLibrary.getCorrectedDouble(orderDiscount) / 100));
            }
            total = total + (productTotal * (cstProductToOrder.getProductTaxRate() + 1));
        }
        return total;
    }

    /**
     * Builds and returns a new Order and leaves the receiver's fields untouched, so callers can
     * use any Order just to call it. A null code, an empty code or the literal text "null" returns
     * a blank Order without reading storage.
     */
    public Order getOrder(String _orderCode) {
        if (_orderCode != null && !_orderCode.isEmpty() && !_orderCode.equals("null")) {
            Order order = new Order();
            String filePath;
            // The editable "Order-" file is preferred; otherwise the "T-Order-" path is used and
            // the result is marked read-only.
            if (fileUtilities.isExist(MyApp.pathOfToCore + File.separator + "Order-" + _orderCode + ".xml")) {
                filePath = MyApp.pathOfToCore + File.separator + "Order-" + _orderCode + ".xml";
            } else {
                filePath = MyApp.pathOfToCore + File.separator + "T-Order-" + _orderCode + ".xml";
                order.isReadOnly = true;
            }
            Document doc = xmlLibrary.getDomElement(filePath);
            Element root = doc.getDocumentElement();
            order.orderCode = xmlLibrary.getValue(root, "orderCode");
            order.orderDate = xmlLibrary.getValue(root, "orderDate");
            order.customerCode = xmlLibrary.getValue(root, "customerCode");
            order.customerName = xmlLibrary.getValue(root, "customerName");
            // orderDiscount is normalized through getCorrectedDoubleString, while currencyRate and
            // the other text fields are copied exactly as stored.
            order.orderDiscount = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(root, "orderDiscount"));
            order.orderTerm = xmlLibrary.getValue(root, "orderTerm");
            order.deliveryDate = xmlLibrary.getValue(root, "deliveryDate");
            order.description = xmlLibrary.getValue(root, "description");
            order.paymentType = xmlLibrary.getValue(root, "paymentType");
            order.invoicedType = xmlLibrary.getValue(root, "invoicedType");
            order.isDetailedCampaign = xmlLibrary.getValue(root, "isDetailedCampaign");
            order.detailedCampaignCode = xmlLibrary.getValue(root, "detailedCampaignCode");  // Kampanya kodu
            order.detailedCampaignQuantity = xmlLibrary.getValue(root, "detailedCampaignQuantity");  // Kampanya miktarı
            order.isInRoute = xmlLibrary.getValue(root, "isInRoute");
            order.customerDeliveryAddressID = xmlLibrary.getValue(root, "customerDeliveryAddressID");
            order.productPriceListID = xmlLibrary.getValue(root, "productPriceListID");
            order.productDiscountListID = xmlLibrary.getValue(root, "productDiscountListID");
            order.productPriceListSymbol = xmlLibrary.getValue(root, "productPriceListSymbol");
            order.storageCode = xmlLibrary.getValue(root, "storageCode");
            order.currencyRate = xmlLibrary.getValue(root, "currencyRate");
            // Parses the text that saveOrder wrote with getStr back into booleans.
            order.isCustomer = coreLibrary.getBool(xmlLibrary.getValue(root, "isCustomer"));
            order.isUseTax = coreLibrary.getBool(xmlLibrary.getValue(root, "isUseTax"));
            order.isHotSale = coreLibrary.getBool(xmlLibrary.getValue(root, "isHotSale"));
            order.isConsignee = coreLibrary.getBool(xmlLibrary.getValue(root, "isConsignee"));
            // Walks the child nodes of products directly. Each cast assumes every child is an
            // element, so a text node such as whitespace between product elements would throw
            // ClassCastException. The loop ends when getNextSibling returns null.
            Element productsElements = xmlLibrary.getFirstElementByTagName(root, "products");
            Element productElement = (Element) productsElements.getFirstChild();
            while (productElement != null) {
                ProductToOrder productToOrder = new ProductToOrder();
                productToOrder.productCode = xmlLibrary.getValue(productElement, "productCode");
                productToOrder.productName = xmlLibrary.getValue(productElement, "productName");
                // Numeric fields are normalized and codes and names are copied; the
                // defaultProduct* tags that saveOrder writes are not read here.
                productToOrder.productPrice = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productPrice"));
                productToOrder.productNetPrice = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productNetPrice"));
                productToOrder.productDiscount1 = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productDiscount1"));
                productToOrder.productDiscount2 = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productDiscount2"));
                productToOrder.productDiscount3 = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productDiscount3"));
                productToOrder.productDiscount4 = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productDiscount4"));
                productToOrder.productDiscount5 = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productDiscount5"));
                productToOrder.productUnitName = xmlLibrary.getValue(productElement, "productUnitName");
                productToOrder.productStock = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productStock"));
                productToOrder.productQuantity = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productQuantity"));
                productToOrder.campaignCode = xmlLibrary.getValue(productElement, "campaignCode");  // Kampanya kodu
                productToOrder.productPriceOfOne = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productPriceOfOne"));  // Ürün fiyatı tekil
                productToOrder.productNetPriceOfOne = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productNetPriceOfOne"));  // Ürün fiyatı net tekil
                productToOrder.productUnitValue = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productUnitValue"));
                productToOrder.productUnitCode = xmlLibrary.getValue(productElement, "productUnitCode"); // Ürün birimi
                productToOrder.productTaxRate = coreLibrary.getCorrectedDoubleString(xmlLibrary.getValue(productElement, "productTaxRate"));
                productToOrder.productStockType = xmlLibrary.getValue(productElement, "productStockType");
                productToOrder.isUseTax = coreLibrary.getBool(xmlLibrary.getValue(productElement, "isUseTax"));
                productToOrder.storageCode = xmlLibrary.getValue(productElement, "storageCode");
                // Lines are appended in document order, which keeps the order in which saveOrder
                // wrote them.
                order.productToOrders.add(productToOrder);
                productElement = (Element) productElement.getNextSibling();
            }
            return order;
        } else {
            return new Order();
        }
    }

    /**
     * Returns the customer's orders whose isHotSale is false. Every matching file is fully parsed
     * through getOrder before the flag can be checked. File.list returns null when the folder is
     * missing or unreadable, which gives an empty list, and the order of the names is not
     * specified.
     */
    public List<Order> getOrders(String _customerCode) {
        List<Order> orders = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                // "T-Order-" must be removed before "Order-". For "T-Order-C01-X.xml" the chain
                // gives "C01-X.xml" and then "C01-X", whereas removing "Order-" first would leave
                // "T-C01-X".
                if ((filename.startsWith("Order-") || filename.startsWith("T-Order-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-")) {
                    Order ord;
                    String orCode = filename.replace("T-Order-", "").replace("Order-", "").replace(".xml", "");
                    // If both files exist for the same code, both names yield that code and
                    // getOrder loads the "Order-" file each time, so that order is added twice.
                    ord = getOrder(orCode);
                    if (!ord.isHotSale) {
                        orders.add(ord);
                    }
                }
            }
        }
        return orders;
    }

    /**
     * Mirror of getOrders that keeps only orders with isHotSale true; name matching and code
     * extraction work the same way.
     */
    public List<Order> getSalesOrders(String _customerCode) {
        List<Order> orders = new ArrayList<>();
        File dir = new File(MyApp.pathOfToCore);
        String[] children = dir.list();
        if (children != null) {
            for (String filename : children) {
                if ((filename.startsWith("Order-") || filename.startsWith("T-Order-")) && filename.contains(".xml") && filename.contains("-" + _customerCode + "-")) {
                    Order ord;
                    String orCode = filename.replace("T-Order-", "").replace("Order-", "").replace(".xml", "");
                    ord = getOrder(orCode);
                    if (ord.isHotSale) {
                        orders.add(ord);
                    }
                }
            }
        }
        return orders;
    }

    /**
     * orderCode is written both as an attribute of the root element and as a child element. Any
     * exception is caught and returned as a failed ReturnValue carrying "BUG:" and the stack
     * trace, so callers must check the result rather than catch.
     */
    public ReturnValue saveOrder() {
        try {
            Document doc = xmlLibrary.createDocument();
            Element rootElement = xmlLibrary.createElement(doc, doc, "order");
            xmlLibrary.createAttribute(doc, rootElement, "orderCode", orderCode);

            xmlLibrary.createElement(doc, rootElement, "orderCode", orderCode);
            xmlLibrary.createElement(doc, rootElement, "customerCode", customerCode);
            xmlLibrary.createElement(doc, rootElement, "customerName", customerName);
            xmlLibrary.createElement(doc, rootElement, "orderDate", orderDate);
            xmlLibrary.createElement(doc, rootElement, "orderDiscount", orderDiscount);
            xmlLibrary.createElement(doc, rootElement, "orderTerm", orderTerm);
            xmlLibrary.createElement(doc, rootElement, "description", description);
            xmlLibrary.createElement(doc, rootElement, "deliveryDate", deliveryDate);
            xmlLibrary.createElement(doc, rootElement, "paymentType", paymentType);
            xmlLibrary.createElement(doc, rootElement, "invoicedType", invoicedType);
            xmlLibrary.createElement(doc, rootElement, "isDetailedCampaign", isDetailedCampaign);
            xmlLibrary.createElement(doc, rootElement, "detailedCampaignCode", detailedCampaignCode);  // Kampanya kodu
            xmlLibrary.createElement(doc, rootElement, "detailedCampaignQuantity", detailedCampaignQuantity);  // Kampanya miktarı
            xmlLibrary.createElement(doc, rootElement, "isInRoute", isInRoute);
            xmlLibrary.createElement(doc, rootElement, "customerDeliveryAddressID", customerDeliveryAddressID);
            xmlLibrary.createElement(doc, rootElement, "productPriceListID", productPriceListID);
            xmlLibrary.createElement(doc, rootElement, "productDiscountListID", productDiscountListID);
            xmlLibrary.createElement(doc, rootElement, "productPriceListSymbol", productPriceListSymbol);
            xmlLibrary.createElement(doc, rootElement, "storageCode", storageCode);
            xmlLibrary.createElement(doc, rootElement, "currencyRate", currencyRate);
            xmlLibrary.createElement(doc, rootElement, "isCustomer", coreLibrary.getStr(isCustomer));
            xmlLibrary.createElement(doc, rootElement, "isUseTax", coreLibrary.getStr(isUseTax));
            xmlLibrary.createElement(doc, rootElement, "isHotSale", coreLibrary.getStr(isHotSale));
            xmlLibrary.createElement(doc, rootElement, "isConsignee", coreLibrary.getStr(isConsignee));
            Element productsElement = xmlLibrary.createElement(doc, rootElement, "products");
            for (ProductToOrder cstProductToOrder : productToOrders) {
                // For each line, fetches the reference line for the same product under this
                // order's price list, discount list and customer. Its price and net price are
                // divided by this line's productUnitValue and saved as default* values beside the
                // edited ones, with its five discounts. A reference price of 120 with unit value
                // 12 writes "10.0", while a unit value of 0 gives Infinity or NaN from double
                // division rather than an exception.
                ProductToOrder orgProductToOrder = ProductToOrder.getProductToOrder(cstProductToOrder.productCode, productPriceListID, productDiscountListID, customerCode);
                String defaultProductPrice = String.valueOf(coreLibrary.getCorrectedDouble(orgProductToOrder.productPrice) / coreLibrary.getCorrectedDouble(cstProductToOrder.productUnitValue));
                String defaultProductNetPrice = String.valueOf(coreLibrary.getCorrectedDouble(orgProductToOrder.productNetPrice) / coreLibrary.getCorrectedDouble(cstProductToOrder.productUnitValue));
                String defaultProductDiscount1 = orgProductToOrder.productDiscount1;
                String defaultProductDiscount2 = orgProductToOrder.productDiscount2;
                String defaultProductDiscount3 = orgProductToOrder.productDiscount3;
                String defaultProductDiscount4 = orgProductToOrder.productDiscount4;
                String defaultProductDiscount5 = orgProductToOrder.productDiscount5;
                Element productElement = xmlLibrary.createElement(doc, productsElement, "product");
                xmlLibrary.createAttribute(doc, productElement, "productCode", cstProductToOrder.productCode);
                xmlLibrary.createElement(doc, productElement, "productCode", cstProductToOrder.productCode);
                xmlLibrary.createElement(doc, productElement, "productName", cstProductToOrder.productName);
                xmlLibrary.createElement(doc, productElement, "defaultProductPrice", defaultProductPrice);
                xmlLibrary.createElement(doc, productElement, "defaultProductNetPrice", defaultProductNetPrice);
                xmlLibrary.createElement(doc, productElement, "productPrice", cstProductToOrder.productPrice);
                xmlLibrary.createElement(doc, productElement, "productNetPrice", cstProductToOrder.productNetPrice);
                xmlLibrary.createElement(doc, productElement, "productDiscount1", cstProductToOrder.productDiscount1);
                xmlLibrary.createElement(doc, productElement, "productDiscount2", cstProductToOrder.productDiscount2);
                xmlLibrary.createElement(doc, productElement, "productDiscount3", cstProductToOrder.productDiscount3);
                xmlLibrary.createElement(doc, productElement, "productDiscount4", cstProductToOrder.productDiscount4);
                xmlLibrary.createElement(doc, productElement, "productDiscount5", cstProductToOrder.productDiscount5);
                xmlLibrary.createElement(doc, productElement, "defaultProductDiscount1", defaultProductDiscount1);
                xmlLibrary.createElement(doc, productElement, "defaultProductDiscount2", defaultProductDiscount2);
                xmlLibrary.createElement(doc, productElement, "defaultProductDiscount3", defaultProductDiscount3);
                xmlLibrary.createElement(doc, productElement, "defaultProductDiscount4", defaultProductDiscount4);
                xmlLibrary.createElement(doc, productElement, "defaultProductDiscount5", defaultProductDiscount5);
                xmlLibrary.createElement(doc, productElement, "productUnitName", cstProductToOrder.productUnitName);
                xmlLibrary.createElement(doc, productElement, "productStock", cstProductToOrder.productStock);
                xmlLibrary.createElement(doc, productElement, "productQuantity", cstProductToOrder.productQuantity);
                xmlLibrary.createElement(doc, productElement, "campaignCode", cstProductToOrder.campaignCode);  // Kampanya kodu
                xmlLibrary.createElement(doc, productElement, "productPriceOfOne", cstProductToOrder.productPriceOfOne);
                xmlLibrary.createElement(doc, productElement, "productNetPriceOfOne", cstProductToOrder.productNetPriceOfOne);
                xmlLibrary.createElement(doc, productElement, "productUnitValue", cstProductToOrder.productUnitValue);
                xmlLibrary.createElement(doc, productElement, "productUnitCode", cstProductToOrder.productUnitCode);
                xmlLibrary.createElement(doc, productElement, "productTaxRate", cstProductToOrder.productTaxRate);
                xmlLibrary.createElement(doc, productElement, "productStockType", cstProductToOrder.productStockType);
                xmlLibrary.createElement(doc, productElement, "storageCode", cstProductToOrder.storageCode);
                xmlLibrary.createElement(doc, productElement, "isUseTax", coreLibrary.getStr(isUseTax));
            }
            // The file always gets the "Order-" prefix, so saving an order that was loaded from a
            // "T-Order-" file creates an editable file that getOrder will prefer from then on.
            xmlLibrary.saveDocument(doc, MyApp.pathOfToCore, "Order-" + orderCode, true);
            return new ReturnValue("Completed");
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Targets only "Order-<orderCode>.xml"; a "T-Order-" file for the same code stays. Success
     * returns the localized deleted message, and failures are returned in the same way as in
     * saveOrder.
     */
    public ReturnValue deleteOrder() {
        try {
            String pathOfOrderFile = MyApp.pathOfToCore + File.separator + "Order-" + orderCode + ".xml";
            FileUtilities fileUtilities = new FileUtilities();
            fileUtilities.delete(pathOfOrderFile);
            return new ReturnValue(coreLibrary.getStrByID(R.string.order_deleted));
        } catch (Exception e) {
            return new ReturnValue(false, "BUG:" + MyLog.stack2string(e));
        }
    }

    /**
     * Looks up the delivery address name, the term name and the payment type label, each left
     * blank when no entry matches. It then builds the label text and hands two copies to
     * MyPrinter.printNow, returning that call's ReturnValue.
     */
    public ReturnValue printNow() {
        int topMargin = 60;
        String priceSymbol = ProductPriceList.getProductPriceListSymbol(productPriceListID);
        Customer cst = new Customer();
        // The customer is loaded with the route flag true only when isInRoute is exactly "1".
        Customer customer = cst.getCustomer(customerCode, isInRoute.equals("1"));
        String customerDeliveryAddressText = "";
        for (CustomerDeliveryAddress cstCustomerDeliveryAddress : customer.getCustomerDeliveryAddresses()) {
            if (cstCustomerDeliveryAddress.customerDeliveryAddressID.equals(customerDeliveryAddressID)) {
                customerDeliveryAddressText = cstCustomerDeliveryAddress.addressName;
                break;
            }
        }

        Term t = new Term();
        List<Term> terms = t.getTerms();
        String termText = "";
        for (Term cstTerm : terms) {
            if (cstTerm.termCode.equals(orderTerm)) {
                termText = cstTerm.termName;
                break;
            }
        }

        List<MyData> lstPaymentTypes = ul.getPaymentTypes();
        String paymentText = "";
        for (MyData cstPayment : lstPaymentTypes) {
            if (cstPayment.key.equals(paymentType)) {
                paymentText = cstPayment.value;
                break;
            }
        }

        // Consignee is checked last here, so it overrides the sale label when both flags are set,
        // unlike getSubRecord, where sale wins.
        String codeLabel = coreLibrary.getStrByID(R.string.order_code);
        if(isHotSale) {
            codeLabel = coreLibrary.getStrByID(R.string.sales_code);
        }
        if(isConsignee) {
            codeLabel = coreLibrary.getStrByID(R.string.consignee_order_code);
        }

        // Height is a fixed allowance of 500 plus one row per product and two extra rows: 3
        // products give 500 + 5 × 26 = 630.
        int rowHeight = 26;
        int paperWidth = 575;
        int paperHeight = 500 + ((productToOrders.size() + 2) * rowHeight);

        // Fixed setup prefix that is copied unchanged into both copies.
        StringBuilder content = new StringBuilder("^XA^LRN^CI0^XZ\n" +
                "^XA^CWZ,E:TT0003M_.FNT^FS^XZ\n" +
                "^XA");
        // Header row k puts its label at x 10 and its value at x 200, at y = topMargin + k ×
        // rowHeight. Row 5 (total), for example, lands at 60 + 130 = 190.
        content.append("^FO,").append(topMargin).append("^GB").append(paperWidth).append(",").append(paperHeight).append(",1^FS");
        content.append("^FT10,").append((topMargin + rowHeight)).append("^CI28^AZN,20,20").append("^FD").append(codeLabel).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight)).append("^CI28^AZN,20,20").append("^FD").append(orderCode).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.sales_executive)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 2)).append("^CI28^AZN,20,20").append("^FD").append(MyApp.getString("userLongName", "")).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.customer)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 3)).append("^CI28^AZN,20,20").append("^FD").append(customerName).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.order_date)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 4)).append("^CI28^AZN,20,20").append("^FD").append(orderDate).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.total)).append("^FS");
        // Totals carry the symbol looked up through ProductPriceList rather than the
        // productPriceListSymbol field.
        content.append("^FT200,").append((topMargin + rowHeight * 5)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getFormattedStr(getTotal())).append(" ").append(priceSymbol).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 6)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.total_tax)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 6)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getFormattedStr(getTotalWithTax())).append(" ").append(priceSymbol).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 7)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.customer_delivery_addresses_label)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 7)).append("^CI28^AZN,20,20").append("^FD").append(customerDeliveryAddressText).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 8)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.discount)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 8)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getCorrectedDoubleString(orderDiscount)).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.delivery_date)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 9)).append("^CI28^AZN,20,20").append("^FD").append(deliveryDate).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 10)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.term_label)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 10)).append("^CI28^AZN,20,20").append("^FD").append(termText).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 11)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.payment_type)).append("^FS");
        content.append("^FT200,").append((topMargin + rowHeight * 11)).append("^CI28^AZN,20,20").append("^FD").append(paymentText).append("^FS");
        content.append("^FT10,").append((topMargin + rowHeight * 12)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.description)).append("^FS");
        // Description text gets its own row under its label, so a long description is not limited
        // to the value column at x 200.
        content.append("^FT10,").append((topMargin + rowHeight * 13)).append("^CI28^AZN,20,20").append("^FD").append(description).append("^FS");

        content.append("^FT10,").append((topMargin + rowHeight * 14)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.products)).append("^FS");

        int leftMargin = 15;
        // Frame around the product table: it starts at y = 60 + 55 + 390 = 505 and is (n + 1) × 26
        // tall, one row for the headings and one per product.
        content.append("^FT").append((leftMargin - 10)).append(",").append((topMargin + 55 + rowHeight * 15)).append("^GB").append((paperWidth - 10)).append(",").append(((productToOrders.size() + 1) * rowHeight)).append(",1^FS");

        // Column headings sit on row 15 (y 450), at x 15, 130 and 280 for quantity, line total and
        // name.
        content.append("^FT").append(leftMargin).append(",").append((topMargin + rowHeight * 15)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.quantity_title)).append("^FS");
        content.append("^FT130,").append((topMargin + rowHeight * 15)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.total_title)).append("^FS");
        content.append("^FT280,").append((topMargin + rowHeight * 15)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getStrByID(R.string.product_name_title)).append("^FS");
        // Product i is drawn on row 16 + i, so the first one lands at 60 + 16 × 26 = 476, below
        // the headings.
        int i = 0;
        for (ProductToOrder cstProductToOrder : productToOrders) {
            content.append("^FT").append(leftMargin).append(",").append((topMargin + (i + 16) * rowHeight)).append("^CI28^AZN,20,20").append("^FD").append(cstProductToOrder.productQuantity).append(" ").append(cstProductToOrder.productUnitName).append("^FS");
            content.append("^FT130,").append((topMargin + (i + 16) * rowHeight)).append("^CI28^AZN,20,20").append("^FD").append(coreLibrary.getFormattedStr(cstProductToOrder.getTotal())).append(" ").append(priceSymbol).append("^FS");
            content.append("^FT280,").append((topMargin + (i + 16) * rowHeight)).append("^CI28^AZN,20,20").append("^FD").append(cstProductToOrder.productName).append("^FS");
            i = i + 1;

        }

        // Both copies share the same body. Only content1 gets the customer-copy caption, 30 dots
        // below paperHeight, and both end with the same closing suffix.
        String content1 = content.toString();
        String content2 = content.toString();
        content1 = (content1 + "^FT10," + (paperHeight + 30) + "^CI28^AZN,20,20^FD" + coreLibrary.getStrByID(R.string.copy_for_customer) + "^FS");
        content1 = (content1 + "PQ" + 1 + "^XZ");
        content2 = (content2 + "PQ" + 1 + "^XZ");
        return MyPrinter.printNow(content1, content2, paperWidth, paperHeight, 1);
    }
}
