package com.welrivex.cm.bean;

import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;

/**
 * Holds one table registration: the table name, the callback, the registration type and an MD5
 * string. With the no-argument constructor every field stays null until it is set.
 */
public class CMTableRegNode {

	/** 客户端 上报的表名  **/
	private String tableName = null;

	/** 应用层回调的接口 **/
	private ICMCallBack listener = null;

	/** 客户端注册的类型 **/
	private CM_REG_CALLBACK_TYPE type = null;

	private String  strMD5 = null;

	public CMTableRegNode() {

	}


	/**
	 * 构造器
	 * @param name 客户端 上报的表名
	 * @param listener 应用层回调的接口
	 * @param type 客户端注册的类型
	 * @param strMD5 MD5值
	 */
	public CMTableRegNode(String name, ICMCallBack listener, CM_REG_CALLBACK_TYPE type,String strMD5) {
		// Arguments are stored as given, with no null checks.
		this.tableName = name;
		this.listener = listener;
		this.type = type;
		this.strMD5 = strMD5;
	}

	/**
	 * 获取 客户端 上报的表名
	 * @return 客户端 上报的表名
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 设置  客户端 上报的表名
	 * @param tableName 客户端 上报的表名
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 获取 应用层回调的接口
	 * @return 应用层回调的接口
	 */
	public ICMCallBack getListener() {
		return listener;
	}

	/**
	 * 设置 应用层回调的接口
	 * @param listener 应用层回调的接口
	 */
	public void setListener(ICMCallBack listener) {
		this.listener = listener;
	}


	/**
	 * 获取 客户端注册的类型
	 * @return 客户端注册的类型
	 */
	public CM_REG_CALLBACK_TYPE getType() {
		return type;
	}

	/**
	 * 设置 客户端注册的类型
	 * @param type 客户端注册的类型
	 */
	public void setType(CM_REG_CALLBACK_TYPE type) {
		this.type = type;
	}

	public String getStrMD5() {
		return strMD5;
	}

	public void setStrMD5(String strMD5) {
		this.strMD5 = strMD5;
	}

	@Override
	public String toString() {
		// strMD5 is not part of this text, so two nodes that differ only in MD5 print the same.
		return "CMTableRegNode [tableName=" + tableName + ", listener="
				+ listener + ", type=" + type + "]";
	}


}
