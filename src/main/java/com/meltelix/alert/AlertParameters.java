/*
 * AlertParameters loads the ALERT_PARAMETERS rows from every bank instance's pool into one static
 * map from id to value, at class load and on each load call, and serves lookups by parameter id.
 * Rows from all instances share the one map, so a PARAM_ID repeated across instances keeps the
 * value from whichever instance is read last. getParameter ignores its bankInstanceId argument;
 * AlertManager.saveMessage reads OUTBOX_PATH through it.
 */
package com.meltelix.alert;

import com.meltelix.commonutil.AppUtility;
import com.meltelix.commonutil.ConnectionHelper;
import com.meltelix.services.usermanagerext.Instance;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class AlertParameters{

	/**
	 * The map starts empty, so lookups before the first load return null instead of throwing. load
	 * replaces it only at the end of a pass, and when no instances are found it keeps the current
	 * map.
	 */
	private static HashMap parameters = new HashMap();
	private static HashMap copyParameters = null;

	private static final Logger logger = Logger.getLogger(AlertParameters.class);
	
	private static boolean parametersLoad = false;
	
	static{
		try{
			load();
		}catch(Throwable e){
			logger.error("static load ex:" + e, e);
		}
	}
	
	/**
	 * An unknown paramId, or a row whose PARAM_VALUE is null, both return null.
	 */
	public static String getParameter(String bankInstanceId, String paramId){
	
		return (String)parameters.get(paramId);
	}


	/**
	 * synchronized keeps concurrent reloads from writing into the same copyParameters.
	 */
	public static synchronized void load(){
		
		copyParameters = new HashMap();
		
		Iterator iterator = Instance.getAllInstanceId();
		if(iterator == null){
			logger.warn("No BankInstance found");
			return;
		}
		
		String bankInstanceId = null;
		Instance instance = null;
		while(iterator.hasNext()){
			try{
				bankInstanceId = (String)iterator.next();
				
				instance = Instance.getById(bankInstanceId);
				loadForBankInstance(instance);
			}catch(Throwable e2){
				logger.error("ex 2:" + e2, e2);
			}
		}//end while
		parameters = copyParameters;	
	}
	
	private static void loadForBankInstance(Instance bankInstance){
		
		if(bankInstance == null){
			logger.warn("bankInstance may be null");
			return;
		}
		
		logger.debug("Inside AlertParameters load : "+bankInstance.getConnectionPool());
		
		String SQL = "SELECT PARAM_ID,PARAM_VALUE FROM ALERT_PARAMETERS";
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;

		String paramValue = "";
		String paramId = "";
		try{
			con = AppUtility.getDBConnection(bankInstance.getConnectionPool());
			stmt = con.createStatement();
			rs = stmt.executeQuery(SQL);

			while(rs.next()){
				paramId = rs.getString("PARAM_ID");
				paramValue = rs.getString("PARAM_VALUE");
				// A null PARAM_VALUE stays null, and with PREPAID_HOME unset the value keeps
				// @PREPAID_APP_ROOT@, so the instance's other rows still load.
				if(paramValue != null && System.getProperty("PREPAID_HOME") != null)
					paramValue = paramValue.replace("@PREPAID_APP_ROOT@",System.getProperty("PREPAID_HOME"));
				// When a PARAM_ID repeats, the later row replaces the earlier value.
				copyParameters.put(paramId,paramValue);
			}//end while
			parametersLoad = true;		
		}catch(SQLException sq){
			logger.error("SQLException:" + sq);
		}finally {
                //closing the connection
			ConnectionHelper.closeStatement(con, stmt, rs);
        }     
		
		
	}
	
}
