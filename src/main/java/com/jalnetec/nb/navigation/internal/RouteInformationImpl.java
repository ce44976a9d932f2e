/*
 * Holds one route's data: its ordered maneuvers, voice files, origin and destination, error code,
 * route ID, ferry count and cached totals. Sums of delay and trip time run from a given maneuver
 * to the end and back getTripDelayPercentage. Index helpers move between significant maneuvers,
 * meaning those NavUtil does not mark informational. collapseManeuvers folds runs of informational
 * maneuvers into the next significant one. Text and image lookups go through the owning Trip's
 * data source, so the trip must be set, which destroy undoes.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.FormattedTextBlock;
import com.jalnetec.nb.data.Place;
import com.jalnetec.nb.navigation.GuidanceInformation;
import com.jalnetec.nb.navigation.NavManeuver;
import com.jalnetec.nb.navigation.RouteInformation;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RouteInformationImpl implements RouteInformation
{
    /**
     * Ordered by maneuver index, the index every lookup below uses; destroy sets it to null, and
     * after that only getManeuverCount guards against null.
     */
    private Vector      maneuvers = new Vector();
    private byte[]      routeID;

    private double      totalDistance;
    private double      totalTime;

    private Place       destination;
    private Place       origin;
    private short       routeError = 0;
    private int         numFerryManeuver;
    /**
     * Held per instance: destroy, clearVoiceFiles or setVoiceFiles affect only this route.
     */
    private Hashtable   voiceFiles = new Hashtable();
    /**
     * Needed by getTripDelayPercentage and by the text and image lookups; destroy clears it.
     */
    private Trip        trip       = null;

    public RouteInformationImpl(Trip _trip)
    {
        trip = _trip;
    }

    public void addManeuver(NavManeuver maneuver)
    {
        maneuvers.addElement(maneuver);
    }

    public Vector getManeuvers()
    {
        return maneuvers;
    }

    public void destroy()
    {

        trip = null;
        if (maneuvers != null)
        {
            maneuvers.removeAllElements();
            maneuvers = null;
        }
        routeID = null;
        origin = null;
        destination = null;
        voiceFiles.clear();
    }

    /**
     * Each element is cast to NavManeuverImpl and cleared before removal, so the list must hold
     * only that type when this is called.
     */
    public void clearManeuvers()
    {
        int size = maneuvers.size();
        for (int i = 0; i < size; i++)
        {
            ((NavManeuverImpl) maneuvers.elementAt(i)).clear();
        }
        maneuvers.removeAllElements();
    }

    /**
     * An index out of range gives null instead of an exception; the significance helpers depend on
     * this.
     */
    public NavManeuver getManeuver(int i)
    {
        return (i >= 0 && i < maneuvers.size()) ? (NavManeuver) maneuvers.elementAt(i) : null;
    }

    public int getManeuverCount()
    {
        return (maneuvers == null) ? 0 : maneuvers.size();
    }

    /**
     * Calculates the total trip delay in minutes, from the specified maneuver number to the end of the trip.
     * 
     * @return the total trip delay in minutes, from the specified maneuver number to the end of the trip.
     */
    public long getTotalTripDelay(int manStart)
    {
        int manCount = getManeuverCount();
        int total = 0;
        // A negative start is clamped to 0, and each maneuver's value is narrowed to int before it
        // is added.
        for (int i = ((manStart < 0) ? 0 : manStart); i < manCount; i++)
        {
            total += (int) getManeuver(i).getTotalDelayInMinutes();
        }

        return total;
    }

    /**
     * Same walk as getTotalTripDelay, but each delay is summed as a double without narrowing.
     */
    public double getTotalTripDelaySeconds(int manStart)
    {
        int manCount = getManeuverCount();
        double total = 0;
        for (int i = ((manStart < 0) ? 0 : manStart); i < manCount; i++)
        {
            total += getManeuver(i).getTotalDelay();
        }

        return total;
    }

    /**
     * Sums the actual trip time from the specified maneuver number to the end of the trip.
     * 
     * @return the actual trip time from the specified maneuver number.
     */
    public long getActualTripTime(int manStart)
    {
        int manCount = getManeuverCount();
        int total = 0;
        for (int i = ((manStart < 0) ? 0 : manStart); i < manCount; i++)
        {
            total += (int) getManeuver(i).getActualTripTime();
        }

        return total;
    }

    /**
     * Sums the free flow trip time from the specified maneuver number to the end of the trip.
     * 
     * @return the free flow trip time from the specified maneuver number.
     */
    public long getFreeFlowTripTime(int manStart)
    {
        int manCount = getManeuverCount();
        int total = 0;
        for (int i = ((manStart < 0) ? 0 : manStart); i < manCount; i++)
        {
            total += (int) getManeuver(i).getFreeFlowTripTime();
        }

        return total;
    }

    /**
     * Gets the percentage of increased trip time from now, due to traffic.
     * 
     * @return the percentage of increased trip time from now, due to traffic.
     */
    public int getTripDelayPercentage()
    {
        // A negative current maneuver number, before the first maneuver, is clamped to 0.
        int currrentMan = trip.getNavigationState().getCurrManeuverNumber();
        if (currrentMan < 0)
        {
            currrentMan = 0;
        }

        long totalTripDelay = getTotalTripDelay(currrentMan);
        long actualTripTime = getActualTripTime(currrentMan);
        // The delay in minutes is multiplied by 60 and taken out of the actual time to get a
        // baseline: actual 1200 and delay 5 give a baseline of 900 and a result of 300 * 100 / 900
        // = 33. A zero delay or zero baseline returns 0.
        actualTripTime -= 60L * totalTripDelay;

        return (totalTripDelay != 0 && actualTripTime != 0) ? (int) (totalTripDelay * 60.0 * 100.0 / actualTripTime) : 0;
    }

    /**
     * Sums distance and time over all maneuvers. A maneuver whose actual trip time is 0
     * contributes its free-flow time instead, so actual 0 and free flow 120 add 120.
     */
    public void calcDistTime()
    {
        int size = getManeuverCount();

        totalDistance = 0;
        totalTime = 0;

        for (int i = 0; i < size; i++)
        {
            totalTime += getManeuver(i).getActualTripTime() == 0 ? getManeuver(i).getFreeFlowTripTime() : getManeuver(i)
                .getActualTripTime();
            totalDistance += getManeuver(i).getDistance();
        }
    }

    /**
     * -3 and -1 give an empty result whose maneuver number is -1. Otherwise the first loop scans
     * from nman through the first significant maneuver, adding the distance and distance / speed
     * time of each maneuver after nman (500 at speed 10 adds 50). Its index becomes nman_next, or
     * the last index if none is significant. With wantNext, each step calls this method for n + 1
     * without wantNext, and the last call's values are kept.
     */
    public CollapseManeuversInfo collapseManeuvers(int nman, boolean wantNext)
    {
        NavManeuver maneuver = null;
        NavManeuver maneuver_next = null;

        if (nman == -3 || nman == -1)
        {
            return new CollapseManeuversInfo(0, 0, false, null, null, -1, 0, 0, false, null, -1);
        }

        double adddist = 0;
        int addtime = 0;
        boolean stack = false;
        double adddist_next = 0;
        int addtime_next = 0;
        boolean stack_next = false;
        NavManeuver maneuver_base = getManeuver(nman);
        int nman_next = -1;
        int nman_next_next = -1;

        int size = getManeuverCount();
        for (int n = nman; n < size; n++)
        {
            maneuver = getManeuver(n);
            nman_next = n;

            if (wantNext)
            {
                CollapseManeuversInfo ci = collapseManeuvers(n + 1, false);
                adddist_next = ci.getAddDistanceNext();
                addtime_next = ci.getAddTimeNext();
                stack_next = ci.getStackNext();
                maneuver_next = ci.getManeuver();
                nman_next_next = ci.getManeuverNum();
            }

            if (n != nman)
            {
                adddist += maneuver.getDistance();
                addtime += (maneuver.getSpeed() != 0) ? (int) ((maneuver.getDistance() / maneuver.getSpeed())) : 0;
            }

            if (!NavUtil.isInformational(maneuver.getCommand()))
            {
                break;
            }
        }

        // stack stays true only if nman and every later maneuver in the range advise stacking. The
        // range runs from nman through nman_next and on through any informational maneuvers after
        // it, stopping at the next significant one.
        for (int n = nman; n < size; n++)
        {
            NavManeuver maneuver_stack = getManeuver(n);

            if (n > nman_next && !NavUtil.isInformational(maneuver_stack.getCommand()))
            {
                break;
            }

            if (n != nman)
            {
                if (stack && maneuver_stack.getStackAdvise())
                {
                    stack = true;
                }
                else
                {
                    stack = false;
                }
            }
            else
            {
                stack = maneuver_stack.getStackAdvise();
            }
        }

        return new CollapseManeuversInfo(adddist, addtime, stack, maneuver_base, maneuver, nman_next, adddist_next,
            addtime_next, stack_next, maneuver_next, nman_next_next);
    }

    public double getTotalDistance()
    {
        return totalDistance;
    }

    public double getTotalTime()
    {
        return totalTime;
    }

    public byte[] getRouteID()
    {
        return routeID;
    }

    public void setRouteID(byte[] routeID)
    {
        this.routeID = routeID;
    }

    public short getRouteError()
    {
        return routeError;
    }
    
    public void setRouteError(short routeError)
    {
    	this.routeError = routeError;
    }

    public Place getDestination()
    {
        return destination;
    }

    public void setDestination(Place destination)
    {
        this.destination = destination;
    }

    public Place getOrigin()
    {
        return origin;
    }

    public void setOrigin(Place origin)
    {
        this.origin = origin;
    }

    /**
     * Hashtable throws NullPointerException for a null name or data, so both must be present.
     */
    public void addVoiceFile(String name, byte[] file)
    {
        voiceFiles.put(name, file);
    }

    public byte[] getVoiceFile(String name)
    {
        return (byte[]) voiceFiles.get(name);
    }

    public Enumeration getVoiceFileKeys()
    {
        return voiceFiles.keys();
    }

    public void clearVoiceFiles()
    {
        voiceFiles.clear();
    }

    public Hashtable getVoiceFiles()
    {
        return voiceFiles;
    }

    /**
     * The given table is used as is, and getVoiceFiles returns the live table, so later changes
     * through either are shared.
     */
    public void setVoiceFiles(Hashtable voiceFiles)
    {
        this.voiceFiles = voiceFiles;
    }

    public void setManeuvers(Vector maneuvers)
    {
        this.maneuvers = maneuvers;
    }

    public void setTotalDistance(long totalDistance)
    {
        this.totalDistance = totalDistance;
    }

    public void setTotalTime(long totalTime)
    {
        this.totalTime = totalTime;
    }

    public int getNumFerryManeuver()
    {
        return numFerryManeuver;
    }

    public void setNumFerryManeuver(int numFerryManeuver)
    {
        this.numFerryManeuver = numFerryManeuver;
    }

    /**
     * The last index and an index with no later significant maneuver both give -1. -3 starts the
     * search at maneuver 0, and any other value starts just after maneuverNum.
     */
    public int getNextSignificantManeuver(int maneuverNum)
    {
        int nm = getManeuverCount();
        if (maneuverNum + 1 == nm)
        {
            return -1;
        }

        int nman_next;
        if (maneuverNum == -3)
        {
            nman_next = 0;
        }
        else
        {
            nman_next = maneuverNum + 1;
        }

        for (; nman_next < nm; nman_next++)
        {
            NavManeuver maneuver = getManeuver(nman_next);
            if (maneuver != null && (!NavUtil.isInformational(maneuver.getCommand())))
            {
                break;
            }
        }

        return (nman_next == nm) ? -1 : nman_next;
    }

    /**
     * Steps backward past informational maneuvers: from 5, with 4 and 3 informational and 2
     * significant, the result is 2. Starting at 0 gives -1.
     */
    public int getPrevSignificantManeuver(int maneuverNum)
    {
        NavManeuver maneuver;

        int nman_prev = maneuverNum;
        do
        {
            if (nman_prev == 0)
            {
                nman_prev = -1;
            }
            else
            {
                nman_prev--;
            }
            maneuver = getManeuver(nman_prev);
        }
        while (maneuver != null && nman_prev != -1
            && NavUtil.isInformational(maneuver.getCommand()));

        return nman_prev;
    }

    /**
     * -3 counts as significant; any index without a maneuver does not.
     */
    public boolean isSignificantManeuver(int maneuverNum)
    {
        if (maneuverNum == -3)
        {
            return true;
        }
        else
        {
            NavManeuver maneuver = getManeuver(maneuverNum);

            if (maneuver == null)
            {
                return false;
            }
            else
            {
                return !NavUtil.isInformational(maneuver.getCommand());
            }
        }
    }

    /**
     * The data source's position is overridden with turnWidth only for this one lookup and is then
     * cleared, so later lookups use the normal position.
     */
    public String getTurnImageId(int maneuverNum, int turnWidth, GuidanceInformation guidance)
    {
        trip.getDataSource().setPosOverride(turnWidth);
        String imageId = guidance.getImageSet().getImageData(maneuverNum, false, trip.getDataSource());
        trip.getDataSource().clearPosOverride();

        return imageId;
    }

    /**
     * Index -1 selects the whole-trip summary from the static-text set.
     */
    public FormattedTextBlock getTripSummary(GuidanceInformation guidance, boolean isMetric)
    {
        FormattedTextBlock summary = guidance.getTextSet().getTextData(-1, false, isMetric,
            "static-text", trip.getDataSource());
        return summary;
    }

    public FormattedTextBlock getStackText(int maneuverNum, boolean lookAhead, GuidanceInformation guidance, boolean isMetric)
    {
        FormattedTextBlock stackText = guidance.getTextSet().getTextData(maneuverNum, lookAhead, isMetric,
            "stack-text", trip.getDataSource());
        return stackText;

    }

    public FormattedTextBlock getManeuverText(int maneuverNum, boolean lookAhead, GuidanceInformation guidance, boolean isMetric)
    {
        FormattedTextBlock textSummaryBlock = guidance.getTextSet().getTextData(maneuverNum, lookAhead, isMetric,
            "static-text", trip.getDataSource());
        return textSummaryBlock;
    }

    /**
     * Uses the last maneuver's index; with no maneuvers, this passes -1.
     */
    public FormattedTextBlock getArrivalText(boolean lookAhead, GuidanceInformation guidance, boolean isMetric)
    {
        FormattedTextBlock textBlock = guidance.getTextSet().getTextData(getManeuverCount() - 1, lookAhead, isMetric,
            "arrival-text", trip.getDataSource());
        return textBlock;
    }
}
