/*
 * Static converters between domain objects and the string-keyed MapListResponse and Item form.
 * They cover online send results (SendMegServerInfo), partial MD5 check results (CheckMD5Result)
 * and server sync result maps. Each list converter delegates one element at a time to its
 * single-item partner and silently drops elements that convert to null. Null or empty input gives
 * an empty list or response rather than null, except for sync maps, which get a failure result
 * code. Every pair must use the same Item keys, or data is lost on the way back.
 */
package com.welrivex.cm.common.online;

import com.welrivex.cm.common.check.CheckMD5Result;
import com.welrivex.cm.util.SafeText;
import com.welrivex.extern.cm.SendMegServerInfo;
import com.welrivex.extern.frm.model.Item;
import com.welrivex.extern.frm.model.MapListResponse;
import com.welrivex.cm.util.Log4jUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 上线数据发送功能:数据发送工具类.
 * 
 * 
 */
public final class DataSenderTool {
    /**
     * 日志输出对象.
     */
	private static final Log4jUtil logger = Log4jUtil.getLogger(DataSenderTool.class);

	/**
	 * 将Server列表转化为MAP响应类型.
	 * 
	 * @param serverlist
	 *            上线失败的Server列表
	 * @return 将Server列表转化为MAP响应(类型MapListResponse)
	 */
	public static MapListResponse convertSServerListToMResponse(
			List<SendMegServerInfo> serverlist) {
		logger.debug("[websvrcm-i]: convertSServerListToMResponse in");
		MapListResponse mapListResponse = new MapListResponse();
		// Null and empty lists are treated alike: an empty response with no items is returned and
		// an error is logged.
		if (CollectionUtils.isEmpty(serverlist)) {
			logger.error("[websvrcm-i]: convertSServerListToMResponse serverlist is empty");
			return mapListResponse;
		}

		Item item = null;
		for (SendMegServerInfo server : serverlist) {
			// Null list elements give a null item and are skipped, so the response can hold fewer
			// items than the input list.
			item = convertSServerToItem(server);
			if(null != item){
				mapListResponse.addItem(item);
			}
		}
		return mapListResponse;
	}

	/**
	 * 将Server转化为Item响应类型.
	 * 
	 * @param server
	 *            上线失败的Server
	 * @return 将Server转化为Item响应(类型Item)
	 */
	public static Item convertSServerToItem(SendMegServerInfo server) {
		logger.debug("[websvrcm-i]: convertSServerToItem in");
		if (null == server) {
			logger.error("[websvrcm-i]: convertSServerToItem server is null");
			return null;
		}
		Item item = new Item();
		// These key names are the ones convertItemToSServer reads; changing one side alone breaks
		// the round trip.
		item.put("serverName", server.getServerName());
		item.putInt("appID", server.getAppID());
		item.putInt("moduleId", server.getModuleId());
		item.putInt("result", server.getResult());
		item.put("msgContent", server.getMsgContent());
		return item;
	}
	/**
	 * 将MAP响应转换为Server列表.
	 * 
	 * @param mapListResponse
	 *            MAP响应(类型MapListResponse)
	 * @return Server列表
	 */
	public static List<SendMegServerInfo> convertMResponseToSServerList(
			MapListResponse mapListResponse) {
		logger.debug("[websvrcm-i]: convertMResponseToSServerList in");
		List<SendMegServerInfo> serverlist = new ArrayList<SendMegServerInfo>();
		// A null response and a response without items both give an empty, modifiable list.
		if (null == mapListResponse
				|| CollectionUtils.isEmpty(mapListResponse.getItems())) {
			logger.error("[websvrcm-i]: convertMResponseToSServerList mapListResponse is empty");
			return serverlist;
		}

		SendMegServerInfo server = null;
		for (Item item : mapListResponse.getItems()) {
			server = convertItemToSServer(item);
			if(null !=server){
				serverlist.add(server);
			}
		}
		return serverlist;
	}

	/**
	 * 将Item响应转换为Server.
	 * 
	 * @param item
	 *            Item响应
	 * @return Server
	 */
	public static SendMegServerInfo convertItemToSServer(Item item) {
		logger.debug("[websvrcm-i]: convertItemToSServer in");
		if (null == item) {
			logger.error("[websvrcm-i]: convertItemToSServer item is null");
			return null;
		}
		String serverName = null;
		// The -1 defaults never reach the constructor, because a parse failure returns null first.
		int appID = -1;
		int moduleId = -1;
		int result = -1;
		String msgContent = null;
		try {
			// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
			// value. Any one bad numeric field therefore drops the whole item, and list callers
			// skip it.
			serverName = item.get("serverName");
			appID = Integer.parseInt(item.get("appID"));
			moduleId = Integer.parseInt(item.get("moduleId"));
			result = Integer.parseInt(item.get("result"));
			msgContent = item.get("msgContent");
		} catch (NumberFormatException e) {
			logger.error("[websvrcm-i]: convertItemToSServer error"
					+ SafeText.safeExceptionLog(e));
			return null;
		}

		SendMegServerInfo server = new SendMegServerInfo(serverName, appID,
				moduleId, result, msgContent);
		return server;
	}
	/**
	 * 将部分MD5验证处理结果类表转换为Map响应.
	 * 
	 * @param checkResultList
	 *            部分MD5验证处理结果类表
	 * @return Map响应
	 */
	public static MapListResponse convertCheckResultListToMResponse(
			List<CheckMD5Result> checkResultList) {
		logger.debug("[websvrcm-i]: convertCheckResultListToMResponse in");
		MapListResponse mapListResponse = new MapListResponse();
		if (CollectionUtils.isEmpty(checkResultList)) {
			logger.error("[websvrcm-i]: convertCheckResultListToMResponse checkResultList is empty");
			return mapListResponse;
		}
		Item item = null;
		for(CheckMD5Result checkResult : checkResultList){
			item = convertCheckResultToItem(checkResult);
			if(null !=item){
				mapListResponse.addItem(item);
			}
		}
		return mapListResponse;
	}
	/**
	 * 将部分MD5验证处理结果类转换为Item.
	 * 
	 * @param checkResult
	 *            部分MD5验证处理结果类
	 * @return Item
	 */
	public static Item convertCheckResultToItem(CheckMD5Result checkResult) {
		logger.debug("[websvrcm-i]: convertCheckResultToItem in");
		if (null == checkResult) {
			logger.error("[websvrcm-i]: convertCheckResultToItem checkResult is null");
			return null;
		}
		Item item = new Item();
		// Keys shared with convertItemToCheckResult.
		item.put("serverName", checkResult.getServerName());
		item.put("tableName", checkResult.getTableName());
		item.put("md5Sum", checkResult.getMD5Sum());
		return item;
	}
	/**
	 * 将Map响应转换为部分MD5验证处理结果类表.
	 * 
	 * @param mapListResponse
	 *            Map响应
	 * @return 部分MD5验证处理结果类表
	 */
	public static List<CheckMD5Result> convertMResponseToCheckResultList(
			MapListResponse mapListResponse) {
		logger.debug("[websvrcm-i]: convertMResponseToCheckResultList in");
		List<CheckMD5Result> checkResultlist = new ArrayList<CheckMD5Result>();
		if (null == mapListResponse
				|| CollectionUtils.isEmpty(mapListResponse.getItems())) {
			logger.error("[websvrcm-i]: convertMResponseToCheckResultList mapListResponse is empty");
			return checkResultlist;
		}

		CheckMD5Result checkResult = null;
		for (Item item : mapListResponse.getItems()) {
			checkResult = convertItemToCheckResult(item);
			if (null != checkResult) {
				checkResultlist.add(checkResult);
			}
		}
		return checkResultlist;
	}

	/**
	 * 将Item转换为部分MD5验证处理结果类.
	 * 
	 * @param item
	 *            Item
	 * @return 部分MD5验证处理结果类
	 */
	public static CheckMD5Result convertItemToCheckResult(Item item) {
		logger.debug("[websvrcm-i]: convertItemToCheckResult in");
		if (null == item) {
			logger.error("[websvrcm-i]: convertItemToCheckResult item is null");
			return null;
		}
		String serverName = null;
		String tableName = null;
		String md5Sum = null;

		// Nothing is parsed here, so unlike convertItemToSServer no item is dropped for bad
		// content.
		serverName = item.get("serverName");
		tableName = item.get("tableName");
		md5Sum = item.get("md5Sum");
		CheckMD5Result checkResult = new CheckMD5Result(serverName, tableName,
				md5Sum);
		return checkResult;
	}
	/**
	 * 将服务器重构结果map转换为MapListResponse.
	 * @param mapSyncResult  服务器重构结果map
	 * @return                       MapListResponse
	 */
	public static MapListResponse convertSyncResultMapToMapResponse(
			Map<String, Integer> mapSyncResult) {
		logger.debug("[websvrcm-i]: convertSyncResultMapToMapResponse in");

		MapListResponse mResponse = new MapListResponse();
		// A missing or empty result map counts as an overall failure, and the response carries no
		// params.
		if (mapSyncResult == null || mapSyncResult.isEmpty()) {
			mResponse.setResult(DataSenderUtil.DATASEND_FAIL);

			return mResponse;
		}

		// The overall result starts at 0 (DATASEND_SUCCESS). Only a timeout value (3) sets it to
		// DATASEND_FAIL. For {s1=0, s2=3} the result is 1, while {s1=0, s2=2} or {s1=1} still
		// yields 0.
		int result = 0;
		Map.Entry<String, Integer> entry = null;

		Iterator<Map.Entry<String, Integer>> itr = null;
		itr = mapSyncResult.entrySet().iterator();
		while(itr.hasNext()){
			entry = itr.next();
			// Every entry is copied as a param, whatever its value, so callers can still read
			// per-server codes.
			mResponse.put(entry.getKey(), entry.getValue().intValue());
			if (DataSenderUtil.DATASEND_TIMEOUT == entry.getValue().intValue()) {
				result = DataSenderUtil.DATASEND_FAIL;
			}
		}
		mResponse.setResult(result);

		return mResponse;
	}
	/**
	 * 将MapListResponse转换为服务器重构结果map.
	 * @param mResponse            MapListResponse
	 * @return  mapSyncResult  服务器重构结果map
	 */
	public static Map<String, Integer> convertMapResponseToSyncResultMap(
			MapListResponse mResponse) {
		logger.debug("[websvrcm-i]: convertMapResponseToSyncResultMap in");
		Map<String, Integer> mapSyncResult = new HashMap<String, Integer>();
		// Unlike the reverse conversion, a null response gives an empty map and no failure marker.
		if (null == mResponse) {
			return mapSyncResult;
		}
		Map.Entry<String, String> entry = null;
		Iterator<Map.Entry<String, String>> itr = null;
		itr = mResponse.getParams().entrySet().iterator();
		while(itr.hasNext()){
			entry = itr.next();
			try {
                // Values that are not integers are skipped and logged at info level, so the map
                // may hold fewer entries than the response params.
                mapSyncResult.put(entry.getKey(), Integer.valueOf(entry.getValue()));
            } catch (NumberFormatException e) {
                logger.info("[websvrcm-i]: convertMapResponseToSyncResultMap mResponse param error"
                                + SafeText.safeExceptionLog(e));
            }
		}
		return mapSyncResult;
	}

	/**
	 * 将MAP响应中上线失败的Server转换为列表.
	 * 
	 * @param mResponse
	 *            上线数据发送回执(类型MapListResponse)
	 * @return 上线失败的的Server列表
	 */
	public static List<SendMegServerInfo> getOnlineFailServerList(MapListResponse mResponse) {
		logger.debug("[websvrcm-i]: getOnlineFailServerList in");
		List<SendMegServerInfo> serverlist = new ArrayList<SendMegServerInfo>();

		// A null response or one without items means no failed servers.
		if (null == mResponse || CollectionUtils.isEmpty(mResponse.getItems())) {
			return serverlist;
		}

		SendMegServerInfo server = null;

		for (Item item : mResponse.getItems()) {

			server = convertItemToSServer(item);
			// A non-zero result counts as failure, e.g. 0 is excluded and 3 included. Items that
			// fail to parse become null and are dropped, not reported as failed.
			if (null != server && 0 != server.getResult()) {
				serverlist.add(server);
			}
		}
		return serverlist;
	}
}
