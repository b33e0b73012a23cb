package Manager.ressources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Wraps one JDBC connection and the last result set read through it. Rows come back as Vectors of
 * column-name maps. The translation table is loaded once, when the bean is built.
 */
public class beanManagerData {
    private Connection con;
    private Context init;
    private ResultSet rs;
    /** map of strings of the current language */
    private HashMap languageMap;
    /** default language when is asked a keyword without language */
    private String defaultLanguage;
    /** log debug switch */
    private boolean debug=false;


    
    public beanManagerData()
    {
        init = null;
        con = null;
        rs=null;
        // Runs before any caller can call setDebug, using its own connection, which it closes. If
        // "jdbc/aheevaccs" cannot be reached, the map stays empty and every getWord call returns
        // an Untranslated text.
        languageMap=buildTranslation();
        defaultLanguage="";
    }
    public void setDebug(boolean b)
    {
    	debug=b;
    }
        public static void main(String[] args)
    {
    }

    /**
     * Returns FALSE if the lookup or getConnection fails. In that case con keeps whatever value it
     * had before.
     */
    public Boolean openConnection()
    {
        DataSource m_ds = null;

        try
        {
            // On crree un nouveau contexte
            init = new InitialContext();

            //On recupere le contexte de l'environnement
            Context ctx = (Context) init.lookup("java:comp/env");

            // Si l'objet n'existe pas
            if(ctx == null) throw new Exception("There is No Context");
            // on ranmene m_ds avec l'objet trouve
                    //exemple jdbc/mysql dans server.xml
            m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
            // si m_ds non null

            if(m_ds != null)
            {
            	if(debug) System.out.println("Got a Context");
                // on ouvre la connection
                con = m_ds.getConnection();
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }
    
    /**
     * Set the current language
     * @param lang the new current language
     */
    public void setDefaultLanguage(String lang)
    {
        if(lang!=null)defaultLanguage=lang;
        else defaultLanguage="";
    }

    public ResultSet executeFromString(String query)
    {
        Statement stat=null;
        try
        {
        	if(debug) System.out.println("executing query:"+query);
            stat = con.createStatement();
            rs = stat.executeQuery(query);
        }
        catch(SQLException sqlex)
        {
            rs = null;
            sqlex.printStackTrace();
        }
        return rs;
    }
    
    public Vector executeFromStringToVector(String query)
    {
	executeFromString(query);
	// If the query fails, rs is null and CreateVectorFromBean returns an empty Vector, so a failed
	// query and a query with no rows look the same.
	return CreateVectorFromBean();
    }

    /** The query's one '?' takes the value param */
    public Vector executeFromStringToVector(String query, String param)
    {
        try
        {
        	if(debug) System.out.println("executing query:"+query+" ["+param+"]");
            PreparedStatement stat = con.prepareStatement(query);
            stat.setString(1, param);
            rs = stat.executeQuery();
        }
        catch(SQLException sqlex)
        {
            rs = null;
            sqlex.printStackTrace();
        }
        return CreateVectorFromBean();
    }
    
    /** @return true if the query was executed, false on error */
    public Boolean executeModification(String query)
    {
        Statement stat=null;
        try
        {
        	if(debug) System.out.println("executing modif query :"+query);
            stat = con.createStatement();
            stat.execute(query);
            return Boolean.TRUE;
        }
        catch(SQLException sqlex)
        {
            sqlex.printStackTrace();
            return Boolean.FALSE;
        }
        finally
        {
            try
            {
                if(stat!=null){stat.close();}
            }
            catch(SQLException sqlex)
            {
                sqlex.printStackTrace();
            }
        }
    }

    public void closeConnection()
    {
        try
        {
            //On ferme le resultSet
            if(rs!=null){rs.close();}
            if(con!=null){con.close();}
        }
        catch(SQLException sqlex)
        {
            sqlex.printStackTrace();
        }
    }

   


    
    /**
     * Reads what is left of rs, giving one HashMap per row in row order. An SQL NULL becomes "".
     * If two columns share a name, the later one wins. The cursor is used up, so a second call
     * returns an empty Vector.
     */
    public Vector CreateVectorFromBean()
    {
        Vector hashVector = new Vector();

        try
        {
            while(rs.next())
            {
                HashMap mapResult=new HashMap();
                for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
                {
                    if(rs.getMetaData().getColumnName(i)!=null)
                     {
                   	if(rs.getString(i)==null){
                   		mapResult.put(rs.getMetaData().getColumnName(i),"");
                   	}else{
                      		mapResult.put(rs.getMetaData().getColumnName(i),rs.getString(i));
                   	}
                     }
                }
                hashVector.addElement(mapResult);
            }
        }
        catch(Exception e)
        {
            // Any rows read before the exception are still returned.
            e.printStackTrace();
        }

        //Return the Hashvector
        return hashVector;
        
    }
    
    
    /**do the translation HashMap and return it
     */
    public HashMap buildTranslation()
   	{
       	String get_translations_sql="SELECT * FROM cfg_language";
       	ResultSet rs=null;
       	HashMap langMap=new HashMap();
       
       	if(openConnection())
       	{
       		// This also stores into the field rs, so the closeConnection below closes this result
       		// set.
       		rs=executeFromString(get_translations_sql);
       		if(rs!=null)
       		{
       			HashMap thisWordMap;
       			String keyword;
       			try
       			{
       				while(rs.next())
       				{
       					thisWordMap=new HashMap();
       					// Rows are keyed by KEY_WORD, and a duplicate keyword keeps the last row.
       					// Values keep SQL NULL as null, unlike CreateVectorFromBean.
       					keyword=rs.getString("KEY_WORD");
       					for(int i=1;i<=rs.getMetaData().getColumnCount();i++)
       					{
       						// The column names act as the language codes that getWord looks up.
       						thisWordMap.put(rs.getMetaData().getColumnName(i),rs.getString(i));
       					}
       					langMap.put(keyword,thisWordMap);
       				}
       			}
       			catch(Exception e)
       			{
       				e.printStackTrace();
       			}
       		}
       		closeConnection();
       	}
       	
       	return langMap;
    }

    
    public String getWord(String keyword,String language)
    {
    	String retStr=null;
    	HashMap wordtranslation=(HashMap)languageMap.get(keyword);
    	if(wordtranslation!=null)
    	{
    		retStr=(String)wordtranslation.get(language);
    	}

    	// Example: getWord("HELLO","fr") with no HELLO row, no "fr" column or a NULL cell returns
    	// "Untranslated[HELLO][fr]". The language lookup is case sensitive and uses the column
    	// name as the driver reports it.
    	return (retStr!=null?retStr:"Untranslated["+keyword+"]["+language+"]");
    }

    public String getWord(String keyword)
    {
    	// An unset or null default language never reaches the map.
    	if(defaultLanguage.compareTo("")!=0)return getWord(keyword,defaultLanguage);
    	else return "Untranslated[NO_DEFAULT_LANG]";
    }
    
    /**
     * return true if user has specified right.
     * String compare is case sensitive
     * yes, on, true, t and 1 value will return true
     * 
     * @param map_rights
     * @param right_name
     * @return true if the right in vector is "yes,on,true,t or 1", false otherwise.
     */
    public boolean userHasRight(Vector map_rights,String right_name)
    {
    	return userHasRight(map_rights,right_name,0);
    }
    
    /**
     * return true if user has specified right.
     * String compare is case sensitive
     * yes, on, true, t and 1 value will return true
     * 
     * @param map_rights
     * @param right_name
     * @param pos index of the rights map in the vector
     * @return true if the right in vector is "yes,on,true,t or 1", false otherwise.
     */
    public boolean userHasRight(Vector map_rights,String right_name,int pos)
    {
    	boolean returnBool=false;
    	
    	try
    	{
    		// A null vector, a pos out of range, a null or missing value and a non-String value
    		// all end in the catch and give false.
    		HashMap this_map=(HashMap)map_rights.elementAt(pos);
    		
    		if(this_map!=null)
    		{
    			if(this_map.containsKey(right_name))
    			{
    				// Only these exact lowercase strings count, so "YES", "True" or " 1" give
    				// false.
    				if(((String)this_map.get(right_name)).compareTo("yes")==0)returnBool=true;
    				else if(((String)this_map.get(right_name)).compareTo("true")==0)returnBool=true;
    				else if(((String)this_map.get(right_name)).compareTo("t")==0)returnBool=true;
    				else if(((String)this_map.get(right_name)).compareTo("on")==0)returnBool=true;
    				else if(((String)this_map.get(right_name)).compareTo("1")==0)returnBool=true;
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return returnBool;
    }
}
