/*
 * Shares text or a local image to Twitter from an Android Context, through a process-wide
 * singleton that holds no state. Both share methods ask the PackageManager for ACTION_SEND
 * handlers of the needed MIME type. They keep the first handler whose package name contains the
 * Twitter package and launch it inside a system chooser. When the app is missing, text sharing
 * opens the web tweet page in a browser, while photo sharing only shows a toast.
 */
package com.galnotra.sdk.base.strategy.login.twitter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import com.galnotra.sdk.R;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.common.widget.CommonToast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TwitterShareHelper {

    /**
     * The %s slot receives the URL-encoded text, so "hi there" becomes text=hi+there, because
     * URLEncoder turns spaces into plus signs.
     */
    private static final String WEB_INTENT = "https://twitter.com/intent/tweet?text=%s";
    private static final String TWITTER_PACKAGE_NAME  = "com.twitter.android";
    private static final String MIME_TYPE_JPEG        = "image/*";
    private static final String MIME_TYPE_PLAIN_TEXT  = "text/plain";

    private static TwitterShareHelper mInstance ;

    /**
     * Created on the first call and reused afterwards; the instance has no fields, so every caller
     * gets the same behaviour.
     */
    public static TwitterShareHelper getInstance(){
        if(mInstance == null) {
            mInstance = new TwitterShareHelper();
        }
        return mInstance;
    }

    private TwitterShareHelper(){}

    public boolean shareTextOnTwitter(Context context, String text) {
        boolean toShareWithTextOnly = false;
        if (AppUtils.isPackageInstalled(context, TWITTER_PACKAGE_NAME)) {
            List<Intent> targetShareIntents = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(MIME_TYPE_PLAIN_TEXT);
            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

            for (int i = 0; i < resInfos.size(); i++) {
                ResolveInfo info = resInfos.get(i);
                String packageName = info.activityInfo.packageName;
                // Matching with contains accepts any package whose name includes the Twitter
                // package string, and break keeps only the first such activity, so the list holds
                // at most one intent.
                if (packageName.contains(TWITTER_PACKAGE_NAME)) {
                    Intent mIntent = new Intent();
                    mIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    mIntent.setAction(Intent.ACTION_SEND);
                    mIntent.setType(MIME_TYPE_PLAIN_TEXT);
                    mIntent.putExtra(Intent.EXTRA_TEXT, text);
                    mIntent.setPackage(packageName);
                    targetShareIntents.add(mIntent);
                    toShareWithTextOnly = true;
                    break;
                }
            }

            if (!targetShareIntents.isEmpty()) {
                // The single intent becomes the chooser's target, which leaves the list empty, so
                // EXTRA_INITIAL_INTENTS carries an empty array.
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } else {
            try {
                // Encoding keeps characters such as & or # in the text from cutting off the query
                // string; the result flag is set only after startActivity returns.
                String url = String.format(WEB_INTENT, URLEncoder.encode(text, "UTF-8"));
                Intent siteIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                context.startActivity(siteIntent);
                toShareWithTextOnly = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // False when the app is installed but none of its activities matched the text/plain query,
        // because no chooser is started then.
        return toShareWithTextOnly;
    }

    public boolean sharePhotoOnTwitter(final Context context, String text, String imagePath) {
        boolean toShareWithTextOnly = false;
        if (AppUtils.isPackageInstalled(context, TWITTER_PACKAGE_NAME)) {
            List<Intent> targetShareIntents = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType(MIME_TYPE_JPEG);
            List<ResolveInfo> resInfos = pm.queryIntentActivities(shareIntent, 0);

            for (int i = 0; i < resInfos.size(); i++) {
                ResolveInfo info = resInfos.get(i);
                String packageName = info.activityInfo.packageName;
                if (packageName.contains(TWITTER_PACKAGE_NAME)) {
                    Intent mIntent = new Intent();
                    mIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    mIntent.setAction(Intent.ACTION_SEND);
                    mIntent.setType(MIME_TYPE_JPEG);
                    mIntent.putExtra(Intent.EXTRA_TEXT, text);
                    try {
                        // The authority is this app's package name plus .twitter_file_provider; if
                        // getUriForFile throws, for example for a path outside the provider's
                        // configured roots, the intent is still sent carrying only the text.
                        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".twitter_file_provider", new File(imagePath));
                        mIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mIntent.setPackage(packageName);
                    targetShareIntents.add(mIntent);
                    toShareWithTextOnly = true;
                    break;
                }
            }

            if (!targetShareIntents.isEmpty()) {
                Intent chooserIntent = Intent.createChooser(targetShareIntents.remove(0), "Choose app to share");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        } else {
            try {
                // No share is attempted without the app, so the method returns false after the
                // message.
                CommonToast.makeCommonText(context,R.string.lilith_sdk_twitter_not_install,0).showAtCenter();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return toShareWithTextOnly;
    }
}
