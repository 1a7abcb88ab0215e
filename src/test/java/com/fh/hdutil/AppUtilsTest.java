/*
 * Robolectric tests of the static AppUtils helpers: stick-value scaling and clamping, a
 * double-click guard timed by the main looper clock, and judging the connected Wi-Fi from its SSID
 * and DHCP gateway. Each test builds its state through Robolectric shadows and then calls the
 * helpers, and the tests share no fields.
 */
package com.fh.hdutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lanvifen.rxdrone.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilsTest {

    @Test
    public void stickSpeedScalesAroundCentreAndClamps() {
        // At level 5 the centre 128 maps to itself, while full deflection 255 (127 above centre)
        // comes out at 192, only 64 above centre.
        assertEquals((byte) 128, AppUtils.changeXonSpeedB(128, 5));
        assertEquals((byte) 192, AppUtils.changeXonSpeedB(255, 5));
        // 256 is beyond byte range and is clamped to 255; -50 is clamped to 0.
        assertEquals((byte) 255, AppUtils.changeXonSpeedB(256, 10));
        assertEquals(0, AppUtils.changeXonSpeedB(-50, 10));
        assertEquals(13, AppUtils.changeXonSpeed(0, 9.0));
    }

    @Test
    public void fastDoubleClickIgnoresRepeatsInsideWindow() {
        Host.phone();
        // The looper clock is advanced past the 500 ms window first, so the first call is judged a
        // fresh click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(AppUtils.isFastDoubleClick(500));
        // An immediate second call falls inside the 500 ms window and is reported as a fast double
        // click.
        assertTrue(AppUtils.isFastDoubleClick(500));
        // After exactly 500 ms the next call is accepted, so a gap equal to the window counts as
        // outside it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(AppUtils.isFastDoubleClick(500));
    }

    @Test
    public void droneAccessPointIsJudgedBySsidSeenWithGateway() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway int is read lowest byte first: 0x7F comes out as the first octet, giving
        // 127.0.0.1.
        dhcp.gateway = 0x0100007F;   // 127.0.0.1
        shadowOf(wifi).setDhcpInfo(dhcp);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("RX_HD_0001");
        shadowOf(wifi).setConnectionInfo(info);

        // Despite its name, the helper returns the gateway address as dotted text, as the next
        // assertion shows.
        String ip = AppUtils.getConnectedWifiMacAddress(app);
        assertEquals("127.0.0.1", ip);
        // An SSID of this form counts as both rx and hd.
        assertTrue(AppUtils.is_rx(ip));
        assertTrue(AppUtils.ishd(ip));
        // Another gateway address is not rx, even while the SSID still matches.
        assertFalse(AppUtils.is_rx("10.0.0.1"));

        // The SSID is changed on the same WifiInfo, and a new call picks up the change: this SSID
        // is rx but not hd.
        shadowOf(info).setSSID("wifi_camera");
        ip = AppUtils.getConnectedWifiMacAddress(app);
        assertTrue(AppUtils.is_rx(ip));
        assertFalse(AppUtils.ishd(ip));

        shadowOf(info).setSSID("HomeNetwork");
        assertFalse(AppUtils.is_rx(AppUtils.getConnectedWifiMacAddress(app)));
    }
}
