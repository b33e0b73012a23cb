/*
 * Holds one calling-list loading format: file settings, column-mapping strings, post-load rule
 * strings and row counts, all as public fields that callers set directly. The encoded strings
 * tableFieldsStr, assocVectorStr and timeZoneRulesStr are parsed into the tableFields, assocVector
 * and timeZoneRules vectors by the build methods, and setSettings calls each of these as soon as
 * it reads the matching element. callingListToXML and setSettings convert between the fields and a
 * <CallingListTemplate> document. saveSettings stores that document under a format name in
 * CFG_LIST_LOADING_FORMAT, updating an existing row or inserting a new one with tenant_dbid.
 * setupFinalStats separately counts rows of the table named by table_name and fills the finalStat
 * fields that the getters return.
 */
package Manager.ressources;

import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class beanLoadCallingList implements Serializable	{
	public String tenant_dbid;
	public	String list_name;
	public String source_file_name;
	public String csv_quote;
	public String csv_delimiter;
	public	String	file_extension;
	public	String table_name;
	public	String	file_path;
	/**
	 * Read from <rows_to_skip> with Integer.parseInt, so a non-numeric value there ends the rest
	 * of setSettings.
	 */
	public	int	rows_to_skip;
	/**
	 * Text source of tableFields; only this string is written to and read from XML, and the vector
	 * is rebuilt from it, so a change must go through this string and a buildTableFields call.
	 */
	public	String	tableFieldsStr;
	/**
	 * Text source of assocVector, kept in step with it the same way through buildAssocVector.
	 */
	public String assocVectorStr;
	public	String	format_to_use;
    /**
     * Raw Vector of assocField elements, one for each valid entry of assocVectorStr, in string
     * order.
     */
    public	Vector	assocVector;
    /**
     * Raw Vector of tableField elements, in the order their entries appear in tableFieldsStr.
     */
    public Vector tableFields;

    public String	dialing_from;
    public String	dialing_to;
    public String	hoursapplyto;
    public String cList_extrada;
    public String extradataapplyto;

    public String phone_purification_non_numeric;
    public String phone_purification_blackListRules;
    public String phone_prefix_rule;


    public String timeZoneRulesStr;
    /**
     * Raw Vector of String rules taken from timeZoneRulesStr.
     */
    public Vector timeZoneRules;
    public String timeZoneRulesApplyto;

	// final stat
	public int finalStatRecordsLoaded;
	/**
	 * Set by setupFinalStats, like the two fields below; finalStatRecordsLoaded is not assigned in
	 * this class beyond its reset to 0 and is only printed there.
	 */
	public	int finalStatRecordsInTable;
	public int finalStatRecordsWithNoTimeZone;
	public int finalStatRecordsWithNoExtraData;

	/**
	 * Becomes true only when setSettings parses a non-empty string without an exception, even if
	 * the root element is not <CallingListTemplate>.
	 */
	public boolean	inLoadFormatMode;

	// Some subclasses:
	public class assocField	{
		/**
		 * Table column position from the first '^' token; -1 means not set.
		 */
		public int	tableNum;
		/**
		 * Source-file column position from the second '^' token.
		 */
		public int	fileNum;
		public String	colNameInDb;
		public	assocField()	{
			tableNum = fileNum = -1;
			colNameInDb = "";
		}
	}

	public class	tableField	{
		public int	colNum;
		public	String	colName;
		/**
		 * True only when the third token is exactly "true"; "TRUE" or "yes" give false.
		 */
		public boolean	newCreated;
		/**
		 * buildTableFields never changes this, so every parsed field keeps VARCHAR(50).
		 */
		public	String	fieldType;
		public	tableField()	{
			colNum = -1;
			colName = "";
			newCreated = false;
			fieldType = "VARCHAR(50)";
		}
	}

    // Init for mandatory variables.
    public beanLoadCallingList()	{
		// Every field starts as an empty string, empty vector, zero or false, so the build and
		// parse methods can call length and compareTo on the strings without null checks unless a
		// caller assigns null.
		tenant_dbid = "";
        list_name = "";
        source_file_name = "";
        csv_quote = "";
        csv_delimiter = "";
        file_extension = "";
        table_name = "";
        file_path = "";
        rows_to_skip = 0;
        tableFieldsStr = "";
        assocVectorStr = "";
        assocVector = new Vector();
        tableFields = new Vector();

        dialing_from = "";
        dialing_to = "";
        hoursapplyto = "";
        cList_extrada = "";
        extradataapplyto = "";
        phone_purification_non_numeric = "";
        phone_purification_blackListRules = "";
        phone_prefix_rule = "";
        timeZoneRulesStr = "";
        format_to_use = "";
        timeZoneRules = new Vector();
        timeZoneRulesApplyto = "";
		finalStatRecordsLoaded = 0;
		finalStatRecordsInTable = 0;
		finalStatRecordsWithNoTimeZone = 0;
		finalStatRecordsWithNoExtraData = 0;
		inLoadFormatMode = false;

    }

	// conversion to XML:
	public String callingListToXML()	{
		// Uses the same FileCfg/ImportCfg/AfterQueries layout that setSettings reads. tenant_dbid,
		// table_name, list_name and format_to_use are not written. FileName is written from
		// source_file_name, but setSettings reads it into file_path. An empty field gives an empty
		// element, which setSettings skips.
		StringBuffer	sReturn = new StringBuffer("");
		sReturn.append("<?xml version=\"1.0\"?>");
		sReturn.append("<CallingListTemplate>");
			sReturn.append("<FileCfg>");
				sReturn.append("<FileType>"+xmlText(file_extension)+"</FileType>");
				sReturn.append("<CsvDelimiter>"+xmlText(csv_delimiter)+"</CsvDelimiter>");
				sReturn.append("<CsvQuote>"+xmlText(csv_quote)+"</CsvQuote>");
				sReturn.append("<FileName>"+xmlText(source_file_name)+"</FileName>");
			sReturn.append("</FileCfg>");
			sReturn.append("<ImportCfg>");
				sReturn.append("<tableFieldsStr>"+xmlText(tableFieldsStr)+"</tableFieldsStr>");
				sReturn.append("<assocVectorStr>"+xmlText(assocVectorStr)+"</assocVectorStr>");
				sReturn.append("<rows_to_skip>"+rows_to_skip+"</rows_to_skip>");
			sReturn.append("</ImportCfg>");
			sReturn.append("<AfterQueries>");
				sReturn.append("<dialing_from>"+xmlText(dialing_from)+"</dialing_from>");
				sReturn.append("<dialing_to>"+xmlText(dialing_to)+"</dialing_to>");
				sReturn.append("<hoursapplyto>"+xmlText(hoursapplyto)+"</hoursapplyto>");
				sReturn.append("<cList_extrada>"+xmlText(cList_extrada)+"</cList_extrada>");
				sReturn.append("<extradataapplyto>"+xmlText(extradataapplyto)+"</extradataapplyto>");
				sReturn.append("<phone_purification_non_numeric>"+xmlText(phone_purification_non_numeric)+"</phone_purification_non_numeric>");
				sReturn.append("<phone_prefix_rule>"+xmlText(phone_prefix_rule)+"</phone_prefix_rule>");
				sReturn.append("<phone_purification_blackListRules>"+xmlText(phone_purification_blackListRules)+"</phone_purification_blackListRules>");
				sReturn.append("<timeZoneRulesStr>"+xmlText(timeZoneRulesStr)+"</timeZoneRulesStr>");
				sReturn.append("<timeZoneRulesApplyto>"+xmlText(timeZoneRulesApplyto)+"</timeZoneRulesApplyto>");
			sReturn.append("</AfterQueries>");
		sReturn.append("</CallingListTemplate>");
		return sReturn.toString();
	}

	// A value as the text of an XML element: '&', '<' and '>' escaped
	private static String xmlText(String value)	{
		// '&' is replaced first so the ampersands of the inserted &lt; and &gt; are not escaped
		// again; for example a<b&c becomes a&lt;b&amp;c. String.valueOf turns a null field into
		// the text "null". Quotes are left as they are, which element text allows.
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// Getters:
	public	int getTotalLoadedRecord()	{
		return finalStatRecordsLoaded;
	}
	public	int	getTotalRecordsInTable()	{
		return finalStatRecordsInTable;
	}
	public int getTotalRecordsNoTimeZoneInTable()	{
		return finalStatRecordsWithNoTimeZone;
	}
	public int getTotalRecordsNoExtradataInTable()	{
		return finalStatRecordsWithNoExtraData;
	}

	public	void	buildAssocVector()	{
		int	i;
		// Clearing first makes each call a full rebuild, so a second call does not duplicate
		// entries.
		assocVector.clear();
		assocField	tmp;
		if(assocVectorStr.compareTo("") != 0)	{
			// StringTokenizer drops empty tokens, so "||" or a leading '|' produces no entry.
			StringTokenizer	tok = new StringTokenizer(assocVectorStr, "|");
			int nbel = tok.countTokens();
			for(i=0; i<nbel; i++)	{
				// Format: '|'-separated field infos:
				// 0^1^FieldName|1^2^Other FieldName...
				String	nowStr = tok.nextToken();
				if(nowStr.compareTo("") != 0)	{
					// Because empty tokens are dropped, 0^^Name has only two tokens and is
					// skipped. An entry with four tokens, such as one with a '^' inside the name,
					// is skipped as well.
					StringTokenizer	tok2 = new StringTokenizer(nowStr, "^");
					// 	Number of token must be 3 (<field_num_in_table>^<field_num_in_list>^<field_name>):
					if(tok2.countTokens() == 3)	{
						tmp = new assocField();
						// A non-numeric position throws NumberFormatException out of the method
						// and keeps the entries added so far; inside setSettings this ends the
						// whole parse. For example, 0^1^FieldName gives tableNum 0, fileNum 1 and
						// colNameInDb FieldName.
						tmp.tableNum = Integer.parseInt(tok2.nextToken());
						tmp.fileNum = Integer.parseInt(tok2.nextToken());
						tmp.colNameInDb = tok2.nextToken();
						System.out.println("buildAssocVector: fileNum["+tmp.fileNum+"] tableNum["+tmp.tableNum+"]");
						assocVector.addElement(tmp);
					}
				}
			}
		}
	}

	public	void	buildTableFields()	{
		int	i;
		// Full rebuild, as in buildAssocVector.
		tableFields.clear();
		tableField	tmp;
		if(tableFieldsStr.compareTo("") != 0)	{
			// Format is a '|' separated list, from which we have 3 fields separated with '^'
			// 0^phone^true|1^first_name^true...
			StringTokenizer	tok = new StringTokenizer(tableFieldsStr, "|");
			int nbel = tok.countTokens();
			for(i=0; i<nbel; i++)	{
				String nowStr = tok.nextToken();
				if(nowStr.compareTo("") != 0)	{
					StringTokenizer	tok2 = new StringTokenizer(nowStr, "^");
					// Number of token must be 3 (<column_num>^<column_name>^<new_field_created_boolean>):
					if(tok2.countTokens() == 3)	{
						tmp = new tableField();
						// A parse failure propagates the same way. For example, 1^first_name^yes
						// gives colNum 1, colName first_name and newCreated false.
						tmp.colNum = Integer.parseInt(tok2.nextToken());
						tmp.colName = tok2.nextToken();
						tmp.newCreated = (tok2.nextToken().compareTo("true") == 0);
						System.out.println("buildTableFields: ColNum[" +	tmp.colNum + "]" +
									" colName[" + tmp.colName + "]"	+
									" newCreated[" + tmp.newCreated + "]");
						tableFields.addElement(tmp);
					}
				}
			}
		}
	}

    /**
     * Splits only on '^', not '|'. For example, "A^B^^C" gives the three rules A, B and C because
     * empty tokens are skipped, and a string with no '^' gives a single rule.
     */
    public	void	buildTimeZoneRules()	{
    	// Rules are separated with '^'
    	timeZoneRules.clear();
    	if(timeZoneRulesStr.length() != 0)	{
			StringTokenizer tok = new StringTokenizer(timeZoneRulesStr, "^");
			int nbel = tok.countTokens();
    		for(int i=0; i<nbel; i++)	{
				timeZoneRules.addElement(tok.nextToken());
			}
		}
	}

    // Counts total records in table, records w/o timezone and w/o extradata (empty or NULL); false if a count failed
    public	boolean	setupFinalStats() {
        // If the lookup or connection fails, stat and conn stay null; the finally block wraps its
        // close calls in their own try, so that case only prints a message.
        Statement stat=null;
        Connection conn = null;
        DataSource m_ds=null;
        String sqlQuery;
        ResultSet	res;

        try {
            // Datasource
            Context init = new InitialContext();
            // The data source is resolved through the container's java:comp/env; without such an
            // environment the lookup throws and the method returns false.
            Context ctx = (Context) init.lookup("java:comp/env");
            if (ctx == null)
                throw new Exception("Boom - No Context");
            m_ds = (DataSource)ctx.lookup("jdbc/aheevaccs");
            if(m_ds != null) System.out.println("Got Context");
            conn = m_ds.getConnection();
            stat=conn.createStatement();
            // table_name is quoted as an identifier so it is used as one name and not spliced in
            // as SQL; all three counts use this quoted form.
            String quotedTable = quoteTableName(conn, table_name);
            sqlQuery = "SELECT COUNT(*) AS TOTAL FROM "+quotedTable;
            // Each count is stored only when a row comes back; otherwise the field keeps its
            // earlier value.
            res = stat.executeQuery(sqlQuery);
            if(res.next())	{
            	finalStatRecordsInTable = Integer.parseInt(res.getString("TOTAL"));
			}
            // NULL and the empty string need separate tests because a NULL column fails any
            // equality comparison.
            sqlQuery = "SELECT COUNT(*) AS TOTAL FROM "+quotedTable + " WHERE TIME_ZONE=\"\" OR TIME_ZONE IS NULL";
            // Running another query on the same Statement closes its previous ResultSet, so only
            // the last one is closed explicitly below.
            res = stat.executeQuery(sqlQuery);
            if(res.next())	{
                finalStatRecordsWithNoTimeZone = Integer.parseInt(res.getString("TOTAL"));
            }
            sqlQuery = "SELECT COUNT(*) AS TOTAL FROM "+quotedTable + " WHERE EXTRADATA=\"\" OR EXTRADATA IS NULL";
            res = stat.executeQuery(sqlQuery);
            if(res.next())	{
                finalStatRecordsWithNoExtraData = Integer.parseInt(res.getString("TOTAL"));
            }
			System.out.println("finalStatRecordsLoaded[" + finalStatRecordsLoaded+"] finalStatRecordsInTable[" + finalStatRecordsInTable+"] " +
					"finalStatRecordsWithNoTimeZone[" + finalStatRecordsWithNoTimeZone+"] finalStatRecordsWithNoExtraData["+finalStatRecordsWithNoExtraData+"]");
			res.close();
			return true;
        } catch (Exception e) {
            System.out.println("Exception caught");
            e.printStackTrace();
            // Counts assigned before the failure keep their new values.
            return false;
        }
        finally {
            try	{
                stat.close();
                conn.close();
            } catch (Exception e) {
                System.out.println("beanLoadCallingList::setupFinalStats. Unable to close connections");
            }
        }
    }

    // Quotes a (possibly schema-qualified) table name as an SQL identifier.
    private static String quoteTableName(Connection conn, String name) throws SQLException {
        // Uses the driver's own identifier quote, such as a backtick or a double quote, so the
        // quoting matches the database in use.
        String q = conn.getMetaData().getIdentifierQuoteString();
        // Limit -1 keeps empty parts; with backticks, "db.list" gives `db`.`list` and "db." gives
        // `db`.``.
        String[] parts = name.split("\\.", -1);
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<parts.length; i++)	{
            if(i > 0) sb.append(".");
            // A quote inside a part is doubled so it stays within the identifier; with a
            // double-quote driver, my"t becomes "my""t".
            sb.append(q).append(parts[i].replace(q, q + q)).append(q);
        }
        return sb.toString();
    }

    // XML build.
    // =====================================================================
	// Transform a setting XML string (format name) to vectors & variables
	public	void	setSettings(String xml)	{
		// xml must not be null, because length is called outside the try. An empty string returns
		// with no field changed and inLoadFormatMode left as it was.
		if(xml.length() != 0)	{
			try	{
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
				// No DOCTYPE, so no external entities
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			    DocumentBuilder builder = builderFactory.newDocumentBuilder();
			    Document response = builder.parse(new InputSource(new StringReader(xml)));
				System.out.println("Parse successfull");
				// Now it's parsed, extract data.
				// 1 - Definitions
				//   - First Get root node (<CallingListTemplate>)
				Element root = response.getDocumentElement();
				// afficherInfos only prints trace lines and changes no state.
				afficherInfos(root);
				// Any other root name skips every assignment, but inLoadFormatMode still becomes
				// true below.
				if(root.getNodeName().compareTo("CallingListTemplate") == 0)	{
					NodeList	list = root.getChildNodes();
					//   - Then Iterate next nodes:
					for(int i=0; i<list.getLength(); i++)	{
						// Whitespace text nodes between elements are named #text and match no
						// branch. Sections may come in any order or repeat, and a later section
						// overwrites values set by an earlier one.
						Node	curNode = list.item(i);
						if(curNode.getNodeName().compareTo("FileCfg") == 0)	{
							NodeList	myNodes = curNode.getChildNodes();
							for(int j=0; j<myNodes.getLength(); j++)	{
								Node	thisNode = myNodes.item(j);
								afficherInfos(thisNode);
								// Only the first child is read. An empty element, which
								// callingListToXML writes for an empty field, has no child, so the
								// field keeps its current value and is not cleared.
								Node	textNode = thisNode.getFirstChild();
								if(textNode != null)	{
									afficherInfos(textNode);
									if(thisNode.getNodeName().compareTo("FileType") == 0)
										file_extension = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("CsvDelimiter") == 0)
										csv_delimiter = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("CsvQuote") == 0)
										csv_quote = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("FileName") == 0)
										file_path = textNode.getNodeValue();
								}
							}
						}
						else if(curNode.getNodeName().compareTo("ImportCfg") == 0)	{
							NodeList	myNodes = curNode.getChildNodes();
							for(int j=0; j<myNodes.getLength(); j++)	{
								Node	thisNode = myNodes.item(j);
								Node	textNode = thisNode.getFirstChild();
								// A non-numeric rows_to_skip throws here; the catch then skips
								// every later element, and inLoadFormatMode stays false.
								if(textNode != null)	{
									afficherInfos(textNode);
									// Each string is parsed as soon as its element is reached, so
									// its vector is already rebuilt even if a later element fails.
									if(thisNode.getNodeName().compareTo("tableFieldsStr") == 0)	{
										tableFieldsStr = textNode.getNodeValue();
										buildTableFields();
									}
									else if(thisNode.getNodeName().compareTo("assocVectorStr") == 0)	{
										assocVectorStr = textNode.getNodeValue();
										buildAssocVector();
									}
									else if(thisNode.getNodeName().compareTo("rows_to_skip") == 0)
										rows_to_skip = Integer.parseInt(textNode.getNodeValue());
								}
							}
						}
						else if(curNode.getNodeName().compareTo("AfterQueries") == 0)	{
							NodeList	myNodes = curNode.getChildNodes();
							for(int j=0; j<myNodes.getLength(); j++)	{
								Node	thisNode = myNodes.item(j);
								Node	textNode = thisNode.getFirstChild();
								if(textNode != null)	{
									afficherInfos(thisNode);
									if(thisNode.getNodeName().compareTo("dialing_from") == 0)	{
										dialing_from = textNode.getNodeValue();
									}
									else if(thisNode.getNodeName().compareTo("dialing_to") == 0)
										dialing_to = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("hoursapplyto") == 0)
										hoursapplyto = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("cList_extrada") == 0)
										cList_extrada = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("extradataapplyto") == 0)
										extradataapplyto = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("phone_purification_non_numeric") == 0)
										phone_purification_non_numeric = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("phone_purification_blackListRules") == 0)
										phone_purification_blackListRules = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("phone_prefix_rule") == 0)
										phone_prefix_rule = textNode.getNodeValue();
									else if(thisNode.getNodeName().compareTo("timeZoneRulesStr") == 0)	{
										timeZoneRulesStr = textNode.getNodeValue();
										// Rebuilt immediately, as for the ImportCfg strings.
										buildTimeZoneRules();
									}
									else if(thisNode.getNodeName().compareTo("timeZoneRulesApplyto") == 0)
										timeZoneRulesApplyto = textNode.getNodeValue();
								}
							}
						}
					}
				}
				// Reached only when every step above completed without an exception.
				inLoadFormatMode = true;
			}
			catch(Exception e)	{
				// The whole input is printed so the failing document can be inspected. Fields
				// assigned before the failure keep their new values.
				System.out.println("beanLoadCallingList:setSettings. Exception caught. XML:"+xml);
				e.printStackTrace();
			}
		}
	}

	  /**
	   * Prints a node's name, type label and value to standard output, and is used only for
	   * tracing during setSettings. Element nodes have a null value, so they print as 'null'.
	   */
	  public static void afficherInfos(Node noeud) {
		    String nom = noeud.getNodeName();
		    String valeur = noeud.getNodeValue();
		    short type = noeud.getNodeType();
		    String	typestr = "";

		    if(type == Node.ATTRIBUTE_NODE)	typestr="ATTRIBUTE_NODE";
		    else if(type == Node.CDATA_SECTION_NODE)	typestr="CDATA_SECTION_NODE ";
		    else if(type == Node.COMMENT_NODE)	typestr="COMMENT_NODE ";
		    else if(type == Node.DOCUMENT_FRAGMENT_NODE)	typestr="DOCUMENT_FRAGMENT_NODE ";
		    else if(type == Node.DOCUMENT_NODE)	typestr="DOCUMENT_NODE ";
		    else if(type == Node.DOCUMENT_TYPE_NODE)	typestr="DOCUMENT_TYPE_NODE ";
		    else if(type == Node.ENTITY_NODE)	typestr="ENTITY_NODE  ";
		    else if(type == Node.ENTITY_REFERENCE_NODE)	typestr="ENTITY_REFERENCE_NODE ";
		    else if(type == Node.NOTATION_NODE)	typestr="NOTATION_NODE ";
		    else if(type == Node.PROCESSING_INSTRUCTION_NODE)	typestr="PROCESSING_INSTRUCTION_NODE ";
		    else if(type == Node.TEXT_NODE)	typestr="TEXT_NODE ";
		    else if(type == Node.ELEMENT_NODE)	typestr="ELEMENT_NODE ";

		    System.out.println(nom+" ("+typestr+") = '"+valeur+"'");
		  }



	// Save current settings to database. Returns false if they could not be saved.
	public boolean	saveSettings(String	formatName)	{
		// stat runs the existence check and prepStat runs the write. Both use placeholders, so
		// formatName, the XML and tenant_dbid are sent as parameters, not pasted into the SQL.
		PreparedStatement	stat=null;
		PreparedStatement	prepStat=null;
        Connection conn = null;
        DataSource m_ds=null;
        String sqlQuery;
        ResultSet	res;
        boolean alreadyExist;

        try	{
            // Datasource
            Context init = new InitialContext();
            Context ctx = (Context) init.lookup("java:comp/env");
            if (ctx == null)
                throw new Exception("Boom - No Context");
            m_ds = (DataSource)ctx.lookup("jdbc/aheevaccs");
            if(m_ds != null)
                System.out.println("Got Context");
            conn = m_ds.getConnection();
            // Without GROUP BY, COUNT(*) returns one row; alreadyExist is set only when that count
            // reads exactly "1".
            sqlQuery =  "SELECT COUNT(*) as DOEXIST FROM CFG_LIST_LOADING_FORMAT WHERE FORMAT_NAME=? LIMIT 0,1";
            stat = conn.prepareStatement(sqlQuery);
            stat.setString(1, formatName);
            res = stat.executeQuery();
            alreadyExist = false;
            if(res.next())	{
            	if(res.getString("DOEXIST").compareTo("1") == 0)
            		alreadyExist = true;
			}
            res.close();
            // UPDATE
            if(alreadyExist)	{
            	// An update replaces only FORMAT_TEXT, so TENANT_DBID of the existing row stays as
            	// it was.
            	sqlQuery = "UPDATE CFG_LIST_LOADING_FORMAT SET FORMAT_TEXT=? WHERE FORMAT_NAME=?";
            	prepStat = conn.prepareStatement(sqlQuery);
            	// The XML is built from the current fields at save time, so the fields must be set
            	// or loaded before this call.
            	prepStat.setString(1, callingListToXML());
            	prepStat.setString(2, formatName);
			}
            else	{
            	// A new row is tied to tenant_dbid, which is an empty string unless a caller set
            	// it.
            	sqlQuery =	"INSERT INTO CFG_LIST_LOADING_FORMAT (FORMAT_NAME, FORMAT_TEXT, TENANT_DBID) VALUES ";
            	sqlQuery = sqlQuery + "(?, ?, ?)";
            	prepStat = conn.prepareStatement(sqlQuery);
            	prepStat.setString(1, formatName);
            	prepStat.setString(2, callingListToXML());
            	prepStat.setString(3, tenant_dbid);
			}
            // The boolean from execute is ignored; any SQL error goes to the catch and the method
            // returns false.
            prepStat.execute();
            return true;
        } catch (Exception e) {
            System.out.println("beanLoadCallingList::saveSettings. Caught Exception");
            e.printStackTrace();
            return false;
        }
		finally	{
            try	{
                // Close failures are only printed, because the method's result has already been
                // decided.
                conn.close();
                prepStat.close();
                stat.close();
            } catch (Exception e) {
                System.out.println("beanLoadCallingList::saveSettings. Unable to close connections");
            }
		}
	}

}
