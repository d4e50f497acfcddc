/*
 * Holds the numeric id and name of one application instance as a plain mutable bean. The id
 * defaults to 0 and the name to null until the setters run.
 */
package com.welrivex.cm.common.bean.db;

/**
 * 表appinstance对应的java实体对象。
 */

public class Appinstance {
	
	public int getAppinstanceId() {return appinstanceId;}
	public void setAppinstanceId(int appinstanceId) {this.appinstanceId = appinstanceId;}

	public String getAppinstanceName() {return appinstanceName;}
	public void setAppinstanceName(String appinstanceName) {this.appinstanceName = appinstanceName;}

	private int appinstanceId;
	
	private String appinstanceName;
}
