/*
 * Orders per-server check results by check result code, highest first, then by ascending server
 * name, then by ascending table name, so one server's tables stay together within each code.
 */
package com.welrivex.cm.common.check;

import com.welrivex.extern.cm.CheckResultInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 比较类对象
 */
public class CompareCheckResult implements Comparator<CheckResultInfo>, Serializable
{
	/**
	 * 序列化类版本
	 */
	public static final long serialVersionUID = 3L;

	/*
	 *@see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(CheckResultInfo o1, CheckResultInfo o2) {
		if (o1.getCheckResult() > o2.getCheckResult()) {
			return -1;
		}
		else if (o1.getCheckResult() < o2.getCheckResult())
		{
			return 1;
		}
		
		// Server name outranks table name: for equal codes, server A's table Z sorts before server
		// B's table A.
		if (o1.getServerName().compareTo(o2.getServerName())< 0) {
			return -1;
		}
		else if (o1.getServerName().compareTo(o2.getServerName())> 0) {
			return 1;
		}
		if (o1.getTableName().compareTo(o2.getTableName())< 0) {
			return -1;
		}
		else if (o1.getTableName().compareTo(o2.getTableName())> 0) {
			return 1;
		}
		
		return 0;
	}

}
