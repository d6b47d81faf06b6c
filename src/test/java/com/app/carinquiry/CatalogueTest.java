/*
 * Robolectric tests of the catalogue screens against the backend. MainActivity lists companies,
 * car_activity lists the chosen company's cars, car_version_activity lists the chosen car's
 * versions, and car_model_activity shows a fixed company list. Selections pass between screens
 * through static fields (selectedId, selectedName, selectedVersionId). Tests set these before
 * starting a screen and read them after a tap. Helpers type into edt_search and lay out the grid
 * so the filtered rows exist as child views.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import unnamed.CarItem;

/** Job 27: the catalogue browse, companies -> cars -> versions, and the built-in companies screen. */
public class CatalogueTest extends AppTestBase {

    /** Whether the loaded grid lists an item that has the name (under any of its name fields). */
    private static boolean lists(Activity screen, String name) {
        // Reads items from the adapter instead of views, so this works before layout. A null
        // adapter, meaning the list is still loading, counts as not listed.
        ListAdapter adapter = ((GridView) screen.findViewById(R.id.gridview)).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            CarItem item = (CarItem) adapter.getItem(i);
            // One check covers all three screens by trying the company, car and version name
            // fields.
            if (name.equals(item.companyName) || name.equals(item.carName) || name.equals(item.versionName)) {
                return true;
            }
        }
        return false;
    }

    /** Types the query and lays the grid out so its rows bind; returns the grid. */
    private static GridView search(Activity screen, String query) {
        ((EditText) screen.findViewById(R.id.edt_search)).setText(query);
        GridView grid = screen.findViewById(R.id.gridview);
        // Setting the text filters the adapter. Measuring and laying out at 480 x 800 creates the
        // child views, so getChildCount counts the rows left by the filter.
        grid.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private static String rowText(GridView grid, int row) {
        // getChildAt indexes only laid-out rows, so row 0 is the first one visible.
        return ((TextView) grid.getChildAt(row).findViewById(R.id.txt_company_name)).getText().toString();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txt_title)).getText().toString();
    }

    /** Starts the catalogue as a home screen does: from its own launcher entry, one of the app's two. */
    private static MainActivity launchCatalogue() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // The query is limited to the app's own package, so only its launcher activities are
        // counted.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Map<String, String> entries = new HashMap<>();
        for (ResolveInfo entry : packages.queryIntentActivities(launcher, 0)) {
            entries.put(entry.loadLabel(packages).toString(), entry.activityInfo.name);
        }
        assertEquals(splash_screen.class.getName(), entries.get("Car Inquiry"));
        // There must be exactly two entries. Besides the splash screen, the one labelled "Car
        // catalogue" is started by the class name the package manager resolves.
        assertEquals(2, entries.size());
        String catalogue = entries.get("Car catalogue");
        // The screen is built from the resolved launcher intent, as a home screen would start it.
        // The cast fails if that entry is not a MainActivity.
        return (MainActivity) Robolectric.buildActivity(Class.forName(catalogue).asSubclass(Activity.class),
                launcher.setClassName(RuntimeEnvironment.getApplication(), catalogue)).setup().get();
    }

    @Test
    public void theLauncherEntryShowsCompaniesWithLogosAndBrowsesDownToModels() throws Exception {
        Seed seed = new Seed();
        String other = unique("Company");
        post("Addcompany", "CompanyName", other, "Status", "Active", "Image", "");
        MainActivity screen = launchCatalogue();
        waitFor("companies", () -> lists(screen, seed.company) && lists(screen, other));
        GridView grid = search(screen, seed.company);
        // Because the name is unique, searching for the company leaves exactly one row.
        assertEquals(1, grid.getChildCount());
        assertEquals(seed.company, rowText(grid, 0));
        // The logo arrives asynchronously, so the test waits for the drawable to be set.
        waitFor("the logo", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.img_logo)).getDrawable() != null);
        grid.getChildAt(0).performClick();
        // The tap finishes MainActivity, so the cars screen takes its place.
        assertTrue(screen.isFinishing());
        car_activity cars = open(car_activity.class);
        assertEquals(seed.company, title(cars));
        // After the tap, car_activity.selectedId holds the company's server id.
        assertEquals(seed.companyId, car_activity.selectedId);

        waitFor("cars", () -> lists(cars, seed.car));
        search(cars, seed.car).getChildAt(0).performClick();
        car_version_activity versions = open(car_version_activity.class);
        waitFor("versions", () -> lists(versions, seed.version));
        search(versions, seed.version).getChildAt(0).performClick();
        waitForStart(car_model_activity.class);
        // The version tap opens car_model_activity and leaves the version's id in
        // selectedVersionId.
        assertEquals(seed.versionId, car_version_activity.selectedVersionId);
    }

    @Test
    public void carsFilterByNameOpenVersionsAndBackReturnsToCompanies() throws Exception {
        Seed seed = new Seed();
        // Set as a company tap on MainActivity would have left them, since this screen is started
        // directly.
        car_activity.selectedName = seed.company;
        car_activity.selectedId = seed.companyId;
        car_activity screen = start(car_activity.class);
        waitFor("cars", () -> lists(screen, seed.car));
        GridView grid = search(screen, seed.car);
        assertEquals(1, grid.getChildCount());
        assertEquals(seed.car, rowText(grid, 0));
        grid.getChildAt(0).performClick();
        waitForStart(car_version_activity.class);
        // After the tap the same static fields hold the car instead of the company.
        assertEquals(seed.car, car_activity.selectedName);
        assertEquals(seed.carId, car_activity.selectedId);

        // A fresh instance checks back navigation apart from the one that already opened the
        // versions screen.
        car_activity again = start(car_activity.class);
        again.onBackPressed();
        waitForStart(MainActivity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void versionsFilterOpenModelsAndBackReturnsToCars() throws Exception {
        Seed seed = new Seed();
        // Only the car name is set; the screen shows it as its title.
        car_version_activity.selectedName = seed.car;
        car_version_activity screen = start(car_version_activity.class);
        assertEquals(seed.car, title(screen));
        waitFor("versions", () -> lists(screen, seed.version));
        GridView grid = search(screen, seed.version);
        assertEquals(1, grid.getChildCount());
        assertEquals(seed.version, rowText(grid, 0));
        grid.getChildAt(0).performClick();
        waitForStart(car_model_activity.class);
        assertEquals(seed.version, car_version_activity.selectedName);
        assertEquals(seed.versionId, car_version_activity.selectedVersionId);

        car_version_activity again = start(car_version_activity.class);
        again.onBackPressed();
        waitForStart(car_activity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void builtInCompaniesShowThePlaceholderFilterAndOpenCars() {
        car_model_activity screen = start(car_model_activity.class);
        GridView grid = search(screen, "");
        // Seven built-in companies appear without any backend call, with Nissan first.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Nissan", rowText(grid, 0));
        // The logo comes from a background drawable, not from the network.
        assertNotNull(grid.getChildAt(0).findViewById(R.id.img_logo).getBackground());
        // "hon" matches only Honda.
        grid = search(screen, "hon");
        assertEquals(1, grid.getChildCount());
        assertEquals("Honda", rowText(grid, 0));
        grid.getChildAt(0).performClick();
        waitForStart(car_activity.class);
        assertEquals("Honda", car_activity.selectedName);
        // Honda's built-in id "5" is passed on as car_activity.selectedId.
        assertEquals("5", car_activity.selectedId);
    }
}
