/*
 * Builds a FrameShowPTZ from the application context and gives it two LAN devices. It checks that
 * each row's checkbox background is the drawable for its device type and online state, that only
 * the selected row is checked, and that the channel row has at least one entry.
 */
package view.ui.ptz.frameshow_ptz;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pritevo.mobileeyedoor.humovi.R;

import common.device.EyeDeviceInfo;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 13: the device row shows each device online or offline, and the picked one selected. */
@RunWith(RobolectricTestRunner.class)
public class FrameShowPTZTest {
	/**
	 * In these checks status 1 shows as online and 0 as offline. Type 0 maps to the house icon and
	 * type 2 to the pet icon.
	 */
	private static EyeDeviceInfo device(String name, int status, int type) {
		EyeDeviceInfo d = new EyeDeviceInfo(name);
		d.setUID("");// no UID: a LAN device, shown with a fixed icon
		d.setSelectDeviceType(type);
		d.setStatus(status);
		return d;
	}

	@Test
	public void eachRowShowsItsOwnDevice() {
		Context context = RuntimeEnvironment.getApplication();
		FrameShowPTZ frame = new FrameShowPTZ(context);
		LinkedList<EyeDeviceInfo> devices = new LinkedList<EyeDeviceInfo>();
		devices.add(device("door", 1, 0));
		devices.add(device("pet", 1, 2));
		frame.setDevices(devices);
		// The pet goes offline after setDevices, and its row must still show offline, so the
		// change has to reach the rows by the time selectDevice(0) returns.
		devices.get(1).setStatus(0);
		frame.selectDevice(0);

		LinearLayout rows = (LinearLayout) frame.findViewById(R.id.frameshow_ptz_layout_devices);
		CheckBox door = (CheckBox) rows.getChildAt(0).findViewById(R.id.frameshow_ptz_layout_device_ck);
		CheckBox pet = (CheckBox) rows.getChildAt(1).findViewById(R.id.frameshow_ptz_layout_device_ck);
		// Drawables loaded from one resource share a ConstantState, so assertSame tells which
		// resource the background came from.
		assertSame(state(context, R.drawable.frameshow_ptz_layout_device_houseonline), door.getBackground().getConstantState());
		assertSame(state(context, R.drawable.frameshow_ptz_layout_device_petoffline), pet.getBackground().getConstantState());
		assertTrue(door.isChecked() && !pet.isChecked());
		View channels = frame.findViewById(R.id.frameshow_ptz_layout_channels);
		assertTrue(((LinearLayout) channels).getChildCount() >= 1);
	}

	private static Drawable.ConstantState state(Context context, int id) {
		return context.getResources().getDrawable(id).getConstantState();
	}
}
