/*
 * Converts people parameters to and from a JSON array string in which each entry is its own
 * single-key object, such as [{"level":3},{"cheater":false}]. toJson writes the map in its
 * iteration order, and toPeopleParams rebuilds a LinkedHashMap by checking the runtime type that
 * org.json returns for each value.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.external.people.DTDGender
import org.json.JSONArray
import org.json.JSONObject

/**
 * Using one object per entry, rather than one shared object, lets the array keep the map's order.
 */
fun Map<String, PeopleParameter>.toJson(): String {
    val result = JSONArray()
    forEach {
        val obj = when (val value = it.value) {
            is PeopleParameterString -> {
                JSONObject().accumulate(it.key, value.value)
            }
            is PeopleParameterLong -> {
                JSONObject().accumulate(it.key, value.value)
            }
            is PeopleParameterGender -> {
                JSONObject().accumulate(it.key, value.value)
            }
            is PeopleParameterBoolean -> {
                JSONObject().accumulate(it.key, value.value)
            }
            is PeopleParameterDouble -> {
                JSONObject().accumulate(it.key, value.value)
            }
            is PeopleParameterEmpty -> {
                // JSONObject.NULL is needed because accumulate with a plain null would leave the
                // key out.
                JSONObject().accumulate(it.key, JSONObject.NULL)
            }
        }
        result.put(obj)
    }
    return result.toString()
}

fun String.toPeopleParams(): Map<String, PeopleParameter> {
    // An empty string or an empty array gives an empty map; other malformed text makes JSONArray
    // throw.
    if (this == "" || this == "[]") return LinkedHashMap()
    val result = LinkedHashMap<String, PeopleParameter>()
    val array = JSONArray(this)
    for (i in 0 until array.length()) {
        // Each element must be a JSONObject or the cast throws; a key repeated in a later object
        // overwrites the value but keeps its first position.
        val json = array[i] as JSONObject
        for(sKey in json.keys()) {
            if(json.isNull(sKey)) {
                result[sKey] = PeopleParameterEmpty()
                continue
            }
            val value = json[sKey]
            // Values of other types, such as nested objects or arrays, add no entry.
            when(value) {
                is Double -> {
                    result[sKey] = PeopleParameterDouble(value)
                }
                is Long -> {
                    putLongParam(sKey, value, result)
                }
                is Boolean -> {
                    if (sKey == "cheater") {
                        if (!value) {
                            result[sKey] = PeopleParameterBoolean(false)
                        } else {
                            result[sKey] = PeopleParameterBoolean(true)
                        }
                    } else {
                        result[sKey] = PeopleParameterBoolean(value)
                    }
                }
                is String -> {
                    // A gender string matching none of Unknown, Male or Female adds no entry; the
                    // match is case-sensitive.
                    if(sKey == "gender") {
                        if(value == DTDGender.Unknown.name){
                            result[sKey] = PeopleParameterGender(DTDGender.Unknown)
                        }
                        if(value == DTDGender.Male.name){
                            result[sKey] = PeopleParameterGender(DTDGender.Male)
                        }
                        if(value == DTDGender.Female.name){
                            result[sKey] = PeopleParameterGender(DTDGender.Female)
                        }
                    } else {
                        result[sKey] = PeopleParameterString(value)
                    }
                }
                is Int -> {
                    // org.json may return a whole number as Int or Long, so both go through
                    // putLongParam.
                    putLongParam(sKey, value, result)
                }
            }
        }
    }
    return result
}

/**
 * Stores any Number as PeopleParameterLong via toLong and throws for anything else; the age key
 * takes the same path.
 */
fun putLongParam(
    key: String,
    value: Any,
    param: MutableMap<String, PeopleParameter>
) {
    if (key == "age") {
        val result = value as? Number ?: throw Exception("not a number")
        param[key] = PeopleParameterLong(result.toLong())
    } else {
        val result = value as? Number ?: throw Exception("not a number")
        param[key] = PeopleParameterLong(result.toLong())
    }
}
