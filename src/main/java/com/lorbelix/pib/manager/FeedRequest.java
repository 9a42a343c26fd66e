/*
 * Turns an HTTP response from a page or feed into the app's model objects and caches the results
 * that succeed. parseNetworkResponse first stores any cookie the response carries. It then picks a
 * path from parseType and modelClass: jsoup scraping of HTML, an XML pull parser for RSS, the
 * plain body string, or Gson for JSON. getHeaders sends a Cookie header whose language and region
 * come from Constants. The scrapers fill Stories or StoryDetailItem objects and save the ones that
 * have content to FeedCache under the request URL. When a non-empty body yields nothing, they set
 * an error flag unless suppressError is on. setParseType, setSuppressError and setStoryTitle only
 * take effect if they are called before the response is parsed.
 */
package com.lorbelix.pib.manager;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.database.FeedCache;
import com.lorbelix.pib.models.ArchiveList;
import com.lorbelix.pib.models.CabinetDecisions;
import com.lorbelix.pib.models.Ministries;
import com.lorbelix.pib.models.Photos;
import com.lorbelix.pib.models.Stories;
import com.lorbelix.pib.models.StoriesResponse;
import com.lorbelix.pib.models.StoryDetailItem;
import com.lorbelix.pib.reader.ReaderUtils;
import com.lorbelix.pib.util.AppUtils;
import com.lorbelix.pib.util.Constants;
import com.lorbelix.pib.util.PibArrayList;
import com.lorbelix.pib.util.SerializationUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The result type is Object because, depending on parseType and modelClass, the parsed result can
 * be a String, a Stories, a StoryDetailItem, a Gson-built model or null, and deliverResponse hands
 * it to the listener without a cast.
 */
public class FeedRequest extends Request<Object> {

    // RSS element whose text is currently being read
    private static final int FIELD_NONE = -1;
    private static final int FIELD_TITLE = 0;
    private static final int FIELD_LINK = 1;
    private static final int FIELD_DATE = 2;
    /**
     * Set by an item start tag, so whitespace text between the item tag and its first child is not
     * stored in any field.
     */
    private static final int FIELD_ITEM = 3;
    private static final int FIELD_DESCRIPTION = 4;

    /**
     * Receives every parsed result, including the null that parseHtml or parseRss return when
     * modelClass matches none of their branches.
     */
    private Response.Listener<Object> listener;
    private Priority priority = Priority.NORMAL;
    /**
     * JSON by default, so a request built without setParseType goes through the string or Gson
     * branch of parseNetworkResponse.
     */
    private PARSE_TYPE parseType = PARSE_TYPE.JSON;
    /**
     * When true, a parser that finds no items leaves the error flag unset, so the empty result is
     * returned without being marked as a failure.
     */
    private boolean suppressError = false;
    /**
     * A request nobody waits on goes behind the ones a screen is waiting for.
     */
    private boolean background = false;
    private Constants.STORYTYPE storyType = Constants.STORYTYPE.NEWS;
    /**
     * Each FeedRequest has its own map, so requests sent at the same time keep their own language,
     * and getHeaders rewrites its single "Cookie" entry on each call.
     */
    private Map<String, String> cookieMap = new HashMap<String, String>();

    /**
     * Static, so every FeedRequest shares these and they outlive the request. parseArchiveList and
     * parseCabinetDecisions overwrite them from the page's hidden form fields, but only with
     * non-empty values, so a page that lacks the fields keeps the earlier values.
     */
    static String viewState;
    static String viewStateGenerator = "";
    static String pageFieldName = "__Page";

    /**
     * parseStoryDetail writes this onto the cached detail item and passes it to ReaderUtils, so it
     * must be set through setStoryTitle before the response arrives.
     */
    private String storyTitle;

    String[] noiseKeywords = {"social", "footer", "shar", "menu", "navigation", "posts", "topics",
            "aside", "newsletter", "related", "ads", "banner", "hidden", "sidebar", "lates", "widget"};
    String[] skipTags = {"footer", "svg", "video","script","meta"};

    /**
     * modelClass decides the parser in parseNetworkResponse, parseHtml and parseRss. On the JSON
     * path, a null modelClass yields the raw body string.
     */
    public FeedRequest(int method, String url,
                       Class<?> modelClass,
                       Response.Listener<Object> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.modelClass = modelClass;
        this.listener = listener;
    }

    public void setStoryType(Constants.STORYTYPE storyType) {
        this.storyType = storyType;
    }

    public void setBackground(boolean background) {
        // While this is true, getPriority returns LOW whatever value setPriority stored.
        this.background = background;
    }

    public boolean isSuppressError() {
        return suppressError;
    }

    /**
     * This is read only when a parser finds no items or throws, so it must be set before the
     * response is parsed.
     */
    public void setSuppressError(boolean suppressError) {
        this.suppressError = suppressError;
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {

        try {
            // Decodes the body with the charset named in the response headers, or Volley's default
            // when none is given. Every branch but RSS works on this string. RSS re-reads the raw
            // bytes so that the pull parser handles the encoding itself.
            String stringResponse = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Set-Cookie wins over Cookie, and only one of them is stored. A response with neither
            // header leaves the stored cookie unchanged.
            if (response.headers.get("Set-Cookie") != null) {
                PIBApplication.setCookie(response.headers.get("Set-Cookie"));
            } else if (response.headers.get("Cookie") != null) {
                PIBApplication.setCookie(response.headers.get("Cookie"));
            }

            // parseType is checked first, so a JSOUP or RSS request never reaches the modelClass
            // tests. STRING and JSON share the two remaining branches.
            if (parseType == PARSE_TYPE.JSOUP) {
                Object result = parseHtml(stringResponse);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else if (parseType == PARSE_TYPE.RSS) {
                Object result = parseRss(response.data);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } else if (modelClass == null || modelClass == String.class) {
                return Response.success(stringResponse, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // Static and protected fields of the model are excluded, so Gson fills only the
                // fields that have neither modifier.
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
                Object obj = gson.fromJson(stringResponse, modelClass);
                return Response.success(obj, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        int langId = 0;
        // langId is forced to 1 when Constants.languageId is 1 or when getUrl() names one of these
        // pages. Otherwise it follows Constants.languageId.
        if (Constants.languageId == 1 || getUrl().contains("ModId=17") || getUrl().contains("ModId=16")
                || getUrl().contains("FactsheetDetails")) {
            langId = 1;
        } else {
            langId = Constants.languageId;
        }

        // The value is rebuilt on each call, so a change to Constants.languageId or
        // Constants.regionId shows in the next header build. Example: languageId 2 with a URL
        // containing "ModId=16" sends "Lang=1".
        cookieMap.put("Cookie", "ext_name=; style=null; _ga=; PIB_Accessibility=Lang=" + langId + "&Region=" + Constants.regionId + "; __atuvc=; _gid=; ASP.NET_SessionId=; _gat_gtag_UA_000000000_1=1");

        // Returns this instance's own map, which holds only the Cookie entry written above.
        return cookieMap;
    }

    public void setParseType(PARSE_TYPE parseType) {
        this.parseType = parseType;
    }

    private Class<?> modelClass;

    /**
     * STRING has no branch of its own in parseNetworkResponse. It follows the same modelClass
     * checks as JSON, returning the body as a String only when modelClass is null or String.
     */
    public enum PARSE_TYPE {
        JSON,
        JSOUP,
        STRING,
        RSS
    }

    /**
     * Picks a scraper by exact class identity, so a subclass of one of these models matches
     * nothing and gets null.
     */
    private Object parseHtml(String response) {

        if (modelClass == Stories.class) {
            return parseStories(response);
        }

        if (modelClass == StoryDetailItem.class) {
            return parseStoryDetail(response);
        }
        if (modelClass == Photos.class) {
            return parsePhotos(response);
        }
        if (modelClass == CabinetDecisions.class) {
            return parseCabinetDecisions(response);
        }
        // These requests get back a Stories built from the body's list items, not a
        // StoriesResponse. parseReleaseItems caches the result, but nothing here sets the error
        // flag.
        if (modelClass == StoriesResponse.class) {
            Element doc = Jsoup.parse(response).getElementsByTag("body").first();
            return parseReleaseItems(doc);
        }
        if (modelClass == ArchiveList.class) {
            return parseArchiveList(response);
        }

        return null;

    }

    /**
     * Builds a result only when modelClass is Stories; any other class gets null.
     */
    private Object parseRss(byte[] response) {

        if (modelClass == Stories.class) {
            Stories stories = new Stories();
            try {
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                parserFactory.setNamespaceAware(true);
                XmlPullParser parser = parserFactory.newPullParser();
                // Passing null as the encoding leaves it to the parser to work out from the
                // document.
                parser.setInput(new ByteArrayInputStream(response), null);
                int nextState = parser.getEventType();
                int currentField = FIELD_TITLE;
                String title = null, pubDate = null, storyId = null, link = null, description = null;
                Constants.STORYTYPE type = Constants.STORYTYPE.NEWS;

                ArrayList<Stories.Story> items = new ArrayList<>();

                // Events are handled one at a time: a start tag chooses which variable the next
                // text goes into, the text fills that variable, and an item end tag turns the
                // current values into a Story.
                while (nextState != XmlPullParser.END_DOCUMENT) {
                    switch (nextState) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName() != null) {
                                if (parser.getName().equals("item")) {
                                    currentField = FIELD_ITEM;
                                } else if (parser.getName().equals("title")) {
                                    currentField = FIELD_TITLE;
                                } else if (parser.getName().equals("description")) {
                                    currentField = FIELD_DESCRIPTION;
                                } else if (parser.getName().equals("link")) {
                                    currentField = FIELD_LINK;
                                } else if (parser.getName().equals("pubDate")) {
                                    currentField = FIELD_DATE;
                                }
                            }

                            break;
                        case XmlPullParser.END_TAG:

                            if (parser.getName() != null) {
                                if (parser.getName().equals("item")) {
                                    // Items without a title are dropped.
                                    if (!TextUtils.isEmpty(title)) {
                                        // Audio items get the digits of pubDate appended, so the
                                        // id also depends on the publish time. Example: storyId
                                        // "567890123" with pubDate "Tue 10:30" gives
                                        // "5678901231030".
                                        if (type == Constants.STORYTYPE.AUDIO && !TextUtils.isEmpty(pubDate)) {
                                            storyId += pubDate.replaceAll("[^0-9]", "");
                                        }
                                        Stories.Story story = new Stories.Story(title, storyId, pubDate);
                                        // For these feeds the stored link is replaced by a share
                                        // URL built from storyId, whatever the item's own link
                                        // text was.
                                        if (getUrl().contains("ModId=6")) {
                                            link = "http://pib.nic.in/Pressreleaseshare.aspx?PRID=" + storyId;
                                        }
                                        story.setLink(link);
                                        story.setType(type);
                                        story.setDescription(description);
                                        // Stories from a URL containing that host are marked
                                        // external.
                                        if ( getUrl().contains("ddnews.gov.in")){
                                            story.setExternal(true);
                                        }
                                        items.add(story);
                                    }
                                } else {
                                    // Every other end tag clears currentField, so whitespace text
                                    // between elements cannot overwrite a value already read.
                                    currentField = FIELD_NONE;
                                }

                            }

                            break;

                        case XmlPullParser.TEXT:

                            if (currentField == FIELD_TITLE) {
                                title = parser.getText();

                            } else if (currentField == FIELD_DESCRIPTION) {
                                description = parser.getText();
                            } else if (currentField == FIELD_LINK) {
                                String linkText = parser.getText();
                                // The stored link has its spaces escaped as %20. storyId below is
                                // built from the unescaped text, which gives the same digits.
                                link = linkText.replace(" ", "%20");
                                // Example: "a/b/1234567890123.mp3" marks the item AUDIO, loses
                                // ".mp3", and leaves the 13 digits "1234567890123".
                                if (linkText.endsWith(".mp3")){
                                    type = Constants.STORYTYPE.AUDIO;
                                }
                                linkText= linkText.replace(".mp3","");
                                storyId = linkText.replaceAll("[^0-9]", "");
                                int length = storyId.length();
                                // keep only the last 9 digits
                                if ( length > 9){
                                    while (length > 9){
                                        length--;
                                    }
                                    // Continuing the example: the loop brings length down to 9, so
                                    // substring(13 - 9 = 4) keeps "567890123".
                                    storyId = storyId.substring(storyId.length()-length);
                                 }
                            } else if (currentField == FIELD_DATE) {
                                pubDate = parser.getText();

                            }

                            break;
                    }

                    nextState = parser.next();
                }
                // The list is attached even when it is empty. The updated time is the time of
                // parsing, not a date taken from the feed.
                stories.setStories(items);
                stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));

                if (items.size() > 0) {
                    // saveFeed is called only for a non-empty result, so this path never replaces
                    // an earlier cached copy with an empty one.
                    FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(stories), false);

                } else {
                    // parsing failed: set the error flag
                    if (response != null) {
                        if (!isSuppressError()) {
                            stories.setError(true);
                        }
                    }

                }

            } catch (Exception e) {

                // Any failure, including malformed XML, lands here. Items gathered so far are not
                // attached, because setStories has not run yet.
                e.printStackTrace();
                if (!isSuppressError()) {
                    stories.setError(true);
                }
            }

            return stories;
        }
        return null;
    }

    /**
     * Each div's first anchor is checked. Anchors whose href contains "relid" become stories whose
     * id is the whole href, unlike parseStories, which keeps only the digits.
     */
    private Stories parsePhotos(String response) {
        Stories stories = new Stories();
        PibArrayList<Stories.Story> items = new PibArrayList<>();

        try {
            Element document = Jsoup.parse(response);
            Elements divs = document.getElementsByTag("div");
            for (int i = 0; i < divs.size(); i++) {
                Element element = divs.get(i);
                Element anchor = element.select("a").first();
                if (anchor != null) {
                    String href = anchor.attr("href");
                    if (href.contains("relid")) {
                        Stories.Story story = new Stories.Story(anchor.text(),anchor.attr("href"),"");
                        items.add(story);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stories.setStories(items);
        stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));
        if (items.size() > 0) {
            FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(stories), false);

        } else {
            // parsing failed: set the error flag
            if (!TextUtils.isEmpty(response)) {
                if (!isSuppressError()) {
                    stories.setError(true);
                }
            }
        }
        return stories;

    }

    private Stories parseStories(String response) {
        Stories stories = new Stories();
        PibArrayList<Stories.Story> items = new PibArrayList<>();

        try {
            Element document = Jsoup.parse(response);
            Elements divs = document.getElementsByTag("div");
            for (int i = 0; i < divs.size(); i++) {
                Element element = divs.get(i);
                Element anchor = element.select("a").first();
                if (anchor != null) {
                    String href = anchor.attr("href");
                    if (href.contains("relid")) {
                        // Every digit in the href is kept, in order. Example:
                        // "page2.aspx?relid=12345" gives "212345".
                        String id = href.replaceAll("[^0-9]", "");

                            Stories.Story story = new Stories.Story(anchor.text(),id,"");
                            items.add(story);

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        stories.setStories(items);
        stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));
        if (items.size() > 0) {
            FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(stories), false);
        } else {
            // parsing failed: set the error flag
            if (!TextUtils.isEmpty(response)) {
                if (!isSuppressError()) {
                    stories.setError(true);
                }
            }
        }
        return stories;
    }

    private Stories parseArchiveList(String response) {

        Stories stories = new Stories();

        try {
            Element document = Jsoup.parse(response);
            Element body = document.getElementsByTag("body").first();

            Elements divs = body.getElementsByTag("div");

            // The hidden form fields are copied into the static fields first, so they are kept
            // even if the ministry or release parsing below throws.
            Elements hiddenFields = document.select("input[type=hidden]");
            if (hiddenFields != null){
                for (int i = 0; i < hiddenFields.size(); i++) {
                    Element e = hiddenFields.get(i);
                    String id = e.attr("id");
                    if (id != null && id.equals("__VIEWSTATE")) {
                        if (!TextUtils.isEmpty(e.attr("value")))
                            viewState = e.attr("value");
                    } else if (id != null && id.equals("__VIEWSTATEGENERATOR")) {
                        if (!TextUtils.isEmpty(e.attr("value")))
                            viewStateGenerator = e.attr("value");
                    }
                }
            }


            // If no element has the id "minID", this throws and the catch below swallows it. The
            // release list is then never read, so the result is empty and gets flagged unless
            // errors are suppressed.
            Elements options = body.getElementById("minID").getElementsByTag("option");
            Ministries ministries = new Ministries();
            ArrayList<Ministries.Ministry> ministryList = new ArrayList<>();
            for (int i = 0; i < options.size(); i++) {
                Element e = options.get(i);
                if (e.attr("value") != null) {
                    String value = e.attr("value");
                    String title = e.text();
                    Ministries.Ministry ministry = new Ministries.Ministry();
                    ministry.setValue(value);
                    ministry.setTitle(title);
                    ministryList.add(ministry);
                }
            }
            ministries.setMinistries(ministryList);

            // The ministry list is stored for the whole application before the releases are
            // parsed.
            PIBApplication.setMinistries(ministries);

            for (int i = 0; i < divs.size(); i++) {

                Element element = divs.get(i);
                String id = element.attr("id");
                if (id != null) {
                    // Each div with this id replaces stories with its parsed items, so when there
                    // are several, the last one wins.
                    if (element.attr("id").equals("lreleaseID")) {
                        stories = parseReleaseItems(element);
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set here as well because stories may still be the empty instance created above.
        stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));

        // parsing failed: set the error flag
        if (stories.getStories().isEmpty() && !TextUtils.isEmpty(response)) {
            if (!isSuppressError()) {
                stories.setError(true);
            }
        }

        return stories;
    }

    /**
     * Does the same as parseArchiveList, minus the ministry list: it copies the hidden form
     * fields, then takes releases from the "lreleaseID" divs, and flags an empty result when the
     * body was not empty.
     */
    private Stories parseCabinetDecisions(String response) {
        Stories stories = new Stories();

        try {
            Element document = Jsoup.parse(response);
            Element body = document.getElementsByTag("body").first();

            Elements divs = body.getElementsByTag("div");

            Elements hiddenFields = document.select("input[type=hidden]");
            if (hiddenFields != null) {
                for (int i = 0; i < hiddenFields.size(); i++) {
                    Element e = hiddenFields.get(i);
                    String id = e.attr("id");
                    if (id != null && id.equals("__VIEWSTATE")) {
                        if (!TextUtils.isEmpty(e.attr("value")))
                            viewState = e.attr("value");
                    } else if (id != null && id.equals("__VIEWSTATEGENERATOR")) {
                        if (!TextUtils.isEmpty(e.attr("value")))
                            viewStateGenerator = e.attr("value");
                    }
                }
            }

            for (int i = 0; i < divs.size(); i++) {

                Element element = divs.get(i);
                String id = element.attr("id");
                if (id != null) {
                    if (element.attr("id").equals("lreleaseID")) {
                        stories = parseReleaseItems(element);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));

        // parsing failed: set the error flag
        if (stories.getStories().isEmpty() && !TextUtils.isEmpty(response)) {
            if (!isSuppressError()) {
                stories.setError(true);
            }
        }

        return stories;
    }

    /**
     * Only list items with a non-empty onclick attribute become stories. The title is the item's
     * full text and the id is every digit in onclick; for example, "show(4521)" gives "4521". The
     * callers decide whether an empty result counts as an error.
     */
    private Stories parseReleaseItems(Element element) {
        Stories stories = new Stories();

        PibArrayList<Stories.Story> items = new PibArrayList<>();
        Elements listItems = element.getElementsByTag("li");
        for (int i = 0; i < listItems.size(); i++) {
            String title = listItems.get(i).text();
            String value = listItems.get(i).attr("onclick");
            if (!TextUtils.isEmpty(value)) {
                String id = value.replaceAll("[^0-9]", "");
                Stories.Story story = new Stories.Story(title,id,"");
                items.add(story);
            }
        }

        stories.setStories(items);
        stories.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));

        if (stories.getStories().size() > 0) {
            // Cached under the request URL. An empty list is neither cached nor flagged here.
            FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(stories), false);
        }
        return stories;
    }

    private StoryDetailItem parseStoryDetail(String response) {
        StoryDetailItem storyDetailItem;
        if (getUrl().contains("InfographicsDetails")){
            // parseInfographic sets no content, so infographic pages always take the fallback
            // branch below, which stores the whole body as the content.
            storyDetailItem = parseInfographic(response);
        } else {
            storyDetailItem = parseDetailPage(response);
        }

        // Either branch caches the item under the feed's title. Nothing is saved only when
        // both the parsed content and the body are empty.
        if (!TextUtils.isEmpty(storyDetailItem.getContent())) {
            storyDetailItem.setUrl(getUrl());
            // This replaces any title the parser set, such as col.text() or og:title, with
            // storyTitle. That is null if setStoryTitle was never called.
            storyDetailItem.setTitle(storyTitle);
            storyDetailItem.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));
            FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(storyDetailItem), true);
        } else {
            // parsing failed .  set original response to be saved.
            if (!TextUtils.isEmpty(response)) {
                storyDetailItem.setContent(response);
                storyDetailItem.setUrl(getUrl());
                storyDetailItem.setTitle(storyTitle);
                storyDetailItem.setUpdatedTime(AppUtils.formatDate(System.currentTimeMillis()));
                FeedCache.getInstance().saveFeed(getUrl(), SerializationUtils.serialize(storyDetailItem), true);
            }
        }

        // Reader HTML is built from whatever content the item ended up with, which may be the raw
        // body from the fallback. It is set only when ReaderUtils returns non-empty text.
        if(Constants.styledStories && !getUrl().contains("pibarchive.nic.in")  ) {
            String readerContent = ReaderUtils.buildReaderHtml(storyTitle, getUrl(),
                    storyDetailItem.getContent());
            if (!TextUtils.isEmpty(readerContent))
                storyDetailItem.setReaderHtml(readerContent);
        }

        return storyDetailItem;
    }

    private String coalesceText(String prefix, String value) {
        TextUtils.isEmpty(value);
        return value;
    }

    private StoryDetailItem parseDetailPage(String response) {
        StoryDetailItem storyDetailItem = new StoryDetailItem();

        try {
            String selector = "content-area";
            // The container class depends on the page type named in getUrl(). All other pages use
            // "content-area".
            if (getUrl().contains("PressReleseDetail") || getUrl().contains("Pressreleaseshare")) {
                selector = "innner-page-main-about-us-content-right-part";
            } else if (getUrl().contains("FactsheetDetails")) {
                selector = "pb40";
            }

            // Each element with the chosen class is handled in order, and a later one overwrites
            // the content and title written by an earlier one.
            Elements elements = Jsoup.parse(response).getElementsByClass(selector);


            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (element != null) {
                    String id = element.attr("id");

                    if (id != null) {
                        // The "thd1" block supplies the headline and header HTML. Its span is read
                        // as the headline before it is passed to remove().
                        if (id.equalsIgnoreCase("thd1")) {
                            // If the block has no span, last() gives null and the next line
                            // throws. The catch then ends parsing with whatever was already set.
                            Element headElement = element.getElementsByTag("span").last();
                            storyDetailItem.setHeadline(headElement.text());
                            headElement.remove();
                            storyDetailItem.setHeaderHtml(element.html());
                        } else {

                            // When the element is itself a div, jsoup includes it in
                            // getElementsByTag, so index 1 is its first descendant div. With fewer
                            // than two divs, get(1) throws and the catch below ends parsing.
                            Elements divs = element.getElementsByTag("div");

                            Element col = divs.get(1);
                            // col is detached before html() is read, which keeps its text out of
                            // the content. col.text() still works afterwards and becomes the
                            // title.
                            col.remove();

                            Elements textCenterElements = element.getElementsByClass("text-center");
                            if ( textCenterElements != null){
                                for ( Element eachTextCenterElement : textCenterElements){
                                    // Only elements whose value from className() is exactly "text-center"
                                    // are passed to remove(), not those that also carry other classes.
                                    if ( eachTextCenterElement.className().equals("text-center")){
                                        eachTextCenterElement.remove();
                                    }
                                }
                            }

                            String detail = coalesceText(getStoryTitle(), element.html());
                            // Leading markup is removed in a fixed order: up to two "<br>", one
                            // "<br />", one newline, then one more "<br />". Example:
                            // "<br><br>\n<p>x</p>" loses both br tags and then the newline,
                            // leaving "<p>x</p>".
                            if (detail.startsWith("<br>")) {
                                detail = detail.replaceFirst("<br>", "");
                            }
                            if (detail.startsWith("<br>")) {
                                detail = detail.replaceFirst("<br>", "");
                            }
                            if (detail.startsWith("<br />")) {
                                detail = detail.replaceFirst("<br />", "");
                            }
                            if (detail.startsWith("\n")) {
                                detail = detail.replaceFirst("\n", "");
                            }

                            if (detail.startsWith("<br />")) {
                                detail = detail.replaceFirst("<br />", "");
                            }

                            // If nothing is left after stripping, the detached column's text
                            // becomes the content instead.
                            if (!TextUtils.isEmpty(detail)) {
                                storyDetailItem.setContent(detail);
                                storyDetailItem.setTitle(col.text());
                            } else {
                                storyDetailItem.setContent(col.text());
                            }
                        }

                    }

                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return storyDetailItem;
    }

    /**
     * Reads only Open Graph meta properties: og:image sets the image URL and og:title sets the
     * title. The content is left empty, which sends parseStoryDetail into its fallback. Unlike the
     * other scrapers, this method does not catch exceptions.
     */
    private StoryDetailItem parseInfographic(String response)  {
        Element document = Jsoup.parse(response);
        StoryDetailItem storyDetailItem = new StoryDetailItem();
        Elements links = document.getElementsByAttribute("property");
        if ( links != null){

            for ( Element e : links){
                if ( e.attr("property").equals("og:image")){
                    storyDetailItem.setImageUrl(e.attr("content"));
                } else if ( e.attr("property").equals("og:title")){
                    storyDetailItem.setTitle(e.attr("content"));
                }

            }
        }

        storyDetailItem.setUrl(getUrl());
        return  storyDetailItem;
    }

    @Override
    protected void deliverResponse(Object response) {
        // Hands over the parsed object as is; callers cast it to the model they asked for.
        listener.onResponse(response);
    }

    @Override
    public Priority getPriority() {
        // background takes precedence over any priority stored through setPriority.
        return background ? Priority.LOW : priority;
    }

    public void setPriority(Priority priority) {
        // Has no effect while background is true.
        this.priority = priority;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }

    public String getStoryTitle(){  return this.storyTitle;}
}
