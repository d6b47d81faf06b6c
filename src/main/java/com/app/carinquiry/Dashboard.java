/*
 * Shows a list of car inquiries fetched from the server and lets the user search them, add and
 * delete price offers, delete inquiries and share an image. onCreate binds the views and starts
 * LoadInquiriesTask. Its result fills the shared inquiries list and builds an InquiryAdapter, and
 * the search box sends its text to that adapter's filter. Row taps go to listener classes that
 * receive the adapter and reach the activity through getDashboard(). Save and delete run
 * SaveOfferTask, DeleteOfferTask or DeleteInquiryTask, and a successful one reloads its list with
 * LoadOffersTask or LoadInquiriesTask. These tasks read public fields such as sid, offerPrice,
 * inquiryId and offerIdToDelete on a worker thread, so each field must be set before its task is
 * executed.
 */
package com.app.carinquiry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ApiEndpoints;
import unnamed.AddCarClickListener;
import unnamed.AddColorClickListener;
import unnamed.AddCompanyClickListener;
import unnamed.AddFuelClickListener;
import unnamed.AddVersionClickListener;
import unnamed.AddYearClickListener;
import unnamed.CarDetail;
import unnamed.ChangePasswordClickListener;
import unnamed.CloseMenuClickListener;
import unnamed.DeleteInquiryClickListener;
import unnamed.EditInquiryClickListener;
import unnamed.HomeMenuClickListener;
import unnamed.LogoutClickListener;
import unnamed.MessageHelper;
import unnamed.OfferClickListener;
import unnamed.OfferItem;
import unnamed.OpenMenuClickListener;
import unnamed.PriceFormatter;
import unnamed.PriorityClickListener;
import unnamed.ReportClickListener;
import unnamed.ShareInquiryClickListener;
import unnamed.StringMatcher;
import unnamed.UserMasterClickListener;

/**
 * Almost every member is public because the click listener classes and the task classes read and
 * write this activity's views and fields directly, so renaming a field also means changing those
 * classes.
 */
public class Dashboard extends Activity {

	/**
	 * Read from the "type" preference in onCreate. The exact value "user" hides the add, edit and
	 * delete controls on the screen, in the menu, on inquiry rows and on offer rows. Any other
	 * value, including "", shows them. It is also posted as "Type" by SaveOfferTask.
	 */
	public String userType = "";
	/**
	 * shareBitmap and shareFileName hold the share request while a permission reply is pending,
	 * because onRequestPermissionsResult receives no bitmap and passes these two fields to
	 * saveAndShareImage.
	 */
	public Bitmap shareBitmap;
	public String shareFileName = "";
	public MessageHelper messageHelper;
	/**
	 * Appended as-is to deleteCarsellerUrl by DeleteInquiryTask, so it must hold the target
	 * inquiry's id before that task is executed.
	 */
	public String inquiryId = "";
	public TextView soldPriceView, insuranceView, dealerPriceView, fuelNameView, carOwnerView,
			kilometerView, versionView, companyNameView, colorView, carNameView,
			editLabelView, deleteLabelView, dateView, sellerNameView, mobileNumberView,
			addCompanyButton, addCarButton, addInquiryButton,
			errorMessageView, addVersionButton, addFuelButton, addColorButton, addYearButton,
			reportButton, userMasterButton, changePasswordButton, logoutButton,
			yearView, upgradeAppButton;
	public View addCompanyView, addCarView, addVersionView, addFuelView, addColorView, addYearView,
			reportView, userMasterView, changePasswordView, logoutView;
	public RelativeLayout progressLayout, upgradeAppPopup, offerPricePopup,
			closePopupButton, homeMenuButton, closeMenuButton, mainMenuLayout;
	public ImageView backImage, upgradeAppClickView, offerPriceClickView, openMenuImage;
	public AnimatedGifImageView progressGif;
	public CardView menuCard;
	/**
	 * Replaced with a new OkHttpClient at the start of every SaveOfferTask run.
	 */
	public OkHttpClient httpClient;
	/**
	 * sid is appended to editOfferUrl by LoadOffersTask and posted by SaveOfferTask. offerPrice is
	 * copied from the price field on save. offerResponse is written on SaveOfferTask's worker
	 * thread and read in its onPostExecute. offerIdToDelete is appended to deleteOfferUrl.
	 */
	public String sid = "", offerPrice = "", offerResponse = "", offerIdToDelete = "";
	public EditText offerPriceEdit, searchEdit;
	public TextView saveOfferButton, noOfferText;
	public ListView offerListView;
	public OfferAdapter offerAdapter;
	/**
	 * The same list object becomes InquiryAdapter.filteredInquiries, so clearing or filtering the
	 * adapter also changes this list.
	 */
	public ArrayList<CarDetail> inquiries = new ArrayList<CarDetail>();
	/**
	 * Passed to OfferAdapter as its backing list and cleared at the start of every parsed
	 * LoadOffersTask reply.
	 */
	public ArrayList<OfferItem> offers = new ArrayList<OfferItem>();
	public InquiryAdapter inquiryAdapter;
	public RecyclerView inquiryList;
	/**
	 * Compared with the request code in onRequestPermissionsResult. It keeps its default of 0
	 * unless another class sets it.
	 */
	public int pendingRequestCode;

	/**
	 * Writes the bitmap as a quality-100 JPEG into DCIM/file under external storage and opens a
	 * share chooser for it. For example, name "car" with random suffix 42 is saved as car42.jpg.
	 * Any exception on the way, whether from storage, the FileProvider or startActivity, is logged
	 * and nothing is shared.
	 */
	public void saveAndShareImage(Bitmap bitmap, String name) {

		try {

			File root = Environment.getExternalStorageDirectory();
			File cacheDir = new File(root.toString() + "/DCIM/" + "file");
			// The result of mkdirs is ignored. If the folder cannot be created, the
			// FileOutputStream below throws and the catch ends the share.
			cacheDir.mkdirs();

			// The suffix is drawn from 0 to 9999, so the same name can come up again. In that case
			// the older file is deleted and replaced.
			int suffix = new Random().nextInt(10000);
			String imageName = name + suffix + ".jpg";
			File file = new File(cacheDir, imageName);
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// The finally block closes the stream even when compress or flush throws, and that
			// exception still reaches the outer catch.
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}

			Uri imageUri;
			if (Build.VERSION.SDK_INT >= 24) {
				Log.e("condition true", "condition true");
				imageUri =
						FileProvider.getUriForFile(getActivity(), "com.app.carinquiry.provider", file);
			} else {
				imageUri = Uri.fromFile(file);
			}

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType("image/*");
			// Grants the receiving app read access to the content URI. Without it, the chosen app
			// cannot open the image on API 24 and later.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share images..."));

		} catch (Exception e) {
			Log.e("share data catch", "share data catch" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before leaving. "Yes" finishes the activity, and "No" only closes the
	 * dialog, so the back key alone never exits.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(R.string.app_name);
		alert.setMessage("Are you sure you want to exit?");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				finish();
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		alert.create().show();
	}

	/**
	 * Layout inflation comes first because every findViewById below depends on it. The progress
	 * overlay starts hidden and is shown again just before the first load.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		AppController.hideActionBar(getActivity());
		messageHelper = new MessageHelper(getActivity());
		progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
		progressLayout.setVisibility(View.GONE);
		
		progressGif = (AnimatedGifImageView) findViewById(R.id.progress);
		progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		
		inquiryList = (RecyclerView) findViewById(R.id.Listview);
		addInquiryButton = (TextView) findViewById(R.id.btn_add_inquiry);
		errorMessageView = (TextView) findViewById(R.id.txt_error_message);
		backImage = (ImageView) findViewById(R.id.img_back);
		upgradeAppPopup = (RelativeLayout) findViewById(R.id.upgradeapp_popup);
		// Stays hidden until a LoadInquiriesTask reply carries "Version is Wrong".
		upgradeAppPopup.setVisibility(View.GONE);
		upgradeAppClickView = (ImageView) findViewById(R.id.upgradeappclick);
		// Setting a listener makes the view clickable, so taps on it are consumed even though the
		// body is empty.
		upgradeAppClickView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

			}
		});
		upgradeAppButton = (TextView) findViewById(R.id.btn_upgradeapp);
		upgradeAppButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				final String appPackageName = getPackageName();
				try {
					// The market: URI opens the store app. If no activity handles it,
					// ActivityNotFoundException falls back to the same page over https.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
							+ appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							"https://play.google.com/store/apps/details?id=" + appPackageName)));
				}

			}
		});

		AppController.getPreference("UserName");
		userType = AppController.getPreference("type");
		sellerNameView = (TextView) findViewById(R.id.txt_sellername);
		dateView = (TextView) findViewById(R.id.txt_Date);
		companyNameView = (TextView) findViewById(R.id.txt_companyname);
		carNameView = (TextView) findViewById(R.id.txt_carname);
		fuelNameView = (TextView) findViewById(R.id.txt_fuelame);
		kilometerView = (TextView) findViewById(R.id.txt_kilometer);
		versionView = (TextView) findViewById(R.id.txt_version);
		colorView = (TextView) findViewById(R.id.txt_color);
		carOwnerView = (TextView) findViewById(R.id.txt_carowner);
		insuranceView = (TextView) findViewById(R.id.txt_insurance);
		dealerPriceView = (TextView) findViewById(R.id.txt_pareshprice);
		soldPriceView = (TextView) findViewById(R.id.txt_soldprice);
		mobileNumberView = (TextView) findViewById(R.id.txt_mobilenumber);
		yearView = (TextView) findViewById(R.id.txt_year);
		editLabelView = (TextView) findViewById(R.id.ttl_edit);
		deleteLabelView = (TextView) findViewById(R.id.ttl_delete);

		searchEdit = (EditText) findViewById(R.id.edt_search);
		// The search box is wired before the first load, but typing does nothing until
		// LoadInquiriesTask has created inquiryAdapter.
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// filter your list from your input
				String str_search = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
				if (inquiryAdapter != null) {
					inquiryAdapter.filter(str_search);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		LinearLayout layout = (LinearLayout) findViewById(R.id.lin_layout);
		// Only the exact value "user" hides the add button. Any other type shows it.
		if (userType.equals("user")) {
			addInquiryButton.setVisibility(View.GONE);
		} else {
			addInquiryButton.setVisibility(View.VISIBLE);
			layout.setBottom(50);
		}

		// Sets the shared form mode to "add" before starting the form. finish() then removes this
		// screen, so back from the form does not return here.
		addInquiryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ApiEndpoints.inquiryFormMode = "add";
				Intent i = new Intent(getActivity(), add_inquiry_form_activity.class);
				startActivity(i);
				overridePendingTransition(R.animator.rightin, R.animator.rightout);
				finish();
			}
		});

		// Without a network the list is never requested and stays empty until some other action
		// starts a load.
		if (AppController.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			new LoadInquiriesTask().execute(new Void[0]);
		} else {
			MessageHelper.showMessage(getActivity(), "Check your internet connection!");
		}

		backImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});
		offerPricePopup = (RelativeLayout) findViewById(R.id.offerprice_popup);
		offerListView = (ListView) findViewById(R.id.all_offerlist);
		noOfferText = (TextView) findViewById(R.id.txt_no_offer_list);
		offerPricePopup.setVisibility(View.GONE);
		closePopupButton = (RelativeLayout) findViewById(R.id.img_close);

		offerPriceClickView = (ImageView) findViewById(R.id.offerpriceclick);

		saveOfferButton = (TextView) findViewById(R.id.btn_save_inquiry);
		offerPriceEdit = (EditText) findViewById(R.id.txt_offerprice);

		// Closing the popup also clears the typed price, so reopening it starts with an empty
		// field.
		closePopupButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				offerPricePopup.setVisibility(View.GONE);
				offerPriceEdit.setText("");
				AppController.hideKeyboard(arg0);
			}
		});

		offerPriceClickView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

			}
		});

		// The price is read before the field is cleared. Clearing first would post an empty
		// OfferPrice. Without a network the field keeps its text so the user can retry.
		saveOfferButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				offerPrice = StringMatcher.readText(offerPriceEdit);
				if (AppController.isNetworkAvailable(getActivity())) {
					progressLayout.setVisibility(View.VISIBLE);
					offerPriceEdit.setText("");
					AppController.hideKeyboard(v);
					new SaveOfferTask().execute();
				} else {
					messageHelper.showMessage(getActivity(), "Check your internet connection!");
				}
			}
		});

		homeMenuButton = (RelativeLayout) findViewById(R.id.show_homemenu);
		mainMenuLayout = (RelativeLayout) findViewById(R.id.rel_main_menu);
		mainMenuLayout.setVisibility(View.GONE);
		openMenuImage = (ImageView) findViewById(R.id.not_clik_menu);
		closeMenuButton = (RelativeLayout) findViewById(R.id.img_close_menu);
		menuCard = (CardView) findViewById(R.id.lin_show_menu);

		// These three menu listeners get the activity and use its public menu views.
		openMenuImage.setOnClickListener(new OpenMenuClickListener(this));
		closeMenuButton.setOnClickListener(new CloseMenuClickListener(this));
		homeMenuButton.setOnClickListener(new HomeMenuClickListener(this));

		addCompanyButton = (TextView) findViewById(R.id.btn_addcompany);
		addCarButton = (TextView) findViewById(R.id.btn_addcar);
		addVersionButton = (TextView) findViewById(R.id.btn_addversion);
		addFuelButton = (TextView) findViewById(R.id.btn_addfuel);
		addColorButton = (TextView) findViewById(R.id.btn_addcolor);
		addYearButton = (TextView) findViewById(R.id.btn_addyear);
		reportButton = (TextView) findViewById(R.id.btn_report);
		userMasterButton = (TextView) findViewById(R.id.btn_usermastr);
		changePasswordButton = (TextView) findViewById(R.id.btn_changepass);
		logoutButton = (TextView) findViewById(R.id.btn_logout);

		addCompanyView = findViewById(R.id.view_addcompany);
		addCarView = findViewById(R.id.view_addcar);
		addVersionView = findViewById(R.id.view_addversion);
		addFuelView = findViewById(R.id.view_addfuel);
		addColorView = findViewById(R.id.view_addcolor);
		addYearView = findViewById(R.id.view_addyear);
		reportView = findViewById(R.id.view_report);
		userMasterView = findViewById(R.id.view_usermastr);
		changePasswordView = findViewById(R.id.view_changepass);
		logoutView = findViewById(R.id.view_logout);

		// A "user" sees only change password and logout in the menu. Every other type sees all ten
		// items. Each button has a matching view that is shown or hidden with it.
		if (userType.equals("user")) {
			addCompanyButton.setVisibility(View.GONE);
			addCarButton.setVisibility(View.GONE);
			addVersionButton.setVisibility(View.GONE);
			addFuelButton.setVisibility(View.GONE);
			addColorButton.setVisibility(View.GONE);
			addYearButton.setVisibility(View.GONE);
			reportButton.setVisibility(View.GONE);
			userMasterButton.setVisibility(View.GONE);
			changePasswordButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			
			addCompanyView.setVisibility(View.GONE);
			addCarView.setVisibility(View.GONE);
			addVersionView.setVisibility(View.GONE);
			addFuelView.setVisibility(View.GONE);
			addColorView.setVisibility(View.GONE);
			addYearView.setVisibility(View.GONE);
			reportView.setVisibility(View.GONE);
			userMasterView.setVisibility(View.GONE);
			changePasswordView.setVisibility(View.VISIBLE);
			logoutView.setVisibility(View.VISIBLE);
			
		} else {
			addCompanyButton.setVisibility(View.VISIBLE);
			addCarButton.setVisibility(View.VISIBLE);
			addVersionButton.setVisibility(View.VISIBLE);
			addFuelButton.setVisibility(View.VISIBLE);
			addColorButton.setVisibility(View.VISIBLE);
			addYearButton.setVisibility(View.VISIBLE);
			reportButton.setVisibility(View.VISIBLE);
			userMasterButton.setVisibility(View.VISIBLE);
			changePasswordButton.setVisibility(View.VISIBLE);
			logoutButton.setVisibility(View.VISIBLE);
			
			addCompanyView.setVisibility(View.VISIBLE);
			addCarView.setVisibility(View.VISIBLE);
			addVersionView.setVisibility(View.VISIBLE);
			addFuelView.setVisibility(View.VISIBLE);
			addColorView.setVisibility(View.VISIBLE);
			addYearView.setVisibility(View.VISIBLE);
			reportView.setVisibility(View.VISIBLE);
			userMasterView.setVisibility(View.VISIBLE);
			changePasswordView.setVisibility(View.VISIBLE);
			logoutView.setVisibility(View.VISIBLE);
		}

		// Listeners are attached whatever the visibility, and a GONE button cannot be tapped, so
		// hiding is the only access rule applied here.
		addCompanyButton.setOnClickListener(new AddCompanyClickListener(this));
		addCarButton.setOnClickListener(new AddCarClickListener(this));
		addVersionButton.setOnClickListener(new AddVersionClickListener(this));
		addFuelButton.setOnClickListener(new AddFuelClickListener(this));
		addColorButton.setOnClickListener(new AddColorClickListener(this));
		addYearButton.setOnClickListener(new AddYearClickListener(this));
		reportButton.setOnClickListener(new ReportClickListener(this));
		userMasterButton.setOnClickListener(new UserMasterClickListener(this));
		logoutButton.setOnClickListener(new LogoutClickListener(this));
		changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));
	}

	/**
	 * Fetches all inquiries in one GET and rebuilds the list. doInBackground returns the raw body,
	 * or null on any exception. onPostExecute parses it on the UI thread.
	 */
	public class LoadInquiriesTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;

			try {
				String version = "";
				// If the package lookup fails, version stays "" and the request ends in
				// "?app_version=".
				try {
					PackageInfo info =
							getActivity().getPackageManager().getPackageInfo(getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// For example, versionName "1.2" produces allSellerinquiryUrl followed by
				// "?app_version=1.2". The server uses this value to decide whether to answer with
				// the version error.
				String param = "?app_version=" + version;
				String str = ApiEndpoints.allSellerinquiryUrl + param;
				Log.e("AllSellerinquiry", "" + str);
				URL url = new URL(str);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader r =
							new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder total = new StringBuilder();
					String line;
					// Each line is joined with '\n'. This only adds whitespace between JSON
					// tokens, so parsing is unaffected.
					while ((line = r.readLine()) != null) {
						total.append(line).append('\n');
					}
					r.close();
					result = total.toString();

				} finally {
					// The finally block disconnects even when reading throws, and the exception
					// then reaches the outer catch.
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				messageHelper.showMessage(getActivity(), e.toString());
				result = null;
			}
			return result;
		}

		/**
		 * The overlay is hidden first, so a null result (network failure) leaves everything else
		 * as it was. Only the exact string "True" counts as success. Any other value reads
		 * "Appversion_Mess", and a missing key throws into the catch.
		 */
		@Override
		public void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("success").equals("True")) {
						upgradeAppPopup.setVisibility(View.GONE);
						// The list is cleared before parsing so rows from an earlier load do not
						// stay. This also empties the current adapter's displayed list, because
						// both share this object.
						inquiries.clear();
						JSONArray jsonArray = json.getJSONArray("AllSellermaster");
						// getString throws when a key is missing, which ends the whole loop. Rows
						// parsed before that stay in inquiries, and the catch below tells the
						// current adapter that its list changed.
						// "CarId" and "Rand" are read and thrown away, yet they are still required
						// keys.
						for (int i = 0; i < jsonArray.length(); i++) {
							CarDetail inquiry = new CarDetail();
							inquiry.id = jsonArray.getJSONObject(i).getString("Id");
							inquiry.companyName = jsonArray.getJSONObject(i).getString("CompanyName");
							inquiry.carName = jsonArray.getJSONObject(i).getString("CarName");
							inquiry.status = jsonArray.getJSONObject(i).getString("Status");
							inquiry.fuelName = jsonArray.getJSONObject(i).getString("Fuelname11");
							inquiry.colorName = jsonArray.getJSONObject(i).getString("Colorname11");
							inquiry.year = jsonArray.getJSONObject(i).getString("Year11");
							inquiry.versionName = jsonArray.getJSONObject(i).getString("Versionname");
							jsonArray.getJSONObject(i).getString("CarId");
							inquiry.kilometer = jsonArray.getJSONObject(i).getString("KiloMeter");
							inquiry.expectedPrice = jsonArray.getJSONObject(i).getString("ExpectedPrice");
							inquiry.soldPrice = jsonArray.getJSONObject(i).getString("SoldPrice");
							inquiry.sellerName = jsonArray.getJSONObject(i).getString("SellerName");
							inquiry.mobileNumber = jsonArray.getJSONObject(i).getString("MobileNumber");
							inquiry.priority = jsonArray.getJSONObject(i).getString("prayority11");
							jsonArray.getJSONObject(i).getString("Rand");
							inquiry.insurance = jsonArray.getJSONObject(i).getString("Insurance");
							inquiry.createDate = jsonArray.getJSONObject(i).getString("Createdate");
							inquiry.dealerPrice = jsonArray.getJSONObject(i).getString("DealerPrise");
							inquiry.carOwner = jsonArray.getJSONObject(i).getString("Carowner");
							inquiries.add(inquiry);
						}
						// With zero rows the message replaces the list, and a new empty adapter
						// drops the rows (and the snapshot) of the previous one.
						if (inquiries.size() > 0) {
							inquiryList.setVisibility(View.VISIBLE);
							errorMessageView.setVisibility(View.GONE);
						} else {
							inquiryList.setVisibility(View.GONE);
							errorMessageView.setVisibility(View.VISIBLE);
						}
						// A new adapter is built on every load, so its allInquiries snapshot is
						// taken from the rows just parsed. Any text still in the search box is not
						// reapplied, so every row shows.
						inquiryAdapter = new InquiryAdapter(getActivity(), inquiries);
						inquiryList.setHasFixedSize(true);
						inquiryList.setLayoutManager(new LinearLayoutManager(getActivity()));
						inquiryList.setAdapter(inquiryAdapter);
						inquiryAdapter.notifyDataSetChanged();
					} else {
						// Only the exact text "Version is Wrong" shows the upgrade popup. Any
						// other failure hides it and leaves the current list as it was.
						String errorMessage = json.getString("Appversion_Mess");
						if (errorMessage.equals("Version is Wrong")) {
							upgradeAppPopup.setVisibility(View.VISIBLE);
						} else {
							upgradeAppPopup.setVisibility(View.GONE);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (inquiryAdapter != null) {
						inquiryAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// Adapter
	public class InquiryAdapter extends RecyclerView.Adapter<InquiryAdapter.InquiryViewHolder> {
		/**
		 * filteredInquiries is the displayed list and is the caller's list object itself.
		 * allInquiries is a copy taken once in the constructor, and filter rebuilds the displayed
		 * list from it.
		 */
		public ArrayList<CarDetail> filteredInquiries;
		public ArrayList<CarDetail> allInquiries = null;
		/**
		 * Compared with each bound position. A row at this exact position gets the highlight
		 * background.
		 */
		public int highlightedPosition = 12346;

		/**
		 * The constructor keeps the given list as the displayed one and copies its current rows
		 * into allInquiries. Rows added to the caller's list later never reach the snapshot.
		 */
		public InquiryAdapter(Context context, ArrayList<CarDetail> inquiries) {
			filteredInquiries = inquiries;
			allInquiries = new ArrayList<CarDetail>();
			allInquiries.addAll(filteredInquiries);
		}

		// The activity owning this adapter, for the row listeners declared in their own files
		public Dashboard getDashboard() {
			return Dashboard.this;
		}

		@Override
		@SuppressLint("ResourceType")
		public void onBindViewHolder(InquiryViewHolder viewHolder, int position) {
			final CarDetail inquiryItem = filteredInquiries.get(position);

			if (inquiryItem.carName.equals("null") || inquiryItem.carName.equals(null)
					|| inquiryItem.carName.equals("")) {
				viewHolder.carNameView.setText("--");
			} else {
				viewHolder.carNameView.setText(inquiryItem.carName);
			}

			if (inquiryItem.createDate.equals("null") || inquiryItem.createDate.equals(null)
					|| inquiryItem.createDate.equals("")) {
				viewHolder.dateView.setText("--");
			} else {
				// The date text is passed through PriceFormatter.format before it is displayed.
				String dateToShow = PriceFormatter.format(inquiryItem.createDate);
				viewHolder.dateView.setText(dateToShow);
			}

			if (inquiryItem.companyName.equals("null") || inquiryItem.companyName.equals(null)
					|| inquiryItem.companyName.equals("")) {
				viewHolder.companyNameView.setText("--");
			} else {
				viewHolder.companyNameView.setText(inquiryItem.companyName);
			}

			if (inquiryItem.versionName.equals("null") || inquiryItem.versionName.equals(null)
					|| inquiryItem.versionName.equals("")) {
				viewHolder.versionView.setText("--");
			} else {
				viewHolder.versionView.setText(inquiryItem.versionName);
			}

			if (inquiryItem.fuelName.equals("null") || inquiryItem.fuelName.equals(null)
					|| inquiryItem.fuelName.equals("")) {
				viewHolder.fuelNameView.setText("--");
			} else {
				viewHolder.fuelNameView.setText(inquiryItem.fuelName);
			}

			if (inquiryItem.colorName.equals("null") || inquiryItem.colorName.equals(null)
					|| inquiryItem.colorName.equals("")) {
				viewHolder.colorView.setText("--");
			} else {
				viewHolder.colorView.setText(inquiryItem.colorName);
			}

			if (inquiryItem.year.equals("null") || inquiryItem.year.equals(null)
					|| inquiryItem.year.equals("")) {
				viewHolder.yearView.setText("--");
			} else {
				viewHolder.yearView.setText(inquiryItem.year);
			}

			if (inquiryItem.kilometer.equals("null") || inquiryItem.kilometer.equals(null)
					|| inquiryItem.kilometer.equals("")) {
				viewHolder.kilometerView.setText("--");
			} else {
				viewHolder.kilometerView.setText(inquiryItem.kilometer);
			}

			if (inquiryItem.carOwner.equals("null") || inquiryItem.carOwner.equals(null)
					|| inquiryItem.carOwner.equals("")) {
				viewHolder.carOwnerView.setText("--");
			} else {
				viewHolder.carOwnerView.setText(inquiryItem.carOwner);
			}

			if (inquiryItem.dealerPrice.equals("null") || inquiryItem.dealerPrice.equals(null)
					|| inquiryItem.dealerPrice.equals("")) {
				viewHolder.dealerPriceView.setText("--");
			} else {
				viewHolder.dealerPriceView.setText(inquiryItem.dealerPrice);
			}

			if (inquiryItem.expectedPrice.equals("null") || inquiryItem.expectedPrice.equals(null)
					|| inquiryItem.expectedPrice.equals("")) {
				viewHolder.expectedPriceView.setText("--");
			} else {
				viewHolder.expectedPriceView.setText(inquiryItem.expectedPrice);
			}

			if (inquiryItem.soldPrice.equals("null") || inquiryItem.soldPrice.equals(null)
					|| inquiryItem.soldPrice.equals("")) {
				viewHolder.soldPriceView.setText("--");
			} else {
				viewHolder.soldPriceView.setText(inquiryItem.soldPrice);
			}

			if (inquiryItem.sellerName.equals("null") || inquiryItem.sellerName.equals(null)
					|| inquiryItem.sellerName.equals("")) {
				viewHolder.sellerNameView.setText("--");
			} else {
				viewHolder.sellerNameView.setText(inquiryItem.sellerName);
			}

			if (inquiryItem.mobileNumber.equals("null") || inquiryItem.mobileNumber.equals(null)
					|| inquiryItem.mobileNumber.equals("")) {
				viewHolder.mobileNumberView.setText("--");
			} else {
				viewHolder.mobileNumberView.setText(inquiryItem.mobileNumber);
			}

			if (inquiryItem.insurance.equals("null") || inquiryItem.insurance.equals(null)
					|| inquiryItem.insurance.equals("")) {
				viewHolder.insuranceView.setText("--");
			} else {
				viewHolder.insuranceView.setText(inquiryItem.insurance);
			}

			if (inquiryItem.priority.equals("null") || inquiryItem.priority.equals(null)
					|| inquiryItem.priority.equals("")) {
				viewHolder.priorityView.setText("--");
			} else {
				viewHolder.priorityView.setText(inquiryItem.priority);

				// Only the exact values "Low", "High" and "Medium" set the badge and row
				// backgrounds. Matching is case-sensitive, so "high" gets no colour.
				if (inquiryItem.priority.equals("Low")) {
					viewHolder.priorityView.setBackgroundColor(Color.parseColor("#f39c12"));
					viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				} else if (inquiryItem.priority.equals("High")) {
					viewHolder.priorityView.setBackgroundColor(Color.parseColor("#dd4b39"));
					viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#fcd3d3"));
				} else if (inquiryItem.priority.equals("Medium")) {
					viewHolder.priorityView.setBackgroundColor(Color.parseColor("#00a65a"));
					viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#dbf7b7"));
				}
			}

			// Offer
			viewHolder.addOfferButton.setOnClickListener(new OfferClickListener(this, inquiryItem));

			// Edit And Delete
			if (userType.equals("user")) {
				// editLabelView and deleteLabelView belong to the activity layout, not to the row,
				// so every bind sets them again to the same value.
				viewHolder.editButton.setVisibility(View.GONE);
				viewHolder.deleteButton.setVisibility(View.GONE);
				editLabelView.setVisibility(View.GONE);
				deleteLabelView.setVisibility(View.GONE);
			} else {
				viewHolder.editButton.setVisibility(View.VISIBLE);
				viewHolder.deleteButton.setVisibility(View.VISIBLE);
				editLabelView.setVisibility(View.VISIBLE);
				deleteLabelView.setVisibility(View.VISIBLE);
			}

			// New listeners are made on every bind, so a recycled holder always acts on the item
			// it currently shows and not on the one it was first built for.
			viewHolder.editButton.setOnClickListener(new EditInquiryClickListener(this, inquiryItem));
			viewHolder.deleteButton.setOnClickListener(new DeleteInquiryClickListener(this, inquiryItem));
			// Receives the position as bound. After filtering, that position is an index into the
			// filtered list.
			viewHolder.itemLayout.setOnClickListener(new PriorityClickListener(this, position));

			// This check comes after the priority colours, so the highlight overrides the priority
			// background of that row.
			if (position == highlightedPosition) {
				viewHolder.itemLayout.setBackgroundColor(Color.parseColor("#ffb833"));
			}

			// Share
			viewHolder.shareButton.setOnClickListener(new ShareInquiryClickListener(this, inquiryItem));
		}

		@Override
		public InquiryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.inquiry_adptr,
					null);
			return new InquiryAdapter.InquiryViewHolder(v);
		}

		/**
		 * Returns 0 while filteredInquiries is null.
		 */
		@Override
		public int getItemCount() {
			if (filteredInquiries != null) {
				return filteredInquiries.size();
			} else {
				return 0;
			}
		}

		/**
		 * Looks up each row view once when the row is inflated, so binding only sets text, colours
		 * and listeners.
		 */
		public class InquiryViewHolder extends RecyclerView.ViewHolder {

			public TextView carNameView, dateView, companyNameView, versionView, fuelNameView,
					colorView, yearView, kilometerView, carOwnerView, insuranceView, dealerPriceView,
					expectedPriceView, soldPriceView, sellerNameView, mobileNumberView, priorityView;
			public RelativeLayout addOfferButton, editButton, deleteButton, shareButton;
			public LinearLayout itemLayout;

			public InquiryViewHolder(View view) {
				super(view);
				carNameView = (TextView) view.findViewById(R.id.txt_carname);
				dateView = (TextView) view.findViewById(R.id.txt_date);
				companyNameView = (TextView) view.findViewById(R.id.txt_companyname);
				versionView = (TextView) view.findViewById(R.id.txt_version);
				fuelNameView = (TextView) view.findViewById(R.id.txt_fualname);
				colorView = (TextView) view.findViewById(R.id.txt_color);
				yearView = (TextView) view.findViewById(R.id.txt_year);
				kilometerView = (TextView) view.findViewById(R.id.txt_kilometer);
				carOwnerView = (TextView) view.findViewById(R.id.txt_carowner);
				insuranceView = (TextView) view.findViewById(R.id.txt_insurance);
				dealerPriceView = (TextView) view.findViewById(R.id.txt_pareshprice);
				expectedPriceView = (TextView) view.findViewById(R.id.txt_expectedprice);
				soldPriceView = (TextView) view.findViewById(R.id.txt_soldprice);
				sellerNameView = (TextView) view.findViewById(R.id.txt_sellername);
				mobileNumberView = (TextView) view.findViewById(R.id.txt_mobilenumber);
				priorityView = (TextView) view.findViewById(R.id.txt_priority);
				addOfferButton = (RelativeLayout) view.findViewById(R.id.btn_add);
				editButton = (RelativeLayout) view.findViewById(R.id.btn_edit);
				deleteButton = (RelativeLayout) view.findViewById(R.id.btn_delete);
				shareButton = (RelativeLayout) view.findViewById(R.id.btn_share);
				itemLayout = (LinearLayout) view.findViewById(R.id.layout);
			}
		}

		// Filters the list by the search text
		public void filter(String charText) {
			if (allInquiries.size() > 0) {
				charText = charText.toLowerCase(Locale.getDefault());
				// Because filteredInquiries is the activity's inquiries list, the activity list
				// also holds only the matches until an empty query restores every row.
				filteredInquiries.clear();
				if (charText.length() == 0) {
					filteredInquiries.addAll(allInquiries);
				} else {
					for (CarDetail car : allInquiries) {
						if (StringMatcher.matches(car.carName, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.companyName, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.colorName, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.expectedPrice, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.fuelName, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.mobileNumber, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.kilometer, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.dealerPrice, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.sellerName, charText)) {
							filteredInquiries.add(car);
						} else if (StringMatcher.matches(car.versionName, charText)) {
							filteredInquiries.add(car);
						}
					}
				}
				// The error message replaces the list when no row matches. An empty query
				// shows every row again.
				if (filteredInquiries.size() > 0) {
					inquiryList.setVisibility(View.VISIBLE);
					errorMessageView.setVisibility(View.GONE);
				} else {
					inquiryList.setVisibility(View.GONE);
					errorMessageView.setVisibility(View.VISIBLE);
				}
				// The refresh goes through the activity's inquiryAdapter field, which is the
				// adapter created by the latest load.
				inquiryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Deletes one inquiry with a GET to deleteCarsellerUrl plus inquiryId, for example id "15"
	 * appended directly to the URL without encoding. It returns the body, or null on any
	 * exception.
	 */
	public class DeleteInquiryTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;

			try {
				String str = ApiEndpoints.deleteCarsellerUrl + inquiryId;
				Log.e("DeleteInquiry", "" + str);
				URL url = new URL(str);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader r =
							new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line).append('\n');
					}
					r.close();
					result = total.toString();

				} finally {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				result = null;
			}
			return result;
		}

		/**
		 * On success the search text is cleared first. The watcher then runs filter("") and
		 * restores every row before the reload replaces the list. On failure the server's "Error"
		 * text is shown, and a missing key is caught and only logged.
		 */
		@Override
		public void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("Delete Inquiry", "" + json);
					if (json.getString("success").equals("True")) {
						messageHelper.showMessage(getActivity(), "Inquiry deleted successfully.");
						searchEdit.setText("");
						if (AppController.isNetworkAvailable(getActivity())) {
							progressLayout.setVisibility(View.VISIBLE);
							new LoadInquiriesTask().execute(new Void[0]);
						} else {
							messageHelper.showMessage(getActivity(), "Check your internet connection!");
						}
					} else {
						String errorMessage = json.getString("Error");
						messageHelper.showMessage(getActivity(), errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Posts sid, OfferPrice, Type and the "Mobileno" preference as a form. It always returns
	 * "done", so the outcome travels through the offerResponse field and not through the result.
	 */
	public class SaveOfferTask extends AsyncTask<String, String, String> {
		public String doInBackground(String... args1) {
			// Reset at the start so that a failed call leaves null and not the reply from a
			// previous save.
			offerResponse = null;
			httpClient = new OkHttpClient();
			Request postRequest = null;
			FormBody.Builder requestBodyBuilder = new FormBody.Builder();
			requestBodyBuilder.add("sid", sid);
			requestBodyBuilder.add("OfferPrice", offerPrice);
			requestBodyBuilder.add("Type", userType);
			requestBodyBuilder.add("MobileNumber", AppController.getPreference("Mobileno"));
			FormBody requestBody = requestBodyBuilder.build();
			Request.Builder requestBuilder =
					new Request.Builder();
			requestBuilder.url(ApiEndpoints.addOfferUrl);
			requestBuilder.method("POST", requestBody);
			requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
			postRequest = requestBuilder.build();
			try {
				// execute() blocks, which works here because doInBackground runs on a worker
				// thread. A body that cannot be read also leaves offerResponse as null.
				Response response = httpClient.newCall(postRequest).execute();
				// offerResponse is assigned only when the call succeeds. Otherwise it stays null.
				offerResponse = response.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "done";
		}

		/**
		 * A "True" reply reloads the offers without showing the overlay. Any other reply shows the
		 * "Error" value. A parse failure or a missing key is only logged, and a null response
		 * shows the retry message.
		 */
		public void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			Log.e("Saveofdeprice", "" + offerResponse);
			if (offerResponse != null) {
				try {
					JSONObject json = new JSONObject(offerResponse);
					if (json.getString("success").equals("True")) {
						if (AppController.isNetworkAvailable(getActivity())) {
							new LoadOffersTask().execute(new Void[0]);
						} else {
							messageHelper.showMessage(getActivity(), "Check your internet connection!");
						}
					} else {
						messageHelper.showMessage(getActivity(), json.getString("Error"));
					}
				} catch (Exception e) {
					Log.e("bOLBOLEXCEPT", e.toString());
				}
			} else {
				messageHelper.showMessage(getActivity(), "Request failed, please try again.");
			}
		}
	}

	/**
	 * Fetches the offers for the current sid with a GET to editOfferUrl plus sid and returns the
	 * body, or null on any exception.
	 */
	public class LoadOffersTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {
			
		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;

			try {
				String str = ApiEndpoints.editOfferUrl + sid;
				Log.e("GetEditOffer", "" + str);
				URL url = new URL(str);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader r =
							new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line).append('\n');
					}
					r.close();
					result = total.toString();

				} finally {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("GetEditOffer", "" + json);
					String status = json.getString("success");
					// Offers are cleared before the status check, so a non-"True" reply also
					// leaves the list empty and shows the no-offer text.
					offers.clear();
					if (status.equals("True")) {
						JSONArray jsonArray = json.getJSONArray("AllOffrerlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							OfferItem offerItem = new OfferItem();
							offerItem.id = jsonArray.getJSONObject(i).getString("Id");
							// "CarName" and "sid" are read and dropped, but they are still
							// required. A row without them throws and stops parsing, leaving only
							// the rows before it.
							jsonArray.getJSONObject(i).getString("CarName");
							offerItem.offeredBy = jsonArray.getJSONObject(i).getString("Offerchange");
							offerItem.offerPrice = jsonArray.getJSONObject(i).getString("OfferPrice");
							offerItem.sellerName = jsonArray.getJSONObject(i).getString("SellerName");
							jsonArray.getJSONObject(i).getString("sid");
							offers.add(offerItem);
						}
						// An adapter is created only when rows exist. With zero rows the list view
						// is hidden, so its old adapter is not shown.
						if (offers.size() > 0) {
							noOfferText.setVisibility(View.GONE);
							offerListView.setVisibility(View.VISIBLE);
							offerAdapter = new OfferAdapter(getActivity(), offers);
							offerListView.setAdapter(offerAdapter);
						} else {
							noOfferText.setVisibility(View.VISIBLE);
							offerListView.setVisibility(View.GONE);
						}
					} else {
						noOfferText.setVisibility(View.VISIBLE);
						offerListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Adapter
	public class OfferAdapter extends ArrayAdapter {
		/**
		 * allOffers is a copy taken at construction. offers is replaced in the constructor by the
		 * caller's list, which is the activity's offers, so clearing one clears the other.
		 */
		public ArrayList<OfferItem> allOffers;
		public ArrayList<OfferItem> offers = new ArrayList<OfferItem>();
		/**
		 * These fields hold the views of whichever row getView built last and are overwritten on
		 * every call.
		 */
		public TextView sellerNameView, offerPriceView, byOfferPriceView, deleteTitleView;
		public LinearLayout headerLayout;
		public RelativeLayout deleteButtonLayout;
		public Context context;

		public OfferAdapter(Context context, ArrayList<OfferItem> offers) {
			super(context, R.layout.offer_price_adptr, offers);
			this.context = context;
			this.offers = offers;
			allOffers = new ArrayList<>();
			allOffers.addAll(this.offers);
		}

		// The activity owning this adapter, for listeners declared in their own files
		public Dashboard getDashboard() {
			return Dashboard.this;
		}

		/**
		 * Empties only the shared backing list. allOffers keeps its rows.
		 */
		@Override
		public void clear() {
			offers.clear();
		}

		@Override
		public int getCount() {
			return offers.size();
		}

		@Override
		public Object getItem(int i) {
			return offers.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		/**
		 * A new row is inflated on every call and the recycled view is not reused. Only position 0
		 * shows the header, so it acts as a column header above the first offer.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			LayoutInflater inflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.offer_price_adptr, null);

			headerLayout = (LinearLayout) view.findViewById(R.id.header);
			deleteButtonLayout = (RelativeLayout) view.findViewById(R.id.btn_delete);
			sellerNameView = (TextView) view.findViewById(R.id.txt_sellername);
			offerPriceView = (TextView) view.findViewById(R.id.txt_offerprice);
			byOfferPriceView = (TextView) view.findViewById(R.id.txt_by_offerprice);
			deleteTitleView = (TextView) view.findViewById(R.id.txt_titledlt);

			final OfferItem offer = offers.get(position);

			if (position == 0) {
				headerLayout.setVisibility(View.VISIBLE);
			} else {
				headerLayout.setVisibility(View.GONE);
			}

			sellerNameView.setText(offer.sellerName);
			offerPriceView.setText(offer.offerPrice);
			byOfferPriceView.setText(offer.offeredBy);

			if (userType.equals("user")) {
				deleteButtonLayout.setVisibility(View.GONE);
				deleteTitleView.setVisibility(View.GONE);
			} else {
				deleteButtonLayout.setVisibility(View.VISIBLE);
				deleteTitleView.setVisibility(View.VISIBLE);
			}

			// Only the exact value "Admin" gets the first colour. Every other value gets the
			// second.
			if (offer.offeredBy.equals("Admin")) {
				byOfferPriceView.setBackgroundColor(Color.parseColor("#dd4b39"));
			} else {
				byOfferPriceView.setBackgroundColor(Color.parseColor("#6ac259"));
			}

			// Created after this row's views are assigned, because the listener copies
			// offerPriceView in its constructor.
			deleteButtonLayout.setOnClickListener(new OfferDeleteClickListener(this, offer));

			return view;
		}

	}

	/**
	 * Deletes one offer with a GET to deleteOfferUrl plus offerIdToDelete, which
	 * ConfirmOfferDeleteListener sets before executing. A successful reply shows a message and
	 * reloads the offers with the overlay visible.
	 */
	public class DeleteOfferTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;

			try {
				String str = ApiEndpoints.deleteOfferUrl + offerIdToDelete;
				Log.e("DeleteOffer", "" + str);
				URL url = new URL(str);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
					BufferedReader r =
							new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder total = new StringBuilder();
					String line;
					while ((line = r.readLine()) != null) {
						total.append(line).append('\n');
					}
					r.close();
					result = total.toString();

				} finally {
					urlConnection.disconnect();
				}
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				result = null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			progressLayout.setVisibility(View.GONE);
			if (result != null) {
				try {
					JSONObject json = new JSONObject(result);
					Log.e("DeleteOffer", "" + json);
					if (json.getString("success").equals("True")) {
						messageHelper.showMessage(getActivity(), "Offer deleted successfully.");
						if (AppController.isNetworkAvailable(getActivity())) {
							progressLayout.setVisibility(View.VISIBLE);
							new LoadOffersTask().execute(new Void[0]);
						} else {
							messageHelper.showMessage(getActivity(), "Check your internet connection!");
						}
					} else {
						// A reply without "Error" throws into the catch and is only logged.
						String errorMessage = json.getString("Error");
						messageHelper.showMessage(getActivity(), errorMessage);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns this activity, so the nested classes and the listener classes can pass it where a
	 * Context or Activity is needed.
	 */
	public Activity getActivity() {
		return Dashboard.this;
	}

	/**
	 * Reruns the share with the stored bitmap and name only when the reply's code equals
	 * pendingRequestCode and is 70. Other codes are passed to the superclass only.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == pendingRequestCode) {
			if (requestCode == 70) {
				saveAndShareImage(shareBitmap, shareFileName);
			}
		}
	}
}
