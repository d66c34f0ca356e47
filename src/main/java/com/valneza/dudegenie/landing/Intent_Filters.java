/*
 * Shared strings for the OTP flow: broadcast actions, extra keys, and the permission HomePage
 * demands of senders.
 */
package com.valneza.dudegenie.landing;

public interface Intent_Filters {
    String OTP_VERIFICATION="OTP_VERIFICATION";
    String OTP_REQUEST="OTP_REQUEST";

    String MANUAL_OTP="MANUAL_OTP";
    String PHONE_NUMBER="PHONE_NUMBER";
    String ERROR_GET_OTP="ERROR_GET_OTP";
    String ERROR_CASE_OTP="ERROR_CASE_OTP";
    String MOVE_TO_HOMEPAGE="MOVE_TO_HOME_PAGE";
    String OTP_REQUEST_VIA_CALL="OTP_REQUEST_VIA_CALL";
    String ERROR_MESSAGE_OTP="ERROR_MESSAGE_OTP";
    String PERMISSION="com.valneza.dudegenie.permission.OTP";
}
