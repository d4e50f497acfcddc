/*
 * Serves as the external config-management entry point, mostly forwarding calls to the injected
 * IConfigOperator, IFileOperate and ICommonDataDAO, so the three setters must have run before any
 * other method is used. Every table-commit overload ends in doCommitTable, which calls commitData,
 * turns success or an EcmCMException into a CommitTableResponse code, and records the outcome in a
 * flag guarded by lastCommitResultLock. Both syncEntity overloads end in doSyncEntity, which
 * distributes files through IFileOperate and maps its outcome in a similar way but never touches
 * that flag. checkLastCommitResult reads the flag, and answers -1 instead while the operator
 * reports a commit running.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.online.DataSenderTool;
import com.welrivex.cm.common.online.DataSenderUtil;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.CommitTableResponse;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.cm.IFileOperate;
import com.welrivex.extern.cm.SendMegServerInfo;
import com.welrivex.extern.cm.SyncEntityInfo;
import com.welrivex.extern.cm.SyncResultInfo;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.cm.util.Log4jUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 访问配置管理的对外接口实现类
 */
public class ConfigServiceImpl implements IConfigService {
    // 日志处理类
    private static final Log4jUtil logger = Log4jUtil.getLogger(ConfigServiceImpl.class);

    /** 配置处理中心 */
    private IConfigOperator configOperator = null;

    /** 定义表处理类 */
    private ICommonDataDAO commonDataDAO = null;

    /** 文件处理类 */
    private IFileOperate fileOperate = null;

    /** 最后一次执行发布的结果，初始值为false */
    private boolean lastCommitResult = false;

    /** 执行发布的最后结果的标志位的锁定对象 */
    private Object lastCommitResultLock = new Object();
    
    /**
     * 设置文件处理类
     */
    @Autowired
    public void setFileOperate(IFileOperate fileOperate) {
        this.fileOperate = fileOperate;
    }
    
    /**
     * 配置处理类
     */
    @Autowired
    public void setConfigOperator(IConfigOperator configOperator) {
        this.configOperator = configOperator;
    }

    /**
     * 定义表处理类
     */
    @Autowired
    public void setCommonDataDAO(ICommonDataDAO commonDataDAO) {
        this.commonDataDAO = commonDataDAO;
    }

    /**
     * 注册操作表
     * 
     * @param strTableName 保存的表名称
     * @param oprType 操作类型，表示是增、删、改等
     * @param strKeyFldname 主键标识字段
     * @param keyValue 主键对应值
     * @param taskID 任务ID
     * @return boolean 标志是否成功
     */
    @Override
    public boolean regOperateTable(String strTableName, int oprType, String strKeyFldname,
        int keyValue, int taskID)
    {
        logger.error("[websvrcm-i]: regOperateTable() enter : strTableName=" + strTableName
            + ";oprType=" + oprType + ";strKeyFldname=" + strKeyFldname + ";" + "keyValue="
            + keyValue + ";taskID=" + taskID);

        // This interface takes no session argument, so -1 is passed to the operator as the session
        // ID.
        return configOperator.regOperateTable(strTableName, oprType, strKeyFldname, keyValue,
            taskID, -1);
    }

    /**
     * 记录最后一次执行配置发布的结果
     * 
     * @param ret boolean 最后一次执行配置发布的结果
     */
    private void setLastCommitResult(boolean ret) {
        // Writes happen in doCommitTable on the committing thread and reads happen in
        // checkLastCommitResult, possibly on another thread, so both sides lock the same object to
        // see the latest value.
        synchronized (lastCommitResultLock) {
            lastCommitResult = ret;
        }
    }

    /**
     * 获取最后一次执行配置发布的结果
     * 
     * @return boolean 最后一次执行配置发布的结果
     */
    private boolean getLastCommitResult() {
        synchronized (lastCommitResultLock) {
            return lastCommitResult;
        }
    }

    /**
     * 执行表头提交的处理方法
     * 
     * @param sessionID seesion会话
     * @param taskID 表头执行ID
     * @param tableList 需要同步的表名
     * @param serverList 需要同步的服务器清单
     * @return CommitTableResponse 执行结果
     */
    private CommitTableResponse doCommitTable(int sessionID, int taskID, List<String> tableList,
        List<String> serverList)
    {
        logger.debug("[websvrcm-i]: doCommitTable() enter: SesonID=" + sessionID + ", taskID="
            + taskID + ", tableList=" + tableList);
        // Only the success branch sets code 0. When commitData returns a nonzero result without
        // throwing, the response keeps whatever code CommitTableResponse starts with, and only the
        // flag records the failure.
        CommitTableResponse res = new CommitTableResponse();
        try {
            // No string of previously failed servers is given (null), and every caller in this
            // class passes a null server list.
            MapListResponse mrsp = configOperator.commitData(CommonUtil.getAppId(), sessionID,
                taskID, tableList, serverList, null);
            if (0 == mrsp.getResult()) {
                res.setResultCode(0);
                setLastCommitResult(true);
            } else {
                setLastCommitResult(false);
            }
        } catch (EcmCMException e) {
            // Any thrown failure clears the flag before the response is built, so
            // checkLastCommitResult reports 1 afterwards.
            setLastCommitResult(false);

            // When the exception carries a payload, its first element must be a MapListResponse.
            // It is converted into the list of servers the data could not be sent to.
            Object[] content = e.getObj();
            if (ArrayUtils.isNotEmpty(content)) {
                res.setSendFailServers(DataSenderTool
                    .convertMResponseToSServerList((MapListResponse) content[0]));
            }

            String exMsg = e.getMessage();
            // The message text picks the code, ignoring case. A format error gives FORMAT_FAILED,
            // system busy gives CM_SYS_BUSY and an online failure gives 1. Any other message, null
            // included, gives CM_WEB_ERROR.
            if (StringUtils.equalsIgnoreCase(exMsg, "ecm.cm.format.error")) {
                res.setResultCode(DataSenderUtil.FORMAT_FAILED);
            } else if (StringUtils.equalsIgnoreCase(exMsg, "ecm.cm.format.systemBusy")) {
            	//格式化的时候系统忙
                res.setResultCode(DataSenderUtil.CM_SYS_BUSY);//设置成系统忙
            } else if (StringUtils.equalsIgnoreCase(exMsg, "ecm.cm.online.failed")) {
                res.setResultCode(1);
            } else {
                res.setResultCode(DataSenderUtil.CM_WEB_ERROR);
            }
            // The raw message is kept so callers such as the boolean commitTable(int, int) can
            // rethrow it.
            res.setExceptionMeg(exMsg);
        }
        logger.error("[websvrcm-i]: commitTable() end. ret=" + res);
        return res;
    }

    /**
     * 提交表头接口函数，用于提交单个或者多个表头
     * 
     * @param sessionID seesion会话
     * @param taskID 表头执行ID
     * @param tableNames 表头名
     * @return CommitTableResponse 执行结果
     */
    @Override
    public CommitTableResponse commitTable(int sessionID, int taskID, String... tableNames) {
        logger.error("[websvrcm-i]: commitTable() enter: SesonID=" + sessionID + ", taskID="
            + taskID + ", tableNames=" + Arrays.toString(tableNames));

        List<String> list = null;
        // A null or zero-length varargs array becomes a null list, the same value the no-table
        // overloads pass. For example, commitTable(s, t) with no names commits exactly like
        // commitTableSec(s, t); only the log lines differ.
        if ((tableNames != null) && (tableNames.length > 0)) {
            // Arrays.asList gives a fixed-size view backed by the caller's array, not a copy.
            list = Arrays.asList(tableNames);
        }

        return doCommitTable(sessionID, taskID, list, null);
    }

    /**
     * 提交指定表列表
     * 
     * @param tableList 要更新的表列表
     * @param sessionID 更新批次号
     * @param taskID 任务ID
     * @return CommitTableResponse 执行结果
     */
    @Override
    public CommitTableResponse commitTable(List<String> tableList, int sessionID, int taskID) {
        logger.error("[websvrcm-i]: commitTable() enter: SesonID=" + sessionID + ", taskID="
            + taskID + ", tableList=" + tableList);
        // Unlike the varargs overload, an empty list is passed on as empty rather than turned into
        // null.
        return doCommitTable(sessionID, taskID, tableList, null);
    }

    /**
     * 执行所有的表格
     * 
     * @param sessionID sessionID
     * @param taskID TaskID
     * @return boolean
     * @throws EcmCMException EcmCM异常
     */
    @Override
    @Deprecated
    public boolean commitTable(int sessionID, int taskID)
        throws EcmCMException
    {
        logger.error("[websvrcm-i]: commitTable() enter:SesonID=" + sessionID + ";taskID=" + taskID);
        CommitTableResponse resp = doCommitTable(sessionID, taskID, null, null);
        // Any nonzero code becomes an EcmCMException carrying the stored exception text. That text
        // stays null when commitData returned a failure without throwing. Success returns true.
        if (0 != resp.getResultCode()) {
            logger.error("[websvrcm-i]: commitData(): FAIL");
            throw new EcmCMException(resp.getExceptionMeg());
        } else {
            logger.error("[websvrcm-i]: commitTable() success");
        }
        return true;
    }

    /**
     * 注册应用系统的联动操作属主表
     *
     * @param sessionID 会话ID
     * @param appID 应用系统ID
     * @return 始终返回false
     */
    @Override
    public boolean regAppLinkageOpr(int sessionID, int appID) {
        // Both arguments are ignored and no registration takes place.
        return false;
    }

    /**
     * 校验数据库和文件
     * 
     * @param tableNameList 需要校验的表名的列表
     * @return List<CheckResultInfoBasic> 结果列表
     * @throws EcmCMException EcmCM异常
     */
    @Override
    public List<CheckResultInfoBasic> checkDBAndFileCRC(List<String> tableNameList)
        throws EcmCMException
    {
        return configOperator.checkDBAndFileCRC(tableNameList);
    }

    /**
     * 校验WebServer和Host文件相请情况
     * 
     * @param checkHostAndTableInfoList 需要校验的主机和表名的对应表
     * @return List<CheckResultInfo> 返回结果的列表
     * @throws EcmCMException EcmCM异常
     */
    @Override
    public List<CheckResultInfo> checkWebServerAndHostFileCRC(
        List<CheckHostAndTableInfo> checkHostAndTableInfoList)
        throws EcmCMException
    {
        return configOperator.checkWebServerAndHostFileCRC(checkHostAndTableInfoList);
    }

    /**
     * 同步数据文件到主机
     * 
     * @param syncHostAndTableInfoList 需要同步数据文件的表和主机列表
     * @return List<SyncResultInfo> 同步结果列表
     * @throws EcmCMException EcmCM异常
     */
    @Override
    public List<SyncResultInfo> syncDataFileToHost(
        List<CheckHostAndTableInfo> syncHostAndTableInfoList)
        throws EcmCMException
    {
        logger.error("[websvrcm-i]: syncDataFileToHost() enter: syncHostAndTableInfoList="
            + syncHostAndTableInfoList);
        return configOperator.syncDataFileToHost(syncHostAndTableInfoList);
    }

    /**
     * 获取表名列表方法
     * 
     * @return List<String> 表名列表，查询失败时返回null
     * @throws EcmCMException EcmCM异常
     */
    @Override
    public List<String> getTableList()
        throws EcmCMException
    {
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // An empty map passes no query conditions to the DAO.
        Map<String, List> resultInfoMap = commonDataDAO.queryTblBamTableDef(queryMap);
        if (null == resultInfoMap) {
            logger.info("[websvrcm-i]: Quering define table info error!");
            // Returning null rather than an empty list tells the caller that the query itself
            // failed.
            return null;
        }

        // The DAO result is keyed by category, and only the list under RECORDSTABLENAMES is
        // returned. It is null when that key is absent.
        return resultInfoMap.get("RECORDSTABLENAMES");// 可以比对的普通表
    }

    /**
     * 提交所有表
     * 
     * @deprecated
     * @param sessionID session会话
     * @param taskID 表头执行ID
     * @return CommitTableResponse 执行结果
     */
    @Override
    @Deprecated
    public CommitTableResponse commitTableSec(int sessionID, int taskID) {
        logger.error("[websvrcm-i]: commitTableSec() enter:SesonID=" + sessionID + ";taskID="
            + taskID);
        // Runs the same commit as the boolean commitTable(int, int), but a failure comes back as a
        // response code instead of an exception.
        return doCommitTable(sessionID, taskID, null, null);
    }

    /**
     * 执行实体同步
     * 
     * @param syncEntityInfoList 同步实体信息列表
     * @param sessionID sessionID
     * @return CommitTableResponse commit表头结果
     */
    @Override
    public CommitTableResponse syncEntity(List<SyncEntityInfo> syncEntityInfoList, int sessionID) {
        logger.error("[websvrcm-i]: syncEntity() enter. syncEntityInfoList:" + syncEntityInfoList
            + ", sessnID: " + sessionID);
        // A null server list is passed here, unlike the single-file overload, which forwards its
        // caller's servers.
        return doSyncEntity(sessionID, syncEntityInfoList, null);
    }

    /**
     * 单个文件分发方法
     * 
     * @param sessionID sessionID
     * @param srcFileName srcFileName
     * @param serverList serverList
     * @return CommitTableResponse CommitTableResponse
     */
    @Override
    public CommitTableResponse syncEntity(int sessionID, String srcFileName, List<String> serverList) {
        logger.error("[websvrcm-i]: syncEntity() enter. sessnID: " + sessionID + ", srcFileName: "
            + srcFileName + ", serverList: " + serverList);

        CommitTableResponse response = new CommitTableResponse();
        // Preset to failure so the blank-name check can return it without calling distribute.
        response.setResultCode(1);
        if (StringUtils.isBlank(srcFileName)) {
            logger.error("[websvrcm-i]: syncEntity() enter. Invalid File name.");
            return response;
        }

        List<SyncEntityInfo> syncEntityInfoList = new LinkedList<SyncEntityInfo>();
        // The single file becomes a one-element entity list whose second field is the fixed value
        // PMAX. It then follows the same path as the list overload.
        syncEntityInfoList.add(new SyncEntityInfo(srcFileName, "PMAX"));

        return doSyncEntity(sessionID, syncEntityInfoList, serverList);
    }

    /**
     * 执行实体同步
     * 
     * @param sessionID sessionID
     * @param syncEntityInfoList 同步实体信息列表
     * @param serverList serverList
     * @return CommitTableResponse commit表头结果
     */
    private CommitTableResponse doSyncEntity(int sessionID,
        List<SyncEntityInfo> syncEntityInfoList, List<String> serverList)
    {
        List<SendMegServerInfo> failServerList = new LinkedList<SendMegServerInfo>();
        CommitTableResponse response = new CommitTableResponse();
        // Starts as failure; only a zero distribute result changes it to 0.
        response.setResultCode(1);
        try {
            MapListResponse mResponse = fileOperate.distribute(CommonUtil.getAppId(),
                syncEntityInfoList, serverList, sessionID);

            // Failed servers are converted before the result is checked, so whatever the converter
            // returns is attached for both outcomes.
            failServerList.addAll(DataSenderTool.convertMResponseToSServerList(mResponse));

            if (0 == mResponse.getResult()) {
                response.setResultCode(0);
            } else {
                logger.error("[websvrcm-i]: syncEntity(): FAIL");
                response.setResultCode(1);
            }
            response.setSendFailServers(failServerList);
        } catch (EcmCMException e) {
            logger.error("[websvrcm-i]: syncEntity() EcmCMException: "
                + SafeText.safeLog(e.getMessage()));
            //格式化的时候系统忙
            if (StringUtils.equalsIgnoreCase(e.getMessage(), "ecm.cm.format.systemBusy")) {
            	response.setResultCode(DataSenderUtil.CM_SYS_BUSY); 
            } else {
                response.setResultCode(DataSenderUtil.CM_WEB_ERROR); 
            }
            response.setExceptionMeg(e.getMessage());
        }

        logger.info("[websvrcm-i]: syncEntity() response code::" + response.getResultCode());

        return response;
    }

    /**
     * 获取临时文件输出路径
     * 
     * @return 输出路径
     */
    @Override
    public String getSourceSyncPath() {
        return fileOperate.getTmpSyncPath();
    }

    /**
     * 检查最新的配置发布的结果
     * 
     * @return int 如果返回0，表示最后执行配置发布的结果为正常 <br>
     *         返回1，表示最后执行配置发布的结果为为异常或者还未执行过配置发布<br>
     *         返回-1，表示系统正在执行配置发布，暂时不能获取最新的结果
     */
    @Override
    public synchronized int checkLastCommitResult() {
        // While the operator reports a commit in progress, the stored flag may not yet reflect
        // that commit, so -1 is returned instead of reading it.
        if (configOperator.isCommittingConfig()) {
            return -1;
        }
        // true maps to 0 and false to 1. Because the flag starts false, a service that has not
        // committed yet also returns 1.
        return getLastCommitResult() ? 0 : 1;
    }
}
