/**
 * HtmlTag is a class for dissecting HTML tags, usually returned by HtmlTokenizer.
 */

public class HtmlTag {
    private String text;
    private int length;
    private int position;

    public HtmlTag(String text) {
	this.text = text;
	length = this.text.length();
	position = 0;
    }

    public String getName() {
	if (text.startsWith("!--")) {
	    // Special handling of comments
	    position = length;
	    return text;
	} else {
	    int j = position;

	    while (position < length && text.charAt(position) != ' ')
		position++;

	    return text.substring(j, position);
	}
    }

    public boolean hasMoreAttributes() {
	// Skip over any spaces
	while (position < length && text.charAt(position) == ' ')
	    position++;

	// Return false if at the end of the string
	if (position >= length)
	    return false;
	return true;
    }

    public String attributeName() {
	int j = position;
	while (position < length && " =".indexOf(text.charAt(position)) < 0)
	    position++;
	return text.substring(j, position);
    }

    public String attributeValue() {
	String s = "";

	// May be any number of spaces following attribute name
	while (position < length && text.charAt(position) == ' ')
	    position++;

	// Expecting an equal sign here
	if (position < length && text.charAt(position) == '=') {
	    position++; // eat the equal sign
	    // Skip any spaces following the equal sign
	    while (position < length && text.charAt(position) == ' ')
		position++;
	    // Need to determine if the value is quoted are not.
	    if (position < length) {
		if (text.charAt(position) == '"') {
		    // A quoted value.
		    position++;
		    int j = position;
		    while (position < length && text.charAt(position) != '"')
			position++;
		    s = text.substring(j, position);
		    if (position < length)
			position++;
		} else {
		    // An unquoted value.  Can assume it ends with whitespace.
		    int j = position;
		    while (position < length && text.charAt(position) != ' ')
			position++;
		    s = text.substring(j, position);
		}
	    }
	}

	return s;
    }

    public String toString() {
	return text;
    }
}
