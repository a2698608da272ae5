package app.data.cache.modules.local

/** Registered as a Koin single by ModuleDefinitions. */
class LocalCacheService
