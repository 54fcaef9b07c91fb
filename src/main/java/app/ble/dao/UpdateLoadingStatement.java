/*
 * Reusable shared statement that sets the loading flag and last-updated millis of rows matching an
 * address; updateLoadingState binds the parameters in the order flag, millis, address.
 */
package app.ble.dao;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateLoadingStatement extends SharedSQLiteStatement {
    public UpdateLoadingStatement(RoomDatabase database) {
        super(database);
    }

    @Override // androidx.room.SharedSQLiteStatement
    public final String createQuery() {
        return "UPDATE ble_units SET u_is_loading = ?, u_last_updated = ? WHERE u_address = ?";
    }
}
