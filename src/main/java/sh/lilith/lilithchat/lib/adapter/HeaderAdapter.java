/*
 * Declares only a listener told whether a header finished loading successfully.
 */
package sh.lilith.lilithchat.lib.adapter;

public abstract class HeaderAdapter {
    public interface OnHeaderFinishLoadingListener {
        public void onFinishLoading(HeaderAdapter headerAdapter, boolean success);
    }
}
