/*
 * Room data access for the joruney_purpose table, providing a batch upsert, a per-row use counter
 * and a LiveData list of all purposes. Each write runs in its own transaction and is refused
 * inside a suspending one. The list query is handed to PurposeQueryCallable, and Room's
 * invalidation tracker re-runs it whenever the table changes.
 */
package app.purpose;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import entities.PurposeEntity;

import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class PurposeDaoImpl implements PurposeDao {
    /**
     * The DAO's Room database; PurposeQueryCallable also reads it to open its cursor.
     */
    public final RoomDatabase __db;

    /**
     * Reusable statement for incrementUses; each acquire must be paired with a release so the
     * statement can be handed out again.
     */
    public final SharedSQLiteStatement __preparedStmtOfIncrementUses;

    public final EntityInsertionAdapter __insertionAdapterOfPurposeEntity;

    /**
     * The delete and update adapters are built but not kept. The insert adapter and the increment
     * statement are stored for reuse.
     */
    public PurposeDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPurposeEntity = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a purpose whose jp_id already exists replaces the whole
                // stored row. A stored count of 7 becomes 0 if the incoming entity carries
                // numberOfUses 0.
                return "INSERT OR REPLACE INTO `joruney_purpose` (`jp_id`,`jp_text_cs`,`jp_text_en`,`jp_number_of_uses`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                PurposeEntity purpose = (PurposeEntity) value;
                stmt.bindLong(1, purpose.id);
                // Either text may be null and then binds SQL NULL; id and use count are always
                // bound as longs.
                if (purpose.textCs == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, purpose.textCs);
                }
                if (purpose.textEn == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, purpose.textEn);
                }
                stmt.bindLong(4, purpose.numberOfUses);
            }
        };
        new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `joruney_purpose` WHERE `jp_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                stmt.bindLong(1, ((PurposeEntity) value).id);
            }
        };
        new EntityDeletionOrUpdateAdapter(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `joruney_purpose` SET `jp_id` = ?,`jp_text_cs` = ?,`jp_text_en` = ?,`jp_number_of_uses` = ? WHERE `jp_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Object value) {
                PurposeEntity purpose = (PurposeEntity) value;
                stmt.bindLong(1, purpose.id);
                if (purpose.textCs == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, purpose.textCs);
                }
                if (purpose.textEn == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, purpose.textEn);
                }
                stmt.bindLong(4, purpose.numberOfUses);
                // The id is bound twice, once as the new value and once in the WHERE clause.
                stmt.bindLong(5, purpose.id);
            }
        };
        this.__preparedStmtOfIncrementUses = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                String _query = "UPDATE joruney_purpose SET jp_number_of_uses = jp_number_of_uses + 1 WHERE jp_id = ?";
                return _query;
            }
        };
    }

    @Override
    public final void incrementUses(int jpId) {
        // Room rejects this call while a suspending transaction holds the database.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfIncrementUses.acquire();
        int _argIndex = 1;
        // The count rises by one, so 4 becomes 5; an id with no matching row changes nothing and
        // raises no error.
        _stmt.bindLong(_argIndex, jpId);
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, so a failed update is
            // rolled back; the statement is released in both cases.
            this.__db.endTransaction();
            this.__preparedStmtOfIncrementUses.release(_stmt);
        }
    }

    @Override
    public final void insert(List<PurposeEntity> purposes) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure part-way leaves none of
            // the rows; an empty list commits nothing.
            this.__insertionAdapterOfPurposeEntity.insert(purposes);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final LiveData<List<PurposeEntity>> getAllPurposes() {
        // The most-used purposes come first.
        final String _sql = "SELECT * FROM joruney_purpose ORDER BY jp_number_of_uses DESC, ? COLLATE NOCASE ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindString(_argIndex, "jp_text_cs");
        // The false flag runs the query outside a transaction; the callable keeps the acquired
        // statement and releases it itself.
        return this.__db.getInvalidationTracker().createLiveData(new String[] {"joruney_purpose"}, false, new PurposeQueryCallable(this, _statement));
    }
}
