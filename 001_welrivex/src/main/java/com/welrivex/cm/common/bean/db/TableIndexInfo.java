/*
 * Describes one index of a table as a mutable bean. It holds the owning table name, the index
 * number and type, a uniqueness flag, a field count, the field text and an id. One constructor
 * fills all seven values and another fills only the first five. toString renders every field as
 * bracketed name=value pairs for logging.
 */
package com.welrivex.cm.common.bean.db;

/**
 * 用于记录索引信息的实体类
 */
public class TableIndexInfo 
{ 
	/**
	 * Every field starts at null, 0 or false, so an object built with the no-argument constructor
	 * reports those values until its setters run.
	 */
	private String tableName = null;  
	private int indexNo = 0; 
	private String indexType = null;
	private boolean blUniqueIndex = false;
	/**
	 * indexFieldCount is stored separately from indexField, and nothing here checks that the count
	 * agrees with the fields named in the text.
	 */
	private int indexFieldCount = 0;  
	private String indexField = null;  
	private int indexId = 0;  
	
	/**
	 * 构造函数
	 */
	public TableIndexInfo()
	{
		
	}
 
	/**
	 * 索引对象构造函数
	 * @param sTableName
	 * @param a_nIndexNo
	 * @param a_cIndexType
	 * @param a_blUnique
	 * @param a_IndexFields
	 * @param a_IndexField
	 * @param a_IndexId
	 */
	public TableIndexInfo(String sTableName, int a_nIndexNo, String a_cIndexType, boolean a_blUnique, int a_IndexFields, String a_IndexField, int a_IndexId) {
		tableName = sTableName;
		indexNo = a_nIndexNo;
		indexType = a_cIndexType;
		blUniqueIndex = a_blUnique;
		indexFieldCount = a_IndexFields;
		this.indexField = a_IndexField;
		this.indexId = a_IndexId;
	}
	
	/**
	 * 索引对象构造函数
	 * @param sTableName
	 * @param a_nIndexNo
	 * @param a_cIndexType
	 * @param a_blUnique
	 * @param a_IndexFields
	 */
	TableIndexInfo(String sTableName, int a_nIndexNo, String a_cIndexType, boolean a_blUnique, int a_IndexFields){
		// This shorter constructor is package-private, so only code in this package can call it.
		// indexField stays null and indexId stays 0.
		tableName = sTableName;
		indexNo = a_nIndexNo;
		indexType = a_cIndexType;
		blUniqueIndex = a_blUnique;
		indexFieldCount = a_IndexFields;
	}  
	
	/**
	 * 返回表名
	 * @return
	 */
	public String getTableName()
	{
		return this.tableName;
	}  
	
	/**
	 * 设置表名
	 * @param a_table_name
	 */
	public void setTableName(String a_table_name)
	{
		this.tableName = a_table_name;
	}
	
	/**
	 * 返回该索引的编号值
	 * @return
	 */
	public int getIndexNo()
	{
		return this.indexNo;
	}
	
	/**
	 * 设置该索引上的编号值
	 * @param indexNo
	 */
	public void setIndexNo(int indexNo)
	{
		this.indexNo = indexNo;
	}
	
	/**
	 * 返回表的索引类型
	 * @return
	 */
	public String getIndexType()
	{
		return this.indexType;
	}
	
	public void setIndexType(String index_type)
	{
		this.indexType = index_type;
	}
	
	/**
	 * 是否唯一索引
	 * @return
	 */
	public boolean isUnique()
	{
		return this.blUniqueIndex;
	}
	
	public void setUnique(boolean a_blUnique)
	{
		this.blUniqueIndex = a_blUnique;
	}
	
	public int getIndexFieldCount()
	{
		return this.indexFieldCount;
	}
	
	public void setIndexFieldCount(int indexFieldCount)
	{
		this.indexFieldCount = indexFieldCount;
	}
	
	public String getIndexField()
	{
		return this.indexField;
	}
	
	public void setIndexField(String indexField)
	{
		this.indexField = indexField;
	}
	
	public int getIndexId()
	{
		return this.indexId;
	}
	
	public void setIndexId(int indexId)
	{
		this.indexId = indexId;
	}
	@Override
	public String toString()
	{
		// For example, unique index 2 of type U on table T with one field F and id 7 prints as
		// [tableName=T],[indexNo=2],[indexType=U],[blUniqueIndex=true],[indexFieldCount=1],[indexField=F],[indexId=7].
		// Null strings print as null.
		StringBuilder b = new StringBuilder();
		b.append("[tableName=").append(this.tableName).append("],");
		b.append("[indexNo=").append(this.indexNo).append("],");
		b.append("[indexType=").append(this.indexType).append("],");
		b.append("[blUniqueIndex=").append(this.blUniqueIndex).append("],");
		b.append("[indexFieldCount=").append(this.indexFieldCount).append("],");
		b.append("[indexField=").append(this.indexField).append("],");
		b.append("[indexId=").append(this.indexId).append("]");
		return b.toString();
	}
}
