package com.welrivex.cm.common.online;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.frm.model.MapListResponse;

import java.util.List;
import java.util.Map;

/**
 * 上线数据发送功能:.
 * 
 */
public interface IDataSender {

	/**
	 * 准备上线数据集合(用于发送到南向接口).
	 *
	 * @param dataList 模块的自动数据上线信息
	 * @param msgFlag 消息标志(消息根节点名). 
	 * @return 上线数据集合
	 * @throws EcmCMException EcmCMException
	 */
	List<SendData> prepareOnlineData(List<BaseOnlineInfo> dataList,
                                     String msgFlag) throws EcmCMException;
	/**
	 * 准备服务器重构verify的数据.
	 * 如果updList里SendData的moduleID为固定值OFFCORECORE_CRTL_MODULENO则均视为：
	 * ALL MODULE UPDATE ALL TABLE (All In One)
	 * @param syncList 重构周期verify的信息
	 * @param updList 主机更新数据表结果信息
	 * @return SendData列表
	 * @throws EcmCMException EcmCMException
	 */
	List<SendData> prepareSyncData(List<CheckHostAndTableInfo> syncList,
                                   List<BaseOnlineInfo> updList) throws EcmCMException;

	/**
	 * 准备部分MD5验证的数据.
	 *
	 * @param list  information of module. 
	 * @return SendData列表
	 * @throws EcmCMException EcmCMException
	 */
	List<SendData> prepareCheckData(List<CheckHostAndTableInfo> list) 
	        throws EcmCMException;
	
	/**
	 * 开始同步发送上线数据给南向网关模块.
	 *
	 * @return 处理完成回执
	 * @throws EcmCMException EcmCMException
	 */
	MapListResponse sendOnlineData(List<SendData> sendDataList) throws EcmCMException;

	/**
	 * 开始同步发送部分MD5验证数据给南向网关模块.
	 *
	 * @return 处理完成回执
	 * @throws EcmCMException EcmCMException
	 */
	MapListResponse sendCheckData(List<SendData> sendDataList) throws EcmCMException;

	/**
	 * 开始同步发送服务器对应重构周期verify的数据至南向接口.
	 * 处理对象服务器重启、uwf定时verify、主机推远程verify
	 *
	 * @return 处理完成回执
	 * @throws EcmCMException EcmCMException
	 */
	MapListResponse sendSyncData(List<SendData> sendDataList) throws EcmCMException;
	
	/**
	 * query all application set.
	 * @return {@link Map} appinstanceMap;
	 */
	Map<Integer, String> getMapAppinstance();
	/**
	 * Filter online data.
	 * @param onlineData
	 *            online data.
	 * @param failedServerList
	 *            Online failure servers.
	 * @return filtered online data.
	 */
	List<SendData> filterOnlineData(
	        List<SendData> onlineData,
            List<String> failedServerList);
	
}
