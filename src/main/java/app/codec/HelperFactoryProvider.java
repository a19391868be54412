package app.codec;

/**
 * Gives access to the underlying helper instance.
 */
public interface HelperFactoryProvider {

    /**
     * Callers get the SupportSQLiteOpenHelper from the implementation; this interface defines nothing else.
     */
    androidx.sqlite.db.SupportSQLiteOpenHelper getOpenHelper();
}
