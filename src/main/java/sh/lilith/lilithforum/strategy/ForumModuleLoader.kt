/*
 * Plugs the forum module into the SDK's service lookup when the SDK's module loading calls load.
 */
package sh.lilith.lilithforum.strategy

import com.galnotra.sdk.base.forum.ForumService
import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext
import sh.lilith.lilithforum.ForumServiceImpl

/**
 * Registers the forum module's ForumService, which LilithSDK.reportRoleInfo reaches through
 * ForumServiceFactory.
 */
class ForumModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        // Keyed by the ForumService interface, with a new ForumServiceImpl as the value each time
        // load runs.
        ServiceManager.getInstance().put(ServiceProvider(ForumService::class.java, value = ForumServiceImpl()))
    }
}
