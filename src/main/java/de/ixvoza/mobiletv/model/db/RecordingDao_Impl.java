/*
 * Implements RecordingDao on a Room database over the recordings table. The constructor prepares
 * one insertion adapter, one deletion adapter and two shared delete statements, which the DAO
 * methods then use. Each method wraps its work in a Callable that RxJava runs only on
 * subscription, so a returned Completable or Single does nothing until subscribed and repeats the
 * work on every subscription. Each write runs in its own transaction that commits only when
 * setTransactionSuccessful is reached. Reads map cursor rows to RecordingEntity objects by column
 * name.
 */
package de.ixvoza.mobiletv.model.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordingDao_Impl implements RecordingDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RecordingEntity> __insertionAdapterOfRecordingEntity;
    private final EntityDeletionOrUpdateAdapter<RecordingEntity> __deletionAdapterOfRecordingEntity;
    // Reusable compiled statements, one per custom delete query, borrowed through acquire and
    // handed back through release.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByChannelIdAndStartTime;
    private final SharedSQLiteStatement __preparedStmtOfDeleteByRecordingId;

    public RecordingDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Binds channel id, start time and recording id in column order; OR REPLACE overwrites a
        // conflicting row instead of failing the insert.
        this.__insertionAdapterOfRecordingEntity = new EntityInsertionAdapter<RecordingEntity>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `recordings` (`recording_channel_id`,`recording_show_start_time`,`recording_id`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordingEntity value) {
                stmt.bindLong(1, value.recordingChannelId);
                // bindString cannot take null, so a missing start time is bound as SQL NULL.
                if (value.recordingShowStartTime == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.recordingShowStartTime);
                }
                stmt.bindLong(3, value.recordingId);
            }
        };
        // Deletes by channel id and start time and ignores recording_id; a null start time binds
        // NULL, which no row matches because SQL = NULL is never true.
        this.__deletionAdapterOfRecordingEntity = new EntityDeletionOrUpdateAdapter<RecordingEntity>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `recordings` WHERE `recording_channel_id` = ? AND `recording_show_start_time` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordingEntity value) {
                stmt.bindLong(1, value.recordingChannelId);
                if (value.recordingShowStartTime == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.recordingShowStartTime);
                }
            }
        };
        this.__preparedStmtOfDeleteByChannelIdAndStartTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recordings WHERE recording_channel_id = ? AND recording_show_start_time = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByRecordingId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM recordings WHERE recording_id = ?";
                return _query;
            }
        };
    }

    // All given entities go in one transaction, so a failure on any of them rolls back the whole
    // batch.
    @Override
    public Completable insert(final RecordingEntity... recordings) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __insertionAdapterOfRecordingEntity.insert(recordings);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    // endTransaction commits only if setTransactionSuccessful ran; an exception
                    // skips that call, so the work rolls back and the error reaches the
                    // subscriber.
                    __db.endTransaction();
                }
            }
        });
    }

    // Removes rows matching the entity's channel id and start time; the entity's recording id
    // plays no part.
    @Override
    public Completable delete(final RecordingEntity recording) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                __db.beginTransaction();
                try {
                    __deletionAdapterOfRecordingEntity.handle(recording);
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                }
            }
        });
    }

    @Override
    public Completable deleteByChannelIdAndStartTime(final int channelId, final String showStartTime) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Binds both arguments before the transaction starts, using the values captured
                // when the method was called.
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByChannelIdAndStartTime.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, channelId);
                _argIndex = 2;
                if (showStartTime == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, showStartTime);
                }
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    // Release runs after endTransaction and also on failure, so the shared
                    // statement is always returned for the next caller.
                    __preparedStmtOfDeleteByChannelIdAndStartTime.release(_stmt);
                }
            }
        });
    }

    // Deletes every row with this recording id; zero matching rows still completes normally
    // because the affected count is not checked.
    @Override
    public Completable deleteByRecordingId(final long recordingId) {
        return Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRecordingId.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, recordingId);
                __db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    __db.setTransactionSuccessful();
                    return null;
                } finally {
                    __db.endTransaction();
                    __preparedStmtOfDeleteByRecordingId.release(_stmt);
                }
            }
        });
    }

    @Override
    public Single<List<RecordingEntity>> getAll() {
        final String _sql = "SELECT * FROM recordings";
        // Pooled query with no arguments, acquired when getAll is called rather than on
        // subscription.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return RxRoom.createSingle(new Callable<List<RecordingEntity>>() {
            @Override
            public List<RecordingEntity> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column positions are resolved once by name, so the row loop does not depend
                    // on the table's column order; a missing column throws.
                    final int _cursorIndexOfRecordingChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_channel_id");
                    final int _cursorIndexOfRecordingShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_show_start_time");
                    final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
                    // Presized to the row count; an empty table yields an empty list rather than
                    // an error.
                    final List<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final RecordingEntity _item;
                        final int _tmpRecordingChannelId;
                        _tmpRecordingChannelId = _cursor.getInt(_cursorIndexOfRecordingChannelId);
                        final String _tmpRecordingShowStartTime;
                        _tmpRecordingShowStartTime = _cursor.getString(_cursorIndexOfRecordingShowStartTime);
                        final long _tmpRecordingId;
                        _tmpRecordingId = _cursor.getLong(_cursorIndexOfRecordingId);
                        _item = new RecordingEntity(_tmpRecordingChannelId,_tmpRecordingShowStartTime,_tmpRecordingId);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup or row read
                    // throws.
                    _cursor.close();
                }
            }

            // The pooled query is released only when this Callable is garbage-collected, so every
            // subscription reuses the same statement until then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    // Arguments are bound now, at call time, while the query itself runs on each subscription;
    // LIMIT 1 keeps only the first matching row.
    @Override
    public Single<RecordingEntity> findByChannelIdAndStartTime(final int channelId,
            final String showStartTime) {
        final String _sql = "SELECT * FROM recordings WHERE recording_channel_id = ? AND recording_show_start_time = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, channelId);
        _argIndex = 2;
        // A null start time binds NULL, which matches no row, so the Single then fails as below.
        if (showStartTime == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, showStartTime);
        }
        return RxRoom.createSingle(new Callable<RecordingEntity>() {
            @Override
            public RecordingEntity call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfRecordingChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_channel_id");
                    final int _cursorIndexOfRecordingShowStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_show_start_time");
                    final int _cursorIndexOfRecordingId = CursorUtil.getColumnIndexOrThrow(_cursor, "recording_id");
                    final RecordingEntity _result;
                    // moveToFirst is false when nothing matched, which leaves _result null.
                    if (_cursor.moveToFirst()) {
                        final int _tmpRecordingChannelId;
                        _tmpRecordingChannelId = _cursor.getInt(_cursorIndexOfRecordingChannelId);
                        final String _tmpRecordingShowStartTime;
                        _tmpRecordingShowStartTime = _cursor.getString(_cursorIndexOfRecordingShowStartTime);
                        final long _tmpRecordingId;
                        _tmpRecordingId = _cursor.getLong(_cursorIndexOfRecordingId);
                        _result = new RecordingEntity(_tmpRecordingChannelId,_tmpRecordingShowStartTime,_tmpRecordingId);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so no match becomes an EmptyResultSetException
                    // error carrying the SQL text.
                    if(_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
