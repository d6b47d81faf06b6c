/*
 * Shows a grid of cars loaded from a remote JSON list, with a search box that narrows the grid by
 * car name. CarListTask fetches the list on a background thread. Its onPostExecute runs on the UI
 * thread, fills carList and sets a new CarNameAdapter on the grid. The title comes from the static
 * selectedName, which car_model_activity sets before starting this screen. Tapping a car
 * overwrites selectedName and selectedId with that car, opens car_version_activity and finishes
 * this screen.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class car_activity extends Activity {

	public GridView gridView;
	public ArrayList<CarItem> carList = new ArrayList<CarItem>();
	public MessageHelper helper;
	public CarNameAdapter carAdapter;
	public EditText searchEdit;
	public TextView titleText;

	public AnimatedGifImageView progressView;
	public RelativeLayout progressLayout;
	public ImageView backButton;
	/**
	 * Static so another activity can set these before starting this one; they keep their values
	 * across screens until the next tap overwrites them.
	 */
	public static String selectedName="";
	public static String selectedId="";
	@Override
	public void onBackPressed() {
		// Starts MainActivity with the right-in transition instead of returning to whatever screen
		// is beneath, then finishes this one.
		startActivity(new Intent(getActivity(), MainActivity.class));
		overridePendingTransition(R.animator.rightin, R.animator.rightout);
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppController.hideActionBar(getActivity());
		helper = new MessageHelper(getActivity());
	
		
		progressLayout = (RelativeLayout) findViewById(R.id.spn_progress);
		// The GIF spinner is prepared, but its layout starts hidden.
		progressLayout.setVisibility(View.GONE);
		progressView = (AnimatedGifImageView) findViewById(R.id.progress);
		progressView.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		
		ListView list_car = (ListView) findViewById(R.id.list_carcompany);
		gridView = (GridView) findViewById(R.id.gridview);
		searchEdit = (EditText) findViewById(R.id.edt_search);
		titleText = (TextView) findViewById(R.id.txt_title);
		
		// Read once at creation, so the title is whatever selectedName held when this activity was
		// started.
		titleText.setText(selectedName);
		
		backButton=(ImageView)findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				// Reads the whole field rather than the changed span; filter lowercases again,
				// which leaves already-lowercased text unchanged.
				String query = searchEdit.getText().toString()
						.toLowerCase(Locale.getDefault());
				// The adapter only exists once the car list has been loaded
				if (carAdapter != null) {
					carAdapter.filter(query);
				}

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		

		// Checked only at start; with no network nothing loads, carAdapter stays null and typing
		// in the search box has no effect.
		if (AppController.isNetworkAvailable(getActivity())) {	
			new CarListTask().execute();
		}
		 else {
			MessageHelper.showMessage(getActivity(),
					"Check your internet connection!");
		}

	}

	public Activity getActivity() {
		return this;
	}
	
	/**
	 * doInBackground does only the HTTP read. All parsing and view updates happen in
	 * onPostExecute, because that method runs on the UI thread.
	 */
	public class CarListTask extends AsyncTask<Void, Integer, String> {
		public CarListTask() {

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {
			String result = null;
			try {
				String url = ApiEndpoints.allCarUrl;
				Log.e("Allcar",""+url);
				URL object = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) object
						.openConnection();
				try {
					// Reads the body line by line, appending a newline after each, so the JSON
					// parser gets the whole response as one string.
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(connection.getInputStream()));
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;
					while ((line = bufferReader.readLine()) != null) {
						stringBuilder.append(line).append("\n");
					}

					bufferReader.close();
					result = stringBuilder.toString();

				} finally {
					// Disconnects whether reading succeeded or threw; a thrown exception still
					// reaches the outer catch.
					connection.disconnect();
				}
			} catch (Exception e) {
				Log.e("ERROR", e.getMessage(), e);
				// Any network or read failure becomes null, which onPostExecute reports as a failed
				// request.
				return null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jsonobj = new JSONObject(response);
					// Compared as the exact string "True"; any other value, including a JSON
					// boolean true (read back as "true"), leaves the grid unchanged and shows no
					// message.
					String success = jsonobj.getString("success");
					if (success.equals("True")) {
						JSONArray jsonArray;
						// Cleared before parsing. If a record throws midway, carList keeps only
						// the records read so far and no new adapter is set.
						carList.clear();
						jsonArray = jsonobj.getJSONArray("Allcarlist");
						for (int i = 0; i < jsonArray.length(); i++) {
							CarItem item = new CarItem();
							item.id = jsonArray.getJSONObject(i)
									.getString("Id");
							item.companyName = jsonArray.getJSONObject(i)
									.getString("CompanyName");
							item.carName = jsonArray.getJSONObject(i)
							.getString("CarName");
							item.status = jsonArray.getJSONObject(i)
							.getString("Status");
							// The value is discarded, but a record without "Rand" still throws, aborts
							// parsing of every remaining record and is reported as a failed request.
							jsonArray.getJSONObject(i)
							.getString("Rand");
							item.image = jsonArray.getJSONObject(i)
							.getString("Image");
							carList.add(item);
						}
						// With an empty array no adapter is created, so the grid stays empty and
						// the search listener keeps skipping filter.
						if (carList.size() > 0) {
							// A fresh adapter per successful load; its constructor snapshots
							// carList into allItems.
							carAdapter = new CarNameAdapter(getActivity(),carList);

							gridView.setAdapter(carAdapter);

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
	 * Holds two lists: items is the same ArrayList object as carList and is what the grid shows;
	 * allItems is a copy taken at construction, from which filter rebuilds items.
	 */
	public class CarNameAdapter extends ArrayAdapter {

		public Context context;
		public ArrayList<CarItem> items = new ArrayList<CarItem>();
		public ArrayList<CarItem> allItems;
		public TextView nameView;
		public ImageView logoView;
		public CarNameAdapter(Context context, ArrayList<CarItem> items) {
			super(context, R.layout.car_company_adptr, items);
			this.context = context;
			this.items = items;
			allItems = new ArrayList<>();
			allItems.addAll(items);
		}
		@Override
		public void clear() {
			items.clear();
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
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = mInflater.inflate(
					R.layout.car_company_adptr, null);
			nameView = (TextView) row.findViewById(R.id.txt_company_name);
			logoView = (ImageView) row.findViewById(R.id.img_logo);
			
			final CarItem item = items.get(position);

			nameView.setText(item.carName);

			// Images are cached in memory and on disk, so scrolling back to a row does not
			// download its logo again.
			DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
			optionsBuilder.cacheInMemory(true);
			optionsBuilder.cacheOnDisk(true);
			DisplayImageOptions options = optionsBuilder.build();
			ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(
						getApplicationContext());
			configBuilder.defaultDisplayImageOptions(options);
			ImageLoaderConfiguration config = configBuilder.build();
		// Called for every row; Universal Image Loader ignores init once a configuration is set,
		// so only the first call's configuration applies.
		ImageLoader.getInstance().init(config);
		// Loads item.image asynchronously into logoView; the row is returned before the image
		// arrives.
		ImageLoader.getInstance().displayImage(item.image, logoView, options);
			
			
			row.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The tapped car replaces the company values in the shared static fields
					// before car_version_activity starts.
					selectedName=item.carName;
					selectedId=item.id;
                  Intent i=new Intent(getActivity(),car_version_activity.class);
					startActivity(i);
					overridePendingTransition(R.animator.rightin,		R.animator.rightout);
					finish();	
				}
			});

			return row;
		}
		/**
		 * Empty query restores every car from allItems; otherwise only cars whose carName passes
		 * StringMatcher.matches are kept. Example: allItems holds 3 cars and the query is cleared,
		 * so items goes back to all 3. notifyDataSetChanged makes the grid call getCount and
		 * getView again.
		 */
		public void filter(String charText) {
						// allItems is empty only if the adapter was built from an empty list, and
						// onPostExecute never does that.
						if (allItems.size() > 0) {
				charText = charText.toLowerCase(Locale.getDefault());
				items.clear();
				if (charText.length() == 0) {
					items.addAll(allItems);
				} else {
					for (CarItem product : allItems) {
						if (StringMatcher.matches(product.carName,charText)) {
							items.add(product);
						}
					}
				}
				notifyDataSetChanged();
			}
		}

	}
}
