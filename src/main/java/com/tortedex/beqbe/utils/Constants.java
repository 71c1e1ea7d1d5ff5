/*
 * Holds shared constants for the app: a server root, two thumbnail URL templates, a preferences
 * name, intent and preference keys, ING_TYPE tokens, service action names and a few integer codes.
 * Nothing here has behaviour. A sender and a receiver stay in step only while both use the same
 * field. Changing a string value changes what is written into or read from intents and
 * preferences, so data already stored under the old value would no longer be found through the new
 * one.
 */
package com.tortedex.beqbe.utils;

public class Constants {
    
    /**
     * Root address with no trailing slash and no path, so any path joined to it has to supply its
     * own leading slash.
     */
    public static final String BASE_URL = "http://203.0.113.10";

    /**
     * Format template with a single %s slot. For example, String.format(FP_URL_THUMB_CROP, id)
     * places the id in the path, and the query asks for a 200 by 200 image with fit=crop.
     */
    public static final String FP_URL_THUMB_CROP = "https://files.example/api/file/%s/convert?w=200&h=200&fit=crop";
    /**
     * Same slot layout as the crop template, but it asks for 1024 by 1024 with fit=max instead of
     * a crop.
     */
    public static final String FP_URL_THUMB_MAX = "https://files.example/api/file/%s/convert?w=1024&h=1024&fit=max";

    /**
     * Name of the preferences store; renaming it means values saved under the old name are no
     * longer read through this constant.
     */
    public static final String PREFS_NAME = "MyApp_Settings";
    /**
     * Keys from here on carry the package name as a prefix, which keeps them distinct from plain
     * keys placed in the same bundle or store by other components.
     */
    public static final String CUBES = "com.tortedex.beqbe.CUBES";
    public static final String BOX = "com.tortedex.beqbe.BOX";
    public static final String CUBE = "com.tortedex.beqbe.CUBE";
    public static final String CREATIONS = "com.tortedex.beqbe.CREATIONS";
    public static final String SOCIAL = "com.tortedex.beqbe.SOCIAL";
    public static final String CUBE_ID = "com.tortedex.beqbe.CUBE_ID";
    public static final String BOX_ID = "com.tortedex.beqbe.BOX_ID";
    public static final String PROFILE_ID = "com.tortedex.beqbe.PROFILE_ID";
    public static final String IS_MINE = "com.tortedex.beqbe.IS_MINE";
    public static final String ERROR = "com.tortedex.beqbe.ERROR";
    public static final String USER_ID = "com.tortedex.beqbe.USER_ID";
    public static final String USER = "com.tortedex.beqbe.USER";
    public static final String FROM_CACHE = "com.tortedex.beqbe.FROM_CACHE";
    /**
     * The stored value is CATID without an underscore, unlike the field name, so code reading
     * existing data must use this constant rather than rebuild the key from the name.
     */
    public static final String CAT_ID = "com.tortedex.beqbe.CATID";
    public static final String FOLLOWERS = "com.tortedex.beqbe.FOLLOWERS";
    public static final String FOLLOWERS_PAGE = "com.tortedex.beqbe.FOLLOWERS_PAGE";
    public static final String FOLLOWEDS = "com.tortedex.beqbe.FOLLOWEDS";
    public static final String FOLLOWEDS_PAGE = "com.tortedex.beqbe.FOLLOWEDS_PAGE";
    public static final String STRING_TO_SEARCH = "com.tortedex.beqbe.STRING_TO_SEARCH";
    public static final String CUBE_SLUG = "com.tortedex.beqbe.CUBE_SLUG";
    public static final String PROFILE_SLUG = "com.tortedex.beqbe.PROFILE_SLUG";
    public static final String PROFILE = "com.tortedex.beqbe.PROFILE";
    public static final String FCM_TOKEN = "com.tortedex.beqbe.FCM_TOKEN";
    public static final String USER_PASS = "com.tortedex.beqbe.USER_PASS";
    public static final String USER_EMAIL = "com.tortedex.beqbe.USER_EMAIL";


    /**
     * These four tokens are short lowercase words rather than prefixed keys, and they are not
     * declared final, so every read fetches the field's current value.
     */
    public static String ING_TYPE_TEXT = "text";
    public static String ING_TYPE_AUDIO = "audio";
    public static String ING_TYPE_VIDEO = "video";
    public static String ING_TYPE_CAROUSEL = "carousel";

    /**
     * IntentService actions
     **/
    public static final String ACTION_FOLLOW_USER = "com.tortedex.beqbe.services.action.FOLLOW_USER";
    /**
     * Each action string here is unique within the class, so a handler comparing an incoming
     * action against these fields matches at most one of them.
     */
    public static final String ACTION_UNFOLLOW_USER = "com.tortedex.beqbe.services.action.UNFOLLOW_USER";
    public static final String ACTION_GET_GRID = "com.tortedex.beqbe.services.action.GET_GRID";
    public static final String ACTION_GET_GRID_MULTI_CATS = "com.tortedex.beqbe.services.action.GET_GRID_MULTIPLE_CATS";
    public static final String ACTION_GET_CATEGORIES = "com.tortedex.beqbe.services.action.GET_CATEGORIES";
    public static final String ACTION_GET_CUBE = "com.tortedex.beqbe.services.action.GET_CUBE";
    public static final String ACTION_GET_CUBES_FROM_BOX = "com.tortedex.beqbe.services.action.GET_CUBES_FROM_BOX";
    public static final String ACTION_GET_PROFILE = "com.tortedex.beqbe.services.action.GET_PROFILE";
    public static final String ACTION_GET_CREATIONS = "com.tortedex.beqbe.services.action.GET_CREATIONS";
    public static final String ACTION_GET_FOLLOWERS = "com.tortedex.beqbe.services.action.GET_FOLLOWERS";
    public static final String ACTION_GET_FOLLOWED = "com.tortedex.beqbe.services.action.GET_FOLLOWED";
    public static final String ACTION_SEARCH = "com.tortedex.beqbe.services.action.SEARCH";
    public static final String ACTION_GET_BUSINESS = "com.tortedex.beqbe.services.action.GET_BUSINESS";
    public static final String ACTION_GET_BOXES = "com.tortedex.beqbe.services.action.GET_BOXES";
    public static final String ACTION_GET_PROFILE_BYSLUG = "com.tortedex.beqbe.services.action.GET_PROFILE_BYSLUG";
    public static final String ACTION_GET_CUBE_BYSLUG = "com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG";
    public static final String ACTION_GET_CUBE_BYSLUG_NOTOKEN = "com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG_NOTOKEN";
    public static final String ACTION_UPDATE_PROFILE = "com.tortedex.beqbe.services.action.UPDATE_PROFILE";
    public static final String ACTION_UPDATE_PROFILE_IMAGE = "com.tortedex.beqbe.services.action.UPDATE_PROFILE_IMAGE";
    public static final String ACTION_CREATE_CUBE = "com.tortedex.beqbe.services.action.CUBE_CREATE";
    public static final String ACTION_SAVE_CUBE = "com.tortedex.beqbe.services.action.SAVE_CUBE";
    public static final String ACTION_UNSAVE_CUBE = "com.tortedex.beqbe.services.action.UNSAVE_CUBE";
    public static final String ACTION_EDIT_CUBE = "com.tortedex.beqbe.services.action.CUBE_EDIT";
    public static final String ACTION_CUBE_UPLOADED = "com.tortedex.beqbe.services.action.CUBE_UPLOADED";
    public static final String ACTION_ING_UPLOADED = "com.tortedex.beqbe.services.action.ING_UPLOADED";
    public static final String ACTION_DELETE_CUBE = "com.tortedex.beqbe.services.action.DELETE_CUBE";
    public static final String ACTION_LOGIN = "com.bpmsocialmedia.services.action.LOGIN";
    public static final String ACTION_LOGIN_FB = "com.tortedex.beqbe.services.action.LOGIN_FB";
    public static final String ACTION_REGISTER = "com.bpmsocialmedia.services.action.REGISTER";
    public static final String ACTION_UPDATE_LINKS = "com.tortedex.beqbe.services.action.UPDATE_LINKS";
    public static final String ACTION_CLOSE_SESSION = "com.tortedex.beqbe.services.action.CLOSE_SESSION";
    public static final String ACTION_GET_ALERTS = "com.tortedex.beqbe.services.action.GET_ALERTS";
    public static final String ACTION_RECOVER_PASSWORD = "com.tortedex.beqbe.services.action.RECOVER_PASSWORD";
    public static final String ACTION_GET_CONVERSATIONS = "com.tortedex.beqbe.services.action.GET_CONVERSATIONS";
    public static final String ACTION_DELETE_MESSAGE = "com.tortedex.beqbe.services.action.DELETE_MESSAGE";
    public static final String ACTION_GET_MESSAGES = "com.tortedex.beqbe.services.action.GET_MESSAGES";
    public static final String ACTION_CREATE_MESSAGE = "com.tortedex.beqbe.services.action.CREATE_MESSAGE";
    public static final String ACTION_GET_BEQBE_CONTACTS = "com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS";

    public static final String ACTION_CHECK_FRIENDS = "com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS_FROM_PHONE";
    public static final String ACTION_SEND_INVITES = "com.tortedex.beqbe.services.action.SEND_INVITES";
    public static final String ACTION_SEND_PENDING = "com.tortedex.beqbe.services.action.SEND_PENDING";
    public static final String ACTION_UPDATE_FCM_TOKEN = "com.tortedex.beqbe.services.action.UPDATE_FCM_TOKEN";
    public static final String ACTION_CLEAR_CACHE = "com.tortedex.beqbe.services.action.CLEAR_CACHE";
    public static final String ACTION_MARK_MSGS_AS_READ = "com.tortedex.beqbe.services.action.MARK_MSGS_AS_READ";
    public static final String ACTION_MARK_MSG_AS_READ = "com.tortedex.beqbe.services.action.MARK_MSG_AS_READ";
    public static final String ACTION_SEND_SHARE = "com.tortedex.beqbe.services.action.SEND_SHARE";

    
    /**
     * These two share the action prefix but hold values that differ from every ACTION_ string, so
     * comparing against them cannot match an action by mistake.
     */
    public static final String USER_LINKS = "com.tortedex.beqbe.services.action.USER_LINKS";
    public static final String USER_LINKS_TODEL = "com.tortedex.beqbe.services.action.USER_LINKS_OLD";
    /**
     * The three int codes in this class (CUBE_DELETED, SWITCH_TO_GALLERY_IMG,
     * REQUEST_PICK_GALLERY_IMG) all differ from one another; keep them different if they are ever
     * checked against the same incoming code.
     */
    public static final int CUBE_DELETED = 1116;

    public static final String NEW_MESSAGE_RECEIVED = "com.tortedex.beqbe.services.action.NEW_MESSAGE_RECEIVED";
    public static final int SWITCH_TO_GALLERY_IMG = 1114;
    /**
     * These two keys lack the package prefix used by the keys above, so they have to match exactly
     * the plain key whatever other code reads them expects.
     */
    public final static String EXTRA_COLOR = "color";
    public final static String EXTRA_FILE_PATH = "filePath";
    public final static int REQUEST_PICK_GALLERY_IMG = 10011;

}
