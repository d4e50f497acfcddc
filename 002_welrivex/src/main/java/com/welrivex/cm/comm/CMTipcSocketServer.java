/*
 * Runs the receive loop for one TIPC server socket: each received buffer of up to 65 KB is checked
 * for a closing CM tag, parsed by CMParseMessage into a shared static header bean, passed as XML
 * to CMTblRegNodeManager, and answered with a 44-byte header carrying the result code. The
 * constructor must succeed first, since it opens the static socket that run and sendMessage use;
 * creating another instance replaces that socket and bean.
 */
package com.welrivex.cm.comm;

import com.welrivex.cm.handle.CMTblRegNodeManager;
import com.welrivex.cm.util.ExceptionUtil;
import com.welrivex.code.jtipc.TipcRetInfo;
import com.welrivex.code.jtipc.TipcSocketServer;
import com.welrivex.extern.process.iface.ProcessUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.log4j.Logger;

/**
 * 类功能：TipcSocket接收数据线程类
 */
public class CMTipcSocketServer implements Runnable{

	/** 表示每次读取数据的大小, 65K*/
	private static final int ARRAY_MAX_SIZE = 65 * 1024;
	/** appid 开始时的值 **/
	private static final int TYPE_BASE = 65536;
	
	/** CM日志对象 **/
	private static final Logger logger = Logger.getLogger(CMTipcSocketServer.class);
	/** TipcSocket对应的Bean **/
	private static CMTipcSocketMessageHeadBean headBean = null;
	
	/** appId 客户 应用 id **/
	private static int iType = TYPE_BASE;
	
	/**  Socket服务对象 */	
	private static TipcSocketServer ssocket = null;
	
	/**  接收的消息 */
	private StringBuilder strMessage = new StringBuilder();
	
	/**
	 * 构造器
	 */
	public CMTipcSocketServer()	throws Exception{
		CMTipcSocketServer.init();
	}

	/**
	 * 注册Socket服务
	 * @throws Exception 捕捉注册异常
	 */
	private static void init()throws Exception{
		// The registered type is 65536 plus the local app id, e.g. app id 5 gives 65541; replies
		// are sent with the same value.
		iType = TYPE_BASE + ProcessUtil.getProcessMgrInterface().getLocalAppID();
		final int modulId = ProcessUtil.getProcessMgrInterface().getLocalModuleNo();
		// A module number of -1 stops setup before any socket is created.
		if(modulId == -1){
			logger.error("[amucm] : this appid is " + iType +", this moudleid is " + modulId);
			throw new Exception("create.socket.error");
		}
		headBean = new CMTipcSocketMessageHeadBean();
		try{
			ssocket = new TipcSocketServer(iType ,modulId ,0);
			logger.error("[amucm] : socket server create success, create TipcSocketServer("+ iType +","+ modulId + "," + 0 +")");
		}catch(IOException e){
			logger.error("[amucm] : socket init error: " + ExceptionUtil.getExceptionInfo(e));
			throw new Exception("create.socket.error");
		}
	}
	
	/**
	 * 线程运行函数
	 */
	@Override
	public void run() {
		logger.info("[amucm] : CMTipc thread run start...");
		strMessage = new StringBuilder();
		TipcRetInfo retInfo = null;
		while(true){
			try {
				// A fresh buffer on each pass; its whole length, including unused trailing zero
				// bytes, is appended and parsed, since the size in retInfo is only logged.
				final byte[] message = new byte[ARRAY_MAX_SIZE];
				final ByteBuffer btBuffer = ByteBuffer.wrap(message);
				retInfo = ssocket.nativeRecvFrom(message, message.length);
				if(retInfo != null){
					logger.error("[amucm] : read tipc msg size is " + retInfo.getMsgSize());
				}else{
					// Processing goes on even when retInfo is null.
					logger.error("[amucm] : error, retInfo is null");
				}
				
				btBuffer.put(message);
				logger.debug("[amucm] : this btBuffer is " + btBuffer.toString());
				strMessage.append(new String(btBuffer.array()));
				logger.info("[amucm] : this strMessage size is " + strMessage.length() + "msg is " + strMessage.toString());
				// Only a closing tag is checked here; strMessage is cleared at the end of every
				// pass, so a message split across two receives is never joined.
				if(strMessage.toString().lastIndexOf("</cmnotifychangmsg>") == -1 && 
						strMessage.toString().lastIndexOf("</cmsyncfilemsge>") == -1){
					logger.error("[amucm] : error msg or read msg length 0 bytes");
				}else{
					logger.debug("[amucm] : recv msg from pmax, msg = " + strMessage.toString());
					// Parsing uses the raw byte array, not strMessage.
					if(CMParseMessage.parseMessage(btBuffer.array(), headBean)){
						headBean.setUlResult(CMTblRegNodeManager.getInstance().handleMessage(headBean.getStrXML()));
						// The reply goes back to the CPU id that parseMessage read from offset 12.
						final int iSenderCpuId = headBean.getUlSenderCpuId();
						final byte[] msg = CMParseMessage.getMessageHead(headBean);
						if(msg.length > 0){
							sendMessage(iSenderCpuId, msg);
						}else{
							logger.error("[amucm] : Tipc return PMAX massage is error, this byte[] size is 0");
						}						
					}else{
						logger.error("[amucm] : this message parse error");
					}
				}
				strMessage.setLength(0);
				retInfo = null;
			}catch(IOException e){
				// Any IOException ends the loop and with it the thread.
				logger.error("[amucm] : TIPC Socket error: " + ExceptionUtil.getExceptionInfo(e));
				break;
			}
		}
		logger.info("[amucm] : CMTipc thread run end...");
	}

	/**
	 * 向mgr发送消息
	 * @param iCpuId mgr所在Cpu
	 * @param msg 发送消息
	 */
	private void sendMessage(final int iCpuId,final byte[] msg){
		if(null == msg || msg.length <= 0){
			logger.error("[amucm] send error:send message is error");
		}else{
			try {
				ssocket.sendto(msg, msg.length, iType, iCpuId);
				logger.info("[amucm] send success to " + iCpuId);
			} catch (IOException e) {
				logger.error("[amucm] send error: " + ExceptionUtil.getExceptionInfo(e));
			}
		}
		return;
	}
	/**
	 * 返回发送消息头对象
	 * @return CMTipcSocketMessageHeadBean 
	 */
	public static CMTipcSocketMessageHeadBean getHeadBean() {
		return headBean;
	}
	
}
