/*
 * Describes one file to synchronize: its path, a target server name and a list of software type
 * tags. The single-argument and type-string constructors both funnel into the list constructor,
 * which sets the server name to an empty string.
 */
package com.welrivex.extern.cm;

import com.welrivex.cm.util.Log4jUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 实体同步文件信息
 */
public final class SyncEntityInfo
{
    /** 日志 */
    public static final Log4jUtil logger = Log4jUtil.getLogger(SyncEntityInfo.class);
    
    /**
     * 待同步文件名称，包含路径
     */
    private String syncEntity = null;
    
    /**
     * 同步服务器名，可以为空
     */
    private String serverName = null;
    
    /**
     * 实体文件对应的文件分类信息
     */
    private List<String> softwareTypes = null;
    
    /**
     * 构造函数 <br/>
     * 
     * @param syncEntity 实体文件
     */
    public SyncEntityInfo(String syncEntity)
    {
    	// Starts with a fresh empty ArrayList so that addSoftWareType has a list to append to.
    	this(syncEntity, new ArrayList<String>());
    }

    /**
     * 构造函数 <br/>
     * 
     * @param syncEntity 实体文件
     * @param softWareType 实体文件所属类型
     */
    public SyncEntityInfo(String syncEntity, String softWareType)
    {
    	this(syncEntity);
        // A blank type is not added; the entity keeps an empty type list and an error is logged.
        addSoftWareType(softWareType);
    }
    
    /**
     * 构造函数 <br/>
     * 
     * @param syncEntity 实体文件
     * @param softWareList 实体文件所属类型列表
     */
    public SyncEntityInfo(String syncEntity, List<String> softWareList)
    {
    	this.syncEntity = syncEntity;
        this.serverName = "";
        // Keeps the caller's list itself rather than a copy, so later changes made on either side
        // show in both. If null is passed, a later addSoftWareType call with a non-blank type
        // throws NullPointerException.
        this.softwareTypes = softWareList;
    }

    public List<String> getSoftwareTypes()
    {
        return softwareTypes;
    }

    public void setSoftwareTypes(List<String> softwareTypes)
    {
        this.softwareTypes = softwareTypes;
    }

    public String getSyncEntity()
    {
        return syncEntity;
    }

    public boolean addSoftWareType(String softwareType)
    {
    	// isNotBlank rejects null, "" and whitespace-only strings. Duplicates are not checked
    	// here.
    	if(StringUtils.isNotBlank(softwareType))
    	{
    	    return softwareTypes.add(softwareType);
    	}
    	else
    	{
    	    logger.error("[websvrcm-i]: addSoftWareType() softwareType is blank.");
    	    return false;
    	}
    }
    
    /**
     * 获取文件对应目标服务器名称
     * @return 服务器名称
     */
    public String getServerName()
    {
        return serverName;
    }
    
    /**
     * 返回对象属性
     */
    @Override
    public String toString()
    {
        // For example, this prints "{syncFile=/a/b.bin, serverName=, softwareTypes=[X]}" when the
        // constructors left the server name empty.
        return "{syncFile=" + this.syncEntity + ", serverName=" + this.serverName
                + ", softwareTypes=" + this.softwareTypes + "}";
    }
}
