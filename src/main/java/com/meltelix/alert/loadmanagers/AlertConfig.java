/*
 * Reads comma-separated host and port lists, an error threshold and a cluster type, and stores
 * them in the static state of ClusterManagementInfo. initInfo applies defaults first, then, while
 * holding the lock on the shared host list, sets the threshold, appends one HostInfoUnit per host
 * and picks the load manager. Entries from earlier calls stay in the list, because new hosts are
 * only appended.
 */
package com.meltelix.alert.loadmanagers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Parses the comma-separated target host and port lists and
 * initializes the cluster management information with them,
 * together with the error threshold and the cluster type.
 */
public class AlertConfig {
    private static final Logger logger=Logger.getLogger(AlertConfig.class.getName());
    
    /**
     * Bad input ends in IllegalArgumentException, either thrown here or as a NumberFormatException
     * from parsing a port.
     */
    public static void initInfo(String trgtHosts, String trgtPorts, 
            String clstrType, String errorThreshold)
            throws IllegalArgumentException {

        logger.info("Received hosts: '"+trgtHosts+"', ports: '"+trgtPorts+
                    "', cluster management: '"+clstrType+
                    "' and errorThreshold: '"+errorThreshold+"'");
        // Only the ends of the whole string are trimmed here; each part is trimmed later. An input
        // of just "," splits to zero entries, which the check below rejects.
        String[] tmpHostList=trgtHosts.trim().split(",");
        String[] tmpPortList=trgtPorts.trim().split(",");
        int tmpPortCount=tmpPortList.length;
        ArrayList<HostInfoUnit> clstList=ClusterManagementInfo.getHostList();
        int listLength=-1;
        int tmpPortNum;
        if(clstrType==null || clstrType.length()==0) clstrType="failover";
        if(errorThreshold==null ||errorThreshold.length()==0)
            errorThreshold="20"; //Default error threshold.

        synchronized(clstList){
            // 1. Validate errorThreshold
            try {
                // A negative or non-numeric value leaves the threshold already stored in
                // ClusterManagementInfo unchanged.
                int num=Integer.parseInt(errorThreshold.trim());
                if(num<0) throw new NumberFormatException("errorThreshold was -ve.");
                ClusterManagementInfo.setErrorCountdownThreshold(num);
            } catch (NumberFormatException nfEx){
                logger.warning ("ErrorThreshold in database is not a positive "+
                "number. Using default of 20.");
            }
            // 2. Validate hostList.
            listLength=tmpHostList.length;
            if(listLength==0) throw new IllegalArgumentException("No targetHost found!");
            // When there are fewer ports than hosts, the last parsed port carries over: hosts
            // "a,b,c" with ports "80" give a:80, b:80 and c:80. Only an empty port list would fall
            // back to 444, but parsing "" throws first.
            tmpPortNum=444; //Default port.
            for(int i=0; i < listLength; i++){
                tmpHostList[i]=tmpHostList[i].trim();
                // A non-numeric port throws out of the method, and hosts already added stay in the
                // list.
                if(i<tmpPortCount)
                    tmpPortNum=Integer.parseInt(tmpPortList[i].trim());
                else logger.warning("Number of ports does not match the number of hosts!"+
                                    "  Host : '"+tmpHostList[i]+"' will be connected on "+
                                    "port '"+tmpPortNum+"'.");

                // The address's toString form becomes the host name; the managers match reported
                // errors by comparing these toString forms.
                InetSocketAddress adrs=new InetSocketAddress(tmpHostList[i], tmpPortNum);
                HostInfoUnit tmpHData=new HostInfoUnit(adrs.toString(), adrs);
                clstList.add(tmpHData);
            }
            clstList.trimToSize();
            if(clstList.size()==0){
                logger.severe("All failed to initialize host information.");
                throw new IllegalArgumentException("Failed to initialize host information");
            }
            
            // 3. Validate clusterType.
            // Note: Default of "failover" is already in place.
            String[] methTags=ClusterManagementInfo.getLoadMgmtMethodTypes();
            clstrType=clstrType.trim();
            for(int i=0; i<methTags.length; i++){
                // The lowercased type must equal a tag exactly, so "RoundRobin" selects
                // "roundrobin".
                if(clstrType.toLowerCase().equals(methTags[i])){
                    ClusterManagementInfo.setLoadManager(methTags[i]);
                    break;
                }
            }
            // Falls back to the first tag only if no manager was ever set; after an earlier call,
            // an unmatched type keeps the previous manager.
            if(ClusterManagementInfo.getActiveLoadMgmtMethodName()==null){
                String defMeth=ClusterManagementInfo.getLoadMgmtMethodTypes()[0];
                ClusterManagementInfo.setLoadManager(defMeth);
                logger.warning("Cluster type/management method is not found. Using default"+defMeth);
            }
        }
    }
}
