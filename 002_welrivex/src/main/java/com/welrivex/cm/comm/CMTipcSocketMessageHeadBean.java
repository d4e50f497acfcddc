/*
 * Mutable holder for one TIPC header plus its XML body: CMParseMessage fills it from an incoming
 * frame, the handler's result code is stored in ulResult, and the same object is then serialized
 * as the reply header.
 */
package com.welrivex.cm.comm;

/**
 * <p>Description: TIPC包头类</p>
 */
public class CMTipcSocketMessageHeadBean {

	/** 消息发送端节点号 **/
	private Integer ulSenderCpuId = null;

	/** CM消息发送端应用号 **/
	private Integer ulSenderPid = null;

	/** 消息接收端节点号 **/
	private Integer ulReceiverCpuId = null;

	/** 消息接收端应用号  **/
	private Integer ulReceiverPid = null;

	/** 消息长度 **/
	private Integer ulLength = null;

	/** 请求标识  **/
	private Long ulRequestid = null;
	
	/** 操作结果, 0:成功,其他: 错误代码, 详细定义参考ECM公共错误码**/
	private Integer ulResult = null;
	
	/** XML 信息  **/
	private String strXML = null;
	

	/**
	 * @return ulSenderCpuId
	 */
	public Integer getUlSenderCpuId() {
		// Read from offset 12 of an incoming frame; CMTipcSocketServer unboxes it as the CPU to
		// reply to, so it must be set before a reply is built.
		return ulSenderCpuId;
	}

	/**
	 * @param ulSenderCpuId
	 */
	public void setUlSenderCpuId(Integer ulSenderCpuId) {
		this.ulSenderCpuId = ulSenderCpuId;
	}

	/**
	 * @return ulSenderPid
	 */
	public Integer getUlSenderPid() {
		return ulSenderPid;
	}

	/**
	 * @param ulSenderPid
	 */
	public void setUlSenderPid(Integer ulSenderPid) {
		this.ulSenderPid = ulSenderPid;
	}

	/**
	 * @return ulReceiverCpuId
	 */
	public Integer getUlReceiverCpuId() {
		// Read from offset 20, but written first, at offset 12, when a reply is built.
		return ulReceiverCpuId;
	}

	/**
	 * @param ulReceiverCpuId
	 */

	public void setUlReceiverCpuId(Integer ulReceiverCpuId) {
		this.ulReceiverCpuId = ulReceiverCpuId;
	}

	/**
	 * @return ulReceiverPid
	 */
	public Integer getUlReceiverPid() {
		return ulReceiverPid;
	}

	/**
	 * @param ulReceiverPid
	 */
	public void setUlReceiverPid(Integer ulReceiverPid) {
		this.ulReceiverPid = ulReceiverPid;
	}

	/**
	 * @return ulLength
	 */
	public Integer getUlLength() {
		// Copied unchanged from the incoming header into the reply at offset 28.
		return ulLength;
	}

	/**
	 * @param ulLength
	 */
	public void setUlLength(Integer ulLength) {
		this.ulLength = ulLength;
	}

	/**
	 * @return ulRequestid
	 */
	public Long getUlRequestid() {
		return ulRequestid;
	}

	/**
	 * @param ulRequestid
	 */
	public void setUlRequestid(Long ulRequestid) {
		this.ulRequestid = ulRequestid;
	}

	/**
	 * @return ulResult
	 */
	public Integer getUlResult() {
		// parseMessage never sets this; while it is null, getMessageHead returns an empty array.
		return ulResult;
	}

	/**
	 * @param ulResult
	 */
	public void setUlResult(Integer ulResult) {
		this.ulResult = ulResult;
	}

	/**
	 * @return strXML
	 */
	public String getStrXML() {
		return strXML;
	}

	/**
	 * @param strXML
	 */
	public void setStrXML(String strXML) {
		this.strXML = strXML;
	}

	/**
	 * 默认返回信息
	 * @return 包头各字段的字符串形式
	 */
	@Override
	public String toString() {
		// Includes the full XML text, so logging it prints the whole body.
		return "CMTipcSocketMessageHeadBean [ulSenderCpuId="
				+ ulSenderCpuId
				+ ", ulSenderPid="
				+ ulSenderPid
				+ ", ulReceiverCpuId="
				+ ulReceiverCpuId
				+ ", ulReceiverPid="
				+ ulReceiverPid
				+ ", ulLength="
				+ ulLength
				+ ", ulRequestid="
				+ ulRequestid
				+ ", ulResult="
				+ ulResult
				+ ", strXML="
				+ strXML
				+ "]";
	}
	
	/**
	 * Identity equality, as in Object; hashCode below matches it.
	 */
	@Override
	public boolean equals(Object ao_obj){
		return super.equals(ao_obj);
	}
	
	@Override
	public int hashCode(){
		return super.hashCode();
	}
}
