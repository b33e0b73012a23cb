/*
 * Checks that updateCallingLists, reached through beanUpdateCallingListsFromBlacklists and through
 * beanImportCallingListTask, sets DO_NOT_CALL on rows of the named lists whose numbers match the
 * named black-list groups. Before each test, lists() rebuilds both tables, so each test starts
 * with no row marked. doNotCall() then gathers the marked numbers from both tables into one sorted
 * string.
 */
package Manager.ressources;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class UpdateCallingListsFromBlacklistsTest {

    /** Two calling lists, "Jo's list 0" and "Jo's list 1", and "Jo's list 9" whose table is missing; group 1: CONTAINS 555, START_WITH 450; group 2: END_WITH 99; group 3, named only with list 1 and the unknown names: START_WITH 819 */
    @Before
    public void lists() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        String[] tables = {"bl_list_a", "bl_list_b"};
        for (int i = 0; i < tables.length; i++) {
            db.executeModification("DROP TABLE IF EXISTS " + tables[i]);
            db.executeModification("CREATE TABLE " + tables[i] + " LIKE calling_list");
            // The doubled quote writes the apostrophe of "Jo's" inside the SQL string.
            db.executeModification("REPLACE INTO cfg_calling_list (NAME, TABLE_NAME) VALUES ('Jo''s list " + i + "', '" + tables[i] + "')");
        }
        db.executeModification("REPLACE INTO cfg_calling_list (NAME, TABLE_NAME) VALUES ('Jo''s list 9', 'bl_no_table')");
        // Trace: in list 0, 5145550001 contains 555, 4501112222 starts with 450 and 6131234599
        // ends with 99, so all three are marked; 8191112222 starts with 819, but group 3 is only
        // named with list 1, so it stays unmarked, as does 6131112222. In list 1, 4509998888
        // starts with 450 and 8190000000 matches group 3.
        db.executeModification("INSERT INTO bl_list_a (PHONE_NUMBER) VALUES ('5145550001'), ('4501112222'), ('6131234599'), ('8191112222'), ('6131112222')");
        db.executeModification("INSERT INTO bl_list_b (PHONE_NUMBER) VALUES ('4509998888'), ('8190000000')");
        db.executeModification("DELETE FROM cfg_black_list");
        db.executeModification("INSERT INTO cfg_black_list (GROUP_DBID, DATA, MATCH_TYPE) VALUES "
                + "(1, '555', 'CONTAINS'), (1, '450', 'START_WITH'), (2, '99', 'END_WITH'), (3, '819', 'START_WITH')");
        db.closeConnection();
    }

    /** The phone numbers whose DO_NOT_CALL is 1, in both lists */
    private String doNotCall() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        // ORDER BY sorts the joined result of both SELECTs, so the string does not depend on which
        // table a number came from.
        Vector rows = db.executeFromStringToVector("SELECT PHONE_NUMBER FROM bl_list_a WHERE DO_NOT_CALL = 1 "
                + "UNION ALL SELECT PHONE_NUMBER FROM bl_list_b WHERE DO_NOT_CALL = 1 ORDER BY PHONE_NUMBER");
        db.closeConnection();
        Vector<Object> phones = new Vector<Object>();
        for (Object row : rows) phones.add(((HashMap) row).get("PHONE_NUMBER"));
        return phones.toString();
    }

    @Test
    public void rowsMatchingTheNamedGroupsAreMarked() {
        beanUpdateCallingListsFromBlacklists bean = new beanUpdateCallingListsFromBlacklists();
        bean.openConnection();
        assertTrue(bean.updateCallingLists("Jo's list 0|Jo's list 1", "1|2"));
        // An unknown list name is skipped and the call still returns true; a list whose table does
        // not exist makes it return false.
        assertTrue(bean.updateCallingLists("no such list|Jo's list 1", "3"));
        assertFalse(bean.updateCallingLists("Jo's list 9", "3"));
        bean.closeConnection();
        assertEquals("[4501112222, 4509998888, 5145550001, 6131234599, 8190000000]", doNotCall());
    }

    @Test
    public void importTaskEntryMarksRowsToo() {
        beanImportCallingListTask task = new beanImportCallingListTask();
        task.openConnection();
        // The import task is expected to give the same results as the blacklist bean for the same
        // calls.
        assertTrue(task.updateCallingLists("Jo's list 0|Jo's list 1", "1|2"));
        assertTrue(task.updateCallingLists("no such list|Jo's list 1", "3"));
        assertFalse(task.updateCallingLists("Jo's list 9", "3"));
        task.closeConnection();
        assertEquals("[4501112222, 4509998888, 5145550001, 6131234599, 8190000000]", doNotCall());
    }
}
