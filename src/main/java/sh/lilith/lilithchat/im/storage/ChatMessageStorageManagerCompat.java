/*
 * Routes chat message storage calls from one process-wide instance to either an in-memory store or
 * a lazily created database store, picked on every call from the storage mode in SdkConfig.
 * Session deletes and clears reach the memory store always and the database store too when it is
 * active, and message counts add up both. Before a query runs, queryMessages rewrites type 1
 * indices to the type the active store reads (2 for the database, 0 for memory) and then
 * dispatches by index type. The nested index, range and factory classes build these positions,
 * pack a type and an index into one long, and carry them through Parcels and React Native maps.
 * init should run before the database store is first used, so that a store created later can be
 * initialised with the recorded context and user id.
 */
package sh.lilith.lilithchat.im.storage;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.common.task.Task;
import sh.lilith.lilithchat.common.task.TaskBody;
import sh.lilith.lilithchat.common.task.TaskEmitter;
import sh.lilith.lilithchat.common.task.TaskResultHandler;
import sh.lilith.lilithchat.im.ChatMessageCountCallback;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;
import sh.lilith.lilithchat.sdk.SdkConfig;

/**
 * Implements both the reader and the writer interfaces by forwarding each call to whichever
 * backend getStorage returns at that moment, so a change of storage mode between calls sends later
 * calls to the other store.
 */
public class ChatMessageStorageManagerCompat implements IChatMessageStorage,IChatMessageStorageWriter {

    /**
     * Set only at the end of init; getStorage reads it to decide whether a database store it
     * creates must be initialised at once with contextRef and userId.
     */
    private volatile boolean initialized = false;
    /**
     * Held weakly, so a database store created after init may receive a null context if the
     * Context has already been collected.
     */
    private WeakReference<Context> contextRef;
    private long userId;

    private final IChatMessageStorage memoryStorage;
    /**
     * Volatile and null until storage mode 1 is first seen, so the double-checked creation in
     * getStorage publishes a fully built store to other threads.
     */
    private volatile IChatMessageStorage dbStorage;
    private final IChatMessageIndexFactory indexFactory;
    private final IChatMessageRangeFactory rangeFactory;

    private ChatMessageStorageManagerCompat() {
        indexFactory = new ChatMessageIndexFactory();
        rangeFactory = new ChatMessageRangeFactory(indexFactory);
        memoryStorage = new ChatMessageMemoryStorage(this);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference before the
     * constructor has filled in the final fields.
     */
    private volatile static ChatMessageStorageManagerCompat instance;
    public static ChatMessageStorageManagerCompat getInstance() {
        if (instance == null) {
            synchronized (ChatMessageStorageManagerCompat.class) {
                if(instance == null) {
                    instance = new ChatMessageStorageManagerCompat();
                }
            }
        }

        return instance;
    }

    // storage mode 1 uses the database storage, created lazily; any other mode uses the memory storage
    private IChatMessageStorage getStorage() {
        if(SdkConfig.getInstance().getStorageMode() == 1) {
            if (dbStorage == null) {
                // The store is initialised before it is assigned to dbStorage, so a thread passing
                // the unsynchronised null check never sees an uninitialised database store.
                synchronized (this) {
                    if (dbStorage == null) {
                        IChatMessageStorage created = new ChatMessageDbStorageManager(this);
                        if(initialized) {
                            created.init(contextRef.get(), userId);
                        }
                        dbStorage = created;
                    }
                }
            }
            return dbStorage;
        }
        return memoryStorage;
    }

    @Override
    public IChatMessageIndexFactory getIndexFactory() {
        return indexFactory;
    }
    @Override
    public IChatMessageRangeFactory getRangeFactory() {
        return rangeFactory;
    }

    @Override
    public void saveMessage(ChatMessage message, IChatMessageStorageCallbacks.ImageUploadListener listener) {
        getStorage().saveMessage(message, listener);
    }

    @Override
    public void init(Context context, long userId) {
        memoryStorage.init(context, userId);
        IChatMessageSessionStorage storage = getStorage();
        if(storage == this.dbStorage) {
            storage.init(context, userId);
        }

        contextRef = new WeakReference<>(context);
        this.userId = userId;

        // Set last so that a database store created from now on is initialised with the context
        // and user id just stored.
        initialized = true;
    }

    @Override
    public void removeMessage(ChatMessage message) {
        getStorage().removeMessage(message);
    }

    @Override
    public void deleteSession(MsgStorageKey msgStorageKey) {
        IChatMessageStorageCallbacks storage = getStorage();
        if(storage == this.dbStorage) {
            storage.deleteSession(msgStorageKey);
        }
        memoryStorage.deleteSession(msgStorageKey);
    }

    // sums the counts of the memory storage and, when active, the database storage
    @Override
    public void countMessages(final MsgStorageKey key, final ChatMessageCountCallback countCallback) {
        final IChatMessageStorage storage = getStorage();
        Task[] tasks = new Task[storage == this.dbStorage ? 2 : 1];

        if(storage == this.dbStorage) {
            tasks[1] = Task.create(new TaskBody<Integer>() {
                @Override
                public void run(final TaskEmitter<Integer> emitter) {
                    storage.countMessages(key, new ChatMessageCountCallback() {
                        @Override
                        public void onCount(int count) {
                            emitter.emit(count);
                        }
                    });
                }
            });
        }
        tasks[0] = Task.create(new TaskBody<Integer>() {
            @Override
            public void run(final TaskEmitter<Integer> emitter) {
                memoryStorage.countMessages(key, new ChatMessageCountCallback() {
                    @Override
                    public void onCount(int count) {
                        emitter.emit(count);
                    }
                });
            }
        });
        Task.all(tasks).then(new TaskResultHandler<Object[]>() {
            @Override
            public Integer[] handle(Object[] param) {
                // Each result is cast straight to Integer, since both task bodies emit the int
                // they receive from onCount.
                int total = 0;
                if(param != null && param.length > 0) {
                    for(Object o : param) {
                        total += ((Integer)o);
                    }
                }
                if(countCallback != null) {
                    countCallback.onCount(total);
                }

                return null;
            }
        });
    }

    @Override
    public void queryMessages(MsgStorageKey key, IChatMessageRange range, IChatMessageStorageReadable.ReadCallback callback) {
        IChatMessageStorageReadable storage = getStorage();
        try {
            IChatMessageIndex start = range.getStart();
            IChatMessageIndex end = range.getEnd();

            if (storage == dbStorage) {
                // type 1 indices become type 2 for the database storage
                if(start != null && start.getType() == 1) {
                    start.setType(2);
                }
                if(end != null && end.getType() == 1) {
                    end.setType(2);
                }
                // Range flag bit 1 marks a count-based range, which only needs a start; the start
                // type alone selects the store. Types other than 0 and 2 match neither case and
                // lead to no call on either store.
                if ((range.getFlag() & 1) == 1) {
                    switch (start.getType()) {
                        case 0:
                            memoryStorage.queryMessages(key, range, callback);
                            break;
                        case 2:
                            // buffers the messages and passes them on once the page is complete
                            storage.queryMessages(key, range, new IChatMessageStorageReadable.ReadCallback() {
                                private final List<ChatMessage> buffered = new ArrayList<>();

                                @Override
                                public void onMessage(ChatMessage message) {
                                    buffered.add(message);
                                }

                                @Override
                                public void onPage(int count, ChatMessage prev, ChatMessage next, IChatMessageStorageReadable.ChatMessagePagePosition pos) {
                                    if (callback != null) {
                                        for (ChatMessage chatMessage : buffered) {
                                            callback.onMessage(chatMessage);
                                        }

                                        callback.onPage(count, prev, next, pos);
                                    }
                                }
                            });
                            break;
                    }
                } else if (end != null && start.getType() == end.getType()) {
                    switch (start.getType()) {
                        case 0:
                            memoryStorage.queryMessages(key, range, callback);
                            break;
                        case 2:
                            dbStorage.queryMessages(key, range, callback);
                            break;
                    }
                } else if (callback != null) {
                    callback.onPage(0, null, null, null);
                }
            } else {
                // type 1 indices become type 0 for the memory storage
                if(start.getType() == 1) {
                    start.setType(0);
                }
                if(end != null && end.getType() == 1) {
                    end.setType(0);
                }
                storage.queryMessages(key, range, callback);
            }
        } catch (Exception e){
            e.printStackTrace();
            if(callback != null) {
                callback.onPage(0, null, null, null);
            }
        }
    }

    @Override
    public void loadAround(MsgStorageKey key, ChatMessage base, final int count, final boolean fromServer, final IChatMessageStorageReadable.ReadCallback callback) {
        IChatMessageStorage storage = getStorage();
        storage.loadAround(key, base, count, fromServer, callback);
    }

    @Override
    public void loadByIndex(MsgStorageKey key, long localIndex, IChatMessageStorageReadable.ReadCallback callback) {
        IChatMessageStorage storage = getStorage();
        storage.loadByIndex(key, localIndex, callback);
    }

    @Override
    public void updateMessage(ChatMessage message, IChatMessageStorageCallbacks.ImageUploadListener listener) {
        getStorage().updateMessage(message, listener);
    }

    @Override
    public void updateMessages(List<ChatMessage> messages, IChatMessageStorageCallbacks.BatchCallback callback) {
        getStorage().updateMessages(messages, callback);
    }

    @Override
    public void insertMessage(ChatMessage message) {
        getStorage().insertMessage(message);
    }

    @Override
    public void clearSession(MsgStorageKey key) {
        IChatMessageStorageCallbacks storage = getStorage();
        if(storage == this.dbStorage) {
            storage.clearSession(key);
        }
        this.memoryStorage.clearSession(key);
    }

    @Override
    public void updateMessageField(MsgStorageKey key, IChatMessageIndex index, String field, long value) {
        getStorage().updateMessageField(key, index, field, value);
    }

    private static class ChatMessageIndex implements IChatMessageIndex {
        private int flag;
        // indexValue holds the type from bit 49 up and the index in the bits below
        private long indexValue;
        private int offset;

        @Override
        public long getIndex() {
            // The mask keeps the low 49 bits, dropping the type held above them.
            return indexValue & 0x1ffffffffffffL;
        }

        @Override
        public long getIndexValue() {
            return indexValue;
        }

        @Override
        public int getFlag() {
            return flag;
        }

        @Override
        public int getOffset() {
            return offset;
        }

        @Override
        public int getType() {
            // Unsigned shift, so the whole upper part is returned as the type without sign
            // extension.
            return (int)(indexValue >>> 49);
        }

        @Override
        public void setType(int type) {
            // Keeps the 49-bit index and replaces only the type bits, which lets queryMessages
            // retype an index in place.
            indexValue = getIndex() | (((long)type) << 49);
        }

        // returns Integer.MAX_VALUE when the two indices cannot be ordered
        @Override
        public int compareTo(IChatMessageIndex another) {
            if(another == null) {
                return 1;
            } else if(getType() == 1 || another.getType() == 1) {
                return Integer.MAX_VALUE;
            } else if(getType() > another.getType()) {
                return 1;
            } else if(getType() < another.getType()) {
                return -1;
            } else if(getFlag() == another.getFlag()) {
                if((flag & 1) == 1) {
                    // Example with flag 1 on both: index 10 with offset -2 against index 7 with
                    // offset 0 compares 8 with 7 and returns 1.
                    if(getIndex() + getOffset() > another.getIndex() + another.getOffset()) {
                        return 1;
                    } else if(getIndex() + getOffset() < another.getIndex() + another.getOffset()) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    if(getOffset() > another.getOffset()) {
                        return 1;
                    } else if(getOffset() < another.getOffset()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            } else if((flag & 1) == 1) {
                if(((another.getFlag() & 2) == 2) && another.getOffset() <= 0) {
                    return 1;
                } else if(((another.getFlag() & 2) == 0) && another.getOffset() >= 0) {
                    return -1;
                }
            } else {
                if(((flag & 2) == 0) && offset >= 0) {
                    return 1;
                } else if(((flag & 2) == 2) && offset <= 0) {
                    return -1;
                }
            }

            return Integer.MAX_VALUE;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj == this) {
                return true;
            }

            if(obj == null || !(obj instanceof ChatMessageIndex)) {
                return false;
            }

            ChatMessageIndex another = (ChatMessageIndex)obj;
            return  (another.flag == this.flag &&
                    another.indexValue == this.indexValue &&
                    another.offset == this.offset);
        }


        @Override
        public int hashCode() {
            // XOR of flag, the low 32 bits of indexValue and offset; every field equals uses takes
            // part, so equal indices hash alike.
            return (flag ^ (int)indexValue ^ offset);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        private ChatMessageIndex(int type, int flag, long messageIndex, int offset) {
            // Packs the type above bit 49 and delegates to the constructor that takes an already
            // packed value.
            this(flag, (long) type << 49 | messageIndex, offset);
        }

        private ChatMessageIndex(int flag, long index, int offset) {
            this.flag = flag;
            this.offset = offset;
            this.indexValue = index;
        }

        @Override
        public WritableMap toWritableMap() {
            WritableMap result = RNBridgeUtils.createMap();
            if(result == null) {
                return null;
            }

            result.putInt("flag", flag);
            // Written as a double for the JS side; a double keeps integers exact only up to 2^53,
            // so the packed value survives the round trip through parseIndex while type and index
            // stay within that.
            result.putDouble("indexValue", indexValue);
            result.putInt("offset", offset);

            return result;
        }

        private ChatMessageIndex(Parcel in) {
            // Reads fields in the same order writeToParcel writes them: flag, indexValue, offset.
            flag = in.readInt();
            indexValue = in.readLong();
            offset = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(flag);
            dest.writeLong(indexValue);
            dest.writeInt(offset);
        }

        public static final Parcelable.Creator<ChatMessageIndex> CREATOR = new Parcelable.Creator<ChatMessageIndex>() {
            public ChatMessageIndex createFromParcel(Parcel in) {
                return new ChatMessageIndex(in);
            }

            public ChatMessageIndex[] newArray(int size) {
                return new ChatMessageIndex[size];
            }

        };
    }

    private static class ChatMessageRange implements IChatMessageRange {
        private IChatMessageIndex start;
        private IChatMessageIndex end;
        /**
         * Bit 1 marks a count-based range and bit 2 means the start is included; queryMessages
         * tests bit 1 to pick its dispatch path.
         */
        private int flag;
        private int count;

        /**
         * Count-based form: flag 1, or 3 when the start is included; end stays null.
         */
        private ChatMessageRange(IChatMessageIndex start, int count, boolean includeStart) {
            this.start = start;
            this.count = count;
            this.flag = 1;
            if(includeStart) {
                this.flag |= 2;
            }
        }

        /**
         * Two-ends form: flag 0, or 2 when the start is included; count stays 0.
         */
        private ChatMessageRange(IChatMessageIndex start, IChatMessageIndex end, boolean includeStart) {
            this.start = start;
            this.end = end;
            this.flag = 0;
            if(includeStart) {
                this.flag |= 2;
            }
        }

        /**
         * Takes every field verbatim, which lets parseRange restore a range exactly as the JS side
         * sent it.
         */
        private ChatMessageRange(IChatMessageIndex start, IChatMessageIndex end, int count, int flag) {
            this.start = start;
            this.end = end;
            this.count = count;
            this.flag = flag;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public IChatMessageIndex getEnd() {
            return end;
        }

        @Override
        public int getFlag() {
            return flag;
        }

        @Override
        public IChatMessageIndex getStart() {
            return start;
        }

        @Override
        public WritableMap toWritableMap() {
            WritableMap result = RNBridgeUtils.createMap();
            if(result == null) {
                return null;
            }

            // A missing start or end is left out of the map, and parseIndex later returns null for
            // it, so the null survives the round trip.
            if(start != null) {
                result.putMap("start", start.toWritableMap());
            }

            if(end != null) {
                result.putMap("end", end.toWritableMap());
            }

            result.putInt("count", count);
            result.putInt("flag", flag);

            return result;
        }

        private ChatMessageRange(Parcel in) {
            // Both ends go through the class loader of this class to rebuild the nested index
            // Parcelables; the read order matches writeToParcel.
            start = in.readParcelable(ChatMessageRange.class.getClassLoader());
            end = in.readParcelable(ChatMessageRange.class.getClassLoader());
            count = in.readInt();
            flag = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(start, flags);
            dest.writeParcelable(end, flags);
            dest.writeInt(count);
            dest.writeInt(flag);
        }

        public static final Parcelable.Creator<ChatMessageRange> CREATOR = new Parcelable.Creator<ChatMessageRange>() {
            @Override
            public ChatMessageRange createFromParcel(Parcel in) {
                return new ChatMessageRange(in);
            }

            @Override
            public ChatMessageRange[] newArray(int size) {
                return new ChatMessageRange[size];
            }
        };
    }

    private static class ChatMessageRangeFactory implements IChatMessageRangeFactory {
        private IChatMessageIndexFactory indexFactory;

        ChatMessageRangeFactory(IChatMessageIndexFactory indexFactory) {
            this.indexFactory = indexFactory;
        }

        @Override
        public IChatMessageRange createRangeByCount(IChatMessageIndex start, int count) {
            // Equivalent to createRangeWithFlag with includeStart false, giving flag 1.
            return new ChatMessageRange(start, count, false);
        }

        @Override
        public IChatMessageRange createRangeWithFlag(IChatMessageIndex start, int count, boolean includeStart) {
            return new ChatMessageRange(start, count, includeStart);
        }

        @Override
        public IChatMessageRange createRangeByEnds(IChatMessageIndex start, IChatMessageIndex end) {
            return new ChatMessageRange(start, end, false);
        }

        @Override
        public IChatMessageRange parseRange(ReadableMap data) {
            if(data == null) {
                return null;
            }

            IChatMessageIndex start = indexFactory.parseIndex(RNBridgeUtils.getMap(data, "start"));
            IChatMessageIndex end = indexFactory.parseIndex(RNBridgeUtils.getMap(data, "end"));
            int count = RNBridgeUtils.getInt(data, "count");
            int flag = RNBridgeUtils.getInt(data, "flag");

            return new ChatMessageRange(start, end, count, flag);
        }
    }

    private static class ChatMessageIndexFactory implements IChatMessageIndexFactory {
        @Override
        public IChatMessageIndex createFlaggedIndex(long index, int flag, int offset) {
            // Takes index as an already packed value, type bits included, unlike the other create
            // methods, which add the type themselves.
            return new ChatMessageIndex(flag, index, offset);
        }

        @Override
        public IChatMessageIndex createAbsoluteIndex(int index, int flag, int offset) {
            // Types 0, 1 and 2 from the three named creators are the types queryMessages converts
            // between and dispatches on.
            return new ChatMessageIndex(0, flag, (long)index, offset);
        }

        @Override
        public IChatMessageIndex createRelativeIndex(long index, int flag, int offset) {
            return new ChatMessageIndex(1, flag, index, offset);
        }

        @Override
        public IChatMessageIndex createLocalIndex(long index, int flag, int offset) {
            return new ChatMessageIndex(2, flag, index, offset);
        }

        @Override
        public IChatMessageIndex createIndex(int type, long index, int flag, int offset) {
            return new ChatMessageIndex(type, flag, index, offset);
        }

        @Override
        public IChatMessageIndex parseIndex(ReadableMap data) {
            if(data == null) {
                return null;
            }

            int flag = RNBridgeUtils.getInt(data, "flag");
            // Read as a number and cast to long, which truncates any fractional part; the value is
            // taken as already packed, so the type comes back from its upper bits.
            long indexValue = (long) RNBridgeUtils.getNumber(data, "indexValue");
            int offset = RNBridgeUtils.getInt(data, "offset");

            return new ChatMessageIndex(flag, indexValue, offset);
        }
    }
}
