/*
 * Spinner adapter that writes each entry's toString() text into a custom list-item layout, reusing
 * convertView when the spinner supplies one. When centeredSelectedItem is set, the collapsed view
 * uses that layout with centered text on a transparent background. Otherwise it uses
 * ArrayAdapter's default view, built from the constructor's resource. The drop-down list always
 * uses the custom layout and leaves the text gravity unchanged.
 */
package gr.belbefen.android.utils.controls.filterseditor;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gr.belbefen.android.utils.R;

import java.util.List;

public class CustomSpinnerAdapter<T> extends ArrayAdapter<T> {
	
	private Activity context;
	private boolean centeredSelectedItem;
	
	/**
	 * Holds the same list that was handed to the superclass, so a position indexes it exactly as
	 * it indexes the adapter.
	 */
	List<T> data =null;

	public CustomSpinnerAdapter(Activity context, int resource, List<T> datalist, boolean centeredSelectedItem) {
		super(context, resource, datalist);
		this.context = context;
		this.data = datalist;
		this.centeredSelectedItem = centeredSelectedItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (this.centeredSelectedItem) {
			View spinnerEntry = convertView;
			if (spinnerEntry==null){
				LayoutInflater inflater = context.getLayoutInflater();
				spinnerEntry = inflater.inflate(R.layout.custom_spinner_list_item_layout,parent,false);
			}
			
	        // For a null entry the view is returned without setting its title text.
	        if (data.get(position) != null) {
	        	TextView title = (TextView) spinnerEntry.findViewById(R.id.custom_spinner_list_item_title);
	        	title.setGravity(Gravity.CENTER);
	        	spinnerEntry.setBackgroundColor(Color.TRANSPARENT);
	        	title.setText(data.get(position).toString());	        	
	        }
	        
	        return spinnerEntry;
	    } else {
	    	// Falls back to ArrayAdapter, which inflates the resource passed to the constructor.
	    	return super.getView(position, convertView, parent);
	    }
	    
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		View spinnerEntry = convertView;
		if (spinnerEntry==null){
			LayoutInflater inflater = context.getLayoutInflater();
			spinnerEntry = inflater.inflate(R.layout.custom_spinner_list_item_layout,parent,false);
		}
		
        if (data.get(position) != null) {
        	TextView title = (TextView) spinnerEntry.findViewById(R.id.custom_spinner_list_item_title);
        	title.setText(data.get(position).toString());	        	
        }
        
        return spinnerEntry;
	}
}
