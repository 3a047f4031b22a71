package com.cydalin.utils.file;

/**
 * @Description: 任务标记
 */
public interface TaskMarker {
}
