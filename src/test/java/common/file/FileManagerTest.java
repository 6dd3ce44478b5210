/*
 * Runs FileManager against Robolectric's external storage, marked mounted before each test. It
 * checks the picture and video listings, a recording's thumbnail, and that snapshots follow a
 * renamed device.
 */
package common.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The snapshot and recording folders as FileManager lists and fills them. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
	/**
	 * A blank 64x48 bitmap is the frame saved as a photo or handed to createVideoFile.
	 */
	private final Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void plainFilesInTheTopFoldersAreListed() throws Exception {
		// createFile(0) gives the picture folder and createFile(1) the video folder. Each listing
		// must hold exactly its own file.
		File picture = new File(FileManager.createFile(0), "a.png");
		File video = new File(FileManager.createFile(1), "v.mp4");
		assertTrue(picture.createNewFile() && video.createNewFile());
		assertArrayEquals(new File[] { picture }, FileManager.getPictures());
		assertArrayEquals(new File[] { video }, FileManager.getVideos());
	}

	@Test
	public void aRecordingGetsTheThumbnailOfItsFrame() {
		// The recording file must exist once the call returns, and its thumbnail must be
		// non-empty.
		File video = FileManager.createVideoFile(frame, "door1", 1, 0, RuntimeEnvironment.getApplication());
		assertTrue(video.exists());
		assertTrue(FileManager.getVideoThumbnail(video).length() > 0);
	}

	@Test
	public void renamingADeviceNamedDoorTakesItsSnapshotsAlong() {
		// savePhoto reports success with true. After the rename, the one snapshot must be listed
		// under the name Front.
		assertTrue(FileManager.savePhoto(RuntimeEnvironment.getApplication(), frame, "Door", 1));
		FileManager.changeDeviceFileName("Door", "Front");
		assertEquals(1, FileManager.getPictures("Front").length);
	}
}
