/*
 * AlertManager caches alert settings and dispatches alerts. At class load it builds two static
 * maps. parameters is keyed "project|product|event" and holds the active ALERT_MANAGEMENT rows
 * from every bank instance. clientAlertImplFactoryMap is keyed "bank|event" and holds an
 * ALERT_IMPL id read from CLIENT_ALERT_IMPL in the global pool. Callers ask getPermission for a
 * permission and pass it, with a filled Alert, to sendAlerts. sendAlerts resolves the AlertImpl
 * for email and SMS through AlertImplFactory and serializes custom alerts into an outbox file. The
 * instance fields serve only getAlertEventsByProductId, which returns AlertManager objects as row
 * holders.
 */
package com.meltelix.alert;

import com.meltelix.commonutil.AppUtility;
import com.meltelix.commonutil.ConnectionHelper;
import com.meltelix.services.usermanagerext.Instance;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AlertManager {
	
	/**
	 * This is the live cache. load fills copyParameters and assigns it here only after every
	 * instance has been read, so readers see either the old map or the complete new one.
	 */
	private static HashMap parameters = null;
	private static HashMap copyParameters = null;
	private static HashMap clientAlertImplFactoryMap = null;
	/**
	 * This single shared generator supplies the digits of the outbox file names.
	 */
	private static Random random = new Random();
	private static final Logger logger = Logger.getLogger(AlertManager.class);
	private int eventId;
	private int projectId;
	private int productId;
	private String description;
	private int emailStatus;
	private int smslStatus;	
	private int custom;
	private int status;
	
	
	static{
		// Each loader has its own try block, so a failure in one still lets the other run.
		// Catching Throwable keeps errors from aborting class initialization.
		try{
			load();
		}catch(Throwable e){
			logger.error("static load ex:" + e, e);
		}
		try{
			loadClientImpl();
		}catch(Throwable e){
			logger.error("static loadClientImpl ex:" + e, e);
		}
	}

	public static HashMap getAllAlerts() {
		return parameters;
	}	

	public int getEventId(){
		return eventId;
	}
	
	public void setEventId(int eventId){
		this.eventId = eventId;
	}

	public int getProjectId(){
		return projectId;
	}
	
	public void setProjectId(int projectId){
		this.projectId = projectId;
	}

	public int getProductId(){
		return productId;
	}
	
	
	public void setProductId(int productId){
		this.productId = productId;
	}

	public String getDescription(){
		return description;
	}
	
	public void setDescription(String description){
		this.description = description;
	}

	public int getEmailStatus(){
		return emailStatus;
	}
	
	public void setEmailStatus(int emailStatus){
		this.emailStatus = emailStatus;
	}

	public int getSmslStatus(){
		return smslStatus;
	}
	
	public void setSmslStatus(int smslStatus){
		this.smslStatus = smslStatus;
	}

	public int getCustom(){
		return custom;
	}
	
	public void setCustom(int custom){
		this.custom = custom;
	}

	public int getStatus(){
		return status;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	/**
	 * The lookup tries the exact key first, then a row with product -1 for the same project and
	 * event. For example, project 3, product 7, event 105010 tries "3|7|105010" and then
	 * "3|-1|105010". It returns null when neither key exists, or on any exception, such as
	 * parameters still being null. bankId plays no part in the lookup.
	 */
	public static AlertPermission getPermission(int projectId, int productId, int eventId, String bankId){
		
		AlertPermission alertPermission = null;		
		try {
		
			Alert alert = (Alert)parameters.get(projectId+"|"+productId+"|"+eventId);
			if (alert == null) {
				// The fallback row with PRODUCT_ID -1 applies to every product of that project and
				// event. The permission built below then carries productId -1 from that row.
				productId = -1; 
				alert = (Alert)parameters.get(projectId+"|"+productId+"|"+eventId);
			}
			
			if(alert!=null){
				alertPermission = new AlertPermission();
				alertPermission.setEmail(alert.getEmail());
				alertPermission.setSms(alert.getSms());
				alertPermission.setCustom(alert.getCustom());
				alertPermission.setEventId(alert.getEventId());
				alertPermission.setProductId(alert.getProductId());
				alertPermission.setProjectId(alert.getProjectId());
			}
			return alertPermission;

		} catch (Exception e) {
			return null;
		}
		
				
	}

	/**
	 * synchronized keeps two reloads from filling the same copyParameters at once. If no instances
	 * are found, the method returns before the swap, so the previous cache stays in place.
	 */
	public static synchronized void load(){
		
		
		try{
			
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
		}catch(Throwable e){
			logger.error("ex:" + e, e);
		}
	}






	/**
	 * Every instance writes into the shared copyParameters with a key that has no bank id in it,
	 * so an identical key from an instance read later replaces an earlier one.
	 */
	private static void loadForBankInstance(Instance bankInstance){

		if(bankInstance == null){
			logger.warn("bankInstance may be null");
			return;
		}         
		
		logger.debug("Inside AlertParameters load : "+bankInstance.getConnectionPool());
		
		String SQL = "SELECT * FROM ALERT_MANAGEMENT WHERE STATUS=1";
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try{
			con = AppUtility.getDBConnection(bankInstance.getConnectionPool());
			stmt = con.createStatement();
			rs = stmt.executeQuery(SQL);


			Alert alert = null;
			while(rs.next()){
				alert = new Alert();
				alert.setProjectId(rs.getInt("PROJECT_ID"));
				alert.setProductId(rs.getInt("PRODUCT_ID"));
				alert.setEventId(rs.getInt("EVENT_ID"));
				alert.setDescription(rs.getString("DESCRIPTION"));
				alert.setEmail(rs.getInt("EMAIL"));
				alert.setSms(rs.getInt("SMS"));
				alert.setCustom(rs.getInt("CUSTOM"));
				alert.setStatus(rs.getInt("STATUS"));
				
				copyParameters.put(alert.getProjectId()+"|"+alert.getProductId()+"|"+alert.getEventId(), alert);		

			}//end while

		}catch(SQLException sq){
			logger.error("SQLException:" + sq);
		}finally {
                //closing the connection
                ConnectionHelper.closeStatement(con, stmt, rs);
        }     
    	
	}


	
	/**
	 * This queries CommonConnectionPool directly rather than the cache. It maps each active event
	 * id, autoboxed to Integer, to its description, and when an event id repeats the last row
	 * wins. It returns an empty map if the query fails.
	 */
	public static HashMap getAlertEvents(int projectId){
		Connection con = null;		
		PreparedStatement pst = null;
		ResultSet rs = null;
		HashMap hm = new HashMap();
		String event = null;
		int eventId = 0;
			
		String SQL = "SELECT * FROM ALERT_MANAGEMENT WHERE PROJECT_ID = ? AND STATUS=1";
		try{
			con = AppUtility.getDBConnection("CommonConnectionPool");
			pst = con.prepareStatement(SQL);
			
			pst.setInt(1,projectId);		
			rs = pst.executeQuery();


			while(rs.next()){
				event = rs.getString("DESCRIPTION");
				eventId = rs.getInt("EVENT_ID");
				hm.put(eventId,event);
			}//end while
			logger.debug("alert hm size :"+hm.size());
		}catch(SQLException sq){
			logger.error("SQLException:" + sq);
		}finally {
			ConnectionHelper.closeResultSetPreparedStatementConnection(rs, pst, con);
		}     
		
		return hm;
	}

	
	
	/**
	 * Without a STATUS filter, inactive rows are included. Each row is packed into an AlertManager
	 * and keyed by the Integer EVENT_ID, so a repeated event id keeps the last row.
	 */
	public static HashMap getAlertEventsByProductId(int productId){
		Connection con = null;		
		PreparedStatement pst = null;
		ResultSet rs = null;
		HashMap hm = new HashMap();
		
		String SQL = "SELECT * FROM ALERT_MANAGEMENT WHERE PRODUCT_ID = ? ";
		try{
			con = AppUtility.getDBConnection("CommonConnectionPool");
			pst = con.prepareStatement(SQL);

			pst.setInt(1,productId);		
			rs = pst.executeQuery();


			AlertManager alertManager = null;
			while(rs.next()){

				alertManager = new AlertManager();
				alertManager.setDescription(rs.getString("DESCRIPTION"));			
				alertManager.setEventId(rs.getInt("EVENT_ID"));
				alertManager.setProjectId(rs.getInt("PROJECT_ID"));
				alertManager.setProductId(rs.getInt("PRODUCT_ID"));
				alertManager.setEmailStatus(rs.getInt("EMAIL"));
				alertManager.setSmslStatus(rs.getInt("SMS"));
				alertManager.setCustom(rs.getInt("CUSTOM"));
				alertManager.setStatus(rs.getInt("STATUS"));
				hm.put(rs.getInt("EVENT_ID"),alertManager);				
			}//end while
			logger.debug("alert hm size :"+hm.size());
		}catch(SQLException sq){
			logger.error("SQLException:" + sq);
		}finally {
			ConnectionHelper.closeResultSetPreparedStatementConnection(rs, pst, con);
		}     
		return hm;
	}


	/**
	 * The alert's ids are overwritten from the permission before sending. Email and SMS each look
	 * up the impl separately. Custom alerts run in their own try block, so an email or SMS failure
	 * does not stop the outbox write. Send results are only logged.
	 */
	public static void sendAlerts(AlertPermission alertPermission,Alert alert,  String bankId) {
		
		alert.setBankId(bankId);
		alert.setEventId(alertPermission.getEventId());
		alert.setProductId(alertPermission.getProductId());
		alert.setProjectId(alertPermission.getProjectId());

		try{
			if(alertPermission.getEmail()==AlertConstants.ENABLED || alertPermission.getSms()==AlertConstants.ENABLED){
				logger.debug("Email/SMS Alert enabled "+alert.getEventId());	
				
				boolean status;
				AlertImpl impl;
		
				try{
	
					//get working AlertImpl
					if(alertPermission.getEmail() == AlertConstants.ENABLED){
						logger.debug("Email Alert processing : "+alert.getBankId());
						
						// getAlertImpl returns null when no mapping exists, and the call below
						// then throws inside this try. Because email runs first, that failure also
						// skips the SMS branch.
						impl = AlertManager.getAlertImpl(alert.getBankId(), alert.getEventId());
							status = impl.sendEmail(alert.getBankId(), alert);
							logger.debug("email status "+status);
						
					}
					if(alertPermission.getSms() == AlertConstants.ENABLED){
						logger.debug("SMS Alert processing "+alert.getBankId());
	
						impl = AlertManager.getAlertImpl(alert.getBankId(), alert.getEventId());
							status = impl.sendSms(alert.getBankId(), alert);
							logger.debug("sms status "+status);
						
					}
				}catch(Exception e){
					logger.warn("Error in email/sms"+e);
					e.printStackTrace();
				}
			}
			//custom alerts are written to the outbox directory
			if(alertPermission.getCustom()==AlertConstants.ENABLED){
				logger.debug("Custom Alert processing");
				
				try{
					saveMessage(alert, alert.getBankId());
				}catch(Exception io){
					logger.warn("Error in custom"+io);
					io.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The client map is rebuilt from scratch on each call. For example, BANK_ID "B1", EVENT_ID
	 * 303001 and IMPL_ID 2 store the key "B1|303001" with the value "2".
	 */
	public static void loadClientImpl(){
		logger.debug("Loading.. ");
		
		Connection con = null;
		
		String SQL = "SELECT BANK_ID,EVENT_ID, IMPL_ID FROM CLIENT_ALERT_IMPL";
		
		clientAlertImplFactoryMap = new HashMap();
				
		String bankId = null;		
		Statement stmt = null;
		ResultSet rs = null;
		try{
			String poolName = Instance.getGlobalPoolName();			
			con = AppUtility.getDBConnection(poolName);
			stmt = con.createStatement();
			rs = stmt.executeQuery(SQL);
			while(rs.next()){
				bankId = rs.getString("BANK_ID");
				int eventId = rs.getInt("EVENT_ID");
				int alertImplId = rs.getInt("IMPL_ID");
						
				// The id is stored as a String because AlertImplFactory keys its registry by the
				// ID column read with getString.
				clientAlertImplFactoryMap.put(bankId+"|"+eventId,String.valueOf(alertImplId));
			}//end while		
		}catch(Exception e){
			logger.error ("Error: " + e);
			e.printStackTrace();
		} finally {
                //closing the connection
			ConnectionHelper.closeStatement(con, stmt, rs);
        }
	}
	
	
	
	/*
	 * Resolves the AlertImpl configured for the given bank and event
	 */
	public static AlertImpl getAlertImpl(String bankId, int eventId) {

		// The key must match the "bank|event" format built in loadClientImpl. An eventId with no
		// row for this bank yields null, with no fallback to another bank.
		String alertImplId = (String)clientAlertImplFactoryMap.get(bankId+"|"+eventId);

		if (alertImplId == null) {
			if (logger.isEnabledFor(Level.WARN)) {
				logger.warn("No AlertImpl found for bankId:"+bankId+", EventId: "+eventId);
			}
			return null;
		}

		AlertImpl ai = AlertImplFactory.getAlertImpl(alertImplId);
		
		if (ai == null && logger.isEnabledFor(Level.WARN)) {
			logger.warn("no AlertImpl: " + bankId + ", evt: " + eventId);
		}
		
		return ai;
	}
	
	
	/**
	 * The directory is the OUTBOX_PATH value from AlertParameters, or a fixed default when that
	 * value is null. The method returns false on any exception, so callers learn of a failure only
	 * through the return value.
	 */
	protected static boolean saveMessage(Object data, String bankId) {
		
		String path = AlertParameters.getParameter(bankId, "OUTBOX_PATH");
		if(path == null)
			path = "D:\\accosa\\alerts\\outbox";
		
		try {
			String id;
			File saveLoc;
			do {
				id = generateMessageId();
				saveLoc = new File(path+File.separator+id+".txt");

		   	} while (saveLoc.canRead());
			   
			write(saveLoc, data);

			return true;
		}catch (Exception e) {
		   
		   e.printStackTrace();
		   	return false;
		}
	}

	/**
	 * ObjectOutputStream needs data and every object it references to be Serializable; otherwise
	 * writeObject throws, and the catch block removes the file and rethrows.
	 */
	private static void write(File file, Object data) throws IOException {
		
		FileOutputStream outStream = new FileOutputStream(file);
		try{
			ObjectOutputStream objStream = new ObjectOutputStream(outStream);
			objStream.writeObject(data);
			objStream.close();
		}catch(Exception e){
			// A failed write leaves no partial file in the outbox and fails saveMessage.
			outStream.close();
			file.delete();
			throw new IOException(e);
		}
	}

	
	private static void write(File file, String text) throws IOException {
		// Passing false to FileWriter truncates any existing file instead of appending to it.
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, false)));

		out.print(text);
		out.close();
	}

	// builds the id from the decimal values of five random numbers
	private static String generateMessageId() {
		StringBuffer sb = new StringBuffer();
		int r = 0;

		for (int i = 0; i < 5; i++) {
			// nextInt(255) + 1 gives a value from 1 to 255. Every branch appends its decimal
			// digits, so an id has 5 to 15 digits; for example, 12, 200, 7, 99 and 255 give
			// "12200799255".
			r = random.nextInt(255) + 1;
			if (((r >= 97) && (r <= 122)) && (r != 92))
			sb.append(r);
			else if (((r >= 65) && (r <= 90)) && (r != 92))
			sb.append(r);
			else sb.append(r);
		}

		return sb.toString();
	}	
}
