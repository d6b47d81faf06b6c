/*
 * Signs a user in with a username and password. The role comes from the "type" preference that
 * first_screen_activity saved, and it sets both the colour scheme and the Role form value. A login
 * tap checks both fields, shows the progress overlay and calls sendLoginRequest. That method
 * queues a Volley POST through AppController's shared queue. A reply goes to
 * LoginResponseListener, which posts a LoginResponseTask to the UI thread; an error hides the
 * overlay and shows a message.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.app.carinquiry.generalclass.AnimatedGifImageView;
import com.app.carinquiry.generalclass.AppController;

import java.util.HashMap;
import java.util.Map;

import unnamed.ApiEndpoints;
import unnamed.CachingStringRequest;
import unnamed.MessageHelper;
import unnamed.LoginResponseTask;
import unnamed.StringMatcher;

public class login_activity extends Activity
{
public ImageView backImage;
public EditText emailEdit,passwordEdit;
public TextView loginButton;
public String username="",password="";
public MessageHelper helper;
public RelativeLayout progressLayout,usernameLayout,passwordLayout;
public AnimatedGifImageView progressImage;
/**
 * Read once in onCreate; it is the value sent as Role.
 */
public String role="";
public CardView mainCard;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		AppController.hideActionBar(getActivity());
		helper=new MessageHelper(getActivity());
		progressLayout=(RelativeLayout)findViewById(R.id.spn_progress);
		progressLayout.setVisibility(View.GONE);
		progressImage=(AnimatedGifImageView)findViewById(R.id.progress);
		progressImage.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);
		backImage=(ImageView)findViewById(R.id.img_back);
		emailEdit=(EditText)findViewById(R.id.edt_email);
		passwordEdit=(EditText)findViewById(R.id.edt_password);
		loginButton=(TextView)findViewById(R.id.txt_login);
		role=AppController.getPreference("type");
		backImage.setOnClickListener(new View.OnClickListener() 
		{			
						@Override
						public void onClick(View arg0)
						{
							onBackPressed();
							
						}
		});
		loginButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{				
				// The values are stored in fields because getParams reads them later, when Volley
				// builds the request body.
				username=StringMatcher.readText(emailEdit);
				password=StringMatcher.readText(passwordEdit);				
				// An empty value, or the literal text "null", counts as missing.
				if(!username.equals("") && !username.equals("null") && !username.equals(null))
				{
					if(!password.equals("") && !password.equals("null") && !password.equals(null))
					{
						if (AppController.isNetworkAvailable(getActivity())) 
						{
							progressLayout.setVisibility(View.VISIBLE);
							sendLoginRequest();
						}
						else
						{
							helper.showMessage(getActivity(), "Check your internet connection!");
						}
					}
					else
					{
						helper.showMessage(getActivity(), "Password field lis required.");
					}
				}
				else
				{
					helper.showMessage(getActivity(), "Username field is required.");
				}
			}
		    });
		usernameLayout=(RelativeLayout)findViewById(R.id.rel_username);
		passwordLayout=(RelativeLayout)findViewById(R.id.rel_password);
		mainCard=(CardView)findViewById(R.id.mainchangecolor);
		// Any role other than "user", including an empty one, gets the second colour scheme.
		if(role.equals("user"))
		{
			usernameLayout.setBackgroundColor(Color.parseColor("#FF0000"));
			passwordLayout.setBackgroundColor(Color.parseColor("#FF0000"));
			mainCard.setCardBackgroundColor(Color.parseColor("#FF0000"));
		}
		else
		{
			usernameLayout.setBackgroundColor(Color.parseColor("#d99238"));
			passwordLayout.setBackgroundColor(Color.parseColor("#d99238"));
			mainCard.setCardBackgroundColor(Color.parseColor("#d99238"));
		}
	}

	public final void sendLoginRequest() 
	    {		    
		// Method 1 is Volley's POST, so the map from getParams is sent as the form body.
		Request request = new CachingStringRequest(1,ApiEndpoints.loginUrl,new LoginResponseListener(this),new Response.ErrorListener() 
	        {
	            @Override
	            public void onErrorResponse(VolleyError error)
	            {
	                // No reply came back (no connection, timeout): the overlay goes and the user can retry.
	                progressLayout.setVisibility(View.GONE);
	                helper.showMessage(getActivity(), "Request failed, please try again.");
	            }
	        }) 
			{

	            @Override
	            public Map<String, String> getParams() 
	            {
	            	Map<String, String> params = new HashMap<String, String>();
	            	params.put("username", username);
	                params.put("Password", password);
	                params.put("Role", role);
	                return params;
	            }
	        };
	        // Each attempt waits up to 100000 ms. One retry is allowed; with a multiplier of 1.0,
	        // Volley doubles the timeout to 200000 ms for that retry.
	        request.setRetryPolicy(new DefaultRetryPolicy(100000,1, 1.0f));
	        // Queued with the tag "req", so requests with that tag can be found in the shared
	        // queue.
	        AppController.getInstance().addToRequestQueue(request,"req");
	    }
	@Override
	public void onBackPressed()
	{
		// Back returns to the start screen so the role can be chosen again.
		Intent intent=new Intent(getActivity(),first_screen_activity.class);
		startActivity(intent);
		overridePendingTransition(R.animator.rightin,R.animator.rightout);
		finish();
	}
	public Activity getActivity() {
		return this;
	}

	/**
	 * Receives the login reply; CachingStringRequest hands it to LoginResponseTask on this screen's UI thread.
	 */
	public static class LoginResponseListener implements Response.Listener<String>
	{
		/**
		 * The screen whose UI thread the reply is posted to.
		 */
		public login_activity activity;

		public LoginResponseListener(login_activity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onResponse(String response)
		{
			activity.runOnUiThread(new LoginResponseTask(this, response));
		}
	}

}
