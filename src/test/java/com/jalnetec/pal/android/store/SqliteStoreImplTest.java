/*
 * Checks SqliteStoreImpl through its IStore methods under Robolectric: enumerating after a delete,
 * and replacing a record with setRecord. Each test opens a store by name with the flag true.
 */
package com.jalnetec.pal.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalnetec.pal.store.IStore;
import com.jalnetec.pal.store.NimRecordEnumerator;

/** Analytics and the caches walk their stores after records were deleted. */
@RunWith(RobolectricTestRunner.class)
public class SqliteStoreImplTest {

    @Test
    public void enumerationWalksTheRowsLeftAfterADelete() throws Exception {
        IStore store = new SqliteStoreImpl(RuntimeEnvironment.getApplication(), "events", true);
        // Adds three one-byte records holding 1, 2 and 3; the test expects them to get ids 1 to 3.
        for (byte i = 1; i <= 3; i++)
            store.addRecord(new byte[] {i}, 0, 1);
        store.deleteRecord(2);
        // A null filter enumerates all records, and the deleted id 2 must be skipped, giving 1 and
        // then 3.
        NimRecordEnumerator records = store.enumerateRecords(null);
        assertEquals(1, records.nextRecordId());
        int last = records.nextRecordId();
        assertEquals(3, last);
        assertEquals(3, store.getRecord(last)[0]);
        assertFalse(records.hasNextElement());
    }

    @Test
    public void settingARecordAddedInThisSessionReplacesIt() throws Exception {
        IStore store = new SqliteStoreImpl(RuntimeEnvironment.getApplication(), "header", true);
        store.addRecord(new byte[] {1}, 0, 1);
        // Replacing id 1 must leave the count at 1 rather than add a row.
        store.setRecord(1, new byte[] {2}, 0, 1);
        assertEquals(1, store.getNumRecords());
        assertEquals(2, store.getRecord(1)[0]);
    }
}
