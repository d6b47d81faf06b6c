/*
 * Lets a signed-in user change their password by POSTing the current and new password to the
 * server. The submit listener disables the button and checks the fields in a fixed order, stopping
 * at the first failure with a message. If every check passes, it shows the progress overlay and
 * starts ChangePasswordTask. The task builds a form from both passwords and the stored Userid and
 * type preferences, runs the OkHttp call on a background thread and leaves the reply body in the
 * shared response field. onPostExecute, on the UI thread, hides the overlay, re-enables the button
 * and reports the outcome; on success it returns to the Dashboard.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import unnamed.ApiEndpoints;
import unnamed.MessageHelper;
import unnamed.StringMatcher;

public class change_password_activity extends Activity
{
	public EditText oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
	public LinearLayout submitButton;
	public ImageView backImage;
	public Activity activity;
	public MessageHelper helper;
	public OkHttpClient client;
	/**
	 * Written by doInBackground and read by onPostExecute; AsyncTask runs the two in that order,
	 * so the UI thread sees the finished value.
	 */
	public String response;
	public RelativeLayout progressLayout;
	public AnimatedGifImageView progressImage;
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.change_password_activity);
		activity=this;
		getSharedPreferences("login_data", Context.MODE_PRIVATE);
		helper=new MessageHelper(this);
		backImage=(ImageView)findViewById(R.id.img_back);
		oldPasswordEdit=(EditText)findViewById(R.id.edt_oldpass);
		newPasswordEdit=(EditText)findViewById(R.id.edt_newpass);
		confirmPasswordEdit=(EditText)findViewById(R.id.edt_confirmpass);
		submitButton=(LinearLayout)findViewById(R.id.btn_submit);
		progressLayout=(RelativeLayout)findViewById(R.id.spn_progress);
		progressImage=(AnimatedGifImageView)findViewById(R.id.prograssimage);
		progressImage.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		backImage.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot start a second request. Every branch that
				// stops early re-enables it, and on the success path onPostExecute does.
				submitButton.setEnabled(false);
				String oldPassword=StringMatcher.readText(oldPasswordEdit);
				String newPassword=StringMatcher.readText(newPasswordEdit);
				String confirmPassword=StringMatcher.readText(confirmPasswordEdit);
				// An empty value, or the literal text "null", counts as a missing field.
				if(!oldPassword.equals("") && !oldPassword.equals("null") && !oldPassword.equals(null))
				{
					if(!newPassword.equals("") && !newPassword.equals("null") && !newPassword.equals(null))
					{
						if(!confirmPassword.equals("") && !confirmPassword.equals("null") && !confirmPassword.equals(null))
						{
							// Length is checked before the match, so "abc12" against "abc13"
							// reports the length rule first (5 characters is under 6), while
							// "abc123" passes on to the match check.
							if(newPassword.length()>=6)
							{
								if(newPassword.equals(confirmPassword))
								{
									if (AppController.isNetworkAvailable(getCurrentContext())) {
										// The overlay stays visible until onPostExecute hides it.
										progressLayout.setVisibility(View.VISIBLE);
										new ChangePasswordTask().execute();
									} else 
									{
										submitButton.setEnabled(true);
										helper.showMessage(activity, "Check your internet connection!");
									}
								}
								else
								{
									helper.showMessage(activity, "The new password and confirmation password do not match.");
									submitButton.setEnabled(true);
								}
							}
							else
							{
								helper.showMessage(activity, "'New password' must be at least 6 characters long.");
								submitButton.setEnabled(true);
							}
						}
						else
						{
							helper.showMessage(activity, "The Confirm password field is required.");
							submitButton.setEnabled(true);
						}
					}
					else
					{
						helper.showMessage(activity, "The New password field is required.");
						submitButton.setEnabled(true);
					}
				}
				else
				{
					helper.showMessage(activity, "The Current password field is required.");
					submitButton.setEnabled(true);
				}
				
			}
		});
	}
	public class ChangePasswordTask extends AsyncTask<String,String, String>
	{
		@Override
		public String doInBackground(String... params) 
		{
			response=null;
			client=new OkHttpClient();
			FormBody.Builder builder = new FormBody.Builder();
            // The passwords are read again from the fields and trimmed here; the listener checked
            // the values returned by StringMatcher.readText.
            builder.add("OldPassword",oldPasswordEdit.getText().toString().trim());
            builder.add("NewPassword",newPasswordEdit.getText().toString().trim());
            // The user id and account type come from stored preferences rather than from this
            // screen.
            builder.add("Id",AppController.getPreference("Userid"));
            builder.add("Type",AppController.getPreference("type"));
            FormBody formBody = builder.build();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ApiEndpoints.changePasswordUrl);
            requestBuilder.method("POST", formBody);
            requestBuilder.addHeader("content-type", "application/json; charset=utf-8");
            Request request = requestBuilder.build();
            Response httpResponse = null;
			try 
			{
				// execute blocks until the server replies, which is why it runs here on the
				// background thread.
				httpResponse = client.newCall(request).execute();
		    }
		    catch (Exception e1) 
		    {
		     e1.printStackTrace();
		     // On failure response stays null and onPostExecute reports the failed request.
		     return "done";
		    }
		    try 
		    {
		    	// If reading the body fails, response keeps the null set at the top, and
		    	// onPostExecute reports a failed request.
		    	response=httpResponse.body().string();
		    	
		    }
		    catch (Exception e1) 
		    {
		    	e1.printStackTrace();
		    }
			// The returned string is not used; onPostExecute decides everything from the response
			// field.
			return "done";
		}
		@Override
		public void onPostExecute(String result)
		{
			Log.e("change pass", "" + response);
			progressLayout.setVisibility(View.GONE);
			submitButton.setEnabled(true);
			if (response!=null)
			{
				try 
				{
				JSONObject obj=new JSONObject(response);
				// Only "True" counts as success; otherwise the server's "Error" text is shown. A
				// reply without these keys throws and the request is reported as failed.
				if(obj.getString("success").equals("True"))
				{
				    helper.showMessage(activity, "Password has been changed successfully!");
					// Leaves through onBackPressed, which opens the Dashboard and finishes this
					// screen.
					onBackPressed();
				}
				else
				{
					helper.showMessage(activity, obj.getString("Error"));
				}
				}
				catch (Exception ex) 
			{
				helper.showMessage(activity, "Request failed, please try again.");
			}
			}
			else
			{
				helper.showMessage(activity, "Request failed, please try again.");
			}
				
		}
	}
	@Override
	public void onBackPressed()
	{
		Intent intent=new Intent(getCurrentContext(),Dashboard.class);
		startActivity(intent);
		overridePendingTransition(R.animator.rightin,R.animator.rightout);
		finish();
		super.onBackPressed();
	}
	public Context getCurrentContext()
	{
		return this;
	}

}
