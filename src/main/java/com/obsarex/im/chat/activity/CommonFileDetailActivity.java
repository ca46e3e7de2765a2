/*
 * Shows one chat file's name, size and icon, and lets the user download it through Aria and then
 * open it with another app. A key built from the MD5 of the file name links the Aria database
 * record, the task's extend field and each incoming callback to this screen. On creation,
 * bindFileInfo looks for a finished copy or a leftover task and sets downloaded and downloadId.
 * The download button and popup then create, stop or resume a task, and the Aria callbacks update
 * progress and those two fields. Every UI change goes through updateButtonState and
 * updateProgress.
 */
package com.obsarex.im.chat.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.obsarex.jimsdk.permissions.PermissionsUtils;
import com.obsarex.jimsdk.utils.XORCipherUtil;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.XPopup;
import com.owen.im.internal.cache.MessageCacheUtil;
import com.owen.im.internal.cache.file.FileUtil;
import com.owen.im.internal.cache.storage.StorageUtil;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class CommonFileDetailActivity extends BaseActivity<ActivityFileDetailBinding> {

    private String fileName;
    private String filePath;
    private long fileSize;
    /**
     * True once a finished local copy is known; updateButtonState then shows Open, and a click
     * opens the file instead of downloading it.
     */
    private boolean downloaded;
    /**
     * Aria id of the task kept for this file, or -1 when there is none; -1 makes a click create a
     * new task, and any other value makes it stop or resume that task.
     */
    private long downloadId = -1L;
    private boolean collect = false;
    /**
     * The extra keys must match those read in initView; this variant leaves isCollect unset, so it
     * reads as false.
     */
    public static void start(Context context, String name, String path, long size) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("path", path);
        intent.putExtra("size", size);
        context.startActivity(intent);
    }
    public static void startCollect(Context context, String name, String path, long size,boolean isCollect) {
        Intent intent = new Intent(context, CommonFileDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("path", path);
        intent.putExtra("size", size);
        intent.putExtra("isCollect", isCollect);
        context.startActivity(intent);
    }


    private TextView headerTitle;

    @Override
    public void initView() {
        fileName = getIntent().getStringExtra("name");
        filePath = getIntent().getStringExtra("path");
        fileSize = getIntent().getLongExtra("size", 0);
        collect = getIntent().getBooleanExtra("isCollect", false);
        //如果是收藏的话, 就将下载保存的文件路径前加上collect_
        if (collect){
            fileName = "collect_" + fileName;
        }
        // 初始化 TitleBar
        headerTitle = mBinding.getRoot().findViewById(R.id.header_title_tv);

        // 初始化 Aria
        Aria.download(this).register();

        bindFileInfo();
    }
    private void bindFileInfo() {
        final var fileNameNoExtension = FileUtils.getFileNameNoExtension(fileName);
        final var fileExtension = FileUtils.getFileExtension(fileName);

        headerTitle.setText(fileNameNoExtension);
        // The plain name is set first, and the posted call reformats it on a later pass of the UI
        // thread, keeping the extension as suffix; for example, report.final.pdf gives the name
        // report.final and the suffix .pdf.
        headerTitle.post(() -> setHeaderName(fileNameNoExtension, fileExtension));

        mBinding.tvFileName.setText(fileName);
        mBinding.tvFileName.post(() -> setFileNameText(fileNameNoExtension, fileExtension));

        mBinding.tvFileSize.setText(
                StringUtils.getString(
                        R.string.chat_file_detail_tv_file_size,
                        ConvertUtils.byte2FitMemorySize(fileSize, 2)
                )
        );
        mBinding.tvFileExtension.setText(MessageFileIcons.getExtensionLabel(fileName));
        mBinding.ivThumbFile.setBackgroundResource(MessageFileIcons.getIconRes(fileName));

        // cache file
        var cacheKey = MessageCacheUtil.getCacheKey(fileName);
        // This is the same path that requestAndDownload passes to Aria, so a file downloaded on an
        // earlier visit is found here.
        String savePath = StorageUtil.getSavePath(cacheKey, filePath);
        var saveFile = new File(savePath);

        // 是否已经下载
        DownloadEntity entity = DbEntity.findFirst(DownloadEntity.class, "str=?", md5(fileName));
        // All three conditions must hold; for example, a file on disk whose record says 1000 bytes
        // while the intent says 2000 counts as not downloaded.
        downloaded = saveFile.exists() && entity != null && entity.getFileSize() == fileSize;
        if (downloaded) {
            // Open the copy from an earlier visit, not the remote path.
            resolveFilePath(savePath);
        }

        // A record without a finished copy means an earlier task, and syncWithEntity decides
        // whether to keep it or drop it.
        if (!downloaded && entity != null) {
            syncWithEntity(entity);
        } else {
            updateButtonState();
        }
    }

    private void syncWithEntity(DownloadEntity entity) {
        // Any state not listed leaves downloadId at -1, so the button offers a fresh download.
        switch (entity.getState()) {
            // drop the stale task
            case -1:
            case 0:
            case 3:
            case 7:
                // The task is cancelled and downloadId stays -1, so a later click creates a new
                // task.
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            case 1:
                Aria.download(this).load(entity.getId()).cancel(true);
                break;
            // keep the resumable task
            case 2:
            case 4:
            case 5:
            case 6:
                // Keeping the id makes the next click stop or resume this task instead of creating
                // one, and the saved progress is shown right away.
                downloadId = entity.getId();
                updateProgress(entity.getPercent(), entity.getCurrentProgress(), entity.getFileSize());
                break;
        }
        updateButtonState();
    }

    /**
     * Picks one of four states in priority order: downloaded, no task, active task, then paused
     * task. The active branch sets no label because updateProgress writes the percentage.
     */
    private void updateButtonState() {
        if (downloaded) {
            // show open
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.VISIBLE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_open));
        } else if (downloadId == -1L) {
            // show download
            mBinding.areaTvProgress.setVisibility(View.GONE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_download));
        } else if (isTaskActive()) {
            // show progress
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
        } else {
            // show continue
            mBinding.areaTvProgress.setVisibility(View.VISIBLE);
            mBinding.tvNotSupport.setVisibility(View.GONE);
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_continue));
        }
        mBinding.btDownload.setEnabled(true);
    }

    /**
     * Sizes are formatted with two decimals and percent drives the bar. The label is only
     * rewritten while the task is active, so a paused task keeps its Continue label.
     */
    private void updateProgress(int percent, long currentProgress, long totalSize) {
        mBinding.tvProgressSize.setText(ConvertUtils.byte2FitMemorySize(currentProgress, 2));
        mBinding.tvProgressTotal.setText(ConvertUtils.byte2FitMemorySize(totalSize, 2));
        mBinding.pbDownloadProgress.setProgress(percent);
        if (isTaskActive()) {
            mBinding.tvDownloadProgress.setText(StringUtils.getString(R.string.chat_file_detail_bt_downloading, percent+"%"));
        }
    }

    /**
     * Reads the state from Aria on every call instead of caching it. States 3, 4, 5 and 6 count as
     * active, and with no task the result is false.
     */
    private boolean isTaskActive() {
        AbsEntity entity = downloadId != -1L ? Aria.download(this).load(downloadId).getEntity() : null;
        return entity != null &&
                (entity.getState() == 3 ||
                entity.getState() == 4 ||
                entity.getState() == 5 ||
                entity.getState() == 6);
    }

    @Override
    public void onEvent() {
        // The back and more buttons are found by id on the root view instead of through binding
        // fields.
        click(mBinding.getRoot().findViewById(R.id.header_left_back_iv), this::onBackClick);
        click(mBinding.getRoot().findViewById(R.id.header_right_icon_iv), this::onMoreClick);
        click(mBinding.btDownload, this::onDownloadClick);
    }

    private void onBackClick(View v) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    private void onMoreClick(View v) {
        showActionPop();
    }

    private void showActionPop() {
        // Open in the popup follows the same rule as the main button: open a finished copy,
        // otherwise start, stop or resume the download.
        FileDetailActionPop actionPop = new FileDetailActionPop(this, true)
                .setOnActionListener(new FileDetailActionPop.OnActionListener() {

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOpen() {
                        if (downloaded) {
                            openFile();
                        } else {
                            requestAndDownload();
                        }
                    }
                });
        new XPopup.Builder(this)
                .t(!UiModeUtil.isDarkMode(this))
                .m(false)
                .q(UiModeUtil.isDarkMode(this))
                .asCustom(actionPop)
                .show();
    }

    private void setFileNameText(String fileName, String fileExt) {
        MessageExtUtils.setTextKeepSuffix(
                mBinding.tvFileName,
                fileName,
                "." + fileExt,
                2
        );
    }

    private void setHeaderName(String fileName, String fileExt) {
        MessageExtUtils.setTextKeepSuffix(
                headerTitle,
                fileName,
                "." + fileExt,
                2
        );
    }

    private void onDownloadClick(View v) {
        downloadOrOpen();
    }

    private void downloadOrOpen() {
        if (downloaded) {
            openFile();
        } else {
            requestAndDownload();
        }
    }

    /**
     * Hex of the MD5 of the name's bytes in the platform default charset, so the same name always
     * yields the same key; returns null if the algorithm is unavailable.
     */
    private String md5(String fileName) {
        String md5 = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(fileName.getBytes());
            md5 = ConvertUtils.bytes2HexString(bytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5;
    }

    private void openFile() {
        // openFile only runs when downloaded is true. By then resolveFilePath has pointed filePath
        // at the local copy, or at its decrypted copy once decryption finishes.
        File file = FileUtil.getFile(filePath);

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        // getUriForFile needs a FileProvider declared with this authority that covers the file's
        // directory; otherwise it throws IllegalArgumentException.
        var authority = Utils.getApp().getPackageName() + ".fileprovider";
        var fileUri = FileProvider.getUriForFile(getApplicationContext(), authority, file);

        intent.setData(fileUri);

        try {
            // When no app can view the file, the failure is reported in a toast.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_no_support_app));
        }
    }

    private void requestAndDownload() {
        PermissionsUtils.requestPermissions(new PermissionsUtils.PermissionsCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions) {
                if (downloadId == -1L) {
                    // Requires the file size plus 20 MiB of free space. 10 * 1024 * 1024 * 2 is
                    // 20,971,520 bytes and fits in an int, so for example a 5 MiB file needs 25
                    // MiB available.
                    var available = StorageUtil.hasEnoughStorage(fileSize + 10 * 1024 * 1024 * 2);

                    // 创建并启动下载任务
                    if (available) {
                        // The MD5 extend field lets bindFileInfo find this record later and lets
                        // isCurrentTask match its callbacks; create returns the new task id.
                        downloadId = Aria.download(this)
                                .load(MessageExtUtils.getDownloadUrl(filePath)).setExtendField(md5(fileName))
                                .setFilePath(StorageUtil.getSavePath(MessageCacheUtil.getCacheKey(fileName), filePath))
                                .create();
                    } else {
                        ToastUtil.showToast(R.string.device_storage_too_low);
                    }
                } else if (isTaskActive()) {
                    // 暂停下载任务
                    Aria.download(this).load(downloadId).stop();
                } else {
                    // 继续下载任务
                    Aria.download(this).load(downloadId).resume();
                }
            }
        });
    }

    @Download.onPre
    public void handleTaskPre(DownloadTask task) {
        // Each handler first drops events for tasks whose extend field does not match this file's
        // key.
        if (!isCurrentTask(task)) return;
        updateButtonState();
        // Resets the bar and size labels to zero for a new start.
        updateProgress(0, 0, 0);
    }

    private boolean isCurrentTask(DownloadTask task) {
        return task != null &&
                task.getDownloadEntity().getStr().equals(md5(fileName));
    }

    @Download.onTaskComplete
    public void handleTaskComplete(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // downloaded must be set and downloadId cleared before updateButtonState so that it shows
        // Open. With the id cleared, updateProgress also leaves the label alone.
        downloaded = true;
        downloadId = -1L;
        // Points filePath at the saved file so that openFile uses it instead of the remote path.
        resolveFilePath(task.getDownloadEntity().getFilePath());
        updateProgress(100, task.getFileSize(), task.getFileSize());
        updateButtonState();
    }

    @Download.onTaskFail
    public void handleTaskFail(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Clearing the id lets the next click create a fresh task.
        downloadId = -1L;
        ToastUtil.showToast(StringUtils.getString(R.string.chat_file_detail_error_download_fail));
        updateButtonState();
    }
    @Download.onTaskStop
    @Download.onTaskResume
    public void handleTaskPaused(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        // Stop and resume only change which label the button shows; progress keeps coming from
        // handleTaskRunning.
        updateButtonState();
    }
    @Download.onTaskRunning
    public void handleTaskRunning(DownloadTask task) {
        if (!isCurrentTask(task)) return;
        updateProgress(task.getPercent(), task.getCurrentProgress(), task.getFileSize());
    }

    /**
     * filePath is set at once. For an encrypted file, decryption runs on an IO thread and replaces
     * filePath with the result on success, so an open before that finishes uses the path set here.
     */
    private void resolveFilePath(String path) {
        this.filePath = path;
        // 判断是否是加密文件相应的操作
        if (FilePathUtil.isEncryptedFile(path)) {
            PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {
                @Override
                public void onSuccess(String result) {
                    filePath = result;
                }

                @Override
                public String doInBackground() throws Throwable {
                    // decrypt
                    return XORCipherUtil.decryptFile(filePath);
                }
            });
        }
    }

}
