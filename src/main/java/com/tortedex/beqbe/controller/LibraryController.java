package com.tortedex.beqbe.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.briveria.progress.FNGMessage;
import com.briveria.progress.FNGProgress;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Box;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.model.LibraryRecord;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;
import com.tortedex.beqbe.task.AddQubeToBoxTask;
import com.tortedex.beqbe.task.AddQubeToLibraryTask;
import com.tortedex.beqbe.task.DeleteQubeFromBoxTask;
import com.tortedex.beqbe.task.DeleteQubeFromLibraryTask;
import com.tortedex.beqbe.task.FriendOperationsTask;
import com.tortedex.beqbe.task.GetBoxesTask;
import com.tortedex.beqbe.task.LoadLibraryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to store and manage current user library
 */
public class LibraryController {

    /**
     * Single shared instance, created on the first getController() call.
     */
    private static LibraryController CONTROLLER;//singleton
    /**
     * Raw records from the server, including friendship records and indirect subscriptions. Stays
     * null until the first non-null load result.
     */
    private List<LibraryRecord> library;
    /**
     * Boxed flag, set to false when the singleton is created so mustReloadQubes() starts with a
     * value.
     */
    private Boolean mustReloadQubes;

    /**
     * Request by asynchronous task library content of the current user.
     */
    public void loadLibrary(){
        // Only a logged-in user has a library. With no user, nothing is requested and the stored
        // library is left as it was.
        if (UserController.getController().isUserLogued()){
            new LoadLibraryTask().execute();
        }
    }

    /**
     * Request library content of the current user.
     */
    public void loadLibrarySynchronous(){
        // Runs the web service call on the calling thread. A null result leaves the previous
        // library in place rather than clearing it.
        List<LibraryRecord> result = WSController.getController().loadLibrary();
        if (result != null) {
            setLibrary(result);
        }
    }

    /**
     * Filter library to the direct subscriptions and the creations of the user.
     */
    public List<Qube> getLibraryContent(){
        // A new list on every call, and empty while no library is loaded.
        List<Qube> result = new ArrayList<Qube>();
        if (library != null){
            for (LibraryRecord l: library){
                // Creations are kept whether or not they are direct. Subscriptions are kept only
                // when direct. Friendship records are never included.
                if ((l.getLibrary_record_type().equals(LibraryRecord.SUBSCRIPTION) && l.getDirect()) || l.getLibrary_record_type().equals(LibraryRecord.CREATION)){
                    result.add(l);
                }
            }
        }
        return result;
    }

    /**
     * Returns the profile Qube of the user.
     */
    public LibraryRecord getProfileQube(){
        LibraryRecord result = null;
        if (library != null){
            for (LibraryRecord l: library){
                // When several profile creations exist, the last one in list order is returned.
                // The result is null when none is found.
                if (l.getLibrary_record_type().equals(LibraryRecord.CREATION) && l.getType() != null &&  l.getType().equals(LibraryRecord.PROFILE)){
                    result = l;
                }
            }
        }
        return result;
    }

    /**
     * Return true if the current user is able to edit a qube
     */
    public Boolean isQubeEditable(Qube qube){
        LibraryRecord profile = getProfileQube();
        if (profile == null){
            return false;
        }
        Long id1 = qube.getCreator().getId();
        Long id2 = profile.getId();
        System.out.println("IDS: "+id1+" / "+id2);
        if (!isQubeSaved(qube)){
            //qube not saved
            return false;
        }

        // Editable only when the qube is saved, its creator id equals the user's profile id, and
        // no ingredient is unsupported.
        if (id1.equals(id2) && checkIngredients(qube)){
            //qube is in the profile of the user (user created the qube) and there aren't unsupported ingredients
            return true;
        }
        else{
            return false;
        }
    }

    /**
     * Return true if a qube has not unmodifieable elements. If true, the qube can be edited
     */
    public Boolean checkIngredients(Qube qube){
        // One unsupported ingredient is enough to block editing, and the loop returns at the first
        // one.
        for (Ingredient ingredient: qube.getIngredients()){
            if (ingredient.getKind().equals(Ingredient.GALLERY)){
                return false;
            }
            if (ingredient.getKind().equals(Ingredient.CAROUSEL)){
                // A carousel is allowed only while its gallery has at most one file. For example,
                // 1 file allows editing and 2 files block it.
                if (qube.getGallery(ingredient.getElement_id()).getFile_names().size() > 1){
                    return false;
                }
            }
            if (ingredient.getKind().equals(Ingredient.VIDEO)){
                return false;
            }
            if (ingredient.getKind().equals(Ingredient.RELATED_QUBES)){
                return false;
            }
            if (ingredient.getKind().equals(Ingredient.AUDIO)){
                return false;
            }
            if (ingredient.getKind().equals(Ingredient.RSS)){
                return false;
            }
        }
        return true;
    }

    /**
     * Return the Qube with id qubeId in the current user library or null if not present
     */
    public Qube getQubeWithId(long qubeId){
        Qube result = null;
        // Searches only direct subscriptions and creations, so friendship records and indirect
        // subscriptions are never found here.
        if (getLibraryContent() != null){
            for (Qube q: getLibraryContent()){
                if (q != null){
                    // With duplicate ids, the last match wins.
                    if (q.getId() == qubeId){
                        result = q;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Return the LibraryRecord with id qubeId in the current user library or null if not present
     */
    public LibraryRecord getLibraryRecordWithId(long qubeId){
        LibraryRecord result = null;
        if (library != null){
            // Unlike getQubeWithId, this searches every record type, friendships included.
            for (LibraryRecord l: library){
                if (l != null){
                    if (l.getId() == qubeId){
                        result = l;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Return true if the qube is in the current user library.
     */
    public Boolean isQubeSaved(Qube qube){
        // A logged-out user never has a saved qube, whatever the cached library still holds.
        if (!UserController.getController().isUserLogued()){
            return false;
        }
        Qube qubeInLib = getQubeWithId(qube.getId());
        if (qubeInLib == null){
            return false;
        }
        else{
            return true;
        }
    }

    /**
     * Returns the qubes contained in a Box.
     */
    public List<Qube> getContentOfBox(Box b){
        List<Qube> boxes = new ArrayList<Qube>();
        // Keeps the box's id order. Ids missing from the library content are dropped, so the
        // result can be shorter than the box.
        for (long qubeId: b.getBoxed_qube_ids()){
            Qube qube = getQubeWithId(qubeId);
            if (qube != null){
                boxes.add(qube);
            }
        }
        return boxes;
    }

    /**
     * Asynchronous task to send a friendship operation, chosen from the current friendship status.
     */
    public void sendFriendOperation(final Qube qube){
        String friendshipStatus = getController().getFriendshipStatus(qube);
        // Operation code sent to FriendOperationsTask: 3 for an accepted status, 4 for a rejected
        // one, 0 for any other status.
        int operation = 0;
        if (friendshipStatus.equals(LibraryRecord.ACCEPTED)){
            operation = 3;
        }
        else if (friendshipStatus.equals(LibraryRecord.REJECTED)){
            operation = 4;
        }

        FNGProgress.show();
        new FriendOperationsTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                if (result){
                    FNGMessage.showSuccessMessage(MyApplication.getAppContext().getString(R.string.sent));
                }
                else{
                    FNGMessage.showErrorMessage(MyApplication.getAppContext().getString(R.string.error_general));
                }
            }
        }.execute(operation,qube);
    }

    /**
     * Store a Qube into the current user library.
     * If the user is not logued, he must do log-in first.
     * @param qube the qube that the user wants to save
     * @param reloader class to refresh qube page after save action is ended.
     */
    public void saveQube(final Qube qube, final QubeAdapterReloaderListener reloader){
        // A logged-out user is sent to login, and the save is not retried afterwards.
        if(!UserController.getController().isUserLogued()){
            BottomBarController.getController().openLogin();
        }
        else{
            FNGProgress.show();
            new AddQubeToLibraryTask(){
                @Override
                protected void onPostExecute(Boolean result) {
                    if (result) {
                        FNGMessage.showSuccessMessage(MyApplication.getAppContext().getString(R.string.qube_added_to_library));
                        if (reloader != null){
                            reloader.reloadAdapter();
                        }
                    }
                    else{
                        // Only the failure path dismisses the progress indicator here.
                        FNGProgress.dismiss();
                    }
                }
            }.execute(qube);

            // Sent as soon as the task starts, before its result is known, so failed saves are
            // counted as well.
            StatsHelper.sendEvent("user_interaction", "guardar", "guardar_qube", null);
        }
    }

    /**
     * Show a popup to move a qube among collections or delete it from the current library.
     * @param qube the qube that the user wants to manage
     * @param reloader class to refresh qube page after manage action is ended.
     */
    public void showAddQubeToBoxPopup(final Qube qube,final QubeAdapterReloaderListener reloader){
        // The progress indicator stays visible until the box list arrives, and is dismissed after
        // the popup is built.
        FNGProgress.show();

        new GetBoxesTask(){
            @Override
            protected void onPostExecute(List<Box> result) {
                fillAddQubePopup(qube,reloader,result);
                FNGProgress.dismiss();
            }
        }.execute();
    }

    public void fillAddQubePopup(final Qube qube,final QubeAdapterReloaderListener reloader, final List<Box> boxes){
        // A null box list shows no popup. The caller still dismisses the progress indicator.
        if (boxes != null){
            String[] boxesStrings = new String[boxes.size()];
            boolean[] checkedItems = new boolean[boxes.size()];
            for (int i = 0; i<boxes.size(); i++){
                Box b= boxes.get(i);
                // The first box in the list is always labelled as the showcase instead of by its
                // own name.
                if (i != 0){
                    boxesStrings[i] = b.getName();
                }
                else{
                    boxesStrings[i] = MyApplication.getAppContext().getString(R.string.showcase);
                }
                Boolean checked = false;
                // A box starts checked when it already holds the qube's id.
                for (long qubeId: b.getBoxed_qube_ids()){
                    if (qubeId == qube.getId()){
                        checked = true;
                    }
                }
                checkedItems[i] = checked;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(
                    MyApplication.getInstance().getCurrentActivity())
                    .setTitle(R.string.manage_collections)
                    .setMultiChoiceItems(boxesStrings, checkedItems,
                            new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                    // which indexes boxes directly, because the labels and checked
                                    // flags were built in the same order.
                                    Box b = boxes.get(which);
                                    if (isChecked) {
                                        addQubeToBox(qube, reloader, b);
                                    } else {
                                        deleteQubeFromBox(qube, reloader, b);
                                    }
                                    // The dialog closes after each toggle, so each opening applies
                                    // a single change.
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(R.string.delete_qube_from_library,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the qube from the whole library, not only from the
                                    // listed boxes.
                                    deleteQubeFromLibrary(qube, reloader);
                                }
                            })
                    .create();
            alertDialog.show();
        }
    }

    /**
     * Asynchronous task to store Qube in a collection.
     */
    public void addQubeToBox(final Qube qube,final QubeAdapterReloaderListener  reloader, Box box){
        FNGProgress.show();
        new AddQubeToBoxTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    FNGMessage.showSuccessMessage(MyApplication.getAppContext().getString(R.string.qube_added_to_collection));
                    if (reloader != null){
                        reloader.reloadAdapter();
                    }
                }
                else{
                    FNGProgress.dismiss();
                }
            }
        }.execute(qube,box);
    }

    /**
     * Asynchronous task to remove qube from a collection.
     */
    public void deleteQubeFromBox(final Qube qube,final QubeAdapterReloaderListener  reloader, Box box){
        FNGProgress.show();
        new DeleteQubeFromBoxTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    FNGMessage.showSuccessMessage(MyApplication.getAppContext().getString(R.string.qube_deleted_from_collection));
                    if (reloader != null){
                        reloader.reloadAdapter();
                    }
                }
                else{
                    FNGProgress.dismiss();
                }
            }
        }.execute(qube,box);
    }

    /**
     * Asynchronous task to delete a Qube from library.
     */
    public void deleteQubeFromLibrary(final Qube qube,final QubeAdapterReloaderListener  reloader){
        FNGProgress.show();

        new DeleteQubeFromLibraryTask(){
            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    FNGMessage.showSuccessMessage(MyApplication.getAppContext().getString(R.string.deleted));
                    if (reloader != null){
                        reloader.reloadAdapter();
                    }
                }
                else{
                    FNGProgress.dismiss();
                }
            }
        }.execute(qube.getId());
    }

    /**
     * Return the friendship status stored for the qube, or rejected if there is none.
     */
    public String getFriendshipStatus(Qube qube){
        // The default when no friendship record matches. When several records match, the last one
        // wins.
        String status = LibraryRecord.REJECTED;
        if (library == null){
            return status;
        }
        for (LibraryRecord l: library){
            // The friendship record is matched by its own id against the qube id.
            if (l.getLibrary_record_type().equals(LibraryRecord.FRIENDSHIP) && l.getId().equals(qube.getId())){
                status = l.getFriendship_status();
            }
        }
        return status;
    }

    public Boolean mustReloadQubes() {
        return mustReloadQubes;
    }

    public void setMustReloadQubes(Boolean mustReloadQubes) {
        this.mustReloadQubes = mustReloadQubes;
    }

    public List<LibraryRecord> getLibrary() {
        return library;
    }

    public void setLibrary(List<LibraryRecord> library) {
        this.library = library;
    }

    /**
     * Created on first use, with mustReloadQubes starting at false.
     */
    public static LibraryController getController(){
        if (CONTROLLER == null){
            CONTROLLER = new LibraryController();
            CONTROLLER.mustReloadQubes = false;
        }
        return CONTROLLER;
    }
}
