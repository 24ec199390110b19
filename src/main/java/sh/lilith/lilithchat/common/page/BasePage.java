/*
 * Base of the chat's pages: Paginize inflates the named base layout and injects the toolbar, and
 * the constructor routes taps on the toolbar's menu.
 */
package sh.lilith.lilithchat.common.page;

import android.view.MenuItem;
import android.widget.Toolbar;

import net.solrilor.android.lib.paginize.Page;
import net.solrilor.android.lib.paginize.PageActivity;
import net.solrilor.android.lib.paginize.annotation.InjectViewByName;
import net.solrilor.android.lib.paginize.annotation.PageLayoutName;

import sh.lilith.lilithchat.R;

/**
 * A page with a toolbar over its content (subclasses insert their layout into
 * lilithchat_sdk_layout_content_container). A tap on the toolbar's confirm item goes to
 * onConfirmMenuItemSelected.
 */
@PageLayoutName("lilithchat_sdk_page_base")
public class BasePage extends Page {
    @InjectViewByName("lilithchat_sdk_toolbar")
    private Toolbar toolbar;

    public BasePage(PageActivity pageActivity) {
        super(pageActivity);
        // toolbar is used at once, so super() must already have injected it.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any other item returns false and is left unhandled; for the confirm item, the
                // result is whatever onConfirmMenuItemSelected returns.
                return item.getItemId() == R.id.lilithchat_sdk_menu_item_confirm && onConfirmMenuItemSelected(item);
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void inflateMenu(int menuRes) {
        toolbar.inflateMenu(menuRes);
    }

    /**
     * Returns false by default, so the tap counts as unhandled until a subclass overrides this.
     */
    protected boolean onConfirmMenuItemSelected(MenuItem item) {
        return false;
    }
}
