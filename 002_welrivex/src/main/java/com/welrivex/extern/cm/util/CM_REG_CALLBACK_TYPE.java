package com.welrivex.extern.cm.util;

/**
 * 
 *Description   : 回调类型 枚举类
 */
public enum CM_REG_CALLBACK_TYPE {
	/**
	 * Passed as the callback type to the CMRegCallBack registration methods.
	 */
	CM_CALLBACK_TABLE,
	CM_CALLBACK_RECORD; 
}
