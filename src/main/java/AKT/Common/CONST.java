package AKT.Common;

public class CONST
{
    /**
     * 32 bytes is a 256-bit AES key, and BLOCK_SIZE of 16 matches the 128-bit AES block.
     */
    public static final int AES_KEY_SIZE          = 32;             // the number of bytes in an AES key
    public static final int BLOCK_SIZE            = 16;             // the number of bytes in a buffer block
    /**
     * 20 bytes is a 160-bit SHA-1 digest and 64 bytes is its input block, the same 64 that HMAC
     * pads keys to.
     */
    public static final int SHS_DIGEST_SIZE       = 20;             // the number of bytes in a message digest
    public static final int SHS_DATASIZE          = 64;             // a block of text to hash

    // UIS Error codes
    private static long iErrorCode                            = 0x20000000;
    /**
     * Success is 0 while every error code starts at 0x20000000, so a result from this table is
     * nonzero exactly when it reports a failure.
     */
    public static final long UIS_STATUS_OK                    = 0;
    /**
     * Each code takes the counter's current value and then increments it, so values rise from
     * 0x20000000 in declaration order. This one is 0x20000000, UIS_INSUFFICIENT_BUFFER_SIZE is
     * 0x20000001, and UIS_ZERO_LENGTH_FILE ends at 0x2000002E. Inserting, removing or moving a
     * line renumbers every code after it, so new codes belong at the end. Because the initializer
     * is not a constant expression, these are not compile-time constants: they cannot be switch
     * case labels, and they get their values only when the class initializes.
     */
    public static final long UIS_INVALID_INPUT_KEY            = iErrorCode++;
    public static final long UIS_INSUFFICIENT_BUFFER_SIZE     = iErrorCode++;
    public static final long UIS_INVALID_INPUT_BUFFER         = iErrorCode++;
    public static final long UIS_EDC_NOT_EQUAL                = iErrorCode++;
    public static final long UIS_INSUFFICIENT_MEMORY          = iErrorCode++;
    public static final long UIS_HASH_SELF_TEST_FAILED        = iErrorCode++;
    public static final long UIS_ENCRYPT_SELF_TEST_FAILED     = iErrorCode++;
    public static final long UIS_DECRYPT_SELF_TEST_FAILED     = iErrorCode++;
    public static final long UIS_PERFORMING_SELF_TEST         = iErrorCode++;
    public static final long UIS_INVALID_REQUEST              = iErrorCode++;
    public static final long UIS_SERVER_UNAVAILABLE           = iErrorCode++;
    public static final long UIS_PRNG_CONTINUOUS_TEST_FAILED  = iErrorCode++;
    public static final long UIS_USER_NOT_FOUND               = iErrorCode++;
    public static final long UIS_DB_ERROR                     = iErrorCode++;
    public static final long UIS_INVALID_PARAMETER            = iErrorCode++;
    public static final long UIS_FILE_NOT_ENCRYPTED           = iErrorCode++;
    public static final long UIS_PRNG_SELF_TEST_FAILED        = iErrorCode++;
    public static final long UIS_INVALID_MASTERKEY_FILE_FORMAT= iErrorCode++;
    public static final long UIS_MASTER_KEY_LOCKED            = iErrorCode++;
    public static final long UIS_FILE_IO_ERROR                = iErrorCode++;
    public static final long UIS_MODULE_INTEGRITY_TEST_FAILED = iErrorCode++;
    public static final long UIS_CIPHER_KEY_NOT_SET           = iErrorCode++;
    public static final long UIS_INSUFFICIENT_SECURITY_LEVEL  = iErrorCode++;
    public static final long UIS_USER_DISABLED                = iErrorCode++;
    public static final long UIS_DECRYPT_FAILED               = iErrorCode++;
    public static final long UIS_AUTHENTICATION_FAILED        = iErrorCode++;
    public static final long UIS_USERNAME_ERROR               = iErrorCode++;
    public static final long UIS_PASSWORD_ERROR               = iErrorCode++;
    public static final long UIS_U_AND_P_ERROR                = iErrorCode++;
    public static final long UIS_K5_ERROR                     = iErrorCode++;
    public static final long UIS_PAD_ERROR                    = iErrorCode++;
    public static final long UIS_BIOMETRIC_DATA_ERROR         = iErrorCode++;
    public static final long UIS_PSEUDOBIO_ERROR              = iErrorCode++;
    public static final long UIS_CADENCE_ERROR                = iErrorCode++;
    public static final long UIS_FINGERPRINT_ERROR            = iErrorCode++;
    public static final long UIS_HANDPRINT_ERROR              = iErrorCode++;
    public static final long UIS_RETINA_ERROR                 = iErrorCode++;
    public static final long UIS_VOICE_ERROR                  = iErrorCode++;
    public static final long UIS_SESSION_ERROR                = iErrorCode++;
    public static final long UIS_KEYMASK_ERROR                = iErrorCode++;
    public static final long UIS_C_ERROR                      = iErrorCode++;
    public static final long UIS_SHA1_ERROR                   = iErrorCode++;
    public static final long UIS_SYSTEM_ERROR                 = iErrorCode++;
    public static final long UIS_HMAC_SELF_TEST_FAILED        = iErrorCode++;
    public static final long UIS_PENDING_HMAC_TEST            = iErrorCode++;
    public static final long UIS_HMAC_ERROR                   = iErrorCode++;
    public static final long UIS_ZERO_LENGTH_FILE             = iErrorCode++;

    // macros for identifying if user data is included
    private static  int iUserData = 0;
    /**
     * These are plain indexes 0 to 7 in declaration order, with PSEUDOBIO at 7, unlike the KEY_
     * bit masks below. They must not be OR-ed together.
     */
    public static final int USERNAME     = iUserData++;
    public static final int PASSWORD     = iUserData++;
    public static final int CADENCE      = iUserData++;
    public static final int FINGERPRINT  = iUserData++;
    public static final int HANDPRINT    = iUserData++;
    public static final int RETINA       = iUserData++;
    public static final int VOICE        = iUserData++;
    public static final int PSEUDOBIO    = iUserData++;

    public static final int MIN_USERNAME_LENGTH = 8;
    public static final int MIN_PASSWORD_LENGTH = 8;
    /**
     * 16 is MIN_USERNAME_LENGTH plus MIN_PASSWORD_LENGTH.
     */
    public static final int MIN_U_AND_P_LENGTH = 16;

    // authentication type
    private static int iAuthenticationType = 1;
    /**
     * The counter starts at 1, so these run from 1 to 4 and no authentication type has the value
     * 0.
     */
    public static final int UNKNOWN_AUTHENTICATION          = iAuthenticationType++;     // unknown authentication type
    public static final int K5_AUTHENTICATION               = iAuthenticationType++;     // kernel-5 authentication
    public static final int PAD_AUTHENTICATION              = iAuthenticationType++;     // positive authentication and distribution
    public static final int BIO_AUTHENTICATION              = iAuthenticationType++;     // Bio-Key is being used

    // key validity - define as bit mask
    public static final int KEY_PASSWORD                    = 0x0001;
    /**
     * Each flag is a single distinct bit, so flags combine with OR and are tested with AND. All
     * eight together make 0x00FF. A new flag needs an unused bit, not the next integer.
     */
    public static final int KEY_K5                          = 0x0002;
    public static final int KEY_FIPS_RNG                    = 0x0004;
    public static final int KEY_BIOKEY                      = 0x0008;
    public static final int KEY_FINGERPRINT                 = 0x0010;
    public static final int KEY_HANDPRINT                   = 0x0020;
    public static final int KEY_RETINA                      = 0x0040;
    public static final int KEY_VOICE                       = 0x0080;

    // User security levels
    public static final byte SEC_LEVEL_USER_DISABLED        = 0x00; // User is disabled
    /**
     * The levels are 0, 1, 5 and 9, which are not consecutive, so one level cannot be reached from
     * another by adding or subtracting 1.
     */
    public static final byte SEC_LEVEL_USER                 = 0x01; // authenticate this user to login
    public static final byte SEC_LEVEL_CRYPTO_OFFICER       = 0x05; // User is a crypto officer
    public static final byte SEC_LEVEL_SUPER_USER           = 0x09; // User is a super user

    // miscellaneous
    public static final int AUTHENTICATION_DATA_SIZE        = 32;   // maximum number of bytes allowed for authentication data
    /**
     * 16384 bytes is 16 KiB.
     */
    public static final int ZIP_BUFFER                      = 16384;

    // key-file definitions
    public static final String KEY_FILE_PSEUDOBIO          = "PseudoBio=";
    /**
     * The trailing '=' is part of each prefix.
     */
    public static final String KEY_FILE_FINGERPRINT1        = "Fingerprint1=";
    public static final String KEY_FILE_FINGERPRINT2        = "Fingerprint2=";

    // miscellaneous
    public static final String STR_WRONG_PLUGIN = "Warning this applet only works with Sun's Java Plugin\n" +
                                                  "(version 1.4 or higher).  The plugin should be downloaded from:\n" +
                                                  "http://java.sun.com\n" +
                                                  "and installed on your PC before continuing.\n";


    //---------------------------------///
    // Server Messages                 ///
    //---------------------------------///
    private static int iServerCode = 0;
    /**
     * Message numbers start at 0 and follow declaration order the same way the error codes do, so
     * CM_SERVER_OK is 0 and CM_ADD_USER is 17. Reordering shifts every later number. Like the
     * error codes, these are not compile-time constants.
     */
    public static final int CM_SERVER_OK                    = iServerCode++;     // server is OK
    public static final int CM_SERVER_ERROR                 = iServerCode++;     // this message alerts the user that a server error has been detected
    public static final int CM_INITIAL_PING                 = iServerCode++;     // client sent a request to the server with the intent of having the server respond with a pong
    public static final int CM_PONG                         = iServerCode++;     // server response to the client request
    public static final int CM_FINAL_PING                   = iServerCode++;     // client response to the server pong
    public static final int CM_LOGIN_USER                   = iServerCode++;     // this message is used to log a user into ROOT-CA
    public static final int CM_CONFERENCE_LIST              = iServerCode++;     // list of conferences on the server
    public static final int CM_CREATE_CONFERENCE            = iServerCode++;     // create a conference on the server
    public static final int CM_JOIN_CONFERENCE              = iServerCode++;     // joins a conference on the server
    public static final int CM_LEAVE_CONFERENCE             = iServerCode++;     // leaves a conference on the server
    public static final int CM_CHAT_MESSAGE                 = iServerCode++;     // user-user or user-broadcast group chat
    public static final int CM_USER_JOIN_CONFERENCE         = iServerCode++;     // user joins a conference and needs to be added to the list
    public static final int CM_USER_LEAVE_CONFERENCE        = iServerCode++;     // user left a conference and needs to be removed from the list
    public static final int CM_STOP_SERVER                  = iServerCode++;     // a stop server command
    public static final int CM_UNLOCK_MASTER_KEY            = iServerCode++;     // a request to unlock the master key
    public static final int CM_INITIATE_AUDIO               = iServerCode++;     // a request to initiate audio
    public static final int CM_VIDEO_DATA                   = iServerCode++;     // a session has been established; here is the data from the capture device
    public static final int CM_ADD_USER                     = iServerCode++;     // add user to ROOT-CA
    /**
     * From here on the constants are declared long, but the counter is still an int, so the
     * sequence continues unbroken and this one is 18.
     */
    public static final long CM_UPDATE_USER                 = iServerCode++;     // update a user in ROOT-CA
    public static final long CM_SET_SECURITY_LEVEL          = iServerCode++;     // sets the security level of a user
    public static final long CM_SEND_FILE_HEADER            = iServerCode++;     // alerts another user that a file transfer request is coming
    public static final long CM_SEND_FILE_DATA              = iServerCode++;     // alerts another user that a file data request is coming
    public static final long CM_PEER_CONNECT                = iServerCode++;     // a key exchange has taken place; we now need them to connect to us
    public static final long CM_WHITEBOARD_DATA             = iServerCode++;     // this is whiteboard data
    public static final long CM_AUDIO_DATA                  = iServerCode++;     // this is audio data
    public static final long CM_KEY_ESTABLISHED             = iServerCode++;     // an encrypted tunnel has been established
    public static final long CM_REDIRECTED_IP               = iServerCode++;     // other party claims this IP address
    public static final long CM_ENCRYPTED_PACKET            = iServerCode++;     // this packet is encrypted
    public static final long CM_PLAINTEXT_PACKET            = iServerCode++;     // this packet is not encrypted
    public static final long CM_SERVER_LOCKED               = iServerCode++;     // the server has locked its encryption keys
    public static final long CM_CO_ADD_USER                 = iServerCode++;     // the user add was queued for countersignature authorization
    public static final long CM_CO_UPDATE_USER              = iServerCode++;     // the user update info was queued for countersignature authorization
    public static final long CM_USER_LIST                   = iServerCode++;     // a list of users
    public static final long CM_INVITE_USER                 = iServerCode++;     // an invitation for the other party to join
    public static final long CM_LOG_MESSAGE                 = iServerCode++;     // a log message
    public static final long CM_PEER_DISCONNECT             = iServerCode++;     // let other Commbox know that we are disconnecting
    public static final long CM_AUDIO_CAPTURE_VOLUME        = iServerCode++;     // let other Commbox know that we are changing our capture volume
    public static final long CM_PEER_ACCEPT                 = iServerCode++;     // send the peer client challenge response
    public static final long CM_AUDIO_DISCONNECT            = iServerCode++;     // send the audio disconnect message
    public static final long CM_USER_STATUS                 = iServerCode++;     // sends the status of the user to the server
    public static final long CM_REQUEST_USER_STATUS         = iServerCode++;     // sends a request to the server over the current user list
    public static final long CM_CHAT_MESSAGE_EX             = iServerCode++;     // user-user or user-broadcast group chat with additional status data
    public static final long CM_SET_DBPASSWORD              = iServerCode++;     // set the encryption password for ROOT-CA
    public static final long CM_NTAUTHENTICATION_DATA       = iServerCode++;     // set the NT authentication data
    public static final long CM_USER_AUTHENTICATED          = iServerCode++;     // sent when user is authenticated
    public static final long CM_SKYHOOK_SETTINGS            = iServerCode++;     // Skyhook authentication settings
    public static final long CM_DECRYPT_EMAIL_ADDRESS       = iServerCode++;     // attempts to decrypt a user's email address
    public static final long CM_WORKSTATION_NAME            = iServerCode++;     // send the workstation name for accounting
    public static final long CM_HOST_LOGIN_DATA             = iServerCode++;     // host login data
    public static final long CM_AUTHENTICATE_DIGIPASS       = iServerCode++;     // authenticate the user via DigiPass token
    public static final long CM_USER_STATUS_EX              = iServerCode++;     // sends the extended status of the user to the server
    public static final long CM_ADVERTISING_DATA            = iServerCode++;     // this is advertising data
    public static final long CM_FAVORITES_LIST              = iServerCode++;     // client making a 'Get List of Favorites' request to a server
    public static final long CM_DELETE_FAVORITE             = iServerCode++;     // client request to delete a favorite
    public static final long CM_ADD_FAVORITE                = iServerCode++;
    public static final long CM_LOGIN_CHAT_USER             = iServerCode++;     // login message from Chat client to a server
    public static final long CM_AUDIO_DATA_EX               = iServerCode++;     // from Chat client to Chat client
    public static final long CM_LOGIN_CHATTALK_USER         = iServerCode++;     // login message from a Chattalk user
    public static final long CM_LOGIN_SUMMIT_USER           = iServerCode++;     // login message from a Summit user
    public static final long CM_AUDIO_KEEP_ALIVE            = iServerCode++;     // audio keepalive
    public static final long CM_ACQUIRE_CALL_KEY            = iServerCode++;     // acquires a call key
    public static final long CM_ESTABLISH_CALL_KEY          = iServerCode++;     // establishes a call key
    public static final long CM_RELEASE_CALL_KEY            = iServerCode++;     // releases a call key
    public static final long CM_CO_DELETE_USER              = iServerCode++;     // command to delete the user -- needs countersigning
    public static final long CM_IRONTIGHT_DISABLE_EMEMO_USERS  = iServerCode++;  // disable all eMemo users on iron-tight server
    public static final long CM_ZINGPASS_CELLPHONE_GETZING  = iServerCode++;     // Cellphone getting Zinged.
    public static final long CM_ZINGPASS_PC_GETZING         = iServerCode++;     // PC getting Zinged.
    public static final long CM_ZINGPASS_ZINGKEY_AUTH       = iServerCode++;     // Zing key is submitted for authentication.
    public static final long CM_ZINGPASS_GET_ZINGSTRING     = iServerCode++;     // SignPass Client is requesting a ZingString to sign.
    public static final long CM_ZINGPASS_ZINGSTRING_AUTH    = iServerCode++;     // Client is submitting a ZingString for auth.

    /**
     * This holds the count of the messages above. With 70 entries numbered 0 to 69 it is 70, one
     * past the last real type. Keep it last so new messages land above it and it moves up with
     * them.
     */
    public static final long CM_LAST_MESSAGE_TYPE           = iServerCode++;
}
