/*
 * Lets JS read and write group members and users' basic info through UserBasicInfoDAO. Writes copy
 * bridge maps into GroupMemberInfo and UserBasicInfo objects before handing them to the DAO. Reads
 * convert results back with toWritableMap, and resolve null when nothing is found. refreshUserInfo
 * and requestUserInfos resolve only when the DAO calls back.
 */
package sh.lilith.lilithchat.react.db;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.ArrayList;
import java.util.List;

import sh.lilith.lilithchat.common.db.UserBasicInfoDAO;
import sh.lilith.lilithchat.pojo.GroupMemberInfo;
import sh.lilith.lilithchat.pojo.UserBasicInfo;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

/**
 * JS module "LLCGroupMemberAndAvatarManager". All calls run on the calling thread, and the DAO is
 * reached through UserBasicInfoDAO.getInstance().
 */
public class RNGroupMemberAndAvatarManagerWrapper extends ReactContextBaseJavaModule {

    public RNGroupMemberAndAvatarManagerWrapper(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LLCGroupMemberAndAvatarManager";
    }

    @ReactMethod
    public void addOrUpdateGroupMemberAndUserInfo(final ReadableMap groupMemberInfoMap, final ReadableMap userBasicInfoMap, final boolean overwrite, final Promise promise) {
        GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
        // Both input maps are copied into new objects before the DAO call; overwrite is passed
        // through unchanged.
        groupMemberInfo.fillFromReactMap(groupMemberInfoMap);

        UserBasicInfo userBasicInfo = new UserBasicInfo();
        userBasicInfo.readFromReadableMap(userBasicInfoMap);

        UserBasicInfoDAO.getInstance().addOrUpdateGroupMemberAndUserInfo(groupMemberInfo, userBasicInfo, overwrite);
        promise.resolve(true);
    }

    @ReactMethod
    public void addOrUpdateGroupMembersAndUserInfos(final ReadableArray groupMemberInfoListArray, final ReadableArray userBasicInfoListArray, final boolean overwrite, final Promise promise) {

        List<GroupMemberInfo> groupMemberInfoList = new ArrayList<GroupMemberInfo>();

        for (int i = 0; i < groupMemberInfoListArray.size(); i++) {
            // Null or non-map entries are skipped, so the two lists handed to the DAO can be
            // shorter than the inputs and can differ in length.
            if (!groupMemberInfoListArray.isNull(i) && groupMemberInfoListArray.getType(i) == ReadableType.Map) {
                ReadableMap groupMemberInfoMap = groupMemberInfoListArray.getMap(i);
                GroupMemberInfo groupMemberInfo = new GroupMemberInfo();
                groupMemberInfo.fillFromReactMap(groupMemberInfoMap);
                groupMemberInfoList.add(groupMemberInfo);
            }
        }


        List<UserBasicInfo> userBasicInfoList = new ArrayList<UserBasicInfo>();
        for (int i = 0; i < userBasicInfoListArray.size(); i++) {
            if (!userBasicInfoListArray.isNull(i) && userBasicInfoListArray.getType(i) == ReadableType.Map) {
                ReadableMap userBasicInfoMap = userBasicInfoListArray.getMap(i);
                UserBasicInfo userBasicInfo = new UserBasicInfo();
                userBasicInfo.readFromReadableMap(userBasicInfoMap);
                userBasicInfoList.add(userBasicInfo);
            }
        }

        UserBasicInfoDAO.getInstance().addOrUpdateGroupMembersAndUserInfos(groupMemberInfoList, userBasicInfoList, overwrite);
        promise.resolve(true);
    }

    @ReactMethod
    public void addOrUpdateUserInfo(final ReadableMap userBasicInfoMap, Promise promise) {
        // Any exception from parsing or saving is printed and swallowed, so JS always gets true
        // even when nothing was saved.
        try {
            UserBasicInfo userBasicInfo = new UserBasicInfo();
            userBasicInfo.readFromReadableMap(userBasicInfoMap);
            UserBasicInfoDAO.getInstance().addOrUpdateUserInfo(userBasicInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        promise.resolve(true);
    }

    @ReactMethod
    public void getGroupMemberInfoModel(final double groupId, final double userId, final Promise promise) {
        // Both ids are truncated from double to long before the lookup.
        GroupMemberInfo groupMemberInfo = UserBasicInfoDAO.getInstance().getGroupMemberInfo((long) groupId, (long) userId);
        WritableMap resultModelMap = groupMemberInfo != null ? groupMemberInfo.toWritableMap() : null;

        promise.resolve(resultModelMap);
    }

    @ReactMethod
    public void getUserInfoModel(final double userId, final Promise promise) {
        UserBasicInfo userBasicInfo = UserBasicInfoDAO.getInstance().getUserInfo((long) userId);
        WritableMap userInfoMap = userBasicInfo != null ? userBasicInfo.toWritableMap() : null;
        promise.resolve(userInfoMap);
    }

    @ReactMethod
    public void getUserInfoModels(final ReadableArray userIdsArray, final Promise promise) {

        WritableArray userInfoArray = RNBridgeUtils.createArray();
        // If createArray fails, JS receives null instead of an empty array.
        if (userInfoArray == null) {
            promise.resolve(null);
            return;
        }

        for (int i = 0; i < userIdsArray.size(); i++) {
            long userId = RNBridgeUtils.getLong(userIdsArray, i);
            // An id of 0 is skipped; users not found are also left out, so the result can hold
            // fewer entries than the ids sent.
            if (userId != 0) {
                UserBasicInfo userBasicInfo = UserBasicInfoDAO.getInstance().getUserInfo(userId);
                if (userBasicInfo != null) {
                    userInfoArray.pushMap(userBasicInfo.toWritableMap());
                }
            }
        }

        promise.resolve(userInfoArray);
    }

    @ReactMethod
    public void refreshUserInfo(final double userId, final Promise promise) {
        // The promise is resolved from the DAO's callback, with the refreshed user's map or null.
        UserBasicInfoDAO.getInstance().refreshUserInfo((long) userId, new UserBasicInfoDAO.UserInfoCallback() {
            @Override
            public void onResult(UserBasicInfo result) {
                if (result != null) {
                    promise.resolve(result.toWritableMap());
                } else {
                    promise.resolve(null);
                }
            }
        });

    }

    @ReactMethod
    public void requestUserInfos(final ReadableArray userIdsArray, final Promise promise) {

        List<UserBasicInfo> userBasicInfos = new ArrayList<UserBasicInfo>();

        for (int i = 0; i < userIdsArray.size(); i++) {
            long userId = RNBridgeUtils.getLong(userIdsArray, i);
            if (userId != 0) {
                // Each request object carries only a userId; ids equal to 0 are never requested.
                UserBasicInfo userBasicInfo = new UserBasicInfo();
                userBasicInfo.userId = userId;
                userBasicInfos.add(userBasicInfo);
            }
        }

        // The promise resolves true from onComplete and returns no user data; JS must read the
        // users afterwards, for example with getUserInfoModels.
        UserBasicInfoDAO.getInstance().requestUserInfos(userBasicInfos, true, new UserBasicInfoDAO.RequestCallback() {
            @Override
            public void onComplete() {
                promise.resolve(true);
            }
        });
    }

}
