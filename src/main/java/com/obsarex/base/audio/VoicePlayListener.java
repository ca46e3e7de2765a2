package com.obsarex.base.audio;

/** Events of one voice playback, on the main thread; id is the one given to VoicePlayer.play. */
public interface VoicePlayListener {

    void onStart(String id);

    /** Playback of id reached progress percent (0-100). */
    void onProgress(String id, int progress);

    /** Playback of id ended: played to the end or could not be played. */
    void onComplete(String id);
}
