/*
 * Shows one wallpaper picked from a list passed in through the Intent, and lets the user view it
 * full screen, favorite, share, download or set it, with interstitial ads tied to those actions.
 * Loading runs as a chain of callbacks: LoadThumb fetches the thumbnail, its success starts
 * LoadBlur for the blurred backdrop, and that success calls loadWallpaper. loadWallpaper either
 * reuses a cached file whose size matches or starts DownloadFileFromURL, and both routes end in
 * setWallpapertoImageview, which sets readySet. The share, set, full-screen and crop actions all
 * read the cached file through the shared fields fileDirectory and fileName, so they need
 * loadWallpaper to have run first. The flag typeInterstitial marks whether an ad follows a
 * download, which decides whether closing the ad keeps the screen open or finishes it.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.galnono.apps.chiranjeevi.wallpapers.adapter.AdapterTags;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Ads;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Config;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Constant;
import com.galnono.apps.chiranjeevi.wallpapers.utils.SharedPref;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Tools;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.startapp.sdk.adsbase.StartAppAd;

import hk.ids.gws.android.sclick.SClick;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen's state lives in fields rather than being passed between methods, because most steps
 * run later inside Glide, AsyncTask, Handler or ad callbacks that only reach the activity through
 * its fields.
 */
public class ActivityImageSlider extends AppCompatActivity {
    private static final String TAG = "TAG";
    AdapterTags adapterTags;
    /**
     * The wallpaper on screen. onCreate ends up taking it from items at position, and every
     * listener reads this field when it fires, not when it is attached.
     */
    Wallpaper wallpaper;
    ImageView image_slider_thumb, imageView, blur_image;
    /**
     * Index into items taken from the Intent; it defaults to 0 when the extra is absent.
     */
    int position;
    ImageButton set_wallpaper, btn_favorite, info, close;
    TextView valueSize, valueDownload, valueResolution;
    Tools tools;
    Ads ads;
    SwipeRefreshLayout lyt_spinner;
    /**
     * Stays false until setWallpapertoImageview runs, which happens only after the full image is
     * in the cache directory. Share, set wallpaper and the full-screen tap do nothing, or show a
     * toast, until then.
     */
    Boolean readySet = false;
    /**
     * The download task started by loadWallpaper. It stays null when the image was already cached,
     * and checkStatusTask relies on its catch block to cope with that.
     */
    private AsyncTask mTask;
    DBHelper dbHelper;
    /**
     * The cache file for the current image, built in loadWallpaper. The reload menu item and
     * DownloadFileFromURL both use it, so neither can work before loadWallpaper has run.
     */
    File fileWallpaper;
    List<Wallpaper> items = new ArrayList<>();
    CoordinatorLayout container;

    /**
     * Both are empty until loadWallpaper fills them. Every action that reads the cached image
     * rebuilds the path as fileDirectory + "/" + fileName, so they have to match the name
     * DownloadFileFromURL wrote under.
     */
    public String fileDirectory = "", fileName = "";
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Counts AppLovin load failures in a row. It is reset to 0 on a successful load and sets the
     * back-off delay in onAdLoadFailed.
     */
    private int retryAttempt;
    private AdView adView;
    private InterstitialAd adMobInterstitialAd;
    /**
     * Set to true just before the ad that follows a download. The AdMob and AppLovin close
     * handlers then show the saved message and load a new ad instead of finishing the activity,
     * and the fallback paths clear it once used.
     */
    Boolean typeInterstitial = false;
    /**
     * The wallpaper's tags after splitting on commas. It backs adapterTags for the info dialog.
     */
    ArrayList<String> arrayListTags;
    /**
     * Created only by LoadInterstitial when AD_TYPE is startapp. It stays null otherwise, and
     * showStartAppInterstitialAd checks for that.
     */
    private StartAppAd startAppAd;
    public SharedPref sharedPref;
    private com.facebook.ads.InterstitialAd facebookInterstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_image_slider);
        //receiving data from adapter
        position = getIntent().getIntExtra(Constant.POSITION, 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra(Constant.EXTRA_OBJC);
        Bundle b = getIntent().getBundleExtra(Constant.BUNDLE);
        // The bundle has to be present, because the list is read from it with no null check.
        // onCreate depends on this list, not on the single serialized object read just above.
        items = (List<Wallpaper>) b.getSerializable(Constant.ARRAY_LIST);
        // The list entry replaces the object from EXTRA_OBJC, so the list and position decide what
        // is shown. A position outside the list throws here, before any view is set up.
        wallpaper = items.get(position);
        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        imageView = findViewById(R.id.img);
        lyt_spinner = findViewById(R.id.refreshwallpaper);
        // The refresh layout is used only as a busy indicator. The pull gesture is turned off, and
        // the code switches the spinner on and off directly.
        lyt_spinner.setEnabled(false);
        container = findViewById(R.id.container);
        tools = new Tools(this);
        ads = new Ads(this);
        //Load Image Thumb
        LoadThumb();
        //Initialize Local Data
        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);
        valueSize = findViewById(R.id.size);
        valueDownload = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);
        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);
        // loadViewed only attaches click handlers. Its position argument is not read inside; the
        // handlers use the field wallpaper.
        loadViewed(position);
        // Has to run after dbHelper and the three value TextViews exist, since favToggle queries
        // the database and the sizes are written into those views. It also creates adapterTags,
        // which the info dialog later hands to its RecyclerView.
        FirstFavAndValue();
        close.setOnClickListener(view -> onBackPressed());
        // Starts the Google Mobile Ads SDK with an empty completion callback. Nothing else in this
        // class waits for that callback before loading ads.
        MobileAds.initialize(this, initializationStatus -> {
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_details_menu, menu);
        return true;
    }

    /**
     * Handles the three menu items and passes anything else to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.downlaod:
                // A "url" wallpaper downloads its image_url as it is. Any other type joins
                // image_upload to the server's base address, which is the same rule loadWallpaper
                // uses for the cache download.
                if (wallpaper.type.equals("url")) {
                    downloadWallpaper(wallpaper.image_url);
                } else {
                    downloadWallpaper("https://wallpapers-admin.example/" + wallpaper.image_upload);
                }
                return true;
            case R.id.reload:
                // Deleting the cached file makes loadWallpaper's exists check fail, so it
                // downloads the image again. If fileWallpaper is still null, or no file exists,
                // nothing happens and any exception is dropped.
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        loadWallpaper();
                    }
                } catch (Exception e) {
                }
                return true;
            case R.id.share:
                // Sharing needs the image cached (readySet) and a network connection. Only the
                // types "upload" and "url" are handled, so any other type value does nothing. The
                // URL passed only names the shared file; the bytes come from the cache.
                if (readySet) {
                    if (tools.isNetworkAvailable()) {
                        if (wallpaper.type.equals("upload")) {
                            shareWallpaper("https://wallpapers-admin.example/" + wallpaper.image_upload);
                        } else if (wallpaper.type.equals("url")) {
                            shareWallpaper(wallpaper.image_url);
                        }
                    } else {
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.alert_share));
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Wires the favorite, set-wallpaper, info and full-screen click handlers. Each one reads the
     * current state when clicked.
     */
    private void loadViewed(final int position) {
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both this button and set_wallpaper pass the same key and 1000 to SClick.check,
                // and the click is dropped whenever it returns false.
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Toggles the database row first, then favToggle queries the database again to
                // pick the icon. The star therefore shows the stored state, not a value kept in
                // memory.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);
            }
        });
        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // On Android 10 and lower, without storage permission, verifyPermissions starts a
                // request and this tap ends. The grant arrives in onRequestPermissionsResult,
                // which restarts LoadThumb instead of repeating the tap.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
                    if (!verifyPermissions()) {
                        return;
                    }
                }
                // A ".gif" name goes to setGif. Otherwise Android 7.0 (API 24) and later get the
                // dialog with home, lock and both options, because WallpaperManager.setBitmap with
                // a target flag only exists from that level. Older devices go straight to
                // setWallpaper.
                if (readySet) {
                    if (wallpaper.type.equals("url")) {
                        if (wallpaper.image_url.endsWith(".gif")) {
                            setGif(wallpaper.image_url);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper(wallpaper.image_url);
                            } else {
                                setWallpaper(wallpaper.image_url);
                            }
                        }
                    } else {
                        // Non-"url" wallpapers are judged by the extension of image_upload, and
                        // setGif and the dialog get the joined server address.
                        if (wallpaper.image_upload.endsWith(".gif")) {
                            setGif("https://wallpapers-admin.example/" + wallpaper.image_upload);
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                dialogOptionSetWallpaper("https://wallpapers-admin.example/" + wallpaper.image_upload);
                            } else {
                                setWallpaper("https://wallpapers-admin.example/" + wallpaper.image_upload);
                            }
                        }
                    }
                } else {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_set));
                }
            }
        });
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a new dialog layout, so the item decoration and layout manager
                // below go onto a fresh RecyclerView every time and do not pile up.
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(ActivityImageSlider.this);
                View view = getLayoutInflater().inflate(R.layout.display_item_info, null);
                alertdialog.setView(view);
                final AlertDialog alert = alertdialog.show();
                // A transparent window background means only the inflated layout's own background
                // shows around the content.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView itemid = view.findViewById(R.id.itemid);
                TextView category = view.findViewById(R.id.txt_category_name);
                TextView resolution = view.findViewById(R.id.txt_resolution);
                TextView size = view.findViewById(R.id.txt_size);
                TextView mime = view.findViewById(R.id.txt_mime_type);
                TextView views = view.findViewById(R.id.txt_view_count);
                TextView downloads = view.findViewById(R.id.txt_download_count);
                LinearLayout llTags = view.findViewById(R.id.lyt_tags);
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view_tags);
                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();
                recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chips_space), getResources().getDimensionPixelOffset(R.dimen.chips_space)));
                recyclerView.setLayoutManager(chipsLayoutManager);
                itemid.setText(wallpaper.image_id);
                category.setText(wallpaper.category_name);
                resolution.setText(wallpaper.resolution);
                size.setText(wallpaper.size);
                mime.setText(wallpaper.mime);
                views.setText(String.valueOf(wallpaper.views));
                downloads.setText(String.valueOf(wallpaper.downloads));
                // adapterTags was built once in FirstFavAndValue from the same tags string, so
                // these chips match wallpaper.tags.
                recyclerView.setAdapter(adapterTags);
                // Only an empty tags string hides the section. "".split(",") gives a list with one
                // empty string, so without this check the adapter would show one blank chip.
                if (wallpaper.tags.equals("")) {
                    llTags.setVisibility(View.GONE);
                } else {
                    llTags.setVisibility(View.VISIBLE);
                }
            }
        });
        // The full-screen viewer gets the path of the cached file, not a URL, so the tap is
        // ignored until readySet says that file is in place.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (readySet) {
                    Intent intent = new Intent(getApplicationContext(), FullScreenImageView.class);
                    intent.putExtra("fullscreen", fileDirectory + "/" + fileName);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Sets the red star when the database holds this image_id and the white star otherwise. The
     * icon is based on a database lookup, not on a flag.
     */
    private void favToggle(Wallpaper wallpaper) {
        if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    /**
     * Fills the size, download and resolution views from the wallpaper and prepares the tags
     * adapter. When online, it also sends the view-count request.
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);
        valueSize.setText(wallpaper.size);
        valueDownload.setText(String.valueOf(wallpaper.downloads));
        valueResolution.setText(wallpaper.resolution);
        if (tools.isNetworkAvailable()) {
            // The view-count request is sent without waiting for the result; CountTask only parses
            // the reply, and no field or view here is updated from it.
            new CountTask().execute("https://wallpapers-admin.example/api/api.php?action=view_count&id=" + wallpaper.image_id);
        }
        // Splits on commas with no trimming, so "sky,sea" gives ["sky","sea"] while "sky, sea"
        // keeps the leading space in " sea".
        arrayListTags = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);
    }

    /**
     * First link of the loading chain. It turns the spinner on, and for uploaded images it shows
     * the server thumbnail before moving to the blur.
     */
    private void LoadThumb() {
        lyt_spinner.setRefreshing(true); // set loader true
        if (wallpaper.type.equals("upload")) {
            // image_upload needs at least one "/", and only the second segment is kept. For
            // example "upload/my pic.jpg" becomes "upload/thumbs/my%20pic.jpg" after the spaces
            // are replaced.
            String[] parts = wallpaper.image_upload.split("/");
            String imgthumb = "upload/thumbs/" + parts[1];
            String newUrl = "https://wallpapers-admin.example/" + imgthumb.replace(" ", "%20");
            Glide.with(this).load(newUrl)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .addListener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failed thumbnail stops the chain. The snackbar's retry action
                            // starts again from LoadThumb.
                            showRetrySnackbar();
                            // Returning false from either callback lets Glide finish as usual,
                            // setting the image or placeholder into image_slider_thumb.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            LoadBlur();
                            return false;
                        }
                    })
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_transparent)
                    .into(image_slider_thumb);
        } else {
            // "url" wallpapers have no server thumbnail, so they skip straight to the blurred
            // backdrop.
            LoadBlur();
        }
    }

    /**
     * Second link. It picks the image for the blurred backdrop, and only when that is ready does
     * it start the full-size load.
     */
    private void LoadBlur() {
        String url;
        // A "url" wallpaper blurs the full image from image_url, while an upload blurs its
        // thumbnail. For both, spaces become %20 on the next line.
        if (wallpaper.type.equals("url")) {
            url = wallpaper.image_url;
        } else {
            String[] parts = wallpaper.image_upload.split("/");
            String imgthumb = "upload/thumbs/" + parts[1];
            url = "https://wallpapers-admin.example/" + imgthumb;
        }
        String newUrl = url.replace(" ", "%20");
        // The two BlurTransformation arguments are the library's blur radius and the factor by
        // which the image is scaled down before blurring. The result goes into blur_image behind
        // the main image.
        Glide.with(this).load(newUrl)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 3)))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showRetrySnackbar();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The full image only starts loading after the blur is ready. If the blur
                        // fails, loadWallpaper is never reached until the user presses retry.
                        loadWallpaper();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(blur_image);
    }

    /**
     * Third link. It makes sure the full image exists in the app's cache directory and is the
     * expected size, downloading it when absent. It then shows the image, or deletes a mismatched
     * copy and offers a retry.
     */
    public void loadWallpaper() {
        // Request Permission WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
            if (!verifyPermissions()) {
                return;
            }
        }
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getCacheDir();
        // The file lives in a subfolder named after the app inside the cache directory, and mkdirs
        // creates any missing parent folders.
        File hiddenDir = new File(directory, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");
        fileDirectory = hiddenDir.toString();
        if (!hiddenDir.exists()) {
            hiddenDir.mkdirs();
        }
        String imgURL;
        if (wallpaper.type.equals("url")) {
            imgURL = wallpaper.image_url;
        } else {
            imgURL = "https://wallpapers-admin.example/" + wallpaper.image_upload;
        }
        // The cache name is the last path segment of the URL. For example ".../upload/sunset.jpg"
        // is stored as "sunset.jpg", so two wallpapers ending in the same segment share one cache
        // file.
        fileName = imgURL.substring(imgURL.lastIndexOf('/') + 1);
        fileWallpaper = new File(fileDirectory + "/" + fileName);
        // With no cached copy, the download runs in the background, and its onPostExecute
        // continues the chain.
        if (!fileWallpaper.exists()) {
            mTask = new DownloadFileFromURL().execute(imgURL);
        } else {
            double dbsize;
            // wallpaper.size must read "<number> <unit>", such as "850 KB" or "1.2 MB". Any unit
            // other than KB is treated as megabytes and multiplied by 1024, and a string with no
            // space throws here.
            String[] size = wallpaper.size.split(" ");
            if (size[1].equals("KB")) {
                dbsize = Double.parseDouble(size[0]); //Kb
            } else {
                dbsize = Double.parseDouble(size[0]) * 1024; //mb to kb
            }
            // The division happens on a long, so this is whole kilobytes rounded down. For example
            // 870,400 bytes gives 850.
            double fdb = fileWallpaper.length() / 1024;
            // The cached copy is accepted within 10 KB either way. For "1.2 MB", 1228.8 is
            // expected, and a 1,250,000-byte file gives 1220, which lies inside 1218.8 to 1238.8,
            // so it is shown.
            if (fdb >= dbsize - 10 && fdb <= dbsize + 10) { // Allow a small size difference
                lyt_spinner.setRefreshing(false); // Set Loader False
                setWallpapertoImageview();
            } else {
                // Delete invalid cached file
                try {
                    // Removing the mismatched copy means the retry, through LoadThumb and on to
                    // loadWallpaper, finds no file and downloads it afresh.
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();
                        showRetrySnackbar();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The shared finish of both the cached and the downloaded route. It shows the local file, then
     * loads the banner and interstitial, and only then sets readySet, which unlocks the actions.
     * Each call loads another banner and interstitial, for example after a reload.
     */
    public void setWallpapertoImageview() {
        Glide.with(this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(imageView);
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        LoadInterstitial();
        readySet = true;
    }

    /**
     * Builds the message from the network state when it runs. The snackbar stays until dismissed,
     * and its action restarts the whole chain at LoadThumb.
     */
    private void showRetrySnackbar() {
        String msg;
        if (!tools.isNetworkAvailable()) {
            msg = getResources().getString(R.string.msg_offline);
        } else {
            msg = getResources().getString(R.string.msg_error);
        }
        final Snackbar snackBar = Snackbar.make(container, msg, Snackbar.LENGTH_INDEFINITE);
        snackBar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackBar.setActionTextColor(getResources().getColor(R.color.light));
        snackBar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadThumb();
            }
        });
        snackBar.show();
    }

    // Request Permission
    public Boolean verifyPermissions() {
        // This will return the current Status
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Asks for the permission with request code 1, which onRequestPermissionsResult checks.
        // Returning false tells every caller to stop for now.
        if (permissionExternalMemory != PackageManager.PERMISSION_GRANTED) {
            String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // If permission not granted then ask for permission Real time.
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant restarts loading from LoadThumb. A denial, or an empty result from an
        // interrupted request, closes the screen through onBackPressed.
        if (requestCode == 1) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                LoadThumb();
            } else {
                onBackPressed();
            }
        }
    }

    /**
     * Reads the cached file through Glide's download and submit, which uses no view target, then
     * passes its bytes to Tools.shareImage. Failures are reported on the UI thread with
     * runOnUiThread.
     */
    public void shareWallpaper(String imageURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
            if (!verifyPermissions()) {
                return;
            }
        }

        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                runOnUiThread(() -> Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed)));
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    // The MIME type comes from either image_upload or image_url ending in .gif or
                    // .png, with anything else sent as JPEG. Both fields are read whatever the
                    // type is.
                    if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                        Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/gif");
                    } else if (wallpaper.image_upload.endsWith(".png") || wallpaper.image_url.endsWith(".png")) {
                        Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/png");
                    } else {
                        Tools.shareImage(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/jpeg");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed)));
                }
                // Returning true marks the resource as handled by this listener.
                return true;
            }
        }).submit();
    }

    /**
     * Gives the remote URL to the system download through Tools.downloadImageLegacy, separate from
     * the cache copy. After a fixed wait it shows an ad and reports the download.
     */
    public void downloadWallpaper(String imageURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
            if (!verifyPermissions()) {
                return;
            }
        }
        lyt_spinner.setRefreshing(true);
        // This local fileName hides the field, so the cache name used by the other actions is not
        // changed here.
        String fileName = imageURL.substring(imageURL.lastIndexOf('/') + 1);
        // The last segment must contain a dot. For example "sunset.jpg" gives the description
        // "sunset", and the extension passed on is taken from the last dot in the whole URL, here
        // ".jpg".
        String fileNameDescription = fileName.substring(0, fileName.lastIndexOf('.'));
        // DownloadManager For Download Legacy
        Tools.downloadImageLegacy(this, fileNameDescription, imageURL, imageURL.substring(imageURL.lastIndexOf(".")));
        // Delay Ui While Download Complete and Get Message From System Download Manager
        // The 5 s delay only stands in for the system download finishing. The spinner stops, an ad
        // is shown and the download count is reported whether or not the download has completed.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lyt_spinner.setRefreshing(false);
            if (Config.AD_TYPE.equals("admob")) {
                // Set before showing the ad, so closing it keeps the user on this screen with the
                // saved message instead of finishing the activity.
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            }
            // The download count is sent from inside the delayed block, in the same step as the
            // ad, and only after the 5-second wait.
            new CountTask().execute("https://wallpapers-admin.example/api/api.php?action=download_count&id=" + wallpaper.image_id);
        }, 5000);
    }

    /**
     * Reads the cached file through Glide and passes its bytes to Tools.setGifWallpaper. The
     * calling handler only routes ".gif" names here.
     */
    public void setGif(String imageURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
            if (!verifyPermissions()) {
                return;
            }
        }
        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // A failed read returns false and shows no message, unlike the share and other-app
                // paths.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                try {
                    if (wallpaper.image_upload.endsWith(".gif") || wallpaper.image_url.endsWith(".gif")) {
                        Tools.setGifWallpaper(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/gif");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }).submit();
    }

    /**
     * Used below Android 7.0, where setBitmap has no home or lock choice. The cached file is
     * decoded and set as the single wallpaper.
     */
    public void setWallpaper(String imageUrl) {
        Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The cast relies on Glide giving a BitmapDrawable for a still image. GIF names
                // never reach this method because the click handler sends them to setGif.
                Bitmap mBitmap = ((BitmapDrawable) resource).getBitmap();
                try {
                    WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(mBitmap);
                    // The ad waits 2.5 seconds after the wallpaper is set. typeInterstitial is not
                    // set on this path, so unless a download left it set, closing an AdMob or
                    // AppLovin ad finishes the screen with the success message.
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
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
            }

            // The bitmap is used right away inside onResourceReady and is not stored, so there is
            // nothing to release when Glide clears the target.
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    /**
     * Offers home, lock, both, crop and, when enabled, another app. The first three decode the
     * cached file and call WallpaperManager with different targets, and each option dismisses the
     * dialog and turns the spinner on first.
     */
    public void dialogOptionSetWallpaper(String imageURL) {
        final AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        alertdialog.setView(view);
        final AlertDialog alert = alertdialog.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RelativeLayout home = view.findViewById(R.id.Home);
        RelativeLayout lock = view.findViewById(R.id.Lock);
        RelativeLayout both = view.findViewById(R.id.Both);
        RelativeLayout crop = view.findViewById(R.id.crop);
        RelativeLayout otherapp = view.findViewById(R.id.Otherapp);
        // The "other app" row is shown only when Config enables it. The other four rows are always
        // shown.
        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS) {
            otherapp.setVisibility(View.VISIBLE);
        } else {
            otherapp.setVisibility(View.GONE);
        }
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap mBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    // With the full-screen preference on, the bitmap is first
                                    // scaled and center-cropped to the real display size by
                                    // cropBitmapFromCenterAndScreenSize. Otherwise the image is
                                    // passed as it is.
                                    if (sharedPref.getIsFullScreen()) { // Adjust Full Screen if Crop Full Screen On
                                        // A null visible rectangle uses the whole bitmap, true
                                        // allows backup, and FLAG_SYSTEM changes only the home
                                        // screen.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(mBitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else { // Default Full Screen Off
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(mBitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                    }
                                    // After a 2.5-second pause the spinner stops and the ad for
                                    // the configured network is shown. If no ad is ready, the show
                                    // methods fall back to a toast.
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
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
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
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap mBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) { // Adjust Full Screen if Crop Full Screen On
                                        // FLAG_LOCK changes only the lock screen; otherwise this
                                        // is the same flow as the home option.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(mBitmap), null, true, WallpaperManager.FLAG_LOCK);
                                    } else { // Default Full Screen Off
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(mBitmap, null, true, WallpaperManager.FLAG_LOCK);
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
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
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
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
        both.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap mBitmap = ((BitmapDrawable) resource).getBitmap();
                                try {
                                    if (sharedPref.getIsFullScreen()) { // Adjust Full Screen if Crop Full Screen On
                                        // The one-argument setBitmap sets the home and lock
                                        // screens together, which is what the "both" option relies
                                        // on.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(mBitmap));
                                    } else { // Default Full Screen Off
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(mBitmap);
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
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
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
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
        // Decodes the cached file only to confirm it loads, then opens ActivitySetAsWallpaper with
        // the file path under "WALLPAPER_IMAGE_URL". The drawable itself is not passed on.
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable drawable, Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The extra holds the local cache path, even though its key says
                                // URL.
                                Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                intent.putExtra("WALLPAPER_IMAGE_URL", fileDirectory + "/" + fileName);
                                startActivity(intent);
                                lyt_spinner.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }
        });
        // The spinner is turned on here, and setWallpaperFromOtherApp turns it off in both of its
        // callbacks.
        otherapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lyt_spinner.setRefreshing(true);
                setWallpaperFromOtherApp(imageURL);
            }
        });
    }

    /**
     * Reads the cached file and hands its bytes to Tools.setWallpaperFromOtherApp with a MIME
     * type. This path takes the type from the imageURL argument, not from the wallpaper fields.
     */
    public void setWallpaperFromOtherApp(String imageURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // Below Android 11
            if (!verifyPermissions()) {
                return;
            }
        }
        Glide.with(this).download(new File(Uri.parse(fileDirectory + "/" + fileName).getPath())).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyt_spinner.setRefreshing(false);
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lyt_spinner.setRefreshing(false);
                        try {
                            // For example an imageURL ending in ".png" is sent as image/png, and
                            // anything not ending in .gif or .png is sent as image/jpeg.
                            if (imageURL.endsWith(".gif")) {
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/gif");
                            } else if (imageURL.endsWith(".png")) {
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/png");
                            } else {
                                Tools.setWallpaperFromOtherApp(ActivityImageSlider.this, Tools.getBytesFromFile(resource), Tools.createName(imageURL), "image/jpeg");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true marks the file as handled; an IOException above is only printed,
                // after the spinner has already stopped.
                return true;
            }
        }).submit();
    }

    /**
     * Loads an interstitial only when both the slider switch and AD_STATUS "on" allow it. For
     * StartApp it only creates the object that showStartAppInterstitialAd later uses.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER) {
            if (Config.AD_STATUS.equals("on")) {
                if (Config.AD_TYPE.equals("admob")) {
                    loadInterstitialAd();
                } else if (Config.AD_TYPE.equals("applovin")) {
                    loadInterstitialAdApplovin();
                } else if (Config.AD_TYPE.equals("startapp")) {
                    startAppAd = new StartAppAd(this);
                }
            }
        }
    }

    /**
     * An inner class, so it reads the activity's fileDirectory, fileName and fileWallpaper when it
     * runs. loadWallpaper sets all three before calling execute.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // Asking for identity encoding stops the server from compressing the body, so the
                // content length matches the bytes written to the file.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lengthOfFile = connection.getContentLength();
                // download the file
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Output stream
                output = new FileOutputStream(fileDirectory + "/" + fileName);
                // Reads in 4 KB chunks from an 8 KB buffered stream. The file is written straight
                // to its final cache path, so a partial file exists while the copy is running.
                byte data[] = new byte[4096];
                long total = 0;
                // Progress is bytes read times 100 divided by the content length. For example
                // 500,000 of 2,000,000 bytes publishes "25". When the server sends no length,
                // getContentLength gives -1 and the figures come out negative, and
                // onProgressUpdate ignores them anyway.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
            } catch (Exception e) {
                // Any failure, from the URL to a write, lands here, and the task still returns
                // null.
                Log.e("Error: ", e.getMessage());
                // A download cut short, e.g. by a dropped network, leaves no partial file behind.
                fileWallpaper.delete();
            } finally {
                // closing streams, also when the copy stopped on an error
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.e("Error: ", e.getMessage());
                }
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Does not run for a task cancelled through checkStatusTask, because AsyncTask calls
            // onCancelled instead of onPostExecute for a cancelled task.
            lyt_spinner.setRefreshing(false);
            // Whether the file exists decides the result. A failed download deleted it, so the
            // retry snackbar appears instead of the image.
            if (fileWallpaper.exists()) {
                setWallpapertoImageview();
            } else {
                showRetrySnackbar();
            }
        }
    }

    /**
     * Static, so it holds no reference to the activity and can safely outlive it. Each call sends
     * one counting request through Tools.getJSONString.
     */
    private static class CountTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on the background thread; the URL argument already carries the action and the
            // image id.
            return Tools.getJSONString(strings[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A null or empty reply is logged under TAG. Otherwise the reply must contain a
                // "result" array, and a JSONException from parsing is printed.
                if (s != null && s.length() != 0) {
                    JSONObject mainJson = new JSONObject(s);
                    JSONArray dataArray = mainJson.getJSONArray("result");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject objJson = dataArray.getJSONObject(i);
                    }
                } else {
                    Log.d(TAG, "no data found!");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels a running download when the activity is destroyed, so the task's callbacks do not
     * run on a dead screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        checkStatusTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A running download is cancelled only when the screen is closing. One that the user
        // briefly leaves goes on, and onPostExecute shows the image.
        if (isFinishing()) {
            checkStatusTask();
        }
    }

    /**
     * Cancels mTask only while it is running, passing true to interrupt its thread. When no
     * download was started, mTask is null and the resulting exception is dropped.
     */
    public void checkStatusTask() {
        try {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops a running download before the screen closes. This is also the path taken after a
     * denied permission and by the close button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        checkStatusTask();
        finish();
    }

    /**
     * Scales the bitmap so that it covers the whole display, keeping its aspect ratio, then cuts
     * the centered screen-sized part out of it.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap mBitmap) {
        // Get Bitmap Size
        float bitmap_width = mBitmap.getWidth();
        float bitmap_height = mBitmap.getHeight();
        // Get Screen Size
        Point point = new Point();
        // getRealSize gives the full display size, including the system bars, so the crop covers
        // the whole screen.
        getWindowManager().getDefaultDisplay().getRealSize(point);
        float screenHeight = point.y;
        float screenWidth = point.x;
        Log.i(TAG, "bitmap_width " + bitmap_width);
        Log.i(TAG, "bitmap_height " + bitmap_height);
        // Calculate Bitmap Width and Height
        float bitmap_ratio = bitmap_width / bitmap_height;
        // Whichever side fits the screen is scaled to match it. For example a 1000×1000 bitmap
        // (ratio 1) on a 1080×2340 screen (ratio about 0.46) takes the else branch, giving
        // 2340×2340.
        float screen_ratio = screenWidth / screenHeight;
        Log.i(TAG, "bitmap_ratio " + bitmap_ratio);
        Log.i(TAG, "screen_ratio " + screen_ratio);
        int bitmapNewWidth = 0;
        int bitmapNewHeight = 0;
        if (screen_ratio > bitmap_ratio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmap_ratio);
        } else {
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmap_ratio);
        }
        // Resize Bitmap
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(mBitmap, bitmapNewWidth, bitmapNewHeight, true);
        Log.i(TAG, "screenWidth " + screenWidth);
        Log.i(TAG, "screenHeight " + screenHeight);
        Log.i(TAG, "bitmapNewWidth " + bitmapNewWidth);
        Log.i(TAG, "bitmapNewHeight " + bitmapNewHeight);
        // Crop Bitmap
        float bitmapGapX = (bitmapNewWidth - screenWidth) / 2;
        // Continuing that example, the gap is (2340 - 1080) / 2 = 630 on x and 0 on y, so the crop
        // starts at (630, 0) and is 1080×2340.
        float bitmapGapY = (bitmapNewHeight - screenHeight) / 2;
        Log.i(TAG, "bitmapGapX " + (int) bitmapGapX);
        Log.i(TAG, "bitmapGapY " + (int) bitmapGapY);
        // The offsets are cut off to whole pixels and the size is rounded, so the result matches
        // the screen dimensions.
        return Bitmap.createBitmap(scaledBitmap, (int) bitmapGapX, (int) bitmapGapY, Math.round(screenWidth), Math.round(screenHeight));
    }

    /**
     * Loads one AdMob interstitial into adMobInterstitialAd, and showInterstitialAd shows it only
     * when it is not null.
     */
    private void loadInterstitialAd() {
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                // The callback is attached at load time, so it decides what happens on close for
                // whichever action later shows this ad.
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After a download the screen stays open, shows the saved message and
                        // loads a new ad. After setting a wallpaper the activity finishes and
                        // shows the success message.
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else {
                            finish();
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Cleared once shown, so the same ad object is never shown twice. If no
                        // new ad is loaded, the next show falls back to a toast.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                // On failure the ad stays null, and the show path then only shows a toast.
                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    private void loadInterstitialAdApplovin() {
        // AppLovin
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        // The listener keeps the single MaxInterstitialAd loaded: it retries after a load failure,
        // reloads after a display failure, and reloads after a download ad is closed.
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A successful load resets the back-off, so the next run of failures starts again
                // from 2 seconds.
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryAttempt++;
                // The wait doubles with each failure: 2 s after the first, 4 s after the second,
                // and so on, up to 2^6 = 64 s from the sixth failure on.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A failed display reloads at once with no back-off.
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Closing follows the same rule as the AdMob close handler: after a download it
                // shows the saved message, reloads and clears the flag, and otherwise it finishes
                // the screen with the success message.
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }
        });
        maxInterstitialAd.loadAd();
    }

    /**
     * Without a loaded AdMob ad, the user gets the toast that closing the ad would have shown, and
     * the screen stays open.
     */
    private void showInterstitialAd() {
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(this);
        } else {
            // When no ad is ready, the user still gets the same message the ad's dismissal would
            // have shown, and the flag is cleared as the dismissal clears it.
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * isReady covers a created but unloaded ad, and the null check covers AD_TYPE applovin with
     * interstitials switched off, where LoadInterstitial never builds maxInterstitialAd.
     */
    private void showInterstitialApplovinAd() {
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * The StartApp path shows its message at once and opens the ad 1.5 s later, when
     * LoadInterstitial has created startAppAd.
     */
    private void showStartAppInterstitialAd() {
        if (typeInterstitial) {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
        }
        // No close callback is given to showAd here, so this path neither finishes the screen nor
        // loads another ad. When startAppAd is null, the message above is the only result.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (startAppAd != null) {
                startAppAd.showAd();
            }
        }, 1500);
    }

}
