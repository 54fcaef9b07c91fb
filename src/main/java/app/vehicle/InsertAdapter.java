package app.vehicle;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import entity.PurposeRepository;

import q0.i_2;

/**
 * Writes a whole PurposeRepository as one row. A row with the same v_id is replaced.
 */
public final class InsertAdapter extends EntityInsertionAdapter<PurposeRepository> {
  public InsertAdapter(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    return "INSERT OR REPLACE INTO `vehicle` (`v_id`,`v_registration`,`v_serial_no`,`v_manufactur_name`,`v_type`,`v_device_type`,`v_deleted`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public void bind(i_2 stmt, PurposeRepository value) {
    // Parameter positions 1 to 7 must follow the column order in createQuery. Reordering either
    // one without the other writes fields into the wrong columns.
    stmt.A(1, value.id);
    // A null text field takes its own branch instead of being passed on as a string.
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
  }
}
