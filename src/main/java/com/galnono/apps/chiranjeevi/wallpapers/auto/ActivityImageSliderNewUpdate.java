/*
 * Shows a swipeable full-screen pager over a wallpaper list passed in the starting intent. From it
 * the user can favorite, share, download, queue for auto wallpaper, or set the page in view as
 * home, lock or both wallpapers. onCreate builds the pager and binds the action buttons through
 * loadViewed, and the page-change listener rebinds them, with the favorite state and tag adapter,
 * whenever a new page is selected. Most actions read the shared items list at
 * viewPager.getCurrentItem() when tapped, fetch the image with Glide and hand it to Tools or
 * WallpaperManager. CountTask reports views and downloads, interstitials of the configured network
 * follow downloads, wallpaper changes and some swipes, and a shake while in the foreground
 * advances the pager.
 */
package com.galnono.apps.chiranjeevi.wallpapers.auto;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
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
 * Also the accelerometer listener: onResume registers it and onPause unregisters it, so shakes act
 * only while the activity is in the foreground.
 */
public class ActivityImageSliderNewUpdate extends AppCompatActivity implements SensorEventListener {

    Handler handler;
    ViewPager viewPager;
    SwipeRefreshLayout lyt_spinner;
    Tools tools;
    public SharedPref sharedPref;
    DatabaseManager dbMgr;
    /**
     * Toggled on every accepted shake. False means the next shake advances one page and true means
     * it stays, so two accepted shakes move the pager by one page.
     */
    private boolean checkImage = false;
    /**
     * Index of the last item, items.size() - 1, fixed in onCreate; for a list of 10 items it is 9.
     */
    int totalImage;
    DBHelper dbHelper;
    LinearLayout layoutFavorite;
    ImageView closeButton, btnInfo, btnShare;
    LikeButton btnFavorite;
    ImageButton btnDownload, btnSet, btn_addWall;
    Ads ads;
    /**
     * position starts as the index the activity was opened at and is overwritten by the shake
     * handler; position_file follows the page last selected.
     */
    int position, position_file;
    /**
     * Rebuilt for each selected page that has an id. The info dialog reads this field at click
     * time, so its chips belong to the page selected last.
     */
    AdapterTags adapterTags;
    Runnable Update;
    DataManger dataManger;
    /**
     * Shared by the pager adapter and every action; onCreate replaces this empty list with the one
     * carried in the intent bundle.
     */
    List<Wallpaper> items = new ArrayList<>();
    ArrayList<String> arrayListTags;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Counts consecutive AppLovin load failures to size the retry delay; a successful load resets
     * it to 0.
     */
    private int retryAttempt;
    private SensorManager sensorManager;
    /**
     * Time in milliseconds of the last accepted shake; readings within 200 ms of it are dropped.
     */
    private long lastUpdate;
    ImageView imgThumb;
    Wallpaper wallpaper;
    /**
     * The two AdMob interstitials are loaded from the same unit: this one follows downloads and
     * wallpaper changes, the one below follows page swipes. Each is set to null once shown, so a
     * shown ad cannot show again.
     */
    private InterstitialAd adMobInterstitialAd;
    private InterstitialAd adMobInterstitialAd_Viewpager;
    private StartAppAd startAppAd;
    /**
     * Index of the page selected before the current one, compared in onPageSelected to tell swipe
     * direction; seeded with the opening index.
     */
    private int lastPosition=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider_new);

        Intent intent = getIntent();
        // Defaults to 0 when the POSITION extra is absent.
        position = intent.getIntExtra(Constant.POSITION, 0);
        wallpaper = (Wallpaper) intent.getSerializableExtra(Constant.EXTRA_OBJC);
        // The BUNDLE extra carrying the list under ARRAY_LIST is required, since the bundle is
        // read without a null test; wallpaper then becomes the list entry at position.
        Bundle bundle = getIntent().getBundleExtra(Constant.BUNDLE);
        items = (List<Wallpaper>) bundle.getSerializable(Constant.ARRAY_LIST);
        wallpaper = items.get(position);
        dbMgr = DatabaseManager.getInstance(this);

        dataManger = new DataManger(this);
        sharedPref = new SharedPref(this);
        tools = new Tools(this);
        lyt_spinner = findViewById(R.id.lyt_progress);
        // Disabling the layout turns off the pull-to-refresh gesture, so it serves only as a busy
        // indicator switched through setRefreshing.
        lyt_spinner.setEnabled(false);
        dbHelper = new DBHelper(this);

        layoutFavorite = findViewById(R.id.layout_favorite);
        closeButton = findViewById(R.id.close_button);
        btnInfo = findViewById(R.id.btn_info);

        btn_addWall = findViewById(R.id.btn_add_autoWall);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnDownload = findViewById(R.id.btn_download);
        btnShare = findViewById(R.id.btn_share);

        btnSet = findViewById(R.id.btn_set);
        imgThumb = findViewById(R.id.img_thumb);
        // Binds the action buttons for the opening page; it uses the views looked up above, so
        // those findViewById calls must come first.
        loadViewed(position);
        totalImage = items.size() - 1;

        viewPager = findViewById(R.id.image_slider);
        handler = new Handler();
        // The adapter is set before setCurrentItem, and lastPosition is seeded with the same index
        // so the first swipe's direction is measured from the opened page.
        viewPager.setAdapter(new ImagePagerAdapter());
        viewPager.setCurrentItem(position);
        lastPosition = position;
        // The page-change listener is attached only after setCurrentItem, so it does not run for
        // the opening page; the view count, tags and favorite state of that page are handled here
        // and by firstFav instead.
        if (tools.isNetworkAvailable()) {
            new CountTask().execute("https://wallpapers.example/api/api.php?action=view_count&id=" + items.get(position).image_id);
        }
        String tags = items.get(position).tags;
        // Splitting "nature,sky" on commas gives two chips; an empty tags string gives one empty
        // entry, and the info dialog hides the tag block by testing for the empty string.
        arrayListTags = new ArrayList<>(Arrays.asList(tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);


        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        lastUpdate = System.currentTimeMillis();
        firstFav();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int page) {
                // Pages 0, 8, 16 and so on try the swipe interstitial, which shows only if one is
                // loaded; page 0 is selected here only when swiping back to it.
                if (page % 8 == 0) {
                    showInterstitialAd_Viewpager();
                }
                int currentPage = viewPager.getCurrentItem();
                position_file = currentPage;
                // Direction changes only when the index differs; equal indices keep the previous
                // isRight. Moving from 3 to 4 sets it true, from 4 to 3 sets it false.
                if (lastPosition > currentPage) {
                    System.out.println("Left");
                    isRight = false;
                }else if (lastPosition < currentPage) {
                    System.out.println("Right");
                    isRight = true;

                }
                lastPosition = currentPage;
                // For an item with an id, the favorite button, button listeners, view count and
                // tags are refreshed; loadViewed can run before the tag adapter is rebuilt because
                // its info listener reads adapterTags only when clicked.
                if (items.get(currentPage).image_id!=null) {

                    if (dbHelper.isFavoritesExist(items.get(currentPage).image_id)) {
                        btnFavorite.setLiked(true);
                    } else {
                        btnFavorite.setLiked(false);

                    }

                    // Rebinding is needed because the info and favorite listeners keep the index
                    // they were created with.
                    loadViewed(currentPage);
                    if (tools.isNetworkAvailable()) {

                        new CountTask().execute("https://wallpapers.example/api/api.php?action=view_count&id=" + items.get(currentPage).image_id);
                    }
                    arrayListTags = new ArrayList<>(Arrays.asList(items.get(currentPage).tags.split(",")));
                    adapterTags = new AdapterTags(ActivityImageSliderNewUpdate.this, arrayListTags);
                }else{
                    // Skip items without an id in the current swipe direction
                    if (isRight) {
                        // setCurrentItem runs onPageSelected again, so a run of id-less items is
                        // passed one by one; lastPosition is already updated, so each hop keeps
                        // the same direction.
                        viewPager.setCurrentItem(currentPage+1);
                    }else{
                        viewPager.setCurrentItem(currentPage-1);
                    }

                }




            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Starts the AdMob SDK with a callback that does nothing; LoadInterstitial runs right
        // after without waiting for it to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        ads = new Ads(this);
        // The banner is requested through Ads with the Config.BANNER_ON_IMAGE_SLIDER setting.
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);


        LoadInterstitial();


        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    /**
     * Direction of the last swipe, true towards higher indices; read only when skipping items
     * without an id.
     */
    boolean isRight =false;

    /**
     * Reads the field position, so it reflects the opened index only while no shake has moved it,
     * as when called from onCreate.
     */
    public void firstFav() {
        if (dbHelper.isFavoritesExist(items.get(position).image_id)) {
            btnFavorite.setLiked(true);
        } else {
            btnFavorite.setLiked(false);

        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the accelerometer is registered in onResume; the type test keeps any other sensor
        // event out of the shake logic.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);

        }
    }

    /**
     * Treats a reading as a shake when squared acceleration in units of g squared is at least 2, a
     * magnitude of about 1.41 g. At rest, (0, 0, 9.81) gives about 1 and is ignored; (0, 10, 10)
     * gives 200 / 96.2, about 2.08, and counts.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;

        // Movement
        float x = values[0];
        float y = values[1];
        float z = values[2];

        float accelerationSquared = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        long actualTime = System.currentTimeMillis();
        if (accelerationSquared >= 2)
        {
            // A jolt spanning several samples counts once, because readings within 200 ms of the
            // last accepted one return before lastUpdate moves.
            if (actualTime - lastUpdate < 200) {
                return;
            }
            lastUpdate = actualTime;

            // On this branch the pager is set to its own page, which moves nothing; of shakes 1,
            // 2, 3 and 4, only 1 and 3 advance, each by one page.
            if (checkImage) {
                position = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);

            } else {
                // position is overwritten here, so later readers of the field, such as firstFav,
                // see the index reached by shaking.
                position = viewPager.getCurrentItem();
                position++;
                if (position == totalImage) {
                    position = totalImage;
                }
                viewPager.setCurrentItem(position);

            }

            checkImage = !checkImage;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds to the page in view, which swipes and the shake handler may have moved.
        loadViewed(viewPager.getCurrentItem());
        sensorManager.registerListener( this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    public void onPause(){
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
     * Saves the image through Tools.downloadImageLegacyAutoWall for the auto wallpaper set, then
     * after the delay shows the str_added toast and sends the download count; unlike
     * downloadWallpaper it shows no interstitial.
     */
    public void downloadWallpaperAuto(String url) {
        // Below Android 11 (API 30) writing needs WRITE_EXTERNAL_STORAGE; when it is missing,
        // verifyPermissions asks for it and this call stops, so the action runs only on a later
        // tap after granting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        lyt_spinner.setRefreshing(true);

        // Name and extension come from the URL: .../upload/sunset.jpg gives filename sunset and
        // extension .jpg. The last path segment must contain a dot, since lastIndexOf('.')
        // returning -1 makes substring(0, -1) throw.
        String filename = url.substring(url.lastIndexOf('/') + 1);
        filename = filename.substring(0, filename.lastIndexOf('.'));
        String extension = url.substring(url.lastIndexOf("."));

        Tools.downloadImageLegacyAutoWall(ActivityImageSliderNewUpdate.this, filename, url, extension);
        Log.e("filepath", url);

        // The spinner and the confirmation are timed by a fixed 5000 ms delay, not by the end of
        // the download. The count is sent for the page in view at the tap.
        String image_id = items.get(viewPager.getCurrentItem()).image_id;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);

            // Only the toast style follows the dark theme preference; the message is the same.
            if (sharedPref.getIsDarkTheme()) {
                StyleableToast.makeText(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.str_added), Toast.LENGTH_SHORT, R.style.mytoastDark).show();

            } else {
                StyleableToast.makeText(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.str_added), Toast.LENGTH_SHORT, R.style.mytoast).show();
            }
            // Sent even when the network is down; CountTask ignores an empty reply.
            new CountTask().execute("https://wallpapers.example/api/api.php?action=download_count&id=" + image_id);
        }, 5000);


    }

    /**
     * Installs click listeners on the action buttons, replacing those from the previous call. The
     * info and favorite listeners use the given position; share, set, add and download read
     * viewPager.getCurrentItem() on each tap. onCreate, onPageSelected and onResume pass the page
     * in view.
     */
    private void loadViewed(final int position) {


        // Builds a new dialog on every tap and fills it from items at the captured position; the
        // tag list shows the adapterTags field as it stands at the tap.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityImageSliderNewUpdate.this);
                View dialogView = getLayoutInflater().inflate(R.layout.display_item_info, null);
                dialog.setView(dialogView);
                AlertDialog alertDialog = dialog.show();
                // The transparent window background leaves only the inflated layout visible.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                LinearLayout lytTags = dialogView.findViewById(R.id.lyt_tags);
                RecyclerView rv_tags = dialogView.findViewById(R.id.recycler_view_tags);
                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();

                int spacing = getResources().getDimensionPixelOffset(R.dimen.chips_space);
                // The RecyclerView is inflated fresh with each dialog, so adding a
                // SpacingItemDecoration here never stacks spacing from earlier taps.
                rv_tags.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
                rv_tags.setLayoutManager(chipsLayoutManager);
                ((TextView) dialogView.findViewById(R.id.itemid)).setText(items.get(position).image_id);

                ((TextView) dialogView.findViewById(R.id.txt_category_name)).setText(items.get(position).category_name);
                ((TextView) dialogView.findViewById(R.id.txt_resolution)).setText(items.get(position).resolution);
                ((TextView) dialogView.findViewById(R.id.txt_size)).setText(items.get(position).size);
                ((TextView) dialogView.findViewById(R.id.txt_mime_type)).setText(items.get(position).mime);
                ((TextView) dialogView.findViewById(R.id.txt_view_count)).setText(String.valueOf(items.get(position).views));
                ((TextView) dialogView.findViewById(R.id.txt_download_count)).setText(String.valueOf(items.get(position).downloads));
                rv_tags.setAdapter(adapterTags);

                // Hidden only for an exactly empty string; a value such as a single space still
                // shows the block with one blank chip.
                if (items.get(position).tags.equals("")) {
                    lytTags.setVisibility(View.GONE);
                } else {
                    lytTags.setVisibility(View.VISIBLE);
                }

            }
        });

        // liked adds and unLiked deletes the captured item in the favorites database, then set the
        // button state and show a toast.
        btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                dbHelper.addOneFavorite(items.get(position));
                btnFavorite.setLiked(true);
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.favorite_added));
            }

            @Override
            public void unLiked(LikeButton likeButton) {

                dbHelper.deleteFavorites(items.get(position));
                btnFavorite.setLiked(false);
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.favorite_removed));
            }
        });


        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing downloads the image first, so offline only the alert_share toast shows.
                if (!tools.isNetworkAvailable()) {
                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.alert_share));
                } else {

                    // upload joins the server base with image_upload, url uses image_url as is,
                    // and any other type does nothing.
                    if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {
                        shareWallpaper("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);

                    } else if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                        shareWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                    }

                }

            }
        });


        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole action runs only when SClick.check passes for this tag with the 2000
                // argument.
                if (SClick.check("sclick:button-click", 2000)) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                        if (!verifyPermissions()) {
                            return;
                        }
                    }
                    // Android 7 (API 24) and later get the chooser with home, lock, both, crop and
                    // other app; earlier versions set the wallpaper directly. Any type other than
                    // url is treated as an upload path here, unlike in share.
                    if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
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

                }
            }
        });

        btn_addWall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation before saving into the auto wallpaper set; tapping outside
                // the dialog closes it, since it is cancelable.
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ActivityImageSliderNewUpdate.this);
                alertDialogBuilder.setMessage("Do you want to add to Auto Wallpapers.");
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The dialog is cancelled before downloadWallpaperAuto runs, so it
                                // closes at once while the 5-second timer runs.
                                dialog.cancel();
                                if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                                    downloadWallpaperAuto(items.get(viewPager.getCurrentItem()).image_url);
                                } else {
                                    downloadWallpaperAuto("https://wallpapers.example/" + items.get(viewPager.getCurrentItem()).image_upload);
                                }

                            }
                        });

                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // downloadWallpaper checks the storage permission itself, so this listener only picks the
        // URL by type.
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        // Called after super.onBackPressed so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button behaves like back, including the fade.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Downloads the image with Glide via submit() and passes its bytes, a name from
     * Tools.createName and a MIME type to Tools.shareImage. Spaces become %20 before the request;
     * no other character is escaped.
     */
    public void shareWallpaper(final String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(ActivityImageSliderNewUpdate.this)
                .download(url.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        runOnUiThread(() -> Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed)));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                        try {

                            // The MIME type is image/png when the image_upload or image_url field
                            // of the page in view ends in .png, else image/jpeg; it is judged from
                            // the item fields, not from the url argument.
                            if (items.get(viewPager.getCurrentItem()).image_upload.endsWith(".png") || items.get(viewPager.getCurrentItem()).image_url.endsWith(".png")) {

                                Tools.shareImage(ActivityImageSliderNewUpdate.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");

                            } else {

                                Tools.shareImage(ActivityImageSliderNewUpdate.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            runOnUiThread(() -> Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed)));

                        }


                        // Returning true tells Glide this listener handled the file, so the target
                        // is not also given it; onLoadFailed returns false and lets the failure go
                        // on as usual.
                        return true;
                    }
                }).submit();
    }



    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the system
     * request with request code 1 and returns false at once, without waiting for the answer.
     */
    public Boolean verifyPermissions() {

        if (ActivityCompat.checkSelfPermission(ActivityImageSliderNewUpdate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;

        } else {
            ActivityCompat.requestPermissions(ActivityImageSliderNewUpdate.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;

        }

    }


    /**
     * Saves the image with Tools.downloadImageLegacy. After the delay it stops the spinner, shows
     * the configured interstitial with typeInterstitial set so the outcome toasts saved rather
     * than closing, and sends the download count.
     */
    public void downloadWallpaper(String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        lyt_spinner.setRefreshing(true);

        String filename = url.substring(url.lastIndexOf('/') + 1);
        filename = filename.substring(0, filename.lastIndexOf('.'));
        String extension = url.substring(url.lastIndexOf("."));

        Tools.downloadImageLegacy(ActivityImageSliderNewUpdate.this, filename, url, extension);

        String image_id = items.get(viewPager.getCurrentItem()).image_id;
        // Same fixed 5000 ms delay as in downloadWallpaperAuto. The download count then goes to
        // the page in view at the tap.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);


            // typeInterstitial is set just before each show. With an AD_TYPE other than these
            // three names, neither ad nor toast appears, but the count is still sent.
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

            new CountTask().execute("https://wallpapers.example/api/api.php?action=download_count&id=" + image_id);
        }, 5000);


    }

    /**
     * Downloads the file with Glide and hands its bytes to Tools.setWallpaperFromOtherApp with a
     * MIME type from the url suffix: .gif, .png, else image/jpeg. A URL ending in .jpeg, or with a
     * query after .png, falls to image/jpeg.
     */
    public void setWallpaperFromOtherApp(final String url) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(ActivityImageSliderNewUpdate.this)
                .download(url.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lyt_spinner.setRefreshing(false);

                                // This failure toast uses the light style whatever the theme
                                // preference.
                                StyleableToast.makeText(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed), Toast.LENGTH_SHORT, R.style.mytoast).show();

                            }
                        });


                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both outcomes stop the spinner, though the Otherapp option had
                                // already set it off before calling.
                                lyt_spinner.setRefreshing(false);


                                try {

                                    if (url.endsWith(".gif")) {

                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdate.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/gif");

                                    } else if (url.endsWith(".png")) {


                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdate.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/png");


                                    } else {

                                        Tools.setWallpaperFromOtherApp(ActivityImageSliderNewUpdate.this, Tools.getBytesFromFile(resource), Tools.createName(url), "image/jpeg");

                                    }

                                } catch (IOException e) {
                                    // A read failure is only printed; this path shows no toast.
                                    e.printStackTrace();

                                }
                            }
                        });


                        return true;
                    }
                }).submit();
    }

    /**
     * Called only below Android 7: loads the image as a Drawable and applies it with the
     * one-argument WallpaperManager.setBitmap, with no full-screen crop and no spinner. On success
     * an interstitial follows after 2500 ms.
     */
    public void setWallpaper(final String url) {

        Glide.with(ActivityImageSliderNewUpdate.this)
                .load(url.replace(" ", "%20"))
                .into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                        // The loaded drawable must be a BitmapDrawable for this cast to succeed.
                        final Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        try {
                            WallpaperManager.getInstance(ActivityImageSliderNewUpdate.this).setBitmap(bitmap);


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
                            Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
                        }


                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));

                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });


    }

    /**
     * Shows the set-wallpaper chooser for a URL and wires each option. Home, lock and both load
     * the image with Glide and call WallpaperManager on the main thread; crop opens
     * ActivitySetAsWallpaper; other app hands over to setWallpaperFromOtherApp. Each option first
     * dismisses the chooser.
     */
    public void dialogOptionSetWallpaper(final String url) {

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageSliderNewUpdate.this, R.style.AlertDialogTheme);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        builder.setView(view);
        AlertDialog alertDialog = builder.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout Home = view.findViewById(R.id.Home);
        RelativeLayout Lock = view.findViewById(R.id.Lock);
        RelativeLayout Both = view.findViewById(R.id.Both);
        RelativeLayout crop = view.findViewById(R.id.crop);
        RelativeLayout Otherapp = view.findViewById(R.id.Otherapp);

        // The other-app option appears only when ENABLE_SET_WALLPAPER_WITH_OTHER_APPS is on.
        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS) {
            Otherapp.setVisibility(View.VISIBLE);

        } else {
            Otherapp.setVisibility(View.GONE);

        }

        Home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                lyt_spinner.setRefreshing(true);
                // url was fixed when the chooser opened, so swiping while the image loads does not
                // change what gets set.
                Glide.with(ActivityImageSliderNewUpdate.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {

                                            WallpaperManager manager = WallpaperManager.getInstance(ActivityImageSliderNewUpdate.this);
                                            // With the full-screen preference on, the bitmap is
                                            // first cropped to the display's real size.
                                            // FLAG_SYSTEM limits the change to the home screen,
                                            // null gives no crop hint and true allows backup.
                                            if (sharedPref.getIsFullScreen()) {
                                                manager.setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                            } else {
                                                manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);

                                            }

                                            // The spinner keeps turning for 2500 ms after
                                            // setBitmap returns, then the ad for AD_TYPE or its
                                            // fallback toast follows.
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

                                                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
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

                                        Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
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
                alertDialog.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSliderNewUpdate.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {

                                            WallpaperManager manager = WallpaperManager.getInstance(ActivityImageSliderNewUpdate.this);

                                            // Same steps as the home option, but FLAG_LOCK sends
                                            // the bitmap to the lock screen only.
                                            if (sharedPref.getIsFullScreen()) {
                                                manager.setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                            } else {
                                                manager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);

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

                                                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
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

                                        Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
                                    }
                                });
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });

            }
        });

        // Both Option
        Both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSliderNewUpdate.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        final Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                        try {

                                            WallpaperManager manager = WallpaperManager.getInstance(ActivityImageSliderNewUpdate.this);
                                            // Unlike home and lock, no target flag is passed; this
                                            // option relies on the one-argument setBitmap.
                                            if (sharedPref.getIsFullScreen()) {
                                                manager.setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                            } else {
                                                manager.setBitmap(bitmap);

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

                                                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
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
                                        Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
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
                alertDialog.dismiss();
                lyt_spinner.setRefreshing(true);
                // The image is loaded only to confirm it is reachable before moving on;
                // ActivitySetAsWallpaper gets the URL under WALLPAPER_IMAGE_URL, not the loaded
                // drawable.
                Glide.with(ActivityImageSliderNewUpdate.this)
                        .load(url.replace(" ", "%20"))
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // ActivitySetAsWallpaper starts only after the image
                                        // loads. If the load fails, nothing opens and
                                        // onLoadFailed stops the spinner with a message.
                                        if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {
                                            // The URL is rebuilt from the page in view when the
                                            // load finishes, not taken from url; a type other than
                                            // upload or url opens nothing but still stops the
                                            // spinner.
                                            Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                            intent.putExtra("WALLPAPER_IMAGE_URL", "https://wallpapers.example/"+ items.get(viewPager.getCurrentItem()).image_upload );
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        } else if (items.get(viewPager.getCurrentItem()).type.equals("url")) {

                                            Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                            intent.putExtra("WALLPAPER_IMAGE_URL", items.get(viewPager.getCurrentItem()).image_url);
                                            startActivity(intent);
                                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                        }

                                        lyt_spinner.setRefreshing(false);

                                    }
                                });
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                lyt_spinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_failed));
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });


            }
        });



        // OtherApp Option
        Otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // No spinner runs for this option; setWallpaperFromOtherApp's own callbacks only
                // stop it.
                lyt_spinner.setRefreshing(false);
                setWallpaperFromOtherApp(url);
            }
        });


    }


    /**
     * Scales the bitmap, keeping its aspect ratio, until it covers the whole display, then cuts a
     * display-sized window from its center. For a 1080x2400 screen and a 2000x2000 image, it
     * scales to 2400x2400 and crops from x = 660, y = 0.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap_image) {

        float bitmap_width = bitmap_image.getWidth(), bitmap_height = bitmap_image.getHeight();
        int bitmap_new_width, bitmap_new_height;

        Point point = new Point();
        // getRealSize gives the full physical display, including areas under system bars.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        float screen_height = point.y;
        float screen_width = point.x;

        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screen_width / screen_height;

        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);

        // A screen wider in ratio than the bitmap fixes the width and lets the height overflow. A
        // 1000x3000 image (ratio 0.333) on 1080x2400 (ratio 0.45) becomes 1080x3240.
        if (screen_ratio > bitmap_ratio) {
            bitmap_new_width = (int) screen_width;
            bitmap_new_height = (int) (bitmap_new_width / bitmap_ratio);
        } else {
            bitmap_new_height = (int) screen_height;
            bitmap_new_width = (int) (bitmap_new_height * bitmap_ratio);
        }

        bitmap_image = Bitmap.createScaledBitmap(bitmap_image, bitmap_new_width, bitmap_new_height, true);

        Log.i("TAG", "screenWidth " + screen_width);
        Log.i("TAG", "screenHeight " + screen_height);
        Log.i("TAG", "bitmapNewWidth " + bitmap_new_width);
        Log.i("TAG", "bitmapNewHeight " + bitmap_new_height);

        int bitmapGapX, bitmapGapY;
        // Half the overflow on each axis centers the crop; for the 1080x3240 case gapX is 0 and
        // gapY is (3240 - 2400) / 2 = 420.
        bitmapGapX = (int) ((bitmap_new_width - screen_width) / 2.0f);
        bitmapGapY = (int) ((bitmap_new_height - screen_height) / 2.0f);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        return Bitmap.createBitmap(bitmap_image, bitmapGapX, bitmapGapY, Math.round(screen_width), Math.round(screen_height));
    }

    /**
     * Loads interstitials only when INTERSTITIAL_ON_IMAGE_SLIDER is on and AD_STATUS is "on".
     * AdMob loads two independent ads from one unit ID, AppLovin creates its ad object and starts
     * loading, StartApp only constructs StartAppAd. With the switches off, each show method finds
     * no ad and shows its toast.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER && Config.AD_STATUS.equals("on")) {

            if (Config.AD_TYPE.equals("admob")) {
                loadInterstitialAd();
                loadInterstitialAd_Viewpager();
            } else if (Config.AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();

            } else if (Config.AD_TYPE.equals("startapp")) {
               startAppAd = new StartAppAd(this);

            }

        }
    }



    /*

    AdMob Interstitial Ads Integrated
     */

    private void loadInterstitialAd() {
        // Stores the loaded ad in adMobInterstitialAd with callbacks attached. A failed load
        // leaves the field null with no retry, so later shows fall back to toasts.
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(ActivityImageSliderNewUpdate.this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                        // Only the download path reloads after dismissal; the false branch closes
                        // the activity after a wallpaper change.
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else {
                            finish();
                            Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_success));
                        }


                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });

                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("Interstitial",loadAdError.getMessage());

                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    /**
     * Marks whether the next action interstitial follows a download. On dismiss, true toasts
     * "saved", reloads the ad and clears the flag; with no ad ready, the "saved" toast clears it.
     * False finishes this activity. Wallpaper-setting paths never set it, so dismissing their
     * AdMob or AppLovin ad closes the slider.
     */
    Boolean typeInterstitial =false;

    /**
     * Dismissal always reloads, so swipe ads can recur every eight pages, and dismissal never
     * closes the activity. A failed load leaves the field null, and only dismissal starts another
     * load.
     */
    private void loadInterstitialAd_Viewpager() {
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(ActivityImageSliderNewUpdate.this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitialAd_Viewpager = interstitialAd;
                adMobInterstitialAd_Viewpager.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {

                            loadInterstitialAd_Viewpager();



                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");

                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        adMobInterstitialAd_Viewpager = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });

                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("Interstitial",loadAdError.getMessage());

                adMobInterstitialAd_Viewpager = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    private void showInterstitialAd_Viewpager() {
        // No fallback here: with no swipe ad loaded, the page change goes on silently.
        if (adMobInterstitialAd_Viewpager != null) {
            adMobInterstitialAd_Viewpager.show(ActivityImageSliderNewUpdate.this);
        }
    }



    /**
     * Creates the AppLovin interstitial bound to this activity, attaches the listener and starts
     * the first load; showInterstitialApplovinAd shows it once isReady reports true.
     */
    private void loadInterstitialAdApplovin() {
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, ActivityImageSliderNewUpdate.this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {

                // Mirrors the AdMob dismiss rule: after a download it toasts saved, reloads and
                // clears the flag; otherwise it closes the activity with the success toast and no
                // reload.
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Retry with exponential backoff, capped at 64 seconds
                retryAttempt++;
                // Failures 1, 2 and 3 wait 2, 4 and 8 seconds; from the sixth failure on, the
                // exponent stays at 6.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }


            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display asks for a fresh ad right away, with no backoff.
                maxInterstitialAd.loadAd();
            }
        });
        maxInterstitialAd.loadAd();
    }



    /**
     * With no AdMob ad ready, only the toast appears, and typeInterstitial is cleared as on dismiss.
     */
    private void showInterstitialAd() {
        // A shown ad handles its outcome in onAdDismissedFullScreenContent; the toasts below run
        // only when none is loaded.
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSliderNewUpdate.this);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {

                // With no ad and the flag false, only the success toast appears and the activity
                // stays open; only a shown ad's dismissal closes it.
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_success));


            }
        }
    }

    /**
     * An AppLovin ad is shown only if it has finished loading; otherwise only the toast appears
     * and typeInterstitial is cleared.
     */
    private void showInterstitialApplovinAd() {
        // isReady guards against showing while a load is still pending or after a failure.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_success));

            }
        }
    }

    /**
     * The StartApp flag is cleared here before the ad shows; the AdMob and AppLovin paths clear it
     * on dismiss, or with their toast when no ad is ready.
     */
    private void showStartAppInterstitialAd() {
        if (typeInterstitial) {
            Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(ActivityImageSliderNewUpdate.this, getResources().getString(R.string.msg_success));
        }
        // The toast comes first and the ad follows 1500 ms later. startAppAd is assigned only in
        // LoadInterstitial on the startapp branch, under both Config switches; without it no ad follows.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (startAppAd != null) {
                startAppAd.showAd();
            }
        }, 1500);
    }





    /**
     * Fetches a count URL through Tools.getJSONString on a background thread and handles the reply
     * on the main thread; being static, it keeps no reference to the activity.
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
        public void onPostExecute(String output) {
            super.onPostExecute(output);
            if (output == null || output.length() == 0) {
                Log.d("TAG", "no data found!");
                return;
            }
            try {
                // The reply must be a JSON object with a result array; anything else raises
                // JSONException, which is printed and otherwise ignored.
                JSONArray result = new JSONObject(output).getJSONArray("result");
                for (int i = 0; i < result.length(); i++) {
                    result.getJSONObject(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds one page per list entry from view_pager_item, loading the image with Glide and
     * showing a per-page spinner until it arrives.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key object, so comparing the
            // view with it is enough.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view the pager no longer keeps; Glide requests tied to it are not
            // cancelled here.
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.view_pager_item, container, false);

            Wallpaper p = items.get(position);

            PhotoView imageView = view.findViewById(R.id.image);
            final PhotoView imageView_thumb = view.findViewById(R.id.image_thumb);
            final SwipeRefreshLayout progressBar = view.findViewById(R.id.progress);
            // The spinner's pull gesture is off and it starts turning at once, standing in for a
            // progress bar.
            progressBar.setEnabled(false);
            progressBar.setRefreshing(true);
            // Entries that are null or have no image_name get no request; their page shows only
            // the turning spinner.
            if (p != null) {
                if (p.image_name != null) {

                    if (items.get(position).type.equals("url")) {
                        // url items load one image into imageView, with a 30 percent size
                        // thumbnail from thumbnail(.3f) shown while the full one loads; either
                        // outcome stops the spinner.
                        Glide.with(ActivityImageSliderNewUpdate.this)
                                .load(items.get(position).image_url.replace(" ", "%20"))
                                .placeholder(R.drawable.ic_transparent)
                                .thumbnail(.3f)
                                .addListener(new RequestListener<Drawable>() {

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressBar.setRefreshing(false);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setRefreshing(false);
                                        return false;
                                    }
                                })
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    } else {

                        // Builds the thumbnail path from the second element of image_upload split
                        // on slashes: "upload/sunset.jpg" gives "upload/thumbs/sunset.jpg".
                        // image_upload must contain a slash, and "a/b/c.jpg" gives
                        // "upload/thumbs/b".
                        String thumbPath = "upload/thumbs/" + items.get(position).image_upload.split("/")[1];

                        // The thumbnail loads into its own view under the full image and does not
                        // touch the spinner.
                        Glide.with(ActivityImageSliderNewUpdate.this)
                                .load("https://wallpapers.example/" + thumbPath.replace(" ", "%20"))
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_transparent)

                                .into(imageView_thumb);

                        // The full upload image stops the spinner only when it arrives; a failure
                        // leaves it turning over the thumbnail.
                        Glide.with(ActivityImageSliderNewUpdate.this)
                                .load("https://wallpapers.example/" + items.get(position).image_upload.replace(" ", "%20"))
                                .addListener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setRefreshing(false);
                                        return false;
                                    }
                                })
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_transparent)
                                .into(imageView);

                    }


                }
            }
            // Inserted at index 0 of the container, and the same view is returned as the page key.
            container.addView(view, 0);
            return view;
        }
    }


}
