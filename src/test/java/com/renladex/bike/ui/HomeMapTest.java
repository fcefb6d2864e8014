package com.renladex.bike.ui;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.renladex.bike.AppTestBase;
import com.renladex.bike.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeMapTest extends AppTestBase {

    @After
    public void noLocation() {
        AMapLocationClient.setTestLocation(null);
    }

    static void at(double lat, double lon) {
        AMapLocation l = new AMapLocation("test");
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(20);
        l.setCity("Shanghai");
        l.setCityCode("310100");
        l.setAddress("People's Square");
        AMapLocationClient.setTestLocation(l);
    }

    /** Plays the system's job scheduler: runs the location job the app scheduled, now. */
    static void runLocationJob() {
        android.app.Service service = Robolectric.setupService(com.evernote.android.job.v21.PlatformJobService.class);
        for (com.evernote.android.job.JobRequest r : com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag(com.renladex.bike.job.LocationJob.TAG)) {
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(service, new com.evernote.android.job.util.JobCat("test"), r.getJobId());
            com.evernote.android.job.JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) System.out.println("JOB " + common.executeJobRequest(pending, null));
        }
    }

    @Test
    public void explore() throws Exception {
        server.bikes().addBike("200002", 2, 31.2304 + .001, 121.4737 - .00195, "GB00200002");
        at(31.2304, 121.4737);
        app().sendStickyBroadcast(new android.content.Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        runLocationJob();
        idle(3000);
        AMap map = ((MapView) home.findViewById(R.id.map)).getMap();
        for (Marker m : map.getMarkers()) System.out.println("MARKER " + m.getTitle() + " " + m.getPosition() + " " + m.isVisible() + " " + m.getObject());
        System.out.println("POLYGONS " + map.getPolygons().size() + " LINES " + map.getPolylines().size() + " CIRCLES " + map.getCircles().size());
        System.out.println("CAMERA " + map.getCameraPosition());
        Marker eb = null;
        for (Marker m : map.getMarkers()) if (m.getObject() instanceof com.renladex.bike.model.response.Bike && "200001".equals(((com.renladex.bike.model.response.Bike) m.getObject()).code)) eb = m;
        map.clickMarker(eb);
        idle(3000);
        for (Marker m : map.getMarkers()) System.out.println("MARKER2 " + m.getTitle() + " " + m.getPosition() + " " + m.isVisible());
        System.out.println("POLYGONS " + map.getPolygons().size() + " LINES " + map.getPolylines().size() + " CIRCLES " + map.getCircles().size());
        for (String s : server.log()) System.out.println("LOG " + s);
        System.out.println(texts(home.getWindow().getDecorView()));
    }
}
