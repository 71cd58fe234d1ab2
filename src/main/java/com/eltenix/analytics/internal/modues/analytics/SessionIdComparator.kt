package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.User

/**
 * A null session id is replaced by Long.MAX_VALUE before each comparison.
 */
internal class SessionIdComparator : Comparator<User> {
    override fun compare(o1: User, o2: User): Int {
        // Users rank by session id, the earliest first and users without a session last.
        return compareValues(o1.sessionId ?: Long.MAX_VALUE, o2.sessionId ?: Long.MAX_VALUE)
    }
}
