package com.welrivex.extern.cm.util;

import com.welrivex.cm.util.CMFmtFileLock;

/**
 * 
 *Description   : XML 配置文件 锁定辅助类
 */
public class CMXMLFileLockUtil {
	
	/**
	 * Static, so every CMXMLFileLockUtil instance forwards to the same CMFmtFileLock and passes
	 * its return codes through unchanged.
	 */
	final static CMFmtFileLock FILE_LOCK = CMFmtFileLock.getInstance();
	
	/**
	 * 
	 *Description  : 初始化锁定文件
	 * @return      int 
	 */
	public int readXMLLockFile(){
		return FILE_LOCK.readXMLLockFile();
	}
	
	/**
	 * 
	 *Description  : 写锁定文件
	 * @return      int   1 失败  0成功
	 */
	public int writeXMLLockFile(){
		return FILE_LOCK.writeXMLLockFile();
	}
	
	/**
	 * 
	 *Description  : 解除 与XML相关的文件锁定
	 * @return      int 1 解锁失败  0成功
	 */
	public int unlockXMLFile(){
		return FILE_LOCK.unlockXMLFile();
	}
}
