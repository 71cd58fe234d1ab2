/*
 * Reserved property keys; callers match them ignoring case and substitute the listed spelling.
 */
package com.eltenix.analytics.internal.modues.people

internal enum class UserProperty(val value: String) {
    Name("name"),
    Email("email"),
    Phone("phone"),
    Photo("photo"),
    Gender("gender"),
    Age("age"),
    Cheater("cheater"),
    Tester("tester")
}
