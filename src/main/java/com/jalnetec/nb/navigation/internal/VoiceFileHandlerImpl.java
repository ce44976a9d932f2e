package com.jalnetec.nb.navigation.internal;

import com.jalnetec.nb.navigation.VoiceFileHandler;

/**
 * This class is an implementation of the VoiceFileHandler
 * that provides no voice files.
 * 
 */
public class VoiceFileHandlerImpl extends VoiceFileHandler
{
    /**
     * Both getters always return null, never an empty array; callers must check.
     */
    public byte [] getVoiceFile(String voiceFileName)
	{
		return null;
	}

	public String [] getVoiceFileNames()
	{
		return null;
	}

}
