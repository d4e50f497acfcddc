/*
 * Provides two HTTP endpoints that delegate to the config service: one asks it to commit table
 * data, and the other registers each table named in the request parameters as updated. Both report
 * result 0 with "SUBMIT_SUCESS" on success and result 1 otherwise. The config service bean is
 * setter-injected and must be present before either handler runs.
 */
package com.welrivex.cm.common.controller;

import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.BasicResponse;
import com.welrivex.extern.log.EcmLogLevel;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This is the Controller for the ECM_COMMIT_FORMAT_DATA interface.
 * 
 */
@Controller
public class EcmCommitFormatDataController
{
    
    /**
     * logger
     */
    private static final Logger logger = Logger.getLogger(EcmCommitFormatDataController.class);
    
    /*
     * in method of integration error coding, this is the status for failure.
     */
    private static final int NUM_NEG_ONE = -1;
    
    /**
     * the internal implementation of our IService interface
     */
    private IConfigService configService = null;
    
    /**
     * injection the source bean
     * 
     * @param configService sourcebean for the IConfigService interface
     */
    @Autowired
    public void setConfigService(@Qualifier("confServer") IConfigService configService)
    {
        this.configService = configService;
    }
    
    /**
     * Web Servelet Action, for ECM_COMMIT_FORMAT_DATA interface
     * 
     * @param request The Spring MVC internal object for HttpServletRequest
     * @return BasicResponse
     */
    @ResponseBody
    @RequestMapping("/ecm_commit_format_data")
    public BasicResponse commitFormatData(HttpServletRequest request)
    {
        logger.log(EcmLogLevel.NOTICE_LEVEL, "Entered commitFormatData()....");
        
        BasicResponse msg = new BasicResponse();
        boolean commitFlag = false;
        try
        {
            // 1. do the data syncronization
            commitFlag = configService.commitTable(NUM_NEG_ONE, NUM_NEG_ONE);
            
            // A false return and a caught EcmCMException both give result 1 and differ only in the
            // description; exceptions of other types are not caught here.
            if (commitFlag)
            {
                logger.log(EcmLogLevel.NOTICE_LEVEL, " commitFormatData() successfully....");
                msg.setResult(0);
                msg.setResultDesc("SUBMIT_SUCESS");
                return msg;
            }
            else
            {
                logger.log(EcmLogLevel.NOTICE_LEVEL, " commitFormatData() failed....");
                msg.setResult(1);
                msg.setResultDesc("SUBMIT_FAILED");
                return msg;
            }
        }
        catch (EcmCMException e)
        {
            // The exception is logged through SafeText.safeExceptionLog rather than being passed
            // to the logger directly.
            logger.error("Exception when commitFormatData(): " + SafeText.safeExceptionLog(e));
            msg.setResult(1);
            msg.setResultDesc("SOUTH_INTERFACE_ERROR");
            return msg;
        }
        
    }
    
    /**
     * Registers every table named in the params map and returns 0 only when each registration
     * succeeds; a null form or an empty or null params map returns the preset result 1 with
     * "SUBMIT_FAILED" without calling the service.
     */
    @ResponseBody
    @RequestMapping("/ecm_register_operate_table")
    public BasicResponse registerOperateTable(@RequestBody BasicRequest form,
        HttpServletRequest request)
    {
        boolean commitFlag = false;
        boolean allRegistered = true;
        logger.log(EcmLogLevel.NOTICE_LEVEL, "Entered registerOperateTable()....");
        
        BasicResponse msg = new BasicResponse();
        msg.setResult(1);
        msg.setResultDesc("SUBMIT_FAILED");
        if (form == null)
        {
            return msg;
        }
        Map<String, String> map = form.getParams();
        if (map == null || map.isEmpty())
        {
            return msg;
        }
        // 1. do the parameters setting
        int i;
        // Keys are looked up as consecutive indexes "0" to size-1, so {"0":"t1","2":"t2"} reads
        // "0" and "1", registers only T1 and never reads "2"; non-numeric keys are never read.
        for (i = 0; i < map.size(); i++)
        {
            // key for index number("0","1",...")
            String tblName = map.get(Integer.toString(i));
            
            // A missing index is skipped without clearing allRegistered, so it does not by itself
            // make the call fail.
            if (tblName == null)
            {
                logger.log(EcmLogLevel.NOTICE_LEVEL,
                    " coninue next loop because url param is null");
                continue;
                
            }
            // the tablename is upper case in the DB, better convert it to
            // upper case
            String tblOnlyName = tblName.toUpperCase();
            
            logger.log(EcmLogLevel.NOTICE_LEVEL, " registering tablename: " + tblOnlyName + " ...");
            
            // Each table is registered with the update operation and an empty string argument; the
            // loop keeps going after a failure, so every found name is attempted.
            commitFlag = configService.regOperateTable(tblOnlyName, IConfigService.REG_OPER_TAB_UPDATE, "", NUM_NEG_ONE, NUM_NEG_ONE);
            if (commitFlag == false)
            {
                allRegistered = false;
                logger.log(EcmLogLevel.NOTICE_LEVEL, " registered tablename: " + tblOnlyName
                    + " failed");
                
            }
            else
            {
                logger.log(EcmLogLevel.NOTICE_LEVEL, " registered tablename: " + tblOnlyName
                    + " success");
            }
        }
        
        logger.log(EcmLogLevel.NOTICE_LEVEL, " registerOperateTable() leaving....");
        // One failed registration makes the whole call report 1, even though the other tables
        // remain registered.
        if (!allRegistered)
        {
            return msg;
        }
        
        msg.setResult(0);
        msg.setResultDesc("SUBMIT_SUCESS");
        return msg;
        
    }
    
}
