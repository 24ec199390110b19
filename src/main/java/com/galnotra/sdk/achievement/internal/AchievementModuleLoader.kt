/*
 * On load, puts a new PlayGamesAchievementService into ServiceManager as the provider for
 * AchievementService.
 */
package com.galnotra.sdk.achievement.internal

import com.galnotra.sdk.base.spi.ModuleLoader
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.spi.ServiceProvider
import com.galnotra.sdk.context.SDKContext

/**
 * 注册成就服务（Play Games）。
 */
class AchievementModuleLoader : ModuleLoader {
    override fun load(context: SDKContext) {
        ServiceManager.getInstance().put(ServiceProvider(AchievementService::class.java, value = PlayGamesAchievementService()))
    }
}
