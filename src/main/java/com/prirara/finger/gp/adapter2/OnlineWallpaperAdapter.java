/*
 * Drives a RecyclerView feed of online wallpapers and mixes in native ad cards from two sources,
 * gdtAds (NativeADDataRef) and xfAds (XfAdItem), at slots spaced by the interval
 * EditorResourceManager gives for one- or two-column layouts. getItemCount, bindItem and
 * getWallpaperAt must agree on which adapter positions are ad slots. bindItem picks the slot type
 * and hands off to bindGdtAd, bindXfAd, bindMixedAd or bindWallpaper, and bindWallpaper maps the
 * position back to a list index through getWallpaperAt. Wallpaper cards get listeners for opening
 * details, viewing the author, liking, multi-selection and a popup menu with delete, friend
 * visibility, share and pin to top. Network actions run on the application executor and post their
 * replies to actionHandler or a per-listener handler, which update the shared list and forward
 * messages to the caller's eventHandler.
 */
package com.prirara.finger.gp.adapter2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.core.DownloadListener;
import com.downloader.core.DownloadTask;
import com.prirara.finger.gp.R;
import com.prirara.finger.gp.activity.OnlineUserWorksActivity;
import com.prirara.finger.gp.activity.OnlineWpDetailActivity;
import com.prirara.finger.gp.application.MagicApplication;
import com.prirara.finger.gp.bean.LocalWallpaperInfo;
import com.prirara.finger.gp.bean.OnlineWallpaperInfo;
import com.prirara.finger.gp.bean.XfAdItem;
import com.prirara.finger.gp.data.WallpaperDao;
import com.prirara.finger.gp.download.DownloadManager;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.net.LogReporter;
import com.prirara.finger.gp.net.api.TopWallpaperApi;
import com.prirara.finger.gp.net.api.UpdateWallpaperApi;
import com.prirara.finger.gp.api.PraiseRequest;
import com.prirara.finger.gp.api.RemoveShareRequest;
import com.prirara.finger.gp.net.xfad.XfAdClickTask;
import com.prirara.finger.gp.net.xfad.XfAdReportTask;
import com.prirara.finger.gp.social.ShareDialogFragment;
import com.prirara.finger.gp.social.ShareInfo;
import com.prirara.finger.gp.utils.AdConfig;
import com.prirara.finger.gp.utils.AppUtils;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.EventLogger;
import com.prirara.finger.gp.utils.NetworkUtils;
import com.prirara.finger.gp.utils.ThumbnailUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView passes adapter positions, not list indices, and every method here that takes a
 * position expects the ad-inclusive numbering that bindItem defines.
 */
public class OnlineWallpaperAdapter extends RecyclerView.Adapter {

    /**
     * Style values compared in bindWallpaper. Only 1 and 2 have names; 3, 4 and 5 appear as plain
     * literals there and in createHolder, where 4 selects the second wallpaper layout.
     */
    private static final int STYLE_ONE = 1;
    private static final int STYLE_TWO = 2;
    /**
     * Request codes passed to the network APIs. Each reply reaches actionHandler with msg.what
     * equal to its code, and on success the same code is forwarded to eventHandler.
     */
    private static final int MSG_TOGGLE_FRIENDSEE = 6;
    private static final int MSG_DELETE = 7;
    private static final int MSG_SET_TOP = 8;
    /**
     * Cap on selectedImageUrls. Once nine URLs are held, ImageSelectListener only allows
     * deselection.
     */
    private static final int MULTIPLE_SELECT_MAX = 9;

    /**
     * Shared by every like animation: acceleration for the 300 ms spin and overshoot with tension
     * 6 for the scale bounce.
     */
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(6f);

    /**
     * selectedInfo, topInfo and clickedPosition are written when a popup menu item is chosen and
     * read by actionHandler when the server replies, so a second menu action made before the first
     * reply overwrites the first one's target.
     */
    private OnlineWallpaperInfo selectedInfo;
    private OnlineWallpaperInfo topInfo;
    private int clickedPosition;

    /**
     * Both option sets cache in memory and on disk and use a single placeholder for loading, an
     * empty URI and failure. The avatar set is also used for ad icons.
     */
    private DisplayImageOptions wallpaperOptions;
    private DisplayImageOptions avatarOptions;

    /**
     * Held by reference, not copied, so the removals and reordering done in actionHandler also
     * change the caller's list.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers;
    private int style;
    /**
     * Pixel size applied to each wallpaper thumbnail and card. If either dimension is zero or
     * negative, the inflated layout sizes are left alone.
     */
    private Point itemSize;
    private Context context;
    /**
     * Receives MSG_DELETE and MSG_TOGGLE_FRIENDSEE after a successful server action. The
     * five-argument constructor leaves it null, so delete and friend toggles need one of the other
     * constructors.
     */
    private Handler eventHandler;
    /**
     * Holder of the card whose delete was requested. Its layout position at reply time decides
     * which row is reported as removed.
     */
    private FeedViewHolder selectedHolder;
    /**
     * Maps a GDT ad title to the button that getAdButtonText filled, so code outside the adapter
     * can find that button by title. Entries are added on each ad bind and are never removed here.
     */
    public Map<String, TextView> titleViews = new HashMap<>();

    /**
     * Shows the selection mark on wallpaper cards. Only the second constructor sets it.
     */
    private boolean selectable = false;
    private SelectionListener selectionListener;
    /**
     * Selects twoColumnAdInterval or singleColumnAdInterval as the ad spacing everywhere, and
     * selects which slot rules getItemCount, getWallpaperAt and bindItem apply.
     */
    private boolean isTwoColumn = false;

    // ----------------Ad Starts-----------------
    private boolean adInterleaved = false;
    /**
     * Which ad sources may fill slots. bindItem checks the pair to choose between bindGdtAd,
     * bindXfAd and bindMixedAd; with both false every position is a wallpaper.
     */
    private boolean gdtEnabled = false;
    private boolean xfEnabled = false;
    /**
     * Replaced wholesale by setGdtAds and setXfAds. Their sizes set how many slots getItemCount
     * and bindItem reserve.
     */
    private ArrayList<NativeADDataRef> gdtAds = new ArrayList<>();
    private ArrayList<XfAdItem> xfAds = new ArrayList<>();
    // ----------------Ad Ends-----------------

    private RefreshListener refreshListener;
    /**
     * Image URLs of the chosen wallpapers, in selection order. bindWallpaper reads it so a
     * recycled card shows the right mark.
     */
    private ArrayList<String> selectedImageUrls = new ArrayList<>();

    // Ads position
    private int gdtAdCursor = 0;
    /**
     * Round-robin cursors, used only when both sources fill slots in sequential mode. Each one
     * wraps to 0 after the last ad.
     */
    private int xfAdCursor = 0;
    /**
     * Remembers which ad index each position received, so rebinding that position after scrolling
     * shows the same ad instead of advancing the cursor.
     */
    private HashMap<Integer, Integer> gdtAdPositions = new HashMap<>();
    private HashMap<Integer, Integer> xfAdPositions = new HashMap<>();

    /**
     * Every holder comes from createHolder, which always builds a FeedViewHolder, so the cast
     * holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FeedViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Constructor for screens without selection. Every constructor finishes by building the image
     * options.
     */
    public OnlineWallpaperAdapter(Context context, Handler eventHandler,
                                  ArrayList<OnlineWallpaperInfo> wallpapers, Point itemSize,
                                  int style, boolean isTwoColumn) {
        this.context = context;
        this.eventHandler = eventHandler;
        this.wallpapers = wallpapers;
        this.itemSize = itemSize;
        this.style = style;
        this.isTwoColumn = isTwoColumn;
        initImageOptions();
    }

    /**
     * Same as the first constructor, plus the selectable flag for multi-select screens.
     */
    public OnlineWallpaperAdapter(Context context, Handler eventHandler,
                                  ArrayList<OnlineWallpaperInfo> wallpapers, Point itemSize,
                                  int style, boolean selectable, boolean isTwoColumn) {
        this.context = context;
        this.eventHandler = eventHandler;
        this.wallpapers = wallpapers;
        this.itemSize = itemSize;
        this.style = style;
        this.selectable = selectable;
        this.isTwoColumn = isTwoColumn;
        initImageOptions();
    }

    /**
     * Leaves eventHandler null. actionHandler forwards delete and friend-visibility results
     * through it, so those actions need one of the other constructors.
     */
    public OnlineWallpaperAdapter(Context context, ArrayList<OnlineWallpaperInfo> wallpapers,
                                  Point itemSize, int style, boolean isTwoColumn) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.itemSize = itemSize;
        this.style = style;
        this.isTwoColumn = isTwoColumn;
        initImageOptions();
    }

    /**
     * Called once per constructor. The built options are reused for every bind.
     */
    private void initImageOptions() {
        wallpaperOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1)
                .showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true).cacheOnDisk(true).build();
        avatarOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.visitor)
                .showImageForEmptyUri(R.drawable.visitor)
                .showImageOnFail(R.drawable.visitor)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Swaps only the list reference and notifies no observers; RecyclerView sees the change only
     * through a notify call made elsewhere.
     */
    public void setWallpapers(ArrayList<OnlineWallpaperInfo> wallpapers) {
        this.wallpapers = wallpapers;
    }

    /**
     * Picks a count helper by layout and ad mode and passes it the ad total of the enabled
     * sources. With no source enabled the count is the wallpaper list size, or 0 when the list is
     * null.
     */
    @Override
    public int getItemCount() {
        int result = 0;
        if (isTwoColumn) {
            // Interleaved two-column mode passes one extra ad, matching bindItem, which reserves
            // slots up to interval times (ads + 1).
            if (adInterleaved) {
                if (gdtEnabled && !xfEnabled) result = countWithGdtAds(gdtAds.size() + 1);
                else if (!gdtEnabled && xfEnabled) result = countWithGdtAds(xfAds.size() + 1);
                else if (gdtEnabled && xfEnabled)
                    result = countWithGdtAds(gdtAds.size() + xfAds.size() + 1);
                else if (wallpapers != null) result = wallpapers.size();
            } else {
                // Sequential two-column mode passes the plain ad total to countWithXfAds.
                if (gdtEnabled && !xfEnabled) result = countWithXfAds(gdtAds.size());
                else if (!gdtEnabled && xfEnabled) result = countWithXfAds(xfAds.size());
                else if (gdtEnabled && xfEnabled)
                    result = countWithXfAds(gdtAds.size() + xfAds.size());
                else if (wallpapers != null) result = wallpapers.size();
            }
        } else {
            // A single column always goes through countWithMixedAds, whichever sources are on.
            if (gdtEnabled && !xfEnabled) result = countWithMixedAds(gdtAds.size());
            else if (!gdtEnabled && xfEnabled) result = countWithMixedAds(xfAds.size());
            else if (gdtEnabled && xfEnabled) result = countWithMixedAds(gdtAds.size() + xfAds.size());
            else if (wallpapers != null) result = wallpapers.size();

        }
        return result;
    }

    /**
     * Scans 12-position blocks. It finds the first block that holds all the wallpapers, then the
     * first ad number in that block whose slot (ad number times interval) still fits, and adds
     * that number minus one to the wallpaper count.
     */
    private int countWithGdtAds(int AdCount) {
        int wpCount;
        int row;
        int maxWpPos = 0;
        int maxAdPos = 1;

        if (wallpapers == null) {
            wpCount = 0;
        } else {
            wpCount = wallpapers.size();
        }

        int columns;
        if (isTwoColumn) {
            columns = EditorResourceManager.twoColumnAdInterval;
        } else {
            columns = EditorResourceManager.singleColumnAdInterval;
        }

        // Number of 12-position blocks the ads span, rounded up. For example, 3 ads at interval 4
        // give ceil(12 / 12) = 1.
        row = (int) Math.ceil(AdCount * columns / 12.0);

        // If the wallpapers need more blocks than the ads span, no block matches, maxWpPos stays 0
        // and the result is the plain wallpaper count.
        for (int i = 1; i <= row; i++) {
            if (wpCount <= 12 * i) {
                // maxAdPos is declared outside both loops and is not reset between blocks, but the
                // break after this loop ends the outer scan at the first matching block.
                for (; maxAdPos <= AdCount; maxAdPos++) {
                    if (maxAdPos * columns <= 12 * i) {
                        maxWpPos = maxAdPos - 1;
                        break;
                    }
                }
                break;
            }
        }
        // Example: 3 ads, interval 4, 10 wallpapers. There is one block and 10 <= 12; ad 1 sits at
        // 4 <= 12, so maxWpPos is 0 and the count is 10.
        return wpCount + maxWpPos;
    }

    /**
     * Adds extra slots only while the wallpapers fit in the first 12 positions. The first ad whose
     * slot (its number times the interval) is at most 12 sets maxWpPos to that ad number.
     */
    private int countWithXfAds(int AdCount) {
        int wpCount;
        int maxWpPos = 0;

        if (wallpapers == null) {
            wpCount = 0;
        } else {
            wpCount = wallpapers.size();
        }
        int columns;

        if (isTwoColumn) {
            columns = EditorResourceManager.twoColumnAdInterval;
        } else {
            columns = EditorResourceManager.singleColumnAdInterval;
        }
        int row = (int) Math.ceil(AdCount * columns / 12.0);
        // Example: 2 ads, interval 4, 8 wallpapers give row 1; the first ad's slot 4 fits, so
        // maxWpPos is 1 and the count is 9. With 20 wallpapers this test fails and the count stays
        // 20.
        if (row >= 1 && wpCount <= 12) { // 数量12以下
            for (int i = 1; i <= AdCount; i++) {
                if (i * columns <= 12) {
                    maxWpPos = i;
                    break;
                }
            }
        }
        return wpCount + maxWpPos;
    }

    /**
     * Single-column variant in which ads are separated by one extra position, so ad i (counting
     * from 0) sits at (i + 1) * interval + i, the same formula bindItem checks.
     */
    private int countWithMixedAds(int AdCount) {
        int wpCount;
        int maxWpPos = 0;
        if (wallpapers == null) {
            wpCount = 0;
        } else {
            wpCount = wallpapers.size();
        }

        int columns;
        if (isTwoColumn) {
            columns = EditorResourceManager.twoColumnAdInterval;
        } else {
            columns = EditorResourceManager.singleColumnAdInterval;
        }

        // Span, in 12-position blocks, of all ad slots plus the gaps between them; 2 ads at
        // interval 5 give ceil(11 / 12) = 1. With an empty ad list the numerator is negative, row
        // is 0 and the loops are skipped.
        int row = (int) Math.ceil((AdCount * columns + (AdCount - 1)) / 12.0);
        // Only the first block large enough for every wallpaper is examined. If the wallpapers
        // outrun the ad span, maxWpPos stays 0.
        for (int j = 1; j <= row; j++) {
            if (wpCount <= 12 * j) {
                for (int i = 0; i < AdCount; i++) {
                    // i = 0 tests the first slot, interval <= 12 * j, and the first i that passes
                    // is kept. Example: 2 ads, interval 5, 7 wallpapers; slot 5 fits block 1, so
                    // maxWpPos is 0 and the count is 7.
                    if ((i + 1) * columns + i <= 12 * j) {
                        maxWpPos = i;
                        break;
                    }
                }
                break;
            }
        }

        return wpCount + maxWpPos;
    }

    /**
     * Converts an adapter position to an index in wallpapers by subtracting the ad slots before
     * it. Positions equal to the interval return null, and every position returns null while the
     * list is null. Integer division already truncates, so the Math.floor calls do not change the
     * value.
     */
    public OnlineWallpaperInfo getWallpaperAt(int position) {
        OnlineWallpaperInfo result = null;
        if (isTwoColumn) {
            int twoColumn = EditorResourceManager.twoColumnAdInterval;
            if (adInterleaved) {
                if (gdtEnabled && !xfEnabled) {
                    // In two-column interleaved mode, positions below the interval shift back by
                    // one, so position 1 maps to index 0.
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        // adLoc counts the ad slots before the position, less the leading one.
                        // With interval 4, position 9 gives 9 / 4 - 1 = 1, and with more than one
                        // ad the index is 9 - 1 - 2 = 6.
                        int adLoc = (int) (Math.floor(position / twoColumn) - 1);
                        if (adLoc < gdtAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 2);
                        } else {
                            // Once adLoc reaches the ad count every ad has been placed, so the
                            // full ad count plus 2 is subtracted.
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - 2);
                        }
                    }

                } else if (!gdtEnabled && xfEnabled) {
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        int adLoc = (int) (Math.floor(position / twoColumn) - 1);
                        if (adLoc < xfAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 2);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - xfAds.size() - 2);
                        }
                    }
                } else if (gdtEnabled && xfEnabled) {
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        int adLoc = (int) (Math.floor(position / twoColumn) - 1);
                        if (adLoc < (gdtAds.size() + xfAds.size())) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 2);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - xfAds.size() - 2);
                        }
                    }
                } else { // 两个广都没有展示
                    // With no source enabled, interleaved mode keeps the same offsets: one before
                    // the interval and two after it.
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 2);
                    }
                }
            } else { // 不间隔分布
                if (gdtEnabled && !xfEnabled) {
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        // Sequential mode counts slots as position / interval, with one leading
                        // offset. Interval 4 and position 9 give adLoc 2 and index 9 - 2 - 1 = 6.
                        int adLoc = (int) Math.floor(position / twoColumn);
                        if (adLoc < gdtAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - 1);
                        }
                    }
                } else if (!gdtEnabled && xfEnabled) {
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        int adLoc = (int) Math.floor(position / twoColumn);
                        if (adLoc < xfAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - xfAds.size() - 1);
                        }
                    }
                } else if (gdtEnabled && xfEnabled) {
                    if (position < twoColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    } else if (position > twoColumn) {
                        int adLoc = (int) Math.floor(position / twoColumn);
                        if (adLoc < (gdtAds.size() + xfAds.size())) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - xfAds.size() - 1);
                        }
                    }
                } else {
                    // Sequential mode with no source: each position equals its index.
                    if (wallpapers != null) result = wallpapers.get(position);
                }
            }

        } else { // 单列的情况
            // A single column has no leading offset, so positions below the interval are indices
            // as they stand.
            int singleColumn = EditorResourceManager.singleColumnAdInterval;
            if (adInterleaved) {
                if (gdtEnabled && !xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        // Interleaved single column: interval 5 and position 12 give adLoc 12 / 5
                        // - 1 = 1 and index 12 - 1 - 1 = 10.
                        int adLoc = (int) (Math.floor(position / singleColumn) - 1);
                        if (adLoc < gdtAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - 1);
                        }
                    }
                } else if (!gdtEnabled && xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        int adLoc = (int) (Math.floor(position / singleColumn) - 1);
                        if (adLoc < xfAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - xfAds.size() - 1);
                        }
                    }
                } else if (gdtEnabled && xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        int adLoc = (int) (Math.floor(position / singleColumn) - 1);
                        if (adLoc < (gdtAds.size() + xfAds.size())) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc - 1);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - xfAds.size() - 1);
                        }
                    }
                } else {
                    // With no source in an interleaved single column, one position is skipped at
                    // the interval and later positions shift by one.
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position - 1);
                    }
                }
            } else {
                if (gdtEnabled && !xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        // Sequential single column: interval 5 and position 12 give adLoc 2 and
                        // index 10, matching the two ad slots, 5 and 11, that bindItem places
                        // before it.
                        int adLoc = (int) Math.floor(position / singleColumn);
                        if (adLoc < gdtAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size());
                        }
                    }
                } else if (!gdtEnabled && xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        int adLoc = (int) Math.floor(position / singleColumn);
                        if (adLoc < xfAds.size()) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - xfAds.size());
                        }
                    }
                } else if (gdtEnabled && xfEnabled) {
                    if (position < singleColumn) {
                        if (wallpapers != null) result = wallpapers.get(position);
                    } else if (position > singleColumn) {
                        int adLoc = (int) Math.floor(position / singleColumn);
                        if (adLoc < (gdtAds.size() + xfAds.size())) {
                            if (wallpapers != null)
                                result = wallpapers.get(position - adLoc);
                        } else {
                            if (wallpapers != null)
                                result = wallpapers.get(position - gdtAds.size() - xfAds.size());
                        }
                    }
                } else {
                    // With no ad source the mapping is direct: position equals index.
                    if (wallpapers != null) result = wallpapers.get(position);
                }
            }
        }
        return result;
    }

    /**
     * View types 7 and 8 inflate the two ad layouts. Any other type inflates a wallpaper layout
     * chosen by style (style 4 uses the second layout), and that holder is tagged with the style
     * rather than the view type.
     */
    public FeedViewHolder createHolder(ViewGroup parent, int viewType) {
        FeedViewHolder holder;
        View view;
        if (viewType == 7) {
            view = View.inflate(parent.getContext(), R.layout.item_gdt_nativelist, null);
            holder = new FeedViewHolder(view, viewType);
        } else if (viewType == 8) {
            view = View.inflate(parent.getContext(), R.layout.item_xfad_list, null);
            holder = new FeedViewHolder(view, viewType);
        } else {
            if (style == 4) {
                view = View.inflate(parent.getContext(), R.layout.item_online_wallpaper_style2, null);
                holder = new FeedViewHolder(view, style);
            } else {
                view = View.inflate(parent.getContext(), R.layout.item_online_wallpaper_style1, null);
                holder = new FeedViewHolder(view, style);
            }
        }

        return holder;
    }

    /**
     * A position is an ad slot only when both flags below end up as 1. The result is then matched
     * against the enabled sources; a non-slot position, or any position when no source is enabled,
     * shows a wallpaper.
     */
    public void bindItem(final FeedViewHolder holder, int position) {
        int showGdtAd = 0, showXfAd = 0; // 0: false, 1: true

        int wallpaperInColumns; // 不算广告时一行中所能排列的数量
        if (isTwoColumn) {
            wallpaperInColumns = EditorResourceManager.twoColumnAdInterval;
        } else {
            wallpaperInColumns = EditorResourceManager.singleColumnAdInterval;
        }

        // adSize sums both lists whatever the enabled flags say.
        int gdtSize = gdtAds.size();
        int xfSize = xfAds.size();
        int adSize = gdtSize + xfSize;

        if (isTwoColumn) {
            // Two-column slots fall on multiples of the interval; the range checks below limit how
            // many there are.
            if (position % wallpaperInColumns == 0) {
                showGdtAd = 1;
            }

            // Interleaved two-column slots run from the second multiple through interval * (adSize
            // + 1). Example: interval 4 with 2 ads gives slots 8 and 12, and position 4 stays a
            // wallpaper.
            if (adInterleaved) { // 提前展示一个广告
                if (position > wallpaperInColumns) { // 2列情况下
                    if (position <= wallpaperInColumns * (adSize + 1)) {
                        showXfAd = 1;
                    }
                }
            } else {
                // Sequential two-column slots run from the first multiple through interval *
                // adSize. Interval 4 with 2 ads gives 4 and 8; position 0 is excluded by the > 0
                // test.
                if (position > 0 && position <= wallpaperInColumns * adSize) {
                    showXfAd = 1;
                }
            }
        } else {
            // In a single column, slot i is at (i + 1) * interval + i. Interleaved mode tests i
            // from 0 through adSize inclusive, one slot more than sequential mode. Example:
            // interval 5 with 2 ads gives 5, 11 and 17 here, but only 5 and 11 in the branch
            // below.
            if (adInterleaved) { // 一左一右的分布
                int i = 0;
                while (i <= adSize) {
                    if (position == (i + 1) * wallpaperInColumns + i) {
                        showGdtAd = 1;
                        showXfAd = 1;
                        break;
                    }
                    i += 1;
                }
            } else { // 广告间排列间隔一个
                int i = 0;
                while (i < adSize) {
                    if (position == (i + 1) * wallpaperInColumns + i) {
                        showGdtAd = 1;
                        showXfAd = 1;
                        break;
                    }
                    i += 1;
                }
            }
        }
        // When only one source is enabled, a slot goes to that source's binder; when both are
        // enabled, bindMixedAd makes the choice.
        if (gdtEnabled && !xfEnabled) {
            if (showGdtAd == 1 && showXfAd == 1) bindGdtAd(holder, position);
            else bindWallpaper(holder, position);
        } else if (!gdtEnabled && xfEnabled) {
            if (showGdtAd == 1 && showXfAd == 1) bindXfAd(holder, position);
            else bindWallpaper(holder, position);
        } else if (gdtEnabled && xfEnabled) {
            if (showGdtAd == 1 && showXfAd == 1) bindMixedAd(holder, position);
            else bindWallpaper(holder, position);
        } else {
            bindWallpaper(holder, position);
        }
    }

    /**
     * 如果这个位置是GDT的
     */
    private void bindGdtAd(final FeedViewHolder holder, int position) {
        // Does nothing when the GDT list is empty, so the recycled card keeps its previous
        // content.
        if (gdtAds != null && gdtAds.size() > 0) {
            int columns;
            if (isTwoColumn) {
                columns = EditorResourceManager.twoColumnAdInterval;
            } else {
                columns = EditorResourceManager.singleColumnAdInterval;
            }

            // Index into gdtAds, derived from the slot. Interleaved GDT-only uses position /
            // interval - 2 (interval 4, slot 8 gives 0). Interleaved mixed halves the row first
            // (slot 8 gives 2 / 2 - 1 = 0). Sequential GDT-only uses position / interval - 1 (slot
            // 4 gives 0). Sequential mixed uses the cached or round-robin index.
            final NativeADDataRef clickRef; // final, required by inner class
            if (adInterleaved) { // 交错间隔一个
                if (gdtEnabled && !xfEnabled) {
                    clickRef = gdtAds.get((int) (Math.floor(position / columns) - 2));
                } else if (gdtEnabled && xfEnabled) {
                    clickRef = gdtAds.get((int) (Math.floor((position / columns) / 2) - 1));
                } else {
                    clickRef = null;
                }
            } else { // 依次展示
                if (gdtEnabled && !xfEnabled) {
                    clickRef = gdtAds.get((int) (Math.floor(position / columns) - 1));
                } else if (gdtEnabled && xfEnabled) {
                    // A cached index wins, so a position keeps its ad across rebinding; otherwise
                    // getGdtAd assigns the next ad and caches it.
                    if (gdtAdPositions.get(position) != null) { // 界面恢复复用
                        clickRef = gdtAds.get(gdtAdPositions.get(position));
                    } else {
                        clickRef = getGdtAd(position);
                    }
                } else {
                    clickRef = null;
                }
            }

            // Views are filled only when the holder has the ad layout's logo and poster images.
            if (holder != null && holder.logoImage != null && holder.posterImage != null) {
                ImageLoader.getInstance().displayImage(clickRef.getIconUrl(), holder.logoImage, avatarOptions);
                ImageLoader.getInstance().displayImage(clickRef.getImgUrl(), holder.posterImage, wallpaperOptions);
                holder.nameText.setText(clickRef.getTitle());
                holder.descText.setText(clickRef.getDesc());
                holder.downloadButton.setText(getAdButtonText(clickRef));
                // Keyed by title, so two ads with the same title share one entry and the later
                // bind wins.
                titleViews.put(clickRef.getTitle(), holder.downloadButton);
                // Reports exposure of the ad on this card's root view to the ad SDK, once per
                // bind.
                clickRef.onExposured(holder.rootView);

                // Only the download button forwards clicks to the ad; the rest of the card does
                // not.
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickRef.onClicked(v);
                    }
                });
            }
        }
    }

    /**
     * Hands out ads in list order and records each position's index. With 3 ads, successive new
     * positions get 0, 1, 2, then 0 again. With one ad the cursor equals size - 1 from the start
     * and stays at 0.
     */
    private NativeADDataRef getGdtAd(int position) {
        NativeADDataRef result;
        if (gdtAdCursor == (gdtAds.size() - 1)) {
            gdtAdPositions.put(position, gdtAdCursor);
            result = gdtAds.get(gdtAdCursor);
            gdtAdCursor = 0;
        } else {
            gdtAdPositions.put(position, gdtAdCursor);
            result = gdtAds.get(gdtAdCursor);
            gdtAdCursor += 1;
        }
        return result;
    }

    /**
     * 如果这个位置的是讯飞的
     */
    private void bindXfAd(final FeedViewHolder holder, int position) {
        // An empty xf list leaves the card unchanged.
        if (xfAds != null && xfAds.size() > 0) {
            int columns;
            if (isTwoColumn) {
                columns = EditorResourceManager.twoColumnAdInterval;
            } else {
                columns = EditorResourceManager.singleColumnAdInterval;
            }

            // Uses the same index rules as bindGdtAd, applied to xfAds.
            final XfAdItem targetXfAdItem; // 这个位置的广告
            if (adInterleaved) { // 交错间隔一个
                if (!gdtEnabled && xfEnabled) {
                    targetXfAdItem = xfAds.get((int) (Math.floor(position / columns) - 2));
                } else if (gdtEnabled && xfEnabled) {
                    targetXfAdItem = xfAds.get((int) (Math.floor((position / columns) / 2) - 1));
                } else {
                    targetXfAdItem = null;
                }
            } else { // 依次展示
                if (!gdtEnabled && xfEnabled) {
                    targetXfAdItem = xfAds.get((int) (Math.floor(position / columns) - 1));
                } else if (gdtEnabled && xfEnabled) { // 两家都展示，需要取得这个广告位的展示对象
                    // Tries the cached index for this position first, and otherwise takes the next
                    // ad in rotation via getXfAd.
                    if (xfAdPositions.get(position) != null) { // 界面恢复复用
                        targetXfAdItem = xfAds.get(xfAdPositions.get(position));
                    } else {
                        targetXfAdItem = getXfAd(position);
                    }
                } else {
                    targetXfAdItem = null;
                }
            }

            // Unlike the GDT path, only the logo view is required here.
            if (holder != null && holder.logoImage != null) {
                // A show report is sent on every bind, so scrolling the same slot back into view
                // reports it again.
                reportXfAdShow(targetXfAdItem, position);
                ImageLoader.getInstance().displayImage(targetXfAdItem.getIu(), holder.logoImage, avatarOptions);
                holder.nameText.setText(targetXfAdItem.getNm());
                holder.descText.setText(targetXfAdItem.getSbt());

                // The whole card is the click target. A new listener, and with it a fresh download
                // flag, is created on each bind.
                holder.rootView.setOnClickListener(new XfAdClickListener(holder, targetXfAdItem, position));
            }
        }
    }

    /**
     * Mirror of getGdtAd for xf ads, with its own cursor and position map.
     */
    private XfAdItem getXfAd(int position) {
        XfAdItem result;
        if (xfAdCursor == (xfAds.size() - 1)) {
            xfAdPositions.put(position, xfAdCursor);
            result = xfAds.get(xfAdCursor);
            xfAdCursor = 0;
        } else {
            xfAdPositions.put(position, xfAdCursor);
            result = xfAds.get(xfAdCursor);
            xfAdCursor += 1;
        }
        return result;
    }

    /**
     * Binds a slot shared by GDT and Xunfei ads.
     */
    private void bindMixedAd(final FeedViewHolder holder, int position) {
        // Splits mixed slots between the two sources by alternating. When GDT has fewer ads, the
        // slots past its share go to xf; otherwise slots alternate through the whole feed.
        int wpInColumns;
        if (isTwoColumn) {
            wpInColumns = EditorResourceManager.twoColumnAdInterval;
        } else {
            wpInColumns = EditorResourceManager.singleColumnAdInterval;
        }

        if (adInterleaved) { // 左一右一的分布
            if (gdtAds.size() < xfAds.size()) { // GDT is smaller
                if (position <= wpInColumns * (2 * gdtAds.size() + 1)) {
                    int line = position / wpInColumns;
                    if (line % 2 == 0) { // 偶数行
                        bindGdtAd(holder, position);
                    } else if (Math.floor(line) % 2 == 1) { // 奇数行
                        bindXfAd(holder, position);
                    }
                } else {
                    bindXfAd(holder, position);
                }
            } else { // 讯飞的广告少  或者他俩一样多
                // With equal counts or fewer xf ads, slots alternate strictly by even and odd
                // line, with no cut-off.
                int line = position / wpInColumns;
                if (line % 2 == 0) { // 偶数行
                    bindGdtAd(holder, position);
                } else {
                    bindXfAd(holder, position);
                }
            }
        } else {
            // Sequential mode alternates on position % interval instead of the line. Single-column
            // example with interval 5: slots 5, 11 and 17 give remainders 0, 1 and 2, so GDT, xf,
            // GDT.
            if (gdtAds.size() <= xfAds.size()) {
                // The limit is interval * 2 * gdt + (gdt - 1). Interval 5 with 1 GDT ad gives 10,
                // so slot 5 alternates and slot 11 goes to xf.
                if (position <= wpInColumns * 2 * gdtAds.size() + (gdtAds.size() - 1)) {
                    int line = position % wpInColumns;
                    if (line % 2 == 0) {
                        bindGdtAd(holder, position);
                    } else {
                        bindXfAd(holder, position);
                    }
                } else {
                    bindXfAd(holder, position);
                }
            } else { // 讯飞的少
                int line = position % wpInColumns;
                if (line % 2 == 0) {
                    bindGdtAd(holder, position);
                } else {
                    bindXfAd(holder, position);
                }
            }
        }
    }

    /**
     * Fills a wallpaper card. Nothing is bound while the list is null or empty.
     */
    private void bindWallpaper(final FeedViewHolder holder, int position) {
        if (wallpapers != null && wallpapers.size() > 0) {
            // The thumbnail and the card root both take itemSize; the root gets AbsListView layout
            // params.
            if (itemSize.x > 0 && itemSize.y > 0) {
                // set thumbnail size
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.thumbnail.getLayoutParams();
                layoutParams.width = itemSize.x;
                layoutParams.height = itemSize.y;
                holder.thumbnail.setLayoutParams(layoutParams);

                // set item size
                AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemSize.x, itemSize.y);
                holder.rootView.setLayoutParams(param);
            }

            // Looks up the list entry through the ad-aware mapping. The fade listener animates
            // only the first load of each URL.
            OnlineWallpaperInfo info = getWallpaperAt(position);

            // set content
            ImageLoader.getInstance().displayImage(info.getImageurl(), holder.thumbnail, wallpaperOptions, new FadeInImageListener());
            // Styles 1, 2 and 3 show the author's avatar and HTML-rendered nickname. Other styles
            // hide the avatar and show the wallpaper name.
            if (style == STYLE_ONE || style == STYLE_TWO || style == 3) {
                ImageLoader.getInstance().displayImage(info.getAvatar(), holder.userAvatar, avatarOptions);
                holder.userNameText.setText(Html.fromHtml(info.getNick()));
            } else {
                holder.userAvatar.setVisibility(View.GONE);
                holder.userNameText.setText(info.getName());
            }
            // Set in both branches because recycled holders keep whatever an earlier bind left.
            if (style == STYLE_TWO) {
                holder.userFilter.setVisibility(View.VISIBLE);
            } else {
                holder.userFilter.setVisibility(View.GONE);
            }
            // The mark follows selectedImageUrls rather than holder state, so the right icon
            // returns after recycling.
            if (selectable) {
                holder.selectMark.setVisibility(View.VISIBLE);
                if (selectedImageUrls.contains(info.getImageurl())) {
                    holder.selectMark.setImageResource(R.drawable.item_image_tip);
                } else {
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                }
                holder.selectMark.setOnClickListener(new ImageSelectListener(holder, info));
            } else {
                holder.selectMark.setVisibility(View.GONE);
            }
            holder.likeCount.setText(String.valueOf(info.getPraise_num()));
            // An ispraise of "true" in any letter case shows the pressed icon and any other text
            // shows the normal one. A null or empty value also shows pressed.
            if (info.getIspraise() != null && !info.getIspraise().isEmpty()) {
                if (info.getIspraise().toLowerCase().equals("true"))
                    holder.likeFlag.setImageResource(R.drawable.like_press);
                else holder.likeFlag.setImageResource(R.drawable.like_normal);
            } else {
                holder.likeFlag.setImageResource(R.drawable.like_press);
            }
            // Style 4 shows the friend-only icon when friendsee is 1, shows the menu button, and
            // always shows the pressed like icon with its count.
            if (style == 4) {
                if (info.getFriendsee() == 1) { // 好友可见
                    holder.friendSeeImage.setVisibility(View.VISIBLE);
                } else {
                    holder.friendSeeImage.setVisibility(View.GONE);
                }
                holder.menuImage.setVisibility(View.VISIBLE);
                holder.userAvatar.setVisibility(View.GONE);
                holder.likeFlag.setImageResource(R.drawable.like_press);
                holder.likeFlag.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
            } else {
                holder.menuImage.setVisibility(View.GONE);
                holder.likeFlag.setVisibility(View.VISIBLE);
            }
            // Styles 1, 2 and 5 hide the count and style 3 shows it. Style 4 was handled above,
            // and any other style keeps the visibility from the previous bind.
            if (style == STYLE_ONE || style == STYLE_TWO || style == 5) {
                holder.likeCount.setVisibility(View.GONE);
            } else if (style == 3) {
                holder.likeCount.setVisibility(View.VISIBLE);
            }

            // Type 1 shows the video marker and type 0 hides it; other values leave it unchanged.
            if(info.getType() == 1){
                holder.videoFlag.setVisibility(View.VISIBLE);
            }else if(info.getType() == 0){
                holder.videoFlag.setVisibility(View.GONE);
            }

            // set action listeners
            holder.thumbnail.setOnClickListener(new ApplyWallpaperClickListener(info));
            holder.userAvatar.setOnClickListener(new UserProfileClickListener(info));
            holder.userFilter.setOnClickListener(new WorkActionListener(info));
            // In styles 3 and 4 the like icon is made unclickable instead of getting a praise
            // listener.
            if (style == 3 || style == 4) {
                holder.likeFlag.setClickable(false);
            } else {
                holder.likeFlag.setOnClickListener(new PraiseClickListener(holder, info));
            }
            // The menu listener captures the adapter position, and MenuItemClickListener resolves
            // the wallpaper again from it.
            holder.menuImage.setOnClickListener(new MoreMenuClickListener(position, holder, info));
        }
    }

    /**
     * Copies the online name and local path into the local record and marks it uploaded, then
     * starts the detail screen with the adapter's style.
     */
    private void openWallpaperDetail(LocalWallpaperInfo local, OnlineWallpaperInfo online) {
        local.setRes_name(online.getName());
        local.setLocal_res_path(online.getLocal_path());
        local.setIsupload(1);
        OnlineWpDetailActivity.start(context, local, online, style);
    }

    // --------------------Network Operations Section Start--------------------

    private void deleteWallpaper(final OnlineWallpaperInfo info) {
        // Offline requests are not queued; the user only sees a toast.
        if (NetworkUtils.isNetworkAvailable(context)) { // 网络连通的情况
            // The request runs off the main thread, and its result returns to actionHandler as
            // MSG_DELETE.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    RemoveShareRequest request = new RemoveShareRequest(context, actionHandler, MSG_DELETE);
                    request.removeShare(context, info.getShareid());
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result arrives as MSG_SET_TOP. topInfo was set by the menu before this call.
     */
    private void setTopWallpaper(final OnlineWallpaperInfo info) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    TopWallpaperApi api = new TopWallpaperApi(context, actionHandler, MSG_SET_TOP);
                    api.requestTop(info.getShareid());
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the opposite of the current value: 2 is sent as 1 and 1 as 2. Any other friendsee
     * value sends no request, so no reply reaches actionHandler.
     */
    private void toggleFriendVisibility(final OnlineWallpaperInfo info) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    UpdateWallpaperApi api = new UpdateWallpaperApi(context, actionHandler, MSG_TOGGLE_FRIENDSEE);
                    if (info.getFriendsee() == 2) { // 公开
                        api.updateWallpaper(context, info.getShareid(), 1);
                    } else if (info.getFriendsee() == 1) {
                        api.updateWallpaper(context, info.getShareid(), 2);
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a share payload from the wallpaper's URL, falling back to a resource URL when that
     * URL is empty.
     */
    private void shareWallpaper(OnlineWallpaperInfo info) {
        String targetUrl = info.getUrl();
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = context.getResources().getString(R.string.share_download_url);
        }
        String text = context.getString(R.string.share_content_uploaded, targetUrl);

        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = "";
        shareInfo.description = "";
        shareInfo.text = text;
        shareInfo.targetUrl = targetUrl;
        shareInfo.imageUrl = info.getImageurl();

        ShareDialogFragment dialog = ShareDialogFragment.newInstance(shareInfo, false, false, true, "ThumbShareEvents");
        // The dialog needs an Activity's fragment manager, so with any other context nothing is
        // shown; the report below is still sent.
        if ((context != null) && (context instanceof Activity)) {
            dialog.show(((Activity) context).getFragmentManager(), "sharedialogfragment");
        }
        LogReporter.getInstance(context).report(context, 5, String.valueOf(2));
    }

    // --------------------Network Operations Section End--------------------

    private void animateLikeButton(final FeedViewHolder holder, final boolean isLiked) {
        // A 300 ms spin, followed by a 400 ms bounce that scales both axes together from 0.1 to
        // full size.
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(holder.likeFlag, "rotation", 0f, 360f);
        rotationAnimator.setDuration(300);
        rotationAnimator.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator bounceAnimatorX = ObjectAnimator.ofFloat(holder.likeFlag, "scaleX", 0.1f, 1f);
        bounceAnimatorX.setDuration(400);
        bounceAnimatorX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator bounceAnimatorY = ObjectAnimator.ofFloat(holder.likeFlag, "scaleY", 0.1f, 1f);
        bounceAnimatorY.setDuration(400);
        bounceAnimatorY.setInterpolator(OVERSHOOT_INTERPOLATOR);
        // The icon swaps when the bounce starts, that is after the spin, so the old icon spins and
        // the new one pops in.
        bounceAnimatorY.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                if (isLiked) {
                    holder.likeFlag.setImageResource(R.drawable.like_press);
                } else {
                    holder.likeFlag.setImageResource(R.drawable.like_normal);
                }
            }
        });

        animatorSet.play(rotationAnimator);
        // after(rotationAnimator) holds both scale animators until the spin ends, for 700 ms in
        // all.
        animatorSet.play(bounceAnimatorX).with(bounceAnimatorY).after(rotationAnimator);

        animatorSet.start();
    }

    // --------------------Ad Methods Section Start------------------------

    public void setAdFlags(boolean interleaved, boolean gdt, boolean xf) {
        // Only stores the flags. Counts and slot positions change on the next getItemCount and
        // bind.
        adInterleaved = interleaved;
        gdtEnabled = gdt;
        xfEnabled = xf;
    }

    /**
     * Stores the caller's list reference. The cursors and cached positions are not reset.
     */
    public void setGdtAds(ArrayList<NativeADDataRef> ads) {
        gdtAds = ads;
    }

    public void setXfAds(ArrayList<XfAdItem> ads) {
        xfAds = ads;
    }

    // --------------------Ad Methods Section End------------------------

    /**
     * Online wallpaper thumbnails load listener
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so it is shared by all adapters in the process and a URI fades
         * in only the first time it is ever loaded. Entries are never removed.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // Loads that finish without a bitmap skip the fade and are not recorded, so a later
            // successful load still fades.
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 200);
                    loadedUrls.add(imageUri);
                }
            }
        }

    }

    /**
     * Toggles one wallpaper in selectedImageUrls and updates its mark and the SelectionListener.
     */
    private class ImageSelectListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        private FeedViewHolder holder;

        ImageSelectListener(FeedViewHolder holder, OnlineWallpaperInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Selection is keyed by the image URL; shareId is only passed along to the listener.
            String localPath = info.getImageurl();
            String shareId = info.getShareid();

            // At the cap of nine, an unselected wallpaper is refused with a toast, but a selected
            // one can still be removed.
            if (selectedImageUrls.size() == MULTIPLE_SELECT_MAX) { // 检查选择上限
                if (selectedImageUrls.contains(localPath)) {
                    selectedImageUrls.remove(localPath);
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                    if (selectionListener != null) {
                        selectionListener.onImageDeselected(localPath, shareId);
                    }
                } else {
                    Toast.makeText(context, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Below the cap a click flips the state, and a URL already in the list is removed
                // rather than added twice.
                if (selectedImageUrls.contains(localPath)) {
                    selectedImageUrls.remove(localPath);
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                    if (selectionListener != null) {
                        selectionListener.onImageDeselected(localPath, shareId);
                    }
                } else {
                    selectedImageUrls.add(localPath);
                    holder.selectMark.setImageResource(R.drawable.item_image_tip);
                    if (selectionListener != null) {
                        selectionListener.onImageSelected(localPath, shareId);
                    }
                }
            }
        }

    }

    /**
     * Optional; every call site checks it for null.
     */
    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Each toggle passes the image URL and the share id to these callbacks.
     */
    public interface SelectionListener {

        void onImageSelected(String path, String shareId);

        void onImageDeselected(String path, String shareId);

    }

    // Online work action listener
    private class WorkActionListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        WorkActionListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Delegates to ThumbnailUtil together with eventHandler. The cast requires context to
            // be an Activity.
            ThumbnailUtil.handleWorkAction((Activity) context, eventHandler, info);
        }

    }

    // User profile view listener
    private class UserProfileClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        UserProfileClickListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Opens the author's works screen with uid, nick, avatar and sign as string extras.
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", info.getUid());
            bundle.putString("nick", info.getNick());
            bundle.putString("avatar", info.getAvatar());
            bundle.putString("sign", info.getSign());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }

    }

    // Opens the wallpaper detail, reusing a local copy when one exists
    private class ApplyWallpaperClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        ApplyWallpaperClickListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            LocalWallpaperInfo localWpInfo;
            // Looks for a downloaded copy: first the database record for the share id, then a file
            // named by the share id in the online wallpaper directory.
            OnlineWallpaperInfo ret = WallpaperDao.getInstance(context).findByShareId(info.getShareid());
            if (ret == null) {
                // With no record, the file ONLINE_WALLPAPER_DIR + shareid is passed as the local
                // path if it exists; otherwise a fresh local record is opened.
                File file = new File(EditorResourceManager.ONLINE_WALLPAPER_DIR + info.getShareid());
                if (file.exists()) {
                    localWpInfo = new LocalWallpaperInfo();
                    info.setLocal_path(file.getPath());
                    openWallpaperDetail(localWpInfo, info);
                } else {
                    applyWallpaper();
                }
            } else {
                // With a record, its file is reused if present. If the file is gone, the record is
                // deleted from the database before a fresh record is opened.
                File fLocal = new File(ret.getLocal_path());
                if (fLocal.exists()) {         // local file exists
                    localWpInfo = new LocalWallpaperInfo();
                    info.setLocal_path(ret.getLocal_path());
                    openWallpaperDetail(localWpInfo, info);
                } else {
                    WallpaperDao.getInstance(context).deleteByLocalPath(ret.getLocal_path());
                    applyWallpaper();
                }
            }
        }

        /**
         * The fresh record is stamped with the current time, default-name flag 0, sync type 5 and
         * the uploaded flag. openWallpaperDetail then adds the name and whatever local path the
         * online info holds.
         */
        private void applyWallpaper() {
            LocalWallpaperInfo localWpInfo = new LocalWallpaperInfo();
            localWpInfo.setCreate_time(System.currentTimeMillis());
            localWpInfo.setIsdefault_name(0);
            localWpInfo.setSync_type(5);
            localWpInfo.setIsupload(1);
            openWallpaperDetail(localWpInfo, info);
        }

    }

    // Click an element of the wallpaper as like button
    private class PraiseClickListener implements View.OnClickListener {

        private FeedViewHolder holder;

        private OnlineWallpaperInfo info;

        // Wallpaper praise UI handler
        Handler praiseHandler = new Handler() {

            // Created without a Looper, so it is bound to the thread that creates the listener,
            // which is the binding thread. what 1 is a like reply and 2 an unlike reply. arg1 0
            // means success, with the new count in arg2; any other arg1 shows msg.obj as a toast.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: // Like internet call
                        // info changes only after the server confirms, so a failed request leaves
                        // the icon and count as they were.
                        if (msg.arg1 == 0) {
                            info.setIspraise("true");
                            animateLikeButton(holder, true);
                            int count = msg.arg2;
                            holder.likeCount.setText(String.valueOf(count));
                        } else {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case 2: // Unlike internet call
                        if (msg.arg1 == 0) {
                            info.setIspraise("false");
                            animateLikeButton(holder, false);
                            int count = msg.arg2;
                            holder.likeCount.setText(String.valueOf(count));
                        } else {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        };

        /**
         * A new listener, and with it a new handler, is made on each bind.
         */
        PraiseClickListener(FeedViewHolder holder, OnlineWallpaperInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // If already liked, sends flag 1 with reply code 2 (unlike); otherwise sends flag 0
            // with reply code 1 (like).
            if ("true".equalsIgnoreCase(info.getIspraise())) { // 已经点过赞
                if (NetworkUtils.isNetworkAvailable(context)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            PraiseRequest request = new PraiseRequest(context, praiseHandler, 2);
                            request.praise(context, info.getShareid(), 1);
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            PraiseRequest request = new PraiseRequest(context, praiseHandler, 1);
                            request.praise(context, info.getShareid(), 0);
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }

        }

    }

    /**
     * The menu button is visible only in style 4, so this popup is reached from those cards.
     */
    private class MoreMenuClickListener implements View.OnClickListener {

        private int position;

        private FeedViewHolder holder;

        private OnlineWallpaperInfo info;

        MoreMenuClickListener(int position, FeedViewHolder holder, OnlineWallpaperInfo info) {
            this.position = position;
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Saved for the friend-visibility reply, which reports this position to eventHandler.
            clickedPosition = position;
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.getMenuInflater().inflate(R.menu.menu_local_works, popupMenu.getMenu());
            // The shared menu resource also has set-wallpaper and set-locker entries, which are
            // hidden here.
            popupMenu.getMenu().findItem(R.id.menu_set_wallpaper).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_set_locker).setVisible(false);
            MenuItem mi = popupMenu.getMenu().findItem(R.id.menu_friend);
            // The icon reflects the current friendsee state, with 2 and 1 picking different icons;
            // other values keep the resource default.
            if (info.getFriendsee() == 2) {
                mi.setIcon(R.drawable.menu_friend_see);
            } else if (info.getFriendsee() == 1) {
                mi.setIcon(R.drawable.menu_friend_not_see);
            }
            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(popupMenu, holder, position));
            // Reads PopupMenu's private mPopup field and calls setForceShowIcon(true) on the
            // internal MenuPopupHelper so item icons are drawn. If any reflective step fails, the
            // stack trace is printed and the menu shows without icons.
            try {
                Field field = popupMenu.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                Object object = field.get(popupMenu);

                Class<?> clazz = Class.forName("com.android.internal.view.menu.MenuPopupHelper");
                Method method = clazz.getDeclaredMethod("setForceShowIcon", boolean.class);
                method.setAccessible(true);
                method.invoke(object, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupMenu.show();
        }

    }

    /**
     * Runs the chosen action on the wallpaper currently at the position, and records the targets
     * that the replies in actionHandler will need.
     */
    private class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private OnlineWallpaperInfo info;

        private FeedViewHolder holder;

        private PopupMenu popupMenu;

        MenuItemClickListener(PopupMenu popupMenu, FeedViewHolder holder, int position) {
            // Looks the wallpaper up again through getWallpaperAt when the menu opens, rather than
            // using the instance captured at bind time.
            this.info = getWallpaperAt(position);
            this.holder = holder;
            this.popupMenu = popupMenu;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Set for every item, though only the delete and friend-visibility replies read it
            // back.
            selectedInfo = info;
            switch (item.getItemId()) {
                case R.id.menu_delete: // 删除服务器端数据
                    // The holder is kept so the reply can read its current layout position.
                    selectedHolder = holder;
                    deleteWallpaper(info);
                    break;
                case R.id.menu_friend: // 好友可见
                    EventLogger.logEvent("ThumbEvents", "Friend");
                    toggleFriendVisibility(info);
                    break;
                case R.id.menu_share:
                    EventLogger.logEvent("ThumbEvents", "Share");
                    shareWallpaper(info);
                    break;
                case R.id.menu_set_top:
                    // Read back on MSG_SET_TOP to move this entry to the front.
                    topInfo = info;
                    setTopWallpaper(info);
                    break;
            }
            // Returning true marks the click as handled.
            if (popupMenu != null) popupMenu.dismiss();
            return true;
        }
    }

    // 删除, 设置置顶，隐私可见
    private Handler actionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Created at field initialization without a Looper, so it runs on the thread that
            // constructed the adapter. For every code, arg1 0 means success.
            switch (msg.what) {

                case MSG_SET_TOP:
                    // Moves the pinned wallpaper to index 0 of the shared list and asks
                    // refreshListener to redraw; that listener must be set before a pin reply
                    // arrives.
                    if (msg.arg1 == 0) {
                        wallpapers.remove(topInfo);
                        wallpapers.add(0, topInfo);
                        refreshListener.onListChanged();
                    } else {
                        Toast.makeText(context, "服务器出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_DELETE:
                    if (msg.arg1 == 0) { // 删除成功
                        // The holder's layout position is checked against the list size before
                        // anything is removed, so a position of -1 fails the check.
                        int deletedPosition = selectedHolder.getLayoutPosition();
                        if (deletedPosition >= 0 && deletedPosition < wallpapers.size()) {

                            // If the database holds a local copy of the deleted share and the
                            // context is an Activity, ThumbnailUtil removes that copy from the
                            // device.
                            OnlineWallpaperInfo online = WallpaperDao.getInstance(context).findByShareId(selectedInfo.getShareid());
                            if (online != null && context != null && (context instanceof Activity) && online.getLocal_path() != null) {
                                ThumbnailUtil.deleteLocalWallpaper((Activity) context, online.getLocal_path());
                            }

                            // Removal is by object, so selectedInfo is removed wherever it sits in
                            // the list.
                            wallpapers.remove(selectedInfo);
                            // Tells the caller's handler which layout position went away;
                            // eventHandler must be non-null here.
                            Message message = eventHandler.obtainMessage(MSG_DELETE);
                            message.arg1 = selectedHolder.getLayoutPosition();
                            eventHandler.sendMessage(message);
                        }
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_TOGGLE_FRIENDSEE:
                    if (msg.arg1 == 0) {
                        // Mirrors the server change locally: 2 becomes 1 and 1 becomes 2.
                        if (selectedInfo.getFriendsee() == 2) { // 公开
                            selectedInfo.setFriendsee(1); // 设为好友可见
                        } else if (selectedInfo.getFriendsee() == 1) {
                            selectedInfo.setFriendsee(2); // 设为公开
                        }
                        Message message = eventHandler.obtainMessage(MSG_TOGGLE_FRIENDSEE);
                        // clickedPosition comes from the last popup opened.
                        message.arg1 = clickedPosition;
                        eventHandler.sendMessage(message);
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Notified only after a successful pin.
     */
    public interface RefreshListener {

        void onListChanged();
    }

    /**
     * 获取广告按钮的文本
     */
    public String getAdButtonText(NativeADDataRef ad) {
        String result;
        // A null ad gives placeholder text, and a non-app ad always offers the detail text.
        if (ad == null) {
            result = "……";
        } else {
            if (!ad.isAPP()) {
                result = context.getResources().getString(R.string.gdt_look_detail);
            } else {
                // App status codes map to download, open, update, in-progress, complete and failed
                // texts; unknown codes fall back to the detail text.
                switch (ad.getAPPStatus()) {
                    case 0: // 未下载
                        result = context.getResources().getString(R.string.gdt_click_download);
                        break;
                    case 1:
                        result = context.getResources().getString(R.string.gdt_click_start);
                        break;
                    case 2:
                        result = context.getResources().getString(R.string.gdt_click_update);
                        break;
                    case 4: // 下载进度
                        result = context.getResources().getString(R.string.gdt_in_download);
                        // Progress is appended only when positive; a progress of 35 appends "35%".
                        if (ad.getProgress() > 0) {
                            result += ad.getProgress() + "%";
                        }
                        break;
                    case 8:
                        result = context.getResources().getString(R.string.gdt_download_complete);
                        break;
                    case 16: // 下载失败
                        result = context.getResources().getString(R.string.gdt_download_fail_try);
                        break;
                    default:
                        result = context.getResources().getString(R.string.gdt_look_detail);
                        break;
                }
            }
        }
        return result;
    }

    /**
     * Sends a show report on the app executor without waiting for it. When offline, nothing is
     * sent or retried.
     */
    private void reportXfAdShow(final XfAdItem adItem, final int position) {
        if (NetworkUtils.isNetworkAvailable(context)) { // 网络连通的情况
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XfAdReportTask task = new XfAdReportTask(context);
                    task.report(adItem, position);
                }
            });
        }
    }

    /**
     * Handles a tap on an xf ad card by building a download link, then installing the APK if it is
     * already saved or downloading it otherwise.
     */
    private class XfAdClickListener implements View.OnClickListener {

        /**
         * Belongs to this listener; the download listener's onStart sets it and a stop or
         * completion clears it. While set, it blocks a second download from the same card.
         */
        private boolean isDownloading = false;
        private XfAdItem item;
        private FeedViewHolder holder;
        private int position;

        XfAdClickListener(FeedViewHolder holder, XfAdItem item, int position) {
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ads with a null or empty pu value do nothing on tap.
            if (item.getPu() != null && !item.getPu().isEmpty()) {
                StringBuilder sb = new StringBuilder(item.getPu());
                // Parameters are appended to pu after "?", and the single-argument
                // URLEncoder.encode uses the platform default charset. If any step throws, the
                // trace is printed and the partly built URL is still used.
                try {
                    sb.append("?id=").append(item.getId());
                    sb.append("&adn=").append(URLEncoder.encode(item.getNm()));
                    sb.append("&im=").append(AppUtils.getImei(context));
                    sb.append("&sm=").append(AppUtils.getImsi(context));
                    sb.append("&pos=").append(position);
                    sb.append("&token=").append(item.getToken());
                    sb.append("&snum=").append(item.getSnum());
                    sb.append("&media_id=").append(AdConfig.mediaId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 封装了下载
                downloadXfApk(item, sb.toString());
            }
        }

        /**
         * An existing file is installed at once; otherwise a download task saves to DOWNLOAD_DIR
         * under the ad name plus .apk.
         */
        private void downloadXfApk(XfAdItem item, String downloadUrl) {
            if (!isDownloading) {
                String downloadFileName = item.getNm() + ".apk";
                File downloadFile = new File(EditorResourceManager.DOWNLOAD_DIR, downloadFileName);
                // The name comes from the ad item, so a name that resolves outside DOWNLOAD_DIR,
                // such as one starting with ../, makes the tap do nothing.
                if (!isInDownloadDir(downloadFile)) {
                    return;
                }
                // Creates the download directory on first use.
                if (!downloadFile.getParentFile().exists()) {
                    downloadFile.getParentFile().mkdirs();
                }
                if (downloadFile.exists()) {
                    // If installing the existing file throws, the file is deleted so the next tap
                    // downloads it again.
                    if (downloadFile.getName().contains(".apk")) {
                        try {
                            AppUtils.installApk(context, downloadFile.getAbsolutePath());
                        } catch (Exception e) {
                            File file = new File(downloadFile.getAbsolutePath());
                            file.delete();
                            e.printStackTrace();
                        }
                    }
                } else {
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.setId(item.getId());
                    downloadTask.setName(item.getNm());
                    downloadTask.setUrl(downloadUrl);
                    downloadTask.setSavePath(downloadFile.getAbsolutePath());
                    // The listener created for this item updates the holder's progress bar and
                    // installs the file on completion.
                    DownloadManager.getInstance(context).getDownloader().addTask(downloadTask, createDownloadListener(item));
                }
            }
        }

        /**
         * Canonicalizes both paths and walks up the file's parents, returning true only when one
         * of them equals the canonical DOWNLOAD_DIR. For example, DOWNLOAD_DIR/a.apk has the
         * directory itself as parent, while DOWNLOAD_DIR/../a.apk canonicalizes to the parent
         * directory and never matches. Any IOException counts as outside.
         */
        private boolean isInDownloadDir(File file) {
            try {
                // Resolving "." under the directory gives the same canonical form as the directory
                // itself.
                File base = new File(EditorResourceManager.DOWNLOAD_DIR, ".").getCanonicalFile();
                File parent = file.getCanonicalFile().getParentFile();
                while (parent != null) {
                    if (parent.equals(base)) {
                        return true;
                    }
                    parent = parent.getParentFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        private DownloadListener createDownloadListener(final XfAdItem item) {
            return new DownloadListener() {

                // A stopped download clears the flag and hides the bar, so another tap can restart
                // it.
                @Override
                public void onStop(DownloadTask task) {
                    super.onStop(task);
                    isDownloading = false;
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete(DownloadTask task) {
                    isDownloading = false;
                    if (holder.progressBar != null) {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                    // Installs only paths containing .apk. The click report is sent only after
                    // installApk returns without throwing, and an install that throws deletes the
                    // file.
                    if (task.getSavePath().contains(".apk")) {
                        try {
                            AppUtils.installApk(context, task.getSavePath());
                            reportXfAdClick(item);
                        } catch (Exception e) {
                            File file = new File(task.getSavePath());
                            file.delete();
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgress(DownloadTask task, long downloadSize, long totalSize) {
                    super.onProgress(task, downloadSize, totalSize);
                    // Computes the percentage from the task's own byte counts, multiplying as a
                    // long before dividing; 512 of 2048 bytes gives 25, shown as secondary
                    // progress.
                    int p = (int) (task.getDownloadedSize() * 100L / task.getTotalSize());
                    if (holder.progressBar != null) {
                        holder.progressBar.setSecondaryProgress(p);
                    }
                }

                // Marks the card busy and shows a full primary bar with empty secondary progress,
                // which onProgress then fills.
                @Override
                public void onStart(DownloadTask task) {
                    super.onStart(task);
                    isDownloading = true;
                    if (holder.progressBar != null) {
                        holder.progressBar.setMax(100);
                        holder.progressBar.setProgress(100);
                        holder.progressBar.setSecondaryProgress(0);
                        holder.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            };
        }
    }


    /**
     * Reports a completed install click on the executor with the configured report type. When
     * offline, nothing is sent.
     */
    private void reportXfAdClick(final XfAdItem adItem) {
        if (NetworkUtils.isNetworkAvailable(context)) { // 网络连通的情况
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    XfAdClickTask task = new XfAdClickTask(context);
                    task.report(adItem, AdConfig.installReportType);
                }
            });
        }
    }
}
