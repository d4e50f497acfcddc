package com.welrivex.extern.cm.iface;

/**
 * 
 *Description   : 配置中心提供的回调接口
 */
public interface ICMCallBack {
	/**
	 * 
	 *Description  : 配置中心提供的回调处理方法
	 * @param       strParamName
	 * @return      int
	 */
	int cmCallBackHandler(String strParamName);
}
