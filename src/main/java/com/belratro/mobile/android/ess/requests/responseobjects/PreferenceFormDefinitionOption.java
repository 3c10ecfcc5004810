/*
 * Describes one selectable option inside a preference: its kind, the dimension it applies to, and,
 * depending on the kind, a composite dimension definition or a value set parsed from nested JSON.
 * toString gives the option's display label. The fixed kinds use a localized string, while
 * ValueSet and Composite use the name of their nested object. getEntityTypes maps the dimension
 * type to the entity types the option can match.
 */
package com.belratro.mobile.android.ess.requests.responseobjects;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.datamodel.CompositeDimensionDefinition;
import com.belratro.mobile.android.ess.utils.ESSApplication;
import com.belratro.mobile.android.ess.utils.Enums;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFormDefinitionOption {

    private UUID mID;
    private Enums.PreferenceFormDefinitionOptionType mOptionType;
    private Enums.PreferenceFormDefinitionDimensionType mDimensionType;
    private CompositeDimensionDefinition mCompositeDimensionDefinition;
    private ValueSet mValueSet;

    public PreferenceFormDefinitionOption(JSONObject jsonObject) throws JSONException {
        deserializeFromJson(jsonObject);
    }

    @Override
    public String toString() {
        // The ValueSet and Composite labels read the nested object. They depend on
        // deserializeFromJson having found a non-null ValueSet or Composite entry, because those
        // fields are null otherwise.
        switch (mOptionType){
            case Job:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_job_label);
            case Shift:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_shift_label);
            case Asset:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_asset_label);
            case Commodity:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_commodity_label);
            case Skill:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_skill_label);
            case Location:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_location_label);
            case OrganizationalUnit:
                return ESSApplication.getAppContext().getString(R.string.preference_form_editor_fragment_organizational_unit_label);
            case ValueSet:
                return mValueSet.getName();
            case Composite:
                return mCompositeDimensionDefinition.getDefinitionName();
            // Any option type not listed above shows as an empty string.
            default:
                return "";
        }
    }

    public UUID getID() {
        return mID;
    }

    public void setID(UUID ID) {
        this.mID = ID;
    }

    public CompositeDimensionDefinition getCompositeDimensionDefinition() {
        return mCompositeDimensionDefinition;
    }

    public void setCompositeDimensionDefinition(CompositeDimensionDefinition compositeDimensionDefinition) {
        this.mCompositeDimensionDefinition = compositeDimensionDefinition;
    }

    public ValueSet getValueSet() {
        return mValueSet;
    }

    public void setValueSet(ValueSet valueSet) {
        this.mValueSet = valueSet;
    }

    public Enums.PreferenceFormDefinitionOptionType getOptionType() {
        return mOptionType;
    }

    public void setOptionType(Enums.PreferenceFormDefinitionOptionType optionType) {
        this.mOptionType = optionType;
    }

    public Enums.PreferenceFormDefinitionDimensionType getDimensionType() {
        return mDimensionType;
    }

    public void setDimensionType(Enums.PreferenceFormDefinitionDimensionType dimensionType) {
        this.mDimensionType = dimensionType;
    }

    /**
     * Composite and ValueSet are optional: isNull is true for a missing key or a JSON null, and
     * the field then stays null. Type and DimensionType are required integers, mapped through the
     * Enums valueOf(int) overloads.
     */
    public void deserializeFromJson(JSONObject jsonObject) throws JSONException {
        this.mID = UUID.fromString(jsonObject.getString("ID"));
        if(!jsonObject.isNull("Composite"))
            this.mCompositeDimensionDefinition = new CompositeDimensionDefinition(jsonObject.getJSONObject("Composite"));
        if(!jsonObject.isNull("ValueSet"))
            this.mValueSet = new ValueSet(jsonObject.getJSONObject("ValueSet"));
        this.mOptionType = Enums.PreferenceFormDefinitionOptionType.valueOf(jsonObject.getInt("Type"));
        this.mDimensionType = Enums.PreferenceFormDefinitionDimensionType.valueOf(jsonObject.getInt("DimensionType"));
    }

    /**
     * Returns a new list on each call, so callers may change it freely. For example, Any gives
     * [Item, Group], Item gives [Item], Group gives [Group], and a dimension type not covered by
     * the switch gives an empty list.
     */
    public List<Enums.EntityType> getEntityTypes(){
        List<Enums.EntityType> entityTypes = new ArrayList<>();
        switch (this.mDimensionType){
            case Any:
                entityTypes.add(Enums.EntityType.Item);
                entityTypes.add(Enums.EntityType.Group);
                break;
            case Item:
                entityTypes.add(Enums.EntityType.Item);
                break;
            case Group:
                entityTypes.add(Enums.EntityType.Group);
                break;
        }
        return entityTypes;

    }
}
