/*
 * Shows a paged list of notifications pulled from the server and extended as the user scrolls.
 * refresh checks for a connection and calls fetchNotifications, which sends the current page and
 * lastId. A successful reply goes to handleNotifications, which appends the rows to the adapter.
 * onRefresh, which onResume also calls, resets paging to page 1 and lastId "0" before loading
 * again. A Timer started in onResume and stopped in onPause or onDestroy redraws the rows every 10
 * seconds, while page, lastId, lastMessages and loadingMore are shared by the scroll listener, the
 * load path and the request callbacks.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veltarel.model.Message;
import com.google.android.material.snackbar.Snackbar;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import adapters.MessageAdapter;
import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;
import app.util.AppHelper;
import app.util.EndlessScrollListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import retrofit2.Response;

public class AlertFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onAttach and used for the adapter, layout manager, token, toast and snackbar, so the
     * views and requests depend on the fragment being attached first.
     */
    Context attachedContext;

    public RecyclerView recyclerView ;
    public MessageAdapter adapter;

    public RelativeLayout notificationLayout;

    /**
     * The page most recently parsed by handleNotifications; a new list is made for every reply.
     */
    List<Message> messages;
    /**
     * The last non-empty page received; loadMore takes lastId from its final message.
     */
    private List<Message> lastMessages = new ArrayList<>();


    /**
     * Page number sent with each request: 1 after onRefresh, raised by one for each
     * scroll-triggered load and lowered again when that load fails.
     */
    private int page = 1;
    /**
     * Set on scroll-triggered loads and reported as isLastPage, which suppresses further loadMore
     * calls until handleNotifications or a failed request clears it.
     */
    private boolean loadingMore = false;

    /**
     * Sent with the page; onRefresh sets it back to "0" and loadMore sets it from lastMessages.
     */
    String lastId = "0";

     /**
      * Bound to the looper of the thread that constructs the fragment, so runnables posted from
      * the timer thread run there.
      */
     final Handler handler = new Handler();

     /**
      * Replaced by startTimer on every resume and set to null by stopTimer.
      */
     Timer timer;
     TimerTask timerTask;

     SwipeRefreshLayout swipeRefresh;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alert, container, false);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swprefresh);
        swipeRefresh.setOnRefreshListener(this);


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        final LinearLayoutManager manager = new LinearLayoutManager(attachedContext,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);
        notificationLayout = view.findViewById(R.id.notification_layout);
        adapter = new MessageAdapter(attachedContext);
        recyclerView.setAdapter(adapter);

        // Each scroll to the end raises page before asking: if page 1 ended with a message whose
        // id is "57", the next request is page 2 with lastId "57". When the previous page held one
        // message or none, page is still raised but no request is sent.
        recyclerView.addOnScrollListener(new EndlessScrollListener(manager) {
            @Override
            protected void loadMore() {
                loadingMore = true;
                page++;
                if (lastMessages.size() > 1){
                    // the next page starts after the last message of the previous one
                    lastId =   lastMessages.get(lastMessages.size() - 1).getId();
                    refresh();
                }
            }
            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public boolean isLastPage() {
                return loadingMore;
            }
        });

        return view;
    }

    /**
     * Appends one page from a reply that has a "notifications" array. Each element is turned back
     * into JSON and parsed as a Message. For any page after the first, the trailing loading row is
     * removed before the new rows are added and a new one is put after them, so the loading row
     * stays at the end of the list.
     */
    public void handleNotifications(JsonObject jsonObject){



            messages = new ArrayList<>();

            final JsonArray jsonArray = jsonObject.get("notifications").getAsJsonArray();

            // An empty array leaves the adapter, lastMessages and loadingMore as they were.
            if (jsonArray != null && !jsonArray.isJsonNull() && jsonArray.size() > 0) {

                //populate new data

                for (JsonElement element : jsonArray) {

                    Message message = AppHelper.fromJson(AppHelper.toJson(element), Message.class);

                    messages.add(message);


                }
                log("messageArrayList size .... = " + messages.size());

                //remove the loading item before appending the next page
                if (page != 1) {
                    adapter.removeLoadingItem();

                }


                adapter.addMessages(messages);

                //add the loading item at the end
                adapter.addLoadingItem();
                loadingMore = false;


                lastMessages = messages;
            }
            // Runs after either branch, so the toast appears only when the adapter holds no rows
            // at all, the loading row included.
            if(adapter.getItemCount() == 0){
                Toast.makeText(attachedContext, "Notifications not found", Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public void onRefresh() {
        // Empties the list and returns the paging state to its start, so the next reply is handled
        // as page 1 and no loading row is removed.
        adapter.clearMessages();
        recyclerView.removeAllViews();
        loadingMore = false;
        page = 1;
        lastId = "0";
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The timer only redraws existing rows every 10 s; the new data comes from the onRefresh()
        // call that follows, which reloads from the first page instead of appending it again.
        startTimer();
        onRefresh();
    }

    /**
     * The spinner is turned on before the request and turned off by its callbacks; offline, only a
     * snackbar is shown and nothing is retried.
     */
    public void refresh(){
        boolean isInternet = AppHelper.isOnline();
        if(isInternet) {
            swipeRefresh.setRefreshing(true);
            fetchNotifications();
        }else {
            Snackbar snackbar = Snackbar.make(notificationLayout, attachedContext.getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    public void fetchNotifications(){

        ApiService apiService = ApiClient.create(ApiService.class);
        String token = "Bearer " + AppHelper.getApiToken(attachedContext);
        log(" lastId = "+lastId+ " currentPage = "+page);

        // Sends the token, lastId and page; each of the three callbacks stops the spinner and
        // hides the progress indicator.
        apiService.getNotifications(token,lastId,page).enqueue(new ApiCallback<JsonObject>(attachedContext, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> result) {
                Log.e("res",result.toString());
                swipeRefresh.setRefreshing(false);
                AppHelper.hideProgress();
                JsonObject data = result.body();
                log(data.toString());
                // A reply that fails the status check or lacks a "notifications" field adds
                // nothing.
                if (AppHelper.isStatusOk(data, attachedContext)) {
                    if (AppHelper.hasField(data, "notifications")) {
                        handleNotifications(data);
                    }
                }
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> result) {
                swipeRefresh.setRefreshing(false);
                AppHelper.hideProgress();
                // a failed scroll-triggered page is asked for again on the next scroll
                if (loadingMore) { loadingMore = false; page--; }
            }

            @Override
            protected void onError(Throwable t) {
                AppHelper.hideProgress();
                swipeRefresh.setRefreshing(false);
                if (loadingMore) { loadingMore = false; page--; }
            }
        });
    }

    public void startTimer() {
        timer = new Timer();
        createTimerTask();
        // First redraw after 100 ms, then one every 10000 ms.
        timer.schedule(timerTask, 100, 10000);
    }

    /**
     * A cancelled Timer cannot schedule again, so startTimer always builds a new one and stopTimer
     * drops the old reference.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the redraw is posted to the handler
                // to touch the adapter on the thread that owns the views.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        };
    }

}
