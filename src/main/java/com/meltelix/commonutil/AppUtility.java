package com.meltelix.commonutil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Hands out JDBC connections by connection pool name. The URL, user and password of each pool are
 * read from connection-pools.properties on the class path as POOL.url, POOL.user and POOL.password.
 */
public class AppUtility
{
	private static final Properties pools = new Properties();

	static
	{
		try (InputStream in = AppUtility.class.getResourceAsStream("/connection-pools.properties"))
		{
			pools.load(in);
		}
		catch (IOException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * An unknown pool name has no URL, and DriverManager refuses it with an SQLException.
	 */
	public static Connection getDBConnection(String poolName) throws SQLException
	{
		return DriverManager.getConnection(pools.getProperty(poolName + ".url"),
				pools.getProperty(poolName + ".user"), pools.getProperty(poolName + ".password"));
	}
}
