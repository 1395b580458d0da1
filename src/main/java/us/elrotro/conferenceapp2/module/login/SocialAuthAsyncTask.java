/*
 * Signs a user in with a social-network token. The constructor maps the SocialMediaUser's type to
 * a channel constant and keeps its token, getChannelUrlSufix turns the channel into a login path,
 * and doInBackground POSTs a body holding only that token there. On a 200 or 201 reply it parses
 * tokens, fetches Constant.CONFIGURATION_ME and parses the profile, returning the same 1/2/3/4
 * codes that onPostExecute hands to the listener.
 */
package us.elrotro.conferenceapp2.module.login;

import org.json.JSONException;
import org.json.JSONObject;

import us.elrotro.conferenceapp2.Constant;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskBase;
import us.elrotro.conferenceapp2.asynctask.AsyncTaskListener;
import us.elrotro.conferenceapp2.managers.JSONParser;
import us.elrotro.conferenceapp2.model.ServerResponseModel;
import us.elrotro.conferenceapp2.network.ServerManager;

public class SocialAuthAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {
    public static final String TAG = SocialAuthAsyncTask.class.getName();
    /**
     * Internal channel numbers; they differ from SocialMediaUser type values, which the
     * constructor translates.
     */
    public static final int SOCIAL_CHANNEL_FACEBOOK = 1;
    public static final int SOCIAL_CHANNEL_GOOGLE_PLUS = 2;
    public static final int SOCIAL_CHANNEL_LINKEDIN = 3;

    private AsyncTaskListener mCallback = null;

    private int mSocialChannel;
    private String mToken;

    /**
     * Private, so outside code can only build the task from a SocialMediaUser.
     */
    private SocialAuthAsyncTask() {
        super(TAG);
    }

    /**
     * Type 1 maps to Facebook, 4 to Google Plus and 3 to LinkedIn. Any other type leaves
     * mSocialChannel at 0, which matches no branch in getChannelUrlSufix.
     */
    public SocialAuthAsyncTask(SocialMediaUser user) {
        super(TAG);

        if (user.getType() == 1) {
            mSocialChannel = SOCIAL_CHANNEL_FACEBOOK;
        } else if (user.getType() == 4) {
            mSocialChannel = SOCIAL_CHANNEL_GOOGLE_PLUS;
        } else if (user.getType() == 3) {
            mSocialChannel = SOCIAL_CHANNEL_LINKEDIN;
        }

        mToken = user.getToken();

    }

    /**
     * Example: type 4 gives channel 2 and the path "/login_google", while channel 0 keeps the
     * default "/register".
     */
    private String getChannelUrlSufix() {
        String sufix = "/register";
        if (mSocialChannel == SOCIAL_CHANNEL_FACEBOOK) {
            sufix = "/login_facebook";
        } else if (mSocialChannel == SOCIAL_CHANNEL_GOOGLE_PLUS) {
            sufix = "/login_google";
        } else if (mSocialChannel == SOCIAL_CHANNEL_LINKEDIN) {
            sufix = "/login_linkedin";
        }
        return sufix;
    }

    /**
     * A null token makes org.json drop the key, so the body becomes an empty object.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject authObject = new JSONObject();
        authObject.put("token", mToken);
        return authObject;
    }

    /**
     * Returns 1 on full success, and 3 or 4 for a 401 or 409 on the login POST. It returns 2 for
     * JSON errors, null responses, other statuses, a failed profile fetch or cancellation.
     */
    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        // The first argument becomes the listener used in onPostExecute.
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
                if (responseModel != null && (responseModel.getStatusCode() == 201 || responseModel.getStatusCode() == 200)) {
                    try {
                        JSONParser.parseMainUserTokens(responseModel.getBody());
                    } catch (JSONException e) {
                        return 2;
                    }
                    // The profile request runs only after the login reply's tokens parse without
                    // error.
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
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (mCallback != null) {
            mCallback.onTaskFinished(integer);
        }
    }
}
