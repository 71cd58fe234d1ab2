package com.eltenix.analytics.internal.domain

import org.json.JSONObject

/**
 * A tracked event as A/B conditions see it: its code and its JSON body.
 */
internal class EventObject(val code: String, val json: JSONObject)
