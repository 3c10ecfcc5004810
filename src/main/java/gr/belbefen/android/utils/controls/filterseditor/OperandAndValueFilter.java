package gr.belbefen.android.utils.controls.filterseditor;

import java.util.ArrayList;

/**
 * Filter holding an operand, chosen by its position in the operand spinner items, and an integer
 * value. Both are null until set.
 */
public class OperandAndValueFilter extends Filter {
	
	private Integer mSelectedValue;
	private Integer mOperandPosition;
	private ArrayList<GenericSpinnerItem> mOperandSpinnerItems;
	
	private OnOperandAndValueChangedListener mOperandAndValueChangedListener;
	private OperandSpinnerDataSource mOperandSpinnerDataSource;
	private OnOperandSpinnerItemsReceivedListener mOperandSpinnerItemsReceivedListener;
	
	/**
	 * The items-received listener is set separately. Without it, items passed to
	 * operandSpinnerItemsReceived are only stored.
	 */
	public OperandAndValueFilter(String filter_name, OnFilterRemovedListener filter_removed_listener,
			OnOperandAndValueChangedListener onOperandAndValueChangedListener, OperandSpinnerDataSource operandSpinnerDataSource) {
		super(filter_name, filter_removed_listener);
		mOperandSpinnerItems = new ArrayList<GenericSpinnerItem>();
		mOperandAndValueChangedListener = onOperandAndValueChangedListener;
		mOperandSpinnerDataSource = operandSpinnerDataSource;
	}
	
	@Override
	public String toString() {
		return getFilterName();
	}
	
	/**
	 * Both setters only store. The operand-and-value listener is not called here, so callers
	 * notify it themselves.
	 */
	public void setOperandPosition(Integer position) {
		mOperandPosition = position;
	}
	
	public Integer getOperandPosition() {
		return mOperandPosition;
	}
	
	public void setValue(Integer value) {
		mSelectedValue = value;
	}
	
	public Integer getValue() {
		return mSelectedValue;
	}
	
	public void setOnOperandAndValueChangedListener(OnOperandAndValueChangedListener onOperandAndValueChangedListener) {
		mOperandAndValueChangedListener = onOperandAndValueChangedListener;
	}
	
	public OnOperandAndValueChangedListener getOperandAndValueChangedListener() {
		return mOperandAndValueChangedListener;
	}
	
	public void setOnOperandSpinnerItemsReceivedListener(OnOperandSpinnerItemsReceivedListener onOperandSpinnerItemsReceivedListener) {
		mOperandSpinnerItemsReceivedListener = onOperandSpinnerItemsReceivedListener;
	}
	
	/**
	 * Stores the list even when null, after which getOperandSpinnerItems returns null. The
	 * listener is called only for non-null lists.
	 */
	public void operandSpinnerItemsReceived(ArrayList<GenericSpinnerItem> operand_spinner_items) {		
		
		mOperandSpinnerItems = operand_spinner_items;
		
		if (mOperandSpinnerItemsReceivedListener != null && operand_spinner_items != null) {
			mOperandSpinnerItemsReceivedListener.OnOperandSpinnerItemsReceived(operand_spinner_items);
		}
		
	}
	
	/**
	 * Asks the data source every time and never reuses stored items. When there is no data source,
	 * nothing happens.
	 */
	public void requestOperandSpinnerItems() {
		if (mOperandSpinnerDataSource != null) {
			mOperandSpinnerDataSource.requestOperandSpinnerItems(this);
		}
		
	}
	
	public ArrayList<GenericSpinnerItem> getOperandSpinnerItems() {
		return mOperandSpinnerItems;
	}
	
	/**
	 * The {@link OperandAndValueFilter.OnOperandAndValueChangedListener} interface for handling the change of an 
	 * {@link OperandAndValueFilter}'s operand and value.
	 */
	public interface OnOperandAndValueChangedListener {
		/**
		 * Method to be called when the operand or value of an {@link OperandAndValueFilter} changes. 
		 * Receives the operand position and the value as its parameters.
		 */
		public void OnOperandAndValueChanged(Integer operandPosition, Integer value);
	}
	
	public interface OperandSpinnerDataSource {
		/**
		 * Call back method to populate the {@link OperandAndValueFilter}'s operand spinner.
		 */
		public void requestOperandSpinnerItems(OperandAndValueFilter filter);
	}
	
	/**
	 * The {@link OperandAndValueFilter.OnOperandSpinnerItemsReceivedListener} interface for handling the retrieval of 
	 * the {@link OperandAndValueFilter.OperandSpinnerDataSource}'s elements.
	 */
	public interface OnOperandSpinnerItemsReceivedListener {
		/**
		 * Method to be called when the operand spinner items are received. 
		 * Receives the list of operand spinner items as its parameter.
		 */
		public void OnOperandSpinnerItemsReceived(ArrayList<GenericSpinnerItem> items);
	}

}
