/*
 * Lists fuel records fetched from a server and lets the user filter them by name, add, edit or
 * delete one. onCreate wires the views and, when a network is available, starts LoadFuelsTask,
 * whose onPostExecute parses the JSON into fuel_list and builds a FuelAdapter over it. A row's
 * delete button goes through DeleteClickListener and DeleteConfirmListener, which set fuel_id and
 * start DeleteCompanyTask; a successful delete clears the search and reloads the list. Each task
 * expects the spinner to be shown before it starts and hides it in onPostExecute. Add and edit
 * pass their mode and id through static fields set before add_edit_fuel_activity is started, and
 * this activity then finishes.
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
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class add_fuel_activity extends Activity {

	public ImageView back_img;
	public MessageHelper message;
	public ListView lst;
	public EditText edt_search;
	public FuelAdapter adapter;
	/**
	 * The adapter keeps this same list object as its shown data, so filtering changes its contents
	 * too.
	 */
	public ArrayList<CarItem> fuel_list=new ArrayList<CarItem>();

	public RelativeLayout spinner;
	 
	public AnimatedGifImageView progressGif;
	public TextView txt_err;
	public TextView btn_add;

	/**
	 * Set by DeleteConfirmListener before DeleteCompanyTask runs, and appended to the delete URL.
	 */
	public String fuel_id="";
	
	@Override
	  public void onBackPressed() {
	    // Back always returns to Dashboard with a slide animation and closes this screen.
	    Intent itDash=new Intent(add_fuel_activity.this.getActivity(),Dashboard.class);
		startActivity(itDash);
		overridePendingTransition(R.animator.rightin, R.animator.rightout);
		finish();
	    super.onBackPressed();
	  }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_fuel_activity);
		AppController.hideActionBar(this);
		
		// The spinner stays hidden until a task is started.
		message=new MessageHelper(getActivity());
		spinner=(RelativeLayout)findViewById(R.id.spn_progress);
		spinner.setVisibility(View.GONE);
		
		progressGif=(AnimatedGifImageView)findViewById(R.id.progress);
		progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		
		lst=(ListView)findViewById(R.id.list_carcompany);
		
		back_img=(ImageView)findViewById(R.id.img_back);
		back_img.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		edt_search=(EditText)findViewById(R.id.edt_search);
		edt_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until a load returns at least one item, so typing before that
				// filters nothing.
				String text = edt_search.getText().toString().toLowerCase(Locale.getDefault());
				if(adapter!=null)
				{
					adapter.filter(text);
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		txt_err=(TextView)findViewById(R.id.txt_error_msg);
		btn_add=(TextView)findViewById(R.id.btn_add_company);
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The mode goes through a static field, so it must be set before the Intent is
				// started.
				ApiEndpoints.masterFormMode="add";
				Intent itAddEdit=new Intent(add_fuel_activity.this.getActivity(),add_edit_fuel_activity.class);
				startActivity(itAddEdit);
				overridePendingTransition(R.animator.rightin, R.animator.rightout);
				finish();
			}
		});
		// Without a network no load is attempted, so the list stays empty.
		if(AppController.isNetworkAvailable(getActivity()))
		{
			spinner.setVisibility(View.VISIBLE);
			new LoadFuelsTask().execute();
		}
		else
		{
			message.showMessage(getActivity(), "Check your internet connection!");
		}
	}
	/**
	 * Lets inner classes and listeners reach the activity, where a plain this would be the inner
	 * object.
	 */
	public Activity getActivity(){

		  return this;

		 }
	/**
	 * getCount and getItem read data, so after filter changes data and calls notifyDataSetChanged,
	 * the ListView shows only the matches.
	 */
	public class FuelAdapter extends ArrayAdapter{

		public Context context;
		public ArrayList<CarItem> data=new ArrayList<CarItem>();
		public ArrayList<CarItem> arraylist;
		public TextView txt_name,txt_status;
		public RelativeLayout btn_edit,btn_del;		
		
		public FuelAdapter(Context context,ArrayList<CarItem> items) {
			
			super(context, R.layout.add_fuel_adptr,items);
			
			this.context=context;
			
			// data is the caller's list itself, fuel_list here.
			this.data=items;
			// arraylist is the unfiltered backup. It holds a copy of the loaded items taken
			// here, so clearing data later does not lose them.
			arraylist=new ArrayList<>();
			this.arraylist.addAll(this.data);
		}
		
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public void clear() {
			// Only the shown list is emptied; the backup in arraylist stays, so filter can restore
			// it.
			data.clear();
		}

		@Override
		public long getItemId(int id) {
			return  0;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater)context.
	        getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; the view argument is not reused.
			View row = inflater.inflate(R.layout.add_fuel_adptr, null);
			txt_name=(TextView)row.findViewById(R.id.txt_company_name);
			txt_status=(TextView)row.findViewById(R.id.txt_status);
			btn_edit=(RelativeLayout)row.findViewById(R.id.btn_edit);
			btn_del=(RelativeLayout)row.findViewById(R.id.btn_delete);			
			
			// final so the edit and delete listeners capture this row's item.
			final CarItem fuel=data.get(pos);
			
			txt_name.setText(fuel.name);
			txt_status.setText(fuel.status);
			
			btn_edit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The edit screen gets the id through its static fuelId field, not the Intent.
					add_edit_fuel_activity.fuelId=fuel.id;
					ApiEndpoints.masterFormMode="edit";
					Intent itAddEdit=new Intent(add_fuel_activity.this.getActivity(),add_edit_fuel_activity.class);
					startActivity(itAddEdit);
					overridePendingTransition(R.animator.rightin, R.animator.rightout);
					finish();
				}
			});
			// DeleteConfirmListener later reads this adapter's context and this item through the
			// DeleteClickListener.
			btn_del.setOnClickListener(new DeleteClickListener(this,fuel));
			
			return row;
		}
		// Filters the shown list by fuel name; an empty query shows all
		public void filter(String str) {
		  // With an empty backup nothing changes. For a backup of three fuels, an empty query
		  // refills data with all three; otherwise StringMatcher decides each one.
		  if (arraylist.size() > 0) {
		    str = str.toLowerCase(Locale.getDefault());
		    // Because data is fuel_list, this also empties fuel_list.
		    data.clear();
		    if (str.length() == 0) {
		      data.addAll(arraylist);
		    } else {
		      for (CarItem wp : arraylist) {
		        if (StringMatcher.matches(wp.name, str)) {
		          data.add(wp);
		        }
		      }
		    }
		    notifyDataSetChanged();
		  }
		  }
	}
	 public class LoadFuelsTask extends AsyncTask<Void, Void, String> {
	 
	        /**
	         * getting all fuels from url
	         * */

	        @Override
	        public void onPreExecute() {
	        }
	        @Override
	        public String doInBackground(Void... args) {
	        	// Stays null on any network or read failure. onPostExecute then hides the spinner
	        	// and shows a failure message.
	        	String result = null;

				try {
					String urls=ApiEndpoints.allFuelmasterUrl;				
					Log.e("Allcompany", ""+urls);
					URL url = new URL(urls);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(); 
				    try { 
				    	// Reads the whole body line by line, adding a newline after each line.
				    	BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				    	StringBuilder sb = new StringBuilder();
				    	String line = null;
				    	while ((line = in.readLine()) != null) { 
				    		sb.append(line);
				    		sb.append("\n");
				    	}
				    	in.close(); 
				    	result = sb.toString();
				    }finally{
				       // The connection is closed whether or not reading succeeds.
				       urlConnection.disconnect();
				    }
				}
				catch(Exception e){
					   // On any failure result stays null.
					   Log.e("ERROR", e.getMessage(), e);
					
					
				}
				return result;
	        }
	 
	        /**
	         * After completing background task hide the progress spinner
	         * **/
	        @Override
	        public void onPostExecute(String json) {
	            // Hidden first, whatever the outcome below.
	            spinner.setVisibility(View.GONE);
		        	
		        	if(json!=null)
		        	{
			        	JSONObject json_data;
			            try {
    
			            	 json_data = new JSONObject(json);
			            	 
			            	 //Get Success flag from Response
			            	 String success = json_data.getString("success");

		                     // Only the exact string True counts as success; anything else shows
		                     // the error text and hides the list.
		                     if (success.equals("True")) {
		                    	 
	                    		 // Cleared so a reload after a delete does not add duplicates.
	                    		 fuel_list.clear();
	                    		 
		                    	 JSONArray fuels = json_data.getJSONArray("AllFuelmaster"); 
		                    	 // Each element needs Id, FuelName, Status and Rand; a missing key
		                    	 // throws JSONException, which skips the adapter update below.
		                    	 for (int j = 0; j<fuels.length(); j++) {
		                    		 CarItem fuel=new CarItem();
		                    		 fuel.id=fuels.getJSONObject(j).getString("Id");
		                    		 fuel.name=fuels.getJSONObject(j).getString("FuelName");
		                    		 fuel.status=fuels.getJSONObject(j).getString("Status");
		                    		 
		                    		 // The value is discarded, but a missing Rand key still
		                    		 // throws.
		                    		 fuels.getJSONObject(j).getString("Rand");

		                    		 
		                    		 fuel_list.add(fuel);
		                    	 }

		            			 if(fuel_list.size()>0)
		            			 {
		            				 txt_err.setVisibility(View.GONE);     	
		            				 lst.setVisibility(View.VISIBLE);
		            				 // A new adapter on each load, so its backup copies the
		            				 // freshly loaded fuel_list.
		            				 adapter=new FuelAdapter(getActivity(),fuel_list);
		            				 lst.setAdapter(adapter);
		            			 }
		            			 else
		            			 {
       		              			// A success with an empty array shows the error text instead
       		              			// of the list.
       		              			txt_err.setVisibility(View.VISIBLE);
 		            				lst.setVisibility(View.GONE);
		            			 }
		                     }
		                     else
		                     {
		                    	txt_err.setVisibility(View.VISIBLE);
		   	     				lst.setVisibility(View.GONE);
		                     }

			            } catch (JSONException e) {
			            	// On a parse error the views stay as they were, with the spinner
			            	// already hidden.
			            	e.printStackTrace();
			            }

		        	}
		        	else
		        	{
		        		// A null result means the request or read failed.
		        		message.showMessage(getActivity(), "Request failed, please try again.");
		        	}
	        }
	    }
	 
	public class DeleteCompanyTask extends AsyncTask<Void, Void, String> {

		/**
		 * deleting the selected fuel via url
		 * */

		@Override
		public void onPreExecute() {
		}
		@Override
		public String doInBackground(Void... args){

			String result = null;
			try {
				// For example, an id of 7 is appended directly after the base delete URL; fuel_id
				// must already be set.
				String urls=ApiEndpoints.deleteFuelmasterUrl+fuel_id;

				Log.e("Deletecompany", ""+urls);
				URL url = new URL(urls);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection(); 
				try { 
					BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = in.readLine()) != null) { 
						sb.append(line);
						sb.append("\n");
					}
					in.close(); 
					result = sb.toString();
				}finally{
					urlConnection.disconnect();
				}
			}
			catch(Exception e){
				Log.e("ERROR", e.getMessage(), e);
			}
			return result;
		}
		@Override
		public void onPostExecute(String json) {
			// With a null result, nothing is shown beyond hiding the spinner.
			spinner.setVisibility(View.GONE);

			if(json!=null)
			{
				JSONObject json_data;
				try {

					json_data = new JSONObject(json);

					Log.e("Delete Company",""+json_data);

					//Get Success flag from Response
					String success = json_data.getString("success");

					if (success.equals("True")) {
						message.showMessage(getActivity(), "Fuel deleted successfully.");
						// Clearing the search triggers onTextChanged, which filters with an empty
						// query and restores all rows before the reload replaces the adapter.
						edt_search.setText("");
						if(AppController.isNetworkAvailable(getActivity()))
						{
							spinner.setVisibility(View.VISIBLE);
							// The reload shows the list as the server returns it after the delete.
							new LoadFuelsTask().execute();
						}
						else
						{
							message.showMessage(getActivity(), "Check your internet connection!");
						}
					}
					else
					{
						// A missing Error key throws JSONException, so no message is shown.
						String error = json_data.getString("Error");

						message.showMessage(getActivity(), error);


					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}


	}
}
