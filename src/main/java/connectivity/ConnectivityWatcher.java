/*
 * Reports the device's active network to an event sink; connectivity holds the system's
 * ConnectivityManager.
 */
package connectivity;

import android.net.ConnectivityManager;

import messaging.Sink;

public final class ConnectivityWatcher {

    public static final class Connectivity {
        public final ConnectivityManager manager;

        public Connectivity(ConnectivityManager manager) {
            this.manager = manager;
        }
    }

    public Sink eventSink;
    public final Connectivity connectivity;

    public ConnectivityWatcher(ConnectivityManager manager) {
        connectivity = new Connectivity(manager);
    }
}
