/*
 * Shows one file message's name, size and type, and lets the user download, pause, resume, open or
 * forward the file. initView reads the chat id and message fingerprint from the intent and loads
 * the message. bindFileInfo then fills the views and reconciles any stored Aria download record,
 * and only after that does the activity register for download events. Aria callbacks are filtered
 * to this message's task by isCurrentTask and update fileDownloaded, downloadTaskId and the
 * progress views, and refreshButtons derives labels and visibility from those two fields. A
 * finished download's path is written back to the message, after decryption on an IO thread when
 * FilePathUtil reports the file as encrypted.
 */
package com.obsarex.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.common.AbsEntity;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.task.DownloadTask;
import com.arialyy.aria.orm.DbEntity;
import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.obsarex.base.activity.BaseActivity;
import com.obsarex.base.utils.FilePathUtil;
import com.obsarex.base.utils.ToastUtil;
import com.obsarex.im.chat.R;
import com.obsarex.im.chat.databinding.ActivityFileDetailBinding;
import com.obsarex.im.chat.pop.FileDetailActionPop;
import com.obsarex.im.chat.utils.MessageExtUtils;
import com.obsarex.im.chat.utils.MessageFileIcons;
import com.obsarex.jimsdk.jetim.model.MessageModel;
import com.obsarex.jimsdk.jetim.model.content.chat.MsgFileContent;
import com.obsarex.jimsdk.jetim.utils.OIMMsgBeanConverterUtils;
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.logan.LoganHelper;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.OIM;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.util.List;

public class FileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    /**
     * Set in initView; if the lookup fails, the activity finishes before anything else reads it.
     */
    public MessageModel messageModel;
    /**
     * File name and size in bytes from MessageExtUtils; the size also feeds the free-storage check
     * before a new download.
     */
    public Pair<String, Long> fileInfo;

    public String chatId;
    public String msgFingerprint;
    public TextView headerTitleView;
    public boolean isGroupMsg;
    /**
     * True once a local file for this message is known to exist; it takes priority over
     * downloadTaskId in refreshButtons and in both click paths.
     */
    public boolean fileDownloaded;
    /**
     * 文件下载任务ID
     */
    public long downloadTaskId = -1;

    @Override
    public void onEvent() {
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    /**
     * 显示转发/打开等操作弹窗
     */
    private void showActionPopup() {
        // Open mirrors the main button: it opens the file when it is on disk, and otherwise
        // starts, pauses or resumes the download.
        FileDetailActionPop popup = new FileDetailActionPop(this)
                .setOnActionListener(new FileDetailActionPop.OnActionListener() {
                    @Override
                    public void onForward() {
                        forwardMessage();
                    }

                    @Override
                    public void onOpen() {
                        if (fileDownloaded) {
                            openFile();
                        } else {
                            startOrResumeDownload();
                        }
                    }
                });

        new XPopup.Builder(this)
                .t(!UiModeUtil.isDarkMode(this))
                .m(false)
                .q(UiModeUtil.isDarkMode(this))
                .asCustom(popup) // 加载自定义view
                .show();
    }

    @Override
    public void initView() {

        chatId = getIntent().getStringExtra("chatId");
        msgFingerprint = getIntent().getStringExtra("msgFp");
        isGroupMsg = getIntent().getBooleanExtra("isGroup", false);

        headerTitleView = mBinding.getRoot().findViewById(R.id.header_title_tv);

        // Both extras are needed to find the message; if either is missing, the screen closes with
        // a toast.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(msgFingerprint)) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        messageModel = OIMMsgBeanConverterUtils.toMessageModel(OIM.getInstance().getMessageManager().findMessage(chatId, msgFingerprint));
        if (messageModel == null) {
            ToastUtil.showToast(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        // bindFileInfo runs before register(), so any task restored from the Aria database is
        // already held in downloadTaskId when live callbacks begin.
        bindFileInfo();

        Aria.download(this).register();
    }

    private void onBackClick(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View view) {
        showActionPopup();
    }

    /**
     * 转发当前文件消息
     */
    public final void forwardMessage() {
        Intent intent = new Intent(this, ContactsSelectActivity.class);
        intent.putExtra("action", 274);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", msgFingerprint);
        intent.putExtra("isGroupMsg", isGroupMsg);
        startActivity(intent);
    }

    @Download.onPre
    public void onTaskPre(DownloadTask task) {
        // A task about to start resets the size texts and the bar to zero.
        if (!isCurrentTask(task)) return;
        refreshButtons();
        updateProgress(0, 0, 0);
    }

    @Download.onTaskResume
    @Download.onTaskStop
    public void onTaskStateChanged(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        refreshButtons();
    }

    @Download.onTaskRunning
    public void onTaskRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Example: at 42 percent the bar shows 42 and, while the task counts as downloading, the
        // label gets "42%" inserted into the downloading text.
        int progress = task.getPercent();
        long fileSize = task.getFileSize();
        updateProgress(progress, task.getCurrentProgress(), fileSize);
    }

    @Download.onTaskComplete
    public void onTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        fileDownloaded = true;
        // Cleared before refreshButtons so the downloaded branch is taken, and later clicks open
        // the file instead of toggling a task.
        downloadTaskId = -1;
        saveLocalFilePath(task.getDownloadEntity().getFilePath());

        long fileSize = task.getFileSize();
        updateProgress(100, fileSize, fileSize);
        refreshButtons();
    }

    @Download.onTaskFail
    public void onDownloadFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Forgetting the id makes the next click create a new task rather than resume the failed
        // one.
        downloadTaskId = -1;
        ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        refreshButtons();
    }

    private boolean isCurrentTask(DownloadTask task) {
        // Compares the entity's str field with the fingerprint; the "" + concatenation turns a
        // null fingerprint into the text "null" instead of throwing.
        return task != null && task.getDownloadEntity().getStr().equals("" + msgFingerprint);
    }

    private boolean isDownloading() {
        // The entity is looked up only while a task id is held; states 3 to 6 count as
        // downloading, and every other state, or no task at all, counts as not.
        AbsEntity entity = downloadTaskId == -1 ? null : Aria.download(this).load(downloadTaskId).getEntity();
        return entity != null && (entity.getState() == 3
                || entity.getState() == 4
                || entity.getState() == 5
                || entity.getState() == 6);
    }

    private void updateProgress(int progress, long currentProgress, long fileSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentProgress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(fileSize, 2));
        mBinding.pbDownloadProgress.setProgress(progress);
        // The label is rewritten only while a task is running, so a paused task keeps the continue
        // text that refreshButtons set.
        if (isDownloading()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, progress + "%"));
        }
    }

    private void styleHeaderTitle(String baseName, String extension) {
        MessageExtUtils.setTextKeepSuffix(headerTitleView, baseName, "." + extension, 2);
    }

    private void onDownloadClick(View view) {
        if (fileDownloaded) {
            openFile();
        } else {
            startOrResumeDownload();
        }
    }

    /**
     * Restores the UI from a stored Aria record. States -1, 0, 3 and 7 discard the record with
     * cancel(true). State 1 counts as downloaded only if the file is still on disk; otherwise the
     * record is discarded too. States 2, 4, 5 and 6 adopt the task id and show its progress. Any
     * other state changes nothing.
     */
    private void handleEntityState(DownloadEntity entity) {
        int state = entity.getState();

        switch (state) {
            case -1:
            case 0:
            case 3:
            case 7:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case 1:
                String downloadFile = entity.getFilePath();
                if (!TextUtils.isEmpty(downloadFile) && FileUtils.isFileExists(downloadFile)) {
                    fileDownloaded = true;
                    saveLocalFilePath(entity.getFilePath());
                } else {
                    Aria.download(this).load(entity.getId()).cancel(true);
                }
                break;
            case 2:
            case 4:
            case 5:
            case 6:
                downloadTaskId = entity.getId();
                int progress = entity.getPercent();
                long fileSize = entity.getFileSize();
                updateProgress(progress, entity.getCurrentProgress(), fileSize);
                break;
            default:
                break;
        }
        // This runs for every state, which is why bindFileInfo returns right after calling this
        // method.
        refreshButtons();
    }

    private void saveLocalFilePath(String downloadFilePath) {
        // The cast requires the message content to be a MsgFileContent; any other type throws
        // ClassCastException here.
        MsgFileContent fileContent = (MsgFileContent) messageModel.getMessageTypeBaseModel();
        fileContent.setLocalPath(downloadFilePath);
        // For an encrypted file, the decrypted copy's path replaces the downloaded one on the
        // content and in the message manager, but only after decryption finishes on an IO thread.
        if (FilePathUtil.isEncryptedFile(downloadFilePath)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public String doInBackground() throws Throwable {
                    return XORCipherUtil.decryptFile(fileContent.getLocalPath());
                }

                @Override
                public void onSuccess(String result) {
                    fileContent.setLocalPath(result);
                    OIM.getInstance().getMessageManager().updateFilePath(chatId, messageModel.getClientSeq(), result);
                }

                @Override
                public void onFail(Throwable t) {
                    // On failure only a log entry is written; the content keeps the encrypted path
                    // set above, and the stored message path is not updated.
                    super.onFail(t);
                    LoganHelper.getInstance().writeLog("EncryptFile", String.format("文件解密失败，调用类：%s,失败原因：%s",
                            FileDetailActivity.class.getSimpleName(), t.toString()));
                }
            });
        } else {
            OIM.getInstance().getMessageManager().updateFilePath(chatId, messageModel.getClientSeq(), downloadFilePath);
        }
    }

    private void styleFileNameView(String baseName, String extension) {
        MessageExtUtils.setTextKeepSuffix(mBinding.tvFileName, baseName, "." + extension, 2);
    }

    private void startOrResumeDownload() {
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                // With no tracked id a new task is created; otherwise the same click pauses a
                // running task or resumes one that is not running.
                if (downloadTaskId == -1) {
                    // 文件大小之外额外预留 20MB 空间
                    if (StorageUtil.hasEnoughStorage(fileInfo.second + 20971520L)) {
                        String fileNameFromUrl = MessageCacheUtil.getCachePath(((MsgFileContent) messageModel.getMessageTypeBaseModel()).getFileUrl());
                        // The returned id becomes the tracked task. The extend field carries the
                        // message's clientSeq as text, and the save path is built by the message
                        // manager from the chat, the sender, the cached file name and whether the
                        // user sent the message.
                        downloadTaskId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(messageModel.getMessageTypeBaseModel().getContentId())).setExtendField("" + messageModel.getClientSeq())
                                .setFilePath(OIM.getInstance().getMessageManager().buildFilePath(chatId, messageModel.getSenderId(), fileNameFromUrl, messageModel.isMeSend()))
                                .create();
                    } else {
                        ToastUtil.showToast(R.string.device_storage_too_low);
                    }
                } else {
                    if (isDownloading()) {
                        Aria.download(this).load(downloadTaskId).stop();
                    } else {
                        Aria.download(this).load(downloadTaskId).resume();
                    }
                }
            }
        });
    }

    private void openFile() {
        File file = FileUtil.getFile(messageModel.getMessageTypeBaseModel().getLocalPath());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The grant flags let the receiving app read and write through the content URI set below.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws IllegalArgumentException for a file outside its configured paths.
        String authority = Utils.getApp().getPackageName() + ".fileprovider";
        Uri fileUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);
        intent.setData(fileUri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有合适的文件打开方式
            ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    private void bindFileInfo() {
        fileInfo = MessageExtUtils.getFileNameAndSize(messageModel);
        String fileBaseName = FileUtils.getFileNameNoExtension(fileInfo.first);
        String extension = FileUtils.getFileExtension(fileInfo.first);

        headerTitleView.setText(fileInfo.first);
        headerTitleView.post(() -> styleHeaderTitle(fileBaseName, extension));

        mBinding.tvFileName.setText(fileInfo.first);
        mBinding.tvFileName.post(() -> styleFileNameView(fileBaseName, extension));

        mBinding.tvFileSize.setText(StringUtils.getString(R.string.chat_file_detail_tv_file_size, ConvertUtils.byte2FitMemorySize(fileInfo.second, 2)));
        mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionLabel(fileInfo.first));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileInfo.first));

        // A stored local path is not enough, because the file must still exist; a deleted download
        // counts as not downloaded.
        fileDownloaded = !TextUtils.isEmpty(messageModel.getMessageTypeBaseModel().getLocalPath()) && FileUtils.isFileExists(messageModel.getMessageTypeBaseModel().getLocalPath());

        // Looks up the stored Aria record keyed by the message's clientSeq.
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "str=?", messageModel.getClientSeq());
        // When the file is already on disk, a leftover record is cancelled and the downloaded
        // state wins.
        if (fileDownloaded && entity != null) {
            Aria.download(this).load(entity.getId()).cancel();
        } else if (entity != null) {
            handleEntityState(entity);
            return;
        }
        refreshButtons();
    }

    /**
     * There are three cases. Downloaded hides the progress and shows the open label. No tracked
     * task shows the download label. A tracked task shows the progress, and also the continue
     * label when it is not in states 3 to 6. The button is re-enabled in every case.
     */
    private void refreshButtons() {
        if (fileDownloaded) {
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else {
            if (downloadTaskId == -1) {
                mBinding.areaTvProgress.setVisibility(View.GONE);
                mBinding.tvNotSupport.setVisibility(View.GONE);
                mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
            } else {
                if (isDownloading()) {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                } else {
                    mBinding.areaTvProgress.setVisibility(View.VISIBLE);
                    mBinding.tvNotSupport.setVisibility(View.GONE);
                    mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
                }
            }
        }
        mBinding.btDownload.setEnabled(true);
    }
}
