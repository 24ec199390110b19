package sh.lilith.lilithchat.business.support;

import android.content.Context;
import android.content.SharedPreferences;

/** The settings the chat's UI keeps (its text size, ...). */
public class PreferenceStore {
    public static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("lilithchat_ui", Context.MODE_PRIVATE);
    }
}
