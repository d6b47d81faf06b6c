/*
 * Shows a form for creating or editing a user record and sends it to a remote service. Whether the
 * screen adds or edits depends on ApiEndpoints.masterFormMode: "add" sets up an empty save form,
 * and any other value relabels the screen and first loads the record for the static userId through
 * FetchUserTask, which fills the fields. Submitting checks the four fields in order, then runs
 * AddUserTask or UpdateUserTask. Each of these posts form data on a background thread, keeps the
 * reply in the shared response field, and parses it on the UI thread. Every task shows the pro
 * overlay before it starts and hides it when it ends, and a successful save or update leaves
 * through onBackPressed.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import unnamed.ApiEndpoints;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class add_edit_user_mstr extends Activity {
    public MessageHelper alerts;
    public TextView btnSubmit, txttitle;
    public EditText txtname, txtcity, txtmobileno, txtpassword;
    public ImageView img_back;
    /**
     * These hold the input values taken from the fields at submit time, or the values loaded by
     * FetchUserTask; the post tasks read them from their background thread.
     */
    public String userName = "", userCity = "", mobileNo = "", password = "";
    /**
     * Because this is static, it keeps its value across instances and must be set before the
     * screen opens in edit mode; it is sent as "Id" on update and as the "id" query parameter on
     * fetch.
     */
    public static String userId = "";
    public RelativeLayout pro;
    public AnimatedGifImageView loader;
    /**
     * Raw body of the last add or update call, written in doInBackground and read in
     * onPostExecute; null means no body was obtained.
     */
    public String response;
    public OkHttpClient httpClient;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_user_activity);

        AppController.hideActionBar(getActivity());
        alerts = new MessageHelper(getActivity());
        pro=findViewById(R.id.spn_progress);
        // The overlay starts hidden and is shown only while a task is running.
        pro.setVisibility(View.GONE);
        loader=findViewById(R.id.progress);
        loader.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        img_back = findViewById(R.id.img_back);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        txtname = findViewById(R.id.txt_name);
        txtcity = findViewById(R.id.txt_city);
        txtmobileno = findViewById(R.id.txt_mobileno);
        txtpassword = findViewById(R.id.txt_password);
        txttitle = findViewById(R.id.txt_title);
        btnSubmit = findViewById(R.id.btn_add_user);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                userName = StringMatcher.readText(txtname);
                userCity = StringMatcher.readText(txtcity);
                mobileNo = StringMatcher.readText(txtmobileno);
                password = StringMatcher.readText(txtpassword);
                // Each check treats both empty text and the literal text "null" as missing, and
                // the first missing field stops the chain, so only one message appears. For
                // example, name "Ann" with an empty city shows "City is required." and sends
                // nothing.
                if (userName.equals("") || userName.equals("null") || userName.equals(null)) {
                    alerts.showMessage(getActivity(), "Name is required.");
                } else if (userCity.equals("") || userCity.equals("null") || userCity.equals(null)) {
                    alerts.showMessage(getActivity(), "City is required.");
                } else if (mobileNo.equals("") || mobileNo.equals("null") || mobileNo.equals(null)) {
                    alerts.showMessage(getActivity(), "Mobile No is required.");
                } else if (password.equals("") || password.equals("null") || password.equals(null)) {
                    alerts.showMessage(getActivity(), "Password is required.");
                } else {
                    // "add" mode creates a new user, any other mode updates the user with userId
                    if (ApiEndpoints.masterFormMode.equals("add")) {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            pro.setVisibility(RelativeLayout.VISIBLE);
                            new AddUserTask().execute();
                        } else {
                            MessageHelper.showMessage(getActivity(), "Check your internet connection!");
                        }
                    } else {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            pro.setVisibility(RelativeLayout.VISIBLE);
                            new UpdateUserTask().execute();
                        } else {
                            MessageHelper.showMessage(getActivity(), "Check your internet connection!");
                        }
                    }
                }
            }
        });
        // Labels and the initial fetch are chosen once at creation from the same mode the submit
        // handler uses.
        if (ApiEndpoints.masterFormMode.equals("add")) {
            btnSubmit.setText("Save User");
            txttitle.setText("Add User");
        } else {
            btnSubmit.setText("Update User");
            txttitle.setText("Edit User");
            // The fetch starts right away, and when it succeeds it overwrites anything already
            // typed into the four fields.
            if (AppController.isNetworkAvailable(getActivity())) {
                pro.setVisibility(RelativeLayout.VISIBLE);
                new FetchUserTask().execute();
            } else {
                MessageHelper.showMessage(getActivity(), "Check your internet connection!");
            }
        }
    }
    /**
     * Returns this activity so the anonymous listeners and inner tasks can pass it wherever an
     * Activity is needed.
     */
    public Activity getActivity() {
        return this;
    }
    /**
     * Posts the four field values as a form to addUsermasterUrl. The task result is always "done",
     * so onPostExecute judges the outcome from the response field alone.
     */
    public class AddUserTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... params) {
            // Reset first so that a failed call leaves null rather than an earlier reply.
            response = null;
            httpClient = new OkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("Name", userName);
            formBuilder.add("City", userCity);
            formBuilder.add("Mobileno", mobileNo);
            formBuilder.add("Password", password);
            FormBody body = formBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.addUsermasterUrl);
            builder.method("POST", body);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request req = builder.build();
            String result = "done";
            Response httpResponse;
            try {
                // A transport failure returns early with response still null, which onPostExecute
                // reports as a failed request.
                httpResponse = httpClient.newCall(req).execute();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            try {
                // The HTTP status is not checked, so an error page's body is still handed to the
                // JSON parse below.
                response = httpResponse.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onPostExecute(String result) {

            Log.e("Color", "" + response);

            pro.setVisibility(RelativeLayout.GONE);
            // Success needs a JSON object whose "success" string is exactly "True", and the
            // comparison is case-sensitive, so "true" counts as failure. A body that is not JSON,
            // or one missing the "success" or "Error" key, lands in the catch and shows the
            // generic message.
            if(response != null) {
                try{
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("success").equals("True")) {
                        alerts.showMessage(getActivity(), "User added successfully!");
                        // This opens the list screen and finishes this one.
                        onBackPressed();
                    } else {
                        alerts.showMessage(getActivity(),jobj.getString("Error"));
                    }
                } catch (Exception e) {
                    alerts.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Follows the same flow as AddUserTask, but posts to editUsermasterUrl and adds "Id" from the
     * static userId.
     */
    public class UpdateUserTask extends AsyncTask<String, String, String> {
        public String doInBackground(String... params) {
            response = null;
            httpClient = new OkHttpClient();
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("Name", userName);
            formBuilder.add("City", userCity);
            formBuilder.add("Mobileno", mobileNo);
            formBuilder.add("Password", password);
            formBuilder.add("Id", userId);
            FormBody body = formBuilder.build();
            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.editUsermasterUrl);
            builder.method("POST", body);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request req = builder.build();
            String result = "done";
            Response httpResponse;
            try {
                httpResponse = httpClient.newCall(req).execute();
            } catch (Exception e) {
                e.printStackTrace();
                return result;
            }
            try {
                response = httpResponse.body().string();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public void onPostExecute(String result) {

            Log.e("Color", "" + response);

            pro.setVisibility(RelativeLayout.GONE);
            if(response != null) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("success").equals("True")) {
                        alerts.showMessage(getActivity(), "User updated successfully!");
                        onBackPressed();
                    } else {
                        alerts.showMessage(getActivity(),jobj.getString("Error"));
                    }
                } catch (Exception e) {
                    alerts.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }
    /**
     * Loads the existing record with a GET to editUsermasterUrl, passing userId as the id query
     * parameter. It returns the body text, or null on any exception.
     */
    public class FetchUserTask extends AsyncTask<Void, Void, String> {

        public void onPreExecute() {

        }

        public String doInBackground(Void... urls) {
            String response;
            try {
                String reqsrc = ApiEndpoints.editUsermasterUrl + "?id=" + userId;
                Log.e("Geteditcompany", "" + reqsrc);
                URL url = new URL(reqsrc);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder allValues = new StringBuilder();

                    String inputLine;
                    // Lines are rejoined with newlines, so the parser sees the same JSON text,
                    // only with line endings normalised.
                    while ((inputLine = reader.readLine()) != null) {
                        allValues.append(inputLine);
                        allValues.append("\n");
                    }

                    reader.close();
                    response = allValues.toString();

                } finally {
                    // The connection is disconnected even if reading throws; the outer catch then
                    // turns that exception into a null result.
                    urlConnection.disconnect();
                }

            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // Null tells onPostExecute to show the failure message.
                return null;
            }

            return response;
        }

        public void onPostExecute(String response) {
            pro.setVisibility(RelativeLayout.GONE);
            if(response == null) {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
            else {
                try{
                    JSONObject jobj = new JSONObject(response);
                    if(jobj.getString("success").equals("True")) {
                        // Values are copied into both the fields and the EditTexts. Since submit
                        // rereads the EditTexts, the loaded values are sent back unchanged unless
                        // the user edits them.
                        JSONObject updatemodel=jobj.getJSONObject("updatemodel");
                        userName = updatemodel.getString("Name");
                        userCity = updatemodel.getString("City");
                        mobileNo = updatemodel.getString("Mobileno");
                        password = updatemodel.getString("Password");

                        txtname.setText(userName);
                        txtcity.setText(userCity);
                        txtmobileno.setText(mobileNo);
                        txtpassword.setText(password);
                    } else {
                        alerts.showMessage(getActivity(),jobj.getString("Error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getActivity(), user_master_activity.class));
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
    }

}
