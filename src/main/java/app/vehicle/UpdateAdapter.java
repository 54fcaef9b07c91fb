/*
 * Rewrites every column of the vehicle row whose v_id matches the entity's id;
 * VehicleDaoImpl.update runs it inside a transaction and counts the changed rows.
 */
package app.vehicle;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import entities.VehicleEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class UpdateAdapter extends EntityDeletionOrUpdateAdapter<VehicleEntity> {
  public UpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // Placeholders 1 to 7 set the columns and placeholder 8 picks the row. OR REPLACE means that a
    // constraint clash deletes the conflicting row instead of failing. Because v_id is set and
    // matched from the same field, an update never changes a row's id.
    return "UPDATE OR REPLACE `vehicle` SET `v_id` = ?,`v_registration` = ?,`v_serial_no` = ?,`v_manufactur_name` = ?,`v_type` = ?,`v_device_type` = ?,`v_deleted` = ? WHERE `v_id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, VehicleEntity value) {
    stmt.bindLong(1, value.id);
    // Text fields that are null are bound as SQL NULL, because bindString does not take null.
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
    stmt.bindLong(5, value.type);
    stmt.bindLong(6, value.deviceType);
    stmt.bindLong(7, value.deleted);
    // Binds the id again for the WHERE clause.
    stmt.bindLong(8, value.id);
  }
}
