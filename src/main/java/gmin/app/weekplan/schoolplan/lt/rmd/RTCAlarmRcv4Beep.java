package gmin.app.weekplan.schoolplan.lt.rmd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BE, sent when a reminder notification is dismissed: stops the repeating alarm tone,
 * as opening the main screen does.
 */
public class RTCAlarmRcv4Beep extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"BE".equals(intent.getAction()))
            return;
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("alen", false).commit();
        AlarmAudioService.releaseWakeLock(context);
    }
}
