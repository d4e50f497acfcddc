package com.welrivex.cm.common;

import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.SyncResultInfo;
import com.welrivex.extern.frm.model.MapListResponse;

import java.util.List;
import java.util.Map;

/**
 * 配置主处理类接口
 */
public interface IConfigOperator {

    /**
     * 注册操作表
     * 
     * @param strTableName 保存的表名称
     * @param oprType 操作类型，表示是增、删、改等
     * @param strKeyFldname 主键标识字段
     * @param keyValue 主键对应值
     * @param taskID 任务ID
     * @param sessionID 会话ID
     * @return boolean 标志是否成功
     */
    boolean regOperateTable(String strTableName, int oprType, String strKeyFldname, int keyValue,
        int taskID, int sessionID);

    /**
     * 提交配置数据
     * 
     * @param appId 应用ID
     * @param sessionID 会话ID
     * @param taskID 任务ID
     * @param tableList 需要发布的表名列表
     * @param serverList 需要发布的服务器列表
     * @param failedSers 上次发布失败的服务器ID串
     * @return MapListResponse 执行结果
     */
    MapListResponse commitData(int appId, int sessionID, int taskID, List<String> tableList,
        List<String> serverList, String failedSers)
        throws EcmCMException;

    /**
     * formatterAllData<br>
     *
     * @param appID 应用ID
     * @param bCheck 是否只做格式化校验
     * @return int
     * @exception EcmCMException EcmCMException
     */
    int formatterAllData(int appID, boolean bCheck)
        throws EcmCMException;

    /**
     * 校验数据库和文件
     * 
     * @param tableNameList 表名列表
     * @return List<CheckResultInfoBasic> 返回结果的列表
     * @throws EcmCMException EcmCM异常
     */
    List<CheckResultInfoBasic> checkDBAndFileCRC(List<String> tableNameList)
        throws EcmCMException;

    /**
     * 校验WebServer和Host文件相请情况
     * 
     * @param checkHostAndTableInfoList 需要校验的检测主机和表名列表
     * @return List<CheckResultInfo> 返回结果的列表
     * @throws EcmCMException EcmCM异常
     */
    List<CheckResultInfo> checkWebServerAndHostFileCRC(
        List<CheckHostAndTableInfo> checkHostAndTableInfoList)
        throws EcmCMException;

    /**
     * 同步数据文件到主机
     * 
     * @param syncHostAndTableInfoList 需要同步的检测主机和表名列表
     * @return List<SyncResultInfo> 返回结果的列表
     * @throws EcmCMException EcmCM异常
     */
    List<SyncResultInfo> syncDataFileToHost(List<CheckHostAndTableInfo> syncHostAndTableInfoList)
        throws EcmCMException;

    /**
     * 获取服务ID列表
     * 
     * @return Map<Integer,String> 返回结果的列表
     */
    Map<Integer, String> getServerInfoIdList();

    /**
     * 获取服务名称列表
     * 
     * @return Map<String, Integer> 返回结果的列表
     */
    Map<String, Integer> getServerInfoNameList();

    /**
     * 是否正在执行配置发布
     * 
     * @return boolean 如果返回true，表示正在处理配置发布操作 <br>
     *            否则，表示没有在处理配置发布操作 
     */
    boolean isCommittingConfig();
}
