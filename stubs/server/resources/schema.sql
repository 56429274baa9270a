CREATE TABLE tblCustomer (
    customerCode TEXT,
    customerName TEXT,
    customerSegment TEXT,
    coordinateX REAL,
    coordinateY REAL,
    coordinateAccuracy REAL,
    customerCity TEXT,
    customerCityID TEXT,
    customerState TEXT,
    customerStateID TEXT,
    customerAddress TEXT,
    competitorSegment TEXT,
    lastVisitDate TEXT,
    averageOfPurchase TEXT,
    purchaseOfLast6Month TEXT,
    purchaseOfLast6MonthDetails TEXT,
    customerPhone TEXT,
    customerPhone2 TEXT,
    defaultOrderTermCode TEXT,
    defaultPaymentType TEXT,
    isVisited INTEGER,
    officer TEXT,
    riskLimit REAL,
    currentDebitValue REAL,
    taxOffice TEXT,
    taxNo TEXT,
    workingType TEXT,
    sortingBy INTEGER,
    customerBirthDate TEXT,
    customerTeam TEXT,
    defaultDeliveryAddressID TEXT,
    defaultDeliveryAddressName TEXT,
    isPotential INTEGER,
    isCustomer INTEGER,
    isInvested INTEGER,
    isCompetitorCustomer TEXT,
    isUseTax INTEGER,
    nextVisitDate TEXT,
    distributorCode TEXT,
    salesExecutiveCode TEXT,
    salesExecutiveName TEXT,
    beginDate TEXT,
    yearQuantity TEXT,
    finishYear TEXT,
    remainingYear TEXT,
    yearlyTarget REAL,
    totalTarget REAL,
    productUnitSymbol TEXT
);

CREATE TABLE tblRoutes (
    customerCode TEXT,
    customerName TEXT,
    customerSegment TEXT,
    coordinateX REAL,
    coordinateY REAL,
    coordinateAccuracy REAL,
    customerCity TEXT,
    customerCityID TEXT,
    customerState TEXT,
    customerStateID TEXT,
    customerAddress TEXT,
    competitorSegment TEXT,
    lastVisitDate TEXT,
    averageOfPurchase TEXT,
    purchaseOfLast6Month TEXT,
    purchaseOfLast6MonthDetails TEXT,
    customerPhone TEXT,
    customerPhone2 TEXT,
    defaultOrderTermCode TEXT,
    defaultPaymentType TEXT,
    isVisited INTEGER,
    officer TEXT,
    riskLimit REAL,
    currentDebitValue REAL,
    taxOffice TEXT,
    taxNo TEXT,
    workingType TEXT,
    sortingBy INTEGER,
    customerBirthDate TEXT,
    customerTeam TEXT,
    defaultDeliveryAddressID TEXT,
    defaultDeliveryAddressName TEXT,
    isPotential INTEGER,
    isCustomer INTEGER,
    isInvested INTEGER,
    isCompetitorCustomer TEXT,
    isUseTax INTEGER,
    nextVisitDate TEXT,
    distributorCode TEXT,
    salesExecutiveCode TEXT,
    salesExecutiveName TEXT,
    beginDate TEXT,
    yearQuantity TEXT,
    finishYear TEXT,
    remainingYear TEXT,
    yearlyTarget REAL,
    totalTarget REAL,
    productUnitSymbol TEXT
);

CREATE TABLE tblCustomerDeliveryAddress (
    customerDeliveryAddressID TEXT,
    customerCode TEXT,
    addressName TEXT,
    deliveryAddressName TEXT,
    deliveryCity TEXT,
    deliveryState TEXT,
    deliveryCityID TEXT,
    deliveryStateID TEXT,
    deliveryAddress TEXT,
    storageCode TEXT,
    storageName TEXT
);

CREATE TABLE tblDeliveryPlan (
    planID TEXT,
    deliveryPlanType TEXT,
    planCode TEXT,
    planTitle TEXT,
    description TEXT,
    deliveryDate TEXT,
    expressmanCode TEXT,
    storageCode TEXT,
    kilometer TEXT
);

CREATE TABLE tblDeliveryPlanDetail (
    planDetailID TEXT,
    planCode TEXT,
    customerCode TEXT,
    systemCode TEXT,
    documentDate TEXT,
    deliveryCity TEXT,
    deliveryState TEXT,
    deliveryCityID TEXT,
    deliveryStateID TEXT,
    deliveryAddress TEXT,
    deliveryAddressID TEXT,
    deliveryAddressName TEXT,
    totalPrice REAL,
    totalPriceWithTaxRate REAL,
    receiptNo TEXT,
    storageCode TEXT,
    deliveryPlanType TEXT
);

CREATE TABLE tblDeliveryPlanProduct (
    planCode TEXT,
    recordCode TEXT,
    planDetailID TEXT,
    detailID TEXT,
    productCode TEXT,
    productName TEXT,
    productUnitCode TEXT,
    productUnitName TEXT,
    productQuantity REAL
);

CREATE TABLE tblLookUps (
    typeKey TEXT,
    lookUpCode TEXT,
    value TEXT,
    valueEN TEXT,
    valueTR TEXT,
    custom1 TEXT,
    customWide TEXT
);

CREATE TABLE tblTasksOfCustomers (
    taskOfCustomerID TEXT,
    customerCode TEXT,
    taskTitle TEXT,
    description TEXT
);

CREATE TABLE tblSurveysOfCustomers (
    customerCode TEXT,
    surveyCode TEXT,
    surveyTitle TEXT,
    surveyDetail TEXT
);

CREATE TABLE tblQuestionsOfSurveys (
    surveyCode TEXT,
    questionID TEXT,
    questionType TEXT,
    isAskForDescription TEXT,
    questionDetail TEXT
);

CREATE TABLE tblOptionsOfQuestionsOfSurveys (
    surveyCode TEXT,
    questionID TEXT,
    optionID TEXT,
    optionText TEXT
);

CREATE TABLE tblDefinition (
    definationCode TEXT,
    definationName TEXT,
    dataType TEXT,
    isMandotoryField TEXT
);

CREATE TABLE tblPromoterTask (
    taskID TEXT,
    taskTitle TEXT,
    taskDetail TEXT,
    customerCode TEXT,
    isNewCustomer TEXT,
    isThisTask TEXT
);

CREATE TABLE tblSalesExecutive (
    salesExecutiveCode TEXT,
    salesExecutiveName TEXT,
    distributorCode TEXT
);

CREATE TABLE tblDistributor (
    distributorCode TEXT,
    distributorName TEXT
);

CREATE TABLE tblPromoterRecord (
    recordCode TEXT,
    customerCode TEXT,
    customerName TEXT
);

CREATE TABLE tblDataReport (
    reportType TEXT,
    relationType TEXT,
    relationCode TEXT,
    column1 TEXT,
    column2 TEXT,
    column3 TEXT,
    column4 TEXT,
    column5 TEXT,
    column6 TEXT,
    column7 TEXT,
    column8 TEXT,
    column9 TEXT,
    column10 TEXT,
    column11 TEXT,
    column12 TEXT,
    column13 TEXT,
    column14 TEXT,
    column15 TEXT
);

CREATE TABLE tblProduct (
    productCode TEXT,
    productName TEXT,
    productWeight REAL,
    productHeight REAL,
    productStock REAL,
    productInformation TEXT,
    productTaxRate REAL,
    productSort INTEGER,
    productUnitCode TEXT,
    productStockType TEXT,
    storageCode TEXT
);

CREATE TABLE tblProductUnit (
    productUnitCode TEXT,
    productUnitName TEXT,
    productUnitSymbol TEXT
);

CREATE TABLE tblProductUnitMapping (
    productCode TEXT,
    productUnitCode TEXT,
    unitValue REAL
);

CREATE TABLE tblStorage (
    storageCode TEXT,
    storageName TEXT
);

CREATE TABLE tblProductStock (
    productCode TEXT,
    storageCode TEXT,
    storageName TEXT,
    stockValue REAL
);

CREATE TABLE tblCampaigns (
    campaignCode TEXT,
    campaignName TEXT,
    campaignDetails TEXT,
    isDetailedCampaign TEXT,
    productPriceListID TEXT,
    productDiscountListID TEXT
);

CREATE TABLE tblProductsOfCampaigns (
    campaignCode TEXT,
    productCode TEXT,
    productUnitCode TEXT,
    productQuantity REAL,
    isCampaign INTEGER,
    productPrice REAL,
    productDiscount1 REAL,
    productDiscount2 REAL,
    productDiscount3 REAL,
    productDiscount4 REAL,
    productDiscount5 REAL
);

CREATE TABLE tblAttachments (
    attachmentID TEXT,
    recordID TEXT,
    recordType TEXT,
    recordCode TEXT,
    fieldName TEXT,
    iconPath TEXT,
    realFileName TEXT,
    fileName TEXT,
    fileSize TEXT,
    directoryPath TEXT,
    details TEXT,
    insertDate TEXT,
    fileUrl TEXT
);

CREATE TABLE tblProductPriceList (
    productPriceListID INTEGER,
    productPriceListName TEXT,
    description TEXT,
    beginDate TEXT,
    finishDate TEXT,
    isActive INTEGER,
    currencyTypeCode TEXT,
    listType TEXT
);

CREATE TABLE tblProductPrice (
    productPriceID INTEGER,
    productPriceListID INTEGER,
    productCode TEXT,
    productPrice REAL
);

CREATE TABLE tblProductDiscountList (
    productDiscountListID INTEGER,
    productDiscountListName TEXT,
    productDiscountListDescription TEXT,
    beginDate TEXT,
    finishDate TEXT,
    isActive INTEGER,
    listType TEXT
);

CREATE TABLE tblProductDiscount (
    productDiscountID INTEGER,
    productDiscountListID INTEGER,
    productCode TEXT,
    productDiscount1 REAL,
    productDiscount2 REAL,
    productDiscount3 REAL,
    productDiscount4 REAL,
    productDiscount5 REAL
);

CREATE TABLE tblSpecialProductPrice (
    productCode TEXT,
    customerCode TEXT,
    productPrice REAL,
    currencyTypeCode TEXT
);

CREATE TABLE tblSpecialProductDiscount (
    productCode TEXT,
    customerCode TEXT,
    productDiscount1 REAL,
    productDiscount2 REAL,
    productDiscount3 REAL,
    productDiscount4 REAL,
    productDiscount5 REAL
);

CREATE TABLE tblCurrencyRate (
    currencyCode TEXT,
    rate REAL
);

CREATE TABLE tblCompetitorProduct (
    competitorProductID TEXT,
    competitorProductName TEXT,
    categoryID TEXT,
    isActive INTEGER,
    sort INTEGER
);

CREATE TABLE tblCompetitorProductDetail (
    id INTEGER,
    productID TEXT,
    oilCompany TEXT,
    oilCompanyID TEXT,
    productName TEXT
);

CREATE TABLE tblSalesInvoice (
    salesInvoiceID TEXT,
    salesInvoiceCode TEXT,
    invoiceCode TEXT,
    customerCode TEXT,
    totalPrice REAL,
    totalPriceWithTaxRate REAL,
    invoiceDescription TEXT,
    invoiceDate TEXT
);

CREATE TABLE tblSalesInvoiceDetail (
    salesInvoiceDetailID TEXT,
    salesInvoiceCode TEXT,
    productCode TEXT,
    productUnitCode TEXT,
    productQuantity REAL
);

CREATE TABLE tblOpportunity (
    opportunityCode TEXT,
    customerCode TEXT,
    customerName TEXT,
    isCustomer TEXT,
    opportunityTitle TEXT,
    opportunityDescription TEXT,
    opportunityStatus TEXT,
    successRate REAL,
    forecastAmount REAL,
    estimatedClosedDate TEXT
);

CREATE TABLE tblCase (
    caseCode TEXT,
    parentCode TEXT,
    caseTitle TEXT,
    caseDescription TEXT,
    caseType TEXT,
    isCustomer TEXT
);

CREATE TABLE tblActivities (
    activityID TEXT,
    mainActivityID TEXT,
    recordType TEXT,
    recordCode TEXT,
    activityType TEXT,
    comment TEXT,
    officer TEXT,
    commentDetail TEXT,
    activityDate TEXT,
    isReadOnly INTEGER
);
