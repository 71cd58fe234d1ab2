/*
 * Declares the shared services as read-only properties, so the parts that get this interface can
 * use each service but cannot replace it. ServicesFactory implements it and creates each one.
 */
package com.eltenix.analytics.internal.core

import com.eltenix.analytics.internal.services.AbTestConfigService
import com.eltenix.analytics.internal.services.AbTestRemoteConfigService
import com.eltenix.analytics.internal.services.IActivityService
import com.eltenix.analytics.internal.services.IEventsService
import com.eltenix.analytics.internal.services.InvolvedExperimentsService
import com.eltenix.analytics.internal.services.PeopleService
import com.eltenix.analytics.internal.services.ProjectService
import com.eltenix.analytics.internal.services.SuitableExperimentsService
import com.eltenix.analytics.internal.services.TaskService
import com.eltenix.analytics.internal.services.UserConfigService
import com.eltenix.analytics.internal.services.UserService

/**
 * The services the library's parts share.
 */
internal interface IServicesFactory {
    val eventsService: IEventsService
    val activityService: IActivityService
    /**
     * Typed like eventsService; ServicesFactory gives both properties the same instance, so
     * reports and events go through one service.
     */
    val reportService: IEventsService
    val userService: UserService
    val projectService: ProjectService
    val peopleService: PeopleService
    val abTestConfigService: AbTestConfigService
    val abTestRemoteConfigService: AbTestRemoteConfigService
    val involvedExperimentsService: InvolvedExperimentsService
    val suitableExperimentsService: SuitableExperimentsService
    val userConfigService: UserConfigService
    /**
     * Built from the two waits in CoreSettings, in seconds.
     */
    val taskService: TaskService
}
