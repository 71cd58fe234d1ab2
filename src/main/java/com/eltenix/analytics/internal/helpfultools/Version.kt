/*
 * Wraps a version string as a value: `toString`, `equals` and `hashCode` all use only that string,
 * so two instances with equal strings are equal.
 */
package com.eltenix.analytics.internal.helpfultools

class Version(val version:String) {

    override fun toString(): String {
        return "Version(version=$version)"
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Version) {
            return false
        }

        return this.version == other.version
    }

    override fun hashCode(): Int {
        return version.hashCode()
    }
}
