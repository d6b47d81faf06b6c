/*
 * Runs the login reply on the login screen's UI thread. It hides the progress overlay and parses
 * the JSON. When "success" is "True", it saves UserName, Userid and Mobileno through AppController
 * and replaces the login screen with Dashboard. Any other success value shows the server's "Error"
 * text. A reply that is not JSON, or that lacks a needed key, ends in the generic failure message.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.app.carinquiry.Dashboard;
import com.app.carinquiry.R;
import com.app.carinquiry.generalclass.AppController;
import com.app.carinquiry.login_activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the login reply on the login screen's UI thread: stores the session and opens Dashboard,
 * or shows the server's error.
 */
public class LoginResponseTask implements Runnable {
    public final login_activity.LoginResponseListener listener;
    public final String response;

    public LoginResponseTask(login_activity.LoginResponseListener listener, String response) {
        this.listener = listener;
        this.response = response;
    }

    @Override
    public void run() {
        login_activity activity = listener.activity;
        activity.progressLayout.setVisibility(View.GONE);
        Log.e("Login", "" + response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.getString("success").equals("True")) {
                // The rest of the app reads these: first_screen_activity skips the role choice when
                // "UserName" is set, "Userid" and "Mobileno" are posted by the password and offer forms.
                AppController.savePreference("UserName", json.getString("UserName"));
                // If Userid or Mobileno is missing, getString throws after the earlier keys were
                // saved. Those stay stored while the generic failure message shows.
                AppController.savePreference("Userid", json.getString("Userid"));
                AppController.savePreference("Mobileno", json.getString("Mobileno"));
                // Dashboard opens only after all three values are saved.
                Intent intent = new Intent(activity, Dashboard.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.animator.rightin, R.animator.rightout);
                activity.finish();
            } else {
                MessageHelper.showMessage(activity, json.getString("Error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MessageHelper.showMessage(activity, "Request failed, please try again.");
        }
    }
}
