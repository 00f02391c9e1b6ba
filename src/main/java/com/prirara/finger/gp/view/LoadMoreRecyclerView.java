/*
 * Wraps any RecyclerView adapter so that a list can carry an optional header row, a "load more"
 * footer, a fixed ad slot and two further ad types at computed positions, and it drives paging and
 * a back-to-top button from scroll and touch events. The scroll listener watches for the footer
 * coming into view while scrolling down, sets the loading flag and calls the OnLoadMoreListener;
 * the caller clears the flag with finishLoadingMore. LoadMoreAdapter decides each row's view type,
 * inflates the header, footer and ad slot itself, and hands every other type and bind call to the
 * wrapped adapter. The setHeaderEnable-style setters write straight into that wrapper, so
 * setAdapter must run before them. The touch listener fades the back-to-top view in or out from
 * the vertical scroll offset, using animations that initAnimations creates.
 */
package com.prirara.finger.gp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.prirara.finger.gp.R;
import com.prirara.finger.gp.image.ImageLoader;
import com.prirara.finger.gp.utils.AdConfig;
import com.prirara.finger.gp.utils.EditorResourceManager;
import com.prirara.finger.gp.utils.UserPrefs;

/**
 * Install the layout manager before calling setAdapter, because the full-width span lookup is only
 * added when the wrapper attaches to a GridLayoutManager.
 */
public class LoadMoreRecyclerView extends RecyclerView {


    /**
     * View type codes; header, footer and the fixed ad slot are inflated here, while every other
     * code, including the layout-based ones, goes to the wrapped adapter's onCreateViewHolder as
     * its viewType.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_LINEAR = 3;
    public static final int TYPE_STAGGERED = 4;
    public static final int TYPE_GRID = 5;
    public static final int TYPE_AD = 6;
    public static final int TYPE_GDT_AD = 7;
    public static final int TYPE_XF_AD = 8;
    /**
     * The current wrapper; null until setAdapter receives a non-null adapter, and every ad and
     * header setter below dereferences it.
     */
    private LoadMoreAdapter adapter;
    /**
     * Nothing is loaded automatically while this is null, even when auto-load is on.
     */
    private OnLoadMoreListener loadMoreListener;

    /**
     * Last visible position recorded when the latest load began. finishLoadingMore refreshes the
     * whole list.
     */
    private int lastLoadPosition;
    // 是否开启自动加载更多
    private boolean autoLoadMoreEnabled = false;
    // 是否正在加载ing
    private boolean loadingMore;

    // 回到顶部
    private View backToTopView;
    // 隐藏动画
    private AlphaAnimation fadeOutAnimation;
    // 显示动画
    private AlphaAnimation fadeInAnimation;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        setupListeners();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    /**
     * Turns the whole touch handler into a no-op when false; it starts off.
     */
    private boolean touchEnabled = false;

    /**
     * Called from every constructor, so each instance gets exactly one scroll listener and one
     * touch listener installed through the superclass methods.
     */
    private void setupListeners() {
        super.addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Auto-load fires only when the listener exists, auto-load is on, no load is
                // pending and the list moved down (dy > 0).
                super.onScrolled(recyclerView, dx, dy);

                //这个是判断是否自动执行加载更多，如果是不需要自动加载，这里可以直接return
                if (loadMoreListener == null || !autoLoadMoreEnabled || loadingMore) {
                    return;
                }

                //只有手指往上滑动的时候才判断是否加载更多
                if (dy <= 0) {
                    return;
                }
                //获取最后一个可视item的位置
                int visibleItemCount = getLastVisiblePosition();
                //判断需要加载更多数据的条件：最后一个可视item就是最后一个item（footer）
                if (visibleItemCount + 1 == adapter.getItemCount()) {
                    //这里就已经满足自动加载更多的条件了
                    setLoadingMore(true);
                    // Position where the current load began; it is recorded here only.
                    lastLoadPosition = visibleItemCount;
                    // The flag was set just before this call, so further onScrolled events return
                    // early until finishLoadingMore or setLoadingMore(false) clears it; otherwise
                    // every scroll pixel near the bottom would fire another load.
                    loadMoreListener.onLoadMore();
                }
            }
        });

        // The handler always returns false, so RecyclerView still receives every event and scrolls
        // normally; it only watches scroll offsets.
        super.setOnTouchListener(new OnTouchListener() {
            //开始的位移量
            private int startOffset;
            //当前的位移量
            private int currentOffset;
            // Absolute scroll offset read when the finger lifts; used to decide whether the list
            // is close enough to the top to hide the button.
            private int scrollOffset;
            //是否是第一次移动
            boolean isFirstMove = true;
            //位移差
            private int deltaOffset;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // All fields above belong to this one listener, so a gesture's start offset
                // carries over from its first MOVE until UP resets isFirstMove.
                if (touchEnabled) {//该参数如果为true则表示需要显示隐藏顶部悬浮导航条
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            //down的时候不能判断是上拉还是下拉；
                            break;
                        case MotionEvent.ACTION_MOVE:
                            //第一次移动的时候记录开始的offset
                            if (isFirstMove) {
                                // The baseline is the offset at the first MOVE of a gesture, not
                                // at DOWN, so deltaOffset is how far content scrolled since the
                                // finger began moving.
                                startOffset = computeVerticalScrollOffset();//计算垂直方向上的偏移量
                                isFirstMove = false;
                            }
                            //垂直方向上的偏移量
                            currentOffset = computeVerticalScrollOffset();
                            //位移差
                            deltaOffset = currentOffset - startOffset;

                            //大于200表示手势向上
                            if (deltaOffset > 200) {
                                // The identity check against fadeOutAnimation keeps repeated MOVE
                                // events from restarting the fade on every event; both animations
                                // must exist, so initAnimations has to run before touch handling
                                // is enabled.
                                if (backToTopView != null && backToTopView.isShown() && backToTopView.getAnimation() != fadeOutAnimation) {
                                    backToTopView.startAnimation(fadeOutAnimation);
                                    //渐变效果动画执行结束时调用(渐变隐藏)
                                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            //动画结束时隐藏回到顶部按钮
                                            backToTopView.setVisibility(View.GONE);

                                        }
                                    });

                                }

                            } else if (deltaOffset < -200) {
                                // Scrolling back toward the top by more than 200 px shows the
                                // button and fades it in; isShown() being false stops the fade
                                // from restarting.
                                if (backToTopView != null && !backToTopView.isShown()) {
                                    backToTopView.setVisibility(View.VISIBLE);
                                    backToTopView.startAnimation(fadeInAnimation);
                                }
                            }


                            break;
                        case MotionEvent.ACTION_UP:
                            //抬起手指的时候重置isFirstMove
                            scrollOffset = computeVerticalScrollOffset();
                            // Resetting here makes the next gesture take a fresh baseline at its
                            // first MOVE.
                            isFirstMove = true;
                            if (backToTopView != null && backToTopView.isShown()) {
                                // Near the top, e.g. offset 150, the button is pointless, so it
                                // fades out and is hidden when the fade ends.
                                if (scrollOffset < 200) {
                                    backToTopView.startAnimation(fadeOutAnimation);
                                    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                                        @Override
                                        public void onAnimationStart(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animation animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            //动画结束时隐藏回到顶部按钮
                                            backToTopView.setVisibility(View.GONE);

                                        }
                                    });
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }

                return false;
            }
        });
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * 回到顶部(默认不显示)
     *
     * @param view  backTopLayout
     * @param resId backTopBtnId
     */
    public void setBackToTopView(final View view, int resId) {
        // The button is looked up inside the given layout, so resId must name a child of view.
        this.backToTopView = view.findViewById(resId);
        this.backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopView.setVisibility(View.GONE);
                // Jumps to the first row without smooth scrolling; the button is hidden first.
                getLayoutManager().scrollToPosition(0);
            }
        });
    }

    public void setTouchEnable(boolean enable) {
        this.touchEnabled = enable;
    }

    /**
     * Both fades last 1500 ms; call this before any gesture can reach the touch handler, since it
     * uses both fields.
     */
    public void initAnimations() {
        fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(1500);
        fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(1500);
    }

    /**
     * 设置加载更多状态。
     * <p>
     * 滚动监听中判断当到达最底部时就将loadingmore变量设置为true.
     * 当加载完数据就将这个loadingmore设置为false
     *
     * @param loadingMore true表示加载更多中。false表示加载更多结束
     */
    public void setLoadingMore(boolean loadingMore) {
        // Setting true by hand also blocks auto-load until it is cleared again.
        this.loadingMore = loadingMore;
    }

    /**
     * 设置自己的adapter，为啥要在这里new一个loadmoreadapter呢，为了将type_footer加进去
     * 出现footer
     */
    @Override
    public void setAdapter(Adapter adapter) {
        // Detach the old wrapper's observer from its inner adapter so the previous data source no
        // longer refreshes this list.
        if (this.adapter != null) {
            this.adapter.adapter.unregisterAdapterDataObserver(this.adapter.dataObserver);
        }
        if (adapter != null) {
            // Each call builds a fresh wrapper, so header, ad, header-layout and background flags
            // return to their defaults and have to be set again afterwards.
            this.adapter = new LoadMoreAdapter(adapter);
        } else {
            this.adapter = null;
        }
        // swapAdapter with true recycles the views already on screen instead of reusing them for
        // the new adapter.
        super.swapAdapter(this.adapter, true);
    }


    /**
     * 设置layoutManager，并定位到原来第一个可视的位置
     */
    public void setLayoutManagerKeepPosition(LayoutManager layout) {
        // Read from the old manager before the swap; with no manager yet the result is 0, so the
        // new one starts at the top.
        int firstVisibleItemPosition = getFirstVisiblePosition();
        setLayoutManager(layout);
        getLayoutManager().scrollToPosition(firstVisibleItemPosition);
    }

    /**
     * 取得第一个可视位置
     */
    public int getFirstVisiblePosition() {
        // Stays 0 when no manager is set or it matches none of the types.
        int firstVisibleItemPositon = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            firstVisibleItemPositon = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            firstVisibleItemPositon = ((GridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            // A staggered grid reports one first-visible position per span; the smallest is the
            // topmost item on screen.
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findFirstVisibleItemPositions(lastPositions);
            firstVisibleItemPositon = findMinPosition(lastPositions);
        }
        return firstVisibleItemPositon;
    }

    private int findMinPosition(int[] positions) {
        // Starting at Integer.MAX_VALUE means an empty array returns Integer.MAX_VALUE.
        int minPosition = Integer.MAX_VALUE;
        for (int p : positions) {
            minPosition = Math.min(minPosition, p);
        }
        return minPosition;
    }

    /**
     * 取得最后一个可视位置
     */
    private int getLastVisiblePosition() {
        // Feeds the auto-load check, which compares this value with the last adapter index.
        int lastVisibleItemPositon = 0;
        if (getLayoutManager() instanceof LinearLayoutManager) {

            lastVisibleItemPositon = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            lastVisibleItemPositon = ((GridLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) getLayoutManager();
            int[] lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
            staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
            lastVisibleItemPositon = findMaxPosition(lastPositions);
        } else {
            // For other managers the last index is assumed visible, so any downward scroll meets
            // the footer condition.
            lastVisibleItemPositon = getLayoutManager().getItemCount() - 1;
        }
        return lastVisibleItemPositon;
    }

    private int findMaxPosition(int[] positions) {
        // Starting at Integer.MIN_VALUE means an empty array returns Integer.MIN_VALUE; e.g. spans
        // reporting {18, 20} give 20.
        int maxPosition = Integer.MIN_VALUE;
        for (int p : positions) {
            maxPosition = Math.max(maxPosition, p);
        }
        return maxPosition;
    }

    /**
     * 设置是否需要顶部展示
     *
     * @param value
     */
    public void setHeaderEnable(boolean value) {
        // None of these setters notifies the adapter, so a change shows only after the next
        // refresh such as notifyDataChanged.
        adapter.setHeaderEnabled(value);
    }

    /**
     * 设置是否需要展示广告
     *
     * @param value
     */
    public void setAdEnable(boolean value) {
        adapter.setAdEnabled(value);
    }

    public void setGdtAdEnable(boolean value) {
        adapter.setGdtAdEnabled(value);
    }

    public void setXfAdEnable(boolean value) {
        adapter.setXfAdEnabled(value);
    }

    public void setHeaderLayoutId(int headerLayoutId) {
        adapter.setHeaderLayoutId(headerLayoutId);
    }

    public void setModifyBgEnable(boolean value) {
        adapter.setModifyBgEnabled(value);
    }


    /**
     * 设置是否自动加载更多
     *
     * @param autoLoadMoreEnable true=开启自动加载更多，就是到达最底部时自动获取新数据并加载，反之相反
     */
    public void setAutoLoadMoreEnable(boolean autoLoadMoreEnable) {
        autoLoadMoreEnabled = autoLoadMoreEnable;
    }

    /**
     * 加载更多的adapter
     */
    public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Inner data source; its item count sets the wrapper's size and it creates and binds every
         * row the wrapper does not handle itself.
         */
        private Adapter adapter;
        private boolean headerEnabled;
        private int headerLayoutId;
        private boolean modifyBgEnabled;
        private boolean adEnabled;
        private boolean gdtAdEnabled;
        private boolean xfAdEnabled;
        /**
         * Only notifyDataSetChanged on the inner adapter is relayed; range notifications reach the
         * empty default methods of AdapterDataObserver and do nothing here.
         */
        private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        /**
         * Every flag starts off, so until the setters are used the wrapper adds only the footer,
         * and only when auto-load is on.
         */
        public LoadMoreAdapter(Adapter adapter) {
            this.adapter = adapter;
            this.headerEnabled = false;
            this.modifyBgEnabled = false;
            this.adEnabled = false;
            this.gdtAdEnabled = false;
            this.xfAdEnabled = false;
            // changes the wrapped adapter announces redraw the list too
            adapter.registerAdapterDataObserver(dataObserver);
        }


        @Override
        public int getItemViewType(int position) {
            // 最后一个item设置为footerView
            int type = TYPE_NONE;
            // Index of the last row, which is the footer slot while auto-load is on.
            int footer = getItemCount() - 1;
            int lines;
            if (headerEnabled) {
                // Spacing between ad rows; it also fixes where the single TYPE_AD slot sits and is
                // chosen by whether a header is shown.
                lines = EditorResourceManager.ENUM_CODE_78;
            } else {
                lines = EditorResourceManager.ENUM_CODE_79;
            }

            // Checks run in priority order: header at 0, then footer at the last index, then the
            // fixed ad slot at index lines, so the footer wins over any ad computed for the same
            // index.
            if (0 == position && headerEnabled) {
                type = TYPE_HEADER;
            } else if (footer == position && autoLoadMoreEnabled) {
                type = TYPE_FOOTER;
            } else if (lines == position && adEnabled) {
                // The fixed ad slot exists only with adEnabled, which also adds one row to
                // getItemCount.
                type = TYPE_AD;
            } else if (headerEnabled) {
                // With a header, GDT and XF ads fall on positive multiples of lines; they add no
                // rows and only re-type rows the inner adapter counted.
                if (!adEnabled) {
                    if (gdtAdEnabled && !xfAdEnabled) {
                        // For example, if lines were 4 and gdtAdCount 2, positions 4 and 8 become
                        // GDT ads.
                        if (position > 0 && position <= lines * AdConfig.gdtAdCount && (position % lines) == 0) {
                            type = TYPE_GDT_AD;
                        }
                    } else if (!gdtAdEnabled && xfAdEnabled) {
                        if (position > 0 && position <= lines * AdConfig.xfAdCount && (position % lines) == 0) {
                            type = TYPE_XF_AD;
                        }
                    } else if (gdtAdEnabled && xfAdEnabled) {
                        if ((position % lines) == 0 && position > 0 && position <= lines * (AdConfig.gdtAdCount + AdConfig.xfAdCount) && (Math.floor(position / lines) % 2) == 1) {
                            type = TYPE_GDT_AD;
                        } else if ((position % lines) == 0 && position > lines && position <= lines * (AdConfig.gdtAdCount + AdConfig.xfAdCount) && (Math.floor(position / lines) % 2) == 0) {
                            type = TYPE_XF_AD;
                        }
                    }
                } else {
                    if (gdtAdEnabled && !xfAdEnabled) {
                        if (position > lines && position <= lines * (AdConfig.gdtAdCount + 1) && (position % lines) == 0) {
                            type = TYPE_GDT_AD;
                        }
                    } else if (!gdtAdEnabled && xfAdEnabled) {
                        if (position > lines && position <= lines * (AdConfig.xfAdCount + 1) && (position % lines) == 0) {
                            type = TYPE_XF_AD;
                        }
                    } else if (gdtAdEnabled && xfAdEnabled) {
                        // a1 asks for a multiple of lines, a2 for a place after the fixed slot
                        // inside the span covering both counts.
                        boolean a1 = (position % lines) == 0;
                        boolean a2 = position > lines && position <= lines * (AdConfig.gdtAdCount + AdConfig.xfAdCount + 1);
                        if (a1 && a2) {
                            if (AdConfig.gdtAdCount < AdConfig.xfAdCount) {
                                if (position > lines * (AdConfig.gdtAdCount * 2 + 1)) {
                                    type = TYPE_XF_AD;
                                } else if ((Math.floor(position / lines) % 2) == 0) {
                                    type = TYPE_GDT_AD;
                                } else if ((Math.floor(position / lines) % 2) == 1) {
                                    type = TYPE_XF_AD;
                                }
                            } else {
                                if ((Math.floor(position / lines) % 2) == 0) {
                                    type = TYPE_GDT_AD;
                                } else if ((Math.floor(position / lines) % 2) == 1) {
                                    type = TYPE_XF_AD;
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a header, the i-th ad sits at lines*(i+1)+i, the +i counting the ad rows
                // placed before it; if lines were 4, ads fall at 4, 9, 14.
                if (gdtAdEnabled && !xfAdEnabled) {
                    // Only the first gdtAdCount slots become ads; a count of zero gives none.
                    for (int i = 0; i < AdConfig.gdtAdCount; i++) {
                        if (position == lines * (i + 1) + i) {
                            type = TYPE_GDT_AD;
                            break;
                        }
                    }
                } else if (!gdtAdEnabled && xfAdEnabled) {
                    for (int i = 0; i < AdConfig.xfAdCount; i++) {
                        if (position == lines * (i + 1) + i) {
                            type = TYPE_XF_AD;
                            break;
                        }
                    }
                } else if (gdtAdEnabled && xfAdEnabled) {
                    // With both kinds, slots alternate GDT and XF while i is below twice
                    // gdtAdCount; later slots are all XF.
                    for (int i = 0; i < (AdConfig.gdtAdCount + AdConfig.xfAdCount); i++) {
                        if (i < AdConfig.gdtAdCount * 2) {
                            if (position == lines * (i + 1) + i && i % 2 == 0) {
                                type = TYPE_GDT_AD;
                                break;
                            } else if (position == lines * (i + 1) + i && i % 2 == 1) {
                                type = TYPE_XF_AD;
                                break;
                            }
                        } else {
                            if (position == lines * (i + 1) + i) {
                                type = TYPE_XF_AD;
                                break;
                            }
                        }
                    }
                }
            }

            // Rows that are neither header, footer nor ad get a type naming the layout manager;
            // with no matching manager TYPE_NONE is returned.
            if (type == TYPE_NONE) {//如果没有广告
                // GridLayoutManager extends LinearLayoutManager, so it is excluded here to keep
                // grids out of the linear type.
                if (getLayoutManager() instanceof LinearLayoutManager && !(getLayoutManager() instanceof GridLayoutManager)) {
                    type = TYPE_LINEAR;
                } else if (getLayoutManager() instanceof GridLayoutManager) {
                    type = TYPE_GRID;
                } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    type = TYPE_STAGGERED;
                }
            }

            return type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only if a branch below fails to assign it; the else branch returns
            // whatever the inner adapter creates.
            RecyclerView.ViewHolder holder = null;
            if (viewType == TYPE_HEADER) {
                View headerView = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
                // When enabled, the header's background image comes from a URL in UserPrefs, with
                // a drawable resource passed along; the header layout must contain
                // user_communication_headbg.
                if (modifyBgEnabled) {
                    ImageView bg = (ImageView) headerView.findViewById(R.id.user_communication_headbg);
                    String bgUrl = UserPrefs.getHeaderBackgroundUrl(parent.getContext());
                    ImageLoader.getInstance().displayImage(bgUrl, bg, R.drawable.userzone_background);
                }
                holder = new HeaderViewHolder(headerView);
            } else if (viewType == TYPE_AD) {
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_adview, parent, false);
                holder = new AdViewHolder(adView);
            } else if (viewType == TYPE_FOOTER) {
                View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaper_list_foot_loading, parent, false);
                holder = new FooterViewHolder(footerView);
            } else {
                // GDT and XF ad types are created here as well, so the inner adapter must handle
                // those codes along with the layout types.
                holder = adapter.onCreateViewHolder(parent, viewType);
            }

            return holder;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LayoutManager manager = recyclerView.getLayoutManager();
            // Only a grid needs a span lookup; other managers keep their default item widths.
            if (manager instanceof GridLayoutManager) {
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header, footer and every ad type span the whole row; ordinary items take
                        // one column.
                        int spanSize = 1;
                        if (getItemViewType(position) == TYPE_HEADER) {
                            spanSize = gridLayoutManager.getSpanCount();
                        } else if (getItemViewType(position) == TYPE_FOOTER) {
                            spanSize = gridLayoutManager.getSpanCount();//gridLayoutManager的spanCount代表一行共有多少列
                        } else if (getItemViewType(position) == TYPE_AD) {
                            spanSize = gridLayoutManager.getSpanCount();//gridLayoutManager的spanCount代表一行共有多少列
                        } else if (getItemViewType(position) == TYPE_GDT_AD) {
                            spanSize = gridLayoutManager.getSpanCount();//gridLayoutManager的spanCount代表一行共有多少列
                        } else if (getItemViewType(position) == TYPE_XF_AD) {
                            spanSize = gridLayoutManager.getSpanCount();//gridLayoutManager的spanCount代表一行共有多少列
                        }
                        return spanSize;
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The type is recomputed at bind time, so flag changes since the last refresh affect
            // which rows are forwarded.
            int type = getItemViewType(position);
            // These three rows come from static layouts with no data to bind; every other row, ads
            // included, goes to the inner adapter with the same position.
            if (type != TYPE_FOOTER && type != TYPE_HEADER && type != TYPE_AD) {
                adapter.onBindViewHolder(viewHolder, position);
            }
        }

        @Override
        public int getItemCount() {
            // Each enabled extra adds one row: footer, header and the fixed ad slot; e.g. 20 items
            // with footer and header enabled give 22.
            int num = adapter.getItemCount();
            // The footer row exists only while auto-load is on, which is what the scroll check
            // compares against.
            if (autoLoadMoreEnabled) {
                num++;
            }
            if (headerEnabled) {
                num++;
            }
            if (adEnabled) {
                num++;
            }
            return num;
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever rows shift.
            return position;
        }

        public void setHeaderEnabled(boolean headerEnabled) {
            this.headerEnabled = headerEnabled;
        }

        public void setAdEnabled(boolean adEnabled) {
            this.adEnabled = adEnabled;
        }

        public void setGdtAdEnabled(boolean gdtAdEnabled) {
            this.gdtAdEnabled = gdtAdEnabled;
        }

        public void setXfAdEnabled(boolean xfAdEnabled) {
            this.xfAdEnabled = xfAdEnabled;
        }

        public void setHeaderLayoutId(int headerLayoutId) {
            this.headerLayoutId = headerLayoutId;
        }

        public void setModifyBgEnabled(boolean modifyBgEnabled) {
            this.modifyBgEnabled = modifyBgEnabled;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public HeaderViewHolder(View view) {
                super(view);
            }
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {
            public AdViewHolder(View view) {
                super(view);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View view) {
                super(view);
            }
        }
    }

    /**
     * Call once the requested page is in the inner adapter.
     */
    public void finishLoadingMore() {
        // Refreshes the wrapper, which re-reads the inner count and moves the footer to the new
        // end.
        getAdapter().notifyDataSetChanged();
        // Cleared after the refresh so the next downward scroll can start another load.
        loadingMore = false;
    }


    public void notifyItemChangedAt(int position) {
        getAdapter().notifyItemChanged(position);
    }


    public void notifyItemRemovedAt(int position) {
        // A removal notice followed by a full refresh, so ad and footer types are recomputed for
        // the shifted positions.
        getAdapter().notifyItemRemoved(position);
        getAdapter().notifyDataSetChanged();
    }


    public void notifyDataChanged() {
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Positions here are wrapper positions, counting header and ad rows.
     */
    public void notifyItemRangeInsertedAt(int positionStart, int itemCount) {
        getAdapter().notifyItemRangeInserted(positionStart, itemCount);
    }


    /**
     * 加载更多监听
     */
    public interface OnLoadMoreListener {

        //加载更多的动作在这里面执行，当前视图已经划到底部
        void onLoadMore();

    }

}
