package com.jalnetec.nb;

/**
 * Class representing the state of the connection should the client request Iden(identify) information another representing the
 * error encountered
 */

public class IdenInformation {

    /**
     * A successful result carries only clientGuid; a failed one carries only the error code and
     * message.
     */
    private String clientGuid;
    private String errorCode;
    private String errorMessage;

    public IdenInformation(String clientGuid) {
        this.clientGuid = clientGuid;
    }

    public IdenInformation(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isIdenFailed() {
        // Failure is told only by a non-null errorCode, so the error constructor with a null code
        // reads as success.
        return errorCode != null;
    }

    public String getClientGuid() {
        return clientGuid;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
