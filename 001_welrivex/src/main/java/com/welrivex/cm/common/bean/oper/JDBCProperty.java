/*
 * Holds a database name, a database user name and a schema name for passing connection settings
 * between callers. The class is final and does no validation.
 */
package com.welrivex.cm.common.bean.oper;

/**
 * JDBC相关配置数据的bean，用于数据传递
 */
public final class JDBCProperty 
{
	public JDBCProperty()
	{
		super();
	}
	
	/**
	 * With the no-argument constructor, all three fields stay null until their setters run.
	 */
	public JDBCProperty(final String dbName, final String dbUsrName, final String schemaName)
	{
		super();
		this.dbName = dbName;
		this.dbUserName = dbUsrName;
		this.schemaName = schemaName;
	}
	
	public String getDBName()
	{
		return this.dbName;
	}
	
	public void setDBName(final String ptName)
	{
		this.dbName = ptName;
	}
	
	public String getDBUserName()
	{
		return this.dbUserName;
	}
	
	public void setDBUserName(final String dbUsrName)
	{
		this.dbUserName = dbUsrName;
	}
	
	public String getSchemaName()
	{
		return this.schemaName;
	}
	
	public void setSchemaName(final String schemaName)
	{
		this.schemaName = schemaName;
	}
	
	private String dbName;
	private String dbUserName;
	private String schemaName;
}
