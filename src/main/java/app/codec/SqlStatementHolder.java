/*
 * Keeps one lazily compiled statement from createSql and lends it to one caller at a time, with
 * inUse acting as the lock; a caller that arrives while it is lent gets its own freshly compiled
 * statement. Every acquire must be matched by a release, or the shared statement stays marked in
 * use and each later call compiles a new one.
 */
package app.codec;

import java.util.concurrent.atomic.AtomicBoolean;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

public abstract class SqlStatementHolder {

    public final RoomDatabase database;
    public final AtomicBoolean inUse = new AtomicBoolean(false);
    public volatile SupportSQLiteStatement statement = null;

    public SqlStatementHolder(RoomDatabase database) {
        this.database = database;
    }

    public abstract String createSql();

    /**
     * 预编译 SQL 语句并返回
     *
     * @return 预编译的语句
     */
    public final SupportSQLiteStatement acquire() {
        database.assertNotMainThread();
        SupportSQLiteStatement statement;
        if (inUse.compareAndSet(false, true)) { // 预编译语句，优先自用
            if (this.statement == null) {
                String sql = createSql();
                this.statement = database.compileStatement(sql);
            }
            statement = this.statement;
        } else { // 其他请求自行编译
            String sql = createSql();
            statement = database.compileStatement(sql);
        }
        return statement;
    }

    /**
     * 若传入的是共享语句，则将其重新标记为可用。
     *
     * @param statement 数据库操作语句
     */
    public final void release(SupportSQLiteStatement statement) {
        // The comparison is by identity, so releasing a privately compiled statement leaves the
        // flag alone.
        if (statement == this.statement) {
            inUse.set(false);
        }
    }

}
