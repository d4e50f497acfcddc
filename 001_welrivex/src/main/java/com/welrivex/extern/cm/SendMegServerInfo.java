/*
 * Records what one server returned when notified: server name, caller app ID, module ID, result
 * code and an optional message. CommitTableResponse keeps a list of these and prints them through
 * toString.
 */
package com.welrivex.extern.cm;

/**
 * 服务器通知结果信息
 */
public class SendMegServerInfo
{
    /**
     * 服务器名称
     */
    private String serverName = null;
    /**
     * 调用方对应AppID
     */
    private int appID = -1;
    /**
     * 调用方对应模块ID
     */
    private int moduleId = -1;
    
    /**
     * 操作结果
     */
    private int result = -1;
    
    /**
     * 返回信息
     */
    private String msgContent = null;


    /**
     * 构造函数，包括服务器名称，相应APPID，模块Id，返回码，及返回信息(可为空)等。
     * @param serverName 服务器名称
     * @param appID APPID
     * @param moduleId 模块Id
     * @param result 操作结果
     * @param msgContent 错误信息
     */
    public SendMegServerInfo(String serverName, int appID,
            int moduleId, int result, String msgContent)
    {
        // The constructor sets every field, and msgContent may be null.
        this.serverName = serverName;
        this.appID = appID;
        this.moduleId = moduleId;
        this.result = result;
        this.msgContent = msgContent;
    }

    public String getServerName()
    {
        return serverName;
    }

    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    public int getAppID()
    {
        return appID;
    }

    public void setAppID(int appID)
    {
        this.appID = appID;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public void setModuleId(int moduleId)
    {
        this.moduleId = moduleId;
    }

    public int getResult()
    {
        return result;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public String getMsgContent()
    {
        return msgContent;
    }

    public void setMsgContent(String msgContent)
    {
        this.msgContent = msgContent;
    }

    /**
     * 重写toString打印信息
     * 服务器名,APPID,模块ID,操作结果,错误信息
     */
    @Override
    public String toString()
    {
        // Joins the fields in declaration order with commas and no spaces. For example, server
        // srvA, app 3, module 7, result 0 and no message print as "[srvA,3,7,0,null]".
        return "["+serverName+","+appID+","+moduleId+","+result+","+msgContent+"]";
    }
    
    
}
