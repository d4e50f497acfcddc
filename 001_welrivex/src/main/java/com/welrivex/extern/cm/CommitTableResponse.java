/*
 * Carries the outcome of asking servers to update tables: a result code, an optional error message
 * and a list of per-server entries. State is filled in through setters after the no-argument
 * constructor runs.
 */
package com.welrivex.extern.cm;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知各服务器更新最新表数据返回信息
 */
public class CommitTableResponse
{
    /**
     * 按序排列的相关通知信息
     */
    private List<SendMegServerInfo> sendFailServers = new ArrayList<SendMegServerInfo>();
    
    /**
     * 返回错误消息
     */
    private String exceptionMeg = null;
    
    /**
     * 返回码
     */
    private int resultCode = 1;
    
    
    /**
     * A new response starts with resultCode 1, a null message and an empty mutable list.
     */
    public CommitTableResponse()
    {
        
    }
    
    /**
     * @return 获取返回错误消息
     */
    public String getExceptionMeg()
    {
        return exceptionMeg;
    }

    /**
     * @param exceptionMeg
     *            设置返回错误消息
     */
    public void setExceptionMeg(String exceptionMeg)
    {
        this.exceptionMeg = exceptionMeg;
    }

    /**
     * @return 获取按序排列的相关通知信息
     */
    public List<SendMegServerInfo> getSendFailServers()
    {
        // Returns the stored list itself, so adding to it changes this response.
        return sendFailServers;
    }

    /**
     * @param sendFailServers
     *            设置按序排列的相关通知信息
     */
    public void setSendFailServers(List<SendMegServerInfo> sendFailServers)
    {
        this.sendFailServers = sendFailServers;
    }

    /**
     * @param resultCode
     *            设置返回码
     */
    public void setResultCode(int resultCode)
    {
        this.resultCode = resultCode;
    }

    /**
     * @return 获取返回码
     */
    public int getResultCode()
    {
        return resultCode;
    }

    
    /**
     * 重写对象toString方法
     */
    @Override
    public String toString()
    {
        StringBuilder strb = new StringBuilder();
        
        strb.append("[").append("resultCode=").append(resultCode).append(", ");
        // A null list prints as "null", and each entry prints through SendMegServerInfo.toString.
        // A fresh object gives "[resultCode=1, details=[], exceptionMsg=null]".
        strb.append("details=").append(this.sendFailServers == null ? "null" : this.sendFailServers.toString()).append(", ");
        strb.append("exceptionMsg=").append(exceptionMeg).append("]");
        
        return strb.toString();
    }
}
