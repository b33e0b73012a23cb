/*
 * Checks three parts of beanLoadCallingList: a format written with callingListToXML and read back
 * with setSettings, formats saved by name in CFG_LIST_LOADING_FORMAT, and the row counts that
 * setupFinalStats collects from a table.
 */
package Manager.ressources;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class LoadCallingListTest {

    /**
     * Gives every setting a value that differs from the others, so a value read back into the
     * wrong field shows in the joined string. The file name holds '&' and '<' so that its text
     * must survive the XML round trip.
     */
    private beanLoadCallingList filledList() {
        beanLoadCallingList list = new beanLoadCallingList();
        list.tenant_dbid = "3";
        list.file_extension = "csv";
        list.csv_delimiter = ";";
        list.csv_quote = "double";
        list.source_file_name = "list & co <1>.csv";
        // The parts are index^column^flag for each field; the test reads the flag back as
        // newCreated.
        list.tableFieldsStr = "0^PHONE_NUMBER^false|1^CITY^true";
        // The parts are index^file column^database column; the test reads entry 0 back with
        // fileNum 1 and colNameInDb PHONE_NUMBER.
        list.assocVectorStr = "0^1^PHONE_NUMBER|1^0^CITY";
        list.rows_to_skip = 1;
        list.dialing_from = "08:00";
        list.dialing_to = "21:00";
        list.hoursapplyto = "all_records";
        list.cList_extrada = "campaign";
        list.extradataapplyto = "empty_records";
        list.phone_purification_non_numeric = "Remove_non_numeric";
        list.phone_prefix_rule = "pfx";
        list.phone_purification_blackListRules = "Yes";
        list.timeZoneRulesStr = "tzA^tzB";
        list.timeZoneRulesApplyto = "empty_records";
        return list;
    }

    @Test
    public void formatWrittenToXmlIsReadBack() {
        beanLoadCallingList read = new beanLoadCallingList();
        read.setSettings(filledList().callingListToXML());

        // source_file_name is expected back as file_path.
        assertEquals("csv|;|double|list & co <1>.csv|1", read.file_extension + "|" + read.csv_delimiter + "|" + read.csv_quote + "|" + read.file_path + "|" + read.rows_to_skip);
        assertEquals("08:00|21:00|all_records|campaign|empty_records|Remove_non_numeric|pfx|Yes|empty_records",
                read.dialing_from + "|" + read.dialing_to + "|" + read.hoursapplyto + "|" + read.cList_extrada + "|" + read.extradataapplyto + "|"
                + read.phone_purification_non_numeric + "|" + read.phone_prefix_rule + "|" + read.phone_purification_blackListRules + "|" + read.timeZoneRulesApplyto);
        // Reading a saved format puts the bean in load-format mode.
        assertTrue(read.inLoadFormatMode);

        assertEquals(2, read.tableFields.size());
        beanLoadCallingList.tableField city = (beanLoadCallingList.tableField) read.tableFields.get(1);
        assertEquals("CITY", city.colName);
        assertTrue(city.newCreated);
        assertFalse(((beanLoadCallingList.tableField) read.tableFields.get(0)).newCreated);
        beanLoadCallingList.assocField phone = (beanLoadCallingList.assocField) read.assocVector.get(0);
        assertEquals(1, phone.fileNum);
        assertEquals("PHONE_NUMBER", phone.colNameInDb);
        assertEquals(2, read.assocVector.size());
        assertEquals("[tzA, tzB]", read.timeZoneRules.toString());
    }

    @Test
    public void savedFormatIsInsertedThenUpdated() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // The old row is deleted so that the first save inserts and the second one updates.
        db.executeModification("DELETE FROM CFG_LIST_LOADING_FORMAT WHERE FORMAT_NAME = 'test format'");

        beanLoadCallingList list = filledList();
        list.saveSettings("test format");
        list.dialing_from = "10:30";
        assertTrue(list.saveSettings("test format"));
        // A 256-character name is expected to make the save return false.
        assertFalse(list.saveSettings("x".repeat(256)));

        Vector rows = db.executeFromStringToVector("SELECT FORMAT_TEXT, TENANT_DBID FROM CFG_LIST_LOADING_FORMAT WHERE FORMAT_NAME = 'test format'");
        db.closeConnection();
        // After two saves under one name there is still one row, and its text matches the latest
        // state, with dialing_from at 10:30.
        assertEquals(1, rows.size());
        HashMap row = (HashMap) rows.get(0);
        assertEquals(list.callingListToXML(), row.get("FORMAT_TEXT"));
        assertEquals("3", row.get("TENANT_DBID"));
    }

    @Test
    public void finalStatsCountRowsWithoutTimeZoneOrExtraData() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        db.executeModification("DROP TABLE IF EXISTS stats_list");
        db.executeModification("CREATE TABLE stats_list LIKE calling_list");
        db.executeModification("INSERT INTO stats_list (PHONE_NUMBER, TIME_ZONE, EXTRADATA) VALUES "
                + "('1', 'EST', 'x'), ('2', '', 'x'), ('3', NULL, ''), ('4', 'EST', NULL), ('5', 'EST', 'y')");
        db.closeConnection();

        beanLoadCallingList list = new beanLoadCallingList();
        list.table_name = "stats_list";
        assertTrue(list.setupFinalStats());
        assertEquals(5, list.getTotalRecordsInTable());
        assertEquals(2, list.getTotalRecordsNoTimeZoneInTable());
        assertEquals(2, list.getTotalRecordsNoExtradataInTable());
        list.table_name = "no_such_table";
        // A missing table makes setupFinalStats return false.
        assertFalse(list.setupFinalStats());
    }
}
