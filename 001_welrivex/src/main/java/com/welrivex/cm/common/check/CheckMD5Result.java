/*
 * Carries one checksum report: the server that sent it, the table it covers and the checksum
 * string. Values are fixed by the constructor and have no setters, so an instance never changes
 * after creation.
 */
package com.welrivex.cm.common.check;

/**
 * 主机返回的表文件校验和
 */
public class CheckMD5Result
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
     * 表文件的校验和
     */
    private String md5Sum = null;
    
    /**
     * 构造函数 <br/>
     * 
     * @param serverName 服务器名
     * @param tableName 表名
     * @param md5Sum 校验和
     */
    public CheckMD5Result(String serverName, String tableName, String md5Sum)
    {
        // Arguments are stored as given with no null check, so any getter may return null.
        this.serverName = serverName;
        this.tableName = tableName;
        this.md5Sum = md5Sum;
    }
    
    public String getServerName()
    {
        return serverName;
    }
    
    public String getTableName()
    {
        return tableName;
    }
    
    public String getMD5Sum()
    {
        return md5Sum;
    }
}
