package app.vehicle;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import entity.PurposeRepository;

import q0.i_2;

/**
 * Overwrites every column of the row with a matching v_id.
 */
public final class UpdateAdapter extends EntityDeletionOrUpdateAdapter<PurposeRepository> {
  public UpdateAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    // OR REPLACE means a unique-constraint conflict during the update removes the conflicting row
    // instead of failing. There are eight placeholders: seven SET values and then the WHERE id.
    return "UPDATE OR REPLACE `vehicle` SET `v_id` = ?,`v_registration` = ?,`v_serial_no` = ?,`v_manufactur_name` = ?,`v_type` = ?,`v_device_type` = ?,`v_deleted` = ? WHERE `v_id` = ?";
  }

  @Override
  public void bind(i_2 stmt, PurposeRepository value) {
    // Positions 1 to 7 must match the SET column order in createQuery.
    stmt.A(1, value.id);
    if (value.registration == null) {
      stmt.V(2);
    } else {
      stmt.k(2, value.registration);
    }
    if (value.serialNo == null) {
      stmt.V(3);
    } else {
      stmt.k(3, value.serialNo);
    }
    if (value.manufacturerName == null) {
      stmt.V(4);
    } else {
      stmt.k(4, value.manufacturerName);
    }
    stmt.A(5, value.type);
    stmt.A(6, value.deviceType);
    stmt.A(7, value.deleted);
    // Binds the id again for the WHERE clause.
    stmt.A(8, value.id);
  }
}
