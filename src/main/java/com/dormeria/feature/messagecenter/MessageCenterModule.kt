/*
 * Dagger bindings for the message center. The view model goes into the class-keyed map that the
 * app's view model factory reads, and MessagesRepository resolves to DefaultMessagesRepository.
 */
package com.dormeria.feature.messagecenter

import androidx.lifecycle.ViewModel
import com.dormeria.dagger.viewmodel.ViewModelKey
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/** The message center's view model and the messages it shares with the drawer. */
@Module
abstract class MessageCenterModule {

    @Binds @IntoMap @ViewModelKey(MessageCenterViewModel::class)
    abstract fun messageCenter(viewModel: MessageCenterViewModel): ViewModel

    @Binds
    abstract fun messagesRepository(repository: DefaultMessagesRepository): MessagesRepository
}
