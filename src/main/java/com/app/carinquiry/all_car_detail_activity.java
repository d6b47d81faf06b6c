/*
 * Shows a filtered car report as a scrollable list and can export the same report as a spreadsheet
 * download that is then offered for sharing. On start, LoadTask builds a query URL from the static
 * filter fields, fetches JSON off the main thread and fills carDetails. CarDetailAdapter displays
 * that list and narrows it in place as the user types in the search box. The export button runs
 * ExportTask with the same parameters; a successful answer stores excelPath, and downloadExcel
 * hands that address to DownloadManager, after a storage permission request on Android 6 and later
 * if needed. The downloadDone receiver, registered in onCreate and unregistered in onDestroy,
 * waits for the manager's completion broadcast and passes the saved file to shareFile.
 */
package com.app.carinquiry;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoints;
import unnamed.CarDetail;
import unnamed.RowClickListener;
import unnamed.StringMatcher;
import unnamed.DetailClickListener;
import unnamed.MessageHelper;

public class all_car_detail_activity extends Activity
{
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;
    public RecyclerView recyclerView;
    public ImageView backButton;
    public TextView errorText,addInquiryButton;
    public EditText searchInput;
    /**
     * Rows parsed by LoadTask. CarDetailAdapter keeps this same list as its items and rewrites it
     * while filtering, so after a search it holds only the matching rows, not the full result.
     */
    public ArrayList<CarDetail> carDetails=new ArrayList<>();
    /**
     * Static, so values assigned before this activity starts are kept here. LoadTask and
     * ExportTask both read them to build identical query strings, each value sent as the matching
     * URL parameter.
     */
    public static String kilometer="",carOwner="",carId="",companyId="",versionId="",fuelId="",colorId="",yearId="",fromDate="",toDate="",sellerName="";
    public MessageHelper messageHelper;
    /**
     * Download address from the last successful export answer. downloadExcel and the permission
     * callback both read it, so it must be set before either runs.
     */
    public String excelPath="";
    /**
     * Null until LoadTask gets at least one row; each successful load with rows replaces it with a
     * new adapter.
     */
    public CarDetailAdapter adapter;

    @Override
    public void onBackPressed()
    {
          // Back always goes to report_activity through an explicit intent and finishes this
          // activity, rather than returning to whatever lies below it on the stack.
          Intent intent = new Intent(getActivityContext(), report_activity.class);
          startActivity(intent);
          overridePendingTransition(R.animator.rightin,R.animator.rightout);
          finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_car_detail_activity);
        AppController.hideActionBar(getActivityContext());
        messageHelper=new MessageHelper(getActivityContext());

        // The progress overlay starts hidden; the load below shows it only when a network is
        // available.
        progressLayout= (RelativeLayout) findViewById(R.id.spn_progress);
        progressLayout.setVisibility(View.GONE);
        progressGif=(AnimatedGifImageView)findViewById(R.id.progress);
        // Plays the bundled GIF inside the overlay while a task runs.
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
        backButton=(ImageView)findViewById(R.id.img_back);
        recyclerView=(RecyclerView)findViewById(R.id.Listview);
        addInquiryButton=(TextView)findViewById(R.id.btn_add_inquiry);
        errorText=(TextView)findViewById(R.id.txt_error_message);
        searchInput=(EditText)findViewById(R.id.edt_search);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The filter runs on every keystroke against the full copy held by the adapter, so
                // deleting characters widens the list again.
                String text = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                // The adapter exists only after LoadTask has delivered rows, so typing before then
                // (or after a failed load) filters nothing. The search box is disabled when the
                // result is empty.
                if (adapter != null) {
                    adapter.getFilter(text);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts the spreadsheet export for the current filters. LoadTask shows this button only
        // when at least one row came back.
        addInquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppController.isNetworkAvailable(getActivityContext()))
                {
                  progressLayout.setVisibility(View.VISIBLE);
                  new ExportTask().execute();
                } else {
                    messageHelper.showMessage(getActivityContext(), "Check your internet connection!");
                }
            }
        });

        // Without a network no load is started, so the list keeps its layout's initial state and
        // the adapter stays null.
        if (AppController.isNetworkAvailable(getActivityContext()))
        {
            progressLayout.setVisibility(View.VISIBLE);
            new LoadTask().execute();
        } else {
            messageHelper.showMessage(getActivityContext(), "Check your internet connection!");
        }

        // The download service is another app, so from API 33 the receiver must be exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadDone, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(downloadDone, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
      }

    @Override
    public void onDestroy()
    {
        // Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(downloadDone);
        super.onDestroy();
    }
    /**
     * Fetches the report for the static filter values on a background thread. Then, in
     * onPostExecute on the main thread, it rebuilds carDetails and sets the list, message and
     * button views.
     */
    public class LoadTask extends AsyncTask<Void, Void, String>
    {
        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... voids) {
            String response = null;
            try {

                // Keys such as Fuelname11 and Year11 are the parameter names the endpoint reads.
                // Values are appended with spaces escaped, so an empty field sends an empty parameter,
                // e.g. "&Year11=&Carowner=".
                String searchApi = (ApiEndpoints.reportUrl + "CompanyName=" + companyId + "&CarName=" + carId + "&Versionname=" + versionId + "&KiloMeter=" + kilometer + "&Fuelname11=" + fuelId + "&Colorname11=" + colorId + "&Year11=" + yearId + "&Carowner=" + carOwner + "&Fromdate=" + fromDate + "&Todate=" + toDate + "&Sellername=" + sellerName).replace(" ", "%20");
                Log.e("Report", "" +searchApi);
                URL url = new URL(searchApi);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                try {
                    // Reads the whole body line by line and rejoins it with newlines; the trailing
                    // newline does not disturb the JSON parser.
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr).append("\n");
                    streamReader.close();
                    response = responseStrBuilder.toString();

                } finally {
                    // Runs whether or not reading succeeds, releasing the connection before the
                    // catch below handles any error.
                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                // Any failure ends up here, including a bad URL or an HTTP error status, which
                // makes getInputStream throw. A null result makes onPostExecute skip parsing and
                // show a message.
                Log.e("ERROR", e.getMessage(), e);
                response=null;

            }
            return response;
        }
        public void onPostExecute(String response){
            // Cleared before any branch, since every one of them ends the loading state.
            progressLayout.setVisibility(View.GONE);
            if(response!=null) {
                try {
                    // Parsed on the main thread; a malformed body throws JSONException and leads
                    // to the generic failure message.
                    JSONObject jsonObj = new JSONObject(response);
                    Log.e("get Report data", "" +jsonObj);
                    // The flag is a string compared exactly with "True". Any other value, such as
                    // "true" or "False", takes the empty-result branch below.
                    String success = jsonObj.getString("success");
                    if(success.equals("True")) {
                        // Cleared only after the server reports success, so a load answered with
                        // another flag leaves the previous rows in memory.
                        carDetails.clear();
                        JSONArray jsonArray = jsonObj.getJSONArray("Builcardetaillistbind");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CarDetail carDetail = new CarDetail();
                            // getString throws JSONException when a key is absent, which ends the
                            // loop. The catch below logs it and shows a message; the views keep
                            // their previous state. A JSON null comes through as the text "null",
                            // which the adapter shows as "--".
                            carDetail.id=((jsonArray.getJSONObject(i).getString("Id")));
                            carDetail.companyName=((jsonArray.getJSONObject(i).getString("CompanyName")));
                            carDetail.carName=((jsonArray.getJSONObject(i).getString("CarName")));
                            carDetail.status=((jsonArray.getJSONObject(i).getString("Status")));
                            carDetail.fuelName=((jsonArray.getJSONObject(i).getString("Fuelname11")));
                            carDetail.colorName=((jsonArray.getJSONObject(i).getString("Colorname11")));
                            carDetail.year=((jsonArray.getJSONObject(i).getString("Year11")));
                            carDetail.versionName=((jsonArray.getJSONObject(i).getString("Versionname")));
                            carDetail.kilometer=((jsonArray.getJSONObject(i).getString("KiloMeter")));
                            carDetail.expectedPrice=((jsonArray.getJSONObject(i).getString("ExpectedPrice")));
                            carDetail.soldPrice=((jsonArray.getJSONObject(i).getString("SoldPrice")));
                            carDetail.sellerName=((jsonArray.getJSONObject(i).getString("SellerName")));
                            carDetail.mobileNumber=((jsonArray.getJSONObject(i).getString("MobileNumber")));
                            carDetail.priority=((jsonArray.getJSONObject(i).getString("prayority11")));
                            carDetail.carOwner=((jsonArray.getJSONObject(i).getString("Carowner")));
                            carDetails.add(carDetail);
                        }
                        if(carDetails.size()>0)
                        {
                            searchInput.setEnabled(true);
                            recyclerView.setVisibility(View.VISIBLE);
                            errorText.setVisibility(View.GONE);
                            // A new adapter takes a fresh copy of carDetails as its unfiltered
                            // set, so the search restarts from these rows.
                            adapter=new CarDetailAdapter(getActivityContext(),carDetails);
                            recyclerView.setHasFixedSize(true);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivityContext(),LinearLayoutManager.VERTICAL,false));
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            addInquiryButton.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            recyclerView.setVisibility(View.GONE);
                            errorText.setVisibility(View.VISIBLE);
                            addInquiryButton.setVisibility(View.GONE);
                            searchInput.setEnabled(false);
                        }
                    }
                    else
                    {
                        recyclerView.setVisibility(View.GONE);
                        errorText.setVisibility(View.VISIBLE);
                        addInquiryButton.setVisibility(View.GONE);
                        searchInput.setEnabled(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHelper.showMessage(getActivityContext(), "Request failed, please try again.");
                }
            } else {
                messageHelper.showMessage(getActivityContext(), "Request failed, please try again.");
            }
        }

    }

    /**
     * Displays items and filters it against allItems, a copy taken at construction. Because items
     * is the very list passed in, filtering also changes the caller's list.
     */
    public class CarDetailAdapter extends RecyclerView.Adapter<CarDetailAdapter.ViewHolder> {
        public ArrayList<CarDetail> items;
        public ArrayList<CarDetail> allItems=null;
        /**
         * Row whose background onBindViewHolder forces to orange. Within this file the field only
         * ever holds this starting value.
         */
        public int selectedPosition=32346;
        public CarDetailAdapter(Context context, ArrayList<CarDetail> listCarDetail)
        {
            this.items=listCarDetail;
            allItems= new ArrayList<>();
            // Snapshot of the full result that getFilter restores from; later changes to items do
            // not reach it.
            allItems.addAll(items);

        }
        @Override
        public CarDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.car_detail_adptr, null);
            // create ViewHolder
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(CarDetailAdapter.ViewHolder holder, final int position) {

            final CarDetail carDetail = items.get(position);
            // The same test guards each of the nine text fields. A value of "" or "null" shows
            // "--", and anything else is shown as is, e.g. "Petrol" stays "Petrol".
            if(carDetail.carName.equals("null") || carDetail.carName.equals(null) || carDetail.carName.equals("")) {
                holder.carNameText.setText("--");
            }
            else
                holder.carNameText.setText(carDetail.carName);

            if(carDetail.companyName.equals("null")|| carDetail.companyName.equals(null) || carDetail.companyName.equals("")) {
                holder.companyNameText.setText("--");
            }
            else
                holder.companyNameText.setText(carDetail.companyName);

            if(carDetail.versionName.equals("null")|| carDetail.versionName.equals(null) || carDetail.versionName.equals("")) {
                holder.versionText.setText("--");
            }
            else
                holder.versionText.setText(carDetail.versionName);

            if(carDetail.fuelName.equals("null")|| carDetail.fuelName.equals(null) || carDetail.fuelName.equals("")) {
                holder.fuelText.setText("--");
            }
            else
                holder.fuelText.setText(carDetail.fuelName);

            if(carDetail.colorName.equals("null")|| carDetail.colorName.equals(null) || carDetail.colorName.equals("")) {
                holder.colorText.setText("--");
            }
            else
                holder.colorText.setText(carDetail.colorName);

            if(carDetail.year.equals("null")|| carDetail.year.equals(null) || carDetail.year.equals("")) {
                holder.yearText.setText("--");
            }
            else
                holder.yearText.setText(carDetail.year);

            if(carDetail.kilometer.equals("null")|| carDetail.kilometer.equals(null) || carDetail.kilometer.equals("")) {
                holder.kilometerText.setText("--");
            }
            else
                holder.kilometerText.setText(carDetail.kilometer);

            if(carDetail.sellerName.equals("null")|| carDetail.sellerName.equals(null) || carDetail.sellerName.equals("")) {
                holder.sellerText.setText("--");
            }
            else
                holder.sellerText.setText(carDetail.sellerName);

            if(carDetail.status.equals("null")|| carDetail.status.equals(null) || carDetail.status.equals("")) {
                holder.statusText.setText("--");
            }
            else
                holder.statusText.setText(carDetail.status);

            // Listeners are rebuilt on every bind, so a recycled row reports its current position
            // and CarDetail, not those of the row it showed before.
            holder.layout.setOnClickListener(new RowClickListener(CarDetailAdapter.this,position));
            holder.detailButton.setOnClickListener(new DetailClickListener(CarDetailAdapter.this,carDetail));

            // Priority matching is exact and case-sensitive: "Low", "High" and "Medium" set pale
            // blue, pink and pale green. Any other value, "low" included, sets no background in
            // this method.
            if(carDetail.priority.equals("Low")) {
                holder.layout.setBackgroundColor(Color.parseColor("#c6e5f1"));
            }
            else if(carDetail.priority.equals("High")) {
                holder.layout.setBackgroundColor(Color.parseColor("#fcd3d3"));
            }
            else if(carDetail.priority.equals("Medium")) {
                holder.layout.setBackgroundColor(Color.parseColor("#dbf7b7"));
            }

            // Checked after the priority colors, so the highlight wins over them.
            if(position==selectedPosition)
            {
                holder.layout.setBackgroundColor(Color.parseColor("#ffb833"));

            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the adapter was given a null list, so the RecyclerView sees no rows.
            if(items!=null)
                return items.size();
            else
                return 0;
        }

        /**
         * Holds the row's views, looked up once when the row is inflated, so binding does no
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView carNameText,companyNameText,versionText,colorText,fuelText,yearText,kilometerText,sellerText,statusText;
            public LinearLayout layout;
            public RelativeLayout detailButton;
            public ViewHolder(View itemView) {
                super(itemView);
                carNameText=(TextView)itemView.findViewById(R.id.txt_carname);
                companyNameText=(TextView)itemView.findViewById(R.id.txt_companyname);
                versionText=(TextView)itemView.findViewById(R.id.txt_version);
                fuelText=(TextView)itemView.findViewById(R.id.txt_fualname);
                colorText=(TextView)itemView.findViewById(R.id.txt_color);
                yearText=(TextView)itemView.findViewById(R.id.txt_year);
                kilometerText=(TextView)itemView.findViewById(R.id.txt_kilometer);
                sellerText=(TextView)itemView.findViewById(R.id.txt_sellername);
                statusText=(TextView)itemView.findViewById(R.id.txt_status);
                layout=(LinearLayout) itemView.findViewById(R.id.layout);
                detailButton=(RelativeLayout) itemView.findViewById(R.id.btn_detail);

            }
        }
        /**
         * Rebuilds items from allItems for the query, then shows either the list or the message.
         * Fields are tested in a fixed order, and continue stops at the first hit, so a row
         * matching several fields is added once. Year, kilometer and status are never searched. If
         * allItems is empty, nothing changes at all.
         */
        public void getFilter(String query) {
            int textlength = query.length();
            if(allItems.size()>0){
                // textlength was taken before lowercasing, but lowercasing never turns a non-empty
                // query into an empty one, so the empty-query test still holds.
                query = query.toLowerCase(Locale.getDefault());
                // Cleared and refilled in allItems order, so filtered rows keep the order the
                // server sent.
                items.clear();
                if (textlength == 0) {
                    items.addAll(allItems);
                } else {
                    for (CarDetail wp : allItems) {

                        if(StringMatcher.matches(wp.carName, query)){
                            items.add(wp);
                            continue;
                        }
                        if(StringMatcher.matches(wp.companyName, query)) {
                            items.add(wp);
                            continue;
                        }
                        if(StringMatcher.matches(wp.colorName, query)) {
                            items.add(wp);
                            continue;
                        }
                        if(StringMatcher.matches(wp.fuelName, query)) {
                            items.add(wp);
                            continue;
                        }
                        if(StringMatcher.matches(wp.sellerName, query)) {
                            items.add(wp);
                            continue;
                        }
                        if(StringMatcher.matches(wp.versionName, query)) {
                            items.add(wp);
                            continue;
                        }
                    }
                }
                // An empty query shows every row again; no match shows the message instead.
                if (items.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    errorText.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.VISIBLE);

                }

                // Notifies through the activity's adapter field, which LoadTask set to this
                // instance when it created it.
                adapter.notifyDataSetChanged();
            }
        }
    }
   /**
    * Asks the server to prepare a spreadsheet for the same filters as the list, then starts the
    * download path for the address it returns.
    */
   public class ExportTask extends AsyncTask<Void, Void, String>
    {
        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... voids) {
            String response = null;
            try {

                // Same parameters and encoding as LoadTask's URL, only a different endpoint, so
                // the export covers the rows the list was loaded with. Text typed in the search
                // box is not part of it.
                String exportApi = (ApiEndpoints.exportExcelUrl + "CompanyName=" + companyId + "&CarName=" + carId + "&Versionname=" + versionId + "&KiloMeter=" + kilometer + "&Fuelname11=" + fuelId + "&Colorname11=" + colorId + "&Year11=" + yearId + "&Carowner=" + carOwner + "&Fromdate=" + fromDate + "&Todate=" + toDate + "&Sellername=" + sellerName).replace(" ", "%20");
                Log.e("ExporttoExceldatareport", "" +exportApi);

                URL url = new URL(exportApi);
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                try {
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr).append("\n");
                    streamReader.close();
                    response = responseStrBuilder.toString();

                } finally {

                    urlConnection.disconnect();
                }
            }
            catch(Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                response=null;
            }
            return response;
        }
        public void onPostExecute(String response){

            // Hidden before any check, so the overlay clears on every outcome, including a null
            // response, an Error answer, JSON errors and the permission request.
            progressLayout.setVisibility(View.GONE);
            if(response!=null) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    Log.e("ExporttoExceldatareport", "" +jsonObj);
                    // The key here is "Success" with a capital S, unlike the load answer.
                    // getString throws if it is absent, which leads to the generic failure
                    // message.
                    String success = jsonObj.getString("Success");
                    if(success.equals("True")) {
                        // Stored on the activity rather than passed along, because the permission
                        // path resumes later in onRequestPermissionsResult.
                        excelPath=jsonObj.getString("excelPathReturn");
                        // Before Android 6 the storage permission is granted at install, so the
                        // else branch starts the download directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                if (AppController.isNetworkAvailable(getActivityContext()))
                                {
                                    downloadExcel();
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    messageHelper.showMessage(getActivityContext(), "Check your internet connection!");
                                }
                            } else {

                                // Request code 1 is not checked in onRequestPermissionsResult. If
                                // the user denies, no download starts and a message says why.
                                ActivityCompat.requestPermissions(getActivityContext(),new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                            }
                        }else {
                            if (AppController.isNetworkAvailable(getActivityContext()))
                            {
                                downloadExcel();
                            } else {
                                progressLayout.setVisibility(View.GONE);
                                messageHelper.showMessage(getActivityContext(), "Check your internet connection!");
                            }
                        }
                    }
                    else
                        messageHelper.showMessage(getActivityContext(),jsonObj.getString("Error"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    messageHelper.showMessage(getActivityContext(), "Request failed, please try again.");
                }
            } else {
                messageHelper.showMessage(getActivityContext(), "Request failed, please try again.");
            }
        }

    }
    /**
     * Resumes the export after the storage prompt by calling downloadExcel with the excelPath that
     * ExportTask stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // an interrupted request delivers empty results
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            if (AppController.isNetworkAvailable(getActivityContext())) {
                downloadExcel();
            }
            else
            {
                progressLayout.setVisibility(View.GONE);
                messageHelper.showMessage(getActivityContext(), "Check your internet connection!");
            }
        }
        else
        {
            // Shown for a denial and for an empty result alike.
            messageHelper.showMessage(getActivityContext(), "Storage permission is needed to download the export.");
        }
    }
    /**
     * Shares an export once DownloadManager reports it written, and only if it succeeded. The file
     * is the one the manager names, since it renames a download whose name is already taken.
     */
    public BroadcastReceiver downloadDone=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Looks up the finished download by the ID carried in the broadcast. A missing extra
            // gives -1, which matches no download, so moveToFirst is false and nothing is shared.
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            Cursor cursor=downloadManager.query(new DownloadManager.Query().setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)));
            try {
                if(cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL) {
                    // COLUMN_LOCAL_URI holds a file URI; its path becomes a File so FileProvider
                    // can map it to a content URI that other apps may read.
                    File file = new File(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                    // The authority must match a provider declared in the app manifest, and the
                    // file must lie under one of its configured paths, or getUriForFile throws
                    // IllegalArgumentException.
                    shareFile(FileProvider.getUriForFile(getActivityContext(), "com.app.carinquiry.provider", file));
                }
            } finally {
                // Closed on every path, including when the status check or the URI lookup throws.
                cursor.close();
            }
        }
    };
    /**
     * Queues the spreadsheet at excelPath for download into Downloads/SampleMotors and returns.
     * The overlay is hidden at once, since the download continues in the background.
     */
    public void downloadExcel()
    {
        // Directory name must match the destination in setDestinationInExternalPublicDir. The
        // result of mkdirs is not checked.
        File downloadDir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DOWNLOADS + "/SampleMotors");
        if(!downloadDir.exists()){
            downloadDir.mkdirs();
        }
        Random ran=new Random();
        // nextInt(61) yields 0 to 60, so the name is a number from 20 to 80; e.g. 15 gives 35 and
        // the file SampleMotors/35.xls. With only 61 names a repeat is likely over several
        // exports, and DownloadManager then chooses another name.
        int rand=ran.nextInt(61)+20;
        String fname=String.valueOf(rand);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(excelPath);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);
        //Restrict the types of networks over which this download may proceed.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //Set whether this download may proceed over a roaming connection.
        request.setAllowedOverRoaming(false);
        //Set the title of this download, to be displayed in notifications (if enabled).
        request.setTitle(fname);
        // Same folder as the one made above. DownloadManager takes only a standard public directory
        // here (Android 10 on).
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "SampleMotors/" + fname+".xls");
        request.allowScanningByMediaScanner();
        // The notification stays after completion, so the user can open the file from it as well
        // as from the share chooser.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // enqueue only schedules the download and returns at once. downloadDone opens the share
        // chooser when the manager reports the download finished.
        downloadManager.enqueue(request);
        progressLayout.setVisibility(View.GONE);
    }
    /**
     * Offers the exported file to other apps through the system chooser. The read grant lets the
     * chosen app open the content URI without a storage permission of its own.
     */
    public void shareFile(Uri file) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        // setFlags replaces all flags, so it must come before addFlags below or the read grant
        // would be lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Intent.EXTRA_STREAM,file);
        // The MIME type limits the chooser to apps that accept spreadsheet attachments.
        intent.setType("application/vnd.ms-excel");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share data..."));
    };
    /**
     * Returns the activity itself. Inner classes and anonymous listeners, where this means the
     * inner object, reach the activity through it as a Context or Activity.
     */
    public Activity getActivityContext()
    {
        return this;
    }
}
