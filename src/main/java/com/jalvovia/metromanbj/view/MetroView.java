/*
 * A zoomable image view that draws pin bitmaps over the image at points given in source-image
 * coordinates. Each setter (setStops, setRoute, setKeyPoints) first clears all overlay state, so
 * only one kind of overlay is shown at a time, and then asks for a redraw. onDraw converts each
 * point to view coordinates and draws its pin with the bottom-center on the point. centerOn
 * animates to a point, or keeps the point until onReady if the image is not ready yet.
 */
package com.jalvovia.metromanbj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvovia.metromanbj.R;
import com.jalvovia.metromanbj.data.AppSettings;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MetroView extends SubsamplingScaleImageView {
    private Bitmap arrivalBitmap;
    private PointF arrivalPoint;
    private PointF pendingCenter;
    private Bitmap departureBitmap;
    private PointF departurePoint;
    private Paint paint;
    private List<PointF> routePoints = new ArrayList<>();
    private Bitmap stopBitmap;
    private List<PointF> stopPoints = new ArrayList<>();
    private PointF stopPoint;
    private List<PointF> transferPoints = new ArrayList<>();
    private Bitmap transferBitmap;

    public MetroView(Context context, AttributeSet attr) {
        super(context, attr);
        // Departure and arrival pins come in language variants that AppSettings selects once, at
        // construction; stop and transfer pins are shared by all languages. A later language
        // change does not reload them.
        if (AppSettings.isChinese() || AppSettings.isTaiwanese()) {
            this.departureBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_dep_cn);
            this.arrivalBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_arr_cn);
        } else if (AppSettings.isJapanese()) {
            this.departureBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_dep_ja);
            this.arrivalBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_arr_ja);
        } else {
            this.departureBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_dep_en);
            this.arrivalBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_arr_en);
        }
        this.stopBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_stop);
        this.transferBitmap = AppUtils.loadScaledBitmap(getResources(), R.drawable.pin_transfer);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * Skips points that sourceToViewCoord cannot map yet, which it reports by returning null.
     */
    private void drawPin(Canvas canvas, PointF point, Bitmap bitmap) {
        PointF vPoint = sourceToViewCoord(point);
        if (vPoint != null) {
            PointF p = AppUtils.pinOffset(vPoint, bitmap);
            canvas.drawBitmap(bitmap, p.x, p.y, this.paint);
        }
    }

    /**
     * Also drops a pending center, so a setter called before the image is ready cancels an earlier
     * centerOn.
     */
    private void resetState() {
        this.departurePoint = null;
        this.arrivalPoint = null;
        this.stopPoint = null;
        this.pendingCenter = null;
        this.stopPoints.clear();
        this.routePoints.clear();
        this.transferPoints.clear();
    }

    public void clearRoute() {
        resetState();
        invalidate();
    }

    /**
     * When the view is ready, animates to scale 1 centered on pos over 1000 ms and clears the
     * pending point; otherwise it keeps the point for onReady. A null pos clears any pending
     * center.
     */
    public void centerOn(PointF pos) {
        this.pendingCenter = pos;
        if (isReady() && this.pendingCenter != null) {
            animateScaleAndCenter(1.0f, this.pendingCenter).withDuration(1000).withEasing(1).withInterruptible(false).start();
            this.pendingCenter = null;
        }
    }

    public void setStops(List<PointF> points) {
        resetState();
        // Later changes to the caller's list are not seen; the PointF objects themselves are
        // shared.
        this.stopPoints.addAll(points);
        invalidate();
    }

    public void setRoute(List<PointF> points, List<PointF> transfers) {
        resetState();
        this.routePoints.addAll(points);
        this.transferPoints.addAll(transfers);
        invalidate();
    }

    public void setKeyPoints(PointF departurePoint, PointF arrivalPoint, PointF stopPoint) {
        resetState();
        this.departurePoint = departurePoint;
        this.arrivalPoint = arrivalPoint;
        this.stopPoint = stopPoint;
        invalidate();
    }

    /**
     * Later draws paint over earlier ones: stops first, then departure, arrival and the single
     * stop pin, then the route pins.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReady()) {
            if (!this.stopPoints.isEmpty()) {
                for (PointF pt : this.stopPoints) {
                    drawPin(canvas, pt, this.stopBitmap);
                }
            }
            if (this.departurePoint != null) {
                drawPin(canvas, this.departurePoint, this.departureBitmap);
            }
            if (this.arrivalPoint != null) {
                drawPin(canvas, this.arrivalPoint, this.arrivalBitmap);
            }
            if (this.stopPoint != null) {
                drawPin(canvas, this.stopPoint, this.stopBitmap);
            }
            if (!this.routePoints.isEmpty()) {
                for (int i = 0; i < this.routePoints.size(); i++) {
                    PointF pt = this.routePoints.get(i);
                    // The first route point gets the departure pin and the last gets the arrival
                    // pin. Between them, points equal to a transfer point get the transfer pin and
                    // the rest get a stop pin. A one-point route shows only the departure pin.
                    drawPin(canvas, pt, i == 0 ? this.departureBitmap : i == this.routePoints.size() - 1 ? this.arrivalBitmap : this.transferPoints.contains(pt) ? this.transferBitmap : this.stopBitmap);
                }
            }
        }
    }

    @Override
    protected void onReady() {
        super.onReady();
        // Completes a centerOn that came before the image was ready; with no pending point,
        // nothing happens.
        centerOn(this.pendingCenter);
    }

    public boolean performClick() {
        return super.performClick();
    }
}
