package com.welrivex.extern.cm;

import java.util.List;

/**
 * 配置同步远程调用接口，由CM提供给信息提供方
 */
public interface IConfigService
{
    /** 注册操作定义表类型：对应表更新 */
    public static final int REG_OPER_TAB_UPDATE = 0;
    
    /** 注册操作定义表类型：对应表添加 */
    public static final int REG_OPER_TAB_ADD = 1;
    
    /** 注册操作定义表类型：对应表删除 */
    public static final int REG_OPER_TAB_DEL = 2;
    
    /** （应用层）主动请求查询注册事务状态 任务ID */
    public static final int CHECK_REGOPRTABLE_TASKID = 777;
    
    /** 重新同步各服务器未完成文件 任务ID */
    public static final int SYNC_FAILED_TASKID = 33333;

    /**
     * 注册新增或者删除表
     * 
     * @param strTableName
     *            待操作表名
     * @param oprType
     *            操作类型：更新表，增加表，删除表
     * @param strKeyFldname
     *            主键标识字段
     * @param keyValue
     *            主键对应值
     * @param taskID
     *            任务ID
     * @return 返回实际操作情况，true：成功，false：失败
     */
    public boolean regOperateTable(String strTableName, int oprType, String strKeyFldname, int keyValue, int taskID);

    /**
     * 提交多个表进行分发，通知各个服务器进行更新
     * 
     * @param sessionID
     *            会话ID
     * @param taskID
     *            任务ID
     * @param tableNames
     *            待同步表名
     * @return 通知各服务器更新情况响应
     */
    public CommitTableResponse commitTable(int sessionID, int taskID, String... tableNames);

    /**
     * 提交多个表进行分发，通知各个服务器进行更新
     * 
     * @param tableList
     *            待同步表名
     * @param sessionID
     *            会话ID
     * @param taskID
     *            任务ID
     * @return 通知各服务器更新情况响应
     */
    public CommitTableResponse commitTable(List<String> tableList, int sessionID, int taskID);

    /**
     * 提交表进行分发，通知各个服务器进行更新
     * 
     * @param sessionID
     *            会话ID
     * @param taskID
     *            任务ID
     * @return 是否刷表成功
     * @throws EcmCMException
     *             API异常
     */
    @Deprecated
    public boolean commitTable(int sessionID, int taskID) throws EcmCMException;

    /**
     * 上报给CM参与联动的对象
     * 
     * @param sessionID
     *            会话ID
     * @param appID
     *            信息提供方对自己的AppID
     * @return 是否操作成功
     */
    public boolean regAppLinkageOpr(int sessionID, int appID);

    /**
     * 根据信息提供方提供的表列表，对比校验各数据库间及主机间数据校验码信息
     * 
     * @param tableList
     *            表列表
     * @return 返回针对各表的校验情况
     * @throws EcmCMException
     *             API异常
     */
    public List<CheckResultInfoBasic> checkDBAndFileCRC(List<String> tableList) throws EcmCMException;

    /**
     * 按信息提供方提供的主机与表对应关系，对比校验各服务器主机间数据校验码信息
     * 
     * @param hostTableInfos
     *            各对应关联关系
     * @return 返回各个服务器针对该表校验情况
     * @throws EcmCMException
     *             API异常
     */
    public List<CheckResultInfo> checkWebServerAndHostFileCRC(List<CheckHostAndTableInfo> hostTableInfos)
        throws EcmCMException;

    /**
     * 按信息提供方提供的主机与表对应关系，把数据文件同步到对应服务器主机上
     * 
     * @param hostTableInfos
     *            各对应关联关系
     * @return 返回各个服务器同步情况
     * @throws EcmCMException
     *             API异常
     */
    public List<SyncResultInfo> syncDataFileToHost(List<CheckHostAndTableInfo> hostTableInfos) throws EcmCMException;

    /**
     * 获取表列表
     * 
     * @return 表名列表
     * @throws EcmCMException
     *             API异常
     */
    public List<String> getTableList() throws EcmCMException;

    /**
     * 根据操作注册表列表进行分发
     * 
     * @param sessionID
     *            会话ID
     * @param taskID
     *            任务ID
     * @return 通知各服务器更新情况响应
     */
    @Deprecated
    public CommitTableResponse commitTableSec(int sessionID, int taskID);

    /**
     * 同步实体文件
     * 
     * @param syncEntityList
     *            待同步文件列表
     * @param sessionID
     *            会话ID
     * @return 返回实际各服务器同步对应文件情况
     */
    public CommitTableResponse syncEntity(List<SyncEntityInfo> syncEntityList, int sessionID);
    
    /**
     * 根据提供的实体文件列表进行同步
     * @param sessionID 会话ID
     * @param srcFileName 待同步文件名
     * @param serverList 目标服务器列表
     * @return 通知各服务器更新情况响应
     */
    public CommitTableResponse syncEntity(int sessionID, String srcFileName, List<String> serverList);

    /**
     * 获取待同步文件源路径
     * 
     * @return 返回待同步文件源路径
     */
    public String getSourceSyncPath();

    /**
     * 查询最近一次分发通知的结果
     * 
     * @return 最近一次分发通知的结果
     */
    public int checkLastCommitResult();
}
