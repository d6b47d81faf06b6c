/*
 * Builds a form for picking a company, a car of that company, a status and a version name, then
 * posts it as a new or changed version. onCreate wires three popup lists and starts
 * FetchCompaniesTask, plus FetchVersionTask in edit mode. Picking a company starts FetchCarsTask,
 * which builds its URL from the static companyId. The row taps, the fetch tasks and the submit
 * handler all read and write the static ids. Submit checks those ids and the version name, then
 * runs AddVersionTask or UpdateVersionTask, which reports its reply through the shared
 * responseBody field and, on success, returns to add_version_activity.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ApiEndpoints;
import unnamed.CarItem;
import unnamed.MessageHelper;
import unnamed.StatusItem;
import unnamed.StringMatcher;

/**
 * Screen for adding or editing one car version. ApiEndpoints.masterFormMode picks the mode. The title
 * tests for "edit" and submit tests for "add", so a value that is neither shows the add labels but
 * sends an update.
 */
public class add_edit_verson_activity extends Activity {
    public TextView titleView;
    public ImageView backButton;

    /**
     * Working copies of the form values: submit refills them from the views, and FetchVersionTask
     * fills them from the server. versionName starts null until one of those runs.
     */
    public String status = "", companyName = "", carName = "", versionName;
    public TextView statusView, companyNameView, carNameView, versionNameView, submitButton;
    /**
     * Animated spinner shown inside progressLayout while any request runs.
     */
    public AnimatedGifImageView progressGif;

    /**
     * progressLayout is one overlay that every task shows before starting and hides in its
     * onPostExecute. The three popups start hidden and open when their matching text view is
     * tapped.
     */
    public RelativeLayout progressLayout, statusPopup, companyPopup, carPopup;
    public ImageView statusPopupTouchBlocker, companyPopupTouchBlocker, carPopupTouchBlocker;
    public TextView statusCancelButton, statusDoneButton, companyCancelButton, companyDoneButton, carCancelButton, carDoneButton;
    public ListView statusList, companyList, carList;
    public StatusAdapter statusAdapter;
    public CompanyAdapter companyAdapter;
    public CarAdapter carAdapter;
    /**
     * statusLabels holds the fixed status texts, and statusItems wraps each one for StatusAdapter.
     */
    public ArrayList<StatusItem> statusItems = new ArrayList<StatusItem>();
    public ArrayList<String> statusLabels = new ArrayList<String>();

    /**
     * Both lists are handed to their adapters by reference, and each fetch clears and refills them
     * in place.
     */
    public ArrayList<CarItem> companyItems = new ArrayList<CarItem>();
    public ArrayList<CarItem> carItems = new ArrayList<CarItem>();

    public MessageHelper dialogs;
    /**
     * A new client is created in each submit task's background step.
     */
    public OkHttpClient apiClient;
    /**
     * Written by the submit tasks on their background thread and read in their onPostExecute. Each
     * task resets it to null first, so null means this request got no body.
     */
    public String responseBody;
    // Selected ids, shared with the screens that open this one
    public static String companyId = "", carId = "", versionId = "";

    /**
     * Used by the hardware back key, the back arrow and both successful submits, so each of those
     * ends on add_version_activity.
     */
    @Override
    public void onBackPressed()
    {
        // Starts the list screen explicitly with a slide-in animation, then finishes this one so
        // it is not left on the stack.
        startActivity(new Intent(getActivity(), add_version_activity.class));
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_version_activity);
        AppController.hideActionBar(getActivity());

        // One helper is shared by every validation, network and server message on this screen.
        dialogs = new MessageHelper(getActivity());
        progressLayout = (RelativeLayout)findViewById(R.id.spn_progress);
        // Hidden at first; the startup fetches below make it visible again.
        progressLayout.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView)findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.txt_title);
        submitButton = (TextView) findViewById(R.id.btn_add_company);
        // The labels are set once here. The submit handler below makes its own separate test of
        // the same flag.
        if (ApiEndpoints.masterFormMode.equals("edit")) {
            titleView.setText("Edit Version");
            submitButton.setText("Update Version");
        }
        else
        {
            titleView.setText("Add Version");
            submitButton.setText("Save Version");
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current texts at tap time, so choices made in the popups and typing in
                // the version field are both picked up.
                status = StringMatcher.readText(statusView);
                companyName = StringMatcher.readText(companyNameView);
                carName = StringMatcher.readText(carNameView);
                versionName = StringMatcher.readText(versionNameView);
                // Validation uses the stored ids rather than the displayed names. A company or car
                // counts as chosen only once a row tap or a fetch task has stored its id. The
                // literal "null" also catches an id stored as that text.
                if (companyId.equals("") || companyId.equals("null") || companyId.equals(null)) {
                    dialogs.showMessage(getActivity(), "Company name is required.");
                }
                else if (carId.equals("") || carId.equals("null") || carId.equals(null))
                {
                    dialogs.showMessage(getActivity(), "Car name is required.");
                }
                else if (versionName.equals("") || versionName.equals("null") || versionName.equals(null))
                {
                    dialogs.showMessage(getActivity(), "Version name is required.");
                }
                else
                {
                    if (ApiEndpoints.masterFormMode.equals("add")) {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            // Shown before the task starts; the task's onPostExecute hides it on
                            // every outcome.
                            progressLayout.setVisibility(View.VISIBLE);
                            new AddVersionTask().execute();
                        } else {
                            dialogs.showMessage(getActivity(), "Check your internet connection!");
                        }
                    }
                    else
                    {
                        if (AppController.isNetworkAvailable(getActivity())) {
                            progressLayout.setVisibility(View.VISIBLE);
                            new UpdateVersionTask().execute();
                        } else {
                            dialogs.showMessage(getActivity(), "Check your internet connection!");
                        }
                    }
                }
            }
        });

        statusList = (ListView)findViewById(R.id.list_status);
        statusPopup = (RelativeLayout) findViewById(R.id.show_status);
        statusPopup.setVisibility(View.GONE);
        statusPopupTouchBlocker = (ImageView) findViewById(R.id.dontclick_status);
        statusCancelButton = (TextView) findViewById(R.id.btn_cancelstatus);
        statusDoneButton = (TextView) findViewById(R.id.btn_donestatus);
        // The Done button stays hidden because tapping a row already applies the choice and closes
        // the popup.
        statusDoneButton.setVisibility(View.GONE);
        statusView = (TextView) findViewById(R.id.txt_status);
        // New versions default to Active. In edit mode FetchVersionTask overwrites this with the
        // stored status.
        statusView.setText("Active");
        // Swallows taps so they don't reach the views behind the popup
        statusPopupTouchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Closes the popup and leaves the current status unchanged.
        statusCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusPopup.setVisibility(View.GONE);
            }
        });
        // Opens the status list over the form; the touch blocker behind it keeps the form from
        // reacting.
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusPopup.setVisibility(View.VISIBLE);
            }
        });

        companyNameView = (TextView) findViewById(R.id.txt_companyname);
        companyList = (ListView)findViewById(R.id.list_carcompany);
        companyPopup = (RelativeLayout) findViewById(R.id.show_compnay);
        companyPopup.setVisibility(View.GONE);
        companyPopupTouchBlocker = (ImageView) findViewById(R.id.dontclick_compnay);
        companyCancelButton = (TextView) findViewById(R.id.btn_cancel);
        companyDoneButton = (TextView) findViewById(R.id.btn_done);
        // Hidden like the status Done button: a company row tap commits the choice itself.
        companyDoneButton.setVisibility(View.GONE);
        companyPopupTouchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        companyCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling keeps the previous companyId and does not reload the cars.
                companyPopup.setVisibility(View.GONE);
            }
        });
        companyNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyPopup.setVisibility(View.VISIBLE);
            }
        });

        // The version name view is the only field filled by typing; the others are set from list
        // rows or server data.
        carNameView = (TextView) findViewById(R.id.txt_carname);
        versionNameView = (TextView) findViewById(R.id.txt_versionname);
        carList = (ListView)findViewById(R.id.list_carname);
        carPopup = (RelativeLayout) findViewById(R.id.show_carname);
        carPopup.setVisibility(View.GONE);
        carPopupTouchBlocker = (ImageView) findViewById(R.id.dontclick_carname);
        carCancelButton = (TextView) findViewById(R.id.btn_cancelcarname);
        carDoneButton = (TextView) findViewById(R.id.btn_donecarname);
        // A car row tap stores the id and closes the popup, so no Done step is needed.
        carDoneButton.setVisibility(View.GONE);
        carPopupTouchBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        carCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carPopup.setVisibility(View.GONE);
            }
        });
        // Opens whatever car list the latest FetchCarsTask produced, which may belong to the
        // previous company while a new fetch is running.
        carNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carPopup.setVisibility(View.VISIBLE);
            }
        });

        // Cleared first so that recreating the activity does not duplicate the two labels in the
        // lists.
        statusLabels.clear();
        statusItems.clear();
        statusLabels.add("Active");
        statusLabels.add("Inactive");
        for (int i = 0; i < statusLabels.size(); i++) {
            StatusItem item = new StatusItem();
            item.label = statusLabels.get(i);
            statusItems.add(item);
        }
        // With the two fixed labels above, this check passes and the status list always gets its
        // adapter.
        if(statusItems.size() > 0) {
            statusAdapter = new StatusAdapter(getActivity(), statusItems);
            statusList.setAdapter(statusAdapter);
        }

        // Companies are always loaded. In edit mode the version record is loaded too, and both
        // tasks share one progress overlay. FetchCarsTask reads the static companyId when its
        // background step runs, so in edit mode FetchVersionTask starts it once the version's
        // CompanyId is stored.
        if (AppController.isNetworkAvailable(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            new FetchCompaniesTask().execute();
            if (ApiEndpoints.masterFormMode.equals("edit")) {
                progressLayout.setVisibility(View.VISIBLE);
                new FetchVersionTask().execute();
            }
        } else {
            dialogs.showMessage(getActivity(), "Check your internet connection!");
        }
    }

    /**
     * Inner adapters and tasks call this to get this activity as their Context.
     */
    public Activity getActivity() {
        return add_edit_verson_activity.this;
    }

    /**
     * Shows the fixed status labels. Count and items come straight from the list passed in, which
     * is the activity's statusItems, so changing that list changes the rows.
     */
    public class StatusAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<StatusItem> statusItems = new ArrayList<StatusItem>();
        public ArrayList<StatusItem> filteredStatusItems;
        public TextView nameView;

        public StatusAdapter(Context context, ArrayList<StatusItem> statusItems) {
            super(context, R.layout.status_adptr, statusItems);
            this.context = context;
            this.statusItems = statusItems;
            filteredStatusItems = new ArrayList<>();
            // A separate copy of the starting items, made once at construction.
            filteredStatusItems.addAll(statusItems);

        }

        /**
         * Clears the shared list passed to the constructor, which is the activity's own
         * statusItems.
         */
        public void clear() {
            statusItems.clear();
        }

        @Override
        public int getCount() {
            return statusItems.size();
        }

        @Override
        public Object getItem(int position) {
            return statusItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Selection is done by the click listener attached in getView,
            // not by item id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.status_adptr, null);
            nameView = (TextView) rowView.findViewById(R.id.txt_companyname);
            final StatusItem item = statusItems.get(position);
            nameView.setText(item.label);
            // Tapping a row copies its label into statusView, which submit reads as the status to
            // send.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusView.setText(item.label);
                    statusPopup.setVisibility(View.GONE);
                }
            });
            return rowView;
        }

    }

    /**
     * Lists the companies from FetchCompaniesTask. Tapping a row selects that company and starts a
     * reload of its cars.
     */
    public class CompanyAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarItem> companyItems = new ArrayList<CarItem>();
        public ArrayList<CarItem> allCompanyItems;
        public TextView nameView;

        public CompanyAdapter(Context context, ArrayList<CarItem> items) {
            super(context, R.layout.company_adptr, items);
            this.context = context;
            this.companyItems = items;
            this.allCompanyItems = new ArrayList<>();
            // A copy of the starting companies is kept apart from the shared list that getCount
            // and getItem read.
            this.allCompanyItems.addAll(companyItems);

        }

        /**
         * Empties the activity's companyItems list, because the adapter holds that same list.
         */
        public void clear() {
            companyItems.clear();
        }

        @Override
        public int getCount() {
            return companyItems.size();
        }

        @Override
        public Object getItem(int position) {
            return companyItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Builds a fresh row for each position and shows only the company name.
            View rowView = inflater.inflate(R.layout.company_adptr, null);
            nameView = (TextView) rowView.findViewById(R.id.txt_companyname);
            final CarItem item = companyItems.get(position);
            nameView.setText(item.companyName);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    companyNameView.setText(item.companyName);
                    // Must be stored before FetchCarsTask starts, because its background step
                    // appends companyId to the request URL.
                    companyId = item.id;
                    companyPopup.setVisibility(View.GONE);
                    // The previous car belongs to the previous company, so carId and the car text
                    // are cleared until a car of this company is picked, or FetchCarsTask
                    // preselects one outside edit mode.
                    carId = "";
                    carNameView.setText("");
                    if (AppController.isNetworkAvailable(getActivity())) {
                        progressLayout.setVisibility(View.VISIBLE);
                        // Outside edit mode, this fetch preselects the first car of the new
                        // company. In edit mode carId stays empty until the user picks a car.
                        new FetchCarsTask().execute();
                    } else {
                        dialogs.showMessage(getActivity(), "Check your internet connection!");
                    }
                }
            });
            return rowView;
        }

    }

    /**
     * Lists the cars of the current company. Tapping a row stores that car's id for submit.
     */
    public class CarAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarItem> carItems = new ArrayList<CarItem>();
        public ArrayList<CarItem> allCarItems;
        public TextView nameView;

        public CarAdapter(Context context, ArrayList<CarItem> items) {
            super(context, R.layout.car_adptr, items);
            this.context = context;
            this.carItems = items;
            this.allCarItems = new ArrayList<>();
            // A copy made once at construction; the rows come from the shared carItems list.
            this.allCarItems.addAll(carItems);

        }

        /**
         * Empties the activity's carItems list, which this adapter shares.
         */
        public void clear() {
            carItems.clear();
        }

        @Override
        public int getCount() {
            return carItems.size();
        }

        @Override
        public Object getItem(int position) {
            return carItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.car_adptr, null);
            nameView = (TextView) rowView.findViewById(R.id.txt_companyname);
            final CarItem item = carItems.get(position);
            // Each row shows only the car name, even though CarItem also carries the company name
            // and status.
            nameView.setText(item.carName);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    carNameView.setText(item.carName);
                    // This id is what the submit tasks send under the form key CarName.
                    carId = item.id;
                    carPopup.setVisibility(View.GONE);
                }
            });
            return rowView;
        }

    }

    /**
     * Downloads the company list with a plain GET on a background thread. The JSON is parsed in
     * onPostExecute on the UI thread, where the views can be updated.
     */
    public class FetchCompaniesTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... urls) {
            try {
                // The URL takes no parameters; the same company list is fetched in both modes.
                String url = ApiEndpoints.allCompanyUrl;
                Log.e("Allcompany", ""+url);
                URL apiEndpoint = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) apiEndpoint.openConnection();
                try {
                    // Reads the whole body line by line and puts a newline back after each line,
                    // so the JSON text keeps its line breaks.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    // Runs after a successful read and after a read error alike, so the connection
                    // is released before the catch below turns the error into null.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // Null tells onPostExecute to hide the progress overlay and show a message.
                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // Hidden on any outcome, even while FetchVersionTask may still be running in edit
            // mode.
            progressLayout.setVisibility(View.GONE);
            if (response == null) {
                dialogs.showMessage(getActivity(), "Request failed, please try again.");
            } else {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only the exact string "True" counts as success. Any other value leaves the
                    // lists unchanged and shows no message.
                    if (jObj.getString("success").equals("True")) {
                        // Cleared before refilling, so a repeated load replaces the companies
                        // instead of adding duplicates.
                        companyItems.clear();
                        final JSONArray companies = jObj.getJSONArray("Allcompanylist");
                        // This test uses this screen's mode flag, masterFormMode. When it is not
                        // "edit", the first company is preselected. An empty array throws at index
                        // 0, which skips the car fetch and the list as well.
                        if(!ApiEndpoints.masterFormMode.equals("edit")) {
                            companyNameView.setText(companies.getJSONObject(0).getString("CompanyName"));
                            companyId = companies.getJSONObject(0).getString("Id");
                            carId = "";
                        }
                        // Runs before the company list is built, for the preselected company. In
                        // edit mode FetchVersionTask loads the cars of the version's company.
                        if (ApiEndpoints.masterFormMode.equals("edit")) {
                        } else if (AppController.isNetworkAvailable(getActivity())) {
                            new FetchCarsTask().execute();
                        } else {
                            dialogs.showMessage(getActivity(), "Check your internet connection!");
                        }
                        // Each entry needs Id, CompanyName and Status. A missing key throws, and
                        // the list stays partly filled without an adapter update.
                        for(int i = 0; i < companies.length(); i++) {
                            CarItem item = new CarItem();
                            item.id = companies.getJSONObject(i).getString("Id");
                            item.companyName = companies.getJSONObject(i).getString("CompanyName");
                            item.status = companies.getJSONObject(i).getString("Status");
                            companyItems.add(item);
                        }
                        // An empty array never reaches here in add mode, because the preselect
                        // step throws first. In edit mode an empty array leaves the previous
                        // adapter in place.
                        if(companyItems.size() > 0) {
                            companyAdapter = new CompanyAdapter(getActivity(), companyItems);
                            companyList.setAdapter(companyAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed. The overlay is already hidden and no message
                    // is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the cars of the company in the static companyId. It is started at load time in add
     * mode, by FetchVersionTask in edit mode, and by every company row tap.
     */
    public class FetchCarsTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... urls) {
            try {
                // companyId is appended directly to the base URL with no separator, so companyId
                // "7" gives the URL allCarinquiryUrl followed by 7. An empty id requests the bare
                // base URL.
                String url = ApiEndpoints.allCarinquiryUrl + companyId;
                Log.e("Allcar", ""+url);
                URL apiEndpoint = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) apiEndpoint.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    // The text goes to onPostExecute, and null there means the request failed.
                    return stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // Hidden here even though the company fetch may still be running and sharing the
            // overlay.
            progressLayout.setVisibility(View.GONE);
            if (response == null) {
                dialogs.showMessage(getActivity(), "Request failed, please try again.");
            } else {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("True")) {
                        // Cleared before parsing, so a failure further down leaves the shared list
                        // empty.
                        carItems.clear();
                        final JSONArray allCarLists = jObj.getJSONArray("Allcar_companywisebind");
                        // Outside edit mode the first car is preselected. In edit mode the car
                        // that FetchVersionTask stored, or the empty id set by a company tap, is
                        // kept. An empty array throws at index 0, so the list is cleared but not
                        // rebuilt.
                        if(!ApiEndpoints.masterFormMode.equals("edit")) {
                            carNameView.setText(allCarLists.getJSONObject(0).getString("CarName"));
                            carId = allCarLists.getJSONObject(0).getString("Id");
                        }
                        // Each car keeps its own id, company name, car name and status. Rows show
                        // only the car name.
                        for(int i = 0; i < allCarLists.length(); i++) {
                            CarItem item = new CarItem();
                            item.setId(allCarLists.getJSONObject(i).getString("Id"));
                            item.companyName = allCarLists.getJSONObject(i).getString("CompanyName");
                            item.carName = allCarLists.getJSONObject(i).getString("CarName");
                            item.status = allCarLists.getJSONObject(i).getString("Status");
                            carItems.add(item);
                        }
                        // A new adapter is created on each successful load and bound to the same
                        // shared carItems list.
                        if(carItems.size() > 0) {
                            carAdapter = new CarAdapter(getActivity(), carItems);
                            carList.setAdapter(carAdapter);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are only printed; no message reaches the user.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads one version by the static versionId, fills the form for editing and then loads the cars
     * of its company.
     */
    public class FetchVersionTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(Void... urls) {
            try {
                // The version is fetched from the same endpoint that UpdateVersionTask posts to,
                // here as a GET with versionId as the id query parameter.
                String url = ApiEndpoints.editVersionUrl + "?id=" + versionId;
                Log.e("Getversiondata", ""+url);
                URL apiEndpoint = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) apiEndpoint.openConnection();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // Returning null makes onPostExecute show the request-failed message.
                return null;
            }
        }

        @Override
        public void onPostExecute(String response) {
            // Hiding the overlay here can end the spinner while FetchCompaniesTask is still
            // loading.
            progressLayout.setVisibility(View.GONE);
            if (response == null) {
                dialogs.showMessage(getActivity(), "Request failed, please try again.");
            } else {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("success").equals("True")) {
                        // All six values come from the updatemodel object, and a missing key
                        // throws and skips the rest of this block. The ids go into the static
                        // fields and the names into the instance fields.
                        JSONObject editData = jObj.getJSONObject("updatemodel");
                        // Stored before the cars fetch below, because that fetch builds its URL
                        // from companyId.
                        companyId = editData.getString("CompanyId");
                        companyName = editData.getString("CompanyName");
                        carId = editData.getString("CarId");
                        carName = editData.getString("CarName");
                        versionName = editData.getString("Versionname");
                        status = editData.getString("Status");
                        companyNameView.setText(companyName);
                        carNameView.setText(carName);
                        versionNameView.setText(versionName);
                        // The stored status text is shown as is, and submit will post whatever
                        // text this view holds.
                        statusView.setText(status);
                        // Started only after companyId is set, so the car list belongs to the
                        // version's company. In edit mode this fetch keeps the stored carId rather
                        // than preselecting.
                        new FetchCarsTask().execute();
                    } else {
                        // When success is not "True", the server's Error text is shown to the
                        // user.
                        dialogs.showMessage(getActivity(), jObj.getString("Error"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the edited version to editVersionUrl. The form adds an Id field with the static
     * versionId, so the server knows which record to change.
     */
    public class UpdateVersionTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            // Reset so that a failed call leaves null, and onPostExecute then shows the failure
            // message instead of an earlier reply.
            responseBody = null;
            apiClient = new OkHttpClient();
            Log.e("Id", companyId + "CompanyName" + carId + "str_car_id" + versionName + "str_versionname"
                    + status + "str_status" + versionId);
            FormBody.Builder formBody = new FormBody.Builder();

            // The form keys CompanyName and CarName carry ids, not names. For example, companyId
            // "7" is sent as CompanyName=7.
            formBody.add("CompanyName", companyId);
            formBody.add("CarName", carId);
            formBody.add("Versionname", versionName);
            formBody.add("Status", status);
            formBody.add("Id", versionId);
            FormBody body = formBody.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.editVersionUrl);
            // Built with the encoded form body, so the request goes out as a POST.
            requestBuilder.method("POST", body);
            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = requestBuilder.build();
            Call call;
            try {
                // If the call cannot be created, the task returns with responseBody still null.
                call = apiClient.newCall(request);
            }
            catch (Exception ex) {

                ex.printStackTrace();
                return "done";
            }
            try {
                Response result = call.execute();
                // Any HTTP status whose body can be read is stored. Only exceptions, such as no
                // connection or an unreadable body, leave responseBody null.
                responseBody = result.body().string();
                return "done";
            } catch (Exception ex) {

                ex.printStackTrace();
                // The returned string is never checked; onPostExecute decides the outcome from
                // responseBody alone.
                return "done";
            }
        }

        @Override
        public void onPostExecute(String response) {
            // responseBody is null when this request failed; an earlier reply is not reused.
            progressLayout.setVisibility(View.GONE);
            Log.e("Editcompany", "" + responseBody);
            if (responseBody == null) {
                dialogs.showMessage(getActivity(), "Request failed, please try again.");
            } else {
                try {
                    JSONObject jObj = new JSONObject(responseBody);
                    // On success the message is shown and onBackPressed returns to
                    // add_version_activity.
                    if (jObj.getString("success").equals("True")) {
                        dialogs.showMessage(getActivity(), "Version updated successfully!");
                        onBackPressed();
                    } else {
                        dialogs.showMessage(getActivity(), jObj.getString("Error"));
                    }
                } catch (Exception e) {
                    // Catches bad JSON and a missing success or Error key, and reports both the
                    // same way as a failed request.
                    dialogs.showMessage(getActivity(), "Request failed, please try again.");
                }
            }
        }
    }

    /**
     * Posts a new version to addVersionUrl. It sends the same fields as UpdateVersionTask but has
     * no Id, so the server creates a record.
     */
    public class AddVersionTask extends AsyncTask<String, Void, String> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public String doInBackground(String... params) {
            // Cleared so that a failure in this run cannot be mistaken for an earlier reply.
            responseBody = null;
            apiClient = new OkHttpClient();
            Log.e("str_status", companyId + "CompanyName" + carId + "str_car_id" + versionName + "str_versionname" + status);
            FormBody.Builder formBody = new FormBody.Builder();

            // As in the update task, the ids chosen in the popups are sent under the name keys.
            formBody.add("CompanyName", companyId);
            formBody.add("CarName", carId);
            formBody.add("Versionname", versionName);
            formBody.add("Status", status);
            FormBody body = formBody.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.addVersionUrl);
            requestBuilder.method("POST", body);
            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = requestBuilder.build();
            Call call;
            try {
                // The request is built the same way as in UpdateVersionTask, and a failure here
                // also leaves responseBody null.
                call = apiClient.newCall(request);
            }
            catch (Exception ex) {

                ex.printStackTrace();
                return "done";
            }
            try {
                Response result = call.execute();
                // The body is kept whatever the HTTP status; success is judged later from the JSON
                // success field.
                responseBody = result.body().string();
                return "done";
            } catch (Exception ex) {

                ex.printStackTrace();
                return "done";
            }
        }

        @Override
        public void onPostExecute(String response) {
            // The result is read from the shared responseBody field, which a failed call leaves
            // null.
            progressLayout.setVisibility(View.GONE);
            Log.e("Addcompany", "" + responseBody);
            if (responseBody == null) {
                dialogs.showMessage(getActivity(), "Request failed, please try again.");
            } else {
                try {
                    JSONObject jObj = new JSONObject(responseBody);
                    // The reply must have success equal to "True"; otherwise the server's Error
                    // text is shown and the form stays open for changes.
                    if (jObj.getString("success").equals("True")) {
                        dialogs.showMessage(getActivity(), "Version added successfully!");
                        onBackPressed();
                    } else {
                        dialogs.showMessage(getActivity(), jObj.getString("Error"));
                    }
                } catch (Exception e) {
                    // Unparseable replies get the same generic message as a request that never
                    // completed.
                    dialogs.showMessage(getActivity(), "Request failed, please try again.");
                }
            }
        }
    }

}
