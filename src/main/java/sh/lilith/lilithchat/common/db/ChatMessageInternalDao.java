/*
 * Stores chat messages in SQLite tables that are split into partitions, one table per storage key
 * and partition id, all built from one shared column schema. ensureTable creates a partition table
 * on demand and returns its ChatMessageTableInfo from the registry. Inserts, updates and deletes
 * keep that info's min/max server id range and message count in step and save it. Reads walk one
 * or more partition tables in (timestamp, msg_id, _id) order and join the rows into one list.
 * Every public entry point returns early when the ActiveAndroid cache is not initialized, except
 * clearMessages, clearExtJson, loadAllMessages, loadRecentMessages, loadAdjacentMessages and
 * loadMessagesBetween. Most multi-step operations run inside one database transaction.
 */
package sh.lilith.lilithchat.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.lib.util.CursorReader;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ChatMessageTableInfo;

public class ChatMessageInternalDao {
    /**
     * Called by readMessage for every row it reads, to turn a (partition id, row id) pair into the
     * index object stored on the message; every read path therefore needs a non-null resolver.
     */
    public interface MessageIndexResolver {
        IChatMessageIndex resolve(MessageTableNames.MessageIndex index);
    }

    /**
     * Called by insertMessage after each successful row insert, with the new SQLite row id, before
     * the table's range and count are updated.
     */
    public interface InsertListener {
        void onInserted(ChatMessage message, long messageId);
    }

    // region TableSchema
    public static class TableSchema {
        // Column flags
        public static final int PRIMARY_KEY = 0x01;
        /**
         * Flags are bit values combined with |, for example PRIMARY_KEY | AUTOINCREMENT = 0x09;
         * Column2.toSql tests each bit on its own.
         */
        public static final int UNIQUE = 0x02;
        public static final int NON_NULL = 0x04;
        public static final int AUTOINCREMENT = 0x08;

        /**
         * Keyed by column name, so adding a column under an existing name replaces the earlier
         * definition. The iteration order of a HashMap, not the order of insertion, sets the
         * column order in the CREATE TABLE text.
         */
        private final Map<String, Column2> columns = new HashMap<String, Column2>();
        /**
         * Maps an index name to the columns it covers, in the order the columns were added; one
         * column may appear under several index names.
         */
        private final Map<String, List<Column2>> indexes = new HashMap<String, List<Column2>>();

        public TableSchema() {
        }

        public <T> TableSchema addColumn(String columnName, Class<T> javaType) {
            return addColumn(columnName, javaType, 0);
        }

        /**
         * Every overload funnels into the five-argument form, with flags 0 and a null default or
         * null index names where they are left out.
         */
        public <T> TableSchema addColumn(String columnName, Class<T> javaType, int flags) {
            return addColumn(columnName, javaType, flags, null);
        }

        public <T> TableSchema addColumn(String columnName, Class<T> javaType, int flags, String[] indexNames) {
            return addColumn(columnName, javaType, flags, null, indexNames);
        }

        public <T> TableSchema addColumn(String columnName, Class<T> javaType, String[] indexNames) {
            return addColumn(columnName, javaType, 0, null, indexNames);
        }

        public <T> TableSchema addColumn(String columnName, Class<T> javaType, int flags, T defaultValue, String[] indexNames) {
            Column2<T> col = new Column2<T>(columnName, flags, javaType, defaultValue);
            columns.put(columnName, col);
            // A null or empty indexNames array leaves the column out of every index; each listed
            // name either gets a new column list or extends the existing one, so repeated names
            // build a composite index.
            if (indexNames != null && indexNames.length > 0) {
                for (String indexName : indexNames) {
                    List<Column2> indexCols = null;
                    if (indexes.containsKey(indexName)) {
                        indexCols = indexes.get(indexName);
                    }
                    if (indexCols == null) {
                        indexCols = new ArrayList<Column2>();
                        indexes.put(indexName, indexCols);
                    }
                    indexCols.add(col);
                }
            }
            // Returns this so calls can be chained, as the static schema block below does.
            return this;
        }

        /**
         * Returns the CREATE TABLE statement at position 0, followed by one CREATE INDEX statement
         * per index name. Example: table t with index key k on _id gives "CREATE INDEX index_t_k
         * ON t(_id)". Only the table statement carries IF NOT EXISTS, which is why ensureTable
         * runs these only when the table is absent.
         */
        public String[] buildCreateSql(String tableName) {
            // The array size is fixed at indexes.size() + 1, so slot i is filled in the order the
            // index entries are iterated.
            String[] ps = new String[indexes.size() + 1];
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" ( ");
            if (!columns.isEmpty()) {
                boolean first = true;
                for (Map.Entry<String, Column2> e : columns.entrySet()) {
                    if (!first) sb.append(", ");
                    sb.append(e.getValue().toSql());
                    first = false;
                }
            }
            sb.append(" )");
            ps[0] = sb.toString();

            if (!indexes.isEmpty()) {
                boolean first;
                int i = 1;
                for (Map.Entry<String, List<Column2>> e : indexes.entrySet()) {
                    first = true;
                    sb = new StringBuilder();
                    sb.append("CREATE INDEX ").append("index_").append(tableName).append("_").append(e.getKey())
                            .append(" ON ").append(tableName).append("(");
                    for (Column2 c : e.getValue()) {
                        if (!first) sb.append(", ");
                        sb.append(c.name);
                        first = false;
                    }
                    sb.append(")");
                    ps[i] = sb.toString();
                    ++i;
                }
            }
            return ps;
        }
    }
    // endregion

    // region Column2
    public static class Column2<T> {
        /**
         * name is the SQL column name, flags holds TableSchema bit values, sqlType is the SQLite
         * storage class picked from the Java type, and defaultValue is written into a DEFAULT
         * clause when it is not null.
         */
        public String name;
        public int flags;
        public String sqlType;
        public T defaultValue;

        /**
         * Maps both the boxed and the primitive Java types: whole numbers and booleans become
         * INTEGER, float and double become REAL, char and String become TEXT, and byte arrays
         * become BLOB. A null or unlisted type leaves sqlType null.
         */
        public Column2(String name, int flags, Class<T> javaType, T defaultValue) {
            this.name = name;
            this.flags = flags;
            this.defaultValue = defaultValue;
            if (javaType != null) {
                if (Byte.class.isAssignableFrom(javaType) || byte.class.isAssignableFrom(javaType)) {
                    sqlType = "INTEGER";
                } else if (Short.class.isAssignableFrom(javaType) || short.class.isAssignableFrom(javaType)) {
                    sqlType = "INTEGER";
                } else if (Integer.class.isAssignableFrom(javaType) || int.class.isAssignableFrom(javaType)) {
                    sqlType = "INTEGER";
                } else if (Long.class.isAssignableFrom(javaType) || long.class.isAssignableFrom(javaType)) {
                    sqlType = "INTEGER";
                } else if (Float.class.isAssignableFrom(javaType) || float.class.isAssignableFrom(javaType)) {
                    sqlType = "REAL";
                } else if (Double.class.isAssignableFrom(javaType) || double.class.isAssignableFrom(javaType)) {
                    sqlType = "REAL";
                } else if (Boolean.class.isAssignableFrom(javaType) || boolean.class.isAssignableFrom(javaType)) {
                    sqlType = "INTEGER";
                } else if (Character.class.isAssignableFrom(javaType) || char.class.isAssignableFrom(javaType)) {
                    sqlType = "TEXT";
                } else if (String.class.isAssignableFrom(javaType)) {
                    sqlType = "TEXT";
                } else if (Byte[].class.isAssignableFrom(javaType) || byte[].class.isAssignableFrom(javaType)) {
                    sqlType = "BLOB";
                }
            }
        }

        /**
         * When PRIMARY_KEY is set, only AUTOINCREMENT is considered and the UNIQUE and NOT NULL
         * bits are ignored. Example: _id with PRIMARY_KEY|AUTOINCREMENT gives "_id INTEGER PRIMARY
         * KEY AUTOINCREMENT".
         */
        public String toSql() {
            StringBuilder sb = new StringBuilder();
            sb.append(name).append(" ").append(sqlType);
            if ((flags & TableSchema.PRIMARY_KEY) == TableSchema.PRIMARY_KEY) {
                sb.append(" PRIMARY KEY");
                if ((flags & TableSchema.AUTOINCREMENT) == TableSchema.AUTOINCREMENT) {
                    sb.append(" AUTOINCREMENT");
                }
            } else {
                if ((flags & TableSchema.UNIQUE) == TableSchema.UNIQUE) {
                    sb.append(" UNIQUE");
                }
                if ((flags & TableSchema.NON_NULL) == TableSchema.NON_NULL) {
                    sb.append(" NOT NULL");
                }
            }
            // The default is written with toString and no quoting, so msg_id with default -1L
            // gives "msg_id INTEGER DEFAULT -1".
            if (defaultValue != null) {
                sb.append(" DEFAULT ").append(defaultValue.toString());
            }
            return sb.toString();
        }
    }
    // endregion

    private static final TableSchema messageColumns = new TableSchema();

    static {
        // One schema is shared by every partition table. _id is the autoincrement row id, msg_id
        // is the server message id with -1 as its default, and the indexed _id, msg_id and
        // timestamp columns back the lookups and the keyset ordering used by the readers.
        messageColumns
                .addColumn("_id", Long.class, TableSchema.PRIMARY_KEY | TableSchema.AUTOINCREMENT,
                        new String[] {MessageTableNames.indexName("id")})
                .addColumn("msg_id", Long.class, 0, -1L,
                        new String[] {MessageTableNames.indexName("msg_id")})
                .addColumn("timestamp", Long.class,
                        new String[] {MessageTableNames.indexName("timestamp")})
                .addColumn("flags", Long.class)
                .addColumn("uid", Long.class)
                .addColumn("nickname", String.class)
                .addColumn("title", String.class)
                .addColumn("content", String.class)
                .addColumn("ext_content", String.class)
                .addColumn("ext_json", String.class);
    }

    /**
     * The partition key comes from pid, and the table name from key plus that partition key.
     * Returns null when the cache is not initialized.
     */
    public static ChatMessageTableInfo ensureTable(MsgStorageKey key, int pid) {
        final long partitionKey = MessageTableNames.partitionKey(pid);
        final String tableName = MessageTableNames.tableName(key, partitionKey);
        if (!Cache.isInitialized())
            return null;

        ChatMessageTableInfo table = null;
        final SQLiteDatabase db = ActiveAndroid.getDatabase();
        // A missing table is created together with its indexes in one transaction, and its info
        // record is made through the registry; an existing table only has its info looked up by
        // key and pid.
        if (!TableHelper.tableExists(db, tableName)) {
            String[] createSqls = messageColumns.buildCreateSql(tableName);
            if (createSqls != null && createSqls.length > 0) {
                db.beginTransaction();
                try {
                    table = MessageTableRegistry.createTableInfo(key, partitionKey, pid, tableName);
                    for (String sql : createSqls) {
                        db.execSQL(sql);
                    }
                    db.setTransactionSuccessful();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            table = MessageTableRegistry.getTableInfo(key, pid);
        }
        return table;
    }

    // region Insert
    private static boolean insertMessage(ChatMessage msg, ChatMessageTableInfo table, InsertListener listener, SQLiteDatabase db) {
        // SQLiteDatabase.insert returns -1 on failure, so any id of 0 or more counts as success.
        boolean ok = false;
        final ContentValues cv = toContentValues(msg);
        final long id = db.insert(table.tableName, null, cv);
        ok = id >= 0;
        if (ok) {
            if (listener != null) {
                listener.onInserted(msg, id);
            }
            // Widens the table's server id range; a negative min or max means the range is still
            // unset. Example: min=max=-1, inserting id 50 sets both to 50, and a later id 40 moves
            // min to 40. Messages without a server id (0 or less) leave the range unchanged.
            if (msg.serverMsgId > 0) {
                if ((table.minMessageId < 0) || (msg.serverMsgId < table.minMessageId)) {
                    table.minMessageId = msg.serverMsgId;
                }
                if ((table.maxMessageId < 0) || (msg.serverMsgId > table.maxMessageId)) {
                    table.maxMessageId = msg.serverMsgId;
                }
            }
            // The count and range change only in memory here; the caller must save the table info.
            ++table.messageCount;
        }
        return ok;
    }

    /**
     * Runs every message in one transaction and returns each message it handled, including ones
     * whose insert returned false. Any exception rolls the whole batch back and returns an empty
     * list.
     */
    public static List<ChatMessage> insertMessages(ChatMessageTableInfo table, List<ChatMessage> messages,
                                                   InsertListener listener, MessageIndexResolver indexResolver) {
        List<ChatMessage> inserted = new ArrayList<ChatMessage>();
        if (messages == null || messages.isEmpty() || !Cache.isInitialized())
            return inserted;

        final SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        try {
            boolean ok;
            boolean tableInfoChanged = false;
            for (ChatMessage msg : messages) {
                // A message that has a server id is first looked up by that id across all tables
                // of its own msgType and targetId, not only the passed table, so the same server
                // message is not stored twice.
                if (msg.serverMsgId > 0) {
                    final Pair<ChatMessage, ChatMessageTableInfo> existed = findMessageWithTable(MsgStorageKey.of(msg.msgType, msg.targetId), msg.serverMsgId, indexResolver, db);
                    if (existed == null) {
                        ok = false;
                        // 重发的消息id会有变化, 需要使用ext unique index判断
                        if (msg.getOwnerFlag() && msg.extContent != null
                                && msg.extContent.opt("chat_ext_unique_index") != null) {
                            // The unique key is matched as a substring of the stored ext_content
                            // text, and only in the passed table. On a match the existing row is
                            // overwritten in full and the message takes over its index.
                            final ChatMessage existedForExt = findMessageByExtContent(msg.extContent.optString("chat_ext_unique_index"), table, indexResolver, db);
                            if (existedForExt != null) {
                                ok = true;
                                msg.setMessageIndex(existedForExt.getMessageIndex());
                                updateRow(msg, MessageTableNames.toMessageIndex(existedForExt.getMessageIndex()),
                                        table, db);
                            }
                        }
                        // The insert happens only when neither lookup found a row; updateRow saves
                        // the table info on its own, so only the insert path sets
                        // tableInfoChanged.
                        if (!ok) {
                            ok = insertMessage(msg, table, listener, db);
                            if (ok) tableInfoChanged = true;
                        }
                        inserted.add(msg);
                    } else {
                        final ChatMessage existedRow = existed.first;
                        long existedFlags = existedRow.getFlags();
                        // Though the server_msg_id matches, the message should be updated if:
                        // 1. positionHead state was changed from 1 to 0.
                        // 2. positionTail state was changed from 1 to 0.
                        // 3. Content was changed(not NULL)
                        if (!msg.isPositionHead()) {
                            existedRow.setPositionIsHead(false);
                        }
                        if (!msg.isPositionTail()) {
                            existedRow.setPositionIsTail(false);
                        }
                        // Empty incoming content never replaces stored content. The flags are
                        // compared with their value before the head and tail changes, so the write
                        // only happens when something actually changed.
                        final boolean contentChanged = !TextUtils.isEmpty(msg.content) && !msg.content.equals(existedRow.content);
                        if ((existedFlags != existedRow.getFlags()) || contentChanged) {
                            if (contentChanged) existedRow.content = msg.content;
                            updateFlagsAndContent(existedRow, existed.second, db);
                        }
                        // The caller's message object takes over the stored row's index, temporary
                        // index and timestamp, so it points at the row that already exists.
                        msg.setMessageIndex(existedRow.getMessageIndex());
                        msg.setTmpMessageIndex(existedRow.getTmpMessageIndex());
                        msg.timestamp = existedRow.timestamp;
                        inserted.add(msg);
                    }
                } else {
                    ok = insertMessage(msg, table, listener, db);
                    if (ok) tableInfoChanged = true;
                    inserted.add(msg);
                }
            }
            // The table info is saved once for the whole batch, inside the same transaction.
            if (tableInfoChanged) table.save();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            inserted.clear();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return inserted;
    }
    // endregion

    // region Update
    public static boolean updateMessageByIndex(ChatMessage msg, MessageTableNames.MessageIndex idx, ChatMessageTableInfo table) {
        // Wraps updateRow in its own transaction. Returns true only when a row with idx.rowId
        // existed in table and was updated.
        if (!Cache.isInitialized())
            return false;

        boolean ok = false;

        final SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        try {
            ok = updateRow(msg, idx, table, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * Overwrites every column except _id with the values from msg. The range is widened the same
     * way as on insert but saved here right away; messageCount stays as it is because no row is
     * added.
     */
    private static boolean updateRow(ChatMessage msg, MessageTableNames.MessageIndex idx, ChatMessageTableInfo table, SQLiteDatabase db) {
        boolean ok = false;
        boolean tableChanged = false;
        final ContentValues cv = toContentValues(msg);
        // idx.partitionId is not used here; the caller must pass the table that matches the index.
        ok = db.update(table.tableName, cv, "_id=?", new String[] {"" + idx.rowId}) > 0;
        if (ok) {
            if (msg.serverMsgId > 0) {
                if ((table.minMessageId < 0) || (msg.serverMsgId < table.minMessageId)) {
                    table.minMessageId = msg.serverMsgId;
                    tableChanged = true;
                }
                if ((table.maxMessageId < 0) || (msg.serverMsgId > table.maxMessageId)) {
                    table.maxMessageId = msg.serverMsgId;
                    tableChanged = true;
                }
            }

            if (tableChanged) table.save();
        }
        return ok;
    }

    /**
     * The row to act on is always idx.rowId, taken from msg's own message index, inside the given
     * table.
     */
    public static boolean upsertMessage(MsgStorageKey key, ChatMessage msg, ChatMessageTableInfo table, MessageIndexResolver indexResolver) {
        MessageTableNames.MessageIndex idx = MessageTableNames.toMessageIndex(msg.getMessageIndex());
        boolean ok = false;
        if (!Cache.isInitialized())
            return ok;

        ActiveAndroid.beginTransaction();
        try {
            boolean tableChanged = false;

            final SQLiteDatabase db = ActiveAndroid.getDatabase();
            // The server-id lookup is skipped for messages without a server id (0 or less), so
            // those always take the update branch.
            final Pair<ChatMessage, ChatMessageTableInfo> existed = (msg.serverMsgId > 0) ? findMessageWithTable(key, msg.serverMsgId, indexResolver, db) : null;
            // The server id is not stored anywhere yet: if the local row exists, its flags are
            // rewritten, and msg_id and timestamp are also rewritten when the server id differs.
            // The range is widened in that case only.
            if (existed == null) {
                ok = false;
                final ChatMessage existedForId = findMessageById(table, idx.rowId, indexResolver);
                if (existedForId != null) {
                    final ContentValues cv = new ContentValues();
                    cv.put("flags", msg.getFlags());
                    if (msg.serverMsgId != existedForId.serverMsgId) {
                        cv.put("msg_id", msg.serverMsgId);
                        cv.put("timestamp", msg.timestamp);
                        // server msg id and time stamp changed
                        if (msg.serverMsgId > 0) {
                            if ((table.minMessageId < 0) || (msg.serverMsgId < table.minMessageId)) {
                                table.minMessageId = msg.serverMsgId;
                                tableChanged = true;
                            }
                            if ((table.maxMessageId < 0) || (msg.serverMsgId > table.maxMessageId)) {
                                table.maxMessageId = msg.serverMsgId;
                                tableChanged = true;
                            }
                        }
                    }

                    ok = db.update(table.tableName, cv, "_id=?", new String[]{"" + idx.rowId}) > 0;
                }
            } else {
                ok = (db.delete(table.tableName, "_id=?", new String[] {"" + idx.rowId}) > 0);
                if (ok) {
                    --table.messageCount;
                    tableChanged = true;
                }
            }
            // The table info is saved only when the write succeeded and the range or count
            // changed.
            if (ok && tableChanged) table.save();

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return ok;
    }

    /**
     * Returns false for a null msg, a null table or an uninitialized cache. Errors are logged, and
     * the transaction is then ended without being marked successful.
     */
    public static boolean updateMessageFlags(ChatMessage msg, ChatMessageTableInfo table) {
        boolean ok = false;
        if (msg == null || table == null || !Cache.isInitialized())
            return ok;

        final SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        try {
            ok = updateFlagsAndContent(msg, table, db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("updateMessageFlags fail,reason=" + e.getMessage() );
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ok;
    }

    /**
     * Writes only flags and content, to the row given by msg's own message index. The caller must
     * pass the table that holds that row; a null content is written as NULL.
     */
    private static boolean updateFlagsAndContent(ChatMessage msg, ChatMessageTableInfo table, SQLiteDatabase db) {
        boolean ok;
        if (msg == null || table == null || db == null) {
            return false;
        }

        final MessageTableNames.MessageIndex idx = MessageTableNames.toMessageIndex(msg.getMessageIndex());
        final ContentValues cv = new ContentValues();
        cv.put("flags", msg.getFlags());
        cv.put("content", msg.content);
        ok = db.update(table.tableName, cv, "_id=?", new String[] {"" + idx.rowId}) > 0;
        return ok;
    }

    /**
     * The table is named directly from key and idx.partitionId without going through the registry,
     * so only ext_json of that one row changes.
     */
    public static boolean updateExtJson(MsgStorageKey key, String extJson, MessageTableNames.MessageIndex idx) {
        boolean ok = false;
        if (!Cache.isInitialized())
            return ok;

        final SQLiteDatabase db = ActiveAndroid.getDatabase();
        final long partitionKey = MessageTableNames.partitionKey(idx.partitionId);
        final String tableName = MessageTableNames.tableName(key, partitionKey);
        db.beginTransaction();
        try {
            final ContentValues cv = new ContentValues();
            cv.put("ext_json", extJson);
            ok = db.update(tableName, cv, "_id=?", new String[] {"" + idx.rowId}) > 0;
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                db.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ok;
    }
    // endregion

    // region Delete
    public static boolean clearMessages(MsgStorageKey key) {
        // Drops the table of every partition registered for key, then removes their registry
        // entries, all in one ActiveAndroid transaction. The method returns true even when an
        // exception was caught.
        ActiveAndroid.beginTransaction();
        try {
            final List<ChatMessageTableInfo> tables = MessageTableRegistry.listAllTableInfos(key);
            if (tables != null && !tables.isEmpty()) {
                for (ChatMessageTableInfo t : tables) {
                    ActiveAndroid.execSQL("DROP TABLE IF EXISTS " + MessageTableNames.tableName(key, MessageTableNames.partitionKey(t.partitionId)));
                }
            }

            MessageTableRegistry.deleteAll(key);

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return true;
    }

    /**
     * Returns false only for a null or empty list; otherwise it blanks ext_json on every row of
     * each listed table in one transaction and returns true.
     */
    public static boolean clearExtJson(MsgStorageKey key, List<ChatMessageTableInfo> tables) {
        if (tables == null || tables.isEmpty())
            return false;

        ActiveAndroid.beginTransaction();
        try {
            for (ChatMessageTableInfo t : tables) {
                ActiveAndroid.execSQL("UPDATE " + MessageTableNames.tableName(key, MessageTableNames.partitionKey(t.partitionId)) + " SET ext_json=?", new Object[] {""});
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return true;
    }
    // endregion

    // region Read
    // Query single table
    private static void queryMessages(List<ChatMessage> outList, MessageIndexResolver indexResolver,
                                      ChatMessageTableInfo table, String selection, String[] selectionArgs, String selectionOrder) {
        // Reads one table with no LIMIT clause and no cap on the number of rows.
        queryMessagesWithLimitClause(outList, indexResolver, table, selection, selectionArgs, selectionOrder, null);
    }

    /**
     * Passes -1 as the fetch limit, which turns off the cap check in queryMessagesWithLimit.
     */
    private static void queryMessagesWithLimitClause(List<ChatMessage> outList, MessageIndexResolver indexResolver,
                                                     ChatMessageTableInfo table, String selection, String[] selectionArgs, String selectionOrder, String limitClause) {
        queryMessagesWithLimit(outList, indexResolver, table, selection, selectionArgs, selectionOrder, limitClause, -1);
    }

    /**
     * Appends rows to outList in the order given by selectionOrder. fetchLimit caps the total size
     * of outList, including rows already in it from earlier tables: with 8 rows already present
     * and fetchLimit 10, reading stops after 2 more. Exceptions are swallowed, and rows read
     * before a failure stay in the list.
     */
    private static void queryMessagesWithLimit(List<ChatMessage> outList, MessageIndexResolver indexResolver,
                                               ChatMessageTableInfo table, String selection, String[] selectionArgs, String selectionOrder, String limitClause, int fetchLimit) {
        if (!Cache.isInitialized())
            return;

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = ActiveAndroid.getDatabase();
            cursor = db.query(table.tableName,
                    null, selection, selectionArgs, null, null, selectionOrder, limitClause);
            while (cursor.moveToNext()) {
                ChatMessage msg = readMessage(MsgStorageKey.of(table.msgType, table.targetId), cursor, table.partitionId, indexResolver);
                // readMessage returns null only for a null cursor, so this skip does not drop any
                // row of an open cursor.
                if (msg == null) continue;

                outList.add(msg);

                if (fetchLimit > 0 && outList.size() >= fetchLimit) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
    // endregion

    public static List<ChatMessage> loadAllMessages(MsgStorageKey key, boolean latestFirst, MessageIndexResolver indexResolver) {
        // Returns an empty list when the registry lists no tables for key.
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        List<ChatMessageTableInfo> tables = MessageTableRegistry.listTableInfos(key, latestFirst);
        if (tables == null || tables.isEmpty())
            return messages;

        // latestFirst selects both the table order passed to the registry and the row order inside
        // each table: ascending when true, descending when false. Rows are appended table by table
        // with no final re-sort.
        final String selectionOrder = latestFirst ?
                "timestamp ASC, msg_id ASC, _id ASC" : "timestamp DESC, msg_id DESC, _id DESC";
        // All table reads share one transaction, so they see one consistent state of the database.
        ActiveAndroid.beginTransaction();
        try {
            for (ChatMessageTableInfo t : tables) {
                queryMessages(messages, indexResolver, t, null, null, selectionOrder);
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        return messages;
    }

    /**
     * Collects up to limit rows across the tables in registry order. No reversal is done when
     * latestFirst is true, so the rows keep the ASC order of the query.
     */
    public static List<ChatMessage> loadRecentMessages(MsgStorageKey key, final int limit, boolean latestFirst, MessageIndexResolver indexResolver) {
        List<ChatMessage> messages = new ArrayList<ChatMessage>();
        List<ChatMessageTableInfo> tables = MessageTableRegistry.listTableInfos(key, latestFirst);
        if (tables == null || tables.isEmpty())
            return messages;

        ActiveAndroid.beginTransaction();
        final String selectionOrder = latestFirst ?
                "timestamp ASC, msg_id ASC, _id ASC" : "timestamp DESC, msg_id DESC, _id DESC";
        try {
            int remainingCount = limit;
            for (ChatMessageTableInfo t : tables) {
                if (remainingCount <= 0)
                    break;
                // A LIMIT is used only when fewer rows are still needed than the table's stored
                // messageCount. Example: limit 20 with a first table of 15 reads all 15, leaving
                // 5; a next table of 100 is read with LIMIT 5. Passing limit as the fetch cap
                // stops the reading even if messageCount is stale.
                final String limitClause = (remainingCount < t.messageCount) ? String.valueOf(remainingCount) : null;
                queryMessagesWithLimit(messages, indexResolver, t, null, null, selectionOrder, limitClause, limit);
                remainingCount = limit - messages.size();
            }
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // With latestFirst false the rows were gathered in DESC order, so reversing them puts the
        // list in ascending order.
        if (!latestFirst) {
            Collections.reverse(messages);
        }

        return messages;
    }

    // region Read by Message Id
    private static ChatMessage findMessageByExtContent(String chatExtUniqueKey, ChatMessageTableInfo table, MessageIndexResolver indexResolver, SQLiteDatabase db) {
        // Returns null for a null table or db, when no row matches, or on a query error.
        ChatMessage msg = null;
        Cursor cursor = null;
        if (table == null || db == null) {
            return msg;
        }

        try {
            // Matches the key anywhere inside the stored ext_content JSON text; only the first row
            // returned is read.
            cursor = db.query(table.tableName, null, "ext_content like ?", new String[] {"%" + chatExtUniqueKey + "%"}, null, null, "1");
            while (cursor.moveToNext()) {
                msg = readMessage(MsgStorageKey.of(table.msgType, table.targetId), cursor, table.partitionId, indexResolver);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return msg;
    }

    /**
     * Looks up one row by its local _id with LIMIT 1. Returns null when it is not found, for a
     * null table, for an uninitialized cache or on a query error.
     */
    public static ChatMessage findMessageById(ChatMessageTableInfo table, long messageId, MessageIndexResolver indexResolver) {
        ChatMessage msg = null;
        Cursor cursor = null;
        if (table == null || !Cache.isInitialized())
            return msg;

        try {
            cursor = ActiveAndroid.getDatabase().query(table.tableName,
                    null, "_id=?", new String[]{String.valueOf(messageId)},
                    null, null, null,
                    "1");
            while (cursor.moveToNext()) {
                msg = readMessage(MsgStorageKey.of(table.msgType, table.targetId), cursor, table.partitionId, indexResolver);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return msg;
    }

    /**
     * Looks up one row by its server id (msg_id) with LIMIT 1 in a single table; returns null when
     * no row matches or for a null table.
     */
    private static ChatMessage findMessageByServerId(long serverMsgId, ChatMessageTableInfo table, MessageIndexResolver indexResolver, SQLiteDatabase db) {
        ChatMessage msg = null;
        Cursor cursor = null;
        if (table == null)
            return msg;

        try {
            cursor = db.query(table.tableName,
                    null, "msg_id=?", new String[]{String.valueOf(serverMsgId)},
                    null, null, null,
                    "1");
            while (cursor.moveToNext()) {
                msg = readMessage(MsgStorageKey.of(table.msgType, table.targetId), cursor, table.partitionId, indexResolver);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return msg;
    }

    /**
     * The registry narrows the candidate tables for serverMsgId, and they are searched in the
     * order returned. The first hit comes back paired with the table that holds it, so callers can
     * update the row in the right partition.
     */
    private static Pair<ChatMessage, ChatMessageTableInfo> findMessageWithTable(MsgStorageKey key, long serverMsgId, MessageIndexResolver indexResolver, SQLiteDatabase db) {
        Pair<ChatMessage, ChatMessageTableInfo> pair = null;

        final List<ChatMessageTableInfo> tables = MessageTableRegistry.listTableInfosByServerId(key, serverMsgId);
        if (tables == null || tables.isEmpty())
            return pair;

        for (ChatMessageTableInfo t : tables) {
            final ChatMessage msg = findMessageByServerId(serverMsgId, t, indexResolver, db);
            if (msg != null) {
                pair = new Pair<ChatMessage, ChatMessageTableInfo>(msg, t);
                break;
            }
        }

        return pair;
    }

    /**
     * Public form of findMessageWithTable, run inside its own transaction. Returns null when the
     * cache is not initialized, when nothing matches, or when an exception occurs.
     */
    public static Pair<ChatMessage, ChatMessageTableInfo> findMessageWithTableByServerId(MsgStorageKey key, long serverMsgId, MessageIndexResolver indexResolver) {
        Pair<ChatMessage, ChatMessageTableInfo> pair = null;
        if (!Cache.isInitialized())
            return pair;

        ActiveAndroid.beginTransaction();
        try {
            final SQLiteDatabase db = ActiveAndroid.getDatabase();
            pair = findMessageWithTable(key, serverMsgId, indexResolver, db);

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            ActiveAndroid.endTransaction();
        }

        return pair;
    }

    public static List<ChatMessage> loadAdjacentMessages(ChatMessageTableInfo table, ChatMessage msg, boolean latestFirst, MessageIndexResolver indexResolver) {
        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        if (msg == null || table == null)
            return messages;

        ActiveAndroid.beginTransaction();
        final String selectionOrder;
        final String selection;
        // The selection is a keyset comparison on (timestamp, msg_id, _id) that includes msg
        // itself. Example: for ts 100, msg_id 7 and row 3, latestFirst keeps rows with ts<100, or
        // ts=100 and msg_id<7, or ts=100, msg_id=7 and _id<=3. Otherwise it keeps the mirrored
        // rows from that point upward.
        if (latestFirst) {
            selectionOrder = "timestamp DESC, msg_id DESC, _id DESC";
            selection = "(timestamp<?) OR (timestamp=? AND msg_id<?) OR (timestamp=? AND msg_id=? AND _id<=?)";
        } else {
            selectionOrder = "timestamp ASC, msg_id ASC, _id ASC";
            selection = "(timestamp>?) OR (timestamp=? AND msg_id>?) OR (timestamp=? AND msg_id=? AND _id>=?)";
        }
        try {
            final MessageTableNames.MessageIndex idx = MessageTableNames.toMessageIndex(msg.getMessageIndex());

            // The six arguments follow the placeholders in order: timestamp, timestamp, server id,
            // timestamp, server id, row id.
            queryMessages(messages, indexResolver,
                    table,
                    selection,
                    new String[] {String.valueOf(msg.timestamp), String.valueOf(msg.timestamp),
                            String.valueOf(msg.serverMsgId), String.valueOf(msg.timestamp),
                            String.valueOf(msg.serverMsgId), String.valueOf(idx.rowId)},
                    selectionOrder);

            // Neighbouring partitions in the same direction are read in full after the anchor's
            // own table.
            final List<ChatMessageTableInfo> tables = MessageTableRegistry.listAdjacentTableInfos(MsgStorageKey.of(table.msgType, table.targetId), idx.partitionId, latestFirst);
            if (tables != null) {
                for (ChatMessageTableInfo tableInfo : tables) {
                    queryMessages(messages, indexResolver, tableInfo, null, null, selectionOrder);
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // When latestFirst is true the rows were gathered in DESC order, so reversing them makes
        // the result ascending.
        if (latestFirst) {
            Collections.reverse(messages);
        }

        return messages;
    }
    // endregion

    // region Read by Position
    public static List<ChatMessage> loadMessagesPage(ChatMessageTableInfo table, ChatMessage fromWhere, int pageSize, boolean includingSelf, MessageIndexResolver indexResolver) {
        // Same as the filtered form with no extra filter and no filter arguments.
        return loadMessagesPageFiltered(table, fromWhere, pageSize, includingSelf, null, null, indexResolver);
    }

    /**
     * includingSelf picks the direction: true reads from the anchor toward smaller keys (DESC),
     * false toward larger keys (ASC). Both bounds include the anchor row itself. Returns an empty
     * list for an uninitialized cache, a null anchor or a null table.
     */
    public static List<ChatMessage> loadMessagesPageFiltered(ChatMessageTableInfo table, ChatMessage fromWhere, int pageSize, boolean includingSelf,
                                                             String filter, String[] filterArgs, MessageIndexResolver indexResolver) {
        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        if (!Cache.isInitialized())
            return messages;

        if (fromWhere == null || table == null)
            return messages;

        ActiveAndroid.beginTransaction();
        final String selectionOrder;
        String selection;
        if (includingSelf) {
            selectionOrder = "timestamp DESC, msg_id DESC, _id DESC";
            selection = "(timestamp<?) OR (timestamp=? AND msg_id<?) OR (timestamp=? AND msg_id=? AND _id<=?)";
        } else {
            selectionOrder = "timestamp ASC, msg_id ASC, _id ASC";
            selection = "(timestamp>?) OR (timestamp=? AND msg_id>?) OR (timestamp=? AND msg_id=? AND _id>=?)";
        }
        try {
            // The filter is ANDed after the keyset clause, so its arguments must come after the
            // six keyset arguments. Example: 2 filter arguments give an array of 8, with the
            // filter arguments at positions 6 and 7.
            if (filter != null) {
                selection = "(" + selection + ") AND (" + filter + ")";
            }

            final MessageTableNames.MessageIndex idx = MessageTableNames.toMessageIndex(fromWhere.getMessageIndex());
            final String[] realArgs = new String[filterArgs != null ? (6 + filterArgs.length) : 6];
            realArgs[0] = String.valueOf(fromWhere.timestamp);
            realArgs[1] = String.valueOf(fromWhere.timestamp);
            realArgs[2] = String.valueOf(fromWhere.serverMsgId);
            realArgs[3] = String.valueOf(fromWhere.timestamp);
            realArgs[4] = String.valueOf(fromWhere.serverMsgId);
            realArgs[5] = String.valueOf(idx.rowId);
            if (filterArgs != null) {
                for (int i = 0; i < filterArgs.length; ++i) {
                    realArgs[6 + i] = filterArgs[i];
                }
            }
            Cursor cursor = null;
            try {
                cursor = ActiveAndroid.getDatabase().query(table.tableName,
                        null, selection, realArgs,
                        null, null, selectionOrder,
                        String.valueOf(pageSize)
                );
                while (cursor.moveToNext()) {
                    ChatMessage msg = readMessage(MsgStorageKey.of(table.msgType, table.targetId), cursor, table.partitionId, indexResolver);
                    if (msg == null) continue;

                    messages.add(msg);

                    // Stops at pageSize rows even though the query also carries LIMIT pageSize; a
                    // pageSize of 0 yields no rows and no further tables.
                    if (messages.size() >= pageSize) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }

            // Only when the anchor's table runs out are neighbouring partitions read. They get the
            // filter without the keyset bounds and use the same messageCount-based LIMIT and total
            // cap as loadRecentMessages.
            int remainingQuota = pageSize - messages.size();
            if (remainingQuota > 0) {
                final List<ChatMessageTableInfo> tables = MessageTableRegistry.listAdjacentTableInfos(MsgStorageKey.of(table.msgType, table.targetId), idx.partitionId, includingSelf);
                if (tables != null) {
                    for (ChatMessageTableInfo tableInfo : tables) {
                        if (remainingQuota <= 0) break;
                        final String limitClause = (remainingQuota < tableInfo.messageCount) ? String.valueOf(remainingQuota) : null;
                        queryMessagesWithLimit(messages, indexResolver, tableInfo, filter, filterArgs, selectionOrder, limitClause, pageSize);
                        remainingQuota = pageSize - messages.size();
                    }
                }
            }

            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ActiveAndroid.endTransaction();
        }

        // DESC pages are reversed so the returned page is always in ascending order.
        if (includingSelf) {
            Collections.reverse(messages);
        }

        return messages;
    }

    /**
     * Returns the rows from fromWhere through toWhere in ascending order, both ends included.
     * Returns an empty list when any argument is null, when t1 compares after t2, or when
     * fromWhere compares after toWhere.
     */
    public static List<ChatMessage> loadMessagesBetween(ChatMessageTableInfo t1, ChatMessage fromWhere, ChatMessageTableInfo t2, ChatMessage toWhere, MessageIndexResolver indexResolver) {
        final List<ChatMessage> messages = new ArrayList<ChatMessage>();
        if (t1 == null || fromWhere == null)
            return messages;
        if (t2 == null || toWhere == null)
            return messages;

        // Only compareTo results of exactly -1 and 0 are handled; any other value leaves the list
        // empty.
        final int tc = t1.compareTo(t2);
        final MessageTableNames.MessageIndex i1 = MessageTableNames.toMessageIndex(fromWhere.getMessageIndex());
        final MessageTableNames.MessageIndex i2 = MessageTableNames.toMessageIndex(toWhere.getMessageIndex());
        // Across partitions: the rows of t1 from fromWhere onward, then every row of the tables
        // the registry lists between t1 and t2, then the rows of t2 up to toWhere, all in one
        // transaction.
        if (tc == -1) {
            ActiveAndroid.beginTransaction();
            try {
                queryMessages(messages, indexResolver, t1, "(timestamp>?) OR (timestamp=? AND msg_id>?) OR (timestamp=? AND msg_id=? AND _id>=?)",
                        new String[] {String.valueOf(fromWhere.timestamp), String.valueOf(fromWhere.timestamp),
                                String.valueOf(fromWhere.serverMsgId), String.valueOf(fromWhere.timestamp),
                                String.valueOf(fromWhere.serverMsgId), String.valueOf(i1.rowId)},
                        "timestamp ASC, msg_id ASC, _id ASC");

                final List<ChatMessageTableInfo> tables = MessageTableRegistry.listTableInfosBetween(
                        MsgStorageKey.of(t1.msgType, t1.targetId), t1.partitionId, t2.partitionId);

                for (ChatMessageTableInfo t : tables) {
                    queryMessages(messages, indexResolver, t, null, null, "timestamp ASC, msg_id ASC, _id ASC");
                }

                queryMessages(messages, indexResolver, t2, "(timestamp<?) OR (timestamp=? AND msg_id<?) OR (timestamp=? AND msg_id=? AND _id<=?)",
                        new String[] {String.valueOf(toWhere.timestamp), String.valueOf(toWhere.timestamp),
                                String.valueOf(toWhere.serverMsgId), String.valueOf(toWhere.timestamp),
                                String.valueOf(toWhere.serverMsgId), String.valueOf(i2.rowId)},
                        "timestamp ASC, msg_id ASC, _id ASC");

                ActiveAndroid.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } else if (tc == 0) {
            // Same table: a single query ANDs the lower and upper keyset bounds, using 12
            // arguments, 6 per bound, in placeholder order.
            final int mc = fromWhere.compareTo(toWhere);
            if (mc == -1) {
                queryMessages(messages, indexResolver, t1, "((timestamp>?) OR (timestamp=? AND msg_id>?) OR (timestamp=? AND msg_id=? AND _id>=?)) AND ((timestamp<?) OR (timestamp=? AND msg_id<?) OR (timestamp=? AND msg_id=? AND _id<=?))",
                        new String[] {String.valueOf(fromWhere.timestamp), String.valueOf(fromWhere.timestamp),
                                String.valueOf(fromWhere.serverMsgId), String.valueOf(fromWhere.timestamp),
                                String.valueOf(fromWhere.serverMsgId), String.valueOf(i1.rowId),
                                String.valueOf(toWhere.timestamp), String.valueOf(toWhere.timestamp),
                                String.valueOf(toWhere.serverMsgId), String.valueOf(toWhere.timestamp),
                                String.valueOf(toWhere.serverMsgId), String.valueOf(i2.rowId)
                        },
                        "timestamp ASC, msg_id ASC, _id ASC");
            } else if (mc == 0) {
                // Equal endpoints return just the given message object, without reading the
                // database.
                messages.add(fromWhere);
            }
        }

        return messages;
    }
    // endregion

    // region Reader & Writer
    private static ContentValues toContentValues(ChatMessage msg) {
        // Fills every schema column except _id, so an insert gets a fresh autoincrement id and an
        // update leaves the row id unchanged.
        final ContentValues cv = new ContentValues();
        cv.put("msg_id", msg.serverMsgId);
        cv.put("timestamp", msg.timestamp);
        //flag位需要全部覆盖的
        cv.put("flags", msg.getFlags());
        cv.put("uid", msg.uid);
        cv.put("nickname", msg.nickname);
        cv.put("title", msg.title);
        cv.put("content", msg.content);
        // extContent could be null
        JSONObject extContent = msg.extContent;
        // A null extContent is stored as SQL NULL, which readMessage turns back into a null
        // extContent.
        cv.put("ext_content", extContent == null ? null : extContent.toString());
        cv.put("ext_json", msg.extJson);
        return cv;
    }

    /**
     * Returns null only for a null cursor. The message index is built from pid and the row's _id
     * and resolved through indexResolver, and the temporary index starts out equal to it.
     */
    private static ChatMessage readMessage(MsgStorageKey key, Cursor cursor, int pid, MessageIndexResolver indexResolver) {
        ChatMessage msg = null;
        if (cursor != null) {
            msg = new ChatMessage();
            final long localMsgId = CursorReader.getLong(cursor, "_id");
            msg.setMessageIndex(indexResolver.resolve(new MessageTableNames.MessageIndex(pid, localMsgId)));
            msg.setTmpMessageIndex(msg.getMessageIndex());

            msg.serverMsgId = CursorReader.getLong(cursor, "msg_id");
            msg.timestamp = CursorReader.getLong(cursor, "timestamp");
            msg.setFlags(CursorReader.getLong(cursor, "flags"));
            msg.uid = CursorReader.getLong(cursor, "uid");
            msg.nickname = CursorReader.getString(cursor, "nickname");
            msg.title = CursorReader.getString(cursor, "title");
            msg.content = CursorReader.getString(cursor, "content");
            // msgType and targetId are not columns, so they come from the storage key of the table
            // being read.
            msg.msgType = key.msgType;
            msg.targetId = key.targetId;

            String jsonTxt = null;
            // Malformed ext_content JSON is logged and leaves extContent null, but the rest of the
            // message is still returned.
            try {
                jsonTxt = CursorReader.getString(cursor, "ext_content");
                if (jsonTxt != null)
                    msg.extContent = new JSONObject(jsonTxt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            msg.extJson = CursorReader.getString(cursor, "ext_json");
        }
        return msg;
    }
    // endregion
}
