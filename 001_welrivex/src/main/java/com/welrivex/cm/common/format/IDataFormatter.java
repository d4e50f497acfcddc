package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.EcmCMException;

import java.util.List;

/**
 * Formatter lifecycle: init() receives the task, format type, application and table list; the
 * format calls write data out and removeFormatFile() deletes the temporary files they leave.
 */
public interface IDataFormatter {
    
    /** get Table ids 
     * @return  table ids */
    List<Integer> getIds();
    
    /**
	 * Initialization need param
	 * 
	 * @param appId
	 */
    boolean init(int taskID, CM_FORMAT_TYPE formatType, int appId,List<String> listTable);
	
	/**
	 * 
	 * format data to file
	 * 
	 * @return
	 */
	int formatAllData() throws EcmCMException;
	
	/**
	 * CA do operocode for task
	 * 
	 * @param sessionID
	 * @param taskID
	 * @return
	 */
	int formatTask(int sessionID,int taskID) throws EcmCMException;
	
	
	/**
	 * get detail online status
	 * 
	 * @return
	 */
	List<BaseOnlineInfo> getOnlineInfo();
	
	/**
	 * delete tmp file which used to data format.
	 * 
	 * @return
	 */
	boolean removeFormatFile();
	
	/**
	 * check table,host info
	 * 
	 * @return
	 */
	List<BaseOnlineInfo> getBaseOnlineInfo(List<CheckHostAndTableInfo> checkHostAndTableInfoList) throws EcmCMException;
	
	
	/**
	 * clean db data
	 */
	void dbClean();
}
