package com.meltelix.services.usermanagerext;

/**
 * A bank instance: its id, its name and the connection pool that holds its tables.
 */
public interface InstanceInterface
{
	public String getInstanceId();

	public String getInstanceName();

	public String getConnectionPool();
}
