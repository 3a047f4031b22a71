package com.cydalin.utils.file;

/**
 * 耗时任务接口
 */
public interface TaskListener {

    /** 通知任务状态
     */
    boolean onTaskUpdate(TaskState state, long total, long cur);
}
