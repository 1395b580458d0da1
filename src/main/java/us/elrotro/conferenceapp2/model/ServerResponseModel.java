/*
 * Holds one HTTP reply as the network calls return it: its status code and its raw body text.
 */
package us.elrotro.conferenceapp2.model;

public class ServerResponseModel {

    private int statusCode;
    private String body;

    public ServerResponseModel(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
