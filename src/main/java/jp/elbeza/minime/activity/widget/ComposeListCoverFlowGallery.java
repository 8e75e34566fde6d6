/*
 * A Gallery subclass for the compose recipe cover flow. Every constructor turns on static
 * transformations, so the Gallery asks getChildStaticTransformation about each child; that method
 * leaves the transformation untouched, so children draw unrotated and unscaled. The horizontal
 * center of the padded content area is recomputed on each size change. The rotation angle and zoom
 * limits are kept as plain fields with getters and setters.
 */
package jp.elbeza.minime.activity.widget;

import android.content.Context;
import android.graphics.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 合成レシピ用CoverFlowGallery
 */
public class ComposeListCoverFlowGallery extends Gallery {

	/** Camera */
	private Camera mCamera = new Camera();
	 /** Gallery Width Center */
	private int mCoveflowCenter;
	/** Default最大変転角 */
	private int mMaxRotationAngle = 60;
	/** Maxズームアウト */
	private int mMaxZoom = 0;
	/**
	 * コンストラクタ
	 * @param context
	 */
	public ComposeListCoverFlowGallery(Context context) {
		super(context);
		this.setStaticTransformationsEnabled(true);
	}
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public ComposeListCoverFlowGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setStaticTransformationsEnabled(true);
    }
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ComposeListCoverFlowGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setStaticTransformationsEnabled(true);
    }
	/**
	 * Gallery Viewの中心を取得
	 * @return Gallery Viewの中心
	 */
	private int getCenterOfCoverflow() {
        // Center of the area inside the padding: a width of 720 with 20 px of padding on each side
        // gives (720 - 40) / 2 + 20 = 360.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }
	/**
	 * Viewの横方向の中心を取得
	 * @param view 対象View
	 * @return Viewの中心X座標
	 */
    private static int getCenterOfView( View view )
    {
        // Measured in the parent's coordinates, as getLeft is.
        return view.getLeft() + view.getWidth() / 2;
    }

	@Override
	/**
	 * 子Viewの静的変換は行わず、常に有効として返す
	 */
	protected boolean getChildStaticTransformation(View child, Transformation t)
	{
		// Returning true without modifying t applies the identity transformation to the child.
		return true;
	}

    /** @return MaxRotation */
    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }
    /** @param maxRotationAngle セットする MaxRotation */
    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }
    /** @return MaxZoom */
    public int getMaxZoom() {
        return mMaxZoom;
    }
    /** @param maxZoom セットする MaxZoom */
    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }
    /**
     * CoverflowViewCenterの再計算
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
    	// Recomputed before the superclass handles the change, so mCoveflowCenter follows every
    	// resize.
    	mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }
	/*---------------------------------------------------------------------------------*/
	/**
	 * 合成レシピ選択状態が変更された時のコールバック
	 */
    public interface OnSelectionChangeListener
    {
        /**
         * Receives the newly selected position together with the previously selected one.
         */
        void onSelectionChanged( int nowPosition, int prevPosition );
    }

}
