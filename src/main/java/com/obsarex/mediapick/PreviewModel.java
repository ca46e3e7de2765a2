package com.obsarex.mediapick;

/** One picture or video to preview: its remote address and, when downloaded, its local file. */
public class PreviewModel {

    public final String url;
    public final String localPath;
    public final boolean isVideo;

    public PreviewModel(String url, String localPath, boolean isVideo) {
        this.url = url;
        this.localPath = localPath;
        this.isVideo = isVideo;
    }
}
