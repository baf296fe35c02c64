package com.dalrilor.btr2free;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view object associated with this application.
 * Responsible for holding initial view relationship
 * and handling onResume/onPause life cycle.
 */
class BTRLayout extends ViewGroup {

    // The GLView is a peer of this layout
    private BTRGLView mView;
    private Context mContext;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mViewHeight;
    private int mViewWidth;
    private int mViewOffsetX;
    private int mViewOffsetY;

    public BTRLayout(Context context) {
        // Always call default constructor for this object
        super(context);
        Log.d("libbtr2", "Layout Created ...");
        
        // Save reference to the context used to create this layout 
        mContext = context;
        
        // Now instantiate our peer and add to the view
        // (will auto handle resume and pause)
        mView = new BTRGLView(mContext);
        addView(mView);
    }

    public BTRGLView getGameView(){
      return mView;
    }

    /**
     * Pass pause request directly to the main view
     */
    public void requestPause(boolean withMenu) {
        mView.requestPause(withMenu);  
    }

    /**
     * Pass resume request directly to the main view
     */
    public void requestResume(boolean withMenu) {
        mView.requestResume(withMenu);  
    }

    /**
     * Called when the layout needs to measure its components.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // onLayout reads the sizes stored here, so it relies on a measure pass having run first.
        // Before that they are 0.
        Log.d("libbtr2", "Layout onMeasure() ...");

        // Store the overall screen size for onLayout to pick up.
        mScreenWidth  = View.MeasureSpec.getSize(widthMeasureSpec);
        mScreenHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        Log.d("libbtr2", "Screen size determined to be (" + mScreenWidth + ", " + mScreenHeight + ")\n" );

        // Pass our size as is
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Called when it is time to assign positions to sub-views.
     * They should not overlap - layout appropriately.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        Log.d("libbtr2", "Layout onLayout() ...");
        
        // Determine the view metrics we want against the 320 x 480 base size
        determineViewSize(mScreenWidth, mScreenHeight, BTRLib.TARGET_WIDTH, BTRLib.TARGET_HEIGHT);

        // Now layout the GL view
        mView.layout(mViewOffsetX, mViewOffsetY, mViewOffsetX + mViewWidth, mViewOffsetY + mViewHeight);

    }

    public void onPause() {
        Log.d("libbtr2", "Layout onPause() ...");
        mView.onPause();
    }
    
    public void onResume() {
        Log.d("libbtr2", "Layout onResume() ...");
        mView.onResume();
    }

    public void onDestroy() {
        Log.d("libbtr2", "Layout onDestroy() ...");
        mView.onDestroy();
    }

    /**
     * Each axis scales by its own factor, so the view matches the screen and aspect is not kept.
     * For example, 480x800 gives xScale 1.5 and yScale about 1.667, a 480x800 view and offsets of
     * 0.
     */
    private void determineViewSize(int screenWidth, int screenHeight, float targetWidth, float targetHeight) {

        float xScale = screenWidth  / targetWidth;
        float yScale = screenHeight / targetHeight;
        
        Log.d("libbtr2", "Screen Width: " + screenWidth + "  Target Width: " + targetWidth + "  Scale: " + xScale + "\n");
        Log.d("libbtr2", "Screen Height: " + screenHeight + "  Target Height: " + targetHeight + "  Scale: " + yScale + "\n");

        // Each axis is scaled independently
        mViewWidth  = Math.round(xScale * targetWidth);
        mViewHeight = Math.round(yScale * targetHeight);

        // Now offset the view to center it
        mViewOffsetX = (screenWidth - mViewWidth) / 2;
        mViewOffsetY = (screenHeight - mViewHeight) / 2;

        Log.d("libbtr2", "View is: " + mViewWidth + "x" + mViewHeight + " with offset (" + mViewOffsetX + ", " + mViewOffsetY + ")\n");

    }

    /**
     * Offsets from the latest layout pass. They are 0 until the first onLayout.
     */
    public int getYScreenOffset() {
        return mViewOffsetY;
    }

    public int getXScreenOffset() {
        return mViewOffsetX;
    }
}
