/*
 * Surface view that shows a camera preview. The camera passed to the constructor is attached to
 * the surface and started once the surface exists, and it is stopped and released when the surface
 * is destroyed.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// カメラのプレビューを表示するビュー
public final class CameraPreview extends SurfaceView implements
		SurfaceHolder.Callback {

	// カメラへの参照
	private Camera camera;

	// アプリインスタンスへの参照
	final LockScreenActivity activity;

	public CameraPreview(LockScreenActivity activity, Context context,
			Camera camera) {
		super(context);

		// アプリインスタンス取得
		this.activity = activity;

		// カメラインスタンス取得
		this.camera = camera;

		// コールバックを設定する
		getHolder().addCallback(this);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception exception) {
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// プレビュー終了設定
		try {
			if (camera != null) {
				camera.stopPreview();
				// After release the field is nulled, so a later surfaceCreated skips the camera
				// and a recreated surface shows no preview from this view.
				camera.release();
				camera = null;
			}
		} catch (Exception exception) {
		}
		try {
			// The view stops listening to its holder here, so it gets no further surface
			// callbacks.
			holder.removeCallback(this);
		} catch (Exception exception) {
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w,
			int h) {
	}

}
