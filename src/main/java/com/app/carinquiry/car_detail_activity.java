/*
 * Shows one car's sale record: the static carId is sent as the id query parameter, and the
 * response's "updatemodel" object fills twelve text fields. CarDetailTask reads the response off
 * the UI thread, and onPostExecute sets the fields on the UI thread. Whoever opens this screen
 * must set carId first, because onCreate starts the request immediately. Back leads to
 * all_car_detail_activity rather than to the screen beneath.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AppController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoints;
import unnamed.MessageHelper;

public class car_detail_activity extends Activity {
	
	public MessageHelper helper;
	public ImageView backButton;
	public TextView companyName,carName,versionName,fuelName,colorName,year,kilometer,expectedPrice,soldPrice,sellerName,mobileNumber,priority;
	/**
	 * Static so the launching screen can set it before starting this activity; doInBackground
	 * reads it when building the URL.
	 */
	public static String carId="";
	
	@Override
	public void onBackPressed() {
		// Starts all_car_detail_activity explicitly, so back always lands there regardless of how
		// this screen was reached.
		startActivity(new Intent(getActivity(), all_car_detail_activity.class));
		overridePendingTransition(R.animator.rightin, R.animator.rightout);
		finish();
		super.onBackPressed();
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_detail_activity);
		AppController.hideActionBar(getActivity());
		helper = new MessageHelper(getActivity());
		
		companyName=(TextView)findViewById(R.id.txt_companyname);
		carName=(TextView)findViewById(R.id.txt_carname);
		versionName=(TextView)findViewById(R.id.txt_version);
		fuelName=(TextView)findViewById(R.id.txt_fualname);
		colorName=(TextView)findViewById(R.id.txt_colorname);
		year=(TextView)findViewById(R.id.txt_year);
		kilometer=(TextView)findViewById(R.id.txt_kilometer);
		expectedPrice=(TextView)findViewById(R.id.txt_expected_price);
		soldPrice=(TextView)findViewById(R.id.txt_sold_price);
		sellerName=(TextView)findViewById(R.id.txt_seller_name);
		mobileNumber=(TextView)findViewById(R.id.txt_mobile_number);
		priority=(TextView)findViewById(R.id.txt_priority);
				
		backButton=(ImageView)findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		
		// Checked once at creation; with no network the fields keep their layout text and only a
		// message appears.
		if (AppController.isNetworkAvailable(getActivity())) {
			new CarDetailTask().execute();
		}
		else {
			MessageHelper.showMessage(getActivity(),
					"Check your internet connection!");
		}
		
		

	}
	
	
	public Activity getActivity() {
		return this;
	}

	
	public class CarDetailTask extends AsyncTask<Void, Integer, String> {
		public CarDetailTask() {

		}

		@Override
		public void onPreExecute() {

		}

		@Override
		public String doInBackground(Void... params) {

			String result = null;
			try {
				// carId is appended as is, without URL encoding, so it must already be a valid
				// query value.
				String requestUrl=ApiEndpoints.editCarsellerUrl+"?id="+carId;
				Log.e("Getcardetail",""+requestUrl);
				URL url = new URL(requestUrl);
				HttpURLConnection connection = (HttpURLConnection) url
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
				// Any network or read failure becomes null; the fields keep their layout text and
				// onPostExecute shows a message.
				return null;
			}
			return result;
		}

		@Override
		public void onPostExecute(String response) {
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					// Only the exact string "True" fills the fields; any other value leaves them
					// unchanged and shows no message.
					String success = jobj.getString("success");
					if (success.equals("True")) {
						
						// Keys must match the server's spelling exactly. A missing key throws
						// partway through, leaving earlier fields filled and later ones unchanged,
						// and the catch below shows a message.
						companyName.setText(jobj.getJSONObject("updatemodel").getString("CompanyName"));
						// Each line fetches "updatemodel" again from jobj; all twelve read the
						// same nested object.
						carName.setText(jobj.getJSONObject("updatemodel").getString("CarName"));
						versionName.setText(jobj.getJSONObject("updatemodel").getString("Versionname"));
						fuelName.setText(jobj.getJSONObject("updatemodel").getString("Fuelname11"));
						colorName.setText(jobj.getJSONObject("updatemodel").getString("Colorname11"));
						year.setText(jobj.getJSONObject("updatemodel").getString("Year11"));
						kilometer.setText(jobj.getJSONObject("updatemodel").getString("KiloMeter"));
						expectedPrice.setText(jobj.getJSONObject("updatemodel").getString("ExpectedPrice"));
						soldPrice.setText(jobj.getJSONObject("updatemodel").getString("SoldPrice"));
						sellerName.setText(jobj.getJSONObject("updatemodel").getString("SellerName"));
						mobileNumber.setText(jobj.getJSONObject("updatemodel").getString("MobileNumber"));
						priority.setText(jobj.getJSONObject("updatemodel").getString("prayority11"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MessageHelper.showMessage(getActivity(), "Request failed, please try again.");
				}
			} else {
				// A null response means doInBackground caught an exception.
				MessageHelper.showMessage(getActivity(), "Request failed, please try again.");
			}
		}
	}
}
