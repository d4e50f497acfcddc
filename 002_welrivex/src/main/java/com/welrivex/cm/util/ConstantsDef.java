/*
 * Holds shared constants: the status codes that the lock methods return, configuration file and
 * separator names, configuration key names, and the appid sentinel that FileLockImpl checks
 * against.
 */
package com.welrivex.cm.util;

/**
 * 常量定义类
 */
public final class ConstantsDef {
	/**
	 * 操作成功
	 */
	public static final int SUCCESS = 0;

	/**
	 * 操作失败
	 */
	public static final int FAILURE = 1;

	/**
	 * 常量定义文件名称
	 */
	public static final String PROP_NAME = "/configure.properties";

	/**
	 * 配置项分隔符
	 */
	public static final String CFG_SEPARATOR = "=";


	/**
	 * 接口文件名称，默认为空
	 */
	public static final String INTERFACEFILENAME = "";

	public static final String SVN_SERVER = "svnServer";
	public static final String SVN_USERNAME = "svnUserName";
	public static final String SVN_PASSWORD = "svnPassword";
	/** 
	 * 初始化appid的默认值 
	 */
	public static final int INVALID_APPID = -1;

	/**
	 * CONSTRUCT
	 */
	private ConstantsDef() {

	}
}
