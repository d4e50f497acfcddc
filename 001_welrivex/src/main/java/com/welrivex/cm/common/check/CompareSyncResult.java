/*
 * Orders sync results by sync result code, highest first, so failures (3) and timeouts (2) come
 * before successes (0), then by ascending server name and ascending table name.
 */
package com.welrivex.cm.common.check;

import com.welrivex.extern.cm.SyncResultInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 比较类对象
 */
public class CompareSyncResult implements Comparator<SyncResultInfo>, Serializable
{

	/**
	 * 序列化类版本
	 */
	public static final long serialVersionUID = 2L;

	/*
	 *@see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(SyncResultInfo o1, SyncResultInfo o2) {
		if (o1.getSyncResult() > o2.getSyncResult()) {
			return -1;
		}
		else if (o1.getSyncResult() < o2.getSyncResult())
		{
			return 1;
		}
		
		if (o1.getServerName().compareTo(o2.getServerName())< 0) {
			return -1;
		}
		else if (o1.getServerName().compareTo(o2.getServerName())> 0) {
			return 1;
		}
		
		// Only server ties reach here; equal codes, servers and tables give 0, and
		// Collections.sort keeps such entries in their input order.
		if (o1.getTableName().compareTo(o2.getTableName())< 0) {
			return -1;
		}
		else if (o1.getTableName().compareTo(o2.getTableName())> 0) {
			return 1;
		}
		
		return 0;
	}
}
