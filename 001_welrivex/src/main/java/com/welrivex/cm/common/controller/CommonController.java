/*
 * Exposes one HTTP endpoint that reads host and table pairs from the DAO and asks the config
 * service to compare each pair's data file CRC. It then pushes a resync only for the pairs whose
 * check result is non-zero. Control runs chkAndSyncHostTable, getChkParamsList,
 * checkWebServerAndHostFileCRC, getSyncParamsList and isSyncSuccess in that order, and each step
 * feeds its list to the next. Both collaborators are injected through setters and must be set
 * before the endpoint is called. The response result is only changed from -1 to 0 when no pair
 * differs or every sync result reports 0.
 */
package com.welrivex.cm.common.controller;

import com.welrivex.cm.common.ICommonDataDAO;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.cm.SyncResultInfo;
import com.welrivex.extern.frm.model.BasicResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Checks host data files against the configured tables and syncs the ones that differ.
 */
@Controller(value = "ecm-cm-CommonController")
@RequestMapping("/cm/cmdata")
public class CommonController
{
    
    private static Log4jUtil logger = Log4jUtil.getLogger(CommonController.class);
    
    /**
     * A check result equal to 0 means the pair matched; any other value marks the pair for sync.
     */
    private static final int CHK_SUCCESS_FLAG = 0;
    
    /**
     * Sync success and response success share the same zero value as check success.
     */
    private static final int SYNC_SUCCESS_FLAG = CHK_SUCCESS_FLAG;
    
    private static final int CMDATA_SUCCESS_FLAG = CHK_SUCCESS_FLAG;
    
    /**
     * The failure code is written to the response first, so every early return and the exception
     * path report -1 without setting it again.
     */
    private static final int CMDATA_FAIL_FLAG = -1;
    
    private IConfigService configService = null;
    
    private ICommonDataDAO commonDataDAO = null;
    
    /**
     * set configService implement
     * 
     * @param configService configService to injection
     */
    @Autowired
    public void setConfigService(@Qualifier("confServer") IConfigService configService)
    {
        this.configService = configService;
    }
    
    /**
     * set commonDataDAO implement
     * 
     * @param commonDataDAO commonDataDAO to injection
     */
    @Autowired
    public void setCommonDataDAO(@Qualifier("commonDataDAO") ICommonDataDAO commonDataDAO)
    {
        this.commonDataDAO = commonDataDAO;
    }
    
    /**
     * chk host table and sync data.
     * 
     * @return BasicResponse
     */
    @RequestMapping("/checkandsynchosttable")
    @ResponseBody
    public BasicResponse chkAndSyncHostTable()
    {
        logger.debug("[websvrcm-i]: check and sync data begin");
        BasicResponse response = new BasicResponse();
        
        // Because failure is the default, only the two explicit success branches below change the
        // result.
        response.setResult(CMDATA_FAIL_FLAG);
        List<CheckHostAndTableInfo> paramsChkList = null;
        // 1、query hosts and tables to check
        try
        {
            // getChkParamsList throws when the DAO returns no rows, so that case reaches the catch
            // below with the exception message as its description.
            paramsChkList = getChkParamsList();
            
            if (paramsChkList.isEmpty())
            {
                logger.error("[websvrcm-i]: get check params list failure, list is  empty.");
                response.setResultDesc("get check params list failure, list is  empty.");
                return response;
            }
            // 2、check data
            List<CheckResultInfo> chkHostResultList =
                configService.checkWebServerAndHostFileCRC(paramsChkList);
            
            // 3、chk result proc
            if (CollectionUtils.isEmpty(chkHostResultList))
            {
                logger.error("[websvrcm-i]: get check result list failure, list is  empty.");
                response.setResultDesc("get check result list failure, list is  empty.");
                return response;
            }
            
            List<CheckHostAndTableInfo> paramsSyncList = null;
            // 4、get sync list
            paramsSyncList = getSyncParamsList(chkHostResultList);
            // An empty sync list means every check result was 0, which counts as success without
            // calling the sync service.
            if (paramsSyncList.isEmpty())
            {
                response.setResult(CMDATA_SUCCESS_FLAG);
                logger.debug("[websvrcm-i]: no disaccordance data in check result list,check and sync data end");
                response.setResultDesc("no disaccordance data in check result list,check and sync data end");
                return response;
            }
            
            // isSyncSuccess returns false instead of throwing when the sync call fails, so that
            // case reaches this branch rather than the catch.
            if (!isSyncSuccess(paramsSyncList))
            {
                logger.error("[websvrcm-i]: sync failure.");
                response.setResultDesc("sync failure.");
                return response;
            }
            
            logger.info("[websvrcm-i]: sync data success,return success");
            response.setResult(CMDATA_SUCCESS_FLAG);
            response.setResultDesc("sync success.");
        }
        catch (Exception e)
        {
            logger.error("[websvrcm-i]: chkAndSyncHostTable exception :", e);
            // Any exception from the helpers ends here and its message becomes the description,
            // e.g. "ecm.cm.controller.error" when the DAO returns no rows, while the result stays
            // -1.
            response.setResultDesc(e.getMessage());
        }
        
        return response;
    }
    
    /**
     * get list of servername and table name.
     * 
     * @return List<CheckHostAndTableInfo>
     * @throws EcmCMException EcmCMException
     */
    private List<CheckHostAndTableInfo> getChkParamsList()
        throws EcmCMException
    {
        List<Map<String, Object>> tableNameList = null;
        try
        {
            // The DAO is queried with an empty criteria map.
            Map<String, Object> queryMap = new HashMap<String, Object>(0);
            
            tableNameList = commonDataDAO.queryHostAndTbl(queryMap);
        }
        catch (Exception e)
        {
            logger.error("[websvrcm-i]: get host and table  list failure", e);
            // DAO failures are rewrapped keeping only the message, so the cause is logged here but
            // not carried up.
            throw new EcmCMException(e.getMessage());
        }
        
        if (CollectionUtils.isEmpty(tableNameList))
        {
            logger.error("[websvrcm-i]: get host and table failure, host and table list is  empty.");
            throw new EcmCMException("ecm.cm.controller.error");
        }
        
        // 2、build check params from host and table rows
        List<CheckHostAndTableInfo> paramsList = new ArrayList<CheckHostAndTableInfo>();
        CheckHostAndTableInfo paramsInfo = null;
        for (Map<String, Object> tableName : tableNameList)
        {
            // Each row's SV_SERVER and SV_TABLENAME columns become one check entry;
            // ObjectUtils.toString turns a null or missing column into an empty string instead of
            // failing.
            paramsInfo = new CheckHostAndTableInfo(ObjectUtils.toString(tableName.get("SV_SERVER")),
                ObjectUtils.toString(tableName.get("SV_TABLENAME")));
            
            paramsList.add(paramsInfo);
        }
        
        return paramsList;
    }
    
    /**
     * get list of servername and table name whose check failed.
     * 
     * @param chkResultList List<CheckResultInfo>
     * @return List<CheckHostAndTableInfo>
     * @throws EcmCMException
     */
    private List<CheckHostAndTableInfo> getSyncParamsList(List<CheckResultInfo> chkResultList)
        throws EcmCMException
    {
        if (CollectionUtils.isEmpty(chkResultList))
        {
            logger.error("[websvrcm-i]: getSyncParamsList： chkResultList is  empty.");
            throw new EcmCMException("ecm.cm.controller.error");
        }
        
        // 1、collect entries whose check failed
        List<CheckHostAndTableInfo> paramsList = new ArrayList<CheckHostAndTableInfo>();
        CheckHostAndTableInfo paramsInfo = null;
        
        StringBuilder strBuilder = new StringBuilder();
        
        for (CheckResultInfo checkResult : chkResultList)
        {
            // For results (hostA, T1, 0) and (hostB, T2, 3), only (hostB, T2) is added, and the
            // log text becomes "<hostB, T2, 3>  ".
            if (CHK_SUCCESS_FLAG != checkResult.getCheckResult())
            {
                paramsInfo = new CheckHostAndTableInfo(checkResult.getServerName(),
                    checkResult.getTableName());
                
                paramsList.add(paramsInfo);
                
                strBuilder.append("<");
                strBuilder.append(checkResult.getServerName());
                strBuilder.append(", ");
                strBuilder.append(checkResult.getTableName());
                strBuilder.append(", ");
                strBuilder.append(checkResult.getCheckResult());
                strBuilder.append(">  ");
                
            }
        }
        
        // This line logs at error level even when no entry failed, in which case the text after
        // the colon is empty.
        logger.error("[websvrcm-i]: getSyncParamsList :" + strBuilder.toString());
        return paramsList;
    }
    
    /**
     * sync data.
     * 
     * @param paramsSyncList List<CheckHostAndTableInfo>
     * @return boolean
     */
    private boolean isSyncSuccess(List<CheckHostAndTableInfo> paramsSyncList)
    {
        logger.debug("[websvrcm-i]: disaccordance data in check result list,now sync data..");
        List<SyncResultInfo> syncResultList = null;
        
        try
        {
            syncResultList = configService.syncDataFileToHost(paramsSyncList);
        }
        catch (Exception e)
        {
            // Exceptions from the sync service are turned into false, so the caller reports "sync
            // failure." rather than the exception message.
            logger.error("[websvrcm-i]: get sync result list failure", e);
            return false;
        }
        
        if (CollectionUtils.isEmpty(syncResultList))
        {
            logger.error("[websvrcm-i]: get sync result list failure, list is  empty.");
            return false;
        }
        
        // The loop stops at the first non-zero sync result, so true requires every returned result
        // to be 0; the number of results is not compared with the number of requested pairs.
        boolean flag = true;
        for (SyncResultInfo syncResult : syncResultList)
        {
            if (SYNC_SUCCESS_FLAG != syncResult.getSyncResult())
            {
                flag = false;
                break;
            }
        }
        return flag;
    }
}
