/*
 * Maps one stored resource accrual row, typed by a ResourceType, to and from the generic storage
 * layer. It works the same way as the currency accrual record but has no source or timestamp.
 * getColumns gives the schema, toList gives the values to write, and updateData merges named
 * values back into the fields.
 */
package com.eltenix.analytics.internal.domain.events.currencyAccrual

import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.IDeleteByUserId
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.Column
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.StringColumn

internal class ResourceAccrualRecord(
    override var idKey: Long,
    override var userId: Long,
    val type: ResourceType,
    var name: String,
    var amount: Long
) : DbModel(), IDeleteByUserId {
    companion object {
        /**
         * Declares five columns. "_id" is declared here but not written by toList, and type is
         * stored as its numeric value.
         */
        fun getColumns(): List<Column> {
            return listOf(
                Column("_id", LongColumn),
                Column("userId", LongColumn),
                Column("type", LongColumn),
                Column("name", StringColumn),
                Column("amount", LongColumn),
            )
        }
    }

    override fun getModelColumnsTypes(): List<Column> = getColumns()

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("userId", SqlValue.LongValue(userId)),
            EventParam("type", SqlValue.LongValue(type.value)),
            EventParam("name", SqlValue.StringValue(name)),
            EventParam("amount", SqlValue.LongValue(amount))
        )
    }

    /**
     * Uses the same merge as the currency record: a fresh snapshot from toList is patched with
     * incoming params whose name matches and whose value differs, then read back. Only name and
     * amount are assigned back, so an incoming userId or type leaves the object unchanged.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val params = toList().also { list ->
            eventParams.forEach { param ->
                list.firstOrNull { it.name == param.name && it.value != param.value }?.also { stored ->
                    stored.value = param.value
                }
            }
        }

        // The casts throw ClassCastException if the incoming value kind does not match, for
        // example a LongValue sent for "name".
        params.containsName("name")?.let { name = (it.value as SqlValue.StringValue).string }
        params.containsName("amount")?.let { amount = (it.value as SqlValue.LongValue).long }
    }

    /**
     * Equality covers idKey as well as the data fields, so two rows with the same data but
     * different ids are unequal.
     */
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

    /**
     * Leaves idKey out of the text.
     */
    override fun toString(): String = StringBuilder()
        .append("\t\t \n\tuserId:$userId")
        .append("\n\ttype:$type")
        .append("\n\tname:$name")
        .append("\n\tamount:$amount")
        .toString()
}
