package com.welrivex.extern.cm;

import com.welrivex.extern.frm.model.MapListResponse;

import java.util.List;

/**
 * 文件操作相关功能，包括文件分发、导入导出等
 */
public interface IFileOperate
{
    /**
     * 将导入目录下的文件导入表
     * 
     * @param tableName
     *            表名
     * @param fileName
     *            导入目录下的文件名
     * @return true,false
     * @throws EcmCMException
     *             API异常
     */
    public boolean importFile(String tableName, String fileName) throws EcmCMException;

    /**
     * 将表数据导出到导出目录下的文件
     * 
     * @param tableName
     *            表名
     * @param fileName
     *            导出目录下的文件名
     * @return true,false
     * @throws EcmCMException
     *             API异常
     */
    public boolean exportFile(String tableName, String fileName) throws EcmCMException;
    
    /**
     * 获取CM同步下载文件临时目录
     * 
     * @return 文件待同步目录
     */
    public String getTmpSyncPath();
    
    /**
     * 分发实体文件
     * @param appID 应用ID
     * @param syncFileList 待同步文件列表
     * @param serverList 目标服务器列表
     * @param sessionID 会话ID
     * @return 分发响应
     * @throws EcmCMException API异常
     */
    public MapListResponse distribute(int appID, List<SyncEntityInfo> syncFileList, List<String> serverList, int sessionID) throws EcmCMException;
    
    /**
     * 判断各文件类型下文件是否存在
     * 
     * @param softwareTypeList
     *            文件类型缩写集合
     * @return 校验结果
     */
    public boolean softwareTypesExist(List<String> softwareTypeList);
}
