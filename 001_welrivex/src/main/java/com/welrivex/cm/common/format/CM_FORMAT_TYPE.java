/*
 * Enumerates three formatting scopes, each described by its inline comment.
 */
package com.welrivex.cm.common.format;

public enum  CM_FORMAT_TYPE {
    CM_FORMAT_TASK,         //格式化数据任务表
    CM_FORMAT_ALL,          //全量数据
    CM_FORMAT_TABLE,        //格式化数据表
}
