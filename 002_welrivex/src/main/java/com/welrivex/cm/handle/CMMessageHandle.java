/*
 * Handles configuration-change notifications sent as XML text. execute parses the text without
 * external entities, chooses the message type from the root element name, and collects the table
 * names of rows whose moduleid matches the receiver id in the socket header. It then returns at
 * once and hands the names to a DealThread. That thread looks up the callbacks registered in the
 * CMTblRegNodeManager singleton, builds each file path, and reads the matching checksum file. It
 * calls the listener only when the stored checksum is unset, the new one is empty, or the two
 * differ, and then stores the new checksum on the shared node. Callback results are only logged
 * and never reach execute's caller.
 */
package com.welrivex.cm.handle;

import com.welrivex.cm.bean.CMTableRegNode;
import com.welrivex.cm.bean.ECMErrorCode;
import com.welrivex.cm.comm.CMTipcSocketServer;
import com.welrivex.cm.util.ExceptionUtil;
import com.welrivex.extern.cm.CMRegCallBack;
import com.welrivex.extern.cm.iface.ICMCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 配置消息处理类
 * 
 */

public class CMMessageHandle {

	private static final Logger logger = Logger.getLogger(CMMessageHandle.class);
	
	/**
	 * Set again on each getTableNames call; it goes false as soon as one row carries a module id
	 * other than the local one.
	 */
	private boolean allRowsLocal = true;

	// MD5长度
	private static final int MD5_SIZE = 64; 
	
	// 线程类
	private static class DealThread implements Runnable {
		/**
		 * The table names collected by execute; this thread only reads them.
		 */
		private Set<String> tableNames;
		
		private int recvMsgType = 0;

		// 构造函数
		DealThread(Set<String> tableNames, int recvMsgType) {
			// The fields must be set before the thread starts, because run reads them on the new
			// thread while the constructor returns to dealBusiness.
			this.tableNames = tableNames;
			this.recvMsgType = recvMsgType;
			new Thread(this).start();
		}

		/**
		 * Runs apart from the caller, so execute's return value never reflects what the listeners
		 * return.
		 */
		public void run() {
			// 回调构建处理
			Map<String, CMTableRegNode> map = CMTblRegNodeManager.getInstance()
					.getBusiMap();
			// A table name may be registered in both maps; in that case the XML check runs first,
			// then the CSV check, each with its own node and checksum.
			Map<String, CMTableRegNode> mapCsv = CMTblRegNodeManager.getInstance().getBusiCsvMap();
			if (XmlNodeAndAttrConstants.CM_CALL_BACK_MSG == recvMsgType)
			{
				for (String tableName : tableNames) {
					if (map.containsKey(tableName)) {

						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for xml start ...");
						CMTableRegNode node = map.get(tableName);

						/*
						 * 传回完整的xml路径 xml位置：应用工作目录/fmtdata/tableName.xml 生成md5:
						 * 字段名--》自动拼上名为xml名开头，md5sum的文件
						 */
						String strTableNamePath = CMRegCallBack.getInstance()
								.getFormatFilePath(tableName);
						// For a path such as /w/fmtdata/T.xml this reads /w/fmtdata/T.md5sum; a
						// missing or unreadable file gives "", which always triggers the callback
						// below.
						String newMD5 = getMD5ForXML(strTableNamePath);
						// Example: stored "abc" and new "abc" skip the callback; stored null on
						// the first message, or new "", always calls it; the new value is stored
						// afterwards either way.
						logger.info("[amucm] : xml: newmd5 = "
								+ newMD5 + ", oldmd5 = " + node.getStrMD5());
						/*
						 * md5未知、为空或发生变化时进行回调
						 */
						if (node.getStrMD5() == null
								|| "".equals(newMD5)
								|| !node.getStrMD5().equals(newMD5)) {

							// 回调listener
							int iResult = node.getListener().cmCallBackHandler(
									strTableNamePath);
							logger.error("[amucm] : call back " + tableName + "for xml, return result is : " + iResult);

							// 回调完成设置MD5
							map.get(tableName).setStrMD5(newMD5);
						} else {
							logger.debug("[amucm] : "
									+ tableName + ".md5 is not channel");
						}
						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for xml end ...");
					}
					// The CSV checksum is read from the file name with ".md5sum" appended, e.g.
					// T.csv becomes T.csv.md5sum.
					if (mapCsv.containsKey(tableName)) {

						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for csv start ...");
						final CMTableRegNode node = mapCsv.get(tableName);

						/* 传回完整的csv路径 */
						String strTableNamePathcsv = CMRegCallBack.getInstance()
								.getFormatCsvFilePath(tableName);
						String newMD5 = getMD5ForCSV(strTableNamePathcsv);
						logger.info("[amucm] : csv: newmd5 = "
								+ newMD5 + ", oldmd5 = " + node.getStrMD5());
						/*
						 * md5未知、为空或发生变化时进行回调
						 */
						if (node.getStrMD5() == null
								|| "".equals(newMD5)
								|| !node.getStrMD5().equals(newMD5)) {
							int iResult = node.getListener().cmCallBackHandler(
									strTableNamePathcsv);
							logger.error("[amucm] : call back " + tableName + " for csv, return result is : " + iResult);

							// 回调完成设置MD5
							mapCsv.get(tableName).setStrMD5(newMD5);
						} else {
							logger.debug("[amucm] : "
									+ tableName + ".md5 is not channel");
						}

						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for csv end ...");
					}
				}
			}
			else if (XmlNodeAndAttrConstants.BIG_FILE_CALL_BACK_MSG == recvMsgType)
			{
				// 判断是否已经注册接口
				CMTableRegNode node = CMTblRegNodeManager.getInstance().getBigFileCallBack();
				// Without a registered big-file listener, no file in the message is processed.
				if (null == node) {
					// 没有大文件回调接口
					logger.error("[amucm] :DealThread: cannot regester listener for big file");
					return;
				}
				else {
					// 判断文件的md5是否改变
					for (String tableName : tableNames) {
					
						// Every big file shares one node and so one stored checksum; e.g. files A
						// (sum x) and B (sum y) in one message both call back, and afterwards y is
						// stored.
						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for big file start ...");
					
						/* 传回完整的路径 */
						String strFilePath = CMRegCallBack.getInstance().getBigFilePath(tableName);
						// A null path comes from an empty work directory or a name that resolves
						// outside the download directory; only that file is skipped.
						if (null == strFilePath) {
							logger.error("[amucm] :DealThread: invalid big file path, tableName = " + tableName);
							continue;
						}
					
						// The CSV reader is reused here, so a big file whose name does not end in
						// ".csv" gets "" and is called back on every message.
						String newMD5 = getMD5ForCSV(strFilePath);
						/*
						 * 文件校验不同才进行回调
						 */
						if (node.getStrMD5() == null
								|| "".equals(newMD5)
								|| !node.getStrMD5().equals(newMD5)) {
							int iResult = node.getListener().cmCallBackHandler(
									strFilePath);
							// 回调完成，设置MD5
							node.setStrMD5(newMD5);	
							
							logger.error("[amucm] : call back " + tableName + " for big file, return result is : " + iResult);
						} else {
							logger.debug("[amucm] : "
									+ tableName + ".md5 is not channel");
						}
					
						logger.error("[amucm] :DealThread: listener tableName = "
								+ tableName + " for big file end ...");
					}
				}
			}
			else{
				logger.error("[amucm] :DealThread: invalid recvMsgType" + recvMsgType);
			}
		}
	}
	
	// 线程类
	private static class HandleThread extends Thread {
		private ICMCallBack listener;

		private String xmlPath;

		// 构造函数
		HandleThread(String xmlPath, ICMCallBack listener) {
			this.xmlPath = xmlPath;
			this.listener = listener;
			new Thread(this).start();
		}

		@Override
		public void run() {
			logger.debug("[amucm] :HandleThread: listener run start ...");
			listener.cmCallBackHandler(xmlPath);
			logger.debug("[amucm] :HandleThread: listener run end ...");
		}
	}

	/**
	 * 执行消息处理
	 * @param recvMsg 接收的xml消息
	 * @return iResult: 0--成功，1--不是本模块消息，其他--失败。
	 * 
	 */
	public int execute(String recvMsg) {
		// Return codes: 0 means accepted, 1 means no row was for this module, and the ECMErrorCode
		// values mean a malformed message.
		int iResult = 0;

		// 检查接收的消息字符串
		if (null == recvMsg || recvMsg.trim().isEmpty()) {
			logger.error("[amucm] :the xml is null or empty, xml is :" + recvMsg);
			return ECMErrorCode.ECM_ERROR_FORMAT_XML_MSG;
		}

		// 读取xml
		Document document = null;
		try {
			// The trimmed text is parsed; leading whitespace before the XML declaration would
			// otherwise make the parse fail.
			document = parseXml(recvMsg.trim());
		}
		catch (DocumentException e) {
			logger.error("[amucm] :the xml is "
					+ recvMsg + ExceptionUtil.getExceptionInfo(e));
			return ECMErrorCode.ECM_ERROR_FORMAT_XML_MSG;
		}

		// 获取根节点
		Element root = document.getRootElement();
		
		if (root == null) {
			logger.error("[amucm] :root is null, xml is :" + recvMsg);
			return ECMErrorCode.ECM_ERROR_FORMAT_XML_MSG;
		}
		
		// Example: root "cmnotifychangmsg" gives CM_CALL_BACK_MSG (0) and root "cmsyncfilemsge"
		// gives BIG_FILE_CALL_BACK_MSG (2); any other root is rejected before any table is read.
		int iMsgType = XmlNodeAndAttrConstants.CM_CALL_BACK_MSG;// 是用来标示previsioning下发的消息类型
		if (XmlNodeAndAttrConstants.ROOT_NODE.equals(root.getName()))
		{
			iMsgType = XmlNodeAndAttrConstants.CM_CALL_BACK_MSG;

		}
		else if (XmlNodeAndAttrConstants.ROOT_NODE_FOR_BIG_FILE.equals(root.getName()))
		{
			iMsgType = XmlNodeAndAttrConstants.BIG_FILE_CALL_BACK_MSG;
		}
		else
		{
			logger.error("[amucm] :root name of xml is not CMSendMsg or big file msg, xml is :" + recvMsg);
			return ECMErrorCode.ECM_ERROR_FORMAT_XML_MSG;
		}
		
		// 获取首层下的【rowdata】
		Element rowDataElement = root.element(XmlNodeAndAttrConstants.FIRST_NODE_ROWDATA);

		// 表名集合。
		Set<String> tableNames = new HashSet<String>();

		// 获取该消息报文中所有表
		iResult = getTableNames(recvMsg, rowDataElement, tableNames);
		logger.debug("[amucm] : " + "this iResult = " + iResult + " , tableNames =" + tableNames.toString());
		// On a non-zero result no thread is started, even if some names were already collected.
		if (0 != iResult) {
			return iResult;
		}

		// 处理业务表
		dealBusiness(tableNames, iMsgType);

		// Zero is returned even when the set is empty and no callback will run.
		return iResult;
	}

	/**
	 * 解析xml文本，不加载外部实体
	 * @param text xml文本
	 * @return Document
	 */
	private static Document parseXml(String text) throws DocumentException {
		// The three features turn off external general entities, external parameter entities and
		// external DTD loading, so the XML text cannot pull in outside content.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// If the parser does not support a feature, the failure is logged and parsing goes on
			// with the reader's defaults.
			logger.error("[amucm] : set xml parser feature error" + ExceptionUtil.getExceptionInfo(e));
		}
		// Malformed text throws DocumentException, which execute turns into
		// ECM_ERROR_FORMAT_XML_MSG.
		return reader.read(new StringReader(text));
	}

	/**
	 * 处理业务表（所有自定义的配置表）
	 * @param tableNames
	 * @param recvMsgType
	 * 
	 */
	private void dealBusiness(Set<String> tableNames, int recvMsgType) {
		// 创建处理线程
		if (null == tableNames || 0 == tableNames.size()) {
			logger.debug("[amucm] :no tableNames has executed");
		} else {
			 // The constructor starts the worker thread itself, so no reference needs to be kept.
			 new DealThread(tableNames, recvMsgType);
		}
	}

	/**
	 * 获取所有表
	 * @param strMsg
	 * @param rowDataElement
	 * @param tableNames
	 * @return 0--成功，1--不是本模块消息，其他--失败
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public int getTableNames(String strMsg, Element rowDataElement,
			Set<String> tableNames) {
		// Walks every child of rowdata and adds the tablename of each row addressed to this module
		// to tableNames.
		Element element = null;
		String strTableName = null;
		String strModuleID = null;

		// 空判断
		if (null == rowDataElement) {
			logger.error("[amucm] :the rowdata node is null, xml is " + strMsg);
			return ECMErrorCode.ECM_ERROR_FORMAT_XML_MSG;
		}
		
			// Reset here because the same handler object could be reused for another message.
			allRowsLocal = true;
			for (Iterator it = rowDataElement.elementIterator(); it.hasNext();) {
				element = (Element) it.next();// row
				strModuleID = element.elementText(
						XmlNodeAndAttrConstants.THIRD_NODE_MODULEID);
				// Example with receiver id 5: rows with moduleid 5 and 7 give {T5} and 0; rows 7
				// and 8 give an empty set, allRowsLocal false, and 1; an empty rowdata gives 0
				// with no tables.
				if (null != strModuleID) {
					strModuleID = strModuleID.trim();
				}

				// 获取moduleid
				if (null != strModuleID && !strModuleID.trim().isEmpty()) {
					logger.debug("the local moduleId is " + strModuleID);
					// A foreign row is skipped without checking its tablename.
					if (!isLocalModuleId(strModuleID)) {
						allRowsLocal = false;
						continue;
					}
					// 获取tablename
					strTableName = element
							.elementText(XmlNodeAndAttrConstants.THIRD_NODE_TABLENAME);
					if (null != strTableName && !strTableName.trim().isEmpty()) {
						logger.debug("[amucm] : element.elementText(strTableName) = " + strTableName);
						tableNames.add(strTableName);
					} else {
						logger.error("[amucm] :the tablename text has not found, xml is "
								+ strMsg);
						// Any local row without a tablename aborts the whole message, and names
						// gathered earlier are dropped.
						return ECMErrorCode.ECM_ERROR_NO_TABLE_NAME;
					}
				} else {
					logger.error("[amucm] :the moduleId text has not found, xml is "
							+ strMsg);
					// A row with a missing or blank moduleid ends the scan at once, even after
					// valid rows.
					return ECMErrorCode.ECM_ERROR_NO_MODULE_ID;
				}
			}
			if (allRowsLocal || !tableNames.isEmpty()) {
				return 0;
			} else {
				// The log shows the module id of the last row read, because strModuleID holds the
				// last value.
				String moduleId = String.valueOf(CMTipcSocketServer.getHeadBean()
						.getUlReceiverCpuId());
				logger.error("[amucm] :Local moduleId : "
						+ strModuleID
						+ "is not equal to MsgReceiver Module : "
						+ moduleId);
				return 1;
			}

		}

	/**
	 * 是否是本模块ID
	 * @param localModuleId
	 * @return boolean
	 * 
	 */
	private boolean isLocalModuleId(String localModuleId) {
		// 本地moduleID 空判断
		if (null == localModuleId || "".equals(localModuleId.trim())) {
			logger.debug("[amucm] :this local moduleId is null or empty");
			return false;
		}
		// 从mf消息头处获得接收方模块ID
		String moduleId = String.valueOf(CMTipcSocketServer.getHeadBean()
				.getUlReceiverCpuId());
		// 消息接收方ID 空判断
		if (null == moduleId || "".equals(moduleId.trim())) {
			logger.error("[amucm] :this MsgReceiver Module is null or empty");
			return false;
		}

		// 判断
		if (moduleId.trim().equals(localModuleId.trim())) {
			logger.debug("[amucm] :Local moduleId = "
					+ localModuleId + " is equal to MsgReceiver Module = "
					+ moduleId);
			return true;
		} else {
			logger.debug("[amucm] :Local moduleId = "
					+ localModuleId + " , MsgReceiver Module = "
					+ moduleId);
			return false;
		}
	}

	/**
	 * 获取xml的md5 文件为空，返回""，不为空返回md5
	 * @param strTableNamePath
	 * @return md5，失败返回""
	 * 
	 */
	private static String getMD5ForXML(String strTableNamePath) {
		// Returns the first space-separated token of the first line of the .md5sum file beside the
		// XML file, or "" on any failure.
		String strMd5 = null;
		if (null != strTableNamePath && !"".equals(strTableNamePath)
				&& strTableNamePath.endsWith(".xml")) {
			// Only the final ".xml" is replaced; "a.xml.xml" becomes "a.xml.md5sum".
			strTableNamePath = strTableNamePath.substring(0,
					strTableNamePath.lastIndexOf(".xml"))
					+ ".md5sum";
		} else {
			logger.error("[amucm] : error, strTableNamePath = " + strTableNamePath + ", md5 is null");
			return "";
		}

		File fmd5 = new File(strTableNamePath);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fmd5));
			// 读取第一行
			String readLine = br.readLine();

			if (null != readLine) {
				logger.info("[amucm] : readLine = " + readLine);
				// Example: the line "abc123 T.xml" gives "abc123"; a line starting with a space
				// gives an empty first token, so "" is returned.
				String[] md5Info = readLine.split(" ");
				// 只取第一个参数
				strMd5 = md5Info[0];
			}
		} catch (FileNotFoundException e) {
			logger.error("[amucm] : not found " + strTableNamePath + "!");

		} catch (IOException e) {
			logger.error("[amucm] : read " + strTableNamePath + " error");

		} finally {
			// The reader is closed on every path; a close failure is only logged and does not
			// change the result.
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				logger.error("[amucm] : close BufferedReader error"
						+ ExceptionUtil.getExceptionInfo(e));
			}
		}
		if (null == strMd5) {
			logger.error("[amucm] : error, md5 is null");
			return "";
		} else {
			return strMd5;
		}
	}
	
	/**
	 * 获取csv的md5 文件为空，返回""，不为空返回md5
	 * @param strTableNamePath
	 * @return md5，失败返回""
	 * 
	 */
	private static String getMD5ForCSV(String strTableNamePath) {
		// Scans the sidecar file line by line and returns the first leading token that is exactly
		// MD5_SIZE characters long, or "" if none is found.
		String strMd5 = null;
		if (null != strTableNamePath && !"".equals(strTableNamePath)
				&& strTableNamePath.endsWith(".csv")) {
			strTableNamePath = strTableNamePath + ".md5sum";
		} else {
			logger.error("[amucm] : error, strTableNamePath = " + strTableNamePath + ", md5 is null");
			return "";
		}

		File fmd5 = new File(strTableNamePath);
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fmd5));
			// 逐行读取，取首个长度符合的值
			String readLine;

			// Lines with a shorter or longer leading token, such as headers, are skipped, and
			// scanning stops at the first match.
			while (null != (readLine = br.readLine())) {
				logger.info("[amucm] : readLine = " + readLine);

				String[] md5Info = readLine.split(" ");
				if (md5Info[0].length() == MD5_SIZE) {
					logger.info("[amucm] : this file = " + strTableNamePath + ", md5 is " + md5Info[0]);
					strMd5 = md5Info[0];
					break;
				}
			}
		} catch (FileNotFoundException e) {
			logger.error("[amucm] : not found " + strTableNamePath + "!");

		} catch (IOException e) {
			logger.error("[amucm] : read " + strTableNamePath + " error");

		} finally {
			try {
				if (br != null) {
					br.close();
					br = null;
				}
			} catch (IOException e) {
				logger.error("[amucm] : close BufferedReader error"
						+ ExceptionUtil.getExceptionInfo(e));
			}
		}
		if (null == strMd5) {
			logger.error("[amucm] : error, md5 is null");
			return "";
		} else {
			return strMd5;
		}
	}
}
