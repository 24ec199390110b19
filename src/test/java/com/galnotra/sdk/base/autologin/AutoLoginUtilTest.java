/*
 * Exercises the saved auto-login user list held by the AutoLoginUtil singleton, plus its two
 * on/off switches. Saved users last for the whole JVM, so setUp clears them after init. Each test
 * then builds users through user(). The list reads newest first, saving an existing uid again
 * replaces its entry, and deletes match either by uid or by login type.
 */
package com.galnotra.sdk.base.autologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galnotra.sdk.base.config.SDKConfig;
import com.galnotra.sdk.base.model.AutoLoginUser;
import com.galnotra.sdk.common.constant.LoginType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoLoginUtilTest {
    private final AutoLoginUtil util = AutoLoginUtil.INSTANCE;

    @Before
    public void setUp() {
        SDKConfig.INSTANCE.init(RuntimeEnvironment.getApplication(), false);
        // users saved by the logins of other tests of this JVM
        for (AutoLoginUser saved : util.getReversedAutoLoginUsers()) {
            util.deleteAutoLoginUser(saved);
        }
    }

    private static AutoLoginUser user(long uid, String token, LoginType type) {
        // For uid 2 this builds the name "n2" and passes 2 again as the last argument.
        return new AutoLoginUser(uid, token, type, "n" + uid, uid);
    }

    @Test
    public void theLastSavedUserComesFirstAndASecondSaveOfAUidReplacesIt() {
        util.putAutoLoginUser(user(1, "t1", LoginType.TYPE_GOOGLE_LOGIN));
        util.putAutoLoginUser(user(2, "t2", LoginType.TYPE_EMAIL_LOGIN));
        // Saving uid 1 again still leaves two users: uid 1 moves to the front and carries token
        // t1b.
        util.putAutoLoginUser(user(1, "t1b", LoginType.TYPE_GOOGLE_LOGIN));

        List<AutoLoginUser> users = util.getReversedAutoLoginUsers();
        assertEquals(2, users.size());
        assertEquals(1, users.get(0).getAppUid());
        assertEquals("t1b", users.get(0).getAppToken());
        assertEquals(1, util.getLastAutoLoginUser().getAppUid());
        assertEquals(LoginType.TYPE_EMAIL_LOGIN, util.getAutoLoginUser(2).getLoginType());
    }

    @Test
    public void tokenRefreshKeepsTheOrderAndDeletesRemoveByUidOrType() {
        util.putAutoLoginUser(user(1, "t1", LoginType.TYPE_GOOGLE_LOGIN));
        util.putAutoLoginUser(user(2, "t2", LoginType.TYPE_EMAIL_LOGIN));
        // Refreshing a token leaves uid 1 where it was, so uid 2 is still the last user.
        util.refreshAutoLoginUserToken(1, "new");
        assertEquals(2, util.getLastAutoLoginUser().getAppUid());
        assertEquals("new", util.getAutoLoginUser(1).getAppToken());

        // Deleting by login type removes uid 2, the only email user, which makes uid 1 the last
        // user again.
        util.deleteAutoLoginUserByLoginType(LoginType.TYPE_EMAIL_LOGIN);
        assertEquals(1, util.getLastAutoLoginUser().getAppUid());
        // Only the uid is set, so this delete matches uid 1 by uid alone and empties the list.
        util.deleteAutoLoginUser(user(1, null, null));
        assertNull(util.getLastAutoLoginUser());
        // A null user is accepted without throwing.
        util.deleteAutoLoginUser(null);
    }

    @Test
    public void autoLoginIsOnUntilDisabled() {
        assertTrue(util.autoLoginEnabled());
        util.disableAutoLogin();
        assertFalse(util.autoLoginEnabled());
        util.enableAutoLogin();
        assertTrue(util.autoLoginEnabled());
        // The account-list switch is turned off independently of the auto-login switch.
        util.disableLoginAccountList();
        assertFalse(util.loginAccountListEnabled());
    }
}
