/*
 * Lists recent stored messages in a dialog that hangs from the top of the screen. onCreateView
 * loads up to MESSAGES_LIST_SIZE messages from the database into a final list. It binds that list
 * through an inline ArrayAdapter and hands the tapped element to the listener. onStart then places
 * and sizes the window. The listener is a plain field that is not saved with the fragment, so a
 * recreated dialog only closes on tap until the caller sets the listener again.
 */
package com.belratro.mobile.android.ess.activities.messages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belratro.mobile.android.ess.R;
import com.belratro.mobile.android.ess.activities.ESSParentActivity;
import com.belratro.mobile.android.ess.datamodel.ESSDatabaseManager;
import com.belratro.mobile.android.ess.datamodel.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drops down below the action bar with the latest stored messages. Tapping one hands it to the
 * listener and closes the list.
 */
public class MessagesListDialogFragment extends DialogFragment {

    /**
     * Upper bound on the rows read. Which messages make up the 20 depends on the ordering of
     * getFirstMessages.
     */
    private static final int MESSAGES_LIST_SIZE = 20;

    /**
     * When null, tapping a row only closes the list.
     */
    private OnMessageFromMessageListClickedListener mMessageFromMessageListClickedListener;

    public interface OnMessageFromMessageListClickedListener {
        void OnMessageFromMessageListClicked(Message message);
    }

    public void setOnMessageFromMessageListClickedListener(OnMessageFromMessageListClickedListener listener) {
        this.mMessageFromMessageListClickedListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.messages_list_dialog_fragment_layout, container, false);
        ListView messagesListView = (ListView) view.findViewById(R.id.messages_list_dialog_fragment_list_view);
        messagesListView.setEmptyView(view.findViewById(R.id.messages_list_dialog_fragment_empty_view));

        // Read on every show, so messages stored since the last one are listed.
        final List<Message> messages = new ArrayList<>();
        // On a database error or a null result the list stays empty and the empty view shows.
        try {
            List<Message> storedMessages = ESSDatabaseManager.getInstance().getFirstMessages(MESSAGES_LIST_SIZE);
            if (storedMessages != null) messages.addAll(storedMessages);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Resource id 0 is passed because getView inflates every row itself, so the adapter's
        // default row view is never used.
        messagesListView.setAdapter(new ArrayAdapter<Message>(getActivity(), 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every field and all three typefaces are set below for each
                // row. Otherwise a previous message's text or boldness would carry over.
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.messages_inbox_list_item_layout, parent, false);

                Message message = getItem(position);
                TextView hourTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_hour_text_view);
                TextView titleTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_title_text_view);
                TextView subTitleTextView = (TextView) convertView.findViewById(R.id.messages_inbox_list_item_subtitle_text_view);

                hourTextView.setText(message.timeToString());
                titleTextView.setText(message.getSenderName());
                // An empty subject shows a "no subject" label.
                subTitleTextView.setText(message.getSubject().length() == 0 ?
                        getString(R.string.messages_inbox_fragment_no_subject_label) : message.getSubject());

                // Unread messages are bold.
                int typefaceStyle = message.isUnread() ? Typeface.BOLD : Typeface.NORMAL;
                hourTextView.setTypeface(null, typefaceStyle);
                titleTextView.setTypeface(null, typefaceStyle);
                subTitleTextView.setTypeface(null, typefaceStyle);

                return convertView;
            }
        });

        messagesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same final list backs the adapter, so position selects the row that was
                // tapped. The dialog closes before the listener runs.
                dismiss();
                if (mMessageFromMessageListClickedListener != null)
                    mMessageFromMessageListClickedListener.OnMessageFromMessageListClicked(messages.get(position));
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Full width, right below the action bar.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Gravity.TOP makes y an offset from the top edge, so the dialog starts exactly one
        // action-bar height down.
        params.gravity = Gravity.TOP;
        params.y = ((ESSParentActivity) getActivity()).getActionBarHeight();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }
}
