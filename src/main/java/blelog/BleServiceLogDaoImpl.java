/*
 * Implements the DAO over Room. Insert and deleteOlderThan each run one statement inside a
 * transaction on the calling thread. ObserveAll wraps a query in LiveData that the invalidation
 * tracker reruns whenever ble_service_log changes. Times cross the table as epoch milliseconds
 * through TimeConverter, so the millis given to deleteOlderThan must use that scale.
 */
package blelog;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import converters.TimeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import model.BleServiceLogEntry;

/**
 * Room data access for the `ble_service_log` table, keyed by bsl_time.
 */
public final class BleServiceLogDaoImpl implements BleServiceLogDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<BleServiceLogEntry> __insertionAdapterOfBleServiceLogEntry;

  public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public BleServiceLogDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBleServiceLogEntry = new EntityInsertionAdapter<BleServiceLogEntry>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, an entry whose key matches an existing row overwrites that row instead
        // of failing.
        return "INSERT OR REPLACE INTO `ble_service_log` (`bsl_time`,`bsl_hour`,`bsl_date`,`bsl_instance`,`bsl_event`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BleServiceLogEntry value) {
        // Stored as epoch milliseconds in TimeConstants.zone, the same scale that deleteOlderThan
        // compares against.
        stmt.bindLong(1, TimeConverter.toMillis(value.time));
        stmt.bindString(2, value.hour);
        stmt.bindString(3, value.date);
        stmt.bindString(4, value.instance);
        // Only event may be null; it is written as SQL NULL, and observeAll reads it back as null.
        if (value.event == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.event);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM ble_service_log WHERE bsl_time < ?";
      }
    };
  }

  @Override
  public void insert(final BleServiceLogEntry entry) {
    // Room's check that this blocking call is not made from inside a suspending transaction on
    // this thread.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBleServiceLogEntry.insert(entry);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<BleServiceLogEntry>> observeAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ble_service_log ORDER BY bsl_time", 0);
    // Naming the table makes the tracker rerun the callable on each change to it. False means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ble_service_log"}, false, new Callable<List<BleServiceLogEntry>>() {
      @Override
      public List<BleServiceLogEntry> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order that SELECT * yields does not matter; a
          // missing column throws.
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bsl_time");
          final int _cursorIndexOfHour = CursorUtil.getColumnIndexOrThrow(_cursor, "bsl_hour");
          final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "bsl_date");
          final int _cursorIndexOfInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "bsl_instance");
          final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "bsl_event");
          final List<BleServiceLogEntry> _result = new ArrayList<BleServiceLogEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new BleServiceLogEntry(TimeConverter.toTime(_cursor.getLong(_cursorIndexOfTime)),
                _cursor.getString(_cursorIndexOfHour), _cursor.getString(_cursorIndexOfDate),
                _cursor.getString(_cursorIndexOfInstance),
                _cursor.isNull(_cursorIndexOfEvent) ? null : _cursor.getString(_cursorIndexOfEvent)));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the callable is finalized, because the LiveData reruns
        // it on every change.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteOlderThan(final long millis) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is reused across calls. It is released in finally, so a failed delete
    // still returns it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    _stmt.bindLong(1, millis);
    __db.beginTransaction();
    try {
      // Only rows strictly older than millis are deleted; a row at exactly that time stays.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }
}
