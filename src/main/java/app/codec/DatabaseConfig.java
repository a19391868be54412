/*
 * Holds the fixed settings a Room database is opened with, set once in the constructor and read
 * through public final fields. isMigrationRequired combines the downgrade flag with readOnly to
 * decide whether moving between two schema versions needs a migration.
 */
package app.codec;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import androidx.room.RoomDatabase;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class DatabaseConfig {

    public final SupportSQLiteOpenHelper.Factory openHelperFactory;

    /**
     * The context for the database.
     */
    public final Context context;

    public final String name;

    public final RoomDatabase.MigrationContainer callback;

    public final List<RoomDatabase.Callback> migrations;

    public final boolean multiInstance;

    public final int version;

    public final Executor queryExecutor;

    public final Executor transactionExecutor;

    public final boolean logEnabled;

    public final boolean readOnly;

    public final boolean allowDowngrade;

    public final List<Object> typeConverters;

    public final List<AutoMigrationSpec> autoMigrationSpecs;

    @SuppressLint("LambdaLast")
    public DatabaseConfig(Context context,
                   String name,
                   SupportSQLiteOpenHelper.Factory openHelperFactory,
                   RoomDatabase.MigrationContainer callback,
                   List<RoomDatabase.Callback> migrations,
                   boolean multiInstance,
                   int version,
                   Executor queryExecutor,
                   Executor transactionExecutor,
                   boolean readOnly,
                   boolean allowDowngrade) {
        this.openHelperFactory = openHelperFactory;
        this.context = context;
        this.name = name;
        this.callback = callback;
        this.migrations = migrations;
        this.multiInstance = multiInstance;
        this.version = version;
        this.queryExecutor = queryExecutor;
        this.transactionExecutor = transactionExecutor;
        // logEnabled is always false and both list fields are empty immutable lists, because the
        // constructor takes no arguments for them.
        this.logEnabled = false;
        this.readOnly = readOnly;
        this.allowDowngrade = allowDowngrade;
        this.typeConverters = Collections.emptyList();
        this.autoMigrationSpecs = Collections.emptyList();
    }

    /**
     * For a downgrade, say fromVersion 3 to toVersion 2 with allowDowngrade true, the result is
     * false. In every other case, including an upgrade from 2 to 3, the result is simply the
     * readOnly flag; the two versions are only compared with each other.
     */
    public final boolean isMigrationRequired(int fromVersion, int toVersion) {
        final boolean migrationRequired = fromVersion > toVersion;
        // going to a lower version is never reported when downgrades are allowed
        if (migrationRequired && allowDowngrade) {
            return false;
        }
        return readOnly;
    }
}
