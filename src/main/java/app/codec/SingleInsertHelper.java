/*
 * insert acquires the holder's statement, lets the subclass bind the item, runs executeInsert and
 * releases the statement in finally, which frees a shared statement even when binding or inserting
 * throws; the returned row id is dropped.
 */
package app.codec;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * 将单个项插入到数据库中，使用预编译的语句。
 */
public abstract class SingleInsertHelper<T> extends SqlStatementHolder {

    public SingleInsertHelper(RoomDatabase database) {
        super(database);
    }

    public abstract void bind(SupportSQLiteStatement st, T item);

    /**
     * 将给定的项目添加到数据库中
     *
     * @param item 要插入的项。
     */
    public final void insert(T item) {
        final SupportSQLiteStatement stmt = acquire();
        try {
            bind(stmt, item);
            stmt.executeInsert();
        } finally {
            release(stmt);
        }
    }

}
