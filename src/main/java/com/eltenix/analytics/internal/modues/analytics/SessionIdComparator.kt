package com.eltenix.analytics.internal.modues.analytics

import com.eltenix.analytics.internal.domain.User

/**
 * A null session id is replaced by Long.MAX_VALUE before each comparison.
 */
internal class SessionIdComparator : Comparator<User> {
    override fun compare(o1: User, o2: User): Int {
        // Each user's key compares its own session id with itself, so every pair ranks equal.
        return compareValues(
            o1.sessionId ?: Long.MAX_VALUE < (o1.sessionId ?: Long.MAX_VALUE),
            o2.sessionId ?: Long.MAX_VALUE < (o2.sessionId ?: Long.MAX_VALUE)
        )
    }
}
