/*
 * Robolectric tests of DBAdapter's key table. They cover how inserts merge rows by value and by
 * name, what isLastActiveKey counts, and that opening a version 10 database drops key_expiration
 * while keeping stored keys. Every db() call opens a fresh adapter on the same database file.
 */
package co.lorberel.nfcringunlockpro;

import static org.junit.Assert.*;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import co.lorberel.nfcringunlockpro.objects.KeyModel;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    Context app = RuntimeEnvironment.getApplication();

    private DBAdapter db() {
        return new DBAdapter(app).open();
    }

    @Test
    public void rowsAreReplacedByValueAndUpdatedByName() {
        // Trace: the second "AA" insert replaces the first by its unique value, so AA ends
        // inactive. The second "Mine" insert updates the named row's description, so BB stays
        // active, no CC row is added and two rows remain.
        db().insertKey(new KeyModel(null, "", "AA", null, true, false, new Date()));
        db().insertKey(new KeyModel(null, "", "AA", null, false, false, new Date()));
        db().insertKey(new KeyModel("Mine", "", "BB", null, true, false, new Date()));
        db().insertKey(new KeyModel("Mine", "new", "CC", null, true, false, new Date()));
        assertEquals(2, db().getKeys(null).size());
        assertFalse(db().isKeyActive("AA"));
        assertTrue(db().isKeyActive("BB"));
        // Index 1 is the "Mine" row, which follows AA in getKeys' order.
        assertEquals("new", db().getKeys(null).get(1).getDescription());
    }

    @Test
    public void lastActiveKeyMeansExactlyOne() {
        // An empty table has no active key, so the answer is false.
        assertFalse(db().isLastActiveKey());
        TestSupport.storeRing(app, TestSupport.RING, true);
        TestSupport.storeRing(app, TestSupport.OTHER_TAG, false);
        // One active ring plus one inactive tag is exactly one active key.
        assertTrue(db().isLastActiveKey());
        // Activating the row stored under "010203" makes two active keys, so isLastActiveKey turns
        // false.
        db().updateKey("010203", true);
        assertFalse(db().isLastActiveKey());
    }

    @Test
    public void upgradeDropsExpirationAndKeepsRings() {
        // Builds the old table directly in the file DBAdapter opens and marks it version 10, so
        // opening the adapter afterwards runs its upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("nfc_secure_keys.db"), null);
        old.execSQL("create table keys (_id integer primary key autoincrement, key_value text not null, key_added text not null, "
                + "key_active boolean, key_locked boolean, key_expiration text, key_description text, key_name text, key_image blob, "
                + "unique(key_value) on conflict replace);");
        // AA is stored active, unlocked and with a key_expiration value. It must still be active
        // after the column is dropped.
        old.execSQL("insert into keys (key_value, key_added, key_active, key_locked, key_expiration) values (?, ?, 1, 0, ?)",
                new Object[] {"AA", "0", "0"});
        old.setVersion(10);
        old.close();
        DBAdapter db = db();
        assertFalse(DBAdapter.getTableColumns(db.db).contains("key_expiration"));
        assertTrue(db.isKeyActive("AA"));
    }
}
