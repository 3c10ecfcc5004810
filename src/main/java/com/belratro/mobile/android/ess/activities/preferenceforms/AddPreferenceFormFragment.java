/*
 * Shows the preference form definitions fetched from the server and opens an editor for the one
 * the user taps. onViewCreated wires up the empty view, the tap handler and the adapter, then
 * starts the first fetch. getPreferenceFormDefinitions refills mListItems in place; the adapter
 * holds that same list object, so notifyDataSetChanged is enough to redraw. A tap passes the
 * chosen definition to a new PreferenceFormEditorFragment and pushes it onto the back stack. When
 * the editor reports a change, this fragment either notifies its own listener and pops two
 * back-stack entries, or fetches again. The resume callbacks cast the host to
 * CalendarListActivity, so only that activity can host it.
 */
package com.belratro.mobile.android.ess.activities.preferenceforms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormDefinition;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddPreferenceFormFragment extends ESSParentFragment {

    /**
     * PreferenceFormsFragment uses this as both the transaction tag and the back-stack name when
     * it adds this fragment.
     */
    public static final String NAME = "ADD_PREFERENCE_FORM_FRAGMENT";
    private ListView mListView;
    /**
     * The adapter holds this exact list object, so after the adapter is built the list must only
     * be changed in place, never reassigned.
     */
    private List<PreferenceFormDefinition> mListItems = new ArrayList<>();
    private CustomListAdapter mListViewAdapter;
    /**
     * Optional. When it is null, a change made in the editor makes this fragment refetch its own
     * list instead of closing.
     */
    private PreferenceFormChangedListener mPreferenceFormChangedListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sets a back button in the toolbar and disables the side menu; PreferenceFormsFragment sets
     * these back when it is in front again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.add_preference_form_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }

    /**
     * Applies the same toolbar state as onResume, so both paths leave the bar in the same shape.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.add_preference_form_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithBackButtonAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View fragmentView = layoutInflater.inflate(R.layout.add_preference_form_fragment_layout, viewGroup, false);

        mListView = (ListView) fragmentView.findViewById(R.id.add_preference_form_fragment_layout_list_view);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The empty view is shown whenever mListItems is empty, which includes the time before the
        // first response arrives.
        mListView.setEmptyView(view.findViewById(R.id.add_preference_form_fragment_layout_list_view_empty_view));

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // List rows map one-to-one onto mListItems, so the position is used directly as an
                // index instead of going through the adapter's getItem.
                PreferenceFormDefinition selectedPreferenceFormDefinition = mListItems.get(
                        position);

                PreferenceFormEditorFragment preferenceFormEditorFragment = new PreferenceFormEditorFragment();
                preferenceFormEditorFragment.setPreferenceFormChangedListener(
                        new PreferenceFormEditorFragment.PreferenceFormChangedListener() {
                    @Override
                    public void onPreferenceFormChange() {
                        // Each popBackStack call removes one entry. When this fragment was pushed
                        // from PreferenceFormsFragment, the stack ends [...,
                        // ADD_PREFERENCE_FORM_FRAGMENT, PREFERENCE_FORM_EDITOR_FRAGMENT], and two
                        // pops return the user to the forms list that the listener is refreshing.
                        if (mPreferenceFormChangedListener != null) {
                            mPreferenceFormChangedListener.onPreferenceFormChange();
                            getActivity().getSupportFragmentManager().popBackStack();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            // Without a caller to notify, this fragment stays open and reloads its
                            // definitions.
                            getPreferenceFormDefinitions();
                        }
                    }
                });
                Bundle args = new Bundle();
                // A new form starts from a definition under this key, whereas
                // PreferenceFormsFragment opens an existing form under "preferenceForm".
                args.putParcelable("preferenceFormDefinition", selectedPreferenceFormDefinition);
                preferenceFormEditorFragment.setArguments(args);

                FragmentTransaction fragmentTransaction = getActivity()
                        .getSupportFragmentManager().beginTransaction();
                // The four animations are enter, exit, pop-enter and pop-exit: the editor slides
                // in from the right, and on back it slides out to the right.
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.slide_out_right);
                // add rather than replace keeps this fragment alive underneath, so going back
                // shows it again without rebuilding it.
                fragmentTransaction.add(R.id.calendar_list_activity_root_layout,
                        preferenceFormEditorFragment,
                        "PREFERENCE_FORM_EDITOR_FRAGMENT");
                fragmentTransaction.addToBackStack("PREFERENCE_FORM_EDITOR_FRAGMENT");
                fragmentTransaction.commit();
            }
        });

        // A fresh list is created before the adapter so that the fragment and the adapter share
        // one object from here on.
        mListItems = new ArrayList<>();
        mListViewAdapter = new CustomListAdapter(getActivity(), mListItems);
        mListView.setAdapter(mListViewAdapter);

        getPreferenceFormDefinitions();
    }

    /**
     * Shows the progress dialog and requests the definitions. The list is replaced only when the
     * response parses to a non-null list.
     */
    private void getPreferenceFormDefinitions() {
        ((ESSParentActivity) getActivity()).showProgressDialog();
        ESSApplication.getHTTPRequestsHandler().getPreferenceFormDefinitions(
                new HTTPResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                List<PreferenceFormDefinition> preferenceFormDefinitions
                        = JSONResponseHelper.processGetPreferenceFormDefinitionsResponse(response);
                if (preferenceFormDefinitions != null) {
                    // Clearing and refilling, instead of assigning a new list, keeps the adapter's
                    // reference valid.
                    mListItems.clear();
                    mListItems.addAll(preferenceFormDefinitions);
                    mListViewAdapter.notifyDataSetChanged();
                    ((ESSParentActivity) getActivity()).hideProgressDialog();
                }
            }
        });
    }

    /**
     * Must be set before the fragment is shown for an editor change to reach the caller; see the
     * tap handler.
     */
    public void setPreferenceFormChangedListener(PreferenceFormChangedListener preferenceFormChangedListener) {
        mPreferenceFormChangedListener = preferenceFormChangedListener;
    }

    /**
     * Draws rows straight from the shared list it is given. Taps never call getItem or getItemId,
     * so their placeholder returns do not matter.
     */
    class CustomListAdapter extends BaseAdapter {

        private List<PreferenceFormDefinition> mItems = new ArrayList<>();
        private Context mContext;

        public CustomListAdapter(Context context, List<PreferenceFormDefinition> listItems) {
            mContext = context;
            mItems = listItems;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, and only its texts are rebound below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)
                        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(
                        R.layout.preference_forms_fragment_list_view_item_layout,
                        parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(
                    R.id.preference_forms_fragment_list_view_item_layout_title_text_view);
            titleTextView.setText(mItems.get(position).getName());
            // A TextView only runs marquee scrolling while it is selected, so each row selects its
            // title and subtitle.
            titleTextView.setSelected(true);

            TextView subtitleTextView = (TextView)
                    convertView.findViewById(
                            R.id.preference_forms_fragment_list_view_item_layout_subtitle_text_view);
            subtitleTextView.setText(mItems.get(position).toPeriodString());
            subtitleTextView.setSelected(true);

            return convertView;
        }
    }

    /**
     * Fired by the editor path once a new form has been saved, so the opener can refresh.
     */
    public interface PreferenceFormChangedListener {
        public void onPreferenceFormChange();
    }
}
