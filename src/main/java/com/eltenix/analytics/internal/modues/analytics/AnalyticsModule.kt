/*
 * Turns each backend call into an event stamped with the current session id and user level, and
 * hands it to the events service; while enabled is false the event is dropped. Currency accruals
 * take another path: they are saved to storage, and accrueCurrency later sums them into one event.
 * The nested state classes keep their flags in SharedPreferences, so the flags outlive the
 * process, while progressions live only in memory. Applying a server config through ConfigState
 * recomputes enabled, and Timers schedules the periodic tasks with that config's periods.
 */
package com.eltenix.analytics.internal.modues.analytics

import android.content.SharedPreferences
import com.eltenix.analytics.external.analytics.DTDAccrualType
import com.eltenix.analytics.external.analytics.DTDFinishProgressionEventParameters
import com.eltenix.analytics.external.analytics.DTDReferralProperty
import com.eltenix.analytics.external.analytics.DTDStartProgressionEventParameters
import com.eltenix.analytics.internal.backend.ConfigEntry
import com.eltenix.analytics.internal.core.ServicesFactory
import com.eltenix.analytics.internal.domain.User
import com.eltenix.analytics.internal.domain.events.AdImpressionEvent
import com.eltenix.analytics.internal.domain.events.CurrentBalanceEvent
import com.eltenix.analytics.internal.domain.events.Event
import com.eltenix.analytics.internal.domain.events.LevelUpEvent
import com.eltenix.analytics.internal.domain.events.PaymentEvent
import com.eltenix.analytics.internal.domain.events.ProgressionEvent
import com.eltenix.analytics.internal.domain.events.ReferralEvent
import com.eltenix.analytics.internal.domain.events.ResourceSource
import com.eltenix.analytics.internal.domain.events.SocialConnectEvent
import com.eltenix.analytics.internal.domain.events.SocialPostEvent
import com.eltenix.analytics.internal.domain.events.SubscriptionHistoryEvent
import com.eltenix.analytics.internal.domain.events.TrackingStatusEvent
import com.eltenix.analytics.internal.domain.events.TutorialEvent
import com.eltenix.analytics.internal.domain.events.VirtualCurrencyPaymentEvent
import com.eltenix.analytics.internal.domain.events.correncyPayment.PaymentType
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualEvent
import com.eltenix.analytics.internal.domain.events.currencyAccrual.CurrencyAccrualRecord
import com.eltenix.analytics.internal.domain.events.currencyAccrual.ResourceAccrualRecord
import com.eltenix.analytics.internal.domain.events.currencyAccrual.ResourceType
import com.eltenix.analytics.internal.domain.events.customEvent.CustomEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.internal.storage.EventParam
import com.eltenix.analytics.internal.storage.sqlite.SqlValue
import com.eltenix.analytics.internal.validator.AdImpressionData
import com.eltenix.analytics.internal.validator.CurrencyPaymentData
import com.eltenix.analytics.internal.validator.SocialNetworkPostData
import com.eltenix.analytics.internal.validator.Validator
import java.security.MessageDigest
import java.util.concurrent.ScheduledFuture

/**
 * The analytics backend: each call records one event for the current user and session, unless
 * tracking is off. It also holds the applied server config, the history and referrer marks and
 * the timers.
 */
internal class AnalyticsModule(
    val facade: AnalyticsFacade,
    val services: ServicesFactory,
    private val prefs: SharedPreferences
) : AnalyticsBackend {
    /**
     * Properties initialize top to bottom, so config must stay above enabled and the init block,
     * which both read it.
     */
    val config = ConfigState()
    val history = HistoryState()
    val refererState = RefererState()
    val timers = Timers()
    val users get() = services.userService
    /**
     * Gate for record and sendCurrencyAccrual. It starts from the user's stored choice combined
     * with the config entry held at construction, and applyConfig or setEnabled resets it.
     */
    private var enabled = config.trackingAvailable
    /**
     * Start parameters by progression name, held in memory until the finish; starting the same
     * name again replaces the earlier parameters.
     */
    private val progressions = mutableMapOf<String, DTDStartProgressionEventParameters>()

    init {
        // User counting follows only the user's stored choice, not the server config.
        services.projectService.isUserCounting = config.userTrackingAvailable
    }

    /**
     * Without an open session, events get 0 as their session id.
     */
    private val sessionId: Long
        get() = services.activityService.sessionId ?: 0

    private val level: Int
        get() = users.getUserLevel()

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /**
     * Records the event unless tracking is off.
     */
    fun record(event: Event) {
        if (enabled) services.eventsService.addEvent(event)
    }

    fun removeUsers(removed: List<User>) {
        val ids = removed.map { it.id }
        // Storage drops the rows of these user ids, given one sample currency accrual record and
        // one resource accrual record, before the user service forgets the users.
        services.storage.removeUsers(ids, listOf(accrualRecord(DTDAccrualType.Earned), ResourceAccrualRecord(-1, 0, ResourceType.Currency, "", 0)))
        users.remove(removed)
    }

    /**
     * Sums the current user's stored accruals into one event, bought and earned by source, and
     * deletes them.
     */
    fun accrueCurrency() {
        val userId = EventParam("userId", SqlValue.LongValue(users.current.id))
        // For each accrual type, reads the current user's records of that type and then deletes by
        // the same parameters, so a record is not summed again on a later run.
        val byType = DTDAccrualType.entries.associateWith { type ->
            val sample = accrualRecord(type)
            val typeParam = EventParam("type", SqlValue.LongValue(type.value))
            services.storage.select({ accrualRecord(type) }, listOf(userId, typeParam)).also {
                services.storage.delete(sample, listOf(userId, typeParam))
            }
        }
        // With nothing stored, no event goes out, so an idle timer sends nothing.
        if (byType.values.all { it.isEmpty() }) return
        // Groups by source, then by name, and sums the amounts. Example: Earned records quest/gold
        // 5, quest/gold 7 and shop/gem 1 give quest with gold 12 and shop with gem 1.
        fun sources(records: List<CurrencyAccrualRecord>) = records.groupBy { it.source }.mapValues { (_, bySource) ->
            ResourceSource(bySource.groupBy { it.name }.mapValues { (_, named) -> named.sumOf { it.amount } })
        }
        // getValue cannot miss here, because associateWith covered every DTDAccrualType entry.
        record(CurrencyAccrualEvent(level, sources(byType.getValue(DTDAccrualType.Bought)), sources(byType.getValue(DTDAccrualType.Earned)), sessionId))
    }

    /**
     * Empty record of the given type; accrueCurrency and removeUsers pass it to storage calls
     * beside the real query parameters.
     */
    private fun accrualRecord(type: DTDAccrualType) = CurrencyAccrualRecord(-1, 0, type, "", 0, "", 0)

    override fun startActivity() {
        // The flash action is queued on the incoming queue only when startSession reports true.
        if (services.activityService.startSession()) QueueManager.runIncoming(SendFlashEventAction(this))
        // Same steps as Timers.resetTimers: the reset task runs inline, then the currency timer
        // restarts.
        ResetTimersTask(this)()
        timers.resetCurrencyTimer()
    }

    override fun stopActivity() {
        services.activityService.stopSession()
        // Only the alive timer stops; the request and currency timers keep running.
        timers.stopAliveTimer()
        // Flushes the buffer at the end of the session.
        sendBufferedEvents()
    }

    /**
     * Sends through the events service, with the profile's changes first.
     */
    override fun sendBufferedEvents() {
        // The profile's pending event is recorded first, so it goes out in the same send.
        services.peopleService.takeLogEvent()?.let { record(it) }
        services.eventsService.sendBufferedEvents()
    }

    override fun trackVirtualCurrencyPayment(purchaseId: String, purchaseType: String, amount: Long, resources: Map<String, Long>) =
        record(VirtualCurrencyPaymentEvent(sessionId, level, purchaseId, purchaseType, amount, resources))

    override fun sendAdImpression(data: AdImpressionData) =
        record(AdImpressionEvent(sessionId, level, data.network, data.revenue, data.currency, data.unit))

    /**
     * Stored until the currency timer sums the accruals into one event.
     */
    override fun sendCurrencyAccrual(accrualName: String, accrualCount: Long, source: String, accrualType: DTDAccrualType) {
        // This path writes to storage instead of calling record, so it checks enabled itself.
        if (!enabled) return
        // The record gets id -1, the current time, and the current user's id, which ties it to
        // that user for accrueCurrency and removeUsers.
        val record = CurrencyAccrualRecord(-1, users.current.id, accrualType, accrualName, accrualCount, source, System.currentTimeMillis())
        services.storage.save(record)
    }

    /**
     * Currency payments go out with the code rp and subscriptions with sbs.
     */
    override fun sendCurrencyPayment(paymentInfo: CurrencyPaymentData, paymentType: PaymentType) = record(
        PaymentEvent(
            if (paymentType == PaymentType.CURRENCY) "rp" else "sbs",
            sessionId, level, paymentInfo.productId, paymentInfo.price, paymentInfo.orderId, paymentInfo.signature
        )
    )

    override fun sendCurrentBalance(balance: Map<String, Long>) = record(CurrentBalanceEvent(sessionId, level, balance))

    override fun sendCustomEvent(name: String, params: Map<String, Any>) = record(CustomEvent(level, sessionId, name, params, null))

    override fun startProgressionEvent(name: String, params: DTDStartProgressionEventParameters) {
        progressions[name] = params
    }

    /**
     * One event for the whole progression, with what its start gave.
     */
    override fun finishProgressionEvent(eventName: String, params: DTDFinishProgressionEventParameters) {
        // The entry is removed, so a second finish for the same name logs the error instead of
        // sending twice.
        val start = progressions.remove(eventName) ?: return Logger.error("The progression $eventName was not started")
        record(
            ProgressionEvent(
                sessionId, level, eventName, start.difficulty, start.source,
                params.successfulCompletion, params.duration, params.spent, params.earned
            )
        )
    }

    override fun levelUp(level: Int, resources: Map<String, Long>) {
        // Stores the new level before recording. Inside this method level is the parameter, not
        // the property, so the event carries the new value.
        users.setUserLevel(level)
        record(LevelUpEvent(sessionId, level, resources))
    }

    /**
     * A property missing from the map leaves its field null.
     */
    override fun referrer(properties: Map<DTDReferralProperty, String>) = record(
        ReferralEvent(
            sessionId,
            source = properties[DTDReferralProperty.Source],
            campaign = properties[DTDReferralProperty.Campaign],
            content = properties[DTDReferralProperty.Content],
            medium = properties[DTDReferralProperty.Medium],
            term = properties[DTDReferralProperty.Term]
        )
    )

    override fun replaceUserId(prevUserId: String, userId: String) = users.replaceUserId(prevUserId, userId)

    override fun setUserId(userId: String) = users.setUserId(userId)

    override fun setCurrentLevel(level: Int) = users.setUserLevel(level)

    /**
     * Recorded before tracking goes off, so the server learns of it; then the buffer is sent.
     * Turned on, tracking comes back only where the applied server config allows it too.
     */
    override fun setTrackingAvailability(available: Boolean) {
        // The choice is saved to preferences at once, and user counting follows it whatever the
        // server config says.
        config.userTrackingAvailable = available
        services.projectService.isUserCounting = available
        if (available) {
            // Runs before record, so the status event is checked against the enabled state the
            // task leaves.
            if (config.trackingAvailable) EnableAndSendTask(this)()
            record(TrackingStatusEvent(true))
        } else {
            record(TrackingStatusEvent(false))
            DisableAndSendHandler(this)()
        }
    }

    override fun socialNetworkConnect(network: String) = record(SocialConnectEvent(sessionId, level, network))

    override fun sendSocialNetworkPost(post: SocialNetworkPostData) = record(SocialPostEvent(sessionId, level, post.network, post.reason))

    override fun sendSubscriptionHistory(productIds: List<String>) {
        record(SubscriptionHistoryEvent(sessionId, level, productIds))
        // Clears the flag that resetHistoryMark sets, so later queries answer false until a new
        // mark arrives.
        history.restoreRequired = false
    }

    override fun sendTutorialStep(step: Int) = record(TutorialEvent(sessionId, level, step))

    override fun getCurrentLevel(callback: (Int) -> Unit) = callback(level)

    override fun getDeviceId(callback: (String) -> Unit) = callback(services.projectService.deviceId)

    /**
     * The SHA-256 of the user id, or of the device id for a user without one, as lower-case hex.
     */
    override fun getObfuscatedAccountId(callback: (String) -> Unit) {
        val account = users.current.userId ?: services.projectService.deviceId
        // Each byte becomes two hex digits, a negative byte too (-1 gives ff), so the 32-byte
        // digest gives 64 characters.
        callback(MessageDigest.getInstance("SHA-256").digest(account.toByteArray()).joinToString("") { "%02x".format(it) })
    }

    /**
     * Gives an empty string when the user has no user id.
     */
    override fun getUserId(callback: (String) -> Unit) = callback(users.current.userId ?: "")

    override fun getSdkVersion(callback: (String) -> Unit) = callback(SdkVersion.version)

    override fun getTrackingAvailability(callback: (Boolean) -> Unit) = callback(config.userTrackingAvailable)

    override fun isRestoreTransactionHistoryRequired(callback: (Boolean) -> Unit) = callback(history.restoreRequired)

    /**
     * The server config applied last, and the user's own choice on tracking, which is kept.
     */
    inner class ConfigState {
        // Holds defaults until the first applyConfig, which is the only thing that replaces it.
        var entry = ConfigEntry()
            private set

        // Stored preference; it stays true until the user turns tracking off.
        var userTrackingAvailable: Boolean
            get() = prefs.getBoolean(TRACKING, true)
            set(value) = prefs.edit().putBoolean(TRACKING, value).apply()

        // Both the user and the applied config must allow tracking.
        val trackingAvailable: Boolean
            get() = userTrackingAvailable && entry.trackingAvailable

        fun applyConfig(entry: ConfigEntry) {
            this.entry = entry
            // Validator gets the same entry through its shared config property.
            Validator.config = entry
            // Recomputes enabled, which overrides any earlier setEnabled call.
            enabled = trackingAvailable
        }

        fun checkIfNeedRemoveUsersData(entry: ConfigEntry): Boolean = entry.removeInactiveUsersData
    }

    /**
     * The server's history mark seen last; a new mark asks the app to restore its transaction
     * history until the history is sent.
     */
    inner class HistoryState {
        var restoreRequired: Boolean
            get() = prefs.getBoolean(RESTORE, false)
            set(value) = prefs.edit().putBoolean(RESTORE, value).apply()

        /**
         * A device with no stored mark compares against 0.
         */
        fun isHistoryNeedReset(entry: ConfigEntry): Boolean = entry.historyMark != prefs.getLong(HISTORY_MARK, 0)

        fun resetHistoryMark() {
            // Saves the mark of config.entry, not of an argument, so the new entry must be applied
            // first or the old mark is stored again.
            prefs.edit().putLong(HISTORY_MARK, config.entry.historyMark).apply()
            restoreRequired = true
        }
    }

    /**
     * Whether the install referrer was already sent, kept across launches in preferences.
     */
    inner class RefererState {
        val isRefererSent: Boolean
            get() = prefs.getBoolean(REFERER_SENT, false)

        fun setRefererSent(sent: Boolean) = prefs.edit().putBoolean(REFERER_SENT, sent).apply()
    }

    /**
     * The request, alive and currency timers, with the periods of the applied config.
     */
    inner class Timers {
        private var request: ScheduledFuture<*>? = null
        private var alive: ScheduledFuture<*>? = null
        private var currency: ScheduledFuture<*>? = null

        fun resetTimers() {
            ResetTimersTask(this@AnalyticsModule)()
            resetCurrencyTimer()
        }

        fun resetRequestTimer() {
            // cancel(false) lets a run already in progress finish, and the new timer replaces the
            // old one.
            request?.cancel(false)
            request = every(config.entry.requestTimerMillis, SendBufferedEventsTask(this@AnalyticsModule))
        }

        fun resetAliveTimer() {
            alive?.cancel(false)
            alive = every(config.entry.aliveTimerMillis, ScheduleEventsTask(this@AnalyticsModule))
        }

        fun resetCurrencyTimer() {
            currency?.cancel(false)
            currency = every(config.entry.currencyTimerMillis, CurrencyTimerTask(this@AnalyticsModule))
        }

        /**
         * The field keeps the cancelled future; a later resetAliveTimer cancels it again, which
         * does nothing.
         */
        fun stopAliveTimer() {
            alive?.cancel(false)
        }

        /**
         * Passes the period as both timing arguments of QueueManager.schedule.
         */
        private fun every(period: Long, task: () -> Unit) = QueueManager.schedule(period, period, task)
    }

    private companion object {
        /**
         * Preference keys; renaming one loses the values already saved under it.
         */
        const val TRACKING = "trackingAvailable"
        const val RESTORE = "restoreHistory"
        const val HISTORY_MARK = "historyMark"
        const val REFERER_SENT = "refererSent"
    }
}
