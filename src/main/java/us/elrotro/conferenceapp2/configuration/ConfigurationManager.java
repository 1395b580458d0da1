package us.elrotro.conferenceapp2.configuration;

import java.util.Observable;

import us.elrotro.conferenceapp2.MainFragmentActivity;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.module.menu.MenuModel;
import us.elrotro.conferenceapp2.module.menu.MenuObserver;
import us.elrotro.conferenceapp2.utils.CustomLog;
import us.elrotro.conferenceappdemo.BuildConfig;

/**
 * This manager controls all actions related to the configuration.
 * Able to download the configuration and notify observers when a
 * new configuration is available.
 */
public class ConfigurationManager extends Observable{

  private static final String LOG_TAG = ConfigurationManager.class.getName();

  private static ConfigurationManager instance;

  private long lastConfigurationDownload;

  /**
   * Calling this twice only logs. getInstance() also creates the instance lazily, so calling it is
   * optional.
   */
  public static void initialize() {
    if (ConfigurationManager.instance == null) {
      ConfigurationManager.instance = new ConfigurationManager();
      CustomLog.debug(LOG_TAG, "Initialized.");
    } else {
      CustomLog.debug(LOG_TAG, "Already initialized.");
    }
  }

  public static ConfigurationManager getInstance() {

    if (ConfigurationManager.instance == null) {
      ConfigurationManager.instance = new ConfigurationManager();
    }

    return ConfigurationManager.instance;
  }

  /**
   * Start download configuration as AsyncTask
   * 
   * @param callback
   */
  public void downloadConfiguration(final AsyncTaskListener callback) {

      final DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask();
      task.executeTask(new AsyncTaskListener() {

          public void onTaskFinished(Object result) {

              // Sometimes onTaskFinished is called when Activity wasn't started or is in Background
              // --> Don't do any operations here
              if (MainFragmentActivity.getActivity() == null || !MainFragmentActivity.isRunning() || MainFragmentActivity.isInBackground()) {
                  return;
              }


              if ((result != null) && (Boolean)result) {

                  try {
                      // With no default row, the first row becomes the default. An empty menu
                      // table throws and is only logged.
                      if ( MenuModel.getDefaultMenuRow() == null ) {
                          MenuModel row = MenuModel.getFirst();
                          row.setIsDefault(1);
                          row.save();
                      }
                  } catch (NullPointerException | IndexOutOfBoundsException e) {
                      CustomLog.debug(LOG_TAG, "Cannot set default MenuRow");
                  }
              }

              if(callback!=null) {
                  callback.onTaskFinished(result);
              }
              if ((result != null) && ((Boolean)result)) {
                  // The timestamp changes only after a successful download.
                  setLastConfigurationDownload(System.currentTimeMillis());
              } else {
                  if(MainFragmentActivity.getActivity() != null && !MainFragmentActivity.isInBackground()) {
                      NoConfigurationScreen.getInstance().reset();
                      NoConfigurationScreen.getInstance().show();
                  }
              }
          }
      });
      // In the mother build the splash keeps the task so cancelling the dialog can cancel the
      // download. The task has already started by this point.
      if(BuildConfig.IS_MOTHER) {
          SplashScreen.getInstance().setTask(task);
      }
  }

    /**
     * Downloads the configuration and notifies observers if a new one was loaded.
     * 
     * @param callbackFunction called only when no new configuration was loaded
     */
    public void updateApplicationIfNewConfigurationAvailable(final AsyncTaskListener callbackFunction) {
        DownloadConfigurationAsyncTask task = new DownloadConfigurationAsyncTask();
        task.executeTask(new AsyncTaskListener() {

            public void onTaskFinished(Object result) {
                // Sometimes onTaskFinished is called when Activity wasn't started or is in Background
                // --> Don't do any operations here
                if(MainFragmentActivity.getActivity()==null || !MainFragmentActivity.isRunning() || MainFragmentActivity.isInBackground()) {
                    return;
                }
                if ((result != null) && ((Boolean)result)) {
                    if ((result == null) || !(result instanceof Boolean)) {
                        return;
                    } else if (!(Boolean)result) {
                        return;
                    }

                    setChanged();
                    notifyObservers();
                    MenuObserver.update();
                } else {
                    if (callbackFunction != null) {
                        callbackFunction.onTaskFinished(result);
                    }
                }
            }
        });
    }


	  /**
	   * Forces an observer notification without downloading anything.
	   */
	  public static void update(){
	  ConfigurationManager.getInstance().setChanged();
    ConfigurationManager.getInstance().notifyObservers();
	  }

  /**
   * @return the lastConfigurationDownload
   */
  public long getLastConfigurationDownload() {
    return lastConfigurationDownload;
  }

  /**
   * @param newLastConfigurationDownload the lastConfigurationDownload to set
   */
  public void setLastConfigurationDownload(long newLastConfigurationDownload) {
    this.lastConfigurationDownload = newLastConfigurationDownload;
  }
}
