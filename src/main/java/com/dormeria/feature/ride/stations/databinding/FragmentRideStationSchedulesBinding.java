/*
 * Binds the views of the ride station schedules fragment layout to typed fields. Both inflate
 * overloads build the view tree and then hand it to bind. bind looks up each required child by id
 * in a fixed order and stops at the first one that is absent. It then throws an exception that
 * names that id. When every lookup succeeds, the private constructor stores the views, and getRoot
 * exposes the layout root.
 */
package com.dormeria.feature.ride.stations.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dormeria.feature.ride.stations.R;
import com.dormeria.ui.widgets.EmptyRecyclerView;

public final class FragmentRideStationSchedulesBinding implements ViewBinding {
    @NonNull public final TextView dropoffTimeTextView;
    @NonNull public final LinearLayout emptyView;
    @NonNull public final AppCompatImageView iconCar;
    @NonNull public final EmptyRecyclerView schedulesRecyclerView;
    @NonNull public final TextView stationName;
    @NonNull public final SwipeRefreshLayout swipeRefresh;
    @NonNull public final ImageView trailDotsImageView;
    /**
     * Kept private so callers reach the root only through getRoot, typed as the layout's root
     * ConstraintLayout.
     */
    @NonNull private final ConstraintLayout rootView;

    private FragmentRideStationSchedulesBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView dropoffTimeTextView,
            @NonNull LinearLayout emptyView,
            @NonNull AppCompatImageView iconCar,
            @NonNull EmptyRecyclerView schedulesRecyclerView,
            @NonNull TextView stationName,
            @NonNull SwipeRefreshLayout swipeRefresh,
            @NonNull ImageView trailDotsImageView) {
        this.rootView = rootView;
        this.dropoffTimeTextView = dropoffTimeTextView;
        this.emptyView = emptyView;
        this.iconCar = iconCar;
        this.schedulesRecyclerView = schedulesRecyclerView;
        this.stationName = stationName;
        this.swipeRefresh = swipeRefresh;
        this.trailDotsImageView = trailDotsImageView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() { return rootView; }

    @NonNull
    public static FragmentRideStationSchedulesBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so the inflated tree stays detached and its root layout
        // params are not resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentRideStationSchedulesBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches here, even if attachToParent is true. The parent is passed only
        // so the inflater can create the root's layout params, and attaching is done by hand on
        // the next line. A null parent with attachToParent true therefore fails at addView.
        View root = inflater.inflate(R.layout.fragment_ride_station_schedules, parent, false);
        if (attachToParent) { parent.addView(root); }
        return bind(root);
    }

    @NonNull
    public static FragmentRideStationSchedulesBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so that after a break the code below the block
        // can report which view was missing.
        int id;
        // Any null lookup breaks out of this labeled block and skips the return. Example: if
        // emptyView is absent, id still equals R.id.emptyView when control leaves the block.
        missingId: {
        TextView dropoffTimeTextView;
        LinearLayout emptyView;
        AppCompatImageView iconCar;
        EmptyRecyclerView schedulesRecyclerView;
        TextView stationName;
        SwipeRefreshLayout swipeRefresh;
        ImageView trailDotsImageView;
        id = R.id.dropoffTimeTextView;
        dropoffTimeTextView = ViewBindings.findChildViewById(rootView, id);
        if (dropoffTimeTextView == null) { break missingId; }
        id = R.id.emptyView;
        emptyView = ViewBindings.findChildViewById(rootView, id);
        if (emptyView == null) { break missingId; }
        id = R.id.iconCar;
        iconCar = ViewBindings.findChildViewById(rootView, id);
        if (iconCar == null) { break missingId; }
        id = R.id.schedulesRecyclerView;
        schedulesRecyclerView = ViewBindings.findChildViewById(rootView, id);
        if (schedulesRecyclerView == null) { break missingId; }
        id = R.id.stationName;
        stationName = ViewBindings.findChildViewById(rootView, id);
        if (stationName == null) { break missingId; }
        id = R.id.swipeRefresh;
        swipeRefresh = ViewBindings.findChildViewById(rootView, id);
        if (swipeRefresh == null) { break missingId; }
        id = R.id.trailDotsImageView;
        trailDotsImageView = ViewBindings.findChildViewById(rootView, id);
        if (trailDotsImageView == null) { break missingId; }
        // Casting the root assumes the layout's top-level element is a ConstraintLayout; any other
        // root type throws ClassCastException here.
        return new FragmentRideStationSchedulesBinding((ConstraintLayout) rootView, dropoffTimeTextView, emptyView, iconCar, schedulesRecyclerView, stationName, swipeRefresh, trailDotsImageView);
        }
        // getResourceName returns the full "package:type/entry" form, so the exception message
        // identifies the exact missing view id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
