package com.obsarex.base.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;

/** One voice clip at a time, by loudspeaker or earpiece; called and reporting on the main thread. */
public final class VoicePlayer {

    private static final VoicePlayer INSTANCE = new VoicePlayer();
    private static final long PROGRESS_INTERVAL_MS = 200L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String playingId;
    private VoicePlayListener listener;

    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying() && player.getDuration() > 0) {
                listener.onProgress(playingId, player.getCurrentPosition() * 100 / player.getDuration());
                main.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private VoicePlayer() {
    }

    public static VoicePlayer getInstance() {
        return INSTANCE;
    }

    /** Plays path as clip id, stopping any other; useSpeaker false plays it through the earpiece. */
    public void play(VoicePlayListener l, String id, String path, Context ctx, boolean useSpeaker) {
        stop();
        AudioManager audioManager = (AudioManager) ctx.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The earpiece is the voice-call route: communication mode with the speakerphone off.
        audioManager.setMode(useSpeaker ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(useSpeaker);
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(useSpeaker ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build());
        player = mediaPlayer;
        playingId = id;
        listener = l;
        mediaPlayer.setOnPreparedListener(mp -> {
            mp.start();
            l.onStart(id);
            main.postDelayed(progressTick, PROGRESS_INTERVAL_MS);
        });
        // Also called after a playback error (no error listener), so the row stops showing play.
        mediaPlayer.setOnCompletionListener(mp -> {
            stop();
            l.onComplete(id);
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
            l.onComplete(id);
        }
    }

    public void stop() {
        main.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
            playingId = null;
            listener = null;
            AudioManager audioManager = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
    }

    public void stopIfPlaying(String id) {
        if (id != null && id.equals(playingId)) {
            stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Pauses the clip playing (the screen went to the background). */
    public void pause() {
        main.removeCallbacks(progressTick);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void onDestroy() {
        stop();
    }
}
