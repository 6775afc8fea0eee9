// Stand-in for GuideME (guideme.document.block.LytParagraph): only what mekmi calls; written from mekmi's callers.
package guideme.document.block;

public class LytParagraph extends LytBlock {
    private final StringBuilder text = new StringBuilder();

    public static LytParagraph of(String text) {
        LytParagraph paragraph = new LytParagraph();
        paragraph.appendText(text);
        return paragraph;
    }

    public void appendText(String text) {
        this.text.append(text);
    }

    public String getTextContent() {
        return text.toString();
    }
}
