/*
 * Shows one full-screen page per maneuver of a trip inside a FullScreenHorizontalScrollView,
 * starting at a chosen page. Each page is built once in the constructor: the header colour shows
 * whether the maneuver is still ahead, then come road names, distance, turn text and icon, and in
 * non-pedestrian mode the delay, traffic and incident badge. A scroll listener keeps mCurrShow in
 * step with the pager. The FROM_ code records which screen opened the view, and tapping an
 * incident badge asks the navigator listener to show that traffic item.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.NimAppException;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.app.util.log.Nimlog;
import com.jalnetec.nb.data.DataRoadInfo;
import com.jalnetec.nb.navigation.ITrip;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;

public class ManeuverDetailView extends LinearLayout
{
    /**
     * Codes for the screen that opened the view. DirectionListView passes FROM_DIRECTION or
     * FROM_DASHBORAD, and isFromDetour checks for the two detour codes.
     */
    public static final byte FROM_DIRECTION = 0;
    public static final byte FROM_DASHBORAD = 1;
    public static final byte FROM_DETOUR_CURR = 2;
    public static final byte FROM_DETOUR_DETOUR = 3;

    private View     mMd;
    private FullScreenHorizontalScrollView mFs;
    private Context  context;
    /**
     * The page index the pager is showing or scrolling to. It starts at initPage and is updated by
     * both scroll callbacks.
     */
    private int      mCurrShow;
    private ITrip    mTrip;
    private byte     mFrom;
    private NavigatorView.NavigatorEventListener mListener;


    ManeuverDetailView( Context context, ITrip trip, int initPage, byte from,
                       NavigatorView.NavigatorEventListener listener )
    {
        super( context );
        this.context = context;
        mCurrShow = initPage;
        mTrip = trip;
        mListener = listener;
        // The trip is marked static before any page reads its route data.
        mTrip.setStaticTrip( true );
        mFrom = from;
        mMd = View.inflate( context, R.layout.nav_transition_view, null );
        mFs = (FullScreenHorizontalScrollView) mMd.findViewById( R.id.nav_transition_scrollview );
        addView( mMd, new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) );
        // Every maneuver gets a page, built all at once, so the page index equals the maneuver
        // index.
        int count = trip.getRouteInfo().getManeuverCount();
        for ( int i = 0; i < count; i++ )
        {
            addOnePage( i, trip );
        }
        // Prepare and complete both record the page, so getCurrentShowPage reflects the target as
        // soon as a scroll starts.
        mFs.setScollListener( new FullScreenHorizontalScrollView.ScrollListener()
        {
            
            @Override
            public void onPrepareScroll( int page )
            {
                mCurrShow = page;
            }
            
            @Override
            public void onCompleteScroll( int page )
            {
                        mCurrShow = page;
            }
        } );
        
        showInitPage( initPage, trip );

    }

    public int getCurrentShowPage()
    {
        return mCurrShow;
    }

    public ITrip getRenderingTrip()
    {
        return mTrip;
    }

    public boolean isFromDetour()
    {
        return ( mFrom == FROM_DETOUR_CURR ) || ( mFrom == FROM_DETOUR_DETOUR );
    }

    byte getFromInfo() {
        return mFrom;
    }
    
    private void showInitPage( int page, ITrip trip )
    {
        // gotoPage ignores an index outside the range of added pages, so the pager then stays at
        // its previous page.
        mFs.gotoPage( page );
    }

    private void addOnePage( int index, ITrip trip )
    {
        mFs.addPage( createPage( index, trip ) );
    }

    private View createPage( int index, ITrip trip )
    {
        View v = View.inflate( context, R.layout.nav_manueuver_info, null );
        fillPage( v, index, trip );
        return v;
    }

    private void fillPage( View v, final int index, final ITrip trip )
    {
        try
        {
            // Get Widget
            // Header part
            View header = v.findViewById( R.id.nav_man_header );
            TextView nextRoad = (TextView) v.findViewById( R.id.nav_man_info_next_road );
            TextView nextSecRoad = (TextView) v.findViewById( R.id.nav_man_info_next_sec_road );
            // Back part
            TextView length = (TextView) v.findViewById( R.id.nav_man_info_length );
            TextView delay = (TextView) v.findViewById( R.id.nav_man_info_delay );
            TextView currRoad = (TextView) v.findViewById( R.id.nav_man_info_curr_name );
            TextView turn = (TextView) v.findViewById( R.id.nav_man_info_turn_text );
            TextView incident = (TextView) v.findViewById( R.id.nav_man_info_incident );
            ImageView traffic = (ImageView) v.findViewById( R.id.nav_man_info_traffic_img );
            ImageView turnImg = (ImageView) v.findViewById( R.id.nav_man_info_img );

            // Without a navigation state the current maneuver counts as 0, so every page after the
            // first gets the upcoming-style header.
            int curr = ( ( trip.getNavigationState() == null ) ? 0 : trip.getNavigationState()
                    .getCurrManeuverNumber() );
            // With current maneuver 2, page 3 gets the blue background, while pages 2 and below
            // get the normal header background.
            if ( index > curr )
            {
                header.setBackgroundDrawable( context.getResources().getDrawable(
                        R.drawable.navigation_blue_background ) );
            }
            else
            {
                header.setBackgroundDrawable( context.getResources().getDrawable(
                        R.drawable.navigation_header_background ) );
            }

            RouteInformation routeInfo = trip.getRouteInfo();
            NavManeuver man = routeInfo.getManeuver( index );

            // Every maneuver except the last shows its turn road names. The last one shows the
            // destination address instead, with no secondary line.
            if ( index != routeInfo.getManeuverCount() - 1 )
            {
                // Header
                DataRoadInfo ri = man.getTurnRoadInfo();
                String primary = ri.getPrimary();
                nextRoad.setText( primary );

                String sec = ri.getSecondary();
                // A null or empty secondary name hides its view entirely instead of leaving an
                // empty line.
                if ( sec != null && !sec.equals( "" ) )
                {
                    nextSecRoad.setText( sec );
                }
                else
                {
                    nextSecRoad.setVisibility( View.GONE );
                }

            }
            else
            {
                // Arriving
                nextRoad.setText( TripUtils.getDestinationAddress( context, trip ) );
                nextSecRoad.setVisibility( View.GONE );
            }

            // Body
            // Length
            length.setText( Utilities.getDistanceByPreference( context, man.getDistance() ) );
            // Turn
            turn.setText( TripUtils.getManueverText( routeInfo, index ) );
            // Icon
            turnImg.setImageBitmap( TripUtils.getManeuverImage( context, routeInfo, index ) );
            // Road
            currRoad.setText( man.getCurrentRoadInfo().getPrimary() );

            // Delay
            if ( !TripUtils.isPedMode( context ) )
            {
                // Without traffic data the delay reads as the label, a colon and "--". Otherwise
                // INNER_FORMAT5 combines the label, the delay minutes and the minute unit.
                if ( man.hasNoTraffic() )
                {
                    delay.setText( context.getString( R.string.IDS_DELAY )
                            + context.getString( R.string.IDS_COLON ) + "--" );
                }
                else
                {
                    delay.setText( Utilities.formatString( context, R.string.INNER_FORMAT5,
                            new Object[] { context.getString( R.string.IDS_DELAY ),
                                    man.getTotalDelayInMinutes(),
                                    context.getString( R.string.IDS_MIN ) } ) );
                }
                // Traffic image

                traffic.setImageResource( TripUtils.getTrafficImage( routeInfo, index ) );
                // The incident lookup covers the span of this maneuver, from its distance from the
                // trip start over its own length.
                final TripUtils.IncidentState is = TripUtils.getUpcomingIncidentState( context, trip.getTrafficInfo(),
                        trip.getTrafficState(), man.getDistanceFromStartOfTrip(), man.getDistance() );

                if ( is != null && is.has )
                {
                    incident.setText( is.index );
                    incident.setBackgroundResource( is.background );
                    incident.setOnClickListener( new OnClickListener()
                    {

                        @Override
                        public void onClick( View v )
                        {
                            if ( mListener != null )
                            {
                                // The badge text is a 1-based incident number, so one is
                                // subtracted to get the index passed to showTraffic.
                                mListener.showTraffic( Integer.parseInt( is.index ) - 1 );
                            }
                        }
                    } );
                }
                else
                {
                    incident.setVisibility( View.GONE );
                }
            }
            else
            {
                // In pedestrian mode the traffic views are made INVISIBLE rather than GONE, so
                // they keep their layout space.
                delay.setVisibility( View.INVISIBLE );
                incident.setVisibility( View.INVISIBLE );
                traffic.setVisibility( View.INVISIBLE );
            }
        }
        catch ( NimAppException e )
        {
            // A NimAppException stops filling this page where it occurred. The page is still
            // added, and it is logged.
            Nimlog.e( this, e.toString() );
            e.printStackTrace();
        }
    }
}
