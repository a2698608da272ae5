/*
 * Registers five cache classes as singletons on whatever Koin module it is invoked with.
 */
package app.di.cache.modules

import app.data.cache.modules.CacheManager
import app.data.cache.modules.CacheProvider
import app.data.cache.modules.CacheRepository
import app.data.cache.modules.CacheStore
import app.data.cache.modules.local.LocalCacheService
import org.koin.core.module.Module

object ModuleDefinitions : (Module) -> Unit {
    override fun invoke(module: Module) {
        // 单例模块
        module.single { LocalCacheService() }
        module.single { CacheManager() }
        module.single { CacheRepository() }
        module.single { CacheStore() }
        module.single { CacheProvider() }
    }
}
