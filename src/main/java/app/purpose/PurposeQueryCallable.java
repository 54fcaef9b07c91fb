/*
 * Runs the purpose list query behind PurposeDaoImpl's LiveData and maps each cursor row to a
 * PurposeEntity. Each call opens a fresh cursor on the DAO's database and closes it before
 * returning, so the same callable can be re-run after every table change.
 */
package app.purpose;

import android.database.Cursor;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RoomSQLiteQuery;

import entities.PurposeEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class PurposeQueryCallable implements Callable {
    public final RoomSQLiteQuery statement;

    public final PurposeDaoImpl purposeDao;

    public PurposeQueryCallable(PurposeDaoImpl purposeDao, RoomSQLiteQuery statement) {
        this.purposeDao = purposeDao;
        this.statement = statement;
    }

    @Override
    public final Object call() throws Exception {
        final Cursor cursor = DBUtil.query(this.purposeDao.__db, this.statement, false, null);
        try {
            // Column positions are looked up by name once per call; a missing column throws
            // IllegalArgumentException.
            final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "jp_id");
            final int textCsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "jp_text_cs");
            final int textEnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "jp_text_en");
            final int numberOfUsesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "jp_number_of_uses");
            // Sized to the row count; an empty table yields an empty list, not null.
            final ArrayList<PurposeEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                PurposeEntity purpose;
                final int id = cursor.getInt(idIndex);
                final String textCs = cursor.isNull(textCsIndex) ? null : cursor.getString(textCsIndex);
                final String textEn = cursor.isNull(textEnIndex) ? null : cursor.getString(textEnIndex);
                final int numberOfUses = cursor.getInt(numberOfUsesIndex);
                // The constructor takes the two texts first and then id and use count, an order
                // different from the columns.
                purpose = new PurposeEntity(textCs, textEn, id, numberOfUses);
                list.add(purpose);
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    @Override
    public final void finalize() {
        // Returns the query object to Room's pool once the callable is garbage-collected.
        this.statement.release();
    }
}
