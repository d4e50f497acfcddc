/*
 * Pairs a server name with a table name. Both are set once in the constructor and read back
 * through getters, since no setters exist.
 */
package com.welrivex.extern.cm;

/**
 * 服务器与表的对应信息，用于校验和同步
 */
public class CheckHostAndTableInfo
{
    /**
     * 服务器名
     */
    private String serverName = null;
    
    /**
     * 表名
     */
    private String tableName = null;
    
    /**
     * 构造函数 <br/>
     * 
     * @param serverName 服务器名
     * @param tableName 表名
     */
    public CheckHostAndTableInfo(String serverName, String tableName)
    {
        this.serverName = serverName;
        this.tableName = tableName;
    }
    
    public String getServerName()
    {
        return serverName;
    }
    
    public String getTableName()
    {
        return tableName;
    }
    
    @Override
    public String toString()
    {
        // For server s1 and table t1 this returns CheckHostAndTableInfo [serverName=s1,
        // tableName=t1], and a null field prints as null.
        return "CheckHostAndTableInfo [serverName=" + serverName + ", tableName=" + tableName + "]";
    }
}
