/*
 * Plays the system's delete sound on request. A lazily created singleton submits the work to
 * AppExecutors, so the caller's thread never touches settings, files or the ringtone. The task
 * reads the delete-sound settings, falls back to a fixed file path, and plays only when that file
 * exists, on the system stream. Any exception is logged and dropped.
 */
package app.ringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import app.uninstall2.AppExecutors;

import log2.Logger;

import java.io.File;

public class RingtonePlayer {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    public volatile static RingtonePlayer instance;
    public boolean enabled = true;

    public static RingtonePlayer getInstance() {
        if (instance == null) {
            synchronized (RingtonePlayer.class) {
                if (instance == null) {
                    instance = new RingtonePlayer();
                }
            }
        }
        return instance;
    }

    public void playDeleteSound(final Context context) {
        AppExecutors.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Missing setting defaults to 1, so the sound plays unless the setting is
                    // explicitly set to another value.
                    boolean isOn = (1 == Settings.System.getInt(context.getContentResolver(), "vivo_delete_sounds_enabled", 1));
                    Logger.debug("RingtoneHelper", "playRingtone isOn:" + isOn);
                    if (isOn) {
                        String delete_ringtone_path = Settings.System.getString(context.getContentResolver(), "vivo_delete_sound_path");
                        // An empty or missing path setting falls back to the built-in delete sound
                        // file.
                        if (TextUtils.isEmpty(delete_ringtone_path)) {
                            delete_ringtone_path = "/system/media/audio/ui/global_delete.ogg";
                        }
                        boolean fileExists = new File(delete_ringtone_path).exists();
                        Logger.debug("RingtoneHelper", "playRingtone path:" + delete_ringtone_path + ", fileExists =" + fileExists);
                        // Nothing plays when the file is absent; the check only logs the result.
                        if (fileExists) {
                            Uri pathUri = Uri.parse(delete_ringtone_path);
                            // If getRingtone returns null, the next call throws and the catch
                            // below logs it.
                            Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), pathUri);
                            ringtone.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_SYSTEM).build());
                            ringtone.play();
                        }
                    }
                } catch (Exception e) {
                    Logger.debug("RingtoneHelper", e.toString());
                }
            }
        });
    }
}
