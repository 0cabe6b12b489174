// Small working replacement of the swipe-menu list library for this app: a left swipe on a row shows
// that row's menu items beside it; a tap on one calls OnMenuItemClickListener.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

public class SwipeMenuListView extends ListView {

    /**
     * Only the left direction is defined in this stub; the library also has DIRECTION_RIGHT (-1),
     * and here any value other than 1 opens the menu on a rightward swipe.
     */
    public static final int DIRECTION_LEFT = 1;

    private int mDirection = DIRECTION_LEFT;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private int mOpenPosition = INVALID_POSITION;
    private final int mTouchSlop;
    private float mDownX, mDownY;
    private int mTouchPosition;
    private boolean mSwiping;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /** Each row view of the app's adapter is put in a RowLayout, beside its (hidden) menu. */
    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            public int getCount() {
                return adapter.getCount();
            }

            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            public void registerDataSetObserver(DataSetObserver observer) {
                adapter.registerDataSetObserver(observer);
            }

            public void unregisterDataSetObserver(DataSetObserver observer) {
                adapter.unregisterDataSetObserver(observer);
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RowLayout row = (RowLayout) convertView;
                View content = adapter.getView(position, row == null ? null : row.content, parent);
                if (row == null || row.content != content)
                    row = new RowLayout(getContext(), content);
                row.position = position;
                row.showMenu();
                return row;
            }
        });
    }

    /** Shows the menu of the row at position and hides any other open one. */
    public void smoothOpenMenu(int position) {
        // Unlike the library, whose smoothOpenMenu slides the row content aside to reveal the
        // menu, this only switches visibility, so the menu shows at once.
        mOpenPosition = position;
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof RowLayout)
                ((RowLayout) getChildAt(i)).showMenu();
    }

    private void closeMenu() {
        smoothOpenMenu(INVALID_POSITION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                mSwiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                if (!mSwiping && mTouchPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mSwiping = true;
                    if (mOnSwipeListener != null)
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    // The list itself must not take this gesture as a tap on the row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (!mSwiping)
                    break;
                // Unlike the library, where the row follows the finger while it moves, nothing
                // moves here until release, which opens or closes the menu outright.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (mDirection == DIRECTION_LEFT ? dx < 0 : dx > 0)
                        smoothOpenMenu(mTouchPosition);
                    else
                        closeMenu();
                    if (mOnSwipeListener != null)
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private class RowLayout extends LinearLayout {

        final View content;
        final LinearLayout menuView;
        SwipeMenu menu;
        int position;

        RowLayout(Context context, View content) {
            super(context);
            this.content = content;
            addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            menuView = new LinearLayout(context);
            menuView.setVisibility(GONE);
            addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }

        /** The menu is shown only on the row of mOpenPosition; it is built when first shown. */
        void showMenu() {
            if (position != mOpenPosition) {
                menuView.setVisibility(GONE);
                return;
            }
            if (menu == null) {
                menu = new SwipeMenu();
                mMenuCreator.create(menu);
                List<SwipeMenuItem> items = menu.getMenuItems();
                for (int i = 0; i < items.size(); i++) {
                    final int index = i;
                    ImageView itemView = new ImageView(getContext());
                    itemView.setScaleType(ImageView.ScaleType.CENTER);
                    itemView.setBackground(items.get(i).background);
                    itemView.setImageDrawable(items.get(i).icon);
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A listener returning true keeps the menu open.
                            if (mOnMenuItemClickListener == null
                                    || !mOnMenuItemClickListener.onMenuItemClick(position, menu, index))
                                closeMenu();
                        }
                    });
                    menuView.addView(itemView, new LayoutParams(items.get(i).width, LayoutParams.MATCH_PARENT));
                }
            }
            menuView.setVisibility(VISIBLE);
        }
    }
}
