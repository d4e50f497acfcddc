package com.welrivex.cm.common.format;

import com.welrivex.cm.common.ICommonDataDAO;
import com.welrivex.cm.common.bean.db.TableFieldInfo;
import com.welrivex.cm.common.bean.db.TableIndexInfo;
import com.welrivex.cm.common.bean.db.TblBamTableDef;
import com.welrivex.cm.common.bean.db.TblOperateTableReg;
import com.welrivex.cm.common.bean.db.TblSoftwareType;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.format.formatex.BAMXMLFormatter;
import com.welrivex.cm.common.format.formatex.DocFormatter;
import com.welrivex.cm.common.format.formatex.FormatterFactory;
import com.welrivex.cm.common.format.formatex.IFormat;
import com.welrivex.cm.common.operate.IRegOperateDAO;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.FileUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.EcmCMException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Export the data into the file as target format.
 */
public class DataFormatterImpl implements IDataFormatter {

    /**
     * record the system log.
     */
    private static final Logger logger = Logger.getLogger(DataFormatterImpl.class);
    
    /** TBL_BAMTABLEDEF Table. */
    private static final String TABLE_BAMTABLEDEF = "TBL_BAMTABLEDEF";

    /** SvTableName. */
    private static final String TABLE_NAME_COL = "SV_TABLENAME";
    
    /** OnlineCheck file. */
    private static final String ONLINEFMTDATA_TAR = "ONLINESEND_FMTDATA.tar";
    
    /** Thread Pool's core pool size. */
    private static final int CORE_POOL_SIZE = 4;
    
    /** Thread Pool's max pool size. */
    private static final int MAX_POOL_SIZE = 4;
    
    /** Thread Pool's keep alive time. */
    private static final int KEEP_ALIVE_TIME = 5;
    
    /**
     * iAppId.
     */
    private int iAppID = -1;
    
    /**
     * StrFormatPath.
     */
    private String strFormatPath = null;
    
    /**
     * The record's id which has been formated.
     * For table operate_log, this propert will save data return from database.
     */
    private List<Integer> ids = null;
    
    /**
     * tableName.
     */
    private String tableName = null;
    
    /**
     * softwareType.
     */
    private String softwareType = null;
    
    /**
     * IFormatDataDAO.
     */
    private IFormatDataDAO formatDataDAO = null;
    
    /**
     * ICommonDataDAO.
     */
    private ICommonDataDAO commonDataDAO = null;

    /**
     * IRegOperateDAO.
     */
    private IRegOperateDAO regOperateDAO = null;
	
	/**
	 * the implemention of ConstantsUtil.
	 */
	private ConstantsUtil constantsUtil = null;
	
	/**
	 * the collection of TableFieldInfo.
	 */
	private List<TableFieldInfo> fieldList = null;
	
	/**
	 * the collection of Object.
	 */
	private List<Map<String, Object>> dataList = null;
	
	/**
	 * the collection of TableIndexInfo.
	 */
	private Map<Integer, List<TableIndexInfo>> indexMap = null;
	
	/** The table information will be formated or all table info. */
	private List<BaseOnlineInfo> baseOnlineInfoList = null;
	
	/** The table information will be formated. */
	private List<BaseOnlineInfo> fmtInfoList = null;
	
	/**
	 * Set IFormatDataDAO.
	 * 
	 * @param aFormatDataDAO the IFormatDataDAO to set
	 */
	@Autowired
	public void setFormatDataDAO(IFormatDataDAO aFormatDataDAO) {
		formatDataDAO = aFormatDataDAO;
	}

	/**
	 * Set ICommonDataDAO.
	 * 
	 * @param aCommonDataDAO the ICommonDataDAO to set
	 */
	@Autowired
	public void setCommonDataDAO(ICommonDataDAO aCommonDataDAO) {
		commonDataDAO = aCommonDataDAO;
	}

    /**
     * Set RegOperateDAO.
     * 
     * @param aRegOperateDAO the RegOperateDAO to set
     */
    @Autowired
    public void setRegOperateDAO(IRegOperateDAO aRegOperateDAO) {
        regOperateDAO = aRegOperateDAO;
    }

	/**
	 * Set ConstantsUtil.
	 * 
	 * @param aConstantsUtil the ConstantsUtil to set
	 */
	@Autowired
	public void setConstantsUtil(ConstantsUtil aConstantsUtil) {
		constantsUtil = aConstantsUtil;
	}
	
    /**
     * Initialize the module. CM_FORMAT_TASK collects the tables from the operate log of the task,
     * CM_FORMAT_ALL collects all tables in TBL_BAMTABLEDEF and CM_FORMAT_TABLE collects the given
     * tables from TBL_BAMTABLEDEF.
     * 
     * @param taskID the task id
     * @param formatType the format type
     * @param appId the format app id
     * @param listTable the tables to be formated
     * @return true for success and false for failure
     */
    @Override
    public boolean init(int taskID, CM_FORMAT_TYPE formatType, int appId, List<String> listTable) {
        logger.error("[websvrcm-i]: init() enter: taskID=" + taskID + ", formatType = " + formatType + ":appId = " + appId);

        // Special soft type value can be loaded from constants info.
        String specSoftwareType = constantsUtil.getSpecSoftwareType();
        if (StringUtils.isBlank(specSoftwareType)) {
            logger.error("[websvrcm-i]: CM constant value error. "
                    + "The special software type must not be null! "
                    + "Please check ecm-cm-constants-config.xml configuration file is defined key = specSoftwareType");
            return false;
        }
        
        // Process the temporary xml files path.
        String tmpFormatPath = constantsUtil.getTmpFormatPath();
		// If the configured path cannot be resolved to a real path, init fails.
		String formatPath = FileUtil.getRealFilePath(tmpFormatPath);
        if (StringUtils.isBlank(formatPath)) {
            logger.error("[websvrcm-i]:  CM constant value error. "
                    + "The temporary xml file path must not be null! "
                    + "Please check ecm-cm-constants-config.xml configuration file is defined key = tmpFormatPath");
            return false;
        }
        
        // Quering software type info from DB.
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // An empty criteria map is used to read every software type. init() treats an empty result
        // as a failure.
        List<TblSoftwareType> tblSoftwareTypeList = commonDataDAO.queryTblSoftwareType(queryMap);
        if (CollectionUtils.isEmpty(tblSoftwareTypeList)) {
            logger.error("[websvrcm-i]: Quering software type info error or there is no info in tbl_softwaretype ");
            return false;
        }
        
        List<BaseOnlineInfo> fmtList = new ArrayList<BaseOnlineInfo>();
        switch (formatType) {
            case CM_FORMAT_TASK:
            {
                logger.info("[websvrcm-i]: Format by task. ");
                // A null map means the query failed. An empty log is not treated as an error.
                Map<String, List> resultInfoMap = regOperateDAO.getOperateLog(taskID, listTable);
                if (null == resultInfoMap) {
                    logger.error("[websvrcm-i]: Query operate log info failure!");
                    return false;
                }
                
                List<TblOperateTableReg> tblOperateTableRegList = resultInfoMap.get(IRegOperateDAO.LOG_TABLE_OBJECT);
                List<BaseOnlineInfo> logTableList = dealFromLogTab(tblOperateTableRegList,
                        specSoftwareType, tblSoftwareTypeList, fmtList);
                // Only the task branch sets the online list and the record ids. The other branches
                // leave both as they were before this call.
                setBaseOnlineInfoList(logTableList);
                setIds(resultInfoMap.get(IRegOperateDAO.RECORD_IDS));
            }
                break;
            case CM_FORMAT_ALL:
                logger.error("[websvrcm-i]: Format all table Info. ");
                // queryMap is still empty at this point, so the table definition query has no
                // table-name criteria.
                if (!initDataFromBamTable(fmtList, specSoftwareType, tblSoftwareTypeList, queryMap)) {
                    return false;
                }
                break;
            case CM_FORMAT_TABLE:
            {
                logger.error("[websvrcm-i]: Format tables.");
                int idx = 0;
                for (String tableNameInfo : listTable) {
                    // Keys are numbered per position, for example SV_TABLENAME0, SV_TABLENAME1.
                    // listTable must not be null here. If it is empty, queryMap stays empty and
                    // the same query as CM_FORMAT_ALL is issued.
                    String key = TABLE_NAME_COL + idx;
                    queryMap.put(key, tableNameInfo);
                    idx++;
                }
                if (!initDataFromBamTable(fmtList, specSoftwareType, tblSoftwareTypeList, queryMap)) {
                    return false;
                }
            }
                break;
            default:
                logger.error("[websvrcm-i]: Invalid Format Type = " + formatType);
                return false;
        }
        // State is only written after every check passes, so a false return leaves the previous
        // format list, app id and path untouched.
        setFmtInfoList(fmtList);
        setIAppID(appId);
        // Later code concatenates this path directly with file names, so it needs the trailing
        // separator handling applied here.
        setStrFormatPath(FileUtil.checkLastPathSplitChar(formatPath));
        logger.info("[websvrcm-i]: Format Table Info:" + CommonUtil.listToString(getFmtInfoList()));
        logger.info("[websvrcm-i]: Online Table Info:" + CommonUtil.listToString(getOnlineInfo()));
        logger.debug("[websvrcm-i]: init end!");
        return true;
    }
    
    /**
     * Format all data, then generate the file for TBL_BAMTABLEDEF.
     * 
     * @return the task status: 0 is ok
     * @see IDataFormatter#formatAllData()
     */
    @Override
    public int formatAllData() throws EcmCMException {
        logger.debug("[websvrcm-i]:  formatAllData() enter !");
        
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // The directory is cleared first so files left from an earlier run are not mixed into this
        // output. A failed delete is ignored.
        removeFormatFile();
        generateXmlFile(getFmtInfoList(), queryMap);
        // This runs on the calling thread only after all pooled formatters have finished. It is
        // produced only for a full format, never for a task.
        generateBamTableDef(TABLE_BAMTABLEDEF, queryMap);
        
        logger.debug("[websvrcm-i]:  formatAllData() end !");
        return 0;
    }
    
    /**
     * Format data by task and tar the generated files.
     * 
     * @param sessionID
     *            the ecm sesionID
     * @param taskID
     *            the task id
     * @return the task status
     */
    @Override
    public int formatTask(int sessionID, int taskID) throws EcmCMException {
        logger.debug("[websvrcm-i]: formatTask() enter : sesonID = " + sessionID + "taskID = " + taskID);

        // Generate xml file according to table info.
        Map<String, Object> queryMap = new HashMap<String, Object>();
        // Same clearing rule as formatAllData. It also keeps stale files out of the task archive.
        removeFormatFile();
        List<BaseOnlineInfo> infoList = generateXmlFile(getFmtInfoList(), queryMap);
        logger.info("[websvrcm-i]: commitData() Begin compress for task " + taskID);
        // This receives the split list, so usage-2 tables appear as both xml and csv files.
        compressForTask(infoList, this.getStrFormatPath());
        logger.info("[websvrcm-i]: formatTask() Create xml file success. ");
        return 0;
    }

    /**
	 * Commit database operations.
	 */
    @Override
	public void dbClean() {
		// Database work done by the formatters is committed only when this is called.
		formatDataDAO.commitData();
	}
    
    /**
     * Set BaseOnlineInfoList.
     * 
     * @param aBaseOnlineInfoList
     *                base online infomation list
     */
    public void setBaseOnlineInfoList(List<BaseOnlineInfo> aBaseOnlineInfoList) {
        baseOnlineInfoList = aBaseOnlineInfoList;
    }
    
    /**
     * To get table online information list. 
     * 
     * @return the table online information list
     */
    @Override
    public List<BaseOnlineInfo> getOnlineInfo() {
        // An empty list is returned instead of null, so callers can iterate without a check.
        if (null == baseOnlineInfoList) {
            return new ArrayList<BaseOnlineInfo>();
        }
        return baseOnlineInfoList;
    }
    
    /**
     * Delete file from the directory.
     */
    @Override
    public boolean removeFormatFile() {
        return FileUtil.deleteDirFiles(getStrFormatPath());
    }
    
	/**
	 * Get the record's id which has been formated.
	 * For table operate_log, this propert will save data return from database.
	 * 
	 * @return ids
	 */
    @Override
	public List<Integer> getIds() {
		return ids;
	}
    
	/**
	 * Set the record's id which has been formated.
	 * 
	 * @param aIds the record's id
	 */
	public void setIds(List<Integer> aIds) {
		ids = aIds;
	}

	/**
	 * @return the iAppId
	 */
	public int getIAppID() {
		return iAppID;
	}

	/**
	 * @param aIAppID
	 *            the iAppId to set
	 */
	public void setIAppID(int aIAppID) {
		iAppID = aIAppID;
	}

	/**
	 * @return the strFormatPath
	 */
	public String getStrFormatPath() {
		return strFormatPath;
	}

	/**
	 * @param aStrFormatPath
	 *            the StrFormatPath to set
	 */
	public void setStrFormatPath(String aStrFormatPath) {
		strFormatPath = aStrFormatPath;
	}
	
	/**
	 * @return the tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param aTableName the tableName to set
	 */
	public void setTableName(String aTableName) {
		tableName = aTableName;
	}
	
	/**
	 * @return the softwareType
	 */
	public String getSoftwareType() {
		return softwareType;
	}

	/**
	 * @param aSoftwareType the softwareType to set
	 */
	public void setSoftwareType(String aSoftwareType) {
		softwareType = aSoftwareType;
	}

	/**
	 * @return the fieldList
	 */
	public List<TableFieldInfo> getFieldList() {
		return fieldList;
	}

	/**
	 * @param aFieldList the fieldList to set
	 */
	public void setFieldList(List<TableFieldInfo> aFieldList) {
		fieldList = aFieldList;
	}

	/**
	 * @return the dataList
	 */
	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	/**
	 * @param aDataList the dataList to set
	 */
	public void setDataList(List<Map<String, Object>> aDataList) {
		dataList = aDataList;
	}

	/**
	 * @return the indexMap
	 */
	public Map<Integer, List<TableIndexInfo>> getIndexMap() {
		return indexMap;
	}

	/**
	 * @param aIndexMap the indexMap to set
	 */
	public void setIndexMap(Map<Integer, List<TableIndexInfo>> aIndexMap) {
		indexMap = aIndexMap;
	}

	/**
	 * @return the fmtInfoList
	 */
	public List<BaseOnlineInfo> getFmtInfoList() {
		return fmtInfoList;
	}

	/**
	 * @param aFmtInfoList the fmtInfoList to set
	 */
	public void setFmtInfoList(List<BaseOnlineInfo> aFmtInfoList) {
		fmtInfoList = aFmtInfoList;
	}

	/**
	 * Tar all file by task.
	 * 
	 * @param infoList
	 *                the file list 
	 * @param destDir
	 *            the temp file store path
	 */
    private void compressForTask(List<BaseOnlineInfo> infoList, String destDir) throws EcmCMException {
        StringBuilder tabBuilder = new StringBuilder();
        for (BaseOnlineInfo info : infoList) {
            // Only usages 0 and 1 produce file names. Usage 2 must already have been split by
            // splitUsage, and any other value is logged and left out of the archive.
            switch (info.getTableUsage()) {
                case 0:
                    tabBuilder.append(" ").append(info.getTableName()).append(".xml");
                    tabBuilder.append(" ").append(info.getTableName()).append(".md5sum");
                    break;
                case 1:
                    tabBuilder.append(" ").append(info.getTableName()).append(".csv");
                    tabBuilder.append(" ").append(info.getTableName()).append(".csv.md5sum");
                    break;
                default:
                    logger.error("[websvrcm-i]: commitData(): invalid usage " + info);
                    break;
            }
        }
        // If no entry had usage 0 or 1, no tar and no checksum are produced and no error is
        // raised.
        if (tabBuilder.length() > 0) {
            StringBuilder cmds = new StringBuilder();
            // File names are relative, so the command relies on running in destDir. The archive is
            // written there under a fixed name, and each run overwrites it.
            cmds.append("/bin/tar czf ").append(ONLINEFMTDATA_TAR).append(tabBuilder);
            logger.error("[websvrcm-i]: commitData(): onliedate cmd: " + cmds);
            // A non-zero exit status from tar aborts the task with the generic format error.
            if (CommonUtil.execCommand(cmds.toString(), destDir) != 0) {
                throw new EcmCMException("ecm.cm.format.error");
            }
            logger.info("[websvrcm-i]: commitData(): onliedate file: " + destDir + ONLINEFMTDATA_TAR);
            // The checksum is made after the tar succeeds, so it always describes the archive just
            // written.
            CreateMD5File.instanceCheckSumFile(destDir, ONLINEFMTDATA_TAR, true);
        }
    }
    
    /**
     * splitUsage. use ADD DEL as 2 tablename
     * 
     * @param infoList
     * @return
     */
    private List<BaseOnlineInfo> splitUsage(List<BaseOnlineInfo> infoList) {
        List<BaseOnlineInfo> list = new ArrayList<BaseOnlineInfo>();
        Map<String, BaseOnlineInfo> formatMap = new HashMap<String, BaseOnlineInfo>();
        int usage = -1;
        String name = null;
        for (BaseOnlineInfo info : infoList) {
            usage = info.getTableUsage();
            name = info.getTableName();
            // make sure the format type of the same table only exists once
            String fmtType = usage + name;
            if (formatMap.containsKey(fmtType)) {
                continue;
            }
            formatMap.put(fmtType, info);
            // Usage 2 becomes two entries, 0 and 1, so downstream code only sees 0 (xml) or 1
            // (csv). Duplicates are checked on the input usage only: a table listed with both
            // usage 0 and usage 2 yields two usage-0 entries.
            if (usage == 2) {
                // usage 2 is split into usage 0 and usage 1
                list.add(new BaseOnlineInfo(name, 0, info.getSoftwareType()));
                list.add(new BaseOnlineInfo(name, 1, info.getSoftwareType()));
            } else {
                list.add(info);
            }
        }
        return list;
    }
    
    /**
     * generateXmlFile by baseOnlinesInfoList. Use thread pool to concurrently export data.
     * 
	 * @param baseOnlinesInfoList
	 *            the info list which will be formated
     * @param queryMap
	 *                the query's criteria
     * @return the online info list
     */
    private List<BaseOnlineInfo> generateXmlFile(List<BaseOnlineInfo> baseOnlinesInfoList,
            Map<String, Object> queryMap) throws EcmCMException {
        logger.debug("[websvrcm-i]:  generateXmlFile() enter ");
        List<BaseOnlineInfo> infoList = new ArrayList<BaseOnlineInfo>();
        if (CollectionUtils.isEmpty(baseOnlinesInfoList)) {
            logger.error("[websvrcm-i]: generateXmlFile() No table need format. ");
            return infoList;
        }
        infoList = splitUsage(baseOnlinesInfoList);
        // at first create a ThreadPool
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(infoList.size());
        // Core and max sizes are equal, so the pool never grows past four threads and the
        // keep-alive time never takes effect.
        ThreadPoolExecutor formatExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TimeUnit.SECONDS, queue);
        
        // submit task to ThreadPool to concurrently export data
        boolean success = true;
        try {
            List<Future<Integer>> results = new ArrayList<Future<Integer>>();
            DocFormatter docFormatter = null;
            for (BaseOnlineInfo baseOnlineInfo : infoList) {
                docFormatter = FormatterFactory.getFormatter(formatDataDAO, baseOnlineInfo, getStrFormatPath());
                results.add(formatExecutor.submit(docFormatter));
            }
            // waiting for all the job finished
            for (Future<Integer> res : results) {
                // BLOCK when we call the get function.
                try {
                    // Every future is awaited even after a failure, so all submitted formatters
                    // have finished before the pool is shut down and before the exception is
                    // thrown.
                    res.get();
                } catch (ExecutionException e) {
                    success = false;
                    logger.error("[websvrcm-i]: generateXmlFile() ExecutionException:" + SafeText.safeLog(e.getMessage()));
                } catch (InterruptedException e) {
                    success = false;
                    logger.error("[websvrcm-i]: generateXmlFile() InterruptedException:" + SafeText.safeLog(e.getMessage()));
                }
            }
        } catch (Exception e) {
            success = false;
            logger.error("[websvrcm-i]: generateXmlFile() Exception:" + SafeText.safeExceptionLog(e));
        } finally {
            formatExecutor.shutdown();
        }
        // A failure in any single table fails the whole batch.
        if (!success) {
            throw new EcmCMException("ecm.cm.format.error");
        }
        logger.debug("[websvrcm-i]:  generateXmlFile() end!");
        return infoList;
    }
    
    /**
     * generate xml file for TBL_BAMTABLEDEF table.
     * 
     * @param tablesName
     *            the tables's name
     * @param queryMap
     *               the query condition. 
     */
    private void generateBamTableDef(String tablesName, Map<String, Object> queryMap) throws EcmCMException {
        logger.error("[websvrcm-i]: generateBamTableDef(tablesName,queryMap) enter ");
        BaseOnlineInfo baseOnlineInfo = new BaseOnlineInfo();
        baseOnlineInfo.setTableName(tablesName);
        IFormat formatter = new BAMXMLFormatter(formatDataDAO, baseOnlineInfo, getStrFormatPath());
        formatter.format();
        logger.error("[websvrcm-i]: generateBamTableDef(): end!");
    } 
    
    /**
     * Get online information by table TBL_BAMTABLEDEF.
     * 
     * @param fmtList the tables will be formated
     * @param specSoftwareType the specific software type
     * @param tblSoftwareTypeList the software info list
     * @param queryMap the query condition
     * @return true for success and false for failure
     */
    private boolean initDataFromBamTable(List<BaseOnlineInfo> fmtList, String specSoftwareType,
            List<TblSoftwareType> tblSoftwareTypeList,  Map<String, Object> queryMap) {
        // Quering table def info.
        Map<String, List> resultInfoMap = commonDataDAO.queryTblBamTableDef(queryMap);
        if (null == resultInfoMap) {
            logger.info("[websvrcm-i]:  Quering define table info error!");
            return false;
        }
        List<TblBamTableDef> tblBamTableDefList = resultInfoMap.get("LOGTABLEOBJECT");
        dealFromBamTab(tblBamTableDefList, specSoftwareType, tblSoftwareTypeList, fmtList);
        return true;
    }
    
    /**
     * Get table and usage from the operate log records.
     * <br>
     * filter the same info table name.
     * 
	 * @param tblOperateTableRegList
	 *            the list of TblOperateTableReg
     * @param specSoftwareType
	 *            the specific software info type.
     * @param tblSoftwareTypeList
	 *            the software type info list.
     * @param fmtInfosList the list to format
     * @return baseOnlinesInfoList the collection of BaseOnlineInfo.
     */
    private List<BaseOnlineInfo> dealFromLogTab(
            List<TblOperateTableReg> tblOperateTableRegList, String specSoftwareType,
            List<TblSoftwareType> tblSoftwareTypeList, List<BaseOnlineInfo> fmtInfosList) {
        logger.debug("[websvrcm-i]:  dealFromLogTab() enter");
        String strSvtableName;   
        String strSoftwareType;
        BaseOnlineInfo baseOnlineInfo = null;
        List<BaseOnlineInfo> baseOnlinesInfoList = new ArrayList<BaseOnlineInfo>();
        Map<String, BaseOnlineInfo> onlineInfoMap = new HashMap<String, BaseOnlineInfo>();
        for (TblOperateTableReg tblOperateTableReg : tblOperateTableRegList) {
            logger.info("[websvrcm-i]:  dealFromLogTab() tblOperateTableReg=" + tblOperateTableReg);
            strSvtableName = tblOperateTableReg.getSvtablename();
            strSoftwareType = tblOperateTableReg.getSoftwareType();
            String processType = strSoftwareType + strSvtableName;
            // The first operate-log record for each software type and table pair wins. Its usage
            // is kept, and later records for the same pair are skipped.
            if (onlineInfoMap.containsKey(processType)
                    && strSvtableName.equalsIgnoreCase(onlineInfoMap.get(processType).getTableName())) {
                continue;
            }
            baseOnlineInfo = new BaseOnlineInfo(strSvtableName, tblOperateTableReg.getUsage(), strSoftwareType);
            onlineInfoMap.put(processType, baseOnlineInfo);
            // For the special software type, the online list gets one entry per known software
            // type instead of this row. The format list still gets only the single original entry,
            // so the two lists can differ in length. String.valueOf turns a null software type
            // into "null", which only matches if the configured value is "null".
            if (specSoftwareType.equals(String.valueOf(strSoftwareType))) {
                dealSpecSoftwareType(baseOnlinesInfoList, tblSoftwareTypeList, strSvtableName);
            } else {
                baseOnlinesInfoList.add(baseOnlineInfo);
            }
            fmtInfosList.add(baseOnlineInfo);
        }
        logger.info("[websvrcm-i]:  dealFromLogTab() end");
        return baseOnlinesInfoList;
    }

    /**
     * Get table's information from TBL_BAMTABLEDEF.
     * 
	 * @param tblBamTableDefList
	 *            the list of TblBamTableDef.
     * @param specSoftwareType
	 *            the specific software info type.
     * @param tblSoftwareTypeList
	 *            the software type info list.
     * @param fmtInfosList the list to format
     * @return the list of BaseOnlineInfo.
     */
    private List<BaseOnlineInfo> dealFromBamTab(List<TblBamTableDef> tblBamTableDefList,
			String specSoftwareType, List<TblSoftwareType> tblSoftwareTypeList, List<BaseOnlineInfo> fmtInfosList) {
		logger.debug("[websvrcm-i]: dealFromBamTab enter specSoftwareType=" + specSoftwareType);
		BaseOnlineInfo baseOnlineInfo = null;
		List<BaseOnlineInfo> baseOnlinesInfoList = new ArrayList<BaseOnlineInfo>();
		for (TblBamTableDef tblBamTableDef : tblBamTableDefList) {
			baseOnlineInfo = new BaseOnlineInfo();
			baseOnlineInfo.setSoftwareType(tblBamTableDef.getSoftwareType());
			baseOnlineInfo.setTableName(tblBamTableDef.getTableName());
			baseOnlineInfo.setTableUsage(tblBamTableDef.getReserve01());
			// Same expansion rule as the operate-log path. The usage comes from the reserve01
			// column.
			if (specSoftwareType.equals(String.valueOf(tblBamTableDef.getSoftwareType()))) {
				dealSpecSoftwareType(baseOnlinesInfoList, tblSoftwareTypeList, tblBamTableDef.getTableName());
			} else {
				baseOnlinesInfoList.add(baseOnlineInfo);
			}
			fmtInfosList.add(baseOnlineInfo);
		}
		logger.debug("[websvrcm-i]: dealFromBamTab() end");
		return baseOnlinesInfoList;
	}

    /**
     * Generate table information for the specific software type.
     * 
	 * @param baseOnlinesInfoList
	 *            the list of BaseOnlineInfo
     * @param tblSoftwareTypeList
	 *            the list of TblSoftwareType
	 * @param tablesName
	 *            the tables's name
     */
    private void dealSpecSoftwareType(List<BaseOnlineInfo> baseOnlinesInfoList,
            List<TblSoftwareType> tblSoftwareTypeList, String tablesName) {
        logger.debug("[websvrcm-i]:  dealSpecSoftwareType() enter");
        for (TblSoftwareType tblSoftwareType : tblSoftwareTypeList) {
            // These entries are built without a usage, so they carry whatever default the
            // two-argument constructor sets.
            baseOnlinesInfoList.add(new BaseOnlineInfo(tablesName, tblSoftwareType.getSoftwareType()));
        }
        logger.debug("[websvrcm-i]:  dealSpecSoftwareType() end");
    }
    
	/**
	 * Get the table and software information.
	 * 
	 * @param infoHostTableList
	 *            the list of CheckHostAndTableInfo
	 * @return the list of BaseOnlineInfo
	 */
    @Override
    public List<BaseOnlineInfo> getBaseOnlineInfo(List<CheckHostAndTableInfo> infoHostTableList) throws EcmCMException {
        // Special soft type value can be loaded from constants info.
        String specSoftwareType = constantsUtil.getSpecSoftwareType();
        if (StringUtils.isBlank(specSoftwareType)) {
            logger.error("[websvrcm-i]: CM constant value error. The special software type must not be null!");
            // This method signals configuration and query errors by returning null, not by
            // throwing. Callers must check for null.
            return null;
        }
        
        Map<String, String> tableMap = new HashMap<String, String>();
        Map<String, Object> queryMap = new HashMap<String, Object>();
        int tableCount = 0;
        StringBuilder logBuilder = new StringBuilder("Input table and server :");
        for (CheckHostAndTableInfo hostAndTable : infoHostTableList) {
            logBuilder.append("\n>>>>  ").append("table= " + hostAndTable.getTableName() + ", server=" +
                    hostAndTable.getServerName());
            if (!tableMap.containsKey(hostAndTable.getTableName())) {
                tableMap.put(hostAndTable.getTableName(), hostAndTable.getTableName());
                // Keys here are "table0", "table1", and so on. A table named for several servers
                // is added only once. The same map is sent to both the software-type query and the
                // table-definition query.
                String key = "table" + tableCount;
                queryMap.put(key, hostAndTable.getTableName());
                tableCount++;
            }
        }
        logger.info("[websvrcm-i]: " + logBuilder);
        // Quering software type info from DB.
        List<TblSoftwareType> tblSoftwareTypeList = commonDataDAO.queryTblSoftwareType(queryMap);
        // Unlike init(), an empty software-type list is accepted here. Tables of the special
        // software type then contribute no online entries.
        if (null == tblSoftwareTypeList) {
            logger.error("[websvrcm-i]:  Quering software type info error! ");
            return null;
        }
        
        Map<String, List> resultInfoMap = commonDataDAO.queryTblBamTableDef(queryMap);
        if (null == resultInfoMap) {
            logger.error("[websvrcm-i]:  Quering define table info error!");
            return null;
        }
        List<TblBamTableDef> tblBamTableDefList = resultInfoMap.get("LOGTABLEOBJECT");
        List<BaseOnlineInfo> fmtList = new ArrayList<BaseOnlineInfo>();
        List<BaseOnlineInfo> baseInfoList = dealFromBamTab(tblBamTableDefList, specSoftwareType, tblSoftwareTypeList, fmtList);
        logger.info("[websvrcm-i]: fmtList : " + CommonUtil.listToString(fmtList));
        logger.info("[websvrcm-i]: baseInfoList : " + CommonUtil.listToString(baseInfoList));
        // tar generated xml files
        String tmpFmtPath = FileUtil.checkLastPathSplitChar(constantsUtil.getFormatPath()) +
                String.valueOf(CommonUtil.getAppId()) + File.separator;
        String formatPath = FileUtil.getRealFilePath(tmpFmtPath);
        // The returned list is unsplit, while the archive is built from the split copy.
        compressForTask(splitUsage(baseInfoList), formatPath);
        return baseInfoList;
    }
}
