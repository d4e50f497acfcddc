package com.welrivex.extern.cm;

import com.welrivex.cm.handle.CMTblRegNodeManager;
import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;

public final class CMRegCallBack {

	private CMRegCallBack(){
		
	}
	
	private static CMRegCallBack cmRegCallBack = null;
	
	public static synchronized CMRegCallBack getInstance(){
		if(null == cmRegCallBack){
			cmRegCallBack = new CMRegCallBack();
		}
		return cmRegCallBack;
	}
	
	public int regCmTblCallback(String varName, ICMCallBack callbackFunc, CM_REG_CALLBACK_TYPE cmCallbackType){
		return CMTblRegNodeManager.getInstance().regCmTblCallback(varName, callbackFunc, cmCallbackType);
	}
	
	public String getFormatFilePath(String parameterName){
		return CMTblRegNodeManager.getInstance().getFormatFilePath(parameterName);
	}
	
	public int regCmTblCallbackForCsv(String varName, ICMCallBack cmSysEventCbFunc,CM_REG_CALLBACK_TYPE type){
		return CMTblRegNodeManager.getInstance().regCmTblCallbackForCsv(varName, cmSysEventCbFunc,type);
	}
	
	public String getFormatCsvFilePath(String VarName){
		return CMTblRegNodeManager.getInstance().getFormatCsvFilePath(VarName);
	}
	
	public int regCmTblCallbackForBigFile(ICMCallBack cmSysEventCbFunc){
		return CMTblRegNodeManager.getInstance().regCmTblCallbackForBigFile(cmSysEventCbFunc);
	}
	
	public String getBigFilePath(String VarName){
		return CMTblRegNodeManager.getInstance().getBigFilePath(VarName);
	}
	
}
