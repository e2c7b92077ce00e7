package br.com.solvovia.ifood.ui;

import com.miretec.webservice.server.Category;

/**
 * Interface delegate para o PagedScroll. Avisa o evento de click de página.
 * 
 * @see PagedScrollView
 */
public interface PagedScrollViewDelegate {
	/**
	 * Receives the category of the page that was clicked.
	 */
	public void onPageClicked(Category category);
}
