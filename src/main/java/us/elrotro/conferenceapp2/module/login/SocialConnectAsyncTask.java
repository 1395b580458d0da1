/*
 * Sends a social-network token to an authorisation "/connect/<network>" path. The constructor maps
 * SocialMediaUser types 1, 4, 3 and 2 to Facebook, Google Plus, LinkedIn and Twitter. A 200 or 201
 * reply is handled like a login: tokens are parsed, Constant.CONFIGURATION_ME is fetched and the
 * profile is parsed. The resulting 1/2/3/4 code reaches the listener in onPostExecute.
 */
package us.elrotro.conferenceapp2.module.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.HomeApplication;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SocialConnectAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {

    public static final String TAG = SocialConnectAsyncTask.class.getName();
    public static final int SOCIAL_CHANNEL_FACEBOOK = 1;
    public static final int SOCIAL_CHANNEL_GOOGLE_PLUS = 2;
    public static final int SOCIAL_CHANNEL_LINKEDIN = 3;
    /**
     * Channel numbers are internal; SocialMediaUser type 2 becomes 4 here and type 4 becomes 2.
     */
    public static final int SOCIAL_CHANNEL_TWITTER = 4;

    private AsyncTaskListener mCallback = null;

    private int mSocialChannel;
    private String mToken;

    private SocialConnectAsyncTask() {
        super(TAG);
    }

    /**
     * An unmatched type leaves mSocialChannel at 0, so the path is the bare "/connect" and the
     * body uses mToken.
     */
    public SocialConnectAsyncTask(SocialMediaUser user) {
        super(TAG);

        if (user.getType() == 1) {
            mSocialChannel = SOCIAL_CHANNEL_FACEBOOK;
        } else if (user.getType() == 4) {
            mSocialChannel = SOCIAL_CHANNEL_GOOGLE_PLUS;
        } else if (user.getType() == 3) {
            mSocialChannel = SOCIAL_CHANNEL_LINKEDIN;
        } else if (user.getType() == 2) {
            mSocialChannel = SOCIAL_CHANNEL_TWITTER;
        }

        mToken = user.getToken();

    }

    /**
     * Appends the network name to "/connect". Example: type 2 becomes channel 4 and yields
     * "/connect/twitter".
     */
    private String getChannelUrlSufix() {
        String sufix = "/connect";
        if (mSocialChannel == SOCIAL_CHANNEL_FACEBOOK) {
            sufix += "/facebook";
        } else if (mSocialChannel == SOCIAL_CHANNEL_GOOGLE_PLUS) {
            sufix += "/google";
        } else if (mSocialChannel == SOCIAL_CHANNEL_LINKEDIN) {
            sufix += "/linkedin";
        } else if (mSocialChannel == SOCIAL_CHANNEL_TWITTER) {
            sufix += "/twitter";
        }
        return sufix;
    }

    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject authObject = new JSONObject();
        if (mSocialChannel == SOCIAL_CHANNEL_TWITTER) {
            // Twitter sends the stored request token pair instead of the user's token
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HomeApplication.getContext());
            // Both lookups default to null when the keys are absent, and org.json then leaves the
            // matching key out of the body.
            String requestTokenSecret = prefs.getString("requestTokenSecret", null);
            String requestToken = prefs.getString("requestToken", null);
            authObject.put("token", requestToken);
            authObject.put("token_secret", requestTokenSecret);
        } else {
            authObject.put("token", mToken);
        }
        return authObject;
    }

    /**
     * Returns 1 on full success, and 3 or 4 for a 401 or 409 on the connect POST. It returns 2
     * otherwise, including cancellation, null responses and JSON errors.
     */
    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        if (params != null) {
            mCallback = params[0];
        }
        if (!isCancelled()) {
            String payload = null;
            try {
                payload = prepareJSONObject().toString();
            } catch (JSONException e) {
                return 2;
            }
            String url = Constant.CONFIGURATION_AUTHORISATION + getChannelUrlSufix();
            ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(url, payload, true);
            if (!isCancelled()) {
                // A successful connect reply is passed to parseMainUserTokens before the profile
                // fetch, the same sequence the login tasks use.
                if (responseModel != null && (responseModel.getStatusCode() == 201 || responseModel.getStatusCode() == 200)) {
                    try {
                        JSONParser.parseMainUserTokens(responseModel.getBody());
                    } catch (JSONException e) {
                        return 2;
                    }
                    url = Constant.CONFIGURATION_ME;
                    responseModel = ServerManager.getInstance().loadPage(url);
                    if (responseModel != null && (responseModel.getStatusCode() == 200 || responseModel.getStatusCode() == 201)) {
                        try {
                            JSONParser.parseMainUserProfile(responseModel.getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return 2;
                        }
                    } else {
                        return 2;
                    }
                    return 1;
                } else if (responseModel != null && responseModel.getStatusCode() == 401) {
                    return 3;
                } else if (responseModel != null && responseModel.getStatusCode() == 409) {
                    return 4;
                }
            }
        }
        return 2;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // With no listener, the result code is dropped.
        if (mCallback != null) {
            mCallback.onTaskFinished(integer);
        }
    }
}
