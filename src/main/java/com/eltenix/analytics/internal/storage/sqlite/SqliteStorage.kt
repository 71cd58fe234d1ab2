/*
 * Stores each DbModel kind in its own table, named by the model's simple class name and created on
 * first use from getModelColumnsTypes. save, select and delete all reach the database through
 * table(), which issues the CREATE TABLE once per name per instance. Selections become a where
 * string plus bound arguments, so values never enter the SQL text. save, select and delete lock on
 * the instance, and removeUsers takes that lock through delete, one call at a time.
 */
package com.eltenix.analytics.internal.storage.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.eltenix.analytics.internal.domain.DbModel
import com.eltenix.analytics.internal.domain.IDeleteByUserId
import com.eltenix.analytics.internal.storage.EventParam

/**
 * Keeps each DbModel kind in a table of its own, named after its class and made from its columns
 * on first use; "_id" is the row key. Selections are joined with EventParamSql, their values bound
 * as arguments.
 */
internal class SqliteStorage(context: Context, name: String = DATABASE_NAME) :
    SQLiteOpenHelper(context, name, null, 1) {

    /**
     * Names this instance has already issued CREATE TABLE for; add answers true only the first
     * time, so the statement runs once per kind.
     */
    private val tables = mutableSetOf<String>()

    /**
     * Left empty because tables are made on demand in table(), not when the database file is
     * created.
     */
    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * Inserts a new model (idKey -1) and sets its idKey, or updates the row with its idKey.
     */
    @Synchronized
    fun save(model: DbModel) {
        val values = ContentValues()
        model.toList().forEach { param -> values.put(param.name, param.value) }
        val db = table(model)
        if (model.idKey < 0) {
            // insertOrThrow raises on a failed insert rather than answering -1, so idKey is only
            // ever set to a real row key.
            model.idKey = db.insertOrThrow(tableName(model), null, values)
        } else {
            // An idKey with no matching row updates zero rows; nothing is inserted in that case.
            db.update(tableName(model), values, "_id = ?", arrayOf(model.idKey.toString()))
        }
    }

    /**
     * The rows that match every selection param, each read into a model from create.
     */
    @Synchronized
    fun <T : DbModel> select(
        create: () -> T,
        selection: List<EventParam> = emptyList(),
        pattern: SelectionPattern = SelectionPattern.Equal
    ): List<T> {
        // This model is used only for its table name and columns; each row gets a fresh one from
        // create.
        val sample = create()
        val (where, args) = where(selection, pattern)
        val result = mutableListOf<T>()
        // Rows come back in _id order, which with AUTOINCREMENT is insertion order; use closes the
        // cursor even if reading a row throws.
        table(sample).query(tableName(sample), null, where, args, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) {
                val columns = sample.getModelColumnsTypes()
                val params = EventParamSql.readParams(cursor, columns)
                result.add(create().apply {
                    updateData(params)
                    // Set after updateData, so the row's _id is what ends up in idKey, whatever
                    // updateData did.
                    idKey = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                })
            }
        }
        return result
    }

    @Synchronized
    fun delete(model: DbModel, selection: List<EventParam> = emptyList(), pattern: SelectionPattern = SelectionPattern.Equal): Int {
        val (where, args) = where(selection, pattern)
        // With an empty selection, where and args are null, so every row of the table is removed;
        // the answer is the count of rows deleted.
        return table(model).delete(tableName(model), where, args)
    }

    /**
     * Deletes the removed users' rows of every model kind that belongs to a user.
     */
    fun removeUsers(userIds: List<Long>, models: List<DbModel>) {
        // Only models implementing IDeleteByUserId take part, each paired with each id: 2 ids and
        // 3 such models make 6 delete calls.
        models.filterIsInstance<IDeleteByUserId>().forEach { model ->
            userIds.forEach { id -> delete(model as DbModel, listOf(EventParam("userId", SqlValue.LongValue(id)))) }
        }
    }

    private fun where(selection: List<EventParam>, pattern: SelectionPattern): Pair<String?, Array<String?>?> {
        if (selection.isEmpty()) return null to null
        val builder = StringBuilder()
        val args = mutableListOf<String?>()
        // appendSelectionClause adds each param's clause and its argument together, so args keep
        // the same order as the ? marks.
        selection.forEach { EventParamSql.appendSelectionClause(it, builder, args, pattern) }
        return builder.toString() to args.toTypedArray()
    }

    private fun tableName(model: DbModel) = model.javaClass.simpleName

    private fun table(model: DbModel): SQLiteDatabase {
        val db = writableDatabase
        val name = tableName(model)
        if (tables.add(name)) {
            // For columns _id, title (StringColumn) and count (IntColumn) this gives: _id INTEGER
            // PRIMARY KEY AUTOINCREMENT, title TEXT, count INTEGER.
            val columns = model.getModelColumnsTypes().joinToString(", ") { column ->
                if (column.name == "_id") "_id INTEGER PRIMARY KEY AUTOINCREMENT" else "${column.name} ${column.type.sqlType}"
            }
            // IF NOT EXISTS keeps a table from an earlier run as it is, so a column added to a
            // model later is not added here.
            db.execSQL("CREATE TABLE IF NOT EXISTS $name ($columns)")
        }
        return db
    }

    private fun ContentValues.put(name: String, value: SqlValue) {
        // The put calls inside resolve to ContentValues' own overloads, since members win over
        // this extension; booleans are stored as 1 or 0, and the nullable kinds pass their null
        // through.
        when (value) {
            is SqlValue.StringValue -> put(name, value.string)
            is SqlValue.StringOrNullValue -> put(name, value.string)
            is SqlValue.LongValue -> put(name, value.long)
            is SqlValue.LongOrNullValue -> put(name, value.long)
            is SqlValue.IntValue -> put(name, value.int)
            is SqlValue.IntOrNullValue -> put(name, value.int)
            is SqlValue.BooleanValue -> put(name, if (value.boolean) 1 else 0)
            is SqlValue.DoubleValue -> put(name, value.double)
            is SqlValue.DoubleOrNullValue -> put(name, value.double)
        }
    }

    companion object {
        const val DATABASE_NAME = "eltenix.db"
    }
}
