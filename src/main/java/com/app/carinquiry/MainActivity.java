/*
 * Shows the car companies as a searchable grid of logos and opens a company's cars when one is
 * tapped. onCreate wires the views and, if the network is up, starts CompanyListTask. That task
 * downloads the list on a background thread, then parses it on the UI thread into companies and
 * attaches a CarCompanyAdapter. The search watcher filters that adapter in place, using its
 * allItems copy as the full list. Tapping a tile stores the company in static fields of
 * car_activity, starts it and finishes this screen.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class MainActivity extends Activity {

	public GridView gridView;
	public EditText searchEdit;
	public ImageView backButton;
	public MessageHelper helper;
	/**
	 * Once the adapter exists this is also the adapter's items list, so search filtering rewrites
	 * it.
	 */
	public ArrayList<CarItem> companies = new ArrayList<CarItem>();
	/**
	 * Stays null until a non-empty company list has loaded; the search watcher checks for that.
	 */
	public CarCompanyAdapter adapter;

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppController.hideActionBar(getActivity());
		helper = new MessageHelper(getActivity());
		ListView list = (ListView) findViewById(R.id.list_carcompany);
		gridView = (GridView) findViewById(R.id.gridview);
		backButton = (ImageView) findViewById(R.id.img_back);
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
				// the adapter only exists once the company list has been loaded
				if (adapter != null && adapter.allItems.size() > 0) {
					// Example: typing "To" gives the query "to", and every allItems entry for
					// which StringMatcher.matches(companyName, "to") is true is copied back into
					// items.
					String query = text.toLowerCase(Locale.getDefault());
					// Each keystroke filters the full allItems list again, not the previous
					// result, so deleting characters widens the match.
					adapter.items.clear();
					if (query.length() == 0) {
						adapter.items.addAll(adapter.allItems);
					}
					else {
						for (CarItem item : adapter.allItems) {
							if (StringMatcher.matches(item.companyName, query)) {
								adapter.items.add(item);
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
		// Without a network the list is never requested and nothing here retries it, so the grid
		// stays empty.
		if (AppController.isNetworkAvailable(getActivity())) {
			new CompanyListTask().execute();
		} else {
			MessageHelper.showMessage(getActivity(), "Check your internet connection!");
		}

	}

	public Activity getActivity() {
		return MainActivity.this;
	}

	/**
	 * doInBackground does the HTTP GET off the UI thread and returns the raw body or null;
	 * onPostExecute runs on the UI thread, so it may touch views and fields.
	 */
	public class CompanyListTask extends AsyncTask<Void, Void, String> {
		@Override
		public void onPreExecute() {

		}
		
		@Override
		public String doInBackground(Void... params) {
			String text = null;

			// Any failure returns null, which onPostExecute reports. This includes a bad URL, no
			// connection, or an HTTP error status, since getInputStream throws for those.
			try {
				String link = ApiEndpoints.allCompanyUrl;
				Log.e("Allcompany", "" + link);
				URL url = new URL(link);

				HttpURLConnection con = (HttpURLConnection) url.openConnection();

				try {
					// getInputStream sends the request; the body is rebuilt line by line, each
					// line followed by a newline.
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

			if (result != null) {

				try {
					// Expects an object with a string success and an array Allcompanylist whose
					// entries carry Id, CompanyName, Status, Rand and Image.
					JSONObject jsob = new JSONObject(result);
					String success = jsob.getString("success");
					// Only the exact, case-sensitive text True counts; any other value leaves the
					// grid unchanged and shows no message.
					if (success.equals("True")) {
						companies.clear();
						JSONArray jar = jsob.getJSONArray("Allcompanylist");
						for (int i = 0; i < jar.length(); i++) {
							CarItem item = new CarItem();
							item.id = jar.getJSONObject(i).getString("Id");
							item.companyName = jar.getJSONObject(i).getString("CompanyName");
							item.status = jar.getJSONObject(i).getString("Status");
							// The value is not kept, but getString throws if Rand is missing,
							// which ends the parse in the catch below.
							jar.getJSONObject(i).getString("Rand");
							item.image = jar.getJSONObject(i).getString("Image");
							companies.add(item);
						}
						// An empty array creates no adapter, so the grid stays empty and search
						// stays inactive.
						if (companies.size() > 0) {
							adapter = new CarCompanyAdapter(getActivity(), companies);
							gridView.setAdapter(adapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MessageHelper.showMessage(getActivity(), "Request failed, please try again.");
				}
			} else {
				MessageHelper.showMessage(getActivity(), "Request failed, please try again.");
			}

		}
	}

	/**
	 * Keeps two lists: items, which is shown and filtered, and allItems, a copy taken at
	 * construction that search restores from.
	 */
	public class CarCompanyAdapter extends ArrayAdapter<CarItem> {
		public Context context;
		public ArrayList<CarItem> items = new ArrayList<CarItem>();
		public ArrayList<CarItem> allItems;
		public TextView nameView;
		public ImageView logoView;

		/**
		 * items is stored as given, not copied, so the caller's list and this adapter share it.
		 */
		public CarCompanyAdapter(Context mainActivity, ArrayList<CarItem> items) {
			super(mainActivity, R.layout.car_company_adptr, items);
			this.context = mainActivity;
			this.items = items;
			allItems = new ArrayList<>();
			allItems.addAll(items);
		}

		/**
		 * Clears only the shown list; allItems keeps its entries for later searches.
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
			view = inflater.inflate(R.layout.car_company_adptr, null);
			nameView = (TextView) view.findViewById(R.id.txt_company_name);
			logoView = (ImageView) view.findViewById(R.id.img_logo);
			// final so this row's click listener keeps its own entry, while the nameView and
			// logoView fields are overwritten by every later getView call.
			final CarItem item = items.get(position);
			nameView.setText(item.companyName);
			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.cacheInMemory(true);
			optionsBuilder.cacheOnDisk(true);
			DisplayImageOptions defaultOptions = optionsBuilder.build();
			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext());
			configBuilder.defaultDisplayImageOptions(defaultOptions);
			ImageLoaderConfiguration config = configBuilder.build();
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage(item.image, logoView, defaultOptions);
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The chosen company is passed through static fields of car_activity, set
					// before the launch, not through Intent extras.
					car_activity.selectedName = item.companyName;
					car_activity.selectedId = item.id;
					Intent intent = new Intent(getActivity(), car_activity.class);
					startActivity(intent);
					overridePendingTransition(R.animator.rightin, R.animator.rightout);
					finish();
				}
			});
			
			return view;
		}

	}
}
