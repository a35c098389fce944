/*
 * Shows one video wallpaper full screen: it caches the file, plays it muted in a loop, and lets
 * the user set it as a live wallpaper, toggle it as a favorite or view its details. onCreate picks
 * the wallpaper from the bundled list, FirstFavAndValue derives the cache path and download URL,
 * and LoadBlur and LoadThumb fetch a thumbnail. A successful thumbnail load calls loadvideo, which
 * either plays a cached file whose size matches the listed size or starts DownloadFileFromURL,
 * whose completion plays it. playVideo sets readySet once frames render, which the set-wallpaper
 * button requires. setVideoWallpaper sets onResumeActivity so the next onResume replays the video
 * and shows the interstitial chosen by AD_TYPE.
 */
package com.galnono.apps.chiranjeevi.wallpapers;

import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.ADMOB_INTERSTITIAL_UNIT_ID;
import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.AD_STATUS;
import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.AD_TYPE;
import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.APPLOVIN_INTERSTITIAL_UNIT_ID;
import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.BANNER_ON_IMAGE_SLIDER;
import static com.galnono.apps.chiranjeevi.wallpapers.utils.Config.INTERSTITIAL_ON_IMAGE_SLIDER;

import android.Manifest;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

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
import com.bumptech.glide.request.target.Target;
import com.galnono.apps.chiranjeevi.wallpapers.adapter.AdapterTags;
import com.galnono.apps.chiranjeevi.wallpapers.models.DBHelper;
import com.galnono.apps.chiranjeevi.wallpapers.models.Wallpaper;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Ads;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Constant;
import com.galnono.apps.chiranjeevi.wallpapers.utils.SharedPref;
import com.galnono.apps.chiranjeevi.wallpapers.utils.Tools;
import com.galnono.apps.chiranjeevi.wallpapers.utils.VideoLiveWallpaper;
import com.google.android.gms.ads.AdError;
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
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVideo extends AppCompatActivity {

    Ads ads;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * Count of consecutive AppLovin load failures; a successful load resets it to 0, and it sets
     * the retry backoff delay.
     */
    private int retryAttempt;
    private StartAppAd startAppAd;
    /**
     * Holds a loaded AdMob interstitial until it is shown, then is cleared, so showInterstitialAd
     * does nothing until another load succeeds.
     */
    private InterstitialAd adMobInterstitialAd;
    ImageButton btn_favorite;
    ProgressBar pDialog;
    RelativeLayout relativeLayoutProgress;
    TextView txtSize;
    ImageButton info;
    ImageButton close,set_wallpaper;
    public SharedPref sharedPref;
    VideoView videoView;
    ImageView blur_image,image_slider_thumb;
    DBHelper dbHelper;
    AdapterTags adapterTags;
    /**
     * The running file download; it stays null when a cached file is played, and checkStatusTask
     * cancels it while it is RUNNING.
     */
    private AsyncTask mTask;
    /**
     * Filled by FirstFavAndValue: the cache directory, the last path segment of the download URL,
     * and the full URL.
     */
    public String fileDirectory = "", fileName = "", fileUrl = "";
    /**
     * Same path the download writes to and playVideo reads from; whether it exists decides between
     * downloading and playing.
     */
    File fileWallpaper;
    Tools tools;

    ArrayList<String> arrayListTags;

    TextView valueSize, valueView, valueResolution;

    /**
     * Thumbnail URL built in onCreate; both Glide loads use it with spaces encoded as %20.
     */
    String fileSize, thumbs = "";

    Wallpaper wallpaper;

    /**
     * Bytes downloaded so far, written by the background loop on each chunk and read by
     * onProgressUpdate for the label.
     */
    long totalDownload;

    /**
     * Becomes true only when the video starts rendering; until then the set-wallpaper button only
     * shows a message.
     */
    Boolean readySet = false;
    /**
     * Set by setVideoWallpaper; afterwards onResume replays the video and shows an interstitial,
     * and playVideo skips the fade and ad loading.
     */
    Boolean onResumeActivity = false;

    List<Wallpaper> items = new ArrayList<>();

    CoordinatorLayout container;

    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        sharedPref = new SharedPref(this);
        tools = new Tools(this);
        dbHelper = new DBHelper(this);
        videoView = findViewById(R.id.videoView);
        blur_image = findViewById(R.id.blur_image);
        image_slider_thumb = findViewById(R.id.imgThumb);
        pDialog = findViewById(R.id.pBar);
        btn_favorite = findViewById(R.id.favorite);
        info = findViewById(R.id.info);
        close = findViewById(R.id.close);
        set_wallpaper = findViewById(R.id.setwall);
        valueSize = findViewById(R.id.size);
        valueView = findViewById(R.id.downloads);
        valueResolution = findViewById(R.id.resolution);
        relativeLayoutProgress = findViewById(R.id.relativeLayoutProgress);
        txtSize = findViewById(R.id.txtSize);
        container = findViewById(R.id.container);

        // POSITION defaults to 0, and the item at that index in the bundled list replaces the
        // EXTRA_OBJC wallpaper, so the list decides which video is shown.
        position = getIntent().getIntExtra(Constant.POSITION, 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra(Constant.EXTRA_OBJC);
        items = (List<Wallpaper>) getIntent().getBundleExtra(Constant.BUNDLE).getSerializable(Constant.ARRAY_LIST);

        wallpaper = items.get(position) ;

        MobileAds.initialize(this, initializationStatus -> {
        });

        ads = new Ads(this);

        // Must run before the thumbnail URL and loads below, because it sets fileUrl, fileName and
        // fileWallpaper, which loadvideo reads once the thumbnail arrives.
        FirstFavAndValue();

        // Only the second slash-separated segment of image_upload is used, cut at its first dot:
        // an upload path of videos/clip.mp4 gives the thumbnail name clip.jpg.
        thumbs = "https://media-server.example/upload/thumbs/" + wallpaper.image_upload.split("/")[1].split("\\.")[0] + ".jpg";

        LoadBlur();
        // LoadThumb starts the video chain, because its success callback calls loadvideo.
        LoadThumb();

        if (tools.isNetworkAvailable()) {
            // The view_count request for this wallpaper's id is sent only when a network is
            // available.
            new CountTask().execute("https://media-server.example/api/api.php?action=view_count&id=" + wallpaper.image_id);
        }

        // Tags come from a comma-separated string: "a,b" gives two chips, while an empty string
        // yields one empty item, and the info dialog hides the tag row in that case.
        arrayListTags = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);

        // Wires the four button listeners; they all act on the wallpaper field chosen above.
        loadViewed(position);
    }

    /**
     * Shows the red star when the database holds this id as a favorite and the white one
     * otherwise; it runs on start and after every toggle.
     */
    private void favToggle(Wallpaper wallpaper) {
        if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
            btn_favorite.setImageResource(R.drawable.ic_star_red);
        } else {
            btn_favorite.setImageResource(R.drawable.ic_star_white);
        }
    }

    /**
     * Fills the size and view labels and derives the local file path; the video is cached under
     * cacheDir/<app name>/cache, which is created here if missing.
     */
    public void FirstFavAndValue() {
        favToggle(wallpaper);

        valueSize.setText(wallpaper.size);
        valueView.setText(String.valueOf(wallpaper.views));

        fileSize = wallpaper.size;

        File cacheDir = new ContextWrapper(getApplicationContext()).getCacheDir();
        File directory = new File(cacheDir, getApplicationContext().getString(R.string.app_name) + File.separator + "cache");

        fileDirectory = directory.toString();

        if (!directory.exists()) {
            directory.mkdirs();
        }

        fileUrl = "https://media-server.example/" + wallpaper.image_upload;
        // The file name is everything after the last slash of the URL, so an upload path
        // videos/clip.mp4 is cached as clip.mp4.
        fileName = fileUrl.substring(fileUrl.lastIndexOf('/') + 1);

        fileWallpaper = new File(fileDirectory + "/" + fileName);
    }

    /**
     * Each handler first returns early when SClick.check rejects the click; all four pass the same
     * key and a 1000 ms window.
     */
    public void loadViewed(int pos) {
        btn_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // The toggle asks the database each time rather than keeping a flag, then
                // refreshes the star icon.
                if (dbHelper.isFavoritesExist(wallpaper.image_id)) {
                    dbHelper.deleteFavorites(wallpaper);
                    Tools.toastMessage(ActivityVideo.this, getResources().getString(R.string.favorite_removed));
                } else {
                    dbHelper.addOneFavorite(wallpaper);
                    Tools.toastMessage(ActivityVideo.this, getResources().getString(R.string.favorite_added));
                }
                favToggle(wallpaper);
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityVideo.this);
                View view = getLayoutInflater().inflate(R.layout.display_item_info, null);
                builder.setView(view);
                // The dialog is shown before its views are filled; the fields below are set on the
                // already inflated view, so they still appear in it.
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView item_id = view.findViewById(R.id.itemid);
                TextView category = view.findViewById(R.id.txt_category_name);
                TextView size = view.findViewById(R.id.txt_size);
                TextView mim = view.findViewById(R.id.txt_mime_type);
                TextView views = view.findViewById(R.id.txt_view_count);
                LinearLayout category_loyt = view.findViewById(R.id.linerCategory);
                LinearLayout downloadLoyt = view.findViewById(R.id.linerDownload);

                // The category and download rows of the shared info layout are hidden on this
                // screen.
                category_loyt.setVisibility(View.GONE);
                downloadLoyt.setVisibility(View.GONE);

                LinearLayout tags_loyt = view.findViewById(R.id.lyt_tags);
                RecyclerView recyclerViewTags = view.findViewById(R.id.recycler_view_tags);
                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();

                // Each dialog inflates its own RecyclerView, so the spacing decoration is added
                // once per list while the tag adapter is shared.
                recyclerViewTags.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chips_space), getResources().getDimensionPixelOffset(R.dimen.chips_space)));
                recyclerViewTags.setLayoutManager(chipsLayoutManager);

                item_id.setText(wallpaper.image_id);
                category.setText(wallpaper.category_name);
                size.setText(wallpaper.size);
                mim.setText(wallpaper.mime);
                views.setText(String.valueOf(wallpaper.views));

                recyclerViewTags.setAdapter(adapterTags);

                if (wallpaper.tags.equals("")) {
                    tags_loyt.setVisibility(View.GONE);
                } else {
                    tags_loyt.setVisibility(View.VISIBLE);
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }
                // Cancels an unfinished download before the screen closes.
                checkStatusTask();
                finish();
            }
        });

        set_wallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!SClick.check("sclick:button-click", 1000)) {
                    return;
                }

                // Below API 30 (VERSION_CODES.R) the storage permission must be granted first; if
                // a request was just launched, this click is dropped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!verifyPermissions()) {
                        return;
                    }
                }

                if (readySet) {
                    setVideoWallpaper();
                } else {
                    Tools.toastMessage(ActivityVideo.this, getResources().getString(R.string.msg_set));
                }
            }
        });
    }

    /**
     * Returns true when WRITE_EXTERNAL_STORAGE is already granted; otherwise it requests it with
     * request code 1 and returns false, leaving the answer to onRequestPermissionsResult.
     */
    public Boolean verifyPermissions() {
        int permissionExternalMemory = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionExternalMemory != PackageManager.PERMISSION_GRANTED) {
            String[] STORAGE_PERMISSIONS = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial, or a cancelled request with an empty result array, closes the screen through
        // onBackPressed; a grant restarts the thumbnail and video chain via LoadThumb.
        if (requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                onBackPressed();
            } else
                LoadThumb();
        }
    }

    /**
     * Decides between downloading and playing; it is reached from LoadThumb's success, so it runs
     * again after retries, permission grants and resume.
     */
    public void loadvideo() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) {
                return;
            }
        }

        // With no cached file, the download starts, and its onPostExecute either plays the file or
        // offers a retry.
        if (!fileWallpaper.exists()) {
            mTask = new DownloadFileFromURL().execute(fileUrl);
        } else {
            double output;
            // wallpaper.size is read as "<number> <unit>"; KB is taken as is and any other unit as
            // MB times 1024, so "2.5 MB" gives 2560.
            String[] value = wallpaper.size.split(" ");

            if (value[1].equals("KB")) {
                output = Double.parseDouble(value[0]);
            } else {
                output = Double.parseDouble(value[0]) * 1024;
            }

            Boolean allowedLength = true;
            // length() / 1024 is long division before widening, so it drops the remainder:
            // 2,621,440 bytes gives 2560.
            double clearLength = fileWallpaper.length() / 1024;

            // A cached file within 10 KB either side of the listed size is played; for 2560 that
            // is 2550 to 2570, and anything outside is deleted and a retry is offered.
            if (clearLength < output - 10 || clearLength > output + 10) {
                allowedLength = false;
            }

            if (allowedLength) {
                playVideo();
            } else {
                try {
                    if (fileWallpaper.exists()) {
                        fileWallpaper.delete();

                        showRetrySnackbar();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Formats a byte count with binary units and one decimal, using the default locale for the
     * decimal mark; below 1024 it prints plain bytes, so 512 gives "512 B".
     */
    public static String humanReadableByteCountBin(long bytes) {
        // Long.MIN_VALUE has no positive counterpart, so it is mapped to Long.MAX_VALUE.
        long absB = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
        if (absB < 1024) {
            return bytes + " B";
        }
        long value = absB;
        CharacterIterator ci = new StringCharacterIterator("KMGTPE");
        // Each pass divides value by 1024 and moves to the next unit letter while absB exceeds the
        // constant shifted right by i bits. For 1536 the first threshold, 1,048,524, is not
        // exceeded, so it stays at K and prints "1.5 KB". For 5,000,000 one pass gives 4882 and M,
        // printing "4.8 MB".
        for (int i = 40; i >= 0 && absB > 0xfffccccccccccccL >> i; i -= 10) {
            value >>= 10;
            ci.next();
        }
        // Restores the sign so negative counts print as negative.
        value *= Long.signum(bytes);
        return String.format("%.1f %cB", value / 1024.0, ci.current());
    }

    /**
     * The snackbar stays until acted on; it says offline when no network is found and shows a
     * generic error otherwise, and its retry action calls LoadThumb, which restarts the thumbnail,
     * size check and download chain.
     */
    private void showRetrySnackbar() {
        String msg;

        if (!tools.isNetworkAvailable())
            msg = getResources().getString(R.string.msg_offline);
        else
            msg = getResources().getString(R.string.msg_error);

        Snackbar snackbar = Snackbar.make(container, msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setBackgroundTint(getResources().getColor(R.color.extraGrey));
        snackbar.setActionTextColor(getResources().getColor(R.color.light));
        snackbar.setAction(getResources().getString(R.string.option_retry), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadThumb();
            }
        });
        snackbar.show();
    }

    /**
     * Plays the cached file and reads its resolution; callers reach it only once fileWallpaper
     * exists.
     */
    public void playVideo() {
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);

        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            // Resolution comes from the file's metadata, for example "1080 x 1920"; any failure
            // just leaves the label unchanged.
            metaRetriever.setDataSource(fileDirectory + "/" + fileName);
            String height = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            metaRetriever.release();
            valueResolution.setText(width + " x " + height);
        } catch (Exception ignore) {
        }

        videoView.setMediaController(null);
        videoView.setVideoURI(Uri.parse(fileDirectory + "/" + fileName));
        videoView.requestFocus();
        videoView.start();

        // Returning true marks errors as handled, so VideoView shows no error dialog and they are
        // only logged.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("video", "setOnErrorListener ");
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Plays on a loop with the sound muted, as a wallpaper preview.
                mp.setLooping(true);
                mp.setVolume(0, 0);
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Only the start of video rendering is acted on; other info events return false.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // On the first play the thumbnail fades out over one second and is then
                    // removed; after the user returns from setting the wallpaper, it is removed at
                    // once.
                    if (!onResumeActivity) {
                        Animation anim = new AlphaAnimation(1.0f, 0.0f);
                        anim.setDuration(1000);

                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                image_slider_thumb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        image_slider_thumb.startAnimation(anim);
                    } else {
                        image_slider_thumb.setVisibility(View.GONE);
                    }

                    // Enables the set-wallpaper button.
                    readySet = true;

                    return true;
                }
                return false;
            }
        });

        // The banner and interstitial are loaded only on the first play, not on replays after
        // onResume.
        if (!onResumeActivity) {
            ads.loadBanner(BANNER_ON_IMAGE_SLIDER);
            LoadInterstitial();
        }
    }

    /**
     * Loads the sharp thumbnail that covers the video; success triggers loadvideo and failure
     * shows the retry snackbar. Returning false in both cases lets Glide go on updating the view
     * as usual.
     */
    private void LoadThumb() {
        Glide.with(this).load(thumbs.replace(" ", "%20"))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showRetrySnackbar();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadvideo();
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(image_slider_thumb);
    }

    /**
     * Loads the same thumbnail blurred (radius 25, sampling 3) as the background; only failure is
     * handled, with the retry snackbar.
     */
    private void LoadBlur() {
        Glide.with(this)
                .load(thumbs.replace(" ", "%20"))
                .transform(new BlurTransformation(25, 3))
                .addListener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        showRetrySnackbar();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_transparent)
                .into(blur_image);
    }

    /**
     * Copies the cached video to VideoLiveWallpaper.VIDEO_FILE in the app's files directory. It
     * marks onResumeActivity before handing over, so the return to this screen triggers the replay
     * and the interstitial.
     */
    public void setVideoWallpaper() {
        File originalFile = new File(fileDirectory + "/" + fileName);

        File newFile = new File(getFilesDir() + "/" + VideoLiveWallpaper.VIDEO_FILE);
        copyFile(originalFile, newFile);

        onResumeActivity = true;

        VideoLiveWallpaper.setToWallPaper(this);
    }

    /**
     * This method is used to get a file and create the copy of that
     * it is used to create a copy of video on our app for the using
     * purpose of the video wallpaper that we have set
     *
     * @param original
     * @param newFile
     */
    public void copyFile(File original, File newFile) {
        // Streams and channels start as null, so the finally block closes only what was opened.
        FileInputStream originalInputStream = null;
        FileOutputStream newOutputStream = null;
        FileChannel originalChannel = null;
        FileChannel newChannel = null;

        try {

            originalInputStream = new FileInputStream(original);
            newOutputStream = new FileOutputStream(newFile);
            originalChannel = originalInputStream.getChannel();
            newChannel = newOutputStream.getChannel();

            // Copies the whole source from offset 0 into the new file, overwriting any earlier
            // copy; IO errors are printed and not rethrown.
            originalChannel.transferTo(0, originalChannel.size(), newChannel);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            try {

                if (originalInputStream != null)
                    originalInputStream.close();

                if (originalChannel != null)
                    originalChannel.close();

                if (newOutputStream != null)
                    newOutputStream.close();

                if (newChannel != null)
                    newChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static, so it holds no reference to the activity; it fetches the view-count URL off the main
     * thread through Tools.getJSONString.
     */
    private static class CountTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            return Tools.getJSONString(strings[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            try {
                // A null or empty reply is only logged; otherwise the result array is parsed, and
                // JSON errors are printed.
                if (json == null || json.length() == 0) {
                    Log.d("TAG", "no data found!");
                } else {
                    JSONObject mainJson = new JSONObject(json);
                    JSONArray jsonArray = mainJson.getJSONArray("result");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a still-running download when the activity is destroyed.
        super.onDestroy();
        checkStatusTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only closing the screen stops a running download. One that the user briefly leaves goes
        // on, and onPostExecute plays it.
        if (isFinishing()) {
            checkStatusTask();
        }
    }

    /**
     * Cancels mTask with interruption only while it is RUNNING; when no download was ever started,
     * mTask is null and the exception is swallowed, so every close path can call it.
     */
    public void checkStatusTask() {
        try {

            if (mTask.getStatus() == AsyncTask.Status.RUNNING){
                mTask.cancel(true);
            }
        } catch (Exception e)
        {

        }
    }


    @Override
    public void onBackPressed() {
        // Cancels the download after the default back handling, then finishes explicitly.
        super.onBackPressed();
        checkStatusTask();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only after a wallpaper was set: LoadThumb replays the cached video, because loadvideo
        // finds the file, and the interstitial for AD_TYPE is shown if one has loaded.
        if (onResumeActivity) {
            LoadThumb();

            if (AD_TYPE.equals("admob")) {
                showInterstitialAd();
            } else if (AD_TYPE.equals("applovin")) {
                showInterstitialApplovinAd();
            } else if (AD_TYPE.equals("startapp")) {
                showStartAppInterstitialAd();
            }
        }
    }

    /**
     * Inner class, so it updates the activity's fields and views directly; it shows the progress
     * overlay, downloads fileUrl into the cache path, and plays the file or offers a retry when
     * done.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setVisibility(View.VISIBLE);
            relativeLayoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();

                // Identity encoding keeps the server from compressing the body, so the content
                // length matches the bytes written and the percentage holds.
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setDefaultUseCaches(false);
                connection.setUseCaches(false);
                // The connect timeout is one second; no read timeout is set here.
                connection.setConnectTimeout(1000);
                connection.connect();

                int lengthOfFile = connection.getContentLength();
                input = new BufferedInputStream(connection.getInputStream(), 8192);

                // Writes straight to fileWallpaper's path, so the file exists from this point on.
                output = new FileOutputStream(fileDirectory + "/" + fileName);

                byte data[] = new byte[4096];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    totalDownload = total;
                    // The percentage is computed in long before the cast: 1,000,000 of 4,000,000
                    // bytes gives 25.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
            } catch (Exception e) {
                Log.e("Error: ", e.getMessage());
                // A download cut short, e.g. by a dropped network, leaves no partial file to play.
                fileWallpaper.delete();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Returns null in every case; onPostExecute decides by whether the file exists on
            // disk.
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            pDialog.setProgress(Integer.parseInt(progress[0]));
            // Shows the bytes so far in binary units next to the listed size, with its dot turned
            // into a comma, so "2.5 MB" becomes "2,5 MB".
            txtSize.setText(humanReadableByteCountBin(totalDownload) + " / " + fileSize.replace(".", ","));
        }

        @Override
        protected void onPostExecute(String file_url) {
            pDialog.setVisibility(View.GONE);
            relativeLayoutProgress.setVisibility(View.GONE);
            // The file still exists only if the catch block did not delete it, so only a finished
            // download is played.
            if (fileWallpaper.exists()) {
                playVideo();
            } else {
                showRetrySnackbar();
            }
        }
    }

    // Initialize Ads
    public void LoadInterstitial() {
        // Loads only when interstitials on this screen are enabled and AD_STATUS is "on"; for
        // startapp it just creates the StartAppAd that showStartAppInterstitialAd later shows.
        if (INTERSTITIAL_ON_IMAGE_SLIDER && AD_STATUS.equals("on")) {
            if (AD_TYPE.equals("admob")) {
                loadInterstitialAd();
            } else if (AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (AD_TYPE.equals("startapp")) {
                startAppAd = new StartAppAd(this);
            }
        }
    }

    // Admob Methods
    private void loadInterstitialAd() {
        // Loads one AdMob interstitial; on success it is kept in adMobInterstitialAd, and on
        // failure that field is cleared.
        InterstitialAd.load(this,
                ADMOB_INTERSTITIAL_UNIT_ID,
                Tools.getAdRequest(this),
                new InterstitialAdLoadCallback() {
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        adMobInterstitialAd = interstitialAd;
                        adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("Interstitial", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Cleared once shown, so a later onResume shows nothing; no new
                                // load is started here.
                                adMobInterstitialAd = null;
                                Log.d("Interstitial", "The ad was shown.");
                            }
                        });
                        Log.i("Interstitial", "onAdLoaded");
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Interstitial", loadAdError.getMessage());
                        adMobInterstitialAd = null;

                        Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                    }
                });
    }

    private void showInterstitialAd() {
        // Shows only when an ad has loaded.
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(this);
        }
    }

    // Applovin Methods
    private void loadInterstitialAdApplovin() {
        // Creates the AppLovin interstitial and keeps it loaded: a failure retries with backoff,
        // and a hidden ad or a failed display loads the next one.
        maxInterstitialAd = new MaxInterstitialAd(APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(final MaxAd ad) {
                // Interstitial ad is ready to be shown. maxInterstitialAd.isReady() will now return 'true'
                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                // Interstitial ad failed to load
                // Retry with exponentially higher delays, up to a maximum delay (in this case 64 seconds)

                retryAttempt++;
                // The delay is 2 to the power of min(6, retryAttempt) seconds: attempt 1 waits 2
                // s, attempt 3 waits 8 s, and attempt 6 or later waits 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayed(final MaxAd ad) {

            }

            @Override
            public void onAdClicked(final MaxAd ad) {

            }

            @Override
            public void onAdHidden(final MaxAd ad) {
                maxInterstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                // Interstitial ad failed to display, so load the next ad
                maxInterstitialAd.loadAd();
            }
        });

        maxInterstitialAd.loadAd();
    }

    private void showInterstitialApplovinAd() {
        if (maxInterstitialAd != null) {
            // Shown only when the ad is loaded; otherwise the resume passes without an ad.
            if (maxInterstitialAd.isReady()) {
                maxInterstitialAd.showAd();
            }
        }
    }


    // StartApp Methods
    private void showStartAppInterstitialAd() {
        // Delay the calling of the showAd() method by 1500ms
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // startAppAd is null unless LoadInterstitial created it under the startapp type with
            // ads on.
            if (startAppAd != null) {
                startAppAd.showAd();
            }
        }, 1500);
    }
}
