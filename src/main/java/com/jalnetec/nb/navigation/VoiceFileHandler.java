package com.jalnetec.nb.navigation;

import com.jalnetec.nb.navigation.internal.VoiceFileHandlerImpl;

/**
 * This class is the mechanism that reads voice files from the various
 * implementations. Custom voice file access can be implemented via the
 * abstract calls in this API.
 */
public abstract class VoiceFileHandler {
    /**
     * Retrieve the specified voice file as a byte array. If the voice file cannot be located using
     * the given file name, this returns null.
     * 
     * @param fileName
     *            The file name of the voice file
     * @see #getVoiceFileNames
     * @return The file data as a byte array
     */
    public abstract byte[] getVoiceFile(String fileName);

    /**
     * Retrieve all of the voice file names supported by the implementation as a String array.
     * 
     * @return A string array of voice file names.
     * @see #getVoiceFile(String)
     */
    public abstract String[] getVoiceFileNames();

    /** this handler instance */
    private static VoiceFileHandler handler = null;

    /**
     * Retrieve the global Voice File Handler, creating the default
     * implementation on first use.
     * 
     * @return The Voice File Handler
     */
    public static VoiceFileHandler getVoiceFileHandler() {
        // The default implementation is created on the first call. Every later call returns that
        // same instance.
        if (handler == null) {
            handler = new VoiceFileHandlerImpl();
        }
        return handler;
    }
}
