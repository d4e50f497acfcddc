/*
 * Imports and exports database tables through files, and distributes synced files to servers.
 * Import backs up the current table to a bake directory, empties it, loads the file, and reloads
 * the backup if the load fails. Export and backup run the same dbopt command as import, with only
 * the direction changed. Distribution validates the requested files in the temporary sync
 * directory, copies and archives them under the application's sync path, and sends one message per
 * entity and software type. The isNowSync flag allows only one distribution at a time.
 */
package com.welrivex.cm.common.fileoper;

import com.welrivex.cm.common.IFileOperatorDAO;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.common.format.CreateMD5File;
import com.welrivex.cm.common.format.FileCopyToNewPath;
import com.welrivex.cm.common.online.IDataSender;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.FileUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.IConfigService;
import com.welrivex.extern.cm.IFileOperate;
import com.welrivex.extern.cm.SyncEntityInfo;
import com.welrivex.extern.frm.WebappManager;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.cm.util.Log4jUtil;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class FileOperateImpl implements IFileOperate {

	/* log流 */
	private final static Log4jUtil logger = Log4jUtil.getLogger(FileOperateImpl.class);

	/* 读取导入或导出文件路径等配置 */
	private ConstantsUtil constantsUtil = null;

	@Autowired
	public void setConstantsUtil(ConstantsUtil constantsUtil) {
		this.constantsUtil = constantsUtil;
	}

	/* 数据库数据的操作接口 */
	private IFileOperatorDAO fileOperatorDao = null;

	@Autowired
	public void setFileOperatorDao(IFileOperatorDAO fileOperatorDao) {
		this.fileOperatorDao = fileOperatorDao;
	}

	private IDataSender dataSender = null;

	@Autowired
	public void setDataSender(IDataSender dataSender) {
		this.dataSender = dataSender;
	}

	/* Config文件操作 */
	private IConfigService configService = null;

	@Autowired
	public void setConfigService(IConfigService configService) {
		this.configService = configService;
	}
	
	/**
	 * Set by checkSyncStatus when a distribution starts and cleared in distribute's finally block;
	 * it is read and written only through synchronized methods, so two callers cannot both claim
	 * it.
	 */
	private boolean isNowSync = false;
	
	/**
	 * Name of the archive built in the sync directory; the MD5 checksum file is created for this
	 * same name.
	 */
	private static final String CM_SYNCENTITY_FILE = "CM_SYNCENTITY.tar";


	/* 表数据导入 */
	@Override
	public boolean importFile(String strTableName, String fileName) throws EcmCMException {

		logger.debug("[websvrcm-i]:  importFile(tableName,fileName) begin : tableName = " + strTableName + " fileName = "
				+ fileName);
		try {
			/* 1.判断参数是否为空 */
			checkParameters(strTableName, fileName);

			/* 2.获取文件存储路径，以此为依据查找导入文件 */
			String path = constantsUtil.getImportFilePath();
			// A missing import directory ends the import with false rather than an exception.
			if (null == path) {
				logger.error("[websvrcm-i]: Export filepath is null");
				return false;
			}
			// 获取真实路径
			path = FileUtil.getRealFilePath(path);
			// 形成导入文件全路径
			String fullpath = path + fileName;
			logger.info("[websvrcm-i]:  import File path is  " + fullpath);
			// Rejects names that step out of the import directory, such as "../x.xls", before any
			// file check, backup or table change takes place.
			checkFileInDir(path, fullpath);

			/* 3.检测当次导入的文件赋合法性 */
			checkFileCanImport(fullpath);

			/* 4.备份当前导出的文件 */
			String strBakeDir = path + "/bake/";
			/* 5.1读取配置文件属性，确定导出文件文件类型 */
			String supportSuffix = constantsUtil.getFileOperateType();
			/* 5.2形成导出的文件名称和全路径 */
			String strBakefileName = strTableName + "." + supportSuffix;
			// For table "T_A" and a configured type "xls", the backup file is path +
			// "/bake/T_A.xls".
			String fullbakPath = strBakeDir + strBakefileName;
			logger.info("[websvrcm-i]:  bake file is  " + fullbakPath);

			// The current table content is exported before it is deleted; without this copy a
			// failed load could not be undone.
			boolean operateResult = backupHistoryData(strTableName, strBakeDir, strBakefileName);
			if (!operateResult) {
				logger.error("[websvrcm-i]:  bake history data failed! ");
				return false;
			}

			/* 6.清空历史数据 */
			if(!fileOperatorDao.deleteFromDataTable(strTableName)){
				logger.error("[websvrcm-i]:  delete From DataTable failed!");
				return false;
			}

			/* 7.执行导入数据库 */
			operateResult = execDboptSh(strTableName, fullpath, "in");

			// Import reports true once the load succeeds, whatever regImportOperate returns. If
			// regImportOperate throws, the exception propagates and the backup file is left in
			// place.
			if (operateResult) {
				logger.error("[websvrcm-i]: import file success");
				/* 8.导入成功,写入到Config */
				regImportOperate(strTableName);
				/* 9.删除备份文件 */
				FileUtil.deleteFile(fullbakPath);
				return true;
			} else {
				logger.error("[websvrcm-i]: import file failed");
				// Reloads the exported backup into the table, which was emptied before the load.
				operateResult = execDboptSh(strTableName, fullbakPath, "in");
				if (!operateResult) {
					logger.error("[websvrcm-i]: recover history data failed! ");
					return false;
				}else{
					// The backup is deleted only after a successful restore. After a failed
					// restore it stays in the bake directory. Either way the import reports false.
					FileUtil.deleteFile(fullbakPath);
					return false;
				}
				
			}
		}catch(EcmCMException e) {
			// Domain exceptions from the checks keep their specific message keys; only other
			// exceptions become the generic import failure.
			throw e;
		}catch (Exception e) {
			logger.error("[websvrcm-i]: Import filename[" + strTableName + ".xls] Failure");
			throw new EcmCMException("ecm.cm.fileoper.ImportFailure");
		}
	}

	/* 表数据导出 */
	@Override
	public boolean exportFile(String strTableName, String fileName) throws EcmCMException {

		logger.error("[websvrcm-i]: exportFile() enter, this strTableName is " + strTableName + ", this fileName is "
				+ fileName);
		try {
			/* 1.判断参数是否为空 */
			checkParameters(strTableName, fileName);

			/* 2.获取导出文件存储路径 */
			String path = constantsUtil.getExportFilePath();
			if (null == path) {
				logger.error("[websvrcm-i]: Export filepath is null");
				return false;
			}
			// 获取真实路径
			String strDir = FileUtil.getRealFilePath(path);
			// 根据文件类型构建完整的路径
			String fullpath = strDir + fileName;
			// Same containment check as import, so fileName cannot point outside the export
			// directory.
			checkFileInDir(strDir, fullpath);
			/* 3.检测导出路径是否存在，不存在则创建 */
			if (!checkFileCanExport(strDir, fullpath)) {
				return false;
			}
			/* 4.执行导出 */
			boolean operateResult = execDboptSh(strTableName, fullpath, "out");
			// The result is whatever execDboptSh reports; export does not check the produced file.
			return operateResult;
		} catch(EcmCMException e) {
			throw e;
		} catch(Exception e) {
			logger.error("[websvrcm-i]: Export filename[" + strTableName + ".xls] Failure");
			throw new EcmCMException("ecm.cm.fileoper.ExportFailure");
		}
	}
	
	/**
	 * 获取临时路径
	 * @return String
	 */
	@Override
	public final String getTmpSyncPath() {
	    String strRealTmpSrcPath = null;
	    String strTmpPath = constantsUtil.getTmpSyncFilePath();
	    // A blank configured path yields null, and callers must handle null.
	    if (StringUtils.isBlank(strTmpPath)) {
	        logger.error("[websvrcm-i]: getTmpSyncPath() Sync file path is blank.");
	        return null;
	    }
	    strRealTmpSrcPath = FileUtil.getRealFilePath(strTmpPath);
	    // The directory is created if absent; null is returned if that fails.
	    if (!FileUtil.createDirs(strRealTmpSrcPath)) {
	        return null;
	    }
	    return strRealTmpSrcPath;
	}
	
	/**
     * 同步文件
     */
    @Override
    public MapListResponse distribute(int appID, List<SyncEntityInfo> syncEntityInfoList,
            List<String> failedServerList, int sessionID) throws EcmCMException {
        logger.error("[websvrcm-i]: distribute() appID= " + appID + ", sync files="
                + syncEntityInfoList + ", softwareTypeList=" + ", filteredServerList="
                + failedServerList + ", sesonID=" + sessionID);
        
        // A concurrent call is rejected here with systemBusy. This happens outside the try, so the
        // finally below does not clear the flag that the running call holds.
        if (checkSyncStatus()) {
        	logger.error("[websvrcm-i]: distribute() It syncing now.");
        	throw new EcmCMException("ecm.cm.format.systemBusy");
        }
        
        // Every path that passes the busy check goes through this try, so the finally always
        // releases the flag.
        try {
        	if (!isValidSyncInfo(syncEntityInfoList)) {
        		logger.error("[websvrcm-i]: distribute() Invalid sync info.");
        		throw new EcmCMException("ecm.cm.online.error");
        	}
            List<BaseOnlineInfo> onlineInfoList = preProcess(syncEntityInfoList);
            List<SendData> sendDataList = dataSender.prepareOnlineData(onlineInfoList,
                    CMConstantsDef.CM_SYNCFILE_MSG);
            // Removes data for the servers listed as failed; with a null or empty list, data for
            // all servers is sent.
            if (CollectionUtils.isNotEmpty(failedServerList)) {
                sendDataList = dataSender.filterOnlineData(sendDataList, failedServerList);
            }
   
            MapListResponse mResponse = dataSender.sendOnlineData(sendDataList);
           
            logger.error("[websvrcm-i]: distribute() resultCord = " + mResponse.getResult());
            
            return mResponse;
        } catch (EcmCMException e) {
            logger.error("[websvrcm-i]: distribute EcmCMException: " + SafeText.safeLog(e.getMessage()));
            throw e;
        } catch (Exception e) {
            logger.error("[websvrcm-i]: distribute exception: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.online.error");
        } finally {
            // Releases the sync flag on success and on every exception, so the next distribute can
            // run.
            setSyncStatus(false);
        }
    }

    /**
     * The test and the set happen under one lock, so exactly one caller sees false and proceeds.
     */
    private synchronized boolean checkSyncStatus() {
    	if (isNowSync) {
    		logger.error("[websvrcm-i]: There is task for sync now...");
    		return true;
    	}
    	setSyncStatus(true);
    	return false;
    }
    
    private synchronized void setSyncStatus(boolean status) {
    	isNowSync = status;
    }
    
    private List<BaseOnlineInfo> preProcess(List<SyncEntityInfo> syncEntityInfoList)
            throws EcmCMException {
        // Builds the sync path as the configured sync directory, then the application id, then a
        // trailing separator.
        String syncFilePath = FileUtil.checkLastPathSplitChar(constantsUtil.getSyncFilePath()) 
                + CommonUtil.getAppId() + File.separator;
        logger.info("[websvrcm-i]: preProcess() syncFilePath=" + syncFilePath);
        if (!FileUtil.createDirs(syncFilePath)) {
            logger.error("[websvrcm-i]: preProcess() Create [" + syncFilePath + "] failed.");
            throw new EcmCMException("ecm.cm.copy.error");
        }
        
        List<String> srcFileList = new ArrayList<String>();
        for (SyncEntityInfo entity : syncEntityInfoList) {
            srcFileList.add(entity.getSyncEntity());
        }
        String strTmpPath = getTmpSyncPath();
        // The files are first copied from the temporary sync directory into the sync path; the
        // compression below works on those copies.
        FileCopyToNewPath.copyFile(strTmpPath, srcFileList, syncFilePath);
        
        // On successful compression the checksum file is written before the message data is built.
        // A failed compression throws the generic online error.
        if (FileUtil.compressFiles(syncFilePath, srcFileList, CM_SYNCENTITY_FILE)) {
            CreateMD5File.instanceCheckSumFile(syncFilePath, CM_SYNCENTITY_FILE, true);
            return toOnlineInfo(syncEntityInfoList);
        }
        throw new EcmCMException("ecm.cm.online.error");
    }

    
    /**
     * Expands entities into entity/type pairs. An entity with types "T1" and "T2" yields two
     * entries with the same entity name, and an entity with no types yields none.
     */
    private List<BaseOnlineInfo> toOnlineInfo(List<SyncEntityInfo> syncEntityInfoList) {
        List<BaseOnlineInfo> onlineInfoList = new ArrayList<BaseOnlineInfo>();
        for (SyncEntityInfo info : syncEntityInfoList) {
            for (String type : info.getSoftwareTypes()) {
                onlineInfoList.add(new BaseOnlineInfo(info.getSyncEntity(), type));
            }
        }
        return onlineInfoList;
    }
    
    /**
     * 验证软件类型是否有效
     */
    @Override
    public boolean softwareTypesExist(List<String> softwareTypeList) {
    	if (CollectionUtils.isEmpty(softwareTypeList)) {
    		logger.error("[websvrcm-i]: Software types list is empty.");
    		return false;
    	}
    	// The known types come from the DAO; an empty or null result counts as failure, not as
    	// "nothing to check".
    	List<String> softwareTypes = fileOperatorDao.querySoftwareTypes();
    	if (CollectionUtils.isEmpty(softwareTypes)) {
    		logger.error("[websvrcm-i]: softwareTypesExist() error: Get software types failed.");
    		return false;
    	}
    	// Each requested type is trimmed, and null becomes "", so " T1 " matches a stored "T1".
    	List<String> typeList = new ArrayList<>();
    	for(String type : softwareTypeList) {
    		typeList.add(StringUtils.trimToEmpty(type));
    	}
        // Order and duplicates do not matter; every trimmed requested type must appear in the
        // stored list.
        return softwareTypes.containsAll(typeList);
    }    

	
	/**
	 * 功能描述：备份待导入的数据
	 * @param strTableName
	 * @return boolean
	 */
	private boolean backupHistoryData(String strTableName, String strDir, String fileName) throws EcmCMException{
		// Exports the table into strDir/fileName using the same command as a regular export, after
		// making sure strDir exists.
		logger.debug("[websvrcm-i]: backupHistoryData() enter, this strTableName is " + strTableName
				+ ", this strDir is " + strDir);
		/* 4.2形成导出的文件路径 */
		String fullpath = strDir + fileName;
		/* 4.3检测备份路径是否存在，不存在则创建 */
		if (!checkFileCanExport(strDir, fileName)) {
			return false;
		}
		/* 4.5执行备份 */
		boolean operateResult = execDboptSh(strTableName, fullpath, "out");
		return operateResult;
	}

	/**
	 * 功能描述：判断输入参数的合法性
	 * 
	 * @param strTableName
	 * @param strFileName
	 */
	private void checkParameters(String strTableName, String strFileName) throws EcmCMException {
		// Null, empty and whitespace-only names are all rejected, each with its own message key.
		if (null == strTableName || "".equals(strTableName.trim())) {
			logger.error("[websvrcm-i]:  import tableName is null !");
			throw new EcmCMException("ecm.cm.fileoper.tablenameEmpty");
		}
		if (null == strFileName || "".equals(strFileName.trim())) {
			logger.error("[websvrcm-i]:  import fileName is null !");
			throw new EcmCMException("ecm.cm.fileoper.filenameEmpty");
		}
	}

	/**
	 * 功能描述：导入成功，需要写入config表
	 */
	private boolean regImportOperate(String tableName) throws EcmCMException {
		/* 1.检测导出的表名是否在数据表中存在 */
		checkTableExist(tableName);
		/* 2.登记导入操作 */
		boolean operateResult = configService.regOperateTable(tableName, IConfigService.REG_OPER_TAB_ADD, "", -1, -1);
		// A failed registration is only logged; the boolean is returned to the caller.
		if (!operateResult) {
			logger.error("[websvrcm-i]:  regOperateTable error");
		}
		return operateResult;
	}

	/**
	 * 功能描述：检测待导出的表名是否存在
	 * 
	 * @param strTableName
	 * @return void
	 */
	private void checkTableExist(String strTableName) throws EcmCMException {
		logger.debug("[websvrcm-i]:  checkTableExist() begin : strTableName = " + strTableName);
		int resultInt = 0;
		try {
			// Any DAO failure is reported with the same tableNameNotFound key as a zero count.
			resultInt = fileOperatorDao.queryRecordByTableName(strTableName);
			logger.debug("[websvrcm-i]:  checkTableExist() seach result resultInt= " + resultInt);
		} catch (Exception e) {
			logger.error("[websvrcm-i]:  checkTableExist() failed! ", e);
			throw new EcmCMException("ecm.cm.fileoper.tableNameNotFound");
		}
		// A count of 0 means the table name is unknown, and import registration then aborts with
		// an exception.
		if (resultInt == 0) {
			logger.error("[websvrcm-i]:  resultInt is " + resultInt + ", this object is empty");
			throw new EcmCMException("ecm.cm.fileoper.tableNameNotFound");
		}
		logger.debug("[websvrcm-i]:  checkTableExist() end");
	}

	/**
	 * 功能描述：执行导入导入导出shell脚本
	 * 
	 * @param fullpath
	 * @return boolean
	 */
	private boolean execDboptSh(String tableName, String fullpath, String operateType) {
		// Schema, database user and database name all come from the current webapp, so the command
		// works on that webapp's database.
		WebappManager webappManager = WebappManager.getInstance();
		String webAppId = webappManager.getCurrentWebapp();
		String strdbschema = webappManager.getSchema(webAppId);
		String strdbusername = webappManager.getDBUser(webAppId);
		String strdbname = webappManager.getDBName(webAppId);
		/* 串连命令 */
		String supportSuffix = constantsUtil.getFileOperateType();
		// operateType is passed as -d ("in" loads the file into the table, "out" writes the table
		// to the file), and -m carries the configured file type.
		String command = "dbopt -b table_dump -d " + operateType + " -t " + tableName + " -f " + fullpath + "  -m "
				+ supportSuffix + "  -u " + strdbschema + " -U " + strdbusername + " -D " + strdbname;
		logger.info("[websvrcm-i]:  Linux dbopt.sh command=" + command);
		// Success means CommonUtil.execCommand returned 0; any other value counts as failure.
		return 0 == CommonUtil.execCommand(command);

	}

	/**
	 * 功能描述：检测导入的文件是否合法
	 * 
	 * @param fullpath
	 * @return boolean
	 * @throws EcmCMException 
	 */
	private boolean checkFileCanImport(String fullpath) throws EcmCMException {
		// The suffix check runs first, so a wrong extension throws before the file system is
		// touched.
		checkFileType(fullpath);
		File file = new File(fullpath);
		// A directory, or a path that does not exist, is reported as fileNotFound.
		if (file.exists() && !file.isDirectory()) {
			// An empty file is rejected so that the table is not emptied and then loaded with
			// nothing.
			if (file.length() == 0) {
				logger.error("[websvrcm-i]:  zero length of import file! ");
				throw new EcmCMException("ecm.cm.fileoper.fileLengthError");
			} else {
				return true;
			}
		} else {
			logger.error("[websvrcm-i]:  import file is not exists! fullpath=" + fullpath);
			throw new EcmCMException("ecm.cm.fileoper.fileNotFound");
		}
	}

	/**
	 * 功能描述：检测导出的路径能否成功创建
	 * 
	 * @param strDir
	 * @param fullpath
	 * @return
	 * @throws EcmCMException 
	 */
	private boolean checkFileCanExport(String strDir, String fullpath) throws EcmCMException {
		// The suffix is checked on the second argument only; strDir itself is not checked.
		checkFileType(fullpath);
		try {
			if (strDir == null || strDir.isEmpty()) {
				logger.error("[websvrcm-i]:  checkFileCanExport strDir is invalid.");
				return false;
			}
			File f = new File(strDir);
			// mkdirs runs when the directory is missing. If a plain file occupies that path,
			// mkdirs fails and false is returned.
			if (!f.exists() || f.isFile()) {
				if (!f.mkdirs()) {
					logger.error("[websvrcm-i]:  export directory create failed ," + "the dir is " + strDir);
					return false;
				}
			}
			return true;
		} catch (SecurityException e) {
			logger.error("[websvrcm-i]:  export directory create fail ," + "the dir is " + strDir, e);
			return false;
		}
	}

	/**
	 * 功能描述：检测文件是否在导入或导出目录之内
	 * 
	 * @param strDir
	 * @param fullpath
	 * @throws EcmCMException 
	 */
	private void checkFileInDir(String strDir, String fullpath) throws EcmCMException {
		if (!isInDir(strDir, fullpath)) {
			logger.error("[websvrcm-i]:  file is outside " + strDir + ", the fullpath is " + fullpath);
			throw new EcmCMException("ecm.cm.fileoper.fileNmaeTypeError");
		}
	}

	private static boolean isInDir(String strDir, String fullpath) {
		// Normalization happens before the prefix test, which compares whole path elements. For
		// example, "/d/imp/../etc/a.xls" becomes "/d/etc/a.xls", which does not start with
		// "/d/imp".
		return Paths.get(fullpath).normalize().startsWith(Paths.get(strDir).normalize());
	}

	private boolean checkFileType(String fullpath) throws EcmCMException {
		/* 1.检测文件类型是否合法 */
		int iLastIndex = fullpath.lastIndexOf(".");
		// "t.xls" passes this step, while "t" (no dot) and "t." (dot last) are rejected.
		if (iLastIndex < 0 || iLastIndex == fullpath.length() - 1) {
			logger.error("[websvrcm-i]:  can't find file type," + "the fullpath is " + fullpath);
			throw new EcmCMException("ecm.cm.fileoper.fileNmaeTypeError");
		}

		String strfileSuffix = fullpath.substring(iLastIndex + 1);
		/* 2.读取配置文件，检测当前文件类型与支持的类型是否一致 */
		String supportSuffix = constantsUtil.getFileOperateType();
		// The check ignores case, so "T.XLS" is accepted when the configured type is "xls".
		if (!supportSuffix.equalsIgnoreCase(strfileSuffix)) {
			logger.error(
					"[websvrcm-i]:  file type " + strfileSuffix + "  is wrong, " + "you should use " + supportSuffix);
			throw new EcmCMException("ecm.cm.fileoper.fileNmaeTypeError");
		}
		return true;
	}

	private boolean isValidSyncInfo(List<SyncEntityInfo> syncFileList) {
		if (CollectionUtils.isEmpty(syncFileList)) {
			logger.error("[websvrcm-i]: isValidSyncInfo() syncFileInfo is empty.");
			return false;
		}
		String tmpFileName = null;
		// Resolved once for the whole list; each entity name is resolved against this directory.
		String tmpPath = getTmpSyncPath();
		for (SyncEntityInfo info : syncFileList) {
			tmpFileName = info.getSyncEntity();
			// Each name must be non-blank, must name a regular file in the temporary directory,
			// and must stay inside it after normalization. The first entity that fails any of
			// these rejects the whole list.
			if (StringUtils.isBlank(tmpFileName) || !FileUtils.getFile(tmpPath, tmpFileName).isFile()
					|| !isInDir(tmpPath, FileUtils.getFile(tmpPath, tmpFileName).getPath())) {
				logger.error("[websvrcm-i]: isValidSyncInfo() syncFileInfo=" + info.toString());
				return false;
			}
			// Software types are checked per entity, so the DAO is queried once for each entity.
			if (!softwareTypesExist(info.getSoftwareTypes())) {
	    		logger.error("[websvrcm-i]: Invalid software type in " + info.toString());
	    		return false;
	    	}
		}
		return true;
	}
}
