package com.obsarex.im.chat.view.audio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * Hold to record a voice message; release to keep it, or slide up and release to cancel. States:
 * 2 recording, 3 recording again after leaving the cancel zone, 4 in the cancel zone, 5 idle.
 */
public class AudioRecorderButton extends AppCompatButton {

    private AudioRecorderListener recorderListener;
    private ChangeStateListener stateListener;
    private TextView voiceLength;
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private boolean inCancelZone;
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            voiceLength.setText(String.format("• %02d:%02d", seconds / 60, seconds % 60));
            postDelayed(this, 1000);
        }
    };

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAudioFinishRecorderListener(AudioRecorderListener listener) {
        recorderListener = listener;
    }

    public void setChangeStateListener(ChangeStateListener listener) {
        stateListener = listener;
    }

    /** The view that shows the elapsed time while recording. */
    public void setVoiceLength(TextView view) {
        voiceLength = view;
    }

    /** An image to animate while recording; the bar has none. */
    public void setVoiceImage(ImageView view) {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            start();
        } else if (action == MotionEvent.ACTION_MOVE && recorder != null) {
            // More than the button's height above it is the cancel zone.
            boolean cancel = event.getY() < -getHeight();
            if (cancel != inCancelZone) {
                inCancelZone = cancel;
                stateListener.onStateChanged(cancel ? 4 : 3);
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && recorder != null) {
            finish(action == MotionEvent.ACTION_CANCEL || inCancelZone);
        }
        return true;
    }

    private void start() {
        File dir = new File(getContext().getCacheDir(), "voice");
        dir.mkdirs();
        path = new File(dir, System.currentTimeMillis() + ".m4a").getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            // No microphone, or no permission.
            recorder.release();
            recorder = null;
            recorderListener.onError();
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        inCancelZone = false;
        post(ticker);
        recorderListener.onStart();
        stateListener.onStateChanged(2);
    }

    private void finish(boolean cancelled) {
        removeCallbacks(ticker);
        boolean tooShort = SystemClock.elapsedRealtime() - startTime < 1000;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // Nothing was recorded yet.
            tooShort = true;
        }
        recorder.release();
        recorder = null;
        stateListener.onStateChanged(5);
        if (cancelled || tooShort) {
            new File(path).delete();
            recorderListener.onCancel(!cancelled);
        } else {
            recorderListener.onFinish(path);
        }
    }

    public interface AudioRecorderListener {
        void onStart();

        void onError();

        /** The recording is kept in the file at audioPath. */
        void onFinish(String audioPath);

        /** Nothing is kept: tooShort under a second, else cancelled by the user. */
        void onCancel(boolean tooShort);
    }

    public interface ChangeStateListener {
        /** 2 or 3 recording, 4 release to cancel, 5 idle. */
        void onStateChanged(int state);
    }
}
