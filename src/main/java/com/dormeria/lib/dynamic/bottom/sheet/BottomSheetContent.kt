package com.dormeria.lib.dynamic.bottom.sheet

import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.dormeria.textref.TextRef
import io.reactivex.disposables.CompositeDisposable

/**
 * Content of one bottom sheet shown by fragment type F. Only layoutResource must be supplied;
 * every other member has a no-op or null default.
 */
interface BottomSheetContent<F : Fragment> {

    @get:LayoutRes
    val layoutResource: Int

    /**
     * Override this to set up views that are used to render the contents of your [BottomSheet].
     *
     * This method will be only called once when the view is created.
     *
     * Drawbacks:
     * You are not able to unsubscribe from RxJava streams anywhere
     * but inside [F]'s [onDestroyView][androidx.fragment.app.Fragment.onDestroyView].
     *
     * Recommendations:
     * Set initial values and [onClick][View.setOnClickListener] in [initView].
     * Subscribe to RxJava streams in [bind] and add them to the provided [CompositeDisposable].
     */
    fun initView(fragment: F, view: View) {}

    /**
     * Override this to subscribe to RxJava streams.
     *
     * The subscribed RxJava streams must only be bound
     * for as long as [F]'s [view][androidx.fragment.app.Fragment.getView] is not null.
     * Make sure that you unsubscribe [disposables] in [F]'s [onDestroyView][androidx.fragment.app.Fragment.onDestroyView].
     */
    fun bind(fragment: F, view: View, disposables: CompositeDisposable) {}

    /**
     * The header reader anouncement describing the contents of the bottomsheet.
     *
     * This is shown to users of accessibillity readers like Talkback if it is not null.
     */
    val accessibilityHeader: TextRef? get() = null
}
