package com.tortedex.beqbe.controller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tortedex.beqbe.CreateConversationActivity;
import com.tortedex.beqbe.CreateQubeActivity;
import com.tortedex.beqbe.DenounceQubeActivity;
import com.tortedex.beqbe.EditProfileActivity;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.ProfileDetailActivity;
import com.tortedex.beqbe.QubeDetailActivity;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.listeners.QubeAdapterReloaderListener;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.stats.StatsHelper;

/**
 * Class to store and manage qube opened in detail, profile or contextual menu
 */
public class QubeController {

    /**
     * Single shared instance, created on the first getController() call.
     */
    private static QubeController CONTROLLER;
    /**
     * Request code for the edit-profile screen. The result comes back to the current activity's
     * onActivityResult carrying this value.
     */
    public static final int REQUEST_EDIT_PROFILE = 5201;

    /**
     * Open a Qube when the app is opened by an external event.(Intent from other application)
     */
    public void openQubeWithUri(Uri data){
        // The "show" query parameter takes precedence over the path. The id is the text before the
        // first hyphen, so "show=123-name" opens product 123.
        String show = data.getQueryParameter("show");
        if (show != null){
            // Long.parseLong throws NumberFormatException when the text before the first hyphen is
            // not a number.
            String id = show.split("-")[0];
            openQubeDetail(Long.parseLong(id),Qube.PRODUCT);
        }
        else{
            // A last segment such as "45-name" under "/p/" opens profile 45. A path with neither
            // "/p/" nor "/c/" opens nothing.
            if (data.getPath().contains("/p/")){
                String id = data.getLastPathSegment().split("-")[0];
                openQubeDetail(Long.parseLong(id),Qube.PROFILE);
            }
            else if (data.getPath().contains("/c/")){
                String id = data.getLastPathSegment().split("-")[0];
                openQubeDetail(Long.parseLong(id),Qube.CATALOG);
            }
        }
    }

    /**
     * Open the detail page of a qube, or the profile page if the qube is a profile.
     */
    public void openQubeDetail(Qube q){
        // A qube with no type is opened as a product.
        if (q.getType() == null || q.getType().equals(Qube.PRODUCT) || q.getType().equals(Qube.CATALOG)){
            Intent detail = new Intent(MyApplication.getInstance().getCurrentActivity().getApplicationContext(),
                    QubeDetailActivity.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK,
            // because that context is not an activity.
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("qube", q);
            // This overload passes the full qube with -1 as its id. The id-based overload below
            // passes an empty Qube with the real id instead.
            detail.putExtra("qubeId", Long.valueOf(-1L));
            Boolean isCatalog = false;
            if (q.getType() != null && q.getType().equals(Qube.CATALOG)){
                isCatalog = true;
            }
            detail.putExtra("isCatalogue", isCatalog);
            MyApplication.getAppContext().startActivity(detail);
        }
        else if (q.getType().equals(Qube.PROFILE)){
            Intent detail = new Intent(MyApplication.getInstance().getCurrentActivity().getApplicationContext(),
                    ProfileDetailActivity.class);
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("qube", q);
            detail.putExtra("qubeId", Long.valueOf(-1L));
            MyApplication.getAppContext().startActivity(detail);
        }
    }

    /**
     * Open the detail or profile page with a new Qube and the id qubeId.
     */
    public void openQubeDetail(Long qubeId, String type){
        // type must be non-null here, unlike the qube type in the overload above.
        if (type.equals(Qube.PRODUCT) || type.equals(Qube.CATALOG)){
            Intent detail = new Intent(MyApplication.getInstance().getCurrentActivity().getApplicationContext(),
                    QubeDetailActivity.class);
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("qube", new Qube());
            detail.putExtra("qubeId", qubeId);
            Boolean isCatalog = false;
            if (type.equals(Qube.CATALOG)){
                isCatalog = true;
            }
            detail.putExtra("isCatalogue", isCatalog);
            MyApplication.getAppContext().startActivity(detail);
        }
        else if (type.equals(Qube.PROFILE)){
            Intent detail = new Intent(MyApplication.getInstance().getCurrentActivity().getApplicationContext(),
                    ProfileDetailActivity.class);
            detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detail.putExtra("qube", new Qube());
            detail.putExtra("qubeId",qubeId);
            MyApplication.getAppContext().startActivity(detail);
        }
    }

    /**
     * Show a popup to manage profile actions (logout and edit).
     */
    public void showMyProfileOptions(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
        builder.setItems(R.array.myProfileActions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cases follow the order of R.array.myProfileActions, so reordering that array
                // means changing these cases.
                switch (which){
                    case 0: //logout
                        UserController.getController().closeSession();
                        BottomBarController.getController().openHome();
                        break;
                    case 1: //edit profile
                        Intent request = new Intent(
                                MyApplication.getInstance().getCurrentActivity().getBaseContext(),
                                EditProfileActivity.class);
                        // The result arrives in the current activity's onActivityResult under
                        // REQUEST_EDIT_PROFILE.
                        MyApplication.getInstance().getCurrentActivity().startActivityForResult(request,REQUEST_EDIT_PROFILE);

                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Pupup to show available actions in a Qube.
     * @param qube the qube used in the actions
     * @param reloader class to refresh the Qube page if appropriate.
     */
    public void showQubeOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        if (!UserController.getController().isUserLogued()){
            showQubeNotLoguedOptions(qube,reloader);
        }
        else{
            showQubeLoguedOptions(qube,reloader);
        }
    }

    /**
     *Show available actions in a Qube when the user is not logued. Not logued users cannot save, send or edit qubes, they can only share and denounce.
     */
    private void showQubeNotLoguedOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
        builder.setItems(R.array.qubeNotLoguedActions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: //share
                        shareQube(qube);
                        break;
                    case 1: //denounce
                        openDenounceForm(qube);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     *Show available actions in a Qube when the user is logued.
     */
    private void showQubeLoguedOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
        String[] qubeLoguedActions = MyApplication.getAppContext().getResources().getStringArray(R.array.qubeLoguedActions);
        // A one-element array, so the listener can read a value set after it is declared. Captured
        // locals must be effectively final.
        final Boolean [] finalSaved = {false};
        if (LibraryController.getController().isQubeSaved(qube)){
            //saved qubes show manage instead of save
            qubeLoguedActions[1] = MyApplication.getAppContext().getResources().getString (R.string.manage);
            finalSaved[0] = true;
            if (LibraryController.getController().isQubeEditable(qube)){
                //only add edit button if is the user qube and there aren't unsupported ingredients
                String[] newArray = new String[qubeLoguedActions.length + 1];
                for (int i = 0; i < qubeLoguedActions.length; i++) {
                    newArray[i] = qubeLoguedActions[i];
                }
                newArray[qubeLoguedActions.length] = MyApplication.getAppContext().getResources().getString(R.string.edit);
                qubeLoguedActions = newArray;
            }
        }
        builder.setItems(qubeLoguedActions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Indices follow R.array.qubeLoguedActions, with index 1 relabelled for saved
                // qubes and edit appended at the end.
                switch (which){
                    case 0: //share
                        shareQube(qube);
                        break;
                    case 1: //save/manage
                        if (!finalSaved[0]){
                            LibraryController.getController().saveQube(qube,reloader);
                        }
                        else{
                            LibraryController.getController().showAddQubeToBoxPopup(qube,reloader);
                        }
                        break;
                    case 2: //send
                        sendQube(qube);
                        break;
                    case 3: //denounce
                        openDenounceForm(qube);
                        break;
                    case 4: //edit
                        openEditQube(qube);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Pupup to show available actions in a Profile.
     * @param qube the qube used in the actions
     * @param reloader class to refresh the Qube page if appropriate.
     */
    public void showProfileOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        if (!UserController.getController().isUserLogued()){
            showProfileNotLoguedOptions(qube,reloader);
        }
        else{
            showProfileLoguedOptions(qube,reloader);
        }
    }

    /**
     *Show available actions in a profile when the user is not logued. Not logued users cannot add contacts, save or send qubes, they can only share and denounce.
     */
    private void showProfileNotLoguedOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
        builder.setItems(R.array.profileNotLoguedActions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case 0: //share
                        shareQube(qube);
                        break;
                    case 1: //denounce
                        openDenounceForm(qube);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     *Show available actions in a profile when the user is  logued.
     */
    private void showProfileLoguedOptions(final Qube qube, final QubeAdapterReloaderListener reloader){
        AlertDialog.Builder builder = new AlertDialog.Builder(MyApplication.getInstance().getCurrentActivity());
        String [] array =  MyApplication.getAppContext().getResources().getStringArray(R.array.profileLoguedActions);
        final Boolean[] finalSaved = {false};
        if (LibraryController.getController().isQubeSaved(qube)){
            //saved profiles show manage instead of save
            array[2] = MyApplication.getAppContext().getResources().getString (R.string.manage);
            finalSaved[0] = true;
        }

        //friendship button label depends on the current friendship status
        String friendshipKey = "friendship_"+LibraryController.getController().getFriendshipStatus(qube)+"_title";
        int text_id = MyApplication.getAppContext().getResources().getIdentifier(friendshipKey, "string", MyApplication.getAppContext().getPackageName());
        array[0] = MyApplication.getAppContext().getResources().getString(text_id);

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    // Index 0 is the friendship action whose label was set above.
                    case 0:
                        LibraryController.getController().sendFriendOperation(qube);
                        break;
                    case 1: //share
                        shareQube(qube);
                        break;
                    case 2: //save/manage
                        if (!finalSaved[0]){
                            LibraryController.getController().saveQube(qube,reloader);
                        }
                        else{
                            LibraryController.getController().showAddQubeToBoxPopup(qube,reloader);
                        }
                        break;
                    case 3: //send
                        sendQube(qube);
                        break;
                    case 4: //denounce
                        openDenounceForm(qube);
                        break;
                }
            }
        });
        builder.create().show();
    }

    /**
     * Open the form to denounce a qube.
     */
    public void openDenounceForm(Qube qube){
        Intent request = new Intent(
                MyApplication.getInstance().getCurrentActivity().getBaseContext(),
                DenounceQubeActivity.class);
        request.putExtra("qube",qube);
        MyApplication.getInstance().getCurrentActivity().startActivity(request);
    }

    /**
     * Open the form to edit a qube.
     */
    public void openEditQube(Qube qube){
        Intent request = new Intent(
                MyApplication.getInstance().getCurrentActivity().getBaseContext(),
                CreateQubeActivity.class);
        request.putExtra("qube",qube);
        MyApplication.getInstance().getCurrentActivity().startActivity(request);

    }

    /**
     * Share a qube with external apps using the system share intent.
     */
    public void shareQube(Qube qube){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // The shared text is the qube name, a newline, then its URL.
        sendIntent.putExtra(Intent.EXTRA_TEXT, qube.getName() + "\n" + qube.getQubeUrl());
        sendIntent.setType("text/plain");
        // createChooser shows the app picker every time, instead of reusing a default app.
        MyApplication.getInstance().getCurrentActivity().startActivity(Intent.createChooser(sendIntent, MyApplication.getAppContext().getResources().getString(R.string.share)));
        // Recorded once the chooser opens, whether or not the user completes the share.
        StatsHelper.sendEvent("user_interaction", "compartir", "qube",null);
    }

    /**
     * Open a conversation that is created to send the qube to a friend.
     */
    public void sendQube(Qube qube){
        // Login is checked again here because sendQube is public and can be called from outside
        // these menus.
        if (!UserController.getController().isUserLogued()){
            BottomBarController.getController().openLogin();
        }
        else{
            Intent request = new Intent(
                    MyApplication.getInstance().getCurrentActivity().getBaseContext(),
                    CreateConversationActivity.class);
            request.putExtra("qube",qube);
            MyApplication.getInstance().getCurrentActivity().startActivity(request);
        }
    }

    /**
     * Created lazily on the first call.
     */
    public static QubeController getController(){
        if (CONTROLLER == null){
            CONTROLLER = new QubeController();
        }
        return CONTROLLER;
    }
}
