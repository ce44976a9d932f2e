/*
 * Turns a HorizontalScrollView into a pager of full-width pages. The pages sit side by side in one
 * horizontal LinearLayout, and page n begins at scrollX n * width. Key presses, flings and finger
 * releases move at most one page, using smoothScrollTo toward mAimScrollX. isScrolling blocks
 * further moves until computeScroll sees the target reached and reports onCompleteScroll.
 * onMeasure sizes every page to the viewport and scrolls back to the current page, so the page
 * index stays correct across layout passes.
 */
package com.jalnetec.app.atlasbook.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class FullScreenHorizontalScrollView
        extends HorizontalScrollView
{

    public FullScreenHorizontalScrollView( Context context )
    {
        super( context );
        init( context );
    }

    public FullScreenHorizontalScrollView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        init( context );
    }

    public FullScreenHorizontalScrollView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
        init( context );
    }

    /**
     * Codes passed to doScroll to name the kind of page move.
     */
    private static final int NONE  = -1;
    private static final int FIRST = 0;
    private static final int LAST  = 2;

    /**
     * The viewport width, taken from onSizeChanged. Every page offset is a multiple of it.
     */
    private int              width;

    private int              mCurrentPage = 0;
    private int              mAimScrollX;
    /**
     * Set by doScroll and cleared by computeScroll once scrollX equals mAimScrollX. While it is
     * set, pageUp and pageDown do nothing and ACTION_DOWN is swallowed.
     */
    private boolean          isScrolling  = false;
    /**
     * Set by onMeasure so that computeScroll keeps smooth-scrolling toward the target after a
     * layout change, then cleared on arrival.
     */
    private boolean          isMeasureScroll = false;
    private ScrollListener   mListener;

    /**
     * The only direct child of the scroll view. All pages are children of this layout, and
     * getPageCount counts them.
     */
    private LinearLayout     mRealParent;

    public static abstract class PageAdapter {
        public abstract View getPage(int position, View old);
        public abstract int getCount();
    }
    
    
    public interface ScrollListener
    {
        void onPrepareScroll( int page );

        void onCompleteScroll( int page );
    }

    private void init( Context context )
    {
        mRealParent = new LinearLayout( context );
        mRealParent.setOrientation( LinearLayout.HORIZONTAL );
        mFullScreen = new LinearLayout.LayoutParams( LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT );
        addView( mRealParent, new FrameLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT ) );
        setSmoothScrollingEnabled( true );
        mAimScrollX = getScrollX();
    }

    private LinearLayout.LayoutParams mFullScreen;

    public void setScollListener( ScrollListener listener )
    {
        mListener = listener;
    }

    public int getCurrentPage()
    {
        return mCurrentPage;
    }

    public void addPage( View page )
    {
        // Pages are added with fill-parent params, and onMeasure then gives each one the viewport
        // width.
        mRealParent.addView( page, mFullScreen );
    }

    private boolean isKeyControlable = true;
    
    public void setEnableKeyControl( boolean isEnable ) {
        this.isKeyControlable = isEnable;
    }
    
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh )
    {
        width = w;
    }

    private int getPrevPage()
    {
        // Page-step helpers update mCurrentPage as a side effect and clamp it to the range of
        // pages. At page 0 this returns 0.
        if ( mCurrentPage == 0 )
            return 0;
        return --mCurrentPage;
    }

    private int getNextPage()
    {
        // With 3 pages and mCurrentPage at 2, this returns 2 and leaves the index unchanged.
        if ( mCurrentPage >= getPageCount() - 1 )
            return getPageCount() - 1;
        return ++mCurrentPage;
    }

    private int getPageCount()
    {
        return mRealParent.getChildCount();
    }

    public void initPage( int page )
    {
        // Only the index is set here. The actual scroll to it happens on the next onMeasure.
        mCurrentPage = page;
    }

    public void pageDown()
    {
        if ( !isScrolling )
        {
            // pageDown moves to the previous page, one width to the left.
            mAimScrollX = getPrevPage() * width;
            doScroll( LAST );
        }
    }

    public void pageUp()
    {
        if ( !isScrolling )
        {
            // pageUp moves to the next page, one width to the right.
            mAimScrollX = getNextPage() * width;
            doScroll( FIRST );
        }
    }

    public void gotoPage( int page ) {
        // An out-of-range page is ignored. A valid one is reached at once with scrollTo, without
        // animation and without setting isScrolling.
        if (page >= 0 && page < getPageCount() ) {
            
            mCurrentPage = page;
            if ( mListener != null )
            {
                mListener.onPrepareScroll( mCurrentPage );
            }
            mAimScrollX = mCurrentPage * width;
            scrollTo(mAimScrollX, 0);
        }
    }
    
    public boolean executeKeyEvent( KeyEvent event )
    {
        if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT )
        {
            // Arrow keys are consumed even when key control is off, so the base class never
            // scrolls freely. Only ACTION_DOWN moves a page, and ACTION_UP is consumed too.
            if (!isKeyControlable) return true;
            if ( event.getAction() == KeyEvent.ACTION_DOWN )
                pageDown();
            return true;
        }
        else if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT )
        {
            if (!isKeyControlable) return true;
            if ( event.getAction() == KeyEvent.ACTION_DOWN )
                pageUp();
            return true;
        }
        else
            return super.executeKeyEvent( event );
    }

    @Override
    public void fling( int velocityX )
    {
        // The base fling is replaced. A positive velocity goes one page forward, and any other
        // velocity, zero included, goes one page back.
        if ( velocityX > 0 )
        // scroll right
        {
            pageUp();
        }
        else
        // scroll left
        {
            pageDown();
        }
    }

    private void doScroll( int toRecycle )
    {
        if ( mListener != null )
        {
            // The listener learns the target page before the animation starts, since mCurrentPage
            // is already updated by the callers.
            mListener.onPrepareScroll( mCurrentPage );
        }
        isScrolling = true;
        smoothScrollTo( mAimScrollX, 0 );
        postInvalidate();
    }

    private boolean isFinishScroll()
    {
        return ( getScrollX() == mAimScrollX );
    }

    @Override
    public boolean onTouchEvent( MotionEvent ev )
    {
        if ( ev.getAction() == MotionEvent.ACTION_UP )
        {
            if ( !isScrolling )
            {
                int currentX = getScrollX();
                // The release snaps to a page. With width 480 and scrollX 700, the page is 1 and
                // 220 px are left over, which is below 240, so it snaps back to 480. At scrollX
                // 800, 320 px are left over, so it advances to page 2 at 960.
                mCurrentPage = currentX / width;
                int leavePx = currentX % width;
                int toRecycle = NONE;
                if ( leavePx >= ( width / 2 ) )
                {
                    mAimScrollX = getNextPage() * width;
                    toRecycle = FIRST;
                }
                else
                {
                    mAimScrollX = mCurrentPage * width;
                    toRecycle = NONE;
                }
                doScroll( toRecycle );
            }
            else
            {
                // A release during an animation re-issues the scroll to the same target instead of
                // picking a new page.
                smoothScrollTo( mAimScrollX, 0 );
            }
            return true;
        }
        else if ( ev.getAction() == MotionEvent.ACTION_DOWN && isScrolling )
        {
            return true;
        }
        return super.onTouchEvent( ev );
    }

    @Override
    public void computeScroll()
    {
        // This runs on every frame. Arrival is detected by exact equality with mAimScrollX, and at
        // that point the listener gets onCompleteScroll.
        if ( isFinishScroll() )
        {
            isScrolling = false;
            if (isMeasureScroll) {
                // this is for measure scroll finished
                isMeasureScroll = false;
            }
            if ( mListener != null )
            {
                mListener
                        .onCompleteScroll( mCurrentPage );
            }
        }
        else if ( isMeasureScroll ) {
            smoothScrollTo( mAimScrollX, 0 );
        }
        super.computeScroll();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        int width = MeasureSpec.getSize( widthMeasureSpec );
        
        final int count = mRealParent.getChildCount();
        
        // The inner layout is forced to count times the viewport width. Each page is measured with
        // the parent's width spec, so every page is exactly one viewport wide.
        mRealParent.measure( MeasureSpec.makeMeasureSpec( width * count, MeasureSpec.EXACTLY ),
                heightMeasureSpec );

        for ( int i = 0; i < count; i++ ) {
            mRealParent.getChildAt( i ).measure( widthMeasureSpec, heightMeasureSpec );
        }
        // This pins the scroll back to the current page after any size change, using the freshly
        // measured width.
        mAimScrollX = mCurrentPage * width;
        isMeasureScroll = true;
        scrollTo(mAimScrollX, 0);
    }

}
