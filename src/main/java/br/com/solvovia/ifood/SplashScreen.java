/*
 * Shows a splash image for 3000 ms, then opens Main and finishes. The bitmap is decoded in onStart
 * and released in onStop, and onDestroy removes the pending run.
 */
package br.com.solvovia.ifood;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

public class SplashScreen  extends BaseActivity implements Runnable  {

	private ImageView splash;
	private Bitmap splashBitmap;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		splash = (ImageView) findViewById(R.id.splashscreen);

		// Posts this activity as the Runnable; run executes on the main thread after 3000 ms.
		handler.postDelayed(this, 3000);

	}
	
	@Override
	public void onStart() {
		super.onStart();

		splashBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.splash);

		splash.setImageBitmap(splashBitmap);
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if (splashBitmap != null)
			splashBitmap.recycle();
		splashBitmap = null;
		splash.setImageDrawable(null);
		if (splash.getDrawingCache() != null)
			splash.getDrawingCache().recycle();
		splash.setImageBitmap(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed before the 3000 ms: Main is not opened.
		handler.removeCallbacks(this);
	}
	
	
	@Override
	public void run() {
		startActivity(new Intent(this, Main.class));
		finish();

	}
}
