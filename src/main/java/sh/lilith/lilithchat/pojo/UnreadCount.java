package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "unread_count")
public class UnreadCount extends Model {
    public static enum UnreadCountType {
        NEW_FRIEND_REQUEST(0);

        private int value;
        private UnreadCountType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        public static UnreadCountType fromValue(int value) {
            switch (value) {
                case 0: return NEW_FRIEND_REQUEST;
            }
            return null;
        }
    }

    @Column(name = "type", uniqueGroups = { "IDX_type-item_id" }, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public int type;

    @Column(name = "item_id", uniqueGroups = { "IDX_type-item_id" }, onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long itemId;

    @Column(name = "count_num")
    public int count_num;
}
