/*
 * Shows the list of SEPA debit entries, with a button to add one and per-entry actions offered in
 * a bottom sheet. Once the view exists it applies insets, records the screen, wires up the list
 * and button, and then subscribes to the view model's streams. Each action the model emits is
 * tracked and then turned into UI: the action sheet, a delete confirmation, an email requesting a
 * mandate, or navigation to the add screen.
 */
package com.dormeria.ui.screens.payment.sepas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.get
import androidx.recyclerview.widget.DividerItemDecoration
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.R
import com.dormeria.dagger.component.AppComponent
import com.dormeria.databinding.FragmentSepaListBinding
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.navigator.navigator
import com.dormeria.lib.tracking.event.Payment
import com.dormeria.lib.tracking.event.Screen
import com.dormeria.lib.tracking.track
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.EdgeToEdge
import com.dormeria.ui.screens.BackPressSupport
import com.dormeria.ui.screens.IokiFragment
import com.dormeria.ui.utils.CallableTextIconItem
import com.dormeria.ui.utils.CallableTextItem
import com.dormeria.ui.widgets.showBottomOptions
import com.dormeria.utils.binding.bind
import com.dormeria.utils.binding.bindError
import com.dormeria.utils.extensions.visible
import com.dormeria.utils.extensions.visibleOrInvisible
import com.dormeria.utils.sendEmail

class SepaListFragment : IokiFragment<FragmentSepaListBinding>(), BackPressSupport {
    override val drawerLayoutEnabled: Boolean = false

    /**
     * Created on first use, which is the bind call in onViewCreated, through the app-wide factory,
     * so it is scoped to this fragment.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            AppComponent.getInstance().viewModelFactory
        ).get<SepaListViewModel>()
    }

    /**
     * One adapter for each fragment instance; bindView attaches it to every newly created list,
     * and the items binder feeds this same instance.
     */
    private val adapter = SepaAdapter()

    override val viewBindingInflater: (
        inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean
    ) -> FragmentSepaListBinding = FragmentSepaListBinding::inflate

    /**
     * The getter runs on each read, so it needs a live binding and sets the title every time.
     */
    override val toolbar get() = binding.appBarLayout.includeToolbar.iokiToolbar.apply {
        setTitle(R.string.sepa_list_title)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views are registered with their fitters before build is called on the configured
        // instance.
        EdgeToEdge(requireActivity().window).apply {
            fit(binding.appBarLayout.appBarLayout, AppBarInsetsFitter)
            fit(binding.bottomSpace, BottomSpaceInsetsFitter)
        }.build()

        track(Screen.Methods)
        // Sets up the list and button first; the view model binding then drives them.
        bindView()
        viewModel.bind()
    }

    private fun bindView() {
        binding.recyclerView.setEmptyView(binding.emptyGroup)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.addItemDecoration(
            DividerItemDecoration(
                binding.recyclerView.context,
                DividerItemDecoration.VERTICAL
            )
        )

        binding.floatingActionButton.setOnClickListener {
            track(Payment.Debit.AddFabTap)
            viewModel.onAddSepaClicked()
        }
    }

    /**
     * Extension on the view model declared inside the fragment, so the model's streams and the
     * fragment's views and helpers are all in scope; it is called once for each created view.
     */
    fun SepaListViewModel.bind() {
        bindError(actionShowError, ActionShowErrorHandler(this))

        bind(sepaItems, SepaItemsBinder(adapter))

        bind(loadingVisible) { visible ->
            binding.appBarLayout.appProgressBar.visibleOrInvisible(visible)
        }

        bind(addSepaVisible) { visible ->
            binding.floatingActionButton.visible(visible)
        }

        // Each emission is tracked as a tap before the sheet is built from the given items.
        bind(actionShowSepaActions) { items ->
            track(Payment.Debit.MoreCtaTap)
            showBottomSheetActions(items)
        }

        bind(actionOpenEmailClient) { emailData ->
            track(Payment.Debit.MoreMandateCtaTap)
            sendSepaMandateRequestEmail(emailData.address, emailData.body)
        }

        bind(actionShowDeleteDialog) { data ->
            track(Payment.Debit.MoreCancelCtaTap)
            showDeleteDialog(data)
        }

        bind(actionOpenAddSepaScreen, OpenAddSepaScreenHandler(navigator))
    }

    /**
     * The item's text is resolved against the current context and inserted into the message. Its
     * callback runs only when the user confirms with delete, while cancel just tracks and
     * dismisses.
     */
    private fun showDeleteDialog(callableTextItem: CallableTextItem) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.sepa_list_deletion_dialog_title)
            .setMessage(
                getString(
                    R.string.credit_card_list_deletion_dialog_body,
                    callableTextItem.text.resolve(requireContext())
                )
            )
            .setPositiveButton(R.string.common_delete) { _, _ ->
                track(Payment.Debit.DialogDeleteCtaTap)
                callableTextItem.callback()
            }
            .setNegativeButton(R.string.common_cancel) { dialog, _ ->
                track(Payment.Debit.DialogCancelCtaTap)
                dialog.dismiss()
            }
            .show()
    }

    private fun showBottomSheetActions(overflowItems: List<CallableTextIconItem>) {
        showBottomOptions(BottomSheetActionsBuilder(overflowItems))
    }

    /**
     * Mandate request email with a fixed subject and chooser title; the address and body come from
     * the view model.
     */
    private fun sendSepaMandateRequestEmail(address: TextRef, body: TextRef) {
        sendEmail(
            from = this,
            emailAddress = address,
            subject = TextRef.stringRes(R.string.sepa_list_request_mandate_email_subject),
            body = body,
            titleText = TextRef.stringRes(R.string.sepa_list_request_mandate),
            exceptionHandler = { exception ->
                if (Logger.isLoggable(Severity.WARN)) {
                    // Logged only when WARN is enabled; the snackbar below appears either way.
                    Logger.logWarn(this, "No email client installed", exception)
                }
                showSnackbar(
                    text = TextRef.stringRes(R.string.common_email_client_missing),
                    dismissText = TextRef.stringRes(R.string.common_ok)
                )
            }
        )
    }

    /**
     * Only tracks the back tap, and returns false in every case.
     */
    override fun onBackPressed(): Boolean {
        track(Payment.Debit.BackCtaTap)
        return false
    }

    companion object {
        /**
         * Plain constructor call; no arguments are passed in.
         */
        fun newInstance() = SepaListFragment()
    }
}
