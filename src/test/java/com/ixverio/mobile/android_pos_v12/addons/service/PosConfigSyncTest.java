/*
 * Checks that the services syncing POS configurations and account journals store every server
 * record, and that a later run picks up each record written on the server since the last one. The
 * test first loads all configs through PosSessionSyncService. It then calls changeAllAndSync with
 * each way of starting a config sync, and finally with the journal service. That helper touches
 * every server record, runs the given sync and waits until every local row is newer than before.
 */
package com.ixverio.mobile.android_pos_v12.addons.service;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;

import com.ixverio.mobile.android_pos_v12.TestOdoo;
import com.ixverio.mobile.android_pos_v12.database.DbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.ixverio.mobile.android_pos_v12.addons.orders.OrderTestData.local;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PosConfigSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void callbackThreadsEnd() {
        TestOdoo.callbackThreadsEnd();
    }

    @Test
    public void everyConfigOrJournalChangedThereArrivesAndConfigsKeepTheirCashControl() throws Exception {
        TestOdoo.signIn(context);
        DbHelper local = local(context);
        List<Map<String, Object>> configs = TestOdoo.server().searchRead("pos.config", Collections.emptyList());
        context.startService(new Intent(context, PosSessionSyncService.class));
        TestOdoo.runStartedServices(context);
        // The local config count must equal the server's, so every config is stored once.
        TestOdoo.waitFor(() -> local.getLocalCountOfPosConfig() == configs.size());
        // cash_control is stored as the text 'true', and the number of such rows must equal the
        // number of server configs that have the flag set.
        assertEquals(configs.stream().filter(config -> Boolean.TRUE.equals(config.get("cash_control"))).count(),
                DatabaseUtils.queryNumEntries(local.getReadableDatabase(), "tbl_pos_config", "cash_control = 'true'"));

        // Each service's changed-since pass stores every record written there since the last sync.
        changeAllAndSync(local, "pos.config", "tbl_pos_config", () -> Intent_PosConfigSync.startService(context, false));
        changeAllAndSync(local, "pos.config", "tbl_pos_config", () -> context.startService(new Intent(context, PosSessionSyncService.class)));
        changeAllAndSync(local, "pos.config", "tbl_pos_config", () -> context.startService(new Intent(context, PosConfigSyncService.class)));
        int journals = TestOdoo.server().searchRead("account.journal", Collections.emptyList()).size();
        AccountJournalSyncService.startService(context, false);
        TestOdoo.runStartedServices(context);
        // Journals are loaded first, so the changed-since run that follows has stored rows and a
        // highest write_date to compare against.
        TestOdoo.waitFor(() -> local.getLocalCountOfAccJr() == journals);
        changeAllAndSync(local, "account.journal", "tbl_account_journal", () -> AccountJournalSyncService.startService(context, false));
    }

    private void changeAllAndSync(DbHelper local, String model, String table, Runnable sync) throws Exception {
        List<Map<String, Object>> records = TestOdoo.server().searchRead(model, Collections.emptyList());
        // The highest write_date stored before the change is the mark that the later rows must
        // pass.
        String synced = DatabaseUtils.stringForQuery(local.getReadableDatabase(), "SELECT MAX(write_date) FROM " + table, null);
        // The server stamps write_date to the second.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(50);
        }
        for (Map<String, Object> record : records) {
            // Writing each name back unchanged is enough to give every record a new write_date on
            // the server.
            TestOdoo.server().write(model, (Integer) record.get("id"), Collections.singletonMap("name", record.get("name")));
        }
        sync.run();
        TestOdoo.runStartedServices(context);
        // Every record must show a newer write_date; with three configs, for example, all three
        // rows must pass the mark, not just one.
        TestOdoo.waitFor(() -> DatabaseUtils.queryNumEntries(local.getReadableDatabase(), table, "write_date > ?",
                new String[]{synced}) == records.size());
    }
}
