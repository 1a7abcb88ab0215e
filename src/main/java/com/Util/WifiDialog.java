/*
 * Dialog that lists nearby Wi-Fi networks and connects to one the device already has saved. The
 * refresh button calls getWifiSSID, which starts a background thread that requests a scan every
 * second, then reads the latest scan results, keeps only SSIDs containing an underscore and shows
 * them through DeviceAdapter. Tapping a row looks up the saved configuration whose SSID matches in
 * quotes and enables it. The wifiDevices list and wifiConfigurationList are filled by getWifiSSID
 * and read by the click handler, so a refresh must come before a tap can connect. onStop
 * interrupts the scan thread.
 */
package com.Util;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fh.util.ToastUtils;
import com.lanvifen.rxdrone.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WifiDialog extends Dialog {

    private Context mContext;

    private ListView listView;

    private List<ScanResult> listDevice;

    private Button btn_scan, btn_cancel;

    private WifiManager wifiMgr;

    private List<String> listDeviceName;

    private ArrayAdapter<String> adapter;

    private DeviceAdapter deviceAdapter;

    private Map<String, Integer> devRssiValues;

    private String ssid = "";

    List<WifiConfiguration> wifiConfigurationList;

    int yourChoice;

    private WifiInfo currentWifiInfo;

    private ScanWifiThread scanWifiThread;

	public WifiDialog(Context context) {

        super(context);

		mContext = context;

        // wifiMgr is fetched here and reused by the lookup and scan code; the click handler
        // refetches it only if it is null.
        wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Views must be inflated before initView, which looks them up by id.
		View view = View.inflate(mContext, R.layout.wifidialog, null);

		setContentView(view);

		initView();

        // This replaces the field with an empty adapter that is not attached to the list; the list
        // keeps the adapter set in initView.
        deviceAdapter = new DeviceAdapter(mContext);
	}

	private void initView() {

		listDevice = new ArrayList<ScanResult>();

        listDeviceName = new ArrayList<String>();

        listView=(ListView)this.findViewById(R.id.new_devices);

        btn_scan=(Button)this.findViewById(R.id.btn_refesh);

        btn_scan.setOnClickListener(onClick);

        btn_cancel=(Button)this.findViewById(R.id.btn_cancel);

        btn_cancel.setOnClickListener(onClick);

        adapter = new ArrayAdapter<String>(mContext, R.layout.wifiitem, listDeviceName);

		// wifiDevices is a field initializer, which runs before the constructor, so the list is
		// non-null here and starts empty.
		deviceAdapter=new DeviceAdapter(mContext, wifiDevices);

		listView.setAdapter(deviceAdapter);
	}

	/**
	 * Turns Wi-Fi on, then walks saved networks in order: each non-matching one before the first
	 * whose SSID contains ssid is disabled, the match is enabled with the others disabled, and
	 * later ones are left alone. Returns false when Wi-Fi cannot be enabled or nothing matches.
	 */
	boolean enableNework (String ssid, Context cxt) {

		WifiManager wm = (WifiManager)cxt.getSystemService(Context.WIFI_SERVICE);

		boolean state = false;

		if(wm.setWifiEnabled(true)) {

			List<WifiConfiguration> wifiConfig = wm.getConfiguredNetworks();

			for(WifiConfiguration wc: wifiConfig) {

				if(wc.SSID.contains(ssid)) {

					state = wm.enableNetwork(wc.networkId, true);

					break;

				} else {

					wm.disableNetwork(wc.networkId);
				}
			}

			wm.reconnect();
		}

		return state;
	}

    /**
     * Returns true only when both strings are non-empty, a saved configuration matches and
     * enableNetwork succeeds; the password itself is never applied to any configuration.
     */
    public boolean addNetWorkAndConnectOnAndroidM(WifiManager mWifiManager, List<WifiConfiguration> wifiConfigurationList, String _ssid, String _password) {
        if (!TextUtils.isEmpty(_ssid) && !TextUtils.isEmpty(_password)) {
            WifiConfiguration temp = isWifiConfigurationSaved(wifiConfigurationList,_ssid);
            if(null != temp) {
                if(mWifiManager.enableNetwork(temp.networkId, true)){
                    return true;
                } else {
                    // 连接失败
                    return false;
                }
            }
        }
        return false;
    }

    private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> wifiConfigurationList, String SSID) {
        if(null == wifiConfigurationList){
            // With a null list the current saved networks are read from the manager instead.
            wifiConfigurationList = wifiMgr.getConfiguredNetworks();
        }
        Iterator iterator=wifiConfigurationList.iterator();

        while (iterator.hasNext()) {
            WifiConfiguration existingConfig = (WifiConfiguration) iterator.next();
            if(!TextUtils.isEmpty(existingConfig.SSID)){
                // Saved SSIDs are stored in double quotes, so "Cam_01" matches only a stored value
                // of "\"Cam_01\"".
                if(existingConfig.SSID.equals("\"" + SSID + "\"")){
                    return existingConfig;
                }
            }
        }

        return null;
    }

	public void getWifiSSID() {

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // 判断GPS模块是否开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            // With GPS off only a toast is shown and no scan is started, but the cached scan
            // results below are still listed.
            ToastUtils.show(R.string.request_gps);
    }
        else {
            // GPS模块开启
            if (scanWifiThread == null) {
                // The null check keeps repeated refreshes from starting a second thread until
                // onStop clears the field.
                scanWifiThread = new ScanWifiThread();
                scanWifiThread.start();
            }
        }

        wifiConfigurationList = wifiMgr.getConfiguredNetworks();

        // getScanResults returns the last completed scan, so scans requested by the thread show up
        // on a later refresh.
        List<ScanResult> scanResults = wifiMgr.getScanResults();

        wifiDevices = new ArrayList<WifiDevice>();

        for (int i = 0; i < scanResults.size(); i++) {

            if (scanResults.get(i).SSID.contains("")) {

                // Maps the dBm level to a bar count from 0 to 4.
                int streng = WifiManager.calculateSignalLevel(scanResults.get(i).level, 5);

                WifiDevice wifiDevice = new WifiDevice();

                wifiDevice.setSsid(scanResults.get(i).SSID);

                wifiDevice.setLevel("rssi:" + String.valueOf(streng));

                String _ssid = scanResults.get(i).SSID;

                if (_ssid.contains(ssid)) {

                }

                // Only networks whose SSID contains an underscore are listed.
                if(_ssid.contains("_")) {

                    wifiDevices.add(wifiDevice);
                }
            }
        }

        // A fresh adapter over the fresh list keeps the click handler's positions in step with the
        // rows shown.
        deviceAdapter = new DeviceAdapter(mContext, wifiDevices);

        listView.setAdapter(deviceAdapter);

        listView.setOnItemClickListener(onItemClick);
	}

	private void scanWifi(boolean enable) {
	}

	@Override
	protected void onStop() {
		// Interrupting ends the loop in ScanWifiThread; clearing the field lets the next refresh
		// start a new thread.
		if (scanWifiThread != null) {
			scanWifiThread.interrupt();
			scanWifiThread = null;
		}
		super.onStop();
	}

	class DeviceAdapter extends BaseAdapter {

		private ArrayList<WifiDevice> wifiDevices;

		private LayoutInflater inflater;

		/**
		 * This constructor leaves inflater null, so getView works only on adapters built with the
		 * two-argument constructor.
		 */
		public DeviceAdapter(Context context) {

			wifiDevices = new ArrayList<WifiDevice>();
		}

		public DeviceAdapter(Context context, ArrayList<WifiDevice> devices) {

			this.inflater = LayoutInflater.from(context);

			this.wifiDevices = devices;
		}

		public void addDevice(WifiDevice device) {

			// Duplicate detection relies on WifiDevice's equals.
			if (!wifiDevices.contains(device)) {

				wifiDevices.add(device);
			}
		}

		public void clear() {

			wifiDevices.clear();
		}

		@Override
		public int getCount() {

			return wifiDevices.size();
		}

		@Override
		public Object getItem(int position) {

			return wifiDevices.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewGroup vg;

			// A recycled row is reused instead of inflating a new one.
			if (convertView != null) {

				vg = (ViewGroup) convertView;

			} else {

				vg = (ViewGroup) inflater.inflate(R.layout.wifiitem, null);
			}

			WifiDevice device = wifiDevices.get(position);

			TextView tv_ssid = (TextView) vg.findViewById(R.id.tv_ssid);

			// The signal level text is shown in the view with id tv_mac.
			TextView tv_rssi = (TextView) vg.findViewById(R.id.tv_mac);

			tv_ssid.setVisibility(View.VISIBLE);

			// For an empty SSID neither text is set, so the row keeps whatever text the inflated
			// or recycled view already had.
			if (!device.getSsid().isEmpty()) {

				tv_ssid.setText(device.getSsid());

				tv_rssi.setText(String.valueOf(device.getLevel()));
			}

			return vg;
		}
	}

	 ArrayList<WifiDevice> wifiDevices = new ArrayList<WifiDevice>();

	View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.btn_refesh:

                    getWifiSSID();

                    break;

                case R.id.btn_cancel:

                    dismiss();

                    break;

            }
        }

    };

    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // position indexes wifiDevices, the same list the current adapter displays.
            if(wifiDevices != null && wifiDevices.size() > 0) {

                if(wifiMgr == null) {

                    wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
                }

                Toast.makeText(mContext.getApplicationContext(), "connecting...", Toast.LENGTH_SHORT).show();

                // The literal only needs to be non-empty to pass the check; the outcome is not
                // reported, since the toast is shown before the attempt.
                if(addNetWorkAndConnectOnAndroidM(wifiMgr, wifiConfigurationList, wifiDevices.get(position).getSsid(), "password")) {

                }
            }
        }
    };


    class ScanWifiThread extends Thread {


        @Override

        public void run() {

            // Requests a scan every second until the thread is interrupted when the dialog is
            // dismissed. Refreshing while it runs starts no second thread.
            while (true) {

                // The current connection is stored on each pass of the loop.
                currentWifiInfo = wifiMgr.getConnectionInfo();

                wifiMgr.startScan();

                try {

                    // An interrupt that arrives during startScan only sets the flag, and this
                    // sleep then throws at once, so the loop still ends.
                    Thread.sleep(1000);

                } catch (InterruptedException e) {

                    break;
                }
            }
        }
    }
}
