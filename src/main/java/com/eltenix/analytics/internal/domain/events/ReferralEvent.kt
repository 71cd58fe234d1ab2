/*
 * Referral event that carries optional session and campaign attribution fields, stamps its
 * creation time, and renders itself either as a JSON string under the code "rf" or as a
 * tab-indented text dump. getJson writes every field, while toString prints only the non-null
 * ones. equals and hashCode compare the constructor fields but not the timestamp.
 */
package com.eltenix.analytics.internal.domain.events

import org.json.JSONArray
import org.json.JSONObject

class ReferralEvent(
    val sessionId: Long? = null,
    val source: String? = null,
    val encryptedSource: String? = null,
    val campaign: String? = null,
    val content: String? = null,
    val medium: String? = null,
    val term: String? = null,
    val inProgress: String? = null
) : Event {
    private val code = "rf"
    override fun getCode() = code
    /**
     * Captured once when the object is built, so getJson and toString report the same time; equals
     * and hashCode ignore it.
     */
    val timestamp = System.currentTimeMillis()

    /**
     * Keys here are the wire names, so the encryptedSource property goes out as encrypted_source.
     * The in-progress entry is added only when the string has at least one character: "ab" yields
     * an array of two elements, while null or "" leaves the key out.
     */
    override fun getJson() = JSONObject().apply {
        accumulate("code", code)
        accumulate("timestamp", timestamp)
        accumulate("sessionId", sessionId)
        accumulate("source", source)
        accumulate("encrypted_source", encryptedSource)
        accumulate("campaign", campaign)
        accumulate("content", content)
        accumulate("medium", medium)
        accumulate("term", term)
        // Each character of the in-progress string becomes an array element
        if (inProgress != null && inProgress.isNotEmpty()) {
            val array = JSONArray()
            for (c in inProgress) {
                array.put(c)
            }
            accumulate("inProgress", array)
        }
    }.toString()

    /**
     * Unlike getJson, this prints inProgress as the plain string rather than splitting it into
     * characters.
     */
    override fun toString() = with(StringBuffer()) {
        append("\n\t code: ").append(code).append('\n')
        append("\t timestamp: ").append(timestamp).append('\n')
        append("\t sessionId: ").append(sessionId).append('\n')
        if (source != null) append("\t source: ").append(source).append('\n')
        if (encryptedSource != null) append("\t encrypted_source: ").append(encryptedSource).append('\n')
        if (campaign != null) append("\t campaign: ").append(campaign).append('\n')
        if (content != null) append("\t content: ").append(content).append('\n')
        if (medium != null) append("\t medium: ").append(medium).append('\n')
        if (term != null) append("\t term: ").append(term).append('\n')
        if (inProgress != null && inProgress.isNotEmpty()) append("\t inProgress: ").append(inProgress).append('\n')
        this
    }.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReferralEvent) return false

        if (sessionId != other.sessionId) return false
        if (source != other.source) return false
        if (encryptedSource != other.encryptedSource) return false
        if (campaign != other.campaign) return false
        if (content != other.content) return false
        if (medium != other.medium) return false
        if (term != other.term) return false
        if (inProgress != other.inProgress) return false

        return true
    }

    /**
     * Null fields hash as 0 through Kotlin's Any?.hashCode. The chain follows the fields that
     * equals compares, so equal events get equal hashes.
     */
    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + encryptedSource.hashCode()
        result = 31 * result + campaign.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + medium.hashCode()
        result = 31 * result + term.hashCode()
        result = 31 * result + inProgress.hashCode()
        return result
    }
}
