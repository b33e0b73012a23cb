/*
 * Holds a tenant's database id, name and state, and when built from a non-empty id fills name and
 * state from the tenant info table with one parameterised query.
 */
package Manager.ressources;

import java.util.HashMap;
import java.util.Vector;

public class Tenant {

   private String m_dbid;
   private String m_name;
   private String m_state;

   public Tenant()
   {
      m_dbid = "";
      m_name = "";
      m_state = "1";
   }

   public Tenant(String dbid)
   {
      // dbid must not be null; an empty id gives the same defaults as the no-argument constructor,
      // while any other id leaves name and state null unless loadData finds a row.
      if (dbid.compareTo("") == 0) {
         m_dbid = "";
         m_name = "";
         m_state = "1";
      } else {
         m_dbid = dbid;
         loadData();
      }
   }

   public void setDbid(String dbid)
   {
      m_dbid = dbid;
   }
   public String getDbid()
   {
      return m_dbid;
   }
   public void setName(String name)
   {
      m_name = name;
   }
   public String getName()
   {
      return m_name;
   }

   public void setState(String state)
   {
      m_state = state;
   }
   public String getState()
   {
      return m_state;
   }

   private void loadData()
   {
      String tenantInfoQuery = "SELECT NAME, STATE FROM cfg_tenant_info WHERE DBID=?";

      beanManagerData dataHandler = new beanManagerData();
      dataHandler.openConnection();

      Vector<HashMap> dataResult = dataHandler.executeFromStringToVector(tenantInfoQuery, m_dbid);
      dataHandler.closeConnection();

      // If several rows come back, the last one read wins.
      for(int i=0; i<dataResult.size(); i++) {

         HashMap row = dataResult.elementAt(i);

         m_name = (String) row.get("NAME");
         m_state = (String) row.get("STATE");
      }
   }

}
