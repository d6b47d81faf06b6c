/*
 * Android screen for creating or editing one year record, with a name field and an Active/Inactive
 * status picker. onCreate reads the static ApiEndpoints.masterFormMode to set the titles and
 * choose which save task runs, and only the exact value "edit" also starts FetchYearTask to fill
 * the form from the server using the static selectedYearId. The save button copies the field text
 * into yearName and status on the UI thread. AddYearTask or UpdateYearTask then posts those values
 * from a background thread and leaves the raw reply in the shared responseBody field for
 * onPostExecute to parse. A reply whose success value is "True" shows a message and leaves through
 * onBackPressed, which opens add_year_activity and finishes this screen.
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
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import unnamed.MessageHelper;
import okhttp3.ResponseBody;
import unnamed.StatusItem;
import unnamed.StringMatcher;

/**
 * Screen that adds or edits one year record. The mode comes from ApiEndpoints.masterFormMode: "add"
 * saves a new record, and any other value uses the edit titles and the update call.
 */
public class add_edit_year_activity extends Activity
{
    /**
     * Replaced by a new client at the start of each add or update task.
     */
    public OkHttpClient apiClient;
    public StatusAdapter statusAdapter;
    /**
     * Written by AddYearTask and UpdateYearTask on their background thread and read in their
     * onPostExecute; null means no reply text was obtained.
     */
    public String responseBody;

    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;
    public ListView statusList;
    public RelativeLayout showStatusLayout;
    public ImageView dontClickStatus;
    public TextView statusText, addButton,titleText,yearNameText;
    public TextView cancelStatusButton, doneStatusButton;
    public ImageView backButton;
    public MessageHelper messageHelper;

    public ArrayList<StatusItem> statusItems = new ArrayList<>();
    public ArrayList<String> statusNames = new ArrayList<String>();
    /**
     * Static and never assigned in this class, so it must be set before this screen opens in edit
     * mode; FetchYearTask puts it in the query string and UpdateYearTask posts it as Id.
     */
    public static String selectedYearId = "";
    /**
     * Both hold the values last read from the form or from the fetched record, and these are what
     * the add and update tasks post.
     */
    public String status = "";public String yearName ="";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_year_activity);
        AppController.hideActionBar(getThisActivity());

        messageHelper = new MessageHelper(getThisActivity());
        progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
        // The progress overlay starts hidden, is shown just before each network task, and is
        // hidden again first thing in each onPostExecute.
        progressLayout.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView)findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        statusList = (ListView) findViewById(R.id.list_status);
        showStatusLayout = (RelativeLayout) findViewById(R.id.show_status);
        showStatusLayout.setVisibility(View.GONE);
        dontClickStatus = (ImageView) findViewById(R.id.dontclick_status);
        cancelStatusButton = (TextView) findViewById(R.id.btn_cancelstatus);
        doneStatusButton = (TextView) findViewById(R.id.btn_donestatus);
        // The done button stays hidden because picking a row in the list is what commits a status
        // choice.
        doneStatusButton.setVisibility(View.GONE);
        statusText = (TextView) findViewById(R.id.txt_status);
        // Default status for a new record; in edit mode the fetched Status replaces it.
        statusText.setText("Active");
        addButton = (TextView) findViewById(R.id.btn_add_company);
        titleText = (TextView) findViewById(R.id.txt_title);
        yearNameText = (TextView) findViewById(R.id.txt_car_name);
        RelativeLayout btnStatus = (RelativeLayout) findViewById(R.id.btn_status);
        backButton = (ImageView) findViewById(R.id.img_back);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Any mode other than "add" gets the edit titles, and the save button then runs the update
        // call.
        if(ApiEndpoints.masterFormMode.equals("add"))
        {
            titleText.setText("Add Year");
            addButton.setText("Save Year");
        }
        else {
            titleText.setText("Edit Year");
            addButton.setText("Update Year");
        }

        // Swallows clicks on the overlay behind the status list
        dontClickStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Closes the picker overlay without changing the status text.
        cancelStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusLayout.setVisibility(View.GONE);
            }
        });
        // Opens the picker overlay; a row click in StatusAdapter closes it again.
        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusLayout.setVisibility(View.VISIBLE);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are captured here on the UI thread because the tasks read these fields
                // from their background thread.
                status = StringMatcher.readText(statusText);
                yearName = StringMatcher.readText(yearNameText);
                // Rejects an empty name and the literal text "null"; both later branches run only
                // when a name is present.
                if(yearName.equals("") || yearName.equals("null") || yearName.equals(null))
                {
                    messageHelper.showMessage(getThisActivity(),"Year name is required.");
                }
                else if(ApiEndpoints.masterFormMode.equals("add"))
                {
                    // Network availability is checked before each task so an offline device gets a
                    // message instead of a request.
                    boolean isconnected = AppController.isNetworkAvailable(getThisActivity());
                    if (isconnected) {
                        progressLayout.setVisibility(View.VISIBLE);
                        new AddYearTask().execute();
                    } else {
                        messageHelper.showMessage(getThisActivity(), "Check your internet connection!");
                    }
                }
                else {
                    boolean isconnected = AppController.isNetworkAvailable(getThisActivity());
                    if (isconnected) {
                        progressLayout.setVisibility(View.VISIBLE);
                        new UpdateYearTask().execute();
                    } else {
                        messageHelper.showMessage(getThisActivity(), "Check your internet connection!");
                    }
                }
            }
        });

        statusNames.clear();
        statusItems.clear();
        // The picker offers exactly these two names, each wrapped in a StatusItem in the same
        // order.
        statusNames.add("Active");
        statusNames.add("Inactive");

        for (int i = 0; i < statusNames.size(); i++) {
            StatusItem item = new StatusItem();
            item.text = statusNames.get(i);
            statusItems.add(item);
        }

        // Always true here, since two items were just added.
        if (statusItems.size() > 0) {
            statusAdapter = new StatusAdapter(getThisActivity(),statusItems);
            statusList.setAdapter(statusAdapter);

        }

        Log.e("add_edit_screen", "" + ApiEndpoints.masterFormMode);
        // Only the exact value "edit" loads the existing record; a mode that is neither "add" nor
        // "edit" shows the edit titles and posts an update without prefilling the form.
        if(ApiEndpoints.masterFormMode.equals("edit"))
        {
            boolean isconnected = AppController.isNetworkAvailable(getThisActivity());
            if (isconnected) {
                progressLayout.setVisibility(View.VISIBLE);
                // Runs after the adapter is set, so the fetched Status only replaces statusText
                // and leaves the picker list unchanged.
                new FetchYearTask().execute();
            } else {
                messageHelper.showMessage(getThisActivity(), "Check your internet connection!");
            }
        }

    }


    /**
     * Loads the record for editing with a GET. The body comes back with a newline after each line,
     * or null on any exception. On null the form keeps its defaults and a failure message is
     * shown.
     */
    public class FetchYearTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... params) {
            try {

                // The id is appended to the query string as-is, without URL encoding.
                String URLwithparams = ApiEndpoints.editYearmasterUrl+ "?id="+selectedYearId;

                Log.e("EditYearmaster", "" + URLwithparams);

                /*create java.net.URL object */
                URL url = new URL(URLwithparams);

                /* get HttpURLConnection object by openConnection() method  */
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                try {
                    BufferedReader in;
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips line breaks, so one is re-added per line; JSONObject
                        // ignores that whitespace when parsing.
                        sb.append(line).append("\n");
                    }
                    in.close();
                    return sb.toString();
                }
                finally {
                    // Runs even when reading throws, so the connection is released before the
                    // outer catch returns null.
                    connection.disconnect();
                }
            } catch (Exception e) {
                // Any failure ends here and yields null, including an HTTP error status that makes
                // getInputStream throw.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }
        @Override
        public void onPostExecute(String result)
        {
            /* Checking whether valid data is fetched from server or not. */
            progressLayout.setVisibility(View.GONE);
            if (result != null)
            {
                try {

                    JSONObject objectResultData = new JSONObject(result);

                    String success= objectResultData.getString("success");
                    // Only the exact string "True" counts as success; any other value takes the
                    // error branch, which expects an Error key.
                    if(success.equals("True"))
                    {
                        // The record sits under updatemodel; its Year and Status values overwrite
                        // both the fields and the form, so a later update posts them unless the
                        // user edits them.
                        JSONObject modelObject = objectResultData.getJSONObject("updatemodel");
                        yearName =modelObject.getString("Year");
                        status = modelObject.getString("Status");

                        yearNameText.setText(yearName);
                        statusText.setText(status);
                    }
                    else {
                        String errorMsg= objectResultData.getString("Error");
                        messageHelper.showMessage(getThisActivity(),errorMsg);
                    }

                } catch (JSONException e) {
                    // A malformed reply or a missing key only prints the stack trace; the form
                    // keeps its defaults and no message appears.
                    e.printStackTrace();
                }
            }
            else {
                messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }
        }
    }


    /**
     * Posts Year, Id and Status to the edit endpoint. The return value is always "done". The
     * outcome travels in responseBody, which is cleared first and left null when any step fails.
     */
    public class UpdateYearTask extends AsyncTask<String, Integer, String> {
        public String doInBackground(String... urls) {
            // Cleared first so a reply from an earlier run cannot be read as this one's.
            responseBody = null;

            apiClient = new OkHttpClient();

            FormBody.Builder requestBuilder = new FormBody.Builder();
            // Sent as form fields; Id tells the server which record to change.
            requestBuilder.add("Year", yearName);
            requestBuilder.add("Id", selectedYearId);
            requestBuilder.add("Status",status);
            FormBody formBody = requestBuilder.build();

            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.editYearmasterUrl);
            builder.method("POST", formBody);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = builder.build();

            Response response = null;

            try {
                // A blocking call, which is allowed here because doInBackground runs off the UI
                // thread.
                response = apiClient.newCall(request).execute();

            } catch (Exception e) {

                e.printStackTrace();
                // Every exit returns "done"; the only sign of failure is that responseBody stays
                // null.
                return "done";
            }

            ResponseBody body = null;
            try {
                body = response.body();
            } catch (Exception e) {
                e.printStackTrace();
                return "done";
            }
            try {
                // The HTTP status code is not checked, so any body the server returns is passed to
                // the JSON parse in onPostExecute.
                responseBody = body.string();
            } catch (Exception e) {
                e.printStackTrace();
                return "done";
            }
            return "done";
        }

        public void onPostExecute(String result)
        {
            progressLayout.setVisibility(View.GONE);
            Log.e("Color", "" + responseBody);
            // No reply text, or one that does not parse, shows a failure message.
            if(responseBody!=null) {
                try {
                    JSONObject objectResultData = new JSONObject(responseBody);
                    String success = objectResultData.getString("success");
                    // Uses the same success test as the fetch; on success the screen closes
                    // through onBackPressed.
                    if (success.equals("True")) {
                        messageHelper.showMessage(getThisActivity(), "Year updated successfully!");
                        onBackPressed();
                    } else {

                        String errorMsg = objectResultData.getString("Error");
                        messageHelper.showMessage(getThisActivity(), errorMsg);
                    }

                } catch (Exception ex) {
                    // A body that is not JSON, or that lacks success or Error, lands here.
                    messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
                }
            } else {
                messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }

            }
    }


    /**
     * Posts Year and Status to the add endpoint.
     */
    public class AddYearTask extends AsyncTask<String, Integer, String>
    {
        public String doInBackground(String... urls) {
            responseBody = null;

            apiClient = new OkHttpClient();

            // Unlike the update, no Id is posted; only the name and status go to the add endpoint.
            FormBody formBody = new FormBody.Builder().add("Year", yearName)
                    .add("Status", status).build();

            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.addYearmasterUrl);
            builder.method("POST", formBody);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = builder.build();

            Response response = null;

            try {
                response = apiClient.newCall(request).execute();

            } catch (Exception e) {

                e.printStackTrace();
                return "done";
            }

            ResponseBody body = null;
            try {
                body = response.body();
            } catch (Exception e) {
                e.printStackTrace();
                return "done";
            }
            try {
                responseBody = body.string();
            } catch (Exception e) {
                e.printStackTrace();
                return "done";
            }
            // onPostExecute reads the outcome only from responseBody, so this constant return
            // carries no information.
            return "done";
        }

        public void onPostExecute(String result)
        {
            progressLayout.setVisibility(View.GONE);
            Log.e("Color", "" + responseBody);
            if(responseBody!=null) {
                try {
                    JSONObject objectResultData = new JSONObject(responseBody);
                    String success = objectResultData.getString("success");
                    if (success.equals("True")) {
                        messageHelper.showMessage(getThisActivity(), "Year added successfully!");
                        // After success the screen returns to add_year_activity; on failure the
                        // form stays open with its values so the user can try again.
                        onBackPressed();
                    } else {

                        String errorMsg = objectResultData.getString("Error");
                        messageHelper.showMessage(getThisActivity(), errorMsg);
                    }

                } catch (Exception ex) {
                    messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
                }
            } else {
                messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }
        }
    }


    /**
     * Adapter for the status list; a row click writes the chosen name into statusText and closes
     * the overlay.
     */
    public class StatusAdapter extends ArrayAdapter
    {
        public Context context;
        public TextView nameView;
        public ArrayList<StatusItem> items =	new ArrayList<StatusItem>();
        public ArrayList<StatusItem> allItems;

        public StatusAdapter(Context context, ArrayList<StatusItem> sitems)
        {
            super(context, R.layout.status_adptr, sitems);
            this.context = context;
            // items is the same list object the activity passed in, so clear() below also empties
            // the activity's statusItems.
            items = sitems;
            allItems = new ArrayList<>();
            // allItems is a separate list filled with the entries present at construction.
            allItems.addAll(items);
        }

        @Override
        public void clear() {
            // Only items is emptied; allItems keeps its entries.
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int index)
        {
            return items.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View listItem = inflater.inflate(R.layout.status_adptr, null);
            // The field is overwritten by each call, so it points to the view of the last row
            // built.
            nameView = (TextView) listItem.findViewById(R.id.txt_companyname);

            // Declared final so the click listener below can capture this row's item.
            final StatusItem statusItem = items.get(position);
            nameView.setText(statusItem.text);

            listItem.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    statusText.setText(statusItem.text);
                    showStatusLayout.setVisibility(View.GONE);
                }
            });

            return listItem;
        }

    }

    /**
     * Lets anonymous listeners and inner tasks pass the activity where a plain this would refer to
     * the listener or task.
     */
    public Activity getThisActivity() {
        return this;
    }

    @Override
    public void onBackPressed(){
        // The back key, the back arrow and each successful save all come here; the list screen is
        // started as a new activity before this one finishes.
        Intent intent = new Intent(getThisActivity(), add_year_activity.class);
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }
}
