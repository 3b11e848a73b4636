/*
 * Stand-in for the audio_service plug-in's media service: y is the running instance, u is set
 * while its notification is shown, and g() builds that notification.
 */
package com.ryanheise.audioservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AudioService extends Service {
    public static AudioService y;
    public boolean u;

    @Override
    public void onCreate() {
        super.onCreate();
        y = this;
    }

    @Override
    public void onDestroy() {
        y = null;
        super.onDestroy();
    }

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
