package gr.belbefen.android.utils.controls.filterseditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class represents a Filter for a multiple-choices spinner.
 */
@SuppressWarnings("rawtypes")
public class MultipleSelectionSpinnerFilter extends Filter {
	
	/**
	 * Positions index into mSpinnerItems. The list starts empty and is replaced by reference, not
	 * copied, by setSpinnerSelectedPosition.
	 */
	private List<Integer> mSelectedSpinnerPositions;
	
	private ArrayList<Object> mSpinnerItems;
	private OnFilterSpinnerItemsReceivedListener mFilterSpinnerItemsReceivedListener;
	private SpinnerDataSource mSpinnerDataSource;
	
	private OnFilterSpinnerItemsSelectedListener mFilterSpinnerItemsSelectedListener;
	/**
	 * Free-form key/value pairs kept for callers. The map starts empty and this class never reads
	 * it.
	 */
	private HashMap<String, String> mMiscParams;
	
	/**
	 * The items-received listener is not a constructor argument. Set it before calling
	 * requestSpinnerItems, or received and cached items reach no one.
	 */
	@SuppressWarnings("unchecked")
	public MultipleSelectionSpinnerFilter(String filter_name, OnFilterRemovedListener filter_removed_listener, 
			OnFilterSpinnerItemsSelectedListener filter_spinner_item_selected_listener, SpinnerDataSource spinner_data_source) {
		super(filter_name, filter_removed_listener);
		mSelectedSpinnerPositions = new ArrayList<Integer>();
		mSpinnerItems = new ArrayList<Object>();
		mMiscParams = new HashMap<String, String>();
		mFilterSpinnerItemsSelectedListener = filter_spinner_item_selected_listener;
		mSpinnerDataSource = spinner_data_source;
	}
	
	@Override
	public String toString() {
		return getFilterName();
	}
	
	/**
	 * Returns the live list, so callers' changes are seen by this filter.
	 */
	public List<Integer> getSpinnerSelectedPositions() {
		return mSelectedSpinnerPositions;
	}
	
	public void setSpinnerSelectedPosition(List<Integer> position) {
		mSelectedSpinnerPositions = position;
	}
	
	public void setOnFilterSpinnerItemsSelectedListener(OnFilterSpinnerItemsSelectedListener filter_spinner_item_selected_listener) {
		mFilterSpinnerItemsSelectedListener = filter_spinner_item_selected_listener;
	}
	
	public OnFilterSpinnerItemsSelectedListener getSpinnerFilterItemsSelectedListener() {
		return mFilterSpinnerItemsSelectedListener;
	}
	
	public void setOnFilterSpinnerItemsReceivedListener(OnFilterSpinnerItemsReceivedListener onFilterSpinnerItemsReceivedListener) {
		mFilterSpinnerItemsReceivedListener = onFilterSpinnerItemsReceivedListener;
	}
	
	@SuppressWarnings("unchecked")
	public void spinnerItemsReceived(ArrayList<Object> spinner_items) {		
		
		// Even a null or empty list replaces the cache, so a later requestSpinnerItems goes back
		// to the data source. The listener is told only about non-null lists.
		mSpinnerItems = spinner_items;
		
		if (mFilterSpinnerItemsReceivedListener != null && spinner_items != null) {
			mFilterSpinnerItemsReceivedListener.OnFilterSpinnerItemsReceived(spinner_items);
		}
		
	}
	
	/**
	 * Either delegates to the data source or replays the cached list to the listener without
	 * fetching again.
	 */
	public void requestSpinnerItems() {
		// Items are only requested from the data source while none are cached
		if (mSpinnerDataSource != null && (mSpinnerItems == null || mSpinnerItems.size() == 0)) {
			mSpinnerDataSource.requestSpinnerItems(this);
		} else {
			// This branch is also reached when there is no data source. An empty cache is then
			// delivered to the listener as an empty list.
			if (mFilterSpinnerItemsReceivedListener != null && mSpinnerItems != null) {
				mFilterSpinnerItemsReceivedListener.OnFilterSpinnerItemsReceived(mSpinnerItems);
			}
		}
		
	}
	
	public ArrayList<Object> getSpinnerItems() {
		return mSpinnerItems;
	}
	
	public HashMap<String, String> getParams() {
		return mMiscParams;
	}
	
	public void setParams(HashMap<String, String> params) {
		mMiscParams = params;
	}
	
	/**
	 * The {@link MultipleSelectionSpinnerFilter.OnFilterSpinnerItemsReceivedListener} interface for handling the retrieval of 
	 * the {@link MultipleSelectionSpinnerFilter.SpinnerDataSource}'s elements.
	 */
	public interface OnFilterSpinnerItemsReceivedListener {
		/**
		 * Method to be called when the spinner items are received. 
		 * Receives the list of spinner items as its parameter.
		 */
		public void OnFilterSpinnerItemsReceived(ArrayList<Object> items);
	}
	
	/**
	 * The {@link MultipleSelectionSpinnerFilter.OnFilterSpinnerItemsSelectedListener} interface for handling the selection of 
	 * spinner items.
	 */
	public interface OnFilterSpinnerItemsSelectedListener {
		/**
		 * Method to be called when spinner items are selected. 
		 * Receives the MultipleSelectionSpinnerFilter associated with the spinner
		 * and the selected items as its parameters.
		 */
		public void OnFilterSpinnerItemSelected(MultipleSelectionSpinnerFilter filter, ArrayList<Object> selectedItems);
	}
	
	/**
	 * This interface must be implemented by every data source that wants
	 * to populate a {@link MultipleSelectionSpinnerFilter}'s spinner.
	 */
	public interface SpinnerDataSource {
		/**
		 * Call back method to populate the {@link MultipleSelectionSpinnerFilter}'s spinner.
		 */
		@SuppressWarnings("unchecked")
		public void requestSpinnerItems(MultipleSelectionSpinnerFilter filter);
	}

}
