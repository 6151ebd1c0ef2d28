/*
 * Draws labelled rectangles, lines and crosshair points onto a copy of a bitmap, then saves the
 * copy to a file or returns it. Both drawAnas overloads take keys such as "R:10,20;110,80;-" with
 * the label as value, flatten the coordinates to a comma list and dispatch on the first letter to
 * drawRect, drawLine or drawPoint. Those parse the numbers, draw in cyan and pull the label back
 * inside the top and right edges.
 */
package com.hk.obvozo.analysis.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.hk.obvozo.enums.SystemEnum;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * 绘制点线/图/多边形的工具类
 */
public class GraphicsUtils {

    /**
     * Set only by the returning drawAnas and shared by every caller; each call replaces both
     * references.
     */
    public static Bitmap drawingBoard;
    public static Canvas canvas;

    /**
     * Defaults only until the returning drawAnas overwrites them with the last bitmap's size; the
     * file-saving overload leaves them alone.
     */
    public static int image_width = 640;
    public static int image_height = 480;
    /**
     * A label moves left so label_width pixels fit before the right edge, and its baseline stays
     * at least label_height down.
     */
    public static final int label_width = 146;
    public static final int label_height = 18;
    public static final int point_circle_redius = 6;
    public static final int point_line_length = 10;

    /**
     * 原图上绘制点、线、框，保存图片
     * @param bitmap 原图
     * @param anasCoordinates 坐标字符串与标注文字
     * @param path 保存路径
     */
    public static void drawAnas(Bitmap bitmap, Map<String, String> anasCoordinates, String path) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Drawing goes to a new mutable ARGB_8888 copy, since a Canvas needs a mutable bitmap, and
        // this leaves the input unchanged.
        Bitmap scopyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas graphics = new Canvas(scopyBitmap);
        graphics.drawBitmap(bitmap, 0, 0, new Paint());

        // Shapes are drawn in the map's iteration order, so where they overlap later ones cover
        // earlier ones; each gets a fresh paint.
        for(Iterator<Map.Entry<String, String>> it = anasCoordinates.entrySet().iterator();it.hasNext();){
            Map.Entry<String,String> anaPoint = it.next();
            String key = anaPoint.getKey();
            String text = anaPoint.getValue();
            // Example: key "R:10,20;110,80;-" gives coordinate "10,20,110,80" and mark "R".
            String coordinate = key.substring(2, key.length() - 2).replace(";", ",");
            // The shape is picked by the first character only; any other letter is skipped without
            // drawing.
            String mark = key.substring(0, 1);

            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            paint.setColor(Color.CYAN);
            // Only rectangles switch to STROKE so they are outlined, not filled.
            if(mark.equals("R")) {
                paint.setStyle(Paint.Style.STROKE);
                drawRect(graphics, paint, coordinate, text, width, height);
            } else if (mark.equals("L")) {
                drawLine(graphics, paint, coordinate, text, width, height);
            } else if(mark.equals("P")) {
                drawPoint(graphics, paint, coordinate, text, width, height);
            }
        }
        graphics.save();
        graphics.restore();
        File file = new File(path);
        FileOutputStream os = null;
        try {
            // Opening the stream creates or truncates the file, so a path containing neither
            // suffix value leaves an empty file; JPEG wins when both match.
            os = new FileOutputStream(file);
            // 把位图输出到指定的文件中
            if(path.contains(SystemEnum.IMG_SUFFIX_JPG.getValue())) {
                scopyBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } else if (path.contains(SystemEnum.IMG_SUFFIX_PNG.getValue())) {
                scopyBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
        } catch (FileNotFoundException e) {
            // Errors are only printed, so the method returns normally whether or not the file was
            // written.
            e.printStackTrace();
        }
        try {
            if (os != null) {
                os.flush();
                os.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the copy is recycled; the caller's bitmap stays valid.
        scopyBitmap.recycle();
    }

    /**
     * 原图上绘制点、线、框，返回绘制后的图片
     * @param bitmap 原图
     * @param anasCoordinates 坐标字符串与标注文字
     * @return 绘制后的图片
     */
    public static Bitmap drawAnas(Bitmap bitmap, Map<String, String> anasCoordinates) {
        image_width = bitmap.getWidth();
        image_height = bitmap.getHeight();
        drawingBoard = Bitmap.createBitmap(image_width, image_height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(drawingBoard);
        canvas.drawBitmap(bitmap, 0, 0, new Paint());

        for(Iterator<Map.Entry<String, String>> it = anasCoordinates.entrySet().iterator();it.hasNext();){
            Map.Entry<String,String> anaPoint = it.next();
            String key = anaPoint.getKey();
            String text = anaPoint.getValue();
            String coordinate = key.substring(2, key.length() - 2).replace(";", ",");
            String mark = key.substring(0, 1);

            Paint paint = new Paint();
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            paint.setColor(Color.CYAN);
            if(mark.equals("R")) {
                paint.setStyle(Paint.Style.STROKE);
                drawRect(canvas, paint, coordinate, text, image_width, image_height);
            } else if (mark.equals("L")) {
                drawLine(canvas, paint, coordinate, text, image_width, image_height);
            } else if(mark.equals("P")) {
                drawPoint(canvas, paint, coordinate, text, image_width, image_height);
            }
        }
        canvas.save();
        canvas.restore();

        // The caller gets the same object drawingBoard holds; a later call only swaps the
        // reference, so this bitmap stays usable.
        return drawingBoard;
    }

    public static void drawRect(Canvas canvas, Paint paint, String coordinate, String text, int width, int height) {
        String[] site = coordinate.split(",");
        int x1 = Integer.parseInt(site[0]);
        int y1 = Integer.parseInt(site[1]);
        int x2 = Integer.parseInt(site[2]);
        int y2 = Integer.parseInt(site[3]);
        int textX = Integer.parseInt(site[0]);
        // The label baseline sits 3 pixels above the first corner.
        int textY = Integer.parseInt(site[1]) - 3;

        Rect r = new Rect(x1, y1, x2, y2);
        canvas.drawRect(r, paint);

        // Example: y1=10 gives 7, raised to 18; on a 640-wide image x1=600 gives 746>640, so the
        // label moves to 494. A width below label_width makes the x negative.
        if(textY < label_height) {
            textY = label_height;
        }
        if((textX + label_width) > width) {
            textX = width - label_width;
        }
        // 绘制标注文字
        Paint bmpPaint = new Paint();
        // A separate paint keeps the default fill style, so the label is not drawn with the
        // outline style set for the rectangle.
        bmpPaint.setStrokeWidth(1);
        bmpPaint.setAntiAlias(true);
        bmpPaint.setColor(Color.CYAN);
        canvas.drawText(text, textX, textY, bmpPaint);
    }

    public static void drawLine(Canvas canvas, Paint paint, String coordinate, String text,  int width, int height) {
        String[] site = coordinate.split(",");
        int x1 = Integer.parseInt(site[0]);
        int y1 = Integer.parseInt(site[1]);
        int x2 = Integer.parseInt(site[2]);
        int y2 = Integer.parseInt(site[3]);
        int textX = Integer.parseInt(site[0]);
        int textY = Integer.parseInt(site[1]) - 1;
        // Android's y grows downward, so this labels the higher end: (100,200)-(300,50) puts the
        // label at (300,50), without the 1-pixel lift.
        if(y1 > y2) {
            textX = x2;
            textY = y2;
        }

        canvas.drawLine(x1, y1, x2, y2, paint);

        if(textY < label_height) {
            textY = label_height;
        }
        if((textX + label_width) > width) {
            textX = width - label_width;
        }

        canvas.drawText(text, textX, textY, paint);
    }

    public static void drawPoint(Canvas canvas, Paint paint, String coordinate, String text, int width, int height) {
        String[] site = coordinate.split(",");
        int x = Integer.parseInt(site[0]);
        int y = Integer.parseInt(site[1]);
        int textX = Integer.parseInt(site[0]);
        // The baseline sits above the top tick: y=100 gives 100-1-6-10=83, one pixel above the
        // tick ending at 84; y=20 gives 3, clamped to 18.
        int textY = Integer.parseInt(site[1]) - 1 - point_circle_redius - point_line_length;

        // Left, right, up and down ticks, each spanning from 6 to 16 pixels off the centre,
        // leaving the centre open.
        canvas.drawLine(x - point_circle_redius, y, x - point_circle_redius - point_line_length, y, paint);
        canvas.drawLine(x + point_circle_redius, y, x + point_circle_redius + point_line_length, y, paint);
        canvas.drawLine(x, y - point_circle_redius, x, y - point_circle_redius - point_line_length, paint);
        canvas.drawLine(x, y + point_circle_redius, x, y + point_circle_redius + point_line_length, paint);
        if(textY < label_height) {
            textY = label_height;
        }
        if((textX + label_width) > width) {
            textX = width - label_width;
        }
        canvas.drawText(text, textX, textY, paint);
    }

}
