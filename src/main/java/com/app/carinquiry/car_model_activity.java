/*
 * Builds seven car-company records in memory as JSON, parses them into CarItem objects and shows
 * them in a grid with a search box. No network is used. ModelAdapter keeps a full copy of the list
 * so filter can rebuild the shown rows from it on each keystroke. Tapping a company writes its
 * name and id into car_activity's static fields, starts car_activity and finishes this screen.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CarItem;
import unnamed.StringMatcher;

public class car_model_activity extends Activity {

	public GridView gridView;
	public ArrayList<CarItem> models = new ArrayList<CarItem>();
	public EditText searchEdit;
	public ModelAdapter modelAdapter;
	public ImageView backButton;
	public TextView titleText;
	@Override
	public void onBackPressed() {
		// Only finishes, unlike the other screens, which start a specific activity on back.
		finish();
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppController.hideActionBar(getActivity());
		
		ListView list_car = (ListView) findViewById(R.id.list_carcompany);
		gridView = (GridView) findViewById(R.id.gridview);
		titleText = (TextView) findViewById(R.id.txt_title);
		// Cleared because this screen shares activity_main's layout with car_activity, whose title
		// shows a selected name.
		titleText.setText("");
		backButton=(ImageView)findViewById(R.id.img_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();				
			}
		});
		searchEdit = (EditText) findViewById(R.id.edt_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start,
					int before, int count) {
				String query = searchEdit.getText().toString()
						.toLowerCase(Locale.getDefault());
				// Not null-checked: modelAdapter is assigned later in this same onCreate, before
				// any typing is possible, unless parsing there throws.
				modelAdapter.filter(query);
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});


		// The records are built by hand; put with these non-null keys and string values does not
		// throw, so the catches only print.
		JSONArray  Car_data = new JSONArray();
				
		JSONObject car1 = new JSONObject();
		try {
			car1.put("Id", "1");
			car1.put("Car_company", "Nissan");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject car2 = new JSONObject();
		try {
			car2.put("Id", "2");
			car2.put("Car_company", "Toyota");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject car3 = new JSONObject();
		try {
			car3.put("Id", "3");
			car3.put("Car_company", "Chevrolet");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject car4 = new JSONObject();
		try {
			car4.put("Id", "4");
			car4.put("Car_company", "TATA Motors");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject car5 = new JSONObject();
		try {
			car5.put("Id", "5");
			car5.put("Car_company", "Honda");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject car6 = new JSONObject();
		try {
			car6.put("Id", "6");
			car6.put("Car_company", "Volvo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject car7 = new JSONObject();
		try {
			car7.put("Id", "7");
			car7.put("Car_company", "Hundai");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	     Car_data.put(car1);
	     Car_data.put(car2);
	     Car_data.put(car3);
	     Car_data.put(car4);
	     Car_data.put(car5);
	     Car_data.put(car6);
	     Car_data.put(car7);
	     
	     
	     JSONObject finalobj = new JSONObject();
	 	 try {
	 		 finalobj.put("Car_data", Car_data);
	 	} catch (JSONException e) {
	 		 e.printStackTrace();
	 	}

		// Emptied before refilling; on a freshly created activity it is already empty.
		models.clear();

		try {
			// Grid order follows the order of the Car_data puts, ids "1" through "7". Each record
			// has "Id" and "Car_company", so getString does not throw here.
			for (int i = 0; i < Car_data.length(); i++) {
				
				CarItem item = new CarItem();

					item.id = Car_data.getJSONObject(i).getString("Id");
					item.companyName = Car_data.getJSONObject(i).getString(
						"Car_company");
				
				models.add(item);
			}

				// The adapter snapshots models into allItems here, so later changes to models
				// through filter never shrink that copy.
				modelAdapter = new ModelAdapter(getActivity(), models);
				gridView.setAdapter(modelAdapter);

		} catch (JSONException e) {
			e.printStackTrace();

		}
			
	}
	
	public Activity getActivity() {
		return this;
	}

	/**
	 * Same two-list scheme as car_activity's adapter: items is the models list shown by the grid,
	 * allItems a copy taken at construction. Rows show companyName with a fixed drawable in place
	 * of a downloaded logo.
	 */
	public class ModelAdapter extends ArrayAdapter {
		public Context context;
		public ArrayList<CarItem> items = new ArrayList<CarItem>();
		public ArrayList<CarItem> allItems;
		public TextView nameView;
		public ImageView logoView;

		public ModelAdapter(Context context, ArrayList<CarItem> items) {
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
			View row = mInflater.inflate(R.layout.car_company_adptr,
					null);
			nameView = (TextView) row.findViewById(R.id.txt_company_name);
			logoView = (ImageView) row.findViewById(R.id.img_logo);

			/* Set Background Image */
			logoView.setBackgroundResource(R.drawable.test);

			final CarItem item = items.get(position);

			nameView.setText(item.companyName);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				  // car_activity reads selectedName into its title during onCreate, so both fields
				  // must be set before startActivity.
				  car_activity.selectedName=item.companyName;
				 
					 car_activity.selectedId=item.id;
					
					 Intent i=new Intent(getActivity(),car_activity.class);
							startActivity(i);
							overridePendingTransition(R.animator.rightin,
									R.animator.rightout);
							// This screen is finished, and car_activity's back goes to
							// MainActivity, not here.
							finish();
				}
			});

			return row;
		}

		/**
		 * Empty query restores all seven companies; otherwise only those whose companyName passes
		 * StringMatcher.matches are kept. Example: clearing the box after a search refills items
		 * with all seven from allItems. notifyDataSetChanged makes the grid call getCount and
		 * getView again.
		 */
		public void filter(String charText) {

			if (allItems.size() > 0) {
				charText = charText.toLowerCase(Locale.getDefault());
				items.clear();
				if (charText.length() == 0) {
					items.addAll(allItems);
				} else {
					for (CarItem product : allItems) {
						if (StringMatcher.matches(product.companyName, charText)) {
							items.add(product);
						}
					}
				}
				notifyDataSetChanged();
			}
		}

	}
}
