/*
 * A static preview screen for one menu item, built on the preview_item layout. onCreate looks up
 * four image buttons and two image views and sets bold or medium typefaces on the labels. onStart
 * decodes six drawable resources into bitmaps and puts them into those views. onStop recycles the
 * bitmaps, nulls them and clears the views. The views therefore hold images only between onStart
 * and onStop, and each new start decodes a fresh set. Nothing here reacts to clicks.
 */
package br.com.solvovia.ifood;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.solvovia.ifood.ui.CustomImageButton;

public class PreviewItemActivity extends BaseActivity {
	/**
	 * Each bitmap exists only between onStart and onStop; outside that span the field is null or
	 * holds a recycled bitmap.
	 */
	private Bitmap bkgAdditemBitmap, bkgQtyItemsBitmap, itemAddBitmap, itemSubBitmap, adicionarBitmap, obsBitmap;

	private ImageView bkg_additem;
	private ImageView bkg_qty_items;
	private CustomImageButton btn_item_add;
	private CustomImageButton btn_item_sub;
	private CustomImageButton btn_adicionar;
	private CustomImageButton btn_obs;

	@Override
	public void onStart() {
		super.onStart();

		// The bitmaps are decoded again on every onStart, because onStop recycled the previous set
		// and a recycled bitmap can no longer be drawn.
		bkgAdditemBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bkg_additem);
		bkgQtyItemsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.bkg_qty_items);
		itemAddBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.complementos_botao_adicionar);
		itemSubBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.complementos_botao_subtrair);
		adicionarBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.adicionaritem_botao_adicionaritem);
		obsBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.adicionaritem_botao_obs);

		// These view fields were assigned in onCreate, which runs before onStart, so they are
		// non-null here.
		bkg_additem.setImageBitmap(bkgAdditemBitmap);
		bkg_qty_items.setImageBitmap(bkgQtyItemsBitmap);

		btn_item_add.setImageBitmap(itemAddBitmap);
		btn_item_sub.setImageBitmap(itemSubBitmap);
		btn_adicionar.setImageBitmap(adicionarBitmap);
		btn_obs.setImageBitmap(obsBitmap);

	}

	@Override
	public void onStop() {
		super.onStop();

		// Release the decoded bitmaps
		if (bkgAdditemBitmap != null)
			bkgAdditemBitmap.recycle();
		// Nulling right after recycling marks the bitmap as released, so this guard skips it if
		// the field was never filled.
		bkgAdditemBitmap = null;
		if (bkgQtyItemsBitmap != null)
			bkgQtyItemsBitmap.recycle();
		bkgQtyItemsBitmap = null;
		if (itemAddBitmap != null)
			itemAddBitmap.recycle();
		itemAddBitmap = null;
		if (itemSubBitmap != null)
			itemSubBitmap.recycle();
		itemSubBitmap = null;
		if (adicionarBitmap != null)
			adicionarBitmap.recycle();
		adicionarBitmap = null;
		if (obsBitmap != null)
			obsBitmap.recycle();
		obsBitmap = null;

		// Unbind the image views
		bkg_additem.setImageDrawable(null);
		// Each view may have its own drawing cache bitmap, separate from the decoded ones. It is
		// recycled only when one exists.
		if (bkg_additem.getDrawingCache() != null) {
			// Reached only when the view has built a drawing cache; views that never cached draw
			// nothing here.
			bkg_additem.getDrawingCache().recycle();
		}
		bkg_additem.setImageBitmap(null);

		bkg_qty_items.setImageDrawable(null);
		if (bkg_qty_items.getDrawingCache() != null) {
			bkg_qty_items.getDrawingCache().recycle();
		}
		bkg_qty_items.setImageBitmap(null);

		// The button views go through the same three steps as the two background views above:
		// clear the drawable, recycle any drawing cache, clear the bitmap.
		btn_item_add.setImageDrawable(null);
		if (btn_item_add.getDrawingCache() != null) {
			btn_item_add.getDrawingCache().recycle();
		}
		btn_item_add.setImageBitmap(null);

		btn_item_sub.setImageDrawable(null);
		if (btn_item_sub.getDrawingCache() != null) {
			btn_item_sub.getDrawingCache().recycle();
		}
		btn_item_sub.setImageBitmap(null);

		btn_adicionar.setImageDrawable(null);
		if (btn_adicionar.getDrawingCache() != null) {
			btn_adicionar.getDrawingCache().recycle();
		}
		btn_adicionar.setImageBitmap(null);

		btn_obs.setImageDrawable(null);
		if (btn_obs.getDrawingCache() != null) {
			btn_obs.getDrawingCache().recycle();
		}
		btn_obs.setImageBitmap(null);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.preview_item);
		// These six lookups must happen before onStart, which fills the views, and onStop, which
		// clears them.
		bkg_additem = (ImageView) findViewById(R.id.bkg_additem);
		bkg_qty_items = (ImageView) findViewById(R.id.bkg_qty_items);
		btn_item_add = (CustomImageButton) findViewById(R.id.btn_item_add);
		btn_item_sub = (CustomImageButton) findViewById(R.id.btn_item_sub);
		btn_adicionar = (CustomImageButton) findViewById(R.id.btn_adicionar);
		btn_obs = (CustomImageButton) findViewById(R.id.btn_obs);
		
		// Both typefaces are loaded from assets on each onCreate and used only on this screen's
		// labels.
		Typeface fontBd = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-Bd.ttf");
		Typeface fontMd = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTCom-Md.ttf");
		
		// These text views are local: they are only styled here and are not kept or filled with
		// item data.
		TextView header_title = (TextView) findViewById(R.id.header_title);
		TextView restaurant_name = (TextView) findViewById(R.id.restaurant_name);
		TextView restaurant_item = (TextView) findViewById(R.id.restaurant_item);
		TextView item_obs = (TextView) findViewById(R.id.item_obs);
		TextView item_complementos = (TextView) findViewById(R.id.item_complementos);
		TextView item_complementos_field = (TextView) findViewById(R.id.item_complementos_field);
		TextView valor_unit = (TextView) findViewById(R.id.valor_unit);
		TextView valor_unit_field = (TextView) findViewById(R.id.valor_unit_field);
		TextView valor = (TextView) findViewById(R.id.valor);
		TextView valor_field = (TextView) findViewById(R.id.valor_field);
		
		header_title.setTypeface(fontBd);
		restaurant_name.setTypeface(fontMd);
		restaurant_item.setTypeface(fontBd);
		item_complementos_field.setTypeface(fontMd);
		
		item_obs.setTypeface(fontBd);
		item_complementos.setTypeface(fontBd);
		
		valor_unit.setTypeface(fontMd);
		valor_unit_field.setTypeface(fontMd);
		
		valor.setTypeface(fontMd);
		valor_field.setTypeface(fontMd);
		
	}

}
