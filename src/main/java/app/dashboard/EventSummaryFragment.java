/*
 * Lists the events found in a route result. onCreate reads the vehicle and history date from the
 * fragment arguments, and onCreateView gives the RecyclerView a vertical LinearLayoutManager.
 * showEvents, which callers invoke with a result object, gathers each point's non-null "event"
 * value, turns them into Event objects and sets a new EventSummaryAdapter on the list.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.EventSummaryAdapter;

import app.util.AppHelper;

import com.veltarel.model.Event;
import com.veltarel.model.Vehicle;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ktrackingandroid.R;

import java.util.Arrays;

public class EventSummaryFragment extends Fragment {

    Context context;
    JsonArray eventList;
    RecyclerView eventRecycler;
    Vehicle vehicle;
    String historyDate;

    public EventSummaryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must return a Bundle here, or this line throws a NullPointerException.
        vehicle = getArguments().getParcelable("device");
        historyDate = getArguments().getString("history_date");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_summary, container, false);

        eventRecycler=(RecyclerView) rootView.findViewById(R.id.event_recycler);
        // The context field is set in onAttach, which runs before onCreateView, so the layout
        // manager gets a non-null context.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        eventRecycler.setLayoutManager(mLayoutManager);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public void showEvents(JsonObject result) {
        // Without a "route" field the method returns early and leaves the current adapter in
        // place.
        JsonArray routeArray=AppHelper.hasField(result, "route") ? result.get("route").getAsJsonArray() : null;
        if (routeArray == null || routeArray.isJsonNull()) {
            return;
        }

        Log.i("data>>>>>",routeArray.toString());
        // A fresh array on each call means a new result replaces the events of the previous one.
        eventList=new JsonArray();
        for (JsonElement el:routeArray){
            // Each route element must be a JSON object, or this cast throws ClassCastException.
            JsonObject point=(JsonObject)el;
            if (point.has("event")){
                if (!point.get("event").isJsonNull()) {
                    eventList.add(point.get("event"));
                }
            }
        }


        // eventRecycler is still null if this runs before onCreateView; the events are then
        // gathered but not shown.
        if (eventList!=null && eventRecycler!=null) {
            // Serializes the gathered events and parses the text back as an Event array for the
            // adapter.
            Event[] eventArray = AppHelper.fromJson(AppHelper.toJson(eventList),
                    Event[].class);
            EventSummaryAdapter mAdapter = new EventSummaryAdapter(context, Arrays.asList(eventArray));
            eventRecycler.setAdapter(mAdapter);
        }

    }

}
