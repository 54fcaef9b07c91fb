/*
 * Turns a VehicleEntity into the arguments of a seven-column insert statement;
 * VehicleDaoImpl.insert runs it inside a transaction and gets back the written row's id.
 */
package app.vehicle;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import entities.VehicleEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Writes a whole VehicleEntity as one row. A row with the same v_id is replaced.
 */
public final class InsertAdapter extends EntityInsertionAdapter<VehicleEntity> {
  public InsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // Placeholder positions 1 to 7 follow this column list in order, and bind must use exactly the
    // same positions.
    return "INSERT OR REPLACE INTO `vehicle` (`v_id`,`v_registration`,`v_serial_no`,`v_manufactur_name`,`v_type`,`v_device_type`,`v_deleted`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, VehicleEntity value) {
    stmt.bindLong(1, value.id);
    // bindString does not accept null, so each nullable text field is bound as SQL NULL instead.
    if (value.registration == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.registration);
    }
    if (value.serialNo == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.serialNo);
    }
    if (value.manufacturerName == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.manufacturerName);
    }
    // The numeric fields are bound as integers and have no null case.
    stmt.bindLong(5, value.type);
    stmt.bindLong(6, value.deviceType);
    stmt.bindLong(7, value.deleted);
  }
}
