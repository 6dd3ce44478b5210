/*
 * Writes one device row through SqlHelper and closes it. EyeDeviceManager then reloads all stored
 * devices, and the 3 passed as the tenth insert value must come back from getVeri().
 */
package common.device;

import static org.junit.Assert.assertEquals;

import com.pritevo.AppTestBase;

import common.db.SqlHelper;

import org.junit.Test;

/** The device store read back from its database. */
public class EyeDeviceManagerTest extends AppTestBase {
	@Test
	public void aStoredDeviceKeepsItsVerification() {
		SqlHelper db = new SqlHelper();
		db.insert("door", "admin", "888888", "", 0, 1, 0, 0, "", 3, 0, "GID1", "", 0, 0, 0, 0, 0);
		db.close();
		EyeDeviceManager store = EyeDeviceManager.getInstance();
		store.loadStoreAll();
		assertEquals(3, store.getDeviceInfo("door").getVeri());
	}
}
