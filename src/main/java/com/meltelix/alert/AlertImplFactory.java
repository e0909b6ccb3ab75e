/*
 * AlertImplFactory builds a registry from the ALERT_IMPL rows, mapping each ID string to an
 * AlertImpl instance created by reflection. It does this once at class initialization and again
 * whenever load is called. The pool defaults to CommonConnectionPool, but a non-blank
 * ALERT_CONNECTION_POOL system property overrides it. AlertManager.getAlertImpl turns a bank/event
 * pair into an impl id and asks getAlertImpl for the single shared instance behind that id.
 */
package com.meltelix.alert;

import com.meltelix.commonutil.AppUtility;
import com.meltelix.commonutil.ConnectionHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class AlertImplFactory {

	private static final Logger logger = Logger.getLogger(AlertImplFactory.class);
	private static String poolName = "CommonConnectionPool";
	
	private static Map map;
	
	static {
		/*
		 use system property "ALERT_CONNECTION_POOL"
		 if specified. otherwise use the default pool
		*/
		String _poolName = System.getProperty("ALERT_CONNECTION_POOL");
		// A blank or whitespace-only property keeps the default pool.
		if(_poolName != null && _poolName.trim().length() != 0)
			poolName = _poolName;

		load();
	}
	
	/**
		loads the AlertImpl classes registered in ALERT_IMPL
	*/
	public static void load(){
		
		logger.debug("Loading..");
		
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
        String SQL = "SELECT ID, CLASS FROM ALERT_IMPL";
		
		// The map is replaced before querying, so lookups made during a reload, or after a reload
		// whose query throws, see only the rows added so far.
		map = new HashMap();
		
		AlertImpl alertImpl = null;        
		String id = null;
		
		try{
			con = AppUtility.getDBConnection(poolName);
			stmt = con.createStatement();
			rs = stmt.executeQuery(SQL);

			while(rs.next()){
                
                try {
                    id = rs.getString("ID");
                    // Each CLASS must have a public no-argument constructor. A row that cannot be
                    // loaded or cast is logged and skipped so the remaining rows still register,
                    // and when an ID repeats, the later row replaces the earlier one.
                    alertImpl = (AlertImpl)Class.forName(rs.getString("CLASS")).newInstance();
                    map.put(id, alertImpl);
                } catch (Exception e) {
                    logger.fatal("Error loading ALERT_IMPL: "+e);
                }
            }//end while
		}catch(Exception e){
			logger.error ("Error: " + e);
			e.printStackTrace();
		} finally {
            ConnectionHelper.closeStatement(con, stmt, rs);
        }
	}
	
	/**
	 * Returns null for an id that was never registered; the cast cannot fail because only
	 * AlertImpl instances are put in the map.
	 */
	public static AlertImpl getAlertImpl(String id) {
        try {
            return (AlertImpl)map.get(id);
        } catch (RuntimeException e) {
            logger.fatal("Error: " + e);
            e.printStackTrace();
            logger.fatal("Obj got: " + map.get(id));
            throw e;
        }
    } 
	

}
