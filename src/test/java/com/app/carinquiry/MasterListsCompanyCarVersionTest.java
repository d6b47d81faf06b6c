/*
 * Robolectric tests for the company, car and version master screens: each list screen, its
 * add/edit form, search, and delete with confirmation, all checked against the backend. Before
 * each test, a Picasso singleton is installed whose downloader records every requested address in
 * picassoAsked and serves only loopback content, and an admin is logged in. A typical path starts
 * the list screen, taps add or a row's edit button (the list sets ApiEndpoints.masterFormMode
 * before starting the form), builds the form, fills and saves it, then reads the stored record
 * through the Edit* and All* endpoints and reopens the list. The row, count and pick helpers read
 * the ListView adapters' CarItem entries, so they work on any of the three lists and their
 * pickers.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ApiEndpoints;
import unnamed.CarItem;

/** Jobs 16 to 18: the company, car and version master lists with their add, edit and delete. */
public class MasterListsCompanyCarVersionTest extends AppTestBase {
    /** Every address Picasso was asked for. */
    static final List<String> picassoAsked = new CopyOnWriteArrayList<>();

    /**
     * Picasso for these tests: loopback addresses are fetched as they are; any other address (the add
     * screen's fixed default-logo URL on images.example) is answered with the stand-in's default image,
     * so nothing leaves 127.0.0.1. It keeps its targets strongly: it holds them weakly, and nothing else
     * holds the add screen's default-logo target, so a GC before the callback would drop it.
     */
    @Before
    public void loopbackPicasso() throws Exception {
        // Rebuilt before every test so each test starts with an empty request cache and its own
        // target map.
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                // Records the requested address before any redirection, so tests can check what
                // the screen asked for.
                picassoAsked.add(uri.toString());
                URL url = "127.0.0.1".equals(uri.getHost()) ? new URL(uri.toString())
                        : new URL(new URL(baseUrl), "/images/nopic.png");
                return new Response(url.openStream(), false);
            }

            @Override
            public void shutdown() {
            }
        }).build();
        // Reflection on Picasso's private fields: if they are renamed, getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        Field targets = Picasso.class.getDeclaredField("targetToAction");
        targets.setAccessible(true);
        targets.set(picasso, new HashMap<>());
        // The static field is overwritten on each run, replacing any instance an earlier test
        // installed.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
        // Runs after Picasso is installed, so screens started by the tests see both.
        loggedInAs("admin");
    }

    /** The row view the list's adapter builds for the item named name (search first to keep lists short). */
    private static View row(Activity screen, int listId, String name) {
        // The name is matched against the company, car and version fields, so one helper serves
        // every list and picker; the first match wins. A new row view is built from the adapter,
        // not the one on screen, so clicks on it run the listeners the adapter attached.
        ListView list = screen.findViewById(listId);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            CarItem item = (CarItem) list.getAdapter().getItem(i);
            if (name.equals(item.companyName) || name.equals(item.carName) || name.equals(item.versionName)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        return null;
    }

    private static int count(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        // 0 while no adapter is set, so it works inside waitFor before data loads.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Idles the main looper with the clock moving (Picasso and UIL batch their callbacks) until true. */
    private static void waitMoving(String what, java.util.function.BooleanSupplier condition) {
        // Each poll moves the main looper's clock 300 ms before checking, so delayed image-loader
        // callbacks get to run; waitFor repeats this until the condition holds or gives up.
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return condition.getAsBoolean();
        });
    }

    private static JSONObject company(String name) throws Exception {
        return get("Editcompany?id=" + idOf("Allcompany", "Allcompanylist", "CompanyName", name))
                .getJSONObject("updatemodel");
    }

    /** Writes a 60x40 JPEG where the gallery would keep it. */
    private static File galleryPicture() throws IOException {
        // Deliberately 60x40: the backend later serves a 300x300 image, which shows the upload was
        // cropped and scaled rather than sent as picked.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // The unique name keeps files from different runs apart; mkdirs is needed because the
        // external files directory may not exist yet.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), unique("photo") + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void companyAddWithAGalleryImageCroppedThenListedAndSearched() throws Exception {
        add_company_activity list = start(add_company_activity.class);
        waitFor("companies", () -> !shown(list.progressLayout));
        click(list, R.id.btn_add_company);
        waitForStart(add_edit_company_activity.class);
        // Only confirms the list started the form and set add mode; the form is then built
        // directly with start.
        assertEquals("add", ApiEndpoints.masterFormMode);

        add_edit_company_activity form = start(add_edit_company_activity.class);
        String name = unique("Logo");
        type(form, R.id.txt_car_name, name);
        click(form, R.id.txt_status);
        ((ListView) form.findViewById(R.id.list_status)).getAdapter().getView(1, null, null).performClick();
        assertEquals("Inactive", text(form.getWindow().getDecorView(), R.id.txt_status));

        // Granted up front so the choose-file tap reaches the image source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(form, R.id.btn_chosefile);
        // Item 0 of the source dialog is the gallery choice; the next lines check it fired
        // ACTION_PICK.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = galleryPicture();
        // Returns the picture as if the gallery had handed back its file Uri.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(picture.getName(), text(form.getWindow().getDecorView(), R.id.txt_filename));
        assertTrue(shown(form.rel_cropimage));
        assertNotNull(form.mCropView.getDrawable());
        click(form, R.id.btnyes);
        assertFalse(shown(form.rel_cropimage));
        // After the crop is confirmed, the path to upload points into the cache directory, so the
        // cropped copy is sent, not the gallery file.
        assertTrue(form.selectedPath.startsWith(form.getCacheDir().getPath()));

        click(form, R.id.btn_add_company);
        waitForToast("Company added successfully!");
        waitForStart(add_company_activity.class);
        JSONObject stored = company(name);
        assertEquals("Inactive", stored.getString("Status"));
        assertTrue(stored.getString("Image"), stored.getString("Image").endsWith(".jpg"));
        // The stored Imagepath is fetched back from the backend and decoded to check the uploaded
        // size.
        Bitmap uploaded = BitmapFactory.decodeStream(new URL(stored.getString("Imagepath")).openStream());
        assertEquals(300, uploaded.getWidth());
        assertEquals(300, uploaded.getHeight());

        add_company_activity again = start(add_company_activity.class);
        waitFor("companies", () -> count(again, R.id.list_carcompany) > 0);
        // Typing filters the list at once, so the count is checked with no wait.
        type(again, R.id.edt_search, name);
        assertEquals(1, count(again, R.id.list_carcompany));
        View row = row(again, R.id.list_carcompany, name);
        assertEquals("Inactive", text(row, R.id.txt_status));
        ImageView logo = row.findViewById(R.id.img_logo);
        // The logo loads through the image loader, which needs the clock moving.
        waitMoving("the logo", () -> logo.getDrawable() != null);
    }

    @Test
    public void companyWithoutAPickedImageGetsTheDefaultLogoThenIsEditedAndDeleted() throws Exception {
        String kept = unique("Kept");
        // A second company that stays after the delete, so an empty reload cannot pass for a
        // successful one.
        post("Addcompany", "CompanyName", kept, "Status", "Active", "Image", "");
        ApiEndpoints.masterFormMode = "add";
        add_edit_company_activity form = start(add_edit_company_activity.class);
        String name = unique("Plain");
        type(form, R.id.txt_car_name, name);
        waitMoving("the default logo", () -> !form.urlBitmap.isEmpty());
        // The add form asked for its fixed default-logo address, which the downloader above
        // answered from loopback.
        assertTrue(picassoAsked.contains("http://images.example/Content/Company/RealImage/nopic.jpg"));
        click(form, R.id.btn_add_company);
        waitForToast("Company added successfully!");
        JSONObject stored = company(name);
        assertEquals("Active", stored.getString("Status"));
        // The default logo was uploaded as a new .png file under its own name, not stored as the
        // backend's nopic.png.
        assertTrue(stored.getString("Image"), stored.getString("Image").endsWith(".png"));
        assertNotEquals("nopic.png", stored.getString("Image"));

        add_company_activity list = start(add_company_activity.class);
        waitFor("companies", () -> row(list, R.id.list_carcompany, name) != null);
        row(list, R.id.list_carcompany, name).findViewById(R.id.btn_edit).performClick();
        waitForStart(add_edit_company_activity.class);
        assertEquals("edit", ApiEndpoints.masterFormMode);
        add_edit_company_activity edit = start(add_edit_company_activity.class);
        View page = edit.getWindow().getDecorView();
        waitFor("the company", () -> name.equals(text(page, R.id.txt_car_name)));
        assertEquals("Active", text(page, R.id.txt_status));
        // In edit mode the file name field shows the stored image name.
        assertEquals(stored.getString("Image"), text(page, R.id.txt_filename));
        // The stored logo counts as loaded once urlBitmap no longer holds an http address.
        waitMoving("the stored logo", () -> !edit.urlBitmap.startsWith("http"));
        String renamed = unique("Renamed");
        type(edit, R.id.txt_car_name, renamed);
        click(edit, R.id.btn_add_company);
        waitForToast("Company updated successfully!");
        waitForStart(add_company_activity.class);
        // Saving a rename without choosing a new image keeps a .png image.
        assertTrue(company(renamed).getString("Image").endsWith(".png"));

        add_company_activity again = start(add_company_activity.class);
        waitFor("companies", () -> row(again, R.id.list_carcompany, renamed) != null);
        row(again, R.id.list_carcompany, renamed).findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this company?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Company deleted successfully.");
        // Both conditions are needed: the deleted company is gone and another is still listed, so
        // the list really reloaded.
        waitFor("the reload", () -> row(again, R.id.list_carcompany, renamed) == null
                && row(again, R.id.list_carcompany, kept) != null);
        assertFalse(get("Allcompany").toString().contains(renamed));
    }

    /** Selects the spinner entry with the text. */
    private static void choose(Spinner spinner, String text) {
        // Items are compared with equals against the text, so the spinner adapter must hold plain
        // strings; a missing entry fails with a clear message instead of leaving the old
        // selection.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text.equals(spinner.getAdapter().getItem(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    @Test
    public void carsAreAddedSearchedEditedAndDeletedFromTheList() throws Exception {
        Seed seed = new Seed();
        String other = unique("Company");
        post("Addcompany", "CompanyName", other, "Status", "Active", "Image", "");
        add_car_activity list = start(add_car_activity.class);
        waitFor("cars", () -> row(list, R.id.list_carcompany, seed.car) != null);
        click(list, R.id.btn_add_company);
        waitForStart(add_edit_car_activity.class);

        add_edit_car_activity form = start(add_edit_car_activity.class);
        // Companies load asynchronously; choosing before they arrive would throw.
        waitFor("companies", () -> !form.companyItems.isEmpty() && !shown(form.progressLayout));
        String car = unique("Car");
        choose(form.companySpinner, seed.company);
        type(form, R.id.edt_carname, car);
        choose(form.statusSpinner, "Inactive");
        click(form, R.id.btn_save);
        waitForToast("Car added successfully!");
        waitForStart(add_car_activity.class);

        add_car_activity added = start(add_car_activity.class);
        waitFor("cars", () -> row(added, R.id.list_carcompany, car) != null);
        // A search by company name matches both the seed's car and the new car, so the search
        // covers the company column too.
        type(added, R.id.edt_search, seed.company);
        assertEquals(2, count(added, R.id.list_carcompany));
        type(added, R.id.edt_search, car);
        assertEquals(1, count(added, R.id.list_carcompany));
        View row = row(added, R.id.list_carcompany, car);
        assertEquals(seed.company, text(row, R.id.txt_company_name));
        assertEquals("Inactive", text(row, R.id.txt_status));
        ImageView image = row.findViewById(R.id.img_logo);
        waitMoving("the car image", () -> image.getDrawable() != null);

        row.findViewById(R.id.btn_edit).performClick();
        waitForStart(add_edit_car_activity.class);
        add_edit_car_activity edit = start(add_edit_car_activity.class);
        waitFor("the car", () -> car.equals(edit.carNameEdit.getText().toString()));
        // The edit form restores the stored company and status into its spinners.
        assertEquals(seed.company, edit.companySpinner.getSelectedItem());
        assertEquals("Inactive", edit.statusSpinner.getSelectedItem());
        String renamed = unique("Car");
        type(edit, R.id.edt_carname, renamed);
        // Moves the car to the other company; the backend record checked below must show it.
        choose(edit.companySpinner, other);
        click(edit, R.id.btn_save);
        waitForToast("Car updated successfully!");
        waitForStart(add_car_activity.class);
        JSONObject stored = get("Editcar?id=" + idOf("Allcar", "Allcarlist", "CarName", renamed)).getJSONObject("updatemodel");
        assertEquals(other, stored.getString("CompanyName"));
        assertEquals("Inactive", stored.getString("Status"));

        add_car_activity again = start(add_car_activity.class);
        waitFor("cars", () -> row(again, R.id.list_carcompany, renamed) != null);
        row(again, R.id.list_carcompany, renamed).findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this car?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Car deleted successfully.");
        waitFor("the reload", () -> !shown(again.progressLayout) && row(again, R.id.list_carcompany, renamed) == null
                && row(again, R.id.list_carcompany, seed.car) != null);
    }

    /** Taps the picker row with the name in the list. */
    private static void pick(Activity screen, int listId, String name) {
        View row = row(screen, listId, name);
        // Fails with the missing name, rather than a NullPointerException on click.
        assertNotNull(name + " is not offered", row);
        row.performClick();
    }

    @Test
    public void versionsAreAddedWithTheirCompanyAndCarEditedAndDeleted() throws Exception {
        Seed seed = new Seed();
        String secondCar = unique("Car");
        post("AddCar", "CompanyName", seed.companyId, "CarName", secondCar, "Status", "Active");
        add_version_activity list = start(add_version_activity.class);
        waitFor("versions", () -> row(list, R.id.list_version, seed.version) != null);
        click(list, R.id.btn_add_version);
        waitForStart(add_edit_verson_activity.class);

        add_edit_verson_activity form = start(add_edit_verson_activity.class);
        // Picking a company loads that company's cars; the count of 2 is the seed's car plus
        // secondCar.
        waitFor("companies", () -> row(form, R.id.list_carcompany, seed.company) != null);
        click(form, R.id.txt_companyname);
        pick(form, R.id.list_carcompany, seed.company);
        waitFor("its cars", () -> row(form, R.id.list_carname, secondCar) != null && !shown(form.progressLayout));
        assertEquals(2, count(form, R.id.list_carname));
        click(form, R.id.txt_carname);
        pick(form, R.id.list_carname, secondCar);
        String version = unique("Version");
        type(form, R.id.txt_versionname, version);
        click(form, R.id.btn_add_company);
        waitForToast("Version added successfully!");
        waitForStart(add_version_activity.class);
        String versionId = idOf("Allversion", "Allversion", "Versionname", version);
        JSONObject stored = get("Editversion?id=" + versionId).getJSONObject("updatemodel");
        // Versions are stored against the company id but the car name.
        assertEquals(seed.companyId, stored.getString("CompanyId"));
        assertEquals(secondCar, stored.getString("CarName"));

        add_version_activity added = start(add_version_activity.class);
        waitFor("versions", () -> row(added, R.id.list_version, version) != null);
        // Searching by car finds only the new version; searching by company finds it and the
        // seed's version.
        type(added, R.id.edt_search, secondCar);
        assertEquals(1, count(added, R.id.list_version));
        type(added, R.id.edt_search, seed.company);
        assertEquals(2, count(added, R.id.list_version));
        type(added, R.id.edt_search, version);
        View row = row(added, R.id.list_version, version);
        assertEquals(seed.company, text(row, R.id.txt_company_name));
        assertEquals(secondCar, text(row, R.id.txt_car_name));
        assertEquals("Active", text(row, R.id.txt_status));

        // A version of another company, edited right after the add for the first one.
        Seed other = new Seed();
        add_version_activity versions = start(add_version_activity.class);
        waitFor("versions", () -> row(versions, R.id.list_version, other.version) != null);
        row(versions, R.id.list_version, other.version).findViewById(R.id.btn_edit).performClick();
        waitForStart(add_edit_verson_activity.class);
        add_edit_verson_activity edit = start(add_edit_verson_activity.class);
        View page = edit.getWindow().getDecorView();
        // The form has loaded when the name is shown, the progress bar is hidden and the company's
        // cars are listed.
        waitFor("the version and its company's cars", () -> other.version.equals(text(page, R.id.txt_versionname))
                && !shown(edit.progressLayout) && count(edit, R.id.list_carname) > 0);
        assertEquals(other.company, text(page, R.id.txt_companyname));
        assertEquals(other.car, text(page, R.id.txt_carname));
        // Only the other company's single car is offered, so the car list follows the version's
        // company.
        assertEquals(1, count(edit, R.id.list_carname));
        assertNotNull(row(edit, R.id.list_carname, other.car));
        // Picking another company drops the car, which is not one of its cars, until one is picked.
        waitFor("companies", () -> row(edit, R.id.list_carcompany, seed.company) != null);
        click(edit, R.id.txt_companyname);
        pick(edit, R.id.list_carcompany, seed.company);
        click(edit, R.id.btn_add_company);
        // Saving without a car is refused with this message, and the car field stays empty.
        waitForToast("Car name is required.");
        assertEquals("", text(page, R.id.txt_carname));
        click(edit, R.id.txt_companyname);
        // Picking the original company back reloads its cars, which must load before the car can
        // be picked again.
        pick(edit, R.id.list_carcompany, other.company);
        waitFor("its cars", () -> row(edit, R.id.list_carname, other.car) != null && !shown(edit.progressLayout));
        click(edit, R.id.txt_carname);
        pick(edit, R.id.list_carname, other.car);
        String renamed = unique("Version");
        type(edit, R.id.txt_versionname, renamed);
        click(edit, R.id.txt_status);
        ((ListView) edit.findViewById(R.id.list_status)).getAdapter().getView(1, null, null).performClick();
        click(edit, R.id.btn_add_company);
        waitForToast("Version updated successfully!");
        waitForStart(add_version_activity.class);
        stored = get("Editversion?id=" + other.versionId).getJSONObject("updatemodel");
        assertEquals(renamed, stored.getString("Versionname"));
        assertEquals("Inactive", stored.getString("Status"));
        assertEquals(other.car, stored.getString("CarName"));

        add_version_activity again = start(add_version_activity.class);
        waitFor("versions", () -> row(again, R.id.list_version, version) != null);
        row(again, R.id.list_version, version).findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this version?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("Version deleted successfully.");
        // Waits for the progress bar to clear and for the seed's version to remain, so the check
        // runs on the reloaded list.
        waitFor("the reload", () -> !shown(again.progressLayout) && row(again, R.id.list_version, version) == null
                && row(again, R.id.list_version, seed.version) != null);
    }

    @Test
    public void requiredNameDuplicateNameAndDeletingACarInUseShowTheirMessages() throws Exception {
        Seed seed = new Seed();
        ApiEndpoints.masterFormMode = "add";
        add_edit_company_activity form = start(add_edit_company_activity.class);
        // An empty name is refused with a toast.
        click(form, R.id.btn_add_company);
        waitForToast("Company name is required.");
        type(form, R.id.txt_car_name, seed.company);
        click(form, R.id.btn_add_company);
        // Saving an existing company name is refused with a message naming it, and the form stays
        // open.
        waitForToast("Company \"" + seed.company + "\" already exists.");
        assertFalse(form.isFinishing());

        add_car_activity cars = start(add_car_activity.class);
        waitFor("cars", () -> row(cars, R.id.list_carcompany, seed.car) != null);
        // The seed's car has the seed's version, so this delete must be refused.
        row(cars, R.id.list_carcompany, seed.car).findViewById(R.id.btn_delete).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("It is used by versions; delete those first.");
        // After the refusal, the list's progress bar is hidden again and the car is still stored
        // in the backend.
        assertFalse(shown(cars.progressLayout));
        assertTrue(get("Allcar").toString().contains(seed.car));
    }
}
