package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

/**
 * Stand-in for the zxing barcode scanner's CaptureActivity (a camera scanner, which can't be had
 * here): it reads a QR code from an image, the one in the starting intent's data or one the user
 * picks, decodes it with zxing core and returns it as the scanner does, in the extras
 * SCAN_RESULT, SCAN_RESULT_FORMAT and SCAN_RESULT_BYTES with RESULT_OK, or RESULT_CANCELED when
 * no QR code is found.
 */
public class CaptureActivity extends Activity {

    /**
     * The prompt shown while scanning.
     */
    public static String m = "";

    private static final int PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView prompt = new TextView(this);
        prompt.setText(m);
        setContentView(prompt);
        Uri image = getIntent().getData();
        if (image != null) {
            finishWith(image);
        } else if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            try {
                startActivityForResult(pick, PICK_IMAGE);
            } catch (RuntimeException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            finishWith(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWith(Uri image) {
        Result result = decode(image);
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent answer = new Intent("com.google.zxing.client.android.SCAN");
            answer.putExtra("SCAN_RESULT", result.getText());
            answer.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
            byte[] raw = result.getRawBytes();
            if (raw != null && raw.length > 0) {
                answer.putExtra("SCAN_RESULT_BYTES", raw);
            }
            setResult(RESULT_OK, answer);
        }
        finish();
    }

    private Result decode(Uri image) {
        try (InputStream in = getContentResolver().openInputStream(image)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new QRCodeReader().decode(binary);
        } catch (Exception e) {
            return null;
        }
    }
}
