/*
 * Static helpers for the reader: sizing images from the screen, reading and writing URLs on the
 * clipboard, pulling a link out of free text, launching WebViewActivity, and rewriting article
 * HTML into the styled reader page. buildReaderHtml ties pages to HtmlFileStore's stylesheet path
 * and to the current font and theme classes in PIBStyleSettings.
 */
package com.lorbelix.pib.reader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorbelix.pib.application.PIBApplication;
import com.lorbelix.pib.models.Stories;

import java.net.MalformedURLException;
import java.net.URL;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ReaderUtils {

    /**
     * -1 means the screen has not been measured yet. getMinScreenSize fills it in once and reuses
     * the value after that.
     */
    private static int minScreenSize = -1;

    /**
     * Takes the shorter screen side minus a 16dp margin in pixels, divides it by columns and
     * multiplies by dpImageSize. Example: 1080px at density 3 gives 1080 - 48 = 1032; with 2
     * columns and dpImageSize 1 the result is 516.
     */
    public static int scaledWidth(int columns, int dpImageSize) {
        float scaledImageWidth = (getMinScreenSize() * 1.0f - getDensity() * 16.0f)
                / columns * dpImageSize;
        return Math.round(scaledImageWidth);
    }

    public static int getMinScreenSize() {
        if (minScreenSize == -1) {
            WindowManager wm = (WindowManager) PIBApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Takes the smaller of width and height, so the value is the same in portrait and
            // landscape.
            minScreenSize = (metrics.widthPixels > metrics.heightPixels) ? metrics.heightPixels : metrics.widthPixels;
        }
        return minScreenSize;
    }

    public static float getDensity() {
        return PIBApplication.getContext().getResources().getDisplayMetrics().density;
    }

    /**
     * Returns the first clip item's text, normalized by URL.toString, only when java.net.URL
     * accepts it. It returns null when there is no clip, when the clip has no text, or when the
     * text is not a valid URL.
     */
    public static String getUrlFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) PIBApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            CharSequence clip = clipboard.getPrimaryClip().getItemAt(0).getText();
            if (clip != null) {
                try {
                    return new URL(clip.toString()).toString();
                } catch (MalformedURLException ignore) {
                }
            }
        }
        return null;
    }

    public static void copyToClipboard(String url) {
        String label = "copied_url";
        ClipboardManager clipboard = (ClipboardManager) PIBApplication.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, url);
        clipboard.setPrimaryClip(clip);
    }

    public static String extractUrl(String url) {
        int index = url.indexOf("http");
        if (index == -1) {
            return null;
        }
        url = url.substring(index);
        // The link ends at the first space, quote or line break, whichever comes first.
        index = url.indexOf(" ");
        if (index == -1 || url.indexOf("'") != -1 && url.indexOf("'") < index) {
            index = url.indexOf("'");
        }
        if (index == -1 || url.indexOf("\n") != -1 && url.indexOf("\n") < index) {
            index = url.indexOf("\n");
        }
        return url.substring(0, index == -1 ? url.length() : index);
    }

    public static void openUrlInWebView(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("STRING_URL", url);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("STRING_TITLE", title);
        }
        activity.startActivity(intent);
    }

    public static void openStoryInWebView(Activity activity, String url, boolean forceBody, Stories.Story story) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("STRING_URL", url);
        // Stored as a boolean under this key; WebViewActivity passes it on to ArticleExtractor.setForceBody.
        intent.putExtra("STRING_TITLE", forceBody);
        intent.putExtra("STRING_STORY", story);
        activity.startActivity(intent);
    }

    public static String buildReaderHtml(String title, String url, String html) {
        // Null or empty html, and pages whose URL contains the archive host in this check, are
        // returned unchanged.
        if (TextUtils.isEmpty(html) || url.contains("pibarchive.nic.in")) {
            return html;
        }
        try {
            Document doc = org.jsoup.parser.Parser.htmlParser().parseInput(html, "");
            for (Element e : doc.getAllElements()) {
                // Inline styles are stripped so the linked stylesheet controls how the page looks.
                e.removeAttr("style");
            }
            // String.valueOf turns a null title into the text "null", and htmlEncode escapes the
            // title before it is inserted into markup.
            String titleHtml = TextUtils.htmlEncode(String.valueOf(title));
            // The first child of body is the anchor for the inserted heading and site line. A body
            // with no children makes child(0) throw, and the outer catch then returns the original
            // html.
            Element body = doc.select("body").first().child(0);
            body.before(parseHtmlFragment("<h1>" + titleHtml + "</h1>"));
            try {
                body.before(parseHtmlFragment("<small class=\"sitename\">" + TextUtils.htmlEncode(String.valueOf(new URL(url).getHost())) + "</small>"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // Applies only to pages wrapped in a form. The element with id pimage is removed, and
            // the content of the element with id thd1 is wrapped again as small.thd1 so the
            // stylesheet can style it.
            if ("form".equalsIgnoreCase(body.tagName())) {
                Element pimage = body.getElementById("pimage");
                if (pimage != null) {
                    pimage.remove();
                }
                Element thd1 = body.getElementById("thd1");
                if (thd1 != null) {
                    thd1.before(parseHtmlFragment("<small class=\"thd1\">" + thd1.html() + "</small>"));
                    thd1.remove();
                }
            }
            Element head = doc.head();
            head.append("<title>" + titleHtml + "</title>");
            // The styles.css that HtmlFileStore.saveCss writes.
            head.append("<link id=css rel=\"stylesheet\" type=\"text/css\" href=\"file://" + HtmlFileStore.getInstance(PIBApplication.getContext()).getCssFile().getPath() + "\">");
            doc.body().attr("id", "booooooody");
            head.removeAttr("class");
            doc.body().addClass(PIBStyleSettings.getInstance().getFontStyle().getFamily() + " " +
                    PIBStyleSettings.getInstance().getTheme().getName());
            return doc.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * getAllElements lists the parsed document, html, head and body before the fragment's first
     * element, so index 4 is that element, for example the h1.
     */
    private static Element parseHtmlFragment(String html) {
        Element element = org.jsoup.parser.Parser.htmlParser().parseInput(html, "");
        element.addClass("my_own_class");
        return element.getAllElements().get(4);
    }
}
