package com.eltenix.analytics.internal.storage.sqlite

/**
 * One column of a record's table: its name and how its values are stored and read back.
 */
internal class Column(val name: String, val type: ColumnType)

internal sealed class ColumnType(val sqlType: String)

internal object IntColumn : ColumnType("INTEGER")

internal object LongColumn : ColumnType("INTEGER")

internal object BooleanColumn : ColumnType("INTEGER")

internal object StringColumn : ColumnType("TEXT")

internal object LongOrNullColumn : ColumnType("INTEGER")

internal object JsonColumnType : ColumnType("TEXT")

/**
 * The comparison a selection clause puts after a column name; each holds exactly one "?".
 */
internal enum class SelectionPattern(val pattern: String) {
    Equal(" = ?")
}
