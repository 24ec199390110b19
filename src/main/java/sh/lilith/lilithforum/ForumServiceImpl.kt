package sh.lilith.lilithforum

import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.forum.ForumService
import com.galnotra.sdk.base.model.RoleInfo
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.common.util.DeviceUtils
import com.galnotra.sdk.common.util.LLog

/**
 * The forum as the SDK sees it (ForumServiceFactory): the game's reported role logs the current
 * user in to the forum environment of the SDK config (forumEnvId). Without that environment the
 * game logs in through LilithForum.login itself.
 */
class ForumServiceImpl : ForumService {
    override fun login(roleInfo: RoleInfo) {
        val envId = SDKConfig.getConfigParams().forumEnvId
        if (envId.isNullOrBlank()) {
            LLog.d("ForumServiceImpl", "login: no forum environment in the SDK config")
            return
        }
        val user = ServiceManager.getInstance().get(AccountService::class.java)?.getCurrentUser()
        LilithForum.forumLogin(
            ForumLoginParam(
                appId = SDKConfig.getConfigParams().appId,
                appUid = user?.appUid?.toString() ?: "",
                appToken = user?.appToken ?: "",
                envId = envId,
                roleId = roleInfo.roleId?.toLongOrNull() ?: 0L,
                locale = DeviceUtils.getLilithLanguageCode(SDKConfig.locale),
                isFarLight = SDKConfig.getParkConfigString("park_server_region").trim() == "farlight",
            )
        )
    }
}
