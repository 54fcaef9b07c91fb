/*
 * Stores and reads BleUnit rows in the ble_units table, mapping each unit's fifteen fields to
 * columns in one fixed order. Writes go through an insert-or-replace adapter, an update adapter
 * keyed on u_address, and two shared statements that set the loading flag on one row or on all
 * rows; each of these writes runs inside a database transaction. Reads take three forms: blocking
 * calls on the caller's thread, suspend calls handed to CoroutinesRoom with a continuation, and
 * LiveData that Room's invalidation tracker re-queries whenever ble_units changes. The bind
 * position of each field must match its position in the column list of the matching SQL string, or
 * values land in the wrong columns.
 */
package app.ble.dao;

import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;

import app.ble.BleUnit;
import hirondelle.date4j.DateTime;

import converters.BluetoothDeviceConverter;
import converters.TimeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Holds one database handle and the prepared-statement helpers built from it; every method below
 * runs its SQL against that same database.
 */
public final class BleUnitDao extends AbstractBleUnitDao {
    public final BluetoothDeviceConverter bluetoothDeviceConverter = new BluetoothDeviceConverter();
    public final TimeConverter timeConverter = new TimeConverter();
    public final RoomDatabase database;
    /**
     * Used only by insertUnit; binds parameters 1 to 15 in the same order as the INSERT column
     * list.
     */
    public final EntityInsertionAdapter insertionAdapter;
    /**
     * Used only by updateUnit; binds the same 15 values as the insertion adapter plus the address
     * again as the WHERE key.
     */
    public final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Shared statement reused across calls to updateLoadingState; each call must acquire it and
     * release it again.
     */
    public final UpdateLoadingStatement updateLoadingStatement;
    /**
     * Shared statement reused across calls to setAllLoading, with the same acquire and release
     * rule as updateLoadingStatement.
     */
    public final SetAllLoadingStatement setAllLoadingStatement;

    public BleUnitDao(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means a row that clashes with a uniqueness constraint on ble_units is
        // replaced rather than making the insert fail.
        insertionAdapter = new EntityInsertionAdapter(database) {
            // Null strings, device, rssi, advertisement data and rssi average are bound as SQL
            // NULL.
            @Override
            public final void bind(SupportSQLiteStatement statement, Object o) {
                BleUnit unit = (BleUnit) o;
                String address = unit.address;
                if (address == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, address);
                }
                // The device is stored as a blob produced by the converter; when the converter
                // yields null, the column is set to NULL.
                byte[] deviceBytes = BluetoothDeviceConverter.toBytes(unit.device);
                if (deviceBytes == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, deviceBytes);
                }
                Integer rssi = unit.rssi;
                if (rssi == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, rssi.intValue());
                }
                byte[] advData = unit.advData;
                if (advData == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, advData);
                }
                String carLicensePlate = unit.carLicensePlate;
                if (carLicensePlate == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, carLicensePlate);
                }
                String carModel = unit.carModel;
                if (carModel == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, carModel);
                }
                String carNickname = unit.carNickname;
                if (carNickname == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, carNickname);
                }
                String lastResponse = unit.lastResponse;
                if (lastResponse == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, lastResponse);
                }
                String lastKnownState = unit.lastKnownState;
                if (lastKnownState == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, lastKnownState);
                }
                String serialNumber = unit.serialNumber;
                if (serialNumber == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, serialNumber);
                }
                // Both timestamps are always bound as millisecond numbers, with no NULL branch.
                // The 120-second freshness filters in the read queries compare u_last_updated
                // against these values.
                statement.bindLong(11, TimeConverter.toMillis(unit.lastKnownStateUpdated));
                statement.bindLong(12, TimeConverter.toMillis(unit.lastUpdated));
                // The boolean is stored as 1 or 0, and the readers treat any non-zero value as
                // true.
                statement.bindLong(13, unit.isLoading ? 1 : 0);
                Double rssiAverage = unit.rssiAverage;
                if (rssiAverage == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindDouble(14, rssiAverage);
                }
                // rssiCounter is a primitive, so it is always bound as a number and never as NULL.
                statement.bindLong(15, unit.rssiCounter);
            }

            @Override
            public final String createQuery() {
                return "INSERT OR REPLACE INTO `ble_units` (`u_address`,`u_device`,`u_rssi`,`u_adv_data`,`u_car_license_plate`,`u_car_model`,`u_car_nickname`,`u_last_response`,`u_last_known_state`,`u_serial_number`,`u_last_known_state_updated`,`u_last_updated`,`u_is_loading`,`u_rssi_average`,`u_rssi_counter`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        new DeleteAdapter(database);
        // Parameters 1 to 15 mirror the insert binding. Parameter 16 is the WHERE key, and it is
        // read from the same unit.address as parameter 1. So this path can never change a row's
        // address; it only rewrites the row that already has that address.
        updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, Object o) {
                BleUnit unit = (BleUnit) o;
                String address = unit.address;
                if (address == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, address);
                }
                byte[] deviceBytes = BluetoothDeviceConverter.toBytes(unit.device);
                if (deviceBytes == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, deviceBytes);
                }
                Integer rssi = unit.rssi;
                if (rssi == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, rssi.intValue());
                }
                byte[] advData = unit.advData;
                if (advData == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindBlob(4, advData);
                }
                String carLicensePlate = unit.carLicensePlate;
                if (carLicensePlate == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, carLicensePlate);
                }
                String carModel = unit.carModel;
                if (carModel == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, carModel);
                }
                String carNickname = unit.carNickname;
                if (carNickname == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, carNickname);
                }
                String lastResponse = unit.lastResponse;
                if (lastResponse == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, lastResponse);
                }
                String lastKnownState = unit.lastKnownState;
                if (lastKnownState == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, lastKnownState);
                }
                String serialNumber = unit.serialNumber;
                if (serialNumber == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, serialNumber);
                }
                statement.bindLong(11, TimeConverter.toMillis(unit.lastKnownStateUpdated));
                statement.bindLong(12, TimeConverter.toMillis(unit.lastUpdated));
                statement.bindLong(13, unit.isLoading ? 1 : 0);
                Double rssiAverage = unit.rssiAverage;
                if (rssiAverage == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindDouble(14, rssiAverage);
                }
                statement.bindLong(15, unit.rssiCounter);
                // Key of the row to update.
                String whereAddress = unit.address;
                // With a null address, the WHERE clause becomes u_address = NULL. That is never
                // true in SQL, so no row is updated.
                if (whereAddress == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, whereAddress);
                }
            }

            @Override
            public final String createQuery() {
                return "UPDATE OR REPLACE `ble_units` SET `u_address` = ?,`u_device` = ?,`u_rssi` = ?,`u_adv_data` = ?,`u_car_license_plate` = ?,`u_car_model` = ?,`u_car_nickname` = ?,`u_last_response` = ?,`u_last_known_state` = ?,`u_serial_number` = ?,`u_last_known_state_updated` = ?,`u_last_updated` = ?,`u_is_loading` = ?,`u_rssi_average` = ?,`u_rssi_counter` = ? WHERE `u_address` = ?";
            }
        };
        updateLoadingStatement = new UpdateLoadingStatement(database);
        setAllLoadingStatement = new SetAllLoadingStatement(database);
    }

    @Override
    public final int updateUnit(Object o) {
        BleUnit unit = (BleUnit) o;
        // This is a blocking call, so it must not run on a thread that already holds a suspending
        // Room transaction; Room checks this before opening its own transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        int updated;
        try {
            // handle returns how many rows the UPDATE changed. That is 0 when no row has this
            // address, so callers can use the result to tell that nothing was stored.
            updated = updateAdapter.handle(unit);
            // The transaction commits only if this line is reached. If handle throws,
            // endTransaction in the finally block rolls the change back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return updated;
    }

    @Override
    public final long insertUnit(Object o) {
        BleUnit unit = (BleUnit) o;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        long insertAndReturnId;
        try {
            // insertAndReturnId returns the SQLite row id of the inserted or replacing row, and
            // that id is passed back unchanged to the caller.
            insertAndReturnId = insertionAdapter.insertAndReturnId(unit);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return insertAndReturnId;
    }

    @Override
    public final Object getRecentUnits(Continuation<? super List<BleUnit>> continuation) {
        // The filter keeps rows updated within the last 120 seconds. strftime('%s','now') is the
        // current Unix time in seconds; it is shifted back 120 s and scaled to milliseconds to
        // match u_last_updated. For example, at 1,000,000 s the cut-off is 999,880,000 ms. Rows
        // are sorted ascending by rssi average rounded to a whole number, because SQLite treats a
        // negative digit count as 0. NULL averages sort first.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM ble_units WHERE u_last_updated >= ((strftime('%s', 'now') - 120) * 1000) ORDER BY round(u_rssi_average, -2)", 0);
        // The signal goes to CoroutinesRoom so that cancelling the calling coroutine can also
        // cancel the pending query.
        CancellationSignal signal = new CancellationSignal();
        Callable<List<BleUnit>> callable = new Callable<List<BleUnit>>() {
            @Override
            public final List<BleUnit> call() throws Exception {
                // The query runs only when the callable is invoked on Room's executor, not when
                // getRecentUnits is called.
                Cursor cursor = DBUtil.query(database, query, false, null);
                ArrayList<BleUnit> list;
                try {
                    // Column positions are looked up by name once, before any rows are read. A
                    // missing or renamed column throws here instead of giving misread data.
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_address");
                    int deviceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_device");
                    int rssiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi");
                    int advDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_adv_data");
                    int carLicensePlateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_license_plate");
                    int carModelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_model");
                    int carNicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_nickname");
                    int lastResponseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_response");
                    int lastKnownStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state");
                    int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_serial_number");
                    int lastKnownStateUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state_updated");
                    int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_updated");
                    int isLoadingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_is_loading");
                    int rssiAverageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_average");
                    int rssiCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_counter");
                    // The list is presized to the cursor's row count, so an empty result gives an
                    // empty list, never null.
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Double rssiAverage = null;
                        String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                        byte[] deviceBytes = cursor.isNull(deviceIndex) ? null : cursor.getBlob(deviceIndex);
                        // The blob is turned back into a device by the same converter that wrote
                        // it; a NULL column passes null into the converter.
                        BluetoothDevice device = BluetoothDeviceConverter.toDevice(deviceBytes);
                        Integer rssi = cursor.isNull(rssiIndex) ? null : Integer.valueOf(cursor.getInt(rssiIndex));
                        byte[] advData = cursor.isNull(advDataIndex) ? null : cursor.getBlob(advDataIndex);
                        String carLicensePlate = cursor.isNull(carLicensePlateIndex) ? null : cursor.getString(carLicensePlateIndex);
                        String carModel = cursor.isNull(carModelIndex) ? null : cursor.getString(carModelIndex);
                        String carNickname = cursor.isNull(carNicknameIndex) ? null : cursor.getString(carNicknameIndex);
                        String lastResponse = cursor.isNull(lastResponseIndex) ? null : cursor.getString(lastResponseIndex);
                        String lastKnownState = cursor.isNull(lastKnownStateIndex) ? null : cursor.getString(lastKnownStateIndex);
                        String serialNumber = cursor.isNull(serialNumberIndex) ? null : cursor.getString(serialNumberIndex);
                        DateTime lastKnownStateUpdated = TimeConverter.toTime(cursor.getLong(lastKnownStateUpdatedIndex));
                        DateTime lastUpdated = TimeConverter.toTime(cursor.getLong(lastUpdatedIndex));
                        // Any non-zero stored value reads as loading, matching the 1/0 the
                        // adapters write.
                        boolean isLoading = cursor.getInt(isLoadingIndex) != 0;
                        // rssiAverage stays null unless the column holds a value, which keeps NULL
                        // distinct from 0.0.
                        if (!cursor.isNull(rssiAverageIndex)) {
                            rssiAverage = cursor.getDouble(rssiAverageIndex);
                        }
                        long rssiCounter = cursor.getLong(rssiCounterIndex);
                        list.add(new BleUnit(address, device, rssi, advData, carLicensePlate, carModel, carNickname,
                                lastResponse, lastKnownState, serialNumber, lastKnownStateUpdated, lastUpdated,
                                isLoading, rssiAverage, rssiCounter));
                    }
                } finally {
                    // The cursor is closed and the query released even if mapping a row throws.
                    // After release, the query object goes back to Room's pool and must not be
                    // touched again.
                    cursor.close();
                    query.release();
                }
                return list;
            }
        };
        // false means the callable does not run inside a transaction. The continuation resumes
        // with the list once the query finishes.
        return CoroutinesRoom.execute(database, false, signal, callable, continuation);
    }

    @Override
    public final Object getUnitByAddress(String address, Continuation<? super BleUnit> continuation) {
        // The single parameter is the address. A null address is bound as NULL, which matches no
        // row, so the result is null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ble_units WHERE u_address = ?", 1);
        if (address == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, address);
        }
        CancellationSignal signal = new CancellationSignal();
        Callable<BleUnit> callable = new Callable<BleUnit>() {
            @Override
            public final BleUnit call() throws Exception {
                Cursor cursor = DBUtil.query(database, query, false, null);
                BleUnit unit = null;
                try {
                    int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_address");
                    int deviceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_device");
                    int rssiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi");
                    int advDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_adv_data");
                    int carLicensePlateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_license_plate");
                    int carModelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_model");
                    int carNicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_nickname");
                    int lastResponseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_response");
                    int lastKnownStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state");
                    int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_serial_number");
                    int lastKnownStateUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state_updated");
                    int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_updated");
                    int isLoadingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_is_loading");
                    int rssiAverageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_average");
                    int rssiCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_counter");
                    // Only the first row is mapped; an empty result leaves unit null, and that
                    // null is what the caller receives.
                    if (cursor.moveToFirst()) {
                        Double rssiAverage = null;
                        String unitAddress = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                        byte[] deviceBytes = cursor.isNull(deviceIndex) ? null : cursor.getBlob(deviceIndex);
                        BluetoothDevice device = BluetoothDeviceConverter.toDevice(deviceBytes);
                        Integer rssi = cursor.isNull(rssiIndex) ? null : Integer.valueOf(cursor.getInt(rssiIndex));
                        byte[] advData = cursor.isNull(advDataIndex) ? null : cursor.getBlob(advDataIndex);
                        String carLicensePlate = cursor.isNull(carLicensePlateIndex) ? null : cursor.getString(carLicensePlateIndex);
                        String carModel = cursor.isNull(carModelIndex) ? null : cursor.getString(carModelIndex);
                        String carNickname = cursor.isNull(carNicknameIndex) ? null : cursor.getString(carNicknameIndex);
                        String lastResponse = cursor.isNull(lastResponseIndex) ? null : cursor.getString(lastResponseIndex);
                        String lastKnownState = cursor.isNull(lastKnownStateIndex) ? null : cursor.getString(lastKnownStateIndex);
                        String serialNumber = cursor.isNull(serialNumberIndex) ? null : cursor.getString(serialNumberIndex);
                        DateTime lastKnownStateUpdated = TimeConverter.toTime(cursor.getLong(lastKnownStateUpdatedIndex));
                        DateTime lastUpdated = TimeConverter.toTime(cursor.getLong(lastUpdatedIndex));
                        boolean isLoading = cursor.getInt(isLoadingIndex) != 0;
                        if (!cursor.isNull(rssiAverageIndex)) {
                            rssiAverage = cursor.getDouble(rssiAverageIndex);
                        }
                        long rssiCounter = cursor.getLong(rssiCounterIndex);
                        unit = new BleUnit(unitAddress, device, rssi, advData, carLicensePlate, carModel, carNickname,
                                lastResponse, lastKnownState, serialNumber, lastKnownStateUpdated, lastUpdated,
                                isLoading, rssiAverage, rssiCounter);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return unit;
            }
        };
        return CoroutinesRoom.execute(database, false, signal, callable, continuation);
    }

    @Override
    public final LiveData<BleUnit> observeLatestUnit() {
        // Returns at most one row: the one with the largest u_last_updated. An empty table gives
        // no row.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ble_units ORDER BY u_last_updated DESC LIMIT 1", 0);
        // The LiveData watches ble_units, so any write to that table makes Room re-run the query
        // through DeviceRecordLoader. false means the query is not wrapped in a transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"ble_units"}, false, new DeviceRecordLoader(this, query));
    }

    @Override
    public final Object setAllLoading(boolean loading, Continuation<? super Unit> continuation) {
        Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public final Unit call() throws Exception {
                // The shared statement is acquired inside the callable, so it is bound and
                // executed on Room's executor thread and not on the caller's thread.
                SupportSQLiteStatement statement = setAllLoadingStatement.acquire();
                // The one parameter sets u_is_loading on every row: 1 for true, 0 for false.
                statement.bindLong(1, loading ? 1 : 0);
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The shared statement is released in finally, so a failed update still
                    // returns it for the next caller.
                    setAllLoadingStatement.release(statement);
                }
            }
        };
        // true means CoroutinesRoom runs the callable inside a transaction; the callable also
        // opens its own, which nests within it.
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }

    @Override
    public final LiveData<BleUnit> observeUnitByAddress(String address) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM ble_units WHERE u_address = ?", 1);
        // The address is bound before the LiveData is created, so each call gets its own query
        // fixed to one address.
        query.bindString(1, address);
        // The LiveData is re-queried on every ble_units change and hands its query to
        // DeviceRecordNullableLoader.
        return database.getInvalidationTracker().createLiveData(new String[]{"ble_units"}, false, new DeviceRecordNullableLoader(this, query));
    }

    @Override
    public final BleUnit getUnitByLastKnownState(String lastKnownState) {
        // LIKE makes the argument a pattern: % and _ act as wildcards, and SQLite compares ASCII
        // letters without regard to case. Only rows updated within the last 120 seconds qualify,
        // the same window as getRecentUnits.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT * FROM ble_units WHERE u_last_known_state LIKE ? AND u_last_updated >= ((strftime('%s', 'now') - 120) * 1000)", 1);
        if (lastKnownState == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, lastKnownState);
        }
        // Like updateUnit, this runs synchronously on the calling thread and must not be called
        // while a suspending transaction is held.
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        BleUnit unit = null;
        try {
            int addressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_address");
            int deviceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_device");
            int rssiIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi");
            int advDataIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_adv_data");
            int carLicensePlateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_license_plate");
            int carModelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_model");
            int carNicknameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_car_nickname");
            int lastResponseIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_response");
            int lastKnownStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state");
            int serialNumberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_serial_number");
            int lastKnownStateUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_known_state_updated");
            int lastUpdatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_last_updated");
            int isLoadingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_is_loading");
            int rssiAverageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_average");
            int rssiCounterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "u_rssi_counter");
            // There is no ORDER BY, so when several rows match, which one comes first is not
            // defined. Only that row is returned; with no match, the result is null.
            if (cursor.moveToFirst()) {
                String address = cursor.isNull(addressIndex) ? null : cursor.getString(addressIndex);
                byte[] deviceBytes = cursor.isNull(deviceIndex) ? null : cursor.getBlob(deviceIndex);
                BluetoothDevice device = BluetoothDeviceConverter.toDevice(deviceBytes);
                Integer rssi = cursor.isNull(rssiIndex) ? null : Integer.valueOf(cursor.getInt(rssiIndex));
                byte[] advData = cursor.isNull(advDataIndex) ? null : cursor.getBlob(advDataIndex);
                String carLicensePlate = cursor.isNull(carLicensePlateIndex) ? null : cursor.getString(carLicensePlateIndex);
                String carModel = cursor.isNull(carModelIndex) ? null : cursor.getString(carModelIndex);
                String carNickname = cursor.isNull(carNicknameIndex) ? null : cursor.getString(carNicknameIndex);
                String lastResponse = cursor.isNull(lastResponseIndex) ? null : cursor.getString(lastResponseIndex);
                String state = cursor.isNull(lastKnownStateIndex) ? null : cursor.getString(lastKnownStateIndex);
                String serialNumber = cursor.isNull(serialNumberIndex) ? null : cursor.getString(serialNumberIndex);
                DateTime lastKnownStateUpdated = TimeConverter.toTime(cursor.getLong(lastKnownStateUpdatedIndex));
                DateTime lastUpdated = TimeConverter.toTime(cursor.getLong(lastUpdatedIndex));
                boolean isLoading = cursor.getInt(isLoadingIndex) != 0;
                // A NULL average stays null and is not read as 0.0, the same as in the other
                // readers.
                Double rssiAverage = !cursor.isNull(rssiAverageIndex) ? Double.valueOf(cursor.getDouble(rssiAverageIndex)) : null;
                long rssiCounter = cursor.getLong(rssiCounterIndex);
                unit = new BleUnit(address, device, rssi, advData, carLicensePlate, carModel, carNickname,
                        lastResponse, state, serialNumber, lastKnownStateUpdated, lastUpdated,
                        isLoading, rssiAverage, rssiCounter);
            }
        } finally {
            cursor.close();
            query.release();
        }
        return unit;
    }

    @Override
    public final Object updateLoadingState(String address, boolean loading, DateTime lastUpdated, Continuation<? super Unit> continuation) {
        Callable<Unit> callable = new Callable<Unit>() {
            @Override
            public final Unit call() throws Exception {
                // Parameters are bound in the order the UPDATE string expects them: flag,
                // timestamp, then address.
                SupportSQLiteStatement statement = updateLoadingStatement.acquire();
                statement.bindLong(1, loading ? 1 : 0);
                // Writing lastUpdated here can move the row into or out of the 120-second window
                // used by getRecentUnits and getUnitByLastKnownState.
                statement.bindLong(2, TimeConverter.toMillis(lastUpdated));
                // A null address is bound as NULL, so the WHERE clause matches no row and nothing
                // changes.
                if (address == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, address);
                }
                database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The statement is released after the transaction ends, even when the update
                    // throws.
                    updateLoadingStatement.release(statement);
                }
            }
        };
        return CoroutinesRoom.execute(database, true, callable, continuation);
    }
}
