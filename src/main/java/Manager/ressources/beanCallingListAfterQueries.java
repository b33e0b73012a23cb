/*
 * Runs six clean-up steps on a freshly loaded calling-list table, in a thread of its own: default
 * dialing hours, extra data, non-numeric phone purification, prefix rules, black-list deletion and
 * time zone assignment. The table name and every option are read from the attached
 * beanLoadCallingList, so setCallingListObj must be called before run. Each step moves from
 * Waiting through In Progress to Completed, No action or Failed, and stores a result message.
 * These values sit in two shared maps that callers poll through getStatus and getStatusMessage
 * while run proceeds. Statements are built as strings and sent as JDBC batches over one connection
 * taken from a JNDI data source.
 */
package Manager.ressources;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class beanCallingListAfterQueries implements Runnable, Serializable{

    /**
     * Read by every step of run without a null check, so it has to be set first.
     */
    private beanLoadCallingList m_callingList;

    /**
     * Epoch milliseconds when run started; it stays 0 until then, so getLoadingElaspedTime returns
     * the whole current epoch time before the thread starts.
     */
    public long m_loadingStarted = 0;

    /**
     * Step name to status string, written by run and keyed by the six step names used in
     * resetAllStatus.
     */
    public HashMap m_statusMap = null;
    /**
     * Step name to a readable result, usually an affected-row count; it stays empty until a step
     * completes.
     */
    public HashMap m_statusMessages = null;

    public beanCallingListAfterQueries(){    
       m_loadingStarted = 0;
       m_statusMap = new HashMap();
       m_statusMessages = new HashMap();
    }

    public void setCallingListObj(beanLoadCallingList cList){
       m_callingList = cList;
    }
    public beanLoadCallingList getCallingListObj(){
       return m_callingList;
    }

    public long getLoadingElaspedTime()
    {
       long curTime = System.currentTimeMillis();
       return curTime - m_loadingStarted;
    }

    /**
     * run calls this only after the connection is open, so an earlier failure skips it and the
     * outer catch then marks all six steps Failed.
     */
    public void resetAllStatus() {
       m_statusMap.put("DAILY HOURS", "Waiting");
       m_statusMap.put("EXTRA DATA", "Waiting");
       m_statusMap.put("NON_NUMERIC_PHONES", "Waiting");
       m_statusMap.put("PREFIX_RULES", "Waiting");
       m_statusMap.put("BLACK_LIST", "Waiting");
       m_statusMap.put("TIME_ZONE_SETUP", "Waiting");

       m_statusMessages.put("DAILY HOURS", "");
       m_statusMessages.put("EXTRA DATA", "");
       m_statusMessages.put("NON_NUMERIC_PHONES", "");
       m_statusMessages.put("PREFIX_RULES", "");
       m_statusMessages.put("BLACK_LIST", "");
       m_statusMessages.put("TIME_ZONE_SETUP", "");
    }

    /**
     * Returns "" rather than null for a step with no entry yet, so callers can compare the result
     * directly.
     */
    public String getStatus(String statName) {

       return (String) ((m_statusMap.get(statName) == null)?"":m_statusMap.get(statName));
    }
    public String getStatusMessage(String statName) {

       return (String) ((m_statusMessages.get(statName) == null)?"":m_statusMessages.get(statName));
    }

    /**
     * Steps run in a fixed order on one connection; most inner handlers mark only their own step
     * Failed and let later steps go on, while an exception that reaches the outer catch stops
     * every remaining step.
     */
    public void run() {
       Statement stat=null;
       Connection conn =null;
       DataSource m_ds = null;
       ResultSet sqlRes = null;
       // Recorded before the JNDI lookup, so the elapsed time includes connection setup.
       m_loadingStarted = System.currentTimeMillis();
       try {

        Context init = new InitialContext();

        Context ctx = (Context)init.lookup("java:comp/env");

        if (ctx == null)
            throw new Exception("Boom - No Context");


        m_ds = ( DataSource)ctx.lookup("jdbc/aheevaccs");

            if ( m_ds  != null)
                System.out.println("Got Context");

        conn = m_ds.getConnection();
       stat = conn.createStatement();



       this.resetAllStatus();
       String sqlQuery = "";


       m_statusMap.put("DAILY HOURS", "In Progress");

       // This batch puts the DAILY_FROM default change at index 0, the DAILY_TO default change at
       // index 1 and the optional UPDATE at index 2; the message below reads indexes 0 and 2.
       stat.clearBatch();

       // Changing the column defaults lets rows inserted later pick up the list's dialing window
       // without an explicit value.
       sqlQuery = "ALTER TABLE " + m_callingList.table_name + " ALTER COLUMN DAILY_FROM SET DEFAULT \"" +
                  m_callingList.dialing_from + "\"";



       // Set a default value
       stat.addBatch(sqlQuery);

      sqlQuery = "ALTER TABLE " + m_callingList.table_name + " ALTER COLUMN DAILY_TO SET DEFAULT \"" +
                  m_callingList.dialing_to + "\"";

	System.out.println( sqlQuery );
       // Set a default value
       stat.addBatch(sqlQuery);

       // If affect all records or empty records
       if (m_callingList.hoursapplyto.compareTo("all_records") == 0) {

          sqlQuery = "UPDATE " + m_callingList.table_name + " SET DAILY_FROM = \"" +  m_callingList.dialing_from + "\", " +
                     "DAILY_TO = \"" +  m_callingList.dialing_to  + "\"";



           System.out.println( sqlQuery );

          stat.addBatch(sqlQuery);

       } else if (m_callingList.hoursapplyto.compareTo("empty_records") == 0) {

          // Both columns are rewritten when either one is empty, so a row with DAILY_FROM set and
          // DAILY_TO NULL also gets a new DAILY_FROM.
          sqlQuery = "UPDATE " + m_callingList.table_name + " SET DAILY_FROM = \"" +  m_callingList.dialing_from + "\", " +
                     "DAILY_TO = \"" +  m_callingList.dialing_to  + "\" WHERE DAILY_FROM = \"\" OR DAILY_FROM IS NULL OR " +
                     "DAILY_TO = \"\" OR DAILY_TO IS NULL" ;



             System.out.println( sqlQuery );

          stat.addBatch(sqlQuery);
       }


       int[] nbaffectedrows;
          // Execute all changes
       try {

          // Returns one count per batched statement, in the order the statements were added.
          nbaffectedrows = stat.executeBatch();

          m_statusMap.put("DAILY HOURS", "Completed");

          String mess = "";


          // Message

           mess += "Default hours values setup. Affected rows [" + nbaffectedrows[0] + "]";
           if (m_callingList.hoursapplyto.compareTo("all_records") == 0)
              mess += "All records update. Affected rows [" + nbaffectedrows[2] + "] ";
           else if (m_callingList.hoursapplyto.compareTo("empty_records") == 0)
              mess += "Empty records update. Affected rows [" + nbaffectedrows[2] + "] ";

          m_statusMessages.put("DAILY HOURS", mess);
       } catch (Exception e) {

		m_statusMap.put("DAILY HOURS", "Failed");
                e.printStackTrace();
       }


       try {
       sqlQuery = "";


       m_statusMap.put("EXTRA DATA", "In Progress");


       // The same Statement is reused, and without clearing it the DAILY HOURS statements would
       // run again with this batch.
       stat.clearBatch();

       // If affect all records or empty records
       if (m_callingList.extradataapplyto.compareTo("all_records") == 0) {
           sqlQuery = "UPDATE " + m_callingList.table_name + " SET EXTRADATA = \"" +
             m_callingList.cList_extrada + "\"";

      

             System.out.println( sqlQuery );

           stat.addBatch(sqlQuery);
        } else if (m_callingList.extradataapplyto.compareTo("empty_records") == 0) {
           sqlQuery = "UPDATE " + m_callingList.table_name + " SET EXTRADATA = \"" +
             m_callingList.cList_extrada + "\" WHERE EXTRADATA=\"\"";


          System.out.println( sqlQuery );

          stat.addBatch(sqlQuery);
      }

      // Execute all changes

          try {
             String mess = "";
              System.out.println( " extradata:" + m_callingList.extradataapplyto  );

             // For none the batch is empty and is never executed, so the step ends as No action
             // with an empty message.
             if (m_callingList.extradataapplyto.compareTo("none") == 0) {

      System.out.println( "Inside None" );

		m_statusMap.put("EXTRA DATA", "No action");
             } else {

                nbaffectedrows = stat.executeBatch();

		m_statusMap.put("EXTRA DATA", "Completed");


                if (m_callingList.extradataapplyto.compareTo("empty_records") == 0) mess += "Empty ";
                     // In empty_records mode the message reads, for example, "Empty Extra Data
                     // update. Affected rows[12]".
                     mess += "Extra Data update. Affected rows[" + nbaffectedrows[0] + "]";
              }
              m_statusMessages.put("EXTRA DATA", mess);
          } catch (Exception e) {

                m_statusMap.put("EXTRA DATA", "Failed");
                e.printStackTrace();
           }
      } catch (Exception e) {

                // This outer handler also catches failures from clearBatch and addBatch above,
                // which the inner try does not cover.
                m_statusMap.put("EXTRA DATA", "Failed");
                e.printStackTrace();
      }


      // NON_NUMERIC_PHONES

      sqlQuery = "";
      // Building this batch sits outside any step-level try, so an error here goes to the outer
      // catch and ends run.
      m_statusMap.put("NON_NUMERIC_PHONES", "In Progress");
      stat.clearBatch();
      // REGEXP '[^0-9]' is true for any value holding a non-digit, and the replace strips those
      // characters, so "(514) 555-1234" becomes "5145551234". UPDATE IGNORE leaves a row unchanged
      // instead of aborting when its new value would clash with a unique key.
      if (m_callingList.phone_purification_non_numeric.compareTo("Remove_non_numeric") == 0) {
         sqlQuery = "UPDATE IGNORE " + m_callingList.table_name + " SET PHONE_NUMBER = REGEXP_REPLACE(PHONE_NUMBER, '[^0-9]', '')"  +
                        "  WHERE (PHONE_NUMBER REGEXP '[^0-9]') = 1" ;

             System.out.println( sqlQuery );

          stat.addBatch(sqlQuery);
       } else if  (m_callingList.phone_purification_non_numeric.compareTo("Delete_record") == 0) {
          // Delete_record drops the whole row instead of cleaning the number.
          sqlQuery = "DELETE FROM " + m_callingList.table_name + " WHERE (PHONE_NUMBER REGEXP '[^0-9]') = 1" ;
          System.out.println( sqlQuery );
          stat.addBatch(sqlQuery);
     }
     // Execute all changes
         try {

            System.out.println( " non_numeric_compare:" + m_callingList.phone_purification_non_numeric );

             // This step tests a capitalised "None", while the extra data and time zone steps test
             // a lowercase "none".
             if (m_callingList.phone_purification_non_numeric.compareTo("None") == 0) {

		m_statusMap.put("NON_NUMERIC_PHONES", "No action");
             }
             else
             {
                nbaffectedrows = stat.executeBatch();

                m_statusMap.put("NON_NUMERIC_PHONES", "Completed");


                if (m_callingList.phone_purification_non_numeric.compareTo("Remove_non_numeric") == 0) {
                m_statusMessages.put("NON_NUMERIC_PHONES", "Undesired caracters in phone number removed. Affected rows [" + nbaffectedrows[0] + "]");
                } else if (m_callingList.phone_purification_non_numeric.compareTo("Delete_record") == 0){
                   m_statusMessages.put("NON_NUMERIC_PHONES", "Records with undesired caracters in phone number. Affected rows [" + nbaffectedrows[0] + "]");
               }
             }

     } catch (Exception e) {

                m_statusMap.put("NON_NUMERIC_PHONES", "Failed");
                e.printStackTrace();
       }

       // A second Statement runs the rule SELECTs, so their ResultSet can be read while stat
       // collects its batch. It also creates the temporary table on the same connection that stat
       // later updates.
       Statement stat2 = conn.createStatement();

       sqlQuery = "";
       m_statusMap.put("PREFIX_RULES", "In Progress");
       stat.clearBatch();
       // An empty group name skips the step as No action.
       if (m_callingList.phone_prefix_rule.compareTo("") != 0) {
          String sqlGetRules = "SELECT DBID, MATCH_TYPE, " +
                               "MATCH_DATA, PREFIX_DATA, PRIORITY_IN_GROUP, " +
                               "GROUPNAME FROM CFG_CALLING_LIST_PREFIX "
                               ;

          // Rules come back with the lowest PRIORITY_IN_GROUP first, and a CASE takes the first
          // WHEN that matches, so that rule's prefix wins when several rules match one number.
          sqlGetRules += " WHERE GROUPNAME=\"" + m_callingList.phone_prefix_rule + "\" " ;
          sqlGetRules += " ORDER BY PRIORITY_IN_GROUP ASC";

           System.out.println( sqlGetRules );


          sqlRes = stat2.executeQuery(sqlGetRules);

          // All rules go into one UPDATE with a single CASE. A START_WITH rule "514" with prefix
          // "1" adds WHEN PHONE_NUMBER LIKE "514%" THEN CONCAT("1", PHONE_NUMBER), which turns
          // "5145551234" into "15145551234"; numbers that no rule matches keep their value through
          // ELSE.
          sqlQuery = "UPDATE IGNORE " + m_callingList.table_name + " SET PHONE_NUMBER = " ;
          sqlQuery += "CASE ";

          while  (sqlRes.next()) {
            if(sqlRes.getString("MATCH_TYPE").compareTo("EQUAL") == 0)
                sqlQuery += " WHEN PHONE_NUMBER = \"" + sqlRes.getString("MATCH_DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("NOT_EQUAL") == 0)
                sqlQuery += " WHEN PHONE_NUMBER != \"" + sqlRes.getString("MATCH_DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("START_WITH") == 0)
                sqlQuery += " WHEN PHONE_NUMBER LIKE \"" + sqlRes.getString("MATCH_DATA") + "%\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("DOESNT_START_WITH") == 0)
                sqlQuery += " WHEN PHONE_NUMBER NOT LIKE \"" + sqlRes.getString("MATCH_DATA") + "%\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("END_WITH") == 0)
                sqlQuery += " WHEN PHONE_NUMBER LIKE \"%" + sqlRes.getString("MATCH_DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("DOESNT_END_WITH") == 0)
                sqlQuery += " WHEN PHONE_NUMBER NOT LIKE \"%" + sqlRes.getString("MATCH_DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("CONTAINS") == 0)
                sqlQuery += " WHEN PHONE_NUMBER LIKE \"%" + sqlRes.getString("MATCH_DATA") + "%\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("DOESNT_CONTAINS") == 0)
                sqlQuery += " WHEN PHONE_NUMBER NOT LIKE \"%" + sqlRes.getString("MATCH_DATA") + "%\"";
            sqlQuery += " THEN CONCAT(\"" + sqlRes.getString("PREFIX_DATA") + "\", PHONE_NUMBER)";

          }
          sqlQuery += " ELSE PHONE_NUMBER END";

          System.out.println( sqlQuery );
          stat.addBatch(sqlQuery);

          try {
              nbaffectedrows = stat.executeBatch();
              m_statusMap.put("PREFIX_RULES", "Completed");
              m_statusMessages.put("PREFIX_RULES", "Prefix rules. Affected rows [" + nbaffectedrows[0] + "]");
           } catch (SQLException s) {
           	m_statusMap.put("PREFIX_RULES", "Failed");
              s.printStackTrace();
           }
      } else  m_statusMap.put("PREFIX_RULES", "No action");



       sqlQuery = "";

       m_statusMap.put("BLACK_LIST", "In Progress");

       stat.clearBatch();

       // Yes runs the step and No records No action.
       if (m_callingList.phone_purification_blackListRules.compareTo("Yes") == 0) {
          String sqlGetRules = "SELECT DBID, DATA, MATCH_TYPE " +
                               "FROM CFG_BLACK_LIST";

           System.out.println( sqlGetRules );

          // Each black-list rule becomes its own DELETE, so the batch holds one statement per row
          // of CFG_BLACK_LIST.
          sqlRes = stat2.executeQuery(sqlGetRules);

          while (sqlRes.next()){

             sqlQuery = "DELETE FROM " + m_callingList.table_name + " WHERE ";


            if(sqlRes.getString("MATCH_TYPE").compareTo("EQUAL") == 0)
                sqlQuery += "PHONE_NUMBER = \"" + sqlRes.getString("DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("NOT_EQUAL") == 0)
                sqlQuery += "PHONE_NUMBER != \"" + sqlRes.getString("DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("START_WITH") == 0)
                sqlQuery += "PHONE_NUMBER LIKE \"" + sqlRes.getString("DATA") + "%\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("END_WITH") == 0)
                sqlQuery += "PHONE_NUMBER LIKE \"%" + sqlRes.getString("DATA") + "\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("CONTAINS") == 0)
                sqlQuery += "PHONE_NUMBER LIKE \"%" + sqlRes.getString("DATA") + "%\"";
            else if(sqlRes.getString("MATCH_TYPE").compareTo("DOESNT_CONTAINS") == 0)
                sqlQuery += "PHONE_NUMBER NOT LIKE \"%" + sqlRes.getString("DATA") + "%\"";

             System.out.println( sqlQuery );

            stat.addBatch(sqlQuery);
          }

          try {
                nbaffectedrows = stat.executeBatch();

                m_statusMap.put("BLACK_LIST", "Completed");

                // Counts are summed across the per-rule DELETEs, so rules removing 2, 0 and 5 rows
                // report 7.
                int sum_affected = 0;

                for (int i = 0; i < nbaffectedrows.length; i++) sum_affected += nbaffectedrows[i];
                m_statusMessages.put("BLACK_LIST", "Black list record removed. Affected rows [" + sum_affected + "]");
          } catch (SQLException s) {
          	m_statusMap.put("BLACK_LIST", "Failed");
               s.printStackTrace();
         }
      } else if (m_callingList.phone_purification_blackListRules.compareTo("No") == 0) m_statusMap.put("BLACK_LIST", "No action");

      sqlQuery = "";

      m_statusMap.put("TIME_ZONE_SETUP", "In Progress");

      stat.clearBatch();
      // If affect all records or empty records

      if (m_callingList.timeZoneRulesApplyto.compareTo("all_records") == 0 ||
          m_callingList.timeZoneRulesApplyto.compareTo("empty_records") == 0) {
         // An empty group list ends the step as No action before any temporary table is made.
         if (m_callingList.timeZoneRules.size() == 0) {

          m_statusMap.put("TIME_ZONE_SETUP", "No action");
         } else
         {
           // The suffix ranges from 0 to 999999, and the DROP IF EXISTS before CREATE clears any
           // table of the same name left on this connection.
           String tmpTableName = "tmp_timezonerules" + (int) Math.floor(Math.random()* 1000000) ;
           sqlQuery  = "DROP TEMPORARY TABLE IF EXISTS " + tmpTableName;
           System.out.println( sqlQuery );
           stat2.addBatch(sqlQuery);

           // The table is filled from a UNION of one parenthesised SELECT per group in
           // timeZoneRules, so groups A and B give (SELECT ... GROUPNAME="A" ...) UNION (SELECT
           // ... GROUPNAME="B" ...).
           sqlQuery = "CREATE TEMPORARY TABLE " + tmpTableName  +" " ;
           for (int i = 0; i < m_callingList.timeZoneRules.size(); i++) {

              sqlQuery += "(SELECT DBID, MATCH_TYPE, DATA, ASSOCIATE_TIMEZONE, " +
                        "PRIORITY_IN_GROUP, GROUPNAME " +
                        "FROM " ;

              sqlQuery += " CFG_TIMEZONE_RULES " ;
              sqlQuery += "WHERE GROUPNAME=\"" + m_callingList.timeZoneRules.elementAt(i) + "\"";
              sqlQuery += " ORDER BY PRIORITY_IN_GROUP ASC)" ;

              // Do not add in last rule in list.
              // We will have multiple selects
              if (i != (m_callingList.timeZoneRules.size() - 1 )) sqlQuery += " UNION ";
           }
           System.out.println( sqlQuery );
           stat2.addBatch(sqlQuery);

           // Executed at once, so the table exists before the UPDATE below is batched on stat; a
           // failure here is not caught by this step and goes to the outer catch.
           stat2.executeBatch();

          // A multi-table UPDATE pairs every calling-list row with every rule row; the WHERE keeps
          // only pairs whose rule matches the phone number, and writes that rule's
          // ASSOCIATE_TIMEZONE.
          sqlQuery = "UPDATE " + m_callingList.table_name + ", " + tmpTableName;
          sqlQuery += " SET " ;
          sqlQuery += m_callingList.table_name + ".TIME_ZONE = " + tmpTableName + ".ASSOCIATE_TIMEZONE";
          sqlQuery += " WHERE ";

          // empty_records further limits the pairs to rows whose TIME_ZONE is empty or NULL.
          if (m_callingList.timeZoneRulesApplyto.compareTo("empty_records") == 0 ) {
             sqlQuery += " (" + m_callingList.table_name + ".TIME_ZONE = \"\"";
             sqlQuery += " OR " + m_callingList.table_name + ".TIME_ZONE IS NULL) ";
             sqlQuery += " AND " ;
         }

         sqlQuery += "CASE " ;
         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"EQUAL\"" +
                     " THEN " + m_callingList.table_name + ".PHONE_NUMBER = " + tmpTableName + ".DATA  ";

         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"NOT_EQUAL\"" +
                     " THEN " + m_callingList.table_name  + ".PHONE_NUMBER != " + tmpTableName + ".DATA  ";

         // LOCATE gives the 1-based position of DATA in PHONE_NUMBER, or 0 when DATA is absent.
         // DATA "555" in "5551234" gives 1, so START_WITH tests for 1, CONTAINS for not 0 and
         // DOESNT_CONTAINS for 0.
         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"START_WITH\"" +
                     " THEN LOCATE(" + tmpTableName + ".DATA" + ", " + m_callingList.table_name + ".PHONE_NUMBER) = 1  ";

         // END_WITH compares the last LENGTH(DATA) characters of the number, so "1234" matches the
         // tail of "5551234".
         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"END_WITH\"" +
                     " THEN RIGHT(" + m_callingList.table_name + ".PHONE_NUMBER" +
                     ", LENGTH(" + tmpTableName + ".DATA)) = " + tmpTableName + ".DATA  ";

         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"CONTAINS\"" +
                     " THEN LOCATE(" + tmpTableName + ".DATA" +
                     ", " + m_callingList.table_name + ".PHONE_NUMBER) != 0  ";

         sqlQuery += " WHEN " + tmpTableName + ".MATCH_TYPE=\"DOESNT_CONTAINS\"" +
                     " THEN LOCATE(" + tmpTableName + ".DATA" +
                     ", " + m_callingList.table_name + ".PHONE_NUMBER) = 0  ";

         // Unknown match types evaluate to 0, so their rule pairs never update a row.
         sqlQuery += " ELSE 0";
         sqlQuery += " END";

         System.out.println( sqlQuery );

         stat.addBatch(sqlQuery);

         try {
                nbaffectedrows = stat.executeBatch();
                m_statusMap.put("TIME_ZONE_SETUP", "Completed");
                m_statusMessages.put("TIME_ZONE_SETUP", "Time zone setup. Affected rows [" + nbaffectedrows[0] + "]");
          } catch (SQLException s) {
                m_statusMap.put("TIME_ZONE_SETUP", "Failed");
                s.printStackTrace();
          }
       }
    } else if  (m_callingList.timeZoneRulesApplyto.compareTo("none") == 0)
   {




     m_statusMap.put("TIME_ZONE_SETUP", "No action");
  }
   // stat2 is closed only when the try body finishes normally, while stat and conn are closed in
   // finally.
   stat2.close();

       } catch(Exception e){
            // Completed and No action are kept, and every other step becomes Failed, whether it
            // was Waiting, In Progress or already Failed. Steps never reset show "" here, so they
            // are marked Failed too.
            e.printStackTrace();
            // The steps that the error stopped or never reached have failed
            String[] steps = {"DAILY HOURS", "EXTRA DATA", "NON_NUMERIC_PHONES", "PREFIX_RULES", "BLACK_LIST", "TIME_ZONE_SETUP"};
            for (int i = 0; i < steps.length; i++) {
               if (getStatus(steps[i]).compareTo("Completed") != 0 && getStatus(steps[i]).compareTo("No action") != 0)
                  m_statusMap.put(steps[i], "Failed");
            }
       } finally {
            // Runs on every exit path, including after the outer catch has marked the steps.
            try {
               if (stat != null) stat.close();
               if (conn != null) conn.close();
            } catch (SQLException s) {
               s.printStackTrace();
            }
       }
    }
}
