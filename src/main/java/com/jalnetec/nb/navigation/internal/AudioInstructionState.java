/*
 * Turns one navigation instruction template into an ordered list of audio file identifiers. Each
 * call to append looks at one TPS element by name and adds strings to audioFileNames: a fixed
 * sound id, pronunciation ids from the data source, or spoken distances, counts, times and traffic
 * levels built by NavAudioDataBuilder. Conditional elements ("if-…") call append again on each
 * child with the same arguments when their test passes, so nested templates flatten into one list.
 * Names not handled here go to InstructionSet.append. A DataSourceException is logged and not
 * rethrown, so entries added before the failure stay in the list.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.debug.Debug;
import com.jalnetec.debug.IDebug;
import com.jalnetec.debug.QALogger;
import com.jalnetec.nb.build.BuildConfig;
import com.jalnetec.nb.navigation.Preferences;
import com.jalnetec.tps.TPSElement;
import com.jalnetec.tps.attrio.tpsstr;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Handles the audio form of instructions; any element it does not recognise is passed to the
 * InstructionSet given in each call.
 */
public class AudioInstructionState implements IInstructionState {
	
	private IDebug debug = Debug.getDebug( 1024L );
	
	/**
	 * Raw Vector of String identifiers, filled in the order elements are visited; package-private
	 * so other classes in this package can read it after append runs.
	 */
	Vector audioFileNames = new Vector();
	
	/**
	 * Package-private, so only code in this package can create an instance.
	 */
	AudioInstructionState() { }
	
	/**
	 * parentState and previousMan are not used here; they are only passed on unchanged to
	 * recursive calls and to iSet.append. A manNum of -1 makes the "dist" branch use the trip
	 * distance instead of a maneuver distance.
	 */
	public void append(TPSElement currElement, IInstructionState parentState, boolean previousMan, int manNum,
			boolean metric, IDataSource sourceData, InstructionSet iSet)  {
		try {
			if (currElement.getName().equals("sound")) {
				String soundID = tpsstr.getsafe(currElement, "id");
				// A sound element with a missing or empty id adds nothing.
				if (soundID != null && soundID.length() != 0) {
					if (BuildConfig.QA_LOGGING)
						QALogger.logQCPBase(soundID);
					audioFileNames.addElement(soundID);
				}
			} else if (currElement.getName().equals("opronun")) {
				if (BuildConfig.QA_LOGGING)
					QALogger.logQCPPronun("opronun");
				// An unnamed-origin id, if present, is added as a single entry; otherwise the data
				// source appends the origin pronunciation entries straight into audioFileNames.
				String nim_id = sourceData.getUnnamedOriginPronunIdDataSource(manNum);
				if( nim_id != null ) {
					audioFileNames.addElement(nim_id);
					if (BuildConfig.DEBUG) debug.info( "AudioInstructionState.append(opronun, unnamed): " + nim_id );
				} else {
					sourceData.getOriginPronunDataSource(manNum, audioFileNames);
				}
			} else if (currElement.getName().equals("ipronun")) {
				if (BuildConfig.QA_LOGGING)
					QALogger.logQCPPronun("ipronun");
				String nim_id = sourceData.getUnnamedIntersectionPronunIdDataSource(manNum);
				if( nim_id != null ) {
					audioFileNames.addElement(nim_id);
					if (BuildConfig.DEBUG) debug.info( "AudioInstructionState.append(ipronun, unnamed): " + nim_id );
				} else {
					sourceData.getIntersectionPronunDataSource(manNum, audioFileNames);
				}
			} else if (currElement.getName().equals("dpronun")) {
				if (BuildConfig.QA_LOGGING)
					QALogger.logQCPPronun("dpronun");
				// "dpronun" and "dpronun-base" both try the same unnamed id first, and only their
				// fallbacks differ.
				String nim_id = sourceData.getUnnamedPronunIdDataSource(manNum);
				if( nim_id != null ) {
					if (BuildConfig.DEBUG) debug.info( "AudioInstructionState.append(dpronun, unnamed): " + nim_id );
					audioFileNames.addElement(nim_id);
				} else {
					sourceData.getDestinationPronunDataSource(manNum, audioFileNames);
				}
			} else if (currElement.getName().equals("dpronun-base")) {
				if (BuildConfig.QA_LOGGING)
					QALogger.logQCPPronun("dpronun-base");
				String nim_id = sourceData.getUnnamedPronunIdDataSource(manNum);
				if( nim_id != null ) {
					if (BuildConfig.DEBUG) debug.info( "AudioInstructionState.append(dpronun-base, unnamed): " + nim_id );
					audioFileNames.addElement(nim_id);
				} else {
					sourceData.getDestinationPronunBaseDataSource(manNum, audioFileNames);
				}
			} else if (currElement.getName().equals("dist")) {
				double distValue;
				// -1 marks a trip-level instruction with no maneuver, so the whole trip distance
				// is spoken.
				if (manNum == -1)
					distValue = sourceData.getTripDistanceDataSource();
				else
					distValue = sourceData.getDistanceDataSource(manNum);
				// Every distance branch uses these same arguments except "speedcameraremaindist",
				// which passes Preferences.DEC_LIMIT in place of 20.0.
				NavAudioDataBuilder.appendDistance(distValue, true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("tdist")) { 
				double tripDist = sourceData.getTripDistanceDataSource();
				NavAudioDataBuilder.appendDistance(tripDist, true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("step-number")) {
				NavAudioDataBuilder.appendInteger(sourceData.getStepDataSource(manNum), audioFileNames);
			} else if (currElement.getName().equals("total-steps")) {
				NavAudioDataBuilder.appendInteger(sourceData.getTotalStepsDataSource(manNum), audioFileNames);
			} else if (currElement.getName().equals("stack-dist")) {
				double distValue = sourceData.getStackDistanceDataSource(manNum);
				NavAudioDataBuilder.appendDistance(distValue, true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("tripdist")) {
				NavAudioDataBuilder.appendDistance(sourceData.getTripDistanceDataSource(),
						true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("tripremaindist")) {
				NavAudioDataBuilder.appendDistance(sourceData.getTripRemainDistanceDataSource(),
						true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("ahead-dist")) {
				NavAudioDataBuilder.appendDistance(sourceData.getAheadDistanceDataSource(manNum),
						true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("next-named-dist")) {
				NavAudioDataBuilder.appendDistance(iSet.getNextNamedDist(sourceData, manNum),
						true, 20.0, true,
						metric, audioFileNames);
			} else if (currElement.getName().equals("expect-traffic")) {
				int tDelayPercentage = sourceData.getTrafficDelayPercentage();
				// Maps the delay percentage to one word: 10 gives light-traffic, 25 still light,
				// 26 moderate, 75 moderate, 76 severe; 0 or a negative value adds nothing.
				if (tDelayPercentage > 0) {
					if (tDelayPercentage <= 25)
						audioFileNames.addElement("light-traffic");
					else if (tDelayPercentage <= 75)
						audioFileNames.addElement("moderate-traffic");
					else
						audioFileNames.addElement("severe-traffic");
				}
			} else if (currElement.getName().equals("traffic-delay")) {
				// The cast drops any fractional part of the delay before it is turned into spoken
				// time entries.
				NavAudioDataBuilder.appendTime((int)sourceData.getTrafficDelay(), audioFileNames);
			} else if (currElement.getName().equals("if-traffic-delay-threshold")) {
				int tDelayPercentage = sourceData.getTrafficDelayPercentage();
				// Children are read only when the delay is strictly above 50 percent, so exactly
				// 50 adds nothing.
				if (tDelayPercentage > 50) {
					Enumeration enumer = currElement.enumChildren();
					while (enumer.hasMoreElements())
						append((TPSElement)enumer.nextElement(), parentState,
								previousMan, manNum, metric, sourceData, iSet);
				}
			} else if (currElement.getName().equals("trafficincidentdist")) {
				double distToNextIncident = sourceData.getNextIncidentDistance();
				// A distance of zero or less is taken to mean no incident ahead and is not spoken.
				if (distToNextIncident > 0)
					NavAudioDataBuilder.appendDistance(distToNextIncident, true, 20.0, 
							true, metric, audioFileNames);
			} else if (currElement.getName().equals("ti-road-pronun")) {
				// The data source appends the road pronunciation entries for the incident's
				// maneuver into audioFileNames.
				int nextIncidentMan = sourceData.getNextIncidentMan();
				sourceData.getTrafficSource(nextIncidentMan, audioFileNames);
			} else if (currElement.getName().equals("if-ti-road-pronun")) {
				int incidentManeuver = sourceData.getNextIncidentMan();
				// -1 from getNextIncidentMan means no incident maneuver, so the child elements are
				// skipped.
				if (incidentManeuver != -1) {
					Enumeration enumer = currElement.enumChildren();
					while (enumer.hasMoreElements())
						append((TPSElement)enumer.nextElement(), parentState,
								previousMan, manNum, metric, sourceData, iSet);
				}
			} else if (currElement.getName().equals("if-not-in-congestion")) {
				// This branch and "if-in-congestion" test the same flag with opposite results, so
				// a template can carry both variants and exactly one runs.
				if (!sourceData.isInCongestion()) {
					Enumeration enumer = currElement.enumChildren();
					while (enumer.hasMoreElements())
						append((TPSElement)enumer.nextElement(), parentState,
								previousMan, manNum, metric, sourceData, iSet);
				}
			} else if (currElement.getName().equals("if-in-congestion")) {
				if (sourceData.isInCongestion()) {
					Enumeration enumer = currElement.enumChildren();
					while (enumer.hasMoreElements())
						append((TPSElement)enumer.nextElement(), parentState,
								previousMan, manNum, metric, sourceData, iSet);
				}}
			else if (currElement.getName().equals("trafficcongestiondist")) {
				double distToCongestion = sourceData.getNextCongestionDistance();
				if (distToCongestion > 0)
					NavAudioDataBuilder.appendDistance(distToCongestion, true, 20.0, 
							true, metric, audioFileNames);
			} else if (currElement.getName().equals("trafficcongestionlen")) {
				double congestionLen = sourceData.getNextCongestionLength();
				if (congestionLen > 0)
					NavAudioDataBuilder.appendDistance(congestionLen, true, 20.0, 
							true, metric, audioFileNames);
			} else if (currElement.getName().equals("if-tc-road-pronun")) {
				int nextCongestionMan = sourceData.getNextCongestionManeuver();
				// Same guard as "if-ti-road-pronun", but for the next congestion maneuver.
				if (nextCongestionMan != -1) {
					Enumeration enumer = currElement.enumChildren();
					while (enumer.hasMoreElements())
						append((TPSElement)enumer.nextElement(), parentState,
								previousMan, manNum, metric, sourceData, iSet);
				}
			} else if (currElement.getName().equals("tc-road-pronun")) {
				int nextCongestionMan = sourceData.getNextCongestionManeuver();
				sourceData.getTrafficSource(nextCongestionMan, audioFileNames);
			} else if (currElement.getName().equals("speedcameraremaindist")) {
				double remainDist = sourceData.getSpeedCameraRemainDistance();
				// Unlike the other distance branches, a remaining distance of zero or less is
				// skipped and the third argument is Preferences.DEC_LIMIT.
				if (remainDist > 0)
					NavAudioDataBuilder.appendDistance(remainDist, true, Preferences.DEC_LIMIT, 
							true, metric, audioFileNames);
			}
			else
				iSet.append(currElement, parentState, previousMan, manNum, metric, sourceData);
		} catch (DataSourceException e) {
			// Log rather than throw the error.
			Debug.log(e.getMessage(), 1024L, (byte) 4);
		} 
	}
}
