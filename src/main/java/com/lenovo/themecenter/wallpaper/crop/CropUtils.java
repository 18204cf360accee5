/*
 * Shared crop constants and static helpers: getAbnormalValue divides the picture's aspect ratio by
 * the screen's, saveBitmap writes a Bitmap as PNG into the app's private files directory under the
 * given name after deleting any existing file, and getBitmap decodes a Bitmap from a file path.
 */
package com.lenovo.themecenter.wallpaper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropUtils {
	/**
	 * 定义异常情况样本,即放大倍数&缩放倍数超过该范围时剪裁得不到最好的效果。
	 */
	public static float MAX_ABNORMAL_VAL = 5;
	public static float MIN_ABNORMAL_VAL = 3;
	public static float MAX_ZOOM_VAL = 30;
	public static float MIN_ZOOM_VAL = 0.5f;

	/**
	 * int DOUBLE_SCREEN_WIDTH：锁屏与壁纸的CropOverlayview的宽度比
	 */
	public static int DOUBLE_SCREEN_WIDTH = 2;


	//PIC_PATH 图片path
	public static String PIC_PATH = "crop_test/4.png";		
	//LOCKSCREEN_WALLPAPER 锁屏
	public static String LOCKSCREEN_WALLPAPER = "lockscreen.png";
	//DESKTOP_WALLPAPER 桌面
	public static String DESKTOP_WALLPAPER = "desktop.png";

	// 获取异常值
	//return 图片宽高比与屏幕宽高比之比
	public static float getAbnormalValue(int screenW, int screenH, int pictureW,
			int pictureH) 
	{
        // screenW、screenH:the default screen width and height
        // pictureW、pictureH:the width and height of picture
		float Ws = (float)screenW;
		float Hs = (float)screenH;
		float Wp = (float)pictureW;
		float Hp = (float)pictureH;

		// A 1920x1080 picture on a 1080x1920 screen gives 1.778 / 0.5625 ≈ 3.16; a picture with
		// the screen's own proportions gives 1. Float division means a zero height gives Infinity
		// or NaN instead of throwing.
		return ((Wp / Hp) / (Ws / Hs));
	}

	public static void saveBitmap(Context context, String PicName,
			Bitmap saveBitmap) throws IOException {
		File f = new File(context.getFilesDir(), PicName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static Bitmap getBitmap(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		return bitmap;
	}

}
