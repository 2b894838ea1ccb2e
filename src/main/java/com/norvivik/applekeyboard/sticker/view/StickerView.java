package com.norvivik.applekeyboard.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One layer of the emoji maker: a picture placed by a Matrix that can be dragged, and in edit
 * mode shows a frame with a delete handle (top left) and a resize/turn handle (bottom right).
 * Touches outside the picture are left to the views below.
 */
public class StickerView extends View {

    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_RESIZE = 2;
    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inEdit;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    private float handleRadius;
    private OperationListener operationListener;

    /**
     * Told when the delete handle is pressed and when the picture is touched.
     */
    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        paint.setStrokeWidth(2 * density);
    }

    /**
     * Shows a picture; a later picture takes the place and width of the one before.
     */
    public void setBitmap(Bitmap bm) {
        if (bitmap != null) {
            float s = (float) bitmap.getWidth() / bm.getWidth();
            matrix.preTranslate((bitmap.getWidth() - bm.getWidth() * s) / 2, (bitmap.getHeight() - bm.getHeight() * s) / 2);
            matrix.preScale(s, s);
        }
        bitmap = bm;
        invalidate();
    }

    /**
     * Shows or hides the frame and handles.
     */
    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * On the first layout, centres the picture scaled to half the view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (oldw == 0) {
            float s = Math.min(w, h) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.setScale(s, s);
            matrix.postTranslate((w - bitmap.getWidth() * s) / 2, (h - bitmap.getHeight() * s) / 2);
        }
    }

    /**
     * The picture's corners on the view: top left, top right, bottom right, bottom left.
     */
    private float[] corners() {
        float[] p = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            float[] p = corners();
            paint.setColor(Color.WHITE);
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
            }
            paint.setColor(Color.RED);
            canvas.drawCircle(p[0], p[1], handleRadius, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p[4], p[5], handleRadius, paint);
        }
    }

    /**
     * Whether a view point is on the picture.
     */
    private boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] < bitmap.getWidth() && p[1] < bitmap.getHeight();
    }

    /**
     * Delete handle deletes; resize handle scales and turns about the centre; the picture drags.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        float[] p = corners();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (inEdit && Math.hypot(x - p[0], y - p[1]) < handleRadius * 1.5) {
                    operationListener.onDeleteClick();
                    return true;
                } else if (inEdit && Math.hypot(x - p[4], y - p[5]) < handleRadius * 1.5) {
                    mode = MODE_RESIZE;
                } else if (isInside(x, y)) {
                    mode = MODE_DRAG;
                    operationListener.onEdit(this);
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == MODE_RESIZE) {
                    float cx = (p[0] + p[4]) / 2, cy = (p[1] + p[5]) / 2;
                    float s = (float) (Math.hypot(x - cx, y - cy) / Math.hypot(lastX - cx, lastY - cy));
                    double turn = Math.atan2(y - cy, x - cx) - Math.atan2(lastY - cy, lastX - cx);
                    matrix.postScale(s, s, cx, cy);
                    matrix.postRotate((float) Math.toDegrees(turn), cx, cy);
                }
                invalidate();
                break;
            default:
                mode = MODE_NONE;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
