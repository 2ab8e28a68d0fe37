/*
 * Tests location helpers: LocationSmoother, which returns either the incoming fix or the one it
 * holds; ItemCache, which tracks first-seen times of scan records; a task's move to its complete
 * state; conversion between two location libraries' types; and an offline map page's dp-to-pixel
 * scaling. fix() stamps each fix from a shared counter, so each fix is newer than the last. The
 * tests move timestamps back directly instead of waiting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amap.api.col._3sl.au;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;
import com.amap.api.col._3sl.mx;
import com.amap.api.maps.offlinemap.OfflineMapActivity;

import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationPiecesTest {
    /**
     * Incremented once per fix, so fix times strictly rise within a test.
     */
    private long time = 1000;

    /**
     * Converts metres north to degrees at 111320 m per degree of latitude; for example, 50 m adds
     * about 0.000449 degrees to 39.9.
     */
    private mx fix(String provider, double northMetres, float accuracy, String building, int floor) {
        mx l = new mx(provider, building, floor);
        l.setLatitude(39.9 + northMetres / 111320.0);
        l.setLongitude(116.4);
        l.setAccuracy(accuracy);
        l.setTime(time++);
        return l;
    }

    @Test
    public void smootherSwitchesOnGpsFloorOrBuilding() {
        LocationSmoother s = new LocationSmoother();
        // The first fix is taken as it is. A gps fix is then taken despite its far worse accuracy
        // of 500, and a change of floor or of building id also switches to the new object.
        mx first = fix("network", 0, 50, "B1", 1);
        assertSame(first, s.smooth(first));
        mx gps = fix("gps", 5, 500, "B1", 1);
        assertSame(gps, s.smooth(gps));
        mx otherFloor = fix("network", 5, 60, "B1", 2);
        assertSame(otherFloor, s.smooth(otherFloor));
        mx otherBuilding = fix("network", 5, 60, "B2", 2);
        assertSame(otherBuilding, s.smooth(otherBuilding));
        // no building id: no switch on that ground, a small move with like accuracy is held
        assertSame(otherBuilding, s.smooth(fix("network", 10, 60, null, 2)));
    }

    @Test
    public void smootherHoldsOrSwitchesByAccuracyAndTime() {
        LocationSmoother s = new LocationSmoother();
        // good sets the held fix at 50 m accuracy; the calls that follow show when it is kept and
        // when it is replaced.
        mx good = fix("network", 0, 50, "", 0);
        s.smooth(good);
        assertSame(good, s.smooth(fix("network", 5, 60, "", 0)));       // small move, like accuracy
        assertSame(good, s.smooth(fix("network", 50, 400, "", 0)));     // accuracy fell: held
        // pendingSince marks when a poorer fix began waiting; shifting it 31 s into the past lets
        // the next poor fix through.
        s.pendingSince -= 31000;
        mx poor = fix("network", 50, 400, "", 0);
        assertSame(poor, s.smooth(poor));                                // held over 30 s: taken
        mx better = fix("network", 60, 50, "", 0);
        assertSame(better, s.smooth(better));                            // accuracy improved: taken
        // Setting accuracy on lastLocation changes the held fix itself, so the next comparison is
        // made against 700.
        s.lastLocation.setAccuracy(700);
        mx halved = fix("network", 65, 200, "", 0);
        assertSame(halved, s.smooth(halved));                            // 5 m, 700 -> 200
        // far lies 435 m north of halved with accuracy 600. It is refused until lastSwitchTime is
        // moved 31 s back, after which the same object is taken.
        mx far = fix("network", 500, 600, "", 0);
        assertSame(halved, s.smooth(far));                               // 400 m worse soon after a switch
        s.lastSwitchTime -= 31000;
        assertSame(far, s.smooth(far));
    }

    @Test
    public void itemCacheKeepsFirstSeenTimeWhileTheSignalHolds() {
        ItemCache cache = new ItemCache();
        // touch returns whole seconds since a record was first seen: after backdating by 15500 ms
        // it gives 15. A different signal level of -60 returns 0, and so does null.
        assertEquals(0, cache.touch(new ScanRecord("ap1", -50)));
        cache.entries.get("ap1").timestamp -= 15500;
        assertEquals(15, cache.touch(new ScanRecord("ap1", -50)));
        assertEquals(0, cache.touch(new ScanRecord("ap1", -60)));
        assertEquals(0, cache.touch(null));

        cache.reset();
        // An update within 60 s of the previous one is ignored: c is not added, and a and b stay.
        cache.update(new ArrayList<>(Arrays.asList(new ScanRecord("a", 1), new ScanRecord("b", 2))));
        cache.update(new ArrayList<>(Arrays.asList(new ScanRecord("c", 3))));
        assertEquals(2, cache.entries.size());                           // within 60 s: ignored
        // After lastUpdateTime is moved 61 s back, the update goes through. a is still present and
        // keeps its timestamp of 5, while b, missing from the new scan, is dropped.
        long seen = cache.entries.get("a").timestamp = 5;
        cache.lastUpdateTime -= 61000;
        cache.update(new ArrayList<>(Arrays.asList(new ScanRecord("a", 1), new ScanRecord("c", 3))));
        assertEquals(seen, cache.entries.get("a").timestamp);
        assertNull(cache.entries.get("b"));
    }

    @Test
    public void completeStateMovesTheTaskToIt() {
        au task = new au();
        // enter() makes the complete state the task's current state, sets its state to 4 and sets
        // the task's completed flag.
        TaskCompleteState complete = new TaskCompleteState(task);
        task.g = complete;
        complete.enter();
        assertSame(complete, task.current);
        assertEquals(4, complete.state);
        assertTrue(task.completed);
    }

    @Test
    public void converterCopiesLocationsAndOptions() {
        // The adapter converts the library location before calling the listener, keeping latitude,
        // accuracy and city. Converting null yields a location with an empty provider.
        AMapLocation amap = new AMapLocation("gps");
        amap.setLatitude(31.2);
        amap.setLongitude(121.5);
        amap.setAccuracy(12);
        amap.setCity("Shanghai");
        Inner_3dMap_location[] got = new Inner_3dMap_location[1];
        LocationListenerAdapter adapter = new LocationListenerAdapter();
        adapter.setListener(l -> got[0] = l);
        adapter.onLocationChanged(amap);
        assertEquals(31.2, got[0].getLatitude(), 0);
        assertEquals(12f, got[0].getAccuracy(), 0);
        assertEquals("Shanghai", got[0].getCity());
        assertEquals("", LocationConverter.toInnerLocation(null).getProvider());

        // The interval and the location mode carry over, matched by name, to the client option.
        Inner_3dMap_locationOption option = new Inner_3dMap_locationOption();
        option.setInterval(5000);
        option.setLocationMode(Inner_3dMap_locationOption.Inner_3dMap_Enum_LocationMode.Device_Sensors);
        AMapLocationClientOption converted = LocationConverter.toAMapOption(option);
        assertEquals(5000, converted.getInterval());
        assertEquals(AMapLocationClientOption.AMapLocationMode.Device_Sensors, converted.getLocationMode());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void offlinePageConvertsDpByItsActivitysDensity() {
        OfflineMapPage page = new OfflineMapPage() {
            @Override public void initLayout() { }
            @Override public RelativeLayout getLayout() { return null; }
            @Override public void bindView(View view) { }
            @Override public void refresh() { }
        };
        // Under xxhdpi (density 3), a page with no activity gives 10 for 10.7 dp. Once the page
        // has an activity it uses that activity's density: 10.7 × 3 = 32.1, truncated to 32.
        assertEquals(10, page.dpToPx(10.7f));
        page.setMapActivity(Robolectric.buildActivity(OfflineMapActivity.class).get());
        assertEquals(32, page.dpToPx(10.7f));
    }
}
