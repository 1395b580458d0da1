package us.elrotro.conferenceapp2.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import us.elrotro.conferenceappdemo.R;

/**
 * The screen of a module type without a screen of its own: the module's name, then the params it
 * was opened with, one "name: value" per line, sorted by name.
 */
public class ModuleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_module_layout, container, false);
        Bundle args = getArguments();

        ((TextView) view.findViewById(R.id.module_title)).setText(args.getString("moduleName"));

        List<String> names = new ArrayList<String>(args.keySet());
        names.remove("moduleName");
        names.remove("moduleId");
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(name).append(": ").append(args.getString(name));
        }
        ((TextView) view.findViewById(R.id.module_text)).setText(text);
        return view;
    }
}
