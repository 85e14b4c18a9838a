/*
 * Wraps a RecyclerView in a RelativeLayout that shows at most one of four views at a time (empty,
 * loading, error or content) and adds page-by-page loading. Setup order matters: first set the
 * state views, content view, adapter and bottom view through the chained setters. Then call
 * setupRecyclerView, which installs a LinearLayoutManager and a WrapperAdapter and shows the
 * loading state. The wrapper appends a footer row and asks OnLoadListener for the next page when
 * the footer, or the last item when there is no footer, is bound. After each request the caller
 * calls finishPaging, or finishLoad, which shows the error states. Both clear the shared loading
 * flag and choose the shown view and footer look.
 */
package iot.chinamobile.iotchannel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;

public class SmartRecyclerView extends RelativeLayout {

    /**
     * State codes for switchState; currentState starts at -1, so the first switchState call always
     * swaps views.
     */
    public static final int STATE_EMPTY = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_CONTENT = 4;

    /**
     * In LOAD_TYPE_FOOTER mode the wrapper never requests pages on its own, retryLoad asks for
     * page -1, and both finish methods skip the page logic.
     */
    public static final int LOAD_TYPE_NORMAL = 1;
    public static final int LOAD_TYPE_FOOTER = 2;

    private int currentState = -1;

    private View emptyView;
    private View loadingView;
    private View errorView;

    private BottomView bottomView;

    private View contentContainer;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;

    private WrapperAdapter wrapperAdapter;

    private OnLoadListener onLoadListener;

    /**
     * True from the moment a page is requested until finishLoad or finishPaging runs. While it is
     * set, no automatic or footer-tap request is made, so each onLoad must be answered by one of
     * those two calls.
     */
    private boolean loading = false;

    /**
     * Next page to request; it is 0 until the first successful finishPaging sets it to the loaded
     * page plus one.
     */
    private int pageNumber;

    /**
     * Item count seen by the previous finishPaging, used to detect a page that added nothing.
     */
    private int lastItemCount = 0;

    private int loadMode = LOAD_TYPE_NORMAL;

    /**
     * True by default, which means the wrapper adds a footer row and bottomView must be set with
     * setBottomView before setupRecyclerView.
     */
    private boolean bottomLoadEnabled = true;

    private LinearLayoutManager layoutManager;

    public SmartRecyclerView(Context context) {
        super(context);
        initView(context);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }

    public SmartRecyclerView setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
        return this;
    }

    public SmartRecyclerView setEmptyViewRes(int res) {
        // Inflating with a null parent gives the view no layout params, so setEmptyView assigns
        // full-size ones itself.
        return setEmptyView(LayoutInflater.from(getContext()).inflate(res, null));
    }

    public SmartRecyclerView setEmptyView(View view) {
        emptyView = view;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyView.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * clickViewRes must be an id inside view; that child is made visible, and a tap on it calls
     * retryLoad.
     */
    public SmartRecyclerView setEmptyViewWithClick(View view, int clickViewRes) {
        emptyView = view;
        View clickView = emptyView.findViewById(clickViewRes);
        clickView.setVisibility(View.VISIBLE);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        emptyView.setLayoutParams(layoutParams);
        clickView.setOnClickListener(this::onEmptyClick);
        return this;
    }

    public SmartRecyclerView setLoadingViewRes(int layoutRes) {
        return setLoadingView(LayoutInflater.from(getContext()).inflate(layoutRes, null));
    }

    public SmartRecyclerView setLoadingView(View view) {
        loadingView = view;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingView.setLayoutParams(layoutParams);
        return this;
    }


    /**
     * clickViewId must be found inside the inflated layout; taps on that view call retryLoad.
     */
    public SmartRecyclerView setErrorViewRes(int layoutRes, int clickViewId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        return setErrorView(view, view.findViewById(clickViewId));
    }


    public SmartRecyclerView setErrorView(View view, View clickView) {
        errorView = view;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        errorView.setLayoutParams(layoutParams);
        clickView.setOnClickListener(this::onErrorClick);
        return this;
    }

    /**
     * recyclerViewId names the RecyclerView inside the layout; the whole layout becomes the
     * content view that switchState shows.
     */
    public SmartRecyclerView setContentViewRes(int layoutRes, int recyclerViewId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(recyclerViewId);
        return setContentView(view, recyclerView);
    }

    public SmartRecyclerView setContentView(View container, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        contentContainer = container;
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * Optional: if no adapter is set here, setupRecyclerView takes the one already on the
     * RecyclerView.
     */
    public SmartRecyclerView setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        return this;
    }

    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        private int visibleItemCount;
        private int totalItemCount;
        private int firstVisibleItem;
        private final int initialValue = 0;

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (!loading && (firstVisibleItem >= totalItemCount - visibleItemCount)) {
                loading = true;
                if (bottomLoadEnabled) {
                    bottomView.setType(BottomView.TYPE_LOADING);
                }
                if (onLoadListener != null) {
                    onLoadListener.onLoad(pageNumber);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Removes every child and adds only the view for the new state. If that view was never set, or
     * the code is unknown, the layout stays empty but the state is still recorded. Repeating the
     * current state does nothing, so views are not removed and re-added.
     */
    public void switchState(int state) {
        if (state == currentState) {
            return;
        }
        removeAllViews();
        switch (state) {
            case STATE_EMPTY:
                if (emptyView != null) addView(emptyView);
                break;
            case STATE_LOADING:
                if (loadingView != null) addView(loadingView);
                break;
            case STATE_ERROR:
                if (errorView != null) addView(errorView);
                break;
            case STATE_CONTENT:
                if (contentContainer != null) addView(contentContainer);
                break;
        }
        currentState = state;
    }

    /**
     * Needs setContentView first, and throws IllegalStateException if neither setAdapter nor the
     * RecyclerView supplied an adapter. The wrapper replaces the RecyclerView's adapter, and all
     * later row and count queries go through it.
     */
    public void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = recyclerView.getAdapter();
        }
        if (adapter == null) {
            throw new IllegalStateException("没有适配器");
        }
        wrapperAdapter = new WrapperAdapter();
        recyclerView.setAdapter(wrapperAdapter);
        // The first state shown is the loading view, until a load result or refresh switches it.
        switchState(STATE_LOADING);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Looks only at the wrapped adapter's own items. With none, it shows loading while a request
     * is out and the empty view otherwise; with items, it refreshes the rows but leaves the
     * current state view in place.
     */
    public void refreshState() {
        if (adapter.getItemCount() == 0) {
            if (loading) {
                switchState(STATE_LOADING);
            } else {
                switchState(STATE_EMPTY);
            }
        } else {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from the empty and error view taps. Marks a request as running; in normal mode it
     * restarts from page 1, and in footer mode it passes -1.
     */
    public void retryLoad() {
        int size = adapter.getItemCount();
        loading = true;
        if (size == 0) {
            switchState(STATE_LOADING);
        } else {
            switchState(STATE_CONTENT);
        }
        if (onLoadListener != null) {
            if (loadMode == LOAD_TYPE_NORMAL) {
                onLoadListener.onLoad(1);
            } else {
                onLoadListener.onLoad(-1);
            }
        }
    }

    /**
     * Ends a request with the error outcome; status is the page that was requested. In normal
     * mode, finishLoad(1) with no items shows the error view, and finishLoad(1) with items shows
     * content with the error footer. finishLoad(3) only sets the error footer, and tapping it asks
     * for pageNumber again. A status of 0 or less, or footer mode, shows the error view when there
     * are no items and otherwise content with the end footer.
     */
    public void finishLoad(int status) {
        loading = false;
        int size = adapter.getItemCount();
        if (status > 0 && loadMode != LOAD_TYPE_FOOTER) {
            // 普通模式
            if (status == 1) {
                // 第一页
                if (size == 0) {
                    switchState(STATE_ERROR);
                } else {
                    switchState(STATE_CONTENT);
                    if (bottomLoadEnabled) {
                        bottomView.setType(BottomView.TYPE_ERROR);
                    }
                }
                wrapperAdapter.notifyDataSetChanged();
            } else {
                // 后续页
                if (bottomLoadEnabled) {
                    bottomView.setType(BottomView.TYPE_ERROR);
                }
                wrapperAdapter.notifyDataSetChanged();
            }
        } else {
            // 页码无效或底部加载模式
            if (size == 0) {
                switchState(STATE_ERROR);
            } else {
                switchState(STATE_CONTENT);
                if (bottomLoadEnabled) {
                    bottomView.setType(BottomView.TYPE_END);
                }
            }
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ends a successful request for page status. Example: finishPaging(1) with 20 items shows
     * content, sets pageNumber to 2 and remembers 20. A following finishPaging(2) with 40 items
     * moves pageNumber to 3. If the count is still 20 instead, it sets loadSuppressed and the end
     * footer, and automatic requests stop until a first-page result clears the flag. A first page
     * with no items shows the empty view and keeps pageNumber.
     */
    public void finishPaging(int status) {
        loading = false;
        int size = adapter.getItemCount();
        if (status > 0 && loadMode != LOAD_TYPE_FOOTER) {
            if (status == 1) {
                // 第一页
                if (size == 0) {
                    switchState(STATE_EMPTY);
                } else {
                    switchState(STATE_CONTENT);
                    if (bottomLoadEnabled) {
                        bottomView.setType(BottomView.TYPE_LOADING);
                    }
                    wrapperAdapter.loadSuppressed = false;
                    pageNumber = status + 1;
                }
                lastItemCount = size;
                wrapperAdapter.notifyDataSetChanged();
            } else {
                // 后续页：数量没有变化时不再自动加载
                if (bottomLoadEnabled) {
                    // An unchanged item count is taken as the last page, so pageNumber is not
                    // advanced.
                    if (size == lastItemCount) {
                        wrapperAdapter.loadSuppressed = true;
                        bottomView.setType(BottomView.TYPE_END);
                    } else {
                        wrapperAdapter.loadSuppressed = false;
                        bottomView.setType(BottomView.TYPE_LOADING);
                        pageNumber = status + 1;
                    }
                } else {
                    // Same test without a footer, so only the suppression flag and the page number
                    // change.
                    if (size != lastItemCount) {
                        wrapperAdapter.loadSuppressed = false;
                        pageNumber = status + 1;
                    } else {
                        wrapperAdapter.loadSuppressed = true;
                    }
                }
                lastItemCount = size;
                wrapperAdapter.notifyDataSetChanged();
            }
        } else {
            if (size == 0) {
                // bottomView不显示
                switchState(STATE_EMPTY);
            } else {
                switchState(STATE_CONTENT);
                if (bottomLoadEnabled) {
                    bottomView.setType(BottomView.TYPE_END);
                }
            }
            wrapperAdapter.notifyDataSetChanged();
        }
    }


    private void onEmptyClick(View view) {
        retryLoad();
    }

    private void onErrorClick(View view) {
        retryLoad();
    }

    /**
     * Returns the content container given to setContentView, which is the whole inflated layout
     * rather than the RecyclerView when setContentViewRes was used.
     */
    public View getRecyclerView() {
        return contentContainer;
    }

    /**
     * The arguments are layout resource ids for the footer's loading, error and end looks; each
     * call creates a new footer view.
     */
    public SmartRecyclerView setBottomView(int loadingViewRes, int errorViewRes, int endViewRes) {
        bottomView = new BottomView(getContext(), loadingViewRes, errorViewRes, endViewRes);
        return this;
    }

    /**
     * Changes the wrapper's row count by one, so set it before setupRecyclerView.
     */
    public SmartRecyclerView setBottomLoadEnabled(boolean enabled) {
        bottomLoadEnabled = enabled;
        return this;
    }

    public SmartRecyclerView setLoadMode(int mode) {
        this.loadMode = mode;
        return this;
    }


    public interface OnLoadListener {
        void onLoad(int pageNumber);
    }

    /**
     * An inner class, so its error tap can read and set the outer loading flag, pageNumber and
     * listener. It holds all three looks and shows one at a time.
     */
    public class BottomView extends RelativeLayout {

        public static final int TYPE_LOADING = 1;
        public static final int TYPE_ERROR = 2;
        public static final int TYPE_END = 3;

        private final int unsetType = -1;

        private final View loadingView;
        private final View errorView;
        private final View endView;

        public BottomView(Context context, int loadingView, int errorView, int endView) {
            super(context);
            // Inflated with this as parent for layout params but not attached; setType attaches
            // one look at a time. All three views share one LayoutParams object.
            this.loadingView = LayoutInflater.from(getContext()).inflate(loadingView, this, false);
            this.errorView = LayoutInflater.from(getContext()).inflate(errorView, this, false);
            this.endView = LayoutInflater.from(getContext()).inflate(endView, this, false);
            LayoutParams layoutParams;
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.loadingView.setLayoutParams(layoutParams);
            this.errorView.setLayoutParams(layoutParams);
            this.endView.setLayoutParams(layoutParams);
            this.errorView.setOnClickListener(this::onErrorClick);
            // The footer starts in its loading look.
            setType(TYPE_LOADING);
        }

        private void onErrorClick(View view) {
            // Tapping the error view requests the current page again unless a load is already
            // running.
            if (!loading) {
                loading = true;
                setType(TYPE_LOADING);
                if (onLoadListener != null) {
                    onLoadListener.onLoad(pageNumber);
                }
            }
        }

        /**
         * -1 is ignored and keeps the current look; any other unlisted code removes the current
         * look and shows nothing.
         */
        public void setType(int type) {
            if (type == unsetType) {
                return;
            }
            removeAllViews();
            switch (type) {
                case TYPE_LOADING:
                    addView(loadingView);
                    break;
                case TYPE_ERROR:
                    addView(errorView);
                    break;
                case TYPE_END:
                    addView(endView);
                    break;
            }
        }
    }

    /**
     * Presents the caller's rows unchanged at the same positions and, when bottom loading is on,
     * adds one footer row after them; binding rows drives the automatic paging.
     */
    private class WrapperAdapter extends RecyclerView.Adapter {
        /**
         * Footer view type; it must not match any view type the wrapped adapter returns, or those
         * rows would be created with the footer view.
         */
        private static final int FOOTER_VIEW_TYPE = 10086;

        boolean loadSuppressed = false;

        @Override
        public int getItemCount() {
            // Example: 20 items give 21 rows, with the footer at position 20.
            if (bottomLoadEnabled) {
                return adapter.getItemCount() + 1;
            } else {
                return adapter.getItemCount();
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (bottomLoadEnabled && viewType == FOOTER_VIEW_TYPE) {
                // The single bottomView instance is wrapped each time a footer holder is created.
                return new RecyclerView.ViewHolder(bottomView) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Binding the footer means it has come into view. With no suppression, normal mode and
            // no request running, this requests pageNumber.
            if (bottomLoadEnabled && getItemViewType(position) == FOOTER_VIEW_TYPE) {
                bottomView.invalidate();
                if (!loadSuppressed &&
                        loadMode == LOAD_TYPE_NORMAL && !loading) {
                    loading = true;
                    if (onLoadListener != null) {
                        onLoadListener.onLoad(pageNumber);
                    }
                }
            } else {
                adapter.onBindViewHolder(holder, position);
                // Without a footer, the last real row plays the same role. Example: with 20 items
                // and no footer, binding position 19 requests the next page.
                if (!loadSuppressed && !bottomLoadEnabled && loadMode == LOAD_TYPE_NORMAL
                        && position == getItemCount() - 1 && !loading) {
                    loading = true;
                    if (onLoadListener != null) {
                        onLoadListener.onLoad(pageNumber);
                    }
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer is always the final position, so the wrapped rows keep their own
            // positions.
            if (bottomLoadEnabled && position == getItemCount() - 1) {
                return FOOTER_VIEW_TYPE;
            } else {
                return adapter.getItemViewType(position);
            }
        }
    }
}
