package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Stand-in for React Native's ViewManager: makes the native views of one JS component. As the UI manager
 * drives it for the JS UI: createView makes a view with the JS tag as its id and sets its first props;
 * updateProperties hands each prop to the manager's @ReactProp setter of that name (JS numbers to the
 * setter's type, a null to an object parameter), then ends the transaction (onAfterUpdateTransaction).
 */
public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(int reactTag, ThemedReactContext reactContext, ReadableMap props) {
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        updateProperties(view, props);
        return view;
    }

    public void updateProperties(T view, ReadableMap props) {
        for (ReadableMapKeySetIterator keys = props.keySetIterator(); keys.hasNextKey(); ) {
            String name = keys.nextKey();
            for (Method setter : getClass().getMethods()) {
                ReactProp prop = setter.getAnnotation(ReactProp.class);
                if (prop != null && prop.name().equals(name)) {
                    invoke(setter, view, props.getType(name) == ReadableType.Null ? null : propValue(setter.getParameterTypes()[1], props, name));
                }
            }
        }
        onAfterUpdateTransaction(view);
    }

    private static Object propValue(Class<?> type, ReadableMap props, String name) {
        if (type == ReadableMap.class) {
            return props.getMap(name);
        } else if (type == String.class) {
            return props.getString(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return props.getBoolean(name);
        } else if (type == int.class || type == Integer.class) {
            return (int) props.getDouble(name);
        } else if (type == float.class || type == Float.class) {
            return (float) props.getDouble(name);
        }
        return props.getDouble(name);
    }

    private void invoke(Method setter, T view, Object value) {
        try {
            setter.invoke(this, view, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }

    protected void onAfterUpdateTransaction(T view) {
    }

    public void onDropViewInstance(T view) {
    }

    /** The direct events of the views, by name, with the JS prop that each reaches. */
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
