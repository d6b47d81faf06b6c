/*
 * Shows a searchable list of car versions fetched from the server and lets the user open an add or
 * edit screen, or delete a version. onCreate checks the network, shows the progress overlay and
 * runs LoadVersionsTask, which parses the JSON into versions and builds a VersionAdapter. Typing
 * in the search box filters that adapter in place. Deleting goes through a confirmation dialog
 * that stores the id in versionIdToDelete, runs DeleteVersionTask, and on success reloads the
 * list. The add and edit screens get their mode and id through static fields set just before they
 * start.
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

public class add_version_activity extends Activity {
	public MessageHelper dialogHelper;
	public RelativeLayout progressLayout;
	public AnimatedGifImageView progressGif;
	public ImageView backButton;
	public EditText searchEdit;
	/**
	 * After the first successful load, the adapter's filteredVersions is this same list object, so
	 * filtering rewrites its contents too.
	 */
	public ArrayList<CarItem> versions = new ArrayList<>();
	public VersionAdapter versionAdapter;
	public ListView versionList;
	public TextView errorText, addVersionButton;
	/**
	 * Written on the UI thread by the confirm-delete listener and read by DeleteVersionTask when
	 * it builds its URL, so it must be set before that task runs.
	 */
	public String versionIdToDelete = "";
	
	
	@Override
	public void onBackPressed() {
		// Back starts the Dashboard explicitly with a slide animation, and this screen finishes
		// instead of returning to whatever was below it.
		startActivity(new Intent(getThisActivity(), Dashboard.class));
  		overridePendingTransition(R.animator.rightin, R.animator.rightout);
  		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);setContentView(R.layout.add_version_activity);
		AppController.hideActionBar(getThisActivity());
		dialogHelper = new MessageHelper(getThisActivity());
		
		progressLayout = (RelativeLayout)findViewById(R.id.spn_progress);
		// The progress overlay stays hidden until a request starts; each task's onPostExecute
		// hides it again.
		progressLayout.setVisibility(View.GONE);
		progressGif = (AnimatedGifImageView) findViewById(R.id.progress);
		progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		
		backButton = (ImageView) findViewById(R.id.img_back);
		versionList = (ListView) findViewById(R.id.list_version);
		errorText = (TextView) findViewById(R.id.txt_error_msg);
		addVersionButton = (TextView) findViewById(R.id.btn_add_version);
		
		addVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The static masterFormMode is set before the add/edit screen starts, and this screen
				// finishes right after.
				ApiEndpoints.masterFormMode = "add";
				Intent intent = new Intent(getThisActivity(), add_edit_verson_activity.class);
	  			startActivity(intent);
	  			overridePendingTransition(R.animator.rightin, R.animator.rightout);
	  			finish();
			}
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				onBackPressed();
			}
		});

		searchEdit = (EditText) findViewById(R.id.edt_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Lowercasing here is repeated inside filter, so callers of filter need not
				// lowercase first.
				String searchText = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
				// The adapter only exists once the list has been loaded
				if (versionAdapter != null) {
					versionAdapter.filter(searchText);
				}
			}
		});

		// When there is no network, no task runs. The list stays empty and versionAdapter stays
		// null, so searching does nothing.
		if (AppController.isNetworkAvailable(getThisActivity())) {
			progressLayout.setVisibility(View.VISIBLE);
			new LoadVersionsTask().execute();
		} else {
            dialogHelper.showMessage(getThisActivity(), "Check your internet connection!");
        }
	}

	public Activity getThisActivity() {
        return this;
    }
	
	public class LoadVersionsTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... params) {
            String response = null;

            try {
            	String url = ApiEndpoints.allVersionUrl;
            	Log.e("Allcar", ""+url);
                URL url2 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
                try {
                    // Reads the whole body and appends a newline after each line; the extra
                    // whitespace does not affect the later JSON parsing.
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();
                    response = sb.toString();
                } finally {
                    // Disconnecting in finally releases the connection even when reading the
                    // stream throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                // Any failure leaves response null, and onPostExecute then leaves the list
                // unchanged and shows a message.
                Log.e("ERROR", e.getMessage(), e);
            }

            return response;
        }

        @Override
        public void onPostExecute(String response) {
        	// Hidden before any branch, so the overlay goes away whether the request succeeds,
        	// fails or returns bad JSON.
        	progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    String success = jsonResponse.getString("success");
                    // The comparison is exact and case-sensitive: "True" fills the list, while any
                    // other value, such as "true", shows the error text.
                    if (success.equals("True")) {
                    	// Because the current adapter's filtered list is this same object,
                    	// clearing here also empties what that adapter shows.
                    	versions.clear();

                		JSONArray jsonMainNode = jsonResponse.getJSONArray("Allversion");
                		for (int i = 0; i < jsonMainNode.length(); i++) {

                			CarItem version = new CarItem();
                			version.id = jsonMainNode.getJSONObject(i).getString("Id");
                			version.companyName = jsonMainNode.getJSONObject(i).getString("CompanyName");
                			version.companyId = jsonMainNode.getJSONObject(i).getString("CompanyId");
                			version.carName = jsonMainNode.getJSONObject(i).getString("CarName");
                			version.setCarId(jsonMainNode.getJSONObject(i).getString("CarId"));
                			version.setVersionName(jsonMainNode.getJSONObject(i).getString("Versionname"));
                			version.status = jsonMainNode.getJSONObject(i).getString("Status");
                			// Rand is read but not stored. Like every key here, getString throws
                			// JSONException if it is missing. That ends the loop with versions
                			// partly refilled and no new adapter set; the current one is told.
                			jsonMainNode.getJSONObject(i).getString("Rand");
                			versions.add(version);
						}

                		// A successful reply with an empty "Allversion" array ends up showing the
                		// error text, just like a failed one.
                		if(versions.size() > 0){
                			errorText.setVisibility(View.GONE);
                			versionList.setVisibility(View.VISIBLE);

                			// A new adapter is built on every successful load, so its allVersions
                			// snapshot matches the freshly parsed data.
                			versionAdapter = new VersionAdapter(getThisActivity(), versions);
            				versionList.setAdapter(versionAdapter);
                		} else {
                			errorText.setVisibility(View.VISIBLE);
                			versionList.setVisibility(View.GONE);
                		}

                    } else {
                    	errorText.setVisibility(View.VISIBLE);
                    	versionList.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (versionAdapter != null) {
                        versionAdapter.notifyDataSetChanged();
                    }
                    dialogHelper.showMessage(getThisActivity(), "Request failed, please try again.");
                }
            } else {
                dialogHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }
        }
    }

	/**
	 * Backs the list with two lists: filteredVersions, which is what the ListView shows, and
	 * allVersions, the full set that filter reads from. Each row binds one CarItem and gets edit
	 * and delete handlers.
	 */
	public class VersionAdapter extends ArrayAdapter {
		public ArrayList<CarItem> allVersions;
		public ArrayList<CarItem> filteredVersions = new ArrayList<>();
		public TextView companyNameText, carNameText, versionNameText, statusText;
		public RelativeLayout editButton, deleteButton;
		public Context context;


		public VersionAdapter(Context context, ArrayList<CarItem> items) {
			super(context, R.layout.all_version_adptr, items);
			this.context = context;
			// filteredVersions is the caller's list itself, while allVersions is a separate copy
			// taken at this point, so filtering can shrink and refill the shown list without
			// losing items.
			filteredVersions = items;
			allVersions = new ArrayList<>();
			allVersions.addAll(filteredVersions);
		}

		@Override
		public void clear(){
			filteredVersions.clear();
		}

		@Override
		public int getCount() {
			// The count comes from the filtered list, so the ListView only asks for rows that are
			// currently matched.
			return filteredVersions.size();
		}

		@Override
		public Object getItem(int i) {
			return filteredVersions.get(i);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used. The row fields
			// below therefore always refer to the most recently built row, and the click handlers
			// rely on the final version local instead.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater
					.inflate(R.layout.all_version_adptr, null);
			
			companyNameText = (TextView) rowView.findViewById(R.id.txt_company_name);
			carNameText = (TextView) rowView.findViewById(R.id.txt_car_name);
			versionNameText = (TextView) rowView.findViewById(R.id.txt_version_name);
			statusText = (TextView) rowView.findViewById(R.id.txt_status);
			editButton = (RelativeLayout) rowView.findViewById(R.id.btn_edit);
			deleteButton = (RelativeLayout) rowView.findViewById(R.id.btn_delete);
			
			
			
			// The position indexes filteredVersions, the same list getCount measures, so it stays
			// in range for the rows the ListView asks for.
			final CarItem version = filteredVersions.get(position);
            
			companyNameText.setText(version.companyName);
			carNameText.setText(version.carName);
			versionNameText.setText(version.versionName);
			statusText.setText(version.status);
			
			editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both static values must be set before startActivity, because the edit screen
					// reads them; this screen then finishes.
					add_edit_verson_activity.versionId =  version.id;
					ApiEndpoints.masterFormMode = "edit";
					Intent intent = new Intent(getThisActivity(), add_edit_verson_activity.class);
		  			startActivity(intent);
		  			overridePendingTransition(R.animator.rightin, R.animator.rightout);
		  			finish();
				}
			});

			// Each row gets its own listener holding that row's CarItem, so delete acts on the
			// tapped version even after filtering reorders rows.
			deleteButton.setOnClickListener(new DeleteClickListener(version));
			return rowView;
		}

		// Filters the list by company, car or version name
		public void filter(String charText) {
			String text = charText.toLowerCase(Locale.getDefault());
			// If the full list is empty, filter returns without clearing or notifying anything.
			if(allVersions.size() > 0){
				filteredVersions.clear();
				if (text.length() == 0) {
					filteredVersions.addAll(allVersions);
				} else {
					// The else-if chain adds each version at most once even when several of its
					// names match, and keeps the original order. With empty text, for example
					// after narrowing 10 versions down to 3, all 10 come back.
					for (CarItem version : allVersions){
						if (StringMatcher.matches(version.companyName, text)){
							filteredVersions.add(version);
						} else if(StringMatcher.matches(version.carName, text)){
							filteredVersions.add(version);
						} else if (StringMatcher.matches(version.versionName, text)){
							filteredVersions.add(version);
						}
					}
				}
				versionAdapter.notifyDataSetChanged();
			}
		}

		// Asks for confirmation before deleting a version
		public class DeleteClickListener implements View.OnClickListener {

			public final CarItem version;

			public DeleteClickListener(CarItem version) {
				this.version = version;
			}

			@Override
			public void onClick(View v) {
				AppController.hideKeyboard(v);
				// The network is checked before the dialog opens, so when offline the user sees a
				// message and no confirmation dialog.
				if (AppController.isNetworkAvailable(getThisActivity())) {
					AlertDialog.Builder alert = new AlertDialog.Builder(getThisActivity());
			        alert.setTitle(R.string.app_name);
			        alert.setMessage("Do you want to delete this version?");
			        alert.setPositiveButton("Yes", new ConfirmDeleteListener());
			        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			        	@Override
			        	public void onClick(DialogInterface dialog, int whichButton) {
			        		dialog.dismiss();
			        	}
			        });
			        alert.create().show();
				} else {
		    		dialogHelper.showMessage(getThisActivity(), "Check your internet connection!");
		    	}
			}

			// Starts the deletion once confirmed
			public class ConfirmDeleteListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
		        	// The id goes through the activity field rather than the task constructor;
		        	// DeleteVersionTask reads it when it builds the URL.
		        	versionIdToDelete = version.id;
		        	progressLayout.setVisibility(View.VISIBLE);
		        	new DeleteVersionTask().execute();
				}
			}
		}
	}
	
	
	/**
	 * Sends a delete request for versionIdToDelete. On success it clears the search and reloads
	 * the list through LoadVersionsTask; otherwise it shows the server's error or a generic
	 * failure message.
	 */
	public class DeleteVersionTask extends AsyncTask<Void, Void, String> {

        @Override
        public void onPreExecute() {

        }

        @Override
        public String doInBackground(Void... params) {
            String response = null;

            try {
                // The id is appended directly to deleteVersionUrl, with no separator or encoding
                // added here.
                String url = ApiEndpoints.deleteVersionUrl + versionIdToDelete;
                Log.e("DeleteVersion", ""+url);
                URL url2 = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) url2.openConnection();
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    in.close();
                    response = sb.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
            }

            return response;
        }

        @Override
        public void onPostExecute(String response) {
        	progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    Log.e("Delete Company", ""+jsonResponse);
                    String success = jsonResponse.getString("success");
                    if (success.equals("True")) {
                    	dialogHelper.showMessage(getThisActivity(), "Version deleted successfully.");
                    	// Clearing the text fires onTextChanged, which calls filter("") on the
                    	// current adapter and restores its full list before the reload replaces
                    	// it.
                    	searchEdit.setText("");
                    	if(AppController.isNetworkAvailable(getThisActivity())){
                    		progressLayout.setVisibility(View.VISIBLE);
                    		new LoadVersionsTask().execute();
                    	} else {
                    		dialogHelper.showMessage(getThisActivity(), "Check your internet connection!");
                    	}

                    } else {
                    	// The failure message comes from the "Error" key. If that key is missing,
                    	// getString throws, the exception is caught below, and no message is
                    	// shown.
                    	String errorMessage = jsonResponse.getString("Error");
                    	dialogHelper.showMessage(getThisActivity(), errorMessage);
                    }
                } catch (JSONException e) {
                    // JSON errors are only printed here; unlike the load task, no message is shown
                    // to the user.
                    e.printStackTrace();
                }
            } else {
                dialogHelper.showMessage(getThisActivity(), "Request failed, please try again.");
            }
        }
    }

}
