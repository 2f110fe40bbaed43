/* Stand-in for ksoap2's ServiceConnection: the HTTPS connection of a transport's last call. */
package org.ksoap2.transport;

import java.net.HttpURLConnection;

public class ServiceConnection {
    private final HttpURLConnection connection;

    ServiceConnection(HttpURLConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        if (connection != null) connection.disconnect();
    }
}
