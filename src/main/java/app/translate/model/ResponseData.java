/*
 * Gson model for the responseData object, carrying the translated text and a match value.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

public class ResponseData {

	@SerializedName("translatedText")
	private String translatedText;
	@SerializedName("match")
	private String match;

	public String getTranslatedText() {
		return translatedText;
	}

}
