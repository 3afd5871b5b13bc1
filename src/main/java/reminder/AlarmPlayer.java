package reminder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

public class AlarmPlayer {

    Context context;
    MediaPlayer player = null;
    /**
     * -1 means no ring volume has been saved. It is reset when a playback ends or fails, so each
     * playback restores the ring volume it found.
     */
    int savedVolume = -1;

    // resets the player and restores the saved ring volume unless the phone is silent or on vibrate
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() 
    {
        @Override
        public void onCompletion(MediaPlayer mp) 
        {
            // Any exception from reset is swallowed so that the volume restore below still runs.
            try { player.reset(); } catch (Exception e) { }
            AudioManager audio = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int currentRingerMode = audio.getRingerMode();
            if (currentRingerMode != AudioManager.RINGER_MODE_SILENT && currentRingerMode != AudioManager.RINGER_MODE_VIBRATE) {
                if (savedVolume != -1) {
                    audio.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }
            savedVolume = -1;

        }
    };

    public AlarmPlayer(Context c) {
        context = c;
        player = new MediaPlayer();

    }
    
    public void playAlarm(int volume, String ringtoneUriStr)
    { 
        // A null URI returns before the ring volume is touched.
        if (ringtoneUriStr==null) {
            return;
        }
        Uri alarmSound = Uri.parse(ringtoneUriStr);
        // reset returns the reused player to the idle state, which setDataSource requires.
        player.reset();
        
        player.setOnCompletionListener(completionListener);

        AudioManager audio = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // remember the ring volume to restore it after playback
        if (savedVolume == -1) {
            savedVolume = audio.getStreamVolume(AudioManager.STREAM_RING);
        }
        // FLAG_REMOVE_SOUND_AND_VIBRATE changes the volume without a feedback sound and drops any
        // queued one.
        audio.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        try { 
            // The stream type must be set before prepare to take effect.
            player.setAudioStreamType(AudioManager.STREAM_RING); 
            player.setDataSource(context, alarmSound); 
            player.setVolume(volume, volume);		  
            // prepare is synchronous and blocks the calling thread until the source is loaded.
            player.prepare(); 
            player.start(); 
            
        } catch (Exception e) { 
            // After a failure the completion listener never runs, so the saved volume is restored
            // here instead.
            if (savedVolume != -1)
                audio.setStreamVolume(AudioManager.STREAM_RING, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            savedVolume = -1;
        }
        
    }
    
    
}
