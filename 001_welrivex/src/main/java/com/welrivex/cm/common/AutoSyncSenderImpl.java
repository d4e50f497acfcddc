/*
 * Runs as a timer job that pushes pending configuration updates and resends data for failed
 * synchronisation tasks through the config operator. Each run() commits all pending tasks in one
 * call. It does so only when the registration DAO reports pending tasks and the operator is not
 * already committing, so a timer tick does not start an overlapping commit. commitSyncFailedData
 * handles two fixed task IDs: one carries the names of the failed servers, and the other carries
 * an empty list.
 */
package com.welrivex.cm.common;

import com.welrivex.cm.common.operate.IRegOperateDAO;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.cm.util.Log4jUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;

/**
 * 自动提交配置更新及同步失败数据的定时任务<br>
 */
public class AutoSyncSenderImpl extends TimerTask implements IAutoSyncSender
{
    private static final Log4jUtil logger = Log4jUtil.getLogger(AutoSyncSenderImpl.class);
    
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
    public void commitSyncFailedData()
    {
        try
        {
            if (regOperateDAO.isExistTaskID(IConfigService.SYNC_FAILED_TASKID))
            {
                logger.error("[websvrcm-i]:  There is sync failed data need to commit.");
                
                // The name list is null when there are no failed records or no server map, and
                // that null is passed to commitData as it is.
                configOperator.commitData(CommonUtil.getAppId(), -1, IConfigService.SYNC_FAILED_TASKID, null, getFailedServers(IConfigService.SYNC_FAILED_TASKID), null);
            }
            if (regOperateDAO.isExistTaskID(IConfigService.CHECK_REGOPRTABLE_TASKID))
            {
                logger.error("[websvrcm-i]:  There is sync check data need to commit.");
                // This check task always commits with an empty server list, so it does not depend
                // on stored failed-server records.
                configOperator.commitData(CommonUtil.getAppId(), -1, IConfigService.CHECK_REGOPRTABLE_TASKID, null, new ArrayList<String>(), null);
            }
        }
        catch (EcmCMException e)
        {
            // One catch covers both checks, so if the first commit throws, the second task is not
            // tried in this call.
            logger.error("[websvrcm-i]:  commitSyncFailedData() failed " + SafeText.safeExceptionLog(e));
        }
    }
    
    @Override
    public void run()
    {
        logger.info("[websvrcm-i]: AutoSyncSenderImpl run()");
        // isCommittingConfig is evaluated first, so the DAO is not queried while a commit is
        // already in progress.
        if (!configOperator.isCommittingConfig() && regOperateDAO.isExistTask())
        {
            logger.error("[websvrcm-i]: There are config-update need to commit.");
            
            try
            {
                configOperator.commitData(CommonUtil.getAppId(), -1, IRegOperateDAO.OPR_TASKID_ALL, null, null, null);
            }
            catch (EcmCMException e)
            {
                
                // The failure is only logged, and the next timer tick checks again.
                logger.error("[websvrcm-i]: Commit config-update failed: " + SafeText.safeLog(e.getMessage()));
            }
        }
    }
    
    @Override
    public boolean cancel()
    {
        logger.error("[websvrcm-i]: AutoSyncSenderImpl shutdown timeMask!");
        return super.cancel();
    }
    
    /**
     * Collects distinct failed server IDs from comma-separated DAO records and maps them to names;
     * it returns null when there are no records or no server map.
     */
    private List<String> getFailedServers(int taskId)
    {
        List<String> serverIdList = null;
        List<String> serverNameList = null;
        Map<String, String> serverNameMap = new HashMap<String, String>();
        Map<Integer, String> serversMap = null;
        
        serverIdList = regOperateDAO.getFailedServerList(taskId);
        if (CollectionUtils.isEmpty(serverIdList))
        {
            logger.error("[websvrcm-i]:  no failed server to commit");
            return serverNameList;
        }
        
        serversMap = configOperator.getServerInfoIdList();
        if (CollectionUtils.isEmpty(serversMap))
        {
            logger.error("[websvrcm-i]:  get serverList failed");
            return serverNameList;
        }
        
        for (String serverIds : serverIdList)
        {
            // An empty record clears the IDs gathered so far and stops the scan, which yields an
            // empty name list. Example: the records "3,5" and "5,7" give IDs 3, 5 and 7, but the
            // records "3,5" and "" give none.
            if (StringUtils.isEmpty(serverIds))
            {
                // 存在空记录时清空名称列表
                serverNameMap.clear();
                break;
            }
            String[] ids = serverIds.split(",");
            for (String id : ids)
            {
                serverNameMap.put(id, id);
            }
        }
        String serverName = null;
        serverNameList = new ArrayList<>();
        for (Map.Entry<String, String> entry : serverNameMap.entrySet())
        {
            // IDs must be decimal integers for parseInt. Unknown IDs and empty names are skipped,
            // and order follows HashMap iteration.
            int serverId = Integer.parseInt(entry.getKey());
            serverName = serversMap.get(serverId);
            if (serverName != null && !serverName.isEmpty())
            {
                serverNameList.add(serverName);
            }
        }
        return serverNameList;
    }
}
