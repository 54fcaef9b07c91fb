/*
 * Reusable shared statement that sets u_is_loading on every row of ble_units; its one parameter
 * takes the 1 or 0 that setAllLoading binds.
 */
package app.ble.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class SetAllLoadingStatement extends SharedSQLiteStatement {
    public SetAllLoadingStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE ble_units SET u_is_loading = ?";
    }
}
