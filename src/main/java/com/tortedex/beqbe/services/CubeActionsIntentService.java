/*
 * Runs cube work on the IntentService worker thread: creating, editing and deleting cubes, and
 * replaying work that failed earlier. Each step is a blocking call, either to bqbClient (with
 * auth_token) or to the FileStack upload client. When a step fails, it stores a PendingRequest
 * whose numeric type names the step, and processPendingRequest later replays it. Media ingredients
 * follow a chain: file upload, asset creation, then either an asset ingredient (audio or video) or
 * a gallery (other kinds), then a cube update. Progress is stored through MyCubesController and
 * reported by local broadcasts such as CUBE_CREATE, CUBE_UPLOADED, ING_UPLOADED and DELETE_CUBE.
 */
package com.tortedex.beqbe.services;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortedex.beqbe.controllers.CreationsController;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.controllers.PendingCubesController;
import com.tortedex.beqbe.controllers.PendingIngsController;
import com.tortedex.beqbe.model.Asset;
import com.tortedex.beqbe.model.Configs;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Cubes;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.PendingRequest;
import com.tortedex.beqbe.retrofit.BeqbeAdapter;
import com.tortedex.beqbe.retrofit.BeqbeClient;
import com.tortedex.beqbe.retrofit.FileStackAdapter;
import com.tortedex.beqbe.retrofit.FileStackClient;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CubeActionsIntentService extends IntentService {
    /**
     * Read again from the "MyApp_Settings" preferences at the start of every handled intent, so a
     * token saved between intents is picked up. It is null when no token is stored. It is passed
     * to every bqbClient call in this class, but not to the FileStack uploads.
     */
    private String auth_token;

    /**
     * IntentService uses this name for its worker thread, which handles the queued intents one
     * after another.
     */
    public CubeActionsIntentService() {
        super("CubeActionsIntentService");
    }

    /**
     * Built lazily by the first onHandleIntent call, together with httpCache, and then reused for
     * every later intent this instance handles.
     */
    private BeqbeClient bqbClient;

    /**
     * Disk cache behind bqbClient. Closed when this service instance is destroyed.
     */
    private Cache httpCache;

    /**
     * Reports only whether the active network is connected, not whether the server answers. It
     * returns false when there is no ConnectivityManager or no active network. onHandleIntent
     * checks it before each direct call, so offline work is stored as pending instead of being
     * attempted.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        }
        return false;
    }

    /**
     * Starts this service to perform action Create Cube.
     *
     */
    public static void startCreateCube(Context context, Cube cube) {
        // The cube travels under the CUBE key, which onHandleIntent reads back with
        // getSerializableExtra. The action string must match the one tested there.
        Intent intent = new Intent(context, CubeActionsIntentService.class);
        intent.setAction("com.tortedex.beqbe.services.action.CUBE_CREATE");
        intent.putExtra("com.tortedex.beqbe.CUBE", cube);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Edit Cube.
     *
     */
    public static void startCubeEdition(Context context, Cube cube, ArrayList<Ingredient> ingsToDel) {
        // ingsToDel may be null or empty. In both cases onHandleIntent skips the deletion step and
        // goes on to reordering and the cube edit.
        Intent intent = new Intent(context, CubeActionsIntentService.class);
        intent.setAction("com.tortedex.beqbe.services.action.CUBE_EDIT");
        intent.putExtra("ings_to_del", ingsToDel);
        intent.putExtra("com.tortedex.beqbe.CUBE", cube);
        context.startService(intent);
    }

    /**
     * Starts this service to perform action Delete Cube.
     *
     */
    public static void startDeletingCube(Context cont, int cubeId) {
        // A cubeId of 0 is read by onHandleIntent as "no cube", so the delete is ignored and no
        // DELETE_CUBE broadcast is sent.
        Intent intent = new Intent(cont, CubeActionsIntentService.class);
        intent.setAction("com.tortedex.beqbe.services.action.DELETE_CUBE");
        intent.putExtra("com.tortedex.beqbe.CUBE_ID", cubeId);
        cont.startService(intent);
    }

    /**
     * Starts this service to send the pending requests.
     */
    public static void startSendingPendingRequests(Context context) {
        // Carries no extras. The handler replays everything stored by PendingCubesController and
        // PendingIngsController.
        Intent intent = new Intent(context, CubeActionsIntentService.class);
        intent.setAction("com.tortedex.beqbe.services.action.SEND_PENDING");
        context.startService(intent);
    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time. That is why the
     * blocking execute() calls below are allowed, and why auth_token and bqbClient can be shared
     * across intents without locking.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (bqbClient == null) {
            // 10 * 1024 * 1024 is 10,485,760 bytes, a 10 MiB HTTP cache in the app's cache
            // directory. It is kept in a field so onDestroy can close it.
            httpCache = new Cache(getCacheDir(), 10 * 1024 * 1024);
            bqbClient = BeqbeAdapter.createService(BeqbeClient.class, httpCache);
        }

        if (intent != null) {
            // set the auth token
            SharedPreferences sharedPref = getSharedPreferences("MyApp_Settings", Context.MODE_PRIVATE);
            auth_token = sharedPref.getString("auth_token", null);

            final String action = intent.getAction();
            if ("com.tortedex.beqbe.services.action.CUBE_CREATE".equals(action)) {
                final Cube cube = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                // When offline, creation is not attempted. sendErrorCreatingCube stores the whole
                // cube as a pending cube and broadcasts CUBE_CREATE with ERROR set, just as for a
                // failed online attempt.
                if (isOnline()) {
                    createCubeNew(cube);
                } else {
                    sendErrorCreatingCube(cube);
                }
            } else if ("com.tortedex.beqbe.services.action.CUBE_EDIT".equals(action)) {
                //Get the ingredients to delete
                final ArrayList<Ingredient> ingsToDel = (ArrayList<Ingredient>) intent.getSerializableExtra("ings_to_del");
                //Get the cube edited
                final Cube cube = (Cube) intent.getSerializableExtra("com.tortedex.beqbe.CUBE");
                //delete ingredients marked
                if (ingsToDel != null && !ingsToDel.isEmpty()) {
                    // The offline deletion is stored as type 17, the same type deleteIngredients
                    // saves on its own failure, so the replay goes through deleteIngredients
                    // either way.
                    if (isOnline()) {
                        deleteIngredients(cube.id, ingsToDel);
                    } else {
                        //save the pending request
                        PendingRequest req = new PendingRequest();
                        req.type = 17;
                        req.cubeId = cube.id;
                        req.ingsToDel = ingsToDel;
                        // add the request pending
                        PendingIngsController.getInstance(this).savePendingRequest(req);
                    }
                }
                //update the position of the ingredients
                ArrayList<Ingredient> ingsNewOrder = new ArrayList<>();
                // The CUBE extra is required on this path: cube and cube.ingredients are
                // dereferenced here whether or not anything was marked for deletion.
                for (Ingredient ing : cube.ingredients) {
                    // Only ingredients already on the server whose position differs from
                    // positionOld are sent (a new one, id 0, is created by editCube). An empty
                    // list sends nothing.
                    if (ing.position != ing.positionOld && !ing.isNew) {
                        ingsNewOrder.add(ing);
                    }
                }
                // The three edit steps run in a fixed order on this thread: deletions, then
                // position changes, then editCube. The server therefore gets the removals before
                // the new positions and the attribute update. Offline, they are stored in that
                // same order.
                if (!ingsNewOrder.isEmpty()) {
                    if (isOnline()) {
                        updateOrderIngs(cube.id, ingsNewOrder);
                    } else {
                        //save the pending request
                        PendingRequest req = new PendingRequest();
                        req.type = 18;
                        req.cubeId = cube.id;
                        // The reorder list is stored in the ingsToDel field. Case 18 reads it back
                        // from there and passes it to updateOrderIngs.
                        req.ingsToDel = ingsNewOrder;
                        // add the request pending
                        PendingIngsController.getInstance(this).savePendingRequest(req);
                    }
                }
                //edit the cube
                if (isOnline()) {
                    editCube(cube);
                } else {
                    //save the pending request
                    PendingRequest req = new PendingRequest();
                    req.type = 19;
                    req.cube = cube;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
            } else if ("com.tortedex.beqbe.services.action.DELETE_CUBE".equals(action)) {
                // The default of 0 is used when the extra is missing, and it is treated the same
                // as an explicit 0.
                final int cubeId = intent.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0);
                if (cubeId != 0) {
                    if (isOnline()) {
                        deleteCube(cubeId);
                    } else {
                        //save the pending request
                        PendingRequest req = new PendingRequest();
                        // Type 20 replays deleteCube, which re-stores the request if the server
                        // still refuses it.
                        req.type = 20;
                        req.cubeId = cubeId;
                        // add the request pending
                        PendingIngsController.getInstance(this).savePendingRequest(req);
                    }
                }
            } else if ("com.tortedex.beqbe.services.action.SEND_PENDING".equals(action)) {
                // No isOnline check is made here. Each replayed step that fails stores itself
                // again, so running this offline leaves the stores holding the same work.
                sendPendingRequests();
            }
        }
    }

    /**
     * Pending cubes are handled first and pending requests second, so requests run after the cubes
     * they may depend on have been created. Each item is removed from its store before it is
     * replayed, and a failing replay saves itself again, so it is not left in the store twice.
     * Only when both stores were empty at the start does the method scan the local cubes for
     * unsynced ones.
     */
    private void sendPendingRequests() {
        final Cubes _cubes = PendingCubesController.getInstance(this).getPendingCubes();
        if (_cubes != null && !_cubes.isEmpty()) {
            final Cubes cubes = new Cubes();
            // The loop walks a separate list, so removing entries through deletePendingCube, or
            // adding them again through sendErrorCreatingCube, does not change what this loop
            // visits.
            cubes.addAll(_cubes);
            for (Cube cube : cubes) {
                // The cube is deleted before createCubeNew runs. Every failure path there calls
                // sendErrorCreatingCube, which stores the cube again for the next SEND_PENDING.
                PendingCubesController.getInstance(this).deletePendingCube(cube);
                createCubeNew(cube);
            }
        }
        final List<PendingRequest> _pendingRequests = PendingIngsController.getInstance(this).getPendingRequests();
        if (_pendingRequests != null && !_pendingRequests.isEmpty()) {
            // As with the cubes, the replay loop runs over a separate list. Requests stored again
            // during replay go only to the store and wait for the next SEND_PENDING.
            final List<PendingRequest> pendingRequests = new ArrayList<>(_pendingRequests);
            for (PendingRequest req : pendingRequests) {
                PendingIngsController.getInstance(this).deletePendingRequest(req);
                processPendingRequest(req);
            }
        }
        // The test uses the lists read before the loops. Any run that replayed something skips
        // this scan, even if the replays emptied both stores.
        if ((_pendingRequests == null || _pendingRequests.isEmpty()) && (_cubes == null || _cubes.isEmpty())) {
            //load my cubes
            final Cubes cubesAux = MyCubesController.getInstance(this).getMyCubes();
            for (Cube cube : cubesAux) {
                // A cube with id 0 was never created on the server. createCubeNew creates it and
                // then uploads its thumbnail and ingredients.
                if (cube.id == 0) {
                    createCubeNew(cube);
                } else {
                    for (Ingredient ing : cube.ingredients) {
                        // Header, title and subtitle kinds are ignored here. Any other ingredient
                        // not marked uploaded triggers one full editCube for the cube, and break
                        // stops a cube from being edited more than once per scan.
                        if (!"header".equals(ing.kind) && !"title".equals(ing.kind) && !"subtitle".equals(ing.kind) && !ing.uploaded) {
                            editCube(cube);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // httpCache stays null when this instance never handled an intent. A failure to close is
        // only logged, so super.onDestroy still runs.
        if (httpCache != null) {
            try {
                httpCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    // retries a saved request according to its type
    private void processPendingRequest(PendingRequest req) {
        // Each case replays the step that saved that type number in this class. The numbers are
        // shared between the save sites and this switch, so a new type needs both. Type 6 registers
        // the asset again and repeats the video step. A replay that fails again is saved once more.
        switch (req.type) {
            case 0:
                // Type 0 is saved by the two-argument uploadThumbnailFS and carries the file path.
                // Type 21, below, uses cube.thumbnail.filePath instead.
                uploadThumbnailFS(req.cube, req.filePath);
                break;
            case 1:
                // Type 1 reuses the stored asset JSON, so the file is not uploaded again. Only the
                // asset record and the thumbnail link are retried.
                createAssetThumbnail(req.cube, req.jsonObj);
                break;
            case 2:
                // updateCubeThumbnail never stores its own failure, so the request is stored again
                // here.
                if (!updateCubeThumbnail(req.cube.id, req.asset)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 3:
                // updateCubeTextIngredient stores a type 3 request itself on failure, so nothing
                // is saved here.
                updateCubeTextIngredient(req.cube, req.ing);
                break;
            case 4:
                uploadIngredientFS(req.cubeId, req.ing, req.isEdit);
                break;
            case 5:
                // Type 5 reuses the stored asset JSON, which skips the FileStack upload. The
                // method stores its own retries.
                createAssetIngredient(req.cubeId, req.jsonObj, req.ing, req.isEdit);
                break;
            case 6:
                createAssetIngredient(req.cubeId, req.jsonObj, req.ing, req.isEdit);
                break;
            case 7:
                updateCubeNewIngredientAudioVideo(req.cubeId, req.ing);
                break;
            case 8:
                editCubeIngredientAudioVideo(req.cubeId, req.ing);
                break;
            case 9:
                createGallery(req.cubeId, req.assetId, req.ing);
                break;
            case 10:
                updateGallery(req.cubeId, req.galleryId, req.assetId, req.ing);
                break;
            case 11:
                // The || stops at the first failure, so a failed link or caption update skips the
                // cube update. The whole request is stored again in either case, so both bodies
                // are sent once more on the next replay.
                if (!updateGalleryLinkCap(req.galleryId, req.assetId, req.jsonObj) || !updateCube(req.cubeId, req.jsonObj2)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 12:
                if (!updateCube(req.cubeId, req.jsonObj)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            // The three gallery steps of editIngredientImage run in order. When a later step
            // fails, req.type is changed on the same object before it is stored. A failure at the
            // gallery update is stored as 15 and one at the ingredient update as 16, so the next
            // replay starts at the step that failed.
            case 14:
                if (!deleteFormGallery(req.ing.element_id, req.ing.asset.id)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                } else if (!editGallery(req.ing.element_id, req.assetId)) {
                    req.type = 15;
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                } else if (!updateCubeIngredient(req.cubeId, req.jsonObj)) {
                    req.type = 16;
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 15:
                if (!editGallery(req.ing.element_id, req.assetId)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 16:
                if (!updateCubeIngredient(req.cubeId, req.jsonObj)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 17:
                // Types 17, 18 and 19 go through methods that store their own failures, so nothing
                // is saved here.
                deleteIngredients(req.cubeId, req.ingsToDel);
                break;
            case 18:
                updateOrderIngs(req.cubeId, req.ingsToDel);
                break;
            case 19:
                editCube(req.cube);
                break;
            case 20:
                // deleteCube broadcasts DELETE_CUBE on every attempt, so each replay also reaches
                // any listener.
                if (!deleteCube(req.cubeId)) {
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                }
                break;
            case 21:
                uploadThumbnailFS(req.cube);
                break;
        }
    }

    /**
     * Any 2xx status counts as success. The outcome is written into the broadcast intent as ERROR,
     * and the return value is read back from that same extra, so the two always agree. For
     * example, 204 gives ERROR false and returns true, while 404 or an IOException gives ERROR
     * true and returns false.
     */
    private boolean deleteCube(int cubeId) {
        Call<Void> deleteLink = bqbClient.deleteCube(cubeId, auth_token);
        final Intent in = new Intent("com.tortedex.beqbe.services.action.DELETE_CUBE");
        try {
            Response<Void> response = deleteLink.execute();
            if (response.code() >= 200 && response.code() < 300) {
                in.putExtra("com.tortedex.beqbe.ERROR", false);
            } else {
                in.putExtra("com.tortedex.beqbe.ERROR", true);
            }
        } catch (IOException e) {
            e.printStackTrace();
            in.putExtra("com.tortedex.beqbe.ERROR", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        return !in.getBooleanExtra("com.tortedex.beqbe.ERROR", false);
    }

    /**
     * Builds one body, {"qube":{"ingredients_attributes":[{"id":…,"position":…},…]}}, with an
     * entry for each ingredient in the list passed as ingsToDel. All entries go in one updateCube
     * call, so on failure the whole list is stored again as type 18.
     */
    private void updateOrderIngs(int cubeId, ArrayList<Ingredient> ingsToDel) {
        JsonObject cube = new JsonObject();
        JsonObject ingAttr = new JsonObject();
        JsonArray ingAttrArr = new JsonArray();
        for (Ingredient ing : ingsToDel) {
            JsonObject ingAttrIn = new JsonObject();

            ingAttrIn.addProperty("id", ing.id);
            ingAttrIn.addProperty("position", ing.position);

            ingAttrArr.add(ingAttrIn);
        }
        ingAttr.add("ingredients_attributes", ingAttrArr);
        cube.add("qube", ingAttr);

        if (!updateCube(cubeId, cube)) {
            //save the pending request
            PendingRequest req = new PendingRequest();
            req.type = 18;
            req.cubeId = cubeId;
            req.ingsToDel = ingsToDel;
            // add the request pending
            PendingIngsController.getInstance(this).savePendingRequest(req);
        }
    }

    /**
     * Marks every listed ingredient id with "_destroy":"1" in a single updateCube body. Success
     * needs a 204, and on failure the full list is stored as type 17.
     */
    private void deleteIngredients(int cubeId, ArrayList<Ingredient> ingsToDel) {
        JsonObject cube = new JsonObject();
        JsonObject ingAttr = new JsonObject();
        JsonArray ingAttrArr = new JsonArray();
        for (Ingredient ing : ingsToDel) {
            JsonObject ingAttrIn = new JsonObject();

            ingAttrIn.addProperty("id", ing.id);
            ingAttrIn.addProperty("_destroy", "1");

            ingAttrArr.add(ingAttrIn);
        }
        ingAttr.add("ingredients_attributes", ingAttrArr);
        cube.add("qube", ingAttr);

        boolean success = updateCube(cubeId, cube);

        if (!success) {
            //save the pending request
            PendingRequest req = new PendingRequest();
            req.type = 17;
            req.cubeId = cubeId;
            req.ingsToDel = ingsToDel;
            // add the request pending
            PendingIngsController.getInstance(this).savePendingRequest(req);
        }
    }


    /**
     * Syncs an edited cube in three phases: the thumbnail if it is not yet uploaded, then each
     * ingredient's pending change, then the cube attributes. CUBE_UPLOADED is broadcast at the end
     * whatever the outcome, because every failing step has already stored its own PendingRequest.
     */
    private void editCube(Cube cube) {

        //upload thumbnail if exists
        if (cube.thumbnail != null && !cube.thumbnail.uploaded && !TextUtils.isEmpty(cube.thumbnail.filePath)) {
            // uploadThumbnailFS returns true only after the file upload, asset creation and
            // thumbnail link all succeed, so uploaded reflects the whole chain.
            cube.thumbnail.uploaded = uploadThumbnailFS(cube);
        }

        int lastGap = -1;
        // The copy keeps the same order and the same objects, so the index indexOf finds in
        // ingsAux also addresses the matching entry of cube.ingredients. indexOf returns the first
        // element equal to ing.
        ArrayList<Ingredient> ingsAux = new ArrayList<>(cube.ingredients);
        // uploaded is reset for each ingredient, so one that takes none of the branches below
        // counts as not uploaded, both in the flags written back and in the ING_UPLOADED broadcast.
        boolean uploaded = false;
        for (Ingredient ing : ingsAux) {
            uploaded = false;
            // Header ingredients are skipped entirely: nothing is sent, no flags change, no local
            // save and no broadcast.
            if (!"header".equals(ing.kind)) {
                if (lastGap != ing.gap) {
                    lastGap = ing.gap;
                }
                // A new text ingredient is created through the ingredient endpoint. Any other new
                // kind needs a local filePath to be uploaded as media, and without one it stays
                // not uploaded.
                if (ing.isNew) {
                    if ("text".equals(ing.kind)) {
                        uploaded = updateCubeTextIngredient(cube, ing);
                    } else if (!TextUtils.isEmpty(ing.filePath)) {
                        uploaded = uploadIngredientFS(cube.id, ing, false);
                    }
                    cube.ingredients.get(ingsAux.indexOf(ing)).uploaded = uploaded;
                } else {
                    // For an existing ingredient, the content, title and position steps can each
                    // run, and each one overwrites uploaded. The flags written below therefore
                    // follow the last step that ran. For example, a failed media upload followed
                    // by a successful title update leaves uploaded true and clears update.
                    if (ing.update) {
                        if ("text".equals(ing.kind)) {
                            uploaded = editCubeTextIngredient(cube.id, ing);
                        } else if (ing.updateMedia && !TextUtils.isEmpty(ing.filePath) && TextUtils.isEmpty(ing.text)) {
                            uploaded = uploadIngredientFS(cube.id, ing, true);
                        }
                    }
                    if (ing.updateTitle) {
                        uploaded = updateIngredientTitle(cube.id, ing.id, ing.title);
                    }
                    if (ing.update_position) {
                        uploaded = updateIngredientPosition(cube.id, ing);
                    }
                    // Flags are written back only when some change flag was set. update,
                    // updateTitle and updateMedia are all cleared together on success and all kept
                    // on failure.
                    if (ing.update || ing.updateTitle || ing.update_position) {
                        cube.ingredients.get(ingsAux.indexOf(ing)).update = !uploaded;
                        cube.ingredients.get(ingsAux.indexOf(ing)).updateTitle = !uploaded;
                        cube.ingredients.get(ingsAux.indexOf(ing)).updateMedia = !uploaded;
                        cube.ingredients.get(ingsAux.indexOf(ing)).uploaded = uploaded;
                    }
                }
                // The cube is stored after each non-header ingredient, so progress made so far
                // survives if processing stops midway.
                MyCubesController.getInstance(this).updateCube(cube);

                if (uploaded) {
                    final Intent in = new Intent("com.tortedex.beqbe.services.action.ING_UPLOADED");
                    in.putExtra("com.tortedex.beqbe.CUBE", cube);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                }
            }
        }

        JsonObject cubeJson = new JsonObject();
        JsonObject cubeAttr = new JsonObject();
        // Unlike createCubeNew, description is added whether or not it is empty.
        cubeAttr.addProperty("name", cube.name);
        cubeAttr.addProperty("description", cube.description);
        cubeAttr.addProperty("privacy_level", cube.privacy_level);
        JsonArray cubeCats = new JsonArray();
        // category_ids and tag_list are iterated directly, so both must be non-null.
        for (Integer i : cube.category_ids) {
            cubeCats.add(i);
        }
        JsonArray cubeTags = new JsonArray();
        for (String s : cube.tag_list) {
            cubeTags.add(s);
        }
        cubeAttr.add("tag_list", cubeTags);
        cubeAttr.add("category_ids", cubeCats);

        cubeJson.add("qube", cubeAttr);

        // Success needs a 204 from updateCube. On failure, the built JSON is stored as type 12 so
        // the replay resends this exact body.
        if (!updateCube(cube.id, cubeJson)) {
            //save the updating request
            PendingRequest req = new PendingRequest();
            req.type = 12;
            req.cubeId = cube.id;
            req.jsonObj = cubeJson;
            // add the request pending
            PendingIngsController.getInstance(this).savePendingRequest(req);
        }

        final Intent in = new Intent("com.tortedex.beqbe.services.action.CUBE_UPLOADED");
        in.putExtra("com.tortedex.beqbe.CUBE", cube);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }


    /**
     * Uploads edited.thumbnail.filePath to FileStack and needs exactly 200. The fp_id is the last
     * "/" segment of the returned url, so a url whose path ends in abc123 yields fp_id abc123. Any
     * non-200 status, an empty body, a body without "url" or an IOException stores type 21, which
     * replays this same method.
     */
    private boolean uploadThumbnailFS(Cube edited) {
        FileStackClient fsClient = FileStackAdapter.createService(FileStackClient.class);

        File file = new File(edited.thumbnail.filePath);
        // The MIME type comes from the file extension, because Uri.fromFile gives a file URI and
        // getMimeType only queries the ContentResolver for content URIs.
        String mime = getMimeType(Uri.fromFile(file));
        RequestBody bodyReq = RequestBody.create(MediaType.parse(mime), file);

        Call<JsonElement> uploadImage = fsClient.uploadFileBqb(file.getName(), bodyReq, mime);
        try {
            Response<JsonElement> response = uploadImage.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("url")) {
                        String urlFp = obj.get("url").getAsString();
                        String[] urlFpArr = urlFp.split("/");
                        JsonObject assetAux = new JsonObject();
                        JsonObject assetIn = new JsonObject();
                        assetIn.addProperty("fp_id", urlFpArr[urlFpArr.length - 1]);
                        assetIn.addProperty("content_type", mime);
                        assetAux.add("asset", assetIn);

                        // From here the result depends on asset creation and the thumbnail link.
                        // Those steps store their own retries as types 1 or 2, and this path
                        // returns false without storing a type 21.
                        return createAssetThumbnail(edited, assetAux);
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 21;
                    req.cube = edited;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 21;
        req.cube = edited;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Creates the asset record and needs exactly 201 with an "id" in the body. The new Asset is
     * then linked as the cube thumbnail. A failed link is stored as type 2 together with the
     * Asset, so the replay does not create the asset again. A missing body or id, another status
     * or an IOException stores type 1 with the asset JSON.
     */
    private boolean createAssetThumbnail(Cube recieved, JsonObject asset) {
        Call<JsonElement> newAsset = bqbClient.createAsset(asset, auth_token);
        try {
            Response<JsonElement> response = newAsset.execute();
            if (response.code() == 201) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("id")) {
                        Asset thumbAsset = new Asset();
                        thumbAsset.id = obj.get("id").getAsInt();
                        thumbAsset.fp_id = obj.get("fp_id").getAsString();
                        // content_type is taken from the request body built by the caller, not
                        // from the server response.
                        thumbAsset.content_type = asset.get("asset").getAsJsonObject().get("content_type").getAsString();

                        boolean updateCubeThumbnail = updateCubeThumbnail(recieved.id, thumbAsset);
                        if (!updateCubeThumbnail) {
                            //save the updating request
                            PendingRequest req = new PendingRequest();
                            req.type = 2;
                            req.cube = recieved;
                            req.asset = thumbAsset;
                            // add the request pending
                            PendingIngsController.getInstance(this).savePendingRequest(req);
                        }
                        return updateCubeThumbnail;
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 1;
                    req.cube = recieved;
                    req.jsonObj = asset;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 1;
        req.cube = recieved;
        req.jsonObj = asset;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Both the cube id and the ingredient id must be non-zero. Otherwise nothing is sent or stored
     * and the result is false. The body carries id, gap and position, and a failure is stored as
     * type 16 with that body.
     */
    private boolean updateIngredientPosition(int id, Ingredient ing) {
        boolean result = false;
        if (id != 0 && ing.id != 0) {
            JsonObject cube = new JsonObject();
            JsonObject ingAttr = new JsonObject();
            JsonArray ingAttrArr = new JsonArray();
            JsonObject ingAttrIn = new JsonObject();

            ingAttrIn.addProperty("id", ing.id);
            ingAttrIn.addProperty("gap", ing.gap);
            ingAttrIn.addProperty("position", ing.position);

            ingAttrArr.add(ingAttrIn);
            ingAttr.add("ingredients_attributes", ingAttrArr);
            cube.add("qube", ingAttr);

            if (!updateCubeIngredient(id, cube)) {
                //save the updating request
                PendingRequest req = new PendingRequest();
                req.type = 16;
                req.cubeId = id;
                req.jsonObj = cube;
                // add the request pending
                PendingIngsController.getInstance(this).savePendingRequest(req);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * An empty or null title is left out, so the body then carries only the ingredient id. Either
     * id being 0 returns false without sending or storing anything.
     */
    private boolean updateIngredientTitle(int cubeId, int ingId, String title) {
        boolean result = false;
        if (cubeId != 0 && ingId != 0) {
            JsonObject cube = new JsonObject();
            JsonObject ingAttr = new JsonObject();
            JsonArray ingAttrArr = new JsonArray();
            JsonObject ingAttrIn = new JsonObject();
            if (!TextUtils.isEmpty(title)) {
                ingAttrIn.addProperty("title", title);
            }

            ingAttrIn.addProperty("id", ingId);

            ingAttrArr.add(ingAttrIn);
            ingAttr.add("ingredients_attributes", ingAttrArr);
            cube.add("qube", ingAttr);

            if (!updateCubeIngredient(cubeId, cube)) {
                //save the updating request
                PendingRequest req = new PendingRequest();
                req.type = 16;
                req.cubeId = cubeId;
                req.jsonObj = cube;
                // add the request pending
                PendingIngsController.getInstance(this).savePendingRequest(req);
            } else {
                result = true;
            }
        }
        return result;
    }


    /**
     * Needs a server id for the ingredient. With id 0 nothing is sent or stored and false is
     * returned. Title and text are included only when non-empty, while gap, position and id are
     * always sent. A failure is stored as type 16.
     */
    private boolean editCubeTextIngredient(int cubeId, Ingredient ing) {
        boolean result = false;
        if (ing.id != 0) {
            JsonObject cube = new JsonObject();
            JsonObject ingAttr = new JsonObject();
            JsonArray ingAttrArr = new JsonArray();
            JsonObject ingAttrIn = new JsonObject();
            if (!TextUtils.isEmpty(ing.title)) {
                ingAttrIn.addProperty("title", ing.title);
            }
            if (!TextUtils.isEmpty(ing.text)) {
                ingAttrIn.addProperty("text", ing.text);
            }
            ingAttrIn.addProperty("gap", ing.gap);

            ingAttrIn.addProperty("position", ing.position);

            ingAttrIn.addProperty("id", ing.id);

            ingAttrArr.add(ingAttrIn);
            ingAttr.add("ingredients_attributes", ingAttrArr);
            cube.add("qube", ingAttr);

            if (!updateCubeIngredient(cubeId, cube)) {
                //save the updating request
                PendingRequest req = new PendingRequest();
                req.type = 16;
                req.cubeId = cubeId;
                req.jsonObj = cube;
                // add the request pending
                PendingIngsController.getInstance(this).savePendingRequest(req);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * text is always sent because, for audio and video, createAssetIngredient has put the asset
     * fp_id there. configs.url is added only for video with a non-empty url. With ing.id 0 nothing
     * is sent and false is returned.
     */
    private boolean editCubeIngredientAudioVideo(int cubeId, Ingredient ing) {
        boolean result = false;
        if (ing.id != 0) {
            JsonObject cube = new JsonObject();
            JsonObject ingAttr = new JsonObject();
            JsonArray ingAttrArr = new JsonArray();
            JsonObject ingAttrIn = new JsonObject();
            if (!TextUtils.isEmpty(ing.title)) {
                ingAttrIn.addProperty("title", ing.title);
            }
            ingAttrIn.addProperty("gap", ing.gap);

            ingAttrIn.addProperty("position", ing.position);

            ingAttrIn.addProperty("text", ing.text);

            ingAttrIn.addProperty("id", ing.id);

            if ("video".equals(ing.kind) && ing.configs != null && !TextUtils.isEmpty(ing.configs.url)) {
                JsonObject configs = new JsonObject();
                configs.addProperty("url", ing.configs.url);
                ingAttrIn.add("configs", configs);
            }

            ingAttrArr.add(ingAttrIn);
            ingAttr.add("ingredients_attributes", ingAttrArr);
            cube.add("qube", ingAttr);

            if (!updateCubeIngredient(cubeId, cube)) {
                //save the updating request
                PendingRequest req = new PendingRequest();
                req.type = 16;
                req.cubeId = cubeId;
                req.jsonObj = cube;
                // add the request pending
                PendingIngsController.getInstance(this).savePendingRequest(req);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Replaces the image of an existing gallery ingredient in three steps. It removes the old
     * asset from the gallery named by element_id, adds the new asset, then updates the
     * ingredient's gap and position. A failure at each step stores type 14, 15 or 16 respectively,
     * with the body built here. When ing.asset is null, the removal is skipped. With id 0,
     * everything is stored as type 13.
     */
    private boolean editIngredientImage(int cubeId, Ingredient ing, int newAssetId) {
        boolean result = false;
        if (ing.id == 0) {
            //save the updating request, if the ing has not been uploaded to the server (ie. id = 0)
            PendingRequest req = new PendingRequest();
            req.type = 13;
            req.cubeId = cubeId;
            req.ing = ing;
            req.assetId = newAssetId;
            // add the request pending
            PendingIngsController.getInstance(this).savePendingRequest(req);
        } else {
            JsonObject cube = new JsonObject();
            JsonObject ingAttr = new JsonObject();
            JsonArray ingAttrArr = new JsonArray();
            JsonObject ingAttrIn = new JsonObject();

            ingAttrIn.addProperty("id", ing.id);
            ingAttrIn.addProperty("element_id", ing.element_id);
            ingAttrIn.addProperty("gap", ing.gap);

            ingAttrIn.addProperty("position", ing.position);

            ingAttrArr.add(ingAttrIn);
            ingAttr.add("ingredients_attributes", ingAttrArr);
            cube.add("qube", ingAttr);

            //delete the picture from the old gallery
            if (ing.asset != null && !deleteFormGallery(ing.element_id, ing.asset.id)) {
                //save the updating request
                PendingRequest req = new PendingRequest();
                req.type = 14;
                req.cubeId = cubeId;
                req.ing = ing;
                req.assetId = newAssetId;
                req.jsonObj = cube;
                // add the request pending
                PendingIngsController.getInstance(this).savePendingRequest(req);
            } else {
                //persist the new picture to the server
                if (!editGallery(ing.element_id, newAssetId)) {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 15;
                    req.cubeId = cubeId;
                    req.ing = ing;
                    req.assetId = newAssetId;
                    req.jsonObj = cube;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                } else {
                    //persist the new gallery to the ing
                    boolean success = updateCubeIngredient(cubeId, cube);
                    if (success) {
                        result = true;
                    } else {
                        //save the updating request
                        PendingRequest req = new PendingRequest();
                        req.type = 16;
                        req.cubeId = cubeId;
                        req.jsonObj = cube;
                        // add the request pending
                        PendingIngsController.getInstance(this).savePendingRequest(req);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Accepts 200 or 201 as success. It never stores a retry, so callers save their own type 16
     * request.
     */
    private boolean updateCubeIngredient(int cubeId, JsonObject cube) {
        boolean result = false;
        Call<JsonElement> newIngredient = bqbClient.updateCubeIngredient(cubeId, cube, auth_token);
        try {
            Response<JsonElement> response = newIngredient.execute();
            if (response.code() == 200 || response.code() == 201) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only 204 counts as success, and failures are not stored here.
     */
    private boolean deleteFormGallery(int galId, int assetId) {
        boolean result = false;
        Call<Void> delFromGal = bqbClient.deleteFromGallery(galId, assetId, auth_token);
        try {
            Response<Void> response = delFromGal.execute();
            if (response.code() == 204) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts the cube attributes and needs 201. The response may be wrapped in "qube" or be the
     * cube itself. On success it broadcasts CUBE_CREATE with the new id and slug, records the id
     * through CreationsController, and then uploads the thumbnail and the ingredients not yet
     * uploaded. Every failure before that point goes to sendErrorCreatingCube, which stores the
     * whole cube for another attempt.
     */
    private void createCubeNew(Cube cube) {
        JsonObject qube = new JsonObject();
        JsonObject qubeInt = new JsonObject();
        qubeInt.addProperty("name", cube.name);
        if (!TextUtils.isEmpty(cube.description)) {
            qubeInt.addProperty("description", cube.description);
        }
        qubeInt.addProperty("privacy_level", cube.privacy_level);
        JsonArray cubeCats = new JsonArray();
        for (Integer i : cube.category_ids) {
            cubeCats.add(i);
        }
        JsonArray cubeTags = new JsonArray();
        for (String s : cube.tag_list) {
            cubeTags.add(s);
        }
        qubeInt.add("tag_list", cubeTags);
        qubeInt.add("category_ids", cubeCats);

        qube.add("qube", qubeInt);
        Call<JsonElement> createCube = bqbClient.createNewCube(qube, auth_token);
        try {
            Response<JsonElement> response = createCube.execute();
            if (response.code() == 201) {
                JsonElement elem = response.body();
                if (elem != null) {
                    JsonObject json = elem.getAsJsonObject();
                    if (!json.isJsonNull()) {
                        Cube cubeAux;
                        if (json.has("qube")) {
                            cubeAux = new Gson().fromJson(json.get("qube").getAsJsonObject(), Cube.class);
                        } else {
                            cubeAux = new Gson().fromJson(json, Cube.class);
                        }
                        Intent intent = new Intent("com.tortedex.beqbe.services.action.CUBE_CREATE");
                        intent.putExtra("com.tortedex.beqbe.CUBE_ID", cubeAux.id);
                        intent.putExtra("cube_slug", cubeAux.slug);
                        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                        CreationsController.getInstance(this).updateLastCubeId(cubeAux.id);

                        //send the cube attributes again unless the privacy level is 3
                        if (cube.privacy_level != 3) {
                            // The same body is sent again to the new id. Its result is not checked
                            // and no pending request is stored for this step.
                            updateCube(cubeAux.id, qube);
                        }

                        // The local cube takes the server id and slug, so the stored copy and
                        // later broadcasts refer to the created cube.
                        cube.id = cubeAux.id;
                        cube.slug = cubeAux.slug;

                        //upload thumbnail if exists
                        if (cube.thumbnail != null && !cube.thumbnail.uploaded && !TextUtils.isEmpty(cube.thumbnail.filePath)) {
                            // cubeAux is passed so the thumbnail link uses the server id. Failures
                            // are stored as type 0 with this file path.
                            cube.thumbnail.uploaded = uploadThumbnailFS(cubeAux, cube.thumbnail.filePath);
                        }

                        //upload ingredients
                        ArrayList<Ingredient> ingsAux = new ArrayList<>(cube.ingredients);
                        // uploaded is reset for each ingredient. A non-text ingredient without a
                        // filePath stays not uploaded. An already uploaded one is skipped, and no
                        // ING_UPLOADED is sent for it.
                        boolean uploaded = false;
                        for (Ingredient ing : ingsAux) {
                            uploaded = false;
                            if (!ing.uploaded) {
                                if ("text".equals(ing.kind)) {
                                    // ing is the same object held in cube.ingredients, since the
                                    // copy is shallow, so the id that updateCubeTextIngredient
                                    // writes into ing reaches the local cube. cubeAux supplies the
                                    // server id for the request.
                                    uploaded = updateCubeTextIngredient(cubeAux, ing);
                                } else if (!TextUtils.isEmpty(ing.filePath)) {
                                    uploaded = uploadIngredientFS(cubeAux.id, ing, false);
                                }
                                cube.ingredients.get(ingsAux.indexOf(ing)).uploaded = uploaded;
                                MyCubesController.getInstance(this).updateCube(cube);
                            }
                            if (uploaded) {
                                final Intent in = new Intent("com.tortedex.beqbe.services.action.ING_UPLOADED");
                                in.putExtra("com.tortedex.beqbe.CUBE", cube);
                                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                            }
                        }
                    } else {
                        sendErrorCreatingCube(cube);
                    }
                } else {
                    sendErrorCreatingCube(cube);
                }
            } else {
                sendErrorCreatingCube(cube);
            }
        } catch (IOException e) {
            e.printStackTrace();
            sendErrorCreatingCube(cube);
        }
    }

    /**
     * Stores the whole cube through PendingCubesController so SEND_PENDING can run createCubeNew
     * again. It then broadcasts CUBE_CREATE with ERROR true and no cube id.
     */
    private void sendErrorCreatingCube(Cube cube) {
        PendingCubesController.getInstance(this).savePendingCube(cube);
        final Intent in = new Intent("com.tortedex.beqbe.services.action.CUBE_CREATE");
        in.putExtra("com.tortedex.beqbe.ERROR", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Works like the one-argument overload, but uploads the given path, passes the result to
     * createAssetThumbnail, and stores failures as type 0 with filePath so a replay uploads the
     * same file. An OutOfMemoryError during the upload is caught and handled like an I/O failure.
     */
    private boolean uploadThumbnailFS(Cube recived, String filePath) {
        FileStackClient fsClient = FileStackAdapter.createService(FileStackClient.class);

        File file = new File(filePath);
        String mime = getMimeType(Uri.fromFile(file));
        RequestBody bodyReq = RequestBody.create(MediaType.parse(mime), file);

        Call<JsonElement> uploadImage = fsClient.uploadFileBqb(file.getName(), bodyReq, mime);
        try {
            Response<JsonElement> response = uploadImage.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("url")) {
                        String urlFp = obj.get("url").getAsString();
                        String[] urlFpArr = urlFp.split("/");
                        JsonObject assetAux = new JsonObject();
                        JsonObject assetIn = new JsonObject();
                        assetIn.addProperty("fp_id", urlFpArr[urlFpArr.length - 1]);
                        assetIn.addProperty("content_type", mime);
                        assetAux.add("asset", assetIn);

                        return createAssetThumbnail(recived, assetAux);
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 0;
                    req.cube = recived;
                    req.filePath = filePath;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 0;
        req.cube = recived;
        req.filePath = filePath;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Uploads the ingredient's media file to FileStack, then passes the asset JSON to
     * createAssetIngredient with isEdit unchanged. A non-200 status, an empty body, a body without
     * "url", a timeout, another IOException or an OutOfMemoryError stores type 4, which replays
     * this method with the same isEdit.
     */
    private boolean uploadIngredientFS(int cubeId, Ingredient ing, boolean isEdit) {
        FileStackClient fsClient = FileStackAdapter.createService(FileStackClient.class);

        File file;
        if ("video".equals(ing.kind)) {
            // For video, filePath can hold a still image. videoPath is uploaded when filePath is
            // empty or contains ".jpg". For example, filePath "clip.jpg" with videoPath "clip.mp4"
            // uploads clip.mp4, while a filePath of "clip.mp4" is uploaded as it is.
            if (ing.videoPath != null && (TextUtils.isEmpty(ing.filePath) || ing.filePath.contains(".jpg"))) {
                file = new File(ing.videoPath);
            } else {
                file = new File(ing.filePath);
            }
        } else {
            file = new File(ing.filePath);
        }
        String mime = getMimeType(Uri.fromFile(file));
        RequestBody bodyReq = RequestBody.create(MediaType.parse(mime), file);

        Call<JsonElement> uploadImage = fsClient.uploadFileBqb(file.getName(), bodyReq, mime);
        try {
            Response<JsonElement> response = uploadImage.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("url")) {
                        String urlFp = obj.get("url").getAsString();
                        String[] urlFpArr = urlFp.split("/");
                        JsonObject asset = new JsonObject();
                        JsonObject assetIn = new JsonObject();
                        assetIn.addProperty("fp_id", urlFpArr[urlFpArr.length - 1]);
                        assetIn.addProperty("content_type", mime);
                        asset.add("asset", assetIn);

                        return createAssetIngredient(cubeId, asset, ing, isEdit);
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 4;
                    req.cubeId = cubeId;
                    req.ing = ing;
                    req.isEdit = isEdit;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 4;
        req.cubeId = cubeId;
        req.ing = ing;
        req.isEdit = isEdit;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Content URIs are resolved by the ContentResolver. Any other scheme uses the lower-cased
     * extension from the URI string, so a name without a known extension can yield null. Callers
     * in this class pass Uri.fromFile values, so they take the extension branch.
     */
    public String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = this.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Uploads ing.filePath to FileStack and returns only the fp_id from the url. No asset record
     * is created. It returns "" for a 200 with an empty body and null for any other failure, and
     * the caller treats both as failure through TextUtils.isEmpty.
     */
    private String createAssetThumbVideo(Ingredient ing) {
        FileStackClient fsClient = FileStackAdapter.createService(FileStackClient.class);

        File file = new File(ing.filePath);
        String mime = getMimeType(Uri.fromFile(file));
        RequestBody bodyReq = RequestBody.create(MediaType.parse(mime), file);

        Call<JsonElement> uploadImage = fsClient.uploadFileBqb(file.getName(), bodyReq, mime);
        try {
            Response<JsonElement> response = uploadImage.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("url")) {
                        String urlFp = obj.get("url").getAsString();
                        String[] urlFpArr = urlFp.split("/");

                        return urlFpArr[urlFpArr.length - 1];
                    }
                } else {
                    return "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the asset record (needs 201 and an "id") and then branches on kind. Audio and video
     * become asset ingredients. Any other kind goes to createGallery for a new ingredient or to
     * editIngredientImage for an edit. A missing body or id, another status or an IOException
     * stores type 5 with the asset JSON, so a replay skips the file upload.
     */
    private boolean createAssetIngredient(int cubeId, JsonObject asset, Ingredient ingAux, boolean isEdit) {
        Call<JsonElement> newAsset = bqbClient.createAsset(asset, auth_token);
        try {
            Response<JsonElement> response = newAsset.execute();
            if (response.code() == 201) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("id")) {
                        int assetId = obj.get("id").getAsInt();
                        if ("video".equals(ingAux.kind) || "audio".equals(ingAux.kind)) {
                            // A fresh Ingredient is built for the server call: text holds the
                            // asset fp_id and element_id the asset id, while id and hashCode are
                            // ingAux's, so an edit names that ingredient and the hashid sent is
                            // the key ingAux keeps locally for the merge.
                            Ingredient ing = new Ingredient();
                            if (!TextUtils.isEmpty(ingAux.title)) {
                                ing.title = ingAux.title;
                            }
                            ing.kind = ingAux.kind;
                            ing.gap = ingAux.gap;
                            ing.text = obj.get("fp_id").getAsString();
                            ing.position = ingAux.position;
                            ing.element_type = "Asset";
                            ing.element_id = assetId;
                            ing.id = ingAux.id;
                            ing.hashCode = ingAux.hashCode();

                            // The video still is uploaded only for a new ingredient or a media
                            // change, and its fp_id becomes configs.url. Edits that keep the media
                            // send no url.
                            if ("video".equals(ingAux.kind) && (ingAux.isNew || ingAux.updateMedia)) {
                                ing.filePath = ingAux.filePath;
                                if (ing.configs == null) {
                                    ing.configs = new Configs();
                                }

                                // filePath was copied just above, so createAssetThumbVideo uploads
                                // the file that filePath names. In the ".jpg" case, that is the
                                // still image, and uploadIngredientFS sent videoPath.
                                ing.configs.url = createAssetThumbVideo(ing);
                                if (TextUtils.isEmpty(ing.configs.url)) {
                                    //save the updating request, the video thumbnail could not be uploaded
                                    PendingRequest req = new PendingRequest();
                                    req.type = 6;
                                    req.cubeId = cubeId;
                                    req.ing = ingAux;
                                    req.isEdit = isEdit;
                                    req.jsonObj = asset;
                                    // add the request pending
                                    PendingIngsController.getInstance(this).savePendingRequest(req);
                                    return false;
                                }
                            }

                            if (!isEdit) {
                                return updateCubeNewIngredientAudioVideo(cubeId, ing);
                            } else {
                                return editCubeIngredientAudioVideo(cubeId, ing);
                            }
                        } else {
                            if (!isEdit) {
                                return createGallery(cubeId, assetId, ingAux);
                            } else {
                                return editIngredientImage(cubeId, ingAux, assetId);
                            }
                        }
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 5;
                    req.cubeId = cubeId;
                    req.ing = ingAux;
                    req.isEdit = isEdit;
                    req.jsonObj = asset;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 5;
        req.cubeId = cubeId;
        req.ing = ingAux;
        req.isEdit = isEdit;
        req.jsonObj = asset;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Creates an empty gallery for the cube (needs 201 and "gallery.id") and hands it to
     * updateGallery. Any failure here stores type 9 with assetId, so the replay reuses the
     * existing asset.
     */
    private boolean createGallery(int cubeId, int assetId, Ingredient ingAux) {
        Call<JsonElement> newGallery = bqbClient.createGallery(cubeId, auth_token);
        try {
            Response<JsonElement> response = newGallery.execute();
            if (response.code() == 201) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject obj = elem.getAsJsonObject();
                    if (obj.has("gallery")) {
                        int galleryId = obj.get("gallery").getAsJsonObject().get("id").getAsInt();

                        return updateGallery(cubeId, galleryId, assetId, ingAux);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 9;
        req.cubeId = cubeId;
        req.ing = ingAux;
        req.assetId = assetId;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * Adds the asset to the gallery through the same updateGallery endpoint and needs exactly 200.
     * It stores nothing, so editIngredientImage and case 14 save their own retries.
     */
    private boolean editGallery(int galleryId, int assetId) {
        boolean result = false;
        Call<JsonElement> updateGallery = bqbClient.updateGallery(galleryId, assetId, auth_token);
        try {
            Response<JsonElement> response = updateGallery.execute();
            if (response.code() == 200) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds the asset to the gallery (needs 200 and an "id"), then builds a new Gallery ingredient
     * with carousel configs and a hashid. A caption or link is sent first as slide properties, and
     * a failure there stores type 11 carrying both bodies. A failed cube update stores type 12. A
     * failed gallery call stores type 10 with gallery and asset ids, so the gallery is not created
     * again.
     */
    private boolean updateGallery(int cubeId, int galleryId, int assetId, Ingredient ingAux) {
        Call<JsonElement> updateGallery = bqbClient.updateGallery(galleryId, assetId, auth_token);
        try {
            Response<JsonElement> response = updateGallery.execute();
            if (response.code() == 200) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject resp = elem.getAsJsonObject();
                    if (resp.has("id")) {
                        JsonObject cube = new JsonObject();
                        JsonObject ingAttr = new JsonObject();
                        JsonArray ingAttrArr = new JsonArray();
                        JsonObject ingAttrIn = new JsonObject();
                        ingAttrIn.addProperty("kind", ingAux.kind);
                        ingAttrIn.addProperty("gap", ingAux.gap);
                        ingAttrIn.addProperty("position", ingAux.position);
                        if (!TextUtils.isEmpty(ingAux.title)) {
                            ingAttrIn.addProperty("title", ingAux.title);
                        }
                        ingAttrIn.addProperty("element_type", "Gallery");
                        ingAttrIn.addProperty("element_id", galleryId);

                        JsonObject configs = new JsonObject();
                        configs.addProperty("carousel_previews", true);
                        configs.addProperty("carousel_arrows", false);
                        configs.addProperty("carousel_dots", false);
                        // hashid is ingAux.hashCode(), the same key sent as hashid for audio and
                        // video ingredients.
                        configs.addProperty("hashid", ingAux.hashCode());
                        ingAttrIn.add("configs", configs);

                        ingAttrArr.add(ingAttrIn);
                        ingAttr.add("ingredients_attributes", ingAttrArr);
                        cube.add("qube", ingAttr);

                        if (!TextUtils.isEmpty(ingAux.imgCaption) || !TextUtils.isEmpty(ingAux.imgLink)) {
                            JsonObject slideProps = new JsonObject();
                            JsonObject slidePropsIn = new JsonObject();
                            if (!TextUtils.isEmpty(ingAux.imgCaption)) {
                                slidePropsIn.addProperty("caption", ingAux.imgCaption);
                            }
                            if (!TextUtils.isEmpty(ingAux.imgLink)) {
                                slidePropsIn.addProperty("url", ingAux.imgLink);
                            }
                            slideProps.add("slide_properties", slidePropsIn);

                            if (!updateGalleryLinkCap(galleryId, assetId, slideProps)) {
                                //save the updating request
                                PendingRequest req = new PendingRequest();
                                req.type = 11;
                                req.cubeId = cubeId;
                                req.assetId = assetId;
                                req.galleryId = galleryId;
                                req.jsonObj = slideProps;
                                req.jsonObj2 = cube;
                                // add the request pending
                                PendingIngsController.getInstance(this).savePendingRequest(req);
                                return false;
                            }
                        }

                        if (!updateCube(cubeId, cube)) {
                            //save the updating request
                            PendingRequest req = new PendingRequest();
                            req.type = 12;
                            req.cubeId = cubeId;
                            req.jsonObj = cube;
                            // add the request pending
                            PendingIngsController.getInstance(this).savePendingRequest(req);
                            return false;
                        } else {
                            return true;
                        }
                    }
                } else {
                    //save the updating request
                    PendingRequest req = new PendingRequest();
                    req.type = 10;
                    req.cubeId = cubeId;
                    req.ing = ingAux;
                    req.assetId = assetId;
                    req.galleryId = galleryId;
                    // add the request pending
                    PendingIngsController.getInstance(this).savePendingRequest(req);
                    return false;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 10;
        req.cubeId = cubeId;
        req.ing = ingAux;
        req.assetId = assetId;
        req.galleryId = galleryId;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);
        return false;
    }

    /**
     * This overload of updateGallery carries a body and needs exactly 204. It stores nothing
     * itself.
     */
    private boolean updateGalleryLinkCap(int galleryId, int assetId, JsonObject body) {
        boolean result = false;
        Call<Void> updateGallery = bqbClient.updateGallery(galleryId, assetId, auth_token, body);
        try {
            Response<Void> response = updateGallery.execute();
            if (response.code() == 204) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The common cube update used by most steps. Only 204 counts as success, so even 200 or 201
     * returns false and leads the caller to store a retry.
     */
    private boolean updateCube(int cubeId, JsonObject cube) {
        Call<Void> updateCube = bqbClient.updateCube(cubeId, cube, auth_token);
        boolean success;
        try {
            Response<Void> response = updateCube.execute();
            if (response.code() == 204) {
                success = true;
            } else {
                success = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Unlike updateCube, it accepts any status from 200 through 300 inclusive. For example, 204
     * and 300 return true, while 301 returns false.
     */
    private boolean updateCubeThumbnail(int cubeId, Asset thumbAsset) {
        boolean result = false;
        JsonObject jsonReq = new JsonObject();
        JsonObject ingInt = new JsonObject();
        ingInt.addProperty("thumbnail_id", thumbAsset.id);

        jsonReq.add("qube", ingInt);
        Call<Void> updateCube = bqbClient.updateCube(cubeId, jsonReq, auth_token);
        try {
            Response<Void> response = updateCube.execute();
            if (response.code() >= 200 && response.code() <= 300) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * method to update a qube with a text ingredient
     *
     * @param cube the cube object
     * @param ing  the ingredient
     */
    private boolean updateCubeTextIngredient(Cube cube, Ingredient ing) {
        // Posts a single ingredient, needs 200 or 201, and reads the new id from "ingredient.id".
        // It writes that id into ing and into the entry of cube.ingredients with the same
        // hashCode, then stores the cube and broadcasts ING_UPLOADED itself. Any other outcome
        // stores type 3 with cube and ing, which replays this method.
        JsonObject ingredient = new JsonObject();
        JsonObject ingInt = new JsonObject();
        ingInt.addProperty("kind", ing.kind);
        ingInt.addProperty("position", ing.position);
        ingInt.addProperty("gap", ing.gap);
        if (!TextUtils.isEmpty(ing.text)) {
            ingInt.addProperty("text", ing.text);
        }
        if (!TextUtils.isEmpty(ing.title)) {
            ingInt.addProperty("title", ing.title);
        }
        ingredient.add("ingredient", ingInt);

        Call<JsonElement> newIngredient = bqbClient.uploadCubeNewIngredient(cube.id, ingredient, auth_token);
        try {
            Response<JsonElement> response = newIngredient.execute();
            if (response.code() == 200 || response.code() == 201) {
                JsonElement elem = response.body();
                if (elem != null) {
                    final JsonObject respBody = elem.getAsJsonObject();
                    if (respBody.has("ingredient")) {
                        final JsonObject ingJson = respBody.get("ingredient").getAsJsonObject();
                        if (ingJson.has("id")) {
                            ing.id = ingJson.get("id").getAsInt();

                            List<Ingredient> ingsAux = new ArrayList<>(cube.ingredients);
                            for (Ingredient ingA : ingsAux) {
                                // Entries are matched by hashCode rather than by reference, and
                                // only the first match receives the id.
                                if (ingA.hashCode() == ing.hashCode()) {
                                    cube.ingredients.get(ingsAux.indexOf(ingA)).id = ingJson.get("id").getAsInt();
                                    break;
                                }
                            }

                            MyCubesController.getInstance(this).updateCube(cube);
                            final Intent intent = new Intent("com.tortedex.beqbe.services.action.ING_UPLOADED");
                            intent.putExtra("com.tortedex.beqbe.CUBE", cube);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //save the updating request
        PendingRequest req = new PendingRequest();
        req.type = 3;
        req.cube = cube;
        req.ing = ing;
        // add the request pending
        PendingIngsController.getInstance(this).savePendingRequest(req);

        return false;
    }

    /**
     * method to add a new audio/video ingredient after its uploading to filestack
     *
     * @param cubeId id of the qube
     * @param ing ingredient object
     */
    private boolean updateCubeNewIngredientAudioVideo(int cubeId, Ingredient ing) {
        // Adds an audio or video ingredient to the cube in one updateCube body. text holds the
        // fp_id, element_id holds the asset id with element_type "Asset", and configs always
        // carries a hashid plus the url for video. Success needs a 204, and a failure stores type
        // 7 with ing, so the replay skips upload and asset creation.
        JsonObject cube = new JsonObject();
        JsonObject ingAttr = new JsonObject();
        JsonArray ingAttrArr = new JsonArray();
        JsonObject ingAttrIn = new JsonObject();

        ingAttrIn.addProperty("kind", ing.kind);
        ingAttrIn.addProperty("gap", ing.gap);
        if (!TextUtils.isEmpty(ing.title)) {
            ingAttrIn.addProperty("title", ing.title);
        }

        ingAttrIn.addProperty("text", ing.text);

        ingAttrIn.addProperty("position", ing.position);
        ingAttrIn.addProperty("element_type", "Asset");

        ingAttrIn.addProperty("element_id", ing.element_id);

        JsonObject configs = new JsonObject();
        if ("video".equals(ing.kind) && ing.configs != null && !TextUtils.isEmpty(ing.configs.url)) {
            configs.addProperty("url", ing.configs.url);
        }

        configs.addProperty("hashid", ing.hashCode());
        ingAttrIn.add("configs", configs);

        ingAttrArr.add(ingAttrIn);
        ingAttr.add("ingredients_attributes", ingAttrArr);
        cube.add("qube", ingAttr);

        boolean success = updateCube(cubeId, cube);
        if (!success) {
            //save the updating request
            PendingRequest req = new PendingRequest();
            req.type = 7;
            req.cubeId = cubeId;
            req.ing = ing;
            // add the request pending
            PendingIngsController.getInstance(this).savePendingRequest(req);
        }
        return success;
    }
}
