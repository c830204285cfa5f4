/*
 * Builds a shareable image from a PoemContentView and writes it to a file. The view's
 * drawing-cache snapshot is drawn over a black background resource, between a header chosen by the
 * view's colour type and a fixed footer. The result is saved as a JPEG, with the quality depending
 * on its width. shoot creates the target directory first, then runs capture and save in order.
 */
package com.alsavel.poem.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.alsavel.poem.R;
import com.alsavel.poem.view.PoemContentView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShot {

	public static Bitmap takeScreenShot(PoemContentView poemContentView) {
		poemContentView.getContentView().setDrawingCacheEnabled(true);
		// 手动调用这个函数，否则getDrawingCache获取到bitmap将为null
		poemContentView.getContentView().buildDrawingCache();
		Bitmap contentBitmap = poemContentView.getContentView().getDrawingCache();
		Bitmap bgBitmap = BitmapFactory.decodeResource(poemContentView.getResources(), R.drawable.bg_black);
		Bitmap headerBitmap = null;
		// Only BLUE, RED and GREEN load a header; the size and offset calculations below
		// dereference headerBitmap.
		if (poemContentView.getType() == PoemContentView.PoemContentViewType.BLUE) {
			headerBitmap = BitmapFactory.decodeResource(poemContentView.getResources(), R.drawable.bg_header_blue);
		} else if  (poemContentView.getType() == PoemContentView.PoemContentViewType.RED) {
			headerBitmap = BitmapFactory.decodeResource(poemContentView.getResources(), R.drawable.bg_header_red);
		} else if  (poemContentView.getType() == PoemContentView.PoemContentViewType.GREEN) {
			headerBitmap = BitmapFactory.decodeResource(poemContentView.getResources(), R.drawable.bg_header_green);
		}
		Bitmap footerBitmap = BitmapFactory.decodeResource(poemContentView.getResources(), R.drawable.bg_share_bottom);
		// The width comes from the background and the height is content + header + footer; for
		// example, content 600, header 200 and footer 100 give a 900-pixel-tall bitmap.
		Bitmap resultBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), contentBitmap.getHeight() + headerBitmap.getHeight() + footerBitmap.getHeight(), contentBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(bgBitmap, 0, 0, null);
		canvas.drawBitmap(headerBitmap, 0, 0, null);
		// The footer's top edge is its own height above the bottom, so it sits flush with the
		// bottom edge.
		canvas.drawBitmap(footerBitmap, 0, resultBitmap.getHeight() - footerBitmap.getHeight(), null);
		// This centres the content horizontally; a 720-wide background and 680-wide content give a
		// margin of 20.
		int margin = (int) ((bgBitmap.getWidth() - contentBitmap.getWidth()) / 2.0);
		// Drawing 8 pixels above the header's bottom edge makes the content overlap the header
		// slightly.
		canvas.drawBitmap(contentBitmap, margin, headerBitmap.getHeight() - 8, null);
		return resultBitmap;
	}

	public static void savePic(Bitmap b, File filePath) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(filePath);
			if (null != fos) {
				// Images narrower than 720 pixels are saved at quality 100 and wider ones at 50,
				// which keeps large images smaller.
				if (b.getWidth() < 720) {
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} else {
					b.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				}
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void shoot(PoemContentView poemContentView, String filePath) {
		File file = new File(filePath);
		// Creating the missing parent directories stops the FileOutputStream from failing with
		// FileNotFoundException.
		if(!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		savePic(takeScreenShot(poemContentView), file);
	}
}
