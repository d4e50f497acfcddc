/*
 * Keeps constant settings passed in as a key/value map and returns them trimmed on each read.
 * setConstantValues must be called before any getter yields a configured value. Until then, and
 * for keys missing from the map, the path and type getters return null, while getPid and
 * getTimeOut fall back to "213" and "10000". Values are stored raw and are logged once, through
 * CommonUtil.mapToString, when they are set.
 */
package com.welrivex.cm.util;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 加载配置文件 ecm-cm-constants-config.xml 中的常量信息
 * 
 * 如果新增常量信息，请在这里添加其属性和接口
 *
 */
public final class ConstantsUtil
{
    
    /**
     * log4j对象
     */
    private static final Logger logger = Logger.getLogger(ConstantsUtil.class);
    
    /**
     * formatPath： 格式化镜像包存放路径
     */
    private String formatPath = null;
    
    /**
     * syncFilePath: CM配置同步文件路径
     */
    private String syncFilePath = null;
    
    /**
     * tmpSyncFilePath： CM配置同步文件临时路径
     */
    private String tmpSyncFilePath = null;
    
    /**
     * tmpFormatPath: 格式化镜像包临时存放路径
     */
    private String tmpFormatPath = null;
    
    /**
     * fileOperateType： 文件操作方式
     */
    private String fileOperateType = null;
    
    /**
     * importFilePath： 导入文件路径
     */
    private String importFilePath = null;
    
    /**
     * exportFilePath: 导出文件路径
     */
    private String exportFilePath = null;
    
    /**
     * specSoftwareType: 升级的软件类型
     */
    private String specSoftwareType = null;
    
    /**
     * haAgentSoftwareType: HA代理软件类型
     */
    private String haAgentSoftwareType = null;
    
    /**
     * pid： 未配置时默认为213
     */
    private String pid = null;
    
    /**
     * timeOut: 超时时间，未配置时默认为10000
     */
    private String timeOut = null;
    
    /**
     *  初始化常量信息
     *  
     * @param constantValues 从xml文件中读取出来的常量信息集合
     */
    public void setConstantValues(Map<String, String> constantValues)
    {
        
        // constantValues must be non-null because get is called on it directly; keys match
        // exactly, and a missing key stores null, replacing any value set by an earlier call.
        this.formatPath = constantValues.get("formatPath");
        
        this.tmpFormatPath = constantValues.get("tmpFormatPath");
        
        this.syncFilePath = constantValues.get("syncFilePath");
        
        this.tmpSyncFilePath = constantValues.get("tmpSyncFilePath");
        
        this.fileOperateType = constantValues.get("fileOperateType");
        
        this.importFilePath = constantValues.get("importFilePath");
        
        this.exportFilePath = constantValues.get("exportFilePath");
        
        this.specSoftwareType = constantValues.get("specSoftwareType");
        
        this.haAgentSoftwareType = constantValues.get("haAgentSoftwareType");
        
        this.pid = constantValues.get("pid");
        
        this.timeOut = constantValues.get("timeOut");
        
        // Logged at error level, so the settings are written whenever error logging is on; each
        // entry appears as "[key=..., value=...],".
        logger.error(CMConstantsDef.MODELTYPE
            + "CM ecm-cm-constants-config.xml Constant value --"
            + CommonUtil.mapToString(constantValues));
    }
    
    /**
     * 格式化镜像包存放路径
     *
     * @return formatPath
     */
    public String getFormatPath()
    {
        // Trimming happens on every read, so " /opt/x " is returned as "/opt/x", and a value made
        // only of spaces comes back as "" rather than null.
        return (formatPath == null) ? null : formatPath.trim();
    }
    
    /**
     * 格式化镜像包临时存放路径
     *
     * @return tmpFormatPath
     */
    public String getTmpFormatPath()
    {
        return (tmpFormatPath == null) ? null : tmpFormatPath.trim();
    }
    
    /**
     * CM配置同步文件路径
     *
     * @return syncFilePath
     */
    public String getSyncFilePath()
    {
        return (syncFilePath == null) ? null : syncFilePath.trim();
    }
    
    /**
     * CM配置同步文件临时路径
     *
     * @return tmpSyncFilePath
     */
    public String getTmpSyncFilePath()
    {
        return (tmpSyncFilePath == null) ? null
            : tmpSyncFilePath.trim();
    }
    
    /**
     * 文件操作方式
     *
     * @return fileOperateType
     */
    public String getFileOperateType()
    {
        return (fileOperateType == null) ? null
            : fileOperateType.trim();
    }
    
    /**
     * 导入文件路径
     *
     * @return importFilePath
     */
    public String getImportFilePath()
    {
        return (importFilePath == null ) ? null
            : importFilePath.trim();
    }
    
    /**
     * 导出文件路径
     *
     * @return exportFilePath
     */
    public String getExportFilePath()
    {
        return (null == exportFilePath) ? null
            : exportFilePath.trim();
    }
    
    /**
     * 升级的软件类型
     *
     * @return specSoftwareType
     */
    public String getSpecSoftwareType()
    {
        return (null == specSoftwareType) ? null
            : specSoftwareType.trim();
    }
    
    /**
     * HA代理软件类型
     *
     * @return haAgentSoftwareType
     */
    public String getHaAgentSoftwareType()
    {
        return (null == haAgentSoftwareType) ? null
            : haAgentSoftwareType.trim();
    }
    
    /**
     * pid，未配置时返回213
     *
     * @return pid
     */
    public String getPid()
    {
        // The default applies only when the key was absent; a present but blank value returns "",
        // not "213".
        return (null == pid ) ? "213"
            : pid.trim();
    }
    
    /**
     * 超时时间，未配置时返回10000
     *
     * @return timeOut
     */
    public String getTimeOut()
    {
        // The timeout is returned as a String, so callers must parse it themselves.
        return (null == timeOut ) ? "10000"
            : timeOut.trim();
    }
}
