package br.com.solvovia.ifood.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import br.com.solvovia.ifood.BaseActivity;
import br.com.solvovia.ifood.ItemListActivity;
import br.com.solvovia.ifood.R;
import br.com.solvovia.ifood.utils.AsciiUtils;

import com.miretec.webservice.server.Category;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scroll.
 * 
 * <p/>
 * Carrossel horizontal de categorias de/(menu). Funciona com índices de
 * posições, então se refere o ponto inicial com 0.
 * 
 * @see Category
 */
public class PagedScrollView extends HorizontalScrollView {
	/**
	 * $1 takes the company group and $2 the normalised category name.
	 */
	private static final String URL_CATEGORIA_IMAGEM = System.getProperty("ifood.categoria.url", "http://www.catalog.example/imagens/ce/categorias/$1/categoria_$2.png");
	private List<Category> mItems = null;
	private int mActiveFeature = 0;
	/**
	 * Maps each web view and overlay button to its category index so click handlers can find the
	 * category.
	 */
	private Map<View, Integer> position;
	/**
	 * A copy of the last touch event seen (the framework recycles the one it passes), read later
	 * by the timer thread to tell whether the finger is up; null until the first touch.
	 */
	MotionEvent event;
	private PageControl controller;

	private WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link href is the category index; the WebView hands it over resolved against the
			// page's address, so the index is read from the digits that end the url.
			int position = Integer.parseInt(url.replaceAll(".*\\D", ""));
			Intent i = new Intent(getContext(), ItemListActivity.class);
			((BaseActivity) getContext()).getAplicacao().getPedido()
					.setItenMenu(mItems.get(position).getItens());
			i.putExtra("NOME", mItems.get(position).getName());
			// Passes this carousel's height to the item list.
			i.putExtra("height_max", getHeight());
			getContext().startActivity(i);
			// Returning true keeps the WebView from loading the link itself.
			return true;
		}
	};

	public PagedScrollView(Context context) {
		super(context);
	}

	public PagedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Monta a url da imagem da categoria.
	 */
	private String getURL(String companyGroup, String nome) {
		// "Pratos Quentes" with group "abc" becomes
		// .../categorias/abc/categoria_pratos_quentes.png. Any non-ASCII left after conversion is
		// dropped.
		nome = nome.toLowerCase().replaceAll(" ", "_");
		nome = AsciiUtils.convertNonAscii(nome).replaceAll("[^\\p{ASCII}]", "");
		String urlCategoria = URL_CATEGORIA_IMAGEM;
		// String.replace is literal, so "$" has no regex meaning here.
		urlCategoria = urlCategoria.replace("$1", companyGroup).replace("$2",
				nome);
		return urlCategoria;
	}

	/**
	 * Carrega a lista de itens na página inicial de categorias.
	 */
	public void setFeatureItems(String companyGroup, List<Category> items) {
		mItems = items;
		LinearLayout internalWrapper = new LinearLayout(getContext());
		internalWrapper.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		// HorizontalScrollView takes a single direct child, so this method is meant to run once
		// per instance.
		addView(internalWrapper);		

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		String width = "100%";
		String height = "100%";

		Log.e("BEFORE LOOP HEAP SIZE", Long.toString(Debug.getNativeHeapAllocatedSize()));
		for (int i = 0; i < items.size(); i++) {
			Category categoria = items.get(i);
			
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			// Each page is as wide as the display, and onScrollChanged treats the view's own width
			// as one page.
			relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(display.getWidth(), RelativeLayout.LayoutParams.FILL_PARENT));
			relativeLayout.setGravity(Gravity.CENTER_VERTICAL);			
			
			WebView webView = new WebView(getContext());
			webView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			webView.setWebViewClient(client);
			
			webView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), ItemListActivity.class);
					((BaseActivity) getContext()).getAplicacao().getPedido()
							.setItenMenu(mItems.get(getPosition(v)).getItens());
					i.putExtra("NOME", mItems.get(getPosition(v)).getName());	
					i.putExtra("height_max", getHeight());
					getContext().startActivity(i);					
				}
			});		

			// Both the web view and its overlay button map to index i.
			setPosition(i, webView);

			// Imagem da categoria sobre a imagem genérica; o link leva o índice da categoria.
			String base64frame = "<html><head><style>body{background-image: url(\"" +  getURL(companyGroup, "categoria_generica") + "\"); width: " + width + "; padding: 0px; margin: 0px; }</style></head><body>";
			base64frame += "<a href=\"" + i + "\">";
			base64frame += "<img src=\"" + getURL(companyGroup, categoria.getName())
					+ "\" width=\"" + width + "px\" height=\"" + height + "\">";
			base64frame += "</a>";
			base64frame += "</body></html>";

			try {
				// Base64 lets the HTML go through loadData without URL-escaping characters such as
				// % or #.
				String encoded = Base64.encodeToString(
						base64frame.getBytes("UTF-8"), Base64.DEFAULT);
				webView.loadData(encoded, "text/html; charset=utf-8",
						"base64");
			} catch (UnsupportedEncodingException e1) {
				// On failure that page stays blank. UTF-8 is always available in Java.
				e1.printStackTrace();
			}
			
			
			// Overlay button over the page; it opens the same category as the link.
			ImageView button = new ImageView(getContext());
			button.setBackgroundResource(R.drawable.nav_categoria);
			button.setLayoutParams(
					new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params = 
					new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_RIGHT, webView.getId());
			params.addRule(RelativeLayout.ALIGN_LEFT, webView.getId());
			params.addRule(RelativeLayout.CENTER_VERTICAL, webView.getId());
			
			setPosition(i, button);
			
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getContext(), ItemListActivity.class);
					((BaseActivity) getContext()).getAplicacao().getPedido()
							.setItenMenu(mItems.get(getPosition(v)).getItens());
					i.putExtra("NOME", mItems.get(getPosition(v)).getName());	
					i.putExtra("height_max", getHeight());
					getContext().startActivity(i);					
				}
			});
			
			button.setLayoutParams(params);
			
			relativeLayout.addView(webView);
			relativeLayout.addView(button);
			internalWrapper.addView(relativeLayout);
		}
	}

	public void setPosition(int i, View v) {
		if (position == null)
			position = new HashMap<View, Integer>();
		position.put(v, i);
	}

	/**
	 * Returns 0 before any view is registered. An unregistered view has no entry to unbox.
	 */
	public Integer getPosition(View view) {
		if (position == null)
			return 0;
		return position.get(view).intValue();
	}

	public Map<View, Integer> getPositions() {
		return position;
	}

	/**
	 * Seta a página de controle responsável pela navegação por pontos no
	 * carrossel.
	 */
	public void setControler(PageControl controller) {
		this.controller = controller;

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.i("Scrolling", "X from [" + oldl + "] to [" + l + "]");
		super.onScrollChanged(l, t, oldl, oldt);
		int scrollX = getScrollX();
		int featureWidth = getMeasuredWidth();
		// Rounds to the nearest page. With width 480, scrollX 719 gives (719 + 240) / 480 = 1, and
		// 720 gives 2.
		mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);		
		if (controller != null)
			controller.select(mActiveFeature);
		int difference = Math.abs(oldl - l);
		// A step of 1 to 5 px is taken as the scroll slowing down, so a snap check is scheduled.
		if (difference > 0 && difference <= 5) {
			Log.d("Scroll", "Acabando...");
			checkAgain();
		}
	}

	/**
	 * Replaced on every check so only one snap check is pending; checkAgain, called from the UI
	 * thread and from the timer's own thread, is synchronized so no timer is left uncancelled.
	 */
	Timer ntimer = new Timer();

	// Aguarda o toque terminar para alinhar o carrossel na página ativa.
	private synchronized void checkAgain() {
		try {
			// Cancelling an already cancelled timer is harmless, and any error here is ignored.
			ntimer.cancel();
			ntimer.purge();
		} catch (Exception e) {
		}

		ntimer = new Timer();
		ntimer.schedule(new TimerTask() {					
			@Override
			public void run() {
				// Snaps only after the finger is lifted, or when no touch moved it (keys). Otherwise
				// it checks again every 200 ms.
				if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
					((Activity) PagedScrollView.this.getContext()).runOnUiThread(new Runnable() {
						@Override
						public void run() {							
							// Page 2 at width 480 scrolls to 960.
							int scrollTo = mActiveFeature * getMeasuredWidth();
							smoothScrollTo(scrollTo, 0); 
						}
					});
					
				} else {
					checkAgain();
				}
			}
		}, 200);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		event = MotionEvent.obtain(ev);
		return super.onTouchEvent(ev);
	}
}
