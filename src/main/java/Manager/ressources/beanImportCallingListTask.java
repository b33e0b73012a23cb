package Manager.ressources;

import Manager.csvinterface.CSVFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * A Class to import CSV
 */
 
public class beanImportCallingListTask implements Runnable, Serializable
{

	private beanLoadCallingList m_callingList;
	public int m_rowsToInsert;
	public int n_rowsProcessed;
	public int n_rowsSuccesFull;
	public int n_rowsOnError;

	//Array List to log Errors while inserting data into DB
	private Vector m_errorVector = new Vector();
	public String m_currentStatus = "UNKNOW";
	public long m_loadingStarted = 0;
	public long m_old_duration = 0;
	public boolean m_paused = false;
	
	public boolean DEBUG = true;
	
	/**
	 * A Sub Class in order to Log Error messages that will 
	 * be displayed [errorNum] errorMessage
	 */
	public class sqlError
	{
		public int errorNum;
		public String errorMess;
		/**
		 * @param num
		 * @param mess
		 */
		public sqlError(int num,String mess)
		{
			errorNum=num;
			errorMess=mess;
		}
	}

	/**
	 * This Constructor creates an empty object to start with.
	 */
	public beanImportCallingListTask()
	{
		m_rowsToInsert=0;
		n_rowsProcessed=0;
		n_rowsSuccesFull=0;
		n_rowsOnError=0;
		m_errorVector= new Vector();
		m_loadingStarted=0;
	}

	/**
	 * Reset m_callingList Stats (NbRows Processed, Success,etc..)
	 */
	public void resetStats()
	{
		m_rowsToInsert=0;
		n_rowsProcessed=0;
		n_rowsSuccesFull=0;
		n_rowsOnError=0;
		m_errorVector= new Vector();
		m_loadingStarted=0;		
	}
	
	/**
	 * Take the current CallingList Object and determine the percent of data processed.
	 * @return a double which is the % complete
	 */
	public double getPercentCompleted()
	{
		// Example: 50 processed of 200 to insert gives 25.0.
		if (n_rowsProcessed==0)
		{
			return 0.0;
		}
		else return ((double)n_rowsProcessed / m_rowsToInsert) * 100;
	}

	/**
	 * Convenience Function
	 * @return % complete as a String
	 */
	public String getStrPercentCompleted()
	{
		// The value is not rounded, e.g. "33.33333333333333%".
		return getPercentCompleted() + "%";
	}
	
	/**
	 * @param cList
	 */
	public void setCallingListObj(beanLoadCallingList cList)
	{
		m_callingList=cList;
	}

	/**
	 * @return Current Calling List Object
	 */
	public beanLoadCallingList getCallingListObj()
	{
		return m_callingList;
	}

	/**
	 * This function counts the number of Lines in the CsvFile before we actually import the data
	 * @param in (BufferedReader csvFile)
	 * @return The number of lines in CSV File
	 */
	public int getCSVFileLine(BufferedReader in)
	{
		int iReturn=0;
		try
		{
			while (in.readLine()!=null)
			{
				iReturn++;
			}
		}catch(Exception e){e.printStackTrace();}
		return iReturn;
	}

	/**
	 * Very Important function!
	 * This function will parse each line from tthe CSV FIle
	 * After we are calling this function, we are using a CSVFileReader which Parse 
	 * the CSVFile into fields
	 * @param str the current line that is beeing parsed
	 * @param csv_quote The characterquote used in the file
	 * @param csv_delimiter The Cararter delimiter used in the file
	 * @return the fields of the line
	 */
	public Vector parseCsvLine(String str,String csv_quote,String csv_delimiter)
	{
		Vector vReturn;
		vReturn = new Vector();
		// The empty check runs before trim(), so a line of only blanks goes on to the trim and
		// tokenizing below.
		if (str.length()==0)
		{
			return vReturn;
		}
		str = str.trim();
		int pos = 0;
		//Deals with two comma (delimiter) successive
		while((pos = str.indexOf(csv_delimiter+csv_delimiter))!=-1)
		{
			str = str.substring(0, pos+1) + " " + str.substring(pos+1);
		}

		// Only the first quoted section is handled. If a delimiter sits between the first quote
		// and the next one, only that first delimiter becomes a space. Example: 1,"a,b",2 becomes
		// 1,'a b',2 and gives ["1", "'a b'", "2"].
		if ((pos = str.indexOf(csv_quote))!=-1)
		{
			int pos1 = str.indexOf(csv_delimiter, pos);
			int pos2 = str.indexOf(csv_quote, pos+1);
			if (pos1!=-1 && pos1<pos2)
			{
				str = str.substring(0, pos1) + " " + str.substring(pos1+1);
			}
			// Every quote character is then replaced by a single quote, so returned fields never
			// contain csv_quote.
			while((pos = str.indexOf(csv_quote))!=-1)
			{
				str = str.substring(0, pos) + "'" + str.substring(pos+1);
			}
		}

		StringTokenizer token = new StringTokenizer(str, csv_delimiter);
		while(token.hasMoreTokens())
		{
			vReturn.addElement(token.nextToken());
		}
		return vReturn;
	}

	/**
	 * Get the StringBuffer that logs the entire errors 
	 * @return the current StringBuffer
	 */
	public StringBuffer getStrBufLogErrors()
	{
		// Each error becomes a double-quoted "[num] message" literal followed by + "\n". Entries
		// are joined by " + ", with none after the last one. Messages have their quotes replaced
		// by spaces when logged, so they cannot close the literal.
		StringBuffer buf = new StringBuffer("");
		for (int i = 0; i < m_errorVector.size(); i++)
		{
			buf.append("\"");
			sqlError curer = (sqlError) m_errorVector.elementAt(i);
			buf.append("[" + curer.errorNum + "] " + curer.errorMess);
			buf.append("\"");
			buf.append(" + ");
			buf.append(" \"\\n\" ");
			if (i!=m_errorVector.size()-1)
			{
				buf.append(" + ");
			}
		}
		return buf;
	}

	/**
	 * Give the elapsed time since the beginning of loading process
	 * If it's paused, the time during batch was paused shouldn't be count.
	 * @return Elapsed Time
	 */
	public long getLoadingElaspedTime()
	{
		// The pause time is removed only if this getter is polled. The first call while "Paused"
		// adds the running segment to m_old_duration, and the first call after resuming restarts
		// m_loadingStarted. Example: start at 0 s, polled paused at 10 s (old=10 s), polled
		// resumed at 25 s, called at 30 s returns 5+10 = 15 s.
		if (m_loadingStarted==0)
		{
			return 0L;
		}
		else if (m_currentStatus.compareTo("Paused")==0)
		{
			if (!m_paused)
			{
				m_old_duration += (System.currentTimeMillis() - m_loadingStarted);
				m_paused=true;
			}			
			return m_old_duration;
		}
		else
		{
			if (m_paused)
			{
				m_loadingStarted = System.currentTimeMillis();
				m_paused=false;
			}
			long curTime=System.currentTimeMillis();
			return (curTime - m_loadingStarted) + m_old_duration;
		}
	}

	/**
	 * Escapes a value placed between double quotes in the insert query
	 * @param value the raw value
	 * @return the escaped value
	 */
	private static String escapeSqlValue(String value)
	{
		if (value == null)
		{
			return null;
		}
		// Backslashes are doubled first, so the backslashes added before quotes are not doubled
		// again. Example: a"b\ becomes a\"b\\. A null input stays null and is later concatenated
		// as the text null.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
	
	//THREAD
	/**
	 * A Method run is necessary when launching a Tread
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		String sqlQuery="";
		boolean executeAlterTable = false;
		Statement stat=null;
		Connection conn=null;
		DataSource m_ds = null;
		Workbook workbook=null;
		CSVFileReader in=null;
		FileWriter outError=null;
	
		m_currentStatus = "Inserting...";
	
		try
		{
			//Get InitialContext from the Context
			Context init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null )
			{
				throw new Exception("Boom - No Context");
			}			

			//Retrieve DataSource jdbc/aheevaccs
			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
		
			if (m_ds != null) System.out.println("Got Context");
				
			conn = m_ds.getConnection();	
			stat = conn.createStatement();

			if (m_callingList.tableFieldsStr.compareTo("")!=0)
			{
				// tableFieldsStr holds "|"-separated entries of three "^"-separated parts. The
				// second part is the column name, and a third part of "true" asks for the column
				// to be added. Entries with any other part count are ignored.
				StringTokenizer tok= new StringTokenizer(m_callingList.tableFieldsStr,"|");
				int nb_fields=tok.countTokens();
				if (nb_fields>0)
				{
					sqlQuery += "ALTER IGNORE TABLE " + m_callingList.table_name + "  ";
				}
				//Building the Query
				for (int i=0;i<nb_fields;i++)
				{
					String thisFieldStr= tok.nextToken();
					if (thisFieldStr.compareTo("")!=0)
					{
						StringTokenizer tok2= new StringTokenizer(thisFieldStr,"^");
						if (tok2.countTokens()==3)
						{
							tok2.nextToken();
							String thisFieldTableName=tok2.nextToken();
							String thisFieldisNewCreated=tok2.nextToken();
							if (thisFieldisNewCreated.compareTo("true")==0)
							{
								// The flag puts commas only between ADD COLUMN clauses. Example:
								// "x^COL_A^true|y^COL_B^false" gives ALTER IGNORE TABLE t  ADD
								// COLUMN COL_A VARCHAR(255) DEFAULT "".
								if (executeAlterTable)
								{
									sqlQuery +=" , ";
								}
								executeAlterTable=true;
								sqlQuery += "ADD COLUMN " + thisFieldTableName + " VARCHAR(255) DEFAULT \"\"";
							}
						}
					}
				}

				//Execute Query to add the new columns to the calling_list Table in mySql
				if (executeAlterTable)
				{
					try
					{
						if (DEBUG)
						{
							System.out.println("Adding coumls to table [" + m_callingList.table_name + "] sqlQuery [" + sqlQuery + "]");
						}
						stat.execute(sqlQuery);
					}
					catch (SQLException s)
					{
						// An ALTER failure is only logged and the import carries on. The text
						// after the first colon is kept without its first and last characters, and
						// quotes become spaces for getStrBufLogErrors.
						String message = s.getMessage();
						if (message.indexOf(":")!=-1)
						{
							message=message.substring(message.indexOf(":")+1);
							message=message.trim();
							message=message.substring(1,message.length()-1);
						}
						message=message.replace('"',' ');
						message=message.replace('\'',' ');
						sqlError er = new sqlError(s.getErrorCode(),message);
						m_errorVector.addElement(er);
					}
				}//Execute Alter Table Part
			}

			if (m_callingList.assocVectorStr.compareTo("")!=0)
			{
				// assocVectorStr uses the same "|" and "^" layout. The second part is a zero-based
				// column position in the file, parsed as an int per line, so a non-numeric value
				// ends the run as "Failed". The third part is the table column. Both vectors stay
				// in the same order.
				StringTokenizer tok = new StringTokenizer(m_callingList.assocVectorStr,"|");
				int nb_assoc=tok.countTokens();
			
				Vector fieldPos_in_file = new Vector();
				Vector impliquedTableFields = new Vector();
			
				for (int i=0;i<nb_assoc;i++)
				{
					String thisAssociation= tok.nextToken();
					if (thisAssociation.compareTo("")!=0)
					{
						StringTokenizer tok2 = new StringTokenizer(thisAssociation,"^");
						if (tok2.countTokens()==3)
						{
							tok2.nextToken();
							fieldPos_in_file.addElement(tok2.nextToken());
							impliquedTableFields.addElement(tok2.nextToken());
						}
					}
				}
				if (impliquedTableFields.size()!=0 && fieldPos_in_file.size()!=0)
				{ // Mapping has been done
					String sqlInsertDebut= "INSERT INTO `" + m_callingList.table_name + "` ";
					sqlInsertDebut += "(";
					for (int i = 0; i < impliquedTableFields.size(); i++)
					{
						sqlInsertDebut+=impliquedTableFields.elementAt(i);
						if (i != impliquedTableFields.size()-1)
						{
							sqlInsertDebut += " , ";
						}
					}
					sqlInsertDebut+=")";
					sqlInsertDebut+= " VALUES ";

						BufferedReader fileBuffer=null;
						//In case we use an xls file
						Sheet curSheet=null;
				
						int file_num_lines=0;
						
						if (m_callingList.file_extension.compareTo("csv")==0 ||
								m_callingList.file_extension.compareTo("txt")==0)
						{
							
							// This first pass only counts lines and closes the reader.
							// CSVFileReader below opens the file again for the data.
							fileBuffer = new BufferedReader(new FileReader(m_callingList.file_path));
							file_num_lines = getCSVFileLine(fileBuffer);
							fileBuffer.close();
				
						}
						else if (m_callingList.file_extension.compareTo("xls")==0)
						{
							//Use Jxl.jar
							workbook = Workbook.getWorkbook(new File(m_callingList.file_path));
							//First Sheet is used
							curSheet = workbook.getSheet(0);
							file_num_lines=curSheet.getRows();
						}

						// The header is not counted: 101 lines with rows_to_skip=1 gives 100 rows
						// to insert.
						m_rowsToInsert = file_num_lines - m_callingList.rows_to_skip;

						// 'X' stays when the setting is not recognized.
						char quote= 'X';
						char delim= 'X';

						//For the time being only these 2 quotes are supported !
						if (m_callingList.csv_quote.compareTo("double")==0)
						{
							quote = '\"';
						}
						else if (m_callingList.csv_quote.compareTo("single")==0)
						{
							quote = '\'';
						}
						//4 types of delimiter are supported
						if (m_callingList.csv_delimiter.compareTo(";")==0)
						{
							delim = ';';
						}
						else if (m_callingList.csv_delimiter.compareTo(",")==0)
						{
							delim = ',';
						}
						else if (m_callingList.csv_delimiter.compareTo("tab")==0)
						{
							delim = '\t';
						}
						else if (m_callingList.csv_delimiter.compareTo("space")==0)
						{
							delim = ' ';
						}
						else
						{
							System.out.println("On ne devrait jamais arriver ici! Delimiter: " + m_callingList.csv_delimiter);
						}

						in = new CSVFileReader(m_callingList.file_path,delim,quote);
	
						Statement tmpStat = conn.createStatement();
						// Timing starts after counting, so the count pass is not part of the
						// elapsed time.
						m_loadingStarted = System.currentTimeMillis();
						
						File errorLog=null;
						boolean canwriteintoLog=false;
						
						try
						{
							// The log is per list name in the working directory, and FileWriter
							// truncates any earlier log. If it cannot be created, errors are still
							// kept in m_errorVector.
							errorLog = new File("./error_" + m_callingList.list_name + ".log");
							outError = new FileWriter(errorLog);
							canwriteintoLog=true;
						}
						catch (Exception s)
						{
							System.out.println("Error caught when creating error log file.");
							s.printStackTrace();
						}
						//Batch Loop!
						for (int i = 0; i < file_num_lines && m_currentStatus.compareTo("Stopped")!=0; i++)
						{
							boolean proceedwithInsertion=true;
							//While the Batch is Paused (in JSP) we wait before going on with Insertion
							while (m_currentStatus.compareTo("Paused")==0)
							{
								// Polls every 500 ms until the status leaves "Paused".
								Thread.sleep(500);
							}
							//Building Insertion Query For this Line i
							
							StringBuffer sqlInsertQuery = new StringBuffer();
							sqlInsertQuery.append(sqlInsertDebut);
							//Mapping the fields from Line Column to Table Fields
							
							//When use jxl.jar
							//creating a Sheet is done outside the batchload
							if (m_callingList.file_extension.compareTo("csv")==0 ||
									m_callingList.file_extension.compareTo("txt")==0)
							{
								// Header lines are still read here so the reader moves past them.
								// Only the check before execute skips them.
								Vector<String> currentLine = in.readFields();
								if (currentLine!=null)
								{
									sqlInsertQuery.append("(");
									for (int j = 0; j < fieldPos_in_file.size(); j++)
									{
										int curpos = Integer.parseInt((String) fieldPos_in_file.elementAt(j));
										if (curpos<currentLine.size())
										{
											sqlInsertQuery.append("\"" + escapeSqlValue(currentLine.elementAt(curpos)) + "\"");
											if (j != fieldPos_in_file.size() - 1)
											{
												sqlInsertQuery.append(" , ");
											}
										}
										else
										{
											//A row is counted once, whatever the number of missing columns
											if (proceedwithInsertion)
											{
												this.n_rowsProcessed++;
												n_rowsOnError++;
											}
											proceedwithInsertion=false;
											sqlError er = new sqlError(0,"Out of bound. Unable to reach column #" + curpos + " @line #" + i);
										    m_errorVector.addElement(er);
										}	
									}
									sqlInsertQuery.append(")");
									if (DEBUG)
									{
										System.out.println("sqlInsertQuery [" + sqlInsertQuery + "]");									
									}									
								}
							}
							else if (m_callingList.file_extension.compareTo("xls")==0)
							{
								String cellString="";
								sqlInsertQuery.append("(");
								for (int j = 0; j < fieldPos_in_file.size(); j++)
								{
									int curpos = Integer.parseInt((String) fieldPos_in_file.elementAt(j));
									// jxl takes (column, row), so curpos is the column and i is
									// the row.
									Cell c = curSheet.getCell(curpos,i);
									cellString = c.getContents();
									sqlInsertQuery.append("\"" + escapeSqlValue(cellString) + "\"");
									if (j != fieldPos_in_file.size()-1)
									{
										sqlInsertQuery.append(" , ");
									}	
								}
								sqlInsertQuery.append(")");
							}

							//DataBase Statement to insert the 
							//line numline into calling_list table 
							try
							{
								//The Line will be inserted if 
								//its line number is greater than 
								//rows_to_skip (Header)
								if (i>=m_callingList.rows_to_skip 
									&& proceedwithInsertion)
								{
									tmpStat.execute(sqlInsertQuery.toString());
									n_rowsProcessed++;
									n_rowsSuccesFull++;
									if (DEBUG)
									{
										System.out.println("Good Insertion: " + sqlInsertQuery.toString());
									}									
								}
							}
							catch (SQLException sqe)
							{
								System.out.println(sqe.getMessage());
								if (DEBUG)
								{
									System.out.println("SqlError: " + sqlInsertQuery.toString());									
								}									
								String message = sqe.getMessage();
								// A failed insert counts as processed and on error, never as
								// successful.
								n_rowsProcessed++;
								n_rowsOnError++;
								if (message.indexOf(":")!=-1)
								{
									message=message.substring(message.indexOf(":")+1);
									message=message.trim();
									message=message.substring(1,message.length()-1);
								}
								message=message.replace('"',' ');
								message=message.replace('\'',' ');
								sqlError er = new sqlError(sqe.getErrorCode(),message);
							    m_errorVector.addElement(er);
							    if (canwriteintoLog)
							    {
							    	outError.write("[" + sqe.getErrorCode() + "] " + message);
							    	outError.write("\n");
							    }
							}
							//Short pause between two insertions
							Thread.sleep(10);
						}//BatchLoop
						if (canwriteintoLog)
						{
							outError.close();
						}
						
						tmpStat.close();
				}//Mapping has done been
			}	
			
		}catch(Exception e)
		{
			e.printStackTrace();
			// Setting "Failed" keeps the final check below from turning it into "Completed".
			m_currentStatus="Failed";
			m_errorVector.addElement(new sqlError(0,e.toString().replace('"',' ').replace('\'',' ')));
		}
		finally
		{
			try
			{
				if (stat!=null) stat.close();
				if (conn!=null) conn.close();
				if (workbook!=null) workbook.close();
				if (in!=null) in.close();
				if (outError!=null) outError.close();
			}
			catch (Exception s)
			{
				s.printStackTrace();
			}
		}
		// A "Stopped" or "Failed" status is left as it is. A run still "Paused" at exit is
		// reported as "Completed".
		if (m_currentStatus.compareTo("Inserting...")==0 || 
		    m_currentStatus.compareTo("Paused")==0)
		{
			m_currentStatus="Completed";
		}
		System.out.println(" this.m_callingList.finalStatRecordsLoaded="+this.m_callingList.finalStatRecordsLoaded );
		// The success count is published to the calling list only after the loop, and also after a
		// failure.
		this.m_callingList.finalStatRecordsLoaded=n_rowsSuccesFull;
	}

	/* (non-Javadoc)
	 *Defining the sql connection parameters and declaration
	 */
	
	private Connection conn;
	private Context init;
	private ResultSet rs;
	private boolean debug=false;

	/* (non-Javadoc)
	 * Open a connection with DB
	 */
	public Boolean openConnection()
	{
		
		DataSource m_ds = null;
		try
		{
			//Get InitialContext from the Context
			init = new InitialContext();
			Context ctx = (Context) init.lookup("java:comp/env");
			if (ctx == null )
			{
				throw new Exception("There is No Context");
			}			

			//Retrieve DataSource jdbc/aheevaccs
			m_ds = (DataSource) ctx.lookup("jdbc/aheevaccs");
		
			if (m_ds != null)
			{
				if (debug)
				{
					System.out.println("Got a Context");					
				}

				conn = m_ds.getConnection();
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * This method will update the new created calling lists with the numbers in blacklist
	 * @return false if the update failed
	 */
	public boolean updateCallingLists(String callingListNames, String group_list)
	{
		Vector vCallingListTablesNames=new Vector();
		PreparedStatement stat = null;
		Statement updateStat = null;
		try
		{
			String sqlQuery= "SELECT TABLE_NAME FROM cfg_calling_list WHERE NAME = ?";
			stat=conn.prepareStatement(sqlQuery);
			updateStat=conn.createStatement();
			//first Getting The table name from the list name in order to execute sql Query later
			StringTokenizer token = new StringTokenizer(callingListNames,"|");
			while(token.hasMoreTokens())
			{
				String callingListName = token.nextToken();
				if (DEBUG)
				{
					System.out.println((new Date()).toString() + " sqlQuery " + sqlQuery + " [" + callingListName + "]");
				}
				stat.setString(1, callingListName);
				rs= stat.executeQuery();
				if (rs!=null && rs.next())
				{
					vCallingListTablesNames.addElement(rs.getString("TABLE_NAME"));
				}
			}
		
			sqlQuery="SELECT MATCH_TYPE, DATA FROM cfg_black_list WHERE GROUP_DBID = ?";
			String match_type="";
			String number="";
			
			token= new StringTokenizer(group_list,"|");
			stat.close();
			stat=conn.prepareStatement(sqlQuery);
			while(token.hasMoreTokens())
			{
				stat.setString(1, token.nextToken());
				rs= stat.executeQuery();
				while (rs.next())
				{
					match_type=rs.getString("MATCH_TYPE");
					number=rs.getString("DATA");
					// One UPDATE per table is batched for each blacklist row, and the batch is
					// sent before the next row is read.
					for (int i=0; i<vCallingListTablesNames.size();i++)
					{
						if (match_type.compareTo("CONTAINS")==0)
						{
							sqlQuery= "UPDATE " + vCallingListTablesNames.elementAt(i) + " SET DO_NOT_CALL = 1 WHERE LOCATE('" + number + "', PHONE_NUMBER) > 0";
						}
						if (match_type.compareTo("START_WITH")==0)
						{
							sqlQuery= "UPDATE " + vCallingListTablesNames.elementAt(i) + " SET DO_NOT_CALL = 1 WHERE PHONE_NUMBER LIKE '" + number + "%'";
						}
						if (match_type.compareTo("END_WITH")==0)
						{
							sqlQuery= "UPDATE " + vCallingListTablesNames.elementAt(i) + " SET DO_NOT_CALL = 1 WHERE PHONE_NUMBER LIKE '%" + number + "'";
						}
					
						if (DEBUG)
						{
							System.out.println((new Date()).toString() + " sqlQuery " + sqlQuery);
						}							
						updateStat.addBatch(sqlQuery);
					}
					updateStat.executeBatch();
				}
			}
			return true;
		}catch (Exception ee)
		{
			ee.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (stat!=null) stat.close();
				if (updateStat!=null) updateStat.close();
			}
			catch (SQLException s)
			{
				s.printStackTrace();
			}
		}
	}

	 /**
	  * Only the last ResultSet kept in rs is closed here.
	  */
	 public void closeConnection()
	  {
		try
		{
		    if (rs!=null)
			{
				rs.close();
			}
			if (conn!=null)
			{
				conn.close();
			}
		}
		catch (SQLException sqlex)
		{
			sqlex.printStackTrace();
		}
	  }
	
}
