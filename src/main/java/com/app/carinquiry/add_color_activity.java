/*
 * Shows a searchable list of colour records loaded from a server, with add, edit and delete
 * actions for each record. onCreate wires up the views and, when the network is available, starts
 * LoadColorsTask. Its onPostExecute parses the JSON into the shared colors list and builds a
 * ColorAdapter over it. Typing in the search field rebuilds the adapter's filtered list from its
 * full copy. Add and edit set static fields before opening add_edit_color_activity. Delete asks
 * for confirmation, passes the id through selectedColorId to DeleteColorTask, and reloads the list
 * on success.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class add_color_activity extends Activity {
	 
	public ListView colorList;
	public TextView addButton;
	public EditText searchField;
	public ColorAdapter adapter;
	public ImageView backButton;
	public AnimatedGifImageView progressView;
	public MessageHelper messageHelper;
	public RelativeLayout progressLayout;
	/**
	 * This same list object becomes the adapter's filteredColors (see the constructor), so search
	 * filtering also changes its contents.
	 */
	public ArrayList<CarItem> colors = new ArrayList<CarItem>();
	/**
	 * Written by ConfirmDeleteListener just before DeleteColorTask starts, and read by that task
	 * to build the delete URL.
	 */
	public String selectedColorId = "";
	public TextView errorText;
	
		  @Override
		  public void onBackPressed() {
		    // Back always returns to Dashboard explicitly and finishes this screen, rather than
		    // relying only on the back stack.
		    startActivity(new Intent(getActivity(),Dashboard.class));
		    overridePendingTransition(R.animator.rightin, R.animator.rightout);
		    finish();
		    super.onBackPressed();
		    
		  }
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_color_activity);
		
		AppController.hideActionBar(getActivity());
		messageHelper = new MessageHelper(getActivity());
		//Progress bar configuration
    	progressLayout = (RelativeLayout)findViewById(R.id.spn_progress);
    	// Hidden until a request starts; each task's onPostExecute hides it again.
    	progressLayout.setVisibility(View.GONE);
    	progressView = (AnimatedGifImageView)findViewById(R.id.progress);
    	progressView.setAnimatedGif(R.raw.carprogr,AnimatedGifImageView.ScaleMode.FIT_CENTER);
		
		colorList = (ListView)findViewById(R.id.list_carcompany);
		backButton = (ImageView)findViewById(R.id.img_back);
		errorText = (TextView)findViewById(R.id.txt_error_msg);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		searchField = (EditText)findViewById(R.id.edt_search);
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				String text = searchField.getText().toString().toLowerCase(Locale.getDefault());
				// The adapter only exists once the colour list has been loaded
				if (adapter != null && adapter.allColors.size() > 0)
				{
					String query = text.toLowerCase(Locale.getDefault());
					// filteredColors is the activity's colors list, so clearing it empties that
					// list too; allColors keeps the full set.
					adapter.filteredColors.clear();
					// An empty query restores every colour. Otherwise only items whose colorName
					// StringMatcher.matches accepts for the lowercased query are kept.
					if (query.length() == 0)
					{
						adapter.filteredColors.addAll(adapter.allColors);
					}
					else
					{
						for (CarItem item : adapter.allColors)
						{
							if (StringMatcher.matches(item.colorName, query))
							{
								adapter.filteredColors.add(item);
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
		
		addButton = (TextView)findViewById(R.id.btn_add_company);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The form screen reads this static mode, so it must be set before startActivity.
				ApiEndpoints.masterFormMode = "add";
				Intent t = new Intent(getActivity(), add_edit_color_activity.class);
	    		startActivity(t);
	    		overridePendingTransition(R.animator.rightin, R.animator.rightout);
	    		finish();
	    		
			}
		});
		
		// Without a network nothing loads and adapter stays null, so the search listener does
		// nothing.
		if(AppController.isNetworkAvailable(getActivity()))
    	{
			progressLayout.setVisibility(View.VISIBLE);
    		new LoadColorsTask().execute();
    	}
    	else
    	{
    		MessageHelper.showMessage(getActivity(), "Check your internet connection!");
    	}
	}
	
	/**
	 * Lets the anonymous and inner classes reach this Activity as a Context.
	 */
	public Activity getActivity()
	{
		return this;
	}
	
	
	public class LoadColorsTask extends AsyncTask<Void, Void, String>
	{
		 @Override
		 public void onPreExecute() {
		     
		 }
		   
		 @Override
		 public String doInBackground(Void... params) {
		     String result = null;
		   
		     try {
				String allColorsUrl = ApiEndpoints.allColormasterUrl;
				Log.e("Allcompany", ""+allColorsUrl);
				URL url = new URL(allColorsUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				try {
				    // Reads the whole body line by line, adding a newline after each line. The
				    // finally block disconnects even if reading throws.
				    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
				    StringBuilder sb = new StringBuilder();
				    String line = null;
				    while ((line = reader.readLine()) != null) {
				      sb.append(line).append("\n");
				    }
				   reader.close();
				    result = sb.toString();
				} finally{
				    urlConnection.disconnect();
				}
				     
		     } catch(Exception e) {
		       Log.e("ERROR", e.getMessage(), e);
		       // Any network or read failure yields null. onPostExecute then hides the spinner
		       // and shows a failure message.
		       return null;
		     }
		   
		     return result;
		 }
		    
		 @Override
		 public void onPostExecute(String response) {
			 progressLayout.setVisibility(View.GONE);
		     if(response != null)
		     {
		    	 try
		         {
		           JSONObject jsonRootObject = new JSONObject(response);
		           // Only the exact string "True" counts as success. A missing key throws
		           // JSONException, which is caught below with only a stack trace, leaving the
		           // spinner hidden and the list unchanged.
		           if(jsonRootObject.getString("success").equals("True"))
		           {
		        	   // Cleared before refilling, so a reload after a delete replaces the old
		        	   // entries instead of adding to them.
		        	   colors.clear();
		        	   JSONArray jsonArray = jsonRootObject.getJSONArray("AllColormaster");
		        	   for(int i=0; i<jsonArray.length(); i++)
		        	   {
		        		   CarItem item = new CarItem();
		        		   item.id = jsonArray.getJSONObject(i).getString("Id");
		        		   item.colorName = jsonArray.getJSONObject(i).getString("ColorName");
		        		   item.status = jsonArray.getJSONObject(i).getString("Status");
		        		   // The value is discarded, but getString throws if "Rand" is absent, so
		        		   // an entry without it aborts parsing of the whole response.
		        		   jsonArray.getJSONObject(i).getString("Rand");
		        		   colors.add(item);
		        		   
		        	   }
		        	   // An empty array, like a non-success response, shows the error text and
		        	   // hides the list.
		        	   if(colors.size() > 0)
		        	   {
		        		   errorText.setVisibility(View.GONE);
		        		   colorList.setVisibility(View.VISIBLE);
		        		   // A new adapter is built on each load, taking a fresh allColors
		        		   // snapshot of the current colors.
		        		   adapter = new ColorAdapter(getActivity(), colors);
		        		   colorList.setAdapter(adapter);
		        	   }
		        	   else
		        	   {
		        		  errorText.setVisibility(View.VISIBLE);
		        		  colorList.setVisibility(View.GONE);
		        	   }
		           }
		           else
		           {
		        	   errorText.setVisibility(View.VISIBLE);
		        	   colorList.setVisibility(View.GONE);
		           }
		         }
		         catch (JSONException e) 
		          {
		              e.printStackTrace();
		          }
		     }
		     else
		     {
		    	 messageHelper.showMessage(getActivity(), "Request failed, please try again.");
		     }
		 }
	}
	
	
	/**
	 * Counts and items come from filteredColors rather than ArrayAdapter's own storage, and
	 * allColors keeps the unfiltered set for the search to rebuild from.
	 */
	public class ColorAdapter extends ArrayAdapter
	{
		public Context context;
		public ArrayList<CarItem> filteredColors = new ArrayList<CarItem>();//temporary list to store data
		public ArrayList<CarItem> allColors;//main list of data
		public TextView nameText, statusText;
		public RelativeLayout editButton, deleteButton;
		
		//constructor
		public ColorAdapter(Context context, ArrayList<CarItem> items) 
		{
			super(context, R.layout.add_color_adptr, items);
			this.context = context;
			// filteredColors is the caller's list itself, while allColors is a separate copy.
			// Filtering can therefore empty the shown list without losing entries.
			filteredColors = items;
			allColors = new ArrayList<>();
			allColors.addAll(filteredColors);
		}
		
		@Override
		public void clear()
		{
			// Only the filtered view is emptied; allColors keeps its contents.
			filteredColors.clear();
		}
		
		@Override
		public int getCount() 
		{
			return filteredColors.size();
		}
		
		@Override
		public Object getItem(int pos)
		{
			return filteredColors.get(pos);
		}
		
		@Override
		public long getItemId(int pos)
		{
			// Every row reports id 0, so callers cannot tell rows apart by id.
			return 0;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and the recycled view is ignored. The fields
			// below are overwritten each time, so after a pass they point at the last row built.
			View itemView = inflater.inflate(R.layout.add_color_adptr, null);
			nameText = (TextView)itemView.findViewById(R.id.txt_company_name);
			statusText = (TextView)itemView.findViewById(R.id.txt_status);
			editButton = (RelativeLayout)itemView.findViewById(R.id.btn_edit);
			deleteButton = (RelativeLayout)itemView.findViewById(R.id.btn_delete);
			
			// Captured as final so each row's edit and delete handlers act on that row's item, not
			// on the shared fields.
			final CarItem item = filteredColors.get(position);
			nameText.setText(item.colorName);
			statusText.setText(item.status);
			editButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The form screen reads this static id to know which colour to edit, so it is
					// set before the launch.
					add_edit_color_activity.selectedId = item.id;
					ApiEndpoints.masterFormMode = "edit";
					Intent t = new Intent(getActivity(), add_edit_color_activity.class);
		    		startActivity(t);
		    		overridePendingTransition(R.animator.rightin, R.animator.rightout);
		    		finish();
		    		
				}
			});
			
			// The listener keeps the adapter and the row's item so the confirm step can reach the
			// item's id.
			deleteButton.setOnClickListener(new DeleteClickListener(this, item));
			return itemView;
		}
		
		
		
		//Delete button
		public class DeleteClickListener implements View.OnClickListener
		{
			public final ColorAdapter colorAdapter;
			public final CarItem item;
			public DeleteClickListener(ColorAdapter colorAdapter, CarItem item)
			{
				this.colorAdapter = colorAdapter;
				this.item = item;
			}
			
			@Override
			public void onClick(View view) {
				AppController.hideKeyboard(view);
				// Checked before showing the dialog, so without a network no confirmation appears,
				// only a message.
				if(AppController.isNetworkAvailable(getActivity()))
		    	{
					//Dialog configuration
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.app_name);
					builder.setMessage("Do you want to delete this color?");
					
					//Confirmation dialog buttons
					builder.setPositiveButton("Yes", new ConfirmDeleteListener(this) );
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
		    	}
		    	else
		    	{
		    		messageHelper.showMessage(getActivity(), "Check your internet connection!");
		    	}
			}
			
			public class ConfirmDeleteListener implements DialogInterface.OnClickListener
			{
				public final DeleteClickListener clickListener;
				public ConfirmDeleteListener(DeleteClickListener clickListener)
				{
					this.clickListener = clickListener;
				}
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The id goes through the activity field rather than a task parameter, so it
					// must be set before execute() runs.
					selectedColorId = clickListener.item.id;
					progressLayout.setVisibility(View.VISIBLE);
					new DeleteColorTask().execute();
					
				}
			}
		}
		
	}
	
	
	//Delete color asynchronous task
	public class DeleteColorTask extends AsyncTask<Void, Void, String>
	{
		 @Override
		 public void onPreExecute() {
		     
		 }
		   
		 @Override
		 public String doInBackground(Void... params) {
		     String result = null;
		     try {
				// The id is appended directly to the delete URL. For example, id 7 gives
				// deleteColormasterUrl followed by "7".
				String url = ApiEndpoints.deleteColormasterUrl+selectedColorId;
				Log.e("DeleteColormaster", ""+url);
				URL deleteUrl = new URL(url);
				HttpURLConnection con = (HttpURLConnection) deleteUrl.openConnection();
				try {
				    BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
				    StringBuilder sb = new StringBuilder();
				    String line = null;
				    while ((line = reader.readLine()) != null) {
				      sb.append(line).append("\n");
				    }
				    reader.close();
				    result = sb.toString();
				} finally{
				    con.disconnect();
				}
				     
		     } catch(Exception e) {
		       Log.e("ERROR", e.getMessage(), e);
		       return null;
		     }
		   
		     return result;
		 }
		    
		 @Override
		 public void onPostExecute(String response) {
			 // The spinner is hidden on every outcome, but a null response shows no message here,
			 // unlike in LoadColorsTask.
			 progressLayout.setVisibility(View.GONE);
		     if(response != null)
		     {
		    	 try{
					 JSONObject j = new JSONObject(response);
					 Log.e("Delete color", ""+j);
					 if(j.getString("success").equals("True"))
					 {
						 messageHelper.showMessage(getActivity(), "Color deleted successfully.");
						 // Clearing the text fires onTextChanged with an empty query, which
						 // restores the old adapter's full list until the reload replaces it.
						 searchField.setText("");
						 if(AppController.isNetworkAvailable(getActivity()))
				    	{
				    		// Runs the same load path as onCreate, so the deleted colour
				    		// disappears once the new list arrives.
				    		new LoadColorsTask().execute();
				    	}
				    	else
				    	{
				    		messageHelper.showMessage(getActivity(), "Check your internet connection!");
				    	}
					 }
					 else
					 {
						 // On failure the server's "Error" text is shown as it is. If that key is
						 // missing, the JSONException is caught below and no message appears.
						 String error = j.getString("Error");
						 messageHelper.showMessage(getActivity(), error);
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
		     }
		 }	
	}

}
