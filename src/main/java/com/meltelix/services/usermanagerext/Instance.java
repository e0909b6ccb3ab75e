package com.meltelix.services.usermanagerext;

import com.meltelix.commonutil.AppUtility;
import com.meltelix.commonutil.ConnectionHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The bank instances known to the back end: the BANK_INSTANCE rows of the global pool, each with
 * the connection pool that holds that bank's tables. Loaded when the class loads and again by
 * reLoad.
 */
public class Instance
{
	private static final Logger logger = Logger.getLogger(Instance.class);

	/**
	 * The pool that holds BANK_INSTANCE and CLIENT_ALERT_IMPL.
	 */
	private static final String GLOBAL_POOL_NAME = "GlobalConnectionPool";

	private static volatile Map instanceMap = new HashMap();

	private String connectionPool;

	static
	{
		reLoad();
	}

	public static String getGlobalPoolName()
	{
		return GLOBAL_POOL_NAME;
	}

	/**
	 * Builds a new map and swaps it in at the end. An error keeps the old one.
	 */
	public static synchronized void reLoad()
	{
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			con = AppUtility.getDBConnection(GLOBAL_POOL_NAME);
			stmt = con.createStatement();
			rs = stmt.executeQuery("SELECT BANK_INSTANCE_ID, CONNECTION_POOL_NAME FROM BANK_INSTANCE");
			Map _instanceMap = new HashMap();
			while (rs.next())
			{
				Instance instance = new Instance();
				instance.connectionPool = rs.getString("CONNECTION_POOL_NAME");
				_instanceMap.put(rs.getString("BANK_INSTANCE_ID"), instance);
			}
			instanceMap = _instanceMap;
		}
		catch (SQLException e)
		{
			logger.error("Error: " + e);
		}
		finally
		{
			ConnectionHelper.closeStatement(con, stmt, rs);
		}
	}

	/**
	 * Returns null when there is no instance, so that callers keep what they loaded before.
	 */
	public static Iterator getAllInstanceId()
	{
		return instanceMap.isEmpty() ? null : instanceMap.keySet().iterator();
	}

	public static Instance getById(String instanceId)
	{
		return (Instance) instanceMap.get(instanceId);
	}

	public String getConnectionPool()
	{
		return connectionPool;
	}
}
