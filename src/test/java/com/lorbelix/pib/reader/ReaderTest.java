/*
 * Runs ArticleExtractor and ReaderUtils on hand-written HTML. The extractor must keep the story
 * text and drop menus, sidebars, footers and a shorter rival article, and must cope with a
 * fractional iframe width and inline markup. ReaderUtils must pull a link out of shared text and
 * wrap extracted HTML in a reader page that carries the title, the site name and the posting line.
 */
package com.lorbelix.pib.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    /**
     * Three sentences of plain prose, about 226 characters, repeated in the pages below so the
     * story block holds far more text than any other block.
     */
    private static final String PARAGRAPH = "<p>The Union Cabinet chaired by the Prime Minister approved a new rail line. "
            + "The line will link the port to the hinterland and cut travel time for freight. "
            + "Work will start this year and the line is expected to open in four years.</p>";

    @Test
    public void extractorKeepsTheArticleAndDropsTheClutter() throws Exception {
        // Each clutter block is of a different kind: a link-only menu whose class and id both name
        // navigation, a sidebar mixing text with a link, and a footer element. One assertion below
        // checks for each.
        String page = "<html><head><title>Rail line</title></head><body>"
                + "<div class=\"menu\" id=\"comments-nav\"><a href=\"/\">Home</a> <a href=\"/about\">About</a></div>"
                + "<div class=\"sidebar\"><p>Latest releases and <a href=\"/more\">more links</a>.</p></div>"
                + "<div class=\"story\">" + PARAGRAPH + PARAGRAPH + PARAGRAPH + "</div>"
                + "<footer>Copyright notice</footer></body></html>";
        // The host of this URL is what the sitename check at the end expects in the extracted
        // document.
        ArticleExtractor extractor = new ArticleExtractor("http://pib.nic.in/newsite/PrintRelease.aspx?relid=654321", null);

        Document article = extractor.extractArticle(Jsoup.parse(page));

        String text = article.body().text();
        assertTrue(text.contains("approved a new rail line"));
        assertFalse(text.contains("Copyright notice"));
        assertFalse(text.contains("Latest releases"));
        assertFalse(text.contains("About"));
        assertEquals("pib.nic.in", article.select("small.sitename").text());
    }

    @Test
    public void extractorTakesTheLongestArticleAndCopesWithOddMarkup() throws Exception {
        // The earlier article holds 26 × 26 = 676 characters, against about 904 in the second
        // (four copies of PARAGRAPH). The check that "Earlier note" is gone therefore needs the
        // extractor to keep only the longer one.
        String earlier = "<article>" + "Earlier note on the port. ".repeat(26) + "</article>";
        String page = "<html><body>" + earlier + "<article>" + PARAGRAPH + PARAGRAPH
                + "<iframe src=\"http://pib.nic.in/video\" width=\"560.5\" height=\"315\"></iframe>" + PARAGRAPH + PARAGRAPH + "</article></body></html>";
        Document article = new ArticleExtractor("http://pib.nic.in/newsite/PrintRelease.aspx?relid=654321", null)
                .extractArticle(Jsoup.parse(page));
        assertTrue(article.body().text().contains("approved a new rail line"));
        assertFalse(article.body().text().contains("Earlier note"));
        // Passes if the width loses its fraction, and also if the iframe or its width is gone,
        // since Jsoup's attr gives an empty string for both.
        assertFalse(article.select("iframe").attr("width").contains("."));

        String text = "The Union Cabinet chaired by the Prime Minister approved a new rail line to the port.";
        // Short bold words and an HTML comment sit between two copies of the sentence. The check
        // below needs the bold "Port" kept and followed directly by the second copy, so the inline
        // elements must not split the block or shorten it.
        page = "<html><body><div class=\"story\">" + text + " <b>Rail</b> <!-- print view --> <b>Port</b> " + text + "</div></body></html>";
        article = new ArticleExtractor("http://pib.nic.in/newsite/PrintRelease.aspx?relid=654322", null)
                .extractArticle(Jsoup.parse(page));
        assertTrue(article.body().text().contains("Port The Union Cabinet"));

        // Only the URL is taken from the shared text, and it must end at the line break, without
        // the line that follows.
        assertEquals("http://pib.nic.in/a", ReaderUtils.extractUrl("Read http://pib.nic.in/a\nShared from the app"));
    }

    @Test
    public void readerPageGetsTitleSiteAndStyles() {
        String html = "<html><body><form><div id=\"thd1\">Posted On: 15 DEC 2025</div>" + PARAGRAPH + "</form></body></html>";

        // The angle brackets in the title test escaping: if the title were written raw, Jsoup
        // would parse <line> as a tag and the h1 and title checks would lose it.
        Document page = Jsoup.parse(ReaderUtils.buildReaderHtml("Rail <line>", "http://pib.nic.in/Pressreleaseshare.aspx?PRID=654321", html));

        assertEquals("Rail <line>", page.select("h1").text());
        assertEquals("pib.nic.in", page.select("small.sitename").text());
        // The posting line must move into small.thd1, and the next check requires the original
        // #thd1 div to be removed.
        assertEquals("Posted On: 15 DEC 2025", page.select("small.thd1").text());
        assertTrue(page.select("#thd1").isEmpty());
        assertEquals("Rail <line>", page.title());
        assertEquals("booooooody", page.body().id());
    }
}
