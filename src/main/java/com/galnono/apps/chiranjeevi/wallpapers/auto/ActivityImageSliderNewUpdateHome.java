/*
 * A full-screen pager over a list of wallpapers passed in by the launching intent, where each page
 * loads its image with Glide and the buttons act on the page in view: favorite, info, share,
 * download, and setting the wallpaper. The opening position, page changes and onResume all go
 * through loadViewed, which rebinds the button listeners; view and download counts are sent to a
 * remote API by the static CountTask. An accelerometer listener, registered in onResume and
 * removed in onPause, moves the pager on strong shakes. AdMob, AppLovin MAX or StartApp
 * interstitials are loaded at start and shown after downloads, after wallpaper changes and on
 * swipes to pages whose index is a multiple of eight. The shared typeInterstitial flag decides
 * whether a dismissed AdMob or AppLovin ad shows a toast or closes the screen.
 */
package com.galnono.apps.chiranjeevi.wallpapers.auto;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galnono.apps.chiranjeevi.wallpapers.ActivitySetAsWallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.R;
import com.galnono.apps.chiranjeevi.wallpapers.adapter.AdapterTags;
import com.galnono.apps.chiranjeevi.wallpapers.auto.db.DatabaseManager;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Ads;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Config;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Constant;
import com.galnono.apps.chiranjeevi.wallpapers.utils.SharedPref;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Tools;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.muddzdev.styleabletoast.StyleableToast;
import com.startapp.sdk.adsbase.StartAppAd;

import hk.ids.gws.android.sclick.SClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own SensorEventListener, so onSensorChanged and onAccuracyChanged are the
 * callbacks passed to registerListener in onResume.
 */
public class ActivityImageSliderNewUpdateHome extends AppCompatActivity implements SensorEventListener {
    ViewPager viewPager;
    SwipeRefreshLayout lyt_spinner;
    ImageButton btnDownload, btnSet,btn_addWall;
    ImageView btnShare, imgThumb,closeButton, btnInfo;
    LikeButton btnFavorite;
    LinearLayout layoutFavorite;


    /**
     * Alternates on each shake that getAccelerometer acts on: false means the next shake moves one
     * page forward, true means it keeps the current page.
     */
    private boolean checkImage = false;

    /**
     * Direction of the last page change, set in onPageSelected by comparing with lastPosition. It
     * is used to skip past an entry without an image_id in the same direction.
     */
    boolean isRight = false;

    Handler handler;

    Runnable Update;

    /**
     * position starts as the intent's opening index and is later overwritten by getAccelerometer;
     * totalImage is the last valid index, items.size() - 1.
     */
    int position, totalImage, position_file;

    Tools tools;
    DataManger dataManger;
    DBHelper dbHelper;
    DatabaseManager dbMgr;

    public SharedPref sharedPref;
    Ads ads;


    /**
     * Two separate AdMob interstitials loaded with the same unit id: the first follows downloads
     * and wallpaper changes, the second is kept for page swipes. Each is set to null once shown,
     * so neither is shown twice.
     */
    private InterstitialAd adMobInterstitialAd, adMobInterstitialAd_Viewpager;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Count of consecutive AppLovin load failures, reset to 0 on a successful load; it sets the
     * retry delay in onAdLoadFailed.
     */
    private int retryAttempt;

    private StartAppAd startAppAd;


    /**
     * Replaced in onCreate by the list from the intent bundle; the pager, the buttons and the
     * counters all index into it with pager positions.
     */
    List<Wallpaper> items = new ArrayList<>();

    Wallpaper wallpaper;
    /**
     * Page index seen by the previous onPageSelected, seeded with the opening position so the
     * first swipe gets a direction.
     */
    private int lastPosition = 0;
    /**
     * True while an ad follows a download: a dismissal then shows the saved toast and reloads the
     * ad. When false, a dismissed AdMob or AppLovin ad finishes the activity. The show methods
     * clear it when no ad is ready.
     */
    Boolean typeInterstitial = false;


    /**
     * Tags of the page in view, split on commas and rebuilt on each page change; the info dialog
     * binds adapterTags each time it opens.
     */
    ArrayList<String> arrayListTags;
    AdapterTags adapterTags;

    private SensorManager sensorManager;
    /**
     * Time in ms of the last shake acted on; strong readings less than 200 ms after it are
     * ignored.
     */
    private long lastUpdate;

    /**
     * The launching intent must carry a BUNDLE extra holding the list under ARRAY_LIST and a
     * POSITION inside that list, since both are used without checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_slider_new);
        position = getIntent().getIntExtra(Constant.POSITION, 0);

        wallpaper = (Wallpaper) getIntent().getSerializableExtra(Constant.EXTRA_OBJC);
        Bundle args = getIntent().getBundleExtra(Constant.BUNDLE);
        items = (List<Wallpaper>) args.getSerializable(Constant.ARRAY_LIST);

        // Replaces the object passed as key.EXTRA_OBJC with the list entry at the opening
        // position.
        wallpaper = items.get(position);

        dbMgr=DatabaseManager.getInstance(this);
        dataManger=new DataManger(this);

        sharedPref = new SharedPref(this);
        tools = new Tools(this);
        lyt_spinner = findViewById(R.id.lyt_progress);
        // Disabled so a pull gesture cannot start a refresh; the layout serves only as a spinner
        // that the code turns on and off with setRefreshing.
        lyt_spinner.setEnabled(false);

        dbHelper = new DBHelper(this);

        layoutFavorite = findViewById(R.id.layout_favorite);
        closeButton = findViewById(R.id.close_button);
        btnInfo=findViewById(R.id.btn_info);
        btn_addWall=findViewById(R.id.btn_add_autoWall);
        // Hidden from the start; its click listener is still bound in loadViewed.
        btn_addWall.setVisibility(View.GONE);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnDownload = findViewById(R.id.btn_download);
        btnShare = findViewById(R.id.btn_share);
        btnSet = findViewById(R.id.btn_set);
        imgThumb = findViewById(R.id.img_thumb);

        // Binds the button listeners before the pager exists; the favorite and info listeners
        // bound here capture the opening index.
        loadViewed(position);


        totalImage = items.size() - 1;
        viewPager = findViewById(R.id.image_slider);
        handler = new Handler();
        // The page-change listener is added only further down, so this initial setCurrentItem
        // triggers no onPageSelected. That is why the favorite state, the listeners and the view
        // count for the opening page are set up by hand in onCreate.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(position);
        lastPosition = position;

        // Counts one view of the opening wallpaper, only when a network is available; the request
        // runs in CountTask and its reply does not reach the UI.
        if (tools.isNetworkAvailable()) {
            new CountTask().execute("https://wallpapers.example/api/api.php?action=view_count&id=" +
                    items.get(position).image_id);
        }

        // Splitting on commas: "nature,sky" gives ["nature","sky"], and an empty tags string gives
        // a one-element list holding an empty string. tags must not be null here.
        arrayListTags = new ArrayList<>(Arrays.asList(items.get(position).tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);


        // lastUpdate starts at the time the screen opens, so a shake within the first 200 ms is
        // ignored.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        lastUpdate = System.currentTimeMillis();
        firstFav();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Fires for pages 0, 8, 16 and so on. The AdMob pager ad shows only if one is
                // loaded; with other ad networks that field is never assigned, so nothing happens.
                if(page % 8 == 0) {
                    showInterstitialAd_Viewpager();
                }


                int CurrentPosition = viewPager.getCurrentItem();
                position_file = CurrentPosition;

                // Direction example: lastPosition 5 and current 4 sets isRight false. Equal
                // indexes leave isRight as it was.
                if (lastPosition > CurrentPosition) {
                    System.out.println("Left");
                    isRight = false;
                } else if (lastPosition < CurrentPosition) {
                    System.out.println("Right");
                    isRight = true;
                }
                lastPosition = CurrentPosition;

                // Only entries with an image_id are treated as real pages. A null id makes the
                // pager jump one more page in the last direction: moving right onto 4 with a null
                // id selects 5, which runs this listener again.
                if (items.get(CurrentPosition).image_id != null) {

                    if (dbHelper.isFavoritesExist(items.get(CurrentPosition).image_id)) {
                        btnFavorite.setLiked(true);
                    } else {
                        btnFavorite.setLiked(false);
                    }

                    // Rebinds every button for the new page; the favorite and info listeners use
                    // the index passed here.
                    loadViewed(CurrentPosition);

                    if (tools.isNetworkAvailable()) {
                        new CountTask().execute("https://wallpapers.example/api/api.php?action=view_count&id=" +
                                items.get(CurrentPosition).image_id);
                    }

                    // A new tag adapter for the page in view; the info dialog uses it the next
                    // time it opens.
                    arrayListTags = new ArrayList<>(Arrays.asList(items.get(CurrentPosition).tags.split(",")));
                    adapterTags = new AdapterTags(ActivityImageSliderNewUpdateHome.this, arrayListTags);

                } else {
                    if (isRight) {
                        viewPager.setCurrentItem(CurrentPosition + 1);
                    } else {
                        viewPager.setCurrentItem(CurrentPosition - 1);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Starts the AdMob SDK with an empty completion callback; the ad loading below does not
        // wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Banner loading is handed to Ads with the slider's banner flag; interstitial loading
        // depends on Config, as in LoadInterstitial.
        ads = new Ads(this);
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same path as the system back button, so the fade transition in
                // onBackPressed applies.
                onBackPressed();
            }
        });

    }

    /**
     * Sets the heart to match the favorites database for the opening index; page changes do the
     * same inside onPageSelected.
     */
    public void firstFav() {
        // favorite
        if (dbHelper.isFavoritesExist(items.get(position).image_id)) {
            btnFavorite.setLiked(true);
        } else {
            btnFavorite.setLiked(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only accelerometer events are handled, and onResume registers just that sensor.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
        }
    }
    /**
     * Squared acceleration in units of g squared, so a phone at rest reads about 1. The threshold
     * 2 means a total of at least about 1.41 g: for example, x 0, y 13.9, z 0 gives 193.2 / 96.2,
     * about 2.01.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        float accelerationSquared = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        long actualTime = System.currentTimeMillis();
        if (accelerationSquared >= 2)
        {
            // A strong reading within 200 ms of the last acted-on shake is dropped without
            // updating lastUpdate, so a long shake counts at most once per 200 ms.
            if (actualTime - lastUpdate < 200) {
                return;
            }
            lastUpdate = actualTime;
            // When checkImage is true, the current page is set again and the pager stays put; when
            // false, the pager moves one page forward. Example on page 2: the first shake goes to
            // 3, the next stays on 3, and the third goes to 4.
            if(checkImage){
                position =  viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);
            } else{
                position =  viewPager.getCurrentItem();
                position = position+1;
                if(position == totalImage){
                    position = totalImage;
                }
                viewPager.setCurrentItem(position);
            }
            checkImage = !checkImage;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds to the page in view, which swipes and the shake handler may have moved.
        loadViewed(viewPager.getCurrentItem());
        // Registered here and unregistered in onPause, so shakes move pages only while the
        // activity is in the foreground. SENSOR_DELAY_NORMAL is the slowest of the standard rates.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(Update);
        sensorManager.unregisterListener(this);
    }


    /**
     * Saves the image through Tools.downloadImageLegacyAutoWall, the path used by the "add to Auto
     * Wallpapers" dialog. After a fixed 5000 ms it hides the spinner, shows an ad with
     * typeInterstitial set and reports a download. The delay is not tied to the end of the save.
     */
    public void downloadWallpaperAuto(String url) {

        // Below Android 11 (API 30) the storage write permission is needed. Without it, the
        // request dialog opens and this call returns, so the user has to start the action again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        lyt_spinner.setRefreshing(true);

        // Name parts from the URL: ".../upload/sky.jpg" gives imageName "sky.jpg", name_only "sky"
        // and extension ".jpg". The last path segment needs a dot, otherwise lastIndexOf returns
        // -1 and substring throws.
        String imageName = url.substring(url.lastIndexOf('/') + 1);
        String name_only = imageName.substring(0, imageName.lastIndexOf('.'));
        String extension = url.substring(url.lastIndexOf("."));

        Tools.downloadImageLegacyAutoWall(this, name_only, url, extension);

        Log.e("filepath", url);

        // The download is counted for the page in view now, not for the one in view after the delay.
        String image_id = items.get(viewPager.getCurrentItem()).image_id;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);

            // The ad network is chosen by Config.AD_TYPE. Any other value shows no ad and no
            // toast, but the download count below is still sent.
            if (Config.AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            }
            new CountTask().execute("https://wallpapers.example/api/api.php?action=download_count&id=" +
                    image_id);
        }, 5000);
    }

    /**
     * Rebinds the six button listeners for one page. The info and favorite listeners capture the
     * position argument, while share, set, add and download read viewPager.getCurrentItem() at
     * click time. Each click listener set here replaces the one bound by the previous call.
     */
    private void loadViewed(int position) {

        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityImageSliderNewUpdateHome.this);
                View view = getLayoutInflater().inflate(R.layout.display_item_info, null);
                alertDialogBuilder.setView(view);
                AlertDialog alertDialog = alertDialogBuilder.show();
                // The transparent window background lets the inflated layout's own shape show
                // instead of the default dialog frame.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout lyt_tags = view.findViewById(R.id.lyt_tags);
                RecyclerView recyclerViewTags = view.findViewById(R.id.recycler_view_tags);
                // The layout manager and spacing decoration are added to a RecyclerView inflated
                // fresh for each dialog, so decorations do not pile up across openings.
                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext()).setOrientation(ChipsLayoutManager.HORIZONTAL).build();
                recyclerViewTags.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chips_space), getResources().getDimensionPixelOffset(R.dimen.chips_space)));
                recyclerViewTags.setLayoutManager(chipsLayoutManager);
                TextView txt_id = view.findViewById(R.id.itemid);
                TextView txt_category = view.findViewById(R.id.txt_category_name);
                TextView txt_resolution = view.findViewById(R.id.txt_resolution);
                TextView txt_size = view.findViewById(R.id.txt_size);
                TextView txt_mime_type = view.findViewById(R.id.txt_mime_type);
                TextView txt_downloads = view.findViewById(R.id.txt_download_count);
                TextView txt_views = view.findViewById(R.id.txt_view_count);
                txt_id.setText(items.get(position).image_id);
                txt_category.setText(items.get(position).category_name);
                txt_resolution.setText(items.get(position).resolution);
                txt_size.setText(items.get(position).size);
                txt_mime_type.setText(items.get(position).mime);
                txt_views.setText(String.valueOf(items.get(position).views));
                txt_downloads.setText(String.valueOf(items.get(position).downloads));
                recyclerViewTags.setAdapter(adapterTags);
                // The tag section is hidden only when the tags string is exactly empty; the
                // adapter is bound either way.
                if (items.get(position).tags.equals("")) {
                    lyt_tags.setVisibility(View.GONE);
                } else {
                    lyt_tags.setVisibility(View.VISIBLE);
                }
            }
        });

        // Adds or removes the entry at the captured position in the local favorites database, then
        // forces the heart state and shows a toast.
        btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                dbHelper.addOneFavorite(items.get(position));
                btnFavorite.setLiked(true);
                Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.favorite_added));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dbHelper.deleteFavorites(items.get(position));
                btnFavorite.setLiked(false);
                Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.favorite_removed));
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the network because the image is fetched by URL. Upload entries
                // use the site root plus image_upload, url entries use image_url directly, and any
                // other type does nothing.
                if (!tools.isNetworkAvailable()) {
                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.alert_share));
                } else {

                    if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {

                        shareWallpaper("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);

                    } else {

                      if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                            shareWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                        }


                    }
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click goes on only when SClick.check returns true for the key
                // "sclick:button-click" and 2000 ms; otherwise it is ignored.
                if (SClick.check("sclick:button-click", 2000)) {
                    // Android 11 and later skip the permission check; below that, a missing
                    // permission opens the request and the click does nothing more.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || verifyPermissions()) {

                        if (items.get(viewPager.getCurrentItem()).type.equals("url")) {

                            // From Android 7 (API 24), the option dialog offers home, lock or
                            // both, which need the WallpaperManager flags added in that release.
                            // Older versions go straight to setWallpaper.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                            } else {
                                setWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                            } else {
                                setWallpaper("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                            }
                        }

                    } else {
                        return;
                    }
                }

            }



        });


        btn_addWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A confirmation before saving for auto wallpapers: Yes downloads the current
                // page's image through downloadWallpaperAuto, and No only closes the dialog.
                final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(ActivityImageSliderNewUpdateHome.this);
                builder.setMessage("Do you want to add to Auto Wallpapers.");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                                    downloadWallpaperAuto(items.get(viewPager.getCurrentItem()).image_url);
                                } else {
                                    downloadWallpaperAuto("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                                }

                            }
                        });
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                androidx.appcompat.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The download URL depends on type: url entries use image_url, and every other
                    // type is treated as an upload under the site root.
                    if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                        downloadWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                    } else {
                        downloadWallpaper("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                    }

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the closing animation
        // becomes a fade.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen like back; other items go to the default
            // handling.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the image to a file with Glide's download(), reads its bytes and hands them to
     * Tools.shareImage with a MIME type. Spaces in the URL first become %20, so "my wall.jpg"
     * becomes "my%20wall.jpg".
     */
    public void shareWallpaper(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }
        // submit() starts the request with no view target, so the listener does all the work.
        Glide.with(this)
                .download(url.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                        try {
                            // The MIME type comes from the current item's stored names, not from
                            // url. Only a lowercase ".png" ending gives image/png.
                            if (items.get(viewPager.getCurrentItem()).image_upload.endsWith(".png") ||
                                    items.get(viewPager.getCurrentItem()).image_url.endsWith(".png")) {
                                Tools.shareImage(ActivityImageSliderNewUpdateHome.this, Tools.getBytesFromFile(file), Tools.createName(url), "image/png");

                            } else {
                                Tools.shareImage(ActivityImageSliderNewUpdateHome.this, Tools.getBytesFromFile(file), Tools.createName(url), "image/jpeg");

                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed)));
                        }
                        // Returning true marks the result as handled, so Glide does not pass it on
                        // to the target.
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // With submit(), these callbacks can arrive off the main thread, so the
                        // toast is posted to the UI thread.
                        runOnUiThread(() -> Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed)));
                        return false;
                    }
                }).submit();
    }

    /**
     * Returns true if WRITE_EXTERNAL_STORAGE is granted. Otherwise it asks for the permission with
     * request code 1 and returns false at once without waiting for the answer; callers treat false
     * as a reason to stop.
     */
    public Boolean verifyPermissions() {
        int writeExternalPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    /**
     * Same steps as downloadWallpaperAuto, but the file is saved through
     * Tools.downloadImageLegacy.
     */
    public void downloadWallpaper(String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }

        lyt_spinner.setRefreshing(true);

        String imageName = url.substring(url.lastIndexOf('/') + 1);
        String name_only = imageName.substring(0, imageName.lastIndexOf('.'));
        String extension = url.substring(url.lastIndexOf("."));

        Tools.downloadImageLegacy(this, name_only, url, extension);

        // Read before the 5000 ms delay, so a swipe during the wait does not change which
        // wallpaper's download is reported.
        String image_id = items.get(viewPager.getCurrentItem()).image_id;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);

            if (Config.AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            }
            new CountTask().execute("https://wallpapers.example/api/api.php?action=download_count&id=" +
                    image_id);
        }, 5000);
    }

    /**
     * Downloads the file with Glide and passes its bytes and a MIME type to
     * Tools.setWallpaperFromOtherApp. The type comes from the URL's ending and is case-sensitive:
     * "a.gif" gives image/gif, "a.png" gives image/png, and anything else, "a.PNG" included, gives
     * image/jpeg.
     */
    public void setWallpaperFromOtherApp(String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !verifyPermissions()) {
            return;
        }

        Glide.with(this)
                .download(url.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onResourceReady(File file, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        // The listener can run on a background thread, so the spinner update and
                        // the file handling are posted to the UI thread; the file bytes are
                        // therefore read on the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);

                                try {

                                    if (url.endsWith(".gif")){
                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdateHome.this, Tools.getBytesFromFile(file), Tools.createName(url), "image/gif");

                                    } else if (url.endsWith(".png")){
                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdateHome.this, Tools.getBytesFromFile(file), Tools.createName(url), "image/png");

                                    } else {
                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdateHome.this, Tools.getBytesFromFile(file), Tools.createName(url), "image/jpeg");

                                    }

                                } catch (IOException e) {
                                    // A failure to read the file is only logged: the spinner is
                                    // already off and no toast appears.
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);
                                StyleableToast.makeText(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed), Toast.LENGTH_SHORT, R.style.mytoast).show();
                            }
                        });
                        // Returning false lets Glide also notify the target of the failure.
                        return false;
                    }

                }).submit();
    }

    /**
     * Used before Android 7: loads a Drawable into a CustomTarget and sets it with the
     * one-argument setBitmap. On success an ad follows 2500 ms later; typeInterstitial is not set
     * here, so a dismissed AdMob or AppLovin ad then finishes the activity.
     */
    public void setWallpaper(String url){
        Glide.with(this)
                .load(url.replace(" ", "%20"))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // The cast requires Glide to have decoded a BitmapDrawable; a GIF or any
                        // other drawable type throws ClassCastException here.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        try {
                            WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(bitmap);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (Config.AD_TYPE.equals("admob")) {
                                    showInterstitialAd();
                                } else if (Config.AD_TYPE.equals("applovin")) {
                                    showInterstitialApplovinAd();
                                } else if (Config.AD_TYPE.equals("startapp")) {
                                    showStartAppInterstitialAd();
                                }
                            }, 2500);

                        } catch (IOException e) {
                            e.printStackTrace();
                            Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                    }

                    // Nothing to release, because the bitmap is used only inside onResourceReady.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
    }
    /**
     * Shows a chooser with home, lock, both, crop and other-app options for the given URL. Each of
     * the first three dismisses the dialog, shows the spinner, loads the image with Glide and sets
     * it for the chosen screens, center-cropped to the display when the full-screen setting is on.
     * On success an ad follows 2500 ms later.
     */
    public void dialogOptionSetWallpaper(String url) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);

        alertDialogBuilder.setView(view);
        AlertDialog dialog = alertDialogBuilder.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout Home = view.findViewById(R.id.Home);
        RelativeLayout Lock = view.findViewById(R.id.Lock);
        RelativeLayout both = view.findViewById(R.id.Both);
        RelativeLayout crop = view.findViewById(R.id.crop);
        RelativeLayout otherapp = view.findViewById(R.id.Otherapp);

        // The other-app option is offered only when Config enables it.
        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS){
            otherapp.setVisibility(View.VISIBLE);
        } else{
            otherapp.setVisibility(View.GONE);
        }
        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lyt_spinner.setRefreshing(true);

                Glide.with(ActivityImageSliderNewUpdateHome.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                // CustomTarget callbacks already arrive on the main thread, so
                                // runOnUiThread runs this body at once.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                        try {
                                            // FLAG_SYSTEM sets only the home screen; null means no
                                            // crop hint and true allows backup. With full screen
                                            // on, the bitmap is first scaled and cropped to the
                                            // display size.
                                            if (sharedPref.getIsFullScreen()) {
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                            }

                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (Config.AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (Config.AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (Config.AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                }
                                            }, 2500);


                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }

                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lyt_spinner.setRefreshing(true);

                Glide.with(ActivityImageSliderNewUpdateHome.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                        try {
                                            if (sharedPref.getIsFullScreen()) {
                                                // Same as the home option, but FLAG_LOCK sets only
                                                // the lock screen.
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                            }

                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (Config.AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (Config.AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (Config.AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                }
                                            }, 2500);


                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }

                                });

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                    }
                                });

                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lyt_spinner.setRefreshing(true);

                Glide.with(ActivityImageSliderNewUpdateHome.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();

                                        try {
                                            if (sharedPref.getIsFullScreen()) {
                                                // The one-argument setBitmap sets both home and lock
                                                // screen from Android 7 on, and only that version
                                                // range reaches this dialog.
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                            } else {
                                                WallpaperManager.getInstance(ActivityImageSliderNewUpdateHome.this).setBitmap(bitmap);
                                            }

                                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                                lyt_spinner.setRefreshing(false);
                                                if (Config.AD_TYPE.equals("admob")) {
                                                    showInterstitialAd();
                                                } else if (Config.AD_TYPE.equals("applovin")) {
                                                    showInterstitialApplovinAd();
                                                } else if (Config.AD_TYPE.equals("startapp")) {
                                                    showStartAppInterstitialAd();
                                                }
                                            }, 2500);


                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lyt_spinner.setRefreshing(false);
                                                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                                }
                                            });
                                        }
                                    }

                                });

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lyt_spinner.setRefreshing(false);
                                        Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

            }
        });

        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lyt_spinner.setRefreshing(true);

                Glide.with(ActivityImageSliderNewUpdateHome.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The loaded drawable is not used; the successful Glide
                                        // load only gates this step. ActivitySetAsWallpaper is
                                        // then opened with the current page's URL under
                                        // WALLPAPER_IMAGE_URL, chosen by type, and types other
                                        // than upload and url open nothing.
                                        if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {

                                            Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                            intent.putExtra("WALLPAPER_IMAGE_URL", "https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);


                                        } else {

                                            if (items.get(viewPager.getCurrentItem()).type.equals("url")) {

                                                Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                                intent.putExtra("WALLPAPER_IMAGE_URL", items.get(viewPager.getCurrentItem()).image_url);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                            }

                                        }
                                        lyt_spinner.setRefreshing(false);

                                    }
                                });

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_failed));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        });

        otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The spinner is turned off, not on, for this option; setWallpaperFromOtherApp
                // clears it again when its download ends.
                lyt_spinner.setRefreshing(false);

                setWallpaperFromOtherApp(url);
            }
        });
    }


    /**
     * Scales the bitmap to cover the whole display while keeping its aspect ratio, then cuts out
     * the centered part the size of the display. Example: display 1080x2400 (ratio 0.45) and
     * bitmap 2000x2000 (ratio 1.0): heights are matched, giving 2400x2400, the gaps are x 660 and
     * y 0, and the result is the 1080x2400 window starting at x 660.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {
        float screenWidth, screenHeight;
        float bitmapRatio, screenRatio;
        int bitmapGapX, bitmapGapY, bitmapNewWidth = 0, bitmapNewHeight;

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        bitmapRatio = bitmapWidth / bitmapHeight;

        Point point = new Point();
        // getRealSize includes the system bars, so the crop matches the full physical screen in
        // the current orientation.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        screenHeight = point.y;
        screenWidth = point.x;

        Log.i("TAG", "bitmap_width " + bitmapWidth);
        Log.i("TAG", "bitmap_height " + bitmapHeight);

        screenRatio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmapRatio);
        Log.i("TAG", "screen_ratio " + screenRatio);

        // A display with a higher width-to-height ratio than the bitmap has widths matched and the
        // extra height left over; otherwise heights are matched and the extra width is left over.
        if (screenRatio > bitmapRatio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmapRatio);
        } else {
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmapRatio);
        }

        bitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);
        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        // Half of the overflow on each side centers the cut; dividing by 2f keeps the fraction
        // until the int cast drops it.
        bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2f);
        bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2f);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        return Bitmap.createBitmap(bitmap, bitmapGapX, bitmapGapY, Math.round(screenWidth), Math.round(screenHeight));
    }

    /**
     * Static, so it holds no reference to the activity. It fetches the given API URL off the main
     * thread through Tools.getJSONString and parses the reply's result array without storing
     * anything from it.
     */
    private static class CountTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        public String doInBackground(String... params) {
            return Tools.getJSONString(params[0]);
        }

        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null or empty reply is only logged; a reply without a result array throws
            // JSONException, which is caught and printed.
            if (json != null && json.length() != 0){

            try {

                JSONObject mainObject = new JSONObject(json);
                JSONArray jsonArray = mainObject.getJSONArray("result");

                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonArray.getJSONObject(i);
                }

            } catch (JSONException je) {
                je.printStackTrace();
            }
        } else {

            Log.d("TAG", "no data found!");
        }
        }
    }

    /**
     * One page per list entry. Each page's view is also returned as its key object, which is why
     * isViewFromObject compares the view with it directly.
     */
    private class ImagePagerAdapter extends PagerAdapter {


        /**
         * The inflater is taken from the activity when the adapter is built in onCreate.
         */
        private LayoutInflater inflater = getLayoutInflater();

        public ImagePagerAdapter() {


        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.view_pager_item, view, false);

            Wallpaper wallpaper = items.get(position);

            final PhotoView image = imageLayout.findViewById(R.id.image);
            final PhotoView thumb = imageLayout.findViewById(R.id.image_thumb);
            final SwipeRefreshLayout progress = imageLayout.findViewById(R.id.progress);

            // The page's own spinner is non-interactive and keeps running until an image listener
            // stops it.
            progress.setEnabled(false);
            progress.setRefreshing(true);

            // An entry that is null or has a null image_name gets an empty page whose spinner
            // keeps running.
            if (wallpaper != null && wallpaper.image_name != null) {

                // url entries load image_url with thumbnail(0.3f), a smaller pass of the same
                // image shown first; the spinner stops on success or on failure.
                if (items.get(position).type.equals("url")) {

                    Glide.with(ActivityImageSliderNewUpdateHome.this)
                            .load(items.get(position).image_url.replace(" ", "%20"))
                            .placeholder(R.drawable.ic_transparent)
                            .thumbnail(0.3f)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progress.setRefreshing(false);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progress.setRefreshing(false);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                } else {
                    // Thumbnail path from the second part of image_upload: "upload/sky.jpg" gives
                    // "upload/thumbs/sky.jpg". image_upload needs at least one slash, otherwise
                    // index 1 is out of range.
                    String thumb_path = "upload/thumbs/" + items.get(position).image_upload.split("/")[1];

                    // The thumbnail loads into a separate PhotoView from the full image; both
                    // requests cache original and resized data on disk (ALL).
                    Glide.with(ActivityImageSliderNewUpdateHome.this)
                            .load("https://wallpapers.example/" + thumb_path.replace(" ", "%20"))
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_transparent)
                            .into(thumb);

                    Glide.with(ActivityImageSliderNewUpdateHome.this)
                            .load("https://wallpapers.example/" + items.get(position).image_upload.replace(" ", "%20"))
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progress.setRefreshing(false);
                                    return false;
                                }

                                // Upload pages stop the spinner only when the full image loads; on
                                // failure it keeps running.
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_transparent)
                            .into(image);
                }
            }
            // Added at child index 0; the returned view is the key that the pager later passes to
            // isViewFromObject and destroyItem.
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Accuracy changes play no part in the shake check.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Loads interstitials only when the slider interstitial flag is set and AD_STATUS is "on".
     * AdMob loads both the swipe ad and the action ad, AppLovin creates and loads one MAX ad, and
     * StartApp only creates its ad object. With ads off, the show methods fall back to toasts.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER && Config.AD_STATUS.equals("on")) {
            if (Config.AD_TYPE.equals("admob")) {
                loadInterstitialAd_Viewpager();
                loadInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (Config.AD_TYPE.equals("startapp")) {
                // startAppAd is created only in this branch; without it showStartAppInterstitialAd
                // shows only its toast.
                startAppAd = new StartAppAd(this);
            }
        }
    }

    private void loadInterstitialAd() {
        // The unit id comes from Config and the request from Tools.getAdRequest; the callback
        // stores the ad once it has loaded.
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // typeInterstitial true (after a download): show the saved toast, load a
                        // fresh ad for the next action and clear the flag. False: close the slider
                        // and show the success toast.
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else {
                            finish();
                            Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_success));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Set to null once shown, so showInterstitialAd falls back to a toast
                        // until another load succeeds.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                // The field stays null after a failed load, so showInterstitialAd shows only a
                // toast.
                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    private void loadInterstitialAd_Viewpager() {
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd_Viewpager) {
                adMobInterstitialAd_Viewpager = interstitialAd_Viewpager;
                adMobInterstitialAd_Viewpager.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // The swipe ad reloads after each dismissal, so it can appear again on the
                        // next page whose index is a multiple of eight.
                        loadInterstitialAd_Viewpager();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        adMobInterstitialAd_Viewpager = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                adMobInterstitialAd_Viewpager = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    private void showInterstitialAd_Viewpager() {
        if (adMobInterstitialAd_Viewpager != null) {
            adMobInterstitialAd_Viewpager.show(ActivityImageSliderNewUpdateHome.this);
        }
    }

    private void loadInterstitialAdApplovin() {
        // Created on each LoadInterstitial call. It is reloaded after a dismissal with
        // typeInterstitial set, after a display failure, and after each load failure with a
        // growing delay.
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryAttempt++;
                // Exponential backoff capped at 2^6 seconds: attempt 1 waits 2 s, attempt 3 waits
                // 8 s, and attempt 6 and later wait 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // A failed display triggers a reload but leaves typeInterstitial and the toasts
                // untouched.
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }
        });
        maxInterstitialAd.loadAd();
    }

    private void showInterstitialAd() {
        // With no AdMob ad loaded, only a toast appears and typeInterstitial is cleared.
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSliderNewUpdateHome.this);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }
    private void showInterstitialApplovinAd() {
        // isReady keeps a MAX ad that has not finished loading from being shown; otherwise the
        // same toast fallback as for AdMob runs.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }
    /**
     * Unlike the other networks, the toast comes first and the StartApp ad is shown 1500 ms later,
     * with no readiness check, once LoadInterstitial has created it.
     */
    private void showStartAppInterstitialAd() {
        // The toast follows typeInterstitial as with the other networks, and the flag is cleared
        // right away because this method sets no listener on the ad.
        if (typeInterstitial) {
            Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(ActivityImageSliderNewUpdateHome.this, getResources().getString(R.string.msg_success));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (startAppAd != null) {
                startAppAd.showAd();
            }
        }, 1500);
    }
}
