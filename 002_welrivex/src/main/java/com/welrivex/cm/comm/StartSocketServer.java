/*
 * Starts the CM TIPC receive thread while a static started flag is false, after changing
 * permissions and ownership of the cmformat lock file; getInstance hands out one lazily created
 * instance.
 */
package com.welrivex.cm.comm;

import com.welrivex.cm.util.ExceptionUtil;
import com.welrivex.cm.util.ExecHelper;
import com.welrivex.extern.process.iface.ProcessUtil;
import com.welrivex.process.ProcessInfoMgr;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * 类功能：TipcSocket监听器，用操作TipcSocket注册和chown lock文件
 */
public final class StartSocketServer {

	/** 单例模式socket */
	private static StartSocketServer startSocket = null;
	/** log 对象 **/
	private static final Logger logger = Logger.getLogger(StartSocketServer.class);
	/** 是否成功启动TipcSocket的标志位 **/
	private static boolean startResult = false;
	
	/**
	 * 私有构造方法
	 */
	private StartSocketServer() {
		
	}

	/**
	 * 获取StartSocketServer实例对象
	 * @return StartSocketServer对象
	 */
	public static synchronized StartSocketServer getInstance() {
		if (null == startSocket) {
			startSocket = new StartSocketServer();
		}
		return startSocket;
	}

	/**
	 * 修改cmformat锁文件用户和组信息
	 */
	public void chownLockFile(){
		final int iAppId = ProcessUtil.getProcessMgrInterface().getLocalAppID();
		// Any negative app id skips the change.
		if(-1 >= iAppId) {
			logger.error("[amucm] : Cannot get appid, iAppId=" + iAppId);
			return;
		}
		final StringBuilder lockPath = new StringBuilder(ProcessInfoMgr.getInstance().getAppWokrDir(iAppId));
		// The path is the app work dir followed by fmtdata and cmLockformatfile.lck.
		lockPath.append(File.separator).append("fmtdata").append(File.separator).append("cmLockformatfile.lck");
		logger.info("[amucm] : lock file path = " + lockPath.toString());
		final File file = new File(lockPath.toString());
		if(file.exists()){
			ExecHelper eh = null;
			try{
				// chmod 660 comes first, then chown to appserver:appserver; eh is replaced, so the
				// logged result code belongs to the chown only.
				eh = new ExecHelper("chmod 660 " + lockPath.toString());
				eh = new ExecHelper("chown appserver:appserver " + lockPath.toString());
				logger.info("[amucm] : isFileExists() chown appserver(cmLockformatfile.lck),eh.getResultCode():" + eh.getResultCode());
			}catch(IOException e){
				logger.error("[amucm] :　isFileExists() createNewFile error " + file.getAbsolutePath() + ExceptionUtil.getExceptionInfo(e));
			}catch(InterruptedException e){
				logger.error("[amucm] :　CInterruptedException " + ExceptionUtil.getExceptionInfo(e));
			}
		}else{
			logger.info("[amucm] :　cmLockformatfile.lck not exist, no need chown appserver:appserver " + lockPath.toString());
		}
	}
	
	/**
	 * 初始化Socket服务
	 * @return 是否初始化成功
	 */
	public boolean initSocketServer(){
		// The lock-file step runs on every call, even when the thread is already running.
		chownLockFile();
		if(!startResult){
			try{
				// The CMTipcSocketServer constructor opens the socket; if it throws, startResult
				// stays false and a later call tries again.
				final Thread tipcThread = new Thread(new CMTipcSocketServer());
				tipcThread.setName("CMTipc");
				logger.error("[amucm] : Thread start name is CMTipc");
				tipcThread.start();
				startResult = true;
			}catch(Exception e){
				logger.error("[amucm] initSocketServer: register tipc server failed");
				return false;
			}
		}
		// True both after a fresh start and when the thread was started earlier.
		return true;
	}
}
