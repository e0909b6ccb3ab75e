/*
 * Holds one row of the BANK_INSTANCE table and keeps static lookup maps of all rows by id and by
 * name, which are used to pick a bank's connection pool. The maps are filled when the class is
 * first initialized and rebuilt by reLoad, reading through the global pool that Instance names. A
 * reload fills fresh maps and then assigns them to volatile fields, so concurrent lookups see
 * either the old set or the complete new one. After a successful swap, Instance is reloaded too.
 */
package com.meltelix.alert;

import com.meltelix.commonutil.AppUtility;
import com.meltelix.commonutil.ConnectionHelper;
import com.meltelix.services.usermanagerext.Instance;
import com.meltelix.services.usermanagerext.InstanceInterface;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
* Class containing bank instance information
* used in getting the right DB connection.
*/

public class BankInstance implements InstanceInterface
{
     private static final Logger logger = Logger.getLogger(BankInstance.class);
     
     /**
      * Name of the global connection pool
      */
     public static String getGlobalPoolName()
     {
          // Delegates to Instance, so the pool returned here is the same one load reads from.
          return Instance.getGlobalPoolName();
     }

     private String comments;

     public String getComments()
     {
          return comments;
     }

     public void setComments(String comments)
     {
          this.comments = comments;
     }

     private String dbVersion;

     public String getDBVersion()
     {
          return dbVersion;
     }

     public void setDBVersion(String dbVersion)
     {
          this.dbVersion = dbVersion;
     }

     /**
      * Connection pool name. It is used to get DB Connection
      */
     private String bankConnectionPool;

     public String getBankConnectionPool()
     {
          return bankConnectionPool;
     }

     /**
      * getConnectionPool and setConnectionPool are aliases of the bank-named accessors and share
      * the one field.
      */
     public String getConnectionPool()
     {
          return getBankConnectionPool();
     }

     public void setConnectionPool(String bankConnectionPool)
     {
          setBankConnectionPool(bankConnectionPool);
     }

     public void setBankConnectionPool(String bankConnectionPool)
     {
          this.bankConnectionPool = bankConnectionPool;
     }

     /***
      * Instance id
      */

     private String bankInstanceId;

     /**
      * The instance-named accessors read and write the same fields as their bank-named
      * counterparts.
      */
     public String getInstanceId()
     {
          return getBankInstanceId();
     }

     public String getBankInstanceId()
     {
          return bankInstanceId;
     }

     public void setBankInstanceId(String bankInstanceId)
     {
          this.bankInstanceId = bankInstanceId;
     }

     public void setInstanceId(String bankInstanceId)
     {
          setBankInstanceId(bankInstanceId);
     }

     private String bankName;

     public String getInstanceName()
     {
          return getBankName();
     }

     public String getBankName()
     {
          return bankName;
     }

     public void setInstanceName(String bankName)
     {
          setBankName(bankName);
     }

     /***
      * Instance name
      */
     public void setBankName(String bankName)
     {
          this.bankName = bankName;
     }

     private int status;

     public int getStatus()
     {
          return status;
     }

     public void setStatus(int status)
     {
          this.status = status;
     }

     public String toString()
     {
          return "{BankInstanceId=" + getBankInstanceId() + ";name=" + getBankName() + "}";
     }

     // static

     private static volatile Map bankInstanceIdMap = new HashMap();

     /**
      * Both maps are replaced whole, never changed in place, and volatile makes a newly assigned
      * map visible to other threads.
      */
     private static volatile Map bankInstanceNameMap = new HashMap();

     /**
      * Runs load during class initialization, so the first use of any member queries the database;
      * a failure there is only logged and leaves both maps empty.
      */
     static
     {
          load();
     }

     /**
      * Holds the same class monitor as load, so two reloads cannot interleave.
      */
     public static synchronized void reLoad()
     {
          load();
     }

     /**
      * Loads instance info from the DB into memory
      */
     private static synchronized void load()
     {
          logger.debug("loading..");

          Connection con = null;
          String SQL = "SELECT BANK_INSTANCE_ID, NAME, COMMENTS, STATUS, CONNECTION_POOL_NAME"
                    + " FROM BANK_INSTANCE";

          BankInstance bankInstance = null;
          Statement stmt = null;
          ResultSet rs = null;

          try
          {
               logger.debug("bank global poolName "+ Instance.getGlobalPoolName());
               con = AppUtility.getDBConnection(Instance.getGlobalPoolName());
               stmt = con.createStatement();
               rs = stmt.executeQuery(SQL);

               // don't empty the principal maps, in order for other threads to keep working.
               // DON'T dispose the objects.
               Map _bankInstanceIdMap = new HashMap();
               Map _bankInstanceNameMap = new HashMap();

               // Rows go into the local maps, and the live maps stay untouched until the loop
               // completes; if the query fails partway, the previous maps stay in use.
               while (rs.next())
               {
                    bankInstance = new BankInstance();
                    bankInstance.setBankInstanceId(rs.getString("BANK_INSTANCE_ID"));
                    logger.debug("BankInstanceId: " + bankInstance.getBankInstanceId());
                    bankInstance.setBankName(rs.getString("NAME"));
                    bankInstance.setComments(rs.getString("COMMENTS"));
                    bankInstance.setStatus(rs.getInt("STATUS"));
                    bankInstance.setBankConnectionPool(rs.getString("CONNECTION_POOL_NAME"));

                    // The id key is built by concatenation, so both getById overloads hit the same
                    // entries and a null id is stored under "null"; a repeated id or name keeps
                    // the last row read.
                    _bankInstanceIdMap.put("" + bankInstance.getBankInstanceId(), bankInstance);
                    _bankInstanceNameMap.put(bankInstance.getBankName(), bankInstance);
               }

               bankInstanceIdMap = _bankInstanceIdMap;
               bankInstanceNameMap = _bankInstanceNameMap;

               logger.debug("Done.");

               // Reached only after the swap; an exception earlier skips this reload of Instance
               // as well.
               Instance.reLoad();
          }
          catch (Exception e)
          {
               logger.error("Error: " + e);
               e.printStackTrace();
               
          }
          finally
          {
				// Runs on success and on failure, passing whichever of the three objects were
				// created, possibly none, to ConnectionHelper.closeStatement.
				ConnectionHelper.closeStatement(con, stmt, rs);
          }
     }

     public static BankInstance getById(int bankInstanceId)
     {
          // Converting 12 gives the key "12", the same key that load stored.
          return getById("" + bankInstanceId);
     }

     public static BankInstance getById(String bankInstanceId)
     {
          return (BankInstance) bankInstanceIdMap.get(bankInstanceId);
     }

     /**
      * @param InstanceName
      * @return BankInstance
      */
     public static BankInstance getByName(String InstanceName)
     {
          // Returns null when no loaded row has this NAME.
          return (BankInstance) bankInstanceNameMap.get(InstanceName);
     }

     public static Iterator getAllBankInstanceId()
     {
          // The iterator walks the map current at the call; a later reload assigns a new map and
          // leaves this one unchanged.
          return bankInstanceIdMap.keySet().iterator();
     }

     public static boolean isValidBankInstanceId(int bankInstanceId)
     {
          return isValidBankInstanceId("" + bankInstanceId);
     }

     public static boolean isValidBankInstanceId(String bankInstanceId)
     {
          return bankInstanceIdMap.containsKey(bankInstanceId);
     }

}
