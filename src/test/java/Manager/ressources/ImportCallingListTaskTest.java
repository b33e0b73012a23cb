package Manager.ressources;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportCallingListTaskTest {

    /**
     * The folder and its files are removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A new calling-list table, and the list as the loading pages fill it: file columns phone;city;extra */
    private beanLoadCallingList callingList(String table, File file, String extension) {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        db.executeModification("DROP TABLE IF EXISTS " + table);
        db.executeModification("CREATE TABLE " + table + " LIKE calling_list");
        db.closeConnection();
        beanLoadCallingList list = new beanLoadCallingList();
        list.list_name = table;
        list.table_name = table;
        list.file_path = file.getPath();
        list.file_extension = extension;
        list.csv_delimiter = ";";
        // "double" names the double-quote character.
        list.csv_quote = "double";
        // Skips the header line "phone;city;extra".
        list.rows_to_skip = 1;
        // Entries are "index^column^newCreated"; CITY is true, so the import adds that column. In
        // assocVectorStr the second value is the file column, so CITY reads column 1 and EXTRADATA
        // column 2.
        list.tableFieldsStr = "0^PHONE_NUMBER^false|1^EXTRADATA^false|2^CITY^true";
        list.assocVectorStr = "0^0^PHONE_NUMBER|1^2^EXTRADATA|2^1^CITY";
        return list;
    }

    private File csv(String... lines) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), Arrays.asList(lines));
        return file;
    }

    /** A header and 300 good rows */
    private String[] manyRows() {
        String[] lines = new String[301];
        lines[0] = "phone;city;extra";
        // Phones run from 5145550001 to 5145550300, all different.
        for (int i = 1; i < lines.length; i++) lines[i] = (5145550000L + i) + ";Laval;x";
        return lines;
    }

    private beanImportCallingListTask run(beanLoadCallingList list) {
        beanImportCallingListTask task = new beanImportCallingListTask();
        task.setCallingListObj(list);
        task.run();
        return task;
    }

    private Vector rows(String table) {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        Vector rows = db.executeFromStringToVector("SELECT PHONE_NUMBER, CITY, EXTRADATA FROM " + table + " ORDER BY PHONE_NUMBER");
        db.closeConnection();
        return rows;
    }

    /** The connections that the server has open for the beans' user */
    static int connections() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // The connection doing the count is itself counted, both before and after a run, so equal
        // counts still mean nothing was left open.
        Vector rows = db.executeFromStringToVector("SELECT COUNT(*) AS N FROM information_schema.PROCESSLIST");
        db.closeConnection();
        // COUNT(*) comes back as a string, like every value from executeFromStringToVector.
        return Integer.parseInt((String) ((HashMap) rows.get(0)).get("N"));
    }

    /** The file handles that this JVM holds open on the file */
    private int handlesOn(File file) throws Exception {
        int n = 0;
        // Linux only: each entry links to an open file. The canonical path is compared so that
        // links in the temporary folder's path still match.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A handle can close between the listing and the read; such entries are skipped.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) n++;
            } catch (Exception gone) {
            }
        }
        return n;
    }

    private void assertRow(Vector rows, int i, String phone, String city, String extra) {
        HashMap row = (HashMap) rows.get(i);
        assertEquals(phone, row.get("PHONE_NUMBER"));
        assertEquals(city, row.get("CITY"));
        assertEquals(extra, row.get("EXTRADATA"));
    }

    @Test
    public void csvFileIsImportedWithItsNewColumn() throws Exception {
        // The quoted field keeps its delimiter, and each doubled quote becomes one quote.
        File file = csv(
                "phone;city;extra",
                "5145550001;\"Montreal; QC\";a",
                "5145550002;Laval;\"say \"\"hi\"\"\"");
        beanLoadCallingList list = callingList("import_csv", file, "csv");
        beanImportCallingListTask task = run(list);
        // No handle left open means the reader was closed after the last line.
        assertEquals(0, handlesOn(file));

        Vector rows = rows("import_csv");
        assertEquals(2, rows.size());
        assertRow(rows, 0, "5145550001", "Montreal; QC", "a");
        assertRow(rows, 1, "5145550002", "Laval", "say \"hi\"");
        assertEquals(2, task.n_rowsSuccesFull);
        assertEquals(2, list.finalStatRecordsLoaded);
        assertEquals(100.0, task.getPercentCompleted(), 0.0);
        assertEquals("Completed", task.m_currentStatus);
    }

    @Test
    public void badRowsAreCountedAndListedWhileTheOthersGoIn() throws Exception {
        beanLoadCallingList list = callingList("import_err", csv(
                "phone;city;extra",
                "5145550001;Laval;a",
                "5145550002",
                "51455500031234567890123456789012345;Gatineau;c",
                "5145550004;Levis;d"), "txt");
        beanImportCallingListTask task = run(list);

        Vector rows = rows("import_err");
        assertEquals(2, rows.size());
        assertRow(rows, 1, "5145550004", "Levis", "d");
        assertEquals(2, task.n_rowsSuccesFull);
        assertEquals(2, task.n_rowsOnError);
        assertEquals(100.0, task.getPercentCompleted(), 0.0);
        String errors = task.getStrBufLogErrors().toString();
        assertTrue(errors, errors.contains("Out of bound. Unable to reach column #2 @line #2"));
        assertTrue(errors, errors.contains("PHONE_NUMBER"));
        // The log is named after the table, in the working directory; it is deleted so the next
        // run starts without it.
        File log = new File("error_import_err.log");
        assertEquals(1, Files.readAllLines(log.toPath()).size());
        log.delete();
    }

    @Test
    public void missingFileFailsTheRunAndFreesItsConnection() throws Exception {
        int open = connections();
        beanImportCallingListTask task = run(callingList("import_missing", new File(folder.getRoot(), "missing.csv"), "csv"));
        assertEquals("Failed", task.m_currentStatus);
        assertTrue(task.getStrBufLogErrors().toString().contains("missing.csv"));
        assertEquals(open, connections());
    }

    @Test
    public void xlsFileIsImported() throws Exception {
        File file = folder.newFile("list.xls");
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("list", 0);
        String[][] cells = {{"phone", "city", "extra"}, {"5145550001", "Montreal", "a"}, {"5145550002", "Laval", "b"}};
        for (int r = 0; r < cells.length; r++)
            for (int c = 0; c < 3; c++) sheet.addCell(new Label(c, r, cells[r][c]));
        workbook.write();
        workbook.close();

        beanLoadCallingList list = callingList("import_xls", file, "xls");
        beanImportCallingListTask task = run(list);

        Vector rows = rows("import_xls");
        assertEquals(2, rows.size());
        assertRow(rows, 1, "5145550002", "Laval", "b");
        assertEquals(2, list.finalStatRecordsLoaded);
        assertEquals(0, handlesOn(file));
        assertEquals("Completed", task.m_currentStatus);
    }

    @Test
    public void stoppedRunEndsBeforeAllRowsAreIn() throws Exception {
        beanImportCallingListTask task = new beanImportCallingListTask();
        task.setCallingListObj(callingList("import_stop", csv(manyRows()), "csv"));
        Thread thread = new Thread(task);
        thread.start();
        while (task.n_rowsSuccesFull < 5) Thread.sleep(10);
        // The running import reads this status and ends its loop.
        task.m_currentStatus = "Stopped";
        // The timeout keeps a run that never stops from hanging the test.
        thread.join(10000);

        int loaded = rows("import_stop").size();
        assertTrue("loaded " + loaded, loaded < 300);
        // Every row in the table was counted as a success, and none were counted without being
        // inserted.
        assertEquals(task.n_rowsSuccesFull, loaded);
        assertEquals("Stopped", task.m_currentStatus);
    }

    @Test
    public void interruptedRunFailsAndKeepsItsErrorLog() throws Exception {
        String[] lines = manyRows();
        // The first row is made bad so that an error is counted early, while most of the file is
        // still to come.
        lines[1] = "51455500011234567890123456789012345;Laval;x";
        beanImportCallingListTask task = new beanImportCallingListTask();
        task.setCallingListObj(callingList("import_interrupt", csv(lines), "csv"));
        Thread thread = new Thread(task);
        thread.start();
        while (task.n_rowsOnError < 1) Thread.sleep(10);
        // The interrupted run ends as Failed and still writes its error log.
        thread.interrupt();
        thread.join(10000);

        assertEquals("Failed", task.m_currentStatus);
        File log = new File("error_import_interrupt.log");
        assertEquals(1, Files.readAllLines(log.toPath()).size());
        log.delete();
    }

    @Test
    public void parseCsvLineFillsEmptyFieldsAndKeepsQuotedDelimiters() {
        Vector fields = new beanImportCallingListTask().parseCsvLine("a;;\"b;c\";d", "\"", ";");
        // An empty field becomes one space, and a quoted field becomes 'b c', with its delimiter
        // turned into a space and single quotes around it. The quote here is the character itself,
        // not "double".
        assertEquals(Arrays.asList("a", " ", "'b c'", "d"), fields);
    }
}
