/*
 * Builds and binds the statement that deletes the vehicle row whose v_id equals the entity's id;
 * VehicleDaoImpl.delete runs it inside a transaction.
 */
package app.vehicle;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import entities.VehicleEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class DeleteAdapter extends EntityDeletionOrUpdateAdapter<VehicleEntity> {
  public DeleteAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `vehicle` WHERE `v_id` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, VehicleEntity value) {
    // Only the id is bound, so the entity's other fields play no part in which row is removed.
    stmt.bindLong(1, value.id);
  }
}
