/*
 * Forwards Aria download callbacks to the matching handler methods of the CommonFileDetailActivity
 * given to setListener, which must be called before any callback arrives. The exception passed to
 * onTaskFail is not forwarded.
 */
package com.obsarex.im.chat.activity;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class CommonFileDetailActivity$$DownloadListenerProxy extends
    AptNormalTaskListener<DownloadTask> {
  private CommonFileDetailActivity activity;

  @Override
  public void setListener(Object obj) {
    activity=(CommonFileDetailActivity)obj;
  }

  /**
   * Resume goes to the same handler as stop, since both only refresh the button.
   */
  @Override
  public void onTaskResume(DownloadTask task) {
    activity.handleTaskPaused(task);
  }

  @Override
  public void onPre(DownloadTask task) {
    activity.handleTaskPre(task);
  }

  @Override
  public void onTaskRunning(DownloadTask task) {
    activity.handleTaskRunning(task);
  }

  @Override
  public void onTaskComplete(DownloadTask task) {
    activity.handleTaskComplete(task);
  }

  @Override
  public void onTaskFail(DownloadTask task, Exception e) {
    activity.handleTaskFail(task);
  }

  @Override
  public void onTaskStop(DownloadTask task) {
    activity.handleTaskPaused(task);
  }
}
