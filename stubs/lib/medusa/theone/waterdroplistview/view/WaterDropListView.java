/* Stand-in for the WaterDropListView library (medusa.theone.waterdroplistview, not served by any
 * registry): a ListView that calls onRefresh when pulled down at the top and onLoadMore when
 * scrolled to its last item (if pull-load is enabled). No drop animation is drawn. */
package medusa.theone.waterdroplistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class WaterDropListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉多远（dp）松手才刷新 */
	private static final int PULL_REFRESH_DP = 60;

	public interface IWaterDropListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IWaterDropListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoadingMore;
	private int mScrollState = SCROLL_STATE_IDLE;

	private float mDownY;
	private boolean mAtTopOnDown;
	private final float mPullThreshold;

	public WaterDropListView(Context context) {
		this(context, null);
	}

	public WaterDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullThreshold = PULL_REFRESH_DP * context.getResources().getDisplayMetrics().density;
		super.setOnScrollListener(this);
	}

	public void setWaterDropListViewListener(IWaterDropListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/** 刷新结束，之后可以再次下拉刷新 */
	public void stopRefresh() {
		mRefreshing = false;
	}

	/** 加载结束，之后滑到底部可以再次加载 */
	public void stopLoadMore() {
		mLoadingMore = false;
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mAtTopOnDown = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			if (mAtTopOnDown && isAtTop() && ev.getY() - mDownY >= mPullThreshold
					&& !mRefreshing && mListener != null) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			mAtTopOnDown = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mAtTopOnDown = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 只在用户滑动时判断，数据刷新引起的重新布局不触发加载
		if (mScrollState != SCROLL_STATE_IDLE && mPullLoadEnable && !mLoadingMore && mListener != null
				&& totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			mLoadingMore = true;
			mListener.onLoadMore();
		}
	}
}
