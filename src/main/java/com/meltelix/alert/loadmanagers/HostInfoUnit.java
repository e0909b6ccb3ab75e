package com.meltelix.alert.loadmanagers;

import java.net.InetSocketAddress;
import java.util.logging.Logger;

/**
 * One address unit of the cluster host information.
 * Contains hostname, address, status and error counter.
 */
public class HostInfoUnit{
    private static final Logger logger=Logger.getLogger(HostInfoUnit.class.getName());
    
    /**
     * These are the values of hostStatus.
     */
    public static final int HOST_STATUS_UNKNOWN=0;
    public static final int HOST_STATUS_NORMAL=1;
    public static final int HOST_STATUS_ERROR=2;

    private InetSocketAddress clusterHost;
    private String hostName;
    private int hostStatus; // unknown:0, normal:1, error:2
    /**
     * Number of remaining selection passes before a host in error is retried.
     */
    private int errorCounter;

    public HostInfoUnit(){
        hostStatus=HOST_STATUS_UNKNOWN;
        errorCounter=0;
    }

    /**
     * hostName is whatever the caller passes. AlertConfig passes the address's toString.
     */
    public HostInfoUnit(String hostName, InetSocketAddress adrs){
        this.hostName=hostName;
        this.clusterHost=adrs;
        hostStatus=HOST_STATUS_UNKNOWN;
        errorCounter=0;
    }

    public InetSocketAddress getClusterHost(){
        return clusterHost;
    }

    public void setClusterHost(InetSocketAddress clusterHost){
        this.clusterHost = clusterHost;
    }

    public int getHostStatus(){
        return hostStatus;
    }

    public void setHostStatus(int hostStatus){
        this.hostStatus = hostStatus;
    }

    public int getErrorCounter(){
        return errorCounter;
    }

    public void setErrorCounter(int errorCounter){
        this.errorCounter = errorCounter;
    }
    
    /**
     * Decrements the error counter, never going below 0.
     * When an error is reported, the counter is set to a threshold count;
     * once it has counted down to 0, the host can be retried.
     * @return true when the error counter has reached 0
     */
    public synchronized boolean decrementErrorCount(){
        // The clamp keeps a counter already at 0 from going negative, so repeated calls keep
        // returning true.
        errorCounter--;
        if(errorCounter<0) errorCounter=0;
        return (errorCounter==0);
    }

    public String getHostName(){
        return hostName;
    }

    public void setHostName(String hostName){
        this.hostName = hostName;
    }
}
