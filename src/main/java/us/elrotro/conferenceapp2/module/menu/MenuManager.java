package us.elrotro.conferenceapp2.module.menu;

import java.util.ArrayList;
import java.util.List;

import us.elrotro.conferenceapp2.utils.CustomLog;

/**
 * Holds the menu rows read from the database and the module type whose row is marked.
 */
public class MenuManager {

    private static final String LOG_TAG = MenuManager.class.getSimpleName();

    private static MenuManager instance;

    private List<MenuModel> menuRows = new ArrayList<MenuModel>();
    private String selectedModuleType;

    /**
     * Each activity starts with no rows and nothing marked.
     */
    public static void initialize() {
        MenuManager.instance = new MenuManager();
        CustomLog.debug(LOG_TAG, "Initialized.");
    }

    public static MenuManager getInstance() {
        if (MenuManager.instance == null) {
            MenuManager.instance = new MenuManager();
        }
        return MenuManager.instance;
    }

    public void reloadMenuRows() {
        menuRows = MenuModel.getAll();
    }

    public List<MenuModel> getMenuRows() {
        return menuRows;
    }

    public void setSelectedModuleType(String moduleType) {
        this.selectedModuleType = moduleType;
    }

    /**
     * The index of the first row whose action names the marked module type as its second segment
     * ("news/social_feed/" names "social_feed"), or -1.
     */
    public int getSelectedRowIndex() {
        for (int i = 0; i < menuRows.size(); i++) {
            String[] parts = menuRows.get(i).getAction().split("/");
            if (parts.length > 1 && parts[1].equals(selectedModuleType)) {
                return i;
            }
        }
        return -1;
    }
}
