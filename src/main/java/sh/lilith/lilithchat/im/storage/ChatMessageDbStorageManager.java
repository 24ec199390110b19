/*
 * Stores chat messages in database tables split by session key and partition, running every public
 * operation as a task posted to a private worker thread and reporting results through callbacks
 * from that thread. tableInfoCache maps each session key to its partition tables; ensurePartition
 * fills it lazily before writes, and loadTableInfos refills it in bulk during init. Writes work
 * out a message's partition, make sure its table exists, then hand the cached table info to
 * ChatMessageInternalDao. Reads look tables up through MessageTableRegistry and trim the rows
 * returned by the offsets carried in the requested range or index. Cache changes happen under
 * cacheLock with a second check inside the lock.
 */
package sh.lilith.lilithchat.im.storage;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sh.lilith.lilithchat.common.db.ChatMessageInternalDao;
import sh.lilith.lilithchat.common.db.MessageTableNames;
import sh.lilith.lilithchat.common.db.MessageTableRegistry;
import sh.lilith.lilithchat.util.thread.WorkerThread;
import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.pojo.ChatMessageTableInfo;

/**
 * 基于数据库存储的消息存储管理器
 */
public class ChatMessageDbStorageManager implements IChatMessageStorage {
    /**
     * 工作线程
     */
    private final WorkerThread worker;

    /**
     * 索引创建器
     */
    private IChatMessageStorageWriter indexProvider;

    /**
     * 表信息缓存
     */
    private final Map<MsgStorageKey, Map<Integer, ChatMessageTableInfo>> tableInfoCache;

    /**
     * 缓存的锁
     */
    private final Lock cacheLock;

    /**
     * 索引的解析器
     */
    private final ChatMessageInternalDao.MessageIndexResolver indexResolver;
    
    /**
     * The storage writer supplies the index factory used both by the resolver and by
     * InsertListener to turn a partition and row pair into an IChatMessageIndex.
     */
    ChatMessageDbStorageManager(IChatMessageStorageWriter storageWriter) {
        this.indexProvider = storageWriter;
        this.tableInfoCache = new HashMap<>();
        this.cacheLock = new ReentrantLock();
        this.worker = new WorkerThread("ChatMessageDbStorageManager");
        // The resolver reads the indexProvider field each time it runs, encodes the partition and
        // row into one long, and wraps it as a flagged index with arguments 1 and 0.
        indexResolver = new ChatMessageInternalDao.MessageIndexResolver() {
            @Override
            public IChatMessageIndex resolve(MessageTableNames.MessageIndex index) {
                long sid = MessageTableNames.encode(index);
                return indexProvider.getIndexFactory().createFlaggedIndex(sid, 1, 0);
            }
        };
        // The worker is started only after every field is assigned, so posted tasks never see a
        // half-built manager.
        this.worker.start();
    }

    @Override
    public void insertMessage(final ChatMessage message) {
        // The partition comes from the index the message already carries, and ensurePartition must
        // run before the cache lookup so the table entry exists. Exceptions are printed and
        // dropped, so the caller gets no signal of failure.
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgStorageKey key = MsgStorageKey.of(message.msgType, message.targetId);
                    MessageTableNames.MessageIndex index = MessageTableNames.toMessageIndex(message.getMessageIndex());
                    ensurePartition(key, index.partitionId);
                    ChatMessageInternalDao.upsertMessage(key, message, tableInfoCache.get(key).get(index.partitionId), indexResolver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updateMessages(final List<ChatMessage> messages, final IChatMessageStorageCallbacks.BatchCallback callback) {
        // Messages are grouped first by session key and then by partition, so each DAO insert call
        // goes to one table. If an exception stops the loop, the callback still gets the keys
        // finished so far; with an empty input it gets an empty map.
        worker.post(new Runnable() {
            @Override
            public void run() {
                Map<MsgStorageKey, Map<Integer, List<ChatMessage>>> tempMap = new HashMap<>();
                for (ChatMessage message : messages) {
                    MsgStorageKey key = MsgStorageKey.of(message.msgType, message.targetId);
                    // Here the partition is taken from the timestamp, not from getMessageIndex as
                    // in insertMessage.
                    int partitionId = MessageTableNames.partitionOf(message.timestamp);
                    ensurePartition(key, partitionId);

                    if (!tempMap.containsKey(key)) {
                        tempMap.put(key, new HashMap<Integer, List<ChatMessage>>());
                    }
                    Map<Integer, List<ChatMessage>> pkMap = tempMap.get(key);
                    if (!pkMap.containsKey(partitionId)) {
                        pkMap.put(partitionId, new ArrayList<ChatMessage>());
                    }
                    List<ChatMessage> partitionList = pkMap.get(partitionId);

                    partitionList.add(message);
                }
                Iterator<Map.Entry<MsgStorageKey, Map<Integer, List<ChatMessage>>>> iter = tempMap.entrySet().iterator();
                Map<MsgStorageKey, List<ChatMessage>> retMap = new HashMap<>();
                try {
                    while (iter.hasNext()) {
                        List<ChatMessage> addSuccList = new ArrayList<>();
                        Map.Entry<MsgStorageKey, Map<Integer, List<ChatMessage>>> e = iter.next();
                        MsgStorageKey key = e.getKey();
                        Map<Integer, List<ChatMessage>> partitionMap = e.getValue();
                        for (Map.Entry<Integer, List<ChatMessage>> partitionEntry : partitionMap.entrySet()) {
                            int partitionId = partitionEntry.getKey();
                            List<ChatMessage> partitionMessages = partitionEntry.getValue();
                            // A new InsertListener is made for each partition so the row ids it
                            // receives are encoded together with the right partition id.
                            List<ChatMessage> retList = ChatMessageInternalDao.insertMessages(tableInfoCache.get(key).get(partitionId), partitionMessages, new InsertListener(partitionId), indexResolver);
                            if (retList != null && !retList.isEmpty()) {
                                addSuccList.addAll(retList);
                            }
                        }

                        // Partitions are walked in HashMap order, so each key's merged list is
                        // sorted with ChatMessage.compareTo before it is returned.
                        Collections.sort(addSuccList, new Comparator<ChatMessage>() {
                            @Override
                            public int compare(ChatMessage lhs, ChatMessage rhs) {
                                return lhs.compareTo(rhs);
                            }
                        });

                        retMap.put(key, addSuccList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The callback is called even when inserts failed, possibly with an empty map.
                if (callback != null)
                    callback.onBatchInserted(retMap);
            }
        });
    }

    @Override
    public void updateMessageField(final MsgStorageKey key, final IChatMessageIndex index, final String ext, long clientTime) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Only the stored index is converted; the write goes through the session key and
                // this index rather than through cached table info.
                MessageTableNames.MessageIndex in = MessageTableNames.toMessageIndex(index.getIndex());
                ChatMessageInternalDao.updateExtJson(key, ext, in);
            }
        });
    }

    @Override
    public void queryMessages(final MsgStorageKey key, final IChatMessageRange slice
            , final IChatMessageStorageReadable.ReadCallback callback) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                List<ChatMessage> list = new ArrayList<>();

                // Bit 1 of the range flag selects count-based paging; otherwise the start and end
                // indices bound the page.
                boolean isQueryByCount = ((slice.getFlag() & 1) == 1);
                if (isQueryByCount)
                    list.addAll(queryRangeByCount(key, slice));
                else
                    list.addAll(queryRangeByIndex(key, slice));

                int i;
                // 查找头尾位置消息
                ChatMessage head = null;
                ChatMessage tail = null;
                // Walking backwards, tail keeps the earliest tail marker seen after the last head
                // marker, and the loop stops at that last head. If there is no head, i ends at -1
                // and the trimming below does nothing.
                for (i = list.size() - 1; i >= 0; i--) {
                    ChatMessage msg = list.get(i);
                    if (msg.isPositionTail()) {
                        tail = msg;
                    } else if (msg.isPositionHead()) {
                        head = msg;
                        break;
                    }
                }

                // 查找最后一个有效消息的位置 sid > 0
                for (i--; i >= 0; i--) {
                    ChatMessage msg = list.get(i);
                    if (msg.serverMsgId > 0) {
                        break;
                    }
                }

                // 过滤掉表格消息
                if (i >= 0) {
                    list = list.subList(i + 1, list.size());
                }

                if (callback != null) {
                    for (ChatMessage msg : list) {
                        callback.onMessage(msg);
                    }
                }

                // 分页位置信息
                IChatMessageStorageReadable.ChatMessagePagePosition member = new IChatMessageStorageReadable.ChatMessagePagePosition();
                // The local data counts as complete on a side only when no head or tail marker was
                // found there; reachesTail is always false on this path.
                member.reachesHead = (head != null && head.reachesHead());
                member.reachesTail = false;
                member.isPreviousValidInLocal = (head == null);
                member.isPostValidInLocal = (tail == null);
                member.headMessage = head;
                member.tailMessage = tail;

                if (callback != null) {
                    ChatMessage first = null;
                    ChatMessage last = null;
                    if (!list.isEmpty()) {
                        first = list.get(0);
                        last = list.get(list.size() - 1);
                    }
                    callback.onPage(list.size(), first, last, member);
                }
            }
        });
    }

    @Override
    public void loadAround(final MsgStorageKey key
            , final ChatMessage anchor
            , final int count
            , final boolean isBefore
            , final IChatMessageStorageReadable.ReadCallback callback) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                MessageTableNames.MessageIndex in = MessageTableNames.toMessageIndex(anchor.getMessageIndex());
                // Only the anchor's partition table is read, and the filter keeps rows whose
                // msg_id is greater than 0.
                List<ChatMessage> list = ChatMessageInternalDao.loadMessagesPageFiltered(MessageTableRegistry.getTableInfo(key, in.partitionId),
                        anchor, count, isBefore, "msg_id>?", new String[]{"0"}, indexResolver);

                if (callback != null) {
                    ChatMessage head = null;
                    ChatMessage tail = null;
                    if (!list.isEmpty()) {
                        for (ChatMessage msg : list) {
                            callback.onMessage(msg);
                        }

                        head = list.get(0);
                        tail = list.get(list.size() - 1);
                    }

                    // Page bounds are the first and last rows loaded, both null when nothing
                    // matched; no page position is passed.
                    callback.onPage(list.size(), head, tail, null);
                }
            }
        });
    }

    @Override
    public void loadByIndex(final MsgStorageKey key, final long index
            , final IChatMessageStorageReadable.ReadCallback callback) {
        // With no callback there is nothing to report, so no task is posted.
        if (callback == null) return;

        worker.post(new Runnable() {
            @Override
            public void run() {
                Pair p = ChatMessageInternalDao
                        .findMessageWithTableByServerId(key, index, indexResolver);
                if (p != null) {
                    // The pair's first element is the message; a miss is reported as
                    // onMessage(null).
                    callback.onMessage((ChatMessage) p.first);
                } else {
                    callback.onMessage(null);
                }
            }
        });
    }

    @Override
    public void saveMessage(ChatMessage rawMsg, IChatMessageStorageCallbacks.ImageUploadListener imageUploadListener) {
        // 插入单条消息
        List<ChatMessage> raw = new ArrayList<>();
        raw.add(rawMsg);
        // Reuses the batch path with one message, so at most one key comes back. The listener gets
        // the first message of the first non-empty list, or null when nothing was inserted.
        updateMessages(raw, new IChatMessageStorageCallbacks.BatchCallback() {
            @Override
            public void onBatchInserted(Map<MsgStorageKey, List<ChatMessage>> results) {
                if (imageUploadListener != null) {
                    ChatMessage msg = null;
                    if (results != null) {
                        for (MsgStorageKey key : results.keySet()) {
                            List<ChatMessage> ret = results.get(key);
                            if (!ret.isEmpty()) {
                                msg = ret.get(0);
                                break;
                            }
                        }
                    }
                    imageUploadListener.onResult(msg);
                }
            }
        });
    }

    @Override
    public void updateMessage(final ChatMessage message
            , final IChatMessageStorageCallbacks.ImageUploadListener listener) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgStorageKey key = MsgStorageKey.of(message.msgType, message.targetId);
                    MessageTableNames.MessageIndex index = MessageTableNames.toMessageIndex(message.getMessageIndex());
                    ensurePartition(key, index.partitionId);
                    // The listener gets the message back on success and null on failure; if an
                    // exception is thrown it is not called at all.
                    boolean success = ChatMessageInternalDao.updateMessageByIndex(message, index, tableInfoCache.get(key).get(index.partitionId));
                    if (listener != null) {
                        listener.onResult(success ? message : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void removeMessage(final ChatMessage message) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgStorageKey key = MsgStorageKey.of(message.msgType, message.targetId);
                    MessageTableNames.MessageIndex index = MessageTableNames.toMessageIndex(message.getMessageIndex());
                    ensurePartition(key, index.partitionId);
                    // This only calls updateMessageFlags on the message's partition table; no row
                    // delete is issued here.
                    ChatMessageInternalDao.updateMessageFlags(message, tableInfoCache.get(key).get(index.partitionId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void clearSession(final MsgStorageKey key) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                List<ChatMessageTableInfo> buffer = null;
                // The partition table infos are copied under the lock so the DAO call can run
                // after it is released. A key with no cache entry clears nothing.
                if (tableInfoCache.containsKey(key)) {
                    cacheLock.lock();
                    try {
                        if (tableInfoCache.containsKey(key)) {
                            Map<Integer, ChatMessageTableInfo> innerMap = tableInfoCache.get(key);
                            buffer = new ArrayList<>(innerMap.values());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cacheLock.unlock();
                    }
                }

                if (buffer != null) {
                    ChatMessageInternalDao.clearExtJson(key, buffer);
                }
            }
        });
    }

    @Override
    public void init(Context context, long uid) {
        // The cache is cleared and reloaded on the worker thread, after tasks already queued.
        worker.post(new Runnable() {
            @Override
            public void run() {
                // The lock is released between clearing and reloading; loadTableInfos takes it
                // again itself.
                cacheLock.lock();
                try {
                    tableInfoCache.clear();
                } finally {
                    cacheLock.unlock();
                }
                loadTableInfos();
            }
        });
    }

    @Override
    public void countMessages(final MsgStorageKey key, final ChatMessageCountCallback callback) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The count is the sum of messageCount over the registry's tables for the key,
                    // and 0 when there are none.
                    List<ChatMessageTableInfo> tables = MessageTableRegistry.listAllTableInfos(key);
                    int count = 0;
                    if (tables != null && !tables.isEmpty()) {
                        for (ChatMessageTableInfo info : tables) {
                            count += info.messageCount;
                        }
                    }

                    if (callback != null) {
                        callback.onCount(count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void deleteSession(final MsgStorageKey key) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                // The cache entry is dropped first, so a later write rebuilds its tables through
                // ensurePartition. clearMessages runs whether or not the key was cached.
                if (tableInfoCache.containsKey(key)) {
                    cacheLock.lock();
                    try {
                        if (tableInfoCache.containsKey(key)) {
                            tableInfoCache.remove(key);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        cacheLock.unlock();
                    }
                }

                ChatMessageInternalDao.clearMessages(key);
            }
        });
    }

    /**
     * The first containsKey is an unlocked fast path; the check is repeated under the lock before
     * inserting. ensurePartitionInMap locks again while this lock is held, which works only
     * because cacheLock is a ReentrantLock.
     */
    private void ensurePartition(MsgStorageKey key, int partitionId) {
        if (!tableInfoCache.containsKey(key)) {
            cacheLock.lock();
            try {
                if (!tableInfoCache.containsKey(key)) {
                    tableInfoCache.put(key, new HashMap<Integer, ChatMessageTableInfo>());
                }
                ensurePartitionInMap(key, partitionId, tableInfoCache.get(key));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cacheLock.unlock();
            }
        } else {
            ensurePartitionInMap(key, partitionId, tableInfoCache.get(key));
        }
    }

    /**
     * ensureTable runs under the lock, and its result is stored as the partition's table info. If
     * it throws, the error is printed and the partition stays missing from the map.
     */
    private void ensurePartitionInMap(MsgStorageKey key, int partitionId, Map<Integer, ChatMessageTableInfo> innerMap) {
        if (!innerMap.containsKey(partitionId)) {
            cacheLock.lock();
            try {
                if (!innerMap.containsKey(partitionId)) {
                    innerMap.put(partitionId, ChatMessageInternalDao.ensureTable(key, partitionId));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cacheLock.unlock();
            }
        }
    }

    /**
     * 通过主键来读取分页
     */
    private List<ChatMessage> queryRangeByIndex(MsgStorageKey key, IChatMessageRange range) {
        List<ChatMessage> list = new ArrayList<>();

        IChatMessageIndex start = range.getStart();
        IChatMessageIndex end = range.getEnd();

        // Bit 1 on each end marks that end as bounded, giving four cases; with neither bound every
        // message of the session is loaded.
        boolean hasStart = (start.getFlag() & 1) == 1;
        boolean hasEnd = (end.getFlag() & 1) == 1;

        List<ChatMessage> retList = null;
        if (hasStart && hasEnd) {
            MessageTableNames.MessageIndex startIndex = MessageTableNames.toMessageIndex(start);
            ChatMessageTableInfo startTable = MessageTableRegistry.getTableInfo(key, startIndex.partitionId);
            ChatMessage startMessage = ChatMessageInternalDao.findMessageById(startTable, startIndex.rowId, indexResolver);
            MessageTableNames.MessageIndex endIndex = MessageTableNames.toMessageIndex(end);
            ChatMessageTableInfo endTable = MessageTableRegistry.getTableInfo(key, endIndex.partitionId);
            ChatMessage endMessage = ChatMessageInternalDao.findMessageById(endTable, endIndex.rowId, indexResolver);
            retList = ChatMessageInternalDao.loadMessagesBetween(startTable, startMessage, endTable, endMessage, indexResolver);
        } else if (hasStart && !hasEnd) {
            MessageTableNames.MessageIndex startIndex = MessageTableNames.toMessageIndex(start);
            ChatMessageTableInfo startTable = MessageTableRegistry.getTableInfo(key, startIndex.partitionId);
            ChatMessage startMessage = ChatMessageInternalDao.findMessageById(startTable, startIndex.rowId, indexResolver);
            retList = ChatMessageInternalDao.loadAdjacentMessages(startTable, startMessage, false, indexResolver);
        } else if (hasEnd && !hasStart) {
            MessageTableNames.MessageIndex endIndex = MessageTableNames.toMessageIndex(end);
            ChatMessageTableInfo endTable = MessageTableRegistry.getTableInfo(key, endIndex.partitionId);
            ChatMessage endMessage = ChatMessageInternalDao.findMessageById(endTable, endIndex.rowId, indexResolver);
            retList = ChatMessageInternalDao.loadAdjacentMessages(endTable, endMessage, true, indexResolver);
        } else {
            retList = ChatMessageInternalDao.loadAllMessages(key, true, indexResolver);
        }
        if (retList != null && !retList.isEmpty()) {
            // A negative start offset is clamped to 0 and a positive end offset to 0; then
            // startOffset rows are dropped from the front and -endOffset from the back. For
            // example, 10 rows with offsets 2 and -3 give total 5 and keep subList(2, 7), five
            // rows; if total is not below the size, the page is empty.
            int startOffset = start.getOffset();
            startOffset = startOffset < 0 ? 0 : startOffset;
            int endOffset = end.getOffset();
            endOffset = endOffset > 0 ? 0 : endOffset;
            int total = startOffset - endOffset;
            if (total < retList.size()) {
                list.addAll(retList.subList(startOffset, retList.size() + endOffset));
            }
        }

        return list;
    }

    /**
     * 通过消息id和消息条数来读取分页
     */
    private List<ChatMessage> queryRangeByCount(MsgStorageKey key, IChatMessageRange range) {
        List<ChatMessage> list = new ArrayList<>();

        IChatMessageIndex start = range.getStart();
        int limit = range.getCount();
        int offset = start.getOffset();

        // A count of zero or less yields an empty page, and so does an anchor that cannot be
        // found.
        if (limit > 0) {
            ChatMessageTableInfo tableInfo;
            if ((start.getFlag() & 1) == 1) {
                MessageTableNames.MessageIndex startIndex = MessageTableNames.toMessageIndex(start);
                tableInfo = MessageTableRegistry.getTableInfo(key, startIndex.partitionId);
                ChatMessage anchor = ChatMessageInternalDao.findMessageById(tableInfo, startIndex.rowId, indexResolver);
                if (anchor != null) {
                    // 偏移为负时需要重新计算读取条数
                    if (offset < 0) {
                        // A negative offset first loads -offset + 1 rows in direction true from
                        // the anchor, then works out how many of the remaining rows come from the
                        // other side.
                        int newLastOffset = (-offset) + 1;
                        List<ChatMessage> bList = ChatMessageInternalDao.loadMessagesPage(tableInfo, anchor, newLastOffset, true, indexResolver);

                        int newOffset = 0;
                        int newCount = offset + limit - 1;

                        // For example, offset -3 and limit 2 load 4 rows, newCount is -2, and
                        // matchRightIndex keeps the first 2. With offset -2 and limit 5 it loads 3
                        // rows, newCount is 2, and it then loads 3 rows in direction false and
                        // drops the first of them.
                        if (newCount <= newOffset) {
                            int matchRightIndex = bList.size() + (newCount - newOffset);
                            if (matchRightIndex > 0) {
                                list.addAll(bList.subList(0, matchRightIndex));
                            }
                        } else {
                            list.addAll(bList);
                            if (newCount > 0) {
                                List<ChatMessage> aList = ChatMessageInternalDao.loadMessagesPage(tableInfo, anchor, newCount + 1, false, indexResolver);
                                if (aList.size() > 1) {
                                    list.addAll(aList.subList(1, aList.size()));
                                }
                            }
                        }
                    } else if (offset == 0) {
                        List<ChatMessage> aList = ChatMessageInternalDao.loadMessagesPage(tableInfo, anchor, limit, true, indexResolver);
                        list.addAll(aList);
                    } else {
                        // A positive offset loads limit + offset rows and skips the first offset.
                        // For example, limit 5 and offset 2 load 7 rows and keep indices 2 to 6.
                        List<ChatMessage> aList = ChatMessageInternalDao.loadMessagesPage(tableInfo, anchor, limit + offset, true, indexResolver);
                        if (offset < aList.size()) {
                            list.addAll(aList.subList(offset, aList.size()));
                        }
                    }
                }
            } else {
                int boundIdIndex = 0;
                boolean boundDesc = true;
                // Without an anchor, bit 2 means a descending read: limit grows by offset and a
                // positive offset rows are cut. For example, offset 2 and limit 5 read 7 rows and
                // keep the last 5.
                if ((start.getFlag() & 2) == 2) {
                    limit += offset;
                    boundIdIndex = offset > 0 ? offset : 0;
                } else {
                    if (offset < 0) {
                        // For example, offset -5 and limit 3 give newLimit 6 and boundIdIndex 3,
                        // so 6 rows are read in ascending order and the first fCount 3 are kept. A
                        // non-negative offset reads nothing.
                        if (offset + limit < 1) {
                            int newLimit = 1 - offset;
                            boundIdIndex = (1 - limit - offset);
                            limit = newLimit;
                        } else {
                            boundIdIndex = 0;
                        }
                    } else {
                        limit = 0; // 不需要读取数据库
                        boundIdIndex = 0;
                    }
                    boundDesc = false;
                }

                if (limit > 0) {
                    // fCount is how many rows survive after cutting boundIdIndex rows; when fewer
                    // rows come back, all of them are kept.
                    int fCount = limit - boundIdIndex;
                    List<ChatMessage> retList = ChatMessageInternalDao.loadRecentMessages(key, limit, boundDesc, indexResolver);

                    if (retList != null) {
                        if (retList.size() > fCount) {
                            if (boundDesc) {
                                // 降序结果取末尾部分
                                list.addAll(retList.subList(retList.size() - fCount, retList.size()));
                            } else {
                                // 升序结果取开头部分
                                list.addAll(retList.subList(0, fCount));
                            }
                        } else {
                            list.addAll(retList);
                        }
                    }
                }
            }

        }

        return list;
    }

    private void loadTableInfos() {
        // Rebuilds the cache from every table the registry lists. When a key and partition pair
        // appears twice, the first entry is kept.
        List<ChatMessageTableInfo> list = MessageTableRegistry.listAllTableInfos();
        if (list != null && !list.isEmpty()) {
            cacheLock.lock();
            try {
                for (ChatMessageTableInfo info : list) {
                    MsgStorageKey key = MsgStorageKey.of(info.msgType, info.targetId);
                    if (!tableInfoCache.containsKey(key)) {
                        tableInfoCache.put(key, new HashMap<Integer, ChatMessageTableInfo>());
                    }
                    Map<Integer, ChatMessageTableInfo> tableMap = tableInfoCache.get(key);
                    if (!tableMap.containsKey(info.partitionId)) {
                        tableMap.put(info.partitionId, info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cacheLock.unlock();
            }
        }
    }

    /**
     * Each instance is bound to one partition. Every row the DAO reports is encoded with that
     * partition and set on the message as a flagged index, so inserted messages carry their new
     * storage location.
     */
    private class InsertListener implements ChatMessageInternalDao.InsertListener {
        private int partitionId;

        InsertListener(int partitionId) {
            this.partitionId = partitionId;
        }

        @Override
        public void onInserted(ChatMessage msg, long row) {
            long sid = MessageTableNames.encode(new MessageTableNames.MessageIndex(partitionId, row));
            msg.setMessageIndex(indexProvider.getIndexFactory().createFlaggedIndex(sid, 1, 0));
        }
    }
}
