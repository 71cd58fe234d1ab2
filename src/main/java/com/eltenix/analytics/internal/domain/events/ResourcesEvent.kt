/*
 * Data holder for a String-to-Long map; equality comes from that map alone.
 */
package com.eltenix.analytics.internal.domain.events

data class ResourcesEvent(
    var resource: Map<String, Long>
) {
    override fun toString(): String = "Resources(resource=$resource)"
}
