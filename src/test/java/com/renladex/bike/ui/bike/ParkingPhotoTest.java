/*
 * Reserves bike 100001, whose server record carries an uploaded 4x4 PNG and a photo id, opens that
 * photo from the marker's info window and likes it, then leaves home and comes back to check that
 * the reloaded bike is marked liked by this member.
 */
package com.renladex.bike.ui.bike;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renladex.bike.R;
import com.renladex.bike.model.response.Bike;
import com.renladex.bike.ui.MainActivity;
import com.renladex.bike.ui.RideTestBase;
import com.renladex.bike.ui.home.BikeManager;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The reserved bike's parking photo, left by its last rider, seen and liked. */
public class ParkingPhotoTest extends RideTestBase {

    /**
     * Returns the first visible bike marker with its info window open, or null; the reservation
     * below is polled through it.
     */
    static Marker withPhoto(AMap map) {
        for (Marker m : map.getMarkers()) {
            if (m.getObject() instanceof Bike && m.isInfoWindowShown() && m.isVisible()) return m;
        }
        return null;
    }

    @Test
    public void reservedBikesPhotoCanBeLiked() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real encoded PNG, so the photo screen gets image bytes it can decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> bike = server.bikes().bike("100001");
        bike.put("photoUrl", server.putFile("parked.png", "image/png", png.toByteArray()));
        bike.put("photoId", "77");

        MainActivity home = signInAtHome(10);
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        // Every marker of bike 100001 is clicked, which selects the bike before the reserve button
        // is pressed.
        for (Marker m : map.getMarkers()) {
            if (m.getObject() instanceof Bike && "100001".equals(((Bike) m.getObject()).code)) map.clickMarker(m);
        }
        idle(1500);
        home.findViewById(R.id.btn_subscribe).performClick();
        assertTrue(idleUntil(() -> withPhoto(map) != null, 5000));
        map.clickInfoWindow(withPhoto(map));
        BikeParkingPhotoActivity photo = startNext(home, BikeParkingPhotoActivity.class);
        TextView like = photo.findViewById(R.id.btn_like_parking_photo);
        // The button's label is one string before the like and another after it; the poll waits
        // for the server's answer to change it.
        assertEquals(photo.getString(R.string.P1_7_S1_2), like.getText().toString());

        like.performClick();
        assertTrue(idleUntil(() -> like.getText().toString().equals(photo.getString(R.string.P1_7_S2_1)), 5000));
        // the server keeps the like: the home screen reloads the bike as liked by this member
        leaveHome();
        backHome();
        assertTrue(BikeManager.getInstance().getCurBike().likedByMe);
    }
}
