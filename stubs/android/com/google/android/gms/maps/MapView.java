/*
 * Stand-in for Google Maps' MapView (library not served): a plain view with no tiles. Its GoogleMap
 * keeps the camera and the markers; the markers are drawn around the camera target at the centre,
 * 256dp per 360 degrees at zoom 0, doubling with each zoom level. The lifecycle calls have nothing
 * to load or release.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    private final GoogleMap mMap = new GoogleMap(this);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.rgb(230, 227, 218));
        }
        mDotPaint.setColor(Color.RED);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public GoogleMap getMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        CameraPosition camera = mMap.getCameraPosition();
        float pixelsPerDegree = 256 * density * (float) Math.pow(2, camera.zoom) / 360;
        for (Marker marker : mMap.getMarkers()) {
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            int x = Math.round(getWidth() / 2f + (float) (position.longitude - camera.target.longitude) * pixelsPerDegree);
            int y = Math.round(getHeight() / 2f - (float) (position.latitude - camera.target.latitude) * pixelsPerDegree);
            if (marker.getIcon() != null) {
                // the icon's bottom centre is on the point
                Drawable icon = getResources().getDrawable(marker.getIcon().getResourceId(), null);
                int width = icon.getIntrinsicWidth();
                int height = icon.getIntrinsicHeight();
                icon.setBounds(x - width / 2, y - height, x - width / 2 + width, y);
                icon.draw(canvas);
            } else {
                canvas.drawCircle(x, y, 6 * density, mDotPaint);
            }
        }
    }
}
