package com.dortera.starvideo.screens;

import android.os.Message;

import com.cydalin.utils.file.TaskListener;
import com.cydalin.utils.file.TaskState;

/**
 * Copy listener for save-to-camera; converts byte counts to percent and posts to the activity
 * handler.
 */
class ShareProjectActivity$2$1
      implements TaskListener {

  final ShareProjectActivity$2 outerTask;
  final String path;
  int percent;
  int tempPercent;

  ShareProjectActivity$2$1(ShareProjectActivity$2 task, String str)
  {
      outerTask = task;
      path = str;
      percent = 0;
      tempPercent = 0;
  }

  @Override
  public boolean onTaskUpdate(TaskState taskstate, long max, long current)
  {
      if (taskstate == TaskState.TYPE_DOING) {
          // Unknown or zero sizes report 0% instead of dividing by zero.
          if (max <= 0L || current <= 0L) {
              percent = 0;
          } else {
              // Multiplies first to keep precision; e.g. 250 of 1000 gives 25.
              percent = (int) (100L * current / max);
          }
          // Throttles messages to one per new percent; tempPercent is the next percent that may be
          // sent.
          if (percent >= tempPercent) {
              tempPercent = percent + 1;
              Message message = outerTask.activity.handler.obtainMessage(2050);
              message.arg1 = percent;
              outerTask.activity.handler.sendMessage(message);
          }
      } else if (taskstate == TaskState.TYPE_FINISH) {
          // 2051 is SAVE_TO_CAMERA_FINISHED; obj carries the target path for the toast and media
          // scan.
          Message message1 = outerTask.activity.handler.obtainMessage(2051);
          message1.arg1 = 100;
          message1.obj = path;
          outerTask.activity.handler.sendMessage(message1);
      } else if (taskstate == TaskState.TYPE_FAIL) {
          // A failed copy ends the save too, with no path: the button is free again.
          outerTask.activity.handler.sendEmptyMessage(2051);
      }
      // Always true, so the copy is never cancelled from here.
      return true;
  }
}
