package com.pelvaro.nfuse;

/**
 * Turns an error id sent by the XML service into the matching PNException.
 */
class ErrorResponsePacket
{
    /**
     * wire error ids, each beside the PNException id it becomes
     */
    private static final String[][] errorMap = {
        { NFuseDtd.ErrorId_failed_credentials, PNException.ErrorId_CharlotteErrorBadCredentials },
        { NFuseDtd.ErrorId_no_server, PNException.ErrorId_CharlotteErrorNoServerAvailable },
        { NFuseDtd.ErrorId_must_change_credentials, PNException.ErrorId_CharlotteErrorCredentialsMustChange },
        { NFuseDtd.ErrorId_expired_credentials, PNException.ErrorId_CharlotteErrorCredentialsExpired },
        { NFuseDtd.ErrorId_version_mismatch, PNException.ErrorId_CharlotteErrorVersionMismatch },
        { NFuseDtd.ErrorId_bad_request, PNException.ErrorId_CharlotteErrorBadRequest },
        { NFuseDtd.ErrorId_no_alt_address, PNException.ErrorId_CharlotteErrorNoAlternateAddress },
        { NFuseDtd.ErrorId_parser_error, PNException.ErrorId_CharlotteErrorParserError },
        { NFuseDtd.ErrorId_unspecified, PNException.ErrorId_CharlotteErrorUnspecified },
        { NFuseDtd.ErrorId_ticketing_disabled, PNException.ErrorId_TicketingDisabled }
    };

    /**
     * Always throws: the PNException for serverErrorId, with firstArg and secondArg for its
     * message, or CharlotteErrorOther naming an id that is not known.
     */
    static void handleError(String serverErrorId, String firstArg, String secondArg)
    throws PNException
    {
        for (int i = 0; i < errorMap.length; i++) {
            if (errorMap[i][0].equalsIgnoreCase(serverErrorId))
                throw new PNException(errorMap[i][1], firstArg, secondArg);
        }
        throw new PNException(PNException.ErrorId_CharlotteErrorOther, serverErrorId);
    }
}
