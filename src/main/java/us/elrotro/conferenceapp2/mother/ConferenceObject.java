/*
 * Value object for one conference, plus the JSON readers that build it. parse reads one object,
 * requiring name and id and defaulting every other field. parseList turns a server array into a
 * single ConferenceObject or a List, and can post progress events on the default EventBus as it
 * reads. GetByLoginConferenceAsyncTask calls parse on its response body, and
 * GetDedicatedConferencesAsyncTask and QueryConferenceAsyncTask call parseList.
 */
package us.elrotro.conferenceapp2.mother;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * A conference of the platform, as the chooser lists and stores it. Timestamps are in seconds.
 */
public class ConferenceObject {

    private String name;
    private String logoUrl;
    private String place;
    private String date;
    private String time;
    private String bannerUrl;
    private String iconUrl;
    private int id;
    private long timestamp;
    private long startTimestamp;
    private long endTimestamp;

    public ConferenceObject(String name, String logoUrl, String place, String date, String time, String bannerUrl,
                            String iconUrl, int id, long timestamp, long startTimestamp, long endTimestamp) {
        this.name = name;
        this.logoUrl = logoUrl;
        this.place = place;
        this.date = date;
        this.time = time;
        this.bannerUrl = bannerUrl;
        this.iconUrl = iconUrl;
        this.id = id;
        this.timestamp = timestamp;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
    }

    /**
     * Reads one conference of the server's JSON.
     */
    static ConferenceObject parse(JSONObject json) throws JSONException {
        // getString and getInt throw JSONException when name or id is missing. The opt getters
        // return "" for absent strings and 0 for absent longs, so a conference without timestamps
        // reads 0 for all three.
        return new ConferenceObject(json.getString("name"), json.optString("logo_url"), json.optString("place"),
                json.optString("date"), json.optString("time"), json.optString("banner_url"),
                json.optString("icon_url"), json.getInt("id"), json.optLong("timestamp"),
                json.optLong("start_timestamp"), json.optLong("end_timestamp"));
    }

    /**
     * Reads a JSON array of conferences: one gives that ConferenceObject, any other number a list,
     * a body that is not such an array null. With postProgress a DownloadConferencesEvent is posted
     * after each conference read.
     */
    static Object parseList(String body, boolean postProgress) {
        try {
            // A body that is not a JSON array throws here, and the catch turns that into null.
            JSONArray array = new JSONArray(body);
            List<Object> conferences = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // An element that is not an object, or that lacks name or id, also throws, which
                // discards the whole list and returns null.
                conferences.add(parse(array.getJSONObject(i)));
                if (postProgress) {
                    // Posted after each element, counting from 1: an array of 3 posts 1/3, 2/3 and
                    // 3/3, on whatever thread called parseList.
                    EventBus.getDefault().post(new DownloadConferencesEvent(i + 1, array.length()));
                }
            }
            // Callers must check the result type. An array of one gives the ConferenceObject
            // itself, "[]" gives an empty List rather than null, and two or more give a List.
            if (conferences.size() == 1) {
                return conferences.get(0);
            }
            return conferences;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getPlace() {
        return place;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimeStamp() {
        return endTimestamp;
    }
}
