/*
 * Drives the A/B remote-config flow around the event stream. `startConfigTimer` requests the
 * configuration and arms a config timeout, while `subscribeToEvents` routes tracked events into
 * `onEvent`. When an event matches a suitable experiment, reporting is frozen, the event hook is
 * detached, the activation timeout is armed and offers are requested from the backend. The flow
 * ends either by applying an experiment's remote config or by `cancelExperiments` or
 * `resetExperimentState`, which clear config and marker, reinstall an `EventHandler` and resume
 * reporting. Report sending, the `eventProvider` hook and the two `taskService` timers are shared
 * state that every path must leave consistent.
 */
package com.eltenix.analytics.internal.modues.abtest

import com.eltenix.analytics.external.abtest.DTDRemoteConfigChangeResult
import com.eltenix.analytics.external.abtest.DTDRemoteConfigListener
import com.eltenix.analytics.external.abtest.DTDRemoteConfigReceiveResult
import com.eltenix.analytics.internal.backend.repository.UserData
import com.eltenix.analytics.internal.core.IServicesFactory
import com.eltenix.analytics.internal.domain.EventObject
import com.eltenix.analytics.internal.domain.events.abTests.AudienceLocalData
import com.eltenix.analytics.internal.domain.events.abTests.ExperimentMarker
import com.eltenix.analytics.internal.domain.events.people.PeopleLogEvent
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.managers.IEventController

internal class ABTestLogic(
    servicesFactory: IServicesFactory,
    val eventController: IEventController
) :
    ABTestController {

    /**
     * Слушатель установки изменённых тестовых параметров
     */
    var listener: DTDRemoteConfigListener? = null

    /**
     * Тестовые параметры не получены за отведённое время.
     */
    var configExpired: Boolean = false
    /**
     * Each service is fetched from the factory once, at construction, and kept for the object's
     * lifetime.
     */
    val abTestConfigService = servicesFactory.abTestConfigService
    val abTestRemoteConfigService = servicesFactory.abTestRemoteConfigService
    val involvedExperimentsService = servicesFactory.involvedExperimentsService
    val suitableExperimentsService = servicesFactory.suitableExperimentsService
    val userConfigService = servicesFactory.userConfigService
    val taskService = servicesFactory.taskService
    val reportService = servicesFactory.reportService
    val userService = servicesFactory.userService
    val projectService = servicesFactory.projectService
    val peopleService = servicesFactory.peopleService

    /**
     * Состояние активного режима A\B модуля
     */
    var active = true

    /**
     * Принудительно включить эксперимент в котором находимся сейчас.
     */
    override fun activateInvolvedExperiment() {
        // Requires a marker already cached by an accepted offer; without one there is nothing to
        // activate.
        val experiment = involvedExperimentsService.cacheExperimentMarker
        if (experiment == null) {

            Logger.warning("[A/B-Test Module] Current user is not involved into the experiment")
            return
        }

        if (involvedExperimentsService.isActiveExperimentStarted) {
            Logger.warning("[A/B-Test Module] Involved experiment is already active")
            return
        } else {
            //тот таймер что не будет валиден - остановим
            taskService.activationTask.stopTask()
            // The activation timeout is stopped first so that it cannot later fire
            // `resetExperimentState` and undo the experiment being started here.
            involvedExperimentsService.startActiveExperiment()

            involvedExperimentsService.activateExperimentMarker()

            // Устанавливаем экспериментальную метку для событий
            val launchExperimentMarker = involvedExperimentsService.tryLoadExperimentMarker()
            // The reloaded marker is attached to outgoing events; passing null, as
            // `cancelExperiments` does, clears it.
            eventController.setExperimentMarker(launchExperimentMarker)

            // With the hook removed, `onEvent` no longer searches for other experiments while this
            // one runs.
            eventController.eventProvider = null
            // маркер эксперимента установлен, запускаем отправку отчетов
            resumeReportSending()
        }
    }

    /**
     * Возвращает полученный remote-config
     */
    override fun getConfig(): Map<String, Any> {
        // Returns the map held by `userConfigService`; this class fills it through
        // `toRemoteConfigParameters` and clears remote parameters on cancel, reset and stop.
        return userConfigService.userConfig
    }

    /**
     * Сбросить тестовые параметры.
     * Также если активирован эксперимент - он будет сброшен.
     * Если мы не находимся в эксперименте, данный метод отменит ожидание суитбл-эксперимента.
     */
    override fun resetConfiguration() {
        // An involved experiment takes priority, and only its id is cancelled even if suitable
        // experiments are also pending.
        val experimentMarker = involvedExperimentsService.tryLoadExperimentMarker()
        val suitableExperiments = suitableExperimentsService.getSuitableExperiments()
        if (experimentMarker != null) {
            cancelExperiments(listOf(experimentMarker.idKey))
            Logger.warning("[A/B-Test Module] Involved experiment [${experimentMarker.idKey}] canceled!")
        } else if (suitableExperiments.isNotEmpty()) {
            cancelExperiments(suitableExperiments)
            Logger.warning("[A/B-Test Module] Offer request aborted, suitable experiments [$suitableExperiments] canceled!")
        } else {
            Logger.warning("[A/B-Test Module] Unable to reset configuration, no suitable experiment found")
        }
    }

    /**
     * Запустить таймер для получения теста А\Б.
     */
    fun startConfigTimer() {

        // Expired experiments are dropped and the audience state is refreshed, with no user data,
        // before the config is requested.
        abTestRemoteConfigService.deleteExpiredExperiments()
        updateAudienceState(null)

        abTestConfigService.receiveABConfig()

        // The timeout is armed only when none is running and `holdUpTime` is positive; with
        // `holdUpTime` 0 this path never sets `configExpired`.
        if (!taskService.configTask.isTimeoutValid && taskService.configTask.holdUpTime > 0) {
            taskService.configTask.launchTask {
                // Nothing in this class resets `configExpired` to false, so from now on `onEvent`
                // and `updateAudienceState` return immediately.
                configExpired = true // "Тест отключён"
                listener?.onReceived(DTDRemoteConfigReceiveResult.Failure)
                Logger.debug("[A/B-Test Module] ABTestLogic is stopped, because a config timer is expired")
            }
        }
    }

    /**
     * Возобновить отправку и буферизацию отчётов
     */
    fun resumeReportSending() {
        //оповещаем о том что можно отправлять события
        eventController.clearFreezedEvent()
        // The frozen event is cleared before sending is re-enabled, and the buffer is flushed
        // last.
        eventController.startReportSending()
        reportService.sendBufferedEvents()
    }

    fun subscribeToEvents() {
        // One search runs with a null event before the hook is attached; this skips `freezeEvent`
        // but can still start the offer flow on a match.
        onEvent(null)
        // From here on, every event the controller delivers goes to `onEvent` until the hook is
        // cleared or replaced.
        eventController.eventProvider = { eventObject -> onEvent(eventObject) }
    }

    override fun startActivity() {
        active = true
        // Once a marked experiment is found the hook is left as is, since `onEvent` would ignore
        // events anyway.
        if (involvedExperimentsService.isMarkedExperimentFound)
            return

        // An existing provider, such as the `EventHandler` set by a cancel or reset, is kept
        // rather than replaced.
        if (this.eventController.eventProvider == null)
            eventController.eventProvider = { eventObject -> onEvent(eventObject) }
    }

    override fun stopActivity() {
        active = false
        // Cleanup runs only while the activation timeout armed by `onEvent` or `acceptExperiment`
        // is running; the hook is cleared in every case.
        if (taskService.activationTask.isTimeoutValid) {
            taskService.activationTask.stopTask()
            resumeReportSending()
            userConfigService.clearRemoteConfigParameters()
            suitableExperimentsService.markAsProcessed(suitableExperimentsService.getSuitableExperiments())
            // The failure callback is sent only when no marker is cached; the marker is cleared
            // afterwards either way.
            if (involvedExperimentsService.cacheExperimentMarker == null) {
                listener?.onChanged(
                    DTDRemoteConfigChangeResult.Failure,
                    Exception("[A/B-Test Module] Offer refused, because application enter background")
                )
            }
            involvedExperimentsService.clearExperimentMarker()
        }
        eventController.eventProvider = null
    }

    /**
     * Принять активный эксперимент
     *
     * @param marker маркер активного эксперимента
     */
    fun acceptExperiment(marker: ExperimentMarker) {
        // приостанавливаем отправку отчетов
        eventController.stopReportSending()
        // Stopping the config timeout keeps it from setting `configExpired` while this experiment
        // awaits activation.
        taskService.configTask.stopTask()

        // If activation does not happen in time, the cached experiment is marked processed (or an
        // error is logged when none is cached) and the state is reset.
        taskService.activationTask.launchTask {
            val cache = involvedExperimentsService.tryLoadExperimentMarker()
            if (cache != null) {
                Logger.error("[A/B-Test Module] Involved experiment [${cache.idKey}] was cancelled.\n\tReason: time is over")
                suitableExperimentsService.markAsProcessed(listOf(cache.idKey))
            } else {
                Logger.error("[A/B-Test Module] Init activation task error: involved experiment is loose")
            }
            resetExperimentState(this@ABTestLogic)
        }

        // The listener receives `onReceived`, then `onPrepareToChange`, then `onChanged` from
        // `applyRemoteConfig`, in that order.
        listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
        listener?.onPrepareToChange()

        applyRemoteConfig(marker)
    }

    fun applyRemoteConfig(marker: ExperimentMarker) {
        // On a false result the experiment is cancelled before the listener is told of the
        // failure.
        if (userConfigService.toRemoteConfigParameters(marker)) {
            listener?.onChanged(DTDRemoteConfigChangeResult.Success)
        } else {
            val e = Exception("[A/B-Test Module] Involved experiment [${marker.idKey}] was cancelled.\n\tReason: remote configuration intersection error")
            cancelExperiments(listOf(marker.idKey))
            listener?.onChanged(DTDRemoteConfigChangeResult.Failure, e)
        }
    }

    /**
     * Cancel experiments with the specified keys
     */
    fun cancelExperiments(experimentsIds: List<Long>) {
        // Stopping the activation timeout first keeps it from running `resetExperimentState` over
        // this cleanup; unlike that reset, this also marks the ids processed and clears the event
        // marker.
        taskService.activationTask.stopTask()
        suitableExperimentsService.markAsProcessed(experimentsIds)
        eventController.setExperimentMarker(null)
        userConfigService.clearRemoteConfigParameters()
        involvedExperimentsService.clearExperimentMarker()
        eventController.eventProvider = EventHandler(this)
        resumeReportSending()
    }

    /**
     * Обработка событий
     */
    fun onEvent(eventObject: EventObject?) {
        // Once the config timeout has fired, or a marked experiment is found, events no longer
        // drive the search.
        if (configExpired) {
            return
        }
        if (involvedExperimentsService.isMarkedExperimentFound) {
            return
        }
        val suitableExperiments = suitableExperimentsService.searchSuitableExperiments(eventObject)
        // A match starts the offer flow only while reporting is enabled; during a pending offer
        // sending is stopped, so further matches are ignored.
        if (eventController.isReportSendingEnable &&
            suitableExperiments.isNotEmpty()
        ) {
            Logger.info("[A/B-Test Module] Suitable experiment is found!")

            // A null event, as sent by `subscribeToEvents`, has nothing to freeze;
            // `resumeReportSending` later clears the frozen event.
            eventObject?.let {
                // отправленное событие фиксируем
                eventController.freezeEvent(it)
            }

            // отправляем накопленные отчёты
            reportService.sendBufferedEvents()

            // отправка событий блокируется
            eventController.stopReportSending()
            // срабатывание других событий блокируется
            eventController.eventProvider = null
            // Recorded experiments are what `SuitableExperimentsCheck`, `resetConfiguration` and
            // `stopActivity` read back through `getSuitableExperiments`.
            suitableExperimentsService.addSuitableExperiments(suitableExperiments)
            // останавливаем таймер конфигурации и уведомляем слушатель о получении конфигурации
            if (taskService.configTask.isTimeoutValid) {
                // `onReceived` success fires only if the config timeout was still running.
                taskService.configTask.stopTask()
                listener?.onReceived(DTDRemoteConfigReceiveResult.Success)
            }

            listener?.onPrepareToChange()

            // This is the same timeout handling as in `acceptExperiment`, but no error is logged
            // when no marker is cached.
            taskService.activationTask.launchTask {

                val experiment = involvedExperimentsService.tryLoadExperimentMarker()
                if (experiment != null) {
                    suitableExperimentsService.markAsProcessed(listOf(experiment.idKey))
                    Logger.warning("[A/B-Test Module] Involved experiment [${experiment.idKey}] was cancelled.\n\tReason: time is over")
                }

                resetExperimentState(this)
            }
            // The offer request comes last, after the hook is cleared, reporting is stopped and
            // the timeout is armed.
            abTestConfigService.receiveAbBackendOffers()
        }
    }

    fun updateAudienceState(userData: UserData?) {
        if (configExpired){
            return
        }

        val userLevel = userService.getUserLevel()
        val peopleProps = peopleService.getParameters(isPeople = true)
        // The people event carries the user level and people properties, with `0L` and null for
        // its remaining arguments.
        val peopleLogEvent = PeopleLogEvent(userLevel, 0L, peopleProps, null)
        val inches = projectService.getDeviceResolution().screenInches
        val language = projectService.getDeviceConstants().language
        val geoProps = abTestRemoteConfigService.getUserProperties()
        // Country is null when the remote config service has no user properties.
        val country = geoProps?.country

        val audienceLocalData = AudienceLocalData(inches, country, language, null, userLevel)
        // Previous audience check marks are removed before the new state is recorded.
        suitableExperimentsService.removeAudienceCheckMarks()
        suitableExperimentsService.updateActiveAudienceState(audienceLocalData, peopleLogEvent, userData)

    }

    companion object{
        /**
         * Lighter than `cancelExperiments`: it neither stops the activation timeout, marks
         * experiments processed nor clears the event marker, so callers do those steps where
         * needed.
         */
        fun resetExperimentState(abTestLogic: ABTestLogic) {
            abTestLogic.userConfigService.clearRemoteConfigParameters()
            abTestLogic.involvedExperimentsService.clearExperimentMarker()
            abTestLogic.eventController.eventProvider = EventHandler(abTestLogic)
            abTestLogic.resumeReportSending()
        }
    }
}
