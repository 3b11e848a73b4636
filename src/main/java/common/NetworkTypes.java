/*
 * Names the transports of a network from its capabilities, such as ["wifi"] or ["cellular",
 * "vpn"]; ["none"] when there is no network or it has none of the named transports.
 */
package common;

import android.net.NetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

public final class NetworkTypes {

    public static List<String> fromCapabilities(NetworkCapabilities caps) {
        final ArrayList<String> types = new ArrayList<>();
        if (caps != null) {
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) types.add("wifi");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) types.add("cellular");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) types.add("ethernet");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) types.add("vpn");
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) types.add("bluetooth");
        }
        if (types.isEmpty()) types.add("none");
        return types;
    }
}
