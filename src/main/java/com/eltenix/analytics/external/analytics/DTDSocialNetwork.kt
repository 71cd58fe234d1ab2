package com.eltenix.analytics.external.analytics

/**
 * A social network; value is the short name sent with social network events.
 */
enum class DTDSocialNetwork(val value: String) {
    Facebook("facebook"),
    Twitter("twitter"),
    Vkontakte("vkontakte"),
    Instagram("instagram")
}
