/*
 * Checks that the global Koin container, already started when the test runs, returns the same
 * CacheManager and the same LocalCacheService on every lookup.
 */
package app.di.cache.modules

import app.data.cache.modules.CacheManager
import app.data.cache.modules.local.LocalCacheService
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ModuleDefinitionsTest {

    @Test
    fun singlesResolveOnceFromTheAppsKoin() {
        val koin = GlobalContext.get()
        assertSame(koin.get<CacheManager>(), koin.get<CacheManager>())
        assertSame(koin.get<LocalCacheService>(), koin.get<LocalCacheService>())
    }
}
