package com.welrivex.extern.cm;

/**
 * 
 *Description   : 配置服务初始化 接口
 */
public interface ICMInitializer {

	/**
	 * 
	 *Description  : 初始化配置中心
	 * @return      boolean
	 */
	boolean initConfService();
	
}
