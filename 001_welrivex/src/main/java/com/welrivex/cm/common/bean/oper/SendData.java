/*
 * Collects the outcome of bringing data online or offline for one application, module, process id
 * and server. It holds a result code, a message, the software type and a set of data entity names.
 * Callers add names one at a time with addDataEntity or replace the whole set, and toString
 * renders everything for logging.
 */
package com.welrivex.cm.common.bean.oper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 上线时具体上线数据相关的信息
 */
public class SendData 
{
	public int getResult() {return result;}
	public void setResult(int iResult) {this.result = iResult;}
	
	public String getMsgContent(){ return msgContent; }
	public void setMsgContent(String msgContent) { this.msgContent = msgContent;}
	public String getSoftwareType() {return softwareType;}
	public void setSoftwareType(String softwareType) {this.softwareType = softwareType;}

	public int getAppID() {return appID;}
	public void setAppID(int appId) {this.appID = appId;}

	public int getModuleId() {return moduleId;}
	public void setModuleId(int moduleId) {this.moduleId = moduleId;}

	public int getPId() {return pId;}
	public void setPId(int pId) {this.pId = pId;}

	public Set<String> getDataEntitySet() {return dataEntitySet;}
	/**
	 * Replaces the set reference itself, so later addDataEntity calls write into the set passed
	 * here. Passing null makes the next addDataEntity throw NullPointerException.
	 */
	public void setDataEntitySet(Set<String> tableNameSet) {this.dataEntitySet = tableNameSet;}
	
	public void addDataEntity(String tabName)
	{
		// A duplicate name is ignored because the collection is a Set. With the default HashSet,
		// the insertion order is not kept.
		this.dataEntitySet.add(tabName);
	}

	public String getServerName() {return serverName;}
	public void setServerName(String serverName) {this.serverName = serverName;}

	/** 上线或下线数据结果， iResult=1：正常，2：有脏数据，-1：存在错误的数据*/
	private int result = -1;
	
	/** 上线下线数据操作信息*/
	private String msgContent = null;
	
	private int appID = -1;
	
	private int moduleId = -1;
	
	private String softwareType = null;
	
	private int pId = -1;
	
	private String serverName = null;
	
	private Set<String>  dataEntitySet = new HashSet<String>(); 

	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[appID=").append(this.appID).append("],");
		b.append("[moduleId=").append(this.moduleId).append("]");
		b.append("[softwareType=").append(this.softwareType).append("]");
		b.append("[pId=").append(this.pId).append("]");
		b.append("[serverName=").append(this.serverName).append("]");
		// The set is turned into an array so Arrays.toString can print it, e.g. [dataEntitySet=[A,
		// B]]. With a HashSet, the element order in this output is not fixed.
		b.append("[dataEntitySet=").append(Arrays.toString(this.dataEntitySet.toArray())).append("]");
		b.append("[msgContent=").append(this.msgContent).append("]");
		b.append("[result=").append(this.result).append("]");
		return b.toString();
	}
}
