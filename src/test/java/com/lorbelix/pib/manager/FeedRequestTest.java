/*
 * Feeds fixed RSS and HTML bodies straight into FeedRequest.parseNetworkResponse and checks the
 * models built for each kind of page, plus the form body a ViewStateRequest posts. The parse
 * helper sets the same story title on every request, so release pages can be checked against it.
 * The cabinet page is parsed before the ViewStateRequest is built, and the post body must carry
 * that page's view state. That state is therefore kept outside the request objects, and the two
 * steps must stay in this order.
 */
package com.lorbelix.pib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.lorbelix.pib.models.ArchiveList;
import com.lorbelix.pib.models.CabinetDecisions;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.util.Constants;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedRequestTest {

    @Test
    public void rssFeedBecomesStoriesWithShareLinks() {
        String rss = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss version=\"2.0\"><channel><title>PIB</title>"
                + "<item><title>Cabinet approves scheme</title><link>http://pib.nic.in/PressReleasePage.aspx?PRID=1234567890</link>"
                + "<description>Summary</description><pubDate>Dec 15, 2025</pubDate></item></channel></rss>";
        // The item link's ten-digit PRID 1234567890 yields id 234567890, with the first digit
        // dropped; the link is rebuilt as a share page for that id, and the type comes out as
        // NEWS.
        Stories stories = (Stories) parse("http://pib.nic.in/RssMain.aspx?ModId=6&Lang=1&Regid=3",
                Stories.class, FeedRequest.PARSE_TYPE.RSS, rss);

        Stories.Story story = stories.getItems().get(0);
        assertEquals("Cabinet approves scheme", story.getTitle());
        assertEquals("234567890", story.getId());
        assertEquals("Dec 15, 2025", story.getDate());
        assertEquals("http://pib.nic.in/Pressreleaseshare.aspx?PRID=234567890", story.getLink());
        assertEquals(Constants.STORYTYPE.NEWS, story.getType());
    }

    @Test
    public void cabinetPageGivesDecisionsAndTheViewStateForTheDatePost() {
        String page = "<html><body><form><input type=\"hidden\" id=\"__VIEWSTATE\" value=\"abc+1/2\">"
                + "<input type=\"hidden\" id=\"__VIEWSTATEGENERATOR\" value=\"GEN9\">"
                + "<select id=\"minID\"><option value=\"61\">Cabinet</option></select><div id=\"lreleaseID\"><ul><li onclick=\"getrelease(654321)\">Cabinet approves rail line</li>"
                + "<li>no link</li></ul></div></form></body></html>";
        Stories stories = (Stories) parse("http://pib.nic.in/newsite/pmreleases.aspx?mincode=61",
                CabinetDecisions.class, FeedRequest.PARSE_TYPE.JSOUP, page);

        // Only the li with a getrelease call becomes a story, and the number inside the call is
        // its id; the plain li is skipped, and these lists never use the cache.
        assertEquals(1, stories.getItems().size());
        assertEquals("654321", stories.getItems().get(0).getId());
        assertEquals("Cabinet approves rail line", stories.getItems().get(0).getTitle());
        assertFalse(stories.shouldUseCache());
        // ArchiveList parses the same page to the same id and also skips the cache.
        Stories releases = (Stories) parse("http://pib.nic.in/newsite/pmreleases.aspx?mincode=61",
                ArchiveList.class, FeedRequest.PARSE_TYPE.JSOUP, page);
        assertEquals("654321", releases.getItems().get(0).getId());
        assertFalse(releases.shouldUseCache());
        // For other pages the id comes from the relid parameter of a link.
        Stories linked = (Stories) parse("http://pib.nic.in/newsite/mbPhoto.aspx",
                Stories.class, FeedRequest.PARSE_TYPE.JSOUP, "<div><a href=\"/Release.aspx?relid=98765\">Rail line</a></div>");
        assertEquals("98765", linked.getItems().get(0).getId());

        ViewStateRequest post = new ViewStateRequest(Request.Method.POST, "http://pib.nic.in/newsite/pmreleases.aspx?mincode=61",
                CabinetDecisions.class, null, null);
        // The caller's form body comes first, then the parsed view state and generator are
        // appended URL-encoded, so abc+1/2 becomes abc%2B1%2F2.
        post.setFormBody("__CALLBACKPARAM=15|11|2025|61|0");
        String body = new String(post.getBody(), StandardCharsets.UTF_8);
        assertTrue(body.startsWith("__CALLBACKPARAM=15|11|2025|61|0&__VIEWSTATE=abc%2B1%2F2"));
        assertTrue(body.endsWith("&__VIEWSTATEGENERATOR=GEN9"));
    }

    @Test
    public void releasePageGivesItsContentUnderTheFeedTitle() {
        String page = "<html><body>"
                + "<div class=\"innner-page-main-about-us-content-right-part\" id=\"thd1\">Posted On: 15 DEC 2025 <span>by PIB Delhi</span></div>"
                + "<div class=\"innner-page-main-about-us-content-right-part\"><div>Cabinet approves rail line</div>"
                + "<p>The Union Cabinet approved the line.</p></div></body></html>";
        StoryDetailItem item = (StoryDetailItem) parse("http://pib.nic.in/Pressreleaseshare.aspx?PRID=654321",
                StoryDetailItem.class, FeedRequest.PARSE_TYPE.JSOUP, page);

        // The title is the one set on the request, not the page's first div, and that div's text
        // is left out of the content.
        assertEquals("Cabinet approves rail line (feed)", item.getTitle());
        assertTrue(item.getContent().contains("The Union Cabinet approved the line."));
        assertTrue(!item.getContent().contains("Cabinet approves rail line"));
    }

    /**
     * Builds a GET FeedRequest with no listeners, passes the body in as a UTF-8 response with an
     * HTML content type, and returns the parsed result, so no network is used.
     */
    private static Object parse(String url, Class<?> type, FeedRequest.PARSE_TYPE parseType, String body) {
        FeedRequest request = new FeedRequest(Request.Method.GET, url, type, null, null);
        request.setParseType(parseType);
        request.setStoryTitle("Cabinet approves rail line (feed)");
        NetworkResponse response = new NetworkResponse(body.getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Type", "text/html; charset=utf-8"));
        return request.parseNetworkResponse(response).result;
    }
}
