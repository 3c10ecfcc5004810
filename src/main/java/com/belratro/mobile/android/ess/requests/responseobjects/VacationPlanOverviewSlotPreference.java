package com.belratro.mobile.android.ess.requests.responseobjects;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.vacationplanning.VacationPlanningPlanOverviewFragment;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the vacation plan overview list. The row shows only the name, while serialize() sends
 * only the ID and the order.
 */
public class VacationPlanOverviewSlotPreference implements VacationPlanningPlanOverviewFragment.VacationPlanningOverviewListItem{

    // Properties

    /**
     * The unique id of this vacation plan overview slot preference.
     */
    private UUID mID;

    /**
     * The name of this vacation plan overview slot preference.
     */
    private String mName;

    /**
     * The order of this vacation plan overview slot preference.
     */
    private int mOrder;

    // Creators

    public VacationPlanOverviewSlotPreference(){}

    /**
     * Creates a new vacation plan overview slot preference object from a json object.
     * @param json : The vacation plan overview slot preference in json format.
     */
    public VacationPlanOverviewSlotPreference(JSONObject json) throws JSONException{
        // Throws JSONException when Name or ID is missing, and IllegalArgumentException when ID is
        // not a valid UUID.
        deserializeFromJson(json);
    }

    // Getters - Setters

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getOrder() {
        return mOrder;
    }

    public void setOrder(int order) {
        this.mOrder = order;
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID id) {
        this.mID = id;
    }

    // Methods

    /**
     * @return The string representation of this view holder list item.
     */
    @Override
    public String toString(){
        return mName;
    }

    /**
     * Reads the props of the item from the provided JSONObject.
     *
     * @param jsonObject Where the serialized data should be read from.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException, NullPointerException, IllegalArgumentException {
        // Order is optional and becomes 0 when absent or not numeric. Name and ID are required, so
        // getString throws if either is missing.
        mOrder = jsonObject.optInt("Order");
        mName = jsonObject.getString("Name");
        mID = UUID.fromString(jsonObject.getString("ID"));
    }

    /**
     * @return The id and order of the vacation plan overview slot preference in json (serialized) format.
     */
    public JSONObject serialize(){
        JSONObject json = new JSONObject();

        try {
            // mID must be set first, or this throws NullPointerException. The name is never sent.
            // On a JSONException the partly filled object is still returned.
            json.put("ID", mID.toString());
            json.put("Order", mOrder);
        }catch (JSONException e){
            e.printStackTrace();
        }

        return json;
    }

    /**
     * The int value of this list item to distinguish it from others.
     * These values should start from 0 and go up to avoid conflicts with the default implementations of the listview.
     * @return The int value of this list item.
     */
    @Override
    public int getViewType() {
        // The view type is the RowType ordinal, so reordering that enum changes the value every
        // slot preference row reports.
        return VacationPlanningPlanOverviewFragment.RowType.SLOT_PREFERENCE.ordinal();
    }

    /**
     * Returns a view representation of this item for the list.
     *
     * @param inflater : The layout inflater used for inflating the requests layout.
     * @param convertView : The view to reuse, if any.
     * */
    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        if(convertView == null){
            // A recycled view is reused as is. A fresh one is inflated without a parent, and its
            // layout must contain the name text view below.
            convertView = inflater.inflate(R.layout.vacation_planning_plan_overview_slot_preference_row_layout, null);
        }

        TextView nameTextView = convertView.findViewById(R.id.vacation_planning_plan_overview_slot_preference_row_name_textView);
        nameTextView.setText(this.toString());

        return convertView;
    }
}
