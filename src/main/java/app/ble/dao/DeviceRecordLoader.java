/*
 * Loads at most one BleUnit from a prepared Room query. call() runs the RoomSQLiteQuery against
 * the DAO's database, maps the first row's columns by name into a BleUnit, and closes the Cursor
 * before returning. An empty result gives null. call() never releases the statement itself; that
 * happens only in finalize().
 */
package app.ble.dao;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import converters.BluetoothDeviceConverter;
import converters.TimeConverter;
import app.ble.BleUnit;

import java.util.concurrent.Callable;

public final class DeviceRecordLoader implements Callable<BleUnit> {
    /**
     * Holds the prepared statement. Inside call(), the local Cursor also named query shadows this
     * field.
     */
    public final RoomSQLiteQuery query;
    public final BleUnitDao dao;

    public DeviceRecordLoader(BleUnitDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public final BleUnit call() throws Exception {
        final RoomDatabase database = this.dao.database;
        // No cancellation signal is passed, so once the query starts it runs to completion.
        final Cursor query = DBUtil.query(database, this.query, false, null);
        try {
            // Each index is looked up by column name, so column order in the SELECT does not
            // matter. A missing column makes getColumnIndexOrThrow throw before any row is read.
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "u_address");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "u_device");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "u_rssi");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "u_adv_data");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "u_car_license_plate");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "u_car_model");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "u_car_nickname");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "u_last_response");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "u_last_known_state");
            final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "u_serial_number");
            final int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "u_last_known_state_updated");
            final int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "u_last_updated");
            final int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "u_is_loading");
            final int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "u_rssi_average");
            final int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "u_rssi_counter");
            BleUnit deviceRecord = null;
            // moveToFirst() is false on an empty result, which leaves deviceRecord null. Any rows
            // after the first are ignored.
            if (query.moveToFirst()) {
                // Nullable columns are checked with isNull so that SQL NULL becomes a Java null.
                // Both timestamp columns and u_rssi_counter are read without that check.
                // u_is_loading is an integer flag: 0 maps to false, and 1 or any other nonzero
                // value maps to true.
                deviceRecord = new BleUnit(query.isNull(columnIndexOrThrow) ? null : query.getString(columnIndexOrThrow),
                        BluetoothDeviceConverter.toDevice(query.isNull(columnIndexOrThrow2) ? null : query.getBlob(columnIndexOrThrow2)),
                        query.isNull(columnIndexOrThrow3) ? null : query.getInt(columnIndexOrThrow3),
                        query.isNull(columnIndexOrThrow4) ? null : query.getBlob(columnIndexOrThrow4),
                        query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5),
                        query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6),
                        query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7),
                        query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8),
                        query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9),
                        query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10),
                        TimeConverter.toTime(query.getLong(columnIndexOrThrow11)),
                        TimeConverter.toTime(query.getLong(columnIndexOrThrow12)),
                        query.getInt(columnIndexOrThrow13) != 0,
                        query.isNull(columnIndexOrThrow14) ? null : query.getDouble(columnIndexOrThrow14),
                        query.getLong(columnIndexOrThrow15)
                );
            }
            return deviceRecord;

        } finally {
            // Closing in finally frees the Cursor even when a column lookup, a converter or the
            // BleUnit constructor throws.
            query.close();
        }
    }

    // Releases the query once this loader is collected
    public final void finalize() {
        // Here query is the statement field, not the Cursor that call() already closed.
        query.release();
    }
}
