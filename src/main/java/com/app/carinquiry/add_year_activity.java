/*
 * Shows a list of years fetched from a remote endpoint, filters it by typed text, and offers add,
 * edit and delete actions for each year. onCreate wires the views and, when a network is
 * available, starts LoadYearsTask, whose result fills the shared years list and builds a
 * YearAdapter over it. Add and edit store the form mode, and edit also stores the chosen id, in
 * static fields before opening the form screen and finishing this one. Delete asks for
 * confirmation, stores the id in selectedYearId and runs DeleteYearTask, which clears the search
 * box and reloads the list on success. The progress overlay is shown before each task starts and
 * hidden first thing in each onPostExecute.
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
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class add_year_activity extends Activity
{
    public TextView errorText, addButton;
    public EditText searchEdit;
    public ListView yearList;
    public YearAdapter yearAdapter;
    /**
     * Loaded years. The adapter's filteredYears is this same list object, so filtering and the
     * adapter's clear() rewrite it in place.
     */
    public ArrayList<CarItem> years = new ArrayList<CarItem>();
    public ImageView backButton;
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;
    public MessageHelper messageHelper;
    /**
     * Id of the year chosen for deletion. ConfirmDeleteListener sets it just before DeleteYearTask
     * runs, and the task appends it to the delete URL.
     */
    public String selectedYearId = "";

    @Override
    public void onBackPressed()
    {
        // Back always opens Dashboard with a slide animation and closes this screen, so the
        // previous back-stack entry is not where the user lands.
        startActivity(new Intent(getThisActivity(), Dashboard.class));
        overridePendingTransition(R.animator.rightin,R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_year_activity);
        AppController.hideActionBar(getThisActivity());

        messageHelper = new MessageHelper(getThisActivity());

        progressLayout = findViewById(R.id.spn_progress);
        // The overlay stays hidden until a request is started; each task hides it again when it
        // finishes.
        progressLayout.setVisibility(View.GONE);
        progressGif =  findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        yearList = findViewById(R.id.list_carcompany);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Reads the whole field rather than the changed span and lowercases it, so filter
                // always gets the full current query.
                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                // the adapter only exists once years have been loaded
                if (yearAdapter != null)
                {
                    yearAdapter.filter(text);
                }
            }
        });

        errorText = findViewById(R.id.txt_error_msg);

        addButton = findViewById(R.id.btn_add_company);
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // The form screen is opened in add mode through this static field; no intent
                // extras are used, and this screen finishes so it is rebuilt on return.
                ApiEndpoints.masterFormMode = "add";
                Intent intent = new Intent(getThisActivity(), add_edit_year_activity.class);
                startActivity(intent);
                overridePendingTransition(R.animator.rightin,R.animator.rightout);
                finish();
            }
        });

        // Without a network no load starts, the adapter stays null, and typing in the search box
        // has no effect.
        if(AppController.isNetworkAvailable(getThisActivity()))
        {
            progressLayout.setVisibility(View.VISIBLE);
            new LoadYearsTask().execute();
        }
        else
        {
            MessageHelper.showMessage(getThisActivity(), "Check your internet connection!");
        }
    }

    public Activity getThisActivity()
    {
        return this;
    }

    public class LoadYearsTask extends AsyncTask<Void, Void, String>
    {
        @Override
        public void onPreExecute()
        {

        }

        /**
         * Runs off the main thread: fetches the full year list and returns the body with a newline
         * after each line, or null on any exception, including the IOException getInputStream
         * throws for an HTTP error status.
         */
        @Override
        public String doInBackground(Void... params)
        {
            HttpURLConnection urlConnection = null;
            String result = null;

            try
            {
                String url_select = ApiEndpoints.allYearmasterUrl;
                Log.e("AllYearmaster", "" + url_select);
                URL url = new URL(url_select);
                urlConnection = (HttpURLConnection) url.openConnection();

                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();

                    result = sb.toString();
                } finally {
                    // Disconnect sits in finally so the connection is released even when reading
                    // fails, before the outer catch turns the failure into null.
                    urlConnection.disconnect();
                }
            }
            catch (Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result)
        {
            progressLayout.setVisibility(View.GONE);
            // A null result means the request failed. The progress overlay is hidden and a
            // failure message is shown.
            if (result != null)
            {
                JSONObject jobj;
                try
                {
                    jobj = new JSONObject(result);

                    // The flag must be the exact string "True"; any other value hides the list and
                    // shows the error text. A missing key throws JSONException, which is only
                    // printed, leaving the views as they were.
                    if(jobj.getString("success").equals("True"))
                    {
                        // Because the current adapter shares this list, clearing it also empties
                        // what that adapter shows; a new adapter replaces it below.
                        years.clear();

                        JSONArray jsonArray = jobj.getJSONArray("AllYearmaster");

                        for(int i = 0; i < jsonArray.length(); i++)
                        {
                            CarItem yearItem = new CarItem();

                            // Every key read in this loop, Rand included, must be present as a
                            // string. One bad entry throws and stops the parse with years only
                            // partly filled and no new adapter set.
                            yearItem.id = jsonArray.getJSONObject(i).getString("Id");
                            yearItem.year = jsonArray.getJSONObject(i).getString("Year");
                            yearItem.status = jsonArray.getJSONObject(i).getString("Status");
                            jsonArray.getJSONObject(i).getString("Rand");

                            years.add(yearItem);
                        }

                        if(years.size() > 0)
                        {
                            errorText.setVisibility(View.GONE);
                            yearList.setVisibility(View.VISIBLE);

                            // A new adapter is built on every load so its filtering snapshot holds
                            // the freshly loaded years.
                            yearAdapter = new YearAdapter(getThisActivity(), years);
                            yearList.setAdapter(yearAdapter);
                        }
                        else
                        {
                            errorText.setVisibility(View.VISIBLE);
                            yearList.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        errorText.setVisibility(View.VISIBLE);
                        yearList.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Only a null result, meaning the request itself failed, reaches this message;
                // JSON errors above show nothing.
                messageHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Keeps two lists: filteredYears, the list passed in and what the ListView shows, and
     * allYears, a snapshot copy that every filter call rebuilds from.
     */
    public class YearAdapter extends ArrayAdapter
    {
        public Context context;
        public ArrayList<CarItem> filteredYears = new ArrayList<CarItem>();
        public ArrayList<CarItem> allYears;
        public TextView yearText;
        public TextView statusText;
        public RelativeLayout editButton;
        public RelativeLayout deleteButton;

        public YearAdapter(Context context, ArrayList<CarItem> years)
        {
            // The base ArrayAdapter is given the same list, so it and filteredYears always agree.
            super(context, R.layout.add_year_adptr, years);

            this.context = context;
            this.filteredYears = years;
            allYears = new ArrayList<>();
            // allYears is the unchanging source for filtering: a copy of the loaded years. It is
            // fixed when the adapter is built, so later edits to years do not reach it.
            allYears.addAll(this.filteredYears);
        }

        /**
         * Rebuilds the shown list from the snapshot. Empty text restores every year; otherwise
         * only items StringMatcher.matches accepts for item.year are kept. With no loaded years it
         * returns without changing the list or notifying the view.
         */
        public void filter(String charText)
        {
            // Lowercased again here so callers other than the text watcher also match
            // case-insensitively.
            charText = charText.toLowerCase(Locale.getDefault());

            if(allYears.size() > 0)
            {
                filteredYears.clear();
                if (charText.length() == 0)
                {
                    filteredYears.addAll(allYears);
                } else {
                    for (final CarItem item : allYears)
                    {
                        if (StringMatcher.matches(item.year, charText))
                        {
                            filteredYears.add(item);
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }

        /**
         * Empties only the shown list and does not notify the view; allYears is untouched, so a
         * later filter call can restore everything.
         */
        @Override
        public void clear()
        {
            filteredYears.clear();
        }

        @Override
        public int getCount()
        {
            return filteredYears.size();
        }

        @Override
        public Object getItem(int i)
        {
            return filteredYears.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        /**
         * A fresh row is inflated on every call and the recycled view is ignored. The adapter's
         * view fields are overwritten each time, so they only ever point at the last row built;
         * the listeners below capture item instead.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_year_adptr, null);

            yearText = view.findViewById(R.id.txt_company_name);
            statusText = view.findViewById(R.id.txt_status);
            editButton = view.findViewById(R.id.btn_edit);
            deleteButton = view.findViewById(R.id.btn_delete);

            final CarItem item = filteredYears.get(i);

            yearText.setText(item.year);
            statusText.setText(item.status);

            editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The chosen id and edit mode travel to the form screen through static fields,
                    // set before the activity starts so they are in place when it opens.
                    add_edit_year_activity.selectedYearId = item.id;
                    ApiEndpoints.masterFormMode = "edit";

                    Intent intent = new Intent(getThisActivity(), add_edit_year_activity.class);
                    startActivity(intent);
                    overridePendingTransition(R.animator.rightin,R.animator.rightout);
                    finish();
                }
            });

            // The listener holds this row's item, so a tap deletes that year even after other rows
            // have been built.
            deleteButton.setOnClickListener(new DeleteClickListener(item));

            return view;
        }

        /**
         * Confirms a deletion for one item and, once the user agrees, hands off to DeleteYearTask.
         */
        public class DeleteClickListener implements View.OnClickListener
        {
            public final CarItem item;

            public DeleteClickListener(CarItem item)
            {
                this.item = item;
            }

            @Override
            public void onClick(View view)
            {
                // The keyboard is closed first so it does not cover the confirmation dialog.
                AppController.hideKeyboard(view);

                // Network is checked only before showing the dialog; confirming does not check it
                // again.
                if(AppController.isNetworkAvailable(getThisActivity()))
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getThisActivity());
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setMessage("Do you want to delete this year?");
                    alertDialog.setPositiveButton("Yes", new ConfirmDeleteListener());
                    alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = alertDialog.create();
                    alert.show();
                }
                else
                {
                    messageHelper.showMessage(getThisActivity(), "Check your internet connection!");
                }
            }

            /**
             * Stores the item's id in selectedYearId before starting the task, because
             * doInBackground reads that field to build the URL; reversing the order would send the
             * previous id.
             */
            public class ConfirmDeleteListener implements DialogInterface.OnClickListener
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    selectedYearId = item.id;
                    progressLayout.setVisibility(View.VISIBLE);

                    new DeleteYearTask().execute();
                }
            }
        }
    }

    /**
     * Sends the delete request for selectedYearId and, on success, reloads the list.
     */
    public class DeleteYearTask extends AsyncTask<Void, Void, String>
    {
        @Override
        public void onPreExecute()
        {

        }

        @Override
        public String doInBackground(Void... params)
        {
            HttpURLConnection urlConnection = null;
            String result = null;

            try
            {
                // The id is appended directly to the base URL, so with id 12 the request goes to
                // the delete URL followed by 12; an empty id requests the base URL alone.
                String url_select = ApiEndpoints.deleteYearmasterUrl+selectedYearId;
                Log.e("DeleteColormaster", "" + url_select);
                URL url = new URL(url_select);
                urlConnection = (HttpURLConnection) url.openConnection();

                try
                {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();

                    result = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            }
            catch (Exception e)
            {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return result;
        }

        @Override
        public void onPostExecute(String result)
        {
            progressLayout.setVisibility(View.GONE);
            // A null result, meaning the request failed, hides the overlay and shows no message.
            if (result != null)
            {
                JSONObject jobj;
                try
                {
                    jobj = new JSONObject(result);

                    Log.e("Delete Year", ""+jobj);

                    if(jobj.getString("success").equals("True"))
                    {
                        messageHelper.showMessage(getThisActivity(), "Year deleted successfully.");
                        // Clearing the text fires the watcher, which calls filter with "" on the
                        // old adapter and restores its full list before the reload replaces it.
                        searchEdit.setText("");

                        // The reload needs its own network check because the network state may
                        // have changed while the delete ran.
                        if(AppController.isNetworkAvailable(getThisActivity()))
                        {
                            progressLayout.setVisibility(View.VISIBLE);
                            new LoadYearsTask().execute();
                        }
                        else
                        {
                            messageHelper.showMessage(getThisActivity(), "Check your internet connection!");
                        }
                    }
                    else
                    {
                        // On failure the server's Error text is shown as is; a missing Error key
                        // throws and is only printed.
                        String message = jobj.getString("Error");
                        messageHelper.showMessage(getThisActivity(), message);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
