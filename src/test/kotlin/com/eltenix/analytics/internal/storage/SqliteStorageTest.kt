/*
 * Checks that SqliteStorage writes records to a SQLite file and reads them back field for field,
 * and checks the selection clauses it builds. select is given a factory that makes an empty record
 * to fill, and optionally EventParam filters; single() also requires exactly one row. The tests
 * cover experiment records with nested conditions and parameter maps, and A/B projects. They also
 * cover people cards with typed properties and changed keys, and currency accrual records filtered
 * and removed by user. The last test checks the clause text and arguments EventParamSql makes for
 * each value type.
 */
package com.eltenix.analytics.internal.storage

import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.people.DTDGender
import com.eltenix.analytics.internal.backend.repository.BackendParameter
import com.eltenix.analytics.internal.backend.repository.UserProperties
import com.eltenix.analytics.internal.domain.events.abTests.AbTestsProject
import com.eltenix.analytics.internal.domain.events.abTests.Comparison
import com.eltenix.analytics.internal.domain.events.abTests.Condition
import com.eltenix.analytics.internal.domain.events.abTests.ConditionsType
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentRecord
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualRecord
import com.eltenix.analytics.internal.domain.events.people.PeopleCard
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterGender
import com.eltenix.analytics.internal.domain.events.people.PeopleParameterLong
import com.eltenix.analytics.internal.storage.sqlite.EventParamSql
import com.eltenix.analytics.internal.storage.sqlite.SelectionPattern
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.storage.sqlite.SqliteStorage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SqliteStorageTest {
    private val storage = SqliteStorage(RuntimeEnvironment.getApplication(), "test.db")

    @Test
    fun experimentRecordRoundTrip() {
        val condition = Condition("ce", mutableListOf("parameters", "score"), ConditionsType.Number, Comparison("gt", "5"))
        val record = ExperimentRecord(
            projectId = 3, experimentId = 7, creationDate = 10, updateDate = 11, completionDate = 12, isTesting = true,
            parameters = listOf(BackendParameter("color", mapOf("A" to "red", "B" to "blue"))),
            conditions = listOf(condition)
        )
        storage.save(record)
        // The factory gives select a fresh ExperimentRecord to fill for the row it reads.
        val read = storage.select({ ExperimentRecord() }).single()
        // Besides the flat toList() values and the id key, the nested condition list and the
        // group-to-value map of the single parameter must survive the round trip.
        assertEquals(record.toList(), read.toList())
        assertEquals(record.idKey, read.idKey)
        assertEquals(listOf(condition), read.conditions)
        assertEquals(mapOf("A" to "red", "B" to "blue"), read.parameters.single().values)
    }

    @Test
    fun projectAndPeopleCardRoundTrip() {
        storage.save(AbTestsProject(projectId = 1, version = 4, userProperties = UserProperties("US")))
        assertEquals(UserProperties("US"), storage.select({ AbTestsProject() }).single().userProperties)

        val card = PeopleCard(userId = 9, properties = mutableMapOf("age" to PeopleParameterLong(30), "gender" to PeopleParameterGender(DTDGender.Female)))
        // changedKeys is set after construction and is expected back in the same order.
        card.changedKeys = mutableListOf("age", "gender")
        storage.save(card)
        // Filtered by userId 9; the Long and gender properties must compare equal after reading.
        val read = storage.select({ PeopleCard() }, listOf(EventParam("userId", SqlValue.LongValue(9)))).single()
        assertEquals(card.properties, read.properties)
        assertEquals(listOf("age", "gender"), read.changedKeys)
    }

    @Test
    fun currencyAccrualRecordsAreSelectedAndDeletedByUser() {
        // The arguments are an id slot, userId, type, name, amount, source and timestamp, as the
        // assertions below read them; users 1 and 2 get one record each.
        storage.save(CurrencyAccrualRecord(-1, 1, DTDAccrualType.Bought, "gold", 5, "shop", 100))
        storage.save(CurrencyAccrualRecord(-1, 2, DTDAccrualType.Bought, "gold", 6, "quest", 101))
        // sample only supplies the record type to read and to remove; its values are empty.
        val sample = CurrencyAccrualRecord(-1, 0, DTDAccrualType.Bought, "", 0, "", 0)
        val read = storage.select({ sample.copyEmpty() }, listOf(EventParam("userId", SqlValue.LongValue(1)))).single()
        assertEquals(listOf("gold", "shop"), listOf(read.name, read.source))
        assertEquals(listOf(5L, 100L), listOf(read.amount, read.timestamp))
        // Removes user 1's rows for the record type of each sample given, leaving only user 2's
        // record.
        storage.removeUsers(listOf(1), listOf(sample))
        assertEquals(listOf(2L), storage.select({ sample.copyEmpty() }).map { it.userId })
    }

    @Test
    fun selectionClauseBranches() {
        val clause = StringBuilder()
        val args = mutableListOf<String?>()
        // Worked example: a Long gives "n = ?" with "5" and true gives "b = ?" with "1". A string
        // gives LIKE with "x" even under the Equal pattern. A null string still adds "s2 = ?" with
        // a null argument, and the LongOrNullValue entry adds nothing; the clauses are joined with
        // "and".
        listOf(
            EventParam("n", SqlValue.LongValue(5)),
            EventParam("b", SqlValue.BooleanValue(true)),
            EventParam("s1", SqlValue.StringValue("x")),
            EventParam("s2", SqlValue.StringOrNullValue(null)),
            EventParam("skipped", SqlValue.LongOrNullValue(1))
        ).forEach { EventParamSql.appendSelectionClause(it, clause, args, SelectionPattern.Equal) }
        assertEquals("n = ? and b = ? and s1 LIKE ? and s2 = ?", clause.toString())
        assertEquals(listOf("5", "1", "x", null), args)
    }

    /**
     * Keeps only the type and empties every other value, so select can fill new records of the
     * same kind.
     */
    private fun CurrencyAccrualRecord.copyEmpty() = CurrencyAccrualRecord(-1, 0, type, "", 0, "", 0)
}
