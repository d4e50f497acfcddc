package com.welrivex.cm.common.check;

import com.welrivex.cm.common.bean.oper.BaseOnlineInfo;
import com.welrivex.extern.cm.CheckHostAndTableInfo;
import com.welrivex.extern.cm.CheckResultInfo;
import com.welrivex.extern.cm.CheckResultInfoBasic;
import com.welrivex.extern.cm.EcmCMException;
import com.welrivex.extern.cm.SyncResultInfo;

import java.util.List;

/**
 * 数据一致性检查监听器接口类
 */
public interface IDataCheckListener {


    /**
     * 检查状态 一致
     */
    public static final int CHECK_CONSISTENCY = 0;

    /**
     * 检查状态 不一致
     */
    public static final int CHECK_DIFFERENCE = 2;

    /**
     * 检查状态 未检查
     */
    public static final int CHECK_UNCHECKED = 3;

    /**
     * 同步结果状态 同步成功
     */
    public static final int SYNC_SUCCESS = 0;

    /**
     * 同步结果状态 超时错误
     */
    public static final int SYNC_TIMEOUT = 2;

    /**
     * 同步结果状态 同步失败
     */
    public static final int SYNC_FAILURE = 3;

    /**
     * 同步结果状态 无主机名
     */
    public static final int NO_HOST = 4;

    	/**
	 * 检查子系统数据库与本地文件的一致性, 结果按不一致在前的顺序输出 
	 * @param listTableName    表名
	 * @return 检查结果
     * @throws EcmCMException 文件读写异常
	 */
	public List<CheckResultInfoBasic> checkDBAndFile(List<String> listTableName)
	        throws EcmCMException;

	/**
	 * 检查远程主机与本地文件的一致性, 结果按不一致在前的顺序输出
	 * @param checkInfoList    检查信息列表
	 * @return 检查结果
	 * @throws EcmCMException 文件读写异常
	 */
	public List<CheckResultInfo> checkWebServerAndHostFileCRC(
            List<CheckHostAndTableInfo> checkInfoList) throws EcmCMException;

	/**
	 * 根据主机名，同步本地文件 
	 * @param syncInfoList 同步主机列表
	 * @param onlineList   在线升级需要的信息
     * @return           同步结果列表
     * @throws EcmCMException 文件读写异常
	 */
	public List<SyncResultInfo> syncDataFileToHost(List<CheckHostAndTableInfo> syncInfoList,
            List<BaseOnlineInfo> onlineList)throws EcmCMException;
}
