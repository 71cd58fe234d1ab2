package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.IDeleteByUserId
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.ParamValue
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.ColumnDefinition
import com.eltenix.analytics.internal.storage.sqlite.IntegerType
import com.eltenix.analytics.internal.storage.sqlite.TextType

internal class ResourceAccrualRecord(
    override var idKey: Long,
    override var userId: Long,
    val type: ResourceType,
    var name: String,
    var amount: Long
) : DbModel(), IDeleteByUserId {
    companion object {
        fun getColumns(): List<ColumnDefinition> {
            val Integer = IntegerType
            val Text = TextType
            return listOf(
                ColumnDefinition("_id", Integer),
                ColumnDefinition("userId", Integer),
                ColumnDefinition("type", Integer),
                ColumnDefinition("name", Text),
                ColumnDefinition("amount", Integer),
            )
        }
    }

    override fun getModelColumnsTypes(): List<ColumnDefinition> = getColumns()

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", ParamValue.LongValue(userId)),
            EventParam("type", ParamValue.LongValue(type.value)),
            EventParam("name", ParamValue.StringValue(name)),
            EventParam("amount", ParamValue.LongValue(amount))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        val countCurrentParams = toList().also { list ->
            eventParams.forEach { p1 ->
                list.firstOrNull { it.name == p1.name && it.value != p1.value }?.also { p2 ->
                    p2.value = p1.value
                }
            }
        }

        countCurrentParams.containsName("name")?.let { name = (it.value as ParamValue.StringValue).value }
        countCurrentParams.containsName("amount")?.let { amount = (it.value as ParamValue.LongValue).value }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ResourceAccrualRecord) return false

        if (idKey != other.idKey) return false
        if (userId != other.userId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (amount != other.amount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + amount.hashCode()
        return result
    }

    override fun toString(): String = StringBuilder()
        .append("\t\t \n\tuserId:$userId")
        .append("\n\ttype:$type")
        .append("\n\tname:$name")
        .append("\n\tamount:$amount")
        .toString()
}
