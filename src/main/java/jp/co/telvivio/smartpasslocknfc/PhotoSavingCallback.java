/*
 * Receives the picture bytes from a lock-screen camera shot, turns them into a rotated bitmap,
 * writes it into a SmartPassLockNFC folder under the public DCIM directory and registers the file
 * with the gallery. Whatever happens, it ends by clearing the activity's taking-picture flag,
 * which LockScreenClickListener checks before starting another shot.
 */
package jp.co.telvivio.smartpasslocknfc;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * ロック画面：写真撮影&保存.
 */
final class PhotoSavingCallback implements Camera.PictureCallback
{

    /** The activity. */
    final LockScreenActivity activity;

    /**
     * Instantiates a new callback.
     * 
     * @param lockScreenActivity
     *            the activity
     */
    PhotoSavingCallback(LockScreenActivity lockScreenActivity)
    {
        activity = lockScreenActivity;
    }

    /*
     * (非 Javadoc)
     * 
     * @see android.hardware.Camera.PictureCallback#onPictureTaken(byte[], android.hardware.Camera)
     */
    @Override
    @SuppressLint("SimpleDateFormat")
    public final void onPictureTaken(byte[] data, Camera camera)
    {
        // Null data skips saving and the preview restart but still resets the flag at the end.
        if (data != null)
        {
            try
            {
                // 保存先をパブリックディレクトリにしておく
                String fileName;
                String photoDirectoryPath = new StringBuilder(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM).getPath()).append("/SmartPassLockNFC").toString();
                File photodir = new File(photoDirectoryPath);
                if (!photodir.exists())
                {
                    // mkdir creates only the last folder level, so the DCIM directory itself must
                    // already exist.
                    photodir.mkdir();
                }
                Calendar cal = Calendar.getInstance();
                // The pattern gives eight date digits, an underscore and nine time digits down to
                // milliseconds, which keeps shots taken in quick succession in separate files.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
                fileName = new StringBuilder(photoDirectoryPath).append("/").append(format.format(cal.getTime()))
                        .append(".jpg").toString();
                try
                {
                    FileOutputStream outputStream = new FileOutputStream(fileName, true);

                    // byte 配列からBitmap を作成
                    Bitmap bmp = LockScreenActivity.createRotatedBitmap(data);

                    // Bitmap を圧縮
                    if (bmp.compress(Bitmap.CompressFormat.JPEG, 90, outputStream))
                    // (Bitmap.CompressFormat フォーマット, int 圧縮率, OutputStream 出力先)
                    {
                        // Gallery registration happens only when compression at quality 90 reports
                        // success.
                        activity.registerImageToGallery(fileName);
                    }

                    // 終了処理
                    outputStream.close();
                }
                catch (Exception e)
                {
                    // Catching write failures here lets the preview still restart below.
                    e.printStackTrace();
                }
                // プレビュー再開
                activity.camera.startPreview();
            }
            catch (Exception e)
            {
                // Reached when building the path or restarting the preview throws; the flag is
                // still reset after it.
                e.printStackTrace();
            }
        }
        // Runs on every path, including null data and failures, so the click listener can take a
        // new picture.
        activity.resetTakingPicture();
    }
}
