package com.welrivex.cm.common.online;

import com.welrivex.cm.common.bean.db.Appinstance;
import com.welrivex.cm.common.bean.oper.SendData;
import com.welrivex.extern.cm.EcmCMException;

import java.util.List;
import java.util.Map;

/**
 * 上线数据发送功能:数据库读取操作功能类.
 *
 */
public interface IDataSenderDAO {
	/**
	 * 根据模块类型查询自动数据上线所需要的对象机信息(包含自动数据上线所涉及的表等).
	 * 根据软件类型 查询 模块表 
	 * @param softwareTypes
	 *            模块类型(多模块一次进行自动数据上线，则输入参数可变化).
	 * @return SendData列表
	 * @throws EcmCMException :EcmCMException
	 */
	List<SendData> findDatasBySoftware(String... softwareTypes)
			throws EcmCMException;
	/**
	 * 根据节点的主机名查询需要进行部分MD5验证主机上的服务器上进程表(tbl_pla_process)内引擎信息.
	 * @param serverName
	 *            主机名
	 * @return SendData列表
	 * @throws EcmCMException
	 *             :EcmCMException
	 */
	List<SendData> findDatasByServerForCheck(String... serverName)
			throws EcmCMException;
    /**
     * query all application set.
	 * @return application set {@link List} of {@link Appinstance}
	 */
	List<Appinstance> queryAllApp();
	/**
	 * Query all modules.
	 * @return A map contains all modules information.
	 * key = module no, value = software type
	 */
	Map<Integer, String> queryAllModules();
}
