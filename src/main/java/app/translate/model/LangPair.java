package app.translate.model;

/**
 * The constructor takes source first, the reverse of the field order.
 */
public class LangPair  {
	public String target;
	public String source;

	public LangPair(String source, String target) {
		this.source = source;
		this.target = target;
	}
	public String getTarget() {
		return target;
	}

	public String getSource() {
		return source;
	}
}
