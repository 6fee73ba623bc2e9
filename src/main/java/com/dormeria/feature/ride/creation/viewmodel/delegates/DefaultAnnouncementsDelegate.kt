/*
 * Fetches the operator's announcements through IokiService and sends each one out as a
 * notification. The source maps a successful result's data to NewAnnouncement changes. The reducer
 * leaves the State as it is and only attaches a ShowAnnouncement action. The action watcher then
 * hands that notification to NotificationSender.
 */
package com.dormeria.feature.ride.creation.viewmodel.delegates

import com.dormeria.api.service.IokiService
import com.dormeria.api.service.Result
import com.dormeria.feature.ride.creation.RideCreationScope
import com.dormeria.feature.ride.creation.domain.State
import com.dormeria.feature.ride.creation.utils.toNotification
import com.dormeria.lib.knot.PrimeRegistrar
import com.dormeria.lib.notifications.Notification
import com.dormeria.lib.notifications.NotificationSender
import de.halfbit.knot.CompositeKnot
import javax.inject.Inject

@RideCreationScope
internal class DefaultAnnouncementsDelegate @Inject constructor(
    private val notificationSender: NotificationSender,
    private val iokiService: IokiService,
) : PrimeRegistrar<State> {

    internal sealed class Change {
        data class NewAnnouncement(val notification: Notification) : Change()
    }

    /**
     * These nested Change and Action types belong to this delegate alone and are separate from the
     * viewmodel's Action interface.
     */
    internal sealed class Action {
        data class ShowAnnouncement(val notification: Notification) : Action()
    }

    override fun registerPrime(knot: CompositeKnot<State>) {
        knot.registerPrime<Change, Action> {
            // The operator's announcements, asked for when the flow starts.
            events {
                source {
                    // Any non-Success result, or null data, becomes an empty list, so a failed
                    // call emits no changes at all.
                    iokiService.getAnnouncements()
                        .flattenAsObservable { result -> (result as? Result.Success)?.data.orEmpty().map { Change.NewAnnouncement(it.toNotification()) } }
                }
            }
            changes {
                reduce<Change.NewAnnouncement> { change ->
                    this + Action.ShowAnnouncement(change.notification)
                }
            }
            actions {
                watch<Action.ShowAnnouncement> { action ->
                    notificationSender.send(action.notification)
                }
            }
        }
    }
}
