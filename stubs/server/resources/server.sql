-- Stand-in company server: its own tables, next to the app's schema (schema.sql) in the same database.
-- They are never copied into the app's CompressedDB.sqlite. Rows come from seed.sql.

-- Company keys the server knows. isListed = 1 puts the key into firstSetupData's companyKeys.
-- themeColor (#RRGGBB) colours the generated header/login logos; css is served as <KEY>.css.
CREATE TABLE srvCompany (
    companyKey TEXT PRIMARY KEY,
    companyName TEXT NOT NULL,
    themeColor TEXT NOT NULL,
    css TEXT NOT NULL,
    isListed INTEGER NOT NULL DEFAULT 0
);

-- App users. password is the plain password; the app sends it Crypter-encrypted.
-- userType: 'sales', 'manager' (may change offer statuses, sees all offers of its distributor)
-- or 'promoter' (its daily data is not limited to one distributor).
CREATE TABLE srvUser (
    userID INTEGER PRIMARY KEY,
    userName TEXT NOT NULL UNIQUE COLLATE NOCASE,
    password TEXT NOT NULL,
    userLongName TEXT NOT NULL,
    distributorCode TEXT NOT NULL,
    salesExecutiveCode TEXT NOT NULL DEFAULT '',
    userType TEXT NOT NULL DEFAULT 'sales'
);

-- Visit plan. routeDay is the ISO day of week (1 = Monday); seed rows give dayOffset
-- (0 = the day the server starts, 1 = the day after) and the server fills routeDay at start.
CREATE TABLE srvRoutePlan (
    userName TEXT NOT NULL COLLATE NOCASE,
    customerCode TEXT NOT NULL,
    dayOffset INTEGER NOT NULL DEFAULT 0,
    routeDay INTEGER,
    visitOrder INTEGER NOT NULL DEFAULT 0
);

-- Offer statuses. isSettable: the app may set it; isFinal: no change after it.
CREATE TABLE srvOfferStatus (
    statusCode TEXT PRIMARY KEY,
    statusName TEXT NOT NULL,
    isSettable INTEGER NOT NULL,
    isFinal INTEGER NOT NULL
);

-- Offers (live orders) waiting for a sales manager. offerDate/shippingDate are filled at start from
-- dayOffset (days before the start day) and shippingDays, as dd.MM.yyyy.
CREATE TABLE srvOffer (
    offerCode TEXT PRIMARY KEY,
    distributorCode TEXT NOT NULL,
    offerType TEXT NOT NULL,
    customerCode TEXT NOT NULL,
    salesExecutiveCode TEXT NOT NULL,
    isInRoute TEXT NOT NULL DEFAULT '0',
    offerDiscount REAL NOT NULL DEFAULT 0,
    servicePrice REAL NOT NULL DEFAULT 0,
    currencyCode TEXT NOT NULL,
    productPriceListID INTEGER,
    productDiscountListID INTEGER,
    storageCode TEXT,
    termCode TEXT,
    payment TEXT NOT NULL DEFAULT '',
    isUseTax INTEGER NOT NULL DEFAULT 1,
    offerPortal TEXT NOT NULL DEFAULT '',
    offerStatus TEXT NOT NULL REFERENCES srvOfferStatus (statusCode),
    offerDescription TEXT NOT NULL DEFAULT '',
    dayOffset INTEGER NOT NULL DEFAULT 0,
    shippingDays INTEGER NOT NULL DEFAULT 3,
    offerDate TEXT,
    shippingDate TEXT,
    statusChangedBy TEXT,
    statusChangedAt TEXT
);

-- Offer lines; discounts are percentages applied one after the other.
CREATE TABLE srvOfferLine (
    offerLineID INTEGER PRIMARY KEY,
    offerCode TEXT NOT NULL REFERENCES srvOffer (offerCode),
    productCode TEXT NOT NULL,
    productUnitCode TEXT NOT NULL,
    productQuantity REAL NOT NULL,
    productPrice REAL NOT NULL,
    productDiscount1 REAL NOT NULL DEFAULT 0,
    productDiscount2 REAL NOT NULL DEFAULT 0,
    campaignName TEXT NOT NULL DEFAULT ''
);

-- Published app versions; the highest versionCode is the latest, fileName is served under files/.
CREATE TABLE srvAppVersion (
    versionCode INTEGER PRIMARY KEY,
    fileName TEXT NOT NULL
);

-- Files served under files/<fileName> (shared files and other attachments).
CREATE TABLE srvFile (
    fileName TEXT PRIMARY KEY,
    contentType TEXT NOT NULL,
    content BLOB NOT NULL
);

-- Record files unpacked from the zips the app uploads (action uploadFile).
CREATE TABLE srvReceivedFile (
    receivedFileID INTEGER PRIMARY KEY AUTOINCREMENT,
    userName TEXT NOT NULL,
    distributorCode TEXT NOT NULL,
    zipName TEXT NOT NULL,
    fileName TEXT NOT NULL,
    content BLOB NOT NULL,
    receivedAt TEXT NOT NULL,
    UNIQUE (userName, zipName, fileName)
);

-- Bytes stored under storage/<path> (the Firebase Storage stand-in's objects).
CREATE TABLE srvStorage (
    path TEXT PRIMARY KEY,
    contentType TEXT NOT NULL,
    content BLOB NOT NULL
);
