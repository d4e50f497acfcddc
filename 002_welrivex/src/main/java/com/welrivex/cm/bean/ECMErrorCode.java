/*
 * Holds the integer result codes written into a reply header's result field: zero for success, and
 * CM errors inside the 3000 to 4999 range marked by the BEGIN and BUTT bounds.
 */
package com.welrivex.cm.bean;

/**
 * <p>Description: CM错误代码定义</p>
 */
public final class ECMErrorCode{

	/** 成功 **/
	public static final int ECM_SUCCESS							=	0;
	/** 错误号开始 **/
	public static final int ECM_ERROR_CODE_BEGIN				=	3000;

	// 内部错误
	public static final int ECM_ERROR_INTERNAL					=	3000;
	// 解析xml消息错误
	public static final int ECM_ERROR_FORMAT_XML_MSG			=	3001;
	// xml消息中无模块号
	public static final int ECM_ERROR_NO_MODULE_ID				=	3002;
	// xml消息中无表名
	public static final int ECM_ERROR_NO_TABLE_NAME				=	3003;
	// 下载文件失败 
	public static final int ECM_ERROR_DOWNLOAD_FAIL				=	3010;
	// 发送消息失败 
	public static final int ECM_ERROR_SEND_MSG_FAIL				=	3011;
	
	/** 结束 */
	public static final int  ECM_ERROR_CODE_BUTT					=	4999;
	
	/**
	 * Private, so only the constants are used.
	 */
	private ECMErrorCode(){

	}
}
