/*
 * Tests for the report flow. report_activity takes filters from picker lists and date dialogs and,
 * on save, hands them to all_car_detail_activity through its static fields. That screen loads
 * matching inquiries, filters them by a search box, highlights a tapped row, opens
 * car_detail_activity and exports a spreadsheet through DownloadManager before sharing it. Because
 * the filter lives in statics, results sets every one before each start, so no value carries over
 * from an earlier test. Tests that swap an ApiEndpoints URL restore it in finally, since later
 * tests read the same static.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ApiEndpoints;
import unnamed.CarDetail;

/** Jobs 23 to 26: report filter, results, car detail, Excel export. */
public class ReportTest extends AppTestBase {

    /**
     * Runs before each test, so every screen starts logged in as admin and not editing an inquiry.
     */
    @Before
    public void admin() {
        loggedInAs("admin");
        // As at start-up: no inquiry is being edited.
        ApiEndpoints.inquiryFormMode = "";
    }

    /** The label row of a picker list, or null while it is not loaded. */
    private static View row(ListView list, String label) {
        // Builds rows from the adapter instead of reading the visible children, so a label is
        // found even when its row is not laid out; a null adapter means the list has not loaded.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Every picker list, not only the company one, keeps its label in
            // R.id.txt_companyname.
            if (label.equals(((TextView) row.findViewById(R.id.txt_companyname)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Opens a picker, waits for the label in it and picks it; the picker closes. */
    private static void pick(View opener, View picker, ListView list, String label) {
        // The picker must be shown after the opener is tapped and hidden after the pick; both
        // checks fail if a tap leaves the panel in the wrong state.
        opener.performClick();
        assertTrue(shown(picker));
        waitFor(label + " in its picker", () -> row(list, label) != null);
        // row is called again because the wait cannot return the view; the click goes to a view
        // the adapter builds, so it relies on click handling the adapter sets up.
        row(list, label).performClick();
        assertFalse(shown(picker));
    }

    private static void pickDate(report_activity report, int id, LocalDate date) {
        click(report, id);
        // Idling the main looper lets the dialog appear before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 3 is passed as 2.
        dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** The picker's form of a date: d-M-yyyy and a space. */
    private static String picked(LocalDate date) {
        // No zero padding: day 5 of month 3 becomes "5-3-", then the year and a trailing space.
        return date.getDayOfMonth() + "-" + date.getMonthValue() + "-" + date.getYear() + " ";
    }

    /** Starts the results screen on a filter handed over as report_activity does, and waits for the answer. */
    private static all_car_detail_activity results(String companyId, String from, String to, String seller) {
        // All eleven fields are set, empty meaning no filter, so values left by the report form in
        // another test never leak in.
        all_car_detail_activity.kilometer = "";
        all_car_detail_activity.carOwner = "";
        all_car_detail_activity.carId = "";
        all_car_detail_activity.companyId = companyId;
        all_car_detail_activity.versionId = "";
        all_car_detail_activity.fuelId = "";
        all_car_detail_activity.colorId = "";
        all_car_detail_activity.yearId = "";
        all_car_detail_activity.fromDate = from;
        all_car_detail_activity.toDate = to;
        all_car_detail_activity.sellerName = seller;
        return waitForResults(start(all_car_detail_activity.class));
    }

    private static all_car_detail_activity waitForResults(all_car_detail_activity screen) {
        // The overlay stays shown while the request runs; its hiding marks the answer as handled.
        waitFor("report answer", () -> !shown(screen.progressLayout));
        return screen;
    }

    private static List<String> sellers(all_car_detail_activity screen) {
        List<String> out = new ArrayList<>();
        // An empty result hides the list, and the adapter may still hold old rows, so nothing is
        // read then.
        if (shown(screen.recyclerView)) {
            // adapter.items follows the search box, as the later checks on typed queries rely on.
            for (CarDetail row : screen.adapter.items) {
                out.add(row.sellerName);
            }
        }
        return out;
    }

    /** Lays the screen out so its rows bind, and returns the bound row views. */
    private static List<View> rowViews(all_car_detail_activity screen) {
        RecyclerView list = screen.recyclerView;
        // The RecyclerView binds children only when laid out; without this getChildCount stays 0.
        layOut(screen);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The share chooser among the screens started since the last look, or null. */
    private static Intent chooser() {
        Intent found = null;
        // Drains every started intent and keeps the last chooser, so a call also consumes any
        // other screens started.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            found = Intent.ACTION_CHOOSER.equals(i.getAction()) ? i : found;
        }
        return found;
    }

    /** Starts an export that fails and waits until the overlay is gone and the message is shown. */
    private static void failedExport(all_car_detail_activity screen, String message) {
        click(screen, R.id.btn_add_inquiry);
        // Both must hold, so a toast shown while the overlay is still up does not end the wait.
        waitFor("toast " + message,
                () -> message.equals(ShadowToast.getTextOfLatestToast()) && !shown(screen.progressLayout));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void reportFormPicksTheFilterAndHandsItToTheResults() throws Exception {
        Seed seed = new Seed();
        // A second inquiry on the same seeded records, whose seller must be missing once every
        // filter applies.
        seed.addInquiry(unique("Other"), "Low");
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, R.id.show_homemenu);
        click(dashboard, R.id.btn_report);
        report_activity report = open(report_activity.class);
        // Pickers start at "Select", which selectNoFilter shows is handed on as empty.
        assertEquals("Select", report.companyNameText.getText().toString());

        pick(report.companyNameText, report.companyLayout, report.companyList, seed.company);
        pick(report.carNameText, report.carNameLayout, report.carList, seed.car);
        pick(report.versionText, report.versionLayout, report.versionList, seed.version);
        pick(report.fuelText, report.fuelLayout, report.fuelList, seed.fuel);
        pick(report.colorText, report.colorLayout, report.colorList, seed.color);
        pick(report.yearText, report.yearLayout, report.yearList, seed.year);
        pick(report.sellerText, report.sellerLayout, report.sellerList, seed.seller);
        ((EditText) report.findViewById(R.id.txt_kilometer)).setText("20000");
        ((EditText) report.findViewById(R.id.txt_car_owner)).setText("First");
        LocalDate today = LocalDate.now();
        pickDate(report, R.id.txt_fromdate, today.minusYears(1));
        pickDate(report, R.id.txt_todate, today);
        assertEquals(picked(today.minusYears(1)), report.fromDateText.getText().toString());
        assertEquals(picked(today), report.toDateText.getText().toString());

        click(report, R.id.btn_save_inquiry);
        // Pickers hand on ids, while the seller is handed on by name.
        assertEquals(seed.companyId, all_car_detail_activity.companyId);
        assertEquals(seed.carId, all_car_detail_activity.carId);
        assertEquals(seed.versionId, all_car_detail_activity.versionId);
        assertEquals(seed.fuelId, all_car_detail_activity.fuelId);
        assertEquals(seed.colorId, all_car_detail_activity.colorId);
        assertEquals(seed.yearId, all_car_detail_activity.yearId);
        assertEquals(seed.seller, all_car_detail_activity.sellerName);
        assertEquals("20000", all_car_detail_activity.kilometer);
        assertEquals("First", all_car_detail_activity.carOwner);
        assertEquals(picked(today), all_car_detail_activity.toDate);
        // Saving closes the form after opening the results.
        assertTrue(report.isFinishing());
        all_car_detail_activity screen = waitForResults(open(all_car_detail_activity.class));
        assertEquals(Arrays.asList(seed.seller), sellers(screen));
    }

    @Test
    public void anotherCompanyOrCarDropsTheCarAndVersionPickedBefore() throws Exception {
        Seed first = new Seed(), second = new Seed();
        String otherCar = unique("Car");
        // A second car under the first company, so the car can change while the company stays.
        post("AddCar", "CompanyName", first.companyId, "CarName", otherCar, "Status", "Active");
        report_activity report = start(report_activity.class);
        pick(report.companyNameText, report.companyLayout, report.companyList, first.company);
        pick(report.carNameText, report.carNameLayout, report.carList, first.car);
        pick(report.versionText, report.versionLayout, report.versionList, first.version);
        pick(report.carNameText, report.carNameLayout, report.carList, otherCar);
        // Picking another car clears the version picked under the first car.
        assertEquals("", report.versionId);
        pick(report.companyNameText, report.companyLayout, report.companyList, second.company);
        click(report, R.id.btn_save_inquiry);
        all_car_detail_activity screen = waitForResults(open(all_car_detail_activity.class));
        // Only the second seed's seller comes back, so the first car picked was dropped along with
        // the company.
        assertEquals(Arrays.asList(second.seller), sellers(screen));
    }

    @Test
    public void editModeHandsOnTheIdsOfTheInquiryItShows() throws Exception {
        Seed seed = new Seed();
        ApiEndpoints.inquiryFormMode = "edit";
        // The form asks EditCarseller?id= without an id of its own; here it gets a stored inquiry.
        String url = ApiEndpoints.editCarsellerByIdUrl;
        // Appending the seeded id makes the form load that stored inquiry.
        ApiEndpoints.editCarsellerByIdUrl = url + seed.inquiryId;
        try {
            report_activity report = start(report_activity.class);
            // The year is among the last fields filled, so its text shows the inquiry has loaded
            // before saving.
            waitFor("the inquiry in the form", () -> seed.year.equals(report.yearText.getText().toString()));
            click(report, R.id.btn_save_inquiry);
        } finally {
            ApiEndpoints.editCarsellerByIdUrl = url;
        }
        assertEquals(Arrays.asList(seed.companyId, seed.carId, seed.versionId, seed.fuelId, seed.colorId, seed.yearId),
                Arrays.asList(all_car_detail_activity.companyId, all_car_detail_activity.carId,
                        all_car_detail_activity.versionId, all_car_detail_activity.fuelId,
                        all_car_detail_activity.colorId, all_car_detail_activity.yearId));
    }

    @Test
    public void selectMeansNoFilter() {
        report_activity report = start(report_activity.class);
        click(report, R.id.btn_save_inquiry);
        for (String value : new String[] {all_car_detail_activity.companyId, all_car_detail_activity.carId,
                all_car_detail_activity.versionId, all_car_detail_activity.fuelId, all_car_detail_activity.colorId,
                all_car_detail_activity.yearId, all_car_detail_activity.sellerName, all_car_detail_activity.kilometer,
                all_car_detail_activity.carOwner, all_car_detail_activity.fromDate, all_car_detail_activity.toDate}) {
            // Nothing picked, typed or dated is handed on as an empty string.
            assertEquals("", value);
        }
    }

    @Test
    public void resultsHoldOnlyTheInquiriesTheFilterMatches() throws Exception {
        Seed seed = new Seed();
        String second = unique("Second");
        seed.addInquiry(second, "Low");
        Seed other = new Seed();
        List<String> all = sellers(results("", "", "", ""));
        // Empty filters return every inquiry, including both seeds.
        assertTrue(all.contains(seed.seller) && all.contains(other.seller));

        List<String> company = sellers(results(seed.companyId, "", "", ""));
        // Only this company's two inquiries, the later-added one first.
        assertEquals(Arrays.asList(second, seed.seller), company);
        String today = picked(LocalDate.now());
        // A range from today to today keeps the same rows, so the range includes its end days.
        assertEquals(company, sellers(results(seed.companyId, today, today, "")));
        assertEquals(Arrays.asList(other.seller), sellers(results("", "", "", other.seller)));
    }

    @Test
    public void emptyResultShowsTheErrorText() throws Exception {
        Seed seed = new Seed();
        // A range with no inquiries gives the empty state.
        all_car_detail_activity screen = results(seed.companyId, "1-1-2000 ", "31-12-2000 ", "");
        assertTrue(shown(screen.errorText));
        assertFalse(shown(screen.recyclerView));
        assertFalse(shown(screen.addInquiryButton));
        // The search box is disabled when there is nothing to search.
        assertFalse(screen.searchInput.isEnabled());
    }

    @Test
    public void resultsSearchHighlightOpenDetailAndGoBack() throws Exception {
        Seed seed = new Seed();
        String second = unique("Second");
        String secondId = seed.addInquiry(second, "Low");
        all_car_detail_activity screen = results(seed.companyId, "", "", "");
        List<View> rows = rowViews(screen);
        assertEquals(2, rows.size());
        assertEquals(second, text(rows.get(0), R.id.txt_sellername));
        assertEquals(seed.company, text(rows.get(0), R.id.txt_companyname));
        ViewGroup labels = screen.findViewById(R.id.header);
        String[] titles = {"Car", "Company", "Version", "Fuel", "Colour", "Year", "Km", "Seller", "Status", "Detail"};
        int[] cells = {R.id.txt_carname, R.id.txt_companyname, R.id.txt_version, R.id.txt_fualname, R.id.txt_color,
                R.id.txt_year, R.id.txt_kilometer, R.id.txt_sellername, R.id.txt_status, R.id.btn_detail};
        for (int i = 0; i < cells.length; i++) {
            TextView label = (TextView) labels.getChildAt(i);
            assertEquals(titles[i], label.getText().toString());
            // Each header label must sit centred over its column cell in the first row; titles[i]
            // names the column in a failure.
            assertEquals(titles[i], centre(label), centre(rows.get(0).findViewById(cells[i])));
        }
        View detail = rows.get(0).findViewById(R.id.btn_detail);
        // The detail button has a width and ends inside the row, so it is not cut off.
        assertTrue(detail.getWidth() > 0 && detail.getRight() <= rows.get(0).getWidth());

        // An upper-cased seller still matches, so the search ignores case.
        screen.searchInput.setText(seed.seller.toUpperCase());
        assertEquals(Arrays.asList(seed.seller), sellers(screen));
        screen.searchInput.setText("no such row");
        // A query matching nothing shows the error text, and clearing the query brings both rows
        // back.
        assertTrue(shown(screen.errorText));
        screen.searchInput.setText("");
        assertEquals(Arrays.asList(second, seed.seller), sellers(screen));
        assertFalse(shown(screen.errorText));

        rowViews(screen).get(1).performClick();
        // Views are fetched again after the click because layout can rebind them; the tapped row
        // must get the first colour and the others keep the second.
        assertEquals(0xffffb833, ((ColorDrawable) rowViews(screen).get(1).getBackground()).getColor());
        assertEquals(0xffc6e5f1, ((ColorDrawable) rowViews(screen).get(0).getBackground()).getColor());

        rowViews(screen).get(0).findViewById(R.id.btn_detail).performClick();
        waitForStart(car_detail_activity.class);
        // Row 0 holds the later-added inquiry, so its id is handed on to the detail screen.
        assertEquals(secondId, car_detail_activity.carId);
        assertTrue(screen.isFinishing());

        all_car_detail_activity again = results(seed.companyId, "", "", "");
        // Back from the results opens the report form and closes the results.
        again.onBackPressed();
        waitForStart(report_activity.class);
        assertTrue(again.isFinishing());
    }

    @Test
    public void carDetailShowsTheInquiryAndGoesBackToTheResults() throws Exception {
        Seed seed = new Seed();
        // The detail screen reads the inquiry id from this static, so it must be set before the
        // start.
        car_detail_activity.carId = seed.inquiryId;
        car_detail_activity detail = start(car_detail_activity.class);
        waitFor("the inquiry", () -> seed.seller.equals(detail.sellerName.getText().toString()));
        assertEquals(seed.company, detail.companyName.getText().toString());
        assertEquals(seed.car, detail.carName.getText().toString());
        assertEquals(seed.version, detail.versionName.getText().toString());
        assertEquals(seed.fuel, detail.fuelName.getText().toString());
        assertEquals(seed.color, detail.colorName.getText().toString());
        assertEquals(seed.year, detail.year.getText().toString());
        // These fixed values are the ones Seed stores for its inquiry.
        assertEquals("12000", detail.kilometer.getText().toString());
        assertEquals("500000", detail.expectedPrice.getText().toString());
        assertEquals("9876543210", detail.mobileNumber.getText().toString());
        assertEquals("High", detail.priority.getText().toString());
        // The back image returns to the results list.
        click(detail, R.id.img_back);
        waitForStart(all_car_detail_activity.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void exportDownloadsTheFilteredSpreadsheetAndSharesIt() throws Exception {
        Seed seed = new Seed();
        Seed other = new Seed();
        // With the permission already granted, export goes straight to the download instead of
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // As on a device, the public folders (Download) lie in external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        all_car_detail_activity screen = results(seed.companyId, "", "", "");
        assertTrue(shown(screen.addInquiryButton));
        click(screen, R.id.btn_add_inquiry);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is enqueued, and the overlay is gone once it is.
        waitFor("download request", () -> downloads.getRequestCount() == 1);
        assertFalse(shown(screen.progressLayout));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        Uri file = request.getUri();
        // The manager is asked to fetch the screen's excelPath.
        assertEquals(screen.excelPath, file.toString());
        String name = "/Download/SampleMotors/" + request.getTitle() + ".xls";
        assertTrue(request.getDestination().toString(), request.getDestination().getPath().endsWith(name));
        assertNull("nothing is shared before the file is written", chooser());

        // The manager writes the sheet, under another name when an earlier export holds this one.
        File written = new File(request.getDestination().getPath().replace(".xls", "-1.xls"));
        // Changing the destination on the request itself makes the app see the name the manager
        // chose.
        downloads.getRequest(0).setDestinationUri(Uri.fromFile(written));
        // Writes the sheet by reading excelPath, as the manager would.
        try (InputStream in = new URL(file.toString()).openStream()) {
            Files.copy(in, written.toPath());
        }
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // A successful status and this broadcast, with the request's id, make the screen share the
        // file.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.getId()));
        Intent[] chooser = new Intent[1];
        // Assigning inside the condition keeps the chooser that ended the wait.
        waitFor("share chooser", () -> (chooser[0] = chooser()) != null);

        Intent share = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/vnd.ms-excel", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI of the app's provider, and its path ends in the name
        // actually written, the "-1" one, not the one requested.
        assertEquals("com.app.carinquiry.provider", shared.getAuthority());
        assertTrue(shared.getPath(), shared.getPath().endsWith("/Download/SampleMotors/" + written.getName()));
        String sheet = new String(Files.readAllBytes(written.toPath()), "UTF-8");
        assertTrue(sheet.contains(seed.seller));
        // The sheet holds only the filtered company's inquiries.
        assertFalse(sheet.contains(other.seller));
    }

    @Test
    public void aFailedExportClearsTheOverlayAndSaysWhy() throws Exception {
        Seed seed = new Seed();
        all_car_detail_activity screen = results(seed.companyId, "", "", "");
        String url = ApiEndpoints.exportExcelUrl;
        // Points the export at a local address on port 1, so the request fails.
        ApiEndpoints.exportExcelUrl = "http://127.0.0.1:1/x?";
        try {
            failedExport(screen, "Request failed, please try again.");
        } finally {
            ApiEndpoints.exportExcelUrl = url;
        }
        // The rows are gone by the time of the export.
        all_car_detail_activity.sellerName = unique("Nobody");
        // A seller with no inquiries leaves the export nothing to write.
        failedExport(screen, "No data to export.");

        all_car_detail_activity.sellerName = "";
        click(screen, R.id.btn_add_inquiry);
        // With the seller cleared the export has data, and since this test grants no permission
        // the screen asks for it.
        waitFor("storage permission request", () -> shadowOf(screen).getLastRequestedPermission() != null);
        assertFalse(shown(screen.progressLayout));
        // Answers the request as denied, which must end in the explaining toast.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        waitForToast("Storage permission is needed to download the export.");
    }
}
