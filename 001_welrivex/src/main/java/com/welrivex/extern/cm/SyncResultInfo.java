/*
 * Plain holder for the result of synchronizing one table's data to one server: app ID, server
 * name, table name, result code and app name.
 */
package com.welrivex.extern.cm;

/**
 * 各服务器根据对应表列表进行数据同步的结果
 */
public class SyncResultInfo
{
    /**
     * 服务器名称
     */
    private String serverName = null;
    
    /**
     * 信息提供方对自己的AppID
     */
    private int appID = -1;

    /**
     * 待同步目标名称
     */
    private String tableName = null;
    
    /**
     * 同步结果
     */
    private int syncResult;
    
    /**
     * 信息提供方定义的表校验对应缩写名称
     */
    private String appName = null;

    /**
     * Arguments come in the order appID, serverName, tableName, syncResult, appName. This differs
     * from CheckResultInfo, where the table name comes second and the server name fourth, so
     * positional calls must follow each class's own order.
     */
    public SyncResultInfo(int appID, String serverName, String tableName,
            int syncResult, String appName)
    {
        this.appID = appID;
        this.serverName = serverName;
        this.tableName = tableName;
        this.syncResult = syncResult;
        this.appName = appName;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String strServerName)
    {
        this.serverName = strServerName;
    }

    public int getAppID()
    {
        return appID;
    }

    public void setAppID(int appID)
    {
        this.appID = appID;
    }

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String strTableName)
    {
        this.tableName = strTableName;
    }

    public int getSyncResult()
    {
        return syncResult;
    }

    public void setSyncResult(int syncResult)
    {
        this.syncResult = syncResult;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getAppName()
    {
        return appName;
    }

}
