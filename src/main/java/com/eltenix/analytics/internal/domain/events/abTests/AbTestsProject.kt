/*
 * Holds a project's A/B test settings as a database model. toList flattens projectId, version and
 * userProperties into named SQL params, writing userProperties as a JSON string that carries only
 * country. updateData overlays incoming params on that list and reads the fields back from it.
 * TableSchema lists the columns and adds _id, which toList never emits.
 */
package com.eltenix.analytics.internal.domain.events.abTests

import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.containsName
import com.eltenix.analytics.internal.storage.sqlite.Column
import com.eltenix.analytics.internal.storage.sqlite.LongColumn
import com.eltenix.analytics.internal.storage.sqlite.JsonColumnType
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import org.json.JSONObject

internal class AbTestsProject(
    override var idKey: Long = -1L,
    var projectId: Long = -1L,
    var version: Long = 0L,
    var userProperties: UserProperties? = null
) : DbModel() {

    override fun getModelColumnsTypes(): List<Column> {
        return TableSchema.getColumns()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AbTestsProject) return false

        // Compares the same four fields that hashCode mixes, so equal objects always hash alike.
        if (idKey != other.idKey) return false
        if (projectId != other.projectId) return false
        if (version != other.version) return false
        if (userProperties != other.userProperties) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + (userProperties?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AbTestsProject(idKey=$idKey, projectId=$projectId, version=$version, userProperties=$userProperties)"
    }

    override fun toList(): List<EventParam> {
        // User properties are stored as a JSON string
        val userPropertiesString = userProperties?.let {
            val json = JSONObject()
            // A null country leaves the object empty, so userProperties without a country is
            // stored as {}, while a null userProperties stores SQL null.
            it.country?.let { country -> json.accumulate("country", country) }
            json.toString()
        }
        return listOf(
            EventParam("projectId", SqlValue.LongValue(projectId)),
            EventParam("version", SqlValue.LongValue(version)),
            EventParam("userProperties", SqlValue.StringOrNullValue(userPropertiesString))
        )
    }

    override fun updateData(eventParams: List<EventParam>) {
        val params = toList()
        for (eventParam in eventParams) {
            // Only the first param with the same name and a different value is replaced, and
            // incoming names that toList does not produce are ignored.
            params.firstOrNull { it.name == eventParam.name && it.value != eventParam.value }?.value = eventParam.value
        }
        // The casts assume incoming values keep the SqlValue types that toList uses, and any other
        // type here throws ClassCastException.
        params.containsName("projectId")?.also { projectIdValue ->
            projectId = (projectIdValue.value as SqlValue.LongValue).long
        }
        params.containsName("version")?.also { versionValue ->
            version = (versionValue.value as SqlValue.LongValue).long
        }
        params.containsName("userProperties")?.also { userPropertiesValues ->
            val json = (userPropertiesValues.value as SqlValue.StringOrNullValue).string
            // A null JSON string keeps the current userProperties instead of clearing it. A
            // missing or empty country becomes null, so {} yields UserProperties(null).
            json?.let { userProperties = UserProperties(JSONObject(it).optString("country").ifEmpty { null }) }
        }
    }

    companion object TableSchema {
        fun getColumns(): List<Column> {
            return listOf(
                Column("_id", LongColumn),
                Column("projectId", LongColumn),
                Column("version", LongColumn),
                Column("userProperties", JsonColumnType)
            )
        }

    }


}
