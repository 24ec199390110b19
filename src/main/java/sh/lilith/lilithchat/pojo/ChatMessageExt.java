package sh.lilith.lilithchat.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/** What the UI keeps beside a message (its JSON), one row per chat type, target and message index. */
@Table(name = "chat_message_ext")
public class ChatMessageExt extends Model {
    @Column(name = "msg_type", uniqueGroups = "UNX_chat_message_ext", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public int msgType;
    @Column(name = "target_id", uniqueGroups = "UNX_chat_message_ext", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public long targetId;
    @Column(name = "msg_index", uniqueGroups = "UNX_chat_message_ext", onUniqueConflicts = Column.ConflictAction.REPLACE)
    public int msgIndex;
    @Column(name = "timestamp")
    public long timestamp;
    @Column(name = "ext_json")
    public String extJson;
}
