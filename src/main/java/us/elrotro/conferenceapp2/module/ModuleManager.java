package us.elrotro.conferenceapp2.module;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.Map;

import us.elrotro.conferenceapp2.managers.CustomFragmentManager;
import us.elrotro.conferenceapp2.managers.Router;
import us.elrotro.conferenceapp2.managers.RouterCallback;
import us.elrotro.conferenceapp2.module.menu.MenuManager;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.module.news.NewsListFragment;
import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Opens modules: the Router calls run with the params of a matched route; the module is found by
 * its "moduleType" param, its screen gets every param plus "moduleId" and "moduleName", and its
 * menu row is marked.
 */
public class ModuleManager implements RouterCallback {

    private static final String LOG_TAG = ModuleManager.class.getSimpleName();

    private static ModuleManager instance;

    public static ModuleManager getInstance() {
        if (ModuleManager.instance == null) {
            ModuleManager.instance = new ModuleManager();
        }
        return ModuleManager.instance;
    }

    /**
     * Opens the module of a menu action such as "news/social_feed/". False when no route matches or
     * the configuration has no module of that type.
     */
    public boolean launchModuleAndFindSelection(String action) {
        return Router.sharedRouter().open(action);
    }

    /**
     * Opens the module named by settings' "moduleType" with settings as its params, as a push does.
     */
    public boolean launchExternalyModuleAndFindSelection(Map<String, String> settings) {
        return run(settings);
    }

    @Override
    public boolean run(Map<String, String> params) {
        String moduleType = params.get("moduleType");
        ModuleModel module = (moduleType == null) ? null : ModuleModel.getByType(moduleType);
        if (module == null) {
            CustomLog.debug(LOG_TAG, "No module of type " + moduleType);
            return false;
        }

        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        bundle.putString("moduleId", module.getId());
        bundle.putString("moduleName", module.getName());

        Fragment fragment = ModuleFactory.getFragment(moduleType);
        fragment.setArguments(bundle);
        String tag = (fragment instanceof NewsListFragment) ? NewsListFragment.TAG : moduleType;
        CustomFragmentManager.getInstance().replaceWithAnimationAndAddToBackStack(fragment, tag, tag);

        MenuManager.getInstance().setSelectedModuleType(moduleType);
        MenuObserver.update();
        return true;
    }
}
