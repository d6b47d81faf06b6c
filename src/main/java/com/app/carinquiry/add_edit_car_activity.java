/*
 * Shows a form for one car's company, name and status, and saves it to the server in add or edit
 * mode as chosen by ApiEndpoints.masterFormMode. onCreate sets up the views and starts
 * FetchCompaniesTask, which fills the company picker and, in edit mode only, then starts
 * FetchCarTask to put the stored car into the form. The save button reads the widgets into
 * companyId, carName and status, checks them, and starts SaveCarTask. SaveCarTask posts them from
 * a worker thread and, on success, leaves through onBackPressed to the car list. All three tasks
 * share one progress overlay, shown before each starts and hidden in each onPostExecute.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.ApiEndpoints;
import unnamed.CarItem;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

/** Add or edit one car (company, car name, status); ApiEndpoints.masterFormMode is "add" or "edit". */
public class add_edit_car_activity extends Activity {
    /**
     * Static, like the sibling editors' ids: add_car_activity sets it before opening this screen
     * in edit mode. The edit load and the update request read it.
     */
    public static String editCarId = "";

    /**
     * Full-screen overlay holding the GIF; each request shows it before starting, and that
     * request's onPostExecute hides it.
     */
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;
    public ImageView backButton;
    public Spinner companySpinner, statusSpinner;
    public EditText carNameEdit;
    public Button saveButton;
    public TextView titleView;
    public MessageHelper alerts;
    public OkHttpClient client;
    /**
     * Body of the last save reply, or null when the call threw; SaveCarTask also returns it to
     * onPostExecute.
     */
    public String responseBody;
    /**
     * Companies in the same order as the picker's texts, so a picker position indexes this list
     * directly; cleared and refilled on each successful load.
     */
    public ArrayList<CarItem> companyItems = new ArrayList<CarItem>();
    /**
     * Order matters: FetchCarTask selects position 1 for "Inactive" and 0 for anything else.
     */
    public String[] statusNames = {"Active", "Inactive"};
    /**
     * Set on the UI thread by the save handler, which always rereads them from the widgets first,
     * and read by SaveCarTask on its worker thread.
     */
    public String companyId = "", carName = "", status = "";

    @Override
    public void onBackPressed() {
        // Back always opens the car list and closes this screen; successful saves come this way too.
        startActivity(new Intent(getActivity(), add_car_activity.class));
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_car_activity);
        AppController.hideActionBar(getActivity());
        alerts = new MessageHelper(getActivity());

        progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
        progressLayout.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView) findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        companySpinner = (Spinner) findViewById(R.id.spn_company);
        carNameEdit = (EditText) findViewById(R.id.edt_carname);
        statusSpinner = (Spinner) findViewById(R.id.spn_status);
        saveButton = (Button) findViewById(R.id.btn_save);
        titleView = (TextView) findViewById(R.id.txt_title);

        // Any mode but "add" shows the edit texts, while the car itself is only loaded when the
        // mode is exactly "edit".
        if (ApiEndpoints.masterFormMode.equals("add")) {
            titleView.setText("Add Car");
            saveButton.setText("Save Car");
        } else {
            titleView.setText("Edit Car");
            saveButton.setText("Update Car");
        }

        // New cars default to the first status, "Active".
        statusSpinner.setAdapter(spinnerAdapter(statusNames));

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is -1 when the picker has no rows, for example after a failed
                // company load; the range check then leaves companyId empty and the company
                // message shows.
                int position = companySpinner.getSelectedItemPosition();
                companyId = position >= 0 && position < companyItems.size() ? companyItems.get(position).id : "";
                carName = StringMatcher.readText(carNameEdit);
                // The status picker always holds both statusNames, so a selected item exists.
                status = statusSpinner.getSelectedItem().toString();
                // "null" is rejected too, because org.json's getString turns a JSON null into that
                // text.
                if (companyId.equals("") || companyId.equals("null")) {
                    alerts.showMessage(getActivity(), "Company name is required.");
                } else if (carName.equals("") || carName.equals("null")) {
                    alerts.showMessage(getActivity(), "Car name is required.");
                } else if (AppController.isNetworkAvailable(getActivity())) {
                    progressLayout.setVisibility(View.VISIBLE);
                    // The task reads the fields assigned above, so they must be set before
                    // execute.
                    new SaveCarTask().execute();
                } else {
                    alerts.showMessage(getActivity(), "Check your internet connection!");
                }
            }
        });

        // The companies are loaded first; in edit mode the car is loaded after them, so its
        // company can be chosen in the filled picker.
        if (AppController.isNetworkAvailable(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            new FetchCompaniesTask().execute();
        } else {
            alerts.showMessage(getActivity(), "Check your internet connection!");
        }
    }

    /**
     * Inner tasks and listeners call this to reach the activity, since a bare this inside them
     * would be the inner object.
     */
    public Activity getActivity() {
        return add_edit_car_activity.this;
    }

    /** A spinner adapter over the given texts. */
    public ArrayAdapter<String> spinnerAdapter(String[] texts) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, texts);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** GETs the link and returns the body, or null on any failure (HTTP error status included). */
    public static String readUrl(String link) {
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(link).openConnection();
            try {
                // Decodes with the platform default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Every line gets a newline, so the body ends with one; the JSON parser skips
                    // that whitespace.
                    sb.append(line).append("\n");
                }
                reader.close();
                return sb.toString();
            } finally {
                // Releases the connection on both return and throw; an exception still reaches the
                // outer catch.
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Log.e("ERROR", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Loads all companies into the company picker; in edit mode it then loads the car.
     */
    public class FetchCompaniesTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            Log.e("Allcompany", "" + ApiEndpoints.allCompanyUrl);
            return readUrl(ApiEndpoints.allCompanyUrl);
        }

        @Override
        public void onPostExecute(String response) {
            progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without "success" throws and is only logged below; any value but
                    // "True" leaves the picker as it was, with no message.
                    if (jObj.getString("success").equals("True")) {
                        companyItems.clear();
                        JSONArray companies = jObj.getJSONArray("Allcompanylist");
                        // Filled in the same loop as companyItems, so index i of both always names
                        // the same company.
                        String[] names = new String[companies.length()];
                        for (int i = 0; i < companies.length(); i++) {
                            CarItem item = new CarItem();
                            item.id = companies.getJSONObject(i).getString("Id");
                            item.companyName = companies.getJSONObject(i).getString("CompanyName");
                            item.status = companies.getJSONObject(i).getString("Status");
                            companyItems.add(item);
                            names[i] = item.companyName;
                        }
                        // A new adapter with rows selects row 0, so add mode starts on the first
                        // company.
                        companySpinner.setAdapter(spinnerAdapter(names));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
            // Runs whether the company load worked or not; with an empty picker the car's company
            // finds no row, and a save then stops at the company check.
            if (ApiEndpoints.masterFormMode.equals("edit")) {
                // The overlay was hidden above, so it is shown again for this second request.
                progressLayout.setVisibility(View.VISIBLE);
                new FetchCarTask().execute();
            }
        }
    }

    /**
     * Loads the car in editCarId and fills the form with it.
     */
    public class FetchCarTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            // The id is appended as it is, without URL encoding.
            String url = ApiEndpoints.editCarUrl + "?id=" + editCarId;
            Log.e("Geteditcar", "" + url);
            return readUrl(url);
        }

        @Override
        public void onPostExecute(String response) {
            progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("True")) {
                        JSONObject model = jObj.getJSONObject("updatemodel");
                        // Kept only for the picker match below; the save handler later replaces it
                        // with the picker's choice.
                        companyId = model.getString("CompanyId");
                        carName = model.getString("CarName");
                        status = model.getString("Status");
                        carNameEdit.setText(carName);
                        // There is no break, so with duplicate ids the last match wins, and with
                        // no match the picker keeps its current row. Example: companyId "7" on the
                        // third row selects position 2.
                        for (int i = 0; i < companyItems.size(); i++) {
                            if (companyItems.get(i).id.equals(companyId)) {
                                companySpinner.setSelection(i);
                            }
                        }
                        // Example: "Inactive" selects position 1; "Active" or any other text
                        // selects 0.
                        statusSpinner.setSelection(status.equals("Inactive") ? 1 : 0);
                    } else {
                        // A failure reply without "Error" throws here, and the exception is only
                        // logged.
                        alerts.showMessage(getActivity(), jObj.getString("Error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Posts the form to AddCar, or in edit mode to Editcar with the Id; the company goes by its id
     * under "CompanyName", as the version screen sends it.
     */
    public class SaveCarTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            // Read on the worker thread from the shared static mode; it picks both the URL and
            // whether the Id field is sent.
            boolean add = ApiEndpoints.masterFormMode.equals("add");
            client = new OkHttpClient();
            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("CompanyName", companyId);
            formBody.add("CarName", carName);
            formBody.add("Status", status);
            if (!add) {
                formBody.add("Id", editCarId);
            }
            Request request = new Request.Builder()
                    .url(add ? ApiEndpoints.addCarUrl : ApiEndpoints.editCarUrl)
                    .post(formBody.build())
                    .build();
            try {
                // The body is read whatever the HTTP status, so an error reply reaches
                // onPostExecute and is parsed there; any exception, such as a failed connection,
                // yields null.
                responseBody = client.newCall(request).execute().body().string();
            } catch (Exception e) {
                e.printStackTrace();
                responseBody = null;
            }
            return responseBody;
        }

        @Override
        public void onPostExecute(String response) {
            progressLayout.setVisibility(View.GONE);
            Log.e("Savecar", "" + response);
            if (response != null) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Same check as the loads: only the exact text "True" counts as success.
                    if (jObj.getString("success").equals("True")) {
                        alerts.showMessage(getActivity(), ApiEndpoints.masterFormMode.equals("add")
                                ? "Car added successfully!" : "Car updated successfully!");
                        // Success leaves through the back path, which opens the car list and
                        // finishes this screen.
                        onBackPressed();
                    } else {
                        alerts.showMessage(getActivity(), jObj.getString("Error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    alerts.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }
}
