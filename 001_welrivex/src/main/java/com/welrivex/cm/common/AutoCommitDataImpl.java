/*
 * Resends configuration data for two kinds of failed synchronisation tasks through the config
 * operator. commitSyncFailedData asks the registration DAO whether each task ID exists. For each
 * task found, it turns the DAO's stored failed-server records into server names with the
 * operator's ID-to-name map and then calls commitData. Both collaborators are injected through the
 * autowired setters and must be set before any call. The timer entry point run() has an empty
 * body, so resending happens only when commitSyncFailedData is called; cancel() logs and then
 * stops the timer task.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.operate.IRegOperateDAO;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.cm.util.Log4jUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 尝试重发失败数据定时任务<br>
 */
public class AutoCommitDataImpl extends TimerTask implements IAutoSyncSender
{
    private static final Log4jUtil logger = Log4jUtil.getLogger(AutoCommitDataImpl.class);
    
    /**
     * Supplies the server ID-to-name map and performs the commit; it stays null until Spring calls
     * the setter.
     */
    private IConfigOperator configOperator = null;
    
    private IRegOperateDAO regOperateDAO = null;
    
    @Autowired
    public void setRegOperateDAO(IRegOperateDAO regOperateDAO)
    {
        this.regOperateDAO = regOperateDAO;
    }
    
    @Autowired
    public void setConfigOperator(IConfigOperator configOperator)
    {
        this.configOperator = configOperator;
    }
    
    @Override
    public void run()
    {
        
    }
    
    @Override
    public void commitSyncFailedData()
    {
        logger.debug("[websvrcm-i]:  AutoCommitDataImpl:commitSyncFailedData() enter ");
        if (regOperateDAO.isExistTaskID(CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID))
        {
            logger.error("[websvrcm-i]:  commitSyncFailedData() There is data with taskid=66666");
            try
            {
                // For this task the map carries both the failed server names and a comma-joined
                // string of the other IDs, and commitData receives both.
                Map<String, Object> failedMap = getFailedServers(CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID);
                
                // A null map means there is nothing to resend, so only this commit is skipped and
                // the method goes on to the second task.
                if (null != failedMap)
                {
                    configOperator.commitData(CommonUtil.getAppId(),
                                              -1,
                                              CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID,
                                              null,
                                              (List<String>)failedMap.get("serverName"),
                                              (String)failedMap.get("serverId"));
                }
            }
            catch (EcmCMException e)
            {
                logger.error("[websvrcm-i]:  AutoCommitDataImpl:commitSyncFailedData() failed "
                             + SafeText.safeExceptionLog(e));
            }
        }
        
        if (regOperateDAO.isExistTaskID(CMConstantsDef.SYNC_FAILED_FTP_TASKID))
        {
            try
            {
                Map<String, Object> failedMap = getFailedServers(CMConstantsDef.SYNC_FAILED_FTP_TASKID);
                // Unlike the first block, a null map here returns from the whole method, so the
                // closing debug log is not written.
                if (null == failedMap)
                {
                    return;
                }
                
                // Only the server names are sent for this task; the other-ID string that
                // getFailedServers builds is not used.
                configOperator.commitData(CommonUtil.getAppId(),
                                          -1,
                                          CMConstantsDef.SYNC_FAILED_FTP_TASKID,
                                          null,
                                          (List<String>)failedMap.get("serverName"),
                                          null);
            }
            catch (EcmCMException e)
            {
                logger.error("[websvrcm-i]:  AutoCommitDataImpl:commitSyncFailedData() failed "
                             + SafeText.safeExceptionLog(e));
            }
        }
        
        logger.debug("[websvrcm-i]:  AutoCommitDataImpl:commitSyncFailedData() leave ");
    }
    
    @Override
    public boolean cancel()
    {
        logger.error("[websvrcm-i]: AutoCommitDataImpl shutdown timeMask!");
        return super.cancel();
    }
    
    /**
     * Returns null when the DAO holds no records for the task or the server map is empty.
     * Otherwise it returns "serverName" (a list of names) and "serverId" (the other IDs joined by
     * commas). IDs are gathered as map keys, so duplicates across records collapse and output
     * order follows HashMap iteration, not input order.
     */
    private Map<String, Object> getFailedServers(int taskId)
    {
        List<String> serverIdList = null;
        Map<String, String> serverNameMap = new HashMap<String, String>();
        Map<String, String> serverIdMap = new HashMap<String, String>();
        Map<Integer, String> serversMap = null;
        Map<String, Object> failedMap = new HashMap<String, Object>();
        
        serverIdList = regOperateDAO.getFailedServerList(taskId);
        if (CollectionUtils.isEmpty(serverIdList))
        {
            logger.error("[websvrcm-i]:  no failed server to commit");
            return null;
        }
        
        serversMap = configOperator.getServerInfoIdList();
        if (CollectionUtils.isEmpty(serversMap))
        {
            logger.error("[websvrcm-i]:  get serverList failed");
            return null;
        }
        String otherIds = null;
        String failedIds = null;
        // 每条记录格式为 "失败ID列表:其他ID列表"
        for (String serverIds : serverIdList)
        {
            // Example: the record "1,2:3" gives failed IDs "1,2" and other IDs "3". The record "4"
            // has no colon, so all of it counts as failed and the other part is empty.
            if (serverIds.indexOf(":") != -1)
            {
                failedIds = serverIds.substring(0, serverIds.indexOf(":"));
                otherIds = serverIds.substring(serverIds.indexOf(":") + 1);
            }
            else
            {
                failedIds = serverIds;
                otherIds = "";
            }
            
            String[] ids = failedIds.split(",");
            // Splitting an empty string yields one empty element, so a record without a colon adds
            // an empty key to serverIdMap.
            String[] otIds = otherIds.split(",");
            for (String id : ids)
            {
                serverNameMap.put(id, id);
            }
            for (String id : otIds)
            {
                serverIdMap.put(id, id);
            }
            
        }
        String serverName = null;
        List<String> serverNameList = new ArrayList<>();
        for (Map.Entry<String, String> entry : serverNameMap.entrySet())
        {
            // Each failed ID must be a decimal integer because parseInt throws otherwise; IDs
            // missing from the server map or mapped to an empty name are dropped.
            int serverId = Integer.parseInt(entry.getKey());
            serverName = serversMap.get(serverId);
            if (serverName != null && !serverName.isEmpty())
            {
                serverNameList.add(serverName);
            }
        }
        
        serverIdList.clear();
        StringBuilder failedStr = new StringBuilder();
        
        for (Map.Entry<String, String> entry : serverIdMap.entrySet())
        {
            failedStr.append(entry.getKey() + ",");
        }
        
        // Drops the trailing comma: for the single record "1,2:3" the builder holds "3," and the
        // value becomes "3".
        failedStr.deleteCharAt(failedStr.length() - 1);
        
        failedMap.put("serverName", serverNameList);
        failedMap.put("serverId", failedStr.toString());
        return failedMap;
    }
}
