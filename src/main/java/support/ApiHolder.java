/*
 * Holds the api whose messenger an InstanceManager sends its removal messages through.
 */
package support;

import app.dispatch.MessengerHolder;

public final class ApiHolder {
    public final MessengerHolder api;

    public ApiHolder(MessengerHolder api) {
        this.api = api;
    }
}
