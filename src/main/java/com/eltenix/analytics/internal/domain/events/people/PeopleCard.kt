/*
 * Holds a person profile row: a user id, its properties as parsed parameters plus their JSON text,
 * a list of changed keys and two flags. toList turns the fields into named SQL values. updateData
 * merges incoming values into that list and reads the fields back, so a partial update keeps every
 * field it does not name. getModelColumnsTypes lists the table schema, which, unlike toList,
 * includes _id.
 */
package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanColumn
import com.eltenix.analytics.internal.storage.sqlite.Column
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumn
import org.json.JSONArray

internal data class PeopleCard(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var json: String = "",
    var properties: MutableMap<String, PeopleParameter> = mutableMapOf(),
    var changedKeys: MutableList<String> = mutableListOf(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {

    companion object {
        val columns = Columns()
    }

    class Columns {
        /**
         * Builds a fresh list on each call; the order here is the column order of the schema.
         */
        fun buildColumns(): List<Column> {
            return listOf(
                Column("_id", LongColumn),
                Column("userId", LongColumn),
                Column("json", StringColumn),
                Column("changedKeys", StringColumn),
                Column("updated", BooleanColumn),
                Column("cleared", BooleanColumn)
            )
        }
    }

    override fun getModelColumnsTypes(): List<Column> {
        return columns.buildColumns()
    }

    override fun updateData(eventParams: List<EventParam>) {
        val params = toList()

        // Take over the values that differ, then read the fields back from the merged list
        eventParams.forEach {
            // Only names already in toList can match, so an incoming "_id" or unknown name is
            // dropped; with duplicate names the last one applied wins.
            params.find { param ->
                param.name == it.name && param.value != it.value
            }?.value = it.value
        }

        params.containsName("userId")?.value?.let { userId = (it as SqlValue.LongValue).long }
        // Sets both the text and its parsed map, so the two stay in step.
        params.containsName("json")?.value?.let { json = (it as SqlValue.StringValue).string; properties = json.toPeopleParams().toMutableMap() }
        // Stored as a JSON array string and read back into a list of the same size and order; a
        // value of the wrong SqlValue type throws on the cast.
        params.containsName("changedKeys")?.value?.let { v -> changedKeys = JSONArray((v as SqlValue.StringValue).string).let { a -> MutableList(a.length()) { a.getString(it) } } }
        params.containsName("updated")?.value?.let { updated = (it as SqlValue.BooleanValue).boolean }
        params.containsName("cleared")?.value?.let { cleared = (it as SqlValue.BooleanValue).boolean }
    }

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("json", SqlValue.StringValue(properties.toJson())),
            EventParam("changedKeys", SqlValue.StringValue(JSONArray().apply {
                changedKeys.forEach {
                    put(it)
                }
            }.toString())),
            EventParam("updated", SqlValue.BooleanValue(updated)),
            EventParam("cleared", SqlValue.BooleanValue(cleared))
        )
    }
}
