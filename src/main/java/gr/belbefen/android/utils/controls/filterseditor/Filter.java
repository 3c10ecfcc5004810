package gr.belbefen.android.utils.controls.filterseditor;

/**
 * This class represents a plain Filter.
 * To be extended by all other filters.
 */
public class Filter {
	
	private String mFilterName;
	private OnFilterRemovedListener mFilterRemovedListener; 
	
	/**
	 * Both arguments are stored as given and either may be null. This class never calls the
	 * removal listener itself.
	 */
	public Filter(String filter_name, OnFilterRemovedListener filter_removed_listener) {
		mFilterName = filter_name;
		mFilterRemovedListener = filter_removed_listener;
	}
	
	/**
	 * Subclasses return this from toString(), so it is the filter's display text wherever
	 * toString() is used.
	 */
	public String getFilterName() {
		return mFilterName;
	}
	
	public OnFilterRemovedListener getFilterRemovedListener() {
		return mFilterRemovedListener;
	}
	
	/**
	 * The {@link Filter.OnFilterRemovedListener} interface for handling the removal of 
	 * a filter.
	 */
	public interface OnFilterRemovedListener {
		/**
		 * Method to be called when a filter is removed.
		 * Receives a {@link Filter} reference as its parameter, which is the Filter 
		 * that is requested to be removed.
		 */
		public void OnFilterRemoved(Filter filter);
	}
	
}
