/*
 * Takes and releases an operating-system lock on fmtdata/cmLockformatfile.lck under the
 * application's work directory, and creates that file with its permissions first if it is absent.
 * addReadLock opens the file for reading and asks for a shared lock over the whole range;
 * addWriteLock opens it in append mode and asks for an exclusive lock. A static counter records
 * outstanding grants, and releaseLock lowers it. The lock is released and the stream and channel
 * are closed only when the counter reaches zero. Each public method first rebuilds the file path
 * from the local appid.
 */
package com.welrivex.cm.util;

import com.welrivex.extern.process.iface.ProcessUtil;
import com.welrivex.process.ProcessInfoMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.apache.log4j.Logger;

/**
 * 文件锁 FileLock.tryLock 可能会成功返回，也可能因锁已被其他程序持有而返回 null.
 * 
 */
public class FileLockImpl {
	/**
	 * log 输出
	 */
	public static final Logger logger = Logger.getLogger(FileLockImpl.class);

	/** 文件锁的个数 **/
	private static int iLockNum = 0;

	/** FileLock */
	private FileLock fileLock = null;

	/** file */
	private File file = null;

	/**
	 * Stays open while a read lock is held, because closing the stream closes its channel and the
	 * lock with it; release closes it.
	 */
	private FileInputStream fis = null;

	/**
	 * Stays open while a write lock is held, for the same reason as fis.
	 */
	private FileOutputStream fos = null;

	/**
	 * The channel of whichever stream took the current lock; release closes it after the lock.
	 */
	private FileChannel fileChannel = null;

	/**
	 * 加读锁 加锁文件 path 加锁的起始位置 （总为0） length 加锁的长度 （总为Long.MAX_VALUE）
	 * shared 是读锁（ true，多个进程可以访问该文件） 锁
	 * 
	 * @return
	 */
	public boolean addReadLock() {
		// This also sets file, which the checks and lock calls below use.
		if (!isFileExists()) {
			logger.error("[amucm] : addReadLock() create cmLockformatfile.lck error!");
			return false;
		}
		if (!file.isFile()) {
			logger.error("[amucm] : addReadLock() cmLockformatfile.lck not found!");
			return false;
		}
		// A valid exclusive lock already held by this object blocks a read lock. A shared or no
		// longer valid lock goes to the counting branch below.
		if (null != fileLock) {
			if (!this.getLockState()) {
				logger.error("[amucm] :\u3000this file state is writerLock, addReadLock error");
				return false;
			}
		}

		if (null == fileLock) {
			try {
				fis = new FileInputStream(file);
				fileChannel = fis.getChannel();
				// tryLock returns null instead of blocking when another process holds a
				// conflicting lock, and shared=true lets several readers hold the lock at once.
				fileLock = fileChannel.tryLock(0, Long.MAX_VALUE, true);
				if (null != fileLock && fileLock.isShared()) {
					logger.debug("[amucm] : this file state is readLock");
					logger.debug("[amucm] : releaseLock() this readLock state is "
							+ fileLock.isValid());
					logger.info("[amucm] : addReadLock() add read lock ok!");
					iLockNum++;
					return true;
				} else {
					// fileLock may be null here, which lets a later call try again.
					logger.error("[amucm] : fileLock is " + fileLock
							+ " addReadLock() can not add read lock !");
					ExecHelper.closeObj(fis);
					return false;
				}

			} catch (FileNotFoundException e) {
				logger.error("[amucm] : addReadLock() can not add read lock! "
						+ ExceptionUtil.getExceptionInfo(e));
				return false;
			} catch (IOException e) {
				logger.error("[amucm] : addReadLock() can not add read lock! "
						+ ExceptionUtil.getExceptionInfo(e));
				ExecHelper.closeObj(fis);
				return false;
			}
		} else {
			// A repeat request on the same object reuses the held lock and only raises the count.
			// For example, two addReadLock calls leave iLockNum at 2, so two releaseLock calls are
			// needed.
			iLockNum++;
			return true;
		}

	}

	// 确保锁文件存在，不存在则创建并设置权限和属主；获取不到appid或创建失败时返回false
	private boolean isFileExists() {
		// An appid at or below -1 counts as unavailable, and then both lock methods return false.
		int iAppId = ProcessUtil.getProcessMgrInterface().getLocalAppID();
		if (ConstantsDef.INVALID_APPID >= iAppId) {
			logger.error("[amucm] : Cannot get appid, iAppId=" + iAppId);
			return false;
		}

		// file 有可能是 该目录所在的路径+/+该文件路径下面的相关文件名称
		StringBuilder filePathBuilder = new StringBuilder(ProcessInfoMgr
				.getInstance().getAppWokrDir(iAppId));
		filePathBuilder.append(File.separator).append("fmtdata").append(
				File.separator).append("cmLockformatfile.lck");
		logger.info("[amucm] : file path = " + filePathBuilder.toString());
		file = new File(filePathBuilder.toString());
		try {
			if (file.exists()) {
				return true;
			}
			// createNewFile returns false if the file appeared in the meantime; the chmod and
			// chown below run in either case.
			if (file.createNewFile()) {
				logger.error("[amucm] : isFileExists() createNewFile to : "
						+ file.getAbsolutePath());
			}

			// These run as child processes through ExecHelper. Their exit codes are only logged,
			// so a failed chmod or chown does not stop the lock from being used.
			ExecHelper chmodHelper = new ExecHelper("chmod 660 " + filePathBuilder.toString());
			ExecHelper chownHelper = new ExecHelper("chown appserver:appserver "
					+ filePathBuilder.toString());
			logger
					.error("[amucm] : isFileExists() chmod 660 and appserver(cmLockformatfile.lck),eh.getResultCode():"
							+ chmodHelper.getResultCode() + "," + chownHelper.getResultCode());
			return true;
		} catch (IOException e) {
			logger.error("[amucm] :\u3000isFileExists() createNewFile error "
					+ file.getAbsolutePath()
					+ ExceptionUtil.getExceptionInfo(e));
			return false;
		} catch (InterruptedException e) {
			logger.error("CInterruptedException "
					+ ExceptionUtil.getExceptionInfo(e));
			return true;
		}
	}

	/**
	 * 加写锁
	 * 
	 * @return
	 */
	public boolean addWriteLock() {
		boolean tag = false;
		if (!this.isFileExists()) {
			return tag;
		}
		if (!file.isFile()) {
			logger.error("[amucm] : addWriteLock() cmLockformatfile.lck not found!");
			return tag;
		}
		// Together with the next check, any non-null fileLock (shared, exclusive or no longer
		// valid) makes this method fail. Only after release sets fileLock to null can a write lock
		// be taken.
		if (null != fileLock) {
			if (!this.getLockState()) {
				logger.error("[amucm] :\u3000this file state is readLock, addWriterLock error");
				return tag;
			}
		}
		if (null != fileLock) {
			if (this.getLockState()) {
				logger.error("[amucm] :\u3000this file state is writerLock, addWriterLock error");
				return tag;
			}
		}

		tag = writerLock(tag);

		return tag;
	}

	// 添加写锁
	private boolean writerLock(boolean tag) {

		try {
			// 以追加模式打开，避免清空文件内容
			fos = new FileOutputStream(file, true);

			fileChannel = fos.getChannel();
			// tryLock with no arguments asks for an exclusive lock over the whole file and returns
			// null, without waiting, if another process holds any lock on it.
			fileLock = fileChannel.tryLock(); // 尝试获得锁
			if (null != fileLock) {
				if (this.getLockState()) {
					logger.error("[amucm] :\u3000this file state is readLock, addWriterLock error");
					return tag;
				}
			}
			if (null != fileLock && !fileLock.isShared()) {
				logger.debug("[amucm] : this file state is writerLock");
				logger
						.debug("[amucm] : releaseLock() this writerLock states is "
								+ fileLock.isValid());
				logger.info("[amucm] : addWriteLock(): add write Lock ok!");
				iLockNum++;
				tag = true;

			} else {
				logger.error("[amucm] : addWriteLock() can not add write Lock!");
				ExecHelper.closeObj(fos);
			}

		} catch (OverlappingFileLockException e) {
			logger.error("[amucm] : addWriteLock() can not add write Lock! "
					+ ExceptionUtil.getExceptionInfo(e));
			ExecHelper.closeObj(fos);
			return tag;
		} catch (FileNotFoundException e) {
			logger.error("[amucm] : addWriteLock() can not add write Lock! "
					+ ExceptionUtil.getExceptionInfo(e));
			return tag;
		} catch (IOException e) {
			logger.error("[amucm] : addWriteLock() can not add write Lock! "
					+ ExceptionUtil.getExceptionInfo(e));
			ExecHelper.closeObj(fos);
			return tag;
		}
		return tag;
	}

	/**
	 * 解锁
	 * 
	 * @return tag
	 */
	public boolean releaseLock() {
		boolean tag = false;
		// Called only to set file again; its result is ignored.
		this.isFileExists();
		// Each successful lock call added one to the count, so each release takes one off, and the
		// count never goes below zero.
		if (0 != iLockNum) {
			iLockNum--;
			if (null != fileLock) {
				logger.info("[amucm] : releaseLock() this file states is "
						+ fileLock.isValid());
			} else {
				logger
						.info("[amucm] : releaseLock() this file states is unknown");
			}
			logger
					.debug("[amucm] : releaseLock() this file has been released, iLockNum = "
							+ iLockNum);
			tag = true;
		}
		// The count is static and shared by every instance, while fileLock belongs to this one.
		// The real release happens only at zero: after two addReadLock calls, the first
		// releaseLock returns true but keeps the lock, and the second releases it.
		if (null != fileLock) {
			if (0 == iLockNum) {// 锁计数归零后才真正释放这个锁
				tag = release(tag);
			}
		}
		return tag;
	}

	/**
	 * 释放这个锁
	 * 
	 * @param tag
	 * @return
	 */
	private boolean release(boolean tag) {
		try {
			// A lock that is no longer valid is not released again, and tag keeps the value that
			// releaseLock passed in.
			if (fileLock.isValid()) {
				fileLock.release();
				tag = true;
				logger.debug("[amucm] : releaseLock() this file states is "
						+ fileLock.isValid());
				logger.info("[amucm] : releaseLock()  file has been released!");
			} else {
				logger
						.debug("[amucm] : releaseLock() this file is not locked!");
			}

		} catch (ClosedChannelException e1) {
			logger.error("[amucm] : releaseLock() error "
					+ ExceptionUtil.getExceptionInfo(e1));
		} catch (IOException e) {
			logger.error("[amucm] : releaseLock() error "
					+ ExceptionUtil.getExceptionInfo(e));
		} finally {
			// The streams and channel are closed whether or not the release succeeded, and setting
			// fileLock to null lets the next lock call open a fresh one.
			try {
				if (null != fis) {
					fis.close();
				}
				if (null != fos) {
					fos.close();
				}
				if (null != fileChannel) {
					fileChannel.close();
				}
				fileLock = null;
			} catch (IOException e) {
				logger.error("[amucm] : IO close error: "
						+ ExceptionUtil.getExceptionInfo(e));
			}
		}
		return tag;
	}

	// 返回true表示读锁或未加锁，false表示写锁
	private boolean getLockState() {

		// 判断该锁是否仍然有效
		if (fileLock.isValid()) {

			// Callers must check fileLock for null first, because this method uses it directly; a
			// lock that is no longer valid counts as unlocked.
			if (fileLock.isShared()) {// 这个是读锁
				logger.debug("[amucm] : this fileLock is readLock");
				return true;
			} else {
				logger.debug("[amucm] : this fileLock is writerLock");
				return false;
			}
		} else {
			logger.debug("[amucm] : this fileLock not hava lock");
			return true;
		}
	}

}
