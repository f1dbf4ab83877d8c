/*
 * Declares the Java side of a native licensing library. The static initializer loads the library
 * named crypkey on first use of the class; if it cannot be found, loadLibrary throws
 * UnsatisfiedLinkError and the class fails to initialize. The int constants name status values,
 * and the static native methods are bound to functions in that library. Constants are grouped by
 * prefix and the groups reuse the same small numbers, so a returned value only has meaning next to
 * the call that produced it.
 */
package melvotra.license2.crypkey;

public
class CrypKeyAPI
{
static { System.loadLibrary("crypkey"); }
/**
 * The codes from -100 to -109 lie below every per-group value declared here, whose lowest is -27,
 * so none of them collides with a group code.
 */
public static final int
FILE_INFO_FAIL=-100; /* Problem with file info */
public static final int
NETWORK_DISCONNECTED=-101; /* Could not connect to Network Server */
public static final int
NETWORK_NO_CKSERVE=-102; /* Could not execute CKSERVE program */
public static final int
NETWORK_BAD_REPLY=-103; /* Protocol error between CKSERVE and lm */
public static final int
INIT_NOT_SUCCEEDED=-104; /* Did not initialize */
public static final int
THUNK_FAILURE=-105; /* Could not load thunking dll */
public static final int
BAD_THUNK=-106; /* Bad thunking dll */
public static final int
NO_MEMORY=-107; /* Out of memory */
public static final int
OLD_THUNK=-108; /* Thunking dll too old */
public static final int
THUNK_BLOCKED=-109; /* Thunking blocked */
/**
 * The INIT_ group runs from INIT_OK at 0 down to -20, with every failure negative.
 */
public static final int
INIT_OK=0;
public static final int
INIT_FILE_NOT_FOUND=-1;
public static final int
INIT_MASTERKEY_CRC_FAILURE=-2;
public static final int
INIT_BAD_PRODUCT_NAME=-3;
public static final int
INIT_KEYFILE_CREATION_FAIL=-4;
public static final int
INIT_NETWORK_NOT_PURCHASED=-5;
public static final int
INIT_NT_NOT_PURCHASED=-6;
public static final int
INIT_NT32BIT_NOT_PURCHASED=-7;
public static final int
INIT_WIN95_NOT_PURCHASED=-8;
public static final int
INIT_WIN32S_NOT_PURCHASED=-9;
public static final int
INIT_MULTIPLE_CALL_TO_INIT=-10;
public static final int
INIT_THUNK_LIB_NOT_FOUND=-11;
public static final int
INIT_THUNK32_DDL_CORRUPT=-12;
public static final int
INIT_THUNK16_DDL_CORRUPT=-13;
public static final int
INIT_32_DDL_CORRUPT=-14;
public static final int
INIT_THUNK32_DDL_VERSION=-15;
public static final int
INIT_THUNK16_DDL_VERSION=-16;
public static final int
INIT_THUNK32_DDL_TAMPERED=-17;
public static final int
INIT_THUNK16_DDL_TAMPERED=-18;
public static final int
INIT_THUNK32_DDL_UNKNOWN_ERR=-19;
public static final int
INIT_THUNK16_DDL_UNKNOWN_ERR=-20;
/**
 * AUTH_OK is 0, the same value as INIT_OK and the other OK codes, so a bare 0 does not identify
 * its source.
 */
public static final int
AUTH_OK=0;
public static final int
AUTH_INIT_FAIL=-1;
public static final int
AUTH_DISALLOW_FLOPPY=-2;
public static final int
AUTH_BAD_PATH=-3;
public static final int
AUTH_NOT_PRESENT=-4;
public static final int
AUTH_DIFFERENT=-5;
public static final int
AUTH_BAD_MASTERKEY=-6;
public static final int
AUTH_SITEKEY_CRC=-7;
public static final int
AUTH_TIME_TOO_EARLY=-8;
public static final int
AUTH_TIME_SETBACK=-9;
public static final int
AUTH_TIME_RUNOUT=-10;
public static final int
AUTH_RUNS_RESTR=-11;
public static final int
AUTH_NOT_ENOUGH_RUNS=-12;
/**
 * MISSING_RST_FILE and AUTH_MISSING_RST_FILE are both -13, and the same pairing holds for -14, -15
 * and -16. A switch may use only one name from each pair, since duplicate case labels do not
 * compile.
 */
public static final int
MISSING_RST_FILE=-13;
public static final int
AUTH_MISSING_RST_FILE=-13;
public static final int
RST_BAD_CRC=-14;
public static final int
AUTH_RST_BAD_CRC=-14;
public static final int
RST_BAD_LOCATION=-15;
public static final int
AUTH_RST_BAD_LOCATION=-15;
public static final int
ENTRY_CHECK_FAIL=-16;
public static final int
AUTH_ENTRY_CHECK_FAIL=-16;
public static final int
AUTH_NETTABLEFILE_FAIL=-17;
public static final int
AUTH_NETMAX_EXCEEDED=-18;
public static final int
AUTH_NETWORK_NOT_ALLOWED=-19;
public static final int
AUTH_RSTFILE_WRITE_PROTECT=-20;
public static final int
AUTH_TIME_CLOCK_TAMPERING=-21;
/**
 * GSC_ has a single failure besides GSC_OK; its -1 equals the -1 of KL_CRYPKEY_NOT_INITIALIZED and
 * GNC_CRYPKEY_NOT_INITIALIZED.
 */
public static final int
GSC_OK=0;
public static final int
GSC_CRYPKEY_NOT_INITIALIZED=-1;
public static final int
GSC_ENTRY_FILEOPEN_FAIL=-2;
public static final int
SITE_KEY_OK=0;
public static final int
SITE_KEY_ENTRY_CHECK_FAIL=-1;
public static final int
SITE_KEY_ENTRY_CRC_FAIL=-2;
public static final int
SITE_KEY_FILEWRITE_FAILURE=-3;
public static final int
SITE_KEY_NO_LICENSE_TO_ADD_TO=-4;
/**
 * REG_ codes run from 0 to -6.
 */
public static final int
REG_OK=0;
public static final int
REG_THIS_ALREADY_AUTHORIZED=-1;
public static final int
REG_COULDNOT_OPEN_TARGET_REGFILE=-2;
public static final int
REG_TARGET_ALREADY_REGISTERED=-3;
public static final int
REG_SOURCE_ALREADY_REGISTERED=-4;
public static final int
REG_CANNOT_OPEN_REGFILE=-5;
public static final int
REG_CANNOT_WRITE_REGFILE=-6;
/**
 * TO_ and TI_ use the same 0-based negative numbering but mean different things at each value, so
 * -1 is TO_THIS_NOT_AUTHORIZED in one group and TI_THIS_ALREADY_AUTHORIZED in the other.
 */
public static final int
TO_OK=0;
public static final int
TO_THIS_NOT_AUTHORIZED=-1;
public static final int
TO_REGFILE_NOT_FOUND=-2;
public static final int
TO_REGFILE_CRC_FAILURE=-3;
public static final int
TO_DIFFERENT_APPLICATION=-4;
public static final int
TO_TARGET_ALREADY_HAS_LICENSE=-5;
public static final int
TO_SITEKEYFILE_NOT_FOUND=-6;
public static final int
TO_COULDNOT_WRITE_SITEKEYFILE=-7;
public static final int
TO_RSTKEYFILE_NOT_FOUND=-8;
public static final int
TO_COULDNOT_WRITE_RSTKEYFILE=-9;
public static final int
TO_COULDNOT_WRITE_REGKEYFILE=-10;
public static final int
TO_SOURCE_WRITE_PROTECTED=-11;
public static final int
TI_OK=0;
public static final int
TI_THIS_ALREADY_AUTHORIZED=-1;
public static final int
TI_HARDDISK_REGFILE_NOT_FOUND=-2;
public static final int
TI_HARDDISK_REGFILE_CRC_FAILURE=-3;
public static final int
TI_REGFILE_NOT_FOUND=-4;
public static final int
TI_REGFILE_CRC_FAILURE=-5;
public static final int
TI_HARDDISK_REGFILE_MOVED=-6;
public static final int
TI_REG_FILES_DONT_MATCH=-7;
public static final int
TI_SOURCE_HAS_NO_LICENSE=-8;
public static final int
TI_SITEKEYFILE_NOT_FOUND=-9;
public static final int
TI_DIFFERENT_SITEKEY=-10;
public static final int
TI_COULDNOT_WRITE_SITEKEYFILE=-11;
public static final int
TI_RSTKEYFILE_NOT_FOUND=-12;
public static final int
TI_DIFFERENT_RSTFILE=-13;
public static final int
TI_COULDNOT_WRITE_RSTKEYFILE=-14;
/**
 * DT_ and AL_ share their first eight names for the values 0 to -8, apart from the -1 and -7
 * entries; AL_ extends the range to -11.
 */
public static final int
DT_OK=0;
public static final int
DT_THIS_NOT_AUTHORIZED=-1;
public static final int
DT_TARGET_APP_NOT_FOUND=-2;
public static final int
DT_FLOPPY_NOT_ALLOWED=-3;
public static final int
DT_SITEKEYFILE_NOT_FOUND=-4;
public static final int
DT_RSTKEYFILE_NOT_FOUND=-5;
public static final int
DT_COULDNOT_WRITE_SITEKEYFILE=-6;
public static final int
DT_SOURCE_WRITE_PROTECTED=-7;
public static final int
DT_SOURCE_SAME_AS_TARGET=-8;
public static final int
AL_OK=0;
public static final int
AL_SOURCE_NOT_AUTHORIZED=-1;
public static final int
AL_TARGET_APP_NOT_FOUND=-2;
public static final int
AL_FLOPPY_NOT_ALLOWED=-3;
public static final int
AL_SITEKEYFILE_NOT_FOUND=-4;
public static final int
AL_RSTKEYFILE_NOT_FOUND=-5;
public static final int
AL_COULDNOT_WRITE_SITEKEYFILE=-6;
public static final int
AL_TARGET_WRITE_PROTECTED=-7;
public static final int
AL_SOURCE_SAME_AS_TARGET=-8;
public static final int
AL_THIS_IS_AUTHORIZED=-9;
public static final int
AL_LICENSE_SOURCE_NOT_FOUND=-10;
public static final int
AL_COULD_NOT_INITIALIZE_SOURCE=-11;
/**
 * MAXRTT is positive at 120, unlike the RTT_ status codes after it, which run from 0 down to -27.
 */
public static final int
MAXRTT=120;
public static final int
RTT_OK=0;
public static final int
RTT_COULD_NOT_GET_SITE_CODE=-1;
public static final int
RTT_COULD_NOT_GET_SITE_KEY=-2;
public static final int
RTT_COULD_NOT_SAVE_SITE_KEY=-3;
public static final int
RTT_RESERVED_4=-4;
public static final int
RTT_BAD_DOS=-5;
public static final int
RTT_BAD_TRUENAME=-6;
public static final int
RTT_NO_REDIRECT=-7;
public static final int
RTT_NO_DPB=-8;
public static final int
RTT_NO_MEM=-9;
public static final int
RTT_CANT_GET_CLUSTER=-10;
public static final int
RTT_BAD_STAT=-11;
public static final int
RTT_NO_ROOM=-12;
public static final int
RTT_BAD_SECTOR_READ=-13;
public static final int
RTT_BAD_SECTOR_WRITE=-14;
public static final int
RTT_FILE_SEARCH=-15;
public static final int
RTT_FILE_ACCESS=-16;
public static final int
RTT_FILE_NOT_FOUND=-17;
public static final int
RTT_FILE_OPEN=-18;
public static final int
RTT_DONE_THIS=-19;
public static final int
RTT_NO_SIG=-20;
public static final int
RTT_NO_LISTFILE=-21;
public static final int
RTT_CANT_FIND_DRIVE=-22;
public static final int
RTT_NO_GOOD_PUTS=-23;
public static final int
RTT_NO_REAL_DRIVE=-24;
public static final int
RTT_32BIT_FILE_ACCESS=-25;
public static final int
RTT_CLOSE_ALL_FILES=-26;
public static final int
RTT_MAX_RTTREQ_EXCEEDED=-27;
/**
 * KL_ codes run from 0 to -3.
 */
public static final int
KL_OK=0;
public static final int
KL_CRYPKEY_NOT_INITIALIZED=-1;
public static final int
KL_CRYPKEY_NOT_AUTHORIZED=-2;
public static final int
KL_LICENSE_WRITE_PROTECTED=-3;
/**
 * G1_OUT_OF_RANGE and GNC_CRYPKEY_NOT_INITIALIZED are single-member groups, both -1.
 */
public static final int
G1_OUT_OF_RANGE=-1;
public static final int
GNC_CRYPKEY_NOT_INITIALIZED=-1; 
/**
 * OPTION_ON, OPTION_OFF and OPTION_UNAUTHORIZED are 1, 0 and -1, so 1 is the only value here
 * meaning on, and -1 must not be read as true.
 */
public static final int
OPTION_ON=1;
public static final int
OPTION_OFF=0;
public static final int
OPTION_UNAUTHORIZED=-1;
/**
 * GRI_ has only an OK value of 0 and an invalid value of -1.
 */
public static final int
GRI_OK=0;
public static final int
GRI_INVALID=-1;
/**
 * The FLS_ group declares no OK value, only failures from -1 to -4.
 */
public static final int
FLS_NO_NETWORK_LICENSE=-1;
public static final int
FLS_NETWORK_TABLE_NOT_FOUND=-2;
public static final int
FLS_COULDNOT_OPEN_USERTABLE_FILE=-3;
public static final int
FLS_BUFFER_TOO_SMALL=-4;
/**
 * The EXP_ values are positive and distinct, from 1 to 12, so none of them equals any status code
 * declared in this class.
 */
public static final int
EXP_AUTH_ERR=1;
public static final int
EXP_GET_SITECODE_ERR=2;
public static final int
EXP_SAVE_SITEKEY_ERR=3;
public static final int
EXP_REG_ERR=4;
public static final int
EXP_TO_ERR=5;
public static final int
EXP_TI_ERR=6;
public static final int
EXP_DT_ERR=7;
public static final int
EXP_INIT_ERR=8;
public static final int
EXP_RTT_ERR=9;
public static final int
EXP_KL_ERR=10;
public static final int
EXP_AL_ERR=11;
public static final int
EXP_FLS_ERR=12;
/**
 * RESTR_ values are 0, 1 and 2.
 */
public static final int
RESTR_NONE=0;
public static final int
RESTR_TIME=1;
public static final int
RESTR_RUNS=2;
/**
 * Both name length limits are 15.
 */
public static final int
MAXCOMPUTERNAMELEN=15;
public static final int
MAXUSERNAMELEN=15;


/**
 * The two flag arguments are ints rather than booleans, so callers pass numbers across the native
 * boundary. Calling this or any other native method first triggers class initialization, so the
 * library load has already run.
 */
public static native int
initCrypkey
(
   String	productName,
   String	registrationNumber,
   String	readPath,
   int	fOnline,
   int	fDos
);


/**
 * Returns nothing, so this call reports no status.
 */
public static native void
endCrypkey
();


/**
 * Takes a single int slot argument and returns an int status.
 */
public static native int
getAuthorization2
(
   int	usageSlot
);


/**
 * Returns a String built on the native side from two int arguments.
 */
public static native String
explainErr
(
   int	explanationNumber,
   int	errNumber
);


/**
 * Takes a width and a position, both ints, and returns an int.
 */
public static native int
getOption
(
   int	optionWidth,
   int	optionPos
);



/**
 * Takes one int width and returns an int.
 */
public static native int
getLevel
(
   int	licenseWidth
);



/**
 * Three parameters are short. A call with int literals such as readyToTryDays(0, 8, 1, 2) does not
 * compile, because method invocation does not narrow int constants, so each must be cast to short.
 */
public static native int
readyToTryDays
(
   int	method,
   short	filenameWidth,
   short	regLocation,
   short	rstLocation
);


/**
 * Returns the site code as a String, with no int status.
 */
public static native String
getSiteCode2
();


/**
 * Takes the key as a String and returns an int status.
 */
public static native int
saveSiteKey
(
   String	siteKey
);


/**
 * These four counters take no arguments and each returns an int.
 */
public static native int
getAuthOpt
();


public static native int
getNumAllowed
();


public static native int
getNumUsed
();


/**
 * Unlike the other calls, this returns an LMReturn object instead of an int.
 */
public static native LMReturn
killLicense
();


public static native int
getNumMultiUsers
();
}

/*
==============================
End of API Class
==============================
*/
