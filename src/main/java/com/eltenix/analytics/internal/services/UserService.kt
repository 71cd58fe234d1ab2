package com.eltenix.analytics.internal.services

import android.content.SharedPreferences
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.modues.analytics.SessionIdComparator
import org.json.JSONArray
import org.json.JSONObject

/**
 * The users of this device, kept in preferences; the current one is the one events are tracked
 * for. A change of user is told to onUserChanged with the previous user, a change of level to
 * onLevelChanged.
 */
internal class UserService(private val prefs: SharedPreferences) {
    private val users: MutableList<User> = load()
    var current: User = users.firstOrNull { it.id == prefs.getLong(CURRENT, 1) } ?: users.first()
        private set
    var onUserChanged: ((User) -> Unit)? = null
    var onLevelChanged: (() -> Unit)? = null

    /**
     * The users other than the current one, the earliest session first.
     */
    val inactiveUsers: List<User>
        get() = users.filter { it.id != current.id }.sortedWith(SessionIdComparator())

    fun getUserLevel(): Int = current.level

    fun setUserLevel(level: Int) {
        current.level = level
        save()
        onLevelChanged?.invoke()
    }

    fun setSessionId(sessionId: Long) {
        current.sessionId = sessionId
        save()
    }

    /**
     * Makes the user with this id the current one, a new user when none has it.
     */
    fun setUserId(userId: String) {
        if (current.userId == userId) return
        switchTo(users.firstOrNull { it.userId == userId } ?: User(users.maxOf { it.id } + 1, userId).also { users.add(it) })
    }

    /**
     * Gives the current user, when it has prevUserId, the new id; otherwise sets the new id.
     */
    fun replaceUserId(prevUserId: String, userId: String) {
        if (current.userId != prevUserId) return setUserId(userId)
        current.previousUserId = prevUserId
        current.userId = userId
        save()
    }

    fun remove(removed: List<User>) {
        users.removeAll { user -> user.id != current.id && removed.any { it.id == user.id } }
        save()
    }

    /**
     * The session goes on for the new user.
     */
    private fun switchTo(user: User) {
        val previous = current
        user.sessionId = previous.sessionId
        current = user
        save()
        onUserChanged?.invoke(previous)
    }

    private fun save() {
        val array = JSONArray()
        users.forEach { user ->
            array.put(
                JSONObject().put("id", user.id).putOpt("userId", user.userId).putOpt("sessionId", user.sessionId)
                    .put("level", user.level).putOpt("previousUserId", user.previousUserId)
            )
        }
        prefs.edit().putString(USERS, array.toString()).putLong(CURRENT, current.id).apply()
    }

    private fun load(): MutableList<User> {
        val array = JSONArray(prefs.getString(USERS, null) ?: return mutableListOf(User(1)))
        return MutableList(array.length()) { i ->
            val user = array.getJSONObject(i)
            User(
                user.getLong("id"),
                user.optString("userId").ifEmpty { null },
                if (user.has("sessionId")) user.getLong("sessionId") else null,
                user.getInt("level"),
                user.optString("previousUserId").ifEmpty { null }
            )
        }
    }

    private companion object {
        const val USERS = "users"
        const val CURRENT = "currentUser"
    }
}
