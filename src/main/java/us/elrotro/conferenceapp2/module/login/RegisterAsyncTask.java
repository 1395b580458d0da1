/*
 * Registers a new account by POSTing a JSON body to the authorisation "/register" endpoint through
 * ServerManager. The body holds the email, name, photo URLs, organization fields and an optional
 * password. On a 200 or 201 reply the task hands the body to JSONParser.parseMainUserTokens, then
 * loads Constant.CONFIGURATION_ME and hands that body to JSONParser.parseMainUserProfile.
 * doInBackground reduces the whole exchange to an integer code, and onPostExecute passes that code
 * to the listener taken from the first execute argument. Setters must be called before the task
 * runs, because prepareJSONObject reads the fields only inside doInBackground.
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

public class RegisterAsyncTask extends AsyncTaskBase<AsyncTaskListener, String, Integer> {

    /**
     * Class name, passed as the tag to every AsyncTaskBase constructor below.
     */
    public static final String TAG = RegisterAsyncTask.class.getName();

    /**
     * Values read by prepareJSONObject when the payload is built; changes made after that point do
     * not reach the server.
     */
    String email;
    String password;
    String name;
    String photoUrl;
    String photoThumbUrl;
    String organization;
    String organizationRole;
    String bio;

    String facebookUserId;
    String facebookProfileUrl;
    int twitterFollowersCounter;
    String twitterUserId;
    String twitterProfileUrl;
    int facebookFriendsCounter;
    String linkedinUserId;
    String linkedinProfileUrl;
    String googlePlusUserId;
    int googlePlusFriendsCounter;
    String googlePlusProfileUrl;
    int linkedInConnectionsCounter;

    /**
     * Listener taken from doInBackground's arguments and read in onPostExecute; it stays null when
     * execute gets no listener, and then no result is delivered.
     */
    private AsyncTaskListener callback = null;

    public RegisterAsyncTask() {
        super(TAG);
    }

    /**
     * These two constructors forward their flags unchanged, together with TAG, to AsyncTaskBase;
     * this class reads neither flag itself.
     */
    public RegisterAsyncTask(boolean isRegistrable) {
        super(TAG, isRegistrable);
    }

    public RegisterAsyncTask(boolean isRegistrable, boolean canWait) {
        super(TAG, isRegistrable, canWait);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }


    public String getFacebookProfileUrl() {
        return facebookProfileUrl;
    }

    public void setFacebookProfileUrl(String facebookProfileUrl) {
        this.facebookProfileUrl = facebookProfileUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoThumbUrl() {
        return photoThumbUrl;
    }

    public void setPhotoThumbUrl(String photoThumbUrl) {
        this.photoThumbUrl = photoThumbUrl;
    }

    public String getTwitterUserId() {
        return twitterUserId;
    }

    public void setTwitterUserId(String twitterUserId) {
        this.twitterUserId = twitterUserId;
    }

    public String getTwitterProfileUrl() {
        return twitterProfileUrl;
    }

    public void setTwitterProfileUrl(String twitterProfileUrl) {
        this.twitterProfileUrl = twitterProfileUrl;
    }

    public String getLinkedinUserId() {
        return linkedinUserId;
    }

    public void setLinkedinUserId(String linkedinUserId) {
        this.linkedinUserId = linkedinUserId;
    }

    public String getLinkedinProfileUrl() {
        return linkedinProfileUrl;
    }

    public void setLinkedinProfileUrl(String linkedinProfileUrl) {
        this.linkedinProfileUrl = linkedinProfileUrl;
    }

    public String getGooglePlusUserId() {
        return googlePlusUserId;
    }

    public void setGooglePlusUserId(String googlePlusUserId) {
        this.googlePlusUserId = googlePlusUserId;
    }

    public String getGooglePlusProfileUrl() {
        return googlePlusProfileUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganizationRole() {
        return organizationRole;
    }

    public void setOrganizationRole(String organizationRole) {
        this.organizationRole = organizationRole;
    }

    public void setGooglePlusProfileUrl(String googlePlusProfileUrl) {
        this.googlePlusProfileUrl = googlePlusProfileUrl;
    }

    public int getFacebookFriendsCounter() {
        return facebookFriendsCounter;
    }

    public void setFacebookFriendsCounter(int facebookFriendsCounter) {
        this.facebookFriendsCounter = facebookFriendsCounter;
    }

    public int getTwitterFollowersCounter() {
        return twitterFollowersCounter;
    }

    public void setTwitterFollowersCounter(int twitterFollowersCounter) {
        this.twitterFollowersCounter = twitterFollowersCounter;
    }

    public int getLinkedInConnectionsCounter() {
        return linkedInConnectionsCounter;
    }

    public void setLinkedInConnectionsCounter(int linkedInConnectionsCounter) {
        this.linkedInConnectionsCounter = linkedInConnectionsCounter;
    }

    public int getGooglePlusFriendsCounter() {
        return googlePlusFriendsCounter;
    }

    public void setGooglePlusFriendsCounter(int googlePlusFriendsCounter) {
        this.googlePlusFriendsCounter = googlePlusFriendsCounter;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Returns 1 when registration and the profile fetch both succeed, and 3 or 4 for a 401 or 409
     * on the register POST. It returns 2 for everything else: a JSON error, a null response, any
     * other status, a failed profile fetch, or cancellation before or after the POST.
     */
    @Override
    protected Integer doInBackground(AsyncTaskListener... params) {
        // Only the first argument is used; because of the length check, an empty call leaves
        // callback null.
        if (params != null && params.length > 0) {
            callback = params[0];
        }
        if (!isCancelled()) {
            String payload = null;
            try {
                payload = prepareJSONObject().toString();
            } catch (JSONException e) {
                return 2;
            }
            String url = Constant.CONFIGURATION_AUTHORISATION + "/register";
            ServerResponseModel responseModel = ServerManager.getInstance().postJSONToServer(url, payload, true);
            // If the task is cancelled while the POST is in flight, the reply is discarded and
            // control falls to the final return 2 without parsing tokens.
            if (!isCancelled()) {
                if (responseModel != null && (responseModel.getStatusCode() == 201 || responseModel.getStatusCode() == 200)) {
                    try {
                        // Tokens are parsed before the profile request, so a malformed register
                        // reply returns 2 without making a second request.
                        JSONParser.parseMainUserTokens(responseModel.getBody());
                    } catch (JSONException e) {
                        return 2;
                    }
                    url = Constant.CONFIGURATION_ME;
                    responseModel = ServerManager.getInstance().loadPage(url);
                    // The profile step accepts the same two success codes as the register step.
                    // Any other status or a null response fails the whole task with 2, even though
                    // the tokens were already parsed.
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
        // Reached on cancellation or on a register status other than 200, 201, 401 or 409,
        // including a null response.
        return 2;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (callback != null) {
            callback.onTaskFinished(integer);
        }
    }

    /**
     * Builds the register body. org.json's put drops the key when the value is null, so a null
     * email or name leaves that key out, while the four optional photo and organization values are
     * sent as empty strings. Example: a null photoUrl gives "photo_url":"". A null or empty
     * password leaves the password key out entirely.
     */
    private JSONObject prepareJSONObject() throws JSONException {
        JSONObject authObject = new JSONObject();
        authObject.put("email", email);
        authObject.put("name", name);
        authObject.put("photo_url", photoUrl != null ? photoUrl : "");
        authObject.put("photo_thumb_url", photoThumbUrl != null ? photoThumbUrl : "");
        authObject.put("organization", organization != null ? organization : "");
        authObject.put("organization_role", organizationRole != null ? organizationRole : "");
        if (password != null && !password.equals("")) {
            authObject.put("password", password);
        }
        return authObject;
    }

}
