package com.elrolin.lenie.utils;

public class CoverServiceUrlBuilder {

	/** The url of the Biblion cover service */
	private static String COVER_SERVICE_BASE_URL = "http://cover.biblion.nl/coverlist.dll?bibliotheek=LIBRARY_ID&";

	
	/**
	 * Get the url for a certain cover
	 * @param isbn The isbn number to retrieve a cover for.
	 * @param lid The lid number to retrieve a cover for.
	 * @param ppn The ppn number to retrieve a cover for.
	 * @param size The size of the cover to retrieve.
	 * @return The url to get to the cover.
	 */
	public static String getUrlForCover(String isbn, String lid, String ppn, int size)
	{
		// With no identifier there is nothing to look up, so callers get null.
		if (isbn == null && lid == null && ppn == null)
			return null;
		
		StringBuilder coverUrl = new StringBuilder(COVER_SERVICE_BASE_URL);
		
		// Each present identifier ends with "&" and size always comes last, so isbn "123" alone
		// with size 2 gives ...&isbn=123&size=2.
		coverUrl.append((isbn != null) ? "isbn=" + isbn + "&" : "");
		coverUrl.append((lid != null) ? "lid=" + lid + "&" : "");
		coverUrl.append((ppn != null) ? "ppn=" + ppn + "&" : "");
		coverUrl.append("size=" + size);
		
		return coverUrl.toString();
	}
}
