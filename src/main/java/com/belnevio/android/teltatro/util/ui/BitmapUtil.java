package com.belnevio.android.teltatro.util.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.belnevio.android.teltatro.data.SystemConst;

/**
 * 图片处理工具
 *
 */
public class BitmapUtil {

    /**
     * 分享时保存截图的文件
     */
    public static final String SHARE_PIC_FILENAME = SystemConst.IMAGE_TEMP_DIR + "share_pic.png";

    /**
     * Drawable转为Bitmap。BitmapDrawable直接取其图片，其他按固有大小(至少1x1)绘制
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 从图片中间截取height x width的区域，超出原图的部分按原图大小截取
     */
    public static Bitmap clipImage(Bitmap src, int height, int width) {
        int w = Math.min(width, src.getWidth());
        int h = Math.min(height, src.getHeight());
        int x = (src.getWidth() - w) / 2;
        int y = (src.getHeight() - h) / 2;
        return Bitmap.createBitmap(src, x, y, w, h);
    }

    /**
     * 圆角图片，圆角半径为短边的1/10
     */
    public static Bitmap toRoundCorner(Bitmap bitmap) {
        return toRoundCorner(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10);
    }

    /**
     * 圆角图片，pixels为圆角半径(像素)
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 按模板图的形状裁剪：图片缩放到模板大小，只保留模板不透明的部分
     */
    public static Bitmap toTplBitmap(Bitmap bitmap, Bitmap tpl) {
        Bitmap output = Bitmap.createBitmap(tpl.getWidth(), tpl.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(tpl, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, tpl.getWidth(), tpl.getHeight()), paint);
        return output;
    }

    /**
     * 宽大于高的图片旋转90度变为竖图，其他原样返回
     */
    public static Bitmap getVerticalImage(Bitmap bitmap) {
        if (bitmap.getWidth() <= bitmap.getHeight()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
