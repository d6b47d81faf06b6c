/*
 * Shows the user-master records fetched from a server, narrows them with the search box, and leads
 * to the add/edit form or back to the dashboard. onCreate wires the views and, when a network is
 * present, starts LoadUsersTask. That task reads the JSON on a background thread, then fills
 * userList on the UI thread and installs a fresh UserAdapter. The adapter filters userList in
 * place against a snapshot it took of the full list. DeleteUserTask sends selectedUserId to the
 * delete endpoint and, on success, clears the search and reloads, so the list matches the server
 * again.
 */
package com.app.carinquiry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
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
import unnamed.DeleteClickListener;
import unnamed.EditClickListener;
import unnamed.MessageHelper;
import unnamed.StringMatcher;
import unnamed.UserInfo;

public class user_master_activity extends Activity {

    public RecyclerView userRecyclerView;
    public ArrayList<UserInfo> userList = new ArrayList<>();

    public UserAdapter userAdapter;
    public TextView addUserButton;
    public ImageView backButton;
    public RelativeLayout progressLayout;
    public AnimatedGifImageView progressGif;

    public EditText searchEdit;

    public MessageHelper dialogHelper;
    public TextView errorMessage;

    public String selectedUserId="";

    @Override
    public void onBackPressed() {

        // Back always opens Dashboard explicitly and finishes this screen, instead of returning to
        // whatever was beneath it.
        Intent goIntent=new Intent(getActivity(),Dashboard.class);
        startActivity(goIntent);
        overridePendingTransition(R.animator.rightin,R.animator.rightout);
        finish();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_master_activity);

        AppController.hideActionBar(getActivity());

        dialogHelper=new MessageHelper(getActivity());

        progressLayout=(RelativeLayout)findViewById(R.id.spn_progress);
        // The progress overlay stays hidden until a load actually starts.
        progressLayout.setVisibility(View.GONE);

        progressGif=(AnimatedGifImageView) findViewById(R.id.progress);
        progressGif.setAnimatedGif(R.raw.carprogr, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        userRecyclerView = (RecyclerView) findViewById(R.id.list_usermaster);

        searchEdit=(EditText)findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is read from the field rather than from s and lowercased with the
                // default locale; filter lowercases it again.
                String text = searchEdit.getText().toString().toLowerCase(Locale.getDefault());
                // the adapter only exists once the user list has been loaded
                if (userAdapter != null) {
                    userAdapter.filter(text);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton=(ImageView)findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        errorMessage=(TextView)findViewById(R.id.txt_error_message);

        addUserButton=(TextView)findViewById(R.id.btn_add_usermastr);
        addUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form mode travels in a static field rather than the Intent, so it must be
                // set before the form screen starts; finish() means coming back needs a new launch
                // of this screen.
                ApiEndpoints.masterFormMode="add";
                Intent goIntent=new Intent(getActivity(),add_edit_user_mstr.class);
                startActivity(goIntent);
                overridePendingTransition(R.animator.rightin,R.animator.rightout);
                finish();

            }
        });

        // With no network the task never runs, so userAdapter stays null and the search watcher's
        // null check is what keeps typing from crashing.
        if (AppController.isNetworkAvailable(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            new LoadUsersTask().execute();
        } else {
            dialogHelper.showMessage(getActivity(), "Check your internet connection!");
        }


    }

    /**
     * users is the same ArrayList object as the activity's userList, so filtering rewrites
     * userList itself, while allUsers is a separate copy taken at construction.
     */
    public class UserAdapter extends RecyclerView.Adapter {

        public ArrayList<UserInfo> users;
        public ArrayList<UserInfo> allUsers = null;

        public UserAdapter(Context context, ArrayList<UserInfo> users) {
            this.users = users;
            this.allUsers = new ArrayList<>();
            // The snapshot is fixed at construction; LoadUsersTask builds a new adapter on every
            // load, which keeps the snapshot in step with the fetched list.
            this.allUsers.addAll(this.users);

        }


        public class UserViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public TextView cityText;
            public TextView mobileText;
            public TextView passwordText;

            public RelativeLayout editButton;
            public RelativeLayout deleteButton;

            /**
             * Looks up the row's text fields and edit/delete buttons once, so binding only sets
             * text and listeners.
             */
            public UserViewHolder(View itemView) {
                super(itemView);

                nameText = (TextView) itemView.findViewById(R.id.txt_name);
                cityText = (TextView) itemView.findViewById(R.id.txt_city);
                mobileText = (TextView) itemView.findViewById(R.id.txt_mobilenumber);
                passwordText = (TextView) itemView.findViewById(R.id.txt_password);

                editButton = (RelativeLayout) itemView.findViewById(R.id.btn_edit);
                deleteButton = (RelativeLayout) itemView.findViewById(R.id.btn_delete);


            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            // Inflating with a null parent means the row root gets no parent-based layout params
            // from the RecyclerView.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_mstr_adptr, null);
            return new UserViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            UserViewHolder userViewHolder = (UserViewHolder) holder;
            // position indexes the filtered list users, not the full snapshot.
            final UserInfo user = users.get(position);

            // Each field shows "--" when it is empty or the literal text "null", which is what a
            // JSON null becomes when read with getString.
            if(!user.name.equals("null")&&!user.name.equals(null)&&!user.name.equals("")){
                userViewHolder.nameText.setText(user.name);
            }else{
                userViewHolder.nameText.setText("--");
            }

            if(!user.city.equals("null")&&!user.city.equals(null)&&!user.city.equals("")){
                userViewHolder.cityText.setText(user.city);
            }else{
                userViewHolder.cityText.setText("--");
            }

            if(!user.mobileNo.equals("null")&&!user.mobileNo.equals(null)&&!user.mobileNo.equals("")){
                userViewHolder.mobileText.setText(user.mobileNo);
            }else{
                userViewHolder.mobileText.setText("--");
            }

            if(!user.password.equals("null")&&!user.password.equals(null)&&!user.password.equals("")){
                userViewHolder.passwordText.setText(user.password);
            }else{
                userViewHolder.passwordText.setText("--");
            }

            // Holders are recycled, so fresh listeners are attached on every bind to point at this
            // row's user.
            userViewHolder.editButton.setOnClickListener(new EditClickListener(UserAdapter.this, user));
            userViewHolder.deleteButton.setOnClickListener(new DeleteClickListener(UserAdapter.this, user));

        }

        // allUsers keeps the full list; users holds what is shown
        public void filter(String charText) {
            // With an empty snapshot the visible list is left as it is, but the notify below still
            // runs.
            if (allUsers.size() > 0) {
                charText = charText.toLowerCase(Locale.getDefault());
                this.users.clear();

                // An empty query restores the whole snapshot; for example, clearing a typed "pu"
                // brings every user back.
                if (charText.length() == 0) {
                    this.users.addAll(this.allUsers);
                } else {
                    // The else-if chain adds a user at most once even if several fields match,
                    // checking name first, then city, then mobile number, and it keeps the
                    // snapshot's order.
                    for (UserInfo user : allUsers) {
                        if (StringMatcher.matches(user.name, charText)) {
                            this.users.add(user);
                        } else if (StringMatcher.matches(user.city, charText)) {
                            this.users.add(user);
                        } else if (StringMatcher.matches(user.mobileNo, charText)) {
                            this.users.add(user);
                        }
                    }

                }
            }

            // Notifies through the activity's userAdapter field, which refers to this adapter when
            // filter is reached from the search box.
            userAdapter.notifyDataSetChanged();

        }

        @Override
        public int getItemCount() {
            // Guards against a null list so RecyclerView sees zero rows.
            return null != users ? users.size() : 0;
        }

    }

    /**
     * Runs a GET on the all-users endpoint in the background and rebuilds the list on the UI
     * thread.
     */
    public class LoadUsersTask extends AsyncTask<Void, Void, String> {

        public LoadUsersTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            String requestUrl = "";
            try {
                requestUrl = ApiEndpoints.allUsermasterUrl;
                Log.e("AllUsermaster", "" + requestUrl);
                URL url = new URL(requestUrl);
                // No request method is set, so HttpURLConnection sends a GET.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        // Each line gets "\n" appended, so the body ends in a newline, which
                        // JSONObject parsing tolerates as trailing whitespace.
                        stringBuilder.append(line + "\n");
                    }

                    bufferedReader.close();
                    result = stringBuilder.toString();
                } finally {
                    // The connection is released in finally even when reading throws.
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                // Any failure, including HTTP error statuses where getInputStream throws, yields
                // null, which onPostExecute reports as a failed request.
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            // Runs on the UI thread and hides the overlay before handling any outcome.
            progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    // The flag must be exactly the string "True"; a JSON boolean true reads as
                    // "true" and falls to the empty-state branch, and a missing key throws into
                    // the failure message.
                    if (jsonObj.getString("success").equals("True")) {
                        JSONArray user_data = jsonObj.getJSONArray("AllUsermaster");

                        // Cleared before refilling, so a reload after a delete does not duplicate
                        // rows.
                        userList.clear();
                        for (int i = 0; i < user_data.length(); i++) {
                            UserInfo user = new UserInfo();
                            // getString throws JSONException when a key is missing, which aborts
                            // this loop and shows the failure message.
                            user.id = user_data.getJSONObject(i).getString("Id");
                            user.name = user_data.getJSONObject(i).getString("Name");
                            user.city = user_data.getJSONObject(i).getString("City");
                            user.mobileNo = user_data.getJSONObject(i).getString("Mobileno");
                            user.password = user_data.getJSONObject(i).getString("Password");
                            user_data.getJSONObject(i).getString("Rand");
                            user_data.getJSONObject(i).getString("RememberMe");
                            userList.add(user);

                        }

                        if (userList.size() > 0) {
                            userRecyclerView.setVisibility(View.VISIBLE);
                            errorMessage.setVisibility(View.GONE);
                            // A new adapter per load takes a fresh snapshot of the list just
                            // fetched.
                            userAdapter = new UserAdapter(getActivity(), userList);
                            userRecyclerView.setHasFixedSize(true);
                            userRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            userRecyclerView.setAdapter(userAdapter);
                            userAdapter.notifyDataSetChanged();
                        } else {
                            // Both an empty list and a non-"True" success flag show the error text
                            // instead of the list.
                            userRecyclerView.setVisibility(View.GONE);
                            errorMessage.setVisibility(View.VISIBLE);
                        }

                    } else {
                        userRecyclerView.setVisibility(View.GONE);
                        errorMessage.setVisibility(View.VISIBLE);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                    dialogHelper.showMessage(getActivity(), "Request failed, please try again.");
                }


            } else {
                dialogHelper.showMessage(getActivity(), "Request failed, please try again.");
            }

        }

    }


    /**
     * Calls the delete endpoint for selectedUserId and reloads the list when the server reports
     * success.
     */
    public class DeleteUserTask extends AsyncTask<Void, Void, String> {

        public DeleteUserTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            String requestUrl = "";
            try {
                // The id is read at run time and appended straight to the URL, so selectedUserId
                // must be set before execute(); the initial "" gives the bare endpoint.
                requestUrl = ApiEndpoints.deleteUsermasterUrl + selectedUserId;
                Log.e("DeleteUsermaster", "" + requestUrl);
                URL url = new URL(requestUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                try {
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line + "\n");
                    }

                    bufferedReader.close();
                    result = stringBuilder.toString();
                } finally {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage(), e);
                return null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            // Hides the overlay on every outcome, including a null response, which shows no
            // message here.
            progressLayout.setVisibility(View.GONE);
            if (response != null) {
                try {

                    JSONObject jsonObj = new JSONObject(response);
                    Log.e("DeleteUsermaster", "" + jsonObj);
                    if (jsonObj.getString("success").equals("True")) {
                        dialogHelper.showMessage(getActivity(), "User deleted successfully.");
                        // Clearing the search fires the watcher, which calls filter("") and
                        // restores the full snapshot before the reload replaces it.
                        searchEdit.setText("");
                        if (AppController.isNetworkAvailable(getActivity())) {
                            new LoadUsersTask().execute();
                        } else {
                            dialogHelper.showMessage(getActivity(), "Check your internet connection!");
                        }
                    } else {
                        // The server's "Error" text is shown; if that key is missing, getString
                        // throws and the catch below shows nothing.
                        dialogHelper.showMessage(getActivity(), jsonObj.getString("Error"));
                    }
                } catch (final JSONException e) {
                    // JSON errors here are only printed; the user gets no message.
                    e.printStackTrace();

                }


            }

        }

    }

    /**
     * Gives anonymous listeners and inner tasks a way to reach the activity, since inside them
     * this refers to the listener or task.
     */
    public Activity getActivity() {
        return this;
    }


}
