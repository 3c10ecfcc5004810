package gr.belbefen.android.utils.controls.filterseditor;

/**
 * This class represent a Filter for text.
 */
public class TextFilter extends Filter {
	private OnTextChangedListener mTextChangedListener;
	private String mText;
	
	/**
	 * There is no setter for the text-changed listener, so it can only be supplied here.
	 */
	public TextFilter(String filter_name, OnFilterRemovedListener filter_removed_listener, OnTextChangedListener textChangedListener) {
		super(filter_name, filter_removed_listener);
		mTextChangedListener = textChangedListener;
	}
	
	@Override
	public String toString() {
		return getFilterName();
	}
	
	/**
	 * Only stores the text, which is null until first set. The text-changed listener is not
	 * called, so callers notify it themselves.
	 */
	public void setTextString(String text) {
		mText = text;
	}
	
	public String getTextString() {
		return mText;
	}
	
	public OnTextChangedListener getTextChangedListener() {
		return mTextChangedListener;
	}
	
	/**
	 * This interface is used to be notified when a {@link TextFilter}'s text is changed.
	 */
	public interface OnTextChangedListener {
		/**
		 * Method to be called when a {@link TextFilter}'s text is changed. 
		 * The {@link OnTextChangedListener} passes the {@link TextFilter}'s 
		 * text as a parameter.
		 */
		public void OnTextChanged(String text);
	}
}
