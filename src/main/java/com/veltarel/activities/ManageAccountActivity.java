/*
 * Lists the saved accounts and opens AddAccountActivity from the add button. The list is rebuilt
 * in onResume, so an account added there shows up on return.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.Map;

import app.util.AppHelper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import adapters.AccountListAdapter;

public class ManageAccountActivity extends BaseActivity {
    public ListView accountList;
    public AccountListAdapter accountAdapter;
    TextView addAccountButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_manage_account);

        accountList = (ListView)findViewById(R.id.list);
        // With text filtering on, typed characters narrow the list when the adapter supports
        // filtering.
        accountList.setTextFilterEnabled(true);

        addAccountButton = (TextView) findViewById(R.id.add_account);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 Intent intent = new Intent(ManageAccountActivity.this, AddAccountActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<JsonObject> mArrayList = new ArrayList<>();
        // Accounts are read from "users", or from "accounts" when nothing is stored under "users".
        // Each value in the object must itself be a JSON object, since Gson's getAsJsonObject
        // throws otherwise.
        JsonObject userList = AppHelper.loadObject(JsonObject.class, this, "users", null);
        if (userList == null) {
            userList = AppHelper.loadObject(JsonObject.class, this, "accounts", null);
        }
        if (userList != null) {
            for (Map.Entry<String, JsonElement> me : userList.entrySet()) {
                JsonObject jUser = me.getValue().getAsJsonObject();
                mArrayList.add(jUser);
            }
        }
        populateAccounts(mArrayList);
    }

    public void populateAccounts(ArrayList<JsonObject> accounts) {
        // Each call builds a new adapter from AppHelper.getUsers, which replaces the adapter
        // previously set on the list.
        accountAdapter = new AccountListAdapter(ManageAccountActivity.this,AppHelper.getUsers(this));
        accountList.setAdapter(accountAdapter);
    }
}
