package com.eltenix.analytics.internal.domain

import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.Column

/**
 * A record kept in its own SQLite table: idKey is the row's _id, -1 until it is stored.
 */
internal abstract class DbModel {
    abstract var idKey: Long

    abstract fun getModelColumnsTypes(): List<Column>

    abstract fun toList(): List<EventParam>

    abstract fun updateData(eventParams: List<EventParam>)
}

/**
 * A record that belongs to one user and goes when that user's data is removed.
 */
internal interface IDeleteByUserId {
    var userId: Long
}
