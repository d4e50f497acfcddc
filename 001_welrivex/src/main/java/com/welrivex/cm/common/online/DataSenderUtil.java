package com.welrivex.cm.common.online;

/**
 * 上线数据发送功能:常量定义.
 * 
 */
public class DataSenderUtil {

	/**
	 * 线程池处理结果:成功.
	 */
	public static final int PREPARESENDDATA_SUCCESS = 0;

	/**
	 * 线程池处理结果:失败.
	 */
	public static final int PREPARESENDDATA_ERROR = 1;

	/**
	 * 上线处理结果:成功.
	 */
	public static final int DATASEND_SUCCESS = 0;

	/**
	 * 上线处理结果:失败.
	 */
	public static final int DATASEND_FAIL = 1;

	/**
	 * 部分MD5验证结果:成功.
	 */
	public static final int DATASEND_NOW = 10;

	/**
	 * 部分MD5验证结果:超时.
	 */
	public static final int DATASEND_TIMEOUT = 3;

	/**
	 * 部分MD5验证结果:重传.
	 */
	public static final int DATASEND_RESERVE = 2;

	/**
	 * 南向接口错误码.
	 */
	public static final int SOUTH_ERROR_CODE = 0x1;

	/**
	 * 主机错误码.
	 */
	public static final int HOST_ERROR_CODE = 0x2;

	/**
	 * FRM类型标识.
	 */
	public static final int TYPE_FLAG = 10;

	/**
	 * 格式化失败(数据添加进入FRM时发生格式化错误).
	 */
	public static final int FORMAT_FAILED = 1100;

	/**
	 * CM-系统繁忙.
	 */
	public static final int CM_SYS_BUSY = 1104;

	/**
	 * error from web server.
	 */
	public static final int CM_WEB_ERROR = 1110;

	/**
	 * CM-主机错误.
	 */
	public static final int CM_HOST_ERROR = 3100;

	/**
	 * ROOT节点.
	 */
	public static final String NODE = "basic-response";

	/**
	 * ModuleId节点.
	 */
	public static final String NODE_MODULE_LIST = "moduleid-list";

	/**
	 * STRATTRIBUTE.
	 */
	public static final String STRATTRIBUTE = "result";

	/**
	 * 响应说明.
	 */
	public static final String NODE_DESC = "result-desc";

	/**
	 * 中校数据分类的根节点
	 */
	public static final String CHECKROOTNODE = "map-list-response";
	/**
	 * 中校数据分类的根节点下的按表分类的子节点.
	 */
	public static final String CHECKPARAMNODE = "param";

	/**
	 * 中校数据分类的按表分类的根节点下的属性名静态变量
	 */
	public static final String CHECKITEMKEY = "key";
	
	/**
	 * 中校数据分类的按表分类的根节点下的属性值静态变量
	 */
	public static final String CHECKITEMVALUE = "value";

}
