package com.eltenix.analytics.internal.domain.events.people

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.BooleanType
import com.eltenix.analytics.internal.storage.sqlite.Column
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.ParamValue
import com.eltenix.analytics.internal.storage.sqlite.TextType
import org.json.JSONArray

internal data class PeopleCard(
    override var idKey: Long = -1,
    var userId: Long = -1,
    var json: String = "",
    var properties: MutableMap<String, PeopleValue> = mutableMapOf(),
    var changedKeys: MutableList<String> = mutableListOf(),
    var updated: Boolean = false,
    var cleared: Boolean = false
) : DbModel() {

    companion object {
        val columns = Columns()
    }

    class Columns {
        fun buildColumns(): List<Column> {
            return listOf(
                Column("_id", IntegerType),
                Column("userId", IntegerType),
                Column("json", TextType),
                Column("changedKeys", TextType),
                Column("updated", BooleanType),
                Column("cleared", BooleanType)
            )
        }
    }

    override fun getModelColumnsTypes(): List<Column> {
        return columns.buildColumns()
    }

    override fun updateData(eventParams: List<EventParam>) {
        val tempList = toList()

        // Take over the values that differ, then read the fields back from the merged list
        eventParams.forEach {
            tempList.find { tEp ->
                tEp.name == it.name && tEp.value != it.value
            }?.value = it.value
        }

        tempList.containsName("userId")?.value?.let { userId = (it as ParamValue.LongParam).value }
        tempList.containsName("json")?.value?.let { json = (it as ParamValue.StringParam).value }
        tempList.containsName("userId")?.value?.let { userId = (it as ParamValue.LongParam).value }
        tempList.containsName("updated")?.value?.let { updated = (it as ParamValue.BooleanParam).value }
        tempList.containsName("cleared")?.value?.let { cleared = (it as ParamValue.BooleanParam).value }
    }

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", ParamValue.LongParam(userId)),
            EventParam("json", ParamValue.StringParam(propertiesToJson(properties))),
            EventParam("changedKeys", ParamValue.StringParam(JSONArray().apply {
                changedKeys.forEach {
                    put(it)
                }
            }.toString())),
            EventParam("updated", ParamValue.BooleanParam(updated)),
            EventParam("cleared", ParamValue.BooleanParam(cleared))
        )
    }
}
