/*
 * Contract for choosing the next host address and reporting a failed host.
 */
package com.meltelix.alert.loadmanagers;

import java.net.InetSocketAddress;

public interface ClusterLoadManager{
        public InetSocketAddress getNextActiveHost();
        public void reportHostError(InetSocketAddress address);
}
