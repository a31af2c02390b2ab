/*
 * Runs the start screen. A loading overlay waits, then fades out. When the fade starts, ads are
 * shown and requested, unless back was already pressed. When it ends, the gallery button appears.
 * Releasing that button checks external storage and, on newer Android, the write-storage
 * permission before opening EditorActivity. A denial shows a dialog that can ask again. Once
 * native ads load, a carousel of them is placed under the button and advanced by a Handler
 * callback that re-posts itself; onStop halts it and onResume restarts it. Each time the window
 * gains focus, the title image is resized to the screen width.
 */
package com.dorrobex;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.NativeAdsAdapter;
import com.facebook.ads.NativeAd;
import com.helper.AdHelper;
import com.lsjwzh.widget.recyclerviewpager.LoopRecyclerViewPager;

import java.util.ArrayList;

public class MainActivity extends Activity implements AdHelper.AdsListener {

    ImageView titleI;
    ImageView galeryI;
    TextView privacyPolicyTextView;

    /**
     * Set true only when the loading fade ends.
     */
    boolean loaded = false;

    LoopRecyclerViewPager mRecyclerView;
    Handler animateLoopHandler;

    Runnable animateCallback;
    ArrayList<NativeAd> localNativeAdsList;

    /**
     * Set by onBackPressed. If it is true when the fade starts, the start interstitial, native ads
     * and banner are all skipped.
     */
    boolean backPressed = false;

    /**
     * Read once in onCreate, so the gallery button tests the storage state from creation time, not
     * from the moment of the press.
     */
    String storageState ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        backPressed = false;

        // The start interstitial is loaded here and shown when the loading fade starts, about four
        // seconds later.
        AdHelper.getInstance(this).loadStartInterstitial();

        // The fade's listener runs only after its 4000 ms delay, so galeryI, which is assigned
        // below, is already set when onAnimationEnd uses it.
        initLoading();

        storageState = Environment.getExternalStorageState();
        titleI = (ImageView)findViewById(R.id.titleI);
        titleI.setVisibility(View.INVISIBLE);

        galeryI = (ImageView)findViewById(R.id.galeryI);
        // Hidden until the loading fade ends.
        galeryI.setVisibility(View.INVISIBLE);

        // Returning true consumes ACTION_DOWN, which is needed for the ACTION_UP that does the
        // work to reach this listener. The pressed drawable is swapped in on down and restored on
        // up.
        galeryI.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        //User pressed button
                        galeryI.setImageResource(R.drawable.gallery_btnsel);
                        break;

                    case MotionEvent.ACTION_UP:
                        //User released button
                        galeryI.setImageResource(R.drawable.gallery_btn);

                        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                            // Above LOLLIPOP_MR1 (API 23 and up), storage permission is granted at
                            // run time; older versions grant it at install, so the gallery opens
                            // directly.
                            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
                                // Request code 101 is the one onRequestPermissionsResult matches
                                // to open the gallery.
                                if(!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                    requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
                                else
                                    openGallery();
                            } else {
                                openGallery();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The raw state string from Environment is appended to the message,
                            // for example when the storage is unmounted.
                            builder.setMessage(getString(R.string.external_storage_message) + storageState)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        break;
                }
                return true;
            }
        });

        adjustPrivacyPolicyText();
    }

    public void openGallery(){
        Intent intent = new Intent(this, EditorActivity.class);
        startActivity(intent);
    }


    /**
     * ContextCompat gives the same check on every API level. The result is only GRANTED or DENIED.
     */
    private boolean checkIfAlreadyhavePermission(String permission) {
        int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    //Requesting permission
    private void requestForSpecificPermission(String permisson,int code) {
        ActivityCompat.requestPermissions(this, new String[]{permisson}, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Only one permission is requested, so only the first result is read. A cancelled
                // request delivers no results and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openGallery();
                } else {
                    // Permission Denied
                    showPermissionDialog("Storage permission is required to load your photos. \n\n Would you like to allow this permission?");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * "Yes" asks again with code 101, so each further denial brings this dialog back, until the
     * user grants or picks "No".
     */
    public void showPermissionDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission denied");
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void initLoading() {
        // This empty listener makes the overlay clickable, so taps on it are consumed and don't
        // reach the views under it while it covers the screen.
        findViewById(R.id.loading).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Waits 4000 ms, then fades to transparent over 1000 ms, so the gallery button appears
        // about five seconds after onCreate.
        findViewById(R.id.loading).animate().alpha(0f).setStartDelay(4000).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if(!backPressed ){
                    AdHelper.getInstance(MainActivity.this).showStartInterstitial();
                    // This activity is passed as the AdsListener; its nativeLoaded callback builds
                    // the carousel.
                    AdHelper.getInstance(MainActivity.this).initializeNativeAds(getResources().getInteger(R.integer.nativeNo),MainActivity.this);
                    AdHelper.getInstance(MainActivity.this).addAdMobBanner((RelativeLayout)findViewById(R.id.adView));
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // An INVISIBLE view receives no touches, so once the overlay is hidden it stops
                // blocking the screen.
                findViewById(R.id.loading).setVisibility(View.INVISIBLE);
                galeryI.setVisibility(View.VISIBLE);
                loaded = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
    }

    /**
     * On the first call, when the adapter is still null, the pager is configured and sized. Later
     * calls only replace the adapter with the current ad list.
     */
    private void nativeAdsSetup(){
        mRecyclerView = (LoopRecyclerViewPager)findViewById(R.id.native_view);

        localNativeAdsList = AdHelper.getInstance(this).getNativeAds();

        if(mRecyclerView != null && mRecyclerView.getAdapter() == null){
            DisplayMetrics displaymetrics = getBaseContext().getResources().getDisplayMetrics();

            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setTriggerOffset(0.10f);
            mRecyclerView.setFlingFactor(0.10f);
            mRecyclerView.setLayoutManager(layout);
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
            mRecyclerView.setSinglePageFling(false);

            // The carousel is as wide as the gallery button and as tall as the whole screen, and
            // sits below the button. An INVISIBLE button is still laid out, so its width is valid
            // even before the fade ends.
            int height = displaymetrics.heightPixels;
            int width = galeryI.getWidth();

            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(width, height);
            rllp.addRule(RelativeLayout.BELOW, R.id.galeryI);
            rllp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRecyclerView.setLayoutParams(rllp);

            // Every touch is swallowed, so the user cannot scroll the carousel; only the timed
            // callback moves it.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });

            findViewById(R.id.nativeAdContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.nativeAdContainer).setAlpha(1f);
        } else {
            mRecyclerView.setAdapter(new NativeAdsAdapter(this, localNativeAdsList));
        }

        // animateNative starts the loop only once, so later native loads don't add a second timer.
        animateNative(getResources().getInteger(R.integer.nativeScrollTime));

    }

    public void animateNative(final long scrollItemTimeInMillisec){
        // The handler is created once, so later calls do nothing. The callback re-posts itself
        // every interval until onStop removes it.
        if(animateLoopHandler==null){

            animateCallback = new Runnable(){public void run(){

                // With 3 items, position 2 jumps back to 0 without animation, while position 0
                // scrolls smoothly to 1. The last position is handled here, so the modulo below
                // never wraps.
                if(mRecyclerView.getCurrentPosition() == mRecyclerView.getAdapter().getItemCount()-1){
                    mRecyclerView.scrollToPosition(0);
                }else{
                    mRecyclerView.smoothScrollToPosition((mRecyclerView.getCurrentPosition() + 1) % (mRecyclerView.getAdapter().getItemCount()));
                }
                animateLoopHandler.postDelayed(this, scrollItemTimeInMillisec);
            }};
            animateLoopHandler= new Handler();
            animateLoopHandler.postDelayed(animateCallback, scrollItemTimeInMillisec);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs every time focus returns, for example after a dialog closes, so the size is
        // applied again each time.
        if (hasFocus) {

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float Swidth = metrics.widthPixels;

            titleI.setVisibility(View.VISIBLE);

            // Title height scaled from a 720 px wide layout.
            float zoom = Swidth / 720;
            // On a 1080 px wide screen, zoom is 1.5 and the title is 600 px tall. At 720 px it is
            // 400 px tall.
            int titleH = (int) (400 * zoom);

            RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams((int) Swidth, titleH);
            paramsTitle.addRule(RelativeLayout.BELOW, R.id.adView);
            paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleI.setLayoutParams(paramsTitle);

        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
        // Restarts the carousel that onStop halted.
        if(animateLoopHandler!=null){
            // Removing the callback first keeps a resume from queuing a second copy, which would
            // double the scroll rate. On the first resume after onCreate the handler is still
            // null.
            animateLoopHandler.removeCallbacks(animateCallback);
            animateLoopHandler.postDelayed(animateCallback, getResources().getInteger(R.integer.nativeScrollTime));
        }
    }

    @Override
    protected void onStop() {
        // The handler stays null until native ads have loaded.
        if(animateLoopHandler!=null){
            animateLoopHandler.removeCallbacks(animateCallback);
        }
        AdHelper.getInstance(this).onStop();
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity here.
        backPressed = true;
        AdHelper.getInstance(this).showAppExitInterstitial();
    }

    @Override
    public void nativeLoaded() {
        nativeAdsSetup();
    }

    @Override
    public void nativeFailed() {
        // On failure the error is only logged. The carousel and its timer are never created.
        Log.e("TEST", "Native Failed");
    }

    private void adjustPrivacyPolicyText() {
        privacyPolicyTextView = (TextView)findViewById(R.id.privacyPolicyTextView);
        // OR-ing the flag adds the underline and keeps the paint flags already set.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyUrl);
                // An empty URL resource makes the link do nothing.
                if(url != null && url.length() > 0)
                {
                    // Any failure to start a browser, such as no app able to handle the URL, is
                    // caught and ignored, so the tap just has no effect.
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                    catch (Exception e) {
                    }

                }
            }
        });
    }
}
