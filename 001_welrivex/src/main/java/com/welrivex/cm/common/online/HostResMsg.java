/*
 * Holds a host's return code and per-module detail strings keyed by an integer. The two-argument
 * constructor copies the given map's entries in.
 */
package com.welrivex.cm.common.online;

import java.util.HashMap;
import java.util.Map;

/**
 * 主机信息.
 * 
 * 
 */
class HostResMsg {
	private int retCode;

	private Map<Integer, String> moduleDetails = new HashMap<Integer, String>();

	public HostResMsg(int retCode) {
		this.retCode = retCode;
	}

	public HostResMsg(int retCode, Map<Integer, String> map) {
		this.retCode = retCode;
		moduleDetails.putAll(map);
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public Map<Integer, String> getModuleDetails() {
		return moduleDetails;
	}

	/**
	 * A key already present has its detail text replaced.
	 */
	public void addModuleResp(int ret, String strRet) {
		this.moduleDetails.put(ret, strRet);
	}
}
