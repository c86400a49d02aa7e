/*
 * Edit form for a vehicle's name, odometer and icon. onCreateView reads the vehicle from the
 * activity intent, fills the two fields, wires the update button and calls loadIcons. loadIcons
 * fetches the icon list and adds one ImageView per icon to iconContainer. For each icon it records
 * the normal drawable and a "_selected" drawable, and it maps the icon id string to a row position
 * in iconIndexes. Tapping an icon highlights it and stores its id in selectedIcon; the update
 * button sends the name, odometer and selectedIcon once validateForm passes. iconResources,
 * selectedIconResources and the container's children share the same position index and must stay
 * in step.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltarel.model.Vehicle;
import com.ktrackingandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.ApiCallback;
import app.network.ApiClient;
import app.network.ApiService;

import app.util.AppHelper;
import app.util.InputValidator;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Response;

public class DeviceEditFragment extends BaseFragment {
    private EditText nameField;
    private EditText odometerField;
    private Button updateButton;
    Vehicle editedVehicle;
    private Context attachedContext;
    private LinearLayout iconContainer;
    /**
     * Holds a server icon id, not a row position; 0 means no icon is chosen, and validateForm
     * rejects that.
     */
    int selectedIcon;
    /**
     * Row position of the tapped icon in iconContainer.
     */
    int selectedIndex = 0;
    private List<Integer> iconResources = null;
    private List<Integer> selectedIconResources = null;
    /**
     * Maps each icon id, as a string, to its row position; findKeyByValue reverses this lookup.
     */
    private HashMap<String, Integer> iconIndexes = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_edit, container, false);
        editedVehicle = getActivity().getIntent().getExtras().getParcelable("device");
        iconIndexes = new HashMap<String, Integer>();
        iconResources = new ArrayList<Integer>();
        selectedIconResources = new ArrayList<Integer>();
        iconContainer = view.findViewById(R.id.linerLayout);
        // A stored non-zero icon id becomes the selection right away, so the form can validate
        // before the icon list arrives.
        if (editedVehicle.getDevice_icon_id() != 0) {
            selectedIcon = editedVehicle.getDevice_icon_id();
        }
        nameField = view.findViewById(R.id.txt_name);
        nameField.setText(editedVehicle.getName());
        odometerField = view.findViewById(R.id.txt_odometer);
        odometerField.setText(editedVehicle.getOdometer());
        updateButton = view.findViewById(R.id.btn_update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    submitUpdate();
                }
            }
        });
        loadIcons();
        return view;
    }

    /**
     * Both field checks run, with no short-circuit, so each field can flag its own emptiness. Any
     * failure returns false, and only the icon failure shows a toast. Example: name empty,
     * odometer filled and selectedIcon 3 gives false with no toast.
     */
    private boolean validateForm() {
        boolean valid = true;
        valid = InputValidator.isRequiredFilled(nameField);
        if (!InputValidator.isRequiredFilled(odometerField)) {
            valid = false;
        }
        if (selectedIcon == 0) {
            valid = false;
            Toast.makeText(attachedContext, "Select Icon", Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /**
     * Scans every key and keeps the last one whose position equals value, or returns null when
     * none matches; the int is boxed for the equals comparison.
     */
    public static String findKeyByValue(HashMap<String, Integer> map, int value) {
        String result = null;
        for (String key : map.keySet()) {
            if (map.get(key) .equals( value)) {
                result = key;
            }
        }
        return result;
    }

    /**
     * Replaces everything from the last underscore with "_selected", so "car_blue" becomes
     * "car_selected". A name with no underscore makes lastIndexOf return -1, and substring then
     * throws.
     */
    public int getSelectedIconId(String icon) {
        int baseIndex = icon.lastIndexOf("_");
        String baseName = icon.substring(0, baseIndex);
        String selectedName = baseName + "_selected";
        return AppHelper.getDrawableId(attachedContext,selectedName);
    }

    /**
     * Cuts at the last dot, so "car_blue.png" becomes "car_blue"; a name with no dot makes
     * substring throw.
     */
    public String stripExtension(String filename) {
        int index = filename.lastIndexOf(".");
        filename = filename.substring(0, index);
        return filename;
    }

    /**
     * Reads the row position from the view's tag, checks it against the child count, then turns
     * the position back into an icon id through findKeyByValue.
     */
    public class IconClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int selected = Integer.parseInt(v.getTag().toString());
            if (selected >= 0 && selected < iconContainer.getChildCount()) {
                selectedIndex = selected;
                highlightIcon(selectedIndex);
                selectedIcon = Integer.parseInt(findKeyByValue(iconIndexes,selectedIndex));
            }
        }
    }


    /**
     * Depends on iconResources and selectedIconResources having an entry at each child position;
     * only the row at iconIndex gets its selected drawable.
     */
    void highlightIcon(int iconIndex) {
        // Every child is redrawn, and tags are reset to their positions.
        for (int i = 0; i < iconContainer.getChildCount(); i++) {
            ImageView icon = (ImageView) iconContainer.getChildAt(i);
            if (icon == null)
                break;

            icon.setTag(i);
            if (i == iconIndex) {
                icon.setImageResource(selectedIconResources.get(i));
            } else {
                icon.setImageResource(iconResources.get(i));
            }
        }
    }

    /**
     * On a successful response that carries a "message", shows the message and copies selectedIcon
     * into the in-memory vehicle; otherwise nothing on screen changes.
     */
    public void submitUpdate() {
        ApiService apiService =
                ApiClient.create(ApiService.class);
        apiService.updateDevice("Bearer " + AppHelper.getApiToken(attachedContext), editedVehicle.getId(), nameField.getText().toString(), odometerField.getText().toString(), selectedIcon)
                .enqueue(new ApiCallback<JsonObject>(attachedContext, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject responseObj = response.body();
                if (AppHelper.isStatusOk(responseObj, attachedContext) && AppHelper.hasField(responseObj, "message")) {
                    Toast.makeText(attachedContext, responseObj.get("message").getAsString(), Toast.LENGTH_SHORT).show();
                    editedVehicle.setDevice_icon_id(selectedIcon);
                }
            }

            @Override
            protected void onError(Throwable t) {
                String error = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject errorBody = response.body();
            }
        });
    }

    /**
     * Each icon row is built in response order, and that order fixes the row position used by the
     * tag, both drawable lists and iconIndexes.
     */
    public void loadIcons() {
        ApiService apiService =
                ApiClient.create(ApiService.class);
        apiService.getIcons("Bearer " + AppHelper.getApiToken(attachedContext))
                .enqueue(new ApiCallback<JsonObject>(attachedContext, true, false) {
            @Override
            protected void onResponse(Response<JsonObject> response) {
                JsonObject responseObj = response.body();
                log("responce = " + responseObj.toString());
                if (AppHelper.isStatusOk(responseObj, attachedContext) && AppHelper.hasField(responseObj, "icons")) {
                    JsonArray icons = responseObj.get("icons").getAsJsonArray();
                    for (int i = 0; i < icons.size(); i++) {
                        JsonObject object = icons.get(i).getAsJsonObject();
                        String icon = stripExtension(object.get("default").getAsString());
                        // If an id appears twice, the later row's position replaces the earlier
                        // one.
                        iconIndexes.put(object.get("id").getAsString(), i);
                        ImageView imgView = new ImageView(attachedContext);
                        // Fixed 80 by 80 pixels with weight 1, so the icons share the container's
                        // width.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(80, 80, 1.0f);
                        imgView.setLayoutParams(layoutParams);
                        imgView.setClickable(true);
                        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                        // The position tag is what IconClickListener reads back.
                        imgView.setTag(i);

                        imgView.setOnClickListener(new IconClickListener());

                        // Looks up the drawable by the stripped file name; the same base name,
                        // ending in "_selected", gives the highlighted variant.
                        int resourceId = AppHelper.getDrawableId(attachedContext,icon);
                        iconResources.add(resourceId);
                        selectedIconResources.add(getSelectedIconId(icon));
                        imgView.setImageResource(resourceId);

                        iconContainer.addView(imgView);
                    }
                }
                // The stored icon's row is found by its id in iconIndexes.
                if (iconIndexes.containsKey(String.valueOf(editedVehicle.getDevice_icon_id()))) {
                    highlightIcon(iconIndexes.get(String.valueOf(editedVehicle.getDevice_icon_id())));
                } else if (editedVehicle.getDevice_icon_id() == 0) {
                    selectedIcon = 1;
                    highlightIcon(0);
                }
            }

            @Override
            protected void onError(Throwable t) {
                String error = t.getMessage();
            }

            @Override
            protected void onErrorResponse(Response<JsonObject> response) {
                JsonObject errorBody = response.body();
            }
        });
    }
}
