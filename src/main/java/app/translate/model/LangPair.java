package app.translate.model;

/**
 * The constructor takes meaning first, the reverse of the field order.
 */
public class LangPair  {
	public String partOfSpeech;
	public String meaning;

	public LangPair(String meaning, String partOfSpeech) {
		this.meaning = meaning;
		this.partOfSpeech = partOfSpeech;
	}
	public String getPartOfSpeech() {
		return partOfSpeech;
	}

	public String getMeaning() {
		return meaning;
	}
}
