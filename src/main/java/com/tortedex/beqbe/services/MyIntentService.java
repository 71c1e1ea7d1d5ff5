/*
 * Runs the app's server requests on one background queue. Static start helpers pack arguments into
 * an Intent, onHandleIntent reads the action and extras, and a private method per action makes a
 * blocking Retrofit call through BeqbeClient. Most results go back to the UI as a
 * LocalBroadcastManager broadcast, usually under the same action as the request, with a boolean
 * ERROR extra and, on success, a payload extra. The auth token is reread from the MyApp_Settings
 * preferences before each intent. Login, profile and FCM steps write ids, tokens and flags back to
 * those preferences. Several handlers also keep results through controller singletons or JSON
 * files under getFilesDir(), so other screens can read them later.
 */
package com.tortedex.beqbe.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.AlertsController;
import com.tortedex.beqbe.controllers.BeqbeFriendsController;
import com.tortedex.beqbe.controllers.BoxCreationsController;
import com.tortedex.beqbe.controllers.BoxesController;
import com.tortedex.beqbe.controllers.CategoriesController;
import com.tortedex.beqbe.controllers.ConversationsController;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.controllers.EmailsResponseController;
import com.tortedex.beqbe.controllers.FollowerController;
import com.tortedex.beqbe.controllers.FollowingController;
import com.tortedex.beqbe.controllers.GridController;
import com.tortedex.beqbe.controllers.MessagesController;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.controllers.ProfileController;
import com.tortedex.beqbe.model.Alert;
import com.tortedex.beqbe.model.Alerts;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.BoxesNew;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Conversations;
import com.tortedex.beqbe.model.Creations;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.model.CubesGrid;
import com.tortedex.beqbe.model.EmailsResponse;
import com.tortedex.beqbe.model.Followed;
import com.tortedex.beqbe.model.Followeds;
import com.tortedex.beqbe.model.Follower;
import com.tortedex.beqbe.model.Followers;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.model.Friends;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.Messages;
import com.tortedex.beqbe.model.Profile;
import com.tortedex.beqbe.model.User;
import com.tortedex.beqbe.retrofit.BeqbeAdapter;
import com.tortedex.beqbe.retrofit.BeqbeClient;
import com.tortedex.beqbe.retrofit.FileStackAdapter;
import com.tortedex.beqbe.retrofit.FileStackClient;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class MyIntentService extends IntentService {
    /**
     * Each ACTION_ value is both the Intent action that onHandleIntent dispatches on and, for most
     * handlers, the action of the reply broadcast. Receivers must register for the exact string.
     */
    public static final String ACTION_LOGIN = "com.bpmsocialmedia.services.action.LOGIN";
    private static final String ACTION_LOGIN_FB = "com.tortedex.beqbe.services.action.LOGIN_FB";
    public static final String ACTION_REGISTER = "com.bpmsocialmedia.services.action.REGISTER";
    public static final String ACTION_GET_BOXES = "com.tortedex.beqbe.services.action.GET_BOXES";
    public static final String ACTION_GET_CREATIONS = "com.tortedex.beqbe.services.action.GET_CREATIONS";
    public static final String ACTION_GET_PROFILE = "com.tortedex.beqbe.services.action.GET_PROFILE";
    public static final String ACTION_GET_BUSINESS = "com.tortedex.beqbe.services.action.GET_BUSINESS";
    public static final String ACTION_GET_CATEGORIES = "com.tortedex.beqbe.services.action.GET_CATEGORIES";
    public static final String ACTION_GET_GRID = "com.tortedex.beqbe.services.action.GET_GRID";
    public static final String ACTION_GET_FRIENDS = "com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS";
    public static final String ACTION_GET_FRIENDS_FROM_PHONE = "com.tortedex.beqbe.services.action.GET_BEQBE_CONTACTS_FROM_PHONE";
    public static final String ACTION_GET_CUBE = "com.tortedex.beqbe.services.action.GET_CUBE";
    public static final String ACTION_GET_CUBE_NOTOKEN = "com.tortedex.beqbe.services.action.GET_CUBE_NOTOKEN";
    public static final String ACTION_GET_PROFILE_EXT = "com.tortedex.beqbe.services.action.GET_PROFILE_EXT";
    private static final String ACTION_GET_CUBE_BYSLUG = "com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG";
    private static final String ACTION_GET_CUBE_BYSLUG_NOTOKEN = "com.tortedex.beqbe.services.action.GET_CUBE_BYSLUG_NOTOKEN";
    private static final String ACTION_GET_PROFILE_BYSLUG = "com.tortedex.beqbe.services.action.GET_PROFILE_BYSLUG";
    private static final String ACTION_UPDATE_PROFILE = "com.tortedex.beqbe.services.action.UPDATE_PROFILE";
    private static final String ACTION_UPDATE_PROFILE_IMAGE = "com.tortedex.beqbe.services.action.UPDATE_PROFILE_IMAGE";
    public static final String ACTION_GET_FOLLOWERS = "com.tortedex.beqbe.services.action.GET_FOLLOWERS";
    public static final String ACTION_GET_FOLLOWED = "com.tortedex.beqbe.services.action.GET_FOLLOWED";
    public static final String ACTION_CLOSE_SESSION = "com.tortedex.beqbe.services.action.CLOSE_SESSION";
    public static final String ACTION_SEND_SHARE = "com.tortedex.beqbe.services.action.SEND_SHARE";
    public static final String ACTION_FOLLOW_USER = "com.tortedex.beqbe.services.action.FOLLOW_USER";
    public static final String ACTION_UNFOLLOW_USER = "com.tortedex.beqbe.services.action.UNFOLLOW_USER";
    public static final String ACTION_GET_CREATIONS_MULTIPLE_CATS = "com.tortedex.beqbe.services.action.GET_CREATIONS_MULTIPLE_CATS";
    public static final String ACTION_GET_GRID_MULTIPLE_CATS = "com.tortedex.beqbe.services.action.GET_GRID_MULTIPLE_CATS";
    public static final String ACTION_GET_ALERTS = "com.tortedex.beqbe.services.action.GET_ALERTS";
    public static final String ACTION_GET_CONVERSATIONS = "com.tortedex.beqbe.services.action.GET_CONVERSATIONS";
    public static final String ACTION_MARK_MSG_AS_READ = "com.tortedex.beqbe.services.action.MARK_MSG_AS_READ";
    public static final String ACTION_MARK_MSGS_AS_READ = "com.tortedex.beqbe.services.action.MARK_MSGS_AS_READ";
    public static final String ACTION_DELETE_MESSAGE = "com.tortedex.beqbe.services.action.DELETE_MESSAGE";
    public static final String ACTION_GET_MESSAGES = "com.tortedex.beqbe.services.action.GET_MESSAGES";
    public static final String ACTION_RECOVER_PASSWORD = "com.tortedex.beqbe.services.action.RECOVER_PASSWORD";
    public static final String ACTION_SEARCH = "com.tortedex.beqbe.services.action.SEARCH";
    public static final String ACTION_SEND_INVITES = "com.tortedex.beqbe.services.action.SEND_INVITES";
    public static final String ACTION_SAVE_CUBE = "com.tortedex.beqbe.services.action.SAVE_CUBE";
    public static final String ACTION_UNSAVE_CUBE = "com.tortedex.beqbe.services.action.UNSAVE_CUBE";
    public static final String ACTION_UPDATE_LINKS = "com.tortedex.beqbe.services.action.UPDATE_LINKS";
    public  static final String ACTION_UPDATE_FCM_TOKEN = "com.tortedex.beqbe.services.action.UPDATE_FCM_TOKEN";
    public static final String ACTION_CLEAR_CACHE = "com.tortedex.beqbe.services.action.CLEAR_CACHE";
    public static final String ACTION_CREATE_MESSAGE = "com.tortedex.beqbe.services.action.CREATE_MESSAGE";
    public static final String ACTION_GET_CREATIONS_PROFILE = "com.tortedex.beqbe.services.action.GET_CREATIONS_PROFILE";

    /**
     * Boolean extra on reply broadcasts, set true on an unexpected HTTP code or an IOException.
     * Some paths put no ERROR at all, such as a cache-served non-200 reply in getFollowed, so
     * receivers should read it with a default.
     */
    public static final String ERROR = "com.tortedex.beqbe.ERROR";
    public static final String USER_EMAIL = "com.tortedex.beqbe.USER_EMAIL";
    public static final String USER_PASS = "com.tortedex.beqbe.USER_PASS";
    public static final String USER = "com.tortedex.beqbe.USER";

    public static final String STRING_TO_SEARCH = "com.tortedex.beqbe.STRING_TO_SEARCH";
    public static final String PROFILE = "com.tortedex.beqbe.PROFILE";
    public static final String PROFILE_SLUG = "com.tortedex.beqbe.PROFILE_SLUG";
    public static final String USER_LINKS = "com.tortedex.beqbe.services.action.USER_LINKS";
    public static final String USER_LINKS_OLD = "com.tortedex.beqbe.services.action.USER_LINKS_OLD";
    public static final String CUBE = "com.tortedex.beqbe.CUBE";
    public static final String SOCIAL = "com.tortedex.beqbe.SOCIAL";
    /**
     * Key for the target id. Profile, boxes, creations, followers, followed and follow/unfollow
     * starters put a user id here; the cube and share starters put a cube id.
     */
    public static final String CUBE_ID = "com.tortedex.beqbe.CUBE_ID";
    public static final String BOX_ID = "com.tortedex.beqbe.BOX_ID";
    public static final String IS_MINE = "com.tortedex.beqbe.IS_MINE";
    public static final String IS_FROM_GRID = "is_from_grid";
    public static final String CUBE_SLUG = "com.tortedex.beqbe.CUBE_SLUG";
    public static final String QUBES_GRID = "qubes_grid";
    public static final String IS_CAT = "is_cat";
    public static final String QUBE_POS_IN_LIST = "qube_pos_in_list";
    public static final String QUBE_POS_IN_CREATIONS = "qube_pos_in_creations";
    public static final String QUBE_POS_IN_SAVED_LIST = "qube_pos_in_saved_list";
    public static final String CATID = "com.tortedex.beqbe.CATID";
    public static final String CATEGORIES = "categs";
    public static final String SAVED = "saved";
    public static final String CREATIONS = "com.tortedex.beqbe.CREATIONS";
    public static final String BOXES = "boxes";
    public static final String BUSINESS = "com.tortedex.beqbe.BUSINESS";
    public static final String CUBES = "com.tortedex.beqbe.CUBES";
    public static final String QUBES_SAVED = "com.tortedex.beqbe.QUBES_SAVED";
    /**
     * Same string as PAGE. startGettingFriends writes the page under FRIENDS_PAGE and
     * onHandleIntent reads it back under PAGE, so changing either value would make the friends
     * request fall back to page 1.
     */
    public static final String FRIENDS_PAGE = "page";
    public static final String FOLLOWERS_PAGE = "com.tortedex.beqbe.FOLLOWERS_PAGE";
    public static final String FOLLOWED_PAGE = "com.tortedex.beqbe.FOLLOWEDS_PAGE";
    public static final String FOLLOWERS = "com.tortedex.beqbe.FOLLOWERS";
    /**
     * Put as true on broadcasts built from a response that OkHttp served from its cache
     * (cacheResponse() non-null); never put otherwise.
     */
    public static final String FROM_CACHE = "com.tortedex.beqbe.FROM_CACHE";
    public static final String FOLLOWEDS = "com.tortedex.beqbe.FOLLOWEDS";
    public static final String EMAILS = "emails";
    public static final String FRIENDS = "friends";
    public static final String ALERTS = "alerts";
    public static final String PAGE = "page";
    public static final String MSG_ID = "msg_id";
    public static final String CONV_ID = "conv_id";
    public static final String USER_ID = "user_id";
    public static final String USER_ID_EXTRA = "com.tortedex.beqbe.USER_ID";
    public static final String TEXT = "text";
    public static final String EMAILS_RESPONSE = "emails_response";
    public static final String CONVERSATIONS = "conversations";
    public static final String MESSAGES = "messages";
    public static final String FCM_TOKEN = "com.tortedex.beqbe.FCM_TOKEN";

    /**
     * Created lazily on the first intent handled by this service instance, with httpCache as its
     * disk cache.
     */
    private BeqbeClient bqbClient;

    /**
     * Disk cache behind bqbClient. Closed when this service instance is destroyed.
     */
    private Cache httpCache;

    /**
     * Reloaded from preferences at the start of each intent, and replaced in memory by a
     * successful login so that the follow-up requests in loginUser use the new token. Null when no
     * token is stored; getGrid and getGridMultipleCats then switch to their locale-based calls.
     */
    private String auth_token;

    /**
     * IntentService uses this name for its worker thread. Intents are processed there one at a
     * time in arrival order, so two requests never run at once.
     */
    public MyIntentService() {
        super("MyIntentService");
    }

    /**
     * Queues one mark-as-read request per unread message. onHandleIntent also accepts a plain
     * ArrayList<Message> under the same key.
     */
    public static void startMarkingMessagesAsRead(Context cont, Messages messages) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(MESSAGES, messages);
        intent.setAction(ACTION_MARK_MSGS_AS_READ);
        cont.startService(intent);
    }

    /**
     * Asks which contact emails belong to users. The list may hold nulls and malformed entries;
     * checkFriends drops them before the request.
     */
    public static void startGettingContacts(Context cont, ArrayList<String> emails) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(EMAILS, emails);
        intent.setAction(ACTION_GET_FRIENDS_FROM_PHONE);
        cont.startService(intent);
    }

    /**
     * The same filtering as the contacts check applies: only entries that match the email pattern
     * are joined into the invite request.
     */
    public static void startSendingInvites(Context cont, ArrayList<String> emails) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(EMAILS, emails);
        intent.setAction(ACTION_SEND_INVITES);
        cont.startService(intent);
    }

    /**
     * Deletes every regular file under getCacheDir(), walking subdirectories but keeping them. The
     * OkHttp cache behind bqbClient writes its files into that same directory.
     */
    public static void startClearingCacheDir(Context cont) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_CLEAR_CACHE);
        cont.startService(intent);
    }

    /**
     * Alert variant: only MSG_ID is set, so onHandleIntent picks the one-argument
     * markMessageAsRead. A msgId of 0 or below is dropped without a broadcast.
     */
    public static void startMarkingAlertAsRead(Context cont, int msgId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(MSG_ID, msgId);
        intent.setAction(ACTION_MARK_MSG_AS_READ);
        cont.startService(intent);
    }

    /**
     * Message variant of the same action. With MSG_ID and USER_ID both positive, the two-argument
     * markMessageAsRead runs; a user_id of 0 or below falls back to the alert call.
     */
    public static void startMarkingMessageAsRead(Context cont, int id, int user_id) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(MSG_ID, id);
        intent.putExtra(USER_ID, user_id);
        intent.setAction(ACTION_MARK_MSG_AS_READ);
        cont.startService(intent);
    }

    /**
     * Page 0 asks for up to 1000 alerts in one call; any other page asks for 20.
     */
    public static void startGettingAlerts(Context cont, int page) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(PAGE, page);
        intent.setAction(ACTION_GET_ALERTS);
        cont.startService(intent);
    }

    /**
     * Same paging rule as alerts: page 0 means one request for up to 1000 conversations.
     */
    public static void startGettingConversations(Context cont, int page) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(PAGE, page);
        intent.setAction(ACTION_GET_CONVERSATIONS);
        cont.startService(intent);
    }

    public static void startGettingMessages(Context cont, int id) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(CONV_ID, id);
        intent.setAction(ACTION_GET_MESSAGES);
        cont.startService(intent);
    }

    public static void startSendingMessage(Context cont, int id, String message) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(CONV_ID, id);
        intent.putExtra(TEXT, message);
        intent.setAction(ACTION_CREATE_MESSAGE);
        cont.startService(intent);
    }

    public static void startSendingMessageNewConv(Context cont, int id, String message) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(USER_ID, id);
        intent.putExtra(TEXT, message);
        intent.setAction(ACTION_CREATE_MESSAGE);
        cont.startService(intent);
    }

    /**
     * Page 0 asks for up to 1000 contacts at once, other pages for 20.
     */
    public static void startGettingFriends(Context context, int friendsPage) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.putExtra(FRIENDS_PAGE, friendsPage);
        intent.setAction(ACTION_GET_FRIENDS);
        context.startService(intent);
    }

    public static void startRecoveringPassword(Context cont, String userEmail) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_RECOVER_PASSWORD);
        intent.putExtra(USER_EMAIL, userEmail);
        cont.startService(intent);
    }

    /**
     * getBoxesJson saves the boxes locally only when this id equals the stored USER_ID and the
     * reply came from the network rather than the cache.
     */
    public static void startGettingBoxes(Context cont, int userId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_BOXES);
        intent.putExtra(CUBE_ID, userId);
        cont.startService(intent);
    }

    /**
     * Shares ACTION_GET_CREATIONS with statGettingCubesFromBox. onHandleIntent routes by which id
     * is non-zero, the user id winning when both are set, and replies ERROR true at once when both
     * are 0.
     */
    public static void startGettingCreations(Context cont, int userId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.putExtra(CUBE_ID, userId);
        intent.setAction(ACTION_GET_CREATIONS);
        cont.startService(intent);
    }

    /**
     * isMine decides whether a fresh network result is also written to <boxId>.json in
     * getFilesDir().
     */
    public static void statGettingCubesFromBox(Context context, int boxId, boolean isMine) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.putExtra(BOX_ID, boxId);
        intent.putExtra(IS_MINE, isMine);
        intent.setAction(ACTION_GET_CREATIONS);
        context.startService(intent);
    }

    /**
     * catId 0 requests the general grid and may refresh the categories first. Any other value is a
     * category id, whose grid is cached as cat_<id>.json.
     */
    public static void startGettingGridCubes(Context cont, int catId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_GRID);
        intent.putExtra(CATID, catId);
        cont.startService(intent);
    }

    /**
     * The selected categories travel as one string under CATID. The reply comes back as
     * ACTION_GET_GRID with IS_CAT true, never as ACTION_GET_GRID_MULTIPLE_CATS.
     */
    public static void startGettingGridCubesFromCats(Context cont, String selectedCats) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_GRID_MULTIPLE_CATS);
        intent.putExtra(CATID, selectedCats);
        cont.startService(intent);
    }

    public static void startGettingCube(Context cont, int cubeId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_CUBE);
        intent.putExtra(CUBE_ID, cubeId);
        cont.startService(intent);
    }

    /**
     * With isMine true, getProfile also stores the profile id, re-registers the FCM token when
     * needed and saves the profile locally. With false the profile is only broadcast.
     */
    public static void startGettingProfile(Context cont, int userId, boolean isMine) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_PROFILE);
        intent.putExtra(CUBE_ID, userId);
        intent.putExtra(IS_MINE, isMine);
        cont.startService(intent);
    }

    /**
     * On success the service logs the new user in with the same email and password, but only
     * ACTION_REGISTER is broadcast for it, not ACTION_LOGIN.
     */
    public static void startUserReg(Context context, User user) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_REGISTER);
        intent.putExtra(USER, user);
        context.startService(intent);
    }

    /**
     * A successful login also runs the categories, profile, alerts, conversations and friends
     * requests before ACTION_LOGIN is broadcast.
     */
    public static void startLoginUser(Context context, String userEmail, String userPass) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(USER_EMAIL, userEmail);
        intent.putExtra(USER_PASS, userPass);
        context.startService(intent);
    }

    /**
     * The reply is broadcast as ACTION_LOGIN, so one receiver handles both login paths.
     */
    public static void startLoginUserFB(Context context, User user) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_LOGIN_FB);
        intent.putExtra(USER, user);
        context.startService(intent);
    }

    public static void startGettingBusiness(Context cont) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_BUSINESS);
        cont.startService(intent);
    }

    public static void startGettingCats(Context cont) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_CATEGORIES);
        cont.startService(intent);
    }

    /**
     * saved is the cube's current state as the caller knows it. true short-circuits to an ERROR
     * broadcast carrying a cube_exists message, with no request sent.
     */
    public static void startSavingCubeFromGrid(Context cont, int cubeId, boolean saved) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_SAVE_CUBE);
        intent.putExtra(IS_FROM_GRID, true);
        intent.putExtra(CUBE_ID, cubeId);
        intent.putExtra(SAVED, saved);
        cont.startService(intent);
    }

    /**
     * SAVED is absent, so onHandleIntent reads false and goes straight to addCubeToLibrary.
     */
    public static void startSavingCube(Context cont, int cubeId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_SAVE_CUBE);
        intent.putExtra(CUBE_ID, cubeId);
        cont.startService(intent);
    }

    public static void startUnSavingCube(Context cont, int cubeId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_UNSAVE_CUBE);
        intent.putExtra(CUBE_ID, cubeId);
        cont.startService(intent);
    }

    public static void startUpdatingProfile(Context cont, Profile profile) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_UPDATE_PROFILE);
        intent.putExtra(PROFILE, profile);
        cont.startService(intent);
    }

    /**
     * The asset goes under the literal key "asset", which onHandleIntent reads back. Its filePath
     * must point to a local file for the upload.
     */
    public static void startUpdatingProfileImage(Context cont, Asset asset) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_UPDATE_PROFILE_IMAGE);
        intent.putExtra("asset", asset);
        cont.startService(intent);
    }

    /**
     * Every link in linksToDel is deleted first, then every link in userLinks is sent. Neither
     * step broadcasts a result.
     */
    public static void updateUserLinks(Context context, ArrayList<Link> linksToDel, ArrayList<Link> userLinks) {
        Intent intent = new Intent(context, MyIntentService.class);
        intent.setAction(ACTION_UPDATE_LINKS);
        intent.putExtra(USER_LINKS_OLD, linksToDel);
        intent.putExtra(USER_LINKS, userLinks);
        context.startService(intent);
    }

    /**
     * The search request carries no auth token. A missing page extra defaults to 1.
     */
    public static void startSearching(Context cont, String toSearch, int page) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_SEARCH);
        intent.putExtra(STRING_TO_SEARCH, toSearch);
        intent.putExtra(PAGE, page);
        cont.startService(intent);
    }

    /**
     * Pages for the signed-in profile id are merged into the stored follower list; pages for other
     * users are only broadcast.
     */
    public static void startGettingFollowers(Context cont, int userId, int page) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_FOLLOWERS);
        intent.putExtra(CUBE_ID, userId);
        intent.putExtra(FOLLOWERS_PAGE, page);
        cont.startService(intent);
    }

    public static void startGettingFollowed(Context cont, int userId, int page) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_FOLLOWED);
        intent.putExtra(CUBE_ID, userId);
        intent.putExtra(FOLLOWED_PAGE, page);
        cont.startService(intent);
    }

    /**
     * The Google sign-out also happens when the is_google_login flag is set, whatever the server
     * answered to the logout.
     */
    public static void startClosingSession(Context cont) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_CLOSE_SESSION);
        cont.startService(intent);
    }

    /**
     * No reply is broadcast for shares.
     */
    public static void startSendingShare(Context cont, int cubeId, String social) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_SEND_SHARE);
        intent.putExtra(CUBE_ID, cubeId);
        intent.putExtra(SOCIAL, social);
        cont.startService(intent);
    }

    public static void startFollowingUser(Context cont, int userId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_FOLLOW_USER);
        intent.putExtra(CUBE_ID, userId);
        cont.startService(intent);
    }

    public static void startUnfollowingUser(Context cont, int userId) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_UNFOLLOW_USER);
        intent.putExtra(CUBE_ID, userId);
        cont.startService(intent);
    }

    /**
     * The reply carries only the creator's user id (USER_ID_EXTRA), found through the cube with
     * this slug.
     */
    public static void startGettingProfileBySlug(Context cont, String profSlug) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_PROFILE_BYSLUG);
        intent.putExtra(PROFILE_SLUG, profSlug);
        cont.startService(intent);
    }

    public static void startGettingCubeBySlug(Context cont, String cubeSlug) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_CUBE_BYSLUG);
        intent.putExtra(CUBE_SLUG, cubeSlug);
        cont.startService(intent);
    }

    /**
     * Same lookup as startGettingCubeBySlug but without the auth token, replying under its own
     * action.
     */
    public static void startGettingCubeBySlugNoToken(Context cont, String cubeSlug) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_GET_CUBE_BYSLUG_NOTOKEN);
        intent.putExtra(CUBE_SLUG, cubeSlug);
        cont.startService(intent);
    }

    /**
     * Empty tokens are dropped in onHandleIntent. A 200 reply stores the token and the
     * sended_to_server flag that getProfile checks.
     */
    public static void startUpdatingFCMToken(Context cont, String token) {
        Intent intent = new Intent(cont, MyIntentService.class);
        intent.setAction(ACTION_UPDATE_FCM_TOKEN);
        intent.putExtra(FCM_TOKEN, token);
        cont.startService(intent);
    }

    /**
     * Runs on the IntentService worker thread. It builds the Retrofit client once per service
     * instance, reloads the token, then dispatches on the action; a null intent or an unknown
     * action does nothing. Handlers block on execute(), so each intent finishes before the next
     * one starts.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (bqbClient == null) {
            Class<BeqbeClient> c = BeqbeClient.class;
            // 10 * 1024 * 1024 = 10485760 bytes of disk cache.
            int cacheSize = 10 * 1024 * 1024; // 10 MiB
            httpCache = new Cache(getCacheDir(), cacheSize);
            bqbClient = BeqbeAdapter.createService(c, httpCache);
        }
        if (intent != null) {
            // The token is reread for every intent, so a login or logout handled earlier in the
            // queue is seen here. sp is kept for the Google flag read in the close-session branch.
            SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
            auth_token = sp.getString("auth_token", null);
            final String action = intent.getAction();
            if (ACTION_REGISTER.equals(action)) {
                User user = (User) intent.getSerializableExtra(USER);
                registerUser(user);
            } else if (ACTION_LOGIN.equals(action)) {
                final String userPass = intent.getStringExtra(USER_PASS);
                String userEmail = intent.getStringExtra(USER_EMAIL);
                loginUser(userPass, userEmail, true);
            } else if (ACTION_LOGIN_FB.equals(action)) {
                final User user = (User) intent.getSerializableExtra(USER);
                loginUserFB(user);
            } else if (ACTION_GET_PROFILE.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                final boolean isMine = intent.getBooleanExtra(IS_MINE, false);
                getProfile(userId, isMine);
            } else if (ACTION_GET_CREATIONS.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                final int boxId = intent.getIntExtra(BOX_ID, 0);
                // With both ids 0, no starter supplied a target, so the reply is an immediate
                // ERROR instead of a server call.
                if (userId == 0 && boxId == 0) {
                    Intent in = new Intent(action);
                    in.putExtra(ERROR, true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                } else {
                    if (userId != 0) {
                        getCreations(userId);
                    } else {
                        final boolean isMine = intent.getBooleanExtra(IS_MINE, false);
                        getCreationsFromBox(boxId, isMine);
                    }
                }
            } else if (ACTION_GET_BUSINESS.equals(action)) {
                getBusiness();
            } else if (ACTION_GET_BOXES.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                getBoxesJson(userId);
            } else if (ACTION_GET_FOLLOWERS.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                // Missing page extras default to 1 here. Page 0 is only reached when a caller
                // passes it explicitly, and it switches getFollowers and getFollowed to their
                // prepend-merge rule.
                final int page = intent.getIntExtra(FOLLOWERS_PAGE, 1);
                getFollowers(userId, page);
            } else if (ACTION_GET_FOLLOWED.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                final int page = intent.getIntExtra(FOLLOWED_PAGE, 1);
                getFollowed(userId, page);
            } else if (ACTION_GET_CUBE.equals(action)) {
                final int cubeId = intent.getIntExtra(CUBE_ID, 0);
                getQubeById(cubeId);
            } else if (ACTION_GET_CUBE_BYSLUG.equals(action)) {
                final String cubeSlug = intent.getStringExtra(CUBE_SLUG);
                getQubeBySlug(cubeSlug);
            } else if (ACTION_GET_CUBE_BYSLUG_NOTOKEN.equals(action)) {
                final String cubeSlug = intent.getStringExtra(CUBE_SLUG);
                getQubeBySlugNoToken(cubeSlug);
            } else if (ACTION_GET_PROFILE_BYSLUG.equals(action)) {
                final String profileSlug = intent.getStringExtra(PROFILE_SLUG);
                getProfileBySlug(profileSlug);
            } else if (ACTION_GET_CATEGORIES.equals(action)) {
                // Only this path broadcasts categories; getGrid and the login flows refresh them
                // without a broadcast.
                getCategories(true);
            } else if (ACTION_UPDATE_PROFILE.equals(action)) {
                final Profile profile = (Profile) intent.getSerializableExtra(PROFILE);
                updateProfileUser(profile);
            } else if (ACTION_UPDATE_PROFILE_IMAGE.equals(action)) {
                final Asset asset = (Asset) intent.getSerializableExtra("asset");
                updateProfileImage(asset);
            } else if (ACTION_UPDATE_LINKS.equals(action)) {
                Serializable ser1 = intent.getSerializableExtra(USER_LINKS);
                Serializable ser2 = intent.getSerializableExtra(USER_LINKS_OLD);
                ArrayList<Link> userLinks = (ArrayList<Link>) ser1;
                ArrayList<Link> linksToDel = (ArrayList<Link>) ser2;
                // Deletions run before updates, one blocking request per link. A link present in
                // both lists is therefore deleted and then sent again.
                for (Link link : linksToDel) {
                    deleteProfileLink(link);
                }

                for (Link link : userLinks) {
                    updateProfileLink(link);
                }
            } else if (ACTION_GET_GRID.equals(action)) {
                final int catId = intent.getIntExtra(CATID, 0);
                getGrid(catId);
            } else if (ACTION_GET_GRID_MULTIPLE_CATS.equals(action)) {
                final String cats = intent.getStringExtra(CATID);
                getGridMultipleCats(cats);
            } else if (ACTION_SEARCH.equals(action)) {
                final String toSearch = intent.getStringExtra(STRING_TO_SEARCH);
                final int page = intent.getIntExtra(PAGE, 1);
                doSearch(toSearch, page);
            } else if (ACTION_SAVE_CUBE.equals(action)) {
                final boolean saved = intent.getBooleanExtra(SAVED, false);
                // The cube is already in the library, so the reply is an ERROR with the
                // already_saved_cube text under "cube_exists", and the server is not contacted.
                if (saved) {
                    Intent i = new Intent(ACTION_SAVE_CUBE);
                    i.putExtra(ERROR, true);
                    i.putExtra("cube_exists", getString(R.string.already_saved_cube));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                } else {
                    final int cubeId = intent.getIntExtra(CUBE_ID, 0);
                    addCubeToLibrary(cubeId);
                }
            } else if (ACTION_UNSAVE_CUBE.equals(action)) {
                final int cubeId = intent.getIntExtra(CUBE_ID, 0);
                removeCubeFromCollection(cubeId);
            } else if (ACTION_CLOSE_SESSION.equals(action)) {
                closeSession();
                // The Google sign-out runs after closeSession regardless of its result, whenever
                // the stored flag is true.
                if (sp.getBoolean("is_google_login", false)) {
                    signOut();
                }
            } else if (ACTION_SEND_SHARE.equals(action)) {
                final int cubeId = intent.getIntExtra(CUBE_ID, 0);
                final String social = intent.getStringExtra(SOCIAL);
                postShare(cubeId, social);
            } else if (ACTION_UNFOLLOW_USER.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                unfollowUser(userId);
            } else if (ACTION_FOLLOW_USER.equals(action)) {
                final int userId = intent.getIntExtra(CUBE_ID, 0);
                followUser(userId);
            } else if (ACTION_RECOVER_PASSWORD.equals(action)) {
                final String userEmail = intent.getStringExtra(USER_EMAIL);
                recoverPassword(userEmail);
            } else if (ACTION_GET_ALERTS.equals(action)) {
                int page = intent.getIntExtra(PAGE, 1);
                getAlerts(page);
            } else if (ACTION_GET_CONVERSATIONS.equals(action)) {
                int page = intent.getIntExtra(PAGE, 1);
                getConversations(page);
            } else if (ACTION_MARK_MSG_AS_READ.equals(action)) {
                final int msgId = intent.getIntExtra(MSG_ID, 0);
                final int userId = intent.getIntExtra(USER_ID, 0);
                // Two senders share this action: alerts put only MSG_ID, messages put MSG_ID and
                // USER_ID. Positive values in both pick the two-argument call, a positive msgId
                // alone picks the alert call, and anything else is ignored without a broadcast.
                if (msgId > 0 && userId > 0) {
                    markMessageAsRead(msgId, userId);
                } else {
                    if (msgId > 0) {
                        markMessageAsRead(msgId);
                    }
                }
            } else if (ACTION_MARK_MSGS_AS_READ.equals(action)) {
                Messages messages;
                // The extra may arrive as a Messages object or as a plain ArrayList<Message>. The
                // list is wrapped so that the loop below works for both.
                if (intent.getSerializableExtra(MESSAGES) instanceof Messages) {
                    messages = (Messages) intent.getSerializableExtra(MESSAGES);
                } else {
                    messages = new Messages((ArrayList<Message>) intent.getSerializableExtra(MESSAGES));
                }
                // Each unread message with a positive id gets its own request and its own
                // ACTION_MARK_MSG_AS_READ broadcast, so receivers see one reply per message, not
                // one for the batch.
                for (Message msg : messages) {
                    if (msg.unread) {
                        if (msg.id > 0) {
                            markMessageAsRead(msg.id, msg.sender_id);
                        }
                    }
                }
            } else if (ACTION_GET_MESSAGES.equals(action)) {
                int userId = intent.getIntExtra(CONV_ID, 0);
                // The extra carries the other user's id. A missing or non-positive id sends nothing
                // and broadcasts nothing.
                if (userId > 0) {
                    getMessages(userId);
                }
            } else if (ACTION_CLEAR_CACHE.equals(action)) {
                // Clears the files under the cache directory recursively; no broadcast is sent.
                File filesDir = getCacheDir();
                clearAllfiles(filesDir);
            } else if (ACTION_GET_FRIENDS.equals(action)) {
                final int page = intent.getIntExtra(PAGE, 1);
                getFriends(page);
            } else if (ACTION_CREATE_MESSAGE.equals(action)) {
                boolean isNewconv = false;
                int userId = 0;
                // Both extras carry the other user's id. When only USER_ID is present, the message
                // opens a new conversation. A zero id or empty text sends nothing and broadcasts
                // nothing.
                if (intent.hasExtra(CONV_ID)) {
                    userId = intent.getIntExtra(CONV_ID, 0);
                } else if (intent.hasExtra(USER_ID)) {
                    isNewconv = true;
                    userId = intent.getIntExtra(USER_ID, 0);
                }
                final String message = intent.getStringExtra(TEXT);
                if (userId != 0 && !TextUtils.isEmpty(message)) {
                    if (isNewconv) {
                        createMessageNewConv(userId, message);
                    } else {
                        createMessage(userId, message);
                    }
                }
            } else if (ACTION_GET_FRIENDS_FROM_PHONE.equals(action)) {
                ArrayList<String> emails = (ArrayList<String>) intent.getSerializableExtra(EMAILS);
                checkFriends(emails);
            } else if (ACTION_SEND_INVITES.equals(action)) {
                ArrayList<String> emails = (ArrayList<String>) intent.getSerializableExtra(EMAILS);
                sendInvites(emails);
            } else if (ACTION_UPDATE_FCM_TOKEN.equals(action)) {
                String fcm_token = intent.getStringExtra(FCM_TOKEN);
                if (!TextUtils.isEmpty(fcm_token)) {
                    sendFCMTokenToServer(fcm_token);
                }
            }
        }
    }

    /**
     * Closes the OkHttp disk cache built in onHandleIntent. IntentService stops itself once its
     * queue is empty, so the next started intent gets a new instance that builds a new client and
     * cache.
     */
    @Override
    public void onDestroy() {
        if (httpCache != null) {
            try {
                httpCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Builds Google sign-in options with the email scope, takes the matching client and starts its
     * sign-out. The returned Task is not awaited, so no result is reported.
     */
    private void signOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mGoogleSignInClient.signOut();
    }

    /**
     * Two-argument variant: sends the sender's user id along with the message id. Success is 200
     * or 201; any other code or an IOException sets ERROR true.
     */
    private void markMessageAsRead(final int msgId, int userId) {
        Call<JsonElement> markMessageAsRead = bqbClient.markMessageAsRead(msgId, auth_token, userId);
        Intent in = new Intent(ACTION_MARK_MSG_AS_READ);
        boolean error = false;
        try {
            Response<JsonElement> response = markMessageAsRead.execute();
            if (!(response.code() == 200 || response.code() == 201)) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Registers this device's FCM token with kind "android", and only a 200 counts as success. On
     * success the token and a sent flag are stored, which lets getProfile skip resending until the
     * token changes.
     */
    private void sendFCMTokenToServer(String fcm_token) {
        JsonObject json = new JsonObject();
        json.addProperty("token", fcm_token);
        json.addProperty("kind", "android");
        Call<JsonElement> checkContacts = bqbClient.sendFCMToken(auth_token, json);
        Intent in = new Intent(ACTION_UPDATE_FCM_TOKEN);
        boolean error = false;
        try {
            Response<JsonElement> response = checkContacts.execute();
            if (response.code() != 200) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        if (!error) {
            SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(FCM_TOKEN, fcm_token);
            editor.putBoolean("sended_to_server", true);
            editor.apply();
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);

    }

    /**
     * Joins the entries that match the email pattern with commas. For example, a valid entry A, a
     * malformed string, null and a valid entry B give "A,B,", and the trailing comma is then
     * stripped to "A,B". With no valid entries an empty string is sent. Success requires HTTP 200.
     */
    private void sendInvites(ArrayList<String> emails) {
        String phoneEmails = "";
        for (String email : emails) {
            if (email != null) {
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    phoneEmails = phoneEmails.concat(email).concat(",");
                }
            }
        }
        // Only one trailing comma can ever be present, because each valid entry adds exactly one
        // comma after itself.
        phoneEmails = phoneEmails.replaceAll(",$", "");
        Call<Void> checkContacts = bqbClient.inviteFriends(auth_token, phoneEmails);
        Intent in = new Intent(ACTION_SEND_INVITES);
        boolean error = false;
        try {
            Response<Void> response = checkContacts.execute();
            if (response.code() != 200) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Uses the same email filtering as sendInvites. A 200 reply is parsed into EmailsResponse,
     * passed to EmailsResponseController and broadcast under EMAILS_RESPONSE.
     */
    private void checkFriends(ArrayList<String> emails) {
        String phoneEmails = "";
        for (String email : emails) {
            if (email != null) {
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    phoneEmails = phoneEmails.concat(email).concat(",");
                }
            }
        }
        phoneEmails = phoneEmails.replaceAll(",$", "");
        Call<JsonElement> checkContacts = bqbClient.checkFriends(auth_token, phoneEmails);
        Intent in = new Intent(ACTION_GET_FRIENDS_FROM_PHONE);
        boolean error = false;
        try {
            Response<JsonElement> response = checkContacts.execute();
            if (response.code() == 200) {
                EmailsResponse emailsResponse = new Gson().fromJson(response.body(), EmailsResponse.class);
                EmailsResponseController.getInstance(this).saveEmailsResponse(emailsResponse);
                in.putExtra(EMAILS_RESPONSE, emailsResponse);
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Derives mutual follows locally. If the followed or follower list is not stored yet, every
     * page is fetched synchronously (each fetch broadcasts its own page) and the stored list is
     * read again. A user counts as a friend when the same id appears in both lists. The result is
     * saved and broadcast under ACTION_GET_FRIENDS.
     */
    private void getFriendsFromFollowers() {
        Followeds followeds = FollowingController.getInstance(this).getFollowing();
        Followers followers = FollowerController.getInstance(this).getFollowers();
        Profile profile = ProfileController.getInstance(this).getProfile();
        int totalPages;
        // Page count is the ceiling of count / 20. For example, 45 followed profiles give 45 / 20
        // = 2 plus one for the remainder 5, so pages 1 to 3; 40 gives exactly 2; 0 sends no
        // requests.
        if (followeds == null) {
            if (profile.followed_profiles_count % 20 == 0) {
                totalPages = (profile.followed_profiles_count / 20);
            } else {
                totalPages = (profile.followed_profiles_count / 20) + 1;
            }
            for (int i = 1; i <= totalPages; i++) {
                getFollowed(profile.id, i);
            }
            // getFollowed stores pages only when profile.id equals the stored PROFILE_ID, so the
            // list read here reflects that check.
            followeds = FollowingController.getInstance(this).getFollowing();
        }
        if (followers == null) {
            if (profile.followers_count % 20 == 0) {
                totalPages = (profile.followers_count / 20);
            } else {
                totalPages = (profile.followers_count / 20) + 1;
            }
            for (int i = 1; i <= totalPages; i++) {
                getFollowers(profile.id, i);
            }
            followers = FollowerController.getInstance(this).getFollowers();
        }

        Friends friends = new Friends();
        // For each followed entry, the inner loop stops at the first follower with the same id.
        // The friend takes id, name and thumbnail from the followed side.
        for (Followed followed : followeds) {
            for (Follower follower : followers) {
                if (followed.id == follower.id) {
                    Friend friend = new Friend();
                    friend.user_id = followed.id;
                    friend.name = followed.name;
                    friend.thumbnail = followed.thumbnail;
                    friends.add(friend);
                    break;
                }
            }
        }
        BeqbeFriendsController.getInstance(this).saveFriends(friends);
        Intent in = new Intent(ACTION_GET_FRIENDS);
        in.putExtra(ERROR, false);
        in.putExtra(FRIENDS, friends);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * perPage 1000 for page 0 lets login fetch all contacts in one call; other pages use 20. The
     * parsed list is passed to BeqbeFriendsController and broadcast under FRIENDS.
     */
    private void getFriends(int page) {
        int perPage;
        if (page == 0) {
            perPage = 1000;
        } else {
            perPage = 20;
        }
        Call<JsonElement> getContacts = bqbClient.getBeqbeContacts(auth_token, page, perPage);
        Intent in = new Intent(ACTION_GET_FRIENDS);
        boolean error = false;
        try {
            Response<JsonElement> response = getContacts.execute();
            if (response.code() == 200) {
                Friends friends = new Gson().fromJson(response.body(), Friends.class);
                BeqbeFriendsController.getInstance(this).saveFriends(friends);
                in.putExtra(FRIENDS, friends);
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Same 0/1000 paging rule. Each alert gets a display string in dateParsed, empty when the date
     * is missing, before the list is saved and broadcast.
     */
    private void getAlerts(int page) {
        int perPage;
        if (page == 0) {
            perPage = 1000;
        } else {
            perPage = 20;
        }
        Call<JsonElement> getAlerts = bqbClient.getAlerts(auth_token, page, perPage);
        Intent in = new Intent(ACTION_GET_ALERTS);
        boolean error = false;
        try {
            Response<JsonElement> response = getAlerts.execute();
            if (response.code() == 200) {
                Alerts alerts = new Gson().fromJson(response.body(), Alerts.class);
                Alerts alertsAux = new Alerts();
                // The pattern uses the device's default locale, so month abbreviations follow the
                // user's language. One formatter serves the whole page on this single thread.
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
                for (Alert alert : alerts) {
                    if (alert.date != null) {
                        alert.dateParsed = df.format(alert.date);
                    } else {
                        alert.dateParsed = "";
                    }
                    alertsAux.add(alert);
                }
                AlertsController.getInstance(this).saveAlerts(alertsAux);
                in.putExtra(ALERTS, alertsAux);
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Conversations are saved and broadcast only when they differ from the stored copy. If they
     * are equal, the broadcast carries ERROR false and no CONVERSATIONS extra, which receivers
     * must read as unchanged.
     */
    private void getConversations(int page) {
        int perPage;
        if (page == 0) {
            perPage = 1000;
        } else {
            perPage = 20;
        }
        Call<JsonElement> getconvs = bqbClient.getConversations(auth_token, page, perPage);
        Intent in = new Intent(ACTION_GET_CONVERSATIONS);
        boolean error = false;
        try {
            Response<JsonElement> response = getconvs.execute();
            if (response.code() == 200) {
                Conversations conversations = new Gson().fromJson(response.body(), Conversations.class);
                // primero compruebo si han cambiado las convs en local
                Conversations localconvs = ConversationsController.getInstance(this).getConversations();
                // A stored list that is missing, empty or unequal to the server list counts as
                // changed; equality comes from Conversations.equals.
                if (localconvs == null || localconvs.isEmpty() || !localconvs.equals(conversations)) {
                    // han cambiado
                    Conversations convs = new Conversations();
                    if (localconvs != null && !localconvs.isEmpty()) {
                        // tengo convs en local y han cambiado en server
                        for (Conversation c : conversations) {
                            // Local messages are reused only when a stored conversation with the
                            // same conversator.user_id already has messages; otherwise the server
                            // entry is kept as it is. The result follows the server's order.
                            boolean inserted = false;
                            for (Conversation c2 : localconvs) {
                                if (c2.messages != null && !c2.messages.isEmpty()) {
                                    if (c.conversator != null && c2.conversator != null) {
                                        if (c.conversator.user_id == c2.conversator.user_id) {
                                            // la conv existe, conservo los mensajes locales de esa conv.
                                            c.messages = c2.messages;
                                            convs.add(c);
                                            inserted = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if (!inserted) {
                                convs.add(c);
                            }
                        }
                    } else {
                        // no tengo convs en local, inserto tal cual vienen del server
                        convs.addAll(conversations);
                    }
                    ConversationsController.getInstance(this).saveConversations(convs);
                    in.putExtra(CONVERSATIONS, convs);
                }
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * The body must be a JSON object. An object without a "messages" key gives ERROR false and no
     * MESSAGES extra. Messages are saved per other user in getFilesDir(); user 42 goes to
     * "42.json".
     */
    private void getMessages(int userId) {
        Call<JsonElement> getMsgs = bqbClient.getMessages(userId, auth_token);
        Intent in = new Intent(ACTION_GET_MESSAGES);
        boolean error;
        try {
            Response<JsonElement> response = getMsgs.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    if (elem.isJsonObject()) {
                        JsonObject json = elem.getAsJsonObject();
                        if (json.has(MESSAGES)) {
                            Messages messages = new Gson().fromJson(json.get(MESSAGES).getAsJsonArray(), Messages.class);
                            File file = new File(getFilesDir(), userId + ".json");
                            MessagesController.getInstance(file).saveMessages(messages);
                            in.putExtra(MESSAGES, messages);
                        }
                        error = false;
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * The body is the same as in createMessage, USER_ID and TEXT, so the new-conversation case
     * differs only in which method runs. Success is 200 or 201.
     */
    private void createMessageNewConv(int userId, String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty(USER_ID, userId);
        obj.addProperty(TEXT, message);
        Call<Void> createMsg = bqbClient.createMessage(auth_token, obj);
        Intent in = new Intent(ACTION_CREATE_MESSAGE);
        boolean error = false;
        try {
            Response<Void> response = createMsg.execute();
            if (!(response.code() == 200 || response.code() == 201)) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Reached when the intent carried CONV_ID; that id is sent as user_id in the body.
     */
    private void createMessage(int userId, String message) {
        JsonObject obj = new JsonObject();
        obj.addProperty(USER_ID, userId);
        obj.addProperty(TEXT, message);
        Call<Void> createMsg = bqbClient.createMessage(auth_token, obj);
        Intent in = new Intent(ACTION_CREATE_MESSAGE);
        boolean error = false;
        try {
            Response<Void> response = createMsg.execute();
            if (!(response.code() == 200 || response.code() == 201)) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Success is 200 or 201, and the reply goes out under ACTION_DELETE_MESSAGE.
     */
    private void deleteMessage(final int msgId) {
        Call<JsonElement> deleteMsg = bqbClient.deleteMessage(msgId, auth_token);
        Intent in = new Intent(ACTION_DELETE_MESSAGE);
        boolean error = false;
        try {
            Response<JsonElement> response = deleteMsg.execute();
            if (!(response.code() == 200 || response.code() == 201)) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Alert variant: no user id is sent. Success is 200 or 201.
     */
    private void markMessageAsRead(final int msgId) {
        Call<JsonElement> markMessageAsRead = bqbClient.markMessageAsRead(msgId, auth_token);
        Intent in = new Intent(ACTION_MARK_MSG_AS_READ);
        boolean error = false;
        try {
            Response<JsonElement> response = markMessageAsRead.execute();
            if (!(response.code() == 200 || response.code() == 201)) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    // SERVICIO recuperar password
    private void recoverPassword(String userEmail) {
        // Body shape: {"user":{"email":...}}. Any code other than 200 is an error, and 401 also
        // adds the user_no_exists string under TEXT. An IOException leaves TEXT out.
        JsonObject user = new JsonObject();
        JsonObject email = new JsonObject();
        email.addProperty("email", userEmail);
        user.add("user", email);
        Call<Void> recoverPass = bqbClient.recoverPassword(user);
        boolean error = false;
        String errorMsg = "";
        try {
            Response<Void> response = recoverPass.execute();
            int code = response.code();
            if (code != 200) {
                error = true;
            }
            if (code == 401) {
                errorMsg = getString(R.string.user_no_exists);
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        Intent in = new Intent(ACTION_RECOVER_PASSWORD);
        if (!TextUtils.isEmpty(errorMsg)) {
            in.putExtra(TEXT, errorMsg);
        }
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    // SERVICIO DEJAR DE SEGUIR USUARIO
    private void unfollowUser(int userId) {
        Call<Void> unfollow = bqbClient.unFollowUser(userId, auth_token);
        boolean error = false;
        try {
            Response<Void> response = unfollow.execute();
            // Only 204 counts as unfollowed; a 200 would be reported as an error.
            if (response.code() != 204) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        Intent in = new Intent(ACTION_UNFOLLOW_USER);
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    // SERVICIO SEGUIR USUARIO
    private void followUser(int userId) {
        Call<Void> follow = bqbClient.followUser(userId, auth_token);
        boolean error = false;
        try {
            Response<Void> response = follow.execute();
            // Only 201 counts as followed, unlike unfollowUser, which expects 204.
            if (response.code() != 201) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        Intent in = new Intent(ACTION_FOLLOW_USER);
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    // SERVICIO CERRAR SESION
    private void closeSession() {
        // Logout runs in two steps. The stored FCM token (an empty string if none) is deregistered
        // first, and only a 204 there lets the session be closed on the server. The files under
        // getFilesDir() are deleted only when that second call also returns 204, so a failed
        // logout keeps local data.
        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        JsonObject json = new JsonObject();
        json.addProperty("token", sp.getString(FCM_TOKEN, ""));
        json.addProperty("kind", "android");
        Call<Void> delFCMToken = bqbClient.deleteFCMToken(json, auth_token);
        boolean error = false;
        try {
            Response<Void> response = delFCMToken.execute();
            if (response.code() != 204) {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        // A failed token deletion stops here: the session call is not made and local files stay.
        if (error) {
            Intent in = new Intent(ACTION_CLOSE_SESSION);
            in.putExtra(ERROR, true);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        } else {
            Call<Void> closeSession = bqbClient.closeSession(auth_token);
            try {
                Response<Void> response = closeSession.execute();
                if (response.code() != 204) {
                    error = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
            if (!error) {
                File filesDir = getFilesDir();
                clearAllfiles(filesDir);
            }
            Intent in = new Intent(ACTION_CLOSE_SESSION);
            in.putExtra(ERROR, error);
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        }
    }

    /**
     * Depth-first delete of regular files. Subdirectories are walked but left in place, and the
     * results of delete() are ignored. A directory that does not exist is skipped.
     */
    private void clearAllfiles(File filesDir) {
        if (filesDir.exists()) {
            String[] fileNames = filesDir.list();
            for (String fileName : fileNames) {
                File file = new File(filesDir, fileName);
                if (file.isDirectory()) {
                    clearAllfiles(file);
                } else if (file.isFile()) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }
    }

    // SERVICIO OBTENER SEGUIDOS
    private void getFollowed(int userId, int page) {
        // Fetches one page of followed users. The broadcast always holds just this page, never the
        // merged list. Only for the signed-in profile (stored PROFILE_ID) is the page merged into
        // the FollowingController list.
        Call<JsonElement> getFollowed = bqbClient.getFollowed(userId, auth_token, page);
        Intent intent = new Intent(ACTION_GET_FOLLOWED);
        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        try {
            Response<JsonElement> response = getFollowed.execute();
            int networkCode = 0;
            // networkCode is a local marker for a cache-served response, not the HTTP status. When
            // it is set, a non-200 reply is broadcast without any ERROR extra.
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(FROM_CACHE, true);
            }
            if (response.code() == 200) {
                JsonElement element = response.body();
                Followeds followeds = new Gson().fromJson(element, Followeds.class);
                // An empty or unparsable page broadcasts ERROR false with no FOLLOWEDS and stores
                // nothing.
                if (followeds == null || followeds.isEmpty()) {
                    intent.putExtra(ERROR, false);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
                // PROFILE_ID is written by getProfile and getBusiness. While it is 0, nothing is
                // stored unless userId is 0 as well.
                int myProfileId = sp.getInt("com.tortedex.beqbe.PROFILE_ID", 0);
                if (userId == myProfileId) {
                    Followeds followedsAux = FollowingController.getInstance(this).getFollowing();
                    if (followedsAux != null && !followedsAux.isEmpty()) {
                        // Positive pages append, but only when the page's last user_id differs
                        // from the stored list's last user_id. This keeps a repeated request for
                        // the tail page from being added twice: if the stored list ends with user
                        // 9 and the fetched page ends with 9, nothing is added.
                        if (page > 0) {
                            int lastFollowed = followeds.size() - 1;
                            int lastFollowedAux = followedsAux.size() - 1;
                            if (lastFollowed >= 0 && lastFollowedAux >= 0) {
                                if (followeds.get(lastFollowed).user_id != followedsAux.get(lastFollowedAux).user_id) {
                                    followedsAux.addAll(followeds);
                                }
                            }
                        } else {
                            // Page 0 prepends: entries whose id is not stored yet are inserted at
                            // the front in page order. For example, stored [B, C] and fetched [A,
                            // B] give [A, B, C].
                            int i = 0;
                            for (Followed f : followeds) {
                                boolean exists = false;
                                for (Followed f2 : followedsAux) {
                                    if (f.id == f2.id) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    followedsAux.add(i, f);
                                    i++;
                                }
                            }
                        }
                        FollowingController.getInstance(this).saveCreations(followedsAux);
                    } else {
                        FollowingController.getInstance(this).saveCreations(followeds);
                    }
                }
                intent.putExtra(FOLLOWEDS, followeds);
                intent.putExtra(ERROR, false);
            } else {
                if (networkCode == 0) {
                    intent.putExtra(ERROR, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICIO OBTENER FOLLOWERS
    private void getFollowers(int userId, int page) {
        // Mirror of getFollowed for followers: same empty-page, cache and merge rules, stored
        // through FollowerController and broadcast under FOLLOWERS.
        Call<JsonElement> getFollowers = bqbClient.getFollowers(userId, auth_token, page);
        Intent intent = new Intent(ACTION_GET_FOLLOWERS);
        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        try {
            Response<JsonElement> response = getFollowers.execute();
            int networkCode = 0;
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(FROM_CACHE, true);
            }
            if (response.code() == 200) {
                JsonElement element = response.body();
                Followers followers = new Gson().fromJson(element, Followers.class);
                if (followers == null || followers.isEmpty()) {
                    intent.putExtra(ERROR, false);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
                int myProfileId = sp.getInt("com.tortedex.beqbe.PROFILE_ID", 0);
                if (userId == myProfileId) {
                    Followers followersAux = FollowerController.getInstance(this).getFollowers();
                    if (followersAux != null && !followersAux.isEmpty()) {
                        if (page > 0) {
                            int lastFollower = followers.size() - 1;
                            int lastFollowerAux = followersAux.size() - 1;
                            if (lastFollower >= 0 && lastFollowerAux >= 0) {
                                if (followers.get(lastFollower).user_id != followersAux.get(lastFollowerAux).user_id) {
                                    followersAux.addAll(followers);
                                }
                            }
                        } else {
                            int i = 0;
                            boolean exists;
                            for (Follower f1 : followers) {
                                exists = false;
                                for (Follower f2 : followersAux) {
                                    if (f1.id == f2.id) {
                                        exists = true;
                                        break;
                                    }
                                }
                                if (!exists) {
                                    followersAux.add(i, f1);
                                    i++;
                                }
                            }
                        }
                        FollowerController.getInstance(this).saveCreations(followersAux);
                    } else {
                        FollowerController.getInstance(this).saveCreations(followers);
                    }
                }
                intent.putExtra(FOLLOWERS, followers);
                intent.putExtra(ERROR, false);
            } else {
                if (networkCode == 0) {
                    intent.putExtra(ERROR, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * content: URIs ask the ContentResolver; anything else maps the URL's extension. For example,
     * a file URI ending in photo.JPG yields JPG, lowered to jpg, which MimeTypeMap maps to
     * image/jpeg. Unknown extensions give null.
     */
    public String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase());
        }
        return mimeType;
    }

    // SERVICIO ACTUALIZAR IMAGEN PERFIL
    private void updateProfileImage(Asset asset) {
        // Three-stage chain: upload the file through FileStackClient, register the returned file
        // id as an asset, then set it as the profile thumbnail. Every failure before the last
        // stage ends in one ACTION_UPDATE_PROFILE_IMAGE broadcast with ERROR true. On success the
        // work passes to updateProfileThumbnail, which sends the final broadcast.
        FileStackClient fsClient = FileStackAdapter.createService(FileStackClient.class);
        File file = new File(asset.filePath);
        String mime = getMimeType(Uri.fromFile(file));
        RequestBody bodyReq = RequestBody.create(MediaType.parse(mime), file);
        Call<JsonElement> uploadImage = fsClient.uploadFileBqb(file.getName(), bodyReq, mime);
        Response<JsonElement> response;
        try {
            response = uploadImage.execute();
        } catch (IOException e) {
            e.printStackTrace();
            sendCustomBroadcast(ACTION_UPDATE_PROFILE_IMAGE, true);
            return;
        }
        Response<JsonElement> uploadedResponse = response;
        JsonElement elem = uploadedResponse.body();
        if (elem != null) {
            if (uploadedResponse.code() == 200) {
                JsonObject obj = elem.getAsJsonObject();
                if (obj.has("url")) {
                    String urlFp = obj.get("url").getAsString();
                    // The file id is the last path segment of the returned url: "a/b/XYZ" splits
                    // into [a, b, XYZ], so fp_id is XYZ.
                    String urlFpArr[] = urlFp.split("/");
                    JsonObject assetAux = new JsonObject();
                    JsonObject assetIn = new JsonObject();
                    assetIn.addProperty("fp_id", urlFpArr[urlFpArr.length - 1]);
                    assetIn.addProperty("content_type", mime);
                    assetAux.add("asset", assetIn);
                    Call<JsonElement> newAsset = bqbClient.createAsset(assetAux, auth_token);
                    Response<JsonElement> assetResponse;
                    try {
                        assetResponse = newAsset.execute();
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendCustomBroadcast(ACTION_UPDATE_PROFILE_IMAGE, true);
                        return;
                    }
                    Response<JsonElement> createdResponse = assetResponse;
                    // The asset counts as created only with 201 and an "id" in the body. The
                    // content type is copied from the request built above, not from the response.
                    if (createdResponse.code() == 201) {
                        JsonElement assetElem = createdResponse.body();
                        if (assetElem != null) {
                            if (createdResponse.code() == 201) {
                                obj = assetElem.getAsJsonObject();
                                if (obj.has("id")) {
                                    Asset asset1 = new Asset();
                                    asset1.id = obj.get("id").getAsInt();
                                    asset1.fp_id = obj.get("fp_id").getAsString();
                                    asset1.content_type = assetAux.get("asset").getAsJsonObject().get("content_type").getAsString();
                                    updateProfileThumbnail(asset1);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        sendCustomBroadcast(ACTION_UPDATE_PROFILE_IMAGE, true);
    }

    /**
     * Points the profile's thumbnail_id at the new asset with body {"qube":{"thumbnail_id":id}},
     * sent for the stored PROFILE_ID. Codes 200 to 300 inclusive count as success. The local
     * profile's thumbnail URL is then rebuilt from fp_id with a 200 by 200 crop.
     */
    private void updateProfileThumbnail(Asset asset1) {
        JsonObject jsonReq = new JsonObject();
        JsonObject ingInt = new JsonObject();
        ingInt.addProperty("thumbnail_id", asset1.id);
        jsonReq.add("qube", ingInt);
        boolean error = false;
        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
        int profId = sp.getInt("com.tortedex.beqbe.PROFILE_ID", 0);
        Call<Void> updateCube = bqbClient.updateCube(profId, jsonReq, auth_token);
        try {
            Response<Void> response = updateCube.execute();
            if (response.code() >= 200 && response.code() <= 300) {
                // guardamos el cambio en local
                Profile prof = ProfileController.getInstance(this).getProfile();
                prof.thumbnail = String.format("https://files.example/api/file/%s/convert?w=200&h=200&fit=crop",
                        asset1.fp_id);
                ProfileController.getInstance(this).saveProfile(prof);
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        Intent in = new Intent(ACTION_UPDATE_PROFILE_IMAGE);
        in.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    //  SERVICIO BORRAR LINK
    private void deleteProfileLink(Link link) {
        // Sends no broadcast and only logs an IOException, so the links flow reports nothing to
        // the UI.
        Call<Void> deleteLink = bqbClient.deleteProfLink(link.id, auth_token);
        try {
            Response<Void> response = deleteLink.execute();
            if (response.code() >= 200) {
                int code = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //  SERVICIO ACTUALIZAR LINK
    private void updateProfileLink(Link userLink) {
        // Sends the whole Link object as the body; like deleteProfileLink, it reports nothing
        // back.
        Call<JsonElement> updateCube = bqbClient.updateProfileLink(auth_token, userLink);
        try {
            Response<JsonElement> response = updateCube.execute();
            if (response.code() >= 200) {
                int code = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // SERVICIO ACTUALIZAR PERFIL
    private void updateProfileUser(Profile profile) {
        // First of two requests: birth year, categories, city, country, gender and person type go
        // under "user", with registration_origin fixed to "mobile". Its error flag is passed on to
        // updateProfileNameDesc, which always runs next and sends the single ACTION_UPDATE_PROFILE
        // broadcast.
        JsonObject userJson = new JsonObject();
        JsonObject userInner = new JsonObject();
        userInner.addProperty("birthyear", profile.personalData.birthyear);
        JsonArray catIds = new JsonArray();
        // category_ids are copied one by one into a JSON array; an empty list sends [].
        for (int i = 0; i < profile.category_ids.size(); i++) {
            JsonPrimitive prim = new JsonPrimitive(profile.category_ids.get(i));
            catIds.add(prim);
        }
        userInner.add("category_ids", catIds);
        userInner.addProperty("city", profile.personalData.city);
        userInner.addProperty("country", profile.personalData.country);
        userInner.addProperty("gender", profile.personalData.gender);
        userInner.addProperty("person_type", profile.person_type);
        userInner.addProperty("registration_origin", "mobile");
        userJson.add("user", userInner);
        Call<User> updateCube = bqbClient.updateProfileUser(auth_token, userJson);
        boolean error = false;
        try {
            Response<User> response = updateCube.execute();
            if (response.code() >= 200 && response.code() <= 300) {
                int code = response.code();
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        updateProfileNameDesc(profile, error);
    }

    private void updateProfileNameDesc(Profile profile, boolean error) {
        // Second request: name and description go under "qube" for profile.id. ERROR ends true if
        // this call or the earlier user update failed. Codes 200 to 300 inclusive count as
        // success.
        JsonObject cubeJson = new JsonObject();
        JsonObject cubeInner = new JsonObject();
        cubeInner.addProperty("name", profile.name);
        cubeInner.addProperty("description", profile.description);
        cubeJson.add("qube", cubeInner);
        Call<Void> updateCube = bqbClient.updateProfileCube(profile.id, auth_token, cubeJson);
        try {
            Response<Void> response = updateCube.execute();
            if (response.code() >= 200 && response.code() <= 300) {
                int code = response.code();
            } else {
                if (!error)
                    error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (!error)
                error = true;
        }
        Intent intent = new Intent(ACTION_UPDATE_PROFILE);
        intent.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICIO CREATIONS
    private void getCreations(int userId) {
        // Broadcasts creations for any user. They are stored through CreationsController only when
        // userId matches the stored USER_ID and nothing is stored yet or the stored list differs.
        Call<JsonElement> getCubes = bqbClient.getCreationsJson(userId, auth_token);
        Intent intent = new Intent(ACTION_GET_CREATIONS);
        try {
            Response<JsonElement> response = getCubes.execute();
            int networkCode = 0;
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(FROM_CACHE, true);
            }
            if (response.code() == 200) {
                JsonElement element = response.body();
                Creations creations = new Gson().fromJson(element, Creations.class);
                SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                // This check uses USER_ID, while the follower paths use PROFILE_ID; login stores
                // the first and getProfile or getBusiness the second.
                int userIdAux = sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                if (userIdAux == userId) {
                    Creations creationsAux = CreationsController.getInstance(this).getCreations();
                    if (creationsAux == null || !creations.equals(creationsAux)) {
                        CreationsController.getInstance(this).saveCreations(creations);
                    }
                }
                intent.putExtra(CREATIONS, creations);
                intent.putExtra(ERROR, false);
            } else {
                if (networkCode == 0) {
                    intent.putExtra(ERROR, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICIO GRID
    private void getGrid(int catId) {
        // Grid fetch with a file fallback. The call depends on two choices: catId 0 or not, and
        // token present or not (no token sends the device language instead). A non-empty parsed
        // list is adapted by GridController and written to grid_cache.json or cat_<id>.json. A
        // null parse reads that file instead, and an empty list broadcasts an empty grid and
        // leaves the file alone.
        Intent intent = new Intent(ACTION_GET_GRID);
        Call<JsonElement> getCube;
        if (catId == 0) {
            // no hay categoria
            Categories cats = CategoriesController.getInstance(this).getCategories();
            if (cats == null || cats.isEmpty()) {
                // Before the general grid, categories are fetched synchronously without a
                // broadcast when none are stored.
                getCategories(false);
            }
            if (TextUtils.isEmpty(auth_token)) {
                String userLocale = Locale.getDefault().getLanguage();
                getCube = bqbClient.getGridCubesJsonByLocale(userLocale);
            } else {
                getCube = bqbClient.getGridCubesJson(auth_token);
            }
        } else {
            if (TextUtils.isEmpty(auth_token)) {
                String userLocale = Locale.getDefault().getLanguage();
                getCube = bqbClient.getGridCubesJsonByLocale(catId, userLocale);
            } else {
                getCube = bqbClient.getGridCubesJson(catId, auth_token);
            }
        }
        try {
            Response<JsonElement> response = getCube.execute();
            int networkCode = 0;
            // For a cache-served response, ERROR, FROM_CACHE and IS_CAT are set early, and
            // networkCode 304 lets the body be parsed below even if the code check would fail.
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(ERROR, false);
                intent.putExtra(FROM_CACHE, true);
                if (catId != 0) {
                    intent.putExtra(IS_CAT, true);
                }
            }
            if (networkCode == 304 || response.code() == 200) {
                CubesGrid cubesAux = new Gson().fromJson(response.body(), CubesGrid.class);
                CubesGrid cubes = new CubesGrid();
                // Gson returns null for a null body, so a missing body falls back to the last grid
                // written to the matching file. With no file, the broadcast carries an empty grid.
                if (cubesAux == null) {
                    // comprobar en cache
                    File file;
                    if (catId == 0) {
                        file = new File(getFilesDir(), "grid_cache.json");
                    } else {
                        file = new File(getFilesDir(), "cat_" + catId + ".json");
                    }
                    if (file.exists()) {
                        cubes = GridController.getInstance().getGrid(file);
                    }
                } else {
                    if (!cubesAux.isEmpty()) {
                        // crear qubes con valores idoneos para grid, en memoria
                        cubes = GridController.getInstance().adaptCubesForGrid(this, cubesAux);
                        File file;
                        if (catId == 0) {
                            file = new File(getFilesDir(), "grid_cache.json");
                        } else {
                            file = new File(getFilesDir(), "cat_" + catId + ".json");
                        }
                        // The file is created before saveGrid and is written only when adaptation
                        // left at least one cube.
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        if (cubes.size() > 0) {
                            GridController.getInstance().saveGrid(cubes, file);
                        }
                    }
                }
                intent.putExtra(ERROR, false);
                if (catId != 0) {
                    intent.putExtra(IS_CAT, true);
                }
                intent.putExtra(QUBES_GRID, cubes);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void getGridMultipleCats(String cats) {
        // Broadcasts under ACTION_GET_GRID with IS_CAT true, so the single-category receiver also
        // handles this reply. The cache file name embeds the raw cats string: a value s becomes
        // cat_<s>.json. Otherwise it follows getGrid's branches, without the category refresh.
        Intent intent = new Intent(ACTION_GET_GRID);
        intent.putExtra(IS_CAT, true);
        Call<JsonElement> getCube;

        if (TextUtils.isEmpty(auth_token)) {
            String userLocale = Locale.getDefault().getLanguage();
            getCube = bqbClient.getGridCubesMultipleCatsNoAuth(cats, userLocale);
        } else {
            getCube = bqbClient.getGridCubesMultipleCats(cats, auth_token);
        }
        try {
            Response<JsonElement> response = getCube.execute();
            int networkCode = 0;
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(ERROR, false);
                intent.putExtra(FROM_CACHE, true);
            }
            if (networkCode == 304 || response.code() == 200) {
                CubesGrid cubesAux = new Gson().fromJson(response.body(), CubesGrid.class);
                CubesGrid cubes = new CubesGrid();
                if (cubesAux == null) {
                    // comprobar en cache
                    File file = new File(getFilesDir(), "cat_" + cats + ".json");
                    if (file.exists()) {
                        cubes = GridController.getInstance().getGrid(file);
                    }
                } else {
                    if (!cubesAux.isEmpty()) {
                        // crear qubes con valores idoneos para grid, en memoria
                        cubes = GridController.getInstance().adaptCubesForGrid(this, cubesAux);
                        File file = new File(getFilesDir(), "cat_" + cats + ".json");
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        if (cubes.size() > 0) {
                            GridController.getInstance().saveGrid(cubes, file);
                        }
                    }
                }
                intent.putExtra(ERROR, false);
                intent.putExtra(QUBES_GRID, cubes);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ACTION OBTENER EL CREADOR DE UN QUBE DESDE SLUG
    private void getProfileBySlug(String slug) {
        // Sends the same slug request as getQubeBySlug but returns only cube.creator_user_id under
        // USER_ID_EXTRA, not the cube.
        Call<JsonElement> getCubeJson = bqbClient.getQubeBySlugJson(slug, auth_token);
        Intent intent = new Intent(ACTION_GET_PROFILE_BYSLUG);
        try {
            Response<JsonElement> response = getCubeJson.execute();
            if (response.code() == 200) {
                Cube cube = new Gson().fromJson(response.body(), Cube.class);
                intent.putExtra(ERROR, false);
                intent.putExtra(USER_ID_EXTRA, cube.creator_user_id);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ACTION OBTENER QUBE DESDE SLUG SIN TOKEN
    private void getQubeBySlugNoToken(String slug) {
        // Token-free slug lookup; the reply carries the full cube under CUBE.
        Call<JsonElement> getCubeJson = bqbClient.getQubeBySlugJson(slug);
        Intent intent = new Intent(ACTION_GET_CUBE_BYSLUG_NOTOKEN);
        try {
            Response<JsonElement> response = getCubeJson.execute();
            if (response.code() == 200) {
                Cube cube = new Gson().fromJson(response.body(), Cube.class);
                intent.putExtra(ERROR, false);
                intent.putExtra(CUBE, cube);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // ACTION OBTENER QUBE DESDE SLUG
    private void getQubeBySlug(String slug) {
        Call<JsonElement> getCubeJson = bqbClient.getQubeBySlugJson(slug, auth_token);
        Intent intent = new Intent(ACTION_GET_CUBE_BYSLUG);
        try {
            Response<JsonElement> response = getCubeJson.execute();
            if (response.code() == 200) {
                Cube cube = new Gson().fromJson(response.body(), Cube.class);
                intent.putExtra(ERROR, false);
                intent.putExtra(CUBE, cube);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE GET QUBE
    private void getQubeById(int cubeId) {
        // Combines the server copy of a cube with the locally stored one from MyCubesController. A
        // null body returns with no broadcast. The body may wrap the cube under "qube" or be the
        // cube itself.
        Call<JsonElement> getCubeJson = bqbClient.getQubeByIdJson(cubeId, auth_token);
        Intent intent = new Intent(ACTION_GET_CUBE);
        try {
            Response<JsonElement> response = getCubeJson.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem == null)
                    return;
                Cube cube = MyCubesController.getInstance(this).getCubeById(cubeId);
                Cube cubeAux;
                if (elem.getAsJsonObject().has("qube")) {
                    cubeAux = new Gson().fromJson(elem.getAsJsonObject().get("qube").getAsJsonObject(), Cube.class);
                } else {
                    cubeAux = new Gson().fromJson(elem, Cube.class);
                }
                List<Ingredient> ingsAux;
                // With a local copy, ingredients are merged so that local file paths and positions
                // survive. Without one, every server ingredient is flagged as uploaded and
                // unchanged. A null server cube broadcasts ERROR false with a null CUBE.
                if (cube != null && cubeAux != null) {
                    ingsAux = mergeIngredients(cube.ingredients, cubeAux.ingredients);
                } else {
                    if (cubeAux != null) {
                        // setear los ingredientes a subidos
                        ingsAux = setIngredientsUpdatedToTrue(cubeAux.ingredients);
                    } else {
                        ingsAux = null;
                    }
                }
                // ingsAux is always a new list, so clearing cubeAux.ingredients before addAll does
                // not lose the merged items.
                if (cubeAux != null && ingsAux != null) {
                    cubeAux.ingredients.clear();
                    cubeAux.ingredients.addAll(ingsAux);
                }
                intent.putExtra(ERROR, false);
                intent.putExtra(CUBE, cubeAux);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * Marks every server ingredient as uploaded and unmodified, changing the objects in place. The
     * returned list is new but holds the same objects.
     */
    private List<Ingredient> setIngredientsUpdatedToTrue(List<Ingredient> ingredients) {
        List<Ingredient> ingsAux = new ArrayList<>();
        Ingredient ingAux;
        for (int i = 0; i < ingredients.size(); i++) {
            ingAux = ingredients.get(i);
            ingAux.isNew = false;
            ingAux.uploaded = true;
            ingAux.update_position = false;
            ingAux.update = false;
            ingAux.updateMedia = false;
            ingAux.updateTitle = false;
            ingsAux.add(ingAux);
        }
        return ingsAux;
    }

    // el usuario ha editado el qube, coger los nuevos ingredientes y/o actualizar los viejos
    private List<Ingredient> mergeIngredients(List<Ingredient> localIngs, List<Ingredient> serverIngs) {
        // Result order is merged local matches first, in local order, then server-only ingredients
        // in server order; local entries with no server match are dropped. Two ingredients match
        // on equal id or on an equal non-zero hashCode. Example: local [id 5, id 0 hash 77] and
        // server [id 5, id 9 hash 77, id 12], with hashCode 0 on both id 5 entries, give [5, 9,
        // 12], and 12 gets empty file paths.
        List<Ingredient> ingsAux = new ArrayList<>();
        Ingredient ingAux;
        for (Ingredient ing1 : localIngs) {
            // Skips a local ingredient that has already produced an entry, so duplicates in
            // localIngs are merged once.
            if (!ingAlreadyExists(ing1, ingsAux)) {
                boolean samerHash;
                for (Ingredient ing2 : serverIngs) {
                    // mismo id o hashcode iguales
                    samerHash = ing1.hashCode != 0 && ing2.hashCode != 0 && ing1.hashCode == ing2.hashCode;
                    if (ing1.id == ing2.id || samerHash) {
                        // el ingrediente existe, hay que actualizar sus datos
                        ingAux = createNewIngredient(ing1, ing2);
                        // lo introducimos en la lista temporal
                        ingsAux.add(ingAux);
                        break;
                    }
                }
            }
        }
        boolean samerHash;
        // ahora metemos los nuevos ingredientes que se hayan aniadido
        for (Ingredient ing2 : serverIngs) {
            boolean exists = false;
            for (Ingredient ing1 : localIngs) {
                samerHash = ing1.hashCode != 0 && ing2.hashCode != 0 && ing1.hashCode == ing2.hashCode;
                if (ing1.id == ing2.id || samerHash) {
                    exists = true;
                    break;
                }
            }
            if (!exists) { // si no existe en local lo aniadimos
                ingAux = createNewIngredient(null, ing2);
                // lo introducimos en la lista temporal
                ingsAux.add(ingAux);
            }
        }
        return ingsAux;
    }

    /**
     * Matches by id, or by hashCode when the local id is 0. A local id of 0 also equals any entry
     * whose id is 0.
     */
    private boolean ingAlreadyExists(Ingredient ing1, List<Ingredient> ingsAux) {
        boolean found = false;
        for (Ingredient i : ingsAux) {
            if ((ing1.id == 0 && ing1.hashCode == i.hashCode) || ing1.id == i.id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Builds a fresh ingredient. Server-side fields (title, position, asset, id, configs, hash and
     * the rest) come from ing2. Device-only fields (video and file paths, adapterPos, positionOld)
     * come from ing1, defaulting to empty strings and 0 when ing1 is null. Every update flag is
     * cleared and uploaded is set.
     */
    private Ingredient createNewIngredient(@Nullable Ingredient ing1, Ingredient ing2) {
        Ingredient ingAux = new Ingredient();
        ingAux.title = ing2.title;
        ingAux.position = ing2.position;
        ingAux.gap = ing2.gap;
        ingAux.kind = ing2.kind;
        ingAux.videoPath = ing1 != null ? ing1.videoPath : "";
        ingAux.filePath = ing1 != null ? ing1.filePath : "";
        ingAux.isNew = false;
        ingAux.uploaded = true;
        ingAux.update_position = false;
        ingAux.update = false;
        ingAux.asset = ing2.asset;
        ingAux.updateMedia = false;
        ingAux.updateTitle = false;
        ingAux.id = ing2.id;
        ingAux.configs = ing2.configs;
        ingAux.configsMap = ing2.configsMap;
        ingAux.adapterPos = ing1 != null ? ing1.adapterPos : 0;
        ingAux.element_id = ing2.element_id;
        ingAux.element_type = ing2.element_type;
        ingAux.imgCaption = ing2.imgCaption;
        ingAux.imgLink = ing2.imgLink;
        ingAux.text = ing2.text;
        ingAux.hashCode = ing2.hashCode;
        ingAux.positionOld = ing1 != null ? ing1.positionOld : 0;
        ingAux.content_modified_at = ing2.content_modified_at;
        return ingAux;
    }

    // Sin uso: une ingredientes comparando titulo, gap, posicion y tipo
    private List<Ingredient> mergeIngredientsOld(List<Ingredient> localIngs, List<Ingredient> serverIngs) {
        // Titles that are null compare as empty strings. Local ingredients with no match are kept
        // unchanged, and server-only ingredients are not added.
        List<Ingredient> ingsAux = new ArrayList<>();
        Ingredient ingAux;
        for (Ingredient ing1 : localIngs) {
            boolean exists = false;
            for (Ingredient ing2 : serverIngs) {
                String ing1Title = "", ing2Title = "";
                if (ing1.title != null)
                    ing1Title = ing1.title;
                if (ing2.title != null)
                    ing2Title = ing2.title;
                if (ing1Title.equals(ing2Title) && ing1.gap == ing2.gap && ing1.position == ing2.position
                        && ing1.kind.equals(ing2.kind)) {
                    // el ingrediente existe, hay que actualizar sus datos
                    ingAux = createNewIngredient(ing1, ing2);
                    // lo introducimos en la lista temporal
                    ingsAux.add(ingAux);
                    exists = true;
                    break;
                }
            }
            if (!exists) { // si no existe en server lo mantenemos
                ingsAux.add(ing1);
            }
        }
        return ingsAux;
    }

    // SERVICE FOR SEARCHING
    private void doSearch(String toSearch, int page) {
        // The search request carries no auth token. As in getFollowed, a cache-served non-200
        // reply is broadcast without ERROR.
        Call<JsonElement> doSearch = bqbClient.doSearch(page, toSearch);
        Intent intent = new Intent(ACTION_SEARCH);
        try {
            Response<JsonElement> response = doSearch.execute();
            int networkCode = 0;
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(FROM_CACHE, true);
            }
            if (response.code() == 200) {
                JsonElement element = response.body();
                Cubes cubes = new Gson().fromJson(element, Cubes.class);
                intent.putExtra(CUBES, cubes);
                intent.putExtra(ERROR, false);
            } else {
                if (networkCode == 0) {
                    intent.putExtra(ERROR, true);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE LOGIN
    private void loginUser(final String userPass, final String userEmail, boolean sendBoadcast) {
        // A successful login stores auth_token and USER_ID, then runs categories, profile, alerts,
        // conversations and friends one after another on this thread, each sending its own
        // broadcast. ACTION_LOGIN therefore arrives after all of them. Page 0 in the last three
        // requests fetches up to 1000 items.
        Call<User> loginUser = bqbClient.loginUser(userEmail, userPass);
        Intent intent = new Intent(ACTION_LOGIN);
        try {
            Response<User> response = loginUser.execute();
            if (response.code() == 200) {
                User user = response.body();
                if (user == null) {
                    intent.putExtra(ERROR, true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    return;
                }
                // A 200 reply whose name equals the ERROR constant is treated as a refusal, and
                // its image field is forwarded under TEXT as the message.
                if (ERROR.equals(user.name)) {
                    intent.putExtra(ERROR, true);
                    intent.putExtra(TEXT, user.image);
                } else {
                    // The field is set before the follow-up calls below because they read
                    // auth_token, not the preferences.
                    auth_token = user.auth_token;
                    SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("auth_token", user.auth_token);
                    editor.putInt("com.tortedex.beqbe.USER_ID", user.id);
                    editor.apply();
                    intent.putExtra(ERROR, false);
                    // obtenemos categorias
                    getCategories(false);
                    int userId = user.id;
                    getProfile(userId, true);
                    // obtenemos alertas
                    getAlerts(0);
                    // obtenemos conversaciones
                    getConversations(0);
                    // obtenemos contactos
                    getFriends(0);
                }
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        // registerUser passes false so that only its own ACTION_REGISTER reaches the UI; the
        // follow-up broadcasts are still sent.
        if (sendBoadcast) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    // SERVICE LOGIN FACEBOOK
    private void loginUserFB(User user) {
        // Alternative login: the user object is posted as it is. A body with an "error" key gives
        // ERROR true with its "description" under TEXT. Otherwise the body is parsed as User, and
        // the same storage and follow-up requests as loginUser run. The reply goes out as
        // ACTION_LOGIN.
        Call<JsonElement> loginUser = bqbClient.loginUserFB(user);
        Intent intent = new Intent(ACTION_LOGIN);
        try {
            Response<JsonElement> response = loginUser.execute();
            if (response.code() == 200) {
                JsonElement jsonElm = response.body();
                // A 200 reply with no body returns without any broadcast.
                if (jsonElm == null)
                    return;
                JsonObject jsonObject = jsonElm.getAsJsonObject();
                if (jsonObject.has("error")) {
                    intent.putExtra(ERROR, true);
                    intent.putExtra(TEXT, jsonObject.get("description").getAsString());
                } else {
                    User userAux = new Gson().fromJson(response.body(), User.class);
                    auth_token = userAux.auth_token;
                    SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("auth_token", userAux.auth_token);
                    editor.putInt("com.tortedex.beqbe.USER_ID", userAux.id);
                    editor.apply();
                    intent.putExtra(ERROR, false);
                    // obtenemos categorias
                    getCategories(false);
                    int userId = userAux.id;
                    getProfile(userId, true);
                    // obtenemos alertas
                    getAlerts(0);
                    // obtenemos conversaciones
                    getConversations(0);
                    // obtenemos contactos
                    getFriends(0);
                }
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE SAVE CUBE
    private void addCubeToLibrary(int cubeId) {
        // Body {"library_record":{"qube_id":id}}; only 201 counts as saved.
        JsonObject obj = new JsonObject();
        JsonObject obj2 = new JsonObject();
        obj.addProperty("qube_id", cubeId);
        obj2.add("library_record", obj);
        Call<JsonElement> addToLibrary = bqbClient.addToLibrary(auth_token, obj2);
        try {
            Response<JsonElement> response = addToLibrary.execute();
            if (response.code() == 201) {
                sendCustomBroadcast(ACTION_SAVE_CUBE, false);
            } else {
                sendCustomBroadcast(ACTION_SAVE_CUBE, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendCustomBroadcast(ACTION_SAVE_CUBE, true);
        }
    }

    // SERVICE UN-SAVE CUBE
    private void removeCubeFromCollection(int cubeId) {
        // 200, 201 and 204 all count as removed.
        Call<Void> deleteFromLibrary = bqbClient.deleteFromLibrary(cubeId, auth_token);
        try {
            Response<Void> response = deleteFromLibrary.execute();
            if (response.code() == 201 || response.code() == 200 || response.code() == 204) {
                sendCustomBroadcast(ACTION_UNSAVE_CUBE, false);
            } else {
                sendCustomBroadcast(ACTION_UNSAVE_CUBE, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendCustomBroadcast(ACTION_UNSAVE_CUBE, true);
        }
    }

    /**
     * Shortcut for replies that carry only the ERROR flag.
     */
    private void sendCustomBroadcast(String action, boolean error) {
        Intent intent = new Intent(action);
        intent.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE GET BOXES
    private void getBoxesJson(int userId) {
        // Boxes from a fresh network response for the signed-in USER_ID are saved, and the first
        // box's id becomes defaultBoxId if none is stored yet. Cached responses and other users'
        // boxes are only broadcast. 201 is accepted like 200.
        Call<JsonElement> profile = bqbClient.getBoxesJson(userId, auth_token);
        Intent intent = new Intent(ACTION_GET_BOXES);
        try {
            Response<JsonElement> response = profile.execute();
            int code = response.code();
            if (code == 200 || code == 201) {
                int networkCode = 0;
                if (response.raw().cacheResponse() != null) {
                    networkCode = 304;
                    intent.putExtra(FROM_CACHE, true);
                }
                SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                JsonElement boxesJson = response.body();
                BoxesNew boxes = new Gson().fromJson(boxesJson, BoxesNew.class);
                int idUserAux = sp.getInt("com.tortedex.beqbe.USER_ID", 0);
                if (networkCode == 0) {
                    if (userId == idUserAux) {
                        // guardamos el defaultId de cajas
                        if (sp.getInt("defaultBoxId", 0) == 0) {
                            SharedPreferences.Editor editor = sp.edit();
                            int defaultBoxId = boxes.get(0).id;
                            editor.putInt("defaultBoxId", defaultBoxId);
                            editor.apply();
                        }
                        BoxesController.getInstance(this).saveBoxes(boxes);
                    }
                }
                intent.putExtra(ERROR, false);
                intent.putExtra(BOXES, boxes);
            } else {
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE GET CUBES FROM BOX
    private void getCreationsFromBox(int boxId, boolean isMine) {
        // Box contents are broadcast with the box id so the receiver can tell boxes apart. Only
        // fresh network results for the user's own box are written to <boxId>.json; box 7, for
        // example, goes to 7.json.
        Call<JsonElement> getCubes = bqbClient.getCreationsFromBox(boxId, auth_token);
        Intent intent = new Intent(ACTION_GET_CREATIONS);
        boolean error = false;
        try {
            Response<JsonElement> response = getCubes.execute();
            int networkCode = 0;
            if (response.raw().cacheResponse() != null) {
                networkCode = 304;
                intent.putExtra(FROM_CACHE, true);
            }
            if (response.code() == 200) {
                JsonElement element = response.body();
                Creations creations = new Gson().fromJson(element, Creations.class);
                intent.putExtra(CREATIONS, creations);
                intent.putExtra(BOX_ID, boxId);
                if (networkCode == 0 && isMine) {
                    // guardamos box en local
                    File file = new File(getFilesDir(), boxId + ".json");
                    BoxCreationsController.getInstance().saveBoxCreations(creations, file);
                }
            } else {
                error = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            error = true;
        }
        intent.putExtra(ERROR, error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE USER REG
    private void registerUser(User user) {
        // The body puts name at the top level and the credentials, terms, locale and mobile flag
        // under "user". invite_code is added only when non-empty.
        JsonObject allJson = new JsonObject();
        JsonObject userJson = new JsonObject();
        userJson.addProperty("password", user.password);
        userJson.addProperty("password_confirmation", user.password_confirmation);
        userJson.addProperty("email", user.email);
        userJson.addProperty("terms_of_use", user.terms_of_use);
        userJson.addProperty("locale", user.locale);
        userJson.addProperty("mobile", user.mobile);
        if (!TextUtils.isEmpty(user.invite_code)) {
            userJson.addProperty("invite_code", user.invite_code);
        }
        allJson.addProperty("name", user.name);
        allJson.add("user", userJson);
        Call<JsonElement> regUser = bqbClient.registerUser(allJson);
        Intent intent = new Intent(ACTION_REGISTER);
        try {
            Response<JsonElement> response = regUser.execute();
            // A 200 with an "id" logs in with the same email and password, without a login
            // broadcast. A 200 without "id" still reports success but skips the login, and a null
            // body reports an error. 404 adds error_usuario_existente under TEXT.
            if (response.code() == 200) {
                intent.putExtra(ERROR, false);
                JsonElement jsonElem = response.body();
                if (jsonElem != null) {
                    JsonObject obj = jsonElem.getAsJsonObject();
                    if (obj.has("id")) {
                        loginUser(user.password, user.email, false);
                    }
                } else {
                    intent.putExtra(ERROR, true);
                }
            } else {
                if (response.code() == 404) {
                    //  user ya existe
                    intent.putExtra(TEXT, getString(R.string.error_usuario_existente));
                }
                intent.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            intent.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // SERVICE GET PROFILE
    private void getProfile(final int userId, final boolean isMine) {
        // Fetches any user's profile. For the user's own profile (isMine) it also records
        // PROFILE_ID if still 0, re-registers the FCM token when it was not sent yet or has
        // changed, and saves the profile if its hashCode differs from the stored copy. A null
        // parse broadcasts ERROR true.
        Call<JsonElement> getCubeJson = bqbClient.getProfileJson(userId, auth_token);
        Intent in = new Intent(ACTION_GET_PROFILE);
        try {
            Response<JsonElement> response = getCubeJson.execute();
            if (response.code() == 200) {
                Profile profile = new Gson().fromJson(response.body(), Profile.class);
                if (profile == null) {
                    in.putExtra(ERROR, true);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                    return;
                }
                if (isMine) {
                    SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                    if (sp.getInt("com.tortedex.beqbe.PROFILE_ID", 0) == 0) {
                        SharedPreferences.Editor editor = sp.edit();
                        // guardar ProfileId
                        editor.putInt("com.tortedex.beqbe.PROFILE_ID", profile.id);
                        editor.apply();
                    }
                    // enviar el fcmtoken al server si no se ha enviado o ha cambiado
                    String fcmTokenSp = sp.getString(FCM_TOKEN, "");
                    // getToken() can return null before the token exists. The send is then
                    // skipped, and the check runs again on a later own-profile fetch.
                    String fcmTokenServer = FirebaseInstanceId.getInstance().getToken();
                    if (fcmTokenServer != null) {
                        if (!sp.getBoolean("sended_to_server", false) || !fcmTokenServer.equals(fcmTokenSp)) {
                            sendFCMTokenToServer(fcmTokenServer);
                        }
                    }
                    Profile profAux = ProfileController.getInstance(this).getProfile();
                    // The comparison uses Profile.hashCode, so the saved copy is rewritten only
                    // when the hash changes.
                    if (profAux == null || profAux.hashCode() != profile.hashCode()) {
                        ProfileController.getInstance(this).saveProfile(profile);
                    }
                }
                in.putExtra(PROFILE, profile);
                in.putExtra(ERROR, false);
            } else {
                in.putExtra(ERROR, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            in.putExtra(ERROR, true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    // SERVICIO GET BUSSINES
    private void getBusiness() {
        // No broadcast is sent. A "profile_id" in the body overwrites the stored PROFILE_ID
        // whenever it differs, unlike getProfile, which only fills an unset one.
        Call<JsonElement> profInfo = bqbClient.getBussines(auth_token);
        try {
            Response<JsonElement> response = profInfo.execute();
            if (response.code() == 200 || response.code() == 201) {
                JsonElement jsonElem = response.body();
                if (jsonElem != null) {
                    JsonObject json = jsonElem.getAsJsonObject();
                    if (json.has("profile_id")) {
                        int profId = json.get("profile_id").getAsInt();
                        SharedPreferences sp = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
                        if (profId != sp.getInt("com.tortedex.beqbe.PROFILE_ID", 0)) {
                            SharedPreferences.Editor editor = sp.edit();
                            // guardar ProfileId
                            editor.putInt("com.tortedex.beqbe.PROFILE_ID", profId);
                            editor.apply();
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // SERVICIO GET CATEGORIAS
    private void getCategories(boolean sendBroadcast) {
        // With sendBroadcast false, no Intent is built and failures are only logged; the login
        // flows and getGrid use that mode. With true, a 200 or 201 body is saved and sent under
        // CATEGORIES.
        Call<Categories> profile = bqbClient.getCategories(auth_token);
        Intent intent = null;
        if (sendBroadcast) {
            intent = new Intent(ACTION_GET_CATEGORIES);
        }
        boolean error = false;
        try {
            Response<Categories> response = profile.execute();
            if (response.code() == 200 || response.code() == 201) {
                Categories cats = response.body();
                CategoriesController.getInstance(this).saveCategories(cats);
                if (sendBroadcast) {
                    intent.putExtra(CATEGORIES, cats);
                }
            } else {
                if (sendBroadcast) {
                    error = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (sendBroadcast) {
                error = true;
            }
        }
        if (sendBroadcast) {
            intent.putExtra(ERROR, error);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    // SERVICE POST SHARE
    private void postShare(int cubeId, String social) {
        // Posts the cube id and platform name. The response code is read but not used, and nothing
        // is broadcast.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("qube_id", cubeId);
        jsonObject.addProperty("platform", social);
        Call<JsonElement> profile = bqbClient.sendShare(auth_token, jsonObject);
        try {
            Response<JsonElement> response = profile.execute();
            if (response.code() != 200) {
                int code = response.code();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
