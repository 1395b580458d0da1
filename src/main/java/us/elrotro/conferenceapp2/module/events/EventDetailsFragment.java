/*
 * Shows a fixed event-details title above the module id and event id it was opened with, reusing
 * the generic module layout.
 */
package us.elrotro.conferenceapp2.module.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.elrotro.conferenceappdemo.R;

/**
 * The details of one event: shows its module id and event id (args "moduleId", "event_id").
 */
public class EventDetailsFragment extends Fragment {

    public static final String TAG = EventDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_module_layout, container, false);
        // Arguments must be set before the view is created. A key missing from the Bundle is shown
        // as the text "null", because string concatenation prints null that way.
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.module_title)).setText(R.string.navigation_event_details);
        ((TextView) view.findViewById(R.id.module_text)).setText(
                "moduleId: " + args.getString("moduleId") + "\nevent_id: " + args.getString("event_id"));
        return view;
    }
}
