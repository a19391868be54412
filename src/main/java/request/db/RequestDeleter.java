package request.db;

import app.codec.c0_2;
import app.codec.o_2;

/**
 * Deletes one row of `requests`, matched on _id alone; the other fields are ignored.
 */
public final class RequestDeleter extends o_2 {
    public RequestDeleter(c0_2 database) {
        super(database);
    }

    @Override
    public String b() {
        return "DELETE FROM `requests` WHERE `_id` = ?";
    }

    @Override
    public void d(w1.e_2 statement, Object value) {
        statement.v0(1, ((DownloadInfo) value).getId());
    }
}
