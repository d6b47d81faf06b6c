/*
 * A filter form for a car inquiry report. Tapping a label opens an overlay list, and picking a row
 * stores that option's id (the name, for sellers) in a field of this activity. The company,
 * seller, fuel, color and year lists are fetched by AsyncTasks started in onCreate. Picking a
 * company fetches that company's cars, and picking a car fetches the versions for the company and
 * car pair, so each task builds its URL from the ids chosen above it. In edit mode EditCarTask
 * fills the labels and ids from the server. Save copies the ids, inputs and dates into static
 * fields of all_car_detail_activity and opens it.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoints;
import unnamed.CarItem;
import unnamed.CarOption;
import unnamed.ColorOption;
import unnamed.FuelOption;
import unnamed.MessageHelper;
import unnamed.SellerOption;
import unnamed.StringMatcher;
import unnamed.VersionOption;
import unnamed.YearOption;

/**
 * One activity owns every panel, list and background task. The inner adapters and tasks are
 * non-static inner classes, so they read and write the activity's fields directly; only the date
 * picker is static.
 */
public class report_activity extends Activity {
    /**
     * Returns the activity itself. Inside anonymous listeners and inner classes `this` refers to
     * that inner object, so this accessor supplies the Context the tasks, adapters and intents
     * need.
     */
    public Activity currentActivity() {
        return this;
    }

    /**
     * Image view that acts as the back button; its click listener just calls onBackPressed.
     */
    public ImageView backButton;
    /**
     * Each RelativeLayout is the overlay panel for one picker. It is hidden in onCreate, shown
     * when its label is tapped, and hidden again by Cancel or by picking a row.
     */
    public RelativeLayout companyLayout, carNameLayout,versionLayout,fuelLayout,colorLayout,yearLayout,sellerLayout;
    /**
     * Cancel and Done buttons for each panel. Every Done button is hidden in onCreate, so a panel
     * closes either through Cancel, which keeps the old choice, or through a row click, which
     * stores the new one.
     */
    public TextView saveButton,companyDoneButton,carNameDone,companyCancel,carNameCancel,versionCancel,versionDone,fuelCancel,fuelDone,
            colorCancel,colorDone,yearCancel,yearDone,sellerCancel,sellerDone ;
    /**
     * Full-panel image views given empty click listeners in onCreate. Setting a listener makes
     * them clickable, so taps land on them instead of on the form behind an open panel.
     */
    public ImageView companyOverlay, carNameOverlay,versionOverlay,fuelOverlay,colorOverlay,yearOverlay,sellerOverlay;
    /**
     * List views that get a fresh adapter each time the matching task parses a non-empty response.
     */
    public ListView companyList, carList,versionList,fuelList,colorList,yearList,sellerList;
    /**
     * Labels that show "Select" until a row is picked or EditCarTask fills them. Only the texts
     * are shown; the matching ids live in the String fields below.
     */
    public TextView companyNameText, carNameText,versionText,fuelText,colorText,yearText,sellerText;
    /**
     * These are static because the static DatePickerFragment has no reference to the activity and
     * writes the chosen date into them directly. They are rebound on each onCreate.
     */
    public static TextView fromDateText, toDateText;
    /**
     * Set to "fromdate" or "todate" by the date label that was tapped, just before the picker
     * opens. onDateSet sends "todate" to toDateText and any other value, "" included, to
     * fromDateText.
     */
    public static String pickerTarget="";

    /**
     * Holds the last picked company name, and is also overwritten with the car name when a car row
     * is picked.
     */
    public String companyName;
    /**
     * Each id starts as "", meaning nothing picked, and a picked row or EditCarTask replaces it.
     * CarTask and VersionTask put companyId and carId into their request URLs, and save copies all
     * of them.
     */
    public String companyId = "";
    public String carId = "";
    public String versionId = "";
    public String fuelId = "";
    public String colorId = "";
    public String yearId = "";
    /**
     * The seller is kept by name rather than id, because SellerTask reads only "Seller_name" from
     * each row.
     */
    public String sellerName ="";

    /**
     * Message helper instance, used by the adapters' and tasks' network checks. onCreate calls the
     * static showMessage form instead.
     */
    public MessageHelper toastHelper;
    public EditText kilometerInput, carOwnerInput;

    /**
     * Each task clears and refills its list in place, and the adapter built from it keeps the same
     * list reference. If a later response has no rows, the old adapter stays attached and shows
     * the now-empty list.
     */
    public ArrayList<CarItem> companyItems = new ArrayList<>();
    public CompanyAdapter companyAdapter;
    public ArrayList<CarOption> carItems = new ArrayList<>();
    public CarAdapter carAdapter;
    public ArrayList<VersionOption> versionItems = new ArrayList<>();
    public VersionAdapter versionAdapter;

    public ArrayList<FuelOption> fuelItems = new ArrayList<>();
    public FuelAdapter fuelAdapter;
    public ArrayList<ColorOption> colorItems = new ArrayList<>();
    public ColorAdapter colorAdapter;
    public ArrayList<YearOption> yearItems = new ArrayList<>();
    public YearAdapter yearAdapter;
    public ArrayList<SellerOption>sellerItems = new ArrayList<>();
    public SellerAdapter sellerAdapter;

    /**
     * Spinner overlay shown before requests start. Every task hides it in onPostExecute, so it
     * disappears as soon as the first pending task finishes, even while others are still running.
     */
    public RelativeLayout progressLayout;

    public AnimatedGifImageView progressGif;

    /**
     * Back goes to Dashboard through a new intent and then finishes this activity, so back does
     * not return here from the dashboard.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(currentActivity(), Dashboard.class);
        startActivity(i);
        overridePendingTransition(R.animator.rightin, R.animator.rightout);
        finish();
    }


    /**
     * Opens the date dialog. pickerTarget must already be set, because the fragment reads it only
     * when a date is chosen.
     */
    public void showDatePicker() {
        new DatePickerFragment().show(getFragmentManager(), "datePicker");
    }

    /**
     * Order matters here: views are bound and listeners attached before the tasks start, because
     * the tasks' onPostExecute uses the lists, labels and progressLayout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity);
        AppController.hideActionBar(currentActivity());

        // The spinner starts hidden, and the animated GIF is loaded into it once so it can be
        // shown later without reloading.
        toastHelper = new MessageHelper(currentActivity());
        progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
        progressLayout.setVisibility(View.GONE);
        progressGif = (AnimatedGifImageView) findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        companyNameText = (TextView) findViewById(R.id.txt_companyname);
        carNameText = (TextView) findViewById(R.id.txt_carname);
        versionText = (TextView) findViewById(R.id.txt_version);
        fuelText = (TextView) findViewById(R.id.txt_fualname);
        colorText = (TextView) findViewById(R.id.txt_colorname);
        yearText = (TextView) findViewById(R.id.txt_year);
        kilometerInput = (EditText) findViewById(R.id.txt_kilometer);
        carOwnerInput = (EditText) findViewById(R.id.txt_car_owner);
        sellerText=(TextView)findViewById(R.id.txt_sellername);

        // This listener uses sellerLayout, which is assigned further down. That works because a
        // click cannot be delivered until onCreate has returned.
        sellerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sellerLayout.setVisibility(View.VISIBLE);
            }
        });

        companyList = (ListView) findViewById(R.id.list_carcompany);
        companyLayout = (RelativeLayout) findViewById(R.id.show_compnay);
        // Every picker panel starts hidden; its label's click listener makes it visible.
        companyLayout.setVisibility(View.GONE);
        companyOverlay = (ImageView) findViewById(R.id.dontclick_compnay);
        companyCancel = (TextView)findViewById(R.id.btn_cancel);
        companyDoneButton = (TextView)findViewById(R.id.btn_done);
        companyDoneButton.setVisibility(View.GONE);
        fromDateText=(TextView)findViewById(R.id.txt_fromdate);
        toDateText=(TextView)findViewById(R.id.txt_todate);

        // The two date labels share one dialog. pickerTarget records which label opened it, so
        // onDateSet knows where to write.
        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget="fromdate";
                showDatePicker();
            }
        });

        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickerTarget="todate";
                showDatePicker();
            }
        });

        // Left empty on purpose. The listener exists only to make the overlay consume taps while
        // the company panel is open; the same holds for the other overlays below.
        companyOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Cancel only hides the panel. The id and label keep whatever was chosen before.
        companyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyLayout.setVisibility(View.GONE);
            }
        });



        // The car, version, fuel, color, year and seller panels below are set up exactly like the
        // company panel: list, hidden panel, tap-absorbing overlay, Cancel, hidden Done.
        carList = (ListView) findViewById(R.id.list_carname);

        carNameLayout = (RelativeLayout) findViewById(R.id.show_carname);
        carNameLayout.setVisibility(View.GONE);
        carNameOverlay = (ImageView) findViewById(R.id.dontclick_carname);
        carNameCancel = (TextView)findViewById(R.id.btn_cancelcarname);
        carNameDone=(TextView)findViewById(R.id.btn_donecarname);
        carNameDone.setVisibility(View.GONE);


        carNameOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        carNameCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNameLayout.setVisibility(View.GONE);
            }
        });


        versionList = (ListView) findViewById(R.id.list_version);

        versionLayout = (RelativeLayout) findViewById(R.id.show_version);
        versionLayout.setVisibility(View.GONE);
        versionOverlay = (ImageView) findViewById(R.id.dontclick_version);
        versionCancel = (TextView)findViewById(R.id.btn_cancelversion);
        versionDone=(TextView)findViewById(R.id.btn_doneversion);
        versionDone.setVisibility(View.GONE);


        versionOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        versionCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionLayout.setVisibility(View.GONE);
            }
        });

        fuelList = (ListView) findViewById(R.id.list_fuelname);

        fuelLayout = (RelativeLayout) findViewById(R.id.show_fuelname);
        fuelLayout.setVisibility(View.GONE);
        fuelOverlay = (ImageView) findViewById(R.id.dontclick_fuelname);
        fuelCancel = (TextView)findViewById(R.id.btn_cancelfuelname);
        fuelDone=(TextView)findViewById(R.id.btn_donefuelname);
        fuelDone.setVisibility(View.GONE);

        fuelOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        fuelCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuelLayout.setVisibility(View.GONE);
            }
        });

        colorList = (ListView) findViewById(R.id.list_colorname);

        colorLayout = (RelativeLayout) findViewById(R.id.show_colorname);
        colorLayout.setVisibility(View.GONE);
        colorOverlay = (ImageView) findViewById(R.id.dontclick_colorname);
        colorCancel = (TextView)findViewById(R.id.btn_cancelcolorname);
        colorDone=(TextView)findViewById(R.id.btn_donecolorname);
        colorDone.setVisibility(View.GONE);

        colorOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        colorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.GONE);
            }
        });

        yearList = (ListView) findViewById(R.id.list_yearname);

        yearLayout = (RelativeLayout) findViewById(R.id.show_yearname);
        yearLayout.setVisibility(View.GONE);
        yearOverlay = (ImageView) findViewById(R.id.dontclick_yearname);
        yearCancel = (TextView)findViewById(R.id.btn_cancelyearname);
        yearDone=(TextView)findViewById(R.id.btn_doneyearname);
        yearDone.setVisibility(View.GONE);


        yearOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        yearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearLayout.setVisibility(View.GONE);
            }
        });


        sellerList = (ListView) findViewById(R.id.list_seller);
        sellerLayout = (RelativeLayout) findViewById(R.id.show_sellername);
        sellerLayout.setVisibility(View.GONE);
        sellerOverlay = (ImageView) findViewById(R.id.dontclick_seller);
        sellerCancel= (TextView)findViewById(R.id.btn_cancelseller);
        sellerDone=(TextView)findViewById(R.id.btn_doneseller);
        sellerDone.setVisibility(View.GONE);


        sellerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        sellerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sellerLayout.setVisibility(View.GONE);
            }
        });


        // Both the on-screen back image and the system back key go through onBackPressed, so they
        // behave the same way.
        backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save performs no validation. It copies the current state into static fields of
        // all_car_detail_activity, which that activity reads after it starts.
        saveButton = (TextView) findViewById(R.id.btn_save_inquiry);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text inputs are read through StringMatcher.readText; the date labels are
                // read the same way below.
                all_car_detail_activity.kilometer = StringMatcher.readText(kilometerInput);
                all_car_detail_activity.carOwner = StringMatcher.readText(carOwnerInput);
                all_car_detail_activity.carId = carId;
                all_car_detail_activity.companyId = companyId;
                all_car_detail_activity.versionId = versionId;
                all_car_detail_activity.fuelId = fuelId;
                all_car_detail_activity.colorId = colorId;
                all_car_detail_activity.yearId = yearId;
                all_car_detail_activity.sellerName=sellerName;
                all_car_detail_activity.fromDate= StringMatcher.readText(fromDateText);
                all_car_detail_activity.toDate= StringMatcher.readText(toDateText);
                // Each id and the two inputs end up as "" when they are empty or hold the literal
                // text "null". For example, an id that EditCarTask read as "null" is handed on as
                // "". sellerName, fromDate and toDate skip this step and are passed as read.
                if(all_car_detail_activity.kilometer.equals("")|| all_car_detail_activity.kilometer.equals("null")||
                        all_car_detail_activity.kilometer.equals(null)){
                    all_car_detail_activity.kilometer = "";
                }
                if(all_car_detail_activity.carOwner.equals("")|| all_car_detail_activity.carOwner.equals("null")||
                        all_car_detail_activity.carOwner.equals(null)){
                    all_car_detail_activity.carOwner = "";
                }
                if(all_car_detail_activity.carId.equals("")|| all_car_detail_activity.carId.equals("null")||
                        all_car_detail_activity.carId.equals(null)){
                    all_car_detail_activity.carId = "";
                }
                if(all_car_detail_activity.versionId.equals("")|| all_car_detail_activity.versionId.equals("null")||
                        all_car_detail_activity.versionId.equals(null)){
                    all_car_detail_activity.versionId = "";
                }
                if(all_car_detail_activity.fuelId.equals("")|| all_car_detail_activity.fuelId.equals("null")||
                        all_car_detail_activity.fuelId.equals(null)){
                    all_car_detail_activity.fuelId = "";
                }
                if(all_car_detail_activity.colorId.equals("")|| all_car_detail_activity.colorId.equals("null")||
                        all_car_detail_activity.colorId.equals(null)){
                    all_car_detail_activity.colorId = "";
                }

                if(all_car_detail_activity.yearId.equals("")|| all_car_detail_activity.yearId.equals("null")||
                        all_car_detail_activity.yearId.equals(null)){
                    all_car_detail_activity.yearId = "";
                }
                if(all_car_detail_activity.companyId.equals("")|| all_car_detail_activity.companyId.equals("null")||
                        all_car_detail_activity.companyId.equals(null)){
                    all_car_detail_activity.companyId = "";
                }
                // Starts the detail screen and then finishes this one, so back from the detail
                // screen does not return to this form.
                Intent i = new Intent(currentActivity(), all_car_detail_activity.class);
                startActivity(i);
                overridePendingTransition(R.animator.rightin, R.animator.rightout);
                finish();
            }
        });

        // Tapping a label only shows its panel. The panel's list is whatever adapter the matching
        // task last attached, and stays empty if that task has not finished.
        companyNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                companyLayout.setVisibility(View.VISIBLE);
            }
        });

        carNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carNameLayout.setVisibility(View.VISIBLE);
            }
        });
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionLayout.setVisibility(View.VISIBLE);
            }
        });


        fuelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fuelLayout.setVisibility(View.VISIBLE);
            }
        });

        colorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorLayout.setVisibility(View.VISIBLE);
            }
        });
        yearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yearLayout.setVisibility(View.VISIBLE);
            }
        });

        // Labels are reset to "Select" on every create, while the ids keep their "" defaults. In
        // edit mode EditCarTask later overwrites both.
        companyNameText.setText("Select");
        carNameText.setText("Select");
        versionText.setText("Select");
        fuelText.setText("Select");
        colorText.setText("Select");
        sellerText.setText("Select");
        yearText.setText("Select");
        // Five independent list requests are queued. CompanyTask also chains CarTask, and CarTask
        // chains VersionTask. Without a network nothing is requested, and the panels stay empty.
        if (AppController.isNetworkAvailable(currentActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            new CompanyTask().execute();
            new SellerTask().execute();
            new FuelTask().execute();
            new ColorTask().execute();
            new YearTask().execute();
        } else {
            MessageHelper.showMessage(currentActivity(), "Check your internet connection!");
        }
        // In edit mode the saved record is loaded as well. If EditCarTask finishes before the
        // CarTask chained from CompanyTask runs, companyId is already set and the car list loads
        // for that company; otherwise CarTask sends "". Without a network the connection message
        // appears twice, once for each check.
        if (ApiEndpoints.inquiryFormMode.equals("edit")) {
            if (AppController.isNetworkAvailable(currentActivity())) {
                progressLayout.setVisibility(View.VISIBLE);

                new EditCarTask().execute();
            } else {
                MessageHelper.showMessage(currentActivity(), "Check your internet connection!");
            }
        }

        // post defers the scroll until after onCreate has returned and the view is attached.
        // fullScroll(FOCUS_UP) then brings the form back to its top.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.mainScrollView);

        progressGif.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Static, as fragments must be, so the framework can recreate it. It reaches the form only
     * through the static date labels and pickerTarget.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // The dialog opens on today's date each time; it does not start from the date already
            // shown in the label.
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Called when the user confirms the dialog. The label gets the text; no Calendar or date
         * value is kept.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based, hence the +1. The text is not zero-padded and ends
            // with a space, so day 5 of month index 2 in year y becomes "5-3-y ".
            String dateText = day + "-" + (month + 1) + "-" + year + " ";

            // Only an exact "todate" goes to the second label; every other value of pickerTarget
            // writes to fromDateText.
            if(pickerTarget.equals("todate")){
                toDateText.setText(dateText);
            }else{
                fromDateText.setText(dateText);
            }



        }
    }



    /**
     * Adapter for the year panel. items is the list passed in, the same object the task refills,
     * and every row inflates fuelname_adptr.
     */
    public class YearAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<YearOption> items = new ArrayList<YearOption>();
        /**
         * Snapshot of the rows taken when the adapter is built; later changes to items do not
         * reach it.
         */
        public ArrayList<YearOption> itemsCopy;
        /**
         * Overwritten on every getView call, so it only ever points at the label of the most
         * recently built row.
         */
        public TextView labelView;

        public YearAdapter(Context context,
                               ArrayList<YearOption> resource) {
            super(context, R.layout.fuelname_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        /**
         * Count and item come straight from items, so after an in-place clear the list reports
         * zero rows.
         */
        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        /**
         * Every row reports id 0. Rows are told apart by position, and a click uses the option
         * captured in that row's listener rather than the id.
         */
        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Clears the shared items list itself instead of calling the base clear, so
         * notifyDataSetChanged is not triggered here.
         */
        @Override
        public void clear() {
            items.clear();
        }

        /**
         * Inflates a new row on every call and ignores the recycled view passed in. Each row's
         * listener captures its own option.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fuelname_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final YearOption option = items.get(position);
            labelView.setText(option.name);
            // A row click does the work a Done button would: it sets the label text and yearId
            // together, then closes the panel.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    yearText.setText(option.name);
                    yearId = option.id;
                    yearLayout.setVisibility(View.GONE);
                }
            });
            return view;
        }

    }

    /**
     * background task for receiving all years
     */
    public class YearTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Runs off the UI thread and returns the whole response body, with a "\n" after each line,
         * or null when anything throws. An HTTP error status also ends in null, because
         * getInputStream throws for it.
         */
        @Override
        public String doInBackground(Void... params) {

            // inputLine is first the loop variable and then the assembled body, so its null
            // initial value is what is returned only if nothing is assigned.
            String inputLine = null;
            String yearUrl = ApiEndpoints.allYearmasterUrl;

            Log.e("AllYearmaster", "" + yearUrl);
            try {
                URL url = new URL(yearUrl);

                HttpURLConnection getYearCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getYearCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    // The finally block releases the connection whether reading succeeded or
                    // threw.
                    getYearCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        @Override
        public void onPostExecute(String r) {
            // Hides the shared spinner before parsing, even if other tasks are still running.
            progressLayout.setVisibility(View.GONE);
            // A null body, meaning a failed request, changes nothing: the previous list and
            // adapter remain.
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    // "success" has to be the exact string "True". A boolean true is read by
                    // getString as "true" and fails the check, and a missing key throws, which the
                    // catch below only logs.
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the year array **/
                        yearItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("AllYearmaster");
                        /** loop to get every id and name of the years **/
                        for (int a = 0; a < jsonArray.length(); a++) {
                            // Each row must have "Id", "Year" and "Status". Status is read and
                            // then dropped, but a row missing it still throws, which leaves
                            // yearItems cleared and holding only the rows parsed so far.
                            YearOption option = new YearOption();
                            /** get id **/
                            option.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("Year");
                            /** get Status **/
                            jsonArray.getJSONObject(a).getString("Status");
                            /** add to year array **/
                            yearItems.add(option);
                        }

                        /**
                         * If there are years
                         */
                        if (yearItems.size() > 0) {
                            // A new adapter is attached only when at least one year was parsed.
                            yearAdapter = new YearAdapter(currentActivity(), yearItems);
                            yearList.setAdapter(yearAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Adapter for the color panel. It matches YearAdapter except that a row click writes colorText
     * and colorId.
     */
    public class ColorAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<ColorOption> items = new ArrayList<ColorOption>();
        public ArrayList<ColorOption> itemsCopy;
        public TextView labelView;

        public ColorAdapter(Context context,
                               ArrayList<ColorOption> resource) {
            super(context, R.layout.fuelname_adptr, resource);
            this.context = context;
            // Keeps a reference to the task's colorItems; it does not copy it, so clearing that
            // list empties this adapter.
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        /**
         * Like the other adapters, getView inflates a new row on every call and binds the click to
         * the captured option.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fuelname_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final ColorOption option = items.get(position);
            labelView.setText(option.name);
            // The pick stores both the visible name and the id that save hands on, then closes the
            // color panel.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    colorText.setText(option.name);
                    colorId = option.id;
                    colorLayout.setVisibility(View.GONE);
                }
            });
            return view;
        }

    }

    /**
     * background task for receiving all colors
     */
    public class ColorTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Fetches the color list from a fixed endpoint with no query values taken from the form.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            String colorUrl = ApiEndpoints.allColormasterUrl;

            Log.e("AllColormaster", "" + colorUrl);
            try {
                URL url = new URL(colorUrl);

                HttpURLConnection getColorCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getColorCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getColorCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        /**
         * Same handling as YearTask: a null body is ignored, and the parse runs only on "success"
         * equal to "True".
         */
        @Override
        public void onPostExecute(String r) {
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the color array **/
                        colorItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("AllColormaster");
                        /** loop to get every id and name of the colors **/
                        for (int a = 0; a < jsonArray.length(); a++) {
                            // Reads "Id" and "ColorName"; "Status" is read and dropped. A missing
                            // key throws and stops the loop with colorItems partly refilled.
                            ColorOption option = new ColorOption();
                            /** get id **/
                            option.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("ColorName");
                            /** get Status **/
                            jsonArray.getJSONObject(a).getString("Status");
                            /** add to color array **/
                            colorItems.add(option);
                        }

                        /**
                         * If there are colors
                         */
                        if (colorItems.size() > 0) {
                            // The adapter is replaced only when at least one color was parsed; an
                            // empty array leaves the old adapter in place over the now-empty list.
                            colorAdapter = new ColorAdapter(currentActivity(), colorItems);
                            colorList.setAdapter(colorAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }



    /**
     * Adapter for the fuel panel. A row click sets fuelText and fuelId and closes the panel.
     */
    public class FuelAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<FuelOption> items = new ArrayList<FuelOption>();
        public ArrayList<FuelOption> itemsCopy;
        public TextView labelView;

        public FuelAdapter(Context context,
                            ArrayList<FuelOption> resource) {
            super(context, R.layout.fuelname_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        /**
         * A new row is inflated on every call. labelView is the row's text view and shows the fuel
         * name.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fuelname_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final FuelOption option = items.get(position);
            labelView.setText(option.name);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fuelText.setText(option.name);
                    fuelId = option.id;
                    fuelLayout.setVisibility(View.GONE);
                }
            });
            return view;
        }

    }

    /**
     * background task for receiving all fuel types
     */
    public class FuelTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Fetches the fuel list from a fixed endpoint and returns the raw body, or null on any
         * failure.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            String fuelUrl = ApiEndpoints.allFuelmasterUrl;

            Log.e("AllFuelmaster", "" + fuelUrl);
            try {
                URL url = new URL(fuelUrl);

                HttpURLConnection getFuelCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getFuelCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getFuelCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        /**
         * Parses "AllFuelmaster" only when "success" is exactly "True".
         */
        @Override
        public void onPostExecute(String r) {
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the fuel array **/
                        fuelItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("AllFuelmaster");
                        /** loop to get every id and name of the fuel types **/
                        for (int a = 0; a < jsonArray.length(); a++) {
                            // Each row needs "Id", "FuelName" and "Status". A missing key ends the
                            // parse, and the JSONException is only printed.
                            FuelOption option = new FuelOption();
                            /** get id **/
                            option.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("FuelName");
                            /** get Status **/
                            jsonArray.getJSONObject(a).getString("Status");
                            /** add to fuel array **/
                            fuelItems.add(option);
                        }

                        /**
                         * If there are fuel types
                         */
                        if (fuelItems.size() > 0) {
                            // The fuel adapter is rebuilt only when at least one row was parsed.
                            fuelAdapter = new FuelAdapter(currentActivity(), fuelItems);
                            fuelList.setAdapter(fuelAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }



    /**
     * Adapter for the version panel. It inflates version_adptr, and a row click sets versionText
     * and versionId.
     */
    public class VersionAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<VersionOption> items = new ArrayList<VersionOption>();
        public ArrayList<VersionOption> itemsCopy;
        public TextView labelView;

        public VersionAdapter(Context context,
                                                    ArrayList<VersionOption> resource) {
            super(context, R.layout.version_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        /**
         * Rows are built fresh on each call; the click listener captures the VersionOption at this
         * position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.version_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final VersionOption option = items.get(position);
            labelView.setText(option.name);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    versionText.setText(option.name);
                    versionId = option.id;
                    versionLayout.setVisibility(View.GONE);
                }
            });
            return view;
        }

    }

    /**
     * background task for receiving the versions of the selected company and car
     */
    public class VersionTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * The request depends on the current companyId and carId, which are read when this runs on
         * the background thread, not when the task was created.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            // Both ids are appended as they are, with no encoding. For example, companyId "4" and
            // carId "" give allVersioninquiryUrl + "4&CarId=", so the query carries an empty car
            // id.
            String versionUrl = ApiEndpoints.allVersioninquiryUrl + companyId + "&CarId=" + carId;

            Log.e("Allversioninquiry", "" + versionUrl);
            try {
                URL url = new URL(versionUrl);

                HttpURLConnection getVersionCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getVersionCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getVersionCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        /**
         * Unlike the other list tasks, this one reads no Status field and attaches its adapter
         * through attachVersionAdapter.
         */
        @Override
        public void onPostExecute(String r) {
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    // The rows are taken from "AllVersionbind" only when "success" is exactly
                    // "True".
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the version array **/
                        versionItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("AllVersionbind");
                        /** loop to get every id and name of the versions **/
                        for (int a = 0; a < jsonArray.length(); a++) {
                            // Each row needs "Id" and "Versionname"; either one missing throws and
                            // stops the loop.
                            VersionOption option = new VersionOption();
                            /** get id **/
                            option.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("Versionname");
                            /** add to version array **/
                            versionItems.add(option);
                        }
                       // Called only after the whole array has parsed; a JSONException skips it
                       // and leaves the previous adapter attached.
                       attachVersionAdapter();

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds a new VersionAdapter over versionItems and attaches it, but only when the list is
     * non-empty, so an empty reply keeps the old adapter showing the emptied shared list.
     */
    private void attachVersionAdapter() {
        /**
         * If there are versions
         */
        if (versionItems.size() > 0) {
            versionAdapter = new VersionAdapter(currentActivity(), versionItems);
            versionList.setAdapter(versionAdapter);
        }

    }



    /**
     * Adapter for the car panel. It inflates car_adptr, and picking a row here changes the version
     * choice as well.
     */
    public class CarAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarOption> items = new ArrayList<CarOption>();
        public ArrayList<CarOption> itemsCopy;
        public TextView labelView;

        public CarAdapter(Context context,
                                                    ArrayList<CarOption> resource) {
            super(context, R.layout.car_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        /**
         * A new row is inflated on each call. Clicking it selects the car and then asks for that
         * car's versions.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.car_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final CarOption option = items.get(position);
            labelView.setText(option.name);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The car name is stored in companyName, the same field the company pick
                    // writes, and shown in the car label.
                    companyName = option.name;
                    carNameText.setText(companyName);
                    // The version label and id go back to "Select" and "" because the version list
                    // is about to be reloaded for this car.
                    versionText.setText("Select");
                    // carId must be set before VersionTask runs, because doInBackground builds its
                    // URL from carId.
                    carId = option.id;
                    versionId = "";
                    carNameLayout.setVisibility(View.GONE);

                    // Without a network only the message is shown. The car stays selected, and the
                    // version list keeps whatever it held before.
                    if (AppController
                            .isNetworkAvailable(currentActivity())) {
                        progressLayout.setVisibility(View.VISIBLE);
                        new VersionTask().execute();
                    } else {
                        toastHelper.showMessage(currentActivity(), "Check your internet connection!");
                    }
                }
            });
            return view;
        }

    }

    /**
     * background task for receiving the cars of the selected company
     */
    public class CarTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Fetches the cars of the current companyId. At startup that is "" unless EditCarTask has
         * already set it.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            // companyId is appended with no encoding, so an empty id sends the bare endpoint text.
            String carUrl = ApiEndpoints.allCarinquiryUrl + companyId;

            Log.e("AllCarinquiry", "" + carUrl);
            try {
                URL url = new URL(carUrl);

                HttpURLConnection getCarCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getCarCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getCarCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        @Override
        public void onPostExecute(String r) {
            // Hides the spinner first; a failed request (null body) leaves the car list unchanged.
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    // "success" must be exactly "True" before the array is read.
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the car array **/
                        carItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("Allcar_companywisebind");

                        /** reload the versions for the current selection **/
                        if (AppController
                                .isNetworkAvailable(currentActivity())) {
                            // Fired before the car rows are parsed. VersionTask reads companyId
                            // and carId when it runs; carId is "" until a car of this company is
                            // picked.
                            new VersionTask().execute();
                        } else {
                            // Without a network the cars are still parsed below; only the version
                            // request is skipped.
                            toastHelper.showMessage(currentActivity(), "Check your internet connection!");
                        }

                        // Each row needs "Id", "CarName", "Status" and "CompanyName". Only the
                        // first two are kept, but a missing one of the others still throws and
                        // stops the loop.
                        for (int a = 0; a < jsonArray.length(); a++) {
                            CarOption option = new CarOption();
                            /** get id **/
                            option.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("CarName");
                            /** get status **/
                            jsonArray.getJSONObject(a).getString("Status");
                            /** get company name **/
                            jsonArray.getJSONObject(a).getString("CompanyName");
                            /** add to car array **/
                            carItems.add(option);
                        }

                        /**
                         * If there are cars
                         */
                        if (carItems.size() > 0) {
                            // The car adapter is rebuilt only when at least one car was parsed.
                            carAdapter = new CarAdapter(currentActivity(), carItems);
                            carList.setAdapter(carAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Adapter for the company panel. It inflates company_adptr, shows each CarItem's companyName,
     * and starts the company, car and version chain.
     */
    public class CompanyAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<CarItem> items = new ArrayList<CarItem>();
        public ArrayList<CarItem> itemsCopy;
        public TextView labelView;

        public CompanyAdapter(Context context,
                                                        ArrayList<CarItem> resource) {
            super(context, R.layout.company_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        /**
         * A new row is inflated on each call, and the click captures the CarItem at this position.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.company_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final CarItem option = items.get(position);
            labelView.setText(option.companyName);
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Choosing a company sets companyId and resets the car and version, labels
                    // and ids, since they belong to the previous company.
                    companyName = option.companyName;
                    companyNameText.setText(companyName);
                    carNameText.setText("Select");
                    versionText.setText("Select");
                    companyId = option.id;
                    carId = "";
                    versionId = "";

                    companyLayout.setVisibility(View.GONE);
                    // companyId is assigned above this point, so the CarTask started here fetches
                    // the new company's cars.
                    if (AppController
                            .isNetworkAvailable(currentActivity())) {
                        progressLayout.setVisibility(View.VISIBLE);
                        new CarTask().execute();
                    } else {
                        toastHelper.showMessage(currentActivity(), "Check your internet connection!");
                    }
                }
            });
            return view;
        }

    }



    /**
     * background task for receiving all companies
     */
    public class CompanyTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Fetches the company list from a fixed endpoint and returns the raw body, or null on
         * failure.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            String companyUrl = ApiEndpoints.allCompanyUrl;

            Log.e("Allcompany", "" + companyUrl);
            try {
                URL url = new URL(companyUrl);

                HttpURLConnection getCompanyCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getCompanyCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getCompanyCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        @Override
        public void onPostExecute(String r) {
            // As in the other tasks, the spinner is hidden as soon as this task finishes, whatever
            // others are pending.
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    // Only a "success" value of exactly "True" leads on to the company rows and
                    // the chained car request.
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the company array **/
                        companyItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("Allcompanylist");

                        /** load the cars for the current company **/
                        if (AppController
                                .isNetworkAvailable(currentActivity())) {
                            // Chains the car request as soon as the response parses, before the
                            // companies are read. It uses the current companyId, which is "" at
                            // startup unless an edit load already set it.
                            new CarTask().execute();
                        } else {
                            toastHelper.showMessage(currentActivity(), "Check your internet connection!");
                        }

                        // Unlike the other option types, each CarItem also keeps its "Status"
                        // value; "Id" and "CompanyName" are required too.
                        for (int a = 0; a < jsonArray.length(); a++) {
                            CarItem company = new CarItem();
                            /** get id **/
                            company.id = jsonArray.getJSONObject(a).getString("Id");
                            /** get company name **/
                            company.companyName = jsonArray.getJSONObject(a).getString("CompanyName");
                            /** get status **/
                            company.status = jsonArray.getJSONObject(a).getString("Status");


                            /** add to company array **/
                            companyItems.add(company);
                        }

                        /**
                         * If there are companies
                         */
                        if (companyItems.size() > 0) {
                            // The company adapter is rebuilt only when at least one company was
                            // parsed.
                            companyAdapter = new CompanyAdapter(currentActivity(), companyItems);
                            companyList.setAdapter(companyAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Adapter for the seller panel. It reuses the company_adptr row layout and stores only the
     * seller name, since sellers carry no id here.
     */
    public class SellerAdapter extends ArrayAdapter {
        public Context context;
        public ArrayList<SellerOption> items = new ArrayList<SellerOption>();
        public ArrayList<SellerOption> itemsCopy;
        public TextView labelView;

        public SellerAdapter(Context context,
                                                        ArrayList<SellerOption> resource) {
            super(context, R.layout.company_adptr, resource);
            this.context = context;
            this.items = resource;
            itemsCopy = new ArrayList<>();
            itemsCopy.addAll(items);
        }

        @Override
        public int getCount() {

            return items.size();
        }

        @Override
        public Object getItem(int position) {

            return items.get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public void clear() {
            items.clear();
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.company_adptr, null);
            labelView = (TextView) view.findViewById(R.id.txt_companyname);
            final SellerOption option = items.get(position);
            labelView.setText(option.name);
            // A pick sets sellerName and its label, then closes the panel. EditCarTask never sets
            // the seller, so in edit mode it stays "Select" until picked.
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    sellerName = option.name;
                    sellerText.setText(sellerName);
                    sellerLayout.setVisibility(View.GONE);
                }
            });
            return view;
        }

    }


    /**
     * background task for receiving all sellers
     */
    public class SellerTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        /**
         * Fetches the seller list from a fixed endpoint and returns the raw body, or null if
         * anything throws.
         */
        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            String sellerUrl = ApiEndpoints.allSellerUrl;

            Log.e("Allseller", "" + sellerUrl);
            try {
                URL url = new URL(sellerUrl);

                HttpURLConnection getSellerCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getSellerCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getSellerCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        @Override
        public void onPostExecute(String r) {
            // Hides the spinner, then ignores a null body, which keeps any previous seller list.
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    // "Allsellerlist" is read only when "success" is exactly "True".
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        /** clear the seller array **/
                        sellerItems.clear();

                        /** json array **/
                        JSONArray jsonArray = jsonObject.getJSONArray("Allsellerlist");
                        /** loop to get every seller name **/
                        for (int a = 0; a < jsonArray.length(); a++) {
                            // Only "Seller_name" is read, so a row without it throws and leaves
                            // sellerItems partly refilled.
                            SellerOption option = new SellerOption();
                            /** get name **/
                            option.name = jsonArray.getJSONObject(a).getString("Seller_name");
                            /** add to seller array **/
                            sellerItems.add(option);
                        }

                        /**
                         * If there are sellers
                         */
                        if (sellerItems.size() > 0) {
                            // The seller adapter is attached only when at least one seller was
                            // parsed.
                            sellerAdapter = new SellerAdapter(currentActivity(), sellerItems);
                            sellerList.setAdapter(sellerAdapter);
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * background task for receiving the car being edited and showing it in the form
     */
    public class EditCarTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... params) {

            String inputLine = null;
            // The request URL is the endpoint constant as it stands; no id from this activity is
            // appended to it.
            String getEditCarUrl =
                    ApiEndpoints.editCarsellerByIdUrl+"";
            Log.e("GetEditCarseller", "" + getEditCarUrl);
            try {
                URL url = new URL(getEditCarUrl);

                HttpURLConnection getEditCon = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(getEditCon.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((inputLine = bufferedReader.readLine()) != null) {
                        stringBuilder.append(inputLine).append("\n");
                    }
                    bufferedReader.close();
                    inputLine = stringBuilder.toString();
                } finally {
                    getEditCon.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return inputLine;
        }

        @Override
        public void onPostExecute(String r) {
            // Hides the shared spinner; a null body leaves the form with its "Select" labels and
            // "" ids.
            progressLayout.setVisibility(View.GONE);
            if (r != null) {
                /**
                 * parse the response
                 */
                try {
                    JSONObject jsonObject = new JSONObject(r);

                    /**
                     * If the request succeeded
                     */
                    if (jsonObject.getString("success").equals("True")) {

                        // "updatemodel" is a JSON object, not an array. The texts are what the user
                        // sees; the ids set with them are what saving hands on, as if the rows had
                        // been picked.
                        JSONObject updateModel = jsonObject.getJSONObject("updatemodel");
                        // The eight labels are set one by one, and a missing key throws and stops
                        // the rest. Because the ids come after every label, a failure at any label
                        // leaves all six ids unchanged.
                        kilometerInput.setText(updateModel.getString("KiloMeter"));
                        carOwnerInput.setText(updateModel.getString("Carowner"));
                        companyNameText.setText(updateModel.getString("CompanyName"));
                        carNameText.setText(updateModel.getString("CarName"));
                        versionText.setText(updateModel.getString("Versionname"));
                        fuelText.setText(updateModel.getString("Fuelname11"));
                        colorText.setText(updateModel.getString("Colorname11"));
                        yearText.setText(updateModel.getString("Year11"));
                        // The ids are set straight from the response, so save sends them even if
                        // the user never opens a panel. A JSON null here becomes the text "null",
                        // which save turns into "".
                        companyId = updateModel.getString("CompanyId");
                        carId = updateModel.getString("CarId");
                        versionId = updateModel.getString("VersionId");
                        fuelId = updateModel.getString("FuelId");
                        colorId = updateModel.getString("ColorId");
                        yearId = updateModel.getString("YearId");
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
