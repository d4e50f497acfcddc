/*
 * Checks the consistency of per-table format files by comparing 64-character digests read from
 * .md5sum files, and requests syncs to remote servers. checkDBAndFile compares each table's digest
 * in the temporary format directory against the one in the app's format directory.
 * checkWebServerAndHostFileCRC sends check requests to remote servers through the injected sender
 * and compares each returned digest with the local one. syncDataFileToHost sends sync requests and
 * records one outcome per server. All three build one result entry per input item, sort the list
 * with the matching Compare* comparator and log it, and they need the injected constants and
 * sender to be set first.
 */
package com.welrivex.cm.common.check;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.common.format.CreateMD5File;
import com.welrivex.cm.common.online.DataSenderTool;
import com.welrivex.cm.common.online.IDataSender;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.FileUtil;
import com.welrivex.cm.util.Log4jUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.SyncResultInfo;
import com.welrivex.extern.frm.model.MapListResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据一致性检查监听器实现类
 */
public class DataCheckListenerImpl implements IDataCheckListener {

    /**
     * logger类
     */

    private static final Log4jUtil   logger = Log4jUtil.getLogger(DataCheckListenerImpl.class);

    /**
     * 摘要实际长度
     */
    private static final int CHKSUM_LEN = 64;

    /**
     * 常量数据结构对象
     */
    private ConstantsUtil            constantsUtil = null;

    /**
     * 数据下载类
     */
    private IDataSender              dataSender = null;

    /**
     * 设置读取常量类
     * @param constantsUtil void 常量类对象
     */

    @Autowired
    public void setConstantsUtil(ConstantsUtil constantsUtil) {
        // Setter injection: the field stays null until the container calls this, and
        // checkDBAndFile and checkWebServerAndHostFileCRC dereference it at their start.
        this.constantsUtil = constantsUtil;
    }

    /**
     * 设置数据下载类
     * @param dataSender void 数据下载类对象
     */

    @Autowired
    public void setDataSender(IDataSender dataSender) {
        // Each public method uses the sender (checkDBAndFile only once per table), so an unset
        // sender fails with NullPointerException when it is reached.
        this.dataSender = dataSender;
    }

    /**
     * 打印数据库一致性检查输入参数
     * @param tableNameList 表名数据
     */
    private void printCheckDBParam(List<String> tableNameList) {
        logger.debug( "[websvrcm-i]: print DB Check input");

        // A null list throws NullPointerException here, before checkDBAndFile does any other work.
        for (String tableName : tableNameList)
        {
            logger.debug( "[websvrcm-i]: >>>> " + tableName);
        }
    }

    /**
     * 打印表与服务器对应关系
     * @param checkHostAndTableInfoList 表与服务器对应关系
     */
    private void printServerAndTableParam(List<CheckHostAndTableInfo> checkHostAndTableInfoList) {
        logger.debug( "[websvrcm-i]: print Server and Table:");

        // This is also the first use of the input list in checkWebServerAndHostFileCRC, so a null
        // list fails here.
        for (CheckHostAndTableInfo hostTable : checkHostAndTableInfoList)
        {
            logger.debug( "[websvrcm-i]: >>>> Server=" + hostTable.getServerName()
                        + " Table= " + hostTable.getTableName() );
        }
    }

    /**
     * 打印数据库一致性检查结果
     * @param listResult 数据库一致性检查结果数据
     */
    private void printCheckDBResult(List<CheckResultInfoBasic> listResult) {
        logger.debug( "[websvrcm-i]: print DB Check result");

        // Runs after sorting, so the log shows the same order the caller receives.
        for (CheckResultInfoBasic checkResult : listResult)
        {
            logger.debug( "[websvrcm-i]: >>>> AppID=" + checkResult.getAppID() + " Table= " 
                       + checkResult.getTableName() + " result=" 
                       + checkResult.getCheckResult() );
        }
    }

    /**
     * 打印服务器一致性检查结果
     * @param listResult 服务器一致性检查结果数据
     */
    private void printCheckHostResult(List<CheckResultInfo> listResult) {
        logger.debug( "[websvrcm-i]: print host Check result");

        for (CheckResultInfo checkResult : listResult)
        {
            logger.debug( "[websvrcm-i]: >>>> AppID=" + checkResult.getAppID()
                       + " Server=" + checkResult.getServerName()
                       + " Table= " + checkResult.getTableName()
                       + " result=" + checkResult.getCheckResult() );
        }
    }

    /**
     * 打印分发数据同步结果
     * @param listResult 同步结果数据
     */
    private void printSyncResult(List<SyncResultInfo> listResult) {
        logger.debug( "[websvrcm-i]: print host Check result");

        for (SyncResultInfo syncResult : listResult)
        {
            logger.debug( "[websvrcm-i]: >>>> AppID=" + syncResult.getAppID()
                       + " Server=" + syncResult.getServerName()
                       + " Table= " + syncResult.getTableName()
                       + " result=" + syncResult.getSyncResult() );
        }
    }

    /**
     * 从表文件对应的摘要文件中读取摘要值
     * @param filePath 表文件路径
     * @param tableName 表名
     * @return String 表文件MD5校验和
     * @throws EcmCMException 文件读写异常
     */
    private String getFileMD5Value(String filePath, String tableName) throws EcmCMException
    {
        // Expects filePath to end with a separator, since file names are built by plain
        // concatenation, e.g. "/fmt/12/" + "T1" gives "/fmt/12/T1.xml" and "/fmt/12/T1.md5sum".
        logger.debug( "[websvrcm-i]: getFileMD5Value begin"
                + " filePath="+filePath
                + ", tabbleName=" + tableName);

        BufferedReader in = null;

        // 1. 判断格式化xml文件是否存在, 不存在则直接返回异常

        String formatFile = filePath + tableName + ".xml";
        // The .xml must exist because the missing-digest branch below regenerates the .md5sum from
        // it.
        if(!FileUtil.isFileExist(formatFile))
        {
            logger.error( "[websvrcm-i]: Fatal :" + formatFile + " is not exist");

            throw new EcmCMException("ecm.cm.nofile.error");
        }

        // 2. 判断MD5文件是否存在, 不存在则重新生成
        String md5File = filePath + tableName + ".md5sum";
        if(!FileUtil.isFileExist(md5File))
        {
            logger.error( "[websvrcm-i]: " + md5File + " is not exist");

            // Regenerates the digest file from the .xml; if no file results, the FileReader below
            // raises FileNotFoundException, which is reported as ecm.cm.nofile.error.
            CreateMD5File.instanceCheckSumFile(filePath, tableName + ".xml", false);
        }

        try
        {
            String strFmtMd5Value = "";
            in = new BufferedReader(new FileReader(md5File));
            // The assignment inside the test means an empty .md5sum file leaves strFmtMd5Value
            // null, so the method returns null rather than the empty string it started with.
            if( null != (strFmtMd5Value = in.readLine()) )
            {
                // The line must be strictly longer than CHKSUM_LEN: a 70-character line yields its
                // first 64 characters, while a line of exactly 64 is rejected as
                // ecm.cm.check.error.
                if (strFmtMd5Value.length() <= CHKSUM_LEN)
                {
                    logger.error( "[websvrcm-i]: " + md5File + " error. ");

                    throw new EcmCMException("ecm.cm.check.error");
                }
                strFmtMd5Value = strFmtMd5Value.substring(0,CHKSUM_LEN);
            }

            // Only the first line is read; anything after it is ignored.
            return strFmtMd5Value;
        } catch (FileNotFoundException e) {
            logger.error( "[websvrcm-i]: " + md5File + " is not exist. " + SafeText.safeExceptionLog(e));

            throw new EcmCMException("ecm.cm.nofile.error");
        } catch (IOException e) {
            logger.error( "[websvrcm-i]: " + md5File + " IO error. " + SafeText.safeExceptionLog(e));

            throw new EcmCMException("ecm.cm.nofile.error");
        } finally
        {
            // 释放资源
            try {
                // in stays null if the FileReader constructor failed, so close is skipped; a close
                // failure is only logged and does not replace the return value or a pending
                // exception.
                if (null != in)
                {
                    in.close();
                }
            } catch (IOException e) {
                logger.error( "[websvrcm-i]: Io close error, while read MD5 file. File path: " + filePath, e);
            }
        }

    }

    /*
     *@see com.welrivex.cm.common.check.IDataCheckListener#checkDBAndFile(java.util.List)
     */

    @Override
    public List<CheckResultInfoBasic> checkDBAndFile(List<String> listTableName)
            throws EcmCMException
    {
        logger.debug( "[websvrcm-i]: checkDBAndFile begin" );
        printCheckDBParam( listTableName );

        List<CheckResultInfoBasic> listResult = new ArrayList<CheckResultInfoBasic>();

        // 获取配置的本地校验和文件路径
        String tmpCheckPath = constantsUtil.getTmpFormatPath();
        String checkPath = FileUtil.getRealFilePath(tmpCheckPath);

        // 获取本地的子系统ID
        int appID = CommonUtil.getAppId();
        String strAppId = String.valueOf( appID );

        // The format directory is per app: the configured path passed through
        // checkLastPathSplitChar, then the app ID and File.separator, e.g. app 12 appends "12"
        // plus the separator.
        String tmpFmtPath = FileUtil.checkLastPathSplitChar( constantsUtil.getFormatPath() );
        tmpFmtPath = tmpFmtPath + strAppId + File.separator;
        String formatPath = FileUtil.getRealFilePath(tmpFmtPath);

        // 判断配置文件正确性
        if (StringUtils.isBlank(checkPath))
        {
            logger.error( "[websvrcm-i]:  CM constant value error. The temporary xml file path must not be null!");

            throw new EcmCMException("ecm.cm.nofile.error");
        }

        if (StringUtils.isBlank(formatPath))
        {
            logger.error( "[websvrcm-i]:  CM constant value error. The format xml file path must not be null!");

            throw new EcmCMException("ecm.cm.nofile.error");
        }

        // 对传入的每个文件，从缓存临时目录与格式目录下，读取两个文件的MD5，判断文件是否发生变化
        String checkMD5Value, fmtMD5Value;
        for (String tableName : listTableName)
        {
            // Any exception from either read aborts the whole call and discards the results
            // already gathered for earlier tables.
            checkMD5Value = getFileMD5Value( checkPath, tableName );
            fmtMD5Value = getFileMD5Value( formatPath, tableName );

            logger.info( "tableName= " + tableName + ", checkMD5Value=" + checkMD5Value
                       + ", fmtMD5Value=" + fmtMD5Value );

            int resultCode = CHECK_CONSISTENCY;
            // A null digest comes from an empty .md5sum file in either directory; it fails the
            // whole call rather than marking one table.
            if( null == checkMD5Value || null == fmtMD5Value )
            {
                // 不应该为空， 前面已做处理
                logger.error( "[websvrcm-i]:  checkMD5Value or formatMD5Value is null for table = " + tableName);

                // 抛异常
                throw new EcmCMException("ecm.cm.md5.error");
            }

            // Exact, case-sensitive string comparison: digests that differ only in letter case
            // count as CHECK_DIFFERENCE.
            if( 0 != checkMD5Value.compareTo(fmtMD5Value) )
            {
                resultCode = CHECK_DIFFERENCE;
            }

            // One entry is made per input table, so duplicate table names yield duplicate entries;
            // the last argument is looked up by this app's ID in the sender's app-instance map.
            CheckResultInfoBasic checkResultInfo =
                        new CheckResultInfoBasic( appID,
                                tableName, resultCode, dataSender.getMapAppinstance().get(appID));
            listResult.add(checkResultInfo);
        }

        // 排序
        CompareCheckBasicResult compareCheckResult = new CompareCheckBasicResult();
        // Sorting puts CHECK_DIFFERENCE (2) entries before CHECK_CONSISTENCY (0), with each group
        // ordered by table name.
        Collections.sort(listResult, compareCheckResult);

        printCheckDBResult( listResult );
        logger.debug( "[websvrcm-i]: checkDBAndFile end" );

        return listResult;
    }

    /*
     *@see com.welrivex.cm.common.check.IDataCheckListener#checkWebServerAndHostFileCRC(java.util.List)
     */
    
    @Override
    public List<CheckResultInfo> checkWebServerAndHostFileCRC(
            List<CheckHostAndTableInfo> checkHostAndTableInfoList) throws EcmCMException {
        logger.debug( "[websvrcm-i]: checkWebServerAndHostFileCRC begin" );
        printServerAndTableParam( checkHostAndTableInfoList );

        List<CheckResultInfo> listResult = new ArrayList<CheckResultInfo>();

        // Only the app's format directory is needed here; remote servers supply the other side of
        // each comparison.
        int appID = CommonUtil.getAppId();
        String strAppId = String.valueOf( appID );
        String tmpFmtPath = FileUtil.checkLastPathSplitChar( constantsUtil.getFormatPath() );
        tmpFmtPath = tmpFmtPath + strAppId + File.separator;

        String formatPath = FileUtil.getRealFilePath(tmpFmtPath);

        // 判断配置文件正确性
        if (StringUtils.isBlank(formatPath))
        {
            logger.error( "[websvrcm-i]:  CM constant value error. The format xml file path must not be null!");

            throw new EcmCMException("ecm.cm.nofile.error");
        }

        // 在方法内部实现发送数据与得到返回数据, 调用组装检查请求发送包方法
        List<SendData> sendDataList = dataSender.prepareCheckData( checkHostAndTableInfoList );

        // 调用发送数据方法
        MapListResponse mResponse = dataSender.sendCheckData( sendDataList );

        // 调用组装返回返回主机诊断结果数据方法
        List<CheckMD5Result> listHostCheckResult = DataSenderTool.convertMResponseToCheckResultList(mResponse);
       
        // 遍历所有入参的主机与文件信息,与服务器返回的结果信息对比，将对比结果放入到结果队列中
        
        String formatMD5Value;
        boolean hostChecked;
        for (CheckHostAndTableInfo checkHostTableInfo : checkHostAndTableInfoList)
        {
            // Every entry starts as CHECK_UNCHECKED and keeps that code unless a matching response
            // is found and the local digest is readable, so servers that did not answer still
            // appear in the result.
            CheckResultInfo checkInfo =
                  new CheckResultInfo( appID, checkHostTableInfo.getTableName(),
                        IDataCheckListener.CHECK_UNCHECKED,checkHostTableInfo.getServerName(),
                        dataSender.getMapAppinstance().get(appID));

            logger.info("[websvrcm-i]: TableName=" + checkHostTableInfo.getTableName()
                       + ", ServerName= " + checkHostTableInfo.getServerName() );
            // 逐一查找是否有返回结果
            hostChecked = false;
            // Linear scan per input entry, so n entries and m responses cost n*m comparisons; both
            // server name and table name must match exactly.
            for (CheckMD5Result checkResult : listHostCheckResult)
            {
                if (0 == checkResult.getServerName().compareTo(checkHostTableInfo.getServerName())
                    &&
                    0 == checkResult.getTableName().compareTo(checkHostTableInfo.getTableName()))
                {
                    // 填补诊断结果
                    formatMD5Value = getFileMD5Value(formatPath, checkResult.getTableName());

                    // A null here means an empty local .md5sum, so the entry stays CHECK_UNCHECKED
                    // and is logged as not checked below; a missing local .xml instead throws and
                    // aborts the whole call.
                    if( null != formatMD5Value )
                    {
                        // The remote digest is compared exactly against the 64-character local
                        // prefix, so a remote value with any extra characters counts as
                        // CHECK_DIFFERENCE.
                        if (0 == formatMD5Value.compareTo(checkResult.getMD5Sum()))
                        {
                            checkInfo.setCheckResult( CHECK_CONSISTENCY );
                        }
                        else
                        {
                            logger.error("[websvrcm-i]: "
                                    + " Table="  + checkHostTableInfo.getTableName()
                                    + " server=" + checkHostTableInfo.getServerName()
                                    + " Host md5=" + checkResult.getMD5Sum()
                                    + " Local md5=" + formatMD5Value );
                            checkInfo.setCheckResult( CHECK_DIFFERENCE );
                        }

                        hostChecked = true;
                    }
                    // Only the first matching response is used; later responses for the same
                    // server and table are ignored.
                    break;
                }
            }

            // Reached both when no response matched and when the local digest was null.
            if (!hostChecked)
            {
                // 表示该机器未进行校验
                logger.error( "[websvrcm-i]: tableName="+checkHostTableInfo.getTableName()
                            + "server=" + checkHostTableInfo.getServerName()
                            +" host no checked");
            }
            
            listResult.add(checkInfo);
        }

        // 排序
        CompareCheckResult compareCheckResult = new CompareCheckResult();
        // Unchecked entries are still returned; after sorting, CHECK_UNCHECKED (3) comes first,
        // then CHECK_DIFFERENCE (2), then CHECK_CONSISTENCY (0).
        Collections.sort(listResult, compareCheckResult);

        printCheckHostResult( listResult );
        logger.debug( "[websvrcm-i]: checkWebServerAndHostFileCRC end" );

        return listResult;
    }

    /*
     *@see com.welrivex.cm.common.check.IDataCheckListener#syncDataFileToHost(java.util.List, java.util.List)
     */
    
    @Override
    public List<SyncResultInfo> syncDataFileToHost(
            List<CheckHostAndTableInfo> syncHostAndTableInfoList,
            List<BaseOnlineInfo> baseOnlineList)
            throws EcmCMException
    {
        // Unlike the check methods, no format path is resolved here; the sender builds the sync
        // requests from the two input lists.
        logger.debug( "[websvrcm-i]: syncDataFileToHost begin"
                + ", syncHostAndTableInfoList:"
                + CommonUtil.listToString(syncHostAndTableInfoList));

        int appID = CommonUtil.getAppId();
        List<SyncResultInfo> listResult = new ArrayList<SyncResultInfo>();

        // 组装请求数据
        List<SendData> sendDataList = 
                dataSender.prepareSyncData(syncHostAndTableInfoList, baseOnlineList);

        // 发送请求
        MapListResponse mResponse = 
                dataSender.sendSyncData( sendDataList );
        //转换成map格式便于查找
        Map<String,Integer> resultMap = DataSenderTool.convertMapResponseToSyncResultMap(mResponse);

        //填充同步结果数据
        for (CheckHostAndTableInfo checkHostTableInfo : syncHostAndTableInfoList)
        {
            // Defaults to SYNC_FAILURE, so a server absent from the response map is reported as
            // failed rather than dropped.
            int result = SYNC_FAILURE;
            
            // The map is keyed by server name only, so every table listed for the same server gets
            // that server's single result code.
            if (resultMap.containsKey(checkHostTableInfo.getServerName()))
            {
                // 能找到则使用返回的同步结果
                result = resultMap.get(checkHostTableInfo.getServerName());
            }
            else
            {
                logger.debug( "[websvrcm-i]: syncDataFileToHost server=["
                        + checkHostTableInfo.getServerName()
                        + "] sync failed, south send error.");
            }
            
            // Result codes from the map are stored as returned, without being checked against the
            // SYNC_* constants.
            SyncResultInfo syncInfo = new SyncResultInfo( appID,
                                   checkHostTableInfo.getServerName(),
                                   checkHostTableInfo.getTableName(), 
                                   result, dataSender.getMapAppinstance().get(appID));
            listResult.add(syncInfo);
        }

        // 排序
        CompareSyncResult compareSyncResult = new CompareSyncResult();
        // Failures (3) and timeouts (2) sort ahead of successes (0); NO_HOST (4), if returned,
        // sorts ahead of all of them.
        Collections.sort(listResult, compareSyncResult);

        logger.debug( "[websvrcm-i]: syncDataFileToHost end" );
        // Logged after the end marker, in sorted order.
        printSyncResult( listResult );
        
        return listResult;
    }

}
