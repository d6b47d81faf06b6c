/*
 * Base class for Robolectric tests that run the app's real activities against an HTTP backend.
 * startBackend fixes baseUrl before any test runs. The static helpers do three jobs: they start
 * screens and pump the main looper while background work finishes; they read Toasts, dialogs and
 * started intents; and they post setup data straight to the backend with HttpURLConnection. Seed
 * builds one full chain of master records plus an inquiry under names no other test has used, so
 * tests can find their own rows on a server that keeps everything between tests.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.app.carinquiry.generalclass.AppController;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

/**
 * Starts the backend stand-in once (unless -Dcarinquiry.baseUrl points at a running one) before ApiEndpoints
 * loads, and drives the app's activities against it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * These are given to the server started here, and ADMIN is also what loggedInAs stores as the
     * user name.
     */
    static final String ADMIN = "admin";
    static final String ADMIN_PASSWORD = "admin123";
    /**
     * Static, so unique keeps counting up across every test class in the same JVM.
     */
    private static final AtomicInteger counter = new AtomicInteger();
    static String baseUrl;

    @BeforeClass
    public static void startBackend() throws IOException {
        baseUrl = System.getProperty("carinquiry.baseUrl");
        if (baseUrl == null) {
            baseUrl = BackendStub.start(0, ADMIN, ADMIN_PASSWORD, "1.0").baseUrl();
            // Storing the address as a property makes later test classes take the branch above and
            // reuse this server rather than start another one.
            System.setProperty("carinquiry.baseUrl", baseUrl);
        }
    }

    /** FileProvider caches each authority's roots statically, while Robolectric gives each test new folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reaches a private field by reflection. If it is ever renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails during setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** A name no other test uses. */
    static String unique(String prefix) {
        // For example, the third call with prefix "Car", when nanoTime ends in 41234, gives
        // "Car341234". The counter keeps names apart within a run, and the time part keeps them
        // apart across runs against a kept server.
        return prefix + counter.incrementAndGet() + (System.nanoTime() % 100000);
    }

    /** Stores a login as login_activity does, with the role chosen on the first screen. */
    static void loggedInAs(String type) {
        // Writes the same keys that LogoutClickListener clears, plus "type". Tests pass "admin" or
        // "user" so they can start a Dashboard directly without going through the login screen.
        AppController.savePreference("type", type);
        AppController.savePreference("UserName", ADMIN);
        AppController.savePreference("Userid", "1");
        AppController.savePreference("Mobileno", "9999999999");
    }

    static <T extends Activity> T start(Class<T> type) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen and whatever its onCreate started is under way.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Idles the main looper until the condition holds; other threads (Volley, AsyncTask, OkHttp) get time. */
    static void waitFor(String what, BooleanSupplier condition) {
        // A 15-second budget that is checked after each round; with 20 ms sleeps that is at most
        // about 750 rounds.
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling comes before the check so that callbacks posted to the main looper by worker
            // threads are delivered before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                // fail throws AssertionError, which is what ends the loop on timeout.
                fail("timed out waiting for " + what);
            }
            try {
                // The sleep gives worker threads real time to run; without it the loop would only
                // spin on idle().
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void waitForToast(String text) {
        // Only the latest Toast is compared, so a matching Toast that was followed by another one
        // does not count.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each started intent is seen
        // only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts the given screen and returns the intent. */
    static Intent waitForStart(Class<?> screen) {
        Intent[] started = new Intent[1];
        waitFor("start of " + screen.getSimpleName(), () -> {
            Intent intent = nextStarted();
            // Intents for other screens are taken off the queue and dropped while searching, so a
            // test that waits for two screens must ask for them in the order they start.
            while (intent != null && !screen.getName().equals(intent.getComponent().getClassName())) {
                intent = nextStarted();
            }
            // A lambda cannot assign a local variable, hence the one-element array that carries
            // the match out.
            started[0] = intent;
            return intent != null;
        });
        return started[0];
    }

    /** Waits until the app starts the screen and builds it from that intent. */
    static <T extends Activity> T open(Class<T> screen) {
        // The screen is built from the intent the app itself sent, so any extras the app put there
        // reach it.
        return Robolectric.buildActivity(screen, waitForStart(screen)).setup().get();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Answers the open dialog with its positive or negative button. */
    static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling after the click runs the work the dialog button posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Measures and lays out the whole screen at 1080 x 1920. */
    static void layOut(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // EXACTLY specs force a full 1080 x 1920 measure, so lists bind their visible rows and the
        // positions that centre reads are real.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
    }

    /** The horizontal centre of a laid-out view in its window. */
    static int centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view whose left edge is at x 300 in the window and which is 200 wide
        // gives 400.
        return at[0] + view.getWidth() / 2;
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Posts a form to the backend the way the app does, to set up data. */
    static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are read in key, value pairs, and an odd count throws
        // ArrayIndexOutOfBoundsException. Only values are encoded: ("CompanyName", "A B",
        // "Status", "Active") gives "CompanyName=A+B&Status=Active".
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // read uses getInputStream, which throws IOException on an HTTP error status, so a failed
        // setup post fails the test.
        return new JSONObject(read(connection));
    }

    static JSONObject get(String endpointAndQuery) throws Exception {
        return new JSONObject(read((HttpURLConnection) new URL(baseUrl + endpointAndQuery).openConnection()));
    }

    /** The row of a list answer whose key has the value, or null. */
    static JSONObject find(String listEndpoint, String arrayKey, String key, String value) throws Exception {
        JSONArray rows = get(listEndpoint).getJSONArray(arrayKey);
        for (int i = 0; i < rows.length(); i++) {
            // The first row that matches wins, and getString throws JSONException if a row lacks
            // the key.
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    /** The Id of the row whose nameKey is name in a list answer. */
    static String idOf(String listEndpoint, String arrayKey, String nameKey, String name) throws Exception {
        JSONObject row = find(listEndpoint, arrayKey, nameKey, name);
        if (row == null) {
            throw new AssertionError(name + " is not in " + listEndpoint);
        }
        // Rows in the list answers carry their id under "Id".
        return row.getString("Id");
    }

    /** Master records and one inquiry on them, all with new names, created through the backend. */
    static class Seed {
        /**
         * Field initialisers run before the constructor body, so every name is fixed before the
         * first post.
         */
        String company = unique("Company"), car = unique("Car"), version = unique("Version"),
                fuel = unique("Fuel"), color = unique("Color"), year = unique("Y"), seller = unique("Seller");
        String companyId, carId, versionId, fuelId, colorId, yearId, inquiryId;

        Seed() throws Exception {
            // Order matters: a car needs the company id and a version needs both, so each id is
            // looked up right after its own post.
            post("Addcompany", "CompanyName", company, "Status", "Active", "Image", "");
            companyId = idOf("Allcompany", "Allcompanylist", "CompanyName", company);
            post("AddCar", "CompanyName", companyId, "CarName", car, "Status", "Active");
            carId = idOf("Allcar", "Allcarlist", "CarName", car);
            post("Addversion", "CompanyName", companyId, "CarName", carId, "Versionname", version, "Status", "Active");
            versionId = idOf("Allversion", "Allversion", "Versionname", version);
            post("AddFuelmaster", "FuelName", fuel, "Status", "Active");
            fuelId = idOf("AllFuelmaster", "AllFuelmaster", "FuelName", fuel);
            post("AddColormaster", "ColorName", color, "Status", "Active");
            colorId = idOf("AllColormaster", "AllColormaster", "ColorName", color);
            post("AddYearmaster", "Year", year, "Status", "Active");
            yearId = idOf("AllYearmaster", "AllYearmaster", "Year", year);
            // The seller name is unique, so idOf finds this inquiry and not an older one.
            inquiryId = addInquiry(seller, "High");
        }

        /** Adds one more inquiry on these records and returns its id. */
        String addInquiry(String sellerName, String priority) throws Exception {
            // Every inquiry gets the same kilometres, prices and mobile number; only seller and
            // priority differ. The search test relies on this.
            assertEquals("True", post("AddCarseller", "CompanyName", companyId, "CarName", carId,
                    "Versionname", versionId, "Fuelname11", fuelId, "Colorname11", colorId, "Year11", yearId,
                    "KiloMeter", "12000", "ExpectedPrice", "500000", "SoldPrice", "", "SellerName", sellerName,
                    "MobileNumber", "9876543210", "Status", "Active", "Insurance", "Yes", "prayority11", priority,
                    "AldenPrise", "450000", "Carowner", "First").getString("success"));
            // Looked up by seller name, so that name must be unique among inquiries, or the first
            // match is returned instead.
            return idOf("AllSellerinquiry?app_version=1.0", "AllSellermaster", "SellerName", sellerName);
        }
    }

    private static String read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies in 4 KB chunks until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
