/*
 * Exposes the chat message broker to React Native JavaScript. Each bridge method converts its
 * arguments and forwards the call to the ChatMessageBroker singleton: numeric target ids arrive as
 * doubles and are cast to long, and message maps are built into ChatMessage objects. Results
 * return to JavaScript through a Promise. updateCurActiveMsgStorageKey and
 * clearCurActiveMsgStorageKey write the same current-key state in the broker.
 */
package sh.lilith.lilithchat.react.network;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sh.lilith.lilithchat.common.thread.BackgroundExecutor;
import sh.lilith.lilithchat.im.ChatMessageBroker;
import sh.lilith.lilithchat.im.storage.MsgStorageKey;
import sh.lilith.lilithchat.pojo.ChatMessage;
import sh.lilith.lilithchat.react.util.RNBridgeUtils;

public class RNIMBrokerWrapper extends ReactContextBaseJavaModule {

  public RNIMBrokerWrapper(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    // JavaScript finds this module by this string, so changing it breaks every JS caller.
    return "LLCIMBroker";
  }

  @ReactMethod
  public void clearCurActiveMsgStorageKey(){
    ChatMessageBroker.getInstance().setCurrentKey(null);
  }

  @ReactMethod
  public void getAllUnreadCount(final boolean onlySilence, final Promise promise){
    // The unread total is computed off the calling thread and resolved as a double, the number
    // type the bridge hands to JS.
    BackgroundExecutor.execute(new Runnable() {
      @Override
      public void run() {
        double allUnread=ChatMessageBroker.getInstance().getUnreadTotal(onlySilence);
        promise.resolve(allUnread);
      }
    });
  }

  @ReactMethod
  public void pullMessageHistory(double targetId, int msgType, ReadableMap mark, final Promise promise){
    // A null mark reaches pullMessagesBefore as a null ChatMessage; otherwise the map is built
    // into the mark message.
    ChatMessage markMsg=null;
    if(mark!=null){
      markMsg=new ChatMessage();
      markMsg.build(mark);
    }
    // The long cast truncates the id, e.g. 12345.0 becomes 12345; MsgStorageKey.of takes the type
    // first, then the id.
    ChatMessageBroker.getInstance().pullMessagesBefore(MsgStorageKey.of(msgType,(long)targetId), markMsg, new ChatMessageBroker.PullChatMessageListener() {
      @Override
      public void onChatMessagePullFinished(boolean isSuccess, int resultCode, String resultMsg, List<MsgStorageKey> MsgStorageKeyList) {
        // The resolved map looks like {error: {code, msg}} on failure or {error: null} on success,
        // plus keys: [{msgType, targetId}, ...], or keys: null when the list is null or empty.
        WritableMap result=RNBridgeUtils.createMap();
        if(result==null){
          return;
        }
        if(!isSuccess){
          WritableMap error=RNBridgeUtils.createMap();
          if(error!=null) {
            error.putInt("code", resultCode);
            error.putString("msg", resultMsg);
            result.putMap("error", error);
          }

        }else{
          result.putMap("error", null);
        }
        if(MsgStorageKeyList!=null&&!MsgStorageKeyList.isEmpty()){
          WritableArray keys=RNBridgeUtils.createArray();
          if(keys!=null){
            for(MsgStorageKey msgStorageKey:MsgStorageKeyList){
              WritableMap item=Arguments.createMap();
              item.putInt("msgType",msgStorageKey.msgType);
              item.putDouble("targetId",msgStorageKey.targetId);
              keys.pushMap(item);
            }
          }
          result.putArray("keys",keys);
        }else{
          result.putArray("keys",null);
        }

        promise.resolve(result);

      }
    });

  }

  @ReactMethod
  public void pullRecentChatMessages(double targetId, int msgType, final Promise promise){
    Map<MsgStorageKey,Long> keyMap=new HashMap<MsgStorageKey, Long>();
    // A single key mapped to 0; the promise resolves true at once, without waiting for the pull's
    // outcome.
    keyMap.put(MsgStorageKey.of(msgType,(long)targetId),(long)0);
    if(!keyMap.isEmpty()) {
      ChatMessageBroker.getInstance().pullChatMessages(keyMap, null, true);
    }
    promise.resolve(true);
  }


  @ReactMethod
  public void resendMessage(ReadableMap msg){
    ChatMessage chatMessage=new ChatMessage();
    chatMessage.build(msg);
    // Uses the broker's sendMessage, without the notification title and ticker text that
    // sendMessage below passes to sendChatMessage.
    ChatMessageBroker.getInstance().sendMessage(chatMessage);
  }

  @ReactMethod
  public void sendMessage(ReadableMap msg,String notificationTitle,String notificationTickerText){
    ChatMessage chatMessage=new ChatMessage();
    chatMessage.build(msg);
    ChatMessageBroker.getInstance().sendChatMessage(chatMessage, notificationTitle, notificationTickerText);
  }

  @ReactMethod
  public void updateCurActiveMsgStorageKey(double targetId, int msgType){
    ChatMessageBroker.getInstance().setCurrentKey(MsgStorageKey.of(msgType,(long)targetId));
  }

}
