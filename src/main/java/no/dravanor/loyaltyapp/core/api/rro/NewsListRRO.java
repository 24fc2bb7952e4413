/*
 * Holds the news items of a response; the list starts empty, so getNews returns an empty list when
 * the key is absent.
 */
package no.dravanor.loyaltyapp.core.api.rro;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class NewsListRRO extends AbstractRRO {
	@Expose
	private List<NewsRRO> news = new ArrayList<NewsRRO>();

	public List<NewsRRO> getNews() {
		return news;
	}
}
