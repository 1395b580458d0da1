/*
 * Bundles a configuration download's body stream and ETag with the Client that owns its
 * HttpURLConnection. The reader consumes getStream() and only afterwards calls
 * getClient().close(). That call disconnects the connection that the stream reads from.
 */
package us.elrotro.conferenceapp2.configuration;

import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * An open configuration download: its stream stays readable until the client is closed.
 */
public class ConfigurationResponse {

    public static class Client {
        private HttpURLConnection connection;

        public Client(HttpURLConnection connection) {
            this.connection = connection;
        }

        public void close() {
            connection.disconnect();
        }
    }

    private InputStream stream;
    private String etag;
    private Client client;

    public ConfigurationResponse(InputStream stream, String etag, Client client) {
        this.stream = stream;
        this.etag = etag;
        this.client = client;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getEtag() {
        return etag;
    }

    public Client getClient() {
        return client;
    }
}
