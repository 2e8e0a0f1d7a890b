package com.brivitra.patientengagement.core.component

/**
 * Class responsible for providing [IComponentAPI] implementations to SDK consumers.
 */
class ComponentAPIProvider private constructor() {

    /**
     * The single instance is created eagerly with the companion, so every caller shares one
     * registry for the life of the process.
     */
    companion object {
        private val instance = ComponentAPIProvider()

        /**
         * Static shortcut over the shared instance. It returns null when nothing is registered for
         * the key and also when the registered object is not an instance of clazz.
         */
        fun <T : IComponentAPI> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? =
            instance.getComponentAPI(componentAPIKey, clazz)

        /**
         * Exposes the shared instance to Java callers as a static method.
         */
        @JvmStatic
        fun getProvider(): ComponentAPIProvider = instance

        /** The shared instance, under the names most callers use. */
        @JvmStatic
        fun getDefaultProvider(): ComponentAPIProvider = instance

        @JvmStatic
        fun getInstance(): ComponentAPIProvider = instance
    }

    /**
     * A plain HashMap with no synchronization, so registration and lookup are expected to happen
     * on one thread or be ordered by the caller.
     */
    private val registry = HashMap<ComponentAPIKey, IComponentAPI>()

    /**
     * Register an [IComponentAPI] implementation to be used by the SDK for a given [ComponentAPIKey]
     */
    @Throws(Exception::class)
    fun registerComponentAPI(componentAPIKey: ComponentAPIKey, componentAPI: IComponentAPI) {
        // The first registration for a key wins; re-registering the same key always throws instead
        // of replacing the entry, so a duplicate setup call fails loudly.
        if (registry.containsKey(componentAPIKey)) {
            throw Exception("An object is already registered for key: $componentAPIKey")
        }

        // Reached only when the key is unused, so an existing implementation is never overwritten.
        registry[componentAPIKey] = componentAPI
    }

    /**
     * Get an [IComponentAPI] by [ComponentAPIKey]. See [ComponentAPIKey] for available options
     */
    fun <T : IComponentAPI> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? =
        registry[componentAPIKey]?.takeIf { clazz.isInstance(it) }?.let(clazz::cast)

    /** Same as [getComponentAPI]. */
    fun <T : IComponentAPI> get(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? = getComponentAPI(componentAPIKey, clazz)
}
