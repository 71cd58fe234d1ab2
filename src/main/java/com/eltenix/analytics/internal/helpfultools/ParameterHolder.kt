/*
 * Holds a map of named parameters that starts empty and can be replaced as a whole.
 */
package com.eltenix.analytics.internal.helpfultools

class ParameterHolder {
    var parameters: Map<String, Any> = emptyMap()
}
