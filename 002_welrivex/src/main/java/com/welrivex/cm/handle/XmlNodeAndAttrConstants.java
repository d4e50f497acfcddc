/*
 * Names of the XML elements and attributes used in configuration messages, plus the message-type
 * codes. execute sets a code from the root element name, and DealThread branches on that code to
 * choose between the table callbacks and the big-file callback.
 */
package com.welrivex.cm.handle;

/**
 * xml消息节点和属性
 * 
 */
public final class XmlNodeAndAttrConstants {

	// 私有构造函数
	private XmlNodeAndAttrConstants() {
	}

	/**
	 * A root with this name selects CM_CALL_BACK_MSG in execute.
	 */
	public static final String ROOT_NODE = "cmnotifychangmsg";
	
	// 大文件节点名称
	public static final String ROOT_NODE_FOR_BIG_FILE = "cmsyncfilemsge";
	
	public static final String FIRST_NODE_ROWDATA = "rowdata"; 

	public static final String FIRST_NODE_ROWDATA_ATTR_SIZE = "size";

	public static final String SECOND_NODE_ROW = "row";

	public static final String SECOND_NODE_ROW_ATTR_ID = "id";

	public static final String THIRD_NODE_TABLENAME = "tablename";

	public static final String THIRD_NODE_MODULEID = "moduleid";

	public static final String THIRD_NODE_MOUDLETYPEID = "moudletypeid";
	
	public static final String THIRD_NODE_SOFTWARETYPEID = "softwaretypeid";

	public static final String THIRD_NODE_APPID = "appid";
	
	/**
	 * These codes are only compared with each other, never read from the message.
	 */
	public static final int CM_CALL_BACK_MSG = 0;
	
	public static final int BIG_FILE_CALL_BACK_MSG = 2;
}
