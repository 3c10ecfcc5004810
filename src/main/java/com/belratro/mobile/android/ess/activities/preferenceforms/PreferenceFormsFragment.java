/*
 * Lists the employee's preference forms and lets the user open one or add a new one. onViewCreated
 * wires up the pull-to-refresh gesture, item taps that open PreferenceFormEditorFragment with the
 * chosen form and its edit flag, and a floating button that pushes AddPreferenceFormFragment; it
 * then starts the first load. Every reload, whether from the gesture, an editor change, an
 * add-flow change or the first load, goes through triggerPullToRefresh, whose isRefreshing flag
 * lets it start only one request at a time. loadMoreDataForGridView refills mListItems in place,
 * and the adapter holds that same list. The resume callbacks cast the host to
 * CalendarListActivity.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentFragment;
import com.belratro.mobile.android.ess.activities.calendarlist.CalendarListActivity;
import com.belratro.mobile.android.ess.preferences.ESSPreferences;
import com.belratro.mobile.android.ess.requests.HTTPResponseHandler;
import com.belratro.mobile.android.ess.requests.JSONResponseHelper;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceForm;
import com.belratro.mobile.android.ess.requests.responseobjects.PreferenceFormStub;
import com.belratro.mobile.android.ess.utils.ESSApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PreferenceFormsFragment extends ESSParentFragment {

    public static final String NAME = "PREFERENCE_FORMS_FRAGMENT";
    private List<PreferenceFormStub> mListItems = new ArrayList<>();
    private CustomListAdapter mListViewAdapter;
    private ListView mListView;
    private FloatingActionButton mAddFloatingButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set true when triggerPullToRefresh starts a request, and set false in both the success and
     * the failure callback.
     */
    private boolean isRefreshing = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Shows the side-menu toolbar and enables the menu, undoing the back-button state that
     * AddPreferenceFormFragment sets.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_forms_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
    }

    /**
     * Repeats onResume's toolbar setup so both resume paths leave the same state.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((CalendarListActivity) getActivity()).setToolbarTitle(getString(R.string.preference_forms_fragment_title));
        ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
        ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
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
        View fragmentView = layoutInflater.inflate(R.layout.preference_forms_fragment_layout, viewGroup, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) fragmentView.findViewById(R.id.preference_forms_fragment_layout_swipe_refresh_layout);
        mListView = (ListView) fragmentView.findViewById(R.id.preference_forms_fragment_layout_list_view);
        mAddFloatingButton = (FloatingActionButton) fragmentView.findViewById(R.id.preference_forms_fragment_layout_add_button);

        // The refresh spinner cycles through these four colors.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.belratro_blue,
                android.R.color.holo_green_light,
                R.color.belratro_orange,
                android.R.color.holo_red_light);

        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setEmptyView(view.findViewById(R.id.preference_forms_fragment_layout_list_view_empty_view));

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                triggerPullToRefresh();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row position indexes mListItems directly; the adapter's getItem is not used.
                PreferenceForm preferenceForm = mListItems.get(position).getPreferenceForm();

                PreferenceFormEditorFragment preferenceFormEditorFragment = new PreferenceFormEditorFragment();
                preferenceFormEditorFragment.setPreferenceFormChangedListener(new PreferenceFormEditorFragment.PreferenceFormChangedListener() {
                    @Override
                    public void onPreferenceFormChange() {
                        triggerPullToRefresh();
                    }
                });
                Bundle args = new Bundle();
                args.putParcelable("preferenceForm", preferenceForm);
                // The stub's edit permission goes to the editor together with the form itself.
                args.putBoolean("canEdit", mListItems.get(position).getCanEdit());
                preferenceFormEditorFragment.setArguments(args);

                // Unlike the add flow, this push uses no custom animations.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.calendar_list_activity_root_layout, preferenceFormEditorFragment, "PREFERENCE_FORM_EDITOR_FRAGMENT")
                        .addToBackStack("PREFERENCE_FORM_EDITOR_FRAGMENT")
                        .commit();
            }
        });

        mListViewAdapter = new CustomListAdapter(getActivity(), mListItems);
        mListView.setAdapter(mListViewAdapter);

        mAddFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddPreferenceFormFragment addPreferenceFormFragment = new AddPreferenceFormFragment();
                addPreferenceFormFragment.setPreferenceFormChangedListener(
                        new AddPreferenceFormFragment.PreferenceFormChangedListener() {
                            // The add flow is layered on with add(), so this fragment stays
                            // resumed underneath and the pop does not run its onResume again. The
                            // toolbar and side menu are therefore restored here before reloading.
                            @Override
                            public void onPreferenceFormChange() {
                                ((CalendarListActivity) getActivity()).setToolbarTitle(
                                        getString(R.string.preference_forms_fragment_title));
                                ((CalendarListActivity) getActivity()).setActionBarWithSideMenuAndMessagesButton();
                                ((CalendarListActivity) getActivity()).setSideMenuEnabled(true);
                                triggerPullToRefresh();
                            }
                        });
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                // Enter and pop-enter slide up; exit and pop-exit slide down.
                fragmentTransaction.setCustomAnimations(R.anim.slide_up_animation,
                        R.anim.slide_down_animation,
                        R.anim.slide_up_animation,
                        R.anim.slide_down_animation);
                fragmentTransaction.add(R.id.calendar_list_activity_root_layout,
                        addPreferenceFormFragment,
                        AddPreferenceFormFragment.NAME)
                    .addToBackStack(AddPreferenceFormFragment.NAME)
                    .commit();
            }
        });

        // First load, routed through the same guard as a user pull.
        triggerPullToRefresh();
    }

    /**
     * Posted to the refresh layout's queue so it runs on the main thread after the current pass,
     * which includes the first call from onViewCreated. If a load is already running, the spinner
     * that a pull just showed is turned off and no second request is sent; for example, a pull
     * during the first load starts nothing new.
     */
    private void triggerPullToRefresh() {
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                if (!isRefreshing) {
                    isRefreshing = true;
                    loadMoreDataForGridView(0);
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Requests the forms for the stored employee ID and replaces the whole list. The argument is
     * not passed to the request, so every load fetches the full set.
     */
    private void loadMoreDataForGridView(long startLoadingFromFormDefinitionID) {
        ESSApplication.getHTTPRequestsHandler().getEmployeePreferenceForms(
                ESSPreferences.EmployeeID(),
                new HTTPResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        List<PreferenceFormStub> preferenceForms
                                = JSONResponseHelper.processGetEmployeePreferenceFormsResponse(response);

                        // The response can arrive after the fragment has been detached. In that
                        // case, or on a null parse result, the list is left as it is; the flags
                        // are cleared either way so the next pull can start a load.
                        if (preferenceForms != null && isAdded()) {
                            if (mListItems == null) {
                                mListItems = new ArrayList<>();
                            }

                            // The list is changed in place so the adapter's reference to it stays
                            // valid.
                            mListItems.clear();
                            mListItems.addAll(preferenceForms);
                            mListViewAdapter.notifyDataSetChanged();
                        }

                        // Both the flag and the spinner are reset on every response, so later
                        // reloads are not blocked.
                        isRefreshing = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure() {
                        // On failure the rows already shown are kept, and only the loading state
                        // is cleared.
                        isRefreshing = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Binds each stub's form: the definition name becomes the title and the period text becomes
     * the subtitle.
     */
    class CustomListAdapter extends BaseAdapter {

        private List<PreferenceFormStub> mItems = new ArrayList<>();
        private Context mContext;

        public CustomListAdapter(Context context, List<PreferenceFormStub> listItems) {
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
            // A recycled row is reused as is, and only its two texts are rebound.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.preference_forms_fragment_list_view_item_layout, parent, false);
            }

            TextView titleTextView = (TextView) convertView.findViewById(R.id.preference_forms_fragment_list_view_item_layout_title_text_view);
            titleTextView.setText(mItems.get(position).getPreferenceForm().getDefinitionName());

            ((TextView) convertView.findViewById(R.id.preference_forms_fragment_list_view_item_layout_subtitle_text_view))
                    .setText(mItems.get(position).getPreferenceForm().toPeriodString());

            return convertView;
        }
    }
}
