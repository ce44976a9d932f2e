/*
 * Shows a trip's maneuvers as a list, in one of two modes: a dashboard list of what lies ahead, or
 * a full direction list. The list is filled from TripUtils adapters. Row clicks and context-menu
 * requests turn a row position into a maneuver number using mCurrentNumber and pass it to the
 * ManueverEventListener, together with a byte that names the source screen. In dashboard mode,
 * onGetITripInfo follows the trip's current maneuver and rebuilds the list when it moves.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.nb.navigation.ITrip;

public class DirectionListView extends LinearLayout implements INavCallback
{

    private Context      context;

    public DirectionListView( Context context, ManueverEventListener listener, boolean isDashBoard )
    {
        super( context );
        mListener = listener;
        this.context = context;
        this.isDashBoard = isDashBoard;
        LinearLayout
                .LayoutParams lp_full = new LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                        ViewGroup.LayoutParams.FILL_PARENT );
        View v = View.inflate( context, R.layout.nav_direction_list, null );
        View title = v.findViewById( R.id.nav_direction_title );
        if ( isDashBoard )
        {
            title.setVisibility( View.GONE );
        }
        mList = (ListView) v.findViewById( R.id.nav_direction_list );
        // Clicks are only forwarded when a listener was supplied, so a view built with a null
        // listener ignores taps.
        mList.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id )
            {
                if ( mListener != null )
                {
                    // A row maps to maneuver mCurrentNumber + position + 1. In dashboard mode,
                    // with current maneuver 3, row 0 selects maneuver 4. In direction-list mode
                    // mCurrentNumber stays -1, so row 0 selects maneuver 0. A negative value is
                    // first replaced by 0 in dashboard mode, which makes row 0 select maneuver 1.
                    if ( mCurrentNumber < 0 )
                    {
                        if ( isDashBoard )
                            mCurrentNumber = 0;
                        else
                            mCurrentNumber = -1;
                    }
                    mListener
                            .onSelect( mTrip, mCurrentNumber + position + 1, getFromInfo() );
                }

            }
        } );
        mList.setOnCreateContextMenuListener( new OnCreateContextMenuListener()
        {

            @Override
            public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
            {
                if ( mListener != null )
                {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    int position = info.position;
                    // Same row-to-maneuver formula, with the click handler's mapping for negative
                    // values.
                    int number = mCurrentNumber < 0 ? ( isDashBoard ? 0 : -1 ) : mCurrentNumber;
                    mListener.createContextMenu( mTrip, number + position + 1,
                            getFromInfo() );
                }
                // The find item, id 18, is added even when no listener is set, so the menu always
                // offers it.
                menu.add( 0, 18, 0, R.string.IDS_FIND );
            }
        } );
        addView( v, lp_full );
    }

    public DirectionListView( Context context, ManueverEventListener listener, ITrip trip,
            boolean isDashBoard )
    {
        this( context, listener, isDashBoard );
        // refreshDashBoard both fills the list and sets mCurrentNumber for the mode, so a view
        // built with a trip is usable at once.
        refreshDashBoard( trip );
    }

    private void refreshList( ITrip trip )
    {
        mTrip = trip;
        populateSelf( trip );
    }

    private void populateSelf( ITrip trip )
    {
        mTrip = trip;
        if ( isDashBoard )
        {
            mList.setAdapter( TripUtils.createDashboardAdapter( context, trip ) );
        }
        else
        {
            // Only the direction-list mode marks the trip static before its adapter is built from
            // the route, traffic info and traffic state.
            trip.setStaticTrip( true );
            mList.setAdapter( TripUtils.createDirectionListAdapter( context, trip.getRouteInfo(),
                    trip.getTrafficInfo(), trip.getTrafficState() ) );
        }
    }

    private byte getFromInfo()
    {
        // The byte is passed through to the listener so that ManeuverDetailView can tell which
        // screen opened it.
        return isDashBoard ? ManeuverDetailView.FROM_DASHBORAD : ManeuverDetailView.FROM_DIRECTION;
    }

    private ListView           mList;
    /**
     * -1 means no current maneuver has been recorded. The click and context-menu mapping and
     * onGetITripInfo all read it.
     */
    private int                mCurrentNumber = -1;
    private ITrip              mTrip;
    private ManueverEventListener mListener;
    private boolean            isDashBoard;

    public void onGetITripInfo( ITrip trip )
    {

        // Only dashboard mode reacts. The first call records the current maneuver without
        // rebuilding, because the two numbers are then equal. Later calls rebuild the list only
        // when the navigation state reports a different current maneuver.
        if ( isDashBoard )
        {
            if ( mCurrentNumber == -1 )
                mCurrentNumber = trip.getNavigationState().getCurrManeuverNumber();
            // refresh dashboard and direction
            if ( mCurrentNumber != trip.getNavigationState().getCurrManeuverNumber() )
            {
                refreshDashBoard( trip );
            }
        }
    }

    void refreshDashBoard( ITrip trip )
    {
        refreshList( trip );
        // The rebuild must come first. mCurrentNumber is then set to the maneuver the new
        // dashboard list starts after, or reset to -1 for the full list.
        if ( isDashBoard )
            mCurrentNumber = trip.getNavigationState().getCurrManeuverNumber();
        else
            mCurrentNumber = -1;
    }

    /**
     * Each callback receives the trip, the maneuver number derived from the row, and the FROM_
     * byte of the source screen.
     */
    public interface ManueverEventListener
    {

        void createContextMenu( ITrip trip, int number, byte from );

        void onSelect( ITrip trip, int number, byte from );

        void findInside( ITrip trip, int number, byte from );
    }

}
