// Stand-in for the Android support library (android.support.v4.content.WakefulBroadcastReceiver), written for this project.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import java.util.HashMap;

/**
 * A receiver that starts a service while holding a partial wake lock; the service releases it
 * with completeWakefulIntent when its work is done.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    /** A lock left unreleased is dropped after this time. */
    private static final long WAKE_LOCK_TIMEOUT_MS = 60 * 1000;

    private static final HashMap<Integer, PowerManager.WakeLock> sWakeLocks = new HashMap<>();
    private static int sNextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        synchronized (sWakeLocks) {
            int id = sNextId++;
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            if (component == null) {
                return null;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wakeful:" + component.flattenToShortString());
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            sWakeLocks.put(id, wakeLock);
            return component;
        }
    }

    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (sWakeLocks) {
            PowerManager.WakeLock wakeLock = sWakeLocks.remove(id);
            // An unknown id gives false here; the library returns true for it.
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            return true;
        }
    }
}
