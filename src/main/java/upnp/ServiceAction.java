/*
 * A UPnP action on one service of a device: service is the device record from discovery
 * (serviceType, controlURL), info holds the action's "name", and the arguments carry the values
 * sent and, after the call, the values received.
 */
package upnp;

import java.util.HashMap;
import java.util.Map;

public final class ServiceAction {
    public final Map<String, String> service;
    public final Map<String, String> info = new HashMap<>();
    public final ArgumentList arguments = new ArgumentList(4);

    public ServiceAction(Map<String, String> service, String name) {
        this.service = service;
        info.put("name", name);
    }

    public ArgumentList getArguments() {
        return arguments;
    }

    public void setArgumentValue(String name, String value) {
        for (Argument argument : arguments) {
            if (name.equals(argument.info.get("name"))) argument.getValue().value = value;
        }
    }

    /** The value of the named argument, or null when the action has no such argument. */
    public String getArgumentValue(String name) {
        for (Argument argument : arguments) {
            if (name.equals(argument.info.get("name"))) return argument.getValue().value;
        }
        return null;
    }
}
