/*
 * Names one table to bring online, with an integer usage tag and the table's software type. The
 * constructors and setters fill these three fields, and toString prints them as bracketed pairs.
 */
package com.welrivex.cm.common.bean.oper;

/**
 * 基本配置的上线所需要的表名和表的用途标识及所属软件类型
 */
public class BaseOnlineInfo 
{
	public BaseOnlineInfo(){
		super();
	}
	
	/**
	 * Delegates with usage 0, which is also the field's default, so leaving usage out and passing
	 * 0 give the same field values.
	 */
	public BaseOnlineInfo(String tableName, String softwareType){
		this(tableName, 0, softwareType);
	}
	 
	public BaseOnlineInfo(String tableName, int usage, String softwareType){
		this.tableName = tableName;
		this.tableUsage = usage;
		this.softwareType = softwareType;
	}
	
	public String getTableName() {return tableName;}
	public void setTableName(String tableName) {this.tableName = tableName;}
	public String getSoftwareType() {return softwareType;}
	public void setSoftwareType(String softwareType) {this.softwareType = softwareType;}
	
	public void setTableUsage(int usage)
	{
		this.tableUsage = usage;
	}
	
	public int getTableUsage()
	{
		return this.tableUsage;
	}
	
	@Override
	public String toString()
	{
		StringBuilder b = new StringBuilder();
		b.append("[softwareType=").append(this.softwareType).append("],");
		b.append("[tableUsage=").append(this.tableUsage).append("],");
		b.append("[tableName=").append(this.tableName).append("]");
		return b.toString();
	}
	
 
	private String tableName = null;
	private int tableUsage = 0;
	
	private String softwareType = null;
}
