/*
 * Holds one table field definition: its name, data type and length, each read and written through
 * a getter and setter, with a toString that prints all three.
 */
package com.welrivex.cm.common.bean.db;

/**
 * 描述数据表TBL_BAMFIELDDEF中字段定义的Java对象
 */
public class TableFieldInfo
{
	public String getFieldName() { return this.fieldName;}
	public void setFieldName(String fieldName) { this.fieldName = fieldName;}
	
	public String getDataType() { return this.dataType;}
	public void setDataType(String dataType) { this.dataType = dataType;}
	
	public int getDataLen() { return this.dataLen;}
	public void setDataLen(int dataLen) { this.dataLen = dataLen;}
	
	@Override
	public String toString()
	{
		return "TableFieldInfo [fieldName=" + fieldName + ", dataType=" + dataType + ", dataLen=" + dataLen + "]";
	}
	
	private String fieldName = null;
	
	private String dataType = null;
	
	/**
	 * The value -1 marks a length that was never set, and getDataLen returns it until setDataLen
	 * is called.
	 */
	private int dataLen = -1;
}
