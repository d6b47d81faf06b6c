/*
 * Robolectric tests that drive the app's splash, role choice, login, logout, password change and
 * exit flows through helpers inherited from AppTestBase, then check stored preferences, toasts,
 * started activities and dialogs. Screens read the "type" preference, so each test stores it
 * before starting the screen that depends on it. Login and password tests talk to the backend
 * whose URLs come from ApiEndpoints, and some first add accounts there with post(...) so the UI
 * has a known user to log in as.
 */
package com.app.carinquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;

import com.app.carinquiry.generalclass.AppController;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.ApiEndpoints;

/** Jobs 1 to 6: launch, role choice, login, logout, change password, exit. */
public class StartAndSessionTest extends AppTestBase {

    @Test
    public void launchShowsTheProgressGifThenTheRoleChoice() {
        // The progress image must already hold a drawable right after start, before the delayed
        // switch to the role choice happens.
        splash_screen splash = start(splash_screen.class);
        assertNotNull(splash.progressImage.getDrawable());
        waitForStart(first_screen_activity.class);
        // The splash finishes itself once it has opened the role choice, so Back cannot return to
        // it.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeThreeSecondsOpensNothing() throws InterruptedException {
        // The splash is taken through its whole lifecycle at once, so it is destroyed long before
        // its three-second delay can end.
        Robolectric.buildActivity(splash_screen.class).setup().pause().stop().destroy();
        // The real sleep outlasts that delay, and idle() then runs anything the delay posted to
        // the main looper; a start that was not cancelled would show up in nextStarted().
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted());
    }

    @Test
    public void roleChoiceSavesTheTypeAndOpensLoginWhoseBackReturns() {
        first_screen_activity screen = start(first_screen_activity.class);
        click(screen, R.id.txt_admin);
        assertEquals("admin", AppController.getPreference("type"));
        waitForStart(login_activity.class);
        // A fresh login screen is started just to press Back on it, which must reopen the role
        // choice.
        start(login_activity.class).onBackPressed();
        waitForStart(first_screen_activity.class);
        click(start(first_screen_activity.class), R.id.txt_user);
        assertEquals("user", AppController.getPreference("type"));
    }

    @Test
    public void storedLoginSkipsTheRoleChoice() {
        // With a login already stored, the role choice is skipped and the dashboard opens at once.
        loggedInAs("admin");
        start(first_screen_activity.class);
        waitForStart(Dashboard.class);
    }

    private static login_activity loginWith(String type, String name, String password) {
        // The type is saved before the screen starts because the login screen's look depends on
        // it, as the colour checks in the admin and user tests show.
        AppController.savePreference("type", type);
        login_activity login = start(login_activity.class);
        ((EditText) login.findViewById(R.id.edt_email)).setText(name);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        click(login, R.id.txt_login);
        return login;
    }

    @Test
    public void loginChecksTheFieldsFirst() {
        loginWith("admin", "", "x");
        waitForToast("Username field is required.");
        loginWith("admin", ADMIN, "");
        // Each call starts a new login screen, so the first case's state cannot hide the second
        // message.
        waitForToast("Password field lis required.");
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndHidesTheProgress() {
        login_activity login = loginWith("admin", ADMIN, "wrong-password");
        waitForToast("Invalid username or password.");
        assertFalse(shown(login.progressLayout));
        // A refused login must leave no user name stored.
        assertEquals("", AppController.getPreference("UserName"));
    }

    @Test
    public void failedLoginRequestShowsAMessageAndHidesTheProgress() {
        String url = ApiEndpoints.loginUrl;
        // Port 1 on the loopback address has no listener, so the request fails and the app's
        // failure path runs.
        ApiEndpoints.loginUrl = "http://127.0.0.1:1/x";
        try {
            login_activity login = loginWith("admin", ADMIN, ADMIN_PASSWORD);
            waitForToast("Request failed, please try again.");
            assertFalse(shown(login.progressLayout));
        } finally {
            // loginUrl is a static field shared by every later test, so it is restored even when
            // an assertion fails.
            ApiEndpoints.loginUrl = url;
        }
    }

    @Test
    public void adminLoginStoresTheSessionAndOpensDashboard() {
        login_activity login = loginWith("admin", ADMIN, ADMIN_PASSWORD);
        // The admin role shows the orange background, while the user role in the next test shows
        // red.
        assertEquals(0xffd99238, ((ColorDrawable) login.usernameLayout.getBackground()).getColor());
        waitForStart(Dashboard.class);
        assertEquals(ADMIN, AppController.getPreference("UserName"));
        // The expected id and mobile number are those of the admin account the backend holds.
        assertEquals("1", AppController.getPreference("Userid"));
        assertEquals("9999999999", AppController.getPreference("Mobileno"));
    }

    /** Adds a user through the backend and returns its id. */
    static String addUser(String name, String password) throws Exception {
        // The new user is added on the backend first, then its id is looked up by name in the
        // AllUsermaster list.
        assertEquals("True", post("AddUsermaster", "Name", name, "City", "Pune", "Mobileno", "9000000001",
                "Password", password).getString("success"));
        return idOf("AllUsermaster", "AllUsermaster", "Name", name);
    }

    @Test
    public void userFromTheUserMasterLogsInWithTheUserRole() throws Exception {
        String name = unique("seller");
        addUser(name, "secret1");
        login_activity login = loginWith("user", name, "secret1");
        assertEquals(0xffff0000, ((ColorDrawable) login.usernameLayout.getBackground()).getColor());
        waitForStart(Dashboard.class);
        assertEquals(name, AppController.getPreference("UserName"));
    }

    @Test
    public void logoutClearsTheLoginAndReturnsToTheRoleChoice() {
        loggedInAs("admin");
        Dashboard dashboard = start(Dashboard.class);
        click(dashboard, R.id.show_homemenu);
        click(dashboard, R.id.btn_logout);
        assertEquals("", AppController.getPreference("UserName"));
        waitForStart(first_screen_activity.class);
        assertTrue(dashboard.isFinishing());
    }

    private static change_password_activity changePassword(String old, String fresh, String confirm) {
        // A new screen per call keeps the earlier call's field values from carrying over.
        change_password_activity screen = start(change_password_activity.class);
        ((EditText) screen.findViewById(R.id.edt_oldpass)).setText(old);
        ((EditText) screen.findViewById(R.id.edt_newpass)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edt_confirmpass)).setText(confirm);
        click(screen, R.id.btn_submit);
        return screen;
    }

    @Test
    public void changePasswordRulesShowTheirMessages() {
        loggedInAs("admin");
        // Each case fills the fields before the failing one, so only one rule fails: "abc" passes
        // the emptiness checks but is shorter than six characters, and "abcdef" against "abcdeg"
        // passes the length check but does not match.
        changePassword("", "abcdef", "abcdef");
        waitForToast("The Current password field is required.");
        changePassword("old", "", "");
        waitForToast("The New password field is required.");
        changePassword("old", "abcdef", "");
        waitForToast("The Confirm password field is required.");
        changePassword("old", "abc", "abc");
        waitForToast("'New password' must be at least 6 characters long.");
        changePassword("old", "abcdef", "abcdeg");
        waitForToast("The new password and confirmation password do not match.");
    }

    @Test
    public void changePasswordChangesItOnTheBackend() throws Exception {
        String name = unique("buyer");
        String id = addUser(name, "first1");
        // The session is set by hand to the freshly added user, so the change is made on that
        // account's id.
        AppController.savePreference("type", "user");
        AppController.savePreference("UserName", name);
        AppController.savePreference("Userid", id);
        // A wrong current password must be refused before the right one succeeds.
        changePassword("not-it", "second2", "second2");
        waitForToast("Old password is wrong.");
        changePassword("first1", "second2", "second2");
        waitForToast("Password has been changed successfully!");
        // After a successful change the screen returns to the dashboard.
        waitForStart(Dashboard.class);
        // Logging in directly on the backend proves the new password works and the old one no
        // longer does.
        assertEquals("True", post("Login", "username", name, "Password", "second2", "Role", "user")
                .getString("success"));
        assertEquals("False", post("Login", "username", name, "Password", "first1", "Role", "user")
                .getString("success"));
    }

    @Test
    public void backOnDashboardAsksBeforeExiting() {
        loggedInAs("admin");
        Dashboard dashboard = start(Dashboard.class);
        dashboard.onBackPressed();
        assertEquals("Are you sure you want to exit?", dialogMessage());
        // Answering No keeps the dashboard open.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dashboard.isFinishing());
        // The first dialog has been dismissed, so Back is pressed again to raise a new one before
        // answering Yes.
        dashboard.onBackPressed();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dashboard.isFinishing());
    }
}
