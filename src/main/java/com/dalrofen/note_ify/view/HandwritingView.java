package com.dalrofen.note_ify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class HandwritingView extends View implements View.OnTouchListener {
    private Paint paint; // paint settings
    private Canvas canvas; // canvas object
    private Path path; // path
    private float lastX; // last detected x value
    private float lastY; // last detected y value
    private ArrayList<Path> strokes = new ArrayList<>(); // store strokes so we can undo / redo on them
    private ArrayList<Path> undoneStrokes = new ArrayList<>(); // store undone strokes so we can redo
    private ArrayList<Paint> strokePaints = new ArrayList<>(); // store paints also for undo / redo
    private ArrayList<Paint> undonePaints = new ArrayList<>(); // store paints also for undo / redo

    public HandwritingView(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);

        // set ontouch listener to this
        this.setOnTouchListener(this);

        // set pen
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(2);

        // create canvas
        canvas = new Canvas();
        // create empty path
        path = new Path();
    }

    // extend stroke to current point
    private void extendStroke(float x, float y) {
        // threshold required for checking if point has moved before redrawing
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx >= 4 || dy >= 4) {
            path.quadTo(lastX, lastY, (x + lastX)/2, (y + lastY)/2);
            lastX = x;
            lastY = y;
        }
    }

    // start new stroke from a point
    private void startStroke(float x, float y) {
        undoneStrokes.clear();
        undonePaints.clear();
        path.reset();
        //beginning of stroke
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    // finish stroke and store it with its paint
    private void finishStroke() {
        // close the stroke at the last point
        path.lineTo(lastX, lastY);
        canvas.drawPath(path, paint);//Actual stroke
        // add path to stroke list
        strokes.add(path);
        // add paint for stroke
        strokePaints.add(paint);
        // start a fresh path for the next stroke
        path = new Path();
    }

    // public method to redo
    public void redo() {
        if (undoneStrokes.size() > 0) {
            strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
            strokePaints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
    }

    // public method to undo
    public void undo() {
        if (strokes.size() > 0) {
            undoneStrokes.add(strokes.remove(strokes.size() - 1));
            undonePaints.add(strokePaints.remove(strokePaints.size() - 1));
            invalidate();
        }
    }

    // set pen color and width
    public void setPenStyle(int color, int size) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
    }

    // reset pen
    public void resetPenStyle(int color, int size) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // draw our strokes on the canvas
        for (Path p : strokes) {
            canvas.drawPath(p, strokePaints.get(strokes.indexOf(p)));
        }
        // draw current stroke
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // get x and y cords from the screen
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()){

            //Case of when you down action
            case MotionEvent.ACTION_DOWN:
                startStroke(x,y); //Start a Stroke
                invalidate();
                break;

            //Case for Move or Drag
            case MotionEvent.ACTION_MOVE:
                extendStroke(x, y); // keep drawing new strokes
                invalidate();
                break;
            //Case for finger up
            case MotionEvent.ACTION_UP:
                finishStroke();
                invalidate();
                break;
        }
        return true;
    }
}
