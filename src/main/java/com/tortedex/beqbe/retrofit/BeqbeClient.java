/*
 * Declares the Beqbe API calls as Retrofit methods, grouped by session, profile, cubes and
 * contacts. A proxy from BeqbeAdapter.createService turns each method into a Call: the annotations
 * fix verb and path, @Path values fill the path, and @Body objects go through the adapter's Gson.
 * Only loginUser, updateProfileUser and getCategories return typed models, decoded by the
 * deserializers registered there; the rest return a raw JsonElement or, for Call<Void>, drop the
 * body.
 */
package com.tortedex.beqbe.retrofit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortedex.beqbe.model.Categories;
import com.tortedex.beqbe.model.Link;
import com.tortedex.beqbe.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Beqbe API (Retrofit). Paths are relative to the base URL; the session goes as the auth_token
 * query parameter, left out when null.
 */
public interface BeqbeClient {

    // Session / account

    @FormUrlEncoded
    @POST("users/api_login")
    Call<User> loginUser(@Field("email") String email, @Field("password") String password);

    /**
     * Same login path as loginUser, but it sends the User as the request body instead of form
     * fields and returns the reply undecoded.
     */
    @POST("users/api_login")
    Call<JsonElement> loginUserFB(@Body User user);

    @POST("users")
    Call<JsonElement> registerUser(@Body JsonObject body);

    @POST("users/password")
    Call<Void> recoverPassword(@Body JsonObject body);

    @DELETE("users/api_logout")
    Call<Void> closeSession(@Query("auth_token") String auth_token);

    @POST("devices")
    Call<JsonElement> sendFCMToken(@Query("auth_token") String auth_token, @Body JsonObject body);

    @HTTP(method = "DELETE", path = "devices", hasBody = true)
    Call<Void> deleteFCMToken(@Body JsonObject body, @Query("auth_token") String auth_token);

    // Profile

    @GET("users/{id}/profile")
    Call<JsonElement> getProfileJson(@Path("id") int userId, @Query("auth_token") String auth_token);

    @GET("business/users/info")
    Call<JsonElement> getBussines(@Query("auth_token") String auth_token);

    /**
     * PUT on me returns its response decoded as a User, unlike updateProfileCube, which reports
     * only the status.
     */
    @PUT("me")
    Call<User> updateProfileUser(@Query("auth_token") String auth_token, @Body JsonObject body);

    /**
     * Same PATCH qubes/{id} as updateCube, with the token before the body; the value passed as
     * profileId fills the qubes path.
     */
    @PATCH("qubes/{id}")
    Call<Void> updateProfileCube(@Path("id") int profileId, @Query("auth_token") String auth_token, @Body JsonObject body);

    @POST("me/links")
    Call<JsonElement> updateProfileLink(@Query("auth_token") String auth_token, @Body Link link);

    @DELETE("me/links/{id}")
    Call<Void> deleteProfLink(@Path("id") int linkId, @Query("auth_token") String auth_token);

    /**
     * page is a primitive int, so it is always sent, page 0 included, whereas a null auth_token is
     * dropped; the same holds for getFollowed.
     */
    @GET("profiles/{id}/followers")
    Call<JsonElement> getFollowers(@Path("id") int profileId, @Query("auth_token") String auth_token, @Query("page") int page);

    @GET("profiles/{id}/followed")
    Call<JsonElement> getFollowed(@Path("id") int profileId, @Query("auth_token") String auth_token, @Query("page") int page);

    /**
     * Follow and unfollow share one path and differ only in the HTTP verb, POST versus DELETE.
     */
    @POST("profiles/{id}/follow")
    Call<Void> followUser(@Path("id") int profileId, @Query("auth_token") String auth_token);

    @DELETE("profiles/{id}/follow")
    Call<Void> unFollowUser(@Path("id") int profileId, @Query("auth_token") String auth_token);

    @GET("users/{id}/creations")
    Call<JsonElement> getCreationsJson(@Path("id") int userId, @Query("auth_token") String auth_token);

    @GET("users/{id}/boxes")
    Call<JsonElement> getBoxesJson(@Path("id") int userId, @Query("auth_token") String auth_token);

    @GET("boxes/{id}/qubes")
    Call<JsonElement> getCreationsFromBox(@Path("id") int boxId, @Query("auth_token") String auth_token);

    // Cubes

    @PATCH("qubes/{id}")
    Call<Void> updateCube(@Path("id") int cubeId, @Body JsonObject body, @Query("auth_token") String auth_token);

    /**
     * PUT on the same qubes/{id} path that updateCube patches, but this one returns the response
     * body as JSON.
     */
    @PUT("qubes/{id}")
    Call<JsonElement> updateCubeIngredient(@Path("id") int cubeId, @Body JsonObject body, @Query("auth_token") String auth_token);

    @POST("qubes/{id}/ingredients")
    Call<JsonElement> uploadCubeNewIngredient(@Path("id") int cubeId, @Body JsonObject body, @Query("auth_token") String auth_token);

    @POST("qubes")
    Call<JsonElement> createNewCube(@Body JsonObject body, @Query("auth_token") String auth_token);

    @DELETE("qubes/{id}")
    Call<Void> deleteCube(@Path("id") int cubeId, @Query("auth_token") String auth_token);

    @POST("app_assets")
    Call<JsonElement> createAsset(@Body JsonObject body, @Query("auth_token") String auth_token);

    @POST("qubes/{id}/galleries")
    Call<JsonElement> createGallery(@Path("id") int cubeId, @Query("auth_token") String auth_token);

    /**
     * The two updateGallery overloads share a name and path but not a verb: this PUT sends no body
     * and returns JSON, the next PATCH sends a body and returns none.
     */
    @PUT("galleries/{g}/assets/{a}")
    Call<JsonElement> updateGallery(@Path("g") int galleryId, @Path("a") int assetId, @Query("auth_token") String auth_token);

    @PATCH("galleries/{g}/assets/{a}")
    Call<Void> updateGallery(@Path("g") int galleryId, @Path("a") int assetId, @Query("auth_token") String auth_token, @Body JsonObject body);

    @DELETE("galleries/{g}/assets/{a}")
    Call<Void> deleteFromGallery(@Path("g") int galleryId, @Path("a") int assetId, @Query("auth_token") String auth_token);

    /**
     * getQubeByIdJson and both getQubeBySlugJson overloads hit the same qubes path; Retrofit
     * URL-encodes the slug, so a slash inside it becomes %2F rather than a path separator.
     */
    @GET("qubes/{id}")
    Call<JsonElement> getQubeByIdJson(@Path("id") int cubeId, @Query("auth_token") String auth_token);

    @GET("qubes/{slug}")
    Call<JsonElement> getQubeBySlugJson(@Path("slug") String slug, @Query("auth_token") String auth_token);

    /**
     * This overload sends no auth_token query parameter at all, the same request the other
     * overload makes when its token is null.
     */
    @GET("qubes/{slug}")
    Call<JsonElement> getQubeBySlugJson(@Path("slug") String slug);

    @GET("qubes")
    Call<JsonElement> doSearch(@Query("page") int page, @Query("q") String query);

    /**
     * The six grid methods share one path and vary the query: token or locale, plus either one
     * category id (cat, an int, always sent) or a string of several (cats).
     */
    @GET("grid")
    Call<JsonElement> getGridCubesJson(@Query("auth_token") String auth_token);

    @GET("grid")
    Call<JsonElement> getGridCubesJsonByLocale(@Query("locale") String locale);

    @GET("grid")
    Call<JsonElement> getGridCubesJson(@Query("cat") int catId, @Query("auth_token") String auth_token);

    @GET("grid")
    Call<JsonElement> getGridCubesJsonByLocale(@Query("cat") int catId, @Query("locale") String locale);

    @GET("grid")
    Call<JsonElement> getGridCubesMultipleCats(@Query("cats") String cats, @Query("auth_token") String auth_token);

    @GET("grid")
    Call<JsonElement> getGridCubesMultipleCatsNoAuth(@Query("cats") String cats, @Query("locale") String locale);

    @POST("library")
    Call<JsonElement> addToLibrary(@Query("auth_token") String auth_token, @Body JsonObject body);

    @DELETE("library/{id}")
    Call<Void> deleteFromLibrary(@Path("id") int cubeId, @Query("auth_token") String auth_token);

    @POST("qubes/{id}/comments")
    Call<Void> sendComment(@Path("id") int cubeId, @Body JsonObject body, @Query("auth_token") String auth_token);

    @POST("shares")
    Call<JsonElement> sendShare(@Query("auth_token") String auth_token, @Body JsonObject body);

    /**
     * Decoded by CategoriesDeserializer when the service comes from BeqbeAdapter.createService.
     */
    @GET("categories")
    Call<Categories> getCategories(@Query("auth_token") String auth_token);

    // Contacts, alerts and messages

    @GET("me/friends")
    Call<JsonElement> getBeqbeContacts(@Query("auth_token") String auth_token, @Query("page") int page, @Query("per_page") int perPage);

    /**
     * All addresses to check go in one form field named emails; the token stays in the query even
     * though the body is form-encoded.
     */
    @FormUrlEncoded
    @POST("me/contacts/check")
    Call<JsonElement> checkFriends(@Query("auth_token") String auth_token, @Field("emails") String emails);

    @FormUrlEncoded
    @POST("me/invitations")
    Call<Void> inviteFriends(@Query("auth_token") String auth_token, @Field("emails") String emails);

    /**
     * Alerts, friends and conversations page with page and per_page, both ints and so always sent.
     */
    @GET("alerts")
    Call<JsonElement> getAlerts(@Query("auth_token") String auth_token, @Query("page") int page, @Query("per_page") int perPage);

    @POST("messages/{id}/mark_as_read")
    Call<JsonElement> markMessageAsRead(@Path("id") int msgId, @Query("auth_token") String auth_token);

    @POST("messages/{id}/mark_as_read")
    Call<JsonElement> markMessageAsRead(@Path("id") int msgId, @Query("auth_token") String auth_token, @Query("user_id") int userId);

    @GET("conversations")
    Call<JsonElement> getConversations(@Query("auth_token") String auth_token, @Query("page") int page, @Query("per_page") int perPage);

    @GET("users/{id}/messages")
    Call<JsonElement> getMessages(@Path("id") int userId, @Query("auth_token") String auth_token);

    /**
     * Returns no body, so the new message's id is not available from this call.
     */
    @POST("messages")
    Call<Void> createMessage(@Query("auth_token") String auth_token, @Body JsonObject body);

    /**
     * Returns the body as JSON, unlike every other DELETE here, which returns Void.
     */
    @DELETE("messages/{id}")
    Call<JsonElement> deleteMessage(@Path("id") int msgId, @Query("auth_token") String auth_token);
}
