/*
 * Base for payment channel strategies: a factory builds a subclass reflectively, and pay()
 * assembles the common request fields and hands them to the subclass's doPay. The subclass then
 * reports back through notifyPayFinish, which forwards the result to the PayListener on the main
 * thread. setInitInfo should run before pay(), which reads that map, and the map pay() builds
 * stays readable through getPayInfo.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galnotra.sdk.base.strategy.BaseStrategy;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LLog;
import com.galnotra.sdk.context.SDKContext;
import com.galnotra.sdk.payment.PaymentConfig;
import com.galnotra.sdk.payment.PaymentPluginManager;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public abstract class BasePayStrategy extends BaseStrategy<BasePayStrategy.PayListener, PayType>{
    private static final String TAG = "BasePayStrategy";
    protected Map<String,String> mInitInfo,mPayInfo;
    protected int mSkuItemType;
    protected SDKContext mSDKContext;

    /**
     * Tries the constructor taking SDKContext first. Any exception there, including one thrown by
     * that constructor itself, falls back to the three-argument constructor, which leaves
     * mSDKContext unset. Returns null when clazz is null or neither constructor can be invoked.
     */
    public static BasePayStrategy createStrategy(SDKContext sdkContext,Activity activity, PayType type, Class<? extends BasePayStrategy> clazz, PayListener listener){
        if(clazz == null){
            return null;
        }
        try {
            Constructor<? extends BasePayStrategy> constructor = clazz.getDeclaredConstructor(SDKContext.class,Activity.class, PayType.class, PayListener.class);
            constructor.setAccessible(true);
            return constructor.newInstance(sdkContext,activity, type, listener);
        } catch (Exception e) {
            LLog.i(TAG,"createStrategy("+clazz.getName()+") with SDKContext not found. Use old constructor.");
            try {
                Constructor<? extends BasePayStrategy> constructor = clazz.getDeclaredConstructor(Activity.class, PayType.class, PayListener.class);
                constructor.setAccessible(true);
                return constructor.newInstance(activity, type, listener);
            } catch (Exception e1) {
                LLog.w(TAG,"createStrategy:",e1);
                return null;
            }
        }
    }

    protected BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    protected BasePayStrategy(SDKContext sdkContext,Activity activity, PayType type, PayListener listener){
        this(activity, type, listener);
        this.mSDKContext = sdkContext;
    }

    public final View createPayButton(){
        return getPayButton();
    }

    /**
     * pay_type is the type's code as a string, or "-1" when mType is null. context is copied only
     * from an init map that contains it, and notify_url only when the configured value is
     * non-empty.
     */
    public final void pay() {
        Map<String,String> extInfo = new HashMap<>();
        extInfo.put("pay_type", mType == null ? -1 + "" : mType.getPayType() + "");
        if(mInitInfo != null && mInitInfo.containsKey("context")){
            extInfo.put("context", mInitInfo.get("context"));
        }

        String notifyUrl = PaymentConfig.INSTANCE.getNotifyUrl();
        if(!TextUtils.isEmpty(notifyUrl)){
            extInfo.put("notify_url", notifyUrl);
        }

        // Stored before doPay runs, so getPayInfo already returns these fields while the subclass
        // is paying.
        this.mPayInfo = extInfo;//Save pay info to PayInfo
        doPay(extInfo, mInitInfo);
    }

    /**
     * Does nothing and never calls the listener unless a subclass overrides it.
     */
    public void signContract(final Activity activity,final String orderInfo, final SignContractListener listener){

    }

    protected abstract View getPayButton();
    protected abstract void doPay(final Map<String,String> payInfo, final Map<String,String> initInfo);

    /**
     * Posting to the main looper runs listeners on the UI thread whatever thread reports the
     * result. A success is posted at once, a failure after 300 milliseconds, and nothing is posted
     * without a listener.
     */
    protected void notifyPayFinish(final boolean success, final int code, final Map<String,String> extInfo){
        final Handler handler = new Handler(Looper.getMainLooper());
        if(success){
            if(mListener != null){
                handler.post(() -> {
                    mListener.onSuccess(code,extInfo,BasePayStrategy.this);
                });
            }
        }else{
            if(mListener != null){
                handler.postDelayed(() -> {
                    mListener.onFail(code,extInfo,BasePayStrategy.this);
                },300);
            }
        }
    }

    /**
     * 查询渠道是否有效
     */
    public final boolean isPayValid(PayType type){
        // Answers from the payment plugin manager for the given type, independent of this
        // strategy's own mType.
        return PaymentPluginManager.Companion.getInstance().isPayValid(type) ;
    }

    public Map<String, String> getInitInfo() {
        return mInitInfo;
    }

    public Map<String, String> getPayInfo() {
        return mPayInfo;
    }

    public int getSkuItemType() {
        return mSkuItemType;
    }

    /**
     * Returns this so it can be chained after createStrategy.
     */
    public BasePayStrategy setInitInfo(Map<String, String> initInfo) {
        this.mInitInfo = initInfo;
        return this;
    }

    public final void setSkuItemType(int skuItemType) {
        this.mSkuItemType = skuItemType;
    }

    public interface PayListener {
        void onSuccess(int code,Map<String,String> extInfo, BasePayStrategy strategy);
        void onFail(int errCode, Map<String,String> extInfo, BasePayStrategy strategy);
    }

    public interface SignContractListener {
        void onSignContractSuccess();
        void onSignContractFailed(int errCode);
    }
}
