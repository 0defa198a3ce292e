/*
 * Opens the single Room database by hand. getInstance builds it through a constructor factory, and
 * createOpenHelper supplies a delegate that creates or drops the recordings table and sets up
 * Room's tracking on open. The invalidation tracker and the clear method cover the same table. The
 * DAO is made on first request and then shared.
 */
package de.ixvoza.mobiletv.model.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import kotlin.jvm.JvmClassMappingKt;

/**
 * Local store of the recordings this device added, matched to shows by channel id and start
 * time. RecordingEntity carries no Room annotations, so the schema is declared here by hand; it
 * must stay in step with the SQL in RecordingDao_Impl.
 */
public class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "app_database";
    /**
     * With destructive fallback, raising this number without a migration drops and recreates the
     * table, and the stored rows are lost.
     */
    private static final int VERSION = 1;
    /**
     * Room writes this value into the database file and compares it on each open; changing it
     * without a version change makes the open fail.
     */
    private static final String IDENTITY_HASH = "recordings-v1";
    private static final String TABLE_RECORDINGS = "recordings";

    private static AppDatabase sInstance;

    private RecordingDao mRecordingDao;

    public static synchronized AppDatabase getInstance(Context context) {
        // Synchronized on the class, so concurrent first calls build only one instance; only the
        // application context is kept.
        if (sInstance == null) {
            // Built with a factory: there is no generated AppDatabase_Impl for the class-based builder.
            sInstance = new RoomDatabase.Builder<>(JvmClassMappingKt.getKotlinClass(AppDatabase.class), DATABASE_NAME,
                    AppDatabase::new, context.getApplicationContext())
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return sInstance;
    }

    public synchronized RecordingDao recordingEntityDao() {
        if (mRecordingDao == null) {
            // Synchronized on this database, so two threads cannot create two DAOs.
            mRecordingDao = new RecordingDao_Impl(this);
        }
        return mRecordingDao;
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        RoomOpenHelper.Delegate delegate = new RoomOpenHelper.Delegate(VERSION) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Channel id and start time together form the key, so there is at most one row per
                // show; the start time is stored as text.
                db.execSQL("CREATE TABLE IF NOT EXISTS `recordings` (`recording_channel_id` INTEGER NOT NULL, "
                        + "`recording_show_start_time` TEXT NOT NULL, `recording_id` INTEGER NOT NULL, "
                        + "PRIMARY KEY(`recording_channel_id`, `recording_show_start_time`))");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `recordings`");
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open database in Room's field and starts tracking table changes on
                // it; observers of the recordings table depend on this.
                mDatabase = db;
                internalInitInvalidationTracker(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        };
        SupportSQLiteOpenHelper.Configuration helperConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(new RoomOpenHelper(config, delegate, IDENTITY_HASH, IDENTITY_HASH))
                .build();
        return config.sqliteOpenHelperFactory.create(helperConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The table name here must match the SQL above, or changes to the table notify no one.
        return new InvalidationTracker(this, TABLE_RECORDINGS);
    }

    @Override
    public void clearAllTables() {
        // false because the table has no foreign keys to turn off while clearing.
        performClear(false, TABLE_RECORDINGS);
    }
}
