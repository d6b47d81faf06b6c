/*
 * Robolectric tests of the Dashboard against the backend: the inquiry list, search, row highlight,
 * delete, offers, share and menu. The open helper logs in with a role and waits for the list to
 * load. The row helper scrolls to an inquiry and lays out the screen so its row is bound. listed
 * asks the server whether an inquiry still exists. The backend keeps data between tests, so tests
 * compare against the server's current count or find rows by unique seller names rather than fixed
 * totals. Tests read the Dashboard's own fields directly, such as inquiryAdapter, inquiries and
 * progressLayout.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Jobs 7 to 13: the Dashboard inquiry list, search, highlight, delete, offers, share and menu. */
public class DashboardTest extends AppTestBase {

    /** Dashboard for the role, once its inquiry list has loaded. */
    private static Dashboard open(String type) {
        loggedInAs(type);
        Dashboard dashboard = start(Dashboard.class);
        // The list counts as loaded once the adapter is set and the progress layer is hidden.
        waitFor("inquiry list", () -> dashboard.inquiryAdapter != null && !shown(dashboard.progressLayout));
        return dashboard;
    }

    private static int indexOf(Dashboard dashboard, String seller) {
        for (int i = 0; i < dashboard.inquiries.size(); i++) {
            // inquiries reflects the current search filter, so -1 also covers an inquiry that has
            // been filtered out.
            if (dashboard.inquiries.get(i).sellerName.equals(seller)) {
                return i;
            }
        }
        return -1;
    }

    /** The bound row of the seller's inquiry (the list is scrolled to it and the screen laid out). */
    private static View row(Dashboard dashboard, String seller) {
        int position = indexOf(dashboard, seller);
        assertTrue(seller + " is listed", position >= 0);
        // Scrolling before layout makes the RecyclerView bind this row. Rows off screen have no
        // view, so findViewByPosition would return null.
        dashboard.inquiryList.scrollToPosition(position);
        layOut(dashboard);
        View row = dashboard.inquiryList.getLayoutManager().findViewByPosition(position);
        assertNotNull(row);
        return row;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int colour(View view) {
        // The cast fails if the background is not a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    private static boolean listed(String inquiryId) throws Exception {
        // Asks the server rather than the screen, so delete checks are made against what is
        // stored.
        return find("AllSellerinquiry?app_version=1.0", "AllSellermaster", "Id", inquiryId) != null;
    }

    @Test
    public void listShowsEveryInquiryWithFallbacksAndPriorityColours() throws Exception {
        Seed seed = new Seed();
        String low = unique("Low"), medium = unique("Medium");
        seed.addInquiry(low, "Low");
        seed.addInquiry(medium, "Medium");
        Dashboard dashboard = open("admin");
        // Compared with the server's current count, because other tests add inquiries to the same
        // backend.
        assertEquals(get("AllSellerinquiry?app_version=1.0").getJSONArray("AllSellermaster").length(),
                dashboard.inquiryAdapter.getItemCount());
        View high = row(dashboard, seed.seller);
        assertEquals(seed.company, text(high, R.id.txt_companyname));
        assertEquals(seed.version, text(high, R.id.txt_version));
        assertEquals(seed.year, text(high, R.id.txt_year));
        // Seed sends an empty SoldPrice, which the row shows as "--".
        assertEquals("--", text(high, R.id.txt_soldprice));
        // The inquiry was created today and is shown in the day-month-year form.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), text(high, R.id.txt_date));
        // The seeded inquiry is "High" priority. Its priority cell and row background are pinned
        // to exact ARGB values, and the Low and Medium rows below each have their own value.
        assertEquals(0xffdd4b39, colour(high.findViewById(R.id.txt_priority)));
        assertEquals(0xfffcd3d3, colour(high));
        assertEquals(0xfff39c12, colour(row(dashboard, low).findViewById(R.id.txt_priority)));
        assertEquals(0xff00a65a, colour(row(dashboard, medium).findViewById(R.id.txt_priority)));
    }

    @Test
    public void eachValueStandsUnderItsHeaderAndTheRowButtonsAreWhole() throws Exception {
        Seed seed = new Seed();
        Dashboard dashboard = open("admin");
        View row = row(dashboard, seed.seller);
        TextView[] labels = {dashboard.sellerNameView, dashboard.dateView, dashboard.companyNameView,
                dashboard.carNameView, dashboard.fuelNameView, dashboard.kilometerView, dashboard.versionView,
                dashboard.colorView, dashboard.carOwnerView, dashboard.insuranceView, dashboard.dealerPriceView,
                dashboard.soldPriceView, dashboard.mobileNumberView, dashboard.yearView, dashboard.editLabelView,
                dashboard.deleteLabelView};
        int[] cells = {R.id.txt_sellername, R.id.txt_date, R.id.txt_companyname, R.id.txt_carname,
                R.id.txt_fualname, R.id.txt_kilometer, R.id.txt_version, R.id.txt_color, R.id.txt_carowner,
                R.id.txt_insurance, R.id.txt_pareshprice, R.id.txt_soldprice, R.id.txt_mobilenumber, R.id.txt_year,
                R.id.btn_edit, R.id.btn_delete};
        for (int i = 0; i < cells.length; i++) {
            // Each header label's horizontal centre must equal its cell's centre in the laid-out
            // row; the label's text names the failing column.
            assertEquals(labels[i].getText().toString(), centre(labels[i]), centre(row.findViewById(cells[i])));
        }
        for (int id : new int[] {R.id.btn_add, R.id.btn_edit, R.id.btn_delete, R.id.btn_share}) {
            View button = row.findViewById(id);
            // Each button has some width and ends inside the row, so it is not clipped at the
            // right edge.
            assertTrue(button.getWidth() > 0 && button.getRight() <= row.getWidth());
        }
    }

    @Test
    public void anOldAppVersionShowsTheUpgradePopupThatOpensTheStore() {
        // Lowers the installed versionName to "0.9", below the "1.0" the backend was started with.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
        loggedInAs("admin");
        Dashboard dashboard = start(Dashboard.class);
        waitFor("upgrade popup", () -> shown(dashboard.upgradeAppPopup));
        // The inquiry list is never loaded while the upgrade popup is shown.
        assertNull(dashboard.inquiryAdapter);
        click(dashboard, R.id.btn_upgradeapp);
        // With activity checks off, the first click's market: intent is recorded even though
        // nothing handles it.
        assertEquals("market://details?id=com.app.carinquiry", nextStarted().getDataString());

        // No store app answers: the web address opens instead.
        String web = "https://play.google.com/store/apps/details?id=com.app.carinquiry";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checks on, starting an intent that no activity resolves throws. Only the web
        // address has a resolver, so the Dashboard must fall back to it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(dashboard, R.id.btn_upgradeapp);
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void searchFiltersOnTheTenFieldsAndAnEmptyQueryShowsAll() throws Exception {
        Seed seed = new Seed();
        String other = unique("Other");
        seed.addInquiry(other, "Low");
        Dashboard dashboard = open("admin");
        int all = dashboard.inquiryAdapter.getItemCount();
        // Upper-cased queries still match. Two rows remain because the seeded inquiry and the
        // other one share these master records.
        for (String field : new String[] {seed.car, seed.company, seed.color, seed.fuel, seed.version}) {
            dashboard.searchEdit.setText(field.toUpperCase());
            assertEquals(field, 2, dashboard.inquiryAdapter.getItemCount());
        }
        dashboard.searchEdit.setText(other);
        assertEquals(1, dashboard.inquiryAdapter.getItemCount());
        assertEquals(other, dashboard.inquiries.get(0).sellerName);
        // These values are the same in every seeded inquiry, so the test asserts only that the
        // other inquiry is among the results.
        for (String field : new String[] {"9876543210", "12000", "500000", "450000"}) {
            dashboard.searchEdit.setText(field);
            assertTrue(field, dashboard.inquiries.stream().anyMatch(c -> c.sellerName.equals(other)));
        }
        // An empty result shows errorMessageView instead of the list; clearing the query restores
        // every row.
        dashboard.searchEdit.setText("no such inquiry");
        assertEquals(0, dashboard.inquiryAdapter.getItemCount());
        assertTrue(shown(dashboard.errorMessageView));
        assertFalse(shown(dashboard.inquiryList));
        dashboard.searchEdit.setText("");
        assertEquals(all, dashboard.inquiryAdapter.getItemCount());
        assertTrue(shown(dashboard.inquiryList));
        assertFalse(shown(dashboard.errorMessageView));
    }

    @Test
    public void tappingARowHighlightsIt() throws Exception {
        Seed seed = new Seed();
        Dashboard dashboard = open("admin");
        row(dashboard, seed.seller).performClick();
        // The row is fetched again because notifyDataSetChanged rebinds it.
        assertEquals(0xffffb833, colour(row(dashboard, seed.seller)));
    }

    @Test
    public void adminDeletesTheLastInquiryAfterConfirmingAndNoKeepsIt() throws Exception {
        // Every inquiry on the server is deleted first, so after the seeded one goes the list is
        // empty.
        JSONArray before = get("AllSellerinquiry?app_version=1.0").getJSONArray("AllSellermaster");
        for (int i = 0; i < before.length(); i++) {
            get("DeleteCarseller?id=" + before.getJSONObject(i).getString("Id"));
        }
        Seed seed = new Seed();
        Dashboard dashboard = open("admin");
        row(dashboard, seed.seller).findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this Inquiry?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Answering No leaves the inquiry on the server.
        assertTrue(listed(seed.inquiryId));

        row(dashboard, seed.seller).findViewById(R.id.btn_delete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Inquiry deleted successfully.");
        // A delete reloads the list, so the test waits for the progress layer to hide and the
        // seller to be gone.
        waitFor("reload without it", () -> !shown(dashboard.progressLayout)
                && indexOf(dashboard, seed.seller) < 0);
        assertFalse(listed(seed.inquiryId));
        // With nothing left, the error text replaces the list.
        assertFalse(shown(dashboard.inquiryList));
        assertTrue(shown(dashboard.errorMessageView));
    }

    @Test
    public void aUserSeesNoEditOrDeleteButtons() throws Exception {
        Seed seed = new Seed();
        Dashboard dashboard = open("user");
        View row = row(dashboard, seed.seller);
        assertFalse(shown(row.findViewById(R.id.btn_edit)));
        assertFalse(shown(row.findViewById(R.id.btn_delete)));
        // Users keep the offer button (btn_add) while edit and delete are hidden, and the
        // Dashboard's own add-inquiry button is hidden too.
        assertTrue(shown(row.findViewById(R.id.btn_add)));
        assertFalse(shown(dashboard.addInquiryButton));
    }

    private static View offerRow(Dashboard dashboard, int position) {
        // A null convertView makes the adapter inflate a fresh row each time, without any layout.
        return dashboard.offerAdapter.getView(position, null, dashboard.offerListView);
    }

    @Test
    public void offersAreListedAddedAndDeletedByAnAdmin() throws Exception {
        Seed seed = new Seed();
        // One user offer is added to the seeded inquiry, while the bare inquiry has none.
        post("AddOffer", "sid", seed.inquiryId, "OfferPrice", "440000", "Type", "user", "MobileNumber", "9000000002");
        String bare = unique("Bare");
        seed.addInquiry(bare, "Low");
        Dashboard dashboard = open("admin");

        row(dashboard, bare).findViewById(R.id.btn_add).performClick();
        assertTrue(shown(dashboard.offerPricePopup));
        // The popup opens at once on the click, and an inquiry without offers shows noOfferText
        // once loading ends.
        waitFor("no offer text", () -> !shown(dashboard.progressLayout) && shown(dashboard.noOfferText));
        click(dashboard, R.id.img_close);
        assertFalse(shown(dashboard.offerPricePopup));

        row(dashboard, seed.seller).findViewById(R.id.btn_add).performClick();
        waitFor("offer list", () -> !shown(dashboard.progressLayout) && dashboard.offerAdapter != null
                && dashboard.offerAdapter.getCount() == 1);
        assertFalse(shown(dashboard.noOfferText));
        layOut(dashboard);
        View shown = dashboard.offerListView.getChildAt(0);
        ViewGroup labels = shown.findViewById(R.id.header);
        ViewGroup columns = (ViewGroup) shown.findViewById(R.id.txt_sellername).getParent();
        // The header row and the value columns have the same child count and line up centre to
        // centre.
        assertEquals(columns.getChildCount(), labels.getChildCount());
        for (int i = 0; i < labels.getChildCount(); i++) {
            assertEquals(centre(labels.getChildAt(i)), centre(columns.getChildAt(i)));
        }
        View userOffer = offerRow(dashboard, 0);
        assertEquals("User", text(userOffer, R.id.txt_by_offerprice));
        // A user's offer is labelled "User" in one colour, and an admin's offer is labelled
        // "Admin" in another.
        assertEquals(0xff6ac259, colour(userOffer.findViewById(R.id.txt_by_offerprice)));

        dashboard.offerPriceEdit.setText("475000");
        // The save goes to the inquiry whose offer button was tapped last; the reloaded list then
        // holds both offers.
        click(dashboard, R.id.btn_save_inquiry);
        waitFor("saved offer", () -> !shown(dashboard.progressLayout) && dashboard.offerAdapter.getCount() == 2);
        View adminOffer = offerRow(dashboard, 1);
        assertEquals("475000", text(adminOffer, R.id.txt_offerprice));
        // An offer row shows the inquiry's seller name.
        assertEquals(seed.seller, text(adminOffer, R.id.txt_sellername));
        assertEquals("Admin", text(adminOffer, R.id.txt_by_offerprice));
        assertEquals(0xffdd4b39, colour(adminOffer.findViewById(R.id.txt_by_offerprice)));

        adminOffer.findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this Offer?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Offer deleted successfully.");
        waitFor("offer reload", () -> !shown(dashboard.progressLayout) && dashboard.offerAdapter.getCount() == 1);
        assertEquals("440000", text(offerRow(dashboard, 0), R.id.txt_offerprice));
        // The server's offer list for the inquiry confirms that only the user's offer remains.
        assertEquals(1, get("EditOffer?id=" + seed.inquiryId).getJSONArray("AllOffrerlist").length());
    }

    @Test
    public void shareAsksForStorageThenSharesTheRowImageThroughTheFileProvider() throws Exception {
        Seed seed = new Seed();
        Dashboard dashboard = open("admin");
        row(dashboard, seed.seller).findViewById(R.id.btn_share).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        // Storage is not granted at first, so request code 70 is raised and the row image is kept
        // on the Dashboard until the answer comes.
        assertEquals(70, request.requestCode);
        assertNotNull(dashboard.shareBitmap);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Calls the result handler directly, as Android would once the user grants access.
        dashboard.onRequestPermissionsResult(70, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent chooser = nextStarted();
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction())) {
            chooser = nextStarted(); // the permission prompt is started as an activity too
        }
        assertNotNull(chooser);
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.app.carinquiry.provider", image.getAuthority());
        // The read grant flag lets the app that receives the share open the content Uri.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading one byte shows that the image file was written and that the provider resolves
        // it.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image).read() >= 0);
    }

    @Test
    public void menuOpensClosesAndEachEntryOpensItsScreen() {
        Dashboard dashboard = open("admin");
        click(dashboard, R.id.show_homemenu);
        assertTrue(shown(dashboard.mainMenuLayout));
        // A tap on the backdrop leaves the menu open.
        click(dashboard, R.id.not_clik_menu);
        assertTrue(shown(dashboard.mainMenuLayout));
        click(dashboard, R.id.img_close_menu);
        assertFalse(shown(dashboard.mainMenuLayout));

        int[] entries = {R.id.btn_addcompany, R.id.btn_addcar, R.id.btn_addversion, R.id.btn_addfuel,
                R.id.btn_addcolor, R.id.btn_addyear, R.id.btn_report, R.id.btn_usermastr, R.id.btn_changepass};
        Class<?>[] screens = {add_company_activity.class, add_car_activity.class, add_version_activity.class,
                add_fuel_activity.class, add_color_activity.class, add_year_activity.class, report_activity.class,
                user_master_activity.class, change_password_activity.class};
        for (int i = 0; i < entries.length; i++) {
            // A new Dashboard is started for each entry, because every entry finishes the screen
            // it was tapped on.
            Dashboard screen = start(Dashboard.class);
            click(screen, R.id.show_homemenu);
            click(screen, entries[i]);
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void aUserMenuHasOnlyChangePasswordAndLogout() {
        loggedInAs("user");
        Dashboard dashboard = start(Dashboard.class);
        for (int id : new int[] {R.id.btn_addcompany, R.id.btn_addcar, R.id.btn_addversion, R.id.btn_addfuel,
                R.id.btn_addcolor, R.id.btn_addyear, R.id.btn_report, R.id.btn_usermastr}) {
            // The admin-only entries are hidden for a user even without opening the menu.
            assertFalse(shown(dashboard.findViewById(id)));
        }
        assertTrue(shown(dashboard.findViewById(R.id.btn_changepass)));
        assertTrue(shown(dashboard.findViewById(R.id.btn_logout)));
    }
}
