/*
 * Manages the bottom navigation bar on whichever activity MyApplication reports as current. addBar
 * inflates the bar into that activity's content frame, wires its five buttons and shows the
 * unread-message bubble. Later calls find the bar again by its bottom_bar id instead of keeping a
 * reference. hideTranslating and showTranslating slide the bar out and back in, tracking progress
 * in the shared animating flag, and setOffset lets BannerController move the bar. Opening
 * messages, the profile or quick qube creation requires a logged-in user and otherwise falls back
 * to the login screen.
 */
package com.tortedex.beqbe.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortedex.beqbe.ConversationsAlertsActivity;
import com.tortedex.beqbe.CreateFastQubeActivity;
import com.tortedex.beqbe.HomeActivity;
import com.tortedex.beqbe.LoginFormActivity;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.MyProfileDetailActivity;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.SearchActivity;
import com.tortedex.beqbe.util.Utils;

public class BottomBarController {

    private int currentTab;
    private View bottomBarView;

    private static BottomBarController CONTROLLER;

    private Boolean animating;


    public void addBar(){
        LayoutInflater inflater = (LayoutInflater) MyApplication.getInstance().getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.bottom_bar, null);
        ViewGroup rootView =(ViewGroup) MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(v);
        setButtonActions(v);
        // Shows the bubble right away from UserController's current notification count.
        showMessagesBubble(UserController.getController().getNotificationCount());
    }

    public void removeFromCurrentActivity(){

    }


    /**
     * Does nothing when the current activity has no bottom bar. Otherwise the pixel offset, which
     * is 0 or the banner height in the shown callers, is turned into an animation by
     * Utils.makeAnimation.
     */
    public void setOffset(int offset){
        View v = getBottomBar();
        if(v != null) {
            Animation animation = Utils.makeAnimation(v, offset);
            v.startAnimation(animation);
        }
    }


    public View getBottomBar(){
        // Searches the current activity's whole window, so the result is null when that activity
        // has no view with the bottom_bar id.
        View v = MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(R.id.bottom_bar);
        return v;
    }


    public void hideTranslating(){
        // Any exception, for example from a missing current activity, is caught and only logged,
        // and the bar is left unchanged.
        try {
            final View v = getBottomBar();
            // Only a visible bar is hidden; a bar that is already GONE is left alone.
            if (v != null && v.getVisibility() == View.VISIBLE) {
                hideMessagesBubble();
                animating = true;
                // Slides the bar 70 dp down from its place over 300 ms. The animating flag stays
                // true until the slide ends, when the bar becomes GONE and takes no layout space
                // or taps.
                TranslateAnimation panelAnim = new TranslateAnimation(0, 0, 0, Utils.dpToPx(MyApplication.getAppContext(), 70));
                panelAnim.setDuration(300);
                panelAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation p1) {

                    }

                    public void onAnimationRepeat(Animation p1) {

                    }

                    public void onAnimationEnd(Animation p1) {
                        animating = false;
                        v.setVisibility(View.GONE);
                    }
                });
                v.startAnimation(panelAnim);
            }
        }catch (Exception e){Log.i("BottomBar", "Not animating bottom bar");}
    }


    public void showTranslating(){
        try{
            final View v = getBottomBar();
            // Only a GONE bar, such as one left by hideTranslating, is brought back.
            if (v != null && v.getVisibility() == View.GONE) {
                animating = true;
                // Reverses the hide: the bar starts 70 dp below and slides up into place in 200
                // ms. The bubble and the VISIBLE state are restored only when the slide ends.
                TranslateAnimation panelAnim = new TranslateAnimation(0, 0, Utils.dpToPx(MyApplication.getAppContext(), 70), 0);
                panelAnim.setDuration(200);
                panelAnim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation p1) {

                    }

                    public void onAnimationRepeat(Animation p1) {

                    }

                    public void onAnimationEnd(Animation p1) {
                        showMessagesBubble(UserController.getController().getNotificationCount());
                        animating = false;
                        v.setVisibility(View.VISIBLE);
                    }
                });
                v.startAnimation(panelAnim);
            }
        }catch (Exception e){Log.i("BottomBar", "Not animating bottom bar");}
    }

    /**
     * Returns the flag set by the two slide methods. getController starts it at false, so in this
     * class it is never null.
     */
    public Boolean isAnimating() {
        return animating;
    }

    /**
     * Expects a view inflated from the bottom_bar layout that contains all five button ids. Each
     * button only calls its matching open method.
     */
    public void setButtonActions(View bar){
        ImageButton homeButton = (ImageButton) bar.findViewById(R.id.homeButton);
        ImageButton searchButton = (ImageButton) bar.findViewById(R.id.searchButton);
        ImageButton messageButton = (ImageButton) bar.findViewById(R.id.messageButton);
        ImageButton profileButton = (ImageButton) bar.findViewById(R.id.profileButton);
        ImageButton createQubeButton = (ImageButton) bar.findViewById(R.id.createQubeButton);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHome();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessages();
            }
        });

        profileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfile();
            }
        });

        createQubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateQube();
            }
        });
    }


    public void openHome(){
        Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), HomeActivity.class);
        // With CLEAR_TOP, if a HomeActivity is already in the task, the activities above it are
        // closed, so home is reached without stacking another copy on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        MyApplication.getInstance().getCurrentActivity().startActivity(i);
    }

    public void openSearch(){
        Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), SearchActivity.class);
        MyApplication.getInstance().getCurrentActivity().startActivity(i);
    }

    public void openMessages(){

        // Messages, profile and quick qube creation all need a logged-in user; otherwise the login
        // form opens instead.
        if(UserController.getController().isUserLogued()){
            Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), ConversationsAlertsActivity.class);
            MyApplication.getInstance().getCurrentActivity().startActivity(i);
        }else {
            openLogin();
        }

    }

    public void openProfile(){
        if(UserController.getController().isUserLogued()) {
            Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), MyProfileDetailActivity.class);
            MyApplication.getInstance().getCurrentActivity().startActivity(i);
        }else {
            openLogin();
        }
    }

    public void openLogin(){
        Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), LoginFormActivity.class);
        MyApplication.getInstance().getCurrentActivity().startActivity(i);
    }

    public void openCreateQube(){
        if(UserController.getController().isUserLogued()) {
            Intent i = new Intent(MyApplication.getInstance().getCurrentActivity().getBaseContext(), CreateFastQubeActivity.class);
            MyApplication.getInstance().getCurrentActivity().startActivity(i);
        }else {
            openLogin();
        }
    }

    public void showMessagesBubble(int num){

        if(UserController.getController().isUserLogued()){
            // Example: 3 shows "3", 12 shows "+9", and 0 hides the bubble. Nothing changes when no
            // user is logged in, so a bubble that is already visible stays visible.
            if(num != 0){
                try {
                    // Both views are looked up in the current activity's window. If either one is
                    // missing, or any exception occurs, the call does nothing.
                    View circle = MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(R.id.message_bubble);
                    TextView bubbletext = (TextView) MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(R.id.message_bubble_text);

                    if(circle != null && bubbletext != null) {

                        if(num >= 10){
                            bubbletext.setText("+9");
                        }else{
                            bubbletext.setText("" + num);
                        }

                        circle.setVisibility(View.VISIBLE);
                        // Tapping the bubble leads to the same place as the messages button.
                        circle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMessages();
                            }
                        });
                    }
                }
                catch (Exception ignored){}
            }else {
                hideMessagesBubble();
            }
        }
    }

    public void hideMessagesBubble(){
        try {
            // Hides the bubble but keeps its text; showMessagesBubble sets the text again on the
            // next show.
            View circle = MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(R.id.message_bubble);
            if(circle != null) {
                circle.setVisibility(View.GONE);
            }
        }
        catch (Exception ignored){}
    }


    // region Singleton
    public static BottomBarController getController()
    {
        if (CONTROLLER == null)
        {
            CONTROLLER = new BottomBarController();
            // Initialised here so that isAnimating returns false, not null, before any slide has
            // run.
            CONTROLLER.animating = false;
        }
        return CONTROLLER;
    }
    // endregion Singleton

}
