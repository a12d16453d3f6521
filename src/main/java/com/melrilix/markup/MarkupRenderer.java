package com.melrilix.markup;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Pair;

/**
 * MarkupRenderer is responsible for drawing existing and active annotations.
 */

public class MarkupRenderer {

    public MarkupRenderer(MarkupView view) {
        this.view = view;
    }

    private void renderExisting(Canvas canvas) {
        // render existing paths before active
        for (int i = 0; i < view.pathList.size(); i++) {
            Pair<Path, Paint> _path = view.pathList.get(i);
            canvas.drawPath(_path.first, _path.second);
        }

        // render existing texts before active
        for (int i = 0; i < view.textList.size(); i++) {
            Pair<MarkupData, Paint> _text = view.textList.get(i);

            // Lines are drawn upward from the last: the last line sits at POS and each earlier one
            // one pad above it, so the first line ends up on top.
            String _lines[] = _text.first.TEXT.split("\n");
            int _x = _text.first.POS.x;
            int _y = _text.first.POS.y;

            Rect _textRect = new Rect();
            _text.second.getTextBounds(_text.first.TEXT, 0, _text.first.TEXT.length(), _textRect);
            // The pad is the height of the whole string plus 10. For example, bounds height 30
            // gives pad 40, and lines at y = 200 go to 200, 160, 120.
            int _ypad = _textRect.height() + TEXT_OFFSET;

            for (int j = 0; j < _lines.length; j++) {
                canvas.drawText(_lines[_lines.length - 1 - j], _x, _y, _text.second);
                _y -= _ypad;
            }
        }
    }

    private void renderActivePath(Canvas canvas) {
        // render active paths ontop of existing
        if (!view.activePath.first.isEmpty()) {
            canvas.drawPath(view.activePath.first, view.activePath.second);
        }
    }


    private void renderActiveText(Canvas canvas, Pair<MarkupData, Paint> _text) {
        // Empty text draws neither lines nor the selection box.
        if (_text.first.TEXT.length() > 0) {
            String _lines[] = _text.first.TEXT.split("\n");

            Rect _textRect = new Rect();
            _text.second.getTextBounds(
                    _text.first.TEXT, 0, _text.first.TEXT.length(), _textRect);
            int _ypad = _textRect.height() + TEXT_OFFSET;
            int _x = _text.first.POS.x;
            int _y = _text.first.POS.y;
            // RECT.y serves as the box width, and 20 px is added below.
            int _width = _text.first.RECT.y;
            // As above, the last line sits at POS and the first on top.
            for (int i = 0; i < _lines.length; i++) {
                canvas.drawText(_lines[_lines.length - 1 - i], _x, _y, _text.second);
                _y -= _ypad;
            }
            _width = _width + 20;
            int _height = _lines.length * _ypad;
            // The box runs from 10 left of POS.x to 10 below the baseline, with a height of lines
            // × pad. POS (100,200), two lines, pad 40 and RECT.y 80 give the rect
            // (90,130,190,210).
            int _left = _text.first.POS.x - TEXT_OFFSET;
            int _top = _text.first.POS.y + TEXT_OFFSET;
            renderActiveBox(canvas,
                    (int) Math.floor(_left),
                    (int) Math.floor(_top) - _height,
                    (int) Math.ceil(_left + _width),
                    (int) Math.ceil(_top),
                     _width);
        }
    }

    private void renderActiveBox(Canvas canvas, int left, int top,
                                 int right, int bottom, int width) {
        Rect _rect = new Rect(left, top, right, bottom);
        // rectPaint is shared by box and corners and reset each time, so the dash effect does not
        // carry over to the circles.
        view.rectPaint.reset();
        MarkupUtility.setRectPaint(view.rectPaint);
        canvas.drawRect(_rect, view.rectPaint);

        renderActiveBoxCorners(canvas, left, top, right, bottom, width);

    }

    private void renderActiveBoxCorners(Canvas canvas, int left, int top,
                                        int right, int bottom, int width) {
        view.rectPaint.reset();
        MarkupUtility.setCirclePaint(view.rectPaint);
        // Since right = left + width, these four circles land on the box's four corners.
        canvas.drawCircle(left, top, RADIUS, view.rectPaint);
        canvas.drawCircle(left + width, top, RADIUS, view.rectPaint);
        canvas.drawCircle(right, bottom, RADIUS, view.rectPaint);
        canvas.drawCircle(right - width, bottom, RADIUS, view.rectPaint);
    }

    private void renderActive(Canvas canvas) {
        // render active paths ontop of existing
        renderActivePath(canvas);
        // render active texts ontop of existing and defer enclosure rect
        renderActiveText(canvas, view.activeText);
    }

    /**
     * Draw order sets stacking: the bitmap first, then stored markup, then active markup on top.
     */
    public void render(Canvas canvas) {
        // render current path to canvas
        canvas.drawBitmap(view.mBitmap, 0, 0, view.activePath.second);
        // render current items to canvas
        renderExisting(canvas);
        // render active items to canvas
        renderActive(canvas);
    }

    private MarkupView view;
    private static final int RADIUS = 5;
    private static final int TEXT_OFFSET = 10;
}
