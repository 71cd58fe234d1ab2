/*
 * Builds SQL selection text with parameter strings from EventParam name/value pairs, and reads
 * cursor rows back into EventParam lists. Callers pass one StringBuilder and one parameter list
 * through successive append calls. Each call adds " and " once the builder is non-empty, so
 * conditions are ANDed in call order. The parameters go into the list in that same order.
 * readParams goes the other way: for each Column, the column's type picks the cursor getter and
 * the SqlValue variant it is wrapped in.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.database.Cursor
import com.eltenix.analytics.internal.storage.EventParam

internal class EventParamSql {

    companion object EventParamMapper {

        /**
         * Appends item.name followed by operator.pattern. It adds a parameter only for Int, Long
         * and Double values, each as toString text; for example, LongValue(42) adds "42" and
         * DoubleValue(1.5) adds "1.5". appendSelectionClause calls it only for these three
         * variants.
         */
        fun appendEqualsClause(
            item: EventParam,
            queryString: StringBuilder,
            queryParams: MutableList<String?>,
            operator: SelectionPattern
        ) {
            // The separator goes in only after the first condition, so the first call writes "a…"
            // and the second turns it into "a… and b…".
            if (queryString.isNotEmpty()) {
                queryString.append(" and ")
            }
            queryString.append(item.name + operator.pattern)

            item.value.apply {
                if (this is SqlValue.IntValue) {
                    queryParams.add(int.toString())
                } else if (this is SqlValue.LongValue) {
                    queryParams.add(long.toString())
                } else if (this is SqlValue.DoubleValue) {
                    queryParams.add(double.toString())
                }
            }
        }

        /**
         * Dispatches on the value's variant. Boolean and string variants are written inline here,
         * not through appendEqualsClause. Values of other variants add neither text nor a
         * parameter.
         */
        fun appendSelectionClause(
            item: EventParam,
            selectionBuilder: StringBuilder,
            queryParams: MutableList<String?>,
            operator: SelectionPattern
        ) {
            item.value.apply {
                if (this is SqlValue.IntValue) {
                    appendEqualsClause(item, selectionBuilder, queryParams, operator)
                } else if (this is SqlValue.LongValue) {
                    appendEqualsClause(item, selectionBuilder, queryParams, operator)
                } else if (this is SqlValue.DoubleValue) {
                    appendEqualsClause(item, selectionBuilder, queryParams, operator)
                } else if (this is SqlValue.BooleanValue) {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    selectionBuilder.append(item.name + operator.pattern)
                    // Booleans are bound as "1" or "0", which matches readParams, where only a
                    // stored 1 reads as true.
                    queryParams.add(if (boolean) "1" else "0")
                } else if (this is SqlValue.StringOrNullValue) {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // Only the first string condition of a selection uses LIKE
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(item.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(item.name + operator.pattern)
                    }
                    // A null string from StringOrNullValue is added as a null parameter, which
                    // MutableList<String?> allows.
                    queryParams.add(string)
                } else if (this is SqlValue.StringValue) {
                    if (selectionBuilder.isNotEmpty()) {
                        selectionBuilder.append(" and ")
                    }
                    // The same rule as the nullable branch applies, and the check searches the
                    // whole builder text. For example, name="a" followed by title="b" gives "name
                    // LIKE ? and title" followed by operator.pattern.
                    if (!selectionBuilder.contains("LIKE")) {
                        selectionBuilder.append(item.name + " LIKE ?")
                    } else {
                        selectionBuilder.append(item.name + operator.pattern)
                    }
                    queryParams.add(string)
                }
            }
        }

        /**
         * Returns one EventParam per entry of params, in the same order, each named after its
         * column. The cursor must already be positioned on a row.
         */
        fun readParams(cursor: Cursor, params: List<Column>): List<EventParam> {
            val res = mutableListOf<EventParam>()
            for (column in params) {
                val param = when (column.type) {
                    is IntColumn -> {
                        val colIndex = cursor.getColumnIndex(column.name)
                        EventParam(column.name, SqlValue.IntValue(cursor.getInt(colIndex)))
                    }

                    is LongColumn -> {
                        val colIndex = cursor.getColumnIndex(column.name)
                        EventParam(column.name, SqlValue.LongValue(cursor.getLong(colIndex)))
                    }

                    is BooleanColumn -> {
                        val colIndex = cursor.getColumnIndex(column.name)
                        // Any stored integer other than 1 reads as false; for example, 0 and 2
                        // both give BooleanValue(false).
                        EventParam(
                            column.name,
                            SqlValue.BooleanValue(cursor.getInt(colIndex) == 1)
                        )
                    }

                    is StringColumn -> {
                        val colIndex = cursor.getColumnIndex(column.name)
                        EventParam(column.name, SqlValue.StringValue(cursor.getString(colIndex)))
                    }

                    is LongOrNullColumn -> {
                        val colIndex = cursor.getColumnIndex(column.name)
                        // isNull is checked first because getLong has no way to return SQL NULL,
                        // so a NULL cell becomes LongOrNullValue(null).
                        val value = if (cursor.isNull(colIndex)) {
                            null
                        } else {
                            cursor.getLong(colIndex)
                        }
                        EventParam(column.name, SqlValue.LongOrNullValue(value))
                    }

                    is JsonColumnType -> {
                        // JSON columns are read as raw text, and NULL is kept as null inside
                        // StringOrNullValue.
                        val colIndex = cursor.getColumnIndex(column.name)
                        val value = if (cursor.isNull(colIndex)) {
                            null
                        } else {
                            cursor.getString(colIndex)
                        }
                        EventParam(column.name, SqlValue.StringOrNullValue(value))
                    }
                }
                res.add(param)
            }
            return res
        }

    }
}
