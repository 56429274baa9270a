-- Seed data of the stand-in company server: app tables (schema.sql) and server tables (server.sql).
-- Two distributors: D01 (Ankara, users demo / manager / promoter) and D02 (Izmir, user ege).
-- Day-relative values (srvRoutePlan.dayOffset, srvOffer.dayOffset) and tblAttachments' "files/..." URLs
-- are turned into days and absolute URLs by the server at start.

-- ---------------------------------------------------------------- server: companies, users, versions
INSERT INTO srvCompany (companyKey, companyName, themeColor, css, isListed) VALUES
    ('DEMO', 'Demo Company', '#1565C0', 'body { font-family: sans-serif; color: #1565C0; } .header { background-color: #1565C0; color: #FFFFFF; }', 0),
    ('ACME', 'Acme Lubricants', '#C62828', 'body { font-family: sans-serif; color: #C62828; } .header { background-color: #C62828; color: #FFFFFF; }', 1),
    ('TEST', 'Test Company', '#2E7D32', 'body { font-family: sans-serif; color: #2E7D32; } .header { background-color: #2E7D32; color: #FFFFFF; }', 0),
    ('MULTIDB', 'Multi Database Company', '#6A1B9A', 'body { font-family: sans-serif; color: #6A1B9A; } .header { background-color: #6A1B9A; color: #FFFFFF; }', 0);

INSERT INTO srvUser (userID, userName, password, userLongName, distributorCode, salesExecutiveCode, userType) VALUES
    (1, 'demo', '1234', 'Ahmet Yilmaz', 'D01', 'SE01', 'sales'),
    (2, 'manager', '1234', 'Murat Kaya', 'D01', '', 'manager'),
    (3, 'promoter', '1234', 'Zeynep Arslan', 'D01', 'SE02', 'promoter'),
    (4, 'ege', '5678', 'Can Aydin', 'D02', 'SE03', 'sales');

INSERT INTO srvAppVersion (versionCode, fileName) VALUES (314, 'app-314.apk');

-- ---------------------------------------------------------------- distributors, sales executives
INSERT INTO tblDistributor (distributorCode, distributorName) VALUES
    ('D01', 'Anka Distribution'),
    ('D02', 'Ege Distribution');

INSERT INTO tblSalesExecutive (salesExecutiveCode, salesExecutiveName, distributorCode) VALUES
    ('SE01', 'Ahmet Yilmaz', 'D01'),
    ('SE02', 'Elif Demir', 'D01'),
    ('SE03', 'Can Aydin', 'D02');

-- ---------------------------------------------------------------- lookups
INSERT INTO tblLookUps (typeKey, lookUpCode, value, valueEN, valueTR, custom1, customWide) VALUES
    ('city', '06', 'Ankara', 'Ankara', 'Ankara', '', 'D01'),
    ('city', '35', 'Izmir', 'Izmir', 'İzmir', '', 'D02'),
    ('city', '34', 'Istanbul', 'Istanbul', 'İstanbul', '', 'D01,D02'),
    ('state', '0601', 'Cankaya', 'Cankaya', 'Çankaya', '06', ''),
    ('state', '0602', 'Kecioren', 'Kecioren', 'Keçiören', '06', ''),
    ('state', '0603', 'Yenimahalle', 'Yenimahalle', 'Yenimahalle', '06', ''),
    ('state', '3501', 'Konak', 'Konak', 'Konak', '35', ''),
    ('state', '3502', 'Bornova', 'Bornova', 'Bornova', '35', ''),
    ('state', '3401', 'Kadikoy', 'Kadikoy', 'Kadıköy', '34', ''),
    ('banks', '0010', 'Ziraat Bankasi', 'Ziraat Bank', 'Ziraat Bankası', '', ''),
    ('banks', '0062', 'Garanti BBVA', 'Garanti BBVA', 'Garanti BBVA', '', ''),
    ('banks', '0064', 'Is Bankasi', 'Isbank', 'İş Bankası', '', ''),
    ('terms', 'T0', 'Cash on delivery', 'Cash on delivery', 'Peşin', '0', ''),
    ('terms', 'T30', '30 days', '30 days', '30 gün', '30', ''),
    ('terms', 'T60', '60 days', '60 days', '60 gün', '60', ''),
    ('currency', 'TRY', 'TRY', 'Turkish lira', 'Türk lirası', '₺', ''),
    ('currency', 'USD', 'USD', 'US dollar', 'ABD doları', '$', ''),
    ('currency', 'EUR', 'EUR', 'Euro', 'Euro', '€', ''),
    ('variable', 'defaultCurrencyType', 'defaultCurrencyType', '', '', '', 'TRY'),
    ('variable', 'dealerCode', 'dealerCode', '', '', '', 'DLR-001'),
    ('variable', 'priceEntryStartDay', 'priceEntryStartDay', '', '', '', '1'),
    ('variable', 'priceEntryFinishDay', 'priceEntryFinishDay', '', '', '', '31'),
    ('invoicedType', 'INV', 'Invoice', 'Invoice', 'Fatura', '', ''),
    ('invoicedType', 'DN', 'Delivery note', 'Delivery note', 'İrsaliye', '', ''),
    ('opportunityStatus', 'OPEN', 'Open', 'Open', 'Açık', '', ''),
    ('opportunityStatus', 'WON', 'Won', 'Won', 'Kazanıldı', '', ''),
    ('opportunityStatus', 'LOST', 'Lost', 'Lost', 'Kaybedildi', '', ''),
    ('caseType', 'COMPLAINT', 'Complaint', 'Complaint', 'Şikayet', '', ''),
    ('caseType', 'REQUEST', 'Request', 'Request', 'Talep', '', ''),
    ('caseType', 'INFO', 'Information', 'Information', 'Bilgi', '', ''),
    ('activityKey', 'ACT_CALL', 'Phone call', 'Phone call', 'Telefon', '', ''),
    ('activityKey', 'ACT_VISIT', 'Visit', 'Visit', 'Ziyaret', '', ''),
    ('activityKey', 'ACT_MAIL', 'E-mail', 'E-mail', 'E-posta', '', ''),
    ('productCategory', 'CAT_MOTOR', 'Motor oils', 'Motor oils', 'Motor yağları', '', ''),
    ('productCategory', 'CAT_GEAR', 'Gear oils', 'Gear oils', 'Şanzıman yağları', '', ''),
    ('isCompetitorPriceApproved', 'competitorPriceApproved', 'isCompetitorPriceApproved', '', '', '', '0'),
    ('setting', 'competitorOilCompany', 'competitorOilCompany', '', '', '', '''OurBrand''');

-- ---------------------------------------------------------------- customers (coordinateX = latitude)
INSERT INTO tblCustomer (customerCode, customerName, customerSegment, coordinateX, coordinateY, coordinateAccuracy,
        customerCity, customerCityID, customerState, customerStateID, customerAddress, competitorSegment, lastVisitDate,
        averageOfPurchase, purchaseOfLast6Month, purchaseOfLast6MonthDetails, customerPhone, customerPhone2,
        defaultOrderTermCode, defaultPaymentType, isVisited, officer, riskLimit, currentDebitValue, taxOffice, taxNo,
        workingType, sortingBy, customerBirthDate, customerTeam, defaultDeliveryAddressID, defaultDeliveryAddressName,
        isPotential, isCustomer, isInvested, isCompetitorCustomer, isUseTax, nextVisitDate, distributorCode,
        salesExecutiveCode, salesExecutiveName, beginDate, yearQuantity, finishYear, remainingYear, yearlyTarget,
        totalTarget, productUnitSymbol) VALUES
    ('C001', 'Kizilay Auto Service', 'A', 39.92077, 32.85411, 10, 'Ankara', '06', 'Cankaya', '0601', 'Ataturk Blv. 101, Cankaya', 'B',
        '2025/01/10', '4500.00', '27000.00', 'Oils 20000 / Filters 7000', '+90 312 111 1001', '', 'T30', 'BT', 0, 'Hakan Oz',
        50000, 12500.50, 'Cankaya', '1111111111', 'Workshop', 1, '1975/04/12', 'Team A', 'DA1', 'Main workshop',
        0, 1, 1, '0', 1, '', 'D01', 'SE01', 'Ahmet Yilmaz', '2020/01/01', '5', '2029', '4', 60000, 300000, 'L'),
    ('C002', 'Ulus Lubricants Shop', 'B', 39.94150, 32.85470, 15, 'Ankara', '06', 'Cankaya', '0601', 'Anafartalar Cd. 12, Ulus', 'A',
        '2025/01/15', '2100.00', '12600.00', 'Oils 12600', '+90 312 111 1002', '+90 532 111 1002', 'T0', 'CASH', 0, 'Seda Tan',
        20000, 3200.00, 'Ulus', '2222222222', 'Retail', 2, '', 'Team A', 'DA2', 'Shop',
        0, 1, 0, '1', 1, '', 'D01', 'SE01', 'Ahmet Yilmaz', '2021/03/01', '3', '2027', '2', 25000, 75000, 'L'),
    ('C003', 'Kecioren Fleet Garage', 'A', 39.97720, 32.86460, 20, 'Ankara', '06', 'Kecioren', '0602', 'Kecioren Cd. 45', 'C',
        '2024/12/20', '8000.00', '48000.00', 'Oils 40000 / Grease 8000', '+90 312 111 1003', '', 'T60', 'CHQ', 0, 'Okan Er',
        100000, 54000.00, 'Kecioren', '3333333333', 'Fleet', 3, '', 'Team B', '', '',
        0, 1, 1, '0', 1, '', 'D01', 'SE01', 'Ahmet Yilmaz', '2019/06/01', '5', '2028', '3', 90000, 450000, 'L'),
    ('C004', 'Batikent Car Care', 'C', 39.96860, 32.73060, 25, 'Ankara', '06', 'Yenimahalle', '0603', 'Batikent Blv. 8', 'B',
        '', '900.00', '5400.00', '', '+90 312 111 1004', '', 'T30', 'CC', 0, 'Deniz Ak',
        10000, 0, 'Yenimahalle', '4444444444', 'Workshop', 4, '', 'Team B', '', '',
        0, 1, 0, '0', 0, '', 'D01', 'SE02', 'Elif Demir', '2023/02/01', '2', '2026', '1', 12000, 24000, 'L'),
    ('C005', 'Kadikoy Motor Market', 'B', 40.99030, 29.02910, 30, 'Istanbul', '34', 'Kadikoy', '3401', 'Bagdat Cd. 200', 'A',
        '', '', '', '', '+90 216 111 1005', '', 'T30', 'PNOTE', 0, 'Selin Gur',
        15000, 0, 'Kadikoy', '5555555555', 'Retail', -1, '', 'Team A', '', '',
        1, 0, 0, '1', 1, '', 'D01', 'SE02', 'Elif Demir', '', '', '', '', 0, 0, 'L'),
    ('C101', 'Konak Oil Center', 'A', 38.41890, 27.12870, 10, 'Izmir', '35', 'Konak', '3501', 'Cumhuriyet Blv. 50', 'A',
        '2025/01/12', '5200.00', '31200.00', 'Oils 31200', '+90 232 111 2001', '', 'T30', 'BT', 0, 'Ece Sahin',
        40000, 8000.00, 'Konak', '6666666666', 'Retail', 1, '', 'Team E', '', '',
        0, 1, 1, '0', 1, '', 'D02', 'SE03', 'Can Aydin', '2020/05/01', '5', '2029', '4', 50000, 250000, 'L'),
    ('C102', 'Bornova Truck Service', 'B', 38.46250, 27.21640, 12, 'Izmir', '35', 'Bornova', '3502', 'Ankara Cd. 77', 'B',
        '', '3000.00', '18000.00', '', '+90 232 111 2002', '', 'T60', 'CHQ', 0, 'Onur Koc',
        30000, 1500.00, 'Bornova', '7777777777', 'Fleet', 2, '', 'Team E', '', '',
        0, 1, 0, '0', 1, '', 'D02', 'SE03', 'Can Aydin', '2022/01/01', '3', '2027', '2', 30000, 90000, 'L'),
    ('C103', 'Alsancak Garage', 'C', 38.43760, 27.14280, 18, 'Izmir', '35', 'Konak', '3501', 'Kibris Sehitleri Cd. 9', 'C',
        '', '', '', '', '+90 232 111 2003', '', 'T0', 'CASH', 0, 'Mert Cil',
        5000, 0, 'Konak', '8888888888', 'Workshop', 3, '', 'Team E', '', '',
        1, 0, 0, '0', 1, '', 'D02', 'SE03', 'Can Aydin', '', '', '', '', 0, 0, 'L');

-- Route plan: dayOffset 0 = the server's start day (today's route), 1 = the day after, ...
INSERT INTO srvRoutePlan (userName, customerCode, dayOffset, visitOrder) VALUES
    ('demo', 'C001', 0, 1),
    ('demo', 'C002', 0, 2),
    ('demo', 'C003', 0, 3),
    ('demo', 'C004', 1, 1),
    ('demo', 'C005', 2, 1),
    ('promoter', 'C001', 0, 1),
    ('promoter', 'C101', 0, 2),
    ('ege', 'C101', 0, 1),
    ('ege', 'C102', 0, 2),
    ('ege', 'C103', 1, 1);

INSERT INTO tblCustomerDeliveryAddress (customerDeliveryAddressID, customerCode, addressName, deliveryAddressName, deliveryCity,
        deliveryState, deliveryCityID, deliveryStateID, deliveryAddress, storageCode, storageName) VALUES
    ('DA1', 'C001', 'Main workshop', 'Kizilay Auto Service - workshop', 'Ankara', 'Cankaya', '06', '0601', 'Ataturk Blv. 101, Cankaya', 'DEP01', 'Ankara Warehouse'),
    ('DA3', 'C001', 'Second branch', 'Kizilay Auto Service - branch', 'Ankara', 'Kecioren', '06', '0602', 'Kecioren Cd. 3', 'DEP01', 'Ankara Warehouse'),
    ('DA2', 'C002', 'Shop', 'Ulus Lubricants Shop', 'Ankara', 'Cankaya', '06', '0601', 'Anafartalar Cd. 12, Ulus', 'DEP01', 'Ankara Warehouse');

INSERT INTO tblTasksOfCustomers (taskOfCustomerID, customerCode, taskTitle, description) VALUES
    ('1', 'C001', 'Collect overdue payment', 'Invoice INV-2024-118 is 20 days overdue.'),
    ('2', 'C002', 'Check shelf stock', 'Count the 5W-30 stock on the shelf and report it.'),
    ('3', 'C101', 'Present the new gear oil', 'Show the 80W-90 brochure to the owner.');

-- ---------------------------------------------------------------- surveys
INSERT INTO tblSurveysOfCustomers (customerCode, surveyCode, surveyTitle, surveyDetail) VALUES
    ('C001', 'S1', 'Customer satisfaction', 'Quarterly satisfaction survey'),
    ('C002', 'S1', 'Customer satisfaction', 'Quarterly satisfaction survey'),
    ('C101', 'S1', 'Customer satisfaction', 'Quarterly satisfaction survey');

INSERT INTO tblQuestionsOfSurveys (surveyCode, questionID, questionType, isAskForDescription, questionDetail) VALUES
    ('S1', '1', 'radioButton', '0', 'How satisfied are you with our delivery times?'),
    ('S1', '2', 'checkBox', '1', 'Which of our products do you stock?'),
    ('S1', '3', 'text', '0', 'What should we improve?');

INSERT INTO tblOptionsOfQuestionsOfSurveys (surveyCode, questionID, optionID, optionText) VALUES
    ('S1', '1', '1', 'Very satisfied'),
    ('S1', '1', '2', 'Satisfied'),
    ('S1', '1', '3', 'Not satisfied'),
    ('S1', '2', '1', 'Motor oils'),
    ('S1', '2', '2', 'Gear oils'),
    ('S1', '2', '3', 'Antifreeze');

-- ---------------------------------------------------------------- promoter
INSERT INTO tblDefinition (definationCode, definationName, dataType, isMandotoryField) VALUES
    ('SHELF_SPACE', 'Shelf space (m)', 'number', '1'),
    ('POSTER', 'Poster placed', 'text', '0');

INSERT INTO tblPromoterTask (taskID, taskTitle, taskDetail, customerCode, isNewCustomer, isThisTask) VALUES
    ('1', 'Place display stand', 'Set up the new display stand near the counter.', 'C001', '0', '1'),
    ('2', 'Find new shops', 'Visit shops that do not buy from us yet.', '', '1', '0');

-- ---------------------------------------------------------------- products, units, stock
INSERT INTO tblProductUnit (productUnitCode, productUnitName, productUnitSymbol) VALUES
    ('ADET', 'Piece', 'pcs'),
    ('KOLI', 'Box', 'box');

INSERT INTO tblProduct (productCode, productName, productWeight, productHeight, productStock, productInformation, productTaxRate,
        productSort, productUnitCode, productStockType, storageCode) VALUES
    ('P001', 'Motor Oil 5W-30 1L', 0.9, 22, 480, 'Fully synthetic motor oil', 0.20, 1, 'ADET', 'normal', 'DEP01'),
    ('P002', 'Motor Oil 10W-40 4L', 3.6, 30, 120, 'Semi synthetic motor oil', 0.20, 2, 'ADET', 'normal', 'DEP01'),
    ('P003', 'Gear Oil 80W-90 1L', 0.9, 22, 200, 'Mineral gear oil', 0.20, 3, 'ADET', 'normal', 'DEP01'),
    ('P004', 'Antifreeze 3L', 3.2, 28, 60, 'Ready to use, -37 °C', 0.20, 4, 'ADET', 'normal', 'DEP02'),
    ('P005', 'Grease 500g', 0.5, 10, 300, 'Lithium grease', 0.20, 5, 'ADET', 'normal', 'DEP02');

INSERT INTO tblProductUnitMapping (productCode, productUnitCode, unitValue) VALUES
    ('P001', 'ADET', 1), ('P001', 'KOLI', 12),
    ('P002', 'ADET', 1), ('P002', 'KOLI', 4),
    ('P003', 'ADET', 1), ('P003', 'KOLI', 12),
    ('P004', 'ADET', 1), ('P004', 'KOLI', 4),
    ('P005', 'ADET', 1), ('P005', 'KOLI', 24);

INSERT INTO tblStorage (storageCode, storageName) VALUES
    ('DEP01', 'Ankara Warehouse'),
    ('DEP02', 'Izmir Warehouse');

INSERT INTO tblProductStock (productCode, storageCode, storageName, stockValue) VALUES
    ('P001', 'DEP01', 'Ankara Warehouse', 360), ('P001', 'DEP02', 'Izmir Warehouse', 120),
    ('P002', 'DEP01', 'Ankara Warehouse', 120),
    ('P003', 'DEP01', 'Ankara Warehouse', 150), ('P003', 'DEP02', 'Izmir Warehouse', 50),
    ('P004', 'DEP02', 'Izmir Warehouse', 60),
    ('P005', 'DEP01', 'Ankara Warehouse', 0), ('P005', 'DEP02', 'Izmir Warehouse', 300);

-- ---------------------------------------------------------------- prices, discounts, currency
INSERT INTO tblProductPriceList (productPriceListID, productPriceListName, description, beginDate, finishDate, isActive, currencyTypeCode, listType) VALUES
    (1, '2025 TRY price list', 'Domestic prices', '2025/01/01', '2025/12/31', 1, 'TRY', 'normalList'),
    (2, '2025 USD price list', 'Export prices', '2025/01/01', '2025/12/31', 1, 'USD', 'normalList');

INSERT INTO tblProductPrice (productPriceID, productPriceListID, productCode, productPrice) VALUES
    (1, 1, 'P001', 185.00), (2, 1, 'P002', 640.00), (3, 1, 'P003', 210.00), (4, 1, 'P004', 310.00), (5, 1, 'P005', 95.00),
    (6, 2, 'P001', 5.70), (7, 2, 'P002', 19.70), (8, 2, 'P003', 6.50), (9, 2, 'P004', 9.50), (10, 2, 'P005', 3.20);

INSERT INTO tblProductDiscountList (productDiscountListID, productDiscountListName, productDiscountListDescription, beginDate, finishDate, isActive, listType) VALUES
    (1, 'Standard discounts', 'Discounts for every customer', '2025/01/01', '2025/12/31', 1, 'normalList'),
    (2, 'Fleet discounts', 'Discounts for fleet customers', '2025/01/01', '2025/12/31', 1, 'normalList');

INSERT INTO tblProductDiscount (productDiscountID, productDiscountListID, productCode, productDiscount1, productDiscount2, productDiscount3, productDiscount4, productDiscount5) VALUES
    (1, 1, 'P001', 10, 0, 0, 0, 0), (2, 1, 'P002', 5, 2, 0, 0, 0), (3, 1, 'P003', 0, 0, 0, 0, 0),
    (4, 1, 'P004', 3, 0, 0, 0, 0), (5, 1, 'P005', 0, 0, 0, 0, 0),
    (6, 2, 'P001', 15, 0, 0, 0, 0), (7, 2, 'P002', 10, 5, 0, 0, 0), (8, 2, 'P003', 8, 0, 0, 0, 0),
    (9, 2, 'P004', 5, 0, 0, 0, 0), (10, 2, 'P005', 5, 0, 0, 0, 0);

INSERT INTO tblSpecialProductPrice (productCode, customerCode, productPrice, currencyTypeCode) VALUES
    ('P002', 'C002', 620.00, 'TRY'),
    ('P001', 'C101', 180.00, 'TRY');

INSERT INTO tblSpecialProductDiscount (productCode, customerCode, productDiscount1, productDiscount2, productDiscount3, productDiscount4, productDiscount5) VALUES
    ('P001', 'C001', 12, 0, 0, 0, 0);

INSERT INTO tblCurrencyRate (currencyCode, rate) VALUES
    ('TRY', 1), ('USD', 32.50), ('EUR', 35.20);

INSERT INTO tblCampaigns (campaignCode, campaignName, campaignDetails, isDetailedCampaign, productPriceListID, productDiscountListID) VALUES
    ('CMP1', 'Buy 10 get 1 free', '10 x 5W-30 1L with 1 free', '0', '1', '1'),
    ('CMP2', 'Winter pack', 'Antifreeze and motor oil together', '1', '1', '1');

INSERT INTO tblProductsOfCampaigns (campaignCode, productCode, productUnitCode, productQuantity, isCampaign, productPrice, productDiscount1, productDiscount2, productDiscount3, productDiscount4, productDiscount5) VALUES
    ('CMP1', 'P001', 'ADET', 10, 1, 185.00, 0, 0, 0, 0, 0),
    ('CMP1', 'P001', 'ADET', 1, 0, 0, 0, 0, 0, 0, 0),
    ('CMP2', 'P004', 'ADET', 2, 1, 310.00, 10, 0, 0, 0, 0),
    ('CMP2', 'P002', 'ADET', 1, 1, 640.00, 10, 0, 0, 0, 0);

-- ---------------------------------------------------------------- competitors
INSERT INTO tblCompetitorProduct (competitorProductID, competitorProductName, categoryID, isActive, sort) VALUES
    ('CP1', '5W-30 synthetic 1L', 'CAT_MOTOR', 1, 1),
    ('CP2', '10W-40 semi synthetic 4L', 'CAT_MOTOR', 1, 2),
    ('CP3', '80W-90 gear oil 1L', 'CAT_GEAR', 1, 1),
    ('CP4', '15W-40 mineral 4L', 'CAT_MOTOR', 0, 3);

INSERT INTO tblCompetitorProductDetail (id, productID, oilCompany, oilCompanyID, productName) VALUES
    (1, 'CP1', 'OurBrand', 'OC1', 'OurBrand Synth 5W-30'),
    (2, 'CP1', 'RivalOne', 'OC2', 'RivalOne Ultra 5W-30'),
    (3, 'CP1', 'RivalTwo', 'OC3', 'RivalTwo Max 5W-30'),
    (4, 'CP2', 'OurBrand', 'OC1', 'OurBrand Semi 10W-40'),
    (5, 'CP2', 'RivalOne', 'OC2', 'RivalOne Plus 10W-40'),
    (6, 'CP3', 'OurBrand', 'OC1', 'OurBrand Gear 80W-90'),
    (7, 'CP3', 'RivalTwo', 'OC3', 'RivalTwo Gear 80W-90');

-- ---------------------------------------------------------------- invoices, delivery plans
INSERT INTO tblSalesInvoice (salesInvoiceID, salesInvoiceCode, invoiceCode, customerCode, totalPrice, totalPriceWithTaxRate, invoiceDescription, invoiceDate) VALUES
    ('1', 'SI-0001', 'INV-2024-118', 'C001', 4995.00, 5994.00, 'December order', '2024/12/28'),
    ('2', 'SI-0002', 'INV-2025-004', 'C002', 2432.00, 2918.40, 'January order', '2025/01/08'),
    ('3', 'SI-0003', 'INV-2025-011', 'C101', 1800.00, 2160.00, 'January order', '2025/01/09');

INSERT INTO tblSalesInvoiceDetail (salesInvoiceDetailID, salesInvoiceCode, productCode, productUnitCode, productQuantity) VALUES
    ('1', 'SI-0001', 'P001', 'ADET', 27),
    ('2', 'SI-0002', 'P002', 'ADET', 4),
    ('3', 'SI-0003', 'P001', 'ADET', 10);

INSERT INTO tblDeliveryPlan (planID, deliveryPlanType, planCode, planTitle, description, deliveryDate, expressmanCode, storageCode, kilometer) VALUES
    ('1', 'salesInvoice', 'PL-01', 'Ankara centre tour', 'Morning deliveries', '2025/01/20', 'EX01', 'DEP01', '0');

INSERT INTO tblDeliveryPlanDetail (planDetailID, planCode, customerCode, systemCode, documentDate, deliveryCity, deliveryState, deliveryCityID,
        deliveryStateID, deliveryAddress, deliveryAddressID, deliveryAddressName, totalPrice, totalPriceWithTaxRate, receiptNo, storageCode, deliveryPlanType) VALUES
    ('1', 'PL-01', 'C001', 'SYS-1001', '2025/01/19', 'Ankara', 'Cankaya', '06', '0601', 'Ataturk Blv. 101, Cankaya', 'DA1', 'Main workshop', 4995.00, 5994.00, 'RC-1001', 'DEP01', 'salesInvoice'),
    ('2', 'PL-01', 'C002', 'SYS-1002', '2025/01/19', 'Ankara', 'Cankaya', '06', '0601', 'Anafartalar Cd. 12, Ulus', 'DA2', 'Shop', 2432.00, 2918.40, 'RC-1002', 'DEP01', 'salesInvoice');

INSERT INTO tblDeliveryPlanProduct (planCode, recordCode, planDetailID, detailID, productCode, productName, productUnitCode, productUnitName, productQuantity) VALUES
    ('PL-01', 'SYS-1001', '1', '1', 'P001', 'Motor Oil 5W-30 1L', 'ADET', 'Piece', 27),
    ('PL-01', 'SYS-1002', '2', '2', 'P002', 'Motor Oil 10W-40 4L', 'ADET', 'Piece', 4);

-- ---------------------------------------------------------------- CRM records
INSERT INTO tblOpportunity (opportunityCode, customerCode, customerName, isCustomer, opportunityTitle, opportunityDescription, opportunityStatus, successRate, forecastAmount, estimatedClosedDate) VALUES
    ('OP-1', 'C001', 'Kizilay Auto Service', '1', 'Fleet contract', 'Supply oils for 40 taxis', 'OPEN', 3, 120000, '2025/03/31'),
    ('OP-2', 'C101', 'Konak Oil Center', '1', 'Second shop', 'Stock the new shop in Alsancak', 'OPEN', 2, 45000, '2025/04/30');

INSERT INTO tblCase (caseCode, parentCode, caseTitle, caseDescription, caseType, isCustomer) VALUES
    ('CS-1', 'C001', 'Damaged boxes', 'Two boxes of P001 arrived damaged.', 'COMPLAINT', '1'),
    ('CS-2', 'C002', 'Price list request', 'Customer asks for the USD price list.', 'REQUEST', '1');

INSERT INTO tblActivities (activityID, mainActivityID, recordType, recordCode, activityType, comment, officer, commentDetail, activityDate, isReadOnly) VALUES
    ('1', '-1', 'case', 'CS-1', 'ACT_CALL', 'Called the customer', 'Ahmet Yilmaz', 'Replacement promised for next delivery.', '2025/01/16 10:30:00', 1),
    ('2', '1', 'case', 'CS-1', 'ACT_VISIT', 'Checked the boxes on site', 'Ahmet Yilmaz', 'Photos taken.', '2025/01/17 14:00:00', 1),
    ('3', '-1', 'opportunity', 'OP-1', 'ACT_MAIL', 'Sent the offer', 'Murat Kaya', 'Offer OF-1001 sent by e-mail.', '2025/01/18 09:15:00', 1);

INSERT INTO tblDataReport (reportType, relationType, relationCode, column1, column2, column3, column4, column5) VALUES
    ('customerBalance', 'customer', 'C001', 'INV-2024-118', '2024/12/28', '5994.00', '0.00', '5994.00'),
    ('customerBalance', 'customer', 'C002', 'INV-2025-004', '2025/01/08', '2918.40', '2918.40', '0.00');

-- ---------------------------------------------------------------- files and attachments
INSERT INTO srvFile (fileName, contentType, content) VALUES
    ('price-list-2025.csv', 'text/csv; charset=utf-8', 'productCode;productName;price TRY
P001;Motor Oil 5W-30 1L;185.00
P002;Motor Oil 10W-40 4L;640.00
P003;Gear Oil 80W-90 1L;210.00
P004;Antifreeze 3L;310.00
P005;Grease 500g;95.00
'),
    ('winter-campaign.txt', 'text/plain; charset=utf-8', 'Winter campaign
Buy 2 Antifreeze 3L and 1 Motor Oil 10W-40 4L, get 10% off every item.
Valid until the end of February.
'),
    ('C001-contract.txt', 'text/plain; charset=utf-8', 'Supply contract
Customer: C001 Kizilay Auto Service
Term: 30 days, risk limit 50000 TRY.
');

-- fileUrl "files/<name>" becomes an absolute URL and fileSize is measured at start.
INSERT INTO tblAttachments (attachmentID, recordID, recordType, recordCode, fieldName, iconPath, realFileName, fileName, fileSize, directoryPath, details, insertDate, fileUrl) VALUES
    ('SF1', '', 'sharedFiles', '', 'file', '', 'price-list-2025.csv', 'Price list 2025', '', 'sharedFiles/', 'Current domestic price list', '2025/01/02 09:00:00', 'files/price-list-2025.csv'),
    ('SF2', '', 'sharedFiles', '', 'file', '', 'winter-campaign.txt', 'Winter campaign', '', 'sharedFiles/', 'Campaign details for the field team', '2025/01/05 09:00:00', 'files/winter-campaign.txt'),
    ('CF1', '', 'customer', 'C001', 'file', '', 'C001-contract.txt', 'Supply contract', '', 'customerFiles/', 'Signed contract', '2024/11/20 16:00:00', 'files/C001-contract.txt');

-- ---------------------------------------------------------------- offers (live orders for the sales manager)
INSERT INTO srvOfferStatus (statusCode, statusName, isSettable, isFinal) VALUES
    ('waiting', 'Waiting for approval', 0, 0),
    ('undecided', 'Undecided', 1, 0),
    ('approve', 'Approved', 1, 1),
    ('reject', 'Rejected', 1, 1);

INSERT INTO srvOffer (offerCode, distributorCode, offerType, customerCode, salesExecutiveCode, isInRoute, offerDiscount, servicePrice,
        currencyCode, productPriceListID, productDiscountListID, storageCode, termCode, payment, isUseTax, offerPortal, offerStatus,
        offerDescription, dayOffset, shippingDays) VALUES
    ('OF-1001', 'D01', 'Order', 'C001', 'SE01', '1', 0, 0, 'TRY', 1, 1, 'DEP01', 'T30', 'Bank transfer', 1, 'Mobile', 'waiting', 'Monthly order', 0, 2),
    ('OF-1002', 'D01', 'Offer', 'C002', 'SE01', '0', 3, 150, 'TRY', 1, 2, 'DEP01', 'T0', 'Cash', 1, 'Web', 'waiting', 'Price offer for the shop', 1, 3),
    ('OF-1003', 'D01', 'Order', 'C003', 'SE01', '1', 0, 250, 'USD', 2, 2, 'DEP01', 'T60', 'Cheque', 1, 'Mobile', 'undecided', 'Fleet order, customer asks for 60 days', 2, 5),
    ('OF-1004', 'D01', 'Order', 'C004', 'SE02', '0', 0, 0, 'TRY', 1, 1, 'DEP02', 'T30', 'Credit card', 0, 'Mobile', 'approve', 'Small order', 5, 2),
    ('OF-2001', 'D02', 'Order', 'C101', 'SE03', '1', 2, 0, 'TRY', 1, 1, 'DEP02', 'T30', 'Bank transfer', 1, 'Mobile', 'waiting', 'Weekly order', 0, 2);

INSERT INTO srvOfferLine (offerCode, productCode, productUnitCode, productQuantity, productPrice, productDiscount1, productDiscount2, campaignName) VALUES
    ('OF-1001', 'P001', 'ADET', 24, 185.00, 10, 0, ''),
    ('OF-1001', 'P002', 'ADET', 10, 640.00, 5, 2, ''),
    ('OF-1002', 'P003', 'ADET', 12, 210.00, 8, 0, ''),
    ('OF-1002', 'P005', 'ADET', 20, 95.00, 5, 0, ''),
    ('OF-1003', 'P001', 'KOLI', 20, 68.40, 15, 0, ''),
    ('OF-1003', 'P004', 'ADET', 30, 9.50, 5, 0, 'Winter pack'),
    ('OF-1004', 'P005', 'ADET', 6, 95.00, 0, 0, ''),
    ('OF-2001', 'P001', 'ADET', 48, 180.00, 10, 0, ''),
    ('OF-2001', 'P003', 'ADET', 12, 210.00, 0, 0, '');

-- ---------------------------------------------------------------- offers team (issue 12): an offer on a fixed early-month date
-- offerDate is given, so the server leaves it as it is (day 5: the date filter of the live offer list must pad the day).
INSERT INTO srvOffer (offerCode, distributorCode, offerType, customerCode, salesExecutiveCode, isInRoute, offerDiscount, servicePrice,
        currencyCode, productPriceListID, productDiscountListID, storageCode, termCode, payment, isUseTax, offerPortal, offerStatus,
        offerDescription, dayOffset, shippingDays, offerDate, shippingDate) VALUES
    ('OF-1005', 'D01', 'Offer', 'C005', 'SE02', '0', 0, 0, 'TRY', 1, 1, 'DEP01', 'T30', 'Cash', 1, 'Mobile', 'waiting', 'Spring offer', 0, 2, '05.03.2025', '07.03.2025');

INSERT INTO srvOfferLine (offerCode, productCode, productUnitCode, productQuantity, productPrice, productDiscount1, productDiscount2, campaignName) VALUES
    ('OF-1005', 'P002', 'ADET', 4, 640.00, 0, 0, '');
