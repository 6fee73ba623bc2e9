/*
 * Turns a password typed into a dialog into an environment name, deletes stored preferences, saves
 * that name and restarts the app process. The binding is inflated in onCreateDialog and used as
 * the dialog's view, and onCreateView then returns that same root. This works because a
 * DialogFragment creates its dialog before onCreateView runs. The binding is cleared again in
 * onDestroyView.
 */
package com.dormeria.lib.environment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dormeria.BaseComponent
import com.dormeria.lib.environment.databinding.DialogEnvironmentSwitchBinding
import com.dormeria.lib.logger.Logger
import com.dormeria.lib.logger.Severity
import com.dormeria.lib.user.actions.DaggerUserActionsComponent
import com.jakewharton.processphoenix.ProcessPhoenix

class EnvironmentSwitchDialog : DialogFragment() {

  private var _binding: DialogEnvironmentSwitchBinding? = null
  /**
   * Throws IllegalStateException if read while _binding is null, which is before onCreateDialog or
   * after onDestroyView.
   */
  private val binding get() = checkNotNull(_binding)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    binding.root

  override fun onDestroyView() {
    super.onDestroyView()
    _binding = null
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    _binding = DialogEnvironmentSwitchBinding.inflate(layoutInflater)
    return MaterialAlertDialogBuilder(requireContext())
      .setTitle("Select environment")
      .setMessage("Enter the password for a different environment")
      .setView(binding.root)
      .setPositiveButton(R.string.common_ok) { _, _ -> onPositiveButtonClicked() }
      .setNegativeButton(R.string.common_cancel) { _, _ -> }
      .create()
  }

  /**
   * Null edit text becomes an empty string before getEnvironmentName maps it. Preferences are
   * deleted, the name is saved, and the process restart comes last.
   */
  private fun onPositiveButtonClicked() {
    val environmentName = binding.passwordEditText.text?.toString().orEmpty().getEnvironmentName()
    val context = requireContext()
    // Checking first means the message string is only built when INFO logging is enabled.
    if (Logger.isLoggable(Severity.INFO)) {
      Logger.logInfo(this, "Switching environment to $environmentName")
    }
    // A new component is built on each click from the shared BaseComponent.instance.
    DaggerUserActionsComponent.builder().baseComponent(BaseComponent.instance)
      .build()
      .deletePreferencesAction()
      .invoke()

    context.savePersistedEnvironmentName(environmentName)
    ProcessPhoenix.triggerRebirth(context)
  }
}
