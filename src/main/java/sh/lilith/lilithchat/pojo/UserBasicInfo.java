/*
 * Keeps one user's display profile both as a row of the ActiveAndroid table user_basic_info2 and
 * as a React Native bridge map. Plain fields map straight to columns. Bubble configs, guild and
 * sub-titles live twice: as JSON text columns that get stored, and as parsed fields that do not.
 * readFromReadableMap fills everything from a JS map and then rewrites the three JSON columns from
 * the parsed objects, so a save after it stores them. parseJsonFields goes the other way for
 * bubbles and guild, getSubTitleMap parses sub-titles lazily, and toWritableMap sends the parsed
 * state back to JS.
 */
package sh.lilith.lilithchat.pojo;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableMap;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.react.WritableMapConvertible;
import sh.lilith.lilithchat.react.util.ReactJsonConverter;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

@Table(name = "user_basic_info2")
public class UserBasicInfo extends Model implements WritableMapConvertible {

    /**
     * One sub-title entry; readFromReadableMap and toWritableMap use the same three keys, key,
     * content and bgUrl.
     */
    public static class SubTitle implements WritableMapConvertible {
        public String key;
        public String content;
        public String bgUrl;

        public void readFromReadableMap(ReadableMap map) {
            key = RNBridgeUtils.getString(map, "key");
            content = RNBridgeUtils.getString(map, "content");
            bgUrl = RNBridgeUtils.getString(map, "bgUrl");
        }

        @Override
        public WritableMap toWritableMap() {
            WritableMap map = RNBridgeUtils.createMap();
            // A null from createMap is passed on as null instead of a map, so callers must allow
            // for it.
            if (map == null) {
                return null;
            }
            map.putString("key", key);
            map.putString("content", content);
            map.putString("bgUrl", bgUrl);
            return map;
        }
    }

    /**
     * user_id is unique with REPLACE on conflict, so saving a second row with the same userId
     * replaces the old one and keeps one row per user.
     */
    @Column(name = "user_id", onUniqueConflicts = Column.ConflictAction.REPLACE, uniqueGroups = "UNQ_user_base_info2")
    public long userId;

    /**
     * gameId and serverId share one index group, giving a single index over both columns.
     */
    @Column(indexGroups = "IDX_user_base_info2", name = "game_id")
    public int gameId;

    @Column(indexGroups = "IDX_user_base_info2", name = "server_id")
    public String serverId = "";

    @Column(name = "timestamp")
    public long timestamp;

    @Column(name = "avatar_url")
    public String avatarUrl;
    @Column(name = "nickname")
    public String nickname;
    @Column(name = "title")
    public String title;
    @Column(name = "badge_url")
    public String badgeUrl;
    @Column(name = "vip_level")
    public int vipLevel; // VIP 等级
    @Column(name = "avatar_frame_url")
    public String avatarFrameUrl; // 头像框url

    @Column(name = "bubble_configs_json")
    public String bubbleConfigsJSON; // 消息气泡
    /**
     * Not a column: parseJsonFields builds it from bubbleConfigsJSON, and readFromReadableMap
     * builds it from the JS map.
     */
    public BubbleConfig bubbleConfigs;

    @Column(name = "guild_json")
    public String guildJSON;
    public GuildInfo guild; // 公会信息

    @Column(name = "sub_title_list")
    public String subTitleList;
    /**
     * Cache of the parsed subTitleList, null until getSubTitleMap parses it or the setter or
     * readFromReadableMap fills it; ConcurrentHashMap rejects null keys and values.
     */
    private ConcurrentHashMap<String, SubTitle> subTitleMap; // 子称号列表 json字符串转ConcurrentHashMap


    /**
     * Replaces only the cache; subTitleList is left as it is, so getSubTitleMap still returns null
     * when that text is empty, and a save stores the old text.
     */
    public void setSubTitleMap(ConcurrentHashMap<String, SubTitle> subTitleMap){
        this.subTitleMap = subTitleMap;
    }

    // 获取子称号列表
    public Map<String, SubTitle> getSubTitleMap() {
        // Checked before the cache, so an empty, [] or {} sub-title text yields null even when a
        // map was set.
        if(TextUtils.isEmpty(subTitleList) || "[]".equalsIgnoreCase(subTitleList) || "{}".equalsIgnoreCase(subTitleList)){
            return null;
        }

        // Parses once; later calls return the cached map even if subTitleList has changed since.
        // On a JSONException the entries added so far stay cached and are returned, and no later
        // call retries.
        if(subTitleMap == null){
            subTitleMap = new ConcurrentHashMap<>();
            try {
                // Saved rows hold a JSON object keyed by sub-title key, as written by readFromReadableMap.
                if (subTitleList.trim().startsWith("{")) {
                    JSONObject jsonMap = new JSONObject(subTitleList);
                    Iterator<String> names = jsonMap.keys();
                    while (names.hasNext()) {
                        String name = names.next();
                        // In object form, key falls back to the property name, content is required
                        // (a missing one throws and ends parsing), and bgUrl defaults to empty;
                        // e.g. {"a":{"content":"x"}} gives entry a with key a, content x and an
                        // empty bgUrl.
                        JSONObject jsonObject = jsonMap.getJSONObject(name);
                        SubTitle subTitle = new SubTitle();
                        subTitle.key = jsonObject.optString("key", name);
                        subTitle.content = jsonObject.getString("content");
                        subTitle.bgUrl = jsonObject.optString("bgUrl");
                        subTitleMap.put(name, subTitle);
                    }
                    return subTitleMap;
                }
                // In array form, each element needs key and content, and the background comes from
                // bg_url rather than bgUrl; an entry with a repeated key overwrites the earlier
                // one.
                JSONArray jsonArray = new JSONArray(subTitleList);

                for (int i = 0; i < jsonArray.length(); i++) {
                    SubTitle subTitle = new SubTitle();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    subTitle.key = jsonObject.getString("key");
                    subTitle.content = jsonObject.getString("content");
                    subTitle.bgUrl = jsonObject.optString("bg_url");
                    subTitleMap.put(subTitle.key, subTitle);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return subTitleMap;
    }


    @Override
    public WritableMap toWritableMap() {
        WritableMap map = RNBridgeUtils.createMap();
        if(map == null){
            return null;
        }

        // WritableMap has no long type, so userId and timestamp go out as doubles; values above
        // 2^53 would lose precision.
        map.putDouble("userId", userId);
        map.putString("avatarUrl", avatarUrl);
        map.putString("nickname", nickname);
        map.putString("title", title);
        map.putString("badgeUrl", badgeUrl);
        map.putDouble("timestamp", timestamp);
        map.putInt("vipLevel", vipLevel);
        map.putString("avatarFrameUrl", avatarFrameUrl);
        if(bubbleConfigs != null){
            map.putMap("bubbleConfigs", bubbleConfigs.toWritableMap());
        }

        // subTitleList is written even when there are no sub-titles, as an empty map; it is left
        // out only if createMap gives null or the block throws before putMap.
        WritableMap subTitleListMap = RNBridgeUtils.createMap();
        if (subTitleListMap != null) {
            try {
                Map<String, SubTitle> subTitleMap = getSubTitleMap();
                if(subTitleMap != null){
                    for (String key : subTitleMap.keySet()) {
                        SubTitle subTitle = subTitleMap.get(key);
                        if (subTitle != null) {
                            subTitleListMap.putMap(key, subTitle.toWritableMap());
                        }
                    }
                }

                map.putMap("subTitleList", subTitleListMap);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (guild != null) {
            map.putMap("guild", guild.toWritableMap());
        }

        return map;
    }


    /**
     * Rebuilds bubbleConfigs and guild from their JSON columns; sub-titles are not handled here
     * because getSubTitleMap parses them on demand. One try covers every step, so bad bubble JSON
     * also skips the guild and title steps.
     */
    public void parseJsonFields() {
        try {
            if (bubbleConfigsJSON != null && bubbleConfigsJSON.length() > 0) {
                JSONObject json = new JSONObject(bubbleConfigsJSON);

                BubbleConfig bc = new BubbleConfig();
                bc.leftNormal = BubbleConfig.fromJson(json.optJSONObject("left_normal"));
                bc.leftPressed = BubbleConfig.fromJson(json.optJSONObject("left_pressed"));
                bc.rightNormal = BubbleConfig.fromJson(json.optJSONObject("right_normal"));
                bc.rightPressed = BubbleConfig.fromJson(json.optJSONObject("right_pressed"));
                bubbleConfigs = bc;
            }

            boolean hasGuild = false;
            if (guildJSON != null && guildJSON.length() > 0) {
                JSONObject json = new JSONObject(guildJSON);
                hasGuild = true;
                guild = new GuildInfo(json);
                // A title in square brackets is replaced by the guild name; e.g. [Old] with guild
                // name Wolves becomes Wolves. Other titles are kept.
                if (title != null && title.startsWith("[") && title.endsWith("]")) {
                    title = guild.name;
                }
            }

            // Without guild JSON, a bracketed title is cleared to an empty string. If guildJSON
            // fails to parse, the catch is reached first and the title stays as it was.
            if (!hasGuild) {
                if (title != null && title.startsWith("[") && title.endsWith("]")) {
                    title = "";
                }
            }
        } catch ( JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills every field from a JS map, then rewrites guildJSON, bubbleConfigsJSON and subTitleList
     * from the parsed objects, so a save afterwards stores them. bubbleConfigs and guild are
     * always replaced by new objects, even when their keys are absent.
     */
    public void readFromReadableMap(ReadableMap map) {
        userId = RNBridgeUtils.getLong(map, "userId");
        avatarUrl = RNBridgeUtils.getString(map, "avatarUrl");
        nickname = RNBridgeUtils.getString(map, "nickname");
        title = RNBridgeUtils.getString(map, "title");
        badgeUrl = RNBridgeUtils.getString(map, "badgeUrl");
        timestamp = RNBridgeUtils.getLong(map, "timestamp");
        vipLevel = RNBridgeUtils.getInt(map, "vipLevel");
        avatarFrameUrl = RNBridgeUtils.getString(map, "avatarFrameUrl");

        bubbleConfigs = new BubbleConfig();
        bubbleConfigs.readFromReadableMap(RNBridgeUtils.getMap(map, "bubbleConfigs"));

        {
            ReadableMap subTitleList = RNBridgeUtils.getMap(map, "subTitleList");
            // When the key is absent, the existing subTitleMap is kept and serialized again below;
            // each value under the key must itself be a map.
            if (subTitleList != null) {
                ReadableMapKeySetIterator keySetIterator = subTitleList.keySetIterator();
                ConcurrentHashMap<String, SubTitle> subTitleMap = new ConcurrentHashMap<>();
                while (keySetIterator.hasNextKey()) {
                    String key = keySetIterator.nextKey();
                    ReadableMap subTitleMap1 = subTitleList.getMap(key);
                    SubTitle subTitle = new SubTitle();
                    subTitle.readFromReadableMap(subTitleMap1);
                    subTitleMap.put(key, subTitle);
                }
                this.subTitleMap = subTitleMap;
            }
        }

        guild = new GuildInfo();
        ReadableMap g = RNBridgeUtils.getMap(map, "guild");
        guild.readFromReadableMap(g);

        /// 转换字段到 JSON 字符串

        guildJSON = guild.toJsonString();

        try{
            WritableMap bubbleConfigsWp = bubbleConfigs.toWritableMap();
            JSONObject bubbleConfigsJson  = ReactJsonConverter.toJSONObject(bubbleConfigsWp);
            // If the converter returns null, bubbleConfigsJSON keeps its earlier value.
            if (bubbleConfigsJson != null) {
                bubbleConfigsJSON = bubbleConfigsJson.toString();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }

        // Writes the object form that getSubTitleMap reads first, keyed by map key, with key,
        // content and bgUrl inside. With no subTitleMap the text is {}, which getSubTitleMap
        // treats as empty.
        JSONObject subTitleList = new JSONObject();
        if (subTitleMap != null) {
            for (Map.Entry<String, SubTitle> entry : subTitleMap.entrySet()) {
                SubTitle subTitle = entry.getValue();
                if (subTitle != null) {
                    WritableMap m = subTitle.toWritableMap();
                    try {
                        JSONObject subTitleJson = ReactJsonConverter.toJSONObject(m);
                        subTitleList.put(entry.getKey(), subTitleJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        this.subTitleList = subTitleList.toString();
    }

}
