/*
 * Builds the library's parts and joins them once per process. initialize creates ServicesFactory
 * and AnalyticsModule, points the services' callbacks at A/B handlers and at actions queued with
 * QueueManager.runIncoming, and registers the foreground/background listener. It then queues two
 * start-up tasks: the first attaches the module to the analytics facade, starts the A/B logic,
 * fetches the config and the install referrer; the second marks the identifiers as ready. The
 * facades and callbacks are created with the object, before initialize, and get their services
 * assigned during it.
 */
package com.eltenix.analytics.internal.core

import android.app.Application
import android.content.Context
import com.eltenix.analytics.internal.lifecycle.ILifecycle
import com.eltenix.analytics.internal.lifecycle.LifecycleRepository
import com.eltenix.analytics.internal.logger.Logger
import com.eltenix.analytics.internal.modues.abtest.ABTestLogic
import com.eltenix.analytics.internal.modues.abtest.AbTestFacade
import com.eltenix.analytics.internal.modues.abtest.ClearAllStateAltTask
import com.eltenix.analytics.internal.modues.abtest.ClearAllStateTask
import com.eltenix.analytics.internal.modues.abtest.ConfigReceivedHandler
import com.eltenix.analytics.internal.modues.abtest.DeleteInactiveHandler
import com.eltenix.analytics.internal.modues.abtest.LoadFailureHandler
import com.eltenix.analytics.internal.modues.abtest.OfferCallback
import com.eltenix.analytics.internal.modues.abtest.OfferCheckAction
import com.eltenix.analytics.internal.modues.abtest.UserChangeHandler
import com.eltenix.analytics.internal.modues.abtest.UserDataHandler
import com.eltenix.analytics.internal.modues.analytics.AnalyticsFacade
import com.eltenix.analytics.internal.modues.analytics.AnalyticsModule
import com.eltenix.analytics.internal.modues.analytics.BackgroundTimeHandler
import com.eltenix.analytics.internal.modues.analytics.ConfigUpdateHandler
import com.eltenix.analytics.internal.modues.analytics.InstallReferrerHandler
import com.eltenix.analytics.internal.modues.analytics.SendBufferedEventsAction
import com.eltenix.analytics.internal.modues.analytics.StartActivityTask
import com.eltenix.analytics.internal.modues.analytics.StopActivityTask
import com.eltenix.analytics.internal.modues.anticheat.AntiCheatProxy
import com.eltenix.analytics.internal.modues.anticheat.ReceiptService
import com.eltenix.analytics.internal.modues.messaging.MessagingCategoriesListener
import com.eltenix.analytics.internal.modues.messaging.PushDispatcher
import com.eltenix.analytics.internal.modues.messaging.PushEventTracker
import com.eltenix.analytics.internal.modues.observers.ListenerAssignment
import com.eltenix.analytics.internal.modues.observers.MainThreadCallback
import com.eltenix.analytics.internal.modues.observers.UserDataRequester
import com.eltenix.analytics.internal.modues.people.PeopleController
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerRepositoryHolder
import com.eltenix.analytics.internal.platform.repository.playservice.ReferrerStateForwarder
import com.eltenix.analytics.internal.queue.QueueManager
import com.eltenix.analytics.external.analytics.DTDIdentifiersListener
import com.ironsource.environment.ContextProvider

/**
 * The library's start: initialize creates the parts and joins them, once. Until then every entry
 * answers that the SDK is not initialized.
 */
object Core {
    /**
     * These exist from the moment Core is loaded, so the app can call them before initialize;
     * their backends and services are set further down.
     */
    val analyticsProxy = AnalyticsFacade()
    val abTestFacade = AbTestFacade()
    val peopleController = PeopleController()
    val identifiers = MainThreadCallback()
    internal val pushDispatcher = PushDispatcher()
    internal val antiCheatProxy = AntiCheatProxy()
    internal lateinit var services: ServicesFactory
    internal lateinit var module: AnalyticsModule

    @Synchronized
    fun initialize(context: Context, settings: CoreSettings) {
        if (this::module.isInitialized) return Logger.warning("The SDK is already initialized")
        // The cast throws ClassCastException when the application context is not an Application.
        val application = context.applicationContext as Application
        ContextProvider.getInstance().applicationContext = application
        // The lambdas read module.config at every call, so they follow config updates; module is
        // only assigned on the next line, so they must not be called before it is.
        services = ServicesFactory(application, settings, { module.config.entry.sessionTimeoutMillis }, { module.config.entry.eventsCountToSend })
        module = AnalyticsModule(analyticsProxy, services, services.prefs)
        // Both callbacks put their work on the queue instead of running it on the calling thread.
        services.eventsService.onEnoughEvents = { QueueManager.runIncoming(SendBufferedEventsAction(module)) }
        services.eventsService.onConfigChanged = { QueueManager.runIncoming(::fetchConfig) }
        peopleController.storage = services.peopleService
        services.peopleService.record = module::record
        pushDispatcher.listener = MessagingCategoriesListener(PushEventTracker(services, application), services)
        // services::requestArgs is passed as a function, so each receipt check sends the ids
        // current at that moment.
        antiCheatProxy.service = ReceiptService(services.backend, services::requestArgs)

        val lifecycle = LifecycleRepository(application)
        lifecycle.addLifeCycleListener(object : ILifecycle {
            override fun onEnterForeground() = QueueManager.runIncoming(StartActivityTask(analyticsProxy))

            override fun onEnterBackground() {
                QueueManager.runIncoming(StopActivityTask(analyticsProxy))
                // Unlike the stop task, this handler runs at once on the thread that reports the
                // background change.
                BackgroundTimeHandler(module)()
            }
        })

        // The handlers below route each service event (config, offers, failures, deferrals,
        // inactive data, user and level changes, people changes) into the same A/B logic.
        val logic = ABTestLogic(services, services.eventsService)
        logic.listener = settings.remoteConfigListener
        services.abTestConfigService.onConfig = ConfigReceivedHandler(logic)
        services.abTestConfigService.onOffers = OfferCallback(logic)
        services.abTestConfigService.onOffersFailed = LoadFailureHandler(logic)
        services.abTestConfigService.onOffersDeferred = OfferCheckAction(logic)
        services.abTestRemoteConfigService.onInactive = DeleteInactiveHandler(logic)
        services.userService.onUserChanged = UserChangeHandler(logic)
        services.userService.onLevelChanged = ClearAllStateAltTask(logic)
        services.peopleService.onChanged = ClearAllStateTask(logic)

        val requester = UserDataRequester(services, identifiers)
        requester.onUserData = UserDataHandler(logic)
        identifiers.tracker = requester

        QueueManager.runIncoming {
            analyticsProxy.backend = module
            abTestFacade.initialize(logic, lifecycle)
            // The A/B work starts only when the app gave a remote config listener; a stored
            // experiment marker is accepted right away, and when none is loaded the logic
            // subscribes to events instead.
            if (logic.listener != null) {
                logic.startConfigTimer()
                logic.involvedExperimentsService.tryLoadExperimentMarker()?.let(logic::acceptExperiment) ?: logic.subscribeToEvents()
            }
            // Runs after the facade has its backend, so the config update applies to a wired
            // module.
            fetchConfig()
            val referrer = services.repositories.installReferrerRepository.value
            referrer.fetchInstallReferrer(ReferrerStateForwarder(InstallReferrerHandler(module), ReferrerRepositoryHolder(referrer)))
        }
        QueueManager.runIncoming {
            identifiers.ready = true
            // A listener set before the start asks for the user data itself.
            if (identifiers.callback != null) identifiers.postCallback() else requester.request()
        }
    }

    /**
     * Asks the server for its config and applies it; without an answer the config applied last
     * stays, which is the defaults while nothing was applied yet.
     */
    internal fun fetchConfig() {
        // Any exception, a non-2xx status or unparseable JSON included, keeps the entry in use;
        // ConfigUpdateHandler then runs on every fetch, succeeded or not.
        val config = try {
            services.backend.getConfig("{}", services.requestArgs())
        } catch (e: Exception) {
            Logger.error("The config was not received", e)
            module.config.entry
        }
        ConfigUpdateHandler(module)(config)
    }

    /**
     * Sets the listener of the eltenix id; one set before the start is told once it is ready.
     */
    fun setIdentifiersListener(listener: DTDIdentifiersListener?) {
        // Each call replaces the previous callback; a null listener is passed on as given.
        identifiers.callback = ListenerAssignment(identifiers, listener)
    }
}
