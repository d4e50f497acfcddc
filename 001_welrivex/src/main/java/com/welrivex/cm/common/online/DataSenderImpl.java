/*
 * Turns requests about changed, synchronised or checked configuration tables into XML messages,
 * sends them to hosts in parallel, and folds the replies into result objects. A prepare method
 * asks the DAO for SendData rows by software type or server name, adds table names to each row,
 * groups the rows by app id and pid, and writes one message body per group onto that group's first
 * row. A send method reads pid and timeout from ConstantsUtil, runs one FutureTask per row on the
 * shared pool, and collects replies in the same order. Each reply is matched to its row by index
 * to work out codes. initializeThreadPool must run before any send call, and shutdown stops the
 * pool from taking new work.
 */
package com.welrivex.cm.common.online;

import com.welrivex.cm.common.bean.db.Appinstance;
import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.cm.common.check.CheckMD5Result;
import com.welrivex.cm.common.check.IDataCheckListener;
import com.welrivex.cm.util.CMConstantsDef;
import com.welrivex.cm.util.CommonUtil;
import com.welrivex.cm.util.ConstantsUtil;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.SendMegServerInfo;
import com.welrivex.extern.comm.CommMgr;
import com.welrivex.extern.comm.MsgHeader;
import com.welrivex.extern.comm.ResponseMessage;
import com.welrivex.extern.frm.model.MapListResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Class description: Data sender implementation
 *
 */
public class DataSenderImpl implements IDataSender {

    private final static Logger logger = Logger.getLogger(DataSenderImpl.class);

    /**
     * Upper bound in milliseconds (480 seconds) that getTaskResults waits on each single task; the
     * waits run one after another, so a batch with several hung tasks can block the caller for a
     * multiple of this.
     */
    private static final int TASK_TIMEOUT = 480000;

    /**
     * Supplies pid and timeout as strings that every send method parses into int; it must be
     * injected before any send call.
     */
    private ConstantsUtil constantsUtil = null;

    /**
     * Source of SendData rows, module names and app instances; if it is still null when
     * initializeThreadPool runs, the NullPointerException from readAppinstanceFromDb is caught and
     * logged there and the map stays empty.
     */
    private IDataSenderDAO dataSenderDao = null;

    /**
     * Stays null until initSendThreadPool runs; sendMessageTask calls execute on it, so a send
     * before initialization fails with NullPointerException. One pool is shared by all concurrent
     * send calls.
     */
    private ThreadPoolExecutor threadPool = null;

    /**
     * App instance id to name; filled only by readAppinstanceFromDb, and getMapAppinstance hands
     * out this very HashMap, so callers see and can alter it.
     */
    private Map<Integer, String> appinstanceMap = new HashMap<Integer, String>();

    public void setConstantsUtil(ConstantsUtil constantsUtil) {
        this.constantsUtil = constantsUtil;
    }

    public void setDataSenderDao(IDataSenderDAO dataSenderDao) {
        this.dataSenderDao = dataSenderDao;
    }

    /**
     * Initialize app thread pool
     */
    public void initializeThreadPool() {
        // Each step has its own try block, so a failed database read still lets the pool be
        // created, and the reverse.
        try {
            initAppinstanceMap(); // 读取读表，获取appinstence信息
        } catch (Exception e) {
            logger.error("[websvrcm-i]: initAppinstanceMap() error:" + SafeText.safeExceptionLog(e));
        }
        try {
            initSendThreadPool(); // 初始化多线程池
        } catch (Exception e) {
            logger.error("[websvrcm-i]: initSendThreadPool() error:" + SafeText.safeExceptionLog(e));
        }
        return;
    }

    /**
     * Stop running thread pool
     */
    public void shutdown() {
        // If initializeThreadPool never ran, threadPool is null; the NullPointerException is
        // caught here and logged as an error instead of escaping.
        try {
            destroySendThreadPool(); // 销毁线程池
        } catch (Exception e) {
            logger.error("[websvrcm-i]: destroySendThreadPool() error:" + SafeText.safeExceptionLog(e));
        }
        return;
    }

    // 读取读表，获取appinstence信息
    private void initAppinstanceMap() {
        // The boolean is only logged; on failure the map stays as it was and start-up carries on.
        if (readAppinstanceFromDb()) {
            logger.error("[websvrcm-i]: initAppinstance success");
        } else {
            logger.error("[websvrcm-i]: initAppinstance failure");
        }
        return;
    }

    // 初始化多线程池
    private void initSendThreadPool() {
        // The queue is bounded by MAX_QUEUE_SIZE. With the default abort policy of
        // ThreadPoolExecutor, a task submitted while the queue is full and MAX_POOL_SIZE threads
        // are busy throws RejectedExecutionException out of execute.
        threadPool = new ThreadPoolExecutor(ThreadPoolConfig.CORE_POOL_SIZE, ThreadPoolConfig.MAX_POOL_SIZE, ThreadPoolConfig.KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(ThreadPoolConfig.MAX_QUEUE_SIZE));
        logger.error("[websvrcm-i]: initSendThreadPool() success");
    }

    // 销毁多线程池
    private void destroySendThreadPool() {
        // shutdown lets already queued tasks finish but rejects later submissions, so any send
        // after this throws RejectedExecutionException from sendMessageTask.
        threadPool.shutdown();
        logger.error("[websvrcm-i]: destroySendThreadPool() success");
    }

    /**
     * 准备数据
     * @param onlineInfoList 需要去数据库查询的数据
     * @param msgFlag 消息标志
     * @return 准备好的数据
     */
    @Override
    public List<SendData> prepareOnlineData(List<BaseOnlineInfo> onlineInfoList, String msgFlag)
    		throws EcmCMException {
        logger.debug("[websvrcm-i]: prepareOnlineData() enter");
        // Null or empty input is rejected with ecm.cm.online.error instead of yielding an empty
        // list; an empty DAO result further down still produces an empty list.
        if (CollectionUtils.isEmpty(onlineInfoList)) {
            logger.error("[websvrcm-i]: the onlineInfo list is null or empty");
            throw new EcmCMException("ecm.cm.online.error");
        }
        // Only table name and software type of each entry are logged, one line per entry with its
        // index.
        logOnlineInfoList(onlineInfoList);
        // 根据extern组件提供的list,组装待发送的数据
        Map<String, List<SendData>> sendDataMap = assembledSendData(onlineInfoList); //key 为 appid_moduleid
        // 设置消息的body信息
        List<SendData> sendDataList = setDataOnlineXML(sendDataMap, msgFlag);
        // Holds one SendData per app id and pid group, each carrying the message for its whole
        // group; the order follows HashMap iteration and is not fixed.
        return sendDataList;
    }

    /**
     * 准备同步数据
     * @param onlineInfoList 需要同步的主机和表信息
     * @param baseOnlineList 需要去数据库查询的数据
     * @return 准备好的数据
     * @throws EcmCMException
     */
    @Override
    public List<SendData> prepareSyncData(List<CheckHostAndTableInfo> onlineInfoList, List<BaseOnlineInfo> baseOnlineList)
    		throws EcmCMException {
        logger.debug("[websvrcm-i]: begin");
        // Both lists must be non-empty: onlineInfoList only supplies the target server names,
        // while baseOnlineList supplies software types and table names.
        if (CollectionUtils.isEmpty(onlineInfoList)) {
            logger.error("[websvrcm-i]: the onlineInfoList is null or empty");
            throw new EcmCMException("ecm.cm.online.error");
        }
        if (CollectionUtils.isEmpty(baseOnlineList)) {
            logger.error("[websvrcm-i]: the baseOnlineList is null or empty");
            throw new EcmCMException("ecm.cm.online.error");
        }
        logger.info("[websvrcm-i]: Sync or Check info:" + CommonUtil.listToString(onlineInfoList));
        // Rows are selected by software type, then narrowed to the servers named in
        // onlineInfoList, then filled with table names.
        Map<String, List<SendData>> sendDataMap = assembledSendDataBySync(onlineInfoList, baseOnlineList);
        // Sync messages reuse the online body builder with CM_NOTIFY_CHANGE_MSG fixed as the root
        // tag.
        List<SendData> sendDataList = setDataOnlineXML(sendDataMap, CMConstantsDef.CM_NOTIFY_CHANGE_MSG);
        return sendDataList;
    }

    /**
     * 准备校验数据
     * @param listHostTableInfo 需要去数据库查询的数据
     * @return 准备好的数据
     */
    @Override
    public List<SendData> prepareCheckData(List<CheckHostAndTableInfo> listHostTableInfo) throws EcmCMException {
        logger.debug("[websvrcm-i]: prepareCheckData() begin");
        // A null or empty list fails with ecm.cm.check.error, unlike the online path's error key.
        if (null == listHostTableInfo || listHostTableInfo.isEmpty()) {
            logger.error("[websvrcm-i]: the check list is null or empty");
            throw new EcmCMException("ecm.cm.check.error");
        }
        logSyncInfoList(listHostTableInfo);
        // Check rows are looked up by server name, and table names are attached by matching server
        // name, not software type.
        Map<String, List<SendData>> sendDataMap = assembledSendDataByCheck(listHostTableInfo);
        // Check bodies list table names only; they carry no module, software type or row count.
        List<SendData> sendDataList = setDataCheckXML(sendDataMap);
        return sendDataList;
    }

    /**
     * Send online data to Dcom
     * @param sendDataList
     * @return MapListResponse response
     */
    @Override
    public MapListResponse sendOnlineData(List<SendData> sendDataList) throws EcmCMException {
        logger.debug("[websvrcm-i]: sendOnlineData() enter");
        MapListResponse mResponse = new MapListResponse();
        // sendDataList must not be null. An empty list counts as success (result 0) and nothing is
        // sent.
        if (sendDataList.isEmpty()) {
        	logger.info("[websvrcm-i]: onlineData list isEmpty");
        	mResponse.setResult(0);
        	mResponse.setResultDesc("onlineData list isEmpty");
        	return mResponse;
        }

        int pid = -1;
        int timeOut = -1;
        try {
        	// Parsed again on each call; a non-numeric value throws ecm.cm.online.error before any
        	// message is sent.
        	pid = Integer.parseInt(constantsUtil.getPid());
            logger.info("[websvrcm-i]: pid=" + pid);
            timeOut = Integer.parseInt(constantsUtil.getTimeOut());
            logger.info("[websvrcm-i]: timeOut=" + timeOut);
        } catch (NumberFormatException e) {
            logger.error("[websvrcm-i]: Get pid or timeout failure NumberFormatException: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.online.error");
        }
        // Blocks until each task has finished or timed out. The reply list has exactly one entry
        // per row, in the same order, which the code step below relies on.
        List<ResponseMessage> responseMsgList = sendMsgDataToHost(sendDataList, pid, timeOut);
        logger.debug("[websvrcm-i]: end");

        // Replaces the placeholder response built above with one based on transport and host
        // codes.
        mResponse = getOnlineReturnCode(sendDataList, responseMsgList);
        logger.info("[websvrcm-i]: sendOnlineData() end result=" + mResponse.getResult());
        return mResponse;
    }

    // 发送校验消息并且获取对应的错误码
    /**
     * Send check data to Dcom
     * @param sendDataList
     * @return MapListResponse response
     */
    @Override
    public MapListResponse sendCheckData(List<SendData> sendDataList) throws EcmCMException {
        logger.debug("[websvrcm-i]: sendCheckData begin");
        MapListResponse mResponse = new MapListResponse();
        // Unlike the online and sync senders, an empty list is reported as failure (result 1).
        if (sendDataList.isEmpty()) {
        	logger.error("[websvrcm-i]: CheckData list isEmpty");
        	mResponse.setResult(1);
        	mResponse.setResultDesc("CheckData list isEmpty");
        	return mResponse;
        }

        int pid = -1;
        int timeOut = -1;
        try {
        	pid = Integer.parseInt(constantsUtil.getPid());
            logger.info("[websvrcm-i]: pid=" + pid);
            timeOut = Integer.parseInt(constantsUtil.getTimeOut());
            logger.info("[websvrcm-i]: timeOut=" + timeOut);
        } catch (NumberFormatException e) {
            logger.error("[websvrcm-i]: Get pid or timeout NumberFormatException:" + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.check.error");
        }
        // Same fan-out as online sending; a non-numeric pid or timeout throws ecm.cm.check.error
        // instead.
        List<ResponseMessage> responseMsgList = sendMsgDataToHost(sendDataList, pid, timeOut);
        mResponse = getCheckReturnCode(sendDataList, responseMsgList);
        logger.debug("[websvrcm-i]: sendCheckData end retCode=" + mResponse.getResult());
        return mResponse;
    }

    /**
     * Send sync data to Dcom
     * @param sendDataList
     * @return MapListResponse response
     */
    @Override
    public MapListResponse sendSyncData(List<SendData> sendDataList) throws EcmCMException {
        logger.debug("[websvrcm-i]: sendSyncData() enter");
        MapListResponse mResponse = new MapListResponse();
        // An empty list returns result 0 with the same description text as the online sender.
        if (sendDataList.isEmpty()) {
        	logger.info("[websvrcm-i]: onlineData list isEmpty");
        	mResponse.setResult(0);
        	mResponse.setResultDesc("onlineData list isEmpty");
        	return mResponse;
        }
        int pid = -1;
        int timeOut = -1;
        try {
        	pid = Integer.parseInt(constantsUtil.getPid());
            logger.info("[websvrcm-i]: pid=" + pid);
            timeOut = Integer.parseInt(constantsUtil.getTimeOut());
            logger.info("[websvrcm-i]: timeOut=" + timeOut);
        } catch (NumberFormatException e) {
            logger.error("[websvrcm-i]: Get pid or timeout failure NumberFormatException: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.online.error");
        }

        List<ResponseMessage> responseMsgList = sendMsgDataToHost(sendDataList, pid, timeOut);

        // Gives a per-server sync code; rows that failed in transport are left out of this map,
        // and DataSenderTool turns it into the response.
        Map<String, Integer> mapSyncResult = getSyncReturnCode(sendDataList, responseMsgList);
        mResponse = DataSenderTool.convertSyncResultMapToMapResponse(mapSyncResult);

        logger.debug("[websvrcm-i]: sendSyncData() end retCode=" + mResponse.getResult());
        return mResponse;
    }

    /**
     * Returns the live field, not a copy, so changes by the caller show in later calls.
     */
    @Override
    public Map<Integer, String> getMapAppinstance() {
        return appinstanceMap;
    }

    /**
     * Keeps only rows whose server name is in failedServerList and removes the rest from the
     * passed list itself, returning that same list. Example: rows on servers A, B and C with
     * failedServerList [B] leave only the row for B. Both lists must be non-null.
     */
    @Override
	public List<SendData> filterOnlineData(List<SendData> sendDataList, List<String> failedServerList) {
        List<SendData> removeList = new ArrayList<SendData>();
        for (SendData sendData : sendDataList) {
            if (!failedServerList.contains(sendData.getServerName())) {
                removeList.add(sendData);
            }
        }
        sendDataList.removeAll(removeList);
        return sendDataList;
    }

    // 记录下extern 组件传递下来的在线信息
    private void logOnlineInfoList(List<BaseOnlineInfo> onlineInfoList) {
        // Writes one error-free info line per entry: its index, table name and software type,
        // separated by CMConstantsDef.LINE_SEPARATOR.
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[websvrcm-i]: ").append("logOnlineInfoList Online info: ");
        // 遍历BaseOnlineInfo list信息
        for (int i = 0; i < onlineInfoList.size(); i++) {
            strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
            strBuilder.append(" onlineInfo").append(i);
            strBuilder.append(" tableName=").append(onlineInfoList.get(i).getTableName());
            strBuilder.append(" softwareType=").append(onlineInfoList.get(i).getSoftwareType());
        }
        logger.info(strBuilder.toString());
    }

    /**
     * Same layout as logOnlineInfoList but with server name and the system line separator.
     */
    private void logSyncInfoList(List<CheckHostAndTableInfo> onlineInfoList) {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("[websvrcm-i]: ").append("Sync or Check info:");
        for (int i = 0; i < onlineInfoList.size(); i++) {
            strBuilder.append(System.getProperty("line.separator"));
            strBuilder.append("sync or check input ").append(i);
            strBuilder.append(" tableName=").append(onlineInfoList.get(i).getTableName());
            strBuilder.append(" serverName=").append(onlineInfoList.get(i).getServerName());
        }
        logger.info(strBuilder.toString());
    }

    /**
     * Logged at error level. It runs before this class assigns message content or a send result to
     * the rows, so those fields show whatever the rows held when queried.
     */
    private void logSendDataList(List<SendData> sendDataLists) {
        StringBuilder strBuilder = new StringBuilder();
        Iterator<String> iterator = null;
        strBuilder.append("[websvrcm-i]: ").append("Messages send to host:");
        for (int i = 0; i < sendDataLists.size(); i++) {
            strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
            strBuilder.append("sendData").append(i);
            strBuilder.append(" appId=").append(sendDataLists.get(i).getAppID());
            strBuilder.append(" moduleId=").append(sendDataLists.get(i).getModuleId());
            strBuilder.append(" softwareType=").append(sendDataLists.get(i).getSoftwareType());
            strBuilder.append(" serverName=").append(sendDataLists.get(i).getServerName());
            strBuilder.append(" pId=").append(sendDataLists.get(i).getPId());
            // Appends every table name already attached to the row, one dataEnity entry each.
            iterator = sendDataLists.get(i).getDataEntitySet().iterator();
            while (iterator.hasNext()) {
                strBuilder.append(" dataEnity=").append(iterator.next());
            }
            strBuilder.append(" msgToPMA=").append(sendDataLists.get(i).getMsgContent());
            strBuilder.append(" result=").append(sendDataLists.get(i).getResult());
        }
        logger.error(strBuilder.toString());
    }

    /**
     * 准备发往主机的数据
     * @param onlineInfoList 需要去数据库查询的数据
     * @return 准备好的数据
     * */
    // sendDataMap的key是appid和moduleid 的组合，value是sendData的集合
    private Map<String, List<SendData>> assembledSendData(List<BaseOnlineInfo> onlineInfoList)
    		throws EcmCMException {
        logger.debug("[websvrcm-i]: assembledSendData() enter");
        // 存储整理后的待发送数据，key为localAppId + localmodule组成,value(SendData list) 为tablename + 待发送的数据集合
        Map<String, List<SendData>> sendDataMap = null;
        // Collects distinct software types in first-seen order; example: entries typed T1, T2, T1
        // give the query [T1, T2].
        List<String> softwareTypesList = new ArrayList<String>();
        for (BaseOnlineInfo onlineInfo : onlineInfoList) {
            if (!softwareTypesList.contains(onlineInfo.getSoftwareType())) {
                softwareTypesList.add(onlineInfo.getSoftwareType());
            }
        }
        //根据softwaretype 从db获取需要发送的相关信息
        String[] softwareTypes = softwareTypesList.toArray(new String[softwareTypesList.size()]);
        // A null result throws ecm.cm.online.error; an empty list passes and ends as an empty map
        // and an empty send list.
        List<SendData> dataList = dataSenderDao.findDatasBySoftware(softwareTypes);
        if (null == dataList) {
            logger.error("[websvrcm-i]:  query online data is null");
            throw new EcmCMException("ecm.cm.online.error");
        }
        // Changes the queried rows in place; the returned list is the same object.
        dataList = addTableName(onlineInfoList, dataList);
        logSendDataList(dataList);
        // Groups after table names are attached, because the message builders read each row's
        // entity set.
        sendDataMap = putByGroup(dataList);
        return sendDataMap;
    }

    /**
     * back fill table name into sendData list
     * @param sendDataLists back fill data list
     * @param dataList parse data list
     * */
    private List<SendData> addTableName(List<BaseOnlineInfo> sendDataLists, List<SendData> dataList) {
        // For each row, every non-empty table name whose software type equals the row's type is
        // added to the row's entity set, a rows-times-entries nested loop. Example: entries (tabA,
        // T1), (tabB, T2), (tabC, T1) give a T1 row tabA and tabC. An entry with a null software
        // type throws NullPointerException.
        logger.debug("[websvrcm-i]:  addTableName() begin");
        String tableName = null;
        for (SendData sendData : dataList) {
            for (BaseOnlineInfo baseOnlineInfo : sendDataLists) {
                tableName = baseOnlineInfo.getTableName();
                // Empty or null table names are skipped, so an entry can name a software type
                // without adding any table.
                if (!StringUtils.isEmpty(tableName)
                        && baseOnlineInfo.getSoftwareType().equals(sendData.getSoftwareType())) {
                    sendData.getDataEntitySet().add(tableName);
                }
            }
        }
        return dataList;
    }

    /**
     * put into map sendData list by key appid and module
     * @param dataList need to group data list
     * @return group result
     * */
    private Map<String, List<SendData>> putByGroup(List<SendData> dataList) {
        // Builds a fresh map; rows inside each group keep their order from dataList, and that
        // order decides which row setDataOnlineXML or setDataCheckXML sends.
        logger.debug("[websvrcm-i]:  putByGroup() begin");
        Map<String, List<SendData>> sendDataMap = new HashMap<String, List<SendData>>();
        List<SendData> tmpSendDataList = null;
        String key = null;
        for (SendData sendData : dataList) {
            // The key joins getAppID and getPId with an underscore; example: app id 3 and pid 7
            // give "3_7", so rows on different servers with the same pair share one group.
            key = sendData.getAppID() + "_" + sendData.getPId();
            if (sendDataMap.containsKey(key)) {
                sendDataMap.get(key).add(sendData);
            } else {
                tmpSendDataList = new ArrayList<SendData>();
                tmpSendDataList.add(sendData);
                sendDataMap.put(key, tmpSendDataList);
            }
        }
        logger.debug("[websvrcm-i]:  putByGroup() end");
        return sendDataMap;
    }

    /**
     * 准备发往同步主机的数据
     * @param onlineInfoList 需要同步的主机和表信息
     * @param baseOnlineList 需要去数据库查询的数据
     * @return 准备好的数据
     * */
    private Map<String, List<SendData>> assembledSendDataBySync(List<CheckHostAndTableInfo> onlineInfoList,
    		List<BaseOnlineInfo> baseOnlineList) throws EcmCMException {

        logger.debug("[websvrcm-i]: assembledSendDataBySync begin");
        // 存储整理后的待发送数据，key为localAppId + localmodule组成,value(SendData list) 为tablename + 待发送的数据集合
        Map<String, List<SendData>> sendDataMap = null;
        // get all softwareType from baselist
        String[] softwareTypes = new String[baseOnlineList.size()];
        // Types are copied one per entry without removing duplicates, so the DAO may receive the
        // same type more than once.
        for (int i = 0; i < softwareTypes.length; i++) {
            softwareTypes[i] = baseOnlineList.get(i).getSoftwareType();
        }
        // Used as a set of requested server names; key and value are both the name.
        Map<String, String> serverMap = new HashMap<String, String>();
        String key;
        for (CheckHostAndTableInfo hostTableInfo : onlineInfoList) {
            key = hostTableInfo.getServerName();
            if (!serverMap.containsKey(key)) {
                logger.debug("[websvrcm-i]:  >>>serverName = " + key);
                serverMap.put(key, hostTableInfo.getServerName());
            }
        }
        // A null query result is reported as ecm.cm.nohost.error rather than the online error key.
        List<SendData> tmpDataList = dataSenderDao.findDatasBySoftware(softwareTypes);
        if (null == tmpDataList) {
            logger.error("[websvrcm-i]:  query online data is null");
            throw new EcmCMException("ecm.cm.nohost.error");
        }
        logSendDataList(tmpDataList);
        // Drops rows on servers not asked for; if nothing is left, the call fails with
        // ecm.cm.nohost.error, so sync never sends an empty batch.
        List<SendData> dataList = filterDataListByServer(tmpDataList, serverMap);
        if (dataList.isEmpty()) {
            logger.error("[websvrcm-i]:  filter online data is null");
            throw new EcmCMException("ecm.cm.nohost.error");
        }
        // The server set is not needed past filtering.
        serverMap.clear();
        // Table names come from baseOnlineList, matched by software type as in addTableName.
        dataList = addTableNameBySync(baseOnlineList, dataList);
        logSendDataList(dataList);
        sendDataMap = putByGroup(dataList);
        return sendDataMap;
    }

    /**
     * filter List By ServerName
     * @param dataList
     * @param serverMap
     * @return
     */
    private List<SendData> filterDataListByServer(List<SendData> dataList, Map<String, String> serverMap) {
        // Returns a new list in the original order and leaves dataList as it was.
        logger.debug("[websvrcm-i]: filterDataListByServer begin");
        List<SendData> filterList = new ArrayList<SendData>();
        for (SendData sendData : dataList) {
            if (serverMap.containsKey(sendData.getServerName())) {
                filterList.add(sendData);
            }
        }
        return filterList;
    }

    /**
     * back fill table name into sendData list
     * @param baseOnlineList
     * @param dataList
     * @return
     */
    private List<SendData> addTableNameBySync(List<BaseOnlineInfo> baseOnlineList, List<SendData> dataList) {
        // Same matching rule as addTableName, but each row and each checked entry is logged at
        // info level.
        logger.debug("[websvrcm-i]: addTableNameBySync begin");
        String tableName = null;
        for (SendData sendData : dataList) {
            logger.info("[websvrcm-i]: sendData server=" + sendData.getServerName());
            for (BaseOnlineInfo baseInfo : baseOnlineList) {
                tableName = baseInfo.getTableName();
                logger.info("[websvrcm-i]: BaseInfo software =" + baseInfo.getSoftwareType() + ", table= "
                        + baseInfo.getTableName());
                if (!StringUtils.isEmpty(tableName)
                        && baseInfo.getSoftwareType().equals(sendData.getSoftwareType())) {
                    sendData.getDataEntitySet().add(tableName);
                }
            }
        }
        return dataList;
    }

    /**
     * 准备发往校验主机的数据
     * @param onlineInfoList 需要校验的主机和表信息
     * @return 准备好的数据
     * */
    private Map<String, List<SendData>> assembledSendDataByCheck(List<CheckHostAndTableInfo> onlineInfoList)
    		throws EcmCMException {
        logger.debug("[websvrcm-i]: begin");
        // 存储整理后的待发送数据，key为localAppId + localmodule组成,value(SendData list) 为tablename + 待发送的数据集合
        // 此步骤将参数中的list转为所需要发送的数据list
        Map<String, List<SendData>> sendDataMap = null;
        // Removes duplicate server names; example: entries (S1, t1), (S1, t2), (S2, t3) query
        // servers S1 and S2 once each.
        Map<String, String> serverMap = new HashMap<String, String>();
        for (CheckHostAndTableInfo hostTableInfo : onlineInfoList) {
            if (!serverMap.containsKey(hostTableInfo.getServerName())) {
            	serverMap.put(hostTableInfo.getServerName(), hostTableInfo.getServerName());
            }
        }
        // The array is sized from the map, so it holds each distinct name exactly once, in HashMap
        // iteration order.
        String[] serverNames = new String[serverMap.size()];
        int idx = 0;
        Iterator<String> it = serverMap.keySet().iterator();
        while (it.hasNext()) {
        	serverNames[idx++] = it.next();
        }

        // A null result throws ecm.cm.check.error; an empty result passes and leads to an empty
        // send list.
        List<SendData> dataList = dataSenderDao.findDatasByServerForCheck(serverNames);
        if (null == dataList) {
            logger.error("[websvrcm-i]: query online data is null");
            throw new EcmCMException("ecm.cm.check.error");
        }
        // Each row gets every non-empty table listed for its own server in the request.
        dataList = addTableNameByCheck(onlineInfoList, dataList);
        logSendDataList(dataList);
        sendDataMap = putByGroup(dataList);
        return sendDataMap;
    }

    /**
     * back fill table name into sendData list
     * @param sendDataLists back fill data list
     * @param dataList parse data list
     * */
    private List<SendData> addTableNameByCheck(List<CheckHostAndTableInfo> sendDataLists, List<SendData> dataList) {
        // Same nested loop as addTableName, but the link between entry and row is server name
        // equality.
        logger.debug("[websvrcm-i]:  addTableNameByCheck() begin");
        String tableName = null;
        for (SendData sendData : dataList) {
            for (CheckHostAndTableInfo hostAndTableInfo : sendDataLists) {
                tableName = hostAndTableInfo.getTableName();
                // The entry's server name is the receiver of equals, so a null server name in the
                // request throws NullPointerException.
                if (!StringUtils.isEmpty(tableName)
                        && hostAndTableInfo.getServerName().equals(sendData.getServerName())) {
                    sendData.getDataEntitySet().add(tableName);
                }
            }
        }
        return dataList;
    }

    /**
     * 将已组装好的SendData List中每个数据包都设置上消息体
     * @param sendDataMap  待发送的SendData集合
     * @param msgFlag 消息标志
     * @return 添加好body信息的SendData集合
     * */

    private List<SendData> setDataOnlineXML(Map<String, List<SendData>> sendDataMap, String msgFlag) {
        // Produces one SendData per group, so the number of messages sent equals the number of app
        // id and pid groups, not the number of rows.
        logger.debug("[websvrcm-i]:  setDataOnlineXML() enter");
        List<SendData> sendDataList = new ArrayList<SendData>();
        SendData sendData = null;

        // 遍历查询出来的发送信息，组合消息体
        Iterator<Map.Entry<String, List<SendData>>> itr = null;
        Map.Entry<String, List<SendData>> entry = null;
        itr = sendDataMap.entrySet().iterator();
        while (itr.hasNext()) {
            entry = itr.next();
            // Only the group's first row is sent; its app id and pid address the message, and its
            // server name shows up in logs and failure reports. Example: group "3_7" with rows R1
            // on S1 and R2 on S2 sends R1 only, with the tables of both in its body.
            sendData = entry.getValue().get(0); //重新获取一个sendData，待发送的数据已经在消息体内
            sendData.setMsgContent(createOnlineXML(sendDataMap, entry.getKey(), msgFlag));
            sendDataList.add(sendData);
        }
        logger.debug("[websvrcm-i]:  setDataOnlineXML() end");
        return sendDataList;
    }

    /**
     * 创建 online xml 文件，拼接各节点内容。
     */
    private String createOnlineXML(Map<String, List<SendData>> sendDataMap, String key, String msgFlag) {

        logger.debug("[websvrcm-i]: createOnlineXML() enter:key=" + key);
        StringBuilder sbXmlMsg = new StringBuilder();
        StringBuilder sbXmlMsgBody = new StringBuilder();
        int iRowIndex = 0;
        // Rows with a null entity set and empty table names are skipped; row ids count 0, 1, 2
        // across the whole group, not per row.
        for (SendData sendData : sendDataMap.get(key)) {
            if (null == sendData.getDataEntitySet()) {
                logger.info("[websvrcm-i]: online info table set is null");
                continue;
            }
            for (String tablename : sendData.getDataEntitySet()) {
                if (StringUtils.isEmpty(tablename)) {
                    logger.info("[websvrcm-i]: online info table name is null");
                    continue;
                }
                // Each table becomes one row element with its table name, plus module id, software
                // type and app id taken from the row that owns it.
                sbXmlMsgBody.append("<row id=\"").append(iRowIndex).append("\">")
                        .append("<tablename>").append(tablename).append("</tablename>")
                        .append("<moduleid>").append(sendData.getModuleId()).append("</moduleid>")
                        .append("<softwaretype>").append(sendData.getSoftwareType()).append("</softwaretype>")
                        .append("<appid>").append(sendData.getAppID()).append("</appid>")
                        .append("</row>");
                iRowIndex++;
            }
        }
        // The size attribute is the final row count, so the body is built before the wrapper.
        // Example: two tables give root msgFlag, then sync version 1.0, then rowdata size 2
        // holding row id 0 and row id 1.
        sbXmlMsg.append("<").append(msgFlag).append(">");
        sbXmlMsg.append("<sync version=\"1.0\"/>");
        sbXmlMsg.append("<rowdata size=\"").append(iRowIndex).append("\">");
        sbXmlMsg.append(sbXmlMsgBody.toString());
        sbXmlMsg.append("</rowdata>");
        sbXmlMsg.append("</").append(msgFlag).append(">");
        logger.info("[websvrcm-i]:  end key=" + key + ", sbXmlMsg=" + sbXmlMsg);
        return sbXmlMsg.toString();
    }

    /**
     * 将已组装好的SendData List中每个数据包都设置上消息体
     * @return 添加好body信息的SendData集合
     * */
    private List<SendData> setDataCheckXML(Map<String, List<SendData>> sendDataMap) {
        logger.debug("[websvrcm-i]: setDataCheckXML() enter");

        List<SendData> sendDataList = new ArrayList<SendData>();
        SendData sendData = null;

        // 遍历查询出来的发送信息，组合消息体
        Iterator<Map.Entry<String, List<SendData>>> itr = null;
        Map.Entry<String, List<SendData>> entry = null;
        itr = sendDataMap.entrySet().iterator();
        while (itr.hasNext()) {
            entry = itr.next();
            sendData = entry.getValue().get(0); //重新获取一个sendData，待发送的数据已经在消息体内
            sendData.setMsgContent(createCheckXML(sendDataMap, entry.getKey()));
            sendDataList.add(sendData);
        }
        return sendDataList;
    }

    /**
     * 创建 check xml 文件，拼接各节点内容。
     * @param sendDataMap key:appId & moduleId   value:list<SendData>
     * */
    private String createCheckXML(Map<String, List<SendData>> sendDataMap, String key) {

        // Each non-empty table name in the group becomes a tablename element under cmchkdatamsg; a
        // group with no tables still yields an empty cmchkdatamsg element.
        logger.debug("[websvrcm-i]: createCheckXML begin key=" + key);
        StringBuilder sbXmlMsg = new StringBuilder();
        StringBuilder sbXmlMsgBody = new StringBuilder();
        for (SendData sendData : sendDataMap.get(key)) {
            if (null == sendData.getDataEntitySet()) {
                logger.info("[websvrcm-i]: Check info table set is null");
                continue;
            }
            for (String tablename : sendData.getDataEntitySet()) {
                if (StringUtils.isEmpty(tablename)) {
                    logger.info("[websvrcm-i]: online info table name is null");
                    continue;
                }
                sbXmlMsgBody.append("<tablename>").append(tablename).append("</tablename>");
            }
        }
        // The wrapper has no count or version attribute, unlike the online format.
        sbXmlMsg.append("<cmchkdatamsg>");
        sbXmlMsg.append(sbXmlMsgBody.toString());
        sbXmlMsg.append("</cmchkdatamsg>");
        logger.debug("[websvrcm-i]: createCheckXML end key=" + key);
        return sbXmlMsg.toString();
    }

    /**
     * Send message to DCom
     */
    private List<ResponseMessage> sendMsgDataToHost(List<SendData> sendDataList, int pid,
    	int timeOut) {
        // Submits every row before waiting on any, so the messages go out in parallel and replies
        // are gathered in submit order.
        logger.debug("[websvrcm-i]: sendMsgDataToHost() enter");

        List<FutureTask<Object>> tasksList = new ArrayList<FutureTask<Object>>();
        SendData sendData = null;
        for (int i = 0; i < sendDataList.size(); ++i) {
            sendData = sendDataList.get(i);
            // The header is built from the row's app id and getPId value, then setPid stores the
            // configured pid passed in.
            MsgHeader header = new MsgHeader(sendData.getAppID(), sendData.getPId());
            header.setPid(pid);
            // The task is already running or queued when it comes back; the timeout given here
            // goes to sendMessage, separate from TASK_TIMEOUT.
            FutureTask<Object> task = sendMessageTask(sendData, header, pid, timeOut);
            tasksList.add(task);
        }
        // The returned list is index-aligned with sendDataList, even for tasks that failed.
        List<ResponseMessage> responseMsgList = getTaskResults(tasksList);
        return responseMsgList;
    }

    /** 提交多线程任务 */
    private FutureTask<Object> sendMessageTask(final SendData sendData, final MsgHeader header,
    	final int pid, final int timeout) {
        // The Callable works on the shared SendData directly, so the send result it stores can be
        // read by the caller afterwards.
        logger.debug("[websvrcm-i]: sendMessageTask() enter:requestid=" + header.getRequestId());
        FutureTask<Object> task = new FutureTask<Object>(new Callable<Object>() {

            @Override
            public Object call() throws Exception {
                ResponseMessage response = new ResponseMessage(); // 返回值先置空
                // The int return is the transport code; the task returns the same ResponseMessage
                // object it passed in, so any reply content must be put into it by sendMessage.
                int code = CommMgr.getInstance().sendMessage(header, sendData.getMsgContent(),
                        response, timeout);
                // The result is written on a pool thread; a caller whose task.get returned
                // normally sees it, since FutureTask orders completion before get returns.
                sendData.setResult(code);

                StringBuilder strBuilder = new StringBuilder("[websvrcm-i]: ");
                strBuilder.append("Dcom RequestID=").append(header.getRequestId());
                strBuilder.append(" Server:").append(sendData.getServerName());
                strBuilder.append(" Appid:").append(sendData.getAppID());
                strBuilder.append(" ModuleId:").append(sendData.getPId());
                strBuilder.append(" Pid:").append(pid);
                strBuilder.append(" retCode=").append(code);
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append(" Msg:").append(sendData.getMsgContent());
                // Logged at error level for every send, success or not, including the full message
                // body.
                logger.error(strBuilder.toString());
                return response;
            }

        });
        // A rejected submission throws here and ends the whole send call, because nothing in this
        // class catches it.
        threadPool.execute(task);
        return task;
    }

    /**任务的返回 */
    private List<ResponseMessage> getTaskResults(List<FutureTask<Object>> tasksList) {
        List<ResponseMessage> responseMsgList = new ArrayList<ResponseMessage>();
        ResponseMessage responseMsg = null;
        for (FutureTask<Object> task : tasksList) {
            // The placeholder is kept when get fails in any of the four ways, so each row still
            // has a reply at its own index; its XML stays empty and later parsing treats it as a
            // host error.
            responseMsg = new ResponseMessage(); // 任务失败时以空回包占位，保持与发送数据的下标对应
            try {
                // Waits at most TASK_TIMEOUT on this task, counted from when its get starts. A
                // task that times out is not cancelled and may still set its row's result later.
                responseMsg = (ResponseMessage) task.get(TASK_TIMEOUT, TimeUnit.MILLISECONDS); //可以设置过程等待超时时间
            } catch (CancellationException e) {
                logger.error("[websvrcm-i]: send message to south CancellationException: " + SafeText.safeExceptionLog(e));
            } catch (InterruptedException e) {
                logger.error("[websvrcm-i]: send message to south InterruptedException: " + SafeText.safeExceptionLog(e));
            } catch (ExecutionException e) {
                logger.error("[websvrcm-i]: send message to south ExecutionException: " + SafeText.safeExceptionLog(e));
            } catch (TimeoutException e) {
                logger.error("[websvrcm-i]: send message to south TimeoutException: " + SafeText.safeExceptionLog(e));
            }
            responseMsgList.add(responseMsg);
        }
        return responseMsgList;
    }

    // 由Dcom回包获取错误码
    private MapListResponse getOnlineReturnCode(List<SendData> sendDataList, List<ResponseMessage> responseMsgList)
    		throws EcmCMException {

        // An empty reply list throws ecm.cm.south.error. Otherwise a row fails if its transport
        // code is nonzero or its parsed host code is nonzero, and any failure makes the whole
        // result 1.
        logger.debug("[websvrcm-i]: getOnlineReturnCode() enter");
        MapListResponse mResponse = new MapListResponse();
        // 主要为空，则表示回包中有错误发生
        if (CollectionUtils.isEmpty(responseMsgList)) {
            logger.error("[websvrcm-i]: response message from south isEmpty");
            throw new EcmCMException("ecm.cm.south.error");
        }

        // Must run before the loop below, which overwrites a row's result with its host code; if
        // it ran afterwards, a host failure would be reported as a transport failure.
        List<SendMegServerInfo> sendServersList = filterSendFailServer(sendDataList, responseMsgList);
        HostResMsg msg;
        int iResult;
        boolean bSucc = true;
        int size = responseMsgList.size();
        SendData sendData;
        for (int i = 0; i < size; i++) {
            sendData = sendDataList.get(i);
            iResult = sendData.getResult();
            // A nonzero transport code means the host reply is not parsed for this row.
            if (0 != iResult) {
                bSucc = false;
                continue;
            }

            // An empty or unreadable reply gives the fallback CM_HOST_ERROR code; a nonzero host
            // code is copied into the row's result.
            msg = getOnlineCodeFromResponseMsg(responseMsgList.get(i));
            iResult = msg.getRetCode();
            if (0 != iResult) {
                bSucc = false;
                sendData.setResult(iResult);
            }
        }

        // The detail list from filterSendFailServer only goes into the response when at least one
        // row failed.
        if (!bSucc) {
        	mResponse = DataSenderTool.convertSServerListToMResponse(sendServersList);
        	mResponse.setResult(1);
        	return mResponse;
        }
        mResponse.setResult(0);
        return mResponse;
    }

    /**
     * filter failed send servers
     * @param sendDataList
     * @param responseMsgList
     * @return failed send server list
     */
    private List<SendMegServerInfo> filterSendFailServer(List<SendData> sendDataList,
            List<ResponseMessage> responseMsgList) {
        logger.debug("[websvrcm-i]: filterSendFailServer() enter");
        List<SendMegServerInfo> sendFailServers = new ArrayList<SendMegServerInfo>();
        // Module id to name, used only to label failed modules; if it is null the method returns
        // null instead of a list.
        Map<Integer, String> moduleMap = dataSenderDao.queryAllModules();
        if (moduleMap == null) {
            return null;
        }
        int iResult;
        StringBuilder logBuilder = new StringBuilder();
        SendData sendData = null;
        StringBuilder detailBuilder = new StringBuilder();
        HostResMsg res;

        int size = responseMsgList.size();

        for (int i = 0; i < size; i++) {
            sendData = sendDataList.get(i);
            iResult = sendData.getResult();
            // A transport failure is recorded without reading the reply, and the row moves on.
            if (0 != iResult) {
                logBuilder.setLength(0);
                logBuilder.append("get response message from south:");
                logBuilder.append(" Server: ").append(sendData.getServerName());
                logBuilder.append(" appId: ").append(sendData.getAppID());
                logBuilder.append(" moduleId: ").append(sendData.getPId());
                logBuilder.append(" http response code: ").append(iResult);
                // Example: transport code 404 becomes 4040 plus SOUTH_ERROR_CODE, so the last
                // digit carries the kind of failure and the rest carries the code.
                iResult = (iResult * 10) + DataSenderUtil.SOUTH_ERROR_CODE; // 1 is special for southerror
                sendFailServers.add(new SendMegServerInfo(sendData.getServerName(), sendData.getAppID(), sendData
                        .getPId(), iResult, ""));
                logger.error("[websvrcm-i]: filterSendFailServer::" + logBuilder);
                continue;
            }
            // Cleared for every row so module details from an earlier row never leak into a later
            // record.
            detailBuilder.setLength(0);
            res = getOnlineCodeFromResponseMsg(responseMsgList.get(i));
            iResult = res.getRetCode();
            if (0 != iResult) {
                logBuilder.setLength(0);
                logBuilder.append("get response message from host:");
                logBuilder.append(" Server: ").append(sendData.getServerName());
                logBuilder.append(" appId: ").append(sendData.getAppID());
                logBuilder.append(" moduleId: ").append(sendData.getPId());
                logBuilder.append(" host deal code: ").append(iResult);
                // Example: host code 3 becomes 30 plus HOST_ERROR_CODE; rows with host code 0 add
                // nothing to the list.
                iResult = (iResult * 10) + DataSenderUtil.HOST_ERROR_CODE; // 2 is special for hosterror
                // Lists each failed module as name(id) in the key order of getModuleDetails; an id
                // missing from moduleMap prints as null(id).
                for (int id : res.getModuleDetails().keySet()) {
                    detailBuilder.append(moduleMap.get(id)).append("(").append(id).append("), ");
                }
                // Trims the trailing separator; example: "A(12), B(15), " becomes "A(12), B(15)".
                if (detailBuilder.length() > 0) {
                    detailBuilder.delete(detailBuilder.length() - ", ".length(), detailBuilder.length());
                }
                sendFailServers.add(new SendMegServerInfo(sendData.getServerName(), sendData.getAppID(), sendData
                        .getPId(), iResult, detailBuilder.toString()));
                logger.error("[websvrcm-i]: filterSendFailServer::" + logBuilder);
            }
        }
        return sendFailServers;
    }

    /**
     * get return code from message
     * @param responseMessage
     * @return host result: each host deals result, 0 is success.
     * */
    private HostResMsg getOnlineCodeFromResponseMsg(ResponseMessage responseMessage) {
        logger.debug("[websvrcm-i]: getOnlineCodeFromResponseMsg() begin");

        // 从北向收到的响应xml
        String xmlMessage = responseMessage == null ? "" : responseMessage.getXmlMessage();
        // Fallback used when the reply XML is empty, the response itself is null, or parsing gives
        // null.
        HostResMsg tmpResp = new HostResMsg(DataSenderUtil.CM_HOST_ERROR);

        if (StringUtils.isEmpty(xmlMessage)) {
            logger.error("[websvrcm-i]: get message from host is null or empty");
            return tmpResp;
        } else {
            logger.info("[websvrcm-i]: get message from host: " + xmlMessage);
        }
        // The return code comes from the root attribute STRATTRIBUTE; failed module ids are read
        // from the NODE_DESC child element.
        HostResMsg resp = getOnlineResultCode(xmlMessage, DataSenderUtil.NODE_DESC, DataSenderUtil.STRATTRIBUTE);
        if (resp == null) {
            resp = tmpResp;
        }
        return resp;
    }

    private Element getRootElement(String xmlMessage) {
        // Blank input returns null without trying to parse, which callers treat as an unreadable
        // reply.
        if (StringUtils.isBlank(xmlMessage)) {
            logger.error("[websvrcm-i]: receive blank response from host.");
            return null;
        }
        Document doc = null;
        Element rootNode = null;
        try {
            SAXReader saxReader = new SAXReader();
            // reject DOCTYPE declarations to block external entities
            saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        	// Any DOCTYPE in the reply makes read fail; that failure, like any other parse error,
        	// is logged and the method returns null.
        	doc = saxReader.read(new StringReader(xmlMessage));
            rootNode = doc.getRootElement();
        } catch (DocumentException e) {
            logger.error("[websvrcm-i]: Parse xml message failed: " + SafeText.safeExceptionLog(e));
        } catch (SAXException e) {
            logger.error("[websvrcm-i]: Parse xml message failed: " + SafeText.safeExceptionLog(e));
        }
        return rootNode;
    }

    /**
     * Returns null when the XML does not parse or the return code is not an integer. nodeDescName
     * picks the child element that holds the module list, which differs between online and check
     * callers.
     */
    private HostResMsg getOnlineResultCode(String xml, String nodeDescName, String attrName) {
        logger.debug("[websvrcm-i]: getOnlineResultCode() enter:xml=" + xml);
        Element nodeRoot = getRootElement(xml);
        if (nodeRoot == null) {
            logger.error("[websvrcm-i]: getRootElement(): null");
            return null;
        }

        HostResMsg hres = null;

        try {
            // A missing attribute gives null, and Integer.parseInt(null) throws
            // NumberFormatException, so this also ends in a null result.
            String result = nodeRoot.attributeValue(attrName);
            hres = new HostResMsg(Integer.parseInt(result));
            // If the description node or its module list is absent, only the return code is
            // returned.
            Element nodeDesc = nodeRoot.element(nodeDescName);
            Element nodeModuleList = null == nodeDesc ? null : nodeDesc.element(DataSenderUtil.NODE_MODULE_LIST);
            if (nodeModuleList == null) {
                return hres;
            }
            // Each child element's trimmed text is parsed as a module id with an empty
            // description; example: a child whose text is " 12 " records module 12.
            List<?> list = nodeModuleList.elements();
            Element row;
            for (Object entry : list) {
                row = (Element) entry;
                String text = row.getTextTrim();
                hres.addModuleResp(Integer.parseInt(text), "");
            }
        } catch (NumberFormatException e) {
            // If the return code failed to parse, hres is still null; if a module id failed, the
            // modules parsed before it are kept and returned.
            logger.debug("[websvrcm-i]: getOnlineResultCode() res xml:" + xml + ", Error:" + SafeText.safeExceptionLog(e));
        }
        logger.debug("[websvrcm-i]: getAttribute() end");
        return hres;
    }

    /**
     * Unlike the online path, parsed MD5 results are gathered from each row whose transport
     * succeeded, even when its host code is nonzero.
     */
    private MapListResponse getCheckReturnCode(List<SendData> sendDataList, List<ResponseMessage> responseMsgList)
    		throws EcmCMException {

        logger.debug("[websvrcm-i]: begin");

        MapListResponse mResponse = null;
        // 主要为空，则表示回包中有错误发生
        if (responseMsgList.isEmpty()) {
            // Cannot be skipped: an empty reply list is a south error rather than an empty
            // success.
            logger.error("[websvrcm-i]: response message from south isEmpty");
            throw new EcmCMException("ecm.cm.south.error");
        }

        int iResult;
        int southFailedCount = 0;
        int hostFailedCount = 0;
        List<CheckMD5Result> listCheckResult = new ArrayList<CheckMD5Result>();
        StringBuilder strBuilder = new StringBuilder();

        int size = responseMsgList.size();
        for (int i = 0; i < size; i++) {
            // The transport code set by the send task decides whether the reply is used at all.
            iResult = sendDataList.get(i).getResult();

            // Transport failures are counted and skipped, so they add no MD5 results.
            if (0 != iResult) {
                strBuilder.setLength(0);
                strBuilder.append("[websvrcm-i]: ").append("get response message from south:");
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("appId: ").append(sendDataList.get(i).getAppID());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("moduleId: ").append(sendDataList.get(i).getPId());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("Server: ").append(sendDataList.get(i).getServerName());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("msgToPMA: ").append(sendDataList.get(i).getMsgContent());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("http response code: ").append(iResult);
                logger.error(strBuilder.toString());
                ++southFailedCount;
                continue;
            }

            // An empty or unparsable reply throws ecm.cm.online.hosterror out of the whole check
            // call rather than being counted as one failed host.
            iResult = getCheckCodeFromResponseMsg(responseMsgList.get(i), sendDataList.get(i).getServerName());
            if (0 != iResult) {
                strBuilder.setLength(0);
                strBuilder.append("[websvrcm-i]: ").append("get response message from host:");
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("appId: ").append(sendDataList.get(i).getAppID());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("moduleId: ").append(sendDataList.get(i).getPId());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("Server: ").append(sendDataList.get(i).getServerName());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("msgToPMA: ").append(sendDataList.get(i).getMsgContent());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("host deal code: ").append(iResult);
                logger.error(strBuilder.toString());
                ++hostFailedCount;
            }

            // parse Result Code
            listCheckResult.addAll(getCheckResultFromResponseMsg(responseMsgList.get(i), sendDataList.get(i).getServerName()));
        }

        // Summary logs only; a run where just some rows failed logs nothing here. Example: three
        // replies with one transport and two host failures hit the third branch.
        if (responseMsgList.size() == southFailedCount) {
            logger.error("[websvrcm-i]: All Task send failed count=" + southFailedCount);
        } else if (responseMsgList.size() == hostFailedCount) {
            logger.error("[websvrcm-i]: All Task recv host failed count=" + hostFailedCount);
        } else if (responseMsgList.size() == (southFailedCount + hostFailedCount)) {
            logger.error("[websvrcm-i]: send failed count=" + southFailedCount
                + ", host failed count=" + hostFailedCount);
        }

        // parse check result to MapListResponse object
        mResponse = DataSenderTool.convertCheckResultListToMResponse(listCheckResult);

        // Any failure sets result 1, but the response still carries MD5 results from the hosts
        // that answered.
        if ((hostFailedCount > 0) || (southFailedCount > 0)) {
        	mResponse.setResult(1);
            return mResponse;
        }
        mResponse.setResult(0);
        return mResponse;
    }

    private int getCheckCodeFromResponseMsg(ResponseMessage responseMessage, String serverName)
    		throws EcmCMException {
    	// responseMessage must be non-null; the placeholders from getTaskResults always are.
    	logger.debug("[websvrcm-i]: getCheckCodeFromResponseMsg begin server=" + serverName);
        // 从北向收到的响应xml
        String xmlMessage = responseMessage.getXmlMessage();

        // An empty reply is an error here, while the online path falls back to CM_HOST_ERROR
        // instead.
        if (StringUtils.isEmpty(xmlMessage)) {
            logger.error("[websvrcm-i]: get message from host is null or empty fro server=" + serverName);
            throw new EcmCMException("ecm.cm.online.hosterror");
        } else {
            logger.info("[websvrcm-i]: message " + xmlMessage + " from server=" + serverName);
        }

        int code = 0;
        try {
            // CHECKROOTNODE takes the place of the description node; only the return code is used
            // here.
            HostResMsg hrsp = getOnlineResultCode(xmlMessage, DataSenderUtil.CHECKROOTNODE, DataSenderUtil.STRATTRIBUTE);
            if (null == hrsp) {
                throw new EcmCMException("ecm.cm.online.hosterror");
            }
            code = hrsp.getRetCode();
            logger.info("[websvrcm-i]: get check code=" + code + " from server=" + serverName);
        } catch (NumberFormatException e) {
            logger.error("[websvrcm-i]: get check code from host error: " + SafeText.safeExceptionLog(e));
            throw new EcmCMException("ecm.cm.online.hosterror");
        }
        logger.debug("[websvrcm-i]: end");
        return code;
    }

    private List<CheckMD5Result> getCheckResultFromResponseMsg(ResponseMessage responseMessage, String serverName)
    		throws EcmCMException {
        // 从北向收到的响应xml
        String xmlMessage = responseMessage.getXmlMessage();

        // Same empty-reply rule as getCheckCodeFromResponseMsg; both run on the same reply, so it
        // is read twice.
        if (StringUtils.isEmpty(xmlMessage)) {
            logger.error("[websvrcm-i]: get message from host is null or empty fro server=" + serverName);
            throw new EcmCMException("ecm.cm.online.hosterror");
        }

        // parse real data from message body
        List<CheckMD5Result> listCheckResult = parseCheckResultFromHost(xmlMessage, serverName);
        return listCheckResult;
    }

    private List<CheckMD5Result> parseCheckResultFromHost(String xmlMessage, String serverName)
    		throws EcmCMException {
    	// Streams the reply and turns each matching item element into one CheckMD5Result, in
    	// document order.
    	logger.debug("[websvrcm-i]: begin server=" + serverName + " xmlMsg=" + xmlMessage);
        List<CheckMD5Result> listCheckResult = new ArrayList<CheckMD5Result>();
        XMLEventReader reader = null;
        try {
            XMLEvent event = null;
            StartElement startElement = null;
            // A new factory is made on each call, so the property changes below affect only this
            // reader.
            XMLInputFactory factory = XMLInputFactory.newFactory();
            // disable DTDs and external entities
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            // With DTD support and external entities off, the reply is parsed with no entity
            // expansion from outside the message.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            reader = factory.createXMLEventReader(new StringReader(xmlMessage));
            while (reader.hasNext()) {
                event = reader.nextEvent();
                if (event.isStartElement()) {
                    startElement = event.asStartElement();
                    // Compares the QName string without case; for an element in a namespace that
                    // string includes the namespace in braces, so it will not match a plain name.
                    if (startElement.getName().toString().equalsIgnoreCase(DataSenderUtil.CHECKPARAMNODE)) {
                        CheckMD5Result checkResult = parseOneItemParam(startElement, serverName);
                        // One item missing either attribute fails the whole reply, and any results
                        // gathered so far are dropped.
                        if (null == checkResult) {
                            logger.error("[websvrcm-i]: Failed to parse item from XML Msg =" + xmlMessage);
                            throw new EcmCMException("ecm.cm.online.hosterror");
                        }
                        listCheckResult.add(checkResult);
                    } else {
                        logger.info("[websvrcm-i]: XML node = " + startElement.getName().toString());
                    }
                }
            }
        } catch (XMLStreamException e) {
            // Malformed XML is reported as ecm.cm.check.error, not the hosterror key used for
            // empty replies.
            logger.error("[websvrcm-i]: Error XML Msg From server=" + serverName + "host_xml=" + xmlMessage);
            logger.error(null, e);
            throw new EcmCMException("ecm.cm.check.error");
        } finally {
            // Closing errors are only logged, so they neither hide an earlier exception nor change
            // the returned list.
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException e) {
                    logger.error("[websvrcm-i]: Error XML Msg From server=" + serverName + "host_xml=" + xmlMessage);
                    logger.error(null, e);
                }
            }
        }
        return listCheckResult;
    }

    private CheckMD5Result parseOneItemParam(StartElement startElement, String serverName) {
        boolean boolTable = false;
        boolean boolMD5 = false;
        String tableName = null;
        String md5Sum = null;
        Iterator attributeIterator = null;
        Attribute attribute = null;
        CheckMD5Result checkResult = null;

        logger.debug("[websvrcm-i]: parseOneItemParam begin hos Server= " + serverName);
        // Attributes are matched by local name, ignoring case; if one appears twice, the last
        // value wins.
        attributeIterator = startElement.getAttributes();
        while (attributeIterator.hasNext()) {
            attribute = (Attribute) attributeIterator.next();
            logger.info("[websvrcm-i]: XML attr = " + attribute.getName().getLocalPart() + " value = "
                    + attribute.getValue());
            // CHECKITEMKEY gives the table name and CHECKITEMVALUE gives the checksum; other
            // attributes are ignored.
            if (attribute.getName().getLocalPart().equalsIgnoreCase(DataSenderUtil.CHECKITEMKEY)) {
                tableName = attribute.getValue();
                boolTable = true;
            } else if (attribute.getName().getLocalPart().equalsIgnoreCase(DataSenderUtil.CHECKITEMVALUE)) {
                boolMD5 = true;
                md5Sum = attribute.getValue();
            }
        }
        // Both attributes must be present, though an empty value still counts. Example:
        // CHECKITEMKEY t1 and CHECKITEMVALUE abc on server S give a result for S, t1 and abc.
        if (boolTable && boolMD5) {
            checkResult = createCheckMD5Result(tableName, serverName, md5Sum);
            return checkResult;
        } else {
            logger.info("[websvrcm-i]: Error XML MSG for server=" + serverName);
            return null;
        }
    }

    private CheckMD5Result createCheckMD5Result(String tableName, String serverName, String md5Sum) {
        logger.debug("[websvrcm-i]: begin host checkResult Table=" + tableName
                + ", Server= " + serverName
                + ", md5Sum=" + md5Sum);
        // The constructor takes server, table and checksum in that order, which differs from this
        // method's parameter order.
        CheckMD5Result checkResult = new CheckMD5Result(serverName, tableName, md5Sum);
        return checkResult;
    }

    private Map<String, Integer> getSyncReturnCode(List<SendData> sendDataList, List<ResponseMessage> responseMsgList)
    		throws EcmCMException {

        // Builds server name to sync code: 0 for success, SYNC_FAILURE when a host reports a
        // nonzero code.
        logger.debug("[websvrcm-i]: getSyncReturnCode begin");

        Map<String, Integer> mapSyncResult = new HashMap<String, Integer>();

        // An empty reply list throws ecm.cm.south.error, as in the other code readers.
        if (responseMsgList.isEmpty()) {
            logger.error("[websvrcm-i]: response message from south isEmpty");
            throw new EcmCMException("ecm.cm.south.error");
        }

        int iResult;
        int southFailedCount = 0;
        int hostFailedCount = 0;
        int size = responseMsgList.size();
        HostResMsg res;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            iResult = sendDataList.get(i).getResult();
            // Reset per row, so one row's host failure does not spill into the next row's code.
            int syncRet = 0;

            // Transport failures are counted but never added to the map, so a server whose rows
            // all failed in transport is missing from the result.
            if (0 != iResult) {
                strBuilder.setLength(0);
                strBuilder.append("[websvrcm-i]: ").append("get response message from south:");
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("appId: ").append(sendDataList.get(i).getAppID());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("moduleId: ").append(sendDataList.get(i).getPId());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("Server: ").append(sendDataList.get(i).getServerName());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("msgToPMA: ").append(sendDataList.get(i).getMsgContent());
                strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                strBuilder.append("http response code: ").append(iResult);
                logger.error(strBuilder.toString());
                ++southFailedCount;
            } else {
                // Empty or unreadable replies yield the fallback CM_HOST_ERROR code through
                // getOnlineCodeFromResponseMsg.
                res = getOnlineCodeFromResponseMsg(responseMsgList.get(i));
                iResult = res.getRetCode();
                if (0 != iResult) {
                    strBuilder.setLength(0);
                    strBuilder.append("[websvrcm-i]: ").append("get response message from host:");
                    strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                    strBuilder.append("appId: ").append(sendDataList.get(i).getAppID());
                    strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                    strBuilder.append("moduleId: ").append(sendDataList.get(i).getPId());
                    strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                    strBuilder.append("Server: ").append(sendDataList.get(i).getServerName());
                    strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                    strBuilder.append("msgToPMA: ").append(sendDataList.get(i).getMsgContent());
                    strBuilder.append(CMConstantsDef.LINE_SEPARATOR);
                    strBuilder.append("host deal code: ").append(iResult);
                    logger.error(strBuilder.toString());
                    ++hostFailedCount;
                    syncRet = IDataCheckListener.SYNC_FAILURE; //3: host deal failed
                }
                // A failure always overwrites, while a success is stored only if the server has no
                // entry yet; example: rows for S with results ok, failed, ok end as SYNC_FAILURE
                // for S.
                if (0 != syncRet || !mapSyncResult.containsKey(sendDataList.get(i).getServerName())) {
                    mapSyncResult.put(sendDataList.get(i).getServerName(), syncRet);
                }
            }
        }
        // Same summary logging as getCheckReturnCode; it does not change the returned map.
        if (responseMsgList.size() == southFailedCount) {
            logger.error("[websvrcm-i]: All Task send failed count=" + southFailedCount);
        } else if (responseMsgList.size() == hostFailedCount) {
            logger.error("[websvrcm-i]: All Task recv host failed count=" + hostFailedCount);
        } else if (responseMsgList.size() == (southFailedCount + hostFailedCount)) {
            logger.error("[websvrcm-i]: send failed count=" + southFailedCount
                + ", host failed count=" + hostFailedCount);
        }
        logger.debug("[websvrcm-i]: getSyncReturnCode end");
        return mapSyncResult;
    }

    private boolean readAppinstanceFromDb() {
        // Rows go into a temporary map first, so the field changes only when at least one app
        // instance was read.
        Map<Integer, String> appMap = new HashMap<Integer, String>();
        boolean ret = false;
        try {
            List<Appinstance> appinstanceList = dataSenderDao.queryAllApp();
            // A null or empty query result leaves the field untouched and returns false.
            if ((appinstanceList != null) && (!appinstanceList.isEmpty())) {
                for (Appinstance app : appinstanceList) {
                    appMap.put(app.getAppinstanceId(), app.getAppinstanceName());
                }
            }
            if (!appMap.isEmpty()) {
                // Merges into the existing map without clearing it; a later call overwrites
                // matching ids and keeps the others, and a duplicate id in one query keeps the
                // last name.
                appinstanceMap.putAll(appMap);
                ret = true;
            }
        } catch (UnsupportedOperationException e) {
            // Only these three runtime exceptions are handled here; others propagate to
            // initializeThreadPool, which logs them.
            logger.error("[websvrcm-i]: readAppinstanceFromDb() UnsupportedOperationException: ", e);
        } catch (ClassCastException e) {
            logger.error("[websvrcm-i]: readAppinstanceFromDb() ClassCastException: ", e);
        } catch (IllegalArgumentException e) {
            logger.error("[websvrcm-i]: readAppinstanceFromDb() IllegalArgumentException: ", e);
        }
        return ret;
    }
}
