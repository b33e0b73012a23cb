package Manager.csvinterface;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
 * Reads a CSV (or TXT) file one line at a time and splits each line into its fields.
 * A field between quote characters may hold the delimiter; a doubled quote inside
 * such a field stands for one quote character.
 */
public class CSVFileReader
{
	/**
	 * Opened in the constructor; readFields closes it on reaching the end, so close is only needed
	 * when reading stops early.
	 */
	private BufferedReader m_in;
	private char m_delimiter;
	private char m_quote;

	/**
	 * @param fileName the file to read
	 * @param delimiter the character between two fields
	 * @param quote the character around a quoted field
	 */
	public CSVFileReader(String fileName, char delimiter, char quote) throws IOException
	{
		m_in = new BufferedReader(new FileReader(fileName));
		m_delimiter = delimiter;
		m_quote = quote;
	}

	/**
	 * @return the fields of the next line of the file, or null at its end
	 */
	public Vector<String> readFields() throws IOException
	{
		String line = m_in.readLine();
		if (line == null)
		{
			// The reader closes itself at the end of the file, so a caller that reads until null
			// has nothing left to close.
			m_in.close();
			return null;
		}
		Vector<String> fields = new Vector<String>();
		StringBuffer field = new StringBuffer();
		boolean inQuotes = false;
		for (int i = 0; i < line.length(); i++)
		{
			char c = line.charAt(i);
			if (inQuotes)
			{
				if (c != m_quote)
				{
					field.append(c);
				}
				else if (i + 1 < line.length() && line.charAt(i + 1) == m_quote)
				{
					// Inside quotes, a doubled quote adds one quote and skips the second; a single
					// quote, or one at the very end of the line, ends the quoting.
					field.append(c);
					i++;
				}
				else
				{
					inQuotes = false;
				}
			}
			else if (c == m_quote)
			{
				// A quote opens quoting even in mid-field, and what follows joins the same field.
				inQuotes = true;
			}
			else if (c == m_delimiter)
			{
				fields.addElement(field.toString());
				field = new StringBuffer();
			}
			else
			{
				field.append(c);
			}
		}
		// The last field has no delimiter after it, so it is added here: an empty line gives one
		// empty field, and "a;" gives "a" and "".
		fields.addElement(field.toString());
		return fields;
	}

	/**
	 * Closes the file, when the caller stops reading before its end
	 */
	public void close() throws IOException
	{
		m_in.close();
	}
}
