/*
 * Gson model for a translation response. Gson fills the quota, language-support, details, status
 * and responder fields, but only responseData has a getter.
 */
package app.translate.model;

import com.google.gson.annotations.SerializedName;

public class TranslateResponse {

	@SerializedName("responseData")
	private ResponseData responseData;
	@SerializedName("quotaFinished")
	private String quotaFinished;
	@SerializedName("mtLangSupported")
	private String mtLangSupported;
	@SerializedName("responseDetails")
	private String responseDetails;
	@SerializedName("responseStatus")
	private String responseStatus;
	@SerializedName("responderId")
	private String responderId;

	public ResponseData getResponseData() {
		return responseData;
	}



}
