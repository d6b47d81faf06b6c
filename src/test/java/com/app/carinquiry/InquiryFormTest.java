/*
 * Robolectric tests that drive the inquiry form against the running backend, using the shared
 * helpers for seeding (post, Seed, unique), lookups (get, idOf, find) and waiting (waitFor,
 * waitForStart, waitForToast). Each test seeds master data first, then opens the form either
 * through the Dashboard (its add button or a row's edit button) or directly, after setting the
 * static ApiEndpoints.inquiryFormMode and add_inquiry_form_activity.inquiryId. It then fills the
 * chained pickers and text fields and saves. Results are checked by reading the stored inquiry
 * back through EditCarseller, or, on failure, by the toast shown and the form still being open.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ApiEndpoints;

/** Jobs 14 and 15: the inquiry form adds and edits inquiries; a backend refusal keeps the form. */
public class InquiryFormTest extends AppTestBase {

    /**
     * setup() runs the activity through create, start and resume before returning it, so its views
     * exist; data the form fetches still arrives later, hence the waitFor calls after each open.
     */
    private static add_inquiry_form_activity open(Intent intent) {
        return Robolectric.buildActivity(add_inquiry_form_activity.class, intent).setup().get();
    }

    /**
     * Works for EditText fields as well, since EditText is a TextView.
     */
    private static String text(add_inquiry_form_activity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static void type(add_inquiry_form_activity form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Opens a picker by its text and taps the row showing label; waits for the list to hold it. */
    private static void pick(add_inquiry_form_activity form, int textId, int listId, String label) {
        // Picker lists fill asynchronously, so the wait must come before the click; row returns -1
        // until the label is there.
        ListView list = form.findViewById(listId);
        waitFor(label + " in its picker", () -> row(list, label) >= 0);
        click(form, textId);
        // Builds a fresh row view from the adapter and clicks it, so this relies on the click
        // listener the adapter puts on each row, not on the ListView's item-click handling.
        list.getAdapter().getView(row(list, label), null, list).performClick();
        assertEquals(label, text(form, textId));
    }

    /**
     * Every picker (fuel, colour, year, priority, status too) is searched through the row's
     * txt_companyname view, so all picker rows must use that id. A missing adapter gives -1, and
     * the first matching row wins if labels repeat.
     */
    private static int row(ListView list, String label) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView name = adapter.getView(i, null, list).findViewById(R.id.txt_companyname);
            if (name.getText().toString().equals(label)) return i;
        }
        return -1;
    }

    private static JSONObject inquiry(String id) throws Exception {
        return get("EditCarseller?id=" + id).getJSONObject("updatemodel");
    }

    @Test
    public void addPicksChainedListsAndSavesTheInquiry() throws Exception {
        // The form preselects whatever Allcompany lists first, which is read back below, so
        // picking the seed's company later is a change from that preselection.
        post("Addcompany", "CompanyName", unique("Company"), "Status", "Active", "Image", ""); // listed before ours
        Seed seed = new Seed();
        // A second car with its own version lets the test check that picking a car replaces the
        // version list rather than adding to it.
        String car2 = unique("Car"), version2 = unique("Version"), seller = unique("Seller");
        post("AddCar", "CompanyName", seed.companyId, "CarName", car2, "Status", "Active");
        post("Addversion", "CompanyName", seed.companyId, "CarName", idOf("Allcar", "Allcarlist", "CarName", car2),
                "Versionname", version2, "Status", "Active");
        String first = get("Allcompany").getJSONArray("Allcompanylist").getJSONObject(0).getString("CompanyName");
        loggedInAs("admin");
        click(start(Dashboard.class), R.id.btn_add_inquiry);
        add_inquiry_form_activity form = open(waitForStart(add_inquiry_form_activity.class));
        waitFor("first company preselected", () -> first.equals(text(form, R.id.txt_companyname)));
        assertEquals("Low", text(form, R.id.txt_priority));
        assertEquals("Active", text(form, R.id.txt_status));

        pick(form, R.id.txt_companyname, R.id.list_carcompany, seed.company);
        // Picking a company fills in that company's first car and that car's first version.
        waitFor("the company's first car and version", () -> seed.car.equals(text(form, R.id.txt_carname))
                && seed.version.equals(text(form, R.id.txt_version)));
        pick(form, R.id.txt_carname, R.id.list_carname, car2);
        waitFor("versions of the picked car", () -> version2.equals(text(form, R.id.txt_version)));
        // Exactly one entry means the seed's version was dropped when car2 was picked.
        assertEquals(1, form.versionList.getAdapter().getCount());
        pick(form, R.id.txt_fualname, R.id.list_fuelname, seed.fuel);
        pick(form, R.id.txt_colorname, R.id.list_colorname, seed.color);
        pick(form, R.id.txt_year, R.id.list_yearname, seed.year);
        pick(form, R.id.txt_priority, R.id.list_priority, "High");
        pick(form, R.id.txt_status, R.id.list_status, "Purchased");
        type(form, R.id.txt_kilometer, "34000");
        type(form, R.id.txt_car_owner, "Second");
        type(form, R.id.txt_insurance, "No");
        type(form, R.id.txt_paresh_price, "300000");
        type(form, R.id.txt_expected_price, "350000");
        type(form, R.id.txt_seller_name, seller);
        type(form, R.id.txt_mobile_number, "9123456789");
        click(form, R.id.btn_save_inquiry);

        waitForToast("Add inquiry successfully.");
        waitForStart(Dashboard.class);
        assertTrue(form.isFinishing());
        // The seller name is unique, so it finds the new inquiry's id; the full record is then
        // loaded.
        JSONObject saved = inquiry(idOf("AllSellerinquiry?app_version=1.0", "AllSellermaster", "SellerName", seller));
        // Flat key/value pairs: even indexes hold backend field names, odd ones hold the expected
        // values.
        String[] expected = {"CompanyName", seed.company, "CarName", car2, "Versionname", version2,
                "Fuelname11", seed.fuel, "Colorname11", seed.color, "Year11", seed.year, "prayority11", "High",
                "Status", "Purchased", "KiloMeter", "34000", "Carowner", "Second", "Insurance", "No",
                "AldenPrise", "300000", "ExpectedPrice", "350000", "MobileNumber", "9123456789"};
        for (int i = 0; i < expected.length; i += 2) {
            // The field name is the assertion message, so a failure names the field that differs.
            assertEquals(expected[i], expected[i + 1], saved.getString(expected[i]));
        }
    }

    @Test
    public void aFailedSaveSaysSoAndTheFormStays() throws Exception {
        new Seed();
        loggedInAs("admin");
        ApiEndpoints.inquiryFormMode = "add";
        // An empty Intent is enough here because the mode comes from the static set just above.
        add_inquiry_form_activity form = open(new Intent());
        waitFor("a company preselected", () -> !text(form, R.id.txt_companyname).isEmpty());
        String url = ApiEndpoints.addCarsellerUrl;
        // Nothing listens on port 1 of the loopback address, so the save fails at once. The
        // finally block restores the static URL so later tests in the same JVM reach the backend.
        ApiEndpoints.addCarsellerUrl = "http://127.0.0.1:1/x";
        try {
            click(form, R.id.btn_save_inquiry);
            waitForToast("Request failed, please try again.");
        } finally {
            ApiEndpoints.addCarsellerUrl = url;
        }
        assertFalse(form.isFinishing());
    }

    @Test
    public void anotherCompanyPostsItsOwnCarAndNoVersionOfTheOldOne() throws Exception {
        Seed seed = new Seed();
        // company2 gets exactly one car and no versions, so switching to it must leave the version
        // empty.
        String company2 = unique("Company"), car2 = unique("Car");
        post("Addcompany", "CompanyName", company2, "Status", "Active", "Image", "");
        post("AddCar", "CompanyName", idOf("Allcompany", "Allcompanylist", "CompanyName", company2),
                "CarName", car2, "Status", "Active");
        loggedInAs("admin");
        ApiEndpoints.inquiryFormMode = "edit";
        add_inquiry_form_activity.inquiryId = seed.inquiryId;
        add_inquiry_form_activity form = open(new Intent());
        waitFor("the stored inquiry", () -> seed.version.equals(text(form, R.id.txt_version)));
        pick(form, R.id.txt_companyname, R.id.list_carcompany, company2);
        pick(form, R.id.txt_carname, R.id.list_carname, car2);
        click(form, R.id.btn_save_inquiry);

        waitForToast("Edit inquiry successfully.");
        JSONObject saved = inquiry(seed.inquiryId);
        assertEquals(company2, saved.getString("CompanyName"));
        assertEquals(car2, saved.getString("CarName"));
        // The old company's version was not carried over to a car that has none.
        assertEquals("", saved.getString("Versionname"));
    }

    @Test
    public void editFromTheDashboardRowLoadsAndSavesTheInquiry() throws Exception {
        Seed seed = new Seed();
        String fuel2 = unique("Fuel"), seller = unique("Seller");
        post("AddFuelmaster", "FuelName", fuel2, "Status", "Active");
        loggedInAs("admin");
        Dashboard dashboard = start(Dashboard.class);
        RecyclerView rows = dashboard.findViewById(R.id.Listview);
        // Wait for items before layout, or there are no rows to bind.
        waitFor("the inquiry list", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // A RecyclerView makes view holders only when measured and laid out, so it is given an
        // exact 480x4000 size by hand. findViewHolderForAdapterPosition returns null for a
        // position that was never laid out.
        rows.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 4000);
        Dashboard.InquiryAdapter.InquiryViewHolder row =
                (Dashboard.InquiryAdapter.InquiryViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals(seed.seller, row.sellerNameView.getText().toString());
        row.editButton.performClick();

        add_inquiry_form_activity form = open(waitForStart(add_inquiry_form_activity.class));
        assertEquals("Edit Inquiry Form", text(form, R.id.txt_title));
        waitFor("the stored inquiry", () -> seed.seller.equals(text(form, R.id.txt_seller_name)));
        // Parallel arrays compared index by index; both must list the fields in the same order.
        String[] loaded = {text(form, R.id.txt_companyname), text(form, R.id.txt_carname), text(form, R.id.txt_version),
                text(form, R.id.txt_fualname), text(form, R.id.txt_colorname), text(form, R.id.txt_year),
                text(form, R.id.txt_priority), text(form, R.id.txt_status), text(form, R.id.txt_kilometer)};
        String[] stored = {seed.company, seed.car, seed.version, seed.fuel, seed.color, seed.year, "High", "Active", "12000"};
        for (int i = 0; i < stored.length; i++) assertEquals(stored[i], loaded[i]);
        // Waits for the stored car's version list to load, so that load does not land after the
        // edits below; the car name check confirms that loading kept the stored car.
        waitFor("the stored car's versions", () -> form.versionList.getAdapter() != null);
        assertEquals(seed.car, text(form, R.id.txt_carname));

        pick(form, R.id.txt_fualname, R.id.list_fuelname, fuel2);
        pick(form, R.id.txt_priority, R.id.list_priority, "Medium");
        type(form, R.id.txt_seller_name, seller);
        type(form, R.id.txt_kilometer, "15000");
        click(form, R.id.btn_save_inquiry);

        waitForToast("Edit inquiry successfully.");
        waitForStart(Dashboard.class);
        JSONObject saved = inquiry(seed.inquiryId);
        assertEquals(seller, saved.getString("SellerName"));
        assertEquals(fuel2, saved.getString("Fuelname11"));
        assertEquals("Medium", saved.getString("prayority11"));
        assertEquals("15000", saved.getString("KiloMeter"));
        // Fields left untouched keep their stored values through the edit.
        assertEquals(seed.version, saved.getString("Versionname"));
        assertEquals(seed.color, saved.getString("Colorname11"));
    }

    @Test
    public void backendRefusalIsShownAndTheFormStays() throws Exception {
        Seed seed = new Seed();
        loggedInAs("admin");
        // as EditInquiryClickListener does
        ApiEndpoints.inquiryFormMode = "edit";
        add_inquiry_form_activity.inquiryId = seed.inquiryId;
        add_inquiry_form_activity form = open(new Intent());
        waitFor("the stored inquiry", () -> seed.seller.equals(text(form, R.id.txt_seller_name)));
        get("DeleteCarseller?id=" + seed.inquiryId);
        // Drains activity starts recorded so far, so the assertNull below sees only what the
        // failed save starts.
        while (nextStarted() != null) { }
        click(form, R.id.btn_save_inquiry);

        waitForToast("Inquiry not found (id " + seed.inquiryId + ").");
        assertFalse(form.isFinishing());
        // No screen was started, so the form did not navigate away.
        assertNull(nextStarted());
        // The refused edit did not recreate the inquiry under its seller name.
        assertNull(find("AllSellerinquiry?app_version=1.0", "AllSellermaster", "SellerName", seed.seller));
    }
}
