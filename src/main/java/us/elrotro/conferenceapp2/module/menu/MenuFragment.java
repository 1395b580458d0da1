package us.elrotro.conferenceapp2.module.menu;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.database.Database;
import us.elrotro.conferenceapp2.module.ModuleManager;
import us.elrotro.conferenceapp2.mother.MotherActivity;
import us.elrotro.conferenceapp2.network.ServerManager;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.R;

/**
 * The left drawer: the conference's image over the list of menu rows. A tap opens the row's
 * module; the row of the module on screen is marked. Refreshes when MenuObserver notifies.
 */
public class MenuFragment extends Fragment implements Observer {

    private static final String LOG_TAG = MenuFragment.class.getSimpleName();

    private ListView list;
    private ImageView header;
    private Bitmap conferenceImage;
    private ArrayAdapter<MenuModel> adapter;

    // After back the row of the screen now shown is marked.
    private final FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            Fragment screen = getFragmentManager().findFragmentById(R.id.content_frame);
            if (screen != null && screen.getArguments() != null && screen.getArguments().containsKey("moduleType")) {
                MenuManager.getInstance().setSelectedModuleType(screen.getArguments().getString("moduleType"));
                refresh();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigation_menu_layout, container, false);

        header = (ImageView) view.findViewById(R.id.menu_header_image);
        header.setImageBitmap(conferenceImage);

        adapter = new ArrayAdapter<MenuModel>(getActivity(), R.layout.navigation_menu_row, R.id.menu_row_name) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.menu_row_name)).setText(getItem(position).getName());
                return row;
            }
        };

        list = (ListView) view.findViewById(R.id.menu_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                ModuleManager.getInstance().launchModuleAndFindSelection(adapter.getItem(position).getAction());
                MainFragmentActivity.getDrawerLayout().closeDrawer(Gravity.START);
            }
        });

        MenuObserver.getInstance().addObserver(this);
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
        refresh();
        return view;
    }

    @Override
    public void onDestroyView() {
        MenuObserver.getInstance().deleteObserver(this);
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroyView();
    }

    /**
     * The menu rows may have changed in the database (a new configuration or layout), so they are
     * read again.
     */
    @Override
    public void update(Observable observable, Object data) {
        MenuManager.getInstance().reloadMenuRows();
        refresh();
    }

    /**
     * Shows the rows MenuManager holds and marks the one of the module on screen. A tap on a row
     * whose module is missing leaves the mark where it was.
     */
    private void refresh() {
        adapter.clear();
        adapter.addAll(MenuManager.getInstance().getMenuRows());
        list.clearChoices();
        int selected = MenuManager.getInstance().getSelectedRowIndex();
        if (selected >= 0) {
            list.setItemChecked(selected, true);
        }
    }

    /**
     * Kept for a view made later, so it may be called before the menu is shown.
     */
    public void setConferenceImage(Bitmap bitmap) {
        conferenceImage = bitmap;
        if (header != null) {
            header.setImageBitmap(bitmap);
        }
    }

    /**
     * Forgets the stored conference (the "pref_conf_" preferences MotherActivity keeps) and its
     * downloaded configuration, then opens the conference chooser and finishes the activity.
     */
    public static void returnToMother(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("pref_conf_")) {
                editor.remove(key);
            }
        }
        editor.commit();

        ServerManager.getInstance().getDownloadsSharedPreferences().edit()
                .remove("PREF_LAST_CONF_DOWNLOAD_").commit();
        Database.clear();
        CustomLog.debug(LOG_TAG, "Conference forgotten, returning to the chooser.");

        activity.startActivity(new Intent(activity, MotherActivity.class));
        activity.finish();
    }
}
