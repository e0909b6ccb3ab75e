/*
 * Holds in static fields the cluster state that the load managers share: the host list, a cyclic
 * iteration position, a preferred default position, the error threshold and the active
 * ClusterLoadManager. AlertConfig fills the list and picks the manager through init. The managers
 * then move through the list with iterate and getSelectedHost and read entries by index. init, or
 * setLoadManager, must run before getConnectionMgmtImpl returns a manager or print can run.
 */
package com.meltelix.alert.loadmanagers;

import java.util.ArrayList;
import java.util.logging.Logger;

/* Description:
 *  1. Maintains a list of target hosts.
 *  2. Allows for iteration of this list.
 *  3. Allows for setting of cluster configuration parameters, 
 *     for example- target host, port, error threshold, failover, roundrobin.
 */
public class ClusterManagementInfo{
    private static final Logger logger=Logger.getLogger(ClusterManagementInfo.class.getName());

    /**
     * AlertConfig synchronizes on this list object while filling it.
     */
    private static ArrayList<HostInfoUnit> hostList=new ArrayList<>();
    /**
     * Index into hostList of the currently selected host, moved by iterate.
     */
    private static volatile int iterationPosition=0; 
    /**
     * Position the failover manager prefers; iterate reports a return to it.
     */
    private static int defaultPos=0;

    //Cluster load config parameters.
    private static int errorCountdownThreshold=20;
    private static String activeLoadMgmtMethodName=null;
    private static ClusterLoadManager connectionMgmtImpl;
    private static final String[] loadMgmtMethodTypes={"failover", "roundrobin"};

    public static void init(String trgtHosts, String trgtPorts, 
            String clstrType, String errorThreshold)
            throws IllegalArgumentException{
        AlertConfig.initInfo(trgtHosts,trgtPorts,clstrType,errorThreshold);
    }

    public static int getIterationPosition(){
        return iterationPosition;
    }

    public static void setIterationPosition(int iterationPosition){
        ClusterManagementInfo.iterationPosition = iterationPosition;
    }

    /**
     * The class lock keeps the increment and the wrap together. With 3 hosts, position 2 and
     * default 0, the position becomes 3, wraps to 0 and true is returned.
     */
    public static synchronized boolean iterate(){
        iterationPosition++;
        if(iterationPosition>=hostList.size()) iterationPosition=0;
        return (iterationPosition==defaultPos);
    }

    public static String getActiveLoadMgmtMethodName(){
        return activeLoadMgmtMethodName;
    }

    /**
     * The name is stored as passed and is only lowercased for comparison.
     */
    public static void setLoadManager (String loadManagementMethod){
        activeLoadMgmtMethodName = loadManagementMethod;
        if(loadManagementMethod.toLowerCase().equals(loadMgmtMethodTypes[0]))
            connectionMgmtImpl=new FailOverLoadManager();
        else if(loadManagementMethod.toLowerCase().equals(loadMgmtMethodTypes[1]))
            connectionMgmtImpl=new RoundRobinLoadManager();
        else{
            logger.warning("Invalid initialization of cluster load management method: "
                    + loadManagementMethod+". Defaulting to failover.");
            // An unknown name is kept with ": failed" appended, so it is no longer null and
            // AlertConfig's default fallback is skipped.
            activeLoadMgmtMethodName=activeLoadMgmtMethodName+": failed";
            connectionMgmtImpl=new FailOverLoadManager();
        }
    }

    public static ArrayList<HostInfoUnit> getHostList(){
        return hostList;
    }

    /**
     * Replaces the list object itself, so later locking in AlertConfig uses the new list.
     */
    public static void setHostList(ArrayList<HostInfoUnit> hostList){
        ClusterManagementInfo.hostList = hostList;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public static HostInfoUnit getHostListElement(int i){
        try{
            return hostList.get(i);
        } catch(IndexOutOfBoundsException iobEx){
            logger.severe("Invalid index: "+i+". Exception - "+iobEx);
            return null;
        }
    }

    /**
     * Returns false for an out-of-range index; the list never grows here.
     */
    public static boolean setHostList(HostInfoUnit hostListEle, int i){
        try{
            hostList.set(i,hostListEle);
            return true;
        } catch(IndexOutOfBoundsException iobEx){
            logger.severe("Invalid index: "+i+". Exception - "+iobEx);
            return false;
        }
    }

    /**
     * Throws IndexOutOfBoundsException if the list is empty or the position is past its end.
     */
    public static HostInfoUnit getSelectedHost(){
        return hostList.get(iterationPosition);
    }

    public static int getErrorCountdownThreshold() {
        return errorCountdownThreshold;
    }

    public static void setErrorCountdownThreshold (int errCountdownThreshold) {
        errorCountdownThreshold = errCountdownThreshold;
    }

    public static ClusterLoadManager getConnectionMgmtImpl(){
        return connectionMgmtImpl;
    }

    public static String[] getLoadMgmtMethodTypes() {
        return loadMgmtMethodTypes;
    }

    public static int getDefaultPos(){
        return defaultPos;
    }

    public static void setDefaultPos(int defaultPos){
        ClusterManagementInfo.defaultPos = defaultPos;
    }

    public static int size(){
        return hostList.size();
    }

    /**
     * Requires a manager to be set, since its toString is called on the first line.
     */
    public static void print(){
            String dump="loadMgmtMethod:"+connectionMgmtImpl.toString()+", activeLoadMgmtMethodName:"+activeLoadMgmtMethodName+"\n"+
                    "errorCountdownThreshold:"+errorCountdownThreshold+
                    ", iterationPosition:"+iterationPosition+
                    ", defaultPos"+defaultPos+"\n";

            HostInfoUnit ele;
            for(int i=0; i < hostList.size(); i++){
                ele=hostList.get(i);
                dump += ele.getHostName()+":"+ele.getClusterHost().toString()+", "+
                        "errorCounter:"+ele.getErrorCounter();
                dump += ", status: "+ele.getHostStatus()+"\n";
            }
            logger.info(dump);
    }
}
