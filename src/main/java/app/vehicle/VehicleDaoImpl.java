/*
 * Reads and writes vehicle rows through the single RoomDatabase handle given to the constructor.
 * Each of the three writes wraps one adapter call in a transaction, which commits only if that
 * call returns normally. Each of the four reads acquires a pooled query and binds its arguments.
 * It then maps cursor rows column by column into VehicleEntity objects, and closes the cursor and
 * releases the query in a finally block. A missing single row reads as null, and a list read with
 * no matches gives an empty list.
 */
package app.vehicle;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import entities.VehicleEntity;

import java.util.ArrayList;

public final class VehicleDaoImpl implements VehicleDao {
  /**
   * The one handle that the constructor passes to all three adapters, so reads and writes work on
   * the same database.
   */
  public final RoomDatabase __db;

  /**
   * The write adapters are built once and reused by every call; each binds an entity's fields in
   * its own statement's placeholder order.
   */
  public final InsertAdapter __insertAdapterOfVehicleEntity;

  public final DeleteAdapter __deleteAdapterOfVehicleEntity;

  public final UpdateAdapter __updateAdapterOfVehicleEntity;

  public VehicleDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfVehicleEntity = new InsertAdapter(__db);
    this.__deleteAdapterOfVehicleEntity = new DeleteAdapter(__db);
    this.__updateAdapterOfVehicleEntity = new UpdateAdapter(__db);
  }

  @Override
  public long insert(final Object vehicle) {
    // Fails fast if this blocking call is made from inside a suspending, coroutine-based
    // transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The cast throws ClassCastException for any argument that is not a VehicleEntity. The
      // finally block then ends the transaction without marking it successful, so nothing is
      // committed. Otherwise the result is the SQLite row id of the written row. Because the
      // statement is INSERT OR REPLACE, a row with the same v_id is replaced rather than rejected.
      final long _result = __insertAdapterOfVehicleEntity.insertAndReturnId((VehicleEntity) vehicle);
      // The transaction is marked successful only after the write has returned; if the write
      // threw, endTransaction rolls it back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Object vehicle) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed. The total is 1 when a row with that id existed
      // and 0 when none did, so a missing row is never created here.
      _total +=__updateAdapterOfVehicleEntity.handle((VehicleEntity) vehicle);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final VehicleEntity vehicle) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Counted the same way as update: 1 if a row with the entity's id was deleted, 0 if no row
      // matched.
      _total +=__deleteAdapterOfVehicleEntity.handle(vehicle);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public VehicleEntity findBySerialNo(final String vSerialNo) {
    // Single-row lookup: it binds the serial number, maps the first matching row into a
    // VehicleEntity, or returns null.
    final String _sql = "SELECT * FROM vehicle WHERE v_serial_no = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null serial number is bound as SQL NULL. Since "v_serial_no = NULL" is never true in SQL,
    // such a lookup returns null even when rows with a null serial number exist.
    if (vSerialNo == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, vSerialNo);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before any row is read. A missing column
      // throws IllegalArgumentException rather than reading the wrong column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_id");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "v_registration");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "v_serial_no");
      final int _cursorIndexOfManufactureName = CursorUtil.getColumnIndexOrThrow(_cursor, "v_manufactur_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_type");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_device_type");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "v_deleted");
      final VehicleEntity _result;
      // Only the first row is read. The query has no ORDER BY, so if several vehicles share a
      // serial number, which one comes back depends on SQLite's row order.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRegistration;
        // Text columns are checked for NULL first, so a NULL cell becomes a Java null; integer
        // columns are read without that check.
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmpRegistration = null;
        } else {
          _tmpRegistration = _cursor.getString(_cursorIndexOfRegistration);
        }
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        final String _tmpManufactureName;
        if (_cursor.isNull(_cursorIndexOfManufactureName)) {
          _tmpManufactureName = null;
        } else {
          _tmpManufactureName = _cursor.getString(_cursorIndexOfManufactureName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        // Arguments are passed by position, so this order must stay in step with the VehicleEntity
        // constructor.
        _result = new VehicleEntity(_tmpId,_tmpRegistration,_tmpSerialNo,_tmpManufactureName,_tmpType,_tmpDeviceType,_tmpDeleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to Room's shared pool. Both steps run even
      // when mapping throws, and the statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList<VehicleEntity> getAll() {
    // Reads every row with no filter, so rows with a nonzero v_deleted are included too.
    final String _sql = "SELECT * FROM vehicle";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_id");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "v_registration");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "v_serial_no");
      final int _cursorIndexOfManufactureName = CursorUtil.getColumnIndexOrThrow(_cursor, "v_manufactur_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_type");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_device_type");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "v_deleted");
      // Sizing the list to the cursor's row count avoids regrowth; an empty table yields an empty
      // list, never null.
      final ArrayList<VehicleEntity> _result = new ArrayList<VehicleEntity>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once, in no
      // guaranteed order.
      while(_cursor.moveToNext()) {
        final VehicleEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRegistration;
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmpRegistration = null;
        } else {
          _tmpRegistration = _cursor.getString(_cursorIndexOfRegistration);
        }
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        final String _tmpManufactureName;
        if (_cursor.isNull(_cursorIndexOfManufactureName)) {
          _tmpManufactureName = null;
        } else {
          _tmpManufactureName = _cursor.getString(_cursorIndexOfManufactureName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item = new VehicleEntity(_tmpId,_tmpRegistration,_tmpSerialNo,_tmpManufactureName,_tmpType,_tmpDeviceType,_tmpDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public VehicleEntity findById(final int vId) {
    final String _sql = "SELECT * FROM vehicle WHERE v_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The int id widens to a long for binding; an id with no matching row makes the method return
    // null.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, vId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_id");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "v_registration");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "v_serial_no");
      final int _cursorIndexOfManufactureName = CursorUtil.getColumnIndexOrThrow(_cursor, "v_manufactur_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_type");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_device_type");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "v_deleted");
      final VehicleEntity _result;
      // Only the first matching row is read, and no match gives null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRegistration;
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmpRegistration = null;
        } else {
          _tmpRegistration = _cursor.getString(_cursorIndexOfRegistration);
        }
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        final String _tmpManufactureName;
        if (_cursor.isNull(_cursorIndexOfManufactureName)) {
          _tmpManufactureName = null;
        } else {
          _tmpManufactureName = _cursor.getString(_cursorIndexOfManufactureName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        _result = new VehicleEntity(_tmpId,_tmpRegistration,_tmpSerialNo,_tmpManufactureName,_tmpType,_tmpDeviceType,_tmpDeleted);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList<VehicleEntity> getVehiclesByDeviceType() {
    // Takes no argument, so every call returns the same filtered set, or an empty list when no row
    // has that device type.
    final String _sql = "SELECT * FROM vehicle WHERE v_device_type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The queried device type is fixed.
    _statement.bindLong(_argIndex, 7);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "v_id");
      final int _cursorIndexOfRegistration = CursorUtil.getColumnIndexOrThrow(_cursor, "v_registration");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "v_serial_no");
      final int _cursorIndexOfManufactureName = CursorUtil.getColumnIndexOrThrow(_cursor, "v_manufactur_name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_type");
      final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "v_device_type");
      final int _cursorIndexOfDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "v_deleted");
      // Same row mapping as getAll; only the WHERE filter differs.
      final ArrayList<VehicleEntity> _result = new ArrayList<VehicleEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VehicleEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpRegistration;
        if (_cursor.isNull(_cursorIndexOfRegistration)) {
          _tmpRegistration = null;
        } else {
          _tmpRegistration = _cursor.getString(_cursorIndexOfRegistration);
        }
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        final String _tmpManufactureName;
        if (_cursor.isNull(_cursorIndexOfManufactureName)) {
          _tmpManufactureName = null;
        } else {
          _tmpManufactureName = _cursor.getString(_cursorIndexOfManufactureName);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final int _tmpDeviceType;
        _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
        final int _tmpDeleted;
        _tmpDeleted = _cursor.getInt(_cursorIndexOfDeleted);
        _item = new VehicleEntity(_tmpId,_tmpRegistration,_tmpSerialNo,_tmpManufactureName,_tmpType,_tmpDeviceType,_tmpDeleted);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
