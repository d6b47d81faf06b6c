/*
 * Lists the cars with search, add, edit and delete, and goes back to Dashboard on back. onCreate
 * wires the views and, with a network, shows the spinner and starts CarListTask, which fills cars
 * and attaches a CarListAdapter or shows the error text. Each row's edit button stores the mode
 * and id in static fields and opens add_edit_car_activity. Its delete button goes through
 * DeleteClickListener and ConfirmDeleteListener, which set deleteId, show the spinner and run
 * DeleteCarTask. After a successful delete the search box is cleared and CarListTask runs again.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Context;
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

public class add_car_activity extends Activity {

	/**
	 * Spinner overlay shown before CarListTask here and before DeleteCarTask by
	 * ConfirmDeleteListener; each task's onPostExecute hides it.
	 */
	public RelativeLayout progressLayout;
	public MessageHelper helper;
	public ListView carList;
	public EditText searchEdit;
	public TextView addCarButton, errorMessage;
	public ImageView backButton;
	/**
	 * Passed to the adapter as its items list, so search filtering and reloads both rewrite this
	 * same list.
	 */
	public ArrayList<CarItem> cars = new ArrayList<CarItem>();
	public AnimatedGifImageView progressView;
	/**
	 * Set by ConfirmDeleteListener just before DeleteCarTask runs and appended to the delete URL.
	 */
	public String deleteId = "";
	/**
	 * Null until a non-empty list has loaded; each successful non-empty reload replaces it with a
	 * new adapter.
	 */
	public CarListAdapter adapter;

	@Override
	public void onBackPressed() {
		// Back always leads to Dashboard: it is started first, then this screen is finished.
		Intent intent = new Intent(getActivity(), Dashboard.class);
		startActivity(intent);
		overridePendingTransition(R.animator.rightin, R.animator.rightout);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_activity);
		AppController.hideActionBar(getActivity());
		helper = new MessageHelper(getActivity());
		progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
		progressLayout.setVisibility(View.GONE);
		progressView = (AnimatedGifImageView) findViewById(R.id.progress);
		progressView.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		carList = (ListView) findViewById(R.id.list_carcompany);
		backButton = (ImageView) findViewById(R.id.img_back);
		addCarButton = (TextView) findViewById(R.id.btn_add_company);
		errorMessage = (TextView) findViewById(R.id.txt_error_msg);
		addCarButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The form's mode travels through the static ApiEndpoints.masterFormMode, set
				// before the launch.
				ApiEndpoints.masterFormMode = "add";
				Intent intent = new Intent(getActivity(), add_edit_car_activity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.rightin, R.animator.rightout);
				finish();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		searchEdit = (EditText) findViewById(R.id.edt_search);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
				CarListAdapter searchAdapter = adapter;
				// the adapter only exists once the car list has been loaded
				if (searchAdapter != null && searchAdapter.allItems.size() > 0) {
					String query = text.toLowerCase(Locale.getDefault());
					searchAdapter.items.clear();
					if (query.length() == 0) {
						searchAdapter.items.addAll(searchAdapter.allItems);
					} else {
						// Example: the query "ci" keeps an entry when StringMatcher matches its
						// companyName or else its carName; the else-if adds an entry matching both
						// only once.
						for (CarItem item : searchAdapter.allItems) {
							if (StringMatcher.matches(item.companyName, query)) {
								searchAdapter.items.add(item);
							} else if (StringMatcher.matches(item.carName, query)) {
								searchAdapter.items.add(item);
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The spinner is shown only when the request actually starts, because CarListTask's
		// onPostExecute is what hides it.
		if (AppController.isNetworkAvailable(getActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			new CarListTask().execute();
		} else {
			MessageHelper.showMessage(getActivity(), "Check your internet connection!");
		}

	}

	public Activity getActivity() {
		return add_car_activity.this;
	}

	/**
	 * doInBackground does the HTTP GET off the UI thread; onPostExecute parses the reply on the UI
	 * thread and switches between the list and the error text. DeleteCarTask runs it again after a
	 * delete.
	 */
	public class CarListTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String text = null;

			// Any failure, including an HTTP error status, returns null. The spinner still goes
			// away and a message is shown, but the list and error message are left unchanged.
			try {
				String link = ApiEndpoints.allCarUrl;
				Log.e("Allcompany", "" + link);
				URL url = new URL(link);

				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuilder result = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						result.append(line).append("\n");
					}
					reader.close();
					text = result.toString();

				} finally {
					con.disconnect();
				}

			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				return null;
			}
			return text;

		}

		@Override
		public void onPostExecute(String result) {
			// Hidden first so it goes away on every outcome.
			progressLayout.setVisibility(View.GONE);
			if (result != null) {

				try {
					JSONObject jsob = new JSONObject(result);
					String success = jsob.getString("success");
					// Only the exact, case-sensitive text True counts; any other value shows the
					// error text instead of the list.
					if (success.equals("True")) {
						// cars is also the current adapter's items, so clearing it also empties
						// the rows that adapter holds until the new adapter is set.
						cars.clear();
						JSONArray jar = jsob.getJSONArray("Allcarlist");
						for (int i = 0; i < jar.length(); i++) {
							CarItem item = new CarItem();
							item.id = jar.getJSONObject(i).getString("Id");
							item.companyName = jar.getJSONObject(i).getString("CompanyName");
							item.carName = jar.getJSONObject(i).getString("CarName");
							item.status = jar.getJSONObject(i).getString("Status");
							// The value is not kept, but a missing Rand key makes getString throw
							// and ends the parse in the catch below.
							jar.getJSONObject(i).getString("Rand");
							item.image = jar.getJSONObject(i).getString("Image");
							cars.add(item);
						}
						// A successful reply with an empty array is shown the same way as a reply
						// that is not True.
						if (cars.size() > 0) {
							errorMessage.setVisibility(View.GONE);
							carList.setVisibility(View.VISIBLE);
							// A new adapter on every load gives it an allItems snapshot that
							// matches the fresh list.
							adapter = new CarListAdapter(getActivity(), cars);
							carList.setAdapter(adapter);
						} else {
							errorMessage.setVisibility(View.VISIBLE);
							carList.setVisibility(View.GONE);
						}
					} else {
						errorMessage.setVisibility(View.VISIBLE);
						carList.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Entries added before a parse error stay in cars and the adapter is told;
					// visibility is left unchanged and a message is shown.
					e.printStackTrace();
					// cars, the adapter's backing list, was cleared and partly refilled above, so
					// the adapter must be told; on the first load adapter is still null.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					helper.showMessage(getActivity(), "Request failed, please try again.");
				}
			} else {
				helper.showMessage(getActivity(), "Request failed, please try again.");
			}

		}
	}

	/**
	 * Shows items, the filterable list shared with cars, and restores searches from allItems, a
	 * copy made at construction. Each row shows company, car, status and logo, plus its own edit
	 * and delete buttons.
	 */
	public class CarListAdapter extends ArrayAdapter<CarItem> {
		public Context context;
		public ArrayList<CarItem> items = new ArrayList<CarItem>();
		public ArrayList<CarItem> allItems;
		public TextView companyNameView, statusView, carNameView;
		public ImageView logoView;
		public RelativeLayout editButton, deleteButton;

		public CarListAdapter(Context context, ArrayList<CarItem> items) {
			super(context, R.layout.add_car_adptr, items);
			this.context = context;
			this.items = items;
			allItems = new ArrayList<>();
			allItems.addAll(items);
		}

		/**
		 * Clears only the shown list, so a later empty search can refill it from allItems.
		 */
		@Override
		public void clear() {
			items.clear();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CarItem getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.add_car_adptr, null);
			companyNameView = (TextView) view.findViewById(R.id.txt_company_name);
			carNameView = (TextView) view.findViewById(R.id.txt_car_name);
			statusView = (TextView) view.findViewById(R.id.txt_status);
			logoView = (ImageView) view.findViewById(R.id.img_logo);
			editButton = (RelativeLayout) view.findViewById(R.id.btn_edit);
			deleteButton = (RelativeLayout) view.findViewById(R.id.btn_delete);
			// final so the edit and delete listeners of this row keep its own entry, though the
			// view fields above are overwritten on every getView call.
			final CarItem item = items.get(position);
			companyNameView.setText(item.companyName);
			carNameView.setText(item.carName);
			statusView.setText(item.status);
			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.cacheInMemory(true);
			optionsBuilder.cacheOnDisk(true);
			DisplayImageOptions defaultOptions = optionsBuilder.build();
			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
			configBuilder.defaultDisplayImageOptions(defaultOptions);
			ImageLoaderConfiguration config = configBuilder.build();
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage(item.image, logoView, defaultOptions);
			editButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit screen gets its mode and car id through static fields set before it
					// starts.
					ApiEndpoints.masterFormMode = "edit";
					add_edit_car_activity.editCarId = item.id;
					Intent intent = new Intent(getActivity(), add_edit_car_activity.class);
					startActivity(intent);
					overridePendingTransition(R.animator.rightin, R.animator.rightout);
					finish();
				}
			});
			
			// DeleteClickListener checks the network and asks for confirmation; its Yes handler
			// casts this adapter's context to add_car_activity.
			deleteButton.setOnClickListener(new DeleteClickListener(this, item));
			
			return view;
		}

	}

	/**
	 * Deletes the car in deleteId with a GET request. On success it clears the search and reloads
	 * the list; otherwise it shows the server's Error text.
	 */
	public class DeleteCarTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String text = null;

			try {
				// deleteId is appended as is, so it must be set before execute; for example, id 42
				// gives deleteCarUrl followed by 42.
				String link = ApiEndpoints.deleteCarUrl + deleteId;
				Log.e("Deletecar", "" + link);
				URL url = new URL(link);

				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
					StringBuilder result = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						result.append(line).append("\n");
					}
					reader.close();
					text = result.toString();

				} finally {
					con.disconnect();
				}

			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				return null;
			}
			return text;

		}

		@Override
		public void onPostExecute(String result) {
			// Hides the spinner that ConfirmDeleteListener showed, whatever the outcome.
			progressLayout.setVisibility(View.GONE);
			if (result != null) {

				try {
					JSONObject jsob = new JSONObject(result);
					Log.e("Delete car", "" + jsob);
					String success = jsob.getString("success");
					if (success.equals("True")) {
						helper.showMessage(getActivity(), "Car deleted successfully.");
						// Clearing the box fires the TextWatcher, which refills the current
						// adapter from allItems before the reload replaces it; the reload runs
						// without the spinner.
						searchEdit.setText("");
						if (AppController.isNetworkAvailable(getActivity())) {
							new CarListTask().execute();
						} else {
							helper.showMessage(getActivity(), "Check your internet connection!");
						}
					} else {
						// If Error is missing, getString throws and the catch below only logs the
						// stack trace, so no message appears.
						String error = jsob.getString("Error");
						helper.showMessage(getActivity(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				helper.showMessage(getActivity(), "Request failed, please try again.");
			}

		}
	}
}
