package com.dortera.starvideo.services;

/* 片段或整轨显示模式
 *
 */
public enum ClipShowMode {
    /* 显示所有片断
     */
    SHOW_ALL_CLIP,/* 显示单个片断
     */
    SHOW_ONE_CLIP,/* 纯显示单个片断
     */
    SHOW_ONE_CLIP_PURE,/* 显示所有片断导出
     */
    SHOW_ALL_CLIP_EXPORT,
};
