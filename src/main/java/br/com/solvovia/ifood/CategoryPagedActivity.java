/*
 * Shows the restaurant's menu categories as swipeable pages with a page indicator. Before
 * requesting the menu it recycles the shared downloader's bitmaps and forces a garbage collection,
 * and on destroy it recycles the bitmaps shown in its image views, logging native heap size around
 * each step.
 */
package br.com.solvovia.ifood;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import br.com.solvovia.ifood.ui.PageControl;
import br.com.solvovia.ifood.ui.PagedScrollView;
import br.com.solvovia.ifood.ui.RestaurantDetails;

import com.miretec.webservice.server.Category;
import com.miretec.webservice.server.GetMenuResp;

import java.util.Arrays;
import java.util.List;

public class CategoryPagedActivity extends BaseActivity {
	private PagedScrollView lista;
	private List<Category> categoryList;
	private RestaurantDetails details;
	private PageControl pageControl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("HEAP SIZE - onCreate - CategoryPaged",Long.toString(Debug.getNativeHeapAllocatedSize()));
		setContentView(R.layout.category_paged);
		Log.e("HEAP SIZE - onCreate2 - CategoryPaged",Long.toString(Debug.getNativeHeapAllocatedSize()));
		if (aplicacao != null && aplicacao.getPedido() != null && aplicacao.getPedido().getRestaurante() != null && aplicacao.getPedido().getRestaurante().getName() != null) {
			setTitle(aplicacao.getPedido().getRestaurante().getName());
		}
		details = (RestaurantDetails)findViewById(R.id.restaurant_details);
		lista = (PagedScrollView)findViewById(R.id.categorylist);
		pageControl = (PageControl)findViewById(R.id.pageControl);

		// Recycles the bitmaps held by the static downloader, which other screens share, before
		// this screen loads its own.
		aplicacao.getImageDownloader().recycleBitmaps();
		System.gc();
		Log.e("HEAP SIZE - post clear cache",Long.toString(Debug.getNativeHeapAllocatedSize()));
		getAgent(this).getMenu(new Long(aplicacao.getPedido().getRestaurante().getRestaurantId()));
	}

	@Override
	public void receiveResponse(Object response) {
		super.receiveResponse(response);
		Log.e("HEAP SIZE",Long.toString(Debug.getNativeHeapAllocatedSize()));
		GetMenuResp resp = (GetMenuResp) response;
		if (resp != null && resp.getMenu() != null && resp.getMenu().length > 0) {
			this.categoryList = Arrays.asList(resp.getMenu());
			// One indicator point per category with the first selected: a menu of 4 categories
			// gives 4 points with page 0 highlighted, and the control is handed to the scroll view
			// before its items are set.
			pageControl.setPoints(categoryList.size());
			pageControl.select(0);
			lista.setControler(pageControl);
			lista.setFeatureItems(aplicacao.getCompanyGroup(), this.categoryList);
			details.loadInfo(aplicacao.getPedido().getRestaurante());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("HEAP SIZE DST",Long.toString(Debug.getNativeHeapAllocatedSize()));
		
		// Only ImageView keys of the scroll view's position map are handled; each has its bitmap
		// recycled and then its image cleared so the view no longer references it.
		if (lista != null && lista.getPositions() != null) {
			for (View v : lista.getPositions().keySet()) {
				if (v != null && v instanceof ImageView) {
					BitmapDrawable d = (BitmapDrawable)((ImageView)v).getDrawable();
					if (d != null) {
						Bitmap bitmap = d.getBitmap();
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
					((ImageView)v).setImageBitmap(null);
				}
			}
		}
		
		// Dropping these references before System.gc lets the collector reclaim the views and the
		// menu.
		pageControl = null;
		lista = null;
		categoryList = null;
		details = null;
		
		System.gc();
		Log.e("HEAP SIZE DST",Long.toString(Debug.getNativeHeapAllocatedSize()));
	}
}
