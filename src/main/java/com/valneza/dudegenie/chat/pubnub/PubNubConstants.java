/*
 * Holds the Pubnub keys, a timeout value and nested groups of constants: activity request codes,
 * broadcast action strings and chat message type codes. The message types are written into and
 * read from each chat payload's "type" field.
 */
package com.valneza.dudegenie.chat.pubnub;

/**
 * PubNub configuration and message constants.
 */
public class PubNubConstants {

    // publisher and subscribe keys
    final public static String SUBSCRIBE_KEY = "sub-c-00000000-0000-0000-0000-000000000000";
    /**
     * These values are passed to Pubnub as publish and subscribe keys, in that order, by
     * initPubNub.
     */
    final public static String PUBLISH_KEY = "pub-c-00000000-0000-0000-0000-000000000000";

    final public static int TIMEOUT_IN_SECS = 25;         //in seconds

    // prevent instantiation
    private PubNubConstants() {

    }

    /**
     * The values are distinct, so result handlers can tell these requests apart.
     */
    public static class REQUEST_CODE {
        public final static int PICK_FROM_CAMERA = 1;
        public final static int PICK_FROM_FILE = 2;
        public final static int PLACE_PICKER_REQUEST = 3;
        public final static int PAYMENT_COMPLETED_REQUEST = 4;
        public final static int GPS_SETTINGS = 5;
    }

    public static class BROADCAST_EVENT {
        public static final String NOTIFICATION_RECEIVED = "com.valneza.dudegenie.NEW_NOTIFICATION";
        public static final String NOTIFICATION_CLEARED = "com.valneza.dudegenie.CLEAR_NOTIFICATION";
    }

    /**
     * parseAndStoreChat stores every incoming agent message as TXT_AGENT, and retryFailedMessages
     * re-uploads only IMG_APP items.
     */
    public static class MSG_TYPE {
        public final static int TXT_APP = 0;
        public final static int TXT_AGENT = 1;
        public final static int IMG_APP = 2;
        public final static int IMG_AGENT = 3;
        public final static int LOC_APP = 4;
        public final static int LOC_AGENT = 5;

        public final static int PAYMENT = 7;
        public final static int LINK = 9;
        public final static int FORM_ADDRESS = 11;
        public final static int FORM_MOVIES = 13;
        public final static int FORM_TRAVEL = 15;
        /**
         * Declared as Integer[] so Arrays.asList gives a list of boxed values and contains(type)
         * matches by equals. An int[] would become a one-element list holding the array, and no
         * type would ever match.
         */
        public static final Integer[] FORMS = {FORM_ADDRESS, FORM_MOVIES, FORM_TRAVEL};

        /**
         * AGENT_CHAT_RESOLVED is handled inside PubNub and never shown in the chat.
         */
        public final static int AGENT_CHAT_RESOLVED = 101;
        public final static int APP_PAYMENT_COMPLETE = 102;
    }


}
