/*
 * Checks the database helpers: reading a Tenant row, turning query results into one map per row,
 * looking up words in cfg_language, and testing a right in a vector of right maps.
 */
package Manager.ressources;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

public class ManagerDataTest {

    @Test
    public void tenantReadsItsRowOrKeepsTheDefaults() {
        beanManagerData db = new beanManagerData();
        assertTrue(db.openConnection());
        // REPLACE lets the test run again with the same id; the plain INSERT then hits the same
        // DBID and is expected to return false.
        assertTrue(db.executeModification("REPLACE INTO cfg_tenant_info (DBID, NAME, STATE) VALUES (7, 'Acme', '0')"));
        assertFalse(db.executeModification("INSERT INTO cfg_tenant_info (DBID, NAME) VALUES (7, 'Again')"));
        db.closeConnection();

        Tenant tenant = new Tenant("7");
        assertEquals("Acme", tenant.getName());
        assertEquals("0", tenant.getState());
        // An empty id keeps the defaults, name "" and state "1", while an id holding quotes gives
        // a null name.
        Tenant none = new Tenant("");
        assertEquals("", none.getName());
        assertEquals("1", none.getState());
        assertNull(new Tenant("0' OR '1'='1").getName());
    }

    @Test
    public void queriesGiveOneMapPerRowUntilTheConnectionIsClosed() {
        beanManagerData db = new beanManagerData();
        assertTrue(db.openConnection());
        db.executeModification("DROP TABLE IF EXISTS test_data");
        db.executeModification("CREATE TABLE test_data (A INT, B VARCHAR(10))");
        db.executeModification("INSERT INTO test_data VALUES (1, 'x'), (2, NULL)");

        Vector rows = db.executeFromStringToVector("SELECT A, B FROM test_data ORDER BY A");
        assertEquals(2, rows.size());
        assertEquals("1", ((HashMap) rows.get(0)).get("A"));
        assertEquals("x", ((HashMap) rows.get(0)).get("B"));
        // A NULL column comes back as an empty string.
        assertEquals("", ((HashMap) rows.get(1)).get("B"));

        db.closeConnection();
        // After closeConnection a query returns an empty vector.
        assertEquals(0, db.executeFromStringToVector("SELECT A FROM test_data").size());
    }

    @Test
    public void wordsAreTranslatedFromCfgLanguage() {
        beanManagerData db = new beanManagerData();
        db.openConnection();
        db.executeModification("REPLACE INTO cfg_language (KEY_WORD, en, fr) VALUES ('HELLO', 'Hello', 'Bonjour')");
        db.closeConnection();

        beanManagerData words = new beanManagerData();
        assertEquals("Bonjour", words.getWord("HELLO", "fr"));
        // Without a default language, and for a key that has no row, getWord returns an
        // Untranslated marker in place of a word.
        assertEquals("Untranslated[NO_DEFAULT_LANG]", words.getWord("HELLO"));
        words.setDefaultLanguage("en");
        assertEquals("Hello", words.getWord("HELLO"));
        assertEquals("Untranslated[NOPE][en]", words.getWord("NOPE"));
    }

    @Test
    public void userHasRightTakesOnlyItsTrueWords() {
        HashMap rights = new HashMap();
        String[] yes = {"yes", "true", "t", "on", "1"};
        // R0 to R4 hold the five words that count as true; UPPER holds "Yes", which does not
        // count, so the match is case-sensitive.
        for (int i = 0; i < yes.length; i++) rights.put("R" + i, yes[i]);
        rights.put("UPPER", "Yes");
        Vector maps = new Vector();
        // The rights sit at index 1 of the vector; index 0 holds an empty map.
        maps.add(new HashMap());
        maps.add(rights);

        beanManagerData db = new beanManagerData();
        for (int i = 0; i < yes.length; i++) assertTrue(yes[i], db.userHasRight(maps, "R" + i, 1));
        assertFalse(db.userHasRight(maps, "UPPER", 1));
        // Without an index the right is not found, and index 5 lies beyond the two maps, so both
        // calls return false.
        assertFalse(db.userHasRight(maps, "R0"));
        assertFalse(db.userHasRight(maps, "R0", 5));
    }
}
