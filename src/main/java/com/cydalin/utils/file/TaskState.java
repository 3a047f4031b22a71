/*
 * Four task stages, running from start through progress to success or failure.
 */
package com.cydalin.utils.file;

/**
 * @Description: 任务状态类
 */
public enum TaskState {
    TYPE_START,
    TYPE_DOING,
    TYPE_FINISH,
    TYPE_FAIL,
}
