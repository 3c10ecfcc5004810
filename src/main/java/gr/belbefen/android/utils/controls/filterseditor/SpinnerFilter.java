package gr.belbefen.android.utils.controls.filterseditor;

import java.util.ArrayList;

/**
 * This class represents a Filter for a spinner.
 */
@SuppressWarnings("rawtypes")
public class SpinnerFilter extends Filter {
	
	/**
	 * Single selected position, null until set. It is not checked against the size of
	 * mSpinnerItems.
	 */
	private Integer mSelectedSpinnerPosition;
	
	private ArrayList<Object> mSpinnerItems;
	private OnFilterSpinnerItemsReceivedListener mFilterSpinnerItemsReceivedListener;
	private SpinnerDataSource mSpinnerDataSource;
	
	private OnFilterSpinnerItemSelectedListener mFilterSpinnerItemSelectedListener;
	
	/**
	 * The items-received listener is set separately. Without it, items passed to
	 * spinnerItemsReceived are only stored.
	 */
	@SuppressWarnings("unchecked")
	public SpinnerFilter(String filter_name, OnFilterRemovedListener filter_removed_listener, 
			OnFilterSpinnerItemSelectedListener filter_spinner_item_selected_listener, SpinnerDataSource spinner_data_source) {
		super(filter_name, filter_removed_listener);
		mSpinnerItems = new ArrayList<Object>();
		mFilterSpinnerItemSelectedListener = filter_spinner_item_selected_listener;
		mSpinnerDataSource = spinner_data_source;
	}
	
	@Override
	public String toString() {
		return getFilterName();
	}
	
	public Integer getSpinnerSelectedPosition() {
		return mSelectedSpinnerPosition;
	}
	
	public void setSpinnerSelectedPosition(Integer position) {
		mSelectedSpinnerPosition = position;
	}
	
	public void setOnFilterSpinnerItemSelectedListener(OnFilterSpinnerItemSelectedListener filter_spinner_item_selected_listener) {
		mFilterSpinnerItemSelectedListener = filter_spinner_item_selected_listener;
	}
	
	public OnFilterSpinnerItemSelectedListener getSpinnerFilterItemSelectedListener() {
		return mFilterSpinnerItemSelectedListener;
	}
	
	public void setOnFilterSpinnerItemsReceivedListener(OnFilterSpinnerItemsReceivedListener onFilterSpinnerItemsReceivedListener) {
		mFilterSpinnerItemsReceivedListener = onFilterSpinnerItemsReceivedListener;
	}
	
	@SuppressWarnings("unchecked")
	public void spinnerItemsReceived(ArrayList<Object> spinner_items) {		
		
		// Even a null list replaces the stored items. The listener is told only about non-null
		// lists.
		mSpinnerItems = spinner_items;
		
		if (mFilterSpinnerItemsReceivedListener != null && spinner_items != null) {
			mFilterSpinnerItemsReceivedListener.OnFilterSpinnerItemsReceived(spinner_items);
		}
		
	}
	
	/**
	 * Always asks the data source, even when items are already stored. Without a data source
	 * nothing happens and no listener is called.
	 */
	public void requestSpinnerItems() {
		if (mSpinnerDataSource != null) {
			mSpinnerDataSource.requestSpinnerItems(this);
		}
		
	}
	
	/**
	 * Returns the stored list itself, which starts empty. It is null after
	 * spinnerItemsReceived(null).
	 */
	public ArrayList<Object> getSpinnerItems() {
		return mSpinnerItems;
	}
	
	/**
	 * This interface is used to handle the change of a {@link SpinnerFilter}'s spinner selected item.
	 */
	public interface OnFilterSpinnerItemSelectedListener {
		/**
		 * Method to be called when a spinner item is selected. 
		 * Receives the selected item as its parameter.
		 */
		public void OnFilterSpinnerItemSelected(Object selectedItem);
	}
	
	/**
	 * The {@link SpinnerFilter.OnFilterSpinnerItemsReceivedListener} interface for handling the retrieval of 
	 * the {@link SpinnerFilter.SpinnerDataSource}'s elements.
	 */
	public interface OnFilterSpinnerItemsReceivedListener {
		/**
		 * Method to be called when the spinner items are received. 
		 * Receives the list of spinner items as its parameter.
		 */
		public void OnFilterSpinnerItemsReceived(ArrayList<Object> items);
	}
	
	/**
	 * This interface must be implemented by every data source that wants
	 * to populate a {@link SpinnerFilter}'s spinner.
	 */
	public interface SpinnerDataSource {
		/**
		 * Call back method to populate the {@link SpinnerFilter}'s spinner.
		 */
		@SuppressWarnings("unchecked")
		public void requestSpinnerItems(SpinnerFilter filter);
	}

}
