package com.meltelix.alert.loadmanagers;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * Class uses the cluster load management information to 
 * determine which is the next active host (to use) to 
 * send/receive message to/from. In round-robin mode, 
 * skip to the next location for every request, passing
 * over hosts in error until their error count is cleared.
 */
public class RoundRobinLoadManager implements ClusterLoadManager{
     private static final Logger logger=Logger.getLogger(RoundRobinLoadManager.class.getName());

     public RoundRobinLoadManager(){
     }

     /**
      * Round-Robin mode of fetching the next available host to connect.
      * @return address of the selected host
      */
    public InetSocketAddress getNextActiveHost(){
        return findNextActiveHost();
    }

    /**  Call this when a connection to one host has failed.
     */
    public synchronized void reportHostError(InetSocketAddress address){
        HostInfoUnit hst;
        if(address != null){
            for(int i=0; i < ClusterManagementInfo.size(); i++ ){
                hst=ClusterManagementInfo.getHostListElement(i);
                // Hosts are matched by the address's toString.
                if(hst.getClusterHost().toString().equals(address.toString())){
                    hst.setHostStatus(HostInfoUnit.HOST_STATUS_ERROR);
                    hst.setErrorCounter(ClusterManagementInfo.getErrorCountdownThreshold());
                    logger.info("Error reported on host: "+hst.getHostName());
                    return;
                }
            }
            logger.info("Done: No matching host found.");
        }
    }

    private synchronized InetSocketAddress findNextActiveHost(){
        HostInfoUnit tmpHost;
        for(int i=0; i<ClusterManagementInfo.size(); i++){
            // The position advances before selecting, so each call starts after the last host
            // returned. With 3 hosts at position 0, host 1 is tried first.
            ClusterManagementInfo.iterate();
            tmpHost=ClusterManagementInfo.getSelectedHost();
            if(tmpHost.getHostStatus()!=HostInfoUnit.HOST_STATUS_ERROR){
                tmpHost.setHostStatus(HostInfoUnit.HOST_STATUS_NORMAL);
                tmpHost.setErrorCounter(0);
                logger.info("Returning host: "+tmpHost.getHostName());
                return tmpHost.getClusterHost();
            } else if(tmpHost.decrementErrorCount()){
                tmpHost.setHostStatus(HostInfoUnit.HOST_STATUS_UNKNOWN);
                tmpHost.setErrorCounter(0);
                logger.info("Retesting host: "+tmpHost.getHostName());
                return tmpHost.getClusterHost();
            }
        } //End of for.
        // If came to here, every host is still in error. Skip to the next and reset it.
        ClusterManagementInfo.iterate();
        tmpHost=ClusterManagementInfo.getSelectedHost();
        logger.info("Returning random host: "+tmpHost.getClusterHost().getHostName());
        tmpHost.setErrorCounter(0);
        tmpHost.setHostStatus(HostInfoUnit.HOST_STATUS_UNKNOWN);
        return tmpHost.getClusterHost();
    }
}
