package Manager.ressources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Marks the entries of the given calling lists as DO_NOT_CALL when their
 * phone number matches an entry of the given blacklist groups.
 */
public class beanUpdateCallingListsFromBlacklists{
	
    /**
     * Defaults to true, so every call logs to standard output unless this is cleared.
     */
    public boolean DEBUG = true;

    // ****************************************************************
    // ****************************************************************
    // DECLARATION DES VARIABLES
    // ****************************************************************
    // ****************************************************************

    /** Objet de connection a la base de donnees */
    private Connection     conn;

    /**
     * Objet contenant le nom de la DataSource teleportee. Permet de
     * recuperer une connection dans le code
     */
    private Context        init   = null;

    /** On crée un resultSet */
    private ResultSet      rs, rs2;

    // ****************************************************************
    // ****************************************************************
    // DECLARATION DES METHODES
    // ****************************************************************
    // ****************************************************************

    /**
     * Constructeur
     */
    public beanUpdateCallingListsFromBlacklists() {
        conn = null;
        rs = null;
        rs2 = null;
    }

    /**
     * Permet d'ouvrir une connection vers la base
     * @return : Boolean : vrai si la connection a ete ouverte.
     */
    public Boolean openConnection() {
        if(DEBUG)System.out.println(new Date().toString()+" Ouverture de la connexion ");
        DataSource m_ds = null;

        try {
            // On créée un nouveau contexte
            init = new InitialContext();

            // On récupère le contexte de l'environnement
            Context ctx = (Context)init.lookup("java:comp/env");

            // Si l'objet n'existe pas
            if(ctx == null) throw new Exception("There is No Context");
            // On ramene m_ds avec l'objet trouve
            // exemple jdbc/mysql dans server.xml
            m_ds = (DataSource)ctx.lookup("jdbc/aheevaccs");
            // Sin m_ds non null
            if(m_ds != null) {
                if(DEBUG)System.out.println("Got a Context");
                // On ouvre la connection
                conn = m_ds.getConnection();
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        catch(Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
    
    /** @return false if the update failed */
    public boolean updateCallingLists(String callingListNames, String group_list){
    	if(DEBUG)System.out.println(new Date().toString()+" callingListNames "+callingListNames);
    	if(DEBUG)System.out.println(new Date().toString()+" group_list "+group_list);
    	
    	Vector vCallingListTablesNames = new Vector();
    	
    	PreparedStatement stat = null;
		PreparedStatement stat2 = null;
    	
		try {
            //On recupere le nom de la table de toutes les calling_lists dans laquelles on chercher a mettre a jour DO_NOT_CALL
            StringTokenizer token = new StringTokenizer(callingListNames,"|");
            String sqlQuery="SELECT TABLE_NAME FROM cfg_calling_list WHERE NAME = ?";
            stat = conn.prepareStatement(sqlQuery);
            while (token.hasMoreTokens()){
                String callingListName = token.nextToken();
                if(DEBUG)System.out.println(new Date().toString()+" sqlQuery "+sqlQuery+" ["+callingListName+"]");
                stat.setString(1, callingListName);
                rs = stat.executeQuery();
                if (rs != null && rs.next()){
                	// Names with no cfg_calling_list row are skipped silently. Only the first
                	// matching row is used.
                	vCallingListTablesNames.addElement(rs.getString("TABLE_NAME"));
                }
            }
            
            //On recupere les valeurs dans la table de la blacklist.
			sqlQuery="SELECT MATCH_TYPE, DATA FROM cfg_black_list WHERE GROUP_DBID = ?";
			// All table names are resolved before any blacklist row is read, so every entry is
			// applied to every table found.
			stat2 = conn.prepareStatement(sqlQuery);
			String match_type="";
			String number = "";
			String likePattern = "";
			token = new StringTokenizer(group_list,"|");
			while (token.hasMoreTokens()){
				String groupDbid = token.nextToken();
				if(DEBUG)System.out.println(new Date().toString()+" sqlQuery "+sqlQuery+" ["+groupDbid+"]");
				stat2.setString(1, groupDbid);
				rs2=stat2.executeQuery();
				while (rs2.next()){
					// A null MATCH_TYPE or DATA throws, and the method returns false. Updates
					// already executed are not rolled back here.
					match_type = rs2.getString("MATCH_TYPE");
					number = rs2.getString("DATA");
					if(DEBUG)System.out.println(new Date().toString()+" match_type "+match_type);
					if(DEBUG)System.out.println(new Date().toString()+" number "+ number);
					//On parcourt tous les tables pour faire l'update.
					for(int i=0;i<vCallingListTablesNames.size();i++){
						//Contains
						if(match_type.compareTo("CONTAINS")==0){
							// The table name has to be concatenated because identifiers cannot be
							// bound. Only the pattern is a parameter.
							sqlQuery="UPDATE "+vCallingListTablesNames.elementAt(i)+" SET DO_NOT_CALL = 1 WHERE PHONE_NUMBER LIKE ?";
							// For DATA "555", CONTAINS gives "%555%", START_WITH gives "555%" and
							// END_WITH gives "%555".
							likePattern="%"+number+"%";
						}
						//start With
						if(match_type.compareTo("START_WITH")==0){
							sqlQuery="UPDATE "+vCallingListTablesNames.elementAt(i)+" SET DO_NOT_CALL = 1 WHERE PHONE_NUMBER LIKE ?";
							likePattern=number+"%";
						}
						//end with
						if(match_type.compareTo("END_WITH")==0){
							sqlQuery="UPDATE "+vCallingListTablesNames.elementAt(i)+" SET DO_NOT_CALL = 1 WHERE PHONE_NUMBER LIKE ?";
							likePattern="%"+number;
						}
						if(DEBUG)System.out.println(new Date().toString()+" sqlQuery "+sqlQuery+" ["+likePattern+"]");
						// A new statement is prepared for each table and each blacklist row. The
						// finally closes it even when the update throws.
						PreparedStatement update = conn.prepareStatement(sqlQuery);
						try {
							update.setString(1, likePattern);
							update.executeUpdate();
						} finally {
							update.close();
						}
					}
					if(DEBUG)System.out.println(new Date().toString()+" Fin de la boucle for ");
				}
				if(DEBUG)System.out.println(new Date().toString()+" Fin de la boucle while ");
			}
			// Also true when no list or group matched anything.
			return true;
        }catch(Exception ee){
            ee.printStackTrace();
            return false;
        }finally{
            try {
                if(stat != null) stat.close();
                if(stat2 != null) stat2.close();
            }
            catch(SQLException sqlex) {
                sqlex.printStackTrace();
            }
        }
    }

    /**
     * Permet de fermer la connection vers la base
     */
    public void closeConnection() {
    	// Only the last result sets held in rs and rs2 are closed here.
    	if(DEBUG)System.out.println(new Date().toString()+" Fermeture de la connexion ");
        try {
            // On ferme le resultSet
            if(rs != null) {
                rs.close();
            }
            if(rs2 != null) {
                rs2.close();
            }

            // Et on ferme la connection
            if(conn != null) {
                conn.close();
            }
        }
        catch(SQLException sqlex) {
            sqlex.printStackTrace();
        }
    }
}
