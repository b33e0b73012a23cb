/*
 * Runs one calling-list load from the command line: a beanLoadCallingList is built from the
 * settings file (args[0]), the data file (args[1]) and the table name (args[2]), imported on its
 * own thread while progress is polled, then passed to the after-queries and finally to its own
 * statistics. All three stages share that one list object and run in this order.
 */
import java.nio.file.Files;
import java.nio.file.Paths;

import Manager.ressources.beanCallingListAfterQueries;
import Manager.ressources.beanImportCallingListTask;
import Manager.ressources.beanLoadCallingList;

/**
 * The library's start: one calling-list load as the manager's pages ran it.
 * The naming that the web container gave (java:comp/env, jdbc/aheevaccs) comes from config/jndi.properties.
 * Arguments: the loading format (XML), the file to load, the calling-list table.
 */
public class LoadCallingListExample {

    private static final String[] STEPS = {"DAILY HOURS", "EXTRA DATA", "NON_NUMERIC_PHONES", "PREFIX_RULES", "BLACK_LIST", "TIME_ZONE_SETUP"};

    public static void main(String[] args) throws Exception {
        beanLoadCallingList list = new beanLoadCallingList();
        // The whole settings file is read as UTF-8 text and handed over as one string.
        list.setSettings(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        list.file_path = args[1];
        list.table_name = args[2];
        // The table name doubles as the list name.
        list.list_name = args[2];

        beanImportCallingListTask task = new beanImportCallingListTask();
        task.setCallingListObj(list);
        Thread thread = new Thread(task);
        thread.start();
        while (thread.isAlive()) {
            System.out.println("Import: " + task.m_currentStatus + " " + task.getStrPercentCompleted() + " after " + task.getLoadingElaspedTime() + " ms");
            // Waits at most 200 ms, so progress prints about five times a second and the loop
            // stops once the thread ends.
            thread.join(200);
        }
        System.out.println("Import: " + task.m_currentStatus + ", rows processed " + task.n_rowsProcessed
                + ", loaded " + task.n_rowsSuccesFull + ", on error " + task.n_rowsOnError);
        System.out.println("Import errors: " + task.getStrBufLogErrors());

        beanCallingListAfterQueries afterQueries = new beanCallingListAfterQueries();
        afterQueries.setCallingListObj(list);
        // Calling run() directly keeps the after-queries on the main thread, so the step statuses
        // below are final.
        afterQueries.run();
        for (String step : STEPS) {
            System.out.println(step + ": " + afterQueries.getStatus(step) + " " + afterQueries.getStatusMessage(step));
        }

        // Called before the total getters.
        list.setupFinalStats();
        System.out.println("Records loaded " + list.getTotalLoadedRecord() + ", in table " + list.getTotalRecordsInTable()
                + ", with no time zone " + list.getTotalRecordsNoTimeZoneInTable()
                + ", with no extra data " + list.getTotalRecordsNoExtradataInTable());
    }
}
