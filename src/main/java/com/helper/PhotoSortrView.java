package com.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.helper.MultiTouchController.MultiTouchObjectCanvas;
import com.helper.MultiTouchController.PointInfo;
import com.helper.MultiTouchController.PositionAndScale;

import java.util.ArrayList;

/**
 * Canvas of photos and stickers that the multi-touch controller can drag, scale and rotate.
 * Stickers always draw above photos, and within each group later list entries draw on top.
 */
public class PhotoSortrView extends View implements MultiTouchObjectCanvas<PhotoSortrView.Img> {

	Context context;
	/**
	 * List order is the z-order within each group. selectObject() moves the chosen image to the
	 * end so it draws on top and is hit first.
	 */
	private ArrayList<Img> mImages = new ArrayList<Img>();
	
	/**
	 * -1 means nothing is selected. Image ids start at 1, so -1 never matches an image.
	 */
	int currentImageId = -1;
	/**
	 * Incremented before each new id is assigned. Two paths in init() get ids 1 and 2, and a later
	 * addImage() gets id 4.
	 */
	int nextImageID=0;
	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	private PointInfo currTouchPoint = new PointInfo();

	/**
	 * These are bit flags tested with '&'. trackballClicked() only cycles 1 -> 2 -> 0, so rotate
	 * and anisotropic scaling are never on together.
	 */
	private static final int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;
	
	private int mUIMode = UI_MODE_ROTATE;
	OnSelectInterface mListener;

    private Paint mSelectionOutlinePaint = new Paint();
    /**
     * Stays 0 until setScale() runs. It sizes the decode targets in Img.load().
     */
    float scale = 0;

    public PhotoSortrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
        // setScale() reads this.context, so it must run after the assignment above.
        setScale();
	}

	public PhotoSortrView(Context context) {
		this(context,null);
		this.context = context;

	}

    public void setListener(OnSelectInterface listener) {
        mListener = listener;
    }

    /**
     * Density times a factor for large screens. Example: 1080x1920 at 480 dpi is about 4.6 in
     * diagonal, so scale = 3. 1600x2560 at 320 dpi is about 9.4 in, so 2 * 2 = 4.
     */
    public void setScale() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        double wi = (double)dm.widthPixels / (double)dm.densityDpi;
        double hi = (double)dm.heightPixels / (double)dm.densityDpi;
        double x = Math.sqrt(wi * wi + hi * hi);

        scale = dm.density;

        // Larger screen diagonals (in inches) get larger images.
        if (x > 9) {
            scale *= 2;
        } else if (x > 6) {
            scale *= 1.5;
        }
    }

	public PhotoSortrView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
		this.context = context;
        setScale();
	}
	
	/**
	 * Adds an image for each path and sets up the paint used to outline the
	 * selected image.
	 * 
	 * @param imagesPath
	 *            Paths of the images to add.
	 */
	public void init(ArrayList<String> imagesPath) {

            nextImageID++;
		Resources res=context.getResources();
        for(int i=0;i<imagesPath.size();i++){
            // Resource id -1 makes Img.load() decode from the path, because load() tests
            // resourceId > 0.
            mImages.add(new Img(nextImageID,imagesPath.get(i), -1, res, false));
            nextImageID++;
        }

            // This paint outlines the selected image in Img.draw().
            mSelectionOutlinePaint.setColor(Color.YELLOW);
            mSelectionOutlinePaint.setStrokeWidth(5);
            mSelectionOutlinePaint.setStyle(Style.STROKE);
            mSelectionOutlinePaint.setAntiAlias(true);
	}
	
	/**
	 * Load the images.
	 */
	public void loadImages() {
		Resources res = context.getResources();
		final int n = mImages.size();
		for (int i = 0; i < n; i++) {
			Img img = mImages.get(i);
			// load() only works on an image's first call. Images already loaded are left as they
			// are.
			img.load(res);
		}
	}

	/**
	 * Unload the images.
	 */
	public void unloadImages() {
		final int n = mImages.size();
		for (int i = 0; i < n; i++) {
			Img img = mImages.get(i);
			// After unload() an image is skipped by draw(). load() will not decode it again
			// because its first-load flag stays cleared.
			img.unload();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int n = mImages.size();
		
		// Two passes keep every sticker above every photo, whatever their list positions.
		for (int i = 0; i < n; i++) {
			if(!mImages.get(i).isSticker) {
				Img img = mImages.get(i);
				img.draw(canvas);
			}
		}

		for (int i = 0; i < n; i++) {
			if(mImages.get(i).isSticker) {
				Img img = mImages.get(i);
				img.draw(canvas);
			}
		}

	}	

	public void trackballClicked() {
		// Example: 1 (rotate) -> 2 (anisotropic scale) -> 0 (uniform scale, no rotation) -> 1.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	/**
	 * Pass touch events to the MT controller
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);		
	}	

	@Override
	public Img getDraggableObjectAtPoint(PointInfo pt) {
		// The hit test uses each image's unrotated bounds. Returns null when no image contains the
		// point.
		float x = pt.getX(), y = pt.getY();
		final int n = mImages.size();
        
        // Stickers lie on top, so they are hit first.
        for (int i = n - 1; i >= 0; i--) {
            
            if (mImages.get(i).isSticker) {
                Img im = mImages.get(i);
                
                if (im.containsPoint(x, y))
                    return im;
            }
        }
            
        // Searched from the end so the topmost image in the group wins.
        for (int i = n - 1; i >= 0; i--) {

            if (!mImages.get(i).isSticker) {
                Img im = mImages.get(i);

                if (im.containsPoint(x, y))
                    return im;
            }
        }
        return null;
	}

	@Override
	public void selectObject(Img img, PointInfo touchPoint) {
		// The touch point is recorded even when img is null.
		currTouchPoint.set(touchPoint);
		if (img != null) {
			currentImageId = img.id;

            if(mListener != null)
                mListener.onSelectImage(currentImageId);

			// Removal is by identity, and re-adding puts the image at the top of its group.
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	@Override
	public void getPositionAndScale(Img img,
			PositionAndScale objPosAndScaleOut) {
		// Without the anisotropic bit, the controller gets one uniform scale, the average of x and
		// y. Rotation is offered only when the rotate bit is set.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
						(img.getScaleX() + img.getScaleY()) / 2,
						(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
						img.getScaleX(),
						img.getScaleY(),
						(mUIMode & UI_MODE_ROTATE) != 0,
						img.getAngle());	
	}

	@Override
	public boolean setPositionAndScale(Img img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// A rejected position leaves the image unchanged, and no redraw is needed.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	public void addImage(int resID,boolean isSticker){
        
        nextImageID++;

		// Images added here are decoded immediately. Path images from init() wait for
		// loadImages().
		mImages.add(new Img(nextImageID, null, resID,
				context.getResources(),isSticker));
		mImages.get(mImages.size()-1).load(context.getResources());
		
		invalidate();
	}
	
	public void removeSelected(){
		for(int i=0;i< mImages.size();i++){
			
			// Only the first image with a matching id is removed. With no selection (-1) nothing
			// matches.
			if(currentImageId == mImages.get(i).id){
				mImages.get(i).unload();
				mImages.remove(i);
                nothingSelected();
				break;
			}
		}
	}


	
	class Img {

		/**
		 * Pixels of an image that must stay on screen; also used to place images at random on
		 * first load.
		 */
		private static final float SCREEN_MARGIN = 100;
		
        private String path;
		private Drawable drawable;
		private int displayWidth, displayHeight, width, height, id, resourceId;
		private Bitmap bitmap;
		private float centerX, centerY, scaleX, scaleY, angle;

        private float minX, maxX,minY, maxY;
		
		private boolean firstLoad, isSticker;

		public Img(int id, String path, int picRes, Resources res, boolean isSticker) {
			this.id = id;
            this.path=path;
			this.resourceId = picRes;
			firstLoad = true;
			this.isSticker = isSticker;
			// minX, maxX, minY, & maxY are set by setPos().

			getMetrics(res);
		}

		/**
		 * Reported width and height follow the orientation. In landscape the longer side is the
		 * width.
		 */
		private void getMetrics(Resources res) {
			DisplayMetrics metrics = res.getDisplayMetrics();

			displayWidth = res.getConfiguration().orientation
			// Screen orientation (landscape/portrait).
					== Configuration.ORIENTATION_LANDSCAPE ? Math.max(
					metrics.widthPixels, metrics.heightPixels) : Math.min(
					metrics.widthPixels, metrics.heightPixels);
			displayHeight = res.getConfiguration().orientation
			// Screen orientation (landscape/portrait).
					== Configuration.ORIENTATION_LANDSCAPE ? Math.min(
					metrics.widthPixels, metrics.heightPixels) : Math.max(
					metrics.widthPixels, metrics.heightPixels);
		}

		/**
		 * Called to load the image. Only the first call has an effect.
		 * 
		 * @param res
		 *            Resources to load from.
		 */
		public void load(Resources res) {
			if(firstLoad) {
				getMetrics(res);

				if(resourceId > 0) {
					// Get a scaled-down version of the original image.
					bitmap = ImageHelper.decodeSampledBitmapFromResource(
							res, resourceId, (int)(scale * 250 + 0.5f),(int)(scale * 250 + 0.5f));
				} else {
					// Get a scaled-down version of the original image.
					bitmap = ImageHelper.decodeSampledBitmapFromResource(
							path, (int)(scale * 125 + 0.5f),(int)(scale * 125 + 0.5f));
				}


				// getResources() here is the enclosing view's.
				drawable = new BitmapDrawable(getResources(), bitmap);

				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();

				// Random initial x- and y-coordinates.
				float x = SCREEN_MARGIN
						+ (float) (Math.random() * (displayWidth
								- (2.0f * SCREEN_MARGIN)));
				float y = SCREEN_MARGIN
						+ (float) (Math.random() * (displayHeight
								- (4.0f * SCREEN_MARGIN)));
				// Shrink images wider than a third of the screen.
				float sx=1;
				if(width > displayWidth/3) {
					// Integer third of the width. Example: width 1080 and image width 600 give 360
					// / 600 = 0.6.
					sx = (float)(displayWidth / 3) / (float)width;
				}

				float sy = sx;
				float a = 0;

				// Cleared before setPos(), so later calls do nothing whether or not the position
				// was accepted.
				firstLoad = false;

				setPos(x, y, sx, sy, a);
			}
		}

		/**
		 * Called to unload the image.
		 */
		public void unload() {
			drawable = null;
            if(bitmap != null){
                // Recycling frees the pixels, so the drawable is dropped too and draw() skips this
                // image.
                bitmap.recycle();
                bitmap=null;
            }
		}

		/**
		 * Sets the image's position and scale if they are within their
		 * respective boundaries. While the scales are float multipliers, the
		 * passed-in position is the image's center point.
		 * 
		 * @param newImgPosAndScale
		 *            Position and scale, here the image's center point, not its
		 *            top left.
		 * @return Whether the passed-in position and scale were<br>
		 *         within boundaries and set.<br>
		 *         <i>(The image may remain at its current position and scale.)<i>
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// Per-axis scales are used only in anisotropic mode. Otherwise the single scale is
			// applied to both axes.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale
					.getYOff(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
					.getScaleX()
					: newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale
							.getScaleY()
							: newImgPosAndScale.getScale(), newImgPosAndScale
							.getAngle());
		}


        // Called by setPos(newImgPosAndScale) above and by load().
		// This is where scale and position bounds are set.
		private boolean setPos(float centerX, float centerY, float scaleX,
				float scaleY, float angle) {

			boolean ok = true;
			// width / 2 is integer division: a width of 301 gives 150 * scaleX.
			float scaledImageCenterX = (width / 2) * scaleX;
			float scaledImageCenterY = (height / 2) * scaleY;
			// Keep at least SCREEN_MARGIN pixels of the image on screen and
			// the scale between 0.25 and 3.
			float newMinX = centerX - scaledImageCenterX, newMinY = centerY
					- scaledImageCenterY, newMaxX = centerX
					+ scaledImageCenterX, newMaxY = centerY
					+ scaledImageCenterY;
			// Rejected when fewer than SCREEN_MARGIN pixels would remain on screen, or a scale
			// lies outside [0.25, 3]. The bounds ignore rotation. A rejection changes no field.
			if (newMinX > displayWidth - SCREEN_MARGIN
					|| newMaxX < SCREEN_MARGIN
					|| newMinY > displayHeight - SCREEN_MARGIN
					|| newMaxY < SCREEN_MARGIN || scaleX > 3 || scaleY > 3
					|| scaleX < 0.25 || scaleY < 0.25)
				ok = false;
			else {
				this.centerX = centerX;
				this.centerY = centerY;
				this.scaleX = scaleX;
				this.scaleY = scaleY;
				this.angle = angle;

				// Cached unrotated bounds used by containsPoint() and draw().
				this.minX = newMinX;
				this.minY = newMinY;
				this.maxX = newMaxX;
				this.maxY = newMaxY;

			}

			return ok;
		}

		/**
		 * Checks whether a screen point lies within the image's current
		 * bounds.
		 * 
		 * @param x
		 *            Screen x-coordinate.
		 * @param y
		 *            Screen y-coordinate.
		 * @return Whether the point is over the current Img.
		 */
		public boolean containsPoint(float x, float y) {
			// The passed-in x- and y- values are compared to the image's current
			// position and dimensions.
			return x >= minX && x <= maxX && y >= minY && y <= maxY;

		}

		/**
		 * Draw Img to canvas.
		 * 
		 * @param canvas
		 *            Img draws itself on this canvas.
		 */
		public void draw(Canvas canvas) {
			// Null before the first load and after unload().
			if (drawable != null) {
				canvas.save();
				float px = (maxX + minX) / 2;
				float py = (maxY + minY) / 2;


				// Bounds are unrotated screen coordinates. The canvas rotation below turns them
				// about the center.
				drawable.setBounds((int)minX,(int)minY,(int)maxX,(int)maxY);

				// Rotate around the image's center.
				canvas.translate(px, py);
				// The angle is held in radians; canvas.rotate() takes degrees. For example, PI/2
				// becomes 90.
				canvas.rotate(angle * 180f / (float) Math.PI);

				canvas.translate(-px, -py);
				// The outline is inside the rotated canvas so it follows the image. It is drawn
				// first, so the image covers the inner half of the stroke.
				if (id == currentImageId)
                    canvas.drawRect((int)minX, (int)minY, (int)maxX, (int)maxY,mSelectionOutlinePaint);
				drawable.draw(canvas);

				canvas.restore();
			}
			else
				Log.v("testLog","drawable null");
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

        public float getMinX() {
            return minX;
        }
        public float getMaxX() {
            return maxX;
        }
        public float getMinY() {
            return minY;
        }
        public float getMaxY() {
            return maxY;
        }
	}

    /**
     * Receives the selected image's id, or -1 when the selection is cleared.
     */
    public interface OnSelectInterface {
        void onSelectImage(int imageID);
    }

    @Override
    public void nothingSelected(){
        currentImageId = -1;
        if(mListener != null)
            mListener.onSelectImage(currentImageId);
        
        invalidate();

    }
}
