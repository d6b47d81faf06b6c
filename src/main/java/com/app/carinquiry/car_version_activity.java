/*
 * Shows a searchable grid of car versions fetched from the server and hands the tapped version on
 * to car_model_activity. onCreate wires the back button and the search field, then starts
 * FetchVersionsTask if a network is available. The task reads the reply text on a background
 * thread. Its onPostExecute runs on the UI thread, parses the "Allversion" array into CarItem
 * objects and builds a CarVersionAdapter over the versions list. Each keystroke in the search
 * field rebuilds the adapter's visible list from its full copy. A tap stores the version's name
 * and id in static fields that outlive this screen, then opens the next screen and finishes this
 * one.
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
import java.io.InputStream;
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
import unnamed.StringMatcher;
import unnamed.MessageHelper;

public class car_version_activity extends Activity
{

/**
 * Backing list for the grid: the adapter is built on this same object, and each successful fetch
 * refills it.
 */
public ArrayList<CarItem> versions=new ArrayList<CarItem>();
public CarVersionAdapter adapter;
public GridView gridView;
/**
 * Static, so the value survives this activity being finished and recreated within the same
 * process.
 */
public static String selectedName="";
public static String selectedVersionId="";
public EditText searchEdit;
public TextView titleText;
public ImageView backImage;
public MessageHelper helper;
	public void onCreate(Bundle savedState)
	{
	super.onCreate(savedState);
	setContentView(R.layout.activity_main);
	AppController.hideActionBar(getActivity());
	helper=new MessageHelper(getActivity());
	ListView companyList=(ListView)findViewById(R.id.list_carcompany);
	gridView=(GridView)findViewById(R.id.gridview);
	searchEdit=(EditText)findViewById(R.id.edt_search);
	titleText=(TextView)findViewById(R.id.txt_title);
	// The title shows whatever selectedName held when this screen was created, which is the empty
	// string if nothing has set it yet in this process.
	titleText.setText(selectedName);
	backImage=(ImageView)findViewById(R.id.img_back);
	backImage.setOnClickListener(new View.OnClickListener() 
	{			
						@Override
						public void onClick(View arg0) 
						{
							onBackPressed();
							
						}
	});
	searchEdit.addTextChangedListener(new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) 
		{
		   // Lower-cased in the default locale so the query and the version names are matched the
		   // same way.
		   String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
		   // the adapter only exists once the versions have been loaded
		   if(adapter!=null && adapter.allItems.size()>0)
		   {
			   text = text.toLowerCase(Locale.getDefault());
			   // adapter.items is the same list object as versions, so clearing it also empties
			   // versions; allItems is the separate list the filter rebuilds from.
			   adapter.items.clear();
			   // An empty query restores every entry of allItems, the fetched versions.
			   if (text.length() == 0) {
				   adapter.items.addAll(adapter.allItems);
			   } 
			   else 
			   {
				   for (CarItem wp : adapter.allItems) 
				   {
					   // Each entry that StringMatcher.matches accepts for the query is kept, in
					   // the order of allItems.
					   if (StringMatcher.matches(wp.versionName, text))
					   {
						   adapter.items.add(wp);
					   }
				   }
			   }
			   // Without this call the grid keeps drawing the old row count and rows.
			   adapter.notifyDataSetChanged();
		   }
          	
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	});
	// Without a network only a message is shown; nothing retries, and the grid stays empty.
	if (AppController.isNetworkAvailable(getActivity())) 
	{
		new FetchVersionsTask().execute();
	}
	else
	{
		helper.showMessage(getActivity(), "Check your internet connection!");
	}
	
	}
	public class FetchVersionsTask extends AsyncTask<Void, Void, String> 
	{
		private static final String TAG = "ERROR";

				@Override
				public void onPreExecute() {
					
				}

			@Override
			public String doInBackground(
					Void... params) {
				String result = null;
				try 
				{
					String url = ApiEndpoints.allVersionUrl;
					Log.e("Allcar",""+url);
					URL apiurl = new URL(url);
					HttpURLConnection httpUrlConnection = (HttpURLConnection) apiurl
							.openConnection();
					// The inner try/finally releases the connection whether or not reading the
					// body throws.
					try {
						InputStream in = httpUrlConnection.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in));
						StringBuilder stringBuilder = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							// readLine strips line endings, so one newline is put back after each
							// line; JSON parsing ignores it.
							stringBuilder.append(line).append("\n");
						}
						reader.close();
						result = stringBuilder.toString();
					} finally {
						httpUrlConnection.disconnect();
					}

				} catch (Exception e) {
					// Any failure ends here, including a bad URL, an I/O error, or an HTTP error
					// status that makes getInputStream throw. Returning null makes onPostExecute
					// report a failed request.
					Log.e(TAG, e.getMessage(), e);
					return null;
				}

				return result;
			}

				@Override
				public void onPostExecute(String response) 
				{
					if(response!=null)
					{
						
					try 
					{
						// A reply whose "success" is anything but "True" changes nothing and shows
						// no message.
						JSONObject obj=new JSONObject(response);
						// Only the exact string "True" counts as success; a missing key throws and
						// the catch below reports the failed request.
						if(obj.getString("success").equals("True"))
						{
							// Cleared before refilling, so a second fetch replaces the entries
							// instead of appending duplicates.
							versions.clear();
							JSONArray jsonArray = obj.getJSONArray("Allversion");

							for (int i = 0; i < jsonArray.length(); i++) 
							{
								CarItem ci = new CarItem();
								ci.id = jsonArray.getJSONObject(i).getString("Id");
								ci.companyName = jsonArray.getJSONObject(i).getString("CompanyName");
								ci.carName = jsonArray.getJSONObject(i).getString("CarName");
								ci.setVersionName(jsonArray.getJSONObject(i).getString("Versionname"));
								ci.status = jsonArray.getJSONObject(i).getString("Status");
								jsonArray.getJSONObject(i).getString("Rand");
								versions.add(ci);
							}
							// An empty array creates no adapter, so the search watcher stays
							// inactive because adapter is null.
							if(versions.size()>0)
							{
							// The adapter takes the versions list itself, not a copy.
							adapter=new CarVersionAdapter(getActivity(),versions);
						    gridView.setAdapter(adapter);
							}
						}
					}
					catch (JSONException e) 
					{
						
						e.printStackTrace();
						helper.showMessage(getActivity(), "Request failed, please try again.");
					}	

				}
					else
					{
						helper.showMessage(getActivity(), "Request failed, please try again.");
					}
					}
				}
			/**
			 * items is the visible, filtered list; allItems is the full set the filter draws
			 * from.
			 */
			public class CarVersionAdapter extends ArrayAdapter
			{
				public Context context;
				/**
				 * Replaced in the constructor by the list passed in, so this initial empty list is
				 * never used.
				 */
				public ArrayList<CarItem> items=new ArrayList<CarItem>();
				public ArrayList<CarItem> allItems;
				public ImageView logoImage;
				public TextView nameText;
			
				public CarVersionAdapter(Context context,
						ArrayList<CarItem> items) {
					// ArrayAdapter is given the same list, so it and items refer to one object.
					super(context, R.layout.car_company_adptr, items);
					this.context = context;
					this.items = items;
					// allItems is filled here, before any filtering clears items, so the fetched
					// versions stay available to the filter.
					allItems = new ArrayList<>();
					allItems.addAll(items);
				}
				@Override
				public void clear() {
					this.items.clear();
				}
				@Override
				public int getCount() {
					// Counts the filtered list, so the grid shows only the entries that match.
					return items.size();
				}

				@Override
				public Object getItem(int arg0) {
					return items.get(arg0);
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public View getView(int i, View view, ViewGroup parent) {

					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// A new row is inflated on every call; the recycled view passed in is not
					// reused.
					view = inflater.inflate(R.layout.car_company_adptr, null);
					nameText = (TextView) view
							.findViewById(R.id.txt_company_name);
					logoImage=(ImageView)view.findViewById(R.id.img_logo);
					// Version rows show text only, so the logo slot is hidden.
					logoImage.setVisibility(View.GONE);
					// Declared final so the click listener below can capture this row's item.
					final CarItem model = items.get(i);
					nameText.setText(model.versionName);
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Both static fields are set before startActivity, so they already
							// hold this version when the next screen is created.
							selectedName=model.versionName;
							selectedVersionId=model.id;
							Intent intent=new Intent(getActivity(),car_model_activity.class);
							startActivity(intent);
							overridePendingTransition(R.animator.rightin,R.animator.rightout);
							finish();
							
						}
					});
					return view;
				}
	
			}
			@Override
			public void onBackPressed() 
			{
				// Back always opens car_activity explicitly and finishes this screen.
				Intent intent=new Intent(getActivity(),car_activity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.rightin,R.animator.rightout);
				finish();
				super.onBackPressed();
			}
	/**
	 * Returns the outer activity for the inner classes, where this would refer to the listener or
	 * the task.
	 */
	public Activity getActivity() {
			return car_version_activity.this;
		}			
}
