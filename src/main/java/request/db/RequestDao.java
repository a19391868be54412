package request.db;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import app.codec.c0_2;
import app.codec.h0_2;
import app.codec.o_2;
import app.codec.p_2;

import download.DownloadError;
import download.EnqueueAction;
import download.HlsCacheDirs;
import download.NetworkType;
import download.Priority;

import converter.TimeFormatter;
import v1.b_2;

/**
 * Reads and writes rows of the `requests` table as DownloadInfo objects. Every write binds the
 * same twenty columns by position, and every read maps them back by name. A column that is added
 * or renamed has to change together in the insert SQL, the update SQL, both binding methods and
 * all seven read loops.
 */
public final class RequestDao implements RequestStore {
    public final RequestDeleter deleter;
    /**
     * On reads, every enum column plus headers and extras is decoded through this object. On
     * writes only status, headers and extras go through it; priority, error, network type and
     * enqueue action are written from their own getValue(). Each encoding therefore has to match
     * what the matching int-to-enum method here expects back.
     */
    public final TimeFormatter converters = new TimeFormatter();
    public final c0_2 database;
    public final o_2 updater;
    public final p_2 inserter;

    public RequestDao(c0_2 database) {
        this.database = database;
        // Positions 1 to 20 in d() follow the column list of this INSERT one for one. Reordering
        // either side shifts every later value into the wrong column.
        this.inserter = new p_2(database) {
            @Override
            public String b() {
                // With OR ABORT, a row that breaks a uniqueness or NOT NULL constraint makes this
                // statement fail. Only this statement's changes are backed out, not earlier ones
                // in the same run.
                return "INSERT OR ABORT INTO `requests` (`_id`,`_namespace`,`_url`,`_file`,`_group`,`_priority`,`_headers`,`_written_bytes`,`_total_bytes`,`_status`,`_error`,`_network_type`,`_created`,`_tag`,`_enqueue_action`,`_identifier`,`_download_on_enqueue`,`_extras`,`_auto_retry_max_attempts`,`_auto_retry_attempts`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(w1.e_2 statement, Object o) {
                DownloadInfo value = (DownloadInfo) o;
                // _id is written exactly as the request holds it, so the caller's id becomes the
                // stored key.
                statement.v0(1, value.getId());
                // Namespace, url, file and tag are the only text fields with a null branch. A null
                // value goes through g1 and a non-null one through Q, at the same position.
                if (value.getNamespace() == null) {
                    statement.g1(2);
                } else {
                    statement.Q(2, value.getNamespace());
                }
                if (value.getUrl() == null) {
                    statement.g1(3);
                } else {
                    statement.Q(3, value.getUrl());
                }
                if (value.getFile() == null) {
                    statement.g1(4);
                } else {
                    statement.Q(4, value.getFile());
                }
                statement.v0(5, value.getGroup());
                TimeFormatter __converter = converters;
                Priority _tmp = value.getPriority();
                __converter.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp, "priority");
                statement.v0(6, _tmp.getValue());
                // Headers and extras have no null branch, so whatever the converter returns is
                // bound through Q unchanged.
                statement.Q(7, converters.toHeadersString(value.getHeaders()));
                statement.v0(8, value.getWrittenBytes());
                statement.v0(9, value.getTotalBytes());
                // Status is the one enum written through the converter rather than its own
                // getValue(). The queued queries compare against QUEUED.getValue(), so statusToInt
                // must give that same number or queued rows will not be found.
                statement.v0(10, converters.statusToInt(value.getStatus()));
                TimeFormatter __converter_1 = converters;
                DownloadError _tmp_1 = value.getError();
                __converter_1.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_1, "error");
                statement.v0(11, _tmp_1.getValue());
                TimeFormatter __converter_2 = converters;
                NetworkType _tmp_2 = value.getNetworkType();
                __converter_2.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_2, "networkType");
                statement.v0(12, _tmp_2.getValue());
                statement.v0(13, value.getCreated());
                if (value.getTag() == null) {
                    statement.g1(14);
                } else {
                    statement.Q(14, value.getTag());
                }
                TimeFormatter __converter_3 = converters;
                EnqueueAction _tmp_3 = value.getEnqueueAction();
                __converter_3.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_3, "enqueueAction");
                statement.v0(15, _tmp_3.getValue());
                statement.v0(16, value.getIdentifier());
                // The flag is stored as 1 or 0. Reads treat any nonzero value as true.
                int _tmp_4 = value.isDownloadOnEnqueue() ? 1 : 0;
                statement.v0(17, (long) _tmp_4);
                statement.Q(18, converters.extrasToString(value.getExtras()));
                statement.v0(19, value.getAutoRetryMaxAttempts());
                statement.v0(20, value.getAutoRetryAttempts());
            }
        };
        this.deleter = new RequestDeleter(database);
        // Binds the same twenty columns as the inserter, in the same order, plus position 21 for
        // the WHERE key.
        this.updater = new o_2(database) {
            @Override
            public String b() {
                // With OR REPLACE, if the new values clash with a uniqueness constraint, SQLite
                // deletes the clashing row and completes the update instead of failing. A request
                // whose _id is not in the table changes nothing and raises no error.
                return "UPDATE OR REPLACE `requests` SET `_id` = ?,`_namespace` = ?,`_url` = ?,`_file` = ?,`_group` = ?,`_priority` = ?,`_headers` = ?,`_written_bytes` = ?,`_total_bytes` = ?,`_status` = ?,`_error` = ?,`_network_type` = ?,`_created` = ?,`_tag` = ?,`_enqueue_action` = ?,`_identifier` = ?,`_download_on_enqueue` = ?,`_extras` = ?,`_auto_retry_max_attempts` = ?,`_auto_retry_attempts` = ? WHERE `_id` = ?";
            }

            @Override
            public void d(w1.e_2 statement, Object o) {
                DownloadInfo value = (DownloadInfo) o;
                statement.v0(1, value.getId());
                if (value.getNamespace() == null) {
                    statement.g1(2);
                } else {
                    statement.Q(2, value.getNamespace());
                }
                if (value.getUrl() == null) {
                    statement.g1(3);
                } else {
                    statement.Q(3, value.getUrl());
                }
                if (value.getFile() == null) {
                    statement.g1(4);
                } else {
                    statement.Q(4, value.getFile());
                }
                statement.v0(5, value.getGroup());
                TimeFormatter __converter = converters;
                Priority _tmp = value.getPriority();
                __converter.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp, "priority");
                statement.v0(6, _tmp.getValue());
                statement.Q(7, converters.toHeadersString(value.getHeaders()));
                statement.v0(8, value.getWrittenBytes());
                statement.v0(9, value.getTotalBytes());
                statement.v0(10, converters.statusToInt(value.getStatus()));
                TimeFormatter __converter_1 = converters;
                DownloadError _tmp_1 = value.getError();
                __converter_1.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_1, "error");
                statement.v0(11, _tmp_1.getValue());
                TimeFormatter __converter_2 = converters;
                NetworkType _tmp_2 = value.getNetworkType();
                __converter_2.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_2, "networkType");
                statement.v0(12, _tmp_2.getValue());
                statement.v0(13, value.getCreated());
                if (value.getTag() == null) {
                    statement.g1(14);
                } else {
                    statement.Q(14, value.getTag());
                }
                TimeFormatter __converter_3 = converters;
                EnqueueAction _tmp_3 = value.getEnqueueAction();
                __converter_3.getClass();
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(_tmp_3, "enqueueAction");
                statement.v0(15, _tmp_3.getValue());
                statement.v0(16, value.getIdentifier());
                int _tmp_4 = value.isDownloadOnEnqueue() ? 1 : 0;
                statement.v0(17, (long) _tmp_4);
                statement.Q(18, converters.extrasToString(value.getExtras()));
                statement.v0(19, value.getAutoRetryMaxAttempts());
                statement.v0(20, value.getAutoRetryAttempts());
                // The WHERE key is the request's own id, the same value as position 1. This
                // statement therefore never moves a row to another id; it only overwrites the row
                // already holding that id.
                statement.v0(21, value.getId());
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Hands the whole list to the updater in one call between c() and m(). q() is reached only if
     * that call returns without throwing, and m() runs on every exit, including after a failure.
     * An empty list still goes through c(), q() and m().
     */
    @Override
    public void updateAll(List<? extends DownloadInfo> requests) {
        // b() comes before c() here and before every query in this class. New methods keep that
        // same order.
        database.b();
        database.c();
        try {
            this.updater.e(requests);
            database.q();
        } finally {
            database.m();
        }
    }

    /**
     * Returns queued requests with the highest _priority value first; among equal priorities the
     * smallest _created comes first. Example: rows (priority 1, created 200), (2, 500), (2, 100)
     * come back as (2, 100), (2, 500), (1, 200).
     */
    @Override
    public List getQueuedOldestFirst() {
        final HlsCacheDirs status = HlsCacheDirs.QUEUED;
        final h0_2 _statement = h0_2.q("SELECT * FROM requests WHERE _status = ? ORDER BY _priority DESC, _created ASC", 1);
        Objects.requireNonNull(converters);
        // The filter binds QUEUED.getValue() directly, while stored rows got their status through
        // converters.statusToInt.
        _statement.v0(1, status.getValue());
        database.b();
        // The cursor and statement are both released in the finally block below, even if mapping a
        // row throws.
        final Cursor query = database.p(_statement);
        try {
            // Indices are resolved once per query, before the row loop, and reused for every row.
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            // Sized from the cursor's row count. No matching rows gives an empty list, never null.
            final ArrayList _result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final DownloadInfo _item = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _item.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _item.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _item.setPriority(_tmpPriority);
                // A NULL headers column reaches parseHeaders as null.
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _item.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _item.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _item.setTotalBytes(_tmpTotalBytes);
                // Status, error, network type, enqueue action and priority are stored as plain
                // integers. They are turned back into enums only through the converters, so a
                // stored number must be one those methods accept.
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _item.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _item.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _item.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _item.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _item.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                // Any nonzero stored value reads as true, not only the 1 that the writers store.
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _item.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released. Both steps run whether the
            // loop finishes or throws.
            query.close();
            _statement.release();
        }
    }

    /**
     * Same filter as getQueuedOldestFirst, but ties on _priority are ordered newest _created
     * first. Example: rows (2, 100), (2, 500), (1, 200) come back as (2, 500), (2, 100), (1, 200).
     */
    @Override
    public List getQueuedNewestFirst() {
        final HlsCacheDirs status = HlsCacheDirs.QUEUED;
        final h0_2 _statement = h0_2.q("SELECT * FROM requests WHERE _status = ? ORDER BY _priority DESC, _created DESC", 1);
        Objects.requireNonNull(converters);
        _statement.v0(1, status.getValue());
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            final ArrayList _result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final DownloadInfo _item = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _item.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _item.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _item.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _item.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _item.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _item.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _item.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _item.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _item.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _item.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _item.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _item.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                _result.add(_item);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    /**
     * Deletes each request by _id alone through RequestDeleter; the other fields of each request
     * are ignored. q() is reached only if the whole list is processed without throwing, and m()
     * runs on every exit.
     */
    @Override
    public void deleteAll(List<? extends DownloadInfo> requests) {
        database.b();
        database.c();
        try {
            this.deleter.e(requests);
            database.q();
        } finally {
            database.m();
        }
    }

    /**
     * Updates a single request using the same bindings as updateAll.
     */
    @Override
    public void update(DownloadInfo request) {
        database.b();
        database.c();
        try {
            o_2 updater = this.updater;
            // The statement from a() is returned through c() in the inner finally. That happens
            // before q() and m(), even when binding or a0() throws.
            w1.e_2 statement = updater.a();
            try {
                // Binds positions 1 to 21. If no row has this request's id, a0() changes nothing.
                updater.d(statement, request);
                statement.a0();
            } finally {
                updater.c(statement);
            }
            database.q();
        } finally {
            database.m();
        }
    }

    /**
     * Builds one placeholder per id and binds the ids in list order from index 1. Example: ids [3,
     * 7, 9] give three placeholders bound at indices 1, 2 and 3. An empty list gives no
     * placeholders and no arguments. There is no ORDER BY, so rows do not follow the order of ids,
     * and an id listed twice still yields its row only once.
     */
    @Override
    public List<DownloadInfo> getByIds(List<Integer> ids) {
        StringBuilder _stringBuilder = android.support.v4.media.d_2.f("SELECT * FROM requests WHERE _id IN (");
        final int _inputSize = ids.size();
        // one "?" placeholder per id
        ki.d_2.c(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        int _argCount = 0;
        // The id list is the only source of arguments, so the count equals its size.
        _argCount += _inputSize;
        final h0_2 _statement = h0_2.q(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : ids) {
            // A null id is bound as SQL NULL, which never equals any _id, so it matches no row. It
            // still uses up its index, which keeps the later ids at the right positions.
            if (_item == null) {
                _statement.g1(_argIndex);
            } else {
                _statement.v0(_argIndex, _item.longValue());
            }
            _argIndex++;
        }
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            final ArrayList _result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final DownloadInfo _item_1 = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _item_1.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _item_1.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _item_1.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _item_1.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _item_1.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _item_1.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _item_1.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _item_1.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _item_1.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _item_1.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _item_1.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _item_1.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _item_1.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _item_1.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _item_1.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _item_1.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _item_1.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _item_1.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _item_1.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _item_1.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                _result.add(_item_1);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    /**
     * Returns every row in that group, in no fixed order, or an empty list when the group has
     * none.
     */
    @Override
    public List<DownloadInfo> getByGroup(int group) {
        final h0_2 _statement = h0_2.q("SELECT * FROM requests WHERE _group = ?", 1);
        _statement.v0(1, group);
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            final ArrayList _result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final DownloadInfo _item = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _item.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _item.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _item.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _item.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _item.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _item.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _item.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _item.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _item.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _item.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _item.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _item.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                _result.add(_item);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    /**
     * Removes the row holding the request's _id. An id that is not in the table removes nothing
     * and is not an error.
     */
    @Override
    public void delete(DownloadInfo request) {
        database.b();
        database.c();
        try {
            RequestDeleter deleter = this.deleter;
            w1.e_2 statement = deleter.a();
            try {
                deleter.d(statement, request);
                statement.a0();
            } finally {
                deleter.c(statement);
            }
            database.q();
        } finally {
            database.m();
        }
    }

    /**
     * Inserts one request and returns what R1() gives for it. The value is captured before q(), so
     * it is returned only after q() runs. If binding, R1() or q() throws, m() still runs and
     * nothing is returned.
     */
    @Override
    public long insertAndGetRowId(DownloadInfo request) {
        database.b();
        database.c();
        try {
            p_2 inserter = this.inserter;
            w1.e_2 statement = inserter.a();
            long _result;
            try {
                inserter.d(statement, request);
                _result = statement.R1();
            } finally {
                inserter.c(statement);
            }
            database.q();
            return _result;
        } finally {
            database.m();
        }
    }

    /**
     * Returns at most one request, or null when no row has that file. There is no ORDER BY, so if
     * several rows share a file, which one comes back is not fixed.
     */
    @Override
    public DownloadInfo getByFile(String file) {
        DownloadInfo _result = null;
        final h0_2 _statement = h0_2.q("SELECT * FROM requests WHERE _file = ?", 1);
        // In SQL, `_file = NULL` is never true, so a null file always yields null.
        if (file == null) {
            _statement.g1(1);
        } else {
            _statement.Q(1, file);
        }
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            // Only the first row is read; any further rows are ignored.
            if (query.moveToFirst()) {
                // A DownloadInfo is created only when a row exists, so _result stays null
                // otherwise.
                _result = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _result.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _result.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _result.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _result.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _result.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _result.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _result.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _result.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _result.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _result.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _result.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _result.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _result.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _result.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _result.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _result.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _result.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _result.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _result.setAutoRetryAttempts(_tmpAutoRetryAttempts);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    /**
     * Returns the request with that _id, or null when no row has it.
     */
    @Override
    public DownloadInfo get(int id) {
        DownloadInfo _result = null;
        final h0_2 _statement = h0_2.q("SELECT * FROM requests WHERE _id = ?", 1);
        _statement.v0(1, id);
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            // The query matches on _id, so only the first match is mapped.
            if (query.moveToFirst()) {
                _result = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _result.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _result.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _result.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _result.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _result.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _result.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _result.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _result.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _result.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _result.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _result.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _result.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _result.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _result.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _result.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _result.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _result.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _result.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _result.setAutoRetryAttempts(_tmpAutoRetryAttempts);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }

    /**
     * Returns every row in the table. There is no ORDER BY, so the order is whatever SQLite
     * returns, and an empty table gives an empty list.
     */
    @Override
    public List<DownloadInfo> get() {
        final h0_2 _statement = h0_2.q("SELECT * FROM requests", 0);
        database.b();
        final Cursor query = database.p(_statement);
        try {
            final int _cursorIndexOfId = b_2.a(query, "_id");
            final int _cursorIndexOfNamespace = b_2.a(query, "_namespace");
            final int _cursorIndexOfUrl = b_2.a(query, "_url");
            final int _cursorIndexOfFile = b_2.a(query, "_file");
            final int _cursorIndexOfGroup = b_2.a(query, "_group");
            final int _cursorIndexOfPriority = b_2.a(query, "_priority");
            final int _cursorIndexOfHeaders = b_2.a(query, "_headers");
            final int _cursorIndexOfWrittenBytes = b_2.a(query, "_written_bytes");
            final int _cursorIndexOfTotalBytes = b_2.a(query, "_total_bytes");
            final int _cursorIndexOfStatus = b_2.a(query, "_status");
            final int _cursorIndexOfError = b_2.a(query, "_error");
            final int _cursorIndexOfNetworkType = b_2.a(query, "_network_type");
            final int _cursorIndexOfCreated = b_2.a(query, "_created");
            final int _cursorIndexOfTag = b_2.a(query, "_tag");
            final int _cursorIndexOfEnqueueAction = b_2.a(query, "_enqueue_action");
            final int _cursorIndexOfIdentifier = b_2.a(query, "_identifier");
            final int _cursorIndexOfDownloadOnEnqueue = b_2.a(query, "_download_on_enqueue");
            final int _cursorIndexOfExtras = b_2.a(query, "_extras");
            final int _cursorIndexOfAutoRetryMaxAttempts = b_2.a(query, "_auto_retry_max_attempts");
            final int _cursorIndexOfAutoRetryAttempts = b_2.a(query, "_auto_retry_attempts");
            final ArrayList _result = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final DownloadInfo _item = new DownloadInfo();
                final int _tmpId = query.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpNamespace;
                if (query.isNull(_cursorIndexOfNamespace)) {
                    _tmpNamespace = null;
                } else {
                    _tmpNamespace = query.getString(_cursorIndexOfNamespace);
                }
                _item.setNamespace(_tmpNamespace);
                final String _tmpUrl;
                if (query.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null;
                } else {
                    _tmpUrl = query.getString(_cursorIndexOfUrl);
                }
                _item.setUrl(_tmpUrl);
                final String _tmpFile;
                if (query.isNull(_cursorIndexOfFile)) {
                    _tmpFile = null;
                } else {
                    _tmpFile = query.getString(_cursorIndexOfFile);
                }
                _item.setFile(_tmpFile);
                final int _tmpGroup = query.getInt(_cursorIndexOfGroup);
                _item.setGroup(_tmpGroup);
                final int _tmp = query.getInt(_cursorIndexOfPriority);
                final Priority _tmpPriority = converters.intToPriority(_tmp);
                _item.setPriority(_tmpPriority);
                final String _tmp_1;
                if (query.isNull(_cursorIndexOfHeaders)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = query.getString(_cursorIndexOfHeaders);
                }
                _item.setHeaders(converters.parseHeaders(_tmp_1));
                final long _tmpWrittenBytes = query.getLong(_cursorIndexOfWrittenBytes);
                _item.setWrittenBytes(_tmpWrittenBytes);
                final long _tmpTotalBytes = query.getLong(_cursorIndexOfTotalBytes);
                _item.setTotalBytes(_tmpTotalBytes);
                final int _tmp_2 = query.getInt(_cursorIndexOfStatus);
                final HlsCacheDirs _tmpStatus = converters.intToStatus(_tmp_2);
                _item.setStatus(_tmpStatus);
                final int _tmp_3 = query.getInt(_cursorIndexOfError);
                final DownloadError _tmpError = converters.intToError(_tmp_3);
                _item.setError(_tmpError);
                final int _tmp_4 = query.getInt(_cursorIndexOfNetworkType);
                final NetworkType _tmpNetworkType = converters.intToNetworkType(_tmp_4);
                _item.setNetworkType(_tmpNetworkType);
                final long _tmpCreated = query.getLong(_cursorIndexOfCreated);
                _item.setCreated(_tmpCreated);
                final String _tmpTag;
                if (query.isNull(_cursorIndexOfTag)) {
                    _tmpTag = null;
                } else {
                    _tmpTag = query.getString(_cursorIndexOfTag);
                }
                _item.setTag(_tmpTag);
                final int _tmp_5 = query.getInt(_cursorIndexOfEnqueueAction);
                final EnqueueAction _tmpEnqueueAction = converters.intToEnqueueAction(_tmp_5);
                _item.setEnqueueAction(_tmpEnqueueAction);
                final long _tmpIdentifier = query.getLong(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                final boolean _tmpDownloadOnEnqueue = query.getInt(_cursorIndexOfDownloadOnEnqueue) != 0;
                _item.setDownloadOnEnqueue(_tmpDownloadOnEnqueue);
                final String _tmp_6;
                if (query.isNull(_cursorIndexOfExtras)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = query.getString(_cursorIndexOfExtras);
                }
                _item.setExtras(converters.parseExtras(_tmp_6));
                final int _tmpAutoRetryMaxAttempts = query.getInt(_cursorIndexOfAutoRetryMaxAttempts);
                _item.setAutoRetryMaxAttempts(_tmpAutoRetryMaxAttempts);
                final int _tmpAutoRetryAttempts = query.getInt(_cursorIndexOfAutoRetryAttempts);
                _item.setAutoRetryAttempts(_tmpAutoRetryAttempts);
                _result.add(_item);
            }
            return _result;
        } finally {
            query.close();
            _statement.release();
        }
    }
}
