package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.EcmCMException;

import java.util.List;

public interface IDataFormatter {
    
    /** get Table ids 
     * @return  table ids */
    List<Integer> getIds();
    
    /**
	 * Initialization need param
	 * 
	 * @param ecmDbType
	 */
    boolean init(int appId, CM_FORMAT_TYPE formatType, int ecmDbType,List<String> list);
	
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
	 * @param taskId
	 * @param appType
	 * @return
	 */
	int formatTask(int taskId,int appType) throws EcmCMException;
	
	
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
