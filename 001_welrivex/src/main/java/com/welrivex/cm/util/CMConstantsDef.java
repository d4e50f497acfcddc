/*
 * Shared constants for the CM utilities: result and operation codes, the log prefix that the other
 * utility classes put in front of every message, JSON message keys, a config file name, the
 * platform line separator read once when the class loads, FTP retry and error values, task ids,
 * split strings and a block size.
 */
package com.welrivex.cm.util;

/**
 * 
 * 接口相关常量定义
 *
 */
public final class CMConstantsDef
{
    /**
     * 成功
     */
    public static final int SUCCESS = 0;
    
    /**
     * 失败
     */
    public static final int FAILURE = 1;
    
    /**
     * 更新操作
     */
    public static final int OPERATE_UPDATE = 0;
    
    /**
     * 新增操作
     */
    public static final int OPERATE_ADD = 1;
    
    /**
     * 删除操作
     */
    public static final int OPERATE_DELETE = 2;
    
    /**
     * 查询操作
     */
    public static final int OPERATE_SEARCH = 3;
    
    /**
     * Continues the operation-code series after OPERATE_SEARCH, so the OPERATE_ values run 0 to 5
     * with no duplicates.
     */
    public static final int OPERATE_IMPORT = 4;
    
    public static final int OPERATE_EXPORT = 5;
    
    /**
     * CM日志打印前缀
     */
    public static final String MODELTYPE = "[websvrcm-i]: ";
    
    /**
     * CM同步文件消息JSON串key值
     */
    public static final String CM_SYNCFILE_MSG = "cmsyncfilemsge";
    
    /**
     * CM配置项变更通知消息JSON串key值
     */
    public static final String CM_NOTIFY_CHANGE_MSG = "cmnotifychangmsg";
    
    /**
     * Has the same value, 0, as SUCCESS and EXECUTE_QUERY_SUCCESS, so a comparison against any of
     * the three matches the same int.
     */
    public static final int SQL_EXECUTE_RESULT = 0;
    
    public static final int EXECUTE_QUERY_SUCCESS = 0;
    
    public static final int URL_NUMBER = 6;
    
    /**
     * ecm-cm-constants-config.xml
     */
    public static final String ECM_CM_CONSTANTS_CONFIG_XML = "ecm-cm-constants-config.xml";
    
    /**
     * 系统行分隔符
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    
    /**
     * 查询硬件型号的请求URI
     */
    public static final String HARDWARE_QUERY_URL = "/hardware/serverconf/server/query";
    
    /**
     * CM download file from FTP server failed errorCode
     */
    public static final int CM_FTP_DOWNLOAD_ERROR = 30122;
    
    /**
     * FTP下载重试次数
     */
    public static final int CM_FTP_DOWNLOAD_RETRYTIME = 3;
    
    /**
     * This id and the next are distinct from each other and from COMMITING_TASKID.
     */
    public static final int SYNC_FAILED_FTP_TASKID = 55555;
    
    public static final int SYNC_FAILED_FTPANDOTHER_TASKID = 66666;
    
    public static final int COMMITING_TASKID = 999;
    
    /**
     * for split string
     */
    public static final String STR_COMMA = ",";
    
    /**
     * Companion of STR_COMMA for splitting on a colon.
     */
    public static final String STR_COLON = ":";
    
    /**
     * 配置同步
     */
    public static final int CFG_SYNC = 2;
    
    /**
     * 无效的cm响应
     */
    public static final int INVALID_CM_RESP = -1;
    
    /**
     * 分块处理的行数
     */
    public static final int BLOCK_SIZE = 50000;
    
    /**
     * The class holds only static constants, and the private constructor stops it from being
     * instantiated.
     */
    private CMConstantsDef()
    {
        
    }
}
