/*
 * Holds the function objects that the SEPA list screen plugs into its layout and its view model's
 * streams. Each is a thin bridge from one emission or inset to the adapter, the navigator, the
 * view model or a bottom sheet.
 */
package com.dormeria.ui.screens.payment.sepas

import com.dormeria.R
import com.dormeria.lib.navigator.Navigator
import com.dormeria.textref.TextRef
import com.dormeria.ui.edgetoedge.Edge
import com.dormeria.ui.edgetoedge.InsetsHandler
import com.dormeria.ui.navigation.PlaceholderFragment
import com.dormeria.ui.utils.CallableTextIconItem
import com.dormeria.ui.widgets.BottomOptionsBuilder

/** The app bar takes the status bar's inset. */
internal val AppBarInsetsFitter: InsetsHandler.() -> Any? = { Edge.Top }

/** The space below the list takes the navigation bar's inset. */
internal val BottomSpaceInsetsFitter: InsetsHandler.() -> Any? = { Edge.Bottom }

/** An error's retry loads the list again. */
internal class ActionShowErrorHandler(private val viewModel: SepaListViewModel) : (Unit) -> Unit {
    override fun invoke(retry: Unit) = viewModel.reload()
}

internal class SepaItemsBinder(private val adapter: SepaAdapter) : (List<SepaItem>) -> Unit {
    /**
     * ListAdapter diffs the new list against the current one off the main thread, so each emission
     * can be handed over as it comes.
     */
    override fun invoke(items: List<SepaItem>) = adapter.submitList(items)
}

/** Adding a mandate is not part of this build: a placeholder with its title stands for it. */
internal class OpenAddSepaScreenHandler(private val navigator: Navigator) : (Unit) -> Unit {
    /**
     * Each emission pushes a new placeholder screen titled with the add-mandate text.
     */
    override fun invoke(event: Unit) = navigator.navigateTo(PlaceholderFragment.newInstance(TextRef.stringRes(R.string.sepa_add_title)))
}

/** The overflow sheet: one row per action, then the close row. */
@Suppress("FunctionName")
internal fun BottomSheetActionsBuilder(items: List<CallableTextIconItem>): BottomOptionsBuilder.() -> Unit = {
    items.forEach { item ->
        option {
            setText(item.text)
            setIconId(item.iconId)
            // Each option runs its item's callback; the close action is added after all options,
            // so it always comes last.
            setOnClick(item.callback)
        }
    }
    action(BottomSheetCloseAction)
}
