/*
 * Feeds the scanner screen one camera preview frame that holds a drawn QR code, and checks that
 * the screen finishes with the code's text as its result. The frame is built from the camera's own
 * preview size in the YUV 4:2:0 layout: one luminance byte per pixel followed by half as many
 * chroma bytes.
 */
package com.jallara.ddkg.codescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Test
	public void returnsTheTextOfAQrCodeInAPreviewFrame() throws Exception {
		// Granted first, as the screen opens the camera during setup.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		Camera.Size size = activity.camera.getParameters().getPreviewSize();
		// The code is square with the preview height as its side, so it fits inside the wider
		// frame and is encoded as UTF-8 to keep the Chinese text.
		BitMatrix qr = new QRCodeWriter().encode("ST0001-城南店", BarcodeFormat.QR_CODE, size.height, size.height,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		// A 640 × 480 preview, for example, gives 307200 luminance bytes and 460800 bytes in all.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 128 is the neutral chroma value, so the picture has no colour; the loop below then
		// overwrites the luminance part.
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules are black (0) and everything else, including the area right of the
				// code, is white (255).
				frame[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			}
		}

		shadowOf(activity.camera).invokePreviewCallback(frame);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("ST0001-城南店", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
