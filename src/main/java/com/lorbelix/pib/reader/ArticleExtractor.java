/*
 * Loads a page from a URL, or parses HTML handed in beforehand, and picks the element most likely
 * to hold the article. It tries, in order, a shared parent of itemprop articleBody elements, the
 * longest long article tag, a single element with id content, and finally a text-density score.
 * finishArticle flattens that element into a list of content nodes and rebuilds them as a new
 * document with a title heading, a site name and a stylesheet link. It then rewrites images and
 * iframes, saves the HTML and passes a ReaderPage to the listener. The document, url and article
 * fields are shared by all these steps, so the setters must be called before start.
 */
package com.lorbelix.pib.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.lorbelix.pib.application.PIBApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.parser.Parser;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * Extracts the readable content of an article page in a background thread, caches its images
 * and hands the resulting document to the listener.
 */
public class ArticleExtractor extends Thread {

  /**
   * Page being read; extractArticle replaces it when it follows a meta refresh, and finishArticle
   * reads its title.
   */
  private Document document;
  /**
   * Rebuilt reader document. It stays null until finishArticle runs, and stays null if no element
   * is chosen or the thread was interrupted; removeImage and the return of extractArticle rely on
   * it.
   */
  private Document article;
  /**
   * Base for resolving relative image sources and for the site name, and hashed to key the image
   * cache files; updated when a meta refresh is followed.
   */
  private String url = null;
  /**
   * When non-empty, run parses this instead of fetching url.
   */
  private String html;
  private String title;
  private String customTitle;
  /**
   * When true, the whole body left after clutter removal becomes the article and the density
   * search is skipped.
   */
  private boolean forceBody = false;

  /**
   * Raw listener that receives a ReaderPage once the article is saved; it may be null.
   */
  private final Response.Listener listener;

  public ArticleExtractor(String url, Response.Listener l) {
    this.url = url;
    this.listener = l;
  }

  public void setCustomTitle(String newTitle) {
    this.customTitle = newTitle;
  }

  public void setForceBody(boolean forceBody) {
    this.forceBody = forceBody;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  @Override
  public void run() {
    try {
      // A null or empty html means the page is fetched over the network; any other value is parsed
      // locally.
      boolean isUrl = TextUtils.isEmpty(html);
      if (isUrl) {
        document = Jsoup.connect(url).timeout(20000).userAgent("Mozilla/5.0 (compatible; Snacktory; +https://reader.example)").followRedirects(true).get();
      } else {
        document = Jsoup.parse(html);
      }

      extractArticle(document);
    } catch (InterruptedIOException ie) {
      // Re-marks the thread as interrupted after an interrupted read; nothing else runs
      // afterwards.
      Thread.currentThread().interrupt();
    } catch (IOException e) {
      // interrupted() is the static Thread method, so this check also clears the interrupt flag;
      // logging happens only when the thread was not interrupted.
      if (!this.interrupted())
        Log.i(getClass().getSimpleName(), "Couldn't load string.", e);
    }
  }

  /**
   * Public so an already parsed document can be processed directly on the caller's thread. It
   * returns article, which is null when no element qualifies or the thread was interrupted.
   */
  public Document extractArticle(Document doc) throws IOException {
    this.document = doc;
    Elements meta = document.getElementsByAttributeValue("http-equiv", "refresh");

    if (meta.size() > 0) {
      // follow a meta refresh redirect
      String url = ReaderUtils.extractUrl(meta.first().attr("content"));
      if (url != null) {
        // Only the first refresh tag is followed, and only once: the fetched page is not checked
        // for another refresh. url changes too, so image resolution and cache keys use the new
        // address.
        this.document = Jsoup.connect(url).timeout(20000).followRedirects(true).userAgent("Mozilla/5.0 (compatible; Snacktory; +https://reader.example)").get();
        this.url = url;
      }
    }

    // Thread.interrupted clears the flag; finishArticle checks it again before and after its slow
    // image work.
    if (!Thread.interrupted()) {
      Element bestElem = findArticleBodyByItemProp(document);
      if (bestElem == null) {
        bestElem = findArticleTag(document);
      }

      if (bestElem == null) {
        bestElem = findContentById(document);
      }

      // Clutter is removed after the structural searches but from the same tree, so an element
      // already chosen also loses its cluttered descendants.
      removeClutter(document);
      Element bodyElement = document.body();
      // The density search runs only when all three structural searches failed and forceBody is
      // off.
      if (!forceBody && bestElem == null && bodyElement != null) {
        bestElem = findDensestBlock(bodyElement);
      }

      // With forceBody the body wins even over a structural match found above.
      if (forceBody) {
        finishArticle(bodyElement);
      } else {
        finishArticle(bestElem);
      }
    }

    return article;
  }

  /**
   * Mutates nodes by inserting the heading at index 0 and the site name at index 1, then
   * serializes the list and parses it again. The new document therefore holds copies, detached
   * from the page. A title of "A & B" becomes "<h1>A &amp; B</h1>". A malformed url only omits the
   * site name.
   */
  private Document buildArticleDocument(Elements nodes, String articleTitle) {
    Document document;

    String encodedTitle = TextUtils.htmlEncode(articleTitle == null ? "" : articleTitle);
    nodes.add(0, parseSnippet("<h1>" + encodedTitle + "</h1>"));
    try {
      URL fullUrl = new URL(url);
      nodes.add(1, parseSnippet("<small class=\"sitename\">" + TextUtils.htmlEncode(fullUrl.getHost()) + "</small>"));
    } catch (MalformedURLException e) {
      e.printStackTrace();
    }

    document = Parser.htmlParser().parseInput(nodes.toString(), "");

    Element head = document.head();

    // The same encoded title is reused for the head, and the stylesheet is linked from the file
    // that HtmlFileStore returns.
    document.head().append("<title>" + encodedTitle + "</title>");
    head.append("<link id=css rel=\"stylesheet\" type=\"text/css\" href=\"file://" + HtmlFileStore.getInstance(PIBApplication.getContext()).getCssFile().getPath() + "\">");

    document.body().attr("id", "booooooody");

    return document;
  }

  /**
   * The element list is taken once before the loop and starts at index 1, so the element passed in
   * is never removed. Descendants of a removed element are still visited, but removing them only
   * changes the already detached subtree.
   */
  private void removeClutter(Element document) {
    String[] matchClasses = {"social", "footer", "shar", "posts", "topics", "aside", "newsletter", "related", "ads", "banner", "hidden", "sidebar", "lates", "widget"};
    String[] matchTags = {"footer", "svg", "video", "form"};

    Elements children = document.getAllElements();

    for (int i = 1; i < children.size(); i++) {
      Element child = children.get(i);
      if (!child.tagName().equals("body")) {
        // Any element whose class contains "modal" is removed, whatever its size.
        if (!child.className().toLowerCase().contains("modal")) {

          // remove the node if it's one of these special tags
          String[] dontWant = {"modal", "script", "meta"};
          boolean breakNext = false;

          for (String mustBeGone : dontWant) {
            if (child.tagName().equals(mustBeGone)) {
              child.remove();
              breakNext = true;
              break;
            }
          }

          if (breakNext) continue;

          // menus and navigation: remove them when their text is shorter than the text of the links
          if (child.className().toLowerCase().contains("menu") || child.className().toLowerCase().contains("navigation")) {
            int linksCharAmount = 0;
            int paragraphCharAmount = child.text().length();
            for (Element link : children.select("a")) {
              linksCharAmount += link.ownText().length();
            }
            if (paragraphCharAmount < linksCharAmount) {
              child.remove();
              continue;
            }
          }

          boolean needsRemoving = false;

          String tag = child.tagName();
          for (String matchTag : matchTags) {
            // These tags go only when their text is under 500 characters; a form holding 800
            // characters of text stays.
            if (tag.equals(matchTag) && child.text().length() < 500) {
              needsRemoving = true;
              break;
            }
          }

          String className = child.className().toLowerCase();
          String idName = child.id();
          // Comment sections are removed at any length. The class is lowercased but the id is
          // matched as written.
          if (needsRemoving || className.contains("comment") || idName.contains("comment")) {
            // remove if the node is about comments
            child.remove();
          }
          // remove short nodes whose class or id matches one of the ones in the matchClasses array
          else if (child.text().length() <= 500) {
            // Matching is by substring on the lowercased class and id, so a 120-character div with
            // class "Sidebar-left" is removed, and "shar" also matches "share-bar".
            boolean shouldRemove = false;
            String lowerId = child.id().toLowerCase();

            for (String match : matchClasses) {
              if (className.contains(match) || lowerId.contains(match)) {
                shouldRemove = true;
                break;
              }
            }

            if (shouldRemove) {
              child.remove();
            }
          }
        } else {
          child.remove();
        }
      }
    }
  }

  /**
   * Returns the parent of the articleBody elements only when they all share that one parent. For
   * example, two articleBody paragraphs in the same div give that div; one elsewhere gives null.
   */
  private Element findArticleBodyByItemProp(Element doc) {
    Elements bodyEle = doc.getElementsByAttributeValue("itemprop", "articleBody");

    if (bodyEle.size() > 0) {
      Element uniqueBody = bodyEle.first().parent(); // use the first one
      for (Element elem : bodyEle) {
        if (!elem.parent().equals(uniqueBody))
          return null;
      }
      return uniqueBody;
    }

    return null;
  }

  private Element findContentById(Element doc) {
    int linkTextLength = 0;
    Elements entries = doc.getElementsByAttributeValue("id", "content");
    // True only for exactly one element with id content.
    if (entries.size() <= 1 && entries.size() > 0) {
      Element content = entries.first();
      for (Element item : entries.select("a")) {
        linkTextLength += item.text().length();
      }

      // Link text is subtracted before the 500 threshold. For example, 1,200 characters with 800
      // in links leaves 400, so null is returned.
      if (content.text().length() - linkTextLength < 500) {
        return null;
      } else {
        return content;
      }
    }

    return null;
  }

  /**
   * Each element with its own text adds that text length to its nearest div, article, body or
   * noindex ancestor, or to itself if it is one of those tags. h1 elements are skipped. Containers
   * are merged through Candidate.equals, so their scores add up. The best container may then be
   * widened to an ancestor.
   */
  private Element findDensestBlock(Element document) {
    Elements elements = new Elements();

    for (Element ele : document.getAllElements()) {
      if (ele.ownText().length() > 0) {
        elements.add(ele);
      }
    }

    List<Candidate> candidates = new LinkedList<Candidate>();
    for (Element node : elements) {
      if (node.tagName().equals("h1")) continue;
      int score = 0;
      score += node.ownText().length();
      while (!(node.tagName().equals("div") || node.tagName().equals("article") || node.tagName().equals("body") || node.tagName().equals("noindex") || node.tagName().equals("body"))) {
        node = node.parent();
      }

      // Text under noindex, or under a container styled exactly "display:none;", is not counted.
      if (node.tagName().equals("noindex") || node.attr("style").equals("display:none;"))
        continue;

      Candidate nodeCandidate = new Candidate(node);

      int index = candidates.indexOf(nodeCandidate);
      if (index < 0) {
        candidates.add(nodeCandidate.setScore(score));
      } else {
        Candidate origCandidate = candidates.get(index);
        origCandidate.setScore(origCandidate.getScore() + score);
      }
    }

    if (candidates.size() == 0) {
      return null;
    }

    // Candidate ordering puts the highest score first.
    Collections.sort(candidates);
    Element firstBlock = candidates.get(0).getElement();
    // The regex "." selects every element in the block whose own text has at least one character.
    Elements blocks = firstBlock.getElementsMatchingOwnText(".");
    int lastBlockTextLength = totalTextLength(blocks);
    // parents() lists the nearest ancestor first. Index 0, the direct parent, is skipped, so the
    // first comparison is the grandparent against the chosen block, and the loop stops at body.
    Elements parentBlocks = firstBlock.parents();
    // widen the block to a parent when the parent adds enough text per additional element
    Element previousElement = firstBlock;
    for (Element i : parentBlocks) {
      int index = parentBlocks.indexOf(i);
      if (index == 0) continue;
      Element nextElement = i;
      if (nextElement.tagName().equals("body")) break;
      Elements nextElementParagraphs = nextElement.getElementsMatchingOwnText(".");
      int blockTextLength = totalTextLength(nextElementParagraphs);
      int pAdditional = nextElementParagraphs.size() - blocks.size();
      int nParagraphs = nextElement.getAllElements().size() - previousElement.getAllElements().size();
      // Widening requires added own-text per added text element, damped by the added element
      // count, to exceed 25. For example, 600 more characters over 4 more text elements and 50
      // more elements gives 600/4 = 150, then 150/2 = 75, so the ancestor is taken. Later
      // ancestors are still tested against their own child even when one fails.
      if ((blockTextLength - lastBlockTextLength) * 1.0f / Math.max(1, pAdditional) / Math.max(nParagraphs * 0.04f, 1f) > 25f) {
        firstBlock = nextElement;
      }

      blocks = nextElementParagraphs;
      previousElement = nextElement;
      lastBlockTextLength = blockTextLength;
    }

    return firstBlock;
  }

  /**
   * Sums own text only, so a list holding both a parent and its child does not count the child's
   * text twice.
   */
  private int totalTextLength(Elements paragraphs) {
    int txtLenAll = 0;

    for (Element elem : paragraphs) {
      txtLenAll += elem.ownText().length();
    }
    return txtLenAll;
  }

  private Element findArticleTag(Element documentElement) {
    // The article elements are sorted by full text length, longest first. A nested article is
    // shorter than its outer one, so the outer one wins.
    Elements article = documentElement.select("article");

    if (article.size() > 0) {
      Collections.sort(article, new Comparator() {
        @Override
        public int compare(Object first, Object second) {
          return compareElements((Element) first, (Element) second);
        }

        public int compareElements(Element first, Element second) {

          // longest first
          return second.text().length() - first.text().length();
        }
      });

      Element firstArticle = article.first();
      // The longest article is accepted only with more than 600 characters of text.
      boolean validArticleLength = firstArticle.text().length() > 600;

      if ((firstArticle != null) && (validArticleLength))
        return firstArticle;
    }

    return null;
  }

  /**
   * Strips header and noindex elements from the chosen element, settles the title, and collects
   * content nodes. It builds the article document, rewrites images, styles and iframes, then saves
   * it and notifies the listener. A null element or an interrupt ends it with article unchanged.
   */
  private void finishArticle(Element bestMatchElement) {
    if (Thread.interrupted() || bestMatchElement == null) {
      return;
    }

    final Elements headers = bestMatchElement.select("header");
    if (headers.size() > 0) {
      headers.remove();
    }
    // remove all noindex tags
    Elements noindexes = bestMatchElement.select("noindex");
    int remaining = noindexes.size();

    while (remaining > 0) {
      noindexes.get(remaining - 1).remove();
      remaining--;
    }

    title = document.title();
    Elements h1Elem = bestMatchElement.select("h1");

    if (h1Elem.size() > 0) {
      Element realTitleElem = h1Elem.get(0);
      String realTitle = realTitleElem.text();
      // Non-breaking spaces are normalised before comparing. For example, a page title "Storm hits
      // coast | Daily" with h1 "Storm hits coast" sets the title to the h1 text and removes the
      // h1, so the heading added later is not doubled. An empty h1 is always contained, so it is
      // always removed.
      if (title.replace('\u00A0', ' ').contains(realTitle.replace('\u00A0', ' '))) {
        realTitleElem.remove();
        title = realTitle;
      }
    }

    Elements nodes = collectContentNodes(bestMatchElement);

    // drop trailing nodes that have neither text nor an image
    for (int i = nodes.size(); i > 0; i--) {
      Element node = nodes.get(i - 1);
      if (node.tagName().equals("img") || node.text().length() > 0)
        break;

      nodes.remove(node);
    }

    // A non-empty custom title always wins over the detected one.
    if (!TextUtils.isEmpty(customTitle)) {
      article = buildArticleDocument(nodes, customTitle);
    } else {
      article = buildArticleDocument(nodes, title);
    }

    // Each image is resolved, stripped of its size and then downloaded on this thread. An image
    // removed by resolveImageSrc, or left without my-own-ar-src, is skipped by cacheImage.
    Elements images = article.select("img, amp-img");
    for (Element imgElem : images) {
      resolveImageSrc(imgElem);
      stripSizeAttributes(imgElem);
      cacheImage(imgElem);
    }

    // Runs before the iframe pass, so the width style set for iframes below is not stripped again.
    Elements allContents = article.getAllElements();
    for (Element e : allContents) {
      stripStyleAttribute(e);
    }

    // fit iframes with fixed sizes to the screen width
    Elements iframes = article.select("iframe");
    for (Element currentIframe : iframes) {
      if (currentIframe.attr("height").contains("%")) {
        currentIframe.removeAttr("height");
      }
      if (currentIframe.attr("width").contains("%")) {
        currentIframe.removeAttr("width");
      }

      // Only when both sizes are missing does the iframe get a full-width style; if just one is
      // missing it is left alone.
      if (currentIframe.attr("width").equals("") && currentIframe.attr("height").equals("")) {
        currentIframe.attr("style", "width: 100%;");
      }

      String width_s = currentIframe.attr("width");
      String height_s = currentIframe.attr("height");

      if (width_s.equals("") || height_s.equals("")) {
        continue;
      }

      width_s = width_s.replace("px", "");
      height_s = height_s.replace("px", "");

      float width, height;
      try {
        width = Float.parseFloat(width_s);
        height = Float.parseFloat(height_s);
      } catch (NumberFormatException e) {
        // a size in other units is left as it is
        continue;
      }

      // The width is the smaller screen side divided by density, minus 16 times density, and the
      // height keeps the aspect ratio. For example, 1080 and density 3 give 360 − 48 = 312, and a
      // 560×315 iframe becomes 312×176.
      int videoRealWidth = Math.round(ReaderUtils.getMinScreenSize() / ReaderUtils.getDensity() - 16 * ReaderUtils.getDensity());
      int videoRealHeight = Math.round(videoRealWidth * (height * 1.0f / width));

      currentIframe.attr("width", String.valueOf(videoRealWidth));
      currentIframe.attr("height", String.valueOf(videoRealHeight));
    }

    // After an interrupt nothing is saved and the listener is not called.
    if (Thread.interrupted())
      return;

    HtmlFileStore.getInstance(PIBApplication.getContext()).saveHtml(url, article, false);

    if (listener != null)
      listener.onResponse(new ReaderPage(url, article));
  }

  /**
   * Walks the child nodes, text nodes included, and groups everything between br elements into one
   * run. Each run becomes a p element, unless it is a single node starting with '<', which is
   * parsed back into its own element. hr becomes an empty hr. For example, "Hello
   * <b>world</b><br>Next" gives a p with "Hello <b>world</b>" and a p with "Next".
   */
  private Elements collectTextRuns(Element bestMatchElement) {
    Elements nodes = new Elements();

    List<Node> nodeList = bestMatchElement.childNodes();
    StringBuilder textRun = new StringBuilder();
    int nNodes = 0;

    for (Node node : nodeList) {
      String nodeHtml = node.toString();

      if (nodeHtml.equals("<hr>")) {
        nodes.add(new Element(Tag.valueOf("hr"), ""));
        continue;
      }

      // Nodes whose HTML is two characters or shorter are not added to a run, so a lone ", " text
      // is dropped.
      if (!nodeHtml.equals("<br>")
              && !nodeHtml.equals("")
              && !nodeHtml.equals(" ")
              && nodeList.indexOf(node) != nodeList.size() - 1) {
        // collect the nodes between line breaks into one text run
        if (nodeHtml.length() > 2) {
          textRun.append(nodeHtml);
          nNodes++;
        }
        continue;
      }

      // The last child is appended even if it is a br or blank.
      if (nodeList.indexOf(node) == nodeList.size() - 1) {
        // the last node completes the current text run, and counts, so that its text is kept
        textRun.append(nodeHtml);
        nNodes++;
      }

      // a line break or the last node closes the current text run
      if (textRun.length() != 0) {
        Element textRunIntermediate;
        if (textRun.toString().charAt(0) == '<' && nNodes == 1) {
          textRunIntermediate = parseSnippet(textRun.toString());
        } else {
          textRunIntermediate = new Element(Tag.valueOf("p"), "").append(textRun.toString());
        }
        textRun.setLength(0);

        textRunIntermediate.addClass("my_own_class");
        nodes.add(textRunIntermediate);
        nNodes = 0;
      }
    }

    return nodes;
  }

  private Element parseSnippet(String textRun) {
    // we parse the snippet; index 4 of all parsed elements is the first element inside the body
    Element object = Parser.htmlParser().parseInput(textRun, "");
    object.addClass("my_own_class");
    // The snippet must yield at least one element in the body, or get(4) fails; with nested tags
    // the outermost one is returned.
    object = object.getAllElements().get(4);
    return object;
  }

  /**
   * Elements with more than 3 characters of their own text are split into text runs so loose text
   * is kept; otherwise only child elements are examined. Each node is kept whole, descended into
   * recursively or dropped, depending on its tag and text density.
   */
  private Elements collectContentNodes(Element bestMatchElement) {
    Elements nodes = new Elements();
    Elements sourceNodes;

    if (bestMatchElement.ownText().length() > 3) {
      sourceNodes = collectTextRuns(bestMatchElement);
    } else {
      sourceNodes = bestMatchElement.children();
    }

    for (Element node : sourceNodes) {
      if (node.equals(bestMatchElement)) continue;
      boolean hasAttachment = node.select("img,amp-img, iframe").size() > 0;
      boolean hasManyText = false;

      int imgCount = 0;
      if (hasAttachment)
        imgCount = node.select("img, amp-img").size();
      // br elements anywhere in the node are subtracted from its direct child count.
      int p = node.children().size() - node.select("br").size();
      if (p > 0) {
        // Integer density: text minus link text, plus 100 per image, divided by p. For example,
        // 400 characters with 100 in links, 1 image and 5 children give (400 − 100 + 100) / 5 =
        // 80, which is over 30. With p at zero or below the node counts as dense.
        hasManyText = ((node.text().length() - totalTextLength(node.select("a")) + imgCount * 100) / p > 30);
      } else {
        hasManyText = true;
      }

      switch (node.tagName()) {
        case "iframe":
        case "amp-img":
        case "img":
          nodes.add(node);
          break;
        case "picture":
          nodes.add(node.select("img").first());
          break;
        case "h1":
        case "h2":
        case "h3":
        case "h4":
        case "h5":
        case "h6":
        case "cite":
        case "i":
        case "b":
        case "mark":
        case "small":
        case "del":
        case "ins":
        case "sub":
        case "sup":
        case "strong":
        case "q":
        case "blockquote":
        case "em":
        case "ul":
        case "ol":
        case "p":
        case "figcaption":
        case "pre":
        case "code":
        case "a":
          // Text-level tags are kept whole when they hold text or media; otherwise they are
          // searched only if they contain an h1 or are dense.
          if (node.hasText() || hasAttachment) {
            nodes.add(node);
          } else if (node.select("h1").size() > 0 || hasManyText) {
            nodes.addAll(collectContentNodes(node));
          }
          break;
        case "table":
        case "td":
        case "tbody":
        case "tr":
          // without nested divs the table part is taken as a whole
          if (node.select("div").size() == 0 && (node.hasText() || hasAttachment)) {
            nodes.add(node);
          } else if (hasAttachment || node.select("h1").size() > 0 || hasManyText) {
            nodes.addAll(collectContentNodes(node));
          }
          break;
        case "article":
        case "center":
        case "div":
          // containers are searched for content
          if (hasAttachment || node.select("h1").size() > 0 || hasManyText) {
            nodes.addAll(collectContentNodes(node));
          }
          break;
        // Any other tag, such as span or figure, is kept unchanged.
        default:
          nodes.add(node);
          break;
      }
    }

    return nodes;
  }


  private void resolveImageSrc(Element imgElement) {
    // the first srcset candidate of an enclosing <picture> is preferred over the image's own attributes
    Iterator<Attribute> iterator;
    Attributes listOfAttributes;

    String originalSrc = null;

    Element nodeParent = imgElement.parent();
    if (nodeParent.tag().toString().equals("picture")) {
      Element source = nodeParent.select("source").first();
      if (source != null) {
        String srcsetUrl = source.attr("srcset");
        if (TextUtils.isEmpty(srcsetUrl)) {
          srcsetUrl = source.attr("data-srcset");
        }

        // Only the part before the first space is taken, so "a.jpg 1x, b.jpg 2x" gives "a.jpg"; a
        // srcset without a space falls back to the image's own attributes.
        if (!TextUtils.isEmpty(srcsetUrl) && srcsetUrl.contains(" ")) {
          originalSrc = srcsetUrl.substring(0, srcsetUrl.indexOf(" "));
        }
      }
    }

    if (originalSrc == null) {
      listOfAttributes = imgElement.attributes();
      originalSrc = imgElement.attr("src");
      if (!TextUtils.isEmpty(originalSrc) && originalSrc.startsWith("data:image")) {
        // inline base64 images are dropped
        imgElement.removeAttr("src");
        originalSrc = null;
      }

      if (TextUtils.isEmpty(originalSrc)) {
        // lazy loading attributes: take the first one that holds a value
        iterator = listOfAttributes.iterator();
        while (iterator.hasNext()) {
          Attribute attribute = iterator.next();
          // The attribute's string form covers both key and value. Every matching attribute with a
          // value is removed, and the first one found becomes the source.
          if (attribute.toString().contains("src") && !TextUtils.isEmpty(attribute.getValue())) {
            if (TextUtils.isEmpty(originalSrc)) originalSrc = attribute.getValue();
            imgElement.removeAttr(attribute.getKey());
          }
        }
      }

      if (TextUtils.isEmpty(originalSrc)) {
        originalSrc = imgElement.attr("data-lazy");
      }
    }

    if (TextUtils.isEmpty(originalSrc)) {
      imgElement.remove();
    } else {
      if (!originalSrc.startsWith("file:///android_asset")) {
        try {
          URI imgUri = new URI(originalSrc);
          if (!imgUri.isAbsolute()) {
            originalSrc = new URL(new URL(this.url), originalSrc).toString();
          }
        } catch (Exception e) {
          Log.e(getClass().getSimpleName(), "Error while constructing src for image " + originalSrc, e);
          return;
        }
      }
      // The placeholder is shown until cacheImage points src at the cached file. The source is
      // kept in my-own-ar-src, and the class is replaced by the source's hash code.
      String backupsrc = "file:///android_res/drawable/placeholder_img.png";
      imgElement.attr("src", backupsrc);
      imgElement.attr("my-own-ar-src", originalSrc);
      imgElement.attr("class", String.valueOf(originalSrc.hashCode()));
    }
  }

  private void stripSizeAttributes(Element imgElement) {
    imgElement.removeAttr("width");
    imgElement.removeAttr("height");
  }

  private void stripStyleAttribute(Element element) {
    element.removeAttr("style");
  }

  /**
   * Runs only for images with a resolved source whose cache file does not exist yet. Images under
   * 200×150 are removed from the article. Wider ones are scaled to the smaller screen side, and
   * the result is saved asynchronously. On any failure the image keeps its placeholder, because
   * removeImage(false, …) does nothing.
   */
  private void cacheImage(final Element imgElement) {
    String src = imgElement.attr("my-own-ar-src");
    if (!TextUtils.isEmpty(src)) {
      HtmlFileStore htmlFileStore = HtmlFileStore.getInstance(PIBApplication.getContext());
      File cacheFile = htmlFileStore.getCacheFile(String.valueOf(url.hashCode()), String.valueOf(src.hashCode()), false);
      if (!cacheFile.exists()) {
        Bitmap bitmap = null;
        try {
          bitmap = downloadBitmap(src, new DownloadProgressListener() {
            @Override
            public void onProgress(float downloaded, int total) {
            }
          });

          int newWidth = bitmap.getWidth();
          // check if the image is not too small.
          if (bitmap.getWidth() < 200 || bitmap.getHeight() < 150) {
            removeImage(true, src);

            return;
          }

          int newHeight = ReaderUtils.scaledWidth(newWidth, bitmap.getHeight());

          // scale down to the screen width
          Bitmap outBitmap;
          newWidth = ReaderUtils.getMinScreenSize();
          if (bitmap.getWidth() > newWidth) {
            outBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
          } else {
            outBitmap = bitmap;
          }

          setLocalImageSrc(imgElement, src);
          HtmlFileStore.getInstance(PIBApplication.getContext()).saveImageAsync(url, src, outBitmap, false);

        } catch (Exception e) {
          Log.e(getClass().getSimpleName(), "failed to load bitmap", e);
          removeImage(false, src);

        }
      }
    }
  }

  /**
   * Reads the whole image into memory, reporting progress in KiB or MiB depending on its size, and
   * returns a recompressed bitmap. It returns null when the status is above 300 or when anything
   * throws, including a non-HTTP URL that fails the cast.
   */
  public Bitmap downloadBitmap(String url, DownloadProgressListener progressListener) {
    InputStream in = null;
    Bitmap bitmap = null;

    try {
      URL imgUrl = new URL(url);
      URLConnection conn = imgUrl.openConnection();
      conn.setReadTimeout(10000);
      conn.connect();

      int response = ((HttpURLConnection) conn).getResponseCode();
      if (response > 300) {
        return null;
      }

      in = conn.getInputStream();

      ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int byteReader;
      int size = 0;

      int contentLength = conn.getContentLength();
      float denom;

      if (contentLength >= 1048576) {
        denom = 1048576f;
      } else {
        denom = 1024f;
      }
      // size is still 0 here. An unknown length of -1 makes every percentage negative, so no
      // progress is reported.
      int finalSize = contentLength + size;
      int pc = 0;

      // report progress whenever another percent has been read
      while ((byteReader = in.read(buffer)) > -1) {
        byteOutput.write(buffer, 0, byteReader);
        size += byteReader;
        int newPC = size * 100 / finalSize;
        if (newPC - pc > 0) {
          // For example, with 2,097,152 bytes in total and 524,288 read, the percentage is 25 and
          // the reported amount is 0.5 MiB.
          progressListener.onProgress(Math.round(size / denom * 100) / 100f, finalSize);
          pc = newPC;
        }
      }

      byteOutput.flush();
      ByteArrayInputStream inputStream = new ByteArrayInputStream(byteOutput.toByteArray());
      BitmapFactory.Options options = new BitmapFactory.Options();

      bitmap = recompressBitmap(BitmapFactory.decodeStream(inputStream, null, options));
    } catch (Exception e1) {
      e1.printStackTrace();
      return null;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return bitmap;
  }

  /**
   * Encodes images with alpha as PNG, whose quality argument is ignored, and others as JPEG at
   * quality 100, then decodes the bytes into a new bitmap.
   */
  private Bitmap recompressBitmap(Bitmap bitmap) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    Bitmap out;

    if (bitmap.hasAlpha()) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 0, bytes);
    } else {
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
    }

    ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes.toByteArray());
    out = BitmapFactory.decodeStream(inputStream, null, null);

    return out;
  }

  /**
   * Only acts when srcExists is true. It removes the first article element with that source, so
   * article must be built and must contain it, and then saves the HTML asynchronously.
   */
  public void removeImage(boolean srcExists, String src) {
    if (srcExists) {
      article.getElementsByAttributeValue("my-own-ar-src", src).get(0).remove();
      HtmlFileStore.getInstance(PIBApplication.getContext()).saveHtmlAsync(url, article, false);
    }
  }

  /**
   * Uses the same hash-code keys as the existence check in cacheImage.
   */
  private void setLocalImageSrc(Element imageDataEl, String originalSrc) {
    // point the image at its cached file
    imageDataEl.attr("src", "file://" + HtmlFileStore.getInstance(PIBApplication.getContext()).getCacheFile(String.valueOf(url.hashCode()), String.valueOf(originalSrc.hashCode()), false).getPath());
  }

  /**
   * Equality and hash code depend only on the element, so findDensestBlock finds an existing
   * candidate and adds to its score. Ordering is reversed so sorting puts the highest score first:
   * 120 against 300 gives 180, placing 120 after 300.
   */
  private class Candidate implements Comparable {
    private Element element;
    private int score = 0;

    Candidate(Element element) {
      this.element = element;
    }

    public Element getElement() {
      return element;
    }

    public int getScore() {
      return score;
    }

    public Candidate setScore(int score) {
      this.score = score;
      return this;
    }

    @Override
    public int compareTo(Object o) {
      return compareScore((Candidate) o);
    }

    public int compareScore(Candidate o) {
      return o.getScore() - this.score;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null || getClass() != obj.getClass())
        return false;
      return this.element.equals(((Candidate) obj).getElement());
    }

    @Override
    public int hashCode() {
      return this.element.hashCode();
    }

    @Override
    public String toString() {
      return this.element.tag() + " " + score;
    }
  }
}
