/*
 * Orders basic check results by check result code, highest first, then by ascending table name;
 * codes 3, 2 and 0 sort in that order.
 */
package com.welrivex.cm.common.check;

import com.welrivex.extern.cm.CheckResultInfoBasic;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 比较类对象
 */
public class CompareCheckBasicResult implements Comparator<CheckResultInfoBasic>,Serializable
{
	/**
	 * 序列化类版本
	 */
	public static final long serialVersionUID = 1L;

	/*
	 *@see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(CheckResultInfoBasic o1, CheckResultInfoBasic o2) {
		if (o1.getCheckResult() > o2.getCheckResult()) {
			return -1;
		}
		else if (o1.getCheckResult() < o2.getCheckResult())
		{
			return 1;
		}
		
		// Reached only on equal codes; equal table names then give 0.
		if (o1.getTableName().compareTo(o2.getTableName())<0) {
			return -1;
		}
		else if (o1.getTableName().compareTo(o2.getTableName())>0) {
			return 1;
		}
		
		return 0;
	}

}
