/*
 * Deletes the ble_units row whose u_address equals the given BleUnit's address; the address is the
 * DELETE statement's only parameter. A null address is bound as NULL, which matches no row, so
 * nothing is deleted.
 */
package app.ble.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.ble.BleUnit;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteAdapter extends EntityDeletionOrUpdateAdapter {
    public DeleteAdapter(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final void bind(SupportSQLiteStatement statement, Object entity) {
        String address = ((BleUnit) entity).address;
        if (address == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, address);
        }
    }

    @Override // androidx.room.EntityDeletionOrUpdateAdapter
    public final String createQuery() {
        return "DELETE FROM `ble_units` WHERE `u_address` = ?";
    }
}
