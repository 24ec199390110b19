package sh.lilith.lilithchat.activities;

import net.solrilor.android.lib.paginize.PageActivity;

/** The chat's base for its activities that show pages. */
public class BaseActivity2 extends PageActivity {
}
