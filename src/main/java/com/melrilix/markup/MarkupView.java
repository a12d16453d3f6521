/*
 * Shows a copy of an image and lets the user draw freehand strokes and place, drag and re-select
 * text labels over it, then grab the drawn result as a bitmap. Each touch event goes first to a
 * GestureDetector wired to MarkupGestureListener, then to the down, move and up handlers, which
 * either extend activePath or move activeText. Finished strokes collect in pathList and placed
 * labels in textList, and MarkupRenderer paints everything in onDraw. Capture is a handshake:
 * setCaptureImage arms a flag, the next onDraw fills capturedBitmapImage from the drawing cache
 * and sets imageCaptured, and another thread can poll that flag.
 */
package com.melrilix.markup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melrilix.utils.Preferences;

import java.util.ArrayList;

public class MarkupView extends View {
    /**
     * Mutable copy of the image named by the imagePath preference, filled pixel by pixel in the
     * constructor.
     */
    public Bitmap mBitmap;
    public Paint rectPaint; // for object rect

    private MarkupGestureListener gestureListener;
    private MarkupRenderer renderer;
    private GestureDetector gestureDetector;

    // free line
    public ArrayList<Pair<Path, Paint>> pathList; // stores all shapes
    /**
     * Stroke under construction; touch_up moves it into pathList and replaces it, so later touches
     * extend a fresh Path rather than the committed one.
     */
    public Pair<Path, Paint> activePath; // active shape which is being drawn
    /**
     * Last point taken into the stroke; it becomes the control point of the next quadratic
     * segment.
     */
    private float mX, mY; // coord of a point on a line
    /**
     * A move shorter than 4 pixels on both axes is ignored, so jitter does not add tiny segments.
     */
    private final float TOUCH_TOLERANCE = 4f; // sensitivity

    // text
    public ArrayList<Pair<MarkupData, Paint>> textList; // stores all placed data objects
    /**
     * Label being typed or dragged; it is kept outside textList until store puts it there.
     */
    public Pair<MarkupData, Paint> activeText; // latest data object which is being edited

    // screenshot taking
    private boolean captureImage;
    /**
     * Volatile because onDraw writes it on the UI thread while SaveMarkupImageTask polls it from a
     * background thread.
     */
    public volatile boolean imageCaptured; // true if image was captured successfully
    public Bitmap capturedBitmapImage; // final image


    public MarkupView (Context context) {
        super(context);
        {
            // Strokes start red; touch_up carries the current colour over to each new stroke
            // Paint.
            activePath = new Pair <> (new Path() ,new Paint ());
            MarkupUtility.setFreeLinePaint(activePath.second, Color.RED);
            pathList = new ArrayList <> ();
        }

        {
            activeText = new Pair<>(new MarkupData(), new Paint());
            MarkupUtility.setTextPaint(context, activeText.second, Color.RED);
            textList = new ArrayList <> ();
        }

        {
            rectPaint = new Paint();
            MarkupUtility.setRectPaint(rectPaint);

            // The size of the decoded bitmap is read straight away, so the file at this path must
            // decode.
            String file = new Preferences().get("imagePath");
            Bitmap image1 = BitmapFactory.decodeFile(file);

            // createBitmap with a size and config gives a mutable bitmap, and the pixels are
            // copied into it through an int array of width times height entries; 1080 by 1920
            // needs 2,073,600 ints.
            mBitmap= Bitmap.createBitmap(image1.getWidth(), image1.getHeight(), image1.getConfig());

            int[] pixels = new int[image1.getHeight()*image1.getWidth()];
            image1.getPixels(pixels, 0, image1.getWidth(), 0, 0,
                    image1.getWidth(), image1.getHeight());
            mBitmap.setPixels(pixels, 0, image1.getWidth(), 0, 0,
                    image1.getWidth(), image1.getHeight());
        }

        {
            gestureListener = new MarkupGestureListener(this);
            gestureDetector = new GestureDetector(context, gestureListener);
        }

        {
            renderer = new MarkupRenderer(this);
        }


        imageCaptured = false;
        captureImage = false;
        capturedBitmapImage = null;
        // With the cache enabled, getDrawingCache in onDraw builds and returns a bitmap of the
        // view.
        setDrawingCacheEnabled(true);
    }

    public MarkupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MarkupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void onDraw(Canvas canvas) {
        // The capture below takes whatever the renderer has just drawn.
        renderer.render(canvas);

        if(captureImage) {
            // Cleared first: getDrawingCache draws the view again, and that nested onDraw must
            // not capture once more.
            captureImage = false;
            capturedBitmapImage = getDrawingCache();
            imageCaptured = true;
        }
    }

    /**
     * Only arms the flag and clears the old result so a poller cannot pick up a stale bitmap; it
     * does not invalidate, so the capture happens on whichever onDraw runs next.
     */
    public void setCaptureImage() {
        captureImage = true;

        imageCaptured = false;
        capturedBitmapImage = null;
    }

    /**
     * Starts a new contour at the touch point; this runs even when the gesture goes on to drag
     * text.
     */
    private void touch_start(float x, float y) {
        activePath.first.moveTo(x, y);
        mX = x;
        mY = y;
    }

    private void touch_move(float x, float y) {
        // A label with at least one character in state BORN, INVALID or ACTIVE follows the finger
        // instead of drawing: its position is truncated to ints and it becomes ACTIVE.
        if((activeText.first.AGE == MarkupData.TEXT_STATUS.BORN
                || activeText.first.AGE == MarkupData.TEXT_STATUS.INVALID
                || activeText.first.AGE == MarkupData.TEXT_STATUS.ACTIVE)
                && activeText.first.TEXT.length() > 0) {
            activeText.first.POS.x = (int)x;
            activeText.first.POS.y = (int)y;
            activeText.first.AGE = MarkupData.TEXT_STATUS.ACTIVE;
        } else {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);

            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                // From a last point of (10,10) and a touch at (20,14), dx 10 passes the tolerance
                // and the curve ends at the midpoint (15,12), which smooths the stroke.
                activePath.first.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        }
    }

    /**
     * Commits a non-empty stroke, then gives the next stroke a new Path and Paint in the same
     * colour.
     */
    private void touch_up() {
        if(!activePath.first.isEmpty()) {
            pathList.add(activePath);

            int nColor = activePath.second.getColor();
            activePath = new Pair <> (new Path() ,new Paint ());
            MarkupUtility.setFreeLinePaint(activePath.second, nColor);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every event before the switch below runs.
        gestureDetector.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        // getAction keeps the pointer-index bits, so secondary-pointer events match no case here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touch_move(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touch_up();
                invalidate();
                break;
        }

        // Any double-tap flag set on the listener is reset once this event has been handled.
        if(gestureListener.doubleTap) {
            gestureListener.doubleTap = false;
        }

        // Returning true keeps the later events of the gesture coming to this view.
        return true;
    }


    /**
     * Marks the active label PLACED and appends that same pair to textList; activeText itself is
     * not replaced here.
     */
    public void store(Point pos) {
        activeText.first.AGE = MarkupData.TEXT_STATUS.PLACED;
        textList.add(activeText);
    }
    /**
     * Treats POS as the bottom-left corner, with RECT.x as height and RECT.y as width as draw sets
     * them: POS (100,200) and RECT (30,80) accept x from 100 to 179 and y from 171 to 200.
     */
    public boolean contains(MarkupData textObj, int x, int y) {
        boolean result = false;

        int textX =  textObj.POS.x,
                textY = textObj.POS.y,
                textHeight = textObj.RECT.x,
                textWidth = textObj.RECT.y;

        if(x >= textX && y <= textY)
            if(x < textX + textWidth && y > textY - textHeight)
                result = true;

        return result;
    }
    public void reactivate(Point pos) {
        for(int i = 0; i < textList.size(); i++) {
            Pair<MarkupData, Paint> item = textList.get(i);
            // The first matching pair is taken out of textList and becomes activeText. A previous
            // activeText holding typed text is stored first, so it is not lost.
            if(contains(item.first, pos.x, pos.y)) {
                // Breaking right after the removal keeps the loop from reaching the shifted
                // indexes.
                textList.remove(i);
                if(activeText.first.TEXT.length() > 0)
                    store(pos);
                activeText = item;
                item.first.AGE = MarkupData.TEXT_STATUS.ACTIVE;
                break;
            }
        }
    }
    /**
     * Sets the active label's text and measures its box; an empty string changes nothing.
     */
    public void draw (String text) {
        if(text.length() > 0) {
            if(activeText.first.AGE == MarkupData.TEXT_STATUS.BORN
                    || activeText.first.AGE == MarkupData.TEXT_STATUS.INVALID) {
                Rect maxCharLen = new Rect();

                activeText.first.TEXT = text;
                activeText.second.getTextBounds(activeText.first.TEXT,
                        0, activeText.first.TEXT.length(), maxCharLen);

                // String.split drops trailing empty strings, so a final newline adds no line to
                // the count.
                String[] lines = activeText.first.TEXT.split("\n");
                int wid = 0;
                for(int i = 0; i < lines.length; i++) {
                    Rect boundLine = new Rect();
                    activeText.second.getTextBounds(lines[i], 0, lines[i].length(), boundLine);
                    if(wid < boundLine.width())
                        wid = boundLine.width();
                    activeText.first.RECT.y = wid + 20;

                }
                // RECT.x is the line count times the height of the whole text's bounds, so 2 lines
                // and a height of 25 give 50.
                activeText.first.RECT.x = lines.length*maxCharLen.height();


                invalidate();
            } else {
                Rect maxCharLen = new Rect();

                activeText.first.TEXT = text;
                activeText.second.getTextBounds(activeText.first.TEXT,
                        0, activeText.first.TEXT.length(), maxCharLen);

                String[] lines = activeText.first.TEXT.split("\n");
                int wid = 0;
                for(int i = 0; i < lines.length; i++) {
                    Rect boundLine = new Rect();
                    activeText.second.getTextBounds(lines[i], 0, lines[i].length(), boundLine);
                    if(wid < boundLine.width())
                        wid = boundLine.width();
                    activeText.first.RECT.y = wid + 20;

                }
                activeText.first.RECT.x = lines.length*maxCharLen.height();


                invalidate();
            }
        }
    }

}
