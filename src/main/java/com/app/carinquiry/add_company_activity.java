/*
 * Shows the list of car companies fetched from the server and lets the user filter it by name,
 * delete an entry after confirming, or open another screen to add or edit one. onCreate wires the
 * views and starts LoadCompaniesTask, whose onPostExecute parses the JSON reply into the shared
 * companies list and attaches a new CompanyAdapter. Each row's delete button stores that row's id
 * in selectedCompanyId and runs DeleteCompanyTask, which on success clears the search box and
 * reloads the list. Both tasks fetch on a background thread and touch views only in onPostExecute
 * on the UI thread.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoints;
import unnamed.CarItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class add_company_activity extends Activity {

    /**
     * The same list object is handed to each CompanyAdapter as its filteredCompanies, so search
     * filtering and companies.clear() in LoadCompaniesTask both change what this field holds.
     */
    public ArrayList<CarItem> companies = new ArrayList<>();
    public CompanyAdapter adapter;
    public MessageHelper toaster;
    public ListView listView;
    public ImageView backButton;
    public EditText searchEdit;
    /**
     * Set from the confirmed row just before DeleteCompanyTask runs, which appends it to the
     * delete URL; it keeps the last deleted id afterwards.
     */
    public String selectedCompanyId = "";
    public TextView addButton, errorMessage;
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressView;

    /**
     * Returns the outer activity so code inside the inner task, adapter and listener classes can
     * pass it as a Context, where this would name the inner object.
     */
    public Activity getActivity() {
        return add_company_activity.this;
    }

    //This is the subclass for delete company
    public class DeleteCompanyTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }

        /**
         * Sends a GET to the delete URL with the id appended and returns the whole reply body, or
         * null when any step throws; onPostExecute then receives that string on the UI thread.
         */
        @Override
        public String doInBackground(Void... params) {
            try {
                // Defined URL  where to send data
                String currentUrl = ApiEndpoints.deleteCompanyUrl + selectedCompanyId;
                Log.e("Deletecompany", "" + currentUrl);
                URL url = new URL(currentUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                    // getInputStream also throws for a response code of 400 or above, so such
                    // replies land in the catch below and give null as well.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    // Read Server Response
                    while ((line = bufferedReader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                    }
                    bufferedReader.close();
                    // Each line gets a trailing newline, so a reply of lines a and b becomes
                    // "a\nb\n"; JSONObject parsing ignores that whitespace.
                    return sb.toString();
                } finally {
                    // Runs after the return value has been built, so the connection is released
                    // whether the read succeeds or throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any network or read failure returns null, for which onPostExecute shows a
                // message.
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String json) {
            //Hiding the progress dialog after all task complete.
            progressLayout.setVisibility(View.GONE);
            // A body that is not a JSON object, or lacks success, throws JSONException, which is
            // only printed, so the user sees no message.
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.e("Delete Company", "" + jsonObject);
                    // The match is exact and case sensitive: "True" counts as success, while
                    // "true" or a boolean true goes to the error branch.
                    if (jsonObject.getString("success").equals("True")) {
                        toaster.showMessage(getActivity(), "Company deleted successfully.");

                        // If the box held text, clearing it fires the search watcher, which
                        // refills the current adapter from its snapshot before the reload below
                        // replaces the list.
                        searchEdit.setText("");
                        // The reload runs without showing progressLayout again, since it was
                        // hidden at the top of this method.
                        if (AppController.isNetworkAvailable(getActivity())) {
                            LoadCompaniesTask loadCompaniesTask = new LoadCompaniesTask();
                            loadCompaniesTask.execute();
                        } else {
                            toaster.showMessage(getActivity(), "Check your internet connection!");
                        }
                    } else {
                        // If the failure reply has no Error field, getString throws and the catch
                        // only prints it, so no message appears.
                        String errorStr = jsonObject.getString("Error");
                        toaster.showMessage(getActivity(), errorStr);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                toaster.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    //This is the subclass for load companies
    public class LoadCompaniesTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }

        /**
         * Fetches the full company list with a GET and returns the body as text, or null when any
         * step throws; reading and disconnecting work as in DeleteCompanyTask.
         */
        @Override
        public String doInBackground(Void... params) {
            try {
                // Defined URL  where to send data
                String currentUrl = ApiEndpoints.allCompanyUrl;
                Log.e("Allcompany", "" + currentUrl);
                URL url = new URL(currentUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                StringBuilder sb = new StringBuilder();
                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line = null;
                    // Read Server Response
                    while ((line = bufferedReader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line).append("\n");
                    }
                    bufferedReader.close();
                    return sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
        }

        @Override
        public void onPostExecute(String json) {
            //Hiding the progress dialog after all task complete.
            progressLayout.setVisibility(View.GONE);
            if (json != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getString("success").equals("True")) {
                        // Clearing here also empties the current adapter's filteredCompanies,
                        // since both refer to this list; the loop then refills it in reply order.
                        companies.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("Allcompanylist");
                        // Fields are read by exact, case-sensitive key, and each getJSONObject(i)
                        // call looks the element up in the array again.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CarItem companyItem = new CarItem();
                            companyItem.id = jsonArray.getJSONObject(i).getString("Id");
                            companyItem.companyName = jsonArray.getJSONObject(i).getString("CompanyName");
                            companyItem.status = jsonArray.getJSONObject(i).getString("Status");
                            // The value is discarded, but getString throws if "Rand" is missing.
                            // That stops parsing and leaves companies partly filled with the old
                            // adapter still attached, which is then told.
                            jsonArray.getJSONObject(i).getString("Rand");
                            companyItem.image = jsonArray.getJSONObject(i).getString("Image");
                            companies.add(companyItem);
                        }
                        // For example, a reply with three entries builds an adapter of count 3 and
                        // hides the error text; an empty Allcompanylist shows errorMessage instead
                        // and leaves any previous adapter attached but hidden.
                        if (companies.size() > 0) {
                            errorMessage.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // A fresh adapter is built on each load so that its allCompanies
                            // snapshot, taken in the constructor, matches the list just parsed.
                            adapter = new CompanyAdapter(getActivity(), companies);
                            listView.setAdapter(adapter);
                        } else {
                            errorMessage.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    } else {
                        // A reply whose success is not "True" shows the error text. A null reply
                        // (any exception in doInBackground) leaves the list as it was and shows a
                        // message.
                        errorMessage.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // adapter is still null when the first load fails, so the notify is skipped
                    // then.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    toaster.showMessage(getActivity(), "Request failed, please try again.");
                }
            } else {
                toaster.showMessage(getActivity(), "Request failed, please try again.");
            }
        }
    }

    //This is the subclass for company adapter
    public class CompanyAdapter extends ArrayAdapter {

        /**
         * These view fields are overwritten by every getView call; the click listeners capture
         * their own row's CarItem, so they do not depend on which row wrote these last.
         */
        public TextView companyName;
        public TextView status;
        public ImageView logo;
        public RelativeLayout editButton;
        public RelativeLayout deleteButton;
        public Context context;
        /**
         * Replaced in the constructor by the passed list itself, not a copy, so it aliases the
         * activity's companies.
         */
        public ArrayList<CarItem> filteredCompanies = new ArrayList<>();
        public ArrayList<CarItem> allCompanies; //The full list of companies

        /**
         * The base ArrayAdapter is given the same list, but getCount, getItem and getView read
         * filteredCompanies directly.
         */
        public CompanyAdapter(Context context, ArrayList<CarItem> resultList) {
            super(context, R.layout.add_company_adptr, resultList);
            this.context = context;
            filteredCompanies = resultList;
            // allCompanies is a copy taken once here, so later changes to the shared list do not
            // reach it; the search watcher rebuilds filteredCompanies from it.
            allCompanies = new ArrayList<>();
            allCompanies.addAll(filteredCompanies);
        }

        /**
         * Because filteredCompanies is the activity's companies list, this also empties that list,
         * and unlike ArrayAdapter's own clear it does not notify the ListView.
         */
        @Override
        public void clear() { //Empties only the shown list
            filteredCompanies.clear();
        }

        @Override
        public int getCount() {
            return filteredCompanies.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredCompanies.get(i);
        }

        /**
         * Every row reports id 0, so rows are told apart only by position through getItem.
         */
        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on each call and ignores the recycled view passed in, then fills the
         * text, logo and both button listeners from the CarItem at position i of the filtered
         * list.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.add_company_adptr, null);
            companyName = (TextView) view.findViewById(R.id.txt_company_name);
            status = (TextView) view.findViewById(R.id.txt_status);
            logo = (ImageView) view.findViewById(R.id.img_logo);
            editButton = (RelativeLayout) view.findViewById(R.id.btn_edit);
            deleteButton = (RelativeLayout) view.findViewById(R.id.btn_delete);
            final CarItem companyItem = filteredCompanies.get(i);
            companyName.setText(companyItem.companyName);
            status.setText(companyItem.status);
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheInMemory(true);
            optionsBuilder.cacheOnDisk(true);
            DisplayImageOptions options = optionsBuilder.build();
            // The image loader is set up inside each getView with memory and disk caching, and the
            // same options go to displayImage, which loads companyItem.image into the logo
            // asynchronously.
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
            configBuilder.defaultDisplayImageOptions(options);
            ImageLoaderConfiguration config = configBuilder.build();
            ImageLoader.getInstance().init(config);
            ImageLoader.getInstance().displayImage(companyItem.image, logo, options);

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id and the mode are passed to the edit screen through static fields
                    // rather than Intent extras, and both are set before startActivity.
                    add_edit_company_activity.companyId = companyItem.id;
                    ApiEndpoints.masterFormMode = "edit";
                    Intent intentEdit = new Intent(getActivity(), add_edit_company_activity.class);
                    startActivity(intentEdit);
                    overridePendingTransition(R.animator.rightin, R.animator.rightout);
                    finish();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The network is checked before asking, so no dialog appears when offline.
                    AppController.hideKeyboard(view);
                    if (AppController.isNetworkAvailable(getActivity())) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle(R.string.app_name);
                        alertDialog.setMessage("Do you want to delete this company?");
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The id is stored on the activity only after Yes, so choosing No
                                // leaves selectedCompanyId unchanged.
                                selectedCompanyId = companyItem.id;
                                // Shown here and hidden at the top of DeleteCompanyTask's
                                // onPostExecute, whatever the result.
                                progressLayout.setVisibility(View.VISIBLE);
                                DeleteCompanyTask deleteCompanyTask = new DeleteCompanyTask();
                                deleteCompanyTask.execute();
                            }
                        });
                        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.create().show();
                    } else {
                        toaster.showMessage(getActivity(), "Check your internet connection!");
                    }
                }
            });
            return view;
        }
    }

    /**
     * Opens Dashboard and finishes this activity; the back arrow set up in onCreate routes here
     * too, so both leave the same way.
     */
    public void onBackPressed() {
        Intent intentDash = new Intent(getActivity(), Dashboard.class);
        startActivity(intentDash);
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company_activity);
        AppController.hideActionBar(getActivity());
        toaster = new MessageHelper(getActivity());
        progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);

        // Hidden at start and shown below only when a load actually begins, so it does not spin
        // when offline.
        progressLayout.setVisibility(View.GONE);

        progressView = (AnimatedGifImageView) findViewById(R.id.progress);
        progressView.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        // loading and show server data
        listView = (ListView) findViewById(R.id.list_carcompany);

        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        searchEdit = (EditText) findViewById(R.id.edt_search);

        searchEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is lowercased here and again below; StringMatcher.matches gets the
                // lowercased keyword and the company name as stored.
                String key = searchEdit.getText().toString().toLowerCase(Locale.getDefault()); //Search keyword
                CompanyAdapter compAdapter = adapter; //The adapter of the company list

                // The adapter only exists once the companies have been loaded
                if (compAdapter != null && compAdapter.allCompanies.size() > 0) {
                    String t = key.toLowerCase(Locale.getDefault());
                    // Clearing this list also clears the activity's companies, since they are one
                    // object.
                    compAdapter.filteredCompanies.clear();
                    // An empty keyword, for example after DeleteCompanyTask clears the box,
                    // restores every company from the snapshot.
                    if (t.length() == 0) {
                        compAdapter.filteredCompanies.addAll(compAdapter.allCompanies);
                    } else { //Matches companies
                        for (CarItem company : compAdapter.allCompanies) {
                            if (StringMatcher.matches(company.companyName, t)) {
                                compAdapter.filteredCompanies.add(company);
                            }
                        }
                    }
                    // adapter and compAdapter are the same object here, so this redraws the
                    // filtered rows.
                    adapter.notifyDataSetChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        addButton = (TextView) findViewById(R.id.btn_add_company);
        errorMessage = (TextView) findViewById(R.id.txt_error_msg);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiEndpoints.masterFormMode = "add";
                Intent intent = new Intent(getActivity(), add_edit_company_activity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.rightin, R.animator.rightout);
                finish();
            }
        });
        // The load starts last, after every view its onPostExecute uses has been looked up.
        if (AppController.isNetworkAvailable(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            LoadCompaniesTask loadCompaniesTask = new LoadCompaniesTask();
            loadCompaniesTask.execute();
        } else {
            toaster.showMessage(getActivity(), "Check your internet connection!");
        }
    }
}
