package com.obsarex.jimsdk.model;

/** The app's start-up configuration from the server, kept as JSON by SpManager. */
public class BootInfo {

    private ConfigInfo configInfo;

    public ConfigInfo getConfigInfo() {
        return configInfo;
    }

    public static class ConfigInfo {

        /** 1 when audio and video calls are offered. */
        private int enableAudioAndVideoCalls;
        /** How long after sending a message may be recalled, in ms; 0 means never. */
        private long messageRecallTimeMilli;

        public int getEnableAudioAndVideoCalls() {
            return enableAudioAndVideoCalls;
        }

        public long getMessageRecallTimeMilli() {
            return messageRecallTimeMilli;
        }
    }
}
