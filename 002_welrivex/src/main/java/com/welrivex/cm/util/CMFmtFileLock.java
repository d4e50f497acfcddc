/*
 * Wraps one shared FileLockImpl in a lazily created singleton, so every caller in this process
 * locks the format-data lock file through the same object. getInstance must run first, because it
 * is the only way to get an instance and it also creates the static FileLockImpl that the other
 * methods use. The three lock methods each pass the call to FileLockImpl and turn its boolean into
 * ConstantsDef.SUCCESS or ConstantsDef.FAILURE, logging the result. A lock taken here stays held
 * until unlockXMLFile brings FileLockImpl's grant count back to zero.
 */
package com.welrivex.cm.util;

import org.apache.log4j.Logger;

/**
 * CM formatdata目录下的数据文件操作锁，
 * 使用单例模式，进行数据文件读写操作时，加锁，防止其他应用的进程进行读写，从而导致数据混乱
 * 释放锁有两种，一种是每次读写操作之后及时释放，较灵活，适应于多线程下对同一个文件操作，
 * 缺点是代码量相对比较大，
 * 另一种是读写操作完成之后，最后有CM主进程统一释放，但这种适应于多进程操作同一个文件，
 * 缺点是效率低，这种方式容易导致主进程性能下降.
 * 
 *
 */
public final class CMFmtFileLock {

	private static final Logger logger = Logger
			.getLogger(CMFmtFileLock.class);

	/**
	 * Created once by getInstance and then returned to every caller.
	 */
	private static CMFmtFileLock cmFmtFileLock = null;

	/**
	 * Static, so all callers share one lock state: one FileLock and one grant count.
	 */
	private static FileLockImpl lockUtil = null;

	private CMFmtFileLock() {
	}

	/**
	 *  创建一个单列的lockUtil对象，避免CM多线程操作文件时使用多个对象，造成对文件锁的操作失败
	 * @return  
	 */
	public static synchronized CMFmtFileLock getInstance() {
		logger.debug("[amucm] : CMFmtFileLock.getInstance init");
		// getInstance is synchronized, so two threads arriving here at the same time cannot each
		// create their own wrapper or FileLockImpl.
		if (null == cmFmtFileLock) {
			cmFmtFileLock = new CMFmtFileLock();
		}
		if (null == lockUtil) {
			lockUtil = new FileLockImpl();
		}
		logger.debug("[amucm] : CMFmtFileLock create CMFmtFileLock and FileLockImpl success");
		return cmFmtFileLock;
	}

	/**
	 * 读取formatfile.xml的方法，共享锁（多个进程可以同时读取文件形formatfile.xml）
	 * @return
	 */
	public int readXMLLockFile() {
		logger.debug("[amucm] : readXMLLockFile  init");
		// A false result here covers several cases: no appid, a lock file that cannot be created,
		// an exclusive lock already held, or a lock held elsewhere.
		boolean addReadLock = lockUtil.addReadLock();
		if (addReadLock) {
			logger.debug("[amucm] : CMFmtFileLock readXMLLockFile success");
			return ConstantsDef.SUCCESS;
		} else {
			logger.error("[amucm] : CMFmtFileLock readXMLLockFile error");
			return ConstantsDef.FAILURE;
		}
	}

	/**
	 * 写formatfile.xml的方法，独占锁（只能进行单线程操作）
	 * @return
	 */
	public int writeXMLLockFile() {
		logger.debug("[amucm] : writeXMLLockFile  init");
		boolean addWriterLock = lockUtil.addWriteLock();
		if (addWriterLock) {
			logger.debug("[amucm] : writeXMLLockFile  success");
			return ConstantsDef.SUCCESS;
		} else {
			logger.error("[amucm] : writeXMLLockFile  error");
			return ConstantsDef.FAILURE;
		}
	}

	/**
	 * 释放锁，由CM主进程统一释放所有的锁
	 * @return
	 */
	public int unlockXMLFile() {
		logger.debug("[amucm] : unlockXMLFile  init");
		// Returns FAILURE when no grant is outstanding. A SUCCESS may only lower the count while
		// the lock stays held.
		boolean releaseLock = lockUtil.releaseLock();
		if (releaseLock) {
			logger.debug("[amucm] : unlockXMLFile  success");
			return ConstantsDef.SUCCESS;
		} else {
			logger.error("[amucm] : unlockXMLFile  error");
			return ConstantsDef.FAILURE;
		}

	}
}
