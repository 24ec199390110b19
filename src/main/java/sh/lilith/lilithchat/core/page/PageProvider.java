package sh.lilith.lilithchat.core.page;

import net.solrilor.android.lib.paginize.PageActivity;

/** Gives the activity that the chat's pages are shown in. */
public interface PageProvider {
    PageActivity getPageActivity();
}
