/*
 * Adds the name of the server a check ran on to the per-table check result held in
 * CheckResultInfoBasic.
 */
package com.welrivex.extern.cm;

/**
 * app对应的数据在不同服务器上的校验结果信息
 */
public class CheckResultInfo extends CheckResultInfoBasic
{

	private String serverName = null;

	public CheckResultInfo(int appID, String tableName, int checkResult,
			String serverName, String appName)
	{
		super(appID, tableName, checkResult, appName);
		this.serverName = serverName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public void setServerName(String strServerName)
	{
		serverName = strServerName;
	}
}
