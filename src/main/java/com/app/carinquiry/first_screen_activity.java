/*
 * Start screen that routes the user. If a stored UserName exists, it opens the Dashboard.
 * Otherwise the user taps user or admin; the choice is saved under the "type" preference, and the
 * login screen opens. login_activity later reads that preference to set its colours and to fill
 * the Role it sends.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.carinquiry.generalclass.AppController;

public class first_screen_activity extends Activity
{
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		setContentView(R.layout.first_screen_activity);
		AppController.hideActionBar(getActivity());
		userName=AppController.getPreference("UserName");
		AppController.getPreference("type");
		// An empty UserName, or the literal text "null", is treated as not signed in.
		if(!userName.equals("") && !userName.equals(null) && !userName.equals("null"))
			{
				Intent intent=new Intent(getActivity(),Dashboard.class);
				startActivity(intent);
				finish();
			}
		userText=(TextView)findViewById(R.id.txt_user);
		adminText=(TextView)findViewById(R.id.txt_admin);
		userText.setOnClickListener(new View.OnClickListener()
		{
				
					@Override
					public void onClick(View v) 
					{
						// Saved before login_activity starts, because that screen reads "type" in
						// its onCreate.
						AppController.savePreference("type", "user");
						Intent intent=new Intent(getActivity(),login_activity.class);
						startActivity(intent);
						overridePendingTransition(R.animator.rightin,R.animator.rightout);
						finish();
					}
		});
		adminText.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				AppController.savePreference("type", "admin");
				Intent intent=new Intent(getActivity(),login_activity.class);
				startActivity(intent);
				overridePendingTransition(R.animator.rightin,R.animator.rightout);
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// Finishing here closes the start screen without opening another.
		finish();
		super.onBackPressed();
	}
	public String userName="";
	public TextView userText,adminText;
	public Activity getActivity() {
		return this;
	}

}
