package app.translate.model;

import c.e.e.s.c_2;

/**
 * Only responseData is readable. The status, quota and detail values are kept as strings without
 * getters.
 */
public class TranslateResponse {

	@c_2("responseData")
	private ResponseData responseData;
	@c_2("quotaFinished")
	private String quotaFinished;
	@c_2("mtLangSupported")
	private String mtLangSupported;
	@c_2("responseDetails")
	private String responseDetails;
	@c_2("responseStatus")
	private String responseStatus;
	@c_2("responderId")
	private String responderId;

	public ResponseData getResponseData() {
		return responseData;
	}



}
