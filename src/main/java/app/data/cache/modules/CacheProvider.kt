package app.data.cache.modules

/** Registered as a Koin single by ModuleDefinitions. */
class CacheProvider
