/*
 * Robolectric tests that launch MainActivity and check four things: it is the launcher screen, it
 * sets its title, it loads the local page in its bridge WebView, and it makes a quiet playback
 * channel without replacing one that already exists. It also checks that it asks for notification
 * permission only while that permission is missing. Each launch goes through start(), and the
 * shared Application and NotificationManager keep channels and granted permissions across launches
 * within one test.
 */
package com.pelbeto.novel_reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    private MainActivity start() {
        // A device always has a WebView package; Robolectric has none.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // setup() runs the whole create, start and resume path, so work done in any of those
        // callbacks is visible to the caller.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void startsAsTheLauncherScreenAndLoadsThePage() {
        assertEquals(MainActivity.class.getName(),
            app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        MainActivity activity = start();
        assertEquals("みらい朗読", activity.getTitle().toString());
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        // A second launch has no assertion; it passes only if building the activity again throws
        // nothing.
        start();
    }

    @Test
    public void createsTheSilentPlaybackChannelOnce() {
        start();
        NotificationChannel channel = notifications.getNotificationChannel("mirai_novel_playback");
        assertEquals("みらい朗読 再生中", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());
        assertEquals("朗読の再生中に常駐通知を表示します。", channel.getDescription());
        assertFalse(channel.canShowBadge());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());

        // Recreating the channel with this id would rename it, so reading "kept" after the next
        // launch shows the activity leaves an existing channel alone.
        notifications.createNotificationChannel(new NotificationChannel("mirai_novel_playback", "kept", NotificationManager.IMPORTANCE_HIGH));
        start();
        assertEquals("kept", notifications.getNotificationChannel("mirai_novel_playback").getName());
    }

    @Test
    public void asksForTheNotificationPermissionUnlessGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(start()).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertEquals(3101, request.requestCode);

        // Each start() builds a new activity, so a null request here means the granted permission
        // made the launch skip the request entirely.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }
}
