/*
 * Runs the upload step of sending a message on a cached thread pool. upload decides whether the
 * message has a local file that still lacks a remote URL and marks it as uploading. In the
 * background it uploads a video's cover first, then the main file, through send. send streams the
 * file as a raw POST body, reports percent changes and parses the server's HttpData reply for the
 * stored id and url. Status changes reach the chat's UploadListener on the calling or worker
 * thread. The PreprocessingCallback hears the background result on the main thread, but the
 * no-upload case answers at once on the caller's thread.
 */
package com.obsarex.base.message;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.google.gson.reflect.TypeToken;
import com.obsarex.base.utils.GsonUtils;
import com.obsarex.jimsdk.http.HttpEngine;
import com.obsarex.jimsdk.http.core.HttpData;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgBaseContent;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgVideoContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.owen.im.internal.connect.db.model.MsgBean;
import com.owen.im.internal.listener.PreprocessingCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The upload step of a send: puts the message's local file (and a video's cover) on the file store. uploadFileStatus
 * is 2 while uploading (with uploadProgress), 1 when done, 3 on failure; each change goes to the chat's listener.
 */
public final class AttachUploadManager {

    /** Hears upload status and progress of a chat's messages; called on any thread. */
    public interface UploadListener {
        /**
         * Called with status 2 on the caller's thread first, then with progress and the final
         * status 1 or 3 on a worker thread.
         */
        void onUploadUpdate(MessageModel messageModel);
    }

    private static final AttachUploadManager INSTANCE = new AttachUploadManager();

    /**
     * A cached pool gives each concurrent upload its own thread and reuses idle ones.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * One listener per chat id: adding a second listener for the same chat replaces the first.
     */
    private final Map<String, UploadListener> listeners = new ConcurrentHashMap<>();

    /**
     * Data part of the upload reply, filled by Gson from the JSON fields id and url.
     */
    private static class StoredFile {
        String id;
        String url;
    }

    private AttachUploadManager() {
    }

    public static AttachUploadManager getInstance() {
        return INSTANCE;
    }

    public void addUploadListener(String chatId, UploadListener listener) {
        listeners.put(chatId, listener);
    }

    public void removeUploadListener(String chatId) {
        listeners.remove(chatId);
    }

    /** Uploads the message's file if not yet uploaded; cb hears onUploaded (bean with url, contentId) or onFailed on the main thread. */
    public void upload(MessageModel model, PreprocessingCallback cb) {
        MsgBaseContent content = model.getMessageTypeBaseModel();
        int type = model.getMessageType();
        // Only message types 1, 2, 4 and 5 carry a file; any other type passes straight through.
        boolean hasFile = type == 1 || type == 2 || type == 4 || type == 5;
        // With no local path, or with a media URL already set, the message goes on without an
        // upload.
        if (!hasFile || TextUtils.isEmpty(content.getLocalPath()) || !TextUtils.isEmpty(content.getMediaUrl())) {
            cb.onUploaded(OIMMsgBeanConverterUtils.toMsgBean(model));
            return;
        }
        // Status 2 at 0% is reported before the work is queued, so the listener shows the upload
        // at once.
        model.setUploadFileStatus(2);
        model.setUploadProgress(0);
        notifyListener(model);
        executor.execute(() -> {
            try {
                if (content instanceof MsgVideoContent) {
                    MsgVideoContent video = (MsgVideoContent) content;
                    // The cover is uploaded without progress (null model) and only when it has a
                    // local path and no URL yet. Its URL is stored before the main file is sent,
                    // so after a main-file failure a later upload skips the cover.
                    if (!TextUtils.isEmpty(video.getCoverLocalPath()) && TextUtils.isEmpty(video.getCoverUrl())) {
                        video.setCoverUrl(send(new File(video.getCoverLocalPath()), null).url);
                    }
                }
                // If the cover upload throws, this line is never reached and the whole message is
                // marked failed.
                StoredFile stored = send(new File(content.getLocalPath()), model);
                content.setMediaUrl(stored.url);
                content.setContentId(stored.id);
                // Status 1 is set only after the url and id are on the content, so the bean built
                // next carries them.
                model.setUploadFileStatus(1);
                notifyListener(model);
                MsgBean bean = OIMMsgBeanConverterUtils.toMsgBean(model);
                main.post(() -> cb.onUploaded(bean));
            } catch (Exception e) {
                model.setUploadFileStatus(3);
                notifyListener(model);
                MsgBean bean = OIMMsgBeanConverterUtils.toMsgBean(model);
                main.post(() -> cb.onFailed(bean, e));
            }
        });
    }

    private void notifyListener(MessageModel model) {
        UploadListener listener = listeners.get(model.getChatId());
        if (listener != null) {
            listener.onUploadUpdate(model);
        }
    }

    /** Posts the file's bytes to the file store; progress goes to model's listener when given. */
    private StoredFile send(File file, MessageModel progressModel) throws IOException {
        // The file name is URL-encoded into the query, so "a b.jpg" is sent as "a+b.jpg".
        URL url = new URL(HttpEngine.getServerUrl() + "file/upload?name=" + URLEncoder.encode(file.getName(), "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length mode sends the Content-Length up front and streams the body instead of
            // buffering the whole file in memory.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    // Percent from the bytes written so far: 64 KiB of a 256 KiB file gives 25.
                    // For an empty file the first read returns -1, so this division never runs.
                    int percent = (int) (sent * 100 / file.length());
                    // The listener is notified only when the whole percent changes, not on every
                    // 64 KiB chunk.
                    if (progressModel != null && percent != progressModel.getUploadProgress()) {
                        progressModel.setUploadProgress(percent);
                        notifyListener(progressModel);
                    }
                }
            }
            // A non-200 reply becomes an IOException, so upload's catch marks the message failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            HttpData<StoredFile> answer = GsonUtils.getGson().fromJson(
                    ConvertUtils.inputStream2String(connection.getInputStream(), "UTF-8"),
                    new TypeToken<HttpData<StoredFile>>() {
                    }.getType());
            // A 200 reply whose body reports a business failure also fails, carrying the server's
            // message.
            if (!answer.isSuccess()) {
                throw new IOException(answer.getMessage());
            }
            return answer.getData();
        } finally {
            // Runs on every path, including the throws above, so the connection is released.
            connection.disconnect();
        }
    }
}
