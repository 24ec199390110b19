package sh.lilith.component.base;

import android.app.Activity;

/** Names a kind of component and makes one for an activity and its listener. */
public abstract class ComponentApi<C extends Component<L>, L> {
    protected abstract C create(Activity activity, L listener);
}
