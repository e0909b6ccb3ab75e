/*
 * Traces the host order of the two ClusterLoadManager policies over three local ports, and how a
 * host reported in error drops out and comes back.
 */
package com.meltelix.alert.loadmanagers;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

public class ClusterManagementInfoTest
{
	@Before
	public void setUp()
	{
		// Host list and position are static, so each test starts from an empty list at position 0.
		ClusterManagementInfo.setHostList(new ArrayList<HostInfoUnit>());
		ClusterManagementInfo.setIterationPosition(0);
	}

	@Test
	public void failoverLeavesTheDefaultHostInErrorUntilItsCountdownEnds()
	{
		ClusterManagementInfo.init("localhost,localhost,localhost", "7001,7002,7003", "FailOver", "1");
		ClusterLoadManager manager = ClusterManagementInfo.getConnectionMgmtImpl();
		assertEquals(7001, manager.getNextActiveHost().getPort());

		manager.reportHostError(new InetSocketAddress("localhost", 7001));
		// After the error, failover gives 7002 for two calls and returns to 7001 on the third.
		assertEquals(7002, manager.getNextActiveHost().getPort());
		assertEquals(7002, manager.getNextActiveHost().getPort());
		assertEquals(7001, manager.getNextActiveHost().getPort());
		ClusterManagementInfo.print();
	}

	@Test
	public void roundRobinSkipsAHostInErrorUntilItsCountdownEnds()
	{
		ClusterManagementInfo.init("localhost,localhost,localhost", "7001,7002,7003", "roundrobin", "2");
		ClusterLoadManager manager = ClusterManagementInfo.getConnectionMgmtImpl();
		// Round robin starting at position 0 gives 7002 first, then wraps from 7003 to 7001.
		assertEquals(7002, manager.getNextActiveHost().getPort());
		assertEquals(7003, manager.getNextActiveHost().getPort());
		assertEquals(7001, manager.getNextActiveHost().getPort());

		manager.reportHostError(new InetSocketAddress("localhost", 7002));
		assertEquals(7003, manager.getNextActiveHost().getPort());
		assertEquals(7001, manager.getNextActiveHost().getPort());
		assertEquals(7002, manager.getNextActiveHost().getPort());
	}
}
