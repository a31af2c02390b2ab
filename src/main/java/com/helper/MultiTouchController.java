/*
 * onTouchEvent refreshes one shared PointInfo from every event and then acts on the event type.
 * When the first finger goes down, it asks the canvas which object is under it and selects that
 * object. When a finger is added or lifted, it snapshots the touch and the object's state as a new
 * baseline. On each move, it rebuilds the object's state from that baseline and hands it to the
 * canvas. Only one object is dragged at a time, held from the first finger down until the last
 * finger up or a cancel.
 */
package com.helper;

import android.view.MotionEvent;

/**
 * Turns touches on a canvas into moves of its objects. A touch selects the object under it (or
 * tells the canvas that nothing is). One finger drags the object: its centre follows the finger.
 * Two fingers also scale it by the change of their distance, or per axis by the change of their x
 * and y spans, and turn it by the change of the angle between them, each only where the canvas
 * asks for it in getPositionAndScale(). Every move goes through setPositionAndScale(), which may
 * refuse it. A gesture's moves are measured from where its fingers went down.
 */
public class MultiTouchController<T> {

    public interface MultiTouchObjectCanvas<T> {

        /** The object under the touch point, or null. */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /** Fills the object's position, scale and angle, and which of them a gesture may change. */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /** Moves the object; false when the canvas refuses the new position and scale. */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /** A finger went down on obj, or on empty canvas when obj is null. */
        void selectObject(T obj, PointInfo touchPoint);

        /** A finger went down on empty canvas. */
        void nothingSelected();
    }

    /** Where the fingers are: one finger's point, or for two their midpoint, spans and angle. */
    public static class PointInfo {
        /**
         * Spans, distance and angle are refreshed only while two fingers are down. With one finger
         * they keep stale values, which multiTouch marks as not to be used.
         */
        private float x, y, spanX, spanY, distance, angle;
        private boolean multiTouch;

        /** Reads the first two fingers that stay down after this event. */
        void set(MotionEvent event) {
            // On a pointer-up, the lifting finger still appears in this event, so its index is
            // skipped. With three fingers and index 0 lifting, first is 1 and second is 2; with no
            // lift, they are 0 and 1.
            int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int first = lifted == 0 ? 1 : 0;
            int second = first + 1 == lifted ? first + 2 : first + 1;
            x = event.getX(first);
            y = event.getY(first);
            // When one of two fingers lifts, second comes out as 2 against a pointer count of 2,
            // so the point becomes single-touch at the finger that stays.
            multiTouch = second < event.getPointerCount();
            if (multiTouch) {
                float dx = event.getX(second) - x, dy = event.getY(second) - y;
                x += dx / 2;
                // x and y become the midpoint, so a two-finger drag moves the object by the
                // distance the midpoint travels.
                y += dy / 2;
                spanX = Math.abs(dx);
                spanY = Math.abs(dy);
                distance = (float) Math.hypot(dx, dy);
                // atan2 gives radians between -π and π. A turn that crosses the ±π line therefore
                // gives a difference near 2π, which amounts to the same rotation.
                angle = (float) Math.atan2(dy, dx);
            }
        }

        /**
         * Copies every field, so start keeps the baseline while touch keeps changing.
         */
        public void set(PointInfo other) {
            x = other.x;
            y = other.y;
            spanX = other.spanX;
            spanY = other.spanY;
            distance = other.distance;
            angle = other.angle;
            multiTouch = other.multiTouch;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }

    /** An object's centre, scales and angle (radians), and which of them a gesture may change. */
    public static class PositionAndScale {
        private float xOff, yOff, scale, scaleX, scaleY, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        /**
         * Filled by the canvas in getPositionAndScale and by move(). The update flags pass through
         * move unchanged, so setPositionAndScale sees the same permissions the canvas granted.
         */
        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }

    private final MultiTouchObjectCanvas<T> canvas;
    /**
     * touch is overwritten by every event. start and startPos hold the baseline from the last
     * finger change. newPos is reused for every move, so a canvas that keeps the reference will
     * see it change.
     */
    private final PointInfo touch = new PointInfo();
    private final PointInfo start = new PointInfo();
    private final PositionAndScale startPos = new PositionAndScale();
    private final PositionAndScale newPos = new PositionAndScale();
    /**
     * Null while no object is held, and moves are ignored then.
     */
    private T dragged;

    public MultiTouchController(MultiTouchObjectCanvas<T> canvas) {
        this.canvas = canvas;
    }

    public boolean onTouchEvent(MotionEvent event) {
        touch.set(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            dragged = canvas.getDraggableObjectAtPoint(touch);
            // selectObject is called even with null, and nothingSelected follows for an empty
            // spot, so the canvas hears both.
            canvas.selectObject(dragged, touch);
            if (dragged == null)
                canvas.nothingSelected();
            // The baseline is taken after selection, so it reflects the object's state as
            // selection left it.
            startGesture();
            break;
        // A new baseline is needed because the tracked point jumps between one finger and a
        // midpoint. Without it, adding a finger 200 px away would move the object 100 px at once.
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // A finger more or less starts the gesture anew from where the object is now.
            startGesture();
            break;
        case MotionEvent.ACTION_MOVE:
            if (dragged != null)
                move();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The release itself causes no move, so the position from the last ACTION_MOVE stands.
            dragged = null;
            break;
        }
        // Always claims the event, so the following events of the gesture keep arriving.
        return true;
    }

    private void startGesture() {
        start.set(touch);
        // With no object held, only the touch baseline is kept.
        if (dragged != null)
            canvas.getPositionAndScale(dragged, startPos);
    }

    private void move() {
        // Starts from the baseline values every time, not from the last move's, so factors don't
        // compound. Fingers 100 px apart at the baseline and 150 px apart now give the start scale
        // × 1.5, however many moves came between.
        float scale = startPos.scale, scaleX = startPos.scaleX, scaleY = startPos.scaleY, angle = startPos.angle;
        // Scaling and turning need two fingers both now and at the baseline; a one-finger drag
        // carries the baseline scale and angle over unchanged.
        if (touch.multiTouch && start.multiTouch) {
            // A zero start distance or span is skipped, so there is no division by zero.
            if (startPos.updateScale && start.distance > 0)
                scale *= touch.distance / start.distance;
            if (startPos.updateScaleXY && start.spanX > 0)
                scaleX *= touch.spanX / start.spanX;
            if (startPos.updateScaleXY && start.spanY > 0)
                scaleY *= touch.spanY / start.spanY;
            // Fingers side by side at the baseline (angle 0) and one above the other now (π/2)
            // turn the object by π/2 from its start angle.
            if (startPos.updateAngle)
                angle += touch.angle - start.angle;
        }
        // The centre moves by the touch point's travel since the baseline: an object at (200,
        // 300), with the finger going from (50, 50) to (80, 40), ends at (230, 290).
        newPos.set(startPos.xOff + touch.x - start.x, startPos.yOff + touch.y - start.y,
                startPos.updateScale, scale, startPos.updateScaleXY, scaleX, scaleY,
                startPos.updateAngle, angle);
        // A refused move changes nothing here, and the next move is still measured from the same
        // baseline.
        canvas.setPositionAndScale(dragged, newPos, touch);
    }
}
