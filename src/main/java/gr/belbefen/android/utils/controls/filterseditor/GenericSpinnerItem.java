/*
 * Pairs a display name with an id; toString returns only the name, which is what spinner adapters
 * show.
 */
package gr.belbefen.android.utils.controls.filterseditor;

public class GenericSpinnerItem{
	
	private String mName;
	private String mItemID;
	
	public GenericSpinnerItem(String name, String id) {
		mName = name;
		mItemID = id;
	}
	
	@Override
	public String toString() {
		return mName;
	}
	
	public String getItemName() {
		return mName;
	}
	
	public String getItemID() {
		return mItemID;
	}

}
