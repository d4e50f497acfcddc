/*
 * Holds, as a lazily created singleton, the callback registry that CMMessageHandle's worker thread
 * reads. It keeps one map of XML table callbacks, one map of CSV table callbacks, and one big-file
 * callback node. It also builds file paths under the local application's work directory, and
 * handleMessage passes each message to a new CMMessageHandle. Registration accepts only the
 * CM_CALLBACK_TABLE type and returns 0 on success or 1 on rejected input.
 */
package com.welrivex.cm.handle;

import com.welrivex.cm.bean.CMTableRegNode;
import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;
import com.welrivex.extern.process.iface.ProcessUtil;
import com.welrivex.process.ProcessInfoMgr;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 配置中心cm对外接口的类
 * (实现接口功能)
 * 
 */
public final class CMTblRegNodeManager {
	
    	/**
    	 * Table name to XML callback node; the worker thread also updates the checksum on the
    	 * stored nodes.
    	 */
    	private Map<String, CMTableRegNode> busiMap;
    	
    	private Map<String, CMTableRegNode> busiCsvMap;
    	
    	/**
    	 * Stays null until regCmTblCallbackForBigFile runs, and big-file messages are dropped
    	 * while it is null.
    	 */
    	private CMTableRegNode bigFileCallBack;

    	// 单例模式
    	private static CMTblRegNodeManager instance = null;

    	/**
    	 * 日志
    	 */
    	private static final Logger logger = Logger.getLogger(CMTblRegNodeManager.class);
    
    	/**
    	 * 私有构造函数
    	 */
	private CMTblRegNodeManager() {
		busiMap = new HashMap<String, CMTableRegNode>();
		busiCsvMap = new HashMap<String, CMTableRegNode>();
	}

	public Map<String, CMTableRegNode> getBusiMap() {
		return busiMap;
	}

	public Map<String, CMTableRegNode> getBusiCsvMap() {
		return busiCsvMap;
	}
	
	public CMTableRegNode getBigFileCallBack() {
		return bigFileCallBack;
	}
	
	/**
	 * 获取单例。
	 * @return CMTblRegNodeManager
	 */
	public static synchronized CMTblRegNodeManager getInstance() {
		// getInstance is synchronized, so concurrent first calls still create one instance.
		if (null == instance) {
			instance = new CMTblRegNodeManager();
		}
		return instance;
	}

	/**
	 * 注册object
	 * @param tableName
	 *            注册表名
	 * @param listener
	 *            回调接口
	 * @param type
	 *            回调接口的类型
	 * 实现接口
	 */
	public int regCmTblCallback(String tableName, ICMCallBack listener,
			CM_REG_CALLBACK_TYPE type) {

		// 注册名是否为空
		if (null == tableName || tableName.trim().isEmpty()) {
			// Blank names are rejected; otherwise the name is used as given, without trimming.
			logger.error("[amucm] :CMTableRegNode register error , tableName is null or empty.");
			return 1;
		}
		// 回调函数对象是否为空
		if (null == listener) {
			logger.error("[amucm] :CMTableRegNode register error , listener is null.");
			return 1;
		}
		// 回调函数的类型
		if(null == type){
			
			logger.error("[amucm] :CMTableRegNode register error , type is null.");
			return 1;
		}
		
		// put replaces any earlier node for the same table name, so the latest listener wins.
		if(CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE==type)
		{
			// amu 方式注册
			busiMap.put(tableName,new CMTableRegNode(tableName, listener, type, null));
		}
		else
		{
			logger.error("[amucm] :regCmTblCallbackXml register error , type : " + type + " , CM_CALLBACK_TABLE : " + CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE);
			return 1;
		}

		logger.info("[amucm] :regCmTblCallbackXml register sucess , tableName : " + tableName);
		return 0;
	}
	
	/**
	 * 注册object
	 * @param tableName
	 *            注册表名
	 * @param listener
	 *            回调接口
	 * @param type
	 *            回调接口的类型
	 * 实现接口
	 */
	public int regCmTblCallbackForCsv(String tableName, ICMCallBack listener,
			CM_REG_CALLBACK_TYPE type) {

		// 注册名是否为空
		if (null == tableName || tableName.trim().isEmpty()) {
			logger.error("[amucm] :CMTableRegNode register error , tableName is null or empty.");
			return 1;
		}
		// 回调函数对象是否为空
		if (null == listener) {
			logger.error("[amucm] :CMTableRegNode register error , listener is null.");
			return 1;
		}
		// 回调函数的类型
		if(null == type){
			logger.error("[amucm] :CMTableRegNode register error , type is null.");
			return 1;
		}
		
		// Works like regCmTblCallback but fills the CSV map, so one table can have both an XML and
		// a CSV listener.
		if(CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE==type)
		{
			busiCsvMap.put(tableName,new CMTableRegNode(tableName, listener, type, null));
		}
		else
		{
			logger.error("[amucm] :regCmTblCallbackForCsv register error , type : " + type + " , CM_CALLBACK_TABLE : " + CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE);
			return 1;
		}

		logger.info("[amucm] :regCmTblCallbackForCsv register sucess , tableName : " + tableName);
		return 0;
	}
	
	/**
	 * 注册大文件回调接口对象
	 * @param listener
	 * @return 成功返回0，失败返回1
	 */
	public int regCmTblCallbackForBigFile(ICMCallBack listener) {
		
		// 回调函数对象是否为空
		if (null == listener) {
			logger.error("[amucm] :regCmTblCallbackForBigFile register error , listener is null.");
			return 1;
		}
		
		// Each call replaces the single node, so only the latest listener receives big-file
		// callbacks.
		bigFileCallBack = new CMTableRegNode(null, listener, CM_REG_CALLBACK_TYPE.CM_CALLBACK_TABLE, null);
		
		return 0;
	}

	/**
	 * 获取xml配置文件的绝对路径
	 * @param tableName
	 * @return 文件路径，工作目录为空时返回null
	 */
	public String getFormatFilePath(String tableName) {

		// 取当前应用的工作目录
		int associateAppId = ProcessUtil.getProcessMgrInterface().getLocalAppID();

		// 取配置文件所在目录，目录位置：应用工作目录/fmtdata，不为空拼接
		StringBuilder strWorkDir = new StringBuilder(
				ProcessInfoMgr.getInstance().getAppWokrDir(associateAppId));
		if (null != strWorkDir
				&& !("".equals(strWorkDir.toString().trim()))) {
			// Example: work directory "/app" and table "T" give "/app/fmtdata/T.xml".
			strWorkDir.append("/fmtdata/").append(tableName).append(".xml");
		} else {
			logger.error("[amucm] :getAppWokrDir() is null. appid="
					+ associateAppId);
			return null;
		}

		logger.debug("[amucm] :Format File Path: " + strWorkDir.toString());
		return strWorkDir.toString();
	}
	
	/**
	 * 获取csv配置文件的绝对路径
	 * @param tableName
	 * @return 文件路径，工作目录为空时返回null
	 */
	public String getFormatCsvFilePath(String tableName) {

		// 取当前应用的工作目录
		int associateAppId = ProcessUtil.getProcessMgrInterface().getLocalAppID();

		// 取配置文件所在目录，目录位置：应用工作目录/fmtdata，不为空拼接
		StringBuilder strWorkDir = new StringBuilder(
				ProcessInfoMgr.getInstance().getAppWokrDir(associateAppId));
		if (null != strWorkDir
				&& !("".equals(strWorkDir.toString().trim()))) {
			// Example: "/app" and "T" give "/app/fmtdata/T.csv".
			strWorkDir.append("/fmtdata/").append(tableName).append(".csv");
		} else {
			logger.error("[amucm] :getAppWokrDir() is null. appid="
					+ associateAppId);
			return null;
		}

		logger.debug("[amucm] :Format File Path: " + strWorkDir.toString());
		return strWorkDir.toString();

	}

	public String getBigFilePath(String tableName) {
		
		// 取当前应用的工作目录
		int associateAppId = ProcessUtil.getProcessMgrInterface().getLocalAppID();

		// 取配置文件所在目录，目录位置：应用工作目录/fmtdata/download，不为空拼接
		StringBuilder strWorkDir = new StringBuilder(
				ProcessInfoMgr.getInstance().getAppWokrDir(associateAppId));
		if (null != strWorkDir
				&& !("".equals(strWorkDir.toString().trim()))) {
			// The base is captured before the name is appended, so the check below compares the
			// full path against the download directory.
			strWorkDir.append("/fmtdata/download/");
			String strBaseDir = strWorkDir.toString();
			strWorkDir.append(tableName);
			// Example: "a/b.bin" stays inside "/app/fmtdata/download"; "../x" normalizes to
			// "/app/fmtdata/x" and gives null.
			if (!isInsideDir(strBaseDir, strWorkDir.toString())) {
				logger.error("[amucm] :big file path is out of download dir, tableName : "
						+ tableName);
				return null;
			}
		} else {
			logger.error("[amucm] :getAppWokrDir() is null. appid="
					+ associateAppId);
			return null;
		}

		logger.debug("[amucm] :Format File Path: " + strWorkDir.toString());
		return strWorkDir.toString();
	}
	
	/**
	 * 判断路径是否位于指定目录之下
	 * @param baseDir 目录
	 * @param path 路径
	 * @return 位于目录之下返回true
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			// Both paths are made absolute and normalized by name only, without consulting the
			// file system.
			Path base = Paths.get(baseDir).toAbsolutePath().normalize();
			Path target = Paths.get(path).toAbsolutePath().normalize();
			// Path.startsWith compares whole name elements, so "/d/downloadX" is not inside
			// "/d/download"; the base itself, from an empty name, is also rejected.
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			// A name that cannot form a path counts as outside.
			return false;
		}
	}

	/**
	 * 处理配置消息
	 * @param xmlMsg
	 * @return 成功返回0
	 * 
	 */
	public int handleMessage(String xmlMsg) {
		// 处理业务表
		CMMessageHandle cmMessageHandle = new CMMessageHandle();
		// A fresh handler per message keeps allRowsLocal separate for each message.
		return cmMessageHandle.execute(xmlMsg);
	}
}
