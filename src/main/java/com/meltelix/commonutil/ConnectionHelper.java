package com.meltelix.commonutil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Closes the JDBC objects that a query opened. Whatever is null is skipped, and a failure to close
 * one is logged and does not keep the others open.
 */
public class ConnectionHelper
{
	private static final Logger logger = Logger.getLogger(ConnectionHelper.class);

	public static void closeStatement(Connection con, Statement stmt, ResultSet rs)
	{
		close(rs);
		close(stmt);
		close(con);
	}

	public static void closeResultSetPreparedStatementConnection(ResultSet rs, PreparedStatement pst, Connection con)
	{
		closeStatement(con, pst, rs);
	}

	private static void close(AutoCloseable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (Exception e)
		{
			logger.warn("Could not close " + closeable + ": " + e);
		}
	}
}
