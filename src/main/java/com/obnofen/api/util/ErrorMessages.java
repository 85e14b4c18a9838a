/*
 * Maps each CmccLocation error code to its display text with one int switch; every branch returns
 * a constant from app.location.constants.ErrorMessages, and nothing is stored or computed.
 */
package com.obnofen.api.util;

import com.obnofen.api.location.CmccLocation;

/**
 * The text of each CmccLocation error code, from app.location.constants.ErrorMessages.
 */
public class ErrorMessages {

    /**
     * Reads nothing but its argument, so the same code always yields the same text, whichever
     * thread calls it.
     */
    public static String getMessage(int errorCode) {
        // Case labels must be distinct compile-time constants, so two CmccLocation codes sharing a
        // value would stop this from compiling; the order of cases has no effect.
        switch (errorCode) {
            case CmccLocation.ERROR_CODE_INVALID_PARAMETER:
                return app.location.constants.ErrorMessages.errorMessage03;
            case CmccLocation.ERROR_CODE_FAILURE_WIFI_INFO:
                return app.location.constants.ErrorMessages.errorMessage04;
            case CmccLocation.ERROR_CODE_FAILURE_LOCATION_PARAMETER:
                return app.location.constants.ErrorMessages.errorMessage05;
            case CmccLocation.ERROR_CODE_FAILURE_CONNECTION:
                return app.location.constants.ErrorMessages.errorMessage06;
            case CmccLocation.ERROR_CODE_FAILURE_PARSER:
                return app.location.constants.ErrorMessages.errorMessage07;
            case CmccLocation.ERROR_CODE_FAILURE_LOCATION:
                return app.location.constants.ErrorMessages.errorMessage08;
            case CmccLocation.ERROR_CODE_FAILURE_AUTH:
                return app.location.constants.ErrorMessages.errorMessage09;
            case CmccLocation.ERROR_CODE_FAILURE_INIT:
                return app.location.constants.ErrorMessages.errorMessage11;
            case CmccLocation.ERROR_CODE_SERVICE_FAIL:
                return app.location.constants.ErrorMessages.errorMessage12;
            case CmccLocation.ERROR_CODE_FAILURE_CELL:
                return app.location.constants.ErrorMessages.errorMessage13;
            // The text suffixes do not follow the order of the cases: the permission code takes
            // errorMessage02, and the suffixes skip 10, which the default uses.
            case CmccLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION:
                return app.location.constants.ErrorMessages.errorMessage02;
            case CmccLocation.ERROR_CODE_FAILURE_NOWIFIANDAP:
                return app.location.constants.ErrorMessages.errorMessage14;
            case CmccLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES:
                return app.location.constants.ErrorMessages.errorMessage15;
            case CmccLocation.ERROR_CODE_FAILURE_SIMULATION_LOCATION:
                return app.location.constants.ErrorMessages.errorMessage16;
            case CmccLocation.ERROR_CODE_AIRPLANEMODE_WIFIOFF:
                return app.location.constants.ErrorMessages.errorMessage17;
            case CmccLocation.ERROR_CODE_NOCGI_WIFIOFF:
                return app.location.constants.ErrorMessages.errorMessage18;
            // A new error code needs a case here; otherwise it falls to the default text below.
            case CmccLocation.ERROR_LOCATION_CONVERT:
                return app.location.constants.ErrorMessages.errorMessage19;
            default:
                // ERROR_CODE_UNKNOWN and anything else, e.g. an HTTP status of a failed request
                return app.location.constants.ErrorMessages.errorMessage10;
        }
    }
}
