/*
 * Shows a form that either adds a new color or edits an existing one, picked by the shared
 * ApiEndpoints.masterFormMode value that onCreate reads. onCreate wires the views and fills a
 * two-row status picker through StatusAdapter. In edit mode it also starts LoadColorTask, which
 * fetches the record for the static selectedId and writes its name and status into the form. The
 * save button copies the form into the colorName and status fields, and AddColorTask or
 * UpdateColorTask then posts them on a background thread. Both post tasks pass their reply back
 * through the shared responseBody field and return to add_color_activity on success.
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

public class add_edit_color_activity extends Activity {
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;
    public TextView saveButton,  statusText,doneStatusButton,cancelStatusButton;
    /**
     * Static, so it is shared by every instance; this class only reads it, as the Id form field of
     * an update and as the id query parameter when loading.
     */
    public static String selectedId = "";
    /**
     * Written by the save click or by LoadColorTask on the main thread, then read on a background
     * thread by the post tasks.
     */
    public String colorName = "";
    /**
     * A new client is built on every add or update request.
     */
    public OkHttpClient requestClient;

    public RelativeLayout statusLayout;
    public ListView statusList;
    public StatusAdapter statusAdapter;
    public TextView colorNameText,titleText;
    public ArrayList<StatusItem> statusItems = new ArrayList<>();
    public ArrayList<String> statusNames = new ArrayList<>();
    public MessageHelper alertHelper;
    /**
     * Only status starts as ""; responseBody starts null and is reset to null at the start of each
     * post task.
     */
    public String responseBody,status = "";
    public ImageView backImage,statusBlocker;

    @Override
    public void onBackPressed() {
        // Goes back by starting add_color_activity with a slide animation and finishing this
        // screen; the back image and each successful save reach this same path.
        Intent backIntent = new Intent(getActivityContext(), add_color_activity.class);
        startActivity(backIntent);
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_edit_color_activity);
        AppController.hideActionBar(getActivityContext());
        alertHelper = new MessageHelper(getActivityContext());
        progressLayout = findViewById(R.id.spn_progress);
        // The overlay stays hidden until a request starts, and each task's onPostExecute hides it
        // again.
        progressLayout.setVisibility(View.GONE);
        progressGif = findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
        statusList = findViewById(R.id.list_status);
        statusLayout = findViewById(R.id.show_status);
        statusLayout.setVisibility(View.GONE);
        statusBlocker = findViewById(R.id.dontclick_status);
        cancelStatusButton = findViewById(R.id.btn_cancelstatus);
        doneStatusButton = findViewById(R.id.btn_donestatus);
        // Picking a row closes the picker directly, so the done button is never needed.
        doneStatusButton.setVisibility(View.GONE);
        statusText = findViewById(R.id.txt_status);
        // Active is the default, so it is what gets sent unless the user picks another row or a
        // loaded record replaces it.
        statusText.setText("Active");
        saveButton = findViewById(R.id.btn_add_company);
        titleText = findViewById(R.id.txt_title);
        colorNameText = findViewById(R.id.txt_car_name);
        RelativeLayout statusButton = findViewById(R.id.btn_status);
        backImage = findViewById(R.id.img_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Any mode other than "add" gets the edit labels, but the record is loaded only when the
        // mode is exactly "edit".
        if (ApiEndpoints.masterFormMode.equals("add")){
            titleText.setText("Add Color");
            saveButton.setText("Save Color");
        }else {
            titleText.setText("Edit Color");
            saveButton.setText("Update Color");
        }

        // Swallows clicks behind the status picker
        statusBlocker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        cancelStatusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.setVisibility(View.GONE);
            }
        });

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusLayout.setVisibility(View.VISIBLE);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is copied into fields here, on the main thread, because the background
                // tasks read colorName and status rather than the views.
                status = StringMatcher.readText(statusText);
                colorName = StringMatcher.readText(colorNameText);

                // An empty name or the literal text "null" stops here with a message, and the
                // overlay is never shown.
                if (colorName.equals("") || colorName.equals("null") || colorName.equals(null))
                {
                    alertHelper.showMessage(getActivityContext(), "color name is required.");
                } else {
                    // "add" posts a new record; any other mode updates the record named by
                    // selectedId.
                    if (ApiEndpoints.masterFormMode.equals("add")){
                        // The network check comes before the overlay is shown, so a failed check
                        // leaves the form usable.
                        if (AppController.isNetworkAvailable(getActivityContext())) {
                            progressLayout.setVisibility(View.VISIBLE);
                            new AddColorTask().execute();
                        } else {
                            alertHelper.showMessage(getActivityContext(), "Check your internet connection!");
                        }
                    }else {
                        if (AppController.isNetworkAvailable(getActivityContext())) {
                            progressLayout.setVisibility(View.VISIBLE);
                            new UpdateColorTask().execute();
                        } else {
                            alertHelper.showMessage(getActivityContext(), "Check your internet connection!");
                        }
                    }

                }
            }
        });


        // Both lists are cleared before filling, so the picker holds exactly the two entries in
        // this order.
        statusNames.clear();
        statusItems.clear();
        statusNames.add("Active");
        statusNames.add("Inactive");
        for (int i = 0; i < statusNames.size(); i++) {
            StatusItem item = new StatusItem();
            item.name = statusNames.get(i);
            statusItems.add(item);
        }


        // Two items were just added, so this check always passes here.
        if (statusItems.size() > 0) {
            statusAdapter = new StatusAdapter(getActivityContext(), statusItems);
            statusList.setAdapter(statusAdapter);
        }
        Log.e("add_edit_screen", "" + ApiEndpoints.masterFormMode);

        // Loading happens only after the views and adapter are set up, because the result is
        // written into colorNameText and statusText.
        if (ApiEndpoints.masterFormMode.equals("edit")) {
            if (AppController.isNetworkAvailable(getActivityContext())) {
                progressLayout.setVisibility(View.VISIBLE);
                new LoadColorTask().execute();
            } else {
                alertHelper.showMessage(getActivityContext(), "Check your internet connection!");
            }
        }

    }

    /**
     * Inside the anonymous listeners and inner tasks, `this` would mean the inner object, so they
     * call this method to reach the activity.
     */
    public Activity getActivityContext() {
        return this;
    }


    /**
     * Raw AsyncTask: doInBackground runs off the main thread, and onPostExecute runs back on it to
     * touch the views.
     */
    public class AddColorTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            // Cleared first so that a reply left over from an earlier request cannot be read as
            // this one's.
            responseBody = null;
            requestClient = new OkHttpClient();

            // Sent as form fields ColorName and Status, taken from the values captured at the save
            // click.
            FormBody postBody = new FormBody.Builder().add("ColorName", colorName).add("Status", status).build();
            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.addColormasterUrl);
            builder.method("POST", postBody);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = builder.build();
            Call call = null;
            try {
                call = requestClient.newCall(request);
                // A blocking call, which is allowed on this background thread; any I/O exception
                // skips the read below and leaves responseBody null.
                Response response = call.execute();


                try {
                    // The HTTP status code is not checked, so a non-JSON error body still reaches
                    // onPostExecute and ends in the generic failure message when it is parsed.
                    responseBody = response.body().string();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The outcome reaches onPostExecute through the responseBody field, not this return
            // value; a failed request leaves that field null.
            return "done";
        }

        @Override
        public void onPostExecute(Object result) {

            Log.e("Color", "" + responseBody);

            progressLayout.setVisibility(View.GONE);
            // With no response body, the spinner is hidden and a failure message is shown.
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // Success needs the "success" field to be exactly the string "True"; a missing
                    // field or bad JSON shows a failure message.
                    if (jsonObject.getString("success").equals("True")) {
                        alertHelper.showMessage(getActivityContext(), "Color added successfully!");
                        // On success the screen leaves at once through the same back path as the
                        // back button.
                        onBackPressed();
                    } else {
                        // The server's Error text is shown; if that field is missing, getString
                        // throws and the catch below shows the generic message.
                        alertHelper.showMessage(getActivityContext(), jsonObject.getString("Error"));
                    }
                } catch (Exception e){
                    alertHelper.showMessage(getActivityContext(), "Request failed, please try again.");
                }
            } else {
                alertHelper.showMessage(getActivityContext(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Same flow and reply handling as AddColorTask, but it posts to the edit endpoint and adds the
     * record's Id.
     */
    public class UpdateColorTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            responseBody = null;
            requestClient = new OkHttpClient();

            FormBody.Builder bodyBuilder = new FormBody.Builder();
            bodyBuilder.add("ColorName", colorName);
            // selectedId tells the server which record to change.
            bodyBuilder.add("Id", selectedId);
            bodyBuilder.add("Status", status);
            FormBody postBody = bodyBuilder.build();

            Request.Builder builder = new Request.Builder();
            builder.url(ApiEndpoints.editColormasterUrl);
            builder.method("POST", postBody);
            builder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = builder.build();
            Call call;
            try {
                call = requestClient.newCall(request);
                Response response = call.execute();
                try {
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
        public void onPostExecute(Object result) {

            Log.e("Color", "" + responseBody);

            progressLayout.setVisibility(View.GONE);
            if (responseBody != null) {
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject.getString("success").equals("True")) {
                        alertHelper.showMessage(getActivityContext(), "Color updated successfully!");
                        onBackPressed();
                    } else {
                        alertHelper.showMessage(getActivityContext(), jsonObject.getString("Error"));
                    }
                } catch (Exception e){
                    alertHelper.showMessage(getActivityContext(), "Request failed, please try again.");
                }
            } else {
                alertHelper.showMessage(getActivityContext(), "Request failed, please try again.");
            }
        }
    }

    /**
     * Unlike the two post tasks, this one hands its reply to onPostExecute as the task result
     * instead of through a shared field.
     */
    public class LoadColorTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
        }
        @Override
        public String doInBackground(Void... voids) {
            String result = null;
            try {
                // Same endpoint as the update, read here with a plain GET; for example, a
                // selectedId of "7" requests editColormasterUrl followed by "?id=7".
                String colorUrl = ApiEndpoints.editColormasterUrl + "?id=" + selectedId;
                Log.e("Geteditcompany",colorUrl+"");
                URL loadDetailUrl = new URL(colorUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) loadDetailUrl.openConnection();
                try {
                    // For an HTTP error status getInputStream throws, so the catch below logs it
                    // and the task returns null.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();

                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        // A newline is added after each line read; JSON parsing ignores it.
                        stringBuilder.append(inputLine).append("\n");
                    }

                    reader.close();

                    result = stringBuilder.toString();

                } finally {
                    // Runs even when reading throws, so the connection is released on every path.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            progressLayout.setVisibility(View.GONE);

            // A null result, from any network or read failure, leaves the form with its defaults
            // and shows a failure message.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The payload must hold success "True" and an "updatemodel" object with
                    // ColorName and Status strings.
                    if (jsonObject.getString("success").equals("True")) {
                        JSONObject colorObject = jsonObject.getJSONObject("updatemodel");
                        colorName = colorObject.getString("ColorName");
                        status = colorObject.getString("Status");
                        colorNameText.setText(colorName);
                        // The loaded status is shown as it came, and since the save click reads
                        // statusText, that value is sent back unless the user picks another row.
                        statusText.setText(status);
                    } else {
                        alertHelper.showMessage(getActivityContext(), jsonObject.getString("Error"));
                    }
                } catch (JSONException e) {
                    // A JSON error here is only logged and no message is shown, unlike the post
                    // tasks; the overlay is already hidden.
                    e.printStackTrace();
                }
            } else {
                alertHelper.showMessage(getActivityContext(), "Request failed, please try again.");
            }
        }
    }


    /**
     * Lists status names in the picker, and tapping a row writes that name into statusText and
     * closes the picker.
     */
    public class StatusAdapter extends ArrayAdapter {
        public ArrayList<StatusItem> items = new ArrayList<>();
        public TextView nameLabel;
        public Context context;
        public ArrayList<StatusItem> backupItems;

        public StatusAdapter(Context context, ArrayList<StatusItem> items) {
            super(context, R.layout.status_adptr, items);
            this.context = context;
            // Keeps a reference to the caller's list rather than a copy, so clear() below also
            // empties the activity's statusItems.
            this.items = items;
            // backupItems holds a copy of the given items; the rows come only from items.
            backupItems = new ArrayList<>();
            backupItems.addAll(items);
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public int getCount() {
            // Row count comes from items, not from the copy in backupItems.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view is ignored, which is
            // workable for the two rows used here.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater
                    .inflate(R.layout.status_adptr, null);

            // This field is overwritten for each row, so afterwards it points at the label of the
            // last row built.
            nameLabel = rowView.findViewById(R.id.txt_companyname);

            // Final so that the click listener below captures this row's own item.
            final StatusItem item = items.get(i);
            nameLabel.setText(item.name);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen name goes into statusText, which the save click later reads as
                    // the status to send.
                    statusText.setText(item.name);
                    statusLayout.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }

}
