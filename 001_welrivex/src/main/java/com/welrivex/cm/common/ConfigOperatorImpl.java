package com.welrivex.cm.common;

import com.welrivex.cm.common.bean.db.TblOperateTableReg;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.common.check.IDataCheckListener;
import com.welrivex.cm.common.format.CM_FORMAT_TYPE;
import com.welrivex.cm.common.format.FileCopyToNewPath;
import com.welrivex.cm.common.format.IDataFormatter;
import com.welrivex.cm.common.online.DataSenderTool;
import com.welrivex.cm.common.online.IDataSender;
import com.welrivex.cm.common.operate.IRegOperateDAO;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.FileUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.cm.SendMegServerInfo;
import com.welrivex.extern.cm.SyncResultInfo;
import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.BasicRequest;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.simple.SimpleJdbcDaoSupport;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Configuration tables operation class
 * Configuration tables format, upload online, operation log classes define
 * 
 */
public class ConfigOperatorImpl extends SimpleJdbcDaoSupport implements
		IConfigOperator {
	private static final Logger logger = Logger
			.getLogger(ConfigOperatorImpl.class);

	// Detection table exists sql
	private static final String CHECK_TABLE_SQL = "select count(1) as cout from TBL_BAMTABLEDEF where UPPER(sv_tablename) = ? ";

	// Query whether there is a record my operation
	private static final String QUERY_REG_RECORD = " SELECT I_IDENTITY, I_TASKID FROM TBL_OPERATETABLEREG WHERE UPPER(sv_tablename) = ? "
			+ "AND I_OPERATIONTYPE= ? AND SV_KEYFIELDNAME = ? AND I_KEYFIELDVALUE = ?  AND I_TASKID = ? AND I_SESSIONID= ? ";

	//Add operation record sql
	private static final String ADD_REG_RECORD = "INSERT INTO TBL_OPERATETABLEREG"
			+ "(I_SESSIONID, SV_TABLENAME, I_OPERATIONTYPE, SV_KEYFIELDNAME, I_KEYFIELDVALUE, I_TASKID) "
			+ "VALUES(?,?,?,?,?,?) ";

	// Define instance object
	private IDataFormatter dataFormatter = null;	//Configuration table formatting class

	private IDataSender dataSender = null;	// Data online sends a class

	private IRegOperateDAO regOperateDAO = null;	//Interface operation log table class

	private IDataCheckListener dataCheckListener = null;	//Data verification class

	private RestTemplate restTemplate = null;	//HTTP Requests class

	/**
	 * isOnlineSetNow is read and written only inside blocks synchronized on onlineSetLock, through
	 * isCommittingNow and setCommitStatus.
	 */
	private Object onlineSetLock = new Object();
	private boolean isOnlineSetNow = false;	//Whether to work

	// Number of data file synchronizations in progress
	// 0 for the system is idle
	private int syncReadCount = 0;
	//Number of FTP retries
	private int retryTimeForFtp = 0;
	//Number of retries, except FTP other information
	private int retryTimeForOther = 0;
	//Constant class
	private ConstantsUtil constantsUtil = null;

	/**
	 * Constant classes Setter methods
	 * @param constantsUtil
	 */
	@Autowired
	public void setConstantsUtil(final ConstantsUtil constantsUtil) {
		this.constantsUtil = constantsUtil;
	}
	/**
	 * Data formatting class Setter methods
	 * 
	 * @param dataFormatter
	 *            Data formatting class
	 */
	@Autowired
	public void setDataFormatter(final IDataFormatter dataFormatter) {
		this.dataFormatter = dataFormatter;
	}
	/**
	 * HTTP Requests a class Setter methods
	 * @param restTemplate
	 */
	@Autowired
	public void setRestTemplate(final RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * Data sent classes Setter methods
	 * 
	 * @param dataSender
	 */
	@Autowired
	public void setDataSender(final IDataSender dataSender) {
		this.dataSender = dataSender;
	}

	/**
	 * Operation log tables operating class Setter methods
	 * 
	 * @param regOperateDAO
	 */
	@Autowired
	public void setRegOperateDAO(final IRegOperateDAO regOperateDAO) {
		this.regOperateDAO = regOperateDAO;
	}

	/**
	 * Data verification class Setter methods
	 * 
	 * @param dataCheckListener
	 *            Data check class
	 */
	@Autowired
	public void setDataCheckListener(final IDataCheckListener dataCheckListener) {
		this.dataCheckListener = dataCheckListener;
	}

	/**
	 * Commit data online, providing external services
	 * 
	 * @param appID
	 *            Application number
	 * @param sessionID
	 *            Operation number Conversation
	 * @param taskID
	 *            Operational record number
	 * @param tableList
	 *            Table need to be formatted list
	 * @param serverList
	 *            Online server list
	 * @param failedSers
	 *            Online failed server list
	 * @return Return online status
	 * @throws EcmCMException
	 */
	@Override
	public MapListResponse commitData(final int appID, final int sessionID,
			int taskID, final List<String> tableList,
			final List<String> serverList, final String failedSers)
			throws EcmCMException {
		logger.error("[websvrcm-i]: commitData() enter : appID=" + appID
				+ ", sesonID=" + sessionID + ", taskID=" + taskID
				+ ", tabList=" + tableList + ", serverList=" + serverList
				+ ", failedSers=" + failedSers);
		dataFormatter.dbClean();
		// This throws systemBusy before the try, so a rejected call never reaches the finally
		// block and never clears the flag held by the running commit.
		checkRepeatSubmit();
		MapListResponse mResponse = new MapListResponse();
		try {
			formatterInit(taskID, CM_FORMAT_TYPE.CM_FORMAT_TASK, appID,
					tableList);
			// With nothing to format the method returns result 0 at once. The finally block still
			// removes files, cleans the formatter and clears the commit flag.
			if (CollectionUtils.isEmpty(dataFormatter.getOnlineInfo())) {
				logger.error("[websvrcm-i]: there is no data need to format, return success ");
				mResponse.setResult(0);
				return mResponse;
			}
			// A task number of 1 or less moves this run's records to COMMITING_TASKID. The local
			// taskID follows, so later updates and both catch blocks match the records by the new
			// number.
			if (taskID <= 1) {
				regOperateDAO.updateTaskIDRecords(dataFormatter.getIds(),
						taskID, CMConstantsDef.COMMITING_TASKID, failedSers);
				taskID = CMConstantsDef.COMMITING_TASKID;
			}
			final String strSrcTmpPath = constantsUtil.getTmpFormatPath();
			final String strSrcPath = FileUtil.getRealFilePath(strSrcTmpPath);
			// This is the per-application target directory: the format path, then the appID, then
			// a separator. For appID 12 it ends in "12" plus File.separator.
			final String strTargetPath = FileUtil.checkLastPathSplitChar(constantsUtil.getFormatPath()) + String.valueOf(appID) + File.separator;
			createFormatDataDirectory(strSrcPath, strTargetPath);// 检查创建目录
			dataFormatter.formatTask(sessionID, taskID);// 执行格式化
			// The formatted files are copied into the target directory before any notification is
			// sent.
			FileCopyToNewPath.copyDirAllFile(strSrcPath, strTargetPath, false);// 复制格式化目标文件

			List<SendData> sendDataList = dataSender.prepareOnlineData(
					dataFormatter.getOnlineInfo(), CMConstantsDef.CM_NOTIFY_CHANGE_MSG);
			// A null or empty serverList means no filtering, so every server in the prepared data
			// is notified.
			if (CollectionUtils.isNotEmpty(serverList)) {
				sendDataList = dataSender
						.filterOnlineData(sendDataList, serverList);
			}
			mResponse = dataSender.sendOnlineData(sendDataList);

			logger.error("[websvrcm-i]: commitData() resultCord = "
					+ mResponse.getResult());
			// Any non-zero result becomes an EcmCMException. The first catch then reads the failed
			// servers from mResponse, which holds the send response only on this path.
			if (0 != mResponse.getResult()) {
				throw new EcmCMException("ecm.cm.online.failed",
						new Object[] { mResponse });
			}

			// When a task that earlier failed on both FTP and other servers now succeeds, its
			// records move to SYNC_FAILED_TASKID instead of being deleted. Every other successful
			// run deletes them.
			if (CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID == taskID) {
				regOperateDAO.updateTaskIDRecords(dataFormatter.getIds(),
						taskID, IConfigService.SYNC_FAILED_TASKID, failedSers);
			} else {
				regOperateDAO.deleteRecords(dataFormatter.getIds());
			}
			// The retry counters are instance fields shared across calls, and they are reset only
			// after a fully successful send.
			retryTimeForOther = 0;
			retryTimeForFtp = 0;
		} catch (EcmCMException e) {
			logger.error("[websvrcm-i]: commitData() EcmCMException: "
					+ SafeText.safeLog(e.getMessage()));
			// If the failure came before sendOnlineData, mResponse is still the response created
			// at the start of the method, not a send result.
			final List<SendMegServerInfo> failServerList = getOnlineFailServerList(mResponse);
			updateRegRecord(taskID, serverList, failedSers, failServerList);
			// The exception is rethrown unchanged so the caller keeps the original message key.
			throw e;
		} catch (Exception e) {
			logger.error("[websvrcm-i]: commitData() Exception:"
					+ SafeText.safeExceptionLog(e));
			// Records of check runs (CHECK_REGOPRTABLE_TASKID) are left as they are on unexpected
			// errors. All others move to SYNC_FAILED_TASKID with an empty server string.
			if (IConfigService.CHECK_REGOPRTABLE_TASKID != taskID) {
				regOperateDAO.updateTaskIDRecords(dataFormatter.getIds(),
						taskID, IConfigService.SYNC_FAILED_TASKID, "");
			}
			throw new EcmCMException("ecm.cm.online.error");
		} finally {
			// This runs on every path after the busy check passed, including the early return and
			// both rethrows.
			dataFormatter.removeFormatFile();// 清理格式化目标文件，清理格式化缓存
			dataFormatter.dbClean();
			setCommitStatus(false);
			logger.error("[websvrcm-i]: System format config tables is finished.");
		}
		logger.debug("[websvrcm-i]: commitData() end");
		mResponse.setResult(0);
		return mResponse;
	}

	/**
	 * Update online records
	 * 
	 * @param taskID
	 * @param serverList
	 * @param failedSers
	 * @param failServerList
	 */
	private void updateRegRecord(final int taskID,
			final List<String> serverList, final String failedSers,
			final List<SendMegServerInfo> failServerList) {
		final StringBuilder serverStr = new StringBuilder();
		// Server names are resolved to ids through the hardware service. If that lookup fails, no
		// record is updated and no duplicates are removed.
		final Map<String, Integer> serverMap = getServerInfoNameList();
		if (null == serverMap) {
			logger.error("[websvrcm-i]:  getServerInfoNameList failed");
			return;
		}
		boolean hasOtherTask = false;// Ftpserver online failed, other online failed server
		int failedServerNum = 0;
		final StringBuilder failedServ = new StringBuilder();// Non-Ftpserver online failed server
		for (SendMegServerInfo serverInfo : failServerList) {
			logger.info("[websvrcm-i]: SendMegServerInfo: resutl = "
					+ serverInfo.getResult() + " appID = "
					+ serverInfo.getAppID() + " serverName = "
					+ serverInfo.getServerName());
			// FTP download errors go to serverStr and all other failures go to failedServ. Both
			// are comma-terminated id lists, and a name missing from the map is appended as
			// "null".
			if (serverInfo.getResult() == CMConstantsDef.CM_FTP_DOWNLOAD_ERROR) {// Ftpserver online failed, return 30122
				// This counts FTP failures only; it is compared with serverList.size() to decide
				// whether the retry counters advance.
				failedServerNum++;
				serverStr
						.append(serverMap.get(serverInfo.getServerName()) + ",");
			} else {
				failedServ
						.append(serverMap.get(serverInfo.getServerName()) + ",");
				hasOtherTask = true;
			}
		}
		updateFailedRecord(taskID, serverList, failedSers, failServerList,
				serverStr, hasOtherTask, failedServerNum, failedServ);
		// Duplicates are removed after the failure update, whichever branch ran.
		int rmvCnt = regOperateDAO.removeDuplicateRecords();
		logger.info("[websvrcm-i]: Remove duplicate records " + rmvCnt);
	}

	/**
	 * Update failed records
	 * 
	 * @param taskID
	 * @param serverList
	 * @param failedSers
	 * @param serverInfoList
	 * @param serverStr
	 * @param hasOtherTask
	 * @param failedServerNum
	 * @param failedServ
	 */
	private void updateFailedRecord(int taskID, final List<String> serverList,
			final String failedSers,
			final List<SendMegServerInfo> serverInfoList,
			final StringBuilder serverStr, boolean hasOtherTask,
			int failedServerNum, final StringBuilder failedServ) {
		// This is the target task number used when no FTP server failed.
		int taskId = IConfigService.SYNC_FAILED_TASKID;
		// Drops the trailing comma, so "3,5," becomes "3,5".
		if (StringUtils.isNotBlank(failedServ.toString())) {
			failedServ.deleteCharAt(failedServ.length() - 1);
		}
		if (serverStr.toString().isEmpty()) {// Failed server has no Ftpserver
			// For task numbers at or below COMMITING_TASKID the current non-FTP failures are
			// discarded, and only the servers already listed in failedSers are kept.
			if (taskID <= CMConstantsDef.COMMITING_TASKID) {
				failedServ.setLength(0);// FailedServ is emptied
			}
			if (StringUtils.isNotBlank(failedSers)) {
				// For example, failedServ "3,5" and failedSers "7" give "3,5,7".
				failedServ.append("," + failedSers);
			}
			logger.info("[websvrcm-i]:  taskId = " + taskId + " failedServ = "
					+ failedServ);
			regOperateDAO.updateTaskIDRecords(dataFormatter.getIds(), taskID,
					taskId, failedServ.toString());
		} else {// Failed server contains Ftpserver
			serverStr.deleteCharAt(serverStr.length() - 1);// Remove the format string last, commas
			// For example, serverStr "2,4", failedServ "3" and failedSers "7" give "2,4:3,7". The
			// FTP ids come before the colon and the other failed ids after it.
			appendServerStr(failedSers, serverStr, failedServ);
			if (hasOtherTask || taskID == CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID)// There are other servers echoed failure, 66666
			{
				taskId = CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID;
			} else // Other server echo successfully, echo notification failure
			{
				taskId = CMConstantsDef.SYNC_FAILED_FTP_TASKID;
			}
			// A retry counter advances only when every requested server failed with an FTP
			// download error.
			if (CollectionUtils.isNotEmpty(serverList)
					&& CollectionUtils.isNotEmpty(serverInfoList)
					&& serverList.size() == failedServerNum) {// Only Ftpserver failure
				if (taskId == CMConstantsDef.SYNC_FAILED_FTP_TASKID) {
					retryTimeForFtp++;
				}
				if (taskId == CMConstantsDef.SYNC_FAILED_FTPANDOTHER_TASKID) {
					retryTimeForOther++;
				}
			}
			// At the retry limit the records move to SYNC_FAILED_TASKID, the counter restarts at
			// 0, and the colon becomes a comma, so "2,4:3,7" becomes "2,4,3,7".
			if (retryTimeForFtp >= CMConstantsDef.CM_FTP_DOWNLOAD_RETRYTIME) {
				retryTimeForFtp = 0;
				taskId = IConfigService.SYNC_FAILED_TASKID;
				final String failedServers = serverStr.toString().replaceAll(
						":", ",");
				serverStr.setLength(0);
				serverStr.append(failedServers);
			}
			// The combined FTP-and-other counter gets the same limit and the same handling.
			if (retryTimeForOther >= CMConstantsDef.CM_FTP_DOWNLOAD_RETRYTIME) {
				retryTimeForOther = 0;
				taskId = IConfigService.SYNC_FAILED_TASKID;
				final String failedServers = serverStr.toString().replaceAll(
						":", ",");
				serverStr.setLength(0);
				serverStr.append(failedServers);
			}
			logger.error("[websvrcm-i]:  taskId = " + taskId + " serverStr = "
					+ serverStr);
			regOperateDAO.updateTaskIDRecords(dataFormatter.getIds(), taskID,
					taskId, serverStr.toString());
		}
	}

	/**
	 * Update failed server string
	 * 
	 * @param failedSers
	 * @param serverStr
	 * @param failedServ
	 */
	private void appendServerStr(final String failedSers,
			final StringBuilder serverStr, final StringBuilder failedServ) {
		// Non-FTP failures follow a colon after the FTP list.
		if (!failedServ.toString().isEmpty()) {
			serverStr.append(":" + failedServ);
		}
		if (StringUtils.isNotBlank(failedSers)) {
			// If the colon is already present, the earlier failed servers join the part after it;
			// otherwise they start that part.
			if (serverStr.toString().contains(":")) {
				serverStr.append("," + failedSers);
			} else {
				serverStr.append(":" + failedSers);
			}
		}
	}

	/**
	 * Format all data, providing external services
	 * 
	 * @param appID
	 *            Application number
	 * @param bCheck
	 *            Whether only check format string
	 * @return Formatting return value
	 * @throws EcmCMException
	 */
	@Override
	public int formatterAllData(final int appID, final boolean bCheck)
			throws EcmCMException {
		logger.error("[websvrcm-i]: formatterAllData() enter: appID = " + appID
				+ ", bCheck=" + bCheck);
		//Check file_formatPath etc. constant is specified
		if (!checkConstantsConfig()) {
			return 1;
		}
		// A busy system is reported by exception, not by the return value 1.
		checkRepeatSubmit();
		try {
			formatterInit(IRegOperateDAO.OPR_TASKID_INVALID, CM_FORMAT_TYPE.CM_FORMAT_ALL, appID,
					new ArrayList<String>());
			final String strSrcTmpPath = constantsUtil.getTmpFormatPath();
			final String strSrcPath = FileUtil.getRealFilePath(strSrcTmpPath);
			final String strAppId = String.valueOf(appID);
			final String strTargetPath = FileUtil
					.checkLastPathSplitChar(constantsUtil.getFormatPath())
					+ strAppId + File.separator;
			createFormatDataDirectory(strSrcPath, strTargetPath);// 检查方法正确性的同时创建目录
			dataFormatter.formatAllData();// 执行格式化
			logger.info("[websvrcm-i]: formatterAllData() bCheck=" + bCheck
					+ ", strSrcPath=" + strSrcPath + ", strTargetPath="
					+ strTargetPath);
			// In check mode the target directory is left untouched, and the finally block keeps
			// the temporary formatted files.
			if (!bCheck) {
				// 删除目标文件
				FileUtil.deleteDirFiles(strTargetPath);
				// 复制格式化文件到目标目录
				FileCopyToNewPath.copyDirAllFile(strSrcPath, strTargetPath);
			}
		} catch (EcmCMException e) {
			logger.error("[websvrcm-i]: formatterAllData() : format allData failed! "
					+ SafeText.safeExceptionLog(e));
			// Format errors are reported as the return value 1, not thrown.
			return 1;
		} catch (Exception e) {
			logger.error("[websvrcm-i]: formatterAllData() : format allData failed! "
					+ SafeText.safeExceptionLog(e));
			return 1;
		} finally {
			if (!bCheck) {
				dataFormatter.removeFormatFile();// 清理格式化目标文件，清理格式化缓存
			}
			setCommitStatus(false);
			logger.error("[websvrcm-i]: System format config tables is finished.");
		}

		logger.debug("[websvrcm-i]: formatterAllData() end");
		return 0;
	}

	/**
	 * Format the table, formatting a single table for testing or validation
	 * 
	 * @param appID
	 *            Application number
	 * @param listTable
	 *            Table list
	 * @param bCheck
	 *            Whether only check format string
	 * @return 0 for success, others for failure
	 * @throws EcmCMException
	 */
	private int formatterTables(final int appID, final List<String> listTable,
			final boolean bCheck) throws EcmCMException {
		// This method does not set or clear the commit flag; its caller checkDBAndFileCRC holds it
		// for the whole call.
		logger.debug("[websvrcm-i]:  formatterTables(appID, listTable, bCheck) begin : appID = "
				+ appID + "bCheck=" + bCheck);
		try {
			formatterInit(IRegOperateDAO.OPR_TASKID_INVALID, CM_FORMAT_TYPE.CM_FORMAT_TABLE, appID, listTable);
			final String strSrcTmpPath = constantsUtil.getTmpFormatPath();
			final String strSrcPath = FileUtil.getRealFilePath(strSrcTmpPath);// Source directory of formatted files
			final String strAppId = String.valueOf(appID);
			final String strTargetPath = FileUtil
					.checkLastPathSplitChar(constantsUtil.getFormatPath())
					+ strAppId + File.separator;// Target directory of this application
			createFormatDataDirectory(strSrcPath, strTargetPath);// Check and create the directories
			// The CM_FORMAT_TABLE type and the table list passed to init select what is formatted.
			// The formatting itself goes through formatAllData.
			dataFormatter.formatAllData();// Perform a formatted
			if (!bCheck) {
				// Copy formatted files to the target directory
				FileCopyToNewPath.copyDirAllFile(strSrcPath, strTargetPath);
			}
		} catch (EcmCMException e) {
			logger.error("[websvrcm-i]:  formatterTables() : format Tables failed! "
					+ SafeText.safeExceptionLog(e));
			return 1;
		} catch (Exception e) {
			logger.error("[websvrcm-i]:  formatterTables() : format Tables failed! "
					+ SafeText.safeExceptionLog(e));
			return 1;
		} finally {
			// In check mode the formatted files are kept for checkDBAndFile, and checkDBAndFileCRC
			// removes them in its own finally block.
			if (!bCheck) {
				dataFormatter.removeFormatFile();// Clear the formatted destination file, clear formatted cache
			}
		}
		logger.debug("[websvrcm-i]: formatterTables() end");
		return 0;
	}

	/**
	 * The operation log check to see where it needs to insert the operation
	 * record table
	 * 
	 * @param operateType
	 *            Operation type
	 * @return True if needed
	 */
	private boolean checkNeedInsertIntoReq(int operateType) {
		// Only update, add and delete operations are recorded.
		if (operateType == IConfigService.REG_OPER_TAB_UPDATE) {
			return true;
		} else if (operateType == IConfigService.REG_OPER_TAB_ADD) {
			return true;
		} else if (operateType == IConfigService.REG_OPER_TAB_DEL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for repeated data submission
	 * 
	 * @throws EcmCMException
	 */
	private synchronized void checkRepeatSubmit() throws EcmCMException {
		// 该机器已有数据在进行格式化，或者该机器正在同步数据文件时，不能再进行格式化
		if (isCommittingNow() || syncReadCount > 0) {
			logger.error("[websvrcm-i]: System is busy ");
			throw new EcmCMException("ecm.cm.format.systemBusy");
		}
		// The check and the set both run under the instance lock, so two callers cannot both pass.
		// checkReadStatus uses the same lock.
		setCommitStatus(true);
		logger.error("[websvrcm-i]: System begins to format config tables...");
	}
	/**
	 * Check the state of manipulation
	 * @return In operation is true, otherwise false
	 */
	@Override
	public boolean isCommittingConfig() {
		return isCommittingNow();
	}

	/**
	 * Check for repeated data read to set
	 * 
	 * @throws EcmCMException
	 */
	private synchronized void checkReadStatus() throws EcmCMException {
		// Readers may overlap: only an active commit blocks them. Each reader raises
		// syncReadCount, which blocks new commits until it returns to 0.
		if (isCommittingNow()) {
			logger.error("[websvrcm-i]: System is busy ");
			throw new EcmCMException("ecm.cm.format.systemBusy");
		}
		syncReadCount++;
		logger.error("[websvrcm-i]: System begins to sync data file to host :"
				+ syncReadCount);
	}


	/**
	 * Create the target directory
	 * 
	 * @param strTempPath
	 *            Common files directory
	 * @param strTargetPath
	 *            Target file path
	 * @throws EcmCMException
	 */
	private void createFormatDataDirectory(final String strTempPath,
			final String strTargetPath) throws EcmCMException {
		logger.debug("[websvrcm-i]: Enter TempPath=" + strTempPath
				+ ", TargetPath=" + strTargetPath);
		boolean bCreateSrcDir = FileUtil.createDirs(strTempPath);
		if (!bCreateSrcDir) {
			logger.error("[websvrcm-i]:  create path failed! Source path: " + strTempPath);
			throw new EcmCMException("ecm.cm.format.error");
		}
		bCreateSrcDir = FileUtil.createDirs(strTargetPath);
		if (!bCreateSrcDir) {
			logger.error("[websvrcm-i]:  create path failed! Target Path:  " + strTargetPath);
			throw new EcmCMException("ecm.cm.format.error");
		}
	}

	/**
	 * Formatted initialization
	 * 
	 * @param taskID
	 *            NONE_TASK(-2)：Total Configuration tables formatted ValUE_TASK(xxx)：Recording Configuration tables formatting
	 * @param formatType
	 *            CM_FORMAT_TASK ：Configuration tables formatting，CM_FORMAT_ALL ：Total Configuration table
	 *            formatting，CM_FORMAT_TABLE ：Single table formatting
	 * @throws EcmCMException
	 */
	private void formatterInit(final int taskID,
			final CM_FORMAT_TYPE formatType, final int appID,
			final List<String> listTable) throws EcmCMException {
		final boolean bInitResult = dataFormatter.init(taskID, formatType,
				appID, listTable);
		// A false result from init becomes ecm.cm.format.error.
		if (bInitResult == false) {
			logger.error("[websvrcm-i]: init format info fail, " + appID);
			throw new EcmCMException("ecm.cm.format.error");
		}
	}

	/**
	 * Verify the database configuration table and the file whether the CRC
	 * 
	 * @param tableNameList
	 *            :Table name list
	 * @return List<CheckResultInfoBasic>: Returns the check result
	 * @throws EcmCMException
	 */
	@Override
	public List<CheckResultInfoBasic> checkDBAndFileCRC(
			final List<String> tableNameList) throws EcmCMException {
		logger.debug("[websvrcm-i]: checkDBAndFileCRC begin");

		if (CollectionUtils.isEmpty(tableNameList)) {
			logger.error("[websvrcm-i]: Input param tableNameList is null.");
			throw new EcmCMException("ecm.cm.check.error");
		}

		List<CheckResultInfoBasic> listCheckResult = null;
		// The commit flag is held across formatting and checking. Check mode keeps the formatted
		// files until the finally block.
		checkRepeatSubmit();
		try {
			final int iResult = formatterTables(CommonUtil.getAppId(),
					tableNameList, true);
			// formatterTables returns only 0 or 1, and 1 means failure.
			if (iResult == 1) {
				logger.error("[websvrcm-i]: formatterTables error");
				throw new EcmCMException("ecm.cm.format.error");
			}
			listCheckResult = dataCheckListener
					.checkDBAndFile(tableNameList);

			// Each table whose check result is non-zero gets an update record with
			// CHECK_REGOPRTABLE_TASKID, no key field, key value -1 and session -1.
			for (CheckResultInfoBasic checkItem : listCheckResult) {
				if (0 != checkItem.getCheckResult()) {
					regOperateTable(checkItem.getTableName(), IConfigService.REG_OPER_TAB_UPDATE, null, -1,
							IConfigService.CHECK_REGOPRTABLE_TASKID, -1);// Make up an additional record, taskID = 777
				}
			}
		} catch (EcmCMException e) {
			throw e;
		} catch (Exception e) {
			logger.error("checkDBAndFileCRC error:"
					+ SafeText.safeExceptionLog(e));
			throw new EcmCMException("ecm.cm.controller.error");
		} finally {
			dataFormatter.removeFormatFile();// Clean formatted target file, clean formatted cache
			setCommitStatus(false);
			logger.error("[websvrcm-i]:  System format config tables is finished.");
		}
		logger.debug("[websvrcm-i]: checkDBAndFileCRC end");
		return listCheckResult;
	}

	/**
	 * Verify webserver and host file CRC situation
	 * 
	 * @param syncHostAndTableInfoList
	 *            : The incoming table information list
	 * @return List<CheckResultInfo>:The test results
	 * @throws EcmCMException
	 * 
	 */
	@Override
	public List<CheckResultInfo> checkWebServerAndHostFileCRC(
			final List<CheckHostAndTableInfo> syncHostAndTableInfoList)
			throws EcmCMException {
		logger.debug("[websvrcm-i]: checkWebServerAndHostFileCRC begin");
		if (CollectionUtils.isEmpty(syncHostAndTableInfoList)) {
			logger.error("[websvrcm-i]: Input param syncHostAndTableInfoList is null.");
			throw new EcmCMException("ecm.cm.check.error");
		}

		// checkRepeatSubmit below sets the commit flag, and the finally block clears it even when
		// the listener throws.
		List<CheckResultInfo> listResultInfo = null;
		//Check repeatedly submit
		checkRepeatSubmit();
		try {
			listResultInfo = dataCheckListener
					.checkWebServerAndHostFileCRC(syncHostAndTableInfoList);
		} catch (EcmCMException e) {
			throw e;
		} catch (Exception e) {
			logger.error("checkWebServerAndHostFileCRC error:"
					+ SafeText.safeExceptionLog(e));
			throw new EcmCMException("ecm.cm.controller.error");
		} finally {
			setCommitStatus(false);
			logger.error("[websvrcm-i]: System format config tables is finished.");
		}
		logger.debug("[websvrcm-i]: checkWebServerAndHostFileCRC end");
		return listResultInfo;
	}

	/**
	 * Node demand will be configured checkWebServerAndHostFileCRC transmitted file
	 * 
	 * @param syncHostAndTableInfoList
	 *            Original Information Synchronization Information Synchronous data files
	 * @return Node downloads data files and re-download the information returned
	 * @throws EcmCMException
	 * 
	 */
	@Override
	public List<SyncResultInfo> syncDataFileToHost(
			final List<CheckHostAndTableInfo> syncHostAndTableInfoList)
			throws EcmCMException {
		logger.debug("[websvrcm-i]: syncDataFileToHost begin");
		if (CollectionUtils.isEmpty(syncHostAndTableInfoList)) {
			logger.error("[websvrcm-i]: Input param syncHostAndTableInfoList is null.");
			throw new EcmCMException("ecm.cm.online.error");
		}

		List<SyncResultInfo> listResultInfo = null;
		// This call registers as a reader, not as a commit, so several syncs can run at once.
		checkReadStatus();
		try {
			List<BaseOnlineInfo> baseOnlineList = dataFormatter
					.getBaseOnlineInfo(syncHostAndTableInfoList);
			// A null list is only logged; the listener still receives it.
			if (null == baseOnlineList) {
				logger.error("[websvrcm-i]: Quering define base online info error!");
			}
			listResultInfo = dataCheckListener.syncDataFileToHost(
					syncHostAndTableInfoList, baseOnlineList);
		} catch (EcmCMException e) {
			throw e;
		} catch (Exception e) {
			logger.error("syncDataFileToHost error:"
					+ SafeText.safeExceptionLog(e));
			throw new EcmCMException("ecm.cm.controller.error");
		} finally {
			synchronized (this) {
				// The guard keeps the counter from going below 0.
				if (syncReadCount > 0) {
					syncReadCount--;
					logger.error("[websvrcm-i]: System go out of read busy :"
							+ syncReadCount);
				}
			}
		}

		logger.debug("[websvrcm-i]: syncDataFileToHost end");
		return listResultInfo;
	}

	/**
	 * Adds one operation record for a table listed in TBL_BAMTABLEDEF, unless a record with the
	 * same table, type, key field, key value, task and session already exists. Returns true when
	 * the record is inserted or already present, and false on bad input or a database error.
	 */
	@Override
	public boolean regOperateTable(String strTableName, int oprType,
			String strKeyFldname, int keyValue, int taskID, int sessionID) {
		if (StringUtils.isBlank(strTableName)) {
			logger.error("[websvrcm-i]: regOperateTable() strTableName is null ");
			return false;
		}

		if (!checkNeedInsertIntoReq(oprType)) {
			logger.error("[websvrcm-i]: regOperateTable() Invalid opr type "
					+ oprType);
			return false;
		}

		int ckResult = -1;
		// The name is trimmed and upper-cased to match the UPPER(sv_tablename) comparisons, and it
		// is stored in that form.
		String tableName = StringUtils.upperCase(strTableName.trim());
		try {
			ckResult = getSimpleJdbcTemplate().queryForInt(CHECK_TABLE_SQL,
					new Object[] { tableName });
			if (ckResult <= 0) {
				logger.error("[websvrcm-i]:  table[" + tableName
						+ "] is not in TBL_BAMTABLEDEF");
				return false;
			}
		} catch (DataAccessException e) {
			logger.error("[websvrcm-i]:  query table [" + tableName
					+ "] in TBL_BAMTABLEDEF  error"
					+ SafeText.safeExceptionLog(e));
			return false;
		}

		int regRet = -1;
		try {
			dataFormatter.dbClean();
			List<TblOperateTableReg> ckRepeatResultList = getSimpleJdbcTemplate()
					.query(QUERY_REG_RECORD, new TblOperatetableRegMapper(),
							new Object[] { tableName,
									Integer.valueOf(oprType),
									StringUtils.trimToEmpty(strKeyFldname),
									Integer.valueOf(keyValue),
									Integer.valueOf(taskID),
									Integer.valueOf(sessionID) });
			if (CollectionUtils.isEmpty(ckRepeatResultList)) {
				regRet = getSimpleJdbcTemplate().update(
						ADD_REG_RECORD,
						new Object[] { Integer.valueOf(sessionID),
								tableName, Integer.valueOf(oprType),
								StringUtils.trimToEmpty(strKeyFldname),
								Integer.valueOf(keyValue),
								Integer.valueOf(taskID) });
			} else {
				logger.info("[websvrcm-i]: regOperateTable(?,?,?,?): there are same operatetablereg in tbl_operatetablereg...");
				// An existing identical record counts as success.
				regRet = 1;
			}
		} catch (DataAccessException e) {
			logger.error("[websvrcm-i]: check or add data to TBL_OPERATETABLEREG error"
					+ SafeText.safeExceptionLog(e));
		}
		logger.debug("[websvrcm-i]: ConfigServiceImpl.regOperateTable():add operating log info into tbl_operatetablereg result (if result>0 true else false):"
				+ (regRet > 0));
		return regRet > 0;
	}
	
	/**
	 * Constant classes configured check
	 * @return: true is ok; 
	 * 		   false has error;
	 */
	private boolean checkConstantsConfig(){
		// Every value is checked rather than stopping at the first failure, so each blank setting
		// is logged.
		boolean flag = true;
		if(StringUtils.isBlank(constantsUtil.getFormatPath()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "formatPath" + " error");
			flag = false;
		}
			
		if(StringUtils.isBlank(constantsUtil.getTmpFormatPath()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "tmpFormatPath" + " error");
			flag = false;
		}
			
		if(StringUtils.isBlank(constantsUtil.getFileOperateType()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "fileOperateType" + " error");
			flag = false;
		}
			
		if(StringUtils.isBlank(constantsUtil.getImportFilePath()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "importFilePath" + " error");
			flag = false;
		}
			
		if(StringUtils.isBlank(constantsUtil.getExportFilePath()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "exportFilePath" + " error");
			flag = false;
		}
			
		if(StringUtils.isBlank(constantsUtil.getSpecSoftwareType()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "specSoftwareType" + " error");
			flag = false;
		}
		
		if(StringUtils.isBlank(constantsUtil.getHaAgentSoftwareType()))
		{
			logger.error("[websvrcm-i]: constantValue "+" "+ "haAgentSoftwareType" + " error");
			flag = false;
		}
		return flag;
	}
	
	/**
	 * Two kinds of data structures for storing Server id and identifier correspondence
	 * The first kind：Key is serverId，Value is identifiers
	 */
	@Override
	public Map<Integer,String> getServerInfoIdList() {
		// Returns null, not an empty map, when the request fails or the result is not positive, so
		// callers must check for null.
		Map<Integer, String> serverList = null;
		BasicRequest bRequest = new BasicRequest();
		bRequest.put("cmd", "queryserver");
		String url = WebappManager.getInstance().getUrl("hardware",
				CMConstantsDef.HARDWARE_QUERY_URL);
		MapListResponse mapListResponse = null;
		try {
			mapListResponse = restTemplate.postForObject(url, bRequest,
					MapListResponse.class);
		} catch (RestClientException e) {
			logger.error("[websvrcm-i]:  getServerList error"
					+ SafeText.safeExceptionLog(e));
			return serverList;
		}
		// Here only a result greater than 0 counts as success, whereas for the send response in
		// commitData 0 is success.
		if (null != mapListResponse && mapListResponse.getResult() > 0) {
			Collection<Item> items = mapListResponse.getItems();
			serverList = new HashMap<Integer, String>();
			for (Item item : items) {
				// A repeated srv_id keeps the last identifier.
				serverList.put(item.getInt("srv_id"),
						item.get("srv_identifiers"));
			}
		} else {
			logger.error("[websvrcm-i]:  getServerList error");
		}
		return serverList;
	}

	/**
	 * Two kinds of data structures for storing Server id and identifier correspondence
	 * The second kind：Key is identifiers，Value is serverId
	 */
	@Override
	public Map<String,Integer> getServerInfoNameList() {
		Map<String, Integer> serverList = null;
		BasicRequest bRequest = new BasicRequest();
		bRequest.put("cmd", "queryserver");
		String url = WebappManager.getInstance().getUrl("hardware",
				CMConstantsDef.HARDWARE_QUERY_URL);
		MapListResponse mapListResponse = null;
		try {
			mapListResponse = restTemplate.postForObject(url, bRequest,
					MapListResponse.class);
		} catch (RestClientException e) {
			logger.error("[websvrcm-i]:  getServerList error"
					+ SafeText.safeExceptionLog(e));
			return serverList;
		}
		if (null != mapListResponse && mapListResponse.getResult() > 0) {
			Collection<Item> items = mapListResponse.getItems();
			serverList = new HashMap<String,Integer>();
			for (Item item : items) {
				// A repeated identifier keeps the last id.
				serverList.put(item.get("srv_identifiers"), item.getInt("srv_id"));
			}
		} else {
			logger.error("[websvrcm-i]:  getServerList error");
		}
		return serverList;
	}

	/**
	 * Get a map can not get to the SendMegServerInfo object list
	 * 
	 * @param mResponse
	 *            Online response
	 * @return SendMegServerInfo object list
	 */
	private List<SendMegServerInfo> getOnlineFailServerList(
			MapListResponse mResponse) {
		// Never returns null; the list is empty when the response has no items.
		List<SendMegServerInfo> serverlist = new ArrayList<SendMegServerInfo>();
		if (null != mResponse
				&& !CollectionUtils.isEmpty(mResponse.getItems())) {
			SendMegServerInfo server = null;
			for (Item item : mResponse.getItems()) {
				server = DataSenderTool.convertItemToSServer(item);
				// Items that fail to convert, or that report result 0, count as successful and are
				// left out.
				if (null == server || 0 == server.getResult()) {
					continue;
				}
				serverlist.add(server);
			}
			return serverlist;
		} else {
			return serverlist;
		}
	}
	/**
	 * The commit flag has its own lock, separate from the instance lock that guards syncReadCount.
	 */
	private boolean isCommittingNow() {
		synchronized (onlineSetLock) {
			return isOnlineSetNow;
		}
	}
	private void setCommitStatus(boolean status) {
		synchronized (onlineSetLock) {
			isOnlineSetNow = status;
		}
	}

}
