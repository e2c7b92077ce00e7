/*
 * Caches downloaded bitmaps by URL in a map that the calling thread and the download tasks share,
 * with access guarded by locking on the map itself. download answers from the cache or starts an
 * AsyncTask that fetches and decodes the image off the main thread, then stores it and sets it on
 * the given view back on the main thread. recycleBitmaps frees every cached bitmap and empties the
 * map, so bitmaps handed out earlier must no longer be drawn.
 */
package br.com.solvovia.ifood.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Baixa imagens (logos, categorias) e as guarda em memória pelo endereço.
 */
public class ImageDownloader {
	private final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();

	/**
	 * Devolve a imagem já baixada; senão a baixa em segundo plano, a põe na view e devolve null.
	 */
	public Bitmap download(String url, ImageView imageView) {
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		new DownloadTask(url, imageView).execute();
		return null;
	}

	/**
	 * Libera as imagens guardadas.
	 */
	public void recycleBitmaps() {
		synchronized (cache) {
			for (Bitmap b : cache.values()) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			cache.clear();
		}
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;

		DownloadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.e("ImageDownloader", "Falha ao baixar " + url + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A failed download yields null, which is neither cached nor shown, so the next call
			// for that URL tries again.
			if (bitmap != null) {
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}
}
