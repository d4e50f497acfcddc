package com.welrivex.cm.common;

/**
 * <p>
 * The Class IAutoSyncSender.
 * </p>
 */
public interface IAutoSyncSender {
    /**
     * <p>
     * 发布那些已经记录了的，而且该记录的状态是失败状态的数据
     * </p>
     */
    void commitSyncFailedData();
}
