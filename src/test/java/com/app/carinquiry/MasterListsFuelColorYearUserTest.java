/*
 * End-to-end tests for the fuel, colour, year and user master screens. They drive list and editor
 * activities through their views and check each result against the backend with find and post.
 * masterJob runs one add, search, edit and delete cycle for the three masters that hold only a
 * name and a status, and the user test follows the same path with more fields. search narrows a
 * list to exactly one row, and waitForRemoval waits for a delete to reach the backend. Editors
 * started directly rely on the static ApiEndpoints.masterFormMode being set to "add" first.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import unnamed.ApiEndpoints;

/** Jobs 19 to 22: the fuel, colour, year and user masters, then their required-field and refusal paths. */
public class MasterListsFuelColorYearUserTest extends AppTestBase {

    /**
     * Reads a field inside a row view; the id must name a TextView, or the cast throws
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * The same read on a whole screen rather than inside one row.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Writes through setText, so any text watcher on the field, such as a list's search filter,
     * reacts as it would to typing.
     */
    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /** Once the list has loaded, searches for the text and returns the only row left, named name. */
    private static View search(Activity list, int listId, int nameId, String query, String name) {
        // Waits for the first rows before typing, so the query filters loaded data rather than an
        // empty list.
        ViewGroup rows = list.findViewById(listId);
        waitFor("the list", () -> rows.getChildCount() > 0);
        type(list, R.id.edt_search, query);
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand back the row it found.
        View[] row = new View[1];
        waitFor("the only row " + name, () -> {
            // Only a list narrowed to one row whose name cell equals name ends the wait; a query
            // that still leaves two rows keeps waiting.
            row[0] = rows.getChildCount() == 1 ? rows.getChildAt(0) : null;
            return row[0] != null && name.equals(text(row[0], nameId));
        });
        return row[0];
    }

    /**
     * The condition lambda cannot throw find's checked exception, so it is rethrown wrapped in a
     * RuntimeException.
     */
    private static void waitForRemoval(String endpoint, String key, String value) {
        waitFor(value + " gone from " + endpoint, () -> {
            try {
                return find(endpoint, endpoint, key, value) == null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Fuel, colour and year (one name and a status): add through the editor, find it by search, edit it
     * (the editor loads the tapped record) and delete it after confirmation.
     */
    private static void masterJob(Class<? extends Activity> listType, Class<? extends Activity> editorType,
                                  String noun, String endpoint, String nameKey) throws Exception {
        // The add button on the list and the save button in the editor share the id
        // btn_add_company.
        loggedInAs("admin");
        // renamed only appends "x", so a search for name would still match the renamed record; the
        // delete step therefore searches for renamed.
        String name = unique("t9" + noun), renamed = name + "x";
        click(start(listType), R.id.btn_add_company);
        Activity editor = open(editorType);
        type(editor, R.id.txt_car_name, name);
        click(editor, R.id.btn_add_company);
        waitForToast(noun + " added successfully!");
        assertEquals("Active", find(endpoint, endpoint, nameKey, name).getString("Status"));

        Activity list = open(listType);
        // The query is the lower-cased name, so the list search has to ignore case to leave this
        // one row.
        search(list, R.id.list_carcompany, R.id.txt_company_name, name.toLowerCase(), name)
                .findViewById(R.id.btn_edit).performClick();
        Activity edit = open(editorType);
        // The editor loads the tapped record; typing before the stored name arrives could be
        // overwritten by it.
        waitFor("the stored name", () -> name.equals(text(edit, R.id.txt_car_name)));
        type(edit, R.id.txt_car_name, renamed);
        click(edit, R.id.btn_add_company);
        waitForToast(noun + " updated successfully!");
        // The old name is gone from the backend, so the update replaced the record instead of
        // adding a second one.
        assertEquals(null, find(endpoint, endpoint, nameKey, name));

        list = open(listType);
        search(list, R.id.list_carcompany, R.id.txt_company_name, renamed, renamed)
                .findViewById(R.id.btn_delete).performClick();
        // The dialog uses the lower-cased noun: "Color" gives "Do you want to delete this color?".
        assertEquals("Do you want to delete this " + noun.toLowerCase() + "?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast(noun + " deleted successfully.");
        // Waits on the backend rather than asserting once, since the toast can appear before the
        // record is gone.
        waitForRemoval(endpoint, nameKey, renamed);
    }

    @Test
    public void fuelsAddSearchEditAndDelete() throws Exception {
        masterJob(add_fuel_activity.class, add_edit_fuel_activity.class, "Fuel", "AllFuelmaster", "FuelName");
    }

    @Test
    public void coloursAddSearchEditAndDelete() throws Exception {
        masterJob(add_color_activity.class, add_edit_color_activity.class, "Color", "AllColormaster", "ColorName");
    }

    @Test
    public void yearsAddSearchEditAndDelete() throws Exception {
        // For years the record field is named "Year", the same as the noun.
        masterJob(add_year_activity.class, add_edit_year_activity.class, "Year", "AllYearmaster", "Year");
    }

    @Test
    public void usersAddLogInSearchEditAndDelete() throws Exception {
        loggedInAs("admin");
        String name = unique("t9user"), city = unique("t9city");
        click(start(user_master_activity.class), R.id.btn_add_usermastr);
        add_edit_user_mstr editor = open(add_edit_user_mstr.class);
        type(editor, R.id.txt_name, name);
        type(editor, R.id.txt_city, city);
        type(editor, R.id.txt_mobileno, "9000012345");
        type(editor, R.id.txt_password, "secret9");
        click(editor, R.id.btn_add_user);
        waitForToast("User added successfully!");
        // The new user can log in with the typed password; the backend reports success as the
        // string "True".
        assertEquals("True", post("Login", "username", name, "Password", "secret9", "Role", "user")
                .getString("success"));

        // Builds a ten-digit mobile from the clock: a remainder of 123456789 gives "8123456789".
        String other = unique("t9user"), mobile = String.valueOf(8000000000L + System.nanoTime() % 1000000000L);
        // Added straight through the backend with an empty city, to see how the list shows a
        // missing value.
        post("AddUsermaster", "Name", other, "City", "", "Mobileno", mobile, "Password", "pw1234");
        View row = search(open(user_master_activity.class), R.id.list_usermaster, R.id.txt_name, mobile, other);
        // An empty city is shown as "--".
        assertEquals("--", text(row, R.id.txt_city));
        user_master_activity list = start(user_master_activity.class);
        // Finding the user by city, and the other user by mobile above, shows the list search
        // covers those columns as well as names.
        row = search(list, R.id.list_usermaster, R.id.txt_name, city, name);
        assertEquals("9000012345", text(row, R.id.txt_mobilenumber));
        assertEquals("secret9", text(row, R.id.txt_password));

        row.findViewById(R.id.btn_edit).performClick();
        add_edit_user_mstr edit = open(add_edit_user_mstr.class);
        // Waits for the stored city before changing it, as masterJob does with the name.
        waitFor("the stored user", () -> city.equals(text(edit, R.id.txt_city)));
        type(edit, R.id.txt_city, "Nashik");
        click(edit, R.id.btn_add_user);
        waitForToast("User updated successfully!");
        assertEquals("Nashik", find("AllUsermaster", "AllUsermaster", "Name", name).getString("City"));

        search(open(user_master_activity.class), R.id.list_usermaster, R.id.txt_name, name, name)
                .findViewById(R.id.btn_delete).performClick();
        assertEquals("Do you want to delete this user?", dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToast("User deleted successfully.");
        waitForRemoval("AllUsermaster", "Name", name);
    }

    /** Each editor checks its own name field before posting anything. */
    @Test
    public void emptyNameShowsEachEditorsRequiredMessage() {
        loggedInAs("admin");
        // The editors are started without a list screen, so the form mode must be set before the
        // first start.
        ApiEndpoints.masterFormMode = "add";
        // Each pair holds an editor and its exact message; the colour message starts lower-case.
        Object[][] editors = {{add_edit_fuel_activity.class, "Fuel name is required."},
                {add_edit_color_activity.class, "color name is required."},
                {add_edit_year_activity.class, "Year name is required."}};
        for (Object[] editor : editors) {
            // The Object array loses the Class type, hence the unchecked cast.
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<? extends Activity>) editor[0]);
            click(screen, R.id.btn_add_company);
            waitForToast((String) editor[1]);
        }
        click(start(add_edit_user_mstr.class), R.id.btn_add_user);
        waitForToast("Name is required.");
    }

    /** A name already taken is refused by the backend, and each editor shows its Error and stays. */
    @Test
    public void duplicateNameShowsTheBackendsError() throws Exception {
        loggedInAs("admin");
        // Seed supplies fuel, colour and year names that already exist, and the loop types them
        // again.
        Seed seed = new Seed();
        ApiEndpoints.masterFormMode = "add";
        Object[][] editors = {{add_edit_fuel_activity.class, "Fuel", seed.fuel},
                {add_edit_color_activity.class, "Color", seed.color}, {add_edit_year_activity.class, "Year", seed.year}};
        for (Object[] editor : editors) {
            @SuppressWarnings("unchecked")
            Activity screen = start((Class<? extends Activity>) editor[0]);
            type(screen, R.id.txt_car_name, (String) editor[2]);
            click(screen, R.id.btn_add_company);
            // The message is the noun, the name in double quotes and "already exists.".
            waitForToast(editor[1] + " \"" + editor[2] + "\" already exists.");
            // The editor is not finishing, so a refused save leaves the form open.
            assertFalse(screen.isFinishing());
        }
        add_edit_user_mstr users = start(add_edit_user_mstr.class);
        // ADMIN is the name of an existing user, so this add is refused like the names above.
        type(users, R.id.txt_name, ADMIN);
        type(users, R.id.txt_city, "Pune");
        type(users, R.id.txt_mobileno, "9000000000");
        type(users, R.id.txt_password, "secret");
        click(users, R.id.btn_add_user);
        waitForToast("User \"" + ADMIN + "\" already exists.");
        assertFalse(users.isFinishing());
    }
}
