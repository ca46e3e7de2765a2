/*
 * Describes a voice message by duration and whether it was listened to, plus a playing flag for
 * the screen.
 */
package com.obsarex.jimsdk.jetim.model.content.chat;

/** Voice content: duration in seconds, listened, and playing now (screen state only, never sent). */
public class MsgVoiceContent extends MsgBaseContent {

    private int duration;
    private boolean listened;
    /**
     * The transient modifier keeps Gson from writing or reading this flag. It is therefore false
     * after every parse and never reaches the stored content.
     */
    private transient boolean playing;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public String getDisplayText() {
        return "[Voice]";
    }
}
