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

	private Map<Integer, String> moduleDetais = new HashMap<Integer, String>();

	public HostResMsg(int retCode) {
		this.retCode = retCode;
	}

	public HostResMsg(int retCode, Map<Integer, String> map) {
		this.retCode = retCode;
		moduleDetais.putAll(map);
	}

	public int getRetCode() {
		return retCode;
	}

	public void setRetCode(int retCode) {
		this.retCode = retCode;
	}

	public Map<Integer, String> getModuleDetails() {
		return moduleDetais;
	}

	public void addModuleResp(int ret, String strRet) {
		this.moduleDetais.put(ret, strRet);
	}
}
