/*
 * Builds the text, image and voice instruction sets from a config array, loads them once at
 * construction, and hands out each set by key. destroy releases them.
 */
package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.data.IConfigData;
import com.jalnetec.nb.navigation.GuidanceInformation;

public class GuidanceInformationImpl implements GuidanceInformation
{

	private InstructionSets instructionSets;

	public GuidanceInformationImpl(IConfigData[] aNavConfig)
	{
		initInstructionSets(aNavConfig);
	}

	private void initInstructionSets(IConfigData[] aNavConfig)
	{
		// Built only once; destroy sets the field to null and nothing here rebuilds it.
		if (instructionSets == null){
			instructionSets = new InstructionSets();
			// aNavConfig needs at least three entries, in text, image, voice order. A shorter
			// array throws ArrayIndexOutOfBoundsException, and IsetProxy rejects a null entry.
			instructionSets.add("text", "directions", aNavConfig[0]);
			instructionSets.add("image", "images", aNavConfig[1]);
			instructionSets.add("voice", "config.tps", aNavConfig[2]);
			instructionSets.load();
		}
	}

	public InstructionSet getImageSet()
	{
		// These getters are valid only before destroy, because destroy nulls instructionSets.
		return instructionSets.get("image");
	}

	public InstructionSet getTextSet()
	{
		return instructionSets.get("text");
	}

	public InstructionSet getVoiceSet()
	{
		return instructionSets.get("voice");
	}

	/**
	 * Cleans up and releases the instruction sets.
	 */
	public void destroy()
	{
		if (instructionSets != null){
			instructionSets.cleanUp();
			instructionSets = null;
		}
	}
}
