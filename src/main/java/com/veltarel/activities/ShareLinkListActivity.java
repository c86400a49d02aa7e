/*
 * Lists the user's share links and lets the user delete one or create a new one. The adapter calls
 * back into onDeleteShareLink, which deletes on the server and then reloads the whole list.
 * onResume also reloads, so returning from ShareLinkActivity shows current data. loadShareLinks
 * parses the "sharedDevices" array and hands it to the adapter together with a base URL.
 */
package com.veltarel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;

import com.veltarel.model.ShareLink;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Response;

public class ShareLinkListActivity extends BaseActivity implements ShareLinkAdapter.ShareLinkListener {
    RecyclerView recyclerView;
    ShareLinkAdapter shareLinkAdapter;
    FloatingActionButton newShareButton;

    @Override
    public void onDeleteShareLink(ShareLink shareLink) {
        ApiService api = ApiClient.create(ApiService.class);
        // Passes the share id with the literal "DELETE" and a null last argument. The row is not
        // removed locally; it disappears only through the reload after a successful status.
        Call<JsonObject> call = api.deleteShare("Bearer " + AppHelper.getApiToken(this), "DELETE", shareLink.getId(), null);
        call.enqueue(new ApiCallback<JsonObject>(this, true, false) {
                         @Override
                         protected void onResponse(Response<JsonObject> response) {
                             JsonObject data = response.body();
                             if (AppHelper.isStatusOk(data, ShareLinkListActivity.this)) {
                                 // Fetching the full list again keeps the adapter in step with the
                                 // server instead of editing it in place.
                                 loadShareLinks();
                             }
                         }

                         @Override
                         protected void onErrorResponse(Response<JsonObject> response) {
                             JsonObject data = response.body();
                         }

                         @Override
                         protected void onError(Throwable t) {
                             String error = t.getMessage();
                         }
                     }
        );
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_link_list);

        newShareButton = findViewById(R.id.fab_new_share);
        newShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the editor with no "share_link" extra, which puts it in create mode; the
                // list refreshes in onResume when the editor closes.
                Intent intent = new Intent(ShareLinkListActivity.this, ShareLinkActivity.class);
                startActivity(intent);
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        shareLinkAdapter = new ShareLinkAdapter(this, this);
        recyclerView.setAdapter(shareLinkAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate means every return to this screen, including after
        // creating or editing a share, fetches the list again.
        loadShareLinks();
    }

    public void loadShareLinks() {
        ApiService api = ApiClient.create(ApiService.class);
        Call<JsonObject> call = api.getShares("Bearer " + AppHelper.getApiToken(this));
        call.enqueue(new ApiCallback<JsonObject>(this, true, false) {
                         @Override
                         protected void onResponse(Response<JsonObject> response) {
                             JsonObject data = response.body();
                             if (AppHelper.isStatusOk(data, ShareLinkListActivity.this)) {
                                 if (AppHelper.hasField(data, "sharedDevices")) {
                                     JsonArray array = data.get("sharedDevices").getAsJsonArray();
                                     // The array is re-serialised and parsed as ShareLink[]; if
                                     // "sharedDevices" is missing, the adapter keeps its previous
                                     // list.
                                     ShareLink[] shareLinks = AppHelper.fromJson(AppHelper.toJson(array), ShareLink[].class);
                                     // The locally stored base URL is used unless the response
                                     // carries a "base_url", which then replaces it.
                                     String baseUrl = AppHelper.getBaseUrl(ShareLinkListActivity.this);
                                     if (AppHelper.hasField(data, "base_url")) {
                                         baseUrl = data.get("base_url").getAsString();
                                     }

                                     // Arrays.asList wraps the parsed array as a fixed-size list
                                     // backed by that array.
                                     shareLinkAdapter.setShareLinks(Arrays.asList(shareLinks), baseUrl);
                                 }
                             }
                         }

                         @Override
                         protected void onErrorResponse(Response<JsonObject> response) {
                             JsonObject data = response.body();
                         }

                         @Override
                         protected void onError(Throwable t) {
                             String error = t.getMessage();
                         }
                     }
        );
    }
}
