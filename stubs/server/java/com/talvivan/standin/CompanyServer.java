// Stand-in for the company's server: a small HTTP server on 127.0.0.1 answering the app's API (one URL, told apart by the form field "action"), the first-setup data, the company files, attachment files and a byte storage for the Firebase Storage stand-in, all from its own SQLite database.
package com.talvivan.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalvibex.core.Core.Crypter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The database is built at start in memory: /schema.sql (the app's local database schema), /server.sql
 * (the server's own srv* tables) and /seed.sql, all from the class path. Day-relative seed values (route
 * days, offer dates) and the attachments' absolute file URLs are filled in right after, so the seed works
 * on any day and any port.
 *
 * Paths: "api" (every API request, POST form or multipart; a GET answers a JSON probe),
 * "firstSetupData.html", "CompanyFiles/NAME_header.png|NAME_login.png|NAME.css", "files/NAME",
 * "storage/PATH" (PUT stores the body, GET returns it).
 *
 * API answers are JSON objects with returnType "success" or "error" (+ errorMessage), always HTTP 200 so
 * the app reads the message; the payload is Crypter-encrypted JSON text under the key the client names
 * (Crypter-encrypted) in returnParamName. Credentials ("CRED"): companyKey, distributorCode and userName
 * encrypted, password as the app stores it (encrypted). distributorCode "-1" or "" means the user's own
 * distributor.
 *
 * Login (no caller in the original tree, defined here): action "checkUserLogin" with CRED and
 * returnParamName; the payload is the object {"userID", "userLongName", "distributorName",
 * "distributorCode", "userType", "salesExecutiveCode"}.
 */
public class CompanyServer {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer httpServer;
    private final ExecutorService executor;
    private final Connection db;
    private final String baseUrl;
    private final String schemaSql;
    // Tables made by schema.sql, in creation order: the tables of the app's CompressedDB.sqlite.
    private final List<String> schemaTables = new ArrayList<>();

    private CompanyServer(int _port) throws Exception {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", _port), 0);
        baseUrl = "http://127.0.0.1:" + httpServer.getAddress().getPort() + "/";

        schemaSql = readResource("/schema.sql");
        db = DriverManager.getConnection("jdbc:sqlite::memory:");
        runScript(db, schemaSql);
        try (ResultSet rs = db.createStatement().executeQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' ORDER BY rowid")) {
            while (rs.next()) schemaTables.add(rs.getString(1));
        }
        runScript(db, readResource("/server.sql"));
        runScript(db, readResource("/seed.sql"));
        fillDayAndUrlValues();

        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "company-server");
            t.setDaemon(true);
            return t;
        });
        httpServer.setExecutor(executor);
        httpServer.createContext("/", this::handle);
        httpServer.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static CompanyServer start(int _port) throws Exception {
        return new CompanyServer(_port);
    }

    /** Runs the server alone: argument = port (default 8080, 0 for a free one). */
    public static void main(String[] args) throws Exception {
        CompanyServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Company server stand-in running at " + server.baseUrl());
        System.out.println("  mobileDataTransferUrl (API): " + server.apiUrl());
        System.out.println("  siteUrl:                     " + server.baseUrl());
        System.out.println("  MyApp.FirstSetupDataUrl:     " + server.firstSetupDataUrl());
        System.out.println("  MyApp.FirstSetupCompanyFilesUrl: " + server.companyFilesUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public String apiUrl() {
        return baseUrl + "api";
    }

    public String firstSetupDataUrl() {
        return baseUrl + "firstSetupData.html";
    }

    public String companyFilesUrl() {
        return baseUrl + "CompanyFiles/";
    }

    public String storageUrl() {
        return baseUrl + "storage/";
    }

    public synchronized void stop() {
        httpServer.stop(0);
        executor.shutdownNow();
        try {
            db.close();
        } catch (SQLException e) {
            // already closed
        }
    }

    // ------------------------------------------------------------------ accessors for tests

    /** Names of every record file received through uploadFile, oldest first. */
    public synchronized List<String> receivedFileNames() throws SQLException {
        List<String> names = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery("SELECT fileName FROM srvReceivedFile ORDER BY receivedFileID")) {
            while (rs.next()) names.add(rs.getString(1));
        }
        return names;
    }

    /** Content of the latest received record file with that name, or null. */
    public synchronized byte[] receivedFile(String _fileName) throws SQLException {
        return queryBytes("SELECT content FROM srvReceivedFile WHERE fileName=? ORDER BY receivedFileID DESC LIMIT 1", _fileName);
    }

    /** Latest received record file with that name as UTF-8 text, or null. */
    public String receivedText(String _fileName) throws SQLException {
        byte[] content = receivedFile(_fileName);
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    /** Status code of an offer (waiting, undecided, approve, reject), or null. */
    public synchronized String offerStatus(String _offerCode) throws SQLException {
        return queryString("SELECT offerStatus FROM srvOffer WHERE offerCode=?", _offerCode);
    }

    /** Publishes a new latest app version (checkMobileAppVersion then reports it). */
    public synchronized void setLatestAppVersion(int _versionCode) throws SQLException {
        update("INSERT OR REPLACE INTO srvAppVersion (versionCode, fileName) VALUES (?, ?)", _versionCode, "app-" + _versionCode + ".apk");
    }

    /** Bytes stored under storage/<path>, or null. */
    public synchronized byte[] storedObject(String _path) throws SQLException {
        return queryBytes("SELECT content FROM srvStorage WHERE path=?", _path);
    }

    // ------------------------------------------------------------------ build

    private void fillDayAndUrlValues() throws SQLException {
        LocalDate today = LocalDate.now();
        update("UPDATE srvRoutePlan SET routeDay = ((? - 1 + dayOffset) % 7 + 7) % 7 + 1 WHERE routeDay IS NULL", today.getDayOfWeek().getValue());
        update("UPDATE srvOffer SET offerDate = strftime('%d.%m.%Y', ?, '-' || dayOffset || ' days') WHERE offerDate IS NULL", today.toString());
        update("UPDATE srvOffer SET shippingDate = strftime('%d.%m.%Y', ?, (shippingDays - dayOffset) || ' days') WHERE shippingDate IS NULL", today.toString());
        if (schemaTables.contains("tblAttachments")) {
            // Seed rows name their file relative to the server ("files/NAME"); size and absolute URL are derived here.
            update("UPDATE tblAttachments SET fileSize = (SELECT printf('%.1f KB', length(CAST(f.content AS BLOB)) / 1024.0) FROM srvFile f WHERE 'files/' || f.fileName = tblAttachments.fileUrl) "
                    + "WHERE IFNULL(fileSize, '') = '' AND fileUrl LIKE 'files/%'");
            update("UPDATE tblAttachments SET fileUrl = ? || fileUrl WHERE fileUrl LIKE 'files/%'", baseUrl);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange _ex) throws IOException {
        try {
            String path = _ex.getRequestURI().getPath();
            String method = _ex.getRequestMethod();
            if (path.equals("/api") || path.equals("/api/")) {
                handleApi(_ex);
            } else if (path.equals("/firstSetupData.html")) {
                sendJson(_ex, firstSetupData());
            } else if (path.startsWith("/CompanyFiles/")) {
                companyFile(_ex, path.substring("/CompanyFiles/".length()));
            } else if (path.startsWith("/files/")) {
                byte[] content;
                String contentType;
                synchronized (this) {
                    String name = path.substring("/files/".length());
                    content = queryBytes("SELECT content FROM srvFile WHERE fileName=?", name);
                    contentType = queryString("SELECT contentType FROM srvFile WHERE fileName=?", name);
                }
                if (content == null) sendText(_ex, 404, "No such file");
                else send(_ex, 200, contentType, content);
            } else if (path.startsWith("/storage/")) {
                storage(_ex, method, path.substring("/storage/".length()));
            } else if (path.equals("/")) {
                send(_ex, 200, "text/html; charset=utf-8", "<html><body>Company server stand-in</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                sendText(_ex, 404, "Not found: " + path);
            }
        } catch (Exception e) {
            sendText(_ex, 500, "Server error: " + e);
        } finally {
            _ex.close();
        }
    }

    private void handleApi(HttpExchange _ex) throws IOException {
        if (_ex.getRequestMethod().equals("GET")) {
            // Reachability probe (MyDialogs.checkNetwork): any JSON object.
            Map<String, Object> probe = new LinkedHashMap<>();
            probe.put("returnType", "success");
            probe.put("serverTime", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date()));
            sendJson(_ex, probe);
            return;
        }

        byte[] body = _ex.getRequestBody().readAllBytes();
        String contentType = _ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            parseMultipart(body, boundaryOf(contentType), form, files);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), form);
        }

        try {
            synchronized (this) {
                String action = field(form, "action");
                switch (action) {
                    case "checkDistributorCode":
                        sendJson(_ex, checkDistributorCode(form));
                        break;
                    case "checkUserLogin":
                        sendJson(_ex, checkUserLogin(form));
                        break;
                    case "downloadDailyData":
                        send(_ex, 200, "application/zip", dailyData(authenticate(form)));
                        break;
                    case "uploadFile":
                        sendJson(_ex, uploadFile(form, files));
                        break;
                    case "checkMobileAppVersion":
                        sendJson(_ex, checkMobileAppVersion(form));
                        break;
                    case "getSalesExecutivesForMobile":
                        sendJson(_ex, salesExecutives(form));
                        break;
                    case "getOffersForMobile":
                        sendJson(_ex, offers(form));
                        break;
                    case "getSelectedOfferTotalData":
                        sendJson(_ex, offerTotalData(form));
                        break;
                    case "getOfferDetailsForMobile":
                        sendJson(_ex, offerDetails(form));
                        break;
                    case "setNewStatusOfOffer":
                        sendJson(_ex, setNewStatusOfOffer(form));
                        break;
                    default:
                        throw new ApiError("Unknown action: " + action);
                }
            }
        } catch (ApiError e) {
            sendJson(_ex, error(e.getMessage()));
        } catch (Exception e) {
            sendJson(_ex, error("Server error: " + e));
        }
    }

    // ------------------------------------------------------------------ first setup

    private Map<String, Object> firstSetupData() throws SQLException {
        List<String> keys = new ArrayList<>();
        synchronized (this) {
            try (ResultSet rs = db.createStatement().executeQuery("SELECT companyKey FROM srvCompany WHERE isListed=1 ORDER BY companyKey")) {
                while (rs.next()) keys.add(rs.getString(1));
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("companyKeys", keys);
        return data;
    }

    /** NAME_header.png, NAME_login.png, NAME.css; NAME is a company key, or "TEST" + key for the TEST flavour. */
    private void companyFile(HttpExchange _ex, String _fileName) throws Exception {
        String name;
        String kind;
        if (_fileName.endsWith("_header.png")) {
            kind = "header";
            name = _fileName.substring(0, _fileName.length() - "_header.png".length());
        } else if (_fileName.endsWith("_login.png")) {
            kind = "login";
            name = _fileName.substring(0, _fileName.length() - "_login.png".length());
        } else if (_fileName.endsWith(".css")) {
            kind = "css";
            name = _fileName.substring(0, _fileName.length() - ".css".length());
        } else {
            sendText(_ex, 404, "Not found");
            return;
        }
        String color;
        String css;
        synchronized (this) {
            String upper = name.toUpperCase(Locale.ROOT);
            String sql = "SELECT %s FROM srvCompany WHERE upper(companyKey)=? OR 'TEST' || upper(companyKey)=? ORDER BY upper(companyKey)=? DESC LIMIT 1";
            color = queryString(String.format(sql, "themeColor"), upper, upper, upper);
            css = queryString(String.format(sql, "css"), upper, upper, upper);
        }
        if (color == null) {
            sendText(_ex, 404, "Unknown company: " + name);
        } else if (kind.equals("css")) {
            send(_ex, 200, "text/css; charset=utf-8", css.getBytes(StandardCharsets.UTF_8));
        } else {
            send(_ex, 200, "image/png", logo(Color.decode(color), kind.equals("header") ? 480 : 320, kind.equals("header") ? 96 : 320));
        }
    }

    /** A plain logo in the company's colour: a filled field with a lighter band and a dark frame. */
    private static byte[] logo(Color _color, int _width, int _height) throws IOException {
        BufferedImage image = new BufferedImage(_width, _height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(_color);
        g.fillRect(0, 0, _width, _height);
        g.setColor(_color.brighter());
        g.fillRect(_width / 8, _height / 3, _width * 3 / 4, _height / 3);
        g.setColor(_color.darker());
        g.drawRect(0, 0, _width - 1, _height - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private Map<String, Object> checkDistributorCode(Map<String, String> _form) throws Exception {
        checkCompany(decrypted(_form, "companyKey"));
        String code = decrypted(_form, "distributorCode");
        String stored = queryString("SELECT distributorCode FROM tblDistributor WHERE upper(distributorCode)=upper(?)", code.trim());
        if (stored == null) throw new ApiError("Distributor code is not defined: " + code);
        Map<String, Object> answer = success();
        answer.put("distributorCode", encrypt(stored));
        return answer;
    }

    // ------------------------------------------------------------------ users

    private record User(int userID, String userName, String userLongName, String userType, String salesExecutiveCode,
                        String distributorCode, String distributorName) {
        boolean isManager() {
            return userType.equals("manager");
        }
    }

    private void checkCompany(String _companyKey) throws Exception {
        if (queryString("SELECT companyKey FROM srvCompany WHERE upper(companyKey)=upper(?)", _companyKey.trim()) == null)
            throw new ApiError("Company key is not defined: " + _companyKey);
    }

    /** Checks the credential block (CRED) and returns the user with the distributor it works for. */
    private User authenticate(Map<String, String> _form) throws Exception {
        checkCompany(decrypted(_form, "companyKey"));
        String distributorCode = decrypted(_form, "distributorCode").trim();
        String userName = decrypted(_form, "userName").trim();
        String password = decrypted(_form, "password");

        try (PreparedStatement ps = prepare("SELECT u.userID, u.userName, u.password, u.userLongName, u.userType, u.salesExecutiveCode, u.distributorCode, d.distributorName "
                + "FROM srvUser u LEFT JOIN tblDistributor d ON d.distributorCode=u.distributorCode WHERE u.userName=?", userName);
             ResultSet rs = ps.executeQuery()) {
            if (!rs.next() || !rs.getString("password").equals(password))
                throw new ApiError("User name or password is wrong");
            if (!distributorCode.isEmpty() && !distributorCode.equals("-1") && !distributorCode.equalsIgnoreCase(rs.getString("distributorCode"))) {
                if (queryString("SELECT distributorCode FROM tblDistributor WHERE upper(distributorCode)=upper(?)", distributorCode) == null)
                    throw new ApiError("Distributor code is not defined: " + distributorCode);
                throw new ApiError("User " + userName + " is not defined for distributor " + distributorCode);
            }
            return new User(rs.getInt("userID"), rs.getString("userName"), rs.getString("userLongName"), rs.getString("userType"),
                    rs.getString("salesExecutiveCode"), rs.getString("distributorCode"), nz(rs.getString("distributorName")));
        }
    }

    private Map<String, Object> checkUserLogin(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("userID", user.userID());
        payload.put("userLongName", user.userLongName());
        payload.put("distributorName", user.distributorName());
        payload.put("distributorCode", user.distributorCode());
        payload.put("userType", user.userType());
        payload.put("salesExecutiveCode", user.salesExecutiveCode());
        return success(decrypted(_form, "returnParamName"), payload);
    }

    private Map<String, Object> checkMobileAppVersion(Map<String, String> _form) throws Exception {
        // The app sends this companyKey in plain text (UtilityLibrary.checkNewVersion); an encrypted one is accepted too.
        String companyKey = field(_form, "companyKey");
        if (queryString("SELECT companyKey FROM srvCompany WHERE upper(companyKey)=upper(?)", companyKey) == null)
            companyKey = decrypted(_form, "companyKey");
        checkCompany(companyKey);
        int version;
        try {
            version = Integer.parseInt(decrypted(_form, "version").trim());
        } catch (NumberFormatException e) {
            throw new ApiError("version is not a number");
        }
        String latestFile = queryString("SELECT fileName FROM srvAppVersion ORDER BY versionCode DESC LIMIT 1");
        String latestVersion = queryString("SELECT versionCode FROM srvAppVersion ORDER BY versionCode DESC LIMIT 1");
        boolean isNew = latestVersion != null && Integer.parseInt(latestVersion) > version;
        Map<String, Object> answer = success();
        answer.put("isExistNewVersion", isNew ? "1" : "0");
        answer.put("downloadURL", encrypt(latestFile == null ? "" : baseUrl + "files/" + latestFile));
        return answer;
    }

    // ------------------------------------------------------------------ daily data

    /**
     * A zip holding CompressedDB.sqlite: the schema's tables with the rows the user may see. Tables with a
     * distributorCode column keep that distributor's rows, tables with a customerCode column keep rows of its
     * customers (and rows with no customer), tblRoutes gets the user's customers planned for today, every other
     * table is copied whole. Promoters get every distributor's rows.
     */
    private byte[] dailyData(User _user) throws Exception {
        Path dir = Files.createTempDirectory("company-server-daily");
        File dbFile = dir.resolve("CompressedDB.sqlite").toFile();
        try {
            try (Connection out = DriverManager.getConnection("jdbc:sqlite:" + dbFile.getPath())) {
                runScript(out, schemaSql);
            }
            update("ATTACH DATABASE ? AS daily", dbFile.getPath());
            try {
                boolean isAll = _user.userType().equals("promoter");
                String distributor = _user.distributorCode();
                db.setAutoCommit(false);
                for (String table : schemaTables) {
                    List<String> columns = columnsOf(table);
                    String q = "\"" + table + "\"";
                    if (table.equals("tblRoutes") && schemaTables.contains("tblCustomer")) {
                        List<String> common = new ArrayList<>(columns);
                        common.retainAll(columnsOf("tblCustomer"));
                        String list = "\"" + String.join("\", \"", common) + "\"";
                        update("INSERT INTO daily.tblRoutes (" + list + ") SELECT " + prefixed("c", common) + " FROM main.tblCustomer c "
                                + "JOIN main.srvRoutePlan r ON r.customerCode=c.customerCode "
                                + "WHERE (?=1 OR c.distributorCode=?) AND r.userName=? AND r.routeDay=? ORDER BY r.visitOrder",
                                isAll ? 1 : 0, distributor, _user.userName(), LocalDate.now().getDayOfWeek().getValue());
                    } else if (columns.contains("distributorCode")) {
                        update("INSERT INTO daily." + q + " SELECT * FROM main." + q + " WHERE ?=1 OR distributorCode=?", isAll ? 1 : 0, distributor);
                    } else if (columns.contains("customerCode") && schemaTables.contains("tblCustomer")) {
                        update("INSERT INTO daily." + q + " SELECT * FROM main." + q + " WHERE ?=1 OR IFNULL(customerCode, '')='' "
                                + "OR customerCode IN (SELECT customerCode FROM main.tblCustomer WHERE distributorCode=?)", isAll ? 1 : 0, distributor);
                    } else {
                        update("INSERT INTO daily." + q + " SELECT * FROM main." + q);
                    }
                }
                db.commit();
            } catch (Exception e) {
                db.rollback();
                throw e;
            } finally {
                db.setAutoCommit(true);
                update("DETACH DATABASE daily");
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("CompressedDB.sqlite"));
                zip.write(Files.readAllBytes(dbFile.toPath()));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } finally {
            File[] left = dir.toFile().listFiles();
            if (left != null) for (File f : left) f.delete();
            dir.toFile().delete();
        }
    }

    private List<String> columnsOf(String _table) throws SQLException {
        List<String> columns = new ArrayList<>();
        try (ResultSet rs = db.createStatement().executeQuery("PRAGMA main.table_info(\"" + _table + "\")")) {
            while (rs.next()) columns.add(rs.getString("name"));
        }
        return columns;
    }

    private static String prefixed(String _alias, List<String> _columns) {
        StringBuilder sb = new StringBuilder();
        for (String c : _columns) sb.append(sb.length() == 0 ? "" : ", ").append(_alias).append(".\"").append(c).append('"');
        return sb.toString();
    }

    // ------------------------------------------------------------------ upload

    /** Every file part is a zip of record files (XML, JPG); each entry is stored once per user and zip name. */
    private Map<String, Object> uploadFile(Map<String, String> _form, Map<String, byte[]> _files) throws Exception {
        User user = authenticate(_form);
        String returnParamName = decrypted(_form, "returnParamName");
        if (_files.isEmpty()) throw new ApiError("No file was sent");
        String now = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date());
        int fileCount = 0;
        List<String> names = new ArrayList<>();
        for (Map.Entry<String, byte[]> part : _files.entrySet()) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(part.getValue()))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    if (entry.isDirectory()) continue;
                    update("INSERT OR REPLACE INTO srvReceivedFile (userName, distributorCode, zipName, fileName, content, receivedAt) VALUES (?, ?, ?, ?, ?, ?)",
                            user.userName(), user.distributorCode(), part.getKey(), entry.getName(), zip.readAllBytes(), now);
                    fileCount++;
                }
            } catch (IOException e) {
                throw new ApiError("File " + part.getKey() + " is not a valid zip: " + e.getMessage());
            }
            names.add(part.getKey());
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("zipFiles", names);
        payload.put("fileCount", fileCount);
        return success(returnParamName, payload);
    }

    // ------------------------------------------------------------------ sales manager

    private Map<String, Object> salesExecutives(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        List<Map<String, Object>> list = new ArrayList<>();
        try (PreparedStatement ps = prepare("SELECT salesExecutiveCode, salesExecutiveName FROM tblSalesExecutive WHERE distributorCode=? ORDER BY salesExecutiveName", user.distributorCode());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, Object> se = new LinkedHashMap<>();
                se.put("salesExecutiveCode", nz(rs.getString(1)));
                se.put("salesExecutiveName", nz(rs.getString(2)));
                list.add(se);
            }
        }
        return success(decrypted(_form, "returnParamName"), list);
    }

    private static final String OFFER_QUERY = "SELECT o.*, IFNULL(c.customerName, '') AS customerName, IFNULL(se.salesExecutiveName, '') AS salesExecutiveName, "
            + "IFNULL(cur.custom1, '') AS currencyIcon, IFNULL(pl.productPriceListName, '') AS productPriceListName, "
            + "IFNULL(dl.productDiscountListName, '') AS productDiscountListName, IFNULL(st.storageName, '') AS storageName, "
            + "IFNULL(t.value, '') AS termName, IFNULL(s.statusName, o.offerStatus) AS statusName "
            + "FROM srvOffer o "
            + "LEFT JOIN tblCustomer c ON c.customerCode=o.customerCode "
            + "LEFT JOIN tblSalesExecutive se ON se.salesExecutiveCode=o.salesExecutiveCode AND se.distributorCode=o.distributorCode "
            + "LEFT JOIN tblLookUps cur ON cur.typeKey='currency' AND cur.lookUpCode=o.currencyCode "
            + "LEFT JOIN tblProductPriceList pl ON pl.productPriceListID=o.productPriceListID "
            + "LEFT JOIN tblProductDiscountList dl ON dl.productDiscountListID=o.productDiscountListID "
            + "LEFT JOIN tblStorage st ON st.storageCode=o.storageCode "
            + "LEFT JOIN tblLookUps t ON t.typeKey='terms' AND t.lookUpCode=o.termCode "
            + "LEFT JOIN srvOfferStatus s ON s.statusCode=o.offerStatus "
            + "WHERE o.distributorCode=? AND (?='' OR o.offerCode=?) AND (?=1 OR o.salesExecutiveCode=?) "
            + "ORDER BY o.dayOffset, o.offerCode";

    /** getOffersForMobile: all offers the user may see (offerCode "") or the one named; with the offer code, currencyIcon is added. */
    private Map<String, Object> offers(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        String offerCode = decrypted(_form, "offerCode").trim();
        List<Map<String, Object>> list = new ArrayList<>();
        try (PreparedStatement ps = prepare(OFFER_QUERY, user.distributorCode(), offerCode, offerCode, user.isManager() ? 1 : 0, user.salesExecutiveCode());
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                Map<String, String> totals = totals(rs.getString("offerCode"), rs.getDouble("offerDiscount"), rs.getDouble("servicePrice"), rs.getInt("isUseTax") == 1);
                Map<String, Object> o = new LinkedHashMap<>();
                o.put("offerCode", rs.getString("offerCode"));
                o.put("offerType", rs.getString("offerType"));
                o.put("customerCode", rs.getString("customerCode"));
                o.put("customerName", rs.getString("customerName"));
                o.put("salesExecutiveCode", rs.getString("salesExecutiveCode"));
                o.put("salesExecutiveName", rs.getString("salesExecutiveName"));
                o.put("isInRoute", rs.getString("isInRoute"));
                o.put("offerDiscount", number(rs.getDouble("offerDiscount")));
                o.put("totalPrice", totals.get("totalPrice"));
                o.put("totalPriceWithTaxRate", totals.get("totalPriceWithTaxRate"));
                o.put("forex", rs.getString("currencyCode"));
                if (!offerCode.isEmpty()) o.put("currencyIcon", rs.getString("currencyIcon"));
                o.put("shippingDate", nz(rs.getString("shippingDate")));
                o.put("shippingTonage", totals.get("shippingTonage"));
                o.put("productPriceListName", rs.getString("productPriceListName"));
                o.put("productDiscountListName", rs.getString("productDiscountListName"));
                o.put("storage", rs.getString("storageName"));
                o.put("term", rs.getString("termName"));
                o.put("payment", rs.getString("payment"));
                o.put("isUseTax", rs.getString("isUseTax"));
                o.put("offerPortal", rs.getString("offerPortal"));
                o.put("offerStatus", rs.getString("statusName"));
                o.put("offerDescription", rs.getString("offerDescription"));
                o.put("offerDate", nz(rs.getString("offerDate")));
                list.add(o);
            }
        }
        return success(decrypted(_form, "returnParamName"), list);
    }

    /** An ApiError unless the offer belongs to the user's distributor and, for non-managers, to the user's sales executive code. */
    private void checkOfferVisible(User _user, String _offerCode) throws Exception {
        String found = queryString("SELECT offerCode FROM srvOffer WHERE offerCode=? AND distributorCode=? AND (?=1 OR salesExecutiveCode=?)",
                _offerCode, _user.distributorCode(), _user.isManager() ? 1 : 0, _user.salesExecutiveCode());
        if (found == null) throw new ApiError("Offer not found: " + _offerCode);
    }

    private static final String LINE_QUERY = "SELECT l.*, IFNULL(p.productName, l.productCode) AS productName, IFNULL(p.productTaxRate, 0) AS productTaxRate, "
            + "IFNULL(p.productWeight, 0) AS productWeight, IFNULL(u.productUnitName, l.productUnitCode) AS productUnitName, "
            + "IFNULL((SELECT m.unitValue FROM tblProductUnitMapping m WHERE m.productCode=l.productCode AND m.productUnitCode=l.productUnitCode LIMIT 1), 1) AS unitValue "
            + "FROM srvOfferLine l LEFT JOIN tblProduct p ON p.productCode=l.productCode "
            + "LEFT JOIN tblProductUnit u ON u.productUnitCode=l.productUnitCode "
            + "WHERE l.offerCode=? ORDER BY l.offerLineID";

    private static double lineNet(ResultSet _rs) throws SQLException {
        return _rs.getDouble("productQuantity") * _rs.getDouble("productPrice")
                * (1 - _rs.getDouble("productDiscount1") / 100) * (1 - _rs.getDouble("productDiscount2") / 100);
    }

    /**
     * Offer totals from its lines: totalPrice = sum of quantity x price; line discounts, then the offer discount;
     * tax = product tax rate on the discounted amount (when the offer uses tax); service price is added untaxed;
     * tonnage = quantity x unit value x product weight (kg) / 1000.
     */
    private Map<String, String> totals(String _offerCode, double _offerDiscount, double _servicePrice, boolean _isUseTax) throws SQLException {
        double gross = 0, net = 0, tax = 0, tons = 0;
        try (PreparedStatement ps = prepare(LINE_QUERY, _offerCode); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                gross += rs.getDouble("productQuantity") * rs.getDouble("productPrice");
                double lineNet = lineNet(rs) * (1 - _offerDiscount / 100);
                net += lineNet;
                if (_isUseTax) tax += lineNet * rs.getDouble("productTaxRate");
                tons += rs.getDouble("productQuantity") * rs.getDouble("unitValue") * rs.getDouble("productWeight") / 1000;
            }
        }
        Map<String, String> totals = new LinkedHashMap<>();
        totals.put("totalPrice", number(gross));
        totals.put("totalDiscount", number(gross - net));
        totals.put("totalNetPrice", number(net));
        totals.put("totalServicePrice", number(_servicePrice));
        totals.put("totalTaxValue", number(tax));
        totals.put("totalPriceWithTaxRate", number(net + _servicePrice + tax));
        totals.put("shippingTonage", String.format(Locale.ROOT, "%.3f", tons));
        return totals;
    }

    private Map<String, Object> offerTotalData(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        String offerCode = decrypted(_form, "offerCode").trim();
        checkOfferVisible(user, offerCode);
        Map<String, String> totals;
        try (PreparedStatement ps = prepare("SELECT offerDiscount, servicePrice, isUseTax FROM srvOffer WHERE offerCode=?", offerCode);
             ResultSet rs = ps.executeQuery()) {
            rs.next();
            totals = totals(offerCode, rs.getDouble(1), rs.getDouble(2), rs.getInt(3) == 1);
        }
        totals.remove("shippingTonage");
        List<Object> list = new ArrayList<>();
        list.add(totals);
        return success(decrypted(_form, "returnParamName"), list);
    }

    private Map<String, Object> offerDetails(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        String offerCode = decrypted(_form, "offerCode").trim();
        checkOfferVisible(user, offerCode);
        boolean isUseTax = "1".equals(queryString("SELECT isUseTax FROM srvOffer WHERE offerCode=?", offerCode));
        List<Map<String, Object>> list = new ArrayList<>();
        try (PreparedStatement ps = prepare(LINE_QUERY, offerCode); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                double lineNet = lineNet(rs);
                Map<String, Object> line = new LinkedHashMap<>();
                line.put("productCode", rs.getString("productCode"));
                line.put("productName", rs.getString("productName"));
                line.put("productPrice", number(rs.getDouble("productPrice")));
                line.put("productDiscount1", number(rs.getDouble("productDiscount1")));
                line.put("productDiscount2", number(rs.getDouble("productDiscount2")));
                line.put("productQuantity", number(rs.getDouble("productQuantity")));
                line.put("productUnitName", rs.getString("productUnitName"));
                line.put("totalPrice", number(lineNet));
                line.put("totalPriceWithTaxRate", number(lineNet * (1 + (isUseTax ? rs.getDouble("productTaxRate") : 0))));
                line.put("campaignName", rs.getString("campaignName"));
                list.add(line);
            }
        }
        return success(decrypted(_form, "returnParamName"), list);
    }

    /** Only a manager may set a status; the status must be settable and the offer not already in a final status. */
    private Map<String, Object> setNewStatusOfOffer(Map<String, String> _form) throws Exception {
        User user = authenticate(_form);
        String offerCode = decrypted(_form, "offerCode").trim();
        String status = decrypted(_form, "status").trim();
        String returnParamName = decrypted(_form, "returnParamName");

        boolean isSucceed = false;
        String message;
        String current = queryString("SELECT offerStatus FROM srvOffer WHERE offerCode=? AND distributorCode=?", offerCode, user.distributorCode());
        String statusName = queryString("SELECT statusName FROM srvOfferStatus WHERE statusCode=? AND isSettable=1", status);
        if (!user.isManager()) {
            message = "Only a sales manager can change the status of an offer";
        } else if (current == null) {
            message = "Offer not found: " + offerCode;
        } else if (statusName == null) {
            message = "Unknown offer status: " + status;
        } else if ("1".equals(queryString("SELECT isFinal FROM srvOfferStatus WHERE statusCode=?", current))) {
            message = "Offer " + offerCode + " is already " + queryString("SELECT statusName FROM srvOfferStatus WHERE statusCode=?", current);
        } else {
            update("UPDATE srvOffer SET offerStatus=?, statusChangedBy=?, statusChangedAt=? WHERE offerCode=?",
                    status, user.userName(), new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ROOT).format(new Date()), offerCode);
            isSucceed = true;
            message = "Offer " + offerCode + ": " + statusName;
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("value", message);
        result.put("isSucceed", isSucceed ? "1" : "0");
        List<Object> list = new ArrayList<>();
        list.add(result);
        return success(returnParamName, list);
    }

    // ------------------------------------------------------------------ storage

    private void storage(HttpExchange _ex, String _method, String _path) throws Exception {
        if (_path.isEmpty()) {
            sendText(_ex, 400, "No storage path");
        } else if (_method.equals("PUT")) {
            byte[] content = _ex.getRequestBody().readAllBytes();
            String contentType = _ex.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                update("INSERT OR REPLACE INTO srvStorage (path, contentType, content) VALUES (?, ?, ?)",
                        _path, contentType == null ? "application/octet-stream" : contentType, content);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("path", _path);
            answer.put("size", content.length);
            sendJson(_ex, answer);
        } else if (_method.equals("GET")) {
            byte[] content;
            String contentType;
            synchronized (this) {
                content = queryBytes("SELECT content FROM srvStorage WHERE path=?", _path);
                contentType = queryString("SELECT contentType FROM srvStorage WHERE path=?", _path);
            }
            if (content == null) sendText(_ex, 404, "No such object: " + _path);
            else send(_ex, 200, contentType, content);
        } else {
            sendText(_ex, 405, "Method not allowed");
        }
    }

    // ------------------------------------------------------------------ answers

    private static class ApiError extends Exception {
        private static final long serialVersionUID = 1L;

        ApiError(String _message) {
            super(_message);
        }
    }

    private static Map<String, Object> success() {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnType", "success");
        return answer;
    }

    private static Map<String, Object> success(String _returnParamName, Object _payload) throws ApiError {
        Map<String, Object> answer = success();
        answer.put(_returnParamName, encrypt(gson.toJson(_payload)));
        return answer;
    }

    private static Map<String, Object> error(String _message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("returnType", "error");
        answer.put("errorMessage", _message);
        return answer;
    }

    private static String number(double _value) {
        return String.format(Locale.ROOT, "%.2f", _value);
    }

    private static String nz(String _value) {
        return _value == null ? "" : _value;
    }

    private static String field(Map<String, String> _form, String _name) throws ApiError {
        String value = _form.get(_name);
        if (value == null) throw new ApiError("Missing field: " + _name);
        return value;
    }

    private static String decrypted(Map<String, String> _form, String _name) throws ApiError {
        String value = field(_form, _name);
        try {
            return Crypter.decrypt(value);
        } catch (Exception e) {
            throw new ApiError("Field " + _name + " could not be decrypted");
        }
    }

    private static String encrypt(String _plain) throws ApiError {
        try {
            return Crypter.encrypt(_plain);
        } catch (Exception e) {
            throw new ApiError("Could not encrypt the answer: " + e);
        }
    }

    private static void sendJson(HttpExchange _ex, Map<String, Object> _answer) throws IOException {
        send(_ex, 200, "application/json; charset=utf-8", gson.toJson(_answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange _ex, int _status, String _text) throws IOException {
        send(_ex, _status, "text/plain; charset=utf-8", _text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange _ex, int _status, String _contentType, byte[] _body) throws IOException {
        _ex.getResponseHeaders().set("Content-Type", _contentType);
        _ex.sendResponseHeaders(_status, _body.length == 0 ? -1 : _body.length);
        if (_body.length > 0) {
            try (OutputStream os = _ex.getResponseBody()) {
                os.write(_body);
            }
        }
    }

    // ------------------------------------------------------------------ request bodies

    private static void parseForm(String _body, Map<String, String> _form) {
        for (String pair : _body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            _form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static String boundaryOf(String _contentType) throws IOException {
        for (String param : _contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IOException("multipart without boundary");
    }

    /**
     * Parts are separated by "--boundary"; anything before the first one (the app writes a stray
     * "User-Agent: ..." line there) is skipped. Text parts go to _form, parts with a filename to _files.
     */
    private static void parseMultipart(byte[] _body, String _boundary, Map<String, String> _form, Map<String, byte[]> _files) {
        byte[] delimiter = ("--" + _boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + _boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(_body, delimiter, 0);
        while (pos >= 0) {
            int after = pos + delimiter.length;
            if (after + 1 < _body.length && _body[after] == '-' && _body[after + 1] == '-') break;
            int headersStart = after + 2;
            int headersEnd = indexOf(_body, headerEnd, headersStart);
            if (headersEnd < 0) break;
            String headers = new String(_body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentStart = headersEnd + headerEnd.length;
            int next = indexOf(_body, nextDelimiter, contentStart);
            if (next < 0) break;
            byte[] content = Arrays.copyOfRange(_body, contentStart, next);

            String name = dispositionParam(headers, "name");
            String fileName = dispositionParam(headers, "filename");
            if (fileName != null) _files.put(fileName, content);
            else if (name != null) _form.put(name, new String(content, StandardCharsets.UTF_8));
            pos = next + 2;
        }
    }

    private static String dispositionParam(String _headers, String _param) {
        for (String line : _headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(_param + "=")) {
                    String v = p.substring(_param.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] _data, byte[] _pattern, int _from) {
        outer:
        for (int i = Math.max(_from, 0); i <= _data.length - _pattern.length; i++) {
            for (int j = 0; j < _pattern.length; j++) {
                if (_data[i + j] != _pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ SQL helpers

    private static String readResource(String _name) throws IOException {
        try (InputStream in = CompanyServer.class.getResourceAsStream(_name)) {
            if (in == null) throw new IOException("Resource not on the class path: " + _name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs a script statement by statement; ';' inside quotes and comments does not split. */
    private static void runScript(Connection _connection, String _script) throws SQLException {
        StringBuilder statement = new StringBuilder();
        int i = 0;
        int n = _script.length();
        while (i < n) {
            char c = _script.charAt(i);
            if (c == '-' && i + 1 < n && _script.charAt(i + 1) == '-') {
                while (i < n && _script.charAt(i) != '\n') i++;
                continue;
            }
            if (c == '/' && i + 1 < n && _script.charAt(i + 1) == '*') {
                int end = _script.indexOf("*/", i + 2);
                i = end < 0 ? n : end + 2;
                continue;
            }
            if (c == '\'' || c == '"' || c == '`' || c == '[') {
                char close = c == '[' ? ']' : c;
                int j = i + 1;
                while (j < n) {
                    if (_script.charAt(j) == close) {
                        if (close != ']' && j + 1 < n && _script.charAt(j + 1) == close) {
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    j++;
                }
                statement.append(_script, i, Math.min(j + 1, n));
                i = j + 1;
                continue;
            }
            if (c == ';') {
                execute(_connection, statement.toString());
                statement.setLength(0);
            } else {
                statement.append(c);
            }
            i++;
        }
        execute(_connection, statement.toString());
    }

    private static void execute(Connection _connection, String _sql) throws SQLException {
        if (_sql.trim().isEmpty()) return;
        try (Statement st = _connection.createStatement()) {
            st.execute(_sql);
        } catch (SQLException e) {
            throw new SQLException(e.getMessage() + " in: " + _sql.trim(), e);
        }
    }

    private PreparedStatement prepare(String _sql, Object... _params) throws SQLException {
        PreparedStatement ps = db.prepareStatement(_sql);
        for (int i = 0; i < _params.length; i++) ps.setObject(i + 1, _params[i]);
        return ps;
    }

    private void update(String _sql, Object... _params) throws SQLException {
        try (PreparedStatement ps = prepare(_sql, _params)) {
            ps.executeUpdate();
        }
    }

    private String queryString(String _sql, Object... _params) throws SQLException {
        try (PreparedStatement ps = prepare(_sql, _params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private byte[] queryBytes(String _sql, Object... _params) throws SQLException {
        try (PreparedStatement ps = prepare(_sql, _params); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }
}
