// Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview, not served by any registry): a
// RecyclerView whose adapter is shown behind one header row at position 0 and which asks its
// LoadingListener for more when the last row comes into view.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Positions: the list shows the inner adapter's item i at position i + 1, behind an empty header
 * row at 0, so ViewHolder.getAdapterPosition() is one ahead of the inner index. The inner
 * adapter's notify calls reach the list with their positions as given (not shifted), as in the
 * library; callers add the 1 themselves. getAdapter() returns the inner adapter.
 */
public class XRecyclerView extends RecyclerView {
    private static final int TYPE_HEADER = 10000;

    private WrapAdapter mWrapAdapter;
    private LoadingListener mLoadingListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadingData = false;
    private int mLoadingMoreProgressStyle;
    private boolean mCheckPosted = false;

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            mCheckPosted = false;
            checkLoadMore();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /**
     * Stored only: no caller turns pull-to-refresh on, and the header row stays either way.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    /**
     * The style of the library's load-more spinner (its ProgressStyle numbers); kept, not drawn.
     */
    public void setLoadingMoreProgressStyle(int style) {
        mLoadingMoreProgressStyle = style;
    }

    /**
     * Ends the current load-more: the next time the last row is in view, onLoadMore is called
     * again.
     */
    public void loadMoreComplete() {
        mLoadingData = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mWrapAdapter != null) {
            mWrapAdapter.release();
        }
        mWrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public Adapter getAdapter() {
        return mWrapAdapter != null ? mWrapAdapter.mInner : null;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            final GridLayoutManager.SpanSizeLookup inner = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? grid.getSpanCount() : inner.getSpanSize(position);
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            postCheckLoadMore();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        postCheckLoadMore();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        postCheckLoadMore();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mCheckLoadMore);
        mCheckPosted = false;
        super.onDetachedFromWindow();
    }

    // Checked after the layout or scroll pass, so the listener may change the adapter at once.
    private void postCheckLoadMore() {
        if (!mCheckPosted && mLoadingListener != null && !mLoadingData) {
            mCheckPosted = true;
            post(mCheckLoadMore);
        }
    }

    private void checkLoadMore() {
        if (mLoadingListener == null || mLoadingData
                || mWrapAdapter == null || mWrapAdapter.mInner.getItemCount() == 0) {
            return;
        }
        int last = lastVisiblePosition();
        // The library checks only when scrolling stops, and only when there are more items than
        // visible rows. Here the check also runs on every scroll step and layout, with no such
        // count. So a list whose rows all fit on screen asks for more right after it is laid out.
        if (last != NO_POSITION && last >= mWrapAdapter.getItemCount() - 1) {
            mLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layout = getLayoutManager();
        if (layout instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layout).findLastVisibleItemPosition();
        }
        if (layout instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggered = (StaggeredGridLayoutManager) layout;
            int last = NO_POSITION;
            for (int position : staggered.findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        if (layout != null && layout.getChildCount() > 0) {
            return layout.getPosition(layout.getChildAt(layout.getChildCount() - 1));
        }
        return NO_POSITION;
    }

    public interface LoadingListener {
        /**
         * Never called here: this stub has no pull-to-refresh gesture, unlike the library's
         * header.
         */
        void onRefresh();

        void onLoadMore();
    }

    private static final class HeaderHolder extends ViewHolder {
        HeaderHolder(View view) {
            super(view);
        }
    }

    /**
     * Row 0 is the (empty) header; row p > 0 is the inner adapter's row p - 1.
     */
    @SuppressWarnings("unchecked")
    private final class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter mInner;

        private final AdapterDataObserver mObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        WrapAdapter(Adapter inner) {
            mInner = inner;
            super.setHasStableIds(inner.hasStableIds());
            inner.registerAdapterDataObserver(mObserver);
        }

        void release() {
            mInner.unregisterAdapterDataObserver(mObserver);
        }

        @Override
        public int getItemCount() {
            // This counts the inner rows plus the header only. The library also counts a load-more
            // footer row, so here the last row is the inner adapter's last item.
            return mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            }
            int type = mInner.getItemViewType(position - 1);
            if (type == TYPE_HEADER) {
                throw new IllegalStateException("XRecyclerView reserves view type " + TYPE_HEADER);
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            return position == 0 ? Long.MIN_VALUE : mInner.getItemId(position - 1);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER) {
                View header = new View(parent.getContext());
                if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager.LayoutParams params =
                            new StaggeredGridLayoutManager.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
                    params.setFullSpan(true);
                    header.setLayoutParams(params);
                } else {
                    header.setLayoutParams(new RecyclerView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 0));
                }
                return new HeaderHolder(header);
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (position > 0) {
                mInner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            if (position > 0) {
                mInner.onBindViewHolder(holder, position - 1, payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            mInner.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            if (holder instanceof HeaderHolder) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
                }
                return;
            }
            mInner.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof HeaderHolder)) {
                mInner.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof HeaderHolder)) {
                mInner.onViewRecycled(holder);
            }
        }

        @Override
        public boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
            return !(holder instanceof HeaderHolder) && mInner.onFailedToRecycleView(holder);
        }
    }
}
