package com.meltelix.alert.loadmanagers;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * Class uses the cluster load management information to 
 * determine which is the next active host (to use) to 
 * send/receive message to/from. In fail-over mode, always 
 * attempts to use the host in the default position. If an error 
 * occurs, iterate to an alternate host until error
 * is cleared (this alternate host is re-used until error).
 */
public class FailOverLoadManager implements ClusterLoadManager{
    private static final Logger logger=Logger.getLogger(FailOverLoadManager.class.getName());
    
    public FailOverLoadManager(){
    }

    /**
     * Implementation of "failover" mode of fetching the next available host.
     */
    public synchronized InetSocketAddress getNextActiveHost(){
        // While the default host is in error, each call counts its counter down by one. At 0 the
        // default is used again.
        int def=ClusterManagementInfo.getDefaultPos();
        HostInfoUnit hostDat=ClusterManagementInfo.getHostListElement(def);
        if((hostDat.getHostStatus() == HostInfoUnit.HOST_STATUS_ERROR) &&
           (!hostDat.decrementErrorCount())){
            // Host error on default position, but error_count not cleared.  Use alternate.
            return getNonDefaultHost();
        } else { // Did not have default Host error & OR was cleared.
            // Clears any leftover error state once the default is chosen.
            hostDat.setErrorCounter(0);
            hostDat.setHostStatus(HostInfoUnit.HOST_STATUS_NORMAL);
            logger.info("Returning default:"+hostDat.getHostName());
            return hostDat.getClusterHost();
        }
    }

    public synchronized void reportHostError(InetSocketAddress address){
        HostInfoUnit hiu;
        InetSocketAddress hst;
        if(address != null){
            for(int i=0; i < ClusterManagementInfo.size(); i++ ){
                hiu=ClusterManagementInfo.getHostListElement(i);
                hst=hiu.getClusterHost();
                // Hosts are matched by the address's toString, which is also the host name
                // AlertConfig assigns.
                if(address.toString().equals(hst.toString())){
                    if(i==ClusterManagementInfo.getDefaultPos()){
                        // default host.
                        hiu.setHostStatus(HostInfoUnit.HOST_STATUS_ERROR);
                        // The default host waits three times the threshold. With a threshold of 20
                        // it is retried after 60 calls, while an alternate waits 20.
                        hiu.setErrorCounter(ClusterManagementInfo.getErrorCountdownThreshold()*3);
                        logger.warning("Error reported on default host: "+hiu.getHostName());
                        return;
                    }
                    else{ //non-default host
                        hiu.setHostStatus(HostInfoUnit.HOST_STATUS_ERROR);
                        hiu.setErrorCounter(ClusterManagementInfo.getErrorCountdownThreshold());
                        logger.warning("Error reported on alt. host: "+hiu.getHostName());
                        return;
                    }
                }
            }
            logger.info("Done: No matching host found.");
        }
    }

    private InetSocketAddress getNonDefaultHost(){
        HostInfoUnit hst=ClusterManagementInfo.getSelectedHost();
        if(ClusterManagementInfo.getIterationPosition()!=ClusterManagementInfo.getDefaultPos()
           && hst.getHostStatus()!=HostInfoUnit.HOST_STATUS_ERROR){
            // The alternate already in use is re-used until an error is reported on it.
            return hst.getClusterHost();
        }
        for(int i=0; i < ClusterManagementInfo.size(); i++ ){
            // The loop runs size() times, so it makes at most one full cycle and never returns the
            // default position.
            if(ClusterManagementInfo.iterate()) continue; //cycled back to default position
            hst=ClusterManagementInfo.getSelectedHost();
            if(hst.getHostStatus()!=HostInfoUnit.HOST_STATUS_ERROR){
                hst.setHostStatus(HostInfoUnit.HOST_STATUS_NORMAL);
                hst.setErrorCounter(0);
                logger.info("Returning alternate host: "+hst.getHostName());
                return hst.getClusterHost();
            } else if(hst.decrementErrorCount()){
                hst.setHostStatus(HostInfoUnit.HOST_STATUS_UNKNOWN);
                logger.info("Retesting alternate host: "+hst.getHostName()+"to retest.");
                return hst.getClusterHost();
            }
        }
        // No usable alternate host found. Skip to the next one and reset it.
        ClusterManagementInfo.iterate();
        hst=ClusterManagementInfo.getSelectedHost();
        hst.setErrorCounter(0);
        hst.setHostStatus(HostInfoUnit.HOST_STATUS_UNKNOWN);
        logger.info("Returning random host: "+hst.getClusterHost().getHostName());
        return hst.getClusterHost();
    }
}
