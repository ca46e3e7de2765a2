/*
 * Relays download task events from the Aria scheduler to one FileDetailActivity: setListener
 * stores the target, and each callback hands the task to one of its handlers. Stop and resume both
 * go to onTaskStateChanged. A failure passes only the task and drops the exception.
 */
package com.obsarex.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

/**
 * Aria自动生成的代码
 **/
public final class FileDetailActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private FileDetailActivity activity;

  @SuppressWarnings("unchecked")
  @Override
  public void setListener(Object obj) {
    // Must be set before any event arrives, because every callback dereferences this field.
    activity = (FileDetailActivity) obj;
  }

  @Override public void onTaskStop(DownloadTask task) {
    activity.onTaskStateChanged(task);
  }

  @Override public void onTaskComplete(DownloadTask task) {
    activity.onTaskComplete(task);
  }

  @Override public void onTaskResume(DownloadTask task) {
    activity.onTaskStateChanged(task);
  }

  @Override public void onTaskFail(DownloadTask task, java.lang.Exception e) {
    activity.onDownloadFail(task);
  }

  @Override public void onTaskRunning(DownloadTask task) {
    activity.onTaskRunning(task);
  }

  @Override public void onPre(DownloadTask task) {
    activity.onTaskPre(task);
  }
}
