/*
 * Turns the import copy's progress into handler messages for the album import's activity, at most
 * one per percent, and tells the copier whether to continue. Each call reads the handler and the
 * isActive flag through thread.activity.
 */
package com.dortera.starvideo.screens;

import android.os.Message;

import com.cydalin.utils.file.TaskListener;
import com.cydalin.utils.file.TaskState;

/**
 * Progress listener for album import, posting percent updates as message 4128.
 */
class CopyProgressListener implements TaskListener
 {

    final AlbumImportThread thread;
    /**
     * percent is the value last computed, and tempPercent is the lowest percent that would be sent
     * next.
     */
    int percent;
    int tempPercent;

    CopyProgressListener(AlbumImportThread a1)
    {
        thread = a1;
        percent = 0;
        tempPercent = 0;
    }

    @Override
    public boolean onTaskUpdate(TaskState taskstate, long max, long current)
    {
        if(taskstate == TaskState.TYPE_DOING)
        {
            // Unknown or zero sizes report 0% to avoid dividing by zero.
            if(max <= 0L || current <= 0L)
                percent = 0;
            else
                percent = (int)(current * 100L / max);
            // Sends only when percent reaches the next unsent value, so each percent is posted at
            // most once.
            if(percent >= tempPercent)
            {
                // For example, current 250 of max 1000 gives 25, so 25 is sent and the next
                // threshold is 26. A jump to 40 sends 40 once and moves the threshold to 41.
                tempPercent = percent + 1;
                Message message = thread.activity.handler.obtainMessage(4128);
                message.arg1 = percent;
                thread.activity.handler.sendMessage(message);
            }
        } else if(taskstate == TaskState.TYPE_FINISH)
        {
            // Finish reuses 4128 with 100, so the receiver treats 100 as completion.
            Message message1 = thread.activity.handler.obtainMessage(4128);
            message1.arg1 = 100;
            thread.activity.handler.sendMessage(message1);
        }
        // Returning the activity's running flag lets the copy stop when it becomes false.
        return thread.activity.isActive;
    }
}
