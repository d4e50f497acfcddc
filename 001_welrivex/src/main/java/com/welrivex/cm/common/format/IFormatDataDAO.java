/*
 * Declares the database access the formatters rely on. It covers reading a table's field and index
 * definitions, reading rows in whole or by page, counting rows, exporting data through copy
 * operations, and committing.
 */
package com.welrivex.cm.common.format;

import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.extern.cm.EcmCMException;

import java.util.List;
import java.util.Map;

public interface IFormatDataDAO {
    
    /** Get the  table field detail infos   
     * @param onlineInfo
     * @return  List<TableFieldInfo>
     * @throws EcmCMException */
    public List<TableFieldInfo> readField(BaseOnlineInfo onlineInfo) throws EcmCMException;

    public List<Map<String, Object>> readTableDefData(String tableName,Map<String,Object> queryMap) throws EcmCMException;
    
    /**
     * Index definitions come back grouped under Integer keys, each key holding a list of
     * TableIndexInfo entries.
     */
    public Map<Integer,List<TableIndexInfo>> readIndex(BaseOnlineInfo onlineInfo) throws EcmCMException;
    
    public List<Map<String, Object>> readData(String tableName,Map<String,Object> queryMap) throws EcmCMException;

	/**
	 * Unlike the other read methods, this one declares no checked exception.
	 */
	public List<TableFieldInfo> readDataBamTableDef(String strTableName);

	/**
	 * Reads rows using the index map and field list produced by readIndex and readField, plus
	 * extra parameters.
	 */
	public List<Map<String, Object>> readData(String tableName, Map<Integer, List<TableIndexInfo>> tabIndexMap,
			Map<String, Object> otherParaMap, List<TableFieldInfo> tabFieldList) throws EcmCMException;

	public int count(String tabName) throws EcmCMException;

	/**
	 * Paged form of the read above; offset and limit select the slice of rows returned.
	 */
	public List<Map<String, Object>> readData(String strTableName, Map<Integer, List<TableIndexInfo>> tabIndexMap,
			Map<String, Object> otherParaMap, List<TableFieldInfo> tabFieldList, int offset, int limit)
			throws EcmCMException;

	/**
	 * Runs a caller-supplied query and returns the requested page of rows.
	 */
	public List<Map<String, Object>> readData(String querySql, int offset, int limit) throws EcmCMException;

	public int copyData(String tableName, String expFile, String delimiter, String escape,boolean header)
			throws EcmCMException;

	/**
	 * DataCSVExFormatter passes a complete COPY ... TO statement here and only logs the int it
	 * gets back.
	 */
	public int copyData(String sql) throws EcmCMException;

	public void commitData();
}
