package app.translate.model;

import c.e.e.s.c_2;

/**
 * Only translatedText is exposed; match is stored as a string.
 */
public class ResponseData {

	@c_2("translatedText")
	private String translatedText;
	@c_2("match")
	private String match;

	public String getTranslatedText() {
		return translatedText;
	}

}
