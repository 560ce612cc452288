/*
 * Sets up the Capacitor host activity so that, each time it is created, a silent low-importance
 * notification channel for reading playback exists. On Android 13 and later, it also asks for the
 * notification permission if that is not yet granted.
 */
package com.pelbeto.novel_reader;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.getcapacitor.BridgeActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BridgeActivity {
    /**
     * Request code sent with the permission request, so a result callback can tell this request
     * apart from others.
     */
    private static final int NOVEL_READER_PERMISSION_REQUEST = 3101;
    /**
     * Notifications must name this same ID to use the channel created below.
     */
    private static final String NOVEL_PLAYBACK_CHANNEL_ID = "mirai_novel_playback";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createNovelPlaybackNotificationChannel();
        requestNovelReaderRuntimePermissions();
    }

    private void createNovelPlaybackNotificationChannel() {
        // Notification channels exist only from API 26, so older devices have nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Skipping an existing channel leaves it untouched on later launches.
        if (notificationManager == null || notificationManager.getNotificationChannel(NOVEL_PLAYBACK_CHANNEL_ID) != null) {
            return;
        }

        NotificationChannel channel = new NotificationChannel(
            NOVEL_PLAYBACK_CHANNEL_ID,
            "みらい朗読 再生中",
            NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription("朗読の再生中に常駐通知を表示します。");
        channel.setShowBadge(false);
        // A null sound plus disabled vibration keeps the ongoing playback notification silent.
        channel.setSound(null, null);
        channel.enableVibration(false);
        notificationManager.createNotificationChannel(channel);
    }

    private void requestNovelReaderRuntimePermissions() {
        List<String> permissionsToRequest = new ArrayList<>();

        // POST_NOTIFICATIONS is a runtime permission only from API 33; below that no request is
        // needed.
        if (
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
        }

        // With nothing to ask for, no permission dialog is shown.
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(
                this,
                permissionsToRequest.toArray(new String[0]),
                NOVEL_READER_PERMISSION_REQUEST
            );
        }
    }
}
