package com.galnotra.sdk.account.interfaces.account;

import android.content.Context;

import com.galnotra.sdk.core.async.ResultCallback;
import com.galnotra.sdk.core.async.Task;

import kotlin.Unit;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * One-tap login by the phone number of the SIM (mobile network operator), through a vendor SDK
 * (Chuanglan, Aliyun). A vendor's subclass is created by MnoLoginManager, by reflection or through
 * a Factory; it is usable once init has succeeded and isAvailable answers true.
 */
public abstract class OneKeyLoginAuthService {

    /**
     * Whether the vendor's authorization page is on screen.
     */
    public enum UIState {
        Active,
        Inactive
    }

    /**
     * Creates the service of a vendor; null when this factory has none for it.
     */
    public interface Factory {
        OneKeyLoginAuthService create(Vendor vendor);
    }

    private final MutableStateFlow<UIState> uiState = StateFlowKt.MutableStateFlow(UIState.Inactive);

    private OneKeyLoginUIDelegate uiDelegate;

    public OneKeyLoginUIDelegate getUiDelegate() {
        return uiDelegate;
    }

    /**
     * The screen that shows the authorization page styles it and adds its own panels through this.
     */
    public void setUiDelegate(OneKeyLoginUIDelegate uiDelegate) {
        this.uiDelegate = uiDelegate;
    }

    public StateFlow<UIState> getUiStateFlow() {
        return uiState;
    }

    /**
     * For subclasses: the authorization page was shown or closed.
     */
    protected void setUiState(UIState state) {
        uiState.setValue(state);
    }

    public abstract Vendor vendor();

    /**
     * Starts the vendor SDK with the app's secret; the callback tells whether it can be used.
     */
    public abstract Task init(Context context, String secret, ResultCallback<Unit, Unit> callback);

    public abstract boolean isAvailable();

    /**
     * Fetches the masked number ahead of time, so that the authorization page opens faster.
     */
    public abstract void accelerate(int timeoutSec, ResultCallback<Unit, Unit> callback);

    public abstract void launchAuthPage(OneKeyAuthListener listener);

    /**
     * Closes the authorization page.
     */
    public abstract void close();

    /**
     * Ends the authorization after an error on the caller's side, leaving the page closed.
     */
    public abstract void onExceptionStop();
}
