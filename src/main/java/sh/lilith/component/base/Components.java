/*
 * Holds an activity's components in a map keyed by their ComponentApi. The map is filled once by
 * Builder and is afterwards only shrunk by unregisterComponent or onActivityDestroy. The host
 * forwards each lifecycle callback to the matching method here, which visits the components in the
 * order they were added to the builder, since the map is a LinkedHashMap. The activity arguments
 * are not read.
 */
package sh.lilith.component.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

/** The components an activity hosts, one per kind, passed the activity's lifecycle. */
public class Components {
    private final Map<ComponentApi<?, ?>, Component<?>> components;

    private Components(Map<ComponentApi<?, ?>, Component<?>> components) {
        this.components = components;
    }

    @SuppressWarnings("unchecked")
    public <C extends Component<L>, L> C getComponent(ComponentApi<C, L> api) {
        return (C) components.get(api);
    }

    /** Drops the component of the kind when the listener is the one it serves. */
    public void unregisterComponent(ComponentApi<?, ?> api, Object listener) {
        Component<?> component = components.get(api);
        // The listener is compared by reference, so a different but equal listener leaves the
        // component in place.
        if (component != null && component.listener == listener) {
            component.onDestroy();
            components.remove(api);
        }
    }

    public void onActivityCreate(Activity activity, Bundle savedState) {
        for (Component<?> component : components.values()) {
            component.onCreate(savedState);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (Component<?> component : components.values()) {
            // The first component that claims the result stops the loop, and later components
            // never see it.
            if (component.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    public void onActivityConfigurationChanged(Activity activity, Configuration configuration) {
        for (Component<?> component : components.values()) {
            component.onConfigurationChanged(configuration);
        }
    }

    public void onActivityWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (Component<?> component : components.values()) {
            component.onWindowFocusChanged(hasFocus);
        }
    }

    public void onActivityDestroy(Activity activity) {
        for (Component<?> component : components.values()) {
            component.onDestroy();
        }
        // Cleared after every onDestroy, so later lifecycle calls reach no component.
        components.clear();
    }

    public static class Builder {
        private final Activity activity;
        private final Map<ComponentApi<?, ?>, Component<?>> components = new LinkedHashMap<>();

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public <C extends Component<L>, L> Builder withComponent(ComponentApi<C, L> api, L listener) {
            // The component is created right away. Adding the same api again replaces the earlier
            // component without calling its onDestroy, and the entry keeps its original position
            // in the order.
            components.put(api, api.create(activity, listener));
            return this;
        }

        public Components build() {
            // The builder's map is handed over as it is, so components added through the builder
            // after build also appear in the result.
            return new Components(components);
        }
    }
}
