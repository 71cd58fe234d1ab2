/*
 * Builds the service graph once for a Core start. Kotlin runs the property initializers top to
 * bottom, so each service is handed only those declared above it, and a reorder must keep every
 * dependency first. requestArgs gathers the current ids from projectService, userService and
 * identifications at each call, and the services that talk to the server get it as a function
 * reference so every request carries fresh ids.
 */
package com.eltenix.analytics.internal.core

import android.content.Context
import com.eltenix.analytics.internal.backend.repository.BackendRepository
import com.eltenix.analytics.internal.backend.repository.BackendRequestArgs
import com.eltenix.analytics.internal.backend.repository.HttpBackendRepository
import com.eltenix.analytics.internal.backend.repository.json.JsonParser
import com.eltenix.analytics.internal.backend.repository.json.JsonRequestFactory
import com.eltenix.analytics.internal.backend.repository.UserIdentifications
import com.eltenix.analytics.internal.platform.gateway.PlatformInfoGateway
import com.eltenix.analytics.internal.platform.repository.RepositoryContainer
import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.ActivityService
import com.eltenix.analytics.internal.services.EventsService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.SuitableExperimentsService
import com.eltenix.analytics.internal.services.TaskService
import com.eltenix.analytics.internal.services.UserConfigService
import com.eltenix.analytics.internal.services.UserService
import com.eltenix.analytics.internal.storage.sqlite.SqliteStorage

/**
 * Creates each service once, over one store, one preferences file and one server connection.
 */
internal class ServicesFactory(context: Context, settings: CoreSettings, sessionTimeoutMillis: () -> Long, eventsCountToSend: () -> Int) :
    IServicesFactory {
    val prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    val storage = SqliteStorage(context)
    val repositories = RepositoryContainer(context)
    /**
     * The single server connection shared by all services; the ids are not part of it but are
     * given with each call.
     */
    val backend: BackendRepository = HttpBackendRepository(settings.baseUrl, settings.appKey, JsonParser(), JsonRequestFactory())

    /**
     * The server's ids for this device, once it has answered them.
     */
    @Volatile
    var identifications: UserIdentifications? = null

    override val projectService = ProjectService(PlatformInfoGateway(repositories))
    override val userService = UserService(prefs)
    override val activityService = ActivityService(userService, sessionTimeoutMillis)
    /**
     * ::requestArgs and eventsCountToSend are read at each use, not copied here, so later id or
     * config changes reach the events service.
     */
    override val eventsService = EventsService(backend, ::requestArgs, eventsCountToSend)
    /**
     * The same object as eventsService, not a second instance.
     */
    override val reportService: IEventsService = eventsService
    /**
     * The session id is read when needed; without a session it is 0.
     */
    override val peopleService = PeopleService(storage, userService) { activityService.sessionId ?: 0 }
    override val abTestRemoteConfigService = AbTestRemoteConfigService(storage, prefs, userService)
    override val suitableExperimentsService = SuitableExperimentsService(abTestRemoteConfigService)
    override val abTestConfigService = AbTestConfigService(backend, ::requestArgs, suitableExperimentsService)
    override val involvedExperimentsService = InvolvedExperimentsService(prefs, userService)
    override val userConfigService = UserConfigService(settings.remoteConfigDefaults, abTestRemoteConfigService)
    override val taskService = TaskService(settings.remoteConfigWaitSeconds, settings.offerWaitSeconds)

    /**
     * previousDeviceId is never set, so it stays null; the three server ids stay null until
     * identifications is assigned.
     */
    fun requestArgs() = BackendRequestArgs(
        deviceId = projectService.deviceId,
        userId = userService.current.userId,
        previousUserId = userService.current.previousUserId,
        eltenixId = identifications?.eltenixId,
        crossPlatformEltenixId = identifications?.crossPlatformEltenixId,
        eltenixIdTimestamp = identifications?.eltenixIdTimestamp
    )

    private companion object {
        // The preferences file every service given prefs reads and writes; a new name would leave
        // the values already stored out of reach.
        const val PREFERENCES = "eltenix"
    }
}
