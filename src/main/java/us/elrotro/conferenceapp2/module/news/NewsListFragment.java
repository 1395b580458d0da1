/*
 * Fragment that inflates the shared module layout and writes its "moduleName" argument into the
 * title view; it shows nothing else.
 */
package us.elrotro.conferenceapp2.module.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import us.elrotro.conferenceappdemo.R;

/**
 * The screen of the news module (type "social_feed"): the module's name.
 */
public class NewsListFragment extends Fragment {

    public static final String TAG = NewsListFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The creator must supply arguments holding "moduleName", or getArguments() on the
        // next line returns null and the call fails.
        View view = inflater.inflate(R.layout.navigation_module_layout, container, false);
        ((TextView) view.findViewById(R.id.module_title)).setText(getArguments().getString("moduleName"));
        return view;
    }
}
