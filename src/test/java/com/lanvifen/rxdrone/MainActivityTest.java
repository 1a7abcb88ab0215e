package com.lanvifen.rxdrone;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.SoundPoolUtil;
import com.daldanex.activity.AlbumListActivity;
import com.fh.util.ClientManager;
import com.lanvifen.dialog.ConnectDialog;
import com.lanvifen.dialog.GpsDialog;
import com.lanvifen.drone.DroneStandIn;
import com.lanvifen.rxdrone.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainActivityTest {
    /**
     * The SSID joined for HD tests; as the setting test shows, it also changes the video_type
     * MainActivity passes on.
     */
    private static final String HD_SSID = "RX_HD_1";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One controller per service class: the first start intent creates the service, and later ones
     * only deliver onStartCommand to it.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private DroneStandIn drone;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        Host.phone();
        // GPS is on by default so that the GPS dialog does not appear;
        // gpsOffAsksAndOkOpensLocationSettings turns it off itself.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        if (main != null) main.pause().stop().destroy();
        if (drone != null) drone.close();
    }

    /** MainActivity as SplashActivity opens it. */
    private MainActivity main() {
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        idle();
        // Draining the started activities here means nextStarted() in a test returns only what
        // that test triggered.
        while (nextStarted() != null) { }   // the permission request
        return main.get();
    }

    /** Runs the main thread and the services the app started, as the system would. */
    private void idle() {
        // Runs all main-looper tasks due now before the started services are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> c = services.get(cls);
                if (c == null) services.put(cls, c = Robolectric.buildService(cls, i).create());
                // Delivers the intent with flags 0 and startId 1 for each start.
                c.get().onStartCommand(i, 0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // Work the service posted runs before the next started service is fetched, so services
            // started from inside a service are handled in the same loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }

    private String text(int id) {
        return ((TextView) main.get().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
        // A click advances 600 ms of looper time, so work the click posts with a delay runs before
        // idle() handles any services it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();
    }

    private Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private MainActivity linkedToHdDrone(boolean allow) throws Exception {
        drone = DroneStandIn.start(DroneStandIn.Kind.HD);
        drone.allowAccess(allow);
        drone.setSdCard(false);   // no card, so no card toast follows the access toast
        Host.joinWifi(HD_SSID);
        MainActivity activity = main();
        // Returns once the app has asked for access; the grant or refusal is waited for by each
        // test.
        waitFor(() -> drone.received().contains("APP_ACCESS"));
        return activity;
    }

    @Test
    public void splashOpensMainWithSavedLanguageAndSound() {
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putInt("languageMode", 0).putBoolean("sound", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Three seconds of looper time let the splash's delayed start of MainActivity run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();

        assertTrue(main.get().findViewById(R.id.startBtn).isShown());
        // languageMode 0 is expected to show the Chinese text, so the how_to text is compared with
        // the string from a Chinese configuration.
        android.content.res.Configuration zh = new android.content.res.Configuration();
        zh.setLocale(Locale.CHINESE);
        assertEquals(app.createConfigurationContext(zh).getString(R.string.how_connect), text(R.id.how_to));
        assertFalse(SoundPoolUtil.enable);
    }

    @Test
    public void hdDroneShowsItsNameAndGrantsAccess() throws Exception {
        linkedToHdDrone(true);
        assertEquals(HD_SSID, text(R.id.m_ssid));
        waitFor(() -> app.getString(R.string.connectsucces).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(MainApplication.getApplication().getConncetion());
    }

    @Test
    public void hdDroneRefusingAccessIsReported() throws Exception {
        linkedToHdDrone(false);
        waitFor(() -> app.getString(R.string.dev_refused_access).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(MainApplication.getApplication().getConncetion());
    }

    @Test
    public void offTheDronesNetworkShowsDisconnection() {
        Host.joinWifi("HomeNet");
        main();
        assertEquals("Disconnection", text(R.id.m_ssid));
    }

    @Test
    public void lostNetworkClosesTheLinkAndTellsTheScreens() throws Exception {
        linkedToHdDrone(true);
        waitFor(() -> MainApplication.getApplication().getConncetion());
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(lost);
        idle();

        assertFalse(ClientManager.getClient().isConnected());
        assertEquals("Disconnection", text(R.id.m_ssid));
        boolean netLost = false;
        // Searches every broadcast sent so far for "net_lost", the notice sent to the other
        // screens.
        for (Intent i : shadowOf(app).getBroadcastIntents()) netLost |= "net_lost".equals(i.getAction());
        assertTrue(netLost);
    }

    @Test
    public void droneTypeChangesStartButtonAndTypeText() {
        MainActivity activity = main();
        click(R.id.drone_h5_gps);
        assertEquals("WIFI", text(R.id.text_type));
        assertEquals(R.mipmap.background_small_h5_gps,
                shadowOf(activity.findViewById(R.id.startBtn).getBackground()).getCreatedFromResId());
        click(R.id.drone_h5);
        assertEquals("H5", text(R.id.text_type));
        assertEquals(R.mipmap.background_small_h5,
                shadowOf(activity.findViewById(R.id.startBtn).getBackground()).getCreatedFromResId());
    }

    @Test
    public void startWithoutDroneOpensChosenScreenOffline() {
        main();
        click(R.id.drone_h5);
        click(R.id.startBtn);
        Intent started = nextStarted();
        assertEquals(ManualCtrlActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("online", true));
    }

    @Test
    public void startOnUnlinkedHdDroneConnectsFirstThenOpensOnline() throws Exception {
        Host.joinWifi(HD_SSID);
        main();   // no drone answers yet: the link fails
        // Waits for the failed first link to be reported before any drone is started, so the later
        // start press has to connect on its own.
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "connect_timeout".equals(i.getAction())));
        drone = DroneStandIn.start(DroneStandIn.Kind.HD);

        click(R.id.startBtn);
        // The first press after the failure opens no screen; it only starts the connection.
        assertEquals(null, nextStarted());
        waitFor(() -> MainApplication.getApplication().getConncetion());
        click(R.id.startBtn);
        Intent started = nextStarted();
        assertEquals(HDGPSManualCtrlActivity.class.getName(), started.getComponent().getClassName());
        // Online, the default type opens the HD GPS screen; after drone_h5 is chosen, start opens
        // the HD screen.
        assertTrue(started.getBooleanExtra("online", false));
        click(R.id.drone_h5);
        click(R.id.startBtn);
        assertEquals(HDManualCtrlActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void stopSendBeforeAnyDroneLinkShowsNothing() {
        Host.joinWifi("HomeNet");
        main();
        app.sendBroadcast(new Intent("STOP_SEND_DATA"));
        idle();
        // With no link ever made, the stop broadcast is expected to produce no toast at all.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void failedFirmwareUploadEndsInTheLongFailureToast() throws Exception {
        linkedToHdDrone(true).udateDevice();
        waitFor(() -> {
            // Each poll also advances the looper 100 ms, so toasts posted with a delay are shown
            // while real time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return app.getString(R.string.update_fail).equals(ShadowToast.getTextOfLatestToast())
                    && ShadowToast.getLatestToast().getDuration() == Toast.LENGTH_LONG;
        });
    }

    @Test
    public void wifiListShowsDronesSwitchesWifiAndConnectsToEntry() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(scan("RX_HD_7"), scan("HomeNet")));
        Host.joinWifi("HomeNet");
        MainActivity activity = main();

        click(R.id.drop_down_img);
        RecyclerView list = activity.findViewById(R.id.wifi_recyclerView);
        // Of the two scan results, only one entry is expected in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        // Without a measure and layout pass, RecyclerView creates no child views, and
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        list.getChildAt(0).performClick();
        idle();
        List<String> configured = new ArrayList<>();
        for (WifiConfiguration c : wifi.getConfiguredNetworks()) configured.add(c.SSID);
        // Configured networks store the SSID inside double quotes.
        assertTrue(configured.contains("\"RX_HD_7\""));

        click(R.id.wifi_open_img);
        assertFalse(wifi.isWifiEnabled());
        // One second of looper time passes between the two toggles of the Wi-Fi switch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.wifi_open_img);
        assertTrue(wifi.isWifiEnabled());
    }

    private static ScanResult scan(String ssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        // The BSSID is built from the SSID's length; "RX_HD_7" gives "02:00:00:00:00:07".
        r.BSSID = "02:00:00:00:00:0" + ssid.length();
        r.level = -50;
        return r;
    }

    @Test
    public void helpAndNavigationOpenTheirScreens() {
        Host.joinWifi("HomeNet");
        main();
        click(R.id.already);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectDialog);
        ShadowDialog.getLatestDialog().dismiss();
        click(R.id.openset);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
        click(R.id.albumBtn);
        assertEquals(AlbumListActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.main_help);
        assertEquals(PdfActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.main_record);
        assertEquals(FlightRecordActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(R.id.mian_setting);
        Intent setting = nextStarted();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // Off the drone's network, settings get video_type 0; after HD_SSID is joined, they get 1.
        assertEquals(0, setting.getIntExtra("video_type", -1));
        Host.joinWifi(HD_SSID);
        click(R.id.mian_setting);
        assertEquals(1, nextStarted().getIntExtra("video_type", -1));
    }

    @Test
    public void gpsOffAsksAndOkOpensLocationSettings() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main();
        GpsDialog dialog = (GpsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.request_gps), ((TextView) dialog.findViewById(R.id.title_d)).getText().toString());
        assertEquals(app.getString(R.string.request_gps), ((TextView) dialog.findViewById(R.id.message_tip)).getText().toString());
        dialog.findViewById(R.id.sure).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void leavingStopsServicesAndReleasesClients() throws Exception {
        linkedToHdDrone(true);
        ClientManager.DeviceClient link = ClientManager.getClient();
        waitFor(link::isConnected);
        // The activity is destroyed here so the test can check what destruction does; main is
        // cleared so tearDown does not destroy it a second time.
        main.pause().stop().destroy();
        main = null;

        assertFalse(link.isConnected());
        List<String> stopped = new ArrayList<>();
        Intent i;
        while ((i = shadowOf(app).getNextStoppedService()) != null) stopped.add(i.getComponent().getClassName());
        assertTrue(stopped.contains(com.lanvifen.service.hdservice.CommunicationService.class.getName()));
        assertTrue(stopped.contains(com.lanvifen.service.CommunicationService.class.getName()));
        // After release, ClientManager hands out a new client rather than the closed one.
        assertTrue(ClientManager.getClient() != link);
    }
}
