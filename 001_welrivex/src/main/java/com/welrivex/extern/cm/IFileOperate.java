package com.welrivex.extern.cm;

import com.welrivex.extern.frm.model.MapListResponse;

import java.util.List;

/**
 * 文件操作相关功能，包括文件分发、导入导出等
 */
public interface IFileOperate
{
    /**
     * 从CM内置路径下将文件复制到自定义路径
     * 
     * @param internalPath
     *            CM内置路径
     * @param customPath
     *            信息提供方自定义路径
     * @return true,false
     * @throws EcmCMException
     *             API异常
     */
    public boolean importFile(String internalPath, String customPath) throws EcmCMException;

    /**
     * 从自定义路径复制文件至CM内置路径下
     * 
     * @param customPath
     *            信息提供方自定义路径
     * @param internalPath
     *            CM内置路径
     * @return true,false
     * @throws EcmCMException
     *             API异常
     */
    public boolean exportFile(String customPath, String internalPath) throws EcmCMException;
    
    /**
     * 获取CM同步下载文件临时目录
     * 
     * @return 文件待同步目录
     */
    public String getTmpSyncPath();
    
    /**
     * 根据模块Id分发实体文件
     * @param moduleId 模块ID
     * @param syncFileList 待同步文件列表
     * @param desList 目标服务器列表
     * @param updateType 更新类型
     * @return 分发响应
     * @throws EcmCMException API异常
     */
    public MapListResponse distribute(int moduleId, List<SyncEntityInfo> syncFileList, List<String> desList, int updateType) throws EcmCMException;
    
    /**
     * 判断各文件类型下文件是否存在
     * 
     * @param softwareTypeList
     *            文件类型缩写集合
     * @return 校验结果
     */
    public boolean softwareTypesExist(List<String> softwareTypeList);
}
