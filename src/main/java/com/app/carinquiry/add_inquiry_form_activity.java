/*
 * Shows a form for adding or editing a car inquiry, fills its pick lists from the server and posts
 * the result. onCreate wires every field and pop-up panel, then starts the background loads; in
 * edit mode it first loads the stored inquiry by inquiryId. Companies, fuels, colors and years
 * load on their own, while cars load after a company and versions after a car, each using the id
 * fields the earlier step set. Row taps in the adapters write the chosen name into a TextView and
 * its id into a shared field, and the save button reads every field and posts them to the add or
 * edit endpoint chosen by ApiEndpoints.inquiryFormMode.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import unnamed.CarItem;
import okhttp3.Request;
import unnamed.CarEntry;
import unnamed.ColorEntry;
import unnamed.FuelEntry;
import unnamed.StatusItem;
import unnamed.VersionEntry;
import unnamed.YearEntry;
import okhttp3.FormBody;
import unnamed.StringMatcher;
import unnamed.MessageHelper;

/**
 * All shared state lives in this activity's public fields: values captured at save time, display
 * names, server ids and list contents. Both the UI callbacks and the inner tasks and adapters read
 * and write them. Everything runs on the main thread except the doInBackground methods, which read
 * companyId, carId, inquiryId and the captured form values.
 */
public class add_inquiry_form_activity extends Activity {
    /**
     * Static, so its value lives on the class rather than arriving in the Intent.
     * InquiryDetailLoadTask appends it to the detail URL and EditInquiryTask sends it as the Id
     * field; nothing in add mode reads it.
     */
    public static String inquiryId = "";
    /**
     * Text values copied from the EditTexts when save is tapped. They stay empty until then, and
     * each is posted under its own form key by the save tasks.
     */
    public String kilometer = "";
    public String carOwner = "";
    public String dealerPrice = "";
    public String expectedPrice = "";
    public String soldPrice = "";
    public String sellerName = "";
    public String mobileNumber = "";

    /**
     * Display texts read back from the selector TextViews at save time. Among these, only priority
     * and status are posted. The add and edit forms send ids for company, car, version, fuel,
     * color and year instead of these names.
     */
    public String companyName = "";
    public String carName = "";
    public String versionName = "";
    public String fuelName = "";
    public String colorName = "";
    public String yearName = "";
    public String priority = "";
    public String status = "";

    /**
     * Server ids of the current selections. A list load that presets its first entry sets them, as
     * do an adapter row tap and InquiryDetailLoadTask. CarLoadTask and VersionLoadTask build their
     * URLs from companyId and carId, and both save tasks post all six ids.
     */
    public String carId = "";
    public String companyId = "";
    public String versionId = "";
    public String fuelId = "";
    public String colorId = "";
    public String yearId = "";
    /**
     * Also overwritten from insuranceText when save is tapped, so the value the detail load puts
     * here only lasts until then.
     */
    public String insurance = "";

    /**
     * Full-screen overlay with an animated progress image. It is shown when a request starts and
     * hidden by the onPostExecute of every task, so with several loads in flight the first one to
     * finish hides it.
     */
    public AnimatedGifImageView progressGif;
    public RelativeLayout progressPanel;
    public TextView saveButton;
    public TextView insuranceText;
    public EditText kilometerInput;
    public EditText carOwnerInput;
    public EditText dealerPriceInput;
    public EditText expectedPriceInput;
    public EditText soldPriceInput;
    public EditText sellerNameInput;
    public EditText mobileNumberInput;
    public TextView statusTextView;
    /**
     * Backing lists for the pick panels. Each adapter keeps a reference to the same list object
     * rather than a copy, so clearing one of these lists also empties that adapter's rows.
     */
    public ArrayList<CarItem> companies=new ArrayList<CarItem>();
    public ArrayList<CarEntry> cars=new ArrayList<CarEntry>();
    public ArrayList<VersionEntry> versions=new ArrayList<VersionEntry>();
    public ArrayList<FuelEntry> fuels=new ArrayList<FuelEntry>();
    public ArrayList<ColorEntry> colors=new ArrayList<ColorEntry>();
    public ArrayList<YearEntry> years=new ArrayList<YearEntry>();

    /**
     * Each adapter is created only after a successful load that returned at least one entry. Until
     * then the matching ListView has no adapter and its panel shows nothing.
     */
    public CarAdapter carAdapter;
    public PriorityAdapter priorityAdapter;
    public StatusAdapter statusAdapter;
    public CompanyAdapter companyAdapter;
    public VersionAdapter  versionAdapter;
    public FuelAdapter fuelAdapter;
    public ColorAdapter colorAdapter;
    public YearAdapter yearAdapter;

    public ImageView back;
    public MessageHelper messageHelper;

    public TextView companyText;
    public TextView carText;
    public TextView versionText;
    public TextView fuelText;
    public TextView colorText;
    public TextView yearText;
    public TextView priorityText;
    public TextView titleText;

    /**
     * Each selector uses the same five views: a backdrop, a ListView, the panel holding them, and
     * cancel and done buttons. The panel starts hidden, opens when the selector text is tapped,
     * and hides again on cancel or a row tap.
     */
    public ImageView carBackdrop;
    public ListView carList;
    public RelativeLayout carPanel;
    public TextView carCancelButton;
    public TextView carDoneButton;


    public ImageView versionBackdrop;
    public ListView versionList;
    public RelativeLayout versionPanel;
    public TextView versionCancelButton;
    public TextView versionDoneButton;

    public ImageView fuelBackdrop;
    public ListView fuelList;
    public RelativeLayout fuelPanel;
    public TextView fuelCancelButton;
    public TextView fuelDoneButton;

    public ImageView colorBackdrop;
    public ListView colorList;
    public RelativeLayout colorPanel;
    public TextView colorCancelButton;
    public TextView colorDoneButton;

    public ImageView yearBackdrop;
    public ListView yearList;
    public RelativeLayout yearPanel;
    public TextView yearCancelButton;
    public TextView yearDoneButton;

    /**
     * Fixed priority labels. onCreate turns each one into a StatusItem with priorityName set,
     * because priorities and statuses share the StatusItem type.
     */
    public ArrayList<String> priorityLabels = new ArrayList<String>();
    public ArrayList<StatusItem> priorities = new ArrayList<StatusItem>();
    public ImageView priorityBackdrop;
    public ListView priorityList;
    public RelativeLayout priorityPanel;
    public TextView priorityCancelButton;
    public TextView priorityDoneButton;

    /**
     * Fixed status labels, turned into StatusItem entries with statusName set; the chosen text is
     * posted as-is, with no id.
     */
    public ArrayList<String> statusLabels = new ArrayList<String>();
    public ArrayList<StatusItem> statuses = new ArrayList<StatusItem>();
    public ImageView statusBackdrop;
    public ListView statusList;
    public RelativeLayout statusPanel;
    public TextView statusCancelButton;
    public TextView statusDoneButton;

    @Override
    public void onBackPressed() {
        // Both the back key and a successful save end up here. It opens Dashboard with a slide
        // transition and finishes this screen, so the form does not stay on the back stack.
        startActivity(new Intent(getActivity(), Dashboard.class));
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_inquiry_form_activity);
        AppController.hideActionBar(getActivity());
        messageHelper = new MessageHelper(getActivity());

        // The overlay starts hidden; each load started further down makes it visible again just
        // before it runs.
        progressPanel = (RelativeLayout) findViewById(R.id.spn_progress);
        progressPanel.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView) findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        companyText = (TextView) findViewById(R.id.txt_companyname);
        carText = (TextView) findViewById(R.id.txt_carname);
        versionText = (TextView) findViewById(R.id.txt_version);
        fuelText = (TextView) findViewById(R.id.txt_fualname);
        colorText = (TextView) findViewById(R.id.txt_colorname);
        yearText = (TextView) findViewById(R.id.txt_year);
        priorityText = (TextView) findViewById(R.id.txt_priority);
        insuranceText = (TextView) findViewById(R.id.txt_insurance);
        statusTextView = (TextView) findViewById(R.id.txt_status);

        titleText = (TextView) findViewById(R.id.txt_title);

        kilometerInput = (EditText)findViewById(R.id.txt_kilometer);
        carOwnerInput = (EditText)findViewById(R.id.txt_car_owner);
        dealerPriceInput = (EditText)findViewById(R.id.txt_paresh_price);
        expectedPriceInput = (EditText)findViewById(R.id.txt_expected_price);
        soldPriceInput = (EditText)findViewById(R.id.txt_sold_price);
        sellerNameInput = (EditText)findViewById(R.id.txt_seller_name);
        mobileNumberInput = (EditText)findViewById(R.id.txt_mobile_number);


        // company panel
        companyList = (ListView) findViewById(R.id.list_carcompany);
        companyPanel = (RelativeLayout) findViewById(R.id.show_compnay);

        companyPanel.setVisibility(View.GONE);
        companyBackdrop = (ImageView) findViewById(R.id.dontclick_compnay);
        companyCancelButton = (TextView) findViewById(R.id.btn_cancel);
        companyDoneButton = (TextView) findViewById(R.id.btn_done);
        // The done button is hidden in every panel because a row tap already commits the choice
        // and closes the panel.
        companyDoneButton.setVisibility(View.GONE);

        // The empty listener makes the backdrop clickable, so taps on it are consumed and do not
        // reach the form underneath while the panel is open.
        companyBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Cancel only hides the panel. The previous text and id stay as they were.
        companyCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                companyPanel.setVisibility(View.GONE);

            }
        });

        //car panel
        carList = (ListView) findViewById(R.id.list_carname);
        carPanel = (RelativeLayout) findViewById(R.id.show_carname);

        // Same pattern as the company panel; only the view ids differ.
        carPanel.setVisibility(View.GONE);
        carBackdrop = (ImageView) findViewById(R.id.dontclick_carname);
        carCancelButton = (TextView) findViewById(R.id.btn_cancelcarname);
        carDoneButton = (TextView) findViewById(R.id.btn_donecarname);
        carDoneButton.setVisibility(View.GONE);

        carBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        carCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                carPanel.setVisibility(View.GONE);

            }
        });

        // version panel
        versionList = (ListView) findViewById(R.id.list_version);
        versionPanel = (RelativeLayout) findViewById(R.id.show_version);

        // This panel's list is only filled after VersionLoadTask succeeds, and that task needs
        // both a company id and a car id.
        versionPanel.setVisibility(View.GONE);
        versionBackdrop = (ImageView) findViewById(R.id.dontclick_version);
        versionCancelButton = (TextView) findViewById(R.id.btn_cancelversion);
        versionDoneButton = (TextView) findViewById(R.id.btn_doneversion);
        versionDoneButton.setVisibility(View.GONE);

        versionBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        versionCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                versionPanel.setVisibility(View.GONE);

            }
        });

        // Fuel
        fuelList = (ListView) findViewById(R.id.list_fuelname);
        fuelPanel = (RelativeLayout) findViewById(R.id.show_fuelname);

        // The fuel, color and year panels depend on no other selection. Their lists come from
        // loads started once in onCreate.
        fuelPanel.setVisibility(View.GONE);
        fuelBackdrop = (ImageView) findViewById(R.id.dontclick_fuelname);
        fuelCancelButton = (TextView) findViewById(R.id.btn_cancelfuelname);
        fuelDoneButton = (TextView) findViewById(R.id.btn_donefuelname);
        fuelDoneButton.setVisibility(View.GONE);

        fuelBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        fuelCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fuelPanel.setVisibility(View.GONE);

            }
        });

        // Color
        colorList = (ListView) findViewById(R.id.list_colorname);
        colorPanel = (RelativeLayout) findViewById(R.id.show_colorname);

        colorPanel.setVisibility(View.GONE);
        colorBackdrop = (ImageView) findViewById(R.id.dontclick_colorname);
        colorCancelButton = (TextView) findViewById(R.id.btn_cancelcolorname);
        colorDoneButton = (TextView) findViewById(R.id.btn_donecolorname);
        colorDoneButton.setVisibility(View.GONE);

        colorBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        colorCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                colorPanel.setVisibility(View.GONE);

            }
        });

        // year
        yearList = (ListView) findViewById(R.id.list_yearname);
        yearPanel = (RelativeLayout) findViewById(R.id.show_yearname);

        yearPanel.setVisibility(View.GONE);
        yearBackdrop = (ImageView) findViewById(R.id.dontclick_yearname);
        yearCancelButton = (TextView) findViewById(R.id.btn_cancelyearname);
        yearDoneButton = (TextView) findViewById(R.id.btn_doneyearname);
        yearDoneButton.setVisibility(View.GONE);

        yearBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        yearCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                yearPanel.setVisibility(View.GONE);

            }
        });

        // priority
        priorityList = (ListView) findViewById(R.id.list_priority);
        priorityPanel = (RelativeLayout) findViewById(R.id.show_priority);

        // The priority and status panels are filled locally from fixed labels later in onCreate,
        // so they never need the network.
        priorityPanel.setVisibility(View.GONE);
        priorityBackdrop = (ImageView) findViewById(R.id.dontclick_priority);
        priorityCancelButton = (TextView) findViewById(R.id.btn_cancelpriority);
        priorityDoneButton = (TextView) findViewById(R.id.btn_donepriority);
        priorityDoneButton.setVisibility(View.GONE);

        priorityBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        priorityCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                priorityPanel.setVisibility(View.GONE);

            }
        });

        // status
        statusList = (ListView) findViewById(R.id.list_status);
        statusPanel = (RelativeLayout) findViewById(R.id.show_status);

        statusPanel.setVisibility(View.GONE);
        statusBackdrop = (ImageView) findViewById(R.id.dontclick_status);
        statusCancelButton = (TextView) findViewById(R.id.btn_cancelstatus);
        statusDoneButton = (TextView) findViewById(R.id.btn_donestatus);
        statusDoneButton.setVisibility(View.GONE);

        statusBackdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        statusCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                statusPanel.setVisibility(View.GONE);

            }
        });

        back = (ImageView) findViewById(R.id.img_back);

        //back image click
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the on-screen arrow and the system back key
                // behave the same way.
                onBackPressed();
            }
        });

        saveButton = (TextView) findViewById(R.id.btn_save_inquiry);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Captures every input at tap time into the fields the save tasks read. Those
                // tasks run later on a background thread and use these fields, never the views.
                kilometer = StringMatcher.readText(kilometerInput);
                carOwner = StringMatcher.readText(carOwnerInput);
                dealerPrice = StringMatcher.readText(dealerPriceInput);
                expectedPrice = StringMatcher.readText(expectedPriceInput);
                soldPrice = StringMatcher.readText(soldPriceInput);
                sellerName = StringMatcher.readText(sellerNameInput);
                mobileNumber = StringMatcher.readText(mobileNumberInput);

                companyName = StringMatcher.readText(companyText);
                carName = StringMatcher.readText(carText);
                versionName = StringMatcher.readText(versionText);
                fuelName = StringMatcher.readText(fuelText);
                colorName = StringMatcher.readText(colorText);
                yearName = StringMatcher.readText(yearText);
                priority = StringMatcher.readText(priorityText);
                insurance = StringMatcher.readText(insuranceText);
                status = StringMatcher.readText(statusTextView);

                Log.e("KiloMeter", "" + kilometer);

                // Normalises each value: an empty string or the literal text "null" both become
                // "". The literal can appear because InquiryDetailLoadTask copies org.json
                // getString results into the views, and getString turns a JSON null into "null".
                // For example, a stored SoldPrice of null is shown as "null" and posted as an
                // empty value.
                if (kilometer.equals("") || (kilometer.equals("null")) || kilometer.equals(null)) {
                    kilometer = "";
                }
                Log.e("Carowner", "" + carOwner);
                if (carOwner.equals("") || (carOwner.equals("null")) || carOwner.equals(null)) {
                    carOwner = "";
                }
                Log.e("AldenPrise", "" + dealerPrice);
                if (dealerPrice.equals("") || (dealerPrice.equals("null")) || dealerPrice.equals(null)) {
                    dealerPrice = "";
                }
                Log.e("ExpectedPrice", "" + expectedPrice);
                if (expectedPrice.equals("") || (expectedPrice.equals("null")) || expectedPrice.equals(null)) {
                    expectedPrice = "";
                }

                Log.e("SoldPrice", "" + soldPrice);
                if (soldPrice.equals("") || (soldPrice.equals("null")) || soldPrice.equals(null)) {
                    soldPrice = "";
                }
                Log.e("SellerName", "" + sellerName);
                if (sellerName.equals("") || (sellerName.equals("null")) || sellerName.equals(null)) {
                    sellerName = "";
                }

                Log.e("MobileNumber", "" + mobileNumber);
                if (mobileNumber.equals("") || (mobileNumber.equals("null")) || mobileNumber.equals(null)) {
                    mobileNumber = "";
                }

                // This and the following log lines print the id fields that will be posted, while
                // the checks next to them normalise the display names.
                Log.e("CompanyName", "" + companyId);

                if (companyName.equals("") || (companyName.equals("null")) || companyName.equals(null)) {
                    companyName = "";
                }

                Log.e("CarName", "" + carId);

                if (carName.equals("") || (carName.equals("null")) || carName.equals(null)) {
                    carName = "";
                }

                Log.e("Versionname", "" + versionId);

                if (versionName.equals("") || (versionName.equals("null")) || versionName.equals(null)) {
                    versionName = "";
                }

                Log.e("Fuelname11", "" + fuelId);

                if (fuelName.equals("") || (fuelName.equals("null")) || fuelName.equals(null)) {
                    fuelName = "";
                }

                Log.e("Colorname11", "" + colorId);

                if (colorName.equals("") || (colorName.equals("null")) || colorName.equals(null)) {
                    colorName = "";
                }

                Log.e("Year11", "" + yearId);

                if (yearName.equals("") || (yearName.equals("null")) || yearName.equals(null)) {
                    yearName = "";
                }

                Log.e("prayority11", "" + priority);

                if (priority.equals("") || (priority.equals("null")) || priority.equals(null)) {
                    priority = "";
                }

                Log.e("status", "" + status);

                if (status.equals("") || (status.equals("null")) || status.equals(null)) {
                    status = "";
                }

                Log.e("Insurance", "" + insurance);

                if (insurance.equals("") || (insurance.equals("null")) || insurance.equals(null)) {
                    insurance = "";
                }

                // The connection check comes before the overlay is shown. With no connection, only
                // a message appears and nothing is posted.
                if(AppController.isNetworkAvailable(getActivity())){
                    progressPanel.setVisibility(View.VISIBLE);
                    // The mode comes from the static ApiEndpoints.inquiryFormMode, which is set before
                    // this screen opens. "edit" posts to the edit endpoint together with
                    // inquiryId. Any other value adds a new inquiry.
                    if (ApiEndpoints.inquiryFormMode.equals("edit"))
                        new EditInquiryTask().execute();
                    else {
                        new AddInquiryTask().execute();
                        Log.e("AddCarseller", "" + ApiEndpoints.addCarsellerUrl);
                    }


                }else {
                    messageHelper.showMessage(getActivity(), "Check your internet connection!");
                }




            }
        });

        // Tapping a selector text opens its panel. The panel's list comes from the last successful
        // load, so it is empty if that load has not finished yet or has failed.
        companyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                companyPanel.setVisibility(View.VISIBLE);
            }
        });

        carText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                carPanel.setVisibility(View.VISIBLE);
            }
        });

        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                versionPanel.setVisibility(View.VISIBLE);
            }
        });

        fuelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fuelPanel.setVisibility(View.VISIBLE);
            }
        });

        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPanel.setVisibility(View.VISIBLE);
            }
        });

        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yearPanel.setVisibility(View.VISIBLE);
            }
        });

        priorityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priorityPanel.setVisibility(View.VISIBLE);
            }
        });

        statusTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusPanel.setVisibility(View.VISIBLE);
            }
        });

        // Clearing before adding keeps each fixed list at exactly three entries, whatever it held
        // before.
        priorityLabels.clear();
        statusLabels.clear();
        priorities.clear();
        statuses.clear();

        priorityLabels.add("Low");
        priorityLabels.add("Medium");
        priorityLabels.add("High");


        statusLabels.add("Active");
        statusLabels.add("Inactive");
        statusLabels.add("Purchased");

        // Edit mode loads the stored inquiry before the list loads start. Add mode instead presets
        // priority Low and status Active, the first entry of each fixed list.
        if (ApiEndpoints.inquiryFormMode.equals("edit")) {

            titleText.setText("Edit Inquiry Form");

            if(AppController.isNetworkAvailable(getActivity())){
                progressPanel.setVisibility(View.VISIBLE);
                // The detail load fills the form and the id fields. In this mode the list loads
                // started below skip their first-entry presets, so they do not overwrite the
                // stored selections.
                new InquiryDetailLoadTask().execute();
            }else {
                messageHelper.showMessage(getActivity(), "Check your internet connection!");
            }



        } else {
            titleText.setText("Add Inquiry Form");
            priorityText.setText("Low");
            statusTextView.setText("Active");
        }

        // Company, fuel, color and year lists are started from here. Cars and versions are not,
        // because their URLs need companyId and carId, which CompanyLoadTask and CarLoadTask set
        // first.
        if(AppController.isNetworkAvailable(getActivity())){
            progressPanel.setVisibility(View.VISIBLE);
            new CompanyLoadTask().execute();
            new FuelLoadTask().execute();
            new ColorLoadTask().execute();
            new YearLoadTask().execute();

        }else {
            messageHelper.showMessage(getActivity(), "Check your internet connection!");
        }


        // Built after the network tasks are started, but still before any onPostExecute can run,
        // because those callbacks run later on this same main thread.
        for(int i = 0; i < priorityLabels.size(); i++) {
            StatusItem item = new StatusItem();
            item.priorityName = priorityLabels.get(i);
            priorities.add(item);
        }

        for(int i = 0; i < statusLabels.size(); i++) {
            StatusItem item = new StatusItem();
            item.statusName = statusLabels.get(i);
            statuses.add(item);
        }

        if (priorities.size() > 0) {

            priorityAdapter = new PriorityAdapter(getActivity(), priorities);
            priorityList.setAdapter(priorityAdapter);

        }

        if (statuses.size() > 0) {

            statusAdapter = new StatusAdapter(getActivity(), statuses);
            statusList.setAdapter(statusAdapter);

        }

        final ScrollView scrollView = (ScrollView) findViewById(R.id.mainScrollView);
        // Posting to the view's queue defers the scroll until after the first layout pass, when
        // the ScrollView knows its content height. FOCUS_UP then shows the form from the top.
        progressGif.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });

    }

    /**
     * Returns this activity so inner classes and listeners can pass it as an Activity or Context
     * without writing add_inquiry_form_activity.this.
     */
    public Activity getActivity(){
        return this;
    }

    /**
     * Fetches the company list and then starts CarLoadTask, so companies and cars load in that
     * order.
     */
    public class CompanyLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}

        public String doInBackground(Void... params) {
            String response = null;
            try {
                String url = ApiEndpoints.allCompanyUrl;
                Log.e("Allcompany", "" + url);
                // HttpURLConnection throws from getInputStream on a network failure or an error
                // status. The catch below logs it and the task returns null, which onPostExecute
                // treats as nothing to show.
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Lines are rejoined with newlines. The trailing newline does not matter
                        // to JSONObject, which ignores surrounding whitespace.
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    // disconnect runs in finally so the connection is released whether reading
                    // succeeded or threw.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            // Hidden before parsing, so the overlay goes away even when the response is null or
            // not valid JSON.
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Only the exact string "True" counts as success. Any other value, such as
                    // "true" or "False", leaves the list and the selection unchanged.
                    if (json.getString("success").equals("True")) {
                        companies.clear();
                        JSONArray jsonarray = json.getJSONArray("Allcompanylist");

                        // in edit mode the stored inquiry provides the selection
                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            // Add mode preselects the first company. If the array is empty,
                            // getJSONObject(0) throws JSONException and the catch below only
                            // prints it. Neither CarLoadTask nor the adapter is then set up, and
                            // companies has already been cleared.
                            companyText.setText(jsonarray.getJSONObject(0).getString("CompanyName"));
                            companyId = jsonarray.getJSONObject(0).getString("Id");
                        }

                        if(AppController.isNetworkAvailable(getActivity())){
                            // CarLoadTask reads companyId when it runs. In add mode that is the
                            // first company set just above. In edit mode it is whatever companyId
                            // holds at that moment, which is the stored CompanyId once
                            // InquiryDetailLoadTask has delivered it.
                            new CarLoadTask().execute();
                        }else {
                            messageHelper.showMessage(getActivity(), "Check your internet connection!");
                        }

                        // Every entry is copied, including Status. A missing key makes getString
                        // throw, which stops the list update at that entry and leaves the adapter
                        // unchanged.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            CarItem companyItem = new CarItem();
                            companyItem.id = jsonarray.getJSONObject(i).getString("Id");
                            companyItem.companyName = jsonarray.getJSONObject(i).getString("CompanyName");
                            companyItem.status = jsonarray.getJSONObject(i).getString("Status");
                            companies.add(companyItem);
                        }
                        if (companies.size() > 0) {

                            // A new adapter is made on each successful load and bound to the same
                            // companies list.
                            companyAdapter = new CompanyAdapter(getActivity(), companies);
                            companyList.setAdapter(companyAdapter);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Loads the cars for companyId and then starts VersionLoadTask, continuing the company, car
     * and version chain. It is started both from CompanyLoadTask and from a company row tap.
     */
    public class CarLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {
                // The id is appended directly to the base URL, so allCarinquiryUrl must end where
                // the id belongs. With companyId "7" the request is that base followed by 7; an
                // empty companyId sends the base URL unchanged.
                String url = ApiEndpoints.allCarinquiryUrl+companyId;
                Log.e("AllCarinquiry", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        cars.clear();
                        JSONArray jsonarray = json.getJSONArray("Allcar_companywisebind");
                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            // Add mode preselects the first car, which VersionLoadTask then uses
                            // as carId. After a company row tap, this replaces the cleared car
                            // text with the new company's first car.
                            carText.setText(jsonarray.getJSONObject(0).getString("CarName"));
                            carId = jsonarray.getJSONObject(0).getString("Id");
                        }
                        if(AppController.isNetworkAvailable(getActivity())){
                            new VersionLoadTask().execute();
                        }else {
                            messageHelper.showMessage(getActivity(), "Check your internet connection!");
                        }

                        for (int i = 0; i < jsonarray.length(); i++) {
                            CarEntry car = new CarEntry();
                            car.id = jsonarray.getJSONObject(i).getString("Id");
                            car.name = jsonarray.getJSONObject(i).getString("CarName");
                            // These two reads keep no value, but getString throws if Status or
                            // CompanyName is missing, which ends the loop in the catch below.
                            jsonarray.getJSONObject(i).getString("Status");
                            jsonarray.getJSONObject(i).getString("CompanyName");

                            cars.add(car);
                        }

                        if (cars.size() > 0) {
                            carAdapter = new CarAdapter(getActivity(), cars);
                            carList.setAdapter(carAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the versions for the current company and car pair. Unlike the two steps before it, it
     * starts no further load.
     */
    public class VersionLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {

                // Both ids go into the query. With companyId "7" and carId "12", the request is
                // the base URL followed by 7&CarId=12, so the base must end at the company id
                // parameter.
                String url = ApiEndpoints.allVersioninquiryUrl+companyId+"&CarId="+carId;
                Log.e("Allversioninquiry", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        versions.clear();
                        JSONArray jsonarray = json.getJSONArray("AllVersionbind");
                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            // Add mode preselects the first version, refilling the versionText and
                            // versionId that a company or car row tap had cleared.
                            versionText.setText(jsonarray.getJSONObject(0).getString("Versionname"));
                            versionId = jsonarray.getJSONObject(0).getString("Id");
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            VersionEntry version = new VersionEntry();
                            version.id = jsonarray.getJSONObject(i).getString("Id");
                            version.name = jsonarray.getJSONObject(i).getString("Versionname");

                            versions.add(version);
                        }

                        if (versions.size() > 0) {
                            versionAdapter = new VersionAdapter(getActivity(), versions);
                            versionList.setAdapter(versionAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the fuel list. It depends on no other selection, so only onCreate starts it, once.
     */
    public class FuelLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {

                String url = ApiEndpoints.allFuelmasterUrl;
                Log.e("AllFuelmaster", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        fuels.clear();
                        JSONArray jsonarray = json.getJSONArray("AllFuelmaster");
                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            // As with the other lists, only add mode takes the first entry as the
                            // default. Edit mode keeps the fuel set by the detail load.
                            fuelText.setText(jsonarray.getJSONObject(0).getString("FuelName"));
                            fuelId = jsonarray.getJSONObject(0).getString("Id");
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            FuelEntry fuel = new FuelEntry();
                            fuel.id = jsonarray.getJSONObject(i).getString("Id");
                            fuel.name = jsonarray.getJSONObject(i).getString("FuelName");
                            jsonarray.getJSONObject(i).getString("Status");

                            fuels.add(fuel);
                        }

                        if (fuels.size() > 0) {
                            fuelAdapter = new FuelAdapter(getActivity(), fuels);
                            fuelList.setAdapter(fuelAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same fetch and parse steps as FuelLoadTask, reading the AllColormaster array with ColorName
     * as the label.
     */
    public class ColorLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {

                String url = ApiEndpoints.allColormasterUrl;
                Log.e("AllColormaster", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        colors.clear();
                        JSONArray jsonarray = json.getJSONArray("AllColormaster");
                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            colorText.setText(jsonarray.getJSONObject(0).getString("ColorName"));
                            colorId = jsonarray.getJSONObject(0).getString("Id");
                        }

                        for (int i = 0; i < jsonarray.length(); i++) {
                            ColorEntry colorEntry = new ColorEntry();
                            colorEntry.id = jsonarray.getJSONObject(i).getString("Id");
                            colorEntry.name = jsonarray.getJSONObject(i).getString("ColorName");
                            jsonarray.getJSONObject(i).getString("Status");

                            colors.add(colorEntry);
                        }

                        if (colors.size() > 0) {
                            colorAdapter = new ColorAdapter(getActivity(), colors);
                            colorList.setAdapter(colorAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same steps again. The label comes from the Year key and is stored as the entry's name.
     */
    public class YearLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {

                String url = ApiEndpoints.allYearmasterUrl;
                Log.e("AllYearmaster", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("success").equals("True")) {
                        years.clear();
                        JSONArray jsonarray = json.getJSONArray("AllYearmaster");

                        if(ApiEndpoints.inquiryFormMode.equals("edit")) {
                        }else {
                            yearText.setText(jsonarray.getJSONObject(0).getString("Year"));
                            yearId = jsonarray.getJSONObject(0).getString("Id");
                        }

                        for (int i = 0; i < jsonarray.length(); i++) {
                            YearEntry yearEntry = new YearEntry();
                            yearEntry.id = jsonarray.getJSONObject(i).getString("Id");
                            yearEntry.name = jsonarray.getJSONObject(i).getString("Year");
                            jsonarray.getJSONObject(i).getString("Status");

                            years.add(yearEntry);
                        }

                        if (years.size() > 0) {
                            yearAdapter = new YearAdapter(getActivity(), years);
                            yearList.setAdapter(yearAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the captured form as a new inquiry. The String result is only a marker; onPostExecute
     * judges the outcome from the shared responseText field.
     */
    public class AddInquiryTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... arg) {
            // Reset to null so the check in onPostExecute reflects only this request, not the
            // field's initial empty string or an earlier save.
            responseText = null;
            // A new client is made for each save and kept in the shared httpClient field.
            httpClient = new OkHttpClient();
            FormBody.Builder rb = new FormBody.Builder();
            // Each selector sends its id under a name-style key, for example companyId under
            // CompanyName. Priority, status and insurance send their display text, and the
            // EditText values go as typed after the null normalisation in the save handler.
            rb.add("CompanyName", companyId);
            rb.add("CarName", carId);
            rb.add("Versionname", versionId);
            rb.add("KiloMeter", kilometer);
            rb.add("ExpectedPrice", expectedPrice);
            rb.add("SoldPrice", soldPrice);
            rb.add("SellerName", sellerName);
            rb.add("MobileNumber", mobileNumber);
            rb.add("Status", status);
            rb.add("Fuelname11", fuelId);
            rb.add("Colorname11", colorId);
            rb.add("Year11", yearId);
            rb.add("Insurance", insurance);
            rb.add("prayority11", priority);
            rb.add("AldenPrise", dealerPrice);
            rb.add("Carowner", carOwner);

            FormBody params = rb.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.addCarsellerUrl);
            // Makes the request a POST carrying the form-encoded body built above.
            requestBuilder.method("POST", params);

            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = requestBuilder.build();
            Response response;
            try {
                // If the request throws, the task returns with responseText still null.
                response = httpClient.newCall(request).execute();
            }catch (Exception e){
                e.printStackTrace();
                return "done";
            }
            try {
                // Reads the whole body as a string. OkHttp does not throw for an error status, so
                // an error body also lands in responseText and is then handled, or only logged,
                // when parsed as JSON.
                responseText = response.body().string();
            }catch (Exception e){e.printStackTrace();}
            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            // Hidden first so the overlay never stays on after a save, whatever the outcome.
            progressPanel.setVisibility(View.GONE);
            Log.e("AddCarseller", "" + responseText);
            if(responseText!=null){
                try {
                    JSONObject jsonobject=new JSONObject(responseText);
                    String success=jsonobject.getString("success");
                    // On "True" the user sees a confirmation and onBackPressed returns to
                    // Dashboard. Otherwise the server's Error text is shown; if that key is
                    // missing or the body is not JSON, the exception is only logged and no message
                    // appears.
                    if(success.equals("True"))
                    {
                        messageHelper.showMessage(getActivity(),"Add inquiry successfully.");
                        onBackPressed();
                    }else{
                        messageHelper.showMessage(getActivity(),jsonobject.getString("Error"));
                    }
                }catch (Exception e){
                    Log.e("bOLBOLEXCEPT",e.toString());
                }
            }else{
                // A null responseText means the call threw or the body could not be read.
                messageHelper.showMessage(getActivity(),"Request failed, please try again.");
            }
        }
    }

    /**
     * Posts the same fields as AddInquiryTask to the edit endpoint, plus Id taken from the static
     * inquiryId.
     */
    public class EditInquiryTask extends AsyncTask<String, Void, String> {

        /**
         * Runs off the main thread and reads only the fields captured by the save handler, not the
         * views.
         */
        @Override
        public String doInBackground(String... arg) {
            // Cleared for the same reason as in AddInquiryTask: the null check afterwards must
            // reflect only this call.
            responseText = null;
            httpClient = new OkHttpClient();
            FormBody.Builder rb = new FormBody.Builder();
            rb.add("CompanyName", companyId);
            rb.add("CarName", carId);
            rb.add("Versionname", versionId);
            rb.add("KiloMeter", kilometer);
            rb.add("ExpectedPrice", expectedPrice);
            rb.add("SoldPrice", soldPrice);
            rb.add("SellerName", sellerName);
            rb.add("MobileNumber", mobileNumber);
            rb.add("Status", status);
            rb.add("Fuelname11", fuelId);
            rb.add("Colorname11", colorId);
            rb.add("Year11", yearId);
            rb.add("prayority11", priority);
            rb.add("AldenPrise", dealerPrice);
            rb.add("Insurance", insurance);
            rb.add("Carowner", carOwner);
            // This is the only key the add form lacks. An empty inquiryId is sent as an empty Id.
            rb.add("Id", inquiryId);

            FormBody params = rb.build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.editCarsellerUrl);
            requestBuilder.method("POST", params);

            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = requestBuilder.build();
            Response response;
            try {
                response = httpClient.newCall(request).execute();
            }catch (Exception e){
                e.printStackTrace();
                return "done";
            }
            try {
                responseText = response.body().string();

            }catch (Exception e){e.printStackTrace();}

            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            // Same outcome handling as AddInquiryTask, with an edit confirmation text instead.
            progressPanel.setVisibility(View.GONE);
            Log.e("EditCarseller", "" + responseText);
            if(responseText!=null){
                try {
                    JSONObject jsonobject=new JSONObject(responseText);
                    String success=jsonobject.getString("success");
                    if(success.equals("True"))
                    {
                        messageHelper.showMessage(getActivity(),"Edit inquiry successfully.");
                        onBackPressed();
                    }else{
                        messageHelper.showMessage(getActivity(),jsonobject.getString("Error"));
                    }
                }catch (Exception e){
                    Log.e("bOLBOLEXCEPT",e.toString());
                }
            }else{
                messageHelper.showMessage(getActivity(),"Request failed, please try again.");
            }
        }
    }

    /**
     * Fetches one stored inquiry by inquiryId and copies it into the form. It is started only in
     * edit mode, before the list loads.
     */
    public class InquiryDetailLoadTask extends AsyncTask<Void, Void, String> {
        public void onPreExecute() {}


        public String doInBackground(Void... params) {
            String response = null;
            try {

                // inquiryId is appended to the base URL; an empty id sends the base URL alone.
                String url = ApiEndpoints.editCarsellerByIdUrl + inquiryId;
                Log.e("GetEditCarseller", "" + url);
                HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url).openConnection());
                try {
                    InputStream in = urlConnection.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    bufferedReader.close();
                    response = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }
            return response;
        }

        @Override
        public void onPostExecute(String response) {
            progressPanel.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    Log.e("object", "" + json.toString());

                    if (json.getString("success").equals("True")) {
                        // Every value comes from the updatemodel object. A missing key makes
                        // getString throw, and the fields after it keep their earlier values
                        // because the catch only prints the error.
                        JSONObject modelobject=json.getJSONObject("updatemodel");

                        kilometerInput.setText(modelobject.getString("KiloMeter"));
                        carOwnerInput.setText(modelobject.getString("Carowner"));
                        dealerPriceInput.setText(modelobject.getString("AldenPrise"));
                        expectedPriceInput.setText(modelobject.getString("ExpectedPrice"));
                        soldPriceInput.setText(modelobject.getString("SoldPrice"));
                        sellerNameInput.setText(modelobject.getString("SellerName"));
                        mobileNumberInput.setText(modelobject.getString("MobileNumber"));
                        // The selector texts receive display names, while the id fields below
                        // receive the matching ids. The list loads leave both alone in edit mode.
                        companyText.setText(modelobject.getString("CompanyName"));
                        carText.setText(modelobject.getString("CarName"));
                        versionText.setText(modelobject.getString("Versionname"));
                        fuelText.setText(modelobject.getString("Fuelname11"));
                        colorText.setText(modelobject.getString("Colorname11"));
                        yearText.setText(modelobject.getString("Year11"));
                        priorityText.setText(modelobject.getString("prayority11"));
                        insuranceText.setText(modelobject.getString("Insurance"));
                        statusTextView.setText(modelobject.getString("Status"));

                        // These ids are what the edit post sends, so a selector the user never
                        // opens posts its stored id back. companyId and carId also drive any later
                        // car or version load.
                        carId = modelobject.getString("CarId");
                        companyId = modelobject.getString("CompanyId");
                        versionId = modelobject.getString("VersionId");
                        fuelId = modelobject.getString("FuelId");
                        colorId = modelobject.getString("ColorId");
                        yearId = modelobject.getString("YearId");
                        // Also re-read from insuranceText when saving, so this assignment is
                        // replaced at that point.
                        insurance = modelobject.getString("Insurance");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows company names and handles picking one. It wraps the activity's companies list by
     * reference, so getCount and getItem follow that list directly.
     */
    public class CompanyAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarItem> items = new ArrayList<CarItem>();
        public ArrayList<CarItem> itemsCopy;

        public CompanyAdapter(Context context, ArrayList<CarItem> values) {
            super(context, R.layout.company_adptr, values);
            this.context = context;
            this.items = values;
            // A separate list filled with the same entries once, at construction. Clearing items
            // later does not affect it.
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            // Clears the wrapped list itself, which is also the activity's companies list.
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Picks are handled by each row's own click listener, not
            // through ListView item ids.
            return 0;
        }

        /**
         * Holds the label of the row built most recently; each getView call overwrites it.
         */
        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView, and each row
            // gets its own listener bound to its item.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.company_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final CarItem item = items.get(position);
            label.setText(item.companyName);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a company clears the car and version texts and ids because they
                    // belong to the previous company. The car list is then reloaded for the new
                    // companyId.
                    carName = item.companyName;
                    // The cleared car and version values would otherwise pair the new company with
                    // the old company's car and version ids.
                    companyText.setText(carName);
                    carText.setText("");
                    versionText.setText("");
                    carId = "";
                    versionId = "";
                    companyId = item.id;
                    companyPanel.setVisibility(View.GONE);

                    if (AppController.isNetworkAvailable(getActivity())) {
                        //show progress layer until loading data
                        progressPanel.setVisibility(View.VISIBLE);

                        // In add mode this load presets the first car and then the first version,
                        // refilling the texts cleared above. In edit mode they stay empty until
                        // the user picks them.
                        new CarLoadTask().execute();
                    } else {
                        messageHelper.showMessage(getActivity(), "Check your internet connection!");
                    }


                }
            });

            return rowView;
        }

    }

    /**
     * Same structure as CompanyAdapter over the cars list. A row tap selects a car and reloads the
     * versions.
     */
    public class CarAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarEntry> items = new ArrayList<CarEntry>();
        public ArrayList<CarEntry> itemsCopy;

        public CarAdapter(Context context, ArrayList<CarEntry> values) {
            super(context, R.layout.car_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.car_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final CarEntry item = items.get(position);
            label.setText(item.name);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a car clears the version text and id and reloads versions for the
                    // new carId. carId is assigned before the load starts.
                    carName = item.name;
                    carText.setText(carName);
                    versionText.setText("");
                    versionId = "";
                    // Set before VersionLoadTask starts because that task builds its URL from
                    // carId and companyId.
                    carId = item.id;
                    carPanel.setVisibility(View.GONE);

                    if (AppController.isNetworkAvailable(getActivity())) {
                        //show progress layer until loading data
                        progressPanel.setVisibility(View.VISIBLE);

                        new VersionLoadTask().execute();
                    } else {
                        messageHelper.showMessage(getActivity(), "Check your internet connection!");
                    }


                }
            });

            return rowView;
        }

    }

    /**
     * Version rows. Picking one ends the chain: it sets versionText and versionId without loading
     * anything else.
     */
    public class VersionAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<VersionEntry> items = new ArrayList<VersionEntry>();
        public ArrayList<VersionEntry> itemsCopy;

        public VersionAdapter(Context context, ArrayList<VersionEntry> values) {
            super(context, R.layout.version_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.version_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final VersionEntry item = items.get(position);
            label.setText(item.name);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    versionText.setText(item.name);
                    versionId = item.id;
                    versionPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }


    /**
     * Fuel rows. A tap sets fuelText and fuelId and closes the panel.
     */
    public class FuelAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<FuelEntry> items = new ArrayList<FuelEntry>();
        public ArrayList<FuelEntry> itemsCopy;

        public FuelAdapter(Context context, ArrayList<FuelEntry> values) {
            super(context, R.layout.fuelname_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.fuelname_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final FuelEntry item = items.get(position);
            label.setText(item.name);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fuelText.setText(item.name);
                    fuelId = item.id;
                    fuelPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }


    /**
     * Color rows, built with the fuel row layout fuelname_adptr. A tap sets colorText and colorId.
     */
    public class ColorAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<ColorEntry> items = new ArrayList<ColorEntry>();
        public ArrayList<ColorEntry> itemsCopy;

        public ColorAdapter(Context context, ArrayList<ColorEntry> values) {
            super(context, R.layout.fuelname_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.fuelname_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final ColorEntry item = items.get(position);
            label.setText(item.name);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorText.setText(item.name);
                    colorId = item.id;
                    colorPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }

    /**
     * Year rows, also using the fuelname_adptr layout. A tap sets yearText and yearId.
     */
    public class YearAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<YearEntry> items = new ArrayList<YearEntry>();
        public ArrayList<YearEntry> itemsCopy;

        public YearAdapter(Context context, ArrayList<YearEntry> values) {
            super(context, R.layout.fuelname_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.fuelname_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final YearEntry item = items.get(position);
            label.setText(item.name);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yearText.setText(item.name);
                    yearId = item.id;
                    yearPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }

    /**
     * Rows for the three fixed priority labels. A tap only sets priorityText; there is no priority
     * id, and the save handler reads the text back and posts it as prayority11.
     */
    public class PriorityAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
        public ArrayList<StatusItem> itemsCopy;

        public PriorityAdapter(Context context, ArrayList<StatusItem> values) {
            super(context, R.layout.priority_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.priority_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final StatusItem item = items.get(position);
            label.setText(item.priorityName);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    priorityText.setText(item.priorityName);
                    priorityPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }

    /**
     * Rows for the three fixed status labels. A tap sets statusTextView, whose text is later
     * posted as Status.
     */
    public class StatusAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<StatusItem> items = new ArrayList<StatusItem>();
        public ArrayList<StatusItem> itemsCopy;

        public StatusAdapter(Context context, ArrayList<StatusItem> values) {
            super(context, R.layout.status_adptr, values);
            this.context = context;
            this.items = values;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public TextView label;
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.status_adptr, null);
            label = (TextView) rowView.findViewById(R.id.txt_companyname);

            final StatusItem item = items.get(position);
            label.setText(item.statusName);
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    statusTextView.setText(item.statusName);
                    statusPanel.setVisibility(View.GONE);

                }
            });

            return rowView;
        }

    }


    /**
     * Company panel views, declared here and set up in onCreate like the other panels.
     */
    public ImageView companyBackdrop;
    public ListView companyList;
    public RelativeLayout companyPanel;
    public TextView companyCancelButton;
    public TextView companyDoneButton;

    /**
     * Shared by AddInquiryTask and EditInquiryTask. Each sets httpClient and writes responseText
     * in doInBackground, and onPostExecute reads responseText on the main thread.
     */
    public OkHttpClient httpClient;
    public String responseText = "";
}
