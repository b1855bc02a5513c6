/*
 * Applies view transform properties by attaching a zero-duration, fill-after Animation to a view.
 * Its applyTransformation sets a stored alpha and a matrix built from stored rotation, scale,
 * pivot and translation. attachTo keeps one instance per view in a weak map and reuses it only
 * while it is still that view's current animation. computeMatrix builds the matrix, and
 * computeBounds maps the view's rectangle through it into parent coordinates. setTranslationY uses
 * both to invalidate the union of the old and new areas, and every use of the weakly held view
 * checks it for null.
 */
package com.cynoza.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Applies rotation, scale, translation and alpha to a view through the
 * transformation of an Animation attached to it.
 */
public final class ViewTransformAnimation extends Animation {
	/**
	 * Parses the legacy SDK string and is true below API level 11.
	 */
	public final static boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

	/**
	 * Raw map keyed weakly by view, with the animation as value; the value refers back to the view
	 * only through its own weak reference.
	 */
	private final static WeakHashMap animators = new WeakHashMap();

	public static ViewTransformAnimation attachTo(final View view) {
		ViewTransformAnimation animation = (ViewTransformAnimation) animators.get(view);
		final Animation anim = view.getAnimation();

		// A cached instance is replaced when the view's animation was cleared or swapped, so the
		// new one starts from defaults: alpha 1, scale 1, no rotation or translation.
		if (animation == null || anim == null || anim != animation) {
			animation = new ViewTransformAnimation(view);

			animators.put(view, animation);
		}

		return animation;
	}

	private float alpha = 1f;

	private final Camera camera = new Camera();

	private boolean hasPivot;

	private final Matrix matrix = new Matrix();
	private float pivotX, pivotY;
	private float rotationX, rotationY, rotationZ;
	private float scaleX = 1f, scaleY = 1f;
	private float translationX, translationY;

	private final RectF viewBounds = new RectF();
	private final RectF dirtyBounds = new RectF();
	private final WeakReference viewRef;

	private ViewTransformAnimation(final View view) {
		// Zero duration with fill-after keeps the last transformation applied after the animation
		// ends.
		setDuration(0);
		setFillAfter(true);

		view.setAnimation(this);
		viewRef = new WeakReference(view);
	}

	private void computeMatrix(final Matrix matrix, final View view) {
		final float width = view.getWidth();
		final float height = view.getHeight();
		// Without an explicit pivot the center is used, e.g. a 100x40 view pivots at (50, 20).
		final float px = hasPivot ? pivotX : width / 2f;
		final float py = hasPivot ? pivotY : height / 2f;

		final float rx = rotationX;
		final float ry = rotationY;
		final float rz = rotationZ;
		if (rx != 0 || ry != 0 || rz != 0) {
			final Camera camera = this.camera;
			camera.save();
			camera.rotateX(rx);
			camera.rotateY(ry);
			camera.rotateZ(-rz);
			camera.getMatrix(matrix);
			camera.restore();

			// Moving the pivot to the origin before the camera matrix and back after it makes the
			// rotation turn around the pivot.
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}

		final float sx = scaleX;
		final float sy = scaleY;
		if (sx != 1.0f || sy != 1.0f) {
			matrix.postScale(sx, sy);
			// postScale scales around the origin, so this shift keeps the pivot fixed: width 100,
			// pivot 50, scale 2 gives -(50/100)*(200-100) = -50.
			matrix.postTranslate(-(px / width) * ((sx * width) - width), -(py / height) * ((sy * height) - height));
		}

		// Translation is applied last, so it is in unscaled parent pixels.
		matrix.postTranslate(translationX, translationY);
	}

	private void computeBounds(final RectF bounds, final View view) {
		bounds.set(0, 0, view.getWidth(), view.getHeight());

		final Matrix matrix = this.matrix;
		// computeMatrix only composes onto its argument, so the shared matrix must be reset first.
		matrix.reset();
		computeMatrix(matrix, view);
		// mapRect yields the axis-aligned box around the transformed view.
		matrix.mapRect(bounds);

		// Moves the box from view-local to parent coordinates, the space the parent's invalidate
		// uses.
		bounds.offset(view.getLeft(), view.getTop());

		// Orders the edges so left <= right and top <= bottom before union and rounding.
		if (bounds.right < bounds.left) {
			final float left = bounds.right;
			bounds.right = bounds.left;
			bounds.left = left;
		}

		if (bounds.bottom < bounds.top) {
			final float top = bounds.top;
			bounds.top = bounds.bottom;
			bounds.bottom = top;
		}
	}

	@Override
	protected final void applyTransformation(final float interpolatedTime, final Transformation t) {
		final View view = (View) viewRef.get();
		if (view != null) {
			// interpolatedTime is ignored and the stored values apply as they are; once the view
			// is collected nothing is applied.
			t.setAlpha(alpha);
			computeMatrix(t.getMatrix(), view);
		}
	}

	public final void setTranslationY(final float value) {
		// An unchanged value returns without recomputing or invalidating.
		if (translationY != value) {
			View view = (View) viewRef.get();
			if (view != null) {
				// Bounds are taken before the value changes so the old area is known.
				computeBounds(viewBounds, view);
			}
			translationY = value;

			view = (View) viewRef.get();
			if (view != null && view.getParent() != null) {
				final RectF dirty = dirtyBounds;
				computeBounds(dirty, view);
				// The union covers both the old and new positions. floor and ceil widen fractional
				// edges, e.g. left 10.4 becomes 10 and right 20.2 becomes 21.
				dirty.union(viewBounds);
				((View) view.getParent()).invalidate((int) Math.floor(dirty.left), (int) Math.floor(dirty.top), (int) Math.ceil(dirty.right), (int) Math.ceil(dirty.bottom));
			}
		}
	}
}
