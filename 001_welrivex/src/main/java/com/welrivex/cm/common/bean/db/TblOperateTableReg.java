/*
 * Records the extra details of one configuration operation. These are the table and key field it
 * touched, the key value, the software type, and the identity, session, task and transaction ids.
 * The ids, key value and operation type default to -1 and usage to 0, so an unset value can be
 * told from a set one. toString lists every field for logging.
 */
package com.welrivex.cm.common.bean.db;

/**
 * 用于记录配置操作的附加信息的java对象。记录了此次操作所对应的表以及表中的字段和字段对应的值。
 */

public class TblOperateTableReg {
	
	public String getSvtablename() {return svtablename;}
	public void setSvtablename(String svtablename) {this.svtablename = svtablename;}

	public String getSvkeyfieldname() {return svkeyfieldname;}
	public void setSvkeyfieldname(String svkeyfieldname) {this.svkeyfieldname = svkeyfieldname;}

	public String getSoftwareType() {return softwareType;}
	public void setSoftwareType(String softwareType) {this.softwareType = softwareType;}

	public int getIdentity() {return identity;}
	public void setIdentity(int identity) {this.identity = identity;}

	public int getSessionid() {return sessionid;}
	public void setSessionid(int sessionid) {this.sessionid = sessionid;}

	public int getTaskid() {return taskid;}
	public void setTaskid(int taskid) {this.taskid = taskid;}

	public int getTransid() {return transid;}
	public void setTransid(int transid) {this.transid = transid;}

	/**
	 * keyfieldvalue is an int, so it can only hold keys that fit in a signed 32-bit value.
	 */
	public int getKeyfieldvalue() {return keyfieldvalue;}
	public void setKeyfieldvalue(int keyfieldvalue) {this.keyfieldvalue = keyfieldvalue;}

	public int getOperationtype() {return operationtype;}
	public void setOperationtype(int operationtype) {this.operationtype = operationtype;}


	/**
	 * usage has no range check, so any int, including a negative one, is stored as given.
	 */
	public void setUsage(int usage)
	{
		this.usage = usage;
	}
	
	public int getUsage()
	{
		return this.usage;
	}
	
		/** 当操作为会话操作时， 该字段建议为Data。 当为事物或任务操作时，该字段建议为config。*/
	private String svtablename = null;
	
	private String svkeyfieldname = null;
	
	private String softwareType = null;

	/**
	 * identity, like the session, task and transaction ids below, uses -1 as its unset marker.
	 */
	private int identity = -1;
	
		/**当操作为会话操作时，该字段为sessionId。*/
	private int sessionid = -1;
	
		/**当操作为任务相关的操作时，该字段为taskId。*/
	private int taskid = -1;
	
		/**当操作为事物操作时，该字段为transId。*/
	private int transid = -1;
	
		/** 当操作为会话操作时，该字段的主键ID字段值建议为会话分配的transactionID的值。
	 *  当操作为任务相关的操作时，该字段的主键ID字段值建议为activityID的值。
	 *  当操作为事务相关的操作时，该字段的主键ID字段值建议为transactionId的值。
	 *  */
	private int keyfieldvalue = -1;
	
	/** 当操作为会话操作时，该字段建议为0。 当为事物或任务操作时，该字段建议为1。*/
	private int operationtype = -1;
	
	/** 表中记录的用户数目。会话级别存在多用户的情况，而事务级别和任务级别，多用户置为零*/
	private int usage = 0;
	
	@Override
	public String toString()
	{
		// The print order differs from the declaration order: identity and the three ids come
		// first and usage comes last. A fresh object starts with [identity=-1],[sesonid=-1], and
		// ends with [usage=0].
		StringBuilder b = new StringBuilder();
		b.append("[identity=").append(this.identity).append("],");
		b.append("[sesonid=").append(this.sessionid).append("],");
		b.append("[taskid=").append(this.taskid).append("],");
		b.append("[transid=").append(this.transid).append("],");
		b.append("[svtablename=").append(this.svtablename).append("],");
		b.append("[svkeyfieldname=").append(this.svkeyfieldname).append("],");
		b.append("[keyfieldvalue=").append(this.keyfieldvalue).append("],");
		b.append("[operationtype=").append(this.operationtype).append("],");
		b.append("[softwareType=").append(this.softwareType).append("],");
		b.append("[usage=").append(this.usage).append("]");
		return b.toString();
	}
}
