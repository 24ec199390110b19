/*
 * Starts a file upload through FauKitServiceFactory and turns its result into a JSON message for
 * Lua. The callback ignores progress. onResult builds an object tagged SDK_onUploadFileResult
 * holding the outcome, error code, description, the path's extension and the caller's context
 * string. It then posts that object to the Unity thread for AndroidUtils.sendMessageToLua.
 */
package com.vellavia.engine;

import com.galnotra.sdk.gamekit.fau.FauKitServiceFactory;
import com.galnotra.sdk.gamekit.fau.FauResultCallback;

import org.json.JSONObject;

public class FauUtils {

    public static void UploadFile(String arg_strFilePath,long arg_lSize, String arg_strContext) {

        final String fileExtension = getFileExtension(arg_strFilePath);
        final String context = arg_strContext;

        FauKitServiceFactory.getInstance().uploadFile(arg_strFilePath, arg_lSize, new FauResultCallback() {

            @Override
            public void onProgress(float arg_f1Progress) {

            }

            @Override
            public void onResult(boolean arg_bIsSuccess,int arg_nErrorCode, String arg_strDescription) {
                JSONObject msg = new JSONObject();
                try{
                    msg.put("MSG_ID", "SDK_onUploadFileResult");
                    msg.put("result", arg_bIsSuccess);
                    // Concatenation turns a null description into the text "null" rather than
                    // leaving the key out. A failing put is swallowed, and the partial object is
                    // still sent.
                    msg.put("errCode", "" + arg_nErrorCode);
                    msg.put("message", "" + arg_strDescription);
                    msg.put("extension", "" + fileExtension);
                    msg.put("context", context);
                }catch(Exception e){}

                // Each result goes with its own runnable, so uploads in flight don't overwrite each other's.
                final String result = msg.toString();

                AndroidUtils.AddUnityThread(new Runnable() {
                    public void run() {
                        AndroidUtils.sendMessageToLua(result);
                    }
                });
            }
        });
    }
    

    public static String getFileExtension(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }
        // Takes the text after the last dot anywhere in the path. "img/a.png" gives "png", "a."
        // gives "", and "v1.2/file" gives "2/file".
        int lastIndex = filePath.lastIndexOf(".");
        if (lastIndex == -1) {
            return "";
        }
        return filePath.substring(lastIndex + 1);
    }
    
}
