package cn.jpush.im.android.api.content;

/**
 * Stands in for JMessage's TextContent (the JMessage chat SDK can't be had here): the text of a
 * message.
 */
public class TextContent {

    private final String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
