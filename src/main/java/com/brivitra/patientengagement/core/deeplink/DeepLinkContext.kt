package com.brivitra.patientengagement.core.deeplink

/**
 * The context in which a deep link is created.
 */
enum class DeepLinkContext {

    /**
     * Indicates that the deep link was created as part of a push notification launch.
     */
    PushNotification {
        // Enum entries are singletons, so this ID is shared process-wide and stays set until the
        // next withId call overwrites it.
        override var id: String? = null

        override fun withId(id: String): DeepLinkContext {
            // Mutates the shared constant and returns it, so callers holding this entry all see
            // the latest ID.
            this.id = id
            return this
        }
    },

    /**
     * Indicates that the deep link was created for an internal prelogin deep link.
     */
    PreloginInternalDeeplink {
        // Never assigned by withId, so it stays null unless set directly.
        override var id: String? = null

        // The given ID is not stored for this context.
        override fun withId(id: String): DeepLinkContext {
            return this
        }
    };


    /**
     * The ID associated with the context of the deep link. If no ID exists returns null.
     */
    abstract var id: String?


    /**
     * Marks the deep link context with an ID.
     *
     * @param id The ID of whatever launched the deep link.
     * @return this deep link context.
     */
    abstract fun withId(id: String): DeepLinkContext
}
