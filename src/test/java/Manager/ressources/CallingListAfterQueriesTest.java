/*
 * Runs beanCallingListAfterQueries on small calling-list tables and checks both the rows left
 * behind and the status each clean-up step reports. rules() writes the prefix and time-zone rules
 * once for the whole class. callingList() builds a new table for each test and resets the black
 * list to one rule. run() hands the list bean to the queries and runs them, and content() reads
 * the table back so it can be compared as one string. The tests share one database, so each test
 * gives its table a name of its own.
 */
package Manager.ressources;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class CallingListAfterQueriesTest {

    /**
     * The keys that getStatus and getStatusMessage take, in the order the tests list them.
     */
    private static final String[] STEPS = {"DAILY HOURS", "EXTRA DATA", "NON_NUMERIC_PHONES", "PREFIX_RULES", "BLACK_LIST", "TIME_ZONE_SETUP"};

    @BeforeClass
    public static void rules() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // Each rule table is emptied before it is filled, so a second run still sees exactly these
        // rules: group pfx puts '1' before numbers that start with 514, group tzA sets EST on
        // numbers that start with 1514, and group tzB sets CST on numbers that end with 1234.
        db.executeModification("DELETE FROM CFG_CALLING_LIST_PREFIX");
        db.executeModification("INSERT INTO CFG_CALLING_LIST_PREFIX (MATCH_TYPE, MATCH_DATA, PREFIX_DATA, PRIORITY_IN_GROUP, GROUPNAME) VALUES ('START_WITH', '514', '1', 1, 'pfx')");
        db.executeModification("DELETE FROM CFG_TIMEZONE_RULES");
        db.executeModification("INSERT INTO CFG_TIMEZONE_RULES (MATCH_TYPE, DATA, ASSOCIATE_TIMEZONE, PRIORITY_IN_GROUP, GROUPNAME) VALUES "
                + "('START_WITH', '1514', 'EST', 1, 'tzA'), ('END_WITH', '1234', 'CST', 1, 'tzB')");
        db.closeConnection();
    }

    /** A new calling-list table holding rows of (PHONE_NUMBER, DAILY_FROM, DAILY_TO, EXTRADATA, TIME_ZONE), and a list on it */
    private beanLoadCallingList callingList(String table, String rows) {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // The table is dropped first, so a test sees only its own rows and not rows left by an
        // earlier run; LIKE calling_list gives it the real list's columns.
        db.executeModification("DROP TABLE IF EXISTS " + table);
        db.executeModification("CREATE TABLE " + table + " LIKE calling_list");
        db.executeModification("INSERT INTO " + table + " (PHONE_NUMBER, DAILY_FROM, DAILY_TO, EXTRADATA, TIME_ZONE) VALUES " + rows);
        // The black list is reset for every table, so each test runs against one rule: numbers
        // that start with 999.
        db.executeModification("DELETE FROM cfg_black_list");
        db.executeModification("INSERT INTO cfg_black_list (GROUP_DBID, DATA, MATCH_TYPE) VALUES (1, '999', 'START_WITH')");
        db.closeConnection();
        beanLoadCallingList list = new beanLoadCallingList();
        list.table_name = table;
        list.dialing_from = "08:00";
        list.dialing_to = "21:00";
        list.cList_extrada = "campaign";
        return list;
    }

    private beanCallingListAfterQueries run(beanLoadCallingList list) {
        beanCallingListAfterQueries queries = new beanCallingListAfterQueries();
        queries.setCallingListObj(list);
        queries.run();
        return queries;
    }

    /** PHONE_NUMBER|DAILY_FROM|DAILY_TO|EXTRADATA|TIME_ZONE of each row */
    private Vector<String> content(String table) {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // Sorting by phone number makes the expected strings independent of insertion order.
        Vector rows = db.executeFromStringToVector("SELECT * FROM " + table + " ORDER BY PHONE_NUMBER");
        db.closeConnection();
        Vector<String> content = new Vector<String>();
        for (Object o : rows) {
            HashMap row = (HashMap) o;
            content.add(row.get("PHONE_NUMBER") + "|" + row.get("DAILY_FROM") + "|" + row.get("DAILY_TO") + "|" + row.get("EXTRADATA") + "|" + row.get("TIME_ZONE"));
        }
        return content;
    }

    @Test
    public void everyStepRunsOnTheTable() {
        // Trace: '(514) 555-0001' loses its non-numeric characters, gets prefix 1 and then EST
        // from tzA; '9990001' is removed by the black list; '4501234' gets no prefix and takes CST
        // from tzB because it ends with 1234; the row holding 'keep' keeps its extra data.
        beanLoadCallingList list = callingList("after_all",
                "('(514) 555-0001', '', '', '', ''), ('5145550002', '', '', 'keep', ''), ('4501234', '', '', '', ''), ('9990001', '', '', '', '')");
        list.hoursapplyto = "all_records";
        list.extradataapplyto = "empty_records";
        list.phone_purification_non_numeric = "Remove_non_numeric";
        list.phone_prefix_rule = "pfx";
        list.phone_purification_blackListRules = "Yes";
        list.timeZoneRulesStr = "tzA^tzB";
        list.buildTimeZoneRules();
        list.timeZoneRulesApplyto = "all_records";
        beanCallingListAfterQueries queries = run(list);

        for (String step : STEPS) assertEquals(step, "Completed", queries.getStatus(step));
        assertEquals("[15145550001|08:00|21:00|campaign|EST, 15145550002|08:00|21:00|keep|EST, 4501234|08:00|21:00|campaign|CST]",
                content("after_all").toString());
        // Daily hours reports 4 rows and time zone setup reports 3, so the black-listed row still
        // exists when hours are set and is gone when time zones are set.
        assertTrue(queries.getStatusMessage("DAILY HOURS").contains("All records update. Affected rows [4]"));
        assertEquals("Empty Extra Data update. Affected rows[3]", queries.getStatusMessage("EXTRA DATA"));
        assertEquals("Undesired caracters in phone number removed. Affected rows [1]", queries.getStatusMessage("NON_NUMERIC_PHONES"));
        assertEquals("Prefix rules. Affected rows [4]", queries.getStatusMessage("PREFIX_RULES"));
        assertEquals("Black list record removed. Affected rows [1]", queries.getStatusMessage("BLACK_LIST"));
        assertEquals("Time zone setup. Affected rows [3]", queries.getStatusMessage("TIME_ZONE_SETUP"));
    }

    @Test
    public void emptyRecordsAndDeleteRecordLeaveTheFilledRows() {
        // Only the first row has empty hours and no time zone once '514-555' is deleted for its
        // non-numeric characters, so the second row keeps 09:00-17:00 and PST.
        beanLoadCallingList list = callingList("after_empty",
                "('15145550001', '', '', '', ''), ('15145550002', '09:00', '17:00', '', 'PST'), ('514-555', '', '', '', '')");
        list.hoursapplyto = "empty_records";
        list.extradataapplyto = "none";
        list.phone_purification_non_numeric = "Delete_record";
        list.phone_purification_blackListRules = "No";
        list.timeZoneRulesStr = "tzA";
        list.buildTimeZoneRules();
        list.timeZoneRulesApplyto = "empty_records";
        beanCallingListAfterQueries queries = run(list);

        assertEquals("[15145550001|08:00|21:00||EST, 15145550002|09:00|17:00||PST]", content("after_empty").toString());
        // The count of 2 for hours takes in the '514-555' row, so hours are set before non-numeric
        // rows are deleted.
        assertTrue(queries.getStatusMessage("DAILY HOURS").contains("Empty records update. Affected rows [2]"));
        assertEquals("Records with undesired caracters in phone number. Affected rows [1]", queries.getStatusMessage("NON_NUMERIC_PHONES"));
        assertEquals("Time zone setup. Affected rows [1]", queries.getStatusMessage("TIME_ZONE_SETUP"));
        assertEquals("No action", queries.getStatus("EXTRA DATA"));
        assertEquals("No action", queries.getStatus("PREFIX_RULES"));
        assertEquals("No action", queries.getStatus("BLACK_LIST"));
    }

    @Test
    public void anErrorFailsTheStepsLeftAndFreesTheConnection() {
        beanLoadCallingList list = callingList("after_error", "('5145550001', '', '', '', '')");
        // A null setting makes every step report Failed, including the steps that do not read it.
        list.hoursapplyto = null; // a setting that the page left out
        // The connection count taken before the run must equal the count after it, so the failed
        // run must not leave a connection open.
        int open = ImportCallingListTaskTest.connections();
        beanCallingListAfterQueries queries = run(list);

        for (String step : STEPS) assertEquals(step, "Failed", queries.getStatus(step));
        assertEquals(open, ImportCallingListTaskTest.connections());
    }

    @Test
    public void noneSettingsTakeNoAction() {
        // With these settings the parentheses stay in the phone number and the black-listed 999
        // row stays in the table.
        beanLoadCallingList list = callingList("after_none", "('(514) 555-0001', '', '', '', ''), ('9990001', '', '', '', '')");
        list.extradataapplyto = "none";
        list.phone_purification_non_numeric = "None";
        list.phone_purification_blackListRules = "No";
        list.timeZoneRulesApplyto = "none";
        beanCallingListAfterQueries queries = run(list);

        // The loop starts at 1 and skips DAILY HOURS, because this test leaves hoursapplyto unset.
        for (int i = 1; i < STEPS.length; i++) assertEquals(STEPS[i], "No action", queries.getStatus(STEPS[i]));
        assertEquals("[(514) 555-0001||||, 9990001||||]", content("after_none").toString());
    }
}
