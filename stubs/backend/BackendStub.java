// Stand-in for the app's backend, whose real server cannot be had here (see the class comment below).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the Car Inquiry app's backend, whose real server cannot be had here.
 *
 * <p>A small HTTP server on 127.0.0.1 (JDK only, data in memory) that answers every URL of
 * unnamed.ApiEndpoints under "/api/carinquiryapi/" with the methods, query parameters, form fields
 * and JSON keys the app sends and reads (see notes/catalogue-A.txt and catalogue-B.txt, section 6).
 * "success" is the string "True" or "False", with "Error" on failure; ExporttoExceldatareport
 * answers "Success"; AllSellerinquiry with another app_version answers "Appversion_Mess":
 * "Version is Wrong". POSTs are read as application/x-www-form-urlencoded whatever their
 * Content-Type says, and carry ids under the name keys (CompanyName = company id, ...); list
 * answers carry the names joined from those ids. Uploaded base64 images are served back from
 * /images/name, and the report export is written as a SpreadsheetML .xls file into a temp folder
 * and served from /files/name.
 *
 * <p>Standalone: {@code java stubs/backend/BackendStub.java [port] [adminName] [adminPassword]
 * [appVersion]} (defaults 8080, admin, admin123, 1.0). In tests: {@link #start}, {@link #baseUrl},
 * {@link #stop}.
 */
public final class BackendStub {
    static final String API = "/api/carinquiryapi/";
    static final String ADMIN_MOBILE = "9999999999";
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** A 16x16 grey PNG served as /images/nopic.png for records without an uploaded image. */
    static final byte[] NOPIC = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR42mM4QSJgGNUwqmH4agAA+NpYH360+R8AAAAASUVORK5CYII=");

    /** Thrown by a handler to answer success "False" with this message as "Error". */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Refusal(String message) { super(message); }
    }

    /** One table: rows of string fields keyed by their generated "Id" (1, 2, 3, ...). */
    static final class Table {
        final Map<String, Map<String, String>> rows = new LinkedHashMap<>();
        int next = 1;

        Map<String, String> insert(Map<String, String> row) {
            String id = String.valueOf(next++);
            row.put("Id", id);
            rows.put(id, row);
            return row;
        }

        Map<String, String> get(String id) { return id == null ? null : rows.get(id.trim()); }

        List<Map<String, String>> all() { return new ArrayList<>(rows.values()); }

        boolean any(String key, String value) {
            for (Map<String, String> r : rows.values()) if (value.equals(r.get(key))) return true;
            return false;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String appVersion;
    private final Path exportDir;
    private final Random random = new Random();
    boolean verbose;

    private final Table companies = new Table(), cars = new Table(), versions = new Table(),
            fuels = new Table(), colors = new Table(), years = new Table(), users = new Table(),
            inquiries = new Table(), offers = new Table();
    private final Map<String, byte[]> images = new LinkedHashMap<>();
    private int nextFile = 1;

    private BackendStub(int port, String adminName, String adminPassword, String appVersion) throws IOException {
        this.appVersion = appVersion;
        this.exportDir = Files.createTempDirectory("carinquiry-export");
        users.insert(row("Name", adminName, "City", "", "Mobileno", ADMIN_MOBILE, "Password", adminPassword, "Role", "admin"));
        images.put("nopic.png", NOPIC);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext(API, this::serveApi);
        server.createContext("/images/", ex -> serveBytes(ex, images.get(fileName(ex, "/images/"))));
        server.createContext("/files/", ex -> serveFile(ex));
        server.start();
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port) with one admin account. */
    public static BackendStub start(int port, String adminName, String adminPassword, String appVersion) throws IOException {
        return new BackendStub(port, adminName, adminPassword, appVersion);
    }

    public int port() { return server.getAddress().getPort(); }

    /** The base URL the app's ApiEndpoints expects, ending in "/api/carinquiryapi/". */
    public String baseUrl() { return "http://127.0.0.1:" + port() + API; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        try {
            try (java.util.stream.Stream<Path> files = Files.list(exportDir)) {
                for (Path f : (Iterable<Path>) files::iterator) Files.deleteIfExists(f);
            }
            Files.deleteIfExists(exportDir);
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendStub stub = start(port, args.length > 1 ? args[1] : "admin", args.length > 2 ? args[2] : "admin123",
                args.length > 3 ? args[3] : "1.0");
        stub.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println(stub.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            String name = ex.getRequestURI().getPath().substring(API.length());
            boolean post = "POST".equalsIgnoreCase(ex.getRequestMethod());
            Map<String, String> p = queryParams(ex);
            if (post) p.putAll(parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            if (verbose) System.err.println(ex.getRequestMethod() + " " + name + " " + p.keySet());
            Map<String, Object> reply;
            synchronized (this) {
                reply = dispatch(name.toLowerCase(Locale.ROOT), post, p);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8", json(fail("Unknown endpoint: " + name)));
            } else if (reply.containsKey("#405")) {
                send(ex, 405, "application/json; charset=utf-8", json(fail(name + " takes " + reply.get("#405"))));
            } else {
                send(ex, 200, "application/json; charset=utf-8", json(reply));
            }
        } catch (RuntimeException e) {
            send(ex, 500, "application/json; charset=utf-8", json(fail("Server error: " + e)));
        }
    }

    /**
     * The app appends values unencoded, so a date like "7-1-2019 " puts a raw space into the
     * request line; the JDK server then cuts the target at that space and hands the rest over as
     * the protocol. Glue it back so every parameter arrives.
     */
    private static Map<String, String> queryParams(HttpExchange ex) {
        String target = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null) target += "?" + ex.getRequestURI().getRawQuery();
        String protocol = ex.getProtocol();
        int lastSpace = protocol == null ? -1 : protocol.lastIndexOf(' ');
        if (lastSpace >= 0) target += " " + protocol.substring(0, lastSpace);
        int q = target.indexOf('?');
        return parseForm(q < 0 ? "" : target.substring(q + 1));
    }

    /** Keys are matched case-insensitively ("id" = "Id"), as the ASP.NET backend binds them. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            m.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s; // a raw '%' that is no escape: keep the text as sent
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static String fileName(HttpExchange ex, String prefix) {
        return ex.getRequestURI().getPath().substring(prefix.length());
    }

    private void serveBytes(HttpExchange ex, byte[] data) throws IOException {
        if (data == null) send(ex, 404, "text/plain", "not found");
        else send(ex, 200, imageType(data), data);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String name = fileName(ex, "/files/");
        Path f = exportDir.resolve(name).normalize();
        if (name.isEmpty() || !f.getParent().equals(exportDir) || !Files.isRegularFile(f)) send(ex, 404, "text/plain", "not found");
        else send(ex, 200, "application/vnd.ms-excel", Files.readAllBytes(f));
    }

    // ---------------------------------------------------------------- JSON and row helpers

    static Map<String, String> row(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok() { return obj("success", "True"); }

    static Map<String, Object> ok(String key, Object value) { return obj("success", "True", key, value); }

    static Map<String, Object> fail(String error) { return obj("success", "False", "Error", error); }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    static void writeJson(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                writeJson(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else {
            String s = v == null ? "" : v.toString(); // every value is a string, as the app reads getString
            sb.append('"');
            for (char c : s.toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    /** A form or query value, trimmed; absent and "null" (how the app sends a JSON null) count as empty. */
    static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        v = v == null ? "" : v.trim();
        return v.equals("null") ? "" : v;
    }

    static String req(Map<String, String> p, String key, String label) {
        String v = opt(p, key);
        if (v.isEmpty()) throw new Refusal(label + " is required.");
        return v;
    }

    /** The row named by an id (or, leniently, by its exact name); refused when unknown. */
    static Map<String, String> ref(Table t, String idOrName, String nameKey, String label) {
        Map<String, String> r = t.get(idOrName);
        if (r == null) for (Map<String, String> x : t.rows.values()) if (x.get(nameKey).equalsIgnoreCase(idOrName)) r = x;
        if (r == null) throw new Refusal(label + " not found (id " + idOrName + ").");
        return r;
    }

    static Map<String, String> byId(Table t, Map<String, String> p, String key, String label) {
        String id = opt(p, key);
        Map<String, String> r = t.get(id);
        if (id.isEmpty() || r == null) throw new Refusal(label + " not found (id " + id + ").");
        return r;
    }

    static void unique(Table t, String key, String value, String exceptId, String scopeKey, String scope, String label) {
        for (Map<String, String> r : t.rows.values()) {
            if (r.get(key).equalsIgnoreCase(value) && !r.get("Id").equals(exceptId)
                    && (scopeKey == null || scope.equals(r.get(scopeKey))))
                throw new Refusal(label + " \"" + value + "\" already exists.");
        }
    }

    static void notUsed(Table t, String key, String id, String what) {
        if (t.any(key, id)) throw new Refusal("It is used by " + what + "; delete those first.");
    }

    static String name(Table t, String id, String nameKey) {
        Map<String, String> r = t.get(id);
        return r == null ? "" : r.get(nameKey);
    }

    static String status(Map<String, String> p) {
        String s = opt(p, "Status");
        return s.isEmpty() ? "Active" : s;
    }

    String rand() { return String.valueOf(random.nextInt(1000000)); }

    // ---------------------------------------------------------------- images

    static String imageType(byte[] b) {
        if (b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 4 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') return "image/webp";
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') return "image/bmp";
        return null;
    }

    /**
     * The stored image file name for a posted "Image": base64 (wrapped or not, "data:" prefix
     * allowed) is decoded and stored; "" or a URL (the edit screen posts the Imagepath back)
     * keeps the current image.
     */
    String storeImage(String posted, String current) {
        String v = posted == null ? "" : posted.trim();
        if (v.isEmpty() || v.equals("null") || v.startsWith("http://") || v.startsWith("https://")) return current;
        if (v.startsWith("data:") && v.indexOf(',') > 0) v = v.substring(v.indexOf(',') + 1);
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(v.replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Refusal("Image is not valid base64.");
        }
        String type = imageType(data);
        if (type == null) throw new Refusal("Image is not a PNG, JPEG, GIF, WebP or BMP picture.");
        String file = "img" + (nextFile++) + "." + type.substring(6).replace("jpeg", "jpg");
        images.put(file, data);
        return file;
    }

    String imageUrl(String file) {
        return "http://127.0.0.1:" + port() + "/images/" + (file == null || file.isEmpty() ? "nopic.png" : file);
    }

    // ---------------------------------------------------------------- endpoints

    /** Answers one endpoint (lower-cased name); null = unknown endpoint. */
    private Map<String, Object> dispatch(String name, boolean post, Map<String, String> p) {
        try {
            switch (name) {
                case "login": return post ? login(p) : mustPost();
                case "changepassword": return post ? changePassword(p) : mustPost();

                case "allcompany": return ok("Allcompanylist", companyList());
                case "addcompany": return post ? saveCompany(p, null) : mustPost();
                case "editcompany": return post ? saveCompany(p, byId(companies, p, "Id", "Company")) : companyModel(byId(companies, p, "id", "Company"));
                case "deletecompany": return deleteCompany(byId(companies, p, "id", "Company"));

                case "allcar": return ok("Allcarlist", carList(null));
                case "allcarinquiry": return ok("Allcar_companywisebind", carList(byId(companies, p, "id", "Company")));
                case "addcar": return post ? saveCar(p, null) : mustPost();
                case "editcar": return post ? saveCar(p, byId(cars, p, "Id", "Car")) : carModel(byId(cars, p, "id", "Car"));
                case "deletecar": return deleteCar(byId(cars, p, "id", "Car"));

                case "allversion": return ok("Allversion", versionList(null, null));
                case "allversioninquiry": return ok("AllVersionbind", versionList(byId(companies, p, "CompanyId", "Company"), byId(cars, p, "CarId", "Car")));
                case "addversion": return post ? saveVersion(p, null) : mustPost();
                case "editversion": return post ? saveVersion(p, byId(versions, p, "Id", "Version")) : ok("updatemodel", versionView(byId(versions, p, "id", "Version")));
                case "deleteversion": return deleteMaster(versions, byId(versions, p, "id", "Version"), "VersionId");

                case "allfuelmaster": return ok("AllFuelmaster", masterList(fuels));
                case "addfuelmaster": return post ? saveMaster(fuels, "FuelName", "Fuel", p, null) : mustPost();
                case "editfuelmaster": return post ? saveMaster(fuels, "FuelName", "Fuel", p, byId(fuels, p, "Id", "Fuel")) : ok("updatemodel", byId(fuels, p, "id", "Fuel"));
                case "deletefuelmaster": return deleteMaster(fuels, byId(fuels, p, "id", "Fuel"), "FuelId");

                case "allcolormaster": return ok("AllColormaster", masterList(colors));
                case "addcolormaster": return post ? saveMaster(colors, "ColorName", "Color", p, null) : mustPost();
                case "editcolormaster": return post ? saveMaster(colors, "ColorName", "Color", p, byId(colors, p, "Id", "Color")) : ok("updatemodel", byId(colors, p, "id", "Color"));
                case "deletecolormaster": return deleteMaster(colors, byId(colors, p, "id", "Color"), "ColorId");

                case "allyearmaster": return ok("AllYearmaster", masterList(years));
                case "addyearmaster": return post ? saveMaster(years, "Year", "Year", p, null) : mustPost();
                case "edityearmaster": return post ? saveMaster(years, "Year", "Year", p, byId(years, p, "Id", "Year")) : ok("updatemodel", byId(years, p, "id", "Year"));
                case "deleteyearmaster": return deleteMaster(years, byId(years, p, "id", "Year"), "YearId");

                case "allusermaster": return ok("AllUsermaster", userList());
                case "addusermaster": return post ? saveUser(p, null) : mustPost();
                case "editusermaster": return post ? saveUser(p, user(opt(p, "Id"))) : ok("updatemodel", userView(user(opt(p, "id"))));
                case "deleteusermaster": users.rows.remove(user(opt(p, "id")).get("Id")); return ok();

                case "allsellerinquiry": return sellerInquiries(p);
                case "addcarseller": return post ? saveInquiry(p, null) : mustPost();
                case "editcarseller": return post ? saveInquiry(p, byId(inquiries, p, "Id", "Inquiry")) : ok("updatemodel", inquiryView(byId(inquiries, p, "id", "Inquiry")));
                case "deletecarseller": return deleteInquiry(byId(inquiries, p, "id", "Inquiry"));
                case "allseller": return ok("Allsellerlist", sellerList());
                case "report": return ok("Builcardetaillistbind", inquiryViews(filter(p)));
                case "exporttoexceldatareport": return export(p);

                case "addoffer": return post ? addOffer(p) : mustPost();
                case "editoffer": return ok("AllOffrerlist", offerList(byId(inquiries, p, "id", "Inquiry")));
                case "deleteoffer": offers.rows.remove(byId(offers, p, "id", "Offer").get("Id")); return ok();
                default: return null;
            }
        } catch (Refusal r) {
            return name.equals("exporttoexceldatareport") ? obj("Success", "False", "Error", r.getMessage()) : fail(r.getMessage());
        }
    }

    static Map<String, Object> mustPost() { return obj("#405", "POST"); }

    // --- accounts

    private Map<String, Object> login(Map<String, String> p) {
        String name = req(p, "username", "Username");
        String password = req(p, "Password", "Password");
        String role = opt(p, "Role");
        Map<String, String> u = null;
        for (Map<String, String> r : users.rows.values()) if (r.get("Name").equalsIgnoreCase(name)) u = r;
        if (u == null || !u.get("Password").equals(password)) throw new Refusal("Invalid username or password.");
        if (!role.isEmpty() && !role.equalsIgnoreCase(u.get("Role"))) throw new Refusal("This account cannot log in as " + role + ".");
        return obj("success", "True", "UserName", u.get("Name"), "Userid", u.get("Id"), "Mobileno", u.get("Mobileno"),
                "Role", u.get("Role"), "City", u.get("City"));
    }

    private Map<String, Object> changePassword(Map<String, String> p) {
        Map<String, String> u = users.get(req(p, "Id", "User id"));
        String type = opt(p, "Type");
        if (u == null || (!type.isEmpty() && !type.equalsIgnoreCase(u.get("Role")))) throw new Refusal("Account not found.");
        if (!u.get("Password").equals(p.get("OldPassword") == null ? "" : p.get("OldPassword").trim())) throw new Refusal("Old password is wrong.");
        u.put("Password", req(p, "NewPassword", "New password"));
        return ok();
    }

    private Map<String, String> user(String id) {
        Map<String, String> u = users.get(id);
        if (id.isEmpty() || u == null || !"user".equals(u.get("Role"))) throw new Refusal("User not found (id " + id + ").");
        return u;
    }

    private Map<String, Object> userView(Map<String, String> u) {
        return obj("Id", u.get("Id"), "Name", u.get("Name"), "City", u.get("City"), "Mobileno", u.get("Mobileno"),
                "Password", u.get("Password"), "Rand", rand(), "RememberMe", "False");
    }

    private List<Object> userList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> u : users.rows.values()) if ("user".equals(u.get("Role"))) out.add(userView(u));
        return out;
    }

    private Map<String, Object> saveUser(Map<String, String> p, Map<String, String> old) {
        String name = req(p, "Name", "Name");
        unique(users, "Name", name, old == null ? null : old.get("Id"), null, null, "User");
        Map<String, String> u = row("Name", name, "City", opt(p, "City"), "Mobileno", opt(p, "Mobileno"),
                "Password", req(p, "Password", "Password"), "Role", "user");
        if (old == null) users.insert(u);
        else old.putAll(u);
        return ok();
    }

    // --- companies, cars, versions

    private List<Object> companyList() {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : companies.rows.values())
            out.add(obj("Id", c.get("Id"), "CompanyName", c.get("CompanyName"), "Status", c.get("Status"),
                    "Rand", rand(), "Image", imageUrl(c.get("Image"))));
        return out;
    }

    private Map<String, Object> companyModel(Map<String, String> c) {
        String file = c.get("Image").isEmpty() ? "nopic.png" : c.get("Image");
        return ok("updatemodel", obj("Id", c.get("Id"), "CompanyName", c.get("CompanyName"), "Status", c.get("Status"),
                "Image", file, "Imagepath", imageUrl(file)));
    }

    private Map<String, Object> saveCompany(Map<String, String> p, Map<String, String> old) {
        String name = req(p, "CompanyName", "Company name");
        unique(companies, "CompanyName", name, old == null ? null : old.get("Id"), null, null, "Company");
        String image = storeImage(p.get("Image"), old == null ? "" : old.get("Image"));
        Map<String, String> c = row("CompanyName", name, "Status", status(p), "Image", image);
        if (old == null) companies.insert(c);
        else old.putAll(c);
        return ok();
    }

    private Map<String, Object> deleteCompany(Map<String, String> c) {
        notUsed(cars, "CompanyId", c.get("Id"), "cars");
        notUsed(inquiries, "CompanyId", c.get("Id"), "inquiries");
        companies.rows.remove(c.get("Id"));
        return ok();
    }

    private List<Object> carList(Map<String, String> company) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> c : cars.rows.values())
            if (company == null || company.get("Id").equals(c.get("CompanyId")))
                out.add(obj("Id", c.get("Id"), "CompanyId", c.get("CompanyId"), "CompanyName", name(companies, c.get("CompanyId"), "CompanyName"),
                        "CarName", c.get("CarName"), "Status", c.get("Status"), "Rand", rand(), "Image", imageUrl(c.get("Image"))));
        return out;
    }

    private Map<String, Object> carModel(Map<String, String> c) {
        String file = c.get("Image").isEmpty() ? "nopic.png" : c.get("Image");
        return ok("updatemodel", obj("Id", c.get("Id"), "CompanyId", c.get("CompanyId"), "CompanyName", name(companies, c.get("CompanyId"), "CompanyName"),
                "CarName", c.get("CarName"), "Status", c.get("Status"), "Image", file, "Imagepath", imageUrl(file)));
    }

    private Map<String, Object> saveCar(Map<String, String> p, Map<String, String> old) {
        String companyKey = opt(p, "CompanyName").isEmpty() ? "CompanyId" : "CompanyName"; // id under either key
        Map<String, String> company = ref(companies, req(p, companyKey, "Company"), "CompanyName", "Company");
        String name = req(p, "CarName", "Car name");
        unique(cars, "CarName", name, old == null ? null : old.get("Id"), "CompanyId", company.get("Id"), "Car");
        String image = storeImage(p.get("Image"), old == null ? "" : old.get("Image"));
        Map<String, String> c = row("CompanyId", company.get("Id"), "CarName", name, "Status", status(p), "Image", image);
        if (old == null) cars.insert(c);
        else {
            if (!company.get("Id").equals(old.get("CompanyId"))) notUsed(versions, "CarId", old.get("Id"), "versions");
            old.putAll(c);
        }
        return ok();
    }

    private Map<String, Object> deleteCar(Map<String, String> c) {
        notUsed(versions, "CarId", c.get("Id"), "versions");
        notUsed(inquiries, "CarId", c.get("Id"), "inquiries");
        cars.rows.remove(c.get("Id"));
        return ok();
    }

    private Map<String, Object> versionView(Map<String, String> v) {
        return obj("Id", v.get("Id"), "CompanyId", v.get("CompanyId"), "CompanyName", name(companies, v.get("CompanyId"), "CompanyName"),
                "CarId", v.get("CarId"), "CarName", name(cars, v.get("CarId"), "CarName"), "Versionname", v.get("Versionname"),
                "Status", v.get("Status"), "Rand", rand());
    }

    private List<Object> versionList(Map<String, String> company, Map<String, String> car) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> v : versions.rows.values())
            if ((company == null || company.get("Id").equals(v.get("CompanyId"))) && (car == null || car.get("Id").equals(v.get("CarId"))))
                out.add(versionView(v));
        return out;
    }

    private Map<String, Object> saveVersion(Map<String, String> p, Map<String, String> old) {
        Map<String, String> company = ref(companies, req(p, "CompanyName", "Company"), "CompanyName", "Company");
        Map<String, String> car = ref(cars, req(p, "CarName", "Car"), "CarName", "Car");
        if (!car.get("CompanyId").equals(company.get("Id"))) throw new Refusal("Car " + car.get("CarName") + " is not a car of " + company.get("CompanyName") + ".");
        String name = req(p, "Versionname", "Version name");
        unique(versions, "Versionname", name, old == null ? null : old.get("Id"), "CarId", car.get("Id"), "Version");
        Map<String, String> v = row("CompanyId", company.get("Id"), "CarId", car.get("Id"), "Versionname", name, "Status", status(p));
        if (old == null) versions.insert(v);
        else old.putAll(v);
        return ok();
    }

    // --- fuel, colour, year: one name column and a status

    private List<Object> masterList(Table t) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> r : t.rows.values()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>(r);
            m.put("Rand", rand());
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> saveMaster(Table t, String nameKey, String label, Map<String, String> p, Map<String, String> old) {
        String name = req(p, nameKey, label + " name");
        unique(t, nameKey, name, old == null ? null : old.get("Id"), null, null, label);
        Map<String, String> r = row(nameKey, name, "Status", status(p));
        if (old == null) t.insert(r);
        else old.putAll(r);
        return ok();
    }

    private Map<String, Object> deleteMaster(Table t, Map<String, String> r, String inquiryKey) {
        notUsed(inquiries, inquiryKey, r.get("Id"), "inquiries");
        t.rows.remove(r.get("Id"));
        return ok();
    }

    // --- inquiries (car sellers) and offers

    private Map<String, Object> inquiryView(Map<String, String> q) {
        return obj("Id", q.get("Id"),
                "CompanyName", name(companies, q.get("CompanyId"), "CompanyName"), "CarName", name(cars, q.get("CarId"), "CarName"),
                "Versionname", name(versions, q.get("VersionId"), "Versionname"), "Fuelname11", name(fuels, q.get("FuelId"), "FuelName"),
                "Colorname11", name(colors, q.get("ColorId"), "ColorName"), "Year11", name(years, q.get("YearId"), "Year"),
                "CompanyId", q.get("CompanyId"), "CarId", q.get("CarId"), "VersionId", q.get("VersionId"),
                "FuelId", q.get("FuelId"), "ColorId", q.get("ColorId"), "YearId", q.get("YearId"),
                "KiloMeter", q.get("KiloMeter"), "ExpectedPrice", q.get("ExpectedPrice"), "SoldPrice", q.get("SoldPrice"),
                "SellerName", q.get("SellerName"), "MobileNumber", q.get("MobileNumber"), "Status", q.get("Status"),
                "prayority11", q.get("prayority11"), "Insurance", q.get("Insurance"), "AldenPrise", q.get("AldenPrise"),
                "DealerPrise", q.get("AldenPrise"), "Carowner", q.get("Carowner"), "Createdate", q.get("Createdate"),
                "Rand", rand());
    }

    private List<Object> inquiryViews(List<Map<String, String>> rows) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> q : rows) out.add(inquiryView(q));
        return out;
    }

    /** Newest first. */
    private List<Map<String, String>> newestFirst() {
        List<Map<String, String>> all = inquiries.all();
        Collections.reverse(all);
        return all;
    }

    private Map<String, Object> sellerInquiries(Map<String, String> p) {
        if (!appVersion.equals(opt(p, "app_version")))
            return obj("success", "False", "Appversion_Mess", "Version is Wrong", "Error", "Version is Wrong");
        return ok("AllSellermaster", inquiryViews(newestFirst()));
    }

    private Map<String, Object> saveInquiry(Map<String, String> p, Map<String, String> old) {
        Map<String, String> company = ref(companies, req(p, "CompanyName", "Company"), "CompanyName", "Company");
        Map<String, String> car = ref(cars, req(p, "CarName", "Car"), "CarName", "Car");
        if (!car.get("CompanyId").equals(company.get("Id"))) throw new Refusal("Car " + car.get("CarName") + " is not a car of " + company.get("CompanyName") + ".");
        String versionId = "";
        if (!opt(p, "Versionname").isEmpty()) {
            Map<String, String> v = ref(versions, opt(p, "Versionname"), "Versionname", "Version");
            if (!v.get("CarId").equals(car.get("Id"))) throw new Refusal("Version " + v.get("Versionname") + " is not a version of " + car.get("CarName") + ".");
            versionId = v.get("Id");
        }
        String fuelId = opt(p, "Fuelname11").isEmpty() ? "" : ref(fuels, opt(p, "Fuelname11"), "FuelName", "Fuel").get("Id");
        String colorId = opt(p, "Colorname11").isEmpty() ? "" : ref(colors, opt(p, "Colorname11"), "ColorName", "Color").get("Id");
        String yearId = opt(p, "Year11").isEmpty() ? "" : ref(years, opt(p, "Year11"), "Year", "Year").get("Id");
        Map<String, String> q = row("CompanyId", company.get("Id"), "CarId", car.get("Id"), "VersionId", versionId,
                "FuelId", fuelId, "ColorId", colorId, "YearId", yearId);
        for (String k : new String[] {"KiloMeter", "ExpectedPrice", "SoldPrice", "SellerName", "MobileNumber", "Status",
                "Insurance", "prayority11", "AldenPrise", "Carowner"}) q.put(k, opt(p, k));
        if (old == null) {
            q.put("Createdate", LocalDate.now().format(DAY));
            inquiries.insert(q);
        } else {
            old.putAll(q);
        }
        return ok();
    }

    private Map<String, Object> deleteInquiry(Map<String, String> q) {
        inquiries.rows.remove(q.get("Id"));
        offers.rows.values().removeIf(o -> o.get("sid").equals(q.get("Id")));
        return ok();
    }

    private List<Object> sellerList() {
        Map<String, String> names = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map<String, String> q : inquiries.rows.values()) if (!q.get("SellerName").isEmpty()) names.put(q.get("SellerName"), q.get("SellerName"));
        List<Object> out = new ArrayList<>();
        for (String n : names.values()) out.add(obj("Seller_name", n));
        return out;
    }

    private Map<String, Object> addOffer(Map<String, String> p) {
        Map<String, String> q = byId(inquiries, p, "sid", "Inquiry");
        String price = req(p, "OfferPrice", "Offer price");
        offers.insert(row("sid", q.get("Id"), "OfferPrice", price, "Offerchange", "admin".equalsIgnoreCase(opt(p, "Type")) ? "Admin" : "User",
                "MobileNumber", opt(p, "MobileNumber"), "Createdate", LocalDate.now().format(DAY)));
        return ok();
    }

    /** The offers on one inquiry; CarName and SellerName are the inquiry's. */
    private List<Object> offerList(Map<String, String> q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, String> o : offers.rows.values())
            if (o.get("sid").equals(q.get("Id")))
                out.add(obj("Id", o.get("Id"), "sid", o.get("sid"), "CarName", name(cars, q.get("CarId"), "CarName"),
                        "Offerchange", o.get("Offerchange"), "OfferPrice", o.get("OfferPrice"), "SellerName", q.get("SellerName"),
                        "MobileNumber", o.get("MobileNumber"), "Createdate", o.get("Createdate")));
        return out;
    }

    // --- report and export

    /** An id filter matches the row's id or, leniently, its joined name; empty = no filter. */
    static boolean matches(String filter, Table t, String id, String nameKey) {
        return filter.isEmpty() || filter.equals(id) || filter.equalsIgnoreCase(name(t, id, nameKey));
    }

    /** "7-1-2019 " (d-M-yyyy, the report screen's form), d/M/yyyy or yyyy-M-d; anything else = null. */
    static LocalDate date(String s) {
        String[] f = s.trim().split("[-/.]");
        try {
            if (f.length != 3) return null;
            int a = Integer.parseInt(f[0].trim()), b = Integer.parseInt(f[1].trim()), c = Integer.parseInt(f[2].trim());
            return f[0].trim().length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, b, a);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private List<Map<String, String>> filter(Map<String, String> p) {
        // The app sends all eleven keys, Sellername last. Fromdate without Sellername means the
        // JDK server cut the request line at an unencoded space ("7-1-2019 "): say so, rather
        // than answer for a filter that was never read.
        if (p.containsKey("Fromdate") && !p.containsKey("Sellername"))
            throw new Refusal("The query was cut at an unencoded space; URL-encode the values.");
        String km = opt(p, "KiloMeter"), owner = opt(p, "Carowner"), seller = opt(p, "Sellername");
        LocalDate from = date(opt(p, "Fromdate")), to = date(opt(p, "Todate"));
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> q : newestFirst()) {
            if (!matches(opt(p, "CompanyName"), companies, q.get("CompanyId"), "CompanyName")
                    || !matches(opt(p, "CarName"), cars, q.get("CarId"), "CarName")
                    || !matches(opt(p, "Versionname"), versions, q.get("VersionId"), "Versionname")
                    || !matches(opt(p, "Fuelname11"), fuels, q.get("FuelId"), "FuelName")
                    || !matches(opt(p, "Colorname11"), colors, q.get("ColorId"), "ColorName")
                    || !matches(opt(p, "Year11"), years, q.get("YearId"), "Year")) continue;
            if (!km.isEmpty() && !kmWithin(q.get("KiloMeter"), km)) continue;
            if (!owner.isEmpty() && !owner.equalsIgnoreCase(q.get("Carowner"))) continue;
            if (!seller.isEmpty() && !seller.equalsIgnoreCase(q.get("SellerName"))) continue;
            LocalDate made = date(q.get("Createdate"));
            if (from != null && made.isBefore(from) || to != null && made.isAfter(to)) continue;
            out.add(q);
        }
        return out;
    }

    /** The kilometer filter is an upper bound when both are numbers, else an exact text match. */
    static boolean kmWithin(String value, String limit) {
        try {
            return Double.parseDouble(value.replace(",", "")) <= Double.parseDouble(limit.replace(",", ""));
        } catch (NumberFormatException e) {
            return value.equalsIgnoreCase(limit);
        }
    }

    private Map<String, Object> export(Map<String, String> p) {
        List<Map<String, String>> rows = filter(p);
        if (rows.isEmpty()) throw new Refusal("No data to export.");
        String[] heads = {"Company", "Car", "Version", "Fuel", "Color", "Year", "KiloMeter", "ExpectedPrice", "SoldPrice",
                "DealerPrice", "SellerName", "MobileNumber", "Priority", "CarOwner", "Insurance", "Status", "Createdate"};
        String[] keys = {"CompanyName", "CarName", "Versionname", "Fuelname11", "Colorname11", "Year11", "KiloMeter", "ExpectedPrice",
                "SoldPrice", "AldenPrise", "SellerName", "MobileNumber", "prayority11", "Carowner", "Insurance", "Status", "Createdate"};
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\"?>\n<?mso-application progid=\"Excel.Sheet\"?>\n"
                + "<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\">\n"
                + "<Worksheet ss:Name=\"Report\"><Table>\n");
        x.append(xmlRow(heads));
        for (Map<String, String> q : rows) {
            Map<String, Object> v = inquiryView(q);
            String[] cells = new String[keys.length];
            for (int i = 0; i < keys.length; i++) cells[i] = String.valueOf(v.get(keys[i]));
            x.append(xmlRow(cells));
        }
        x.append("</Table></Worksheet>\n</Workbook>\n");
        String file = "Report_" + (nextFile++) + ".xls";
        try {
            Files.write(exportDir.resolve(file), x.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new Refusal("Could not write the export: " + e.getMessage());
        }
        return obj("Success", "True", "excelPathReturn", "http://127.0.0.1:" + port() + "/files/" + file);
    }

    static String xmlRow(String[] cells) {
        StringBuilder sb = new StringBuilder("<Row>");
        for (String c : cells)
            sb.append("<Cell><Data ss:Type=\"String\">")
              .append(c.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</Data></Cell>");
        return sb.append("</Row>\n").toString();
    }
}
