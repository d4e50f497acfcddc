/*
 * Plain holder for one table's check result: app ID, table name, result code and app name. All
 * four are set by the single constructor and can be changed through setters.
 */
package com.welrivex.extern.cm;

/**
 * app对应表校验结果信息
 */
public class CheckResultInfoBasic
{
	/**
	 * 信息提供方对自己的AppID
	 */
	private int appID = -1;
	
	/**
	 * 信息提供方定义的表名
	 */
	private String tableName = null;
	
	/**
	 * 对应表校验结果
	 */
	private int checkResult = -1;
	
	/**
	 * 信息提供方定义的表校验对应缩写名称
	 */
	private String appName = null;

	public CheckResultInfoBasic(int appID, String tableName, int checkResult,
			String appName)
	{
		this.appID = appID;
		this.tableName = tableName;
		this.checkResult = checkResult;
		this.appName = appName;
	}

	public int getAppID()
	{
		return appID;
	}

	public void setAppID(int appID)
	{
		this.appID = appID;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Writes tableName, but because it is named setStrTableName it does not pair with getTableName
	 * as a bean property.
	 */
	public void setStrTableName(String strTableName)
	{
		this.tableName = strTableName;
	}

	public int getCheckResult()
	{
		return checkResult;
	}

	public void setCheckResult(int checkResult)
	{
		this.checkResult = checkResult;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppName()
	{
		return appName;
	}

}
