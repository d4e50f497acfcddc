/*
 * Gives outside code one lazily created access point that forwards table callback registration and
 * format, CSV and big-file path lookups to the CMTblRegNodeManager singleton, returning its
 * results unchanged.
 */
package com.welrivex.extern.cm;

import com.welrivex.cm.handle.CMTblRegNodeManager;
import com.welrivex.extern.cm.iface.ICMCallBack;
import com.welrivex.extern.cm.util.CM_REG_CALLBACK_TYPE;

public final class CMRegCallBack {

	private CMRegCallBack(){
		
	}
	
	private static CMRegCallBack cmRegCallBack = null;
	
	/**
	 * The method is synchronized so concurrent first calls create only one instance; later calls
	 * return the same object.
	 */
	public static synchronized CMRegCallBack getInstance(){
		if(null == cmRegCallBack){
			cmRegCallBack = new CMRegCallBack();
		}
		return cmRegCallBack;
	}
	
	/**
	 * The int status comes straight from the manager, so its meaning is set there.
	 */
	public int regCmTblCallback(String tableName, ICMCallBack listener, CM_REG_CALLBACK_TYPE cmCallbackType){
		return CMTblRegNodeManager.getInstance().regCmTblCallback(tableName, listener, cmCallbackType);
	}
	
	public String getFormatFilePath(String tableName){
		return CMTblRegNodeManager.getInstance().getFormatFilePath(tableName);
	}
	
	public int regCmTblCallbackForCsv(String tableName, ICMCallBack listener,CM_REG_CALLBACK_TYPE type){
		return CMTblRegNodeManager.getInstance().regCmTblCallbackForCsv(tableName, listener,type);
	}
	
	public String getFormatCsvFilePath(String tableName){
		return CMTblRegNodeManager.getInstance().getFormatCsvFilePath(tableName);
	}
	
	/**
	 * Unlike the other registration methods, big-file registration takes no table name.
	 */
	public int regCmTblCallbackForBigFile(ICMCallBack listener){
		return CMTblRegNodeManager.getInstance().regCmTblCallbackForBigFile(listener);
	}
	
	public String getBigFilePath(String tableName){
		return CMTblRegNodeManager.getInstance().getBigFilePath(tableName);
	}
	
}
