// Stand-in for the Baidu map SDK's MapView: a plain view (no map tiles) holding a BaiduMap. It draws
// the map's lines, markers and my-location dot over a flat background in Web Mercator around the map
// status, places the info window's view above its point, pans on drag, zooms with its zoom
// controls, and sends taps on markers to the map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {

    private static final int BACKGROUND_NORMAL = 0xFFF3F1EC;
    private static final int BACKGROUND_OTHER = 0xFFDDE3E8;
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;

    private final BaiduMap map;
    private final ZoomControls zoomControls;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private boolean paused;
    private boolean destroyed;

    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
        setBackgroundColor(BACKGROUND_NORMAL);

        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom + 1));
            }
        });
        zoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.getMapStatus().zoom - 1));
            }
        });
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        lp.setMargins(0, 0, (int) (8 * density), (int) (24 * density));
        addView(zoomControls, lp);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /** Drawing resumes (it stops while the activity is paused). */
    public void onResume() {
        paused = false;
        onMapChanged();
    }

    public void onPause() {
        paused = true;
    }

    /** Clears the map; the view draws nothing more. */
    public void onDestroy() {
        map.clear();
        destroyed = true;
    }

    void onMapChanged() {
        if (!paused && !destroyed) {
            requestLayout();
            invalidate();
        }
    }

    void addInfoWindowView(View view) {
        if (view.getParent() == this) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    void removeInfoWindowView(View view) {
        if (view.getParent() == this) {
            removeView(view);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow();
        if (window != null && window.view.getParent() == this) {
            PointF p = map.toScreen(window.position);
            int w = window.view.getMeasuredWidth();
            int h = window.view.getMeasuredHeight();
            int l = Math.round(p.x - w / 2f);
            int t = Math.round(p.y + window.yOffset - h);
            window.view.layout(l, t, l + w, t + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed) {
            return;
        }
        // Any map type other than normal is only a flat colour here, while the SDK shows imagery
        // for its satellite type.
        if (map.mapType() != BaiduMap.MAP_TYPE_NORMAL) {
            canvas.drawColor(BACKGROUND_OTHER);
        }
        // Lines always go under markers here, whatever their zIndex, unlike the SDK, which stacks
        // overlays by zIndex.
        List<Overlay> overlays = map.getOverlays();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Polyline) {
                drawPolyline(canvas, (Polyline) overlay);
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                drawMarker(canvas, (Marker) overlay);
            }
        }
        drawMyLocation(canvas);
    }

    private void drawPolyline(Canvas canvas, Polyline line) {
        Path path = new Path();
        for (int i = 0; i < line.points.size(); i++) {
            PointF p = map.toScreen(line.points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(line.width);
        paint.setColor(line.color);
        canvas.drawPath(path, paint);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        RectF box = markerBounds(marker);
        Bitmap bitmap = marker.icon.bitmap(getResources());
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, box, null);
        } else {
            // No image (recycled or unreadable): a plain red pin head.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE53935);
            canvas.drawCircle(box.centerX(), box.centerY(), box.width() / 2, paint);
        }
    }

    private void drawMyLocation(Canvas canvas) {
        MyLocationData data = map.getLocationData();
        if (!map.myLocationEnabled() || data == null) {
            return;
        }
        PointF p = map.toScreen(new LatLng(data.latitude, data.longitude));
        double metresPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(data.latitude)) / map.getMapStatus().worldPixels();
        float accuracyPx = (float) (data.accuracy / metresPerPixel);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x332196F3);
        canvas.drawCircle(p.x, p.y, accuracyPx, paint);
        MyLocationConfiguration config = map.getLocationConfiguration();
        Bitmap custom = config.customMarker != null ? config.customMarker.bitmap(getResources()) : null;
        if (custom != null) {
            canvas.drawBitmap(custom, p.x - custom.getWidth() / 2f, p.y - custom.getHeight() / 2f, null);
            return;
        }
        float r = 6 * density;
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(p.x, p.y, r + 2 * density, paint);
        paint.setColor(0xFF2196F3);
        canvas.drawCircle(p.x, p.y, r, paint);
        if (config.enableDirection) {
            // The heading as a short tick from the dot.
            double rad = Math.toRadians(data.direction);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            canvas.drawLine(p.x, p.y, (float) (p.x + Math.sin(rad) * 3 * r), (float) (p.y - Math.cos(rad) * 3 * r), paint);
        }
    }

    /** Where a marker's image sits: bottom centre on its point. */
    RectF markerBounds(Marker marker) {
        PointF p = map.toScreen(marker.position);
        Bitmap bitmap = marker.icon.bitmap(getResources());
        float w = bitmap != null ? bitmap.getWidth() : 24 * density;
        float h = bitmap != null ? bitmap.getHeight() : 24 * density;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags (which pan) and taps (which reach markers) are handled here, while
        // the SDK's map also zooms on pinch and lets draggable markers be moved by long press.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && !map.onTap(event.getX(), event.getY())) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
