/*
 * Shows promotional banner bars over the current screen and routes taps on them. addBanner
 * inflates the banner layout into the current activity's content frame, fills it from a Banner
 * through loadBannerInfo, fades it in with showAnimating and reports the display with
 * SendBannerPrintTask. Each tappable part opens a link or a qube and reports the click with a
 * label naming that part. Showing and removing a banner also moves the bottom bar through
 * BottomBarController.setOffset, so the two controllers share the bar's position.
 */
package com.tortedex.beqbe.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.tortedex.beqbe.HomeActivity;
import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.QubeDetailActivity;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Banner;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.task.SendBannerClickTask;
import com.tortedex.beqbe.task.SendBannerPrintTask;
import com.tortedex.beqbe.util.ImageLoader;

import java.util.List;
import java.util.regex.Pattern;

public class BannerController {

    private int currentTab;
    private List<View> allBanners;

    private static BannerController CONTROLLER;

    private Boolean animating;


    /**
     * Returns the new banner view, or null when nothing is shown. A banner is shown only if the
     * current activity is a HomeActivity or QubeDetailActivity and the banner has a non-null,
     * non-empty mobile background URL. The returned view is what removeBanner takes.
     */
    public View addBanner(final Banner bannerInfo){

        View v= null;
        Activity a = MyApplication.getInstance().getCurrentActivity();
        if(a != null && (a instanceof HomeActivity || a instanceof QubeDetailActivity) && bannerInfo.getMobile_background_url() != null && !bannerInfo.getMobile_background_url().equals("")){
            LayoutInflater inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.banner_bar, null);
            ViewGroup rootView =(ViewGroup) MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
            rootView.addView(v);
            loadBannerInfo(v, bannerInfo);
            showAnimating(v);
            new SendBannerPrintTask().execute(bannerInfo);
        }

        return v;
    }


    private void loadBannerInfo(View banner, final Banner bannerInfo){
        final Button bannerButton = (Button) banner.findViewById(R.id.bannerButton);
        final ImageView bannerImage = (ImageView) banner.findViewById(R.id.bannerImage);
        final ImageView bannerBackground = (ImageView) banner.findViewById(R.id.bannerBackgroundImage);

        bannerButton.setText(bannerInfo.getButton_text());
        // Color.parseColor accepts strings such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on unknown input, so both colour fields must be in such a form.
        bannerButton.setBackgroundColor(Color.parseColor(bannerInfo.getButton_color()));
        bannerButton.setTextColor(Color.parseColor(bannerInfo.getButton_text_color()));
        // The attached qube and its thumbnail must be present, because the small image shows the
        // qube's preview picture.
        ImageLoader.loadImage(bannerInfo.getAttached_qube().getThumbnail().getPreviewUrl(), bannerImage);
        ImageLoader.loadImage(bannerInfo.getMobile_background_url(), bannerBackground);

        bannerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBannerUrl(bannerInfo.getButton_href());
                // The second argument tells SendBannerClickTask which part was tapped: button,
                // background or qube.
                new SendBannerClickTask().execute(bannerInfo, "button");
            }
        });

        bannerBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBannerUrl(bannerInfo.getBackground_href());
                new SendBannerClickTask().execute(bannerInfo, "background");
            }
        });

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QubeController.getController().openQubeDetail(bannerInfo.getAttached_qube());
                new SendBannerClickTask().execute(bannerInfo, "qube");
            }
        });
    }


    // Product and profile links open in the app; any other link goes to the browser
    void openBannerUrl(String url){
        if (url.contains("shopsite.example/?show=")) {
            String[] splitUrl = url.split(Pattern.quote("?show="));
            long qubeId = Long.parseLong(splitUrl[1].split("-")[0]);
            QubeController.getController().openQubeDetail(qubeId, Qube.PRODUCT);

        } else if (url.contains("shopsite.example/p/")) {
            String[] splitUrl = url.split(Pattern.quote("/p/"));
            long qubeId = Long.parseLong(splitUrl[1].split("-")[0]);
            QubeController.getController().openQubeDetail(qubeId, Qube.PROFILE);
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // If no installed app can handle the URL, the exception is printed and the tap has no
            // effect.
            try {
                MyApplication.getInstance().getCurrentActivity().startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    public void showAnimating(View bannerView) {
        AlphaAnimation panelAnim = new AlphaAnimation(0.0f, 1.0f);
        panelAnim.setDuration(200);
        // Keeps the view fully opaque after the 200 ms fade instead of returning it to its state
        // before the animation.
        panelAnim.setFillAfter(true);
        bannerView.startAnimation(panelAnim);

        // Passes the banner height, cast to whole pixels, to the bottom bar's setOffset;
        // removeBanner later resets this offset to 0.
        BottomBarController.getController().setOffset((int) MyApplication.getAppContext().getResources().getDimension(R.dimen.banner_height));

    }


    public void removeBanner(final View banner) {
        AlphaAnimation panelAnim = new AlphaAnimation(1.0f, 0.0f);
        panelAnim.setDuration(400);
        panelAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation p1) {

            }

            public void onAnimationRepeat(Animation p1) {

            }

            // The view is removed only after the 400 ms fade ends, so the fade stays visible. The
            // banner must still have a parent at this point.
            public void onAnimationEnd(Animation p1) {
                ViewGroup viewParent = (ViewGroup) banner.getParent();
                viewParent.removeView(banner);
            }
        });
        banner.startAnimation(panelAnim);

        // This runs at once, so the bottom bar returns to offset 0 while the banner is still
        // fading.
        BottomBarController.getController().setOffset(0);
    }


    public Boolean isAnimating() {
        return animating;
    }


    // region Singleton
    public static BannerController getController()
    {
        if (CONTROLLER == null)
        {
            CONTROLLER = new BannerController();
        }
        return CONTROLLER;
    }
    // endregion Singleton

}
