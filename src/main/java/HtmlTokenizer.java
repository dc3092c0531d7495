/**
 * HtmlTokenizer is a class for traversing text marked-up in HTML.
 */
public class HtmlTokenizer {
    private static final String WHITESPACE = "\t\n\r";

    private String input;	// the string to parse
    private int length;		// the length of the input string
    private int position;	// the current position within that string

    // Create a tokenizer for an HTML string.
    public HtmlTokenizer(String input) {
	this.input = input;
	length = this.input.length();
	position = 0;
    }

    // Return the current scanning position.
    public int getPosition() {
	return position;
    }

    // findTag skips over text till the first '<'.  Returns true if it finds '<'.
    public boolean findTag() {
	while (position < length && input.charAt(position) != '<')
	    position++;
	if (position >= length)
	    return false;
	return true;
    }

    // Return the tag at the current position, and advance past it.
    public HtmlTag nextTag() {
	StringBuffer sb = new StringBuffer(256);

	if (position < length && input.charAt(position) == '<') {
	    position++;
	    while (position < length) {
		char ch = input.charAt(position++);
		if (ch == '>') {
		    // special handling of comments: a '>' inside <!-- ... --> is kept as text
		    String tagText = sb.toString();
		    if (!tagText.startsWith("!--") || tagText.endsWith("--"))
			break;
		}
		sb.append((WHITESPACE.indexOf(ch) == -1) ? ch : ' ');
	    }
	}

	return new HtmlTag(sb.toString());
    }
}
