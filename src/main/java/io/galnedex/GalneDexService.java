/*
 * Runs the VPN as an Android VpnService. A START intent looks up the active profile in
 * ProfileStore, replaces any existing session with an OfflineVpnSession or a VpnConnection
 * depending on the profile's region, moves the service to the foreground with that session's
 * notification, and then establishes it. A STOP intent or a system revocation closes the session,
 * leaves the foreground and reports false. The static running flag and listeners map are shared
 * with the rest of the app, and every state change is pushed to each registered VpnStatusListener.
 * buildNotification produces the low-priority status notification on channel CH1, which
 * onStartCommand creates on Android O and later.
 */
package io.galnedex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.profile.OfflineVpnSession;
import app.profile.Profile;
import app.profile.ProfileStore;
import app.profile.VpnConnection;
import app.profile.VpnSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class is the actual vpn service that runs within Android. It is responsible for handling
 * VPN connections and displaying the status notification.
 */
public class GalneDexService extends VpnService {
    /**
     * Set true when a START finds a profile, and false on STOP or revoke. It is static, so other
     * components can read it without binding to the service.
     */
    public static boolean running = false;
    /**
     * Listeners are keyed by an integer chosen by whoever registers them, so a second put with the
     * same key replaces the earlier listener. Every entry is called on each start, stop and
     * revoke.
     */
    public static Map<Integer, VpnStatusListener> listeners = new HashMap<>();

    /**
     * The single live session, or null when stopped. onStartCommand closes the old session before
     * assigning a new one, so two sessions never overlap.
     */
    public VpnSession connection;

    /**
     * Called when the system takes the VPN away. It mirrors the STOP path: it closes the session,
     * leaves the foreground, clears running and reports false to every listener.
     */
    @Override
    public void onRevoke() {
        // Trigger VPN shutdown from here
        if(connection != null) {
            connection.close();
            connection = null;
        }
        this.stopForeground(true);
        running = false;
        for (VpnStatusListener listener : listeners.values()) {
            listener.onStatusChanged(false);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null && intent.getAction().equals("io.galnedex.START")) {
            ProfileStore profileStore = ProfileStore.getInstance(this);
            Integer activeProfileId = profileStore.getActiveProfileId();
            // With no active profile selected, this returns without touching running, the
            // listeners or any existing session, so a live connection keeps running.
            if(activeProfileId == null) {
                return START_NOT_STICKY;
            }

            // The stored id can point at a profile that is missing from the map; that case is
            // handled the same way as having no selection.
            Profile profile = profileStore.getProfiles().get(activeProfileId);
            if(profile == null) {
                return START_NOT_STICKY;
            }

            // Channels exist only from Android O. The id CH1 must match the channel id that
            // buildNotification passes to Notification.Builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("CH1", "Status Notification", NotificationManager.IMPORTANCE_MIN);
                channel.setDescription("Show status of vpn connection");
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }

            // Listeners hear true before the session is built or established. The reported status
            // therefore means a start was requested, not that the tunnel is up.
            running = true;
            for (VpnStatusListener listener : listeners.values()) {
                listener.onStatusChanged(true);
            }

            // A START while a session is already running restarts with the current active profile,
            // closing the old session first.
            if(connection != null) {
                connection.close();
                connection = null;
            }

            // Profiles in the OFFLINE region get an OfflineVpnSession, and every other region uses
            // VpnConnection.
            if(profile.region == Profile.Region.OFFLINE) {
                connection = new OfflineVpnSession(this, profile);
            } else {
                connection = new VpnConnection(this, profile);
            }
            // The service enters the foreground under notification id 1 before establish runs,
            // using whatever notification the new session supplies.
            this.startForeground(1, connection.getNotification());
            connection.establish();
            // Not sticky: if the process is killed, the system does not restart the service, so a
            // new START intent is needed.
            return START_NOT_STICKY;
        }
        else if(intent != null && intent.getAction().equals("io.galnedex.STOP")) {
            // Unlike START, which notifies listeners before creating the session, this path
            // notifies them of false before closing the session.
            this.stopForeground(true);
            running = false;
            for (VpnStatusListener listener : listeners.values()) {
                listener.onStatusChanged(false);
            }
            if(connection != null) {
                connection.close();
                connection = null;
            }
            return START_NOT_STICKY;
        }
        // Any other action falls through to the VpnService default.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds the status notification with the given title and text, and tapping it opens
     * SplashActivity. It uses channel CH1 on Android O and later, minimum priority and private
     * lock-screen visibility.
     */
    public Notification buildNotification(String contentTitle, String contentText) {
        CharSequence title = contentTitle;
        CharSequence text = contentText;
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashActivity.class), 0);
        ArrayList<NotificationCompat.Action> actionArrayList = new ArrayList<>();
        ArrayList<String> mPeople = new ArrayList<>();
        // A blank Notification whose default field values feed the builder below. Only when,
        // audioStreamType and icon are set, so every other copied setting keeps the platform
        // default.
        Notification wearableBridgeNotif = new Notification();
        wearableBridgeNotif.when = System.currentTimeMillis();
        wearableBridgeNotif.audioStreamType = -1;

        wearableBridgeNotif.icon = R.drawable.ic_baseline_vpn_key_24;

        // Cap title and text at 5 KiB
        if (contentTitle != null && contentTitle.length() > 5 * 1024) {
            title = contentTitle.subSequence(0, 5 * 1024);
        }
        if (contentText != null && contentText.length() > 5 * 1024) {
            text = contentText.subSequence(0, 5 * 1024);
        }

        ArrayList<NotificationCompat.Action> wearableActions = new ArrayList<>();
        Bundle mWearableBundle = new Bundle();

        String NOTICHANNEL_ID = "CH1";

        Notification.Builder builder;
        int apiVersion = android.os.Build.VERSION.SDK_INT;
        if (apiVersion >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, NOTICHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The flags on wearableBridgeNotif are 0. So ongoing, only-alert-once, auto-cancel and the
        // full-screen high-priority argument all resolve to false here.
        builder.setWhen(wearableBridgeNotif.when)
                .setSmallIcon(wearableBridgeNotif.icon, wearableBridgeNotif.iconLevel)
                .setContent(wearableBridgeNotif.contentView)
                .setTicker(wearableBridgeNotif.tickerText, null)
                .setVibrate(wearableBridgeNotif.vibrate)
                .setLights(wearableBridgeNotif.ledARGB, wearableBridgeNotif.ledOnMS,
                        wearableBridgeNotif.ledOffMS)
                .setOngoing((wearableBridgeNotif.flags & Notification.FLAG_ONGOING_EVENT) != 0)
                .setOnlyAlertOnce((wearableBridgeNotif.flags & Notification.FLAG_ONLY_ALERT_ONCE)
                        != 0)
                .setAutoCancel((wearableBridgeNotif.flags & Notification.FLAG_AUTO_CANCEL)
                        != 0)
                .setDefaults(wearableBridgeNotif.defaults)
                .setContentTitle(title)
                .setContentText(text)
                .setContentInfo(null)
                .setContentIntent(pIntent)
                .setDeleteIntent(wearableBridgeNotif.deleteIntent)
                .setFullScreenIntent(null,
                        (wearableBridgeNotif.flags & Notification.FLAG_HIGH_PRIORITY) != 0)
                .setLargeIcon((Bitmap) null)
                .setNumber(0)
                .setProgress(0, 0, false);

        builder.setSubText(null)
                .setUsesChronometer(false)
                .setPriority(Notification.PRIORITY_MIN);

        // Each entry becomes a platform action with generated replies off. The semantic action and
        // contextual settings are applied only on Android P and Q or later, where those setters
        // exist.
        for (NotificationCompat.Action action : actionArrayList) {
            int sdkVersion = Build.VERSION.SDK_INT;
            Objects.requireNonNull(action);
            Notification.Action.Builder actionBuilder = new Notification.Action.Builder(null, null, null);
            Bundle actionExtras = new Bundle();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
            actionBuilder.setAllowGeneratedReplies(false);
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (sdkVersion >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(0);
            }
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }

        builder.setShowWhen(true);
        builder.setLocalOnly(false)
                .setGroup(null)
                .setGroupSummary(false)
                .setSortKey(null);

        builder.setCategory(null)
                .setColor(0)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(null)
                .setSound(wearableBridgeNotif.sound, wearableBridgeNotif.audioAttributes);

        for (String person : mPeople) {
            builder.addPerson(person);
        }

        Bundle extras;
        // The notification gets an extras bundle only when wearable actions are present. Each
        // action is stored under its index as a string ("0", "1", ...) inside invisible_actions,
        // nested under android.car.EXTENSIONS; otherwise setExtras receives null.
        if (wearableActions.size() > 0) {
            extras = new Bundle();
            final String EXTRA_CAR_EXTENSIONS = "android.car.EXTENSIONS";
            Bundle wearExtras = extras.getBundle(EXTRA_CAR_EXTENSIONS);
            if (wearExtras == null) {
                wearExtras = new Bundle();
            }
            final String EXTRA_WEARABLE_ACTION_EXTRAS_MAP = "invisible_actions";
            final String KEY_ICON = "icon";
            final String KEY_TITLE = "title";
            final String KEY_ACTION_INTENT = "actionIntent";
            final String KEY_EXTRAS = "extras";
            final String KEY_REMOTE_INPUTS = "remoteInputs";
            final String KEY_SHOWS_USER_INTERFACE = "showsUserInterface";
            final String KEY_SEMANTIC_ACTION = "semanticAction";
            final String EXTRA_ALLOW_GENERATED_REPLIES = "android.support.allowGeneratedReplies";

            Bundle actionExtrasMap = new Bundle();
            for (int index = 0; index < wearableActions.size(); index++) {
                String actionKey = Integer.toString(index);
                NotificationCompat.Action action = wearableActions.get(index);
                Bundle action_inner = new Bundle();
                Objects.requireNonNull(action);
                action_inner.putInt(KEY_ICON, 0);
                action_inner.putCharSequence(KEY_TITLE, null);
                action_inner.putParcelable(KEY_ACTION_INTENT, null);

                Bundle mExtras = new Bundle();
                mExtras.putBoolean(EXTRA_ALLOW_GENERATED_REPLIES, false);
                action_inner.putBundle(KEY_EXTRAS, mExtras);
                action_inner.putParcelableArray(KEY_REMOTE_INPUTS, null);
                action_inner.putBoolean(KEY_SHOWS_USER_INTERFACE, false);
                action_inner.putInt(KEY_SEMANTIC_ACTION, 0);
                actionExtrasMap.putBundle(actionKey, action_inner);
            }
            wearExtras.putBundle(EXTRA_WEARABLE_ACTION_EXTRAS_MAP, actionExtrasMap);
            extras.putBundle(EXTRA_CAR_EXTENSIONS, wearExtras);
            mWearableBundle.putBundle(EXTRA_CAR_EXTENSIONS, wearExtras);
        } else {
            extras = null;
        }
        builder.setExtras(extras)
                .setRemoteInputHistory((CharSequence[]) null);

        if (apiVersion >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE)
                    .setShortcutId(null)
                    .setTimeoutAfter(0L)
                    .setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // The literal CH1 is never empty, so on Android O and later this always clears sound,
            // defaults, lights and vibration. The channel, created at IMPORTANCE_MIN, governs how
            // the notification alerts.
            if (!TextUtils.isEmpty("CH1")) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }

        if (apiVersion >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(true);
            builder.setBubbleMetadata(null);
        }

        return builder.build();
    }

    /**
     * Receives true when a START finds a profile, and false on STOP or revoke.
     */
    public interface VpnStatusListener {
        void onStatusChanged(boolean status);
    }
}
