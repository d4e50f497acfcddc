/*
 * Converts between raw TIPC frames and CMTipcSocketMessageHeadBean. parseMessage checks that an
 * incoming byte array holds a cmnotifychangmsg or cmsyncfilemsge XML block, reads the binary
 * header after the first 12 bytes into the bean, and cuts out the XML text. getMessageHead does
 * the reverse for the reply: once isMessageBeanValid finds every numeric field set, it writes a
 * fixed 44-byte header in native byte order, otherwise it returns an empty array so the caller
 * skips sending.
 */
package com.welrivex.cm.comm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.log4j.Logger;

/**
 * 类功能：伪报文解析与生成类
 */
public final class CMParseMessage {

	/** 日志类 **/
	private static final Logger logger = Logger.getLogger(CMParseMessage.class);

	/** 包所占的字节数 **/
	private static final int TIPC_HEAD = 12; 
	
	/** 需要发消息的包头大小 **/
	private static final int SEND_MESSAGE_SIZE = 44;
	
	/** </cmnotifychangmsg> 的长度 **/
	private static final int END_TAG_SIZE = 19;
	/**
	 * 私有构造器
	 */
	private CMParseMessage() {

	}

	/**
	 * 解析伪报文
	 * @param btMessage 伪报文数组
	 * @param headBean 消息头信息
	 * @return 是否成功
	 */
	public static boolean parseMessage (byte[] btMessage, CMTipcSocketMessageHeadBean headBean){
		if(null == btMessage){
			logger.error("[amucm] : this byte[] is null");
			return false;
		}
		
		if(btMessage.length <= 0){
			logger.error("[amucm] : this btMessageSize is error , btMessageSize = " + btMessage.length);
			return false;
		}
		
		// Decoded with the platform default charset; a frame passes these checks when any opening
		// tag and any closing tag of either kind appear, not necessarily a matching pair.
		final String messageString = new String(btMessage);
		
		if(messageString.indexOf("<cmnotifychangmsg>") == -1 && messageString.indexOf("<cmsyncfilemsge>") == -1){
			logger.error("[amucm] : this btMessage is error, not find <cmnotifychangmsg> and  <cmsyncfilemsge> ");
			return false;
		}
		
		if(messageString.indexOf("</cmnotifychangmsg>") == -1 && messageString.indexOf("</cmsyncfilemsge>") == -1){
			logger.error("[amucm] : this btMessage is error, not find </cmnotifychangmsg> and </cmsyncfilemsge>");
			return false;
		}
		
		if(null == headBean){
			logger.error("[amucm] : this CMTipcSocketMessageHeadBean is null");
			return false;
		}
		
		try{	
			final ByteBuffer btBuffer = ByteBuffer.allocate(btMessage.length);
			btBuffer.put(btMessage);
			btBuffer.order(ByteOrder.nativeOrder());
			// Bytes 0 to 11 are skipped; sender CPU, sender PID, receiver CPU, receiver PID and
			// length come from offsets 12, 16, 20, 24 and 28, and the request id from the 8 bytes
			// at 32.
			btBuffer.position(TIPC_HEAD);
			headBean.setUlSenderCpuId(btBuffer.getInt());
			headBean.setUlSenderPid(btBuffer.getInt());
			headBean.setUlReceiverCpuId(btBuffer.getInt());
			headBean.setUlReceiverPid(btBuffer.getInt());
			headBean.setUlLength(btBuffer.getInt());
			headBean.setUlRequestid(btBuffer.getLong());
			
			final String strTemp = new String(btBuffer.array());
			
			if(-1 != strTemp.indexOf("<cmnotifychangmsg>")){
				// Also rejects an opening tag with no closing tag of its own: indexOf then gives
				// -1, which is below any found opening index.
				if(strTemp.indexOf("<cmnotifychangmsg>") > strTemp.indexOf("</cmnotifychangmsg>")){
					logger.error("[amucm] : this btMessage size is error");
					return false;
				}else{
					// END_TAG_SIZE of 19 is the length of </cmnotifychangmsg>, so the substring
					// ends just after that tag.
					headBean.setStrXML((strTemp.substring(
							strTemp.indexOf("<cmnotifychangmsg>"), strTemp.indexOf("</cmnotifychangmsg>") + END_TAG_SIZE)).trim());
				}
			}
			
			// If both kinds of block appear, this extraction overwrites the XML taken above.
			if(-1 != strTemp.indexOf("<cmsyncfilemsge>")){
				if(strTemp.indexOf("<cmsyncfilemsge>") > strTemp.indexOf("</cmsyncfilemsge>")){
					logger.error("[amucm] : this btMessage size is error");
					return false;
				}else{
					// </cmsyncfilemsge> is 17 characters, hence END_TAG_SIZE - 2.
					headBean.setStrXML((strTemp.substring(
							strTemp.indexOf("<cmsyncfilemsge>"), strTemp.indexOf("</cmsyncfilemsge>") + END_TAG_SIZE - 2)).trim());
				}
			}
			
			logger.info("[amucm] : headBean msg = " + headBean.toString());
			btBuffer.clear();
		}catch(ArrayIndexOutOfBoundsException e){
			logger.error("[amucm] : this btMessage size is error", e);
			return false;
		}
		
		return true;
	}
	
	/**
	 * 生成伪报文
	 * @param headBean 包头信息
	 * @return 返回发送至Tipc的数据
	 */
	public static byte[] getMessageHead (CMTipcSocketMessageHeadBean headBean){
		// 44 bytes = three zero ints (12) + five header ints (20) + the long request id (8) + the
		// result int (4).
		final ByteBuffer btBuffer = ByteBuffer.allocate(SEND_MESSAGE_SIZE);
		
		if(isMessageBeanValid(headBean, btBuffer)){
			btBuffer.order(ByteOrder.nativeOrder());
			btBuffer.putInt(0);
			btBuffer.putInt(0);
			btBuffer.putInt(0);
			// The incoming receiver fields go first, at offsets 12 and 16 where parseMessage reads
			// the sender, so the reply swaps the two endpoints.
			btBuffer.putInt(headBean.getUlReceiverCpuId());
			btBuffer.putInt(headBean.getUlReceiverPid());
			btBuffer.putInt(headBean.getUlSenderCpuId());
			btBuffer.putInt(headBean.getUlSenderPid());
			btBuffer.putInt(headBean.getUlLength());
			btBuffer.putLong(headBean.getUlRequestid());
			btBuffer.putInt(headBean.getUlResult());
			logger.error("[amucm] : this is send to  " + headBean.getUlReceiverCpuId() +
										"," + headBean.getUlReceiverPid() +
										"," + headBean.getUlSenderCpuId() +
										"," + headBean.getUlSenderPid() + 
										"," + headBean.getUlLength() + 
										"," + headBean.getUlRequestid() +
										"," + headBean.getUlResult());
			return btBuffer.array();
		}		
		return ByteBuffer.allocate(0).array();
	}
	
	/**
	 * 判断包头及包内元素是否为合法元素
	 * @param headBean 包头信息
	 * @param btBuffer 伪报文数组
	 * @return 所有元素均不为空时返回true
	 */
	private static boolean isMessageBeanValid(CMTipcSocketMessageHeadBean headBean, ByteBuffer btBuffer){
		// Both groups are checked even after the first fails, so each missing group is logged; all
		// seven numeric fields must be non-null, while strXML is not checked.
		boolean isTrue = true;
		if(null == headBean.getUlRequestid() || null == headBean.getUlResult()){
			logger.error("[amucm] : CMTipcSocketMessageHeadBean is null");
			isTrue = false;
		}
		
		if(null == headBean.getUlReceiverCpuId() ||	null == headBean.getUlReceiverPid() || 
				null == headBean.getUlSenderCpuId() || null == headBean.getUlSenderPid() ||
				null == headBean.getUlLength()){
			logger.error("[amucm] : CMTipcSocketMessageHeadBean is null");
			isTrue = false;
		}		
		return isTrue;
	}
}
