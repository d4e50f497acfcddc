/*
 * Describes one table under a software type. It holds the table name, flags for whether single
 * records or the whole table can be set, an index count, a public-table flag and ten reserve
 * values. It only stores and returns values; no method checks them or links them to each other.
 */
package com.welrivex.cm.common.bean.db;

/**
 * TblBamTableDef java实体对象。表明处于软件类型之下的相关表信息。
 */

public class TblBamTableDef {
	
	public String getSoftwareType() {return softwareType;}
	public void setSoftwareType(String softwareType) {this.softwareType = softwareType;}

	public String getTableName() {return tableName;}
	public void setTableName(String tableName) {this.tableName = tableName;}

	/**
	 * The boolean accessors use the is prefix, so JavaBeans tools see properties named
	 * blCanRecordSet, blCanWholeTblSet and blPublicTable.
	 */
	public boolean isBlCanRecordSet() {return blCanRecordSet;}
	public void setBlCanRecordSet(boolean blCanRecordSet) {this.blCanRecordSet = blCanRecordSet;}

	public boolean isBlCanWholeTblSet() {return blCanWholeTblSet;}
	public void setBlCanWholeTblSet(boolean blCanWholeTblSet) {this.blCanWholeTblSet = blCanWholeTblSet;}

	public int getIndexCount() {return indexCount;}
	public void setIndexCount(int indexCount) {this.indexCount = indexCount;}

	public boolean isBlPublicTable() {return blPublicTable;}
	public void setBlPublicTable(boolean blPublicTable) {this.blPublicTable = blPublicTable;}

	public int getReserve01() {return reserve01;}
	public void setReserve01(int reserve01) {this.reserve01 = reserve01;}

	public int getReserve02() {return reserve02;}
	public void setReserve02(int reserve02) {this.reserve02 = reserve02;}

	public int getReserve03() {return reserve03;}
	public void setReserve03(int reserve03) {this.reserve03 = reserve03;}

	public int getReserve04() {return reserve04;}
	public void setReserve04(int reserve04) {this.reserve04 = reserve04;}

	public int getReserve05() {return reserve05;}
	public void setReserve05(int reserve05) {this.reserve05 = reserve05;}

	public int getReserve06() {return reserve06;}
	public void setReserve06(int reserve06) {this.reserve06 = reserve06;}

	public int getReserve07() {return reserve07;}
	public void setReserve07(int reserve07) {this.reserve07 = reserve07;}

	public String getReserve08() {return reserve08;}
	public void setReserve08(String reserve08) {this.reserve08 = reserve08;}

	public String getReserve09() {return reserve09;}
	public void setReserve09(String reserve09) {this.reserve09 = reserve09;}

	public String getReserve10() {return reserve10;}
	public void setReserve10(String reserve10) {this.reserve10 = reserve10;}

	private String softwareType = null;
	
	private String tableName = null;
	
	private boolean blCanRecordSet = false;
	
	private boolean blCanWholeTblSet = false;
	
	/**
	 * -1 marks the count as not yet set, which keeps it apart from a table that has zero indexes.
	 */
	private int indexCount = -1;
	
	private boolean blPublicTable = false;
	
	/** 预留字段 */
	private int reserve01 = -1;
	/**
	 * The int reserves default to -1, the same unset marker as indexCount. The String reserves
	 * below default to null. Every setter stores its value unchecked.
	 */
	private int reserve02 = -1;
	private int reserve03 = -1;
	private int reserve04 = -1;
	private int reserve05 = -1;
	private int reserve06 = -1;
	private int reserve07 = -1;
	
	/** 预留字段 */
	private String reserve08 = null;
	private String reserve09 = null;
	private String reserve10 = null;
}
