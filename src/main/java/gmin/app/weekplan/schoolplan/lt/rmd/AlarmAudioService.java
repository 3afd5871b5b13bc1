package gmin.app.weekplan.schoolplan.lt.rmd;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import app.schedule.ui.AppConfigs;
import app.schedule.ui.DbHelper;
import gmin.app.weekplan.schoolplan.lt.R;
import power.WakeLockHelper;
import reminder.AlarmPlayer;

/**
 * Plays the reminder tone (settings: tone, volume) through AlarmPlayer, again every alert
 * period, for as long as the "alen" flag in the package-named preferences holds. The flag is
 * cleared when the notification is dismissed or the main screen or the to-do list opens; the
 * service then stops at its next turn.
 */
public class AlarmAudioService extends Service {

    private static PowerManager.WakeLock wakeLock = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AlarmPlayer player;
    private int volume;
    private String toneUriStr;
    private int alertPeriodMs;

    private final Runnable beep = new Runnable() {
        @Override
        public void run() {
            boolean on = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getBoolean("alen", false);
            if (!on) {
                stopSelf();
                return;
            }
            player.playAlarm(volume, toneUriStr);
            handler.postDelayed(this, alertPeriodMs);
        }
    };

    public static String getLockTag() { return "wpst:lt:ALS643k93aD"; }

    /** Enables this service component, so it can be started. */
    public static void enable(Context ctx) {
        setEnabledState(ctx, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** Disables this service component. */
    public static void disable(Context ctx) {
        setEnabledState(ctx, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setEnabledState(Context ctx, int state) {
        ctx.getPackageManager().setComponentEnabledSetting(
                new ComponentName(ctx, AlarmAudioService.class), state, PackageManager.DONT_KILL_APP);
    }

    /** Lets the device sleep again; the tone stops with the "alen" flag. */
    public static void releaseWakeLock(Context ctx) {
        if ((wakeLock != null) && (wakeLock.isHeld())) {
            new WakeLockHelper().release(ctx, wakeLock);
            wakeLock = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ((wakeLock == null) || (!wakeLock.isHeld()))
            wakeLock = new WakeLockHelper().acquire(this, getLockTag());

        DbHelper db = new DbHelper(this);
        volume = Integer.parseInt(AppConfigs.getValue(this, db, getString(R.string.appCfg_rmdVolume)));
        toneUriStr = AppConfigs.getValue(this, db, getString(R.string.appCfg_rmdToneUriStr));
        alertPeriodMs = Integer.parseInt(AppConfigs.getValue(this, db, getString(R.string.appCfg_alertPeriodMs)));
        db.close();

        if (player == null)
            player = new AlarmPlayer(this);
        // a new start restarts the cycle with the tone at once
        handler.removeCallbacks(beep);
        handler.post(beep);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(beep);
        releaseWakeLock(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
