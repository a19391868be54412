package app.codec;

import java.util.Iterator;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Runs the shared prepared statement once for each item of an array or iterable
 * and adds up the number of affected rows.
 */
public abstract class BatchInsertHelper<T> extends SqlStatementHolder {

    public BatchInsertHelper(RoomDatabase database) {
        super(database);
    }

    /**
     * The same statement is reused for every item without being cleared, so bind must set each
     * parameter it relies on.
     */
    public abstract void bind(SupportSQLiteStatement st, T item);

    /**
     * Binds and executes each of the given items.
     *
     * @param items Items to bind.
     *
     * @return Total number of affected rows.
     */
    public final int insertAll(Iterable<? extends T> items) {
        final SupportSQLiteStatement stmt = acquire();
        int sum;
        try {
            Iterator<? extends T> iterator = items.iterator();
            // An empty iterable runs nothing and returns 0.
            sum = 0;
            while (iterator.hasNext()) {
                bind(stmt, iterator.next());
                // Each run's count is added. For example, three items affecting one row each give
                // 3.
                sum += stmt.executeUpdateDelete();
            }
        } finally {
            // The statement is released even if bind or execution throws, so the shared statement
            // is not left marked in use.
            release(stmt);
        }
        return sum;
    }

    /**
     * Binds and executes each of the given items.
     *
     * @param items Items to bind.
     *
     * @return Total number of affected rows.
     * @see #insertAll(Iterable)
     */
    public final int insertArray(T[] items) {
        final SupportSQLiteStatement stmt = acquire();
        int sum;
        try {
            sum = 0;
            // A null array throws inside the try, so the statement is still released.
            for (T item : items) {
                bind(stmt, item);
                sum += stmt.executeUpdateDelete();
            }
        } finally {
            release(stmt);
        }
        return sum;
    }

}
