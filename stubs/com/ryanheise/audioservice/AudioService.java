/*
 * Stand-in for the audio_service plug-in's media service: u is set while its notification is
 * shown, and g() builds that notification.
 */
package com.ryanheise.audioservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AudioService extends Service {
    public boolean u;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public Notification g() {
        return new Notification.Builder(this, "audio_service")
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setOngoing(true)
                .build();
    }
}
