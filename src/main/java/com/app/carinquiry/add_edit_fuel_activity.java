/*
 * Lets the user create or edit one fuel record, made of a name and an Active or Inactive status,
 * and send it to a server. onCreate reads the static ApiEndpoints.masterFormMode to choose the
 * labels. In edit mode it also starts LoadFuelTask, which fetches the record for the static fuelId
 * and fills the name and status views. The save button copies those views into fuelName and
 * statusValue and starts AddFuelTask or UpdateFuelTask, which post them as form fields and leave
 * the reply in responseBody for their onPostExecute to parse. Rows in the status panel, built by
 * StatusAdapter, write the chosen value back into statusText.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import unnamed.ApiEndpoints;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.MessageHelper;
import unnamed.StatusItem;
import unnamed.StringMatcher;

public class add_edit_fuel_activity extends Activity {
    public AnimatedGifImageView progressGif;
    public RelativeLayout statusPanel, progressPanel;
    public ListView statusList;
    public ArrayList<StatusItem> statusItems = new ArrayList<StatusItem>();
    public ArrayList<String> statusNames = new ArrayList<String>();
    public StatusAdapter statusAdapter;
    public TextView cancelStatusButton, doneStatusButton, fuelNameText, statusText, saveButton, titleText;
    public ImageView statusBlocker, backButton;
    /**
     * Holds the status to send: set from statusText on save or from the loaded record, and posted
     * as the Status form field.
     */
    public String statusValue = "";
    /**
     * Static, so it must be set before this screen starts. LoadFuelTask sends it as the id query
     * parameter and UpdateFuelTask posts it as the Id field; AddFuelTask does not read it.
     */
    public static String fuelId = "";
    public MessageHelper alerts;
    /**
     * Replaced by a new OkHttpClient on each add or update run.
     */
    public OkHttpClient client;
    /**
     * AddFuelTask and UpdateFuelTask both clear this field first and then write the reply to it.
     * A request that throws leaves it null.
     */
    public String responseBody;
    /**
     * Set from fuelNameText on save or from the loaded record's FuelName, and posted as the
     * FuelName form field.
     */
    public String fuelName = "";

    /**
     * Opens add_fuel_activity with a right-slide transition and finishes this screen. AddFuelTask
     * and UpdateFuelTask also call this after a successful save, so a save returns the user to
     * that screen the same way the back button does.
     */
    @Override
    public void onBackPressed() {
        Intent i=new Intent(add_edit_fuel_activity.this,add_fuel_activity.class);
        startActivity(i);
        add_edit_fuel_activity.this.overridePendingTransition(R.animator.rightin,
                R.animator.rightout);
        finish();

        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_fuel_activity);
        AppController.hideActionBar(getActivity());
        alerts = new MessageHelper(getActivity());

        progressPanel = (RelativeLayout) findViewById(R.id.spn_progress);
        // Stays hidden until a network task starts. Each task's onPostExecute hides it again as
        // its first step.
        progressPanel.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView) this
                .findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr,
                AnimatedGifImageView.ScaleMode.FIT_CENTER);

        statusList = (ListView) findViewById(R.id.list_status);

        statusPanel = (RelativeLayout) findViewById(R.id.show_status);
        statusPanel.setVisibility(View.GONE);

        statusBlocker = (ImageView) findViewById(R.id.dontclick_status);

        cancelStatusButton = (TextView) findViewById(R.id.btn_cancelstatus);
        doneStatusButton = (TextView) findViewById(R.id.btn_donestatus);
        // A tap on a list row both sets the value and closes the panel, so no confirm button is
        // needed.
        doneStatusButton.setVisibility(View.GONE);

        statusText = (TextView) findViewById(R.id.txt_status);
        // Default status for a new record. In edit mode LoadFuelTask later overwrites it with the
        // stored Status.
        statusText.setText("Active");

        saveButton = (TextView) findViewById(R.id.btn_add_company);
        titleText = (TextView) findViewById(R.id.txt_title);
        fuelNameText = (TextView) findViewById(R.id.txt_car_name);
        RelativeLayout statusButton = (RelativeLayout) findViewById(R.id.btn_status);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();

            }
        });

        // The screen's mode comes only from ApiEndpoints.masterFormMode. "add" gives the Add labels,
        // and every other value gives the Edit labels.
        if(ApiEndpoints.masterFormMode.equals("add")){
            titleText.setText("Add Fuel");
            saveButton.setText("Save Fuel");
        }
        else{
            titleText.setText("Edit Fuel");
            saveButton.setText("Update Fuel");
        }

        // Swallows clicks behind the status panel
        statusBlocker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        cancelStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                statusPanel.setVisibility(View.GONE);

            }
        });

        statusText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the status picker; the cancel button and a row tap both close it again.
                statusPanel.setVisibility(View.VISIBLE);

            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both values are read from the views at tap time, so edits made after
                // LoadFuelTask filled the form are the ones sent.
                statusValue = StringMatcher.readText(statusText);
                fuelName = StringMatcher.readText(fuelNameText);

                // An empty name or the literal text "null" stops here with a message, so no
                // request is made without a FuelName.
                if(fuelName.equals("") || fuelName.equals("null") || fuelName.equals(null)){
                    alerts.showMessage(getActivity(), "Fuel name is required.");}
                else{
                    // Uses the same test as the labels, so the "add" mode posts through
                    // AddFuelTask and every other mode posts through UpdateFuelTask.
                    if(ApiEndpoints.masterFormMode.equals("add")){
                        if (AppController.isNetworkAvailable(getActivity())) {
                            progressPanel.setVisibility(View.VISIBLE);
                            new AddFuelTask().execute();
                        } else {
                            alerts.showMessage(getActivity(), "Check your internet connection!");
                        }

                    } else{
                        if (AppController.isNetworkAvailable(getActivity())) {
                            progressPanel.setVisibility(View.VISIBLE);
                            new UpdateFuelTask().execute();
                        } else {
                            alerts.showMessage(getActivity(), "Check your internet connection!");
                        }
                    }
                }
            }
        });

        // Clears both lists, then builds one StatusItem per name. This gives two rows, Active then
        // Inactive, which are the only values the picker offers.
        statusNames.clear();
        statusItems.clear();
        statusNames.add("Active");
        statusNames.add("Inactive");

        for(int i=0; i< statusNames.size(); i++)
        {
            StatusItem item=new StatusItem();
            item.name=statusNames.get(i);
            statusItems.add(item);
        }

        if(statusItems.size()>0){
            statusAdapter=new StatusAdapter(getActivity(), statusItems);
            statusList.setAdapter(statusAdapter);}


        Log.e("add_edit_screen", "" + ApiEndpoints.masterFormMode);
        // Only the exact value "edit" loads the record. For example, a mode of "view" shows the
        // Edit labels but keeps the default empty name and Active status, and then saves through
        // UpdateFuelTask.
        if(ApiEndpoints.masterFormMode.equals("edit")){
            if (AppController.isNetworkAvailable(getActivity())) {
                progressPanel.setVisibility(View.VISIBLE);
                new LoadFuelTask().execute();
            } else {
                alerts.showMessage(getActivity(), "Check your internet connection!");
            }
        }
    }

    /** Adapter listing the selectable status values. */
    public class StatusAdapter extends ArrayAdapter {

        public Context context;
        public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
        public TextView statusLabel;
        public ArrayList<StatusItem> allItems = new ArrayList<StatusItem>();
        /**
         * Keeps the passed list itself as items, so getCount and getView read the activity's
         * statusItems directly. allItems is a separate copy of it.
         */
        public StatusAdapter(Context context, ArrayList<StatusItem> items) {
            super(context, R.layout.status_adptr, items);
            this.context = context;
            this.items = items;

            allItems = new ArrayList<>();
            allItems.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call and convertView is not reused. Each row
            // therefore gets its own click listener bound to its own item.
            View row = inflater.inflate(R.layout.status_adptr, null);
            statusLabel = (TextView) row.findViewById(R.id.txt_companyname);

            /* Fill in the status name */
            final StatusItem item = items.get(position);
            statusLabel.setText(item.name);
            // Copying the name into statusText is what makes the choice reach the save button,
            // which reads statusValue from that view.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusText.setText(item.name);
                    statusPanel.setVisibility(View.GONE);
                }
            });

            return (row);
        }

        // Clears the status items
        @Override
        public void clear() {
            // items is the activity's statusItems list, so this empties that list too. No change
            // notification is sent.
            items.clear();
        }

    }

    /**
     * Returns this activity.
     */
    public Activity getActivity() {
        return add_edit_fuel_activity.this;
    }

    /**
     * Runs a GET for the record on a background thread, then fills the form on the UI thread.
     */
    public class LoadFuelTask extends AsyncTask<Void, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params) {
            String result;
            try {
                String baseUrl = ApiEndpoints.editFuelmasterUrl;
                // The id is appended as is, without URL encoding. For example, fuelId "7" gives
                // editFuelmasterUrl followed by "?id=7".
                String finUrl = baseUrl + "?id="+fuelId;
                Log.e("Geteditcompany", finUrl + "");
                URL url = new URL(finUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                try {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Each line is re-joined with a newline, so the JSON parser receives the
                        // body text line for line.
                        sb.append(line + "\n");
                    }

                    reader.close();
                    result = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure, including an error status that makes getInputStream throw, ends
                // with null, which onPostExecute reports as a failed request.
                Log.e("ERROR", e.getMessage(), e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            // Hidden before any branch, so every outcome clears the spinner.
            progressPanel.setVisibility(View.GONE);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            result);

                    // The success field must be exactly the string "True". Any other value shows
                    // the server's Error text instead.
                    if (jsonObject.getString("success").equals("True")) {
                        JSONObject resultObj = jsonObject.getJSONObject("updatemodel");

                        fuelName = resultObj.getString("FuelName");

                        statusValue = resultObj.getString("Status");

                        fuelNameText.setText(fuelName);
                        statusText.setText(statusValue);

                    } else {
                        alerts.showMessage(getActivity(), jsonObject.getString("Error"));

                    }
                } catch (JSONException e) {
                    // A JSON problem, such as a missing updatemodel object, is only printed. The
                    // form keeps its defaults and no message is shown.
                    e.printStackTrace();
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Posts FuelName, Id and Status as a form body to editFuelmasterUrl, the same URL LoadFuelTask
     * reads with GET.
     */
    public class UpdateFuelTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {
            // Cleared first so that a reply from an earlier run is not read as this run's result.
            responseBody = null;

            client = new OkHttpClient();

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("FuelName", fuelName);
            bodyBuilder.add("Id", fuelId);
            bodyBuilder.add("Status", statusValue);

            FormBody requestBody = bodyBuilder.build();

            Request.Builder reqBuilder = new Request.Builder();

            reqBuilder.url(ApiEndpoints.editFuelmasterUrl);
            reqBuilder.method("POST", requestBody);
            reqBuilder.addHeader("content-type",
                    "application/json; charset=utf-8");
            Request request = reqBuilder.build();

            Call call = null;
            try {
                call = client.newCall(request);
                // execute blocks this background thread until the reply arrives or the call
                // throws.
                Response response = call.execute();
                try {
                    responseBody = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns "done", whatever happened. onPostExecute ignores this value and
            // judges the outcome from responseBody alone.
            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            progressPanel.setVisibility(View.GONE);
            Log.e("Editcompany", "" + responseBody);


            // A null body means no response was read. It, and a body that does not parse as JSON,
            // show a failure message.
            String res = responseBody;
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            res);

                    if (jsonObject.getString("success").equals("True")) {
                        alerts.showMessage(getActivity(), "Fuel updated successfully!");
                        // The screen is left only on success. After an error reply the form stays
                        // filled, so the user can correct it and tap save again.
                        onBackPressed();
                    } else {
                        alerts.showMessage(getActivity(), jsonObject.getString("Error"));

                    }
                } catch (Exception e) {
                    // This also catches a reply that lacks the success or Error key, which then
                    // gets the generic failure message.
                    alerts.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }


        }
    }

    /**
     * Follows the same flow as UpdateFuelTask, but posts only FuelName and Status to
     * addFuelmasterUrl and sends no Id.
     */
    public class AddFuelTask extends AsyncTask<String,String,String> {

        @Override
        public String doInBackground(String... params) {
            // Cleared before the request, so a failed call leaves null and onPostExecute shows the
            // failure message instead of an earlier reply.
            responseBody = null;

            client = new OkHttpClient();

            FormBody requestBody = new FormBody.Builder().add("FuelName", fuelName)
                    .add("Status", statusValue).build();

            Request.Builder reqBuilder = new Request.Builder();

            reqBuilder.url(ApiEndpoints.addFuelmasterUrl);
            reqBuilder.method("POST", requestBody);
            reqBuilder.addHeader("content-type",
                    "application/json; charset=utf-8");
            Request request = reqBuilder.build();

            Call call = null;
            try {
                call = client.newCall(request);
                Response response = call.execute();
                try {
                    // If reading the body throws, responseBody stays null even though the server
                    // answered.
                    responseBody = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            progressPanel.setVisibility(View.GONE);
            Log.e("Addcompany", "" + responseBody);


            // Copied into a local before parsing, so every check below reads the same value.
            String res = responseBody;
            if (res != null) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            res);

                    if (jsonObject.getString("success").equals("True")) {
                        alerts.showMessage(getActivity(), "Fuel added successfully!");
                        // Returns to add_fuel_activity only after a reply whose success field is
                        // "True".
                        onBackPressed();
                    } else {
                        alerts.showMessage(getActivity(), jsonObject.getString("Error"));

                    }
                } catch (Exception e) {
                    // Unparseable JSON and missing keys both end here with the generic failure
                    // message.
                    alerts.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                alerts.showMessage(getActivity(), "Request failed, please try again.");
            }


        }
    }


}
