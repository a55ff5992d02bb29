/*
 * Wraps a single shared OkHttpClient for plain GETs and form POSTs and turns every outcome into a
 * string, so callers test for "" instead of catching. It also supplies the DOM parsing and lookup
 * helpers that tasks apply to the returned XML. parse is the one method that throws, always as a
 * DOMException, so a "" from fetch passed straight to parse ends as a SYNTAX_ERR.
 */
package xmlapi;

import app.tvui.RetryingInterceptor;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Client for the XML API: GET requests (and form POSTs for credentials) whose body is returned as text, and the DOM helpers
 * the tasks use to read the answers. Every request method returns the body decoded as UTF-8, or ""
 * on any failure; it never throws and never returns null.
 */
public final class XmlApiClient {
    // One HTTP client for the whole app, built by the first instance.
    private static OkHttpClient client;

    /** The int is a leftover id and carries no meaning. */
    public XmlApiClient(int ignored) {
        // The class lock keeps two instances built at once from each creating a client. Later
        // instances reuse the first client, whose interceptor keeps a reference to the instance
        // that built it.
        synchronized (XmlApiClient.class) {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .followRedirects(true)
                        .addInterceptor(new RetryingInterceptor(this))
                        .build();
            }
        }
    }

    /** GETs the url and returns the body as UTF-8 text, or "" on any failure. */
    public String fetch(String url) {
        return execute(url, null);
    }

    /**
     * POSTs the url's query, already encoded, as a form body to the url's path, so that passwords and the session
     * stay out of the URL; returns the body as {@link #fetch} does.
     */
    public String post(String url) {
        // Example: "a/b?x=1&y=2" posts "x=1&y=2" to "a/b", and a url with no '?' gets an empty
        // form body. Only the first '?' splits.
        int q = url.indexOf('?');
        return execute(q < 0 ? url : url.substring(0, q), RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded"), q < 0 ? "" : url.substring(q + 1)));
    }

    private String execute(String url, RequestBody form) {
        try {
            Request.Builder request = new Request.Builder().url(url);
            // A null form means GET; otherwise the form is sent as a POST.
            Response response = client.newCall(form == null ? request.build() : request.post(form).build()).execute();
            try {
                ResponseBody body = response.body();
                return body == null ? "" : new String(body.bytes(), StandardCharsets.UTF_8);
            } finally {
                // Closed in finally so the connection is released even when reading the body
                // fails.
                response.close();
            }
        } catch (Exception e) {
            // Bad URLs, network errors and body read errors all land here, so a failure returns
            // the same "" as an empty body.
            return "";
        }
    }

    /** Parses an XML text; null, empty or malformed input throws a DOMException. */
    public static Document parse(String xml) {
        if (xml == null || xml.isEmpty()) {
            throw new DOMException(DOMException.SYNTAX_ERR, "empty document");
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Coalescing folds CDATA sections into the adjacent text nodes, so getTextContent
            // returns one string for mixed text and CDATA.
            factory.setCoalescing(true);
            factory.setNamespaceAware(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            // String.valueOf turns a null message into "null" rather than passing null on.
            throw new DOMException(DOMException.SYNTAX_ERR, String.valueOf(e.getMessage()));
        }
    }

    /** Text of the first descendant of element named tag (CDATA included), or "" if there is none. */
    public static String getValue(Element element, String tag) {
        NodeList nodes = element.getElementsByTagName(tag);
        // getElementsByTagName searches all descendants in document order, so a nested element of
        // the same name can be the one returned. getTextContent joins the text of all its
        // descendants.
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    /** The element's own text. */
    public static String getText(Element element) {
        return element.getTextContent();
    }

    /** Puts the values of three tags into map under their keys. */
    public static void put3(Element e1, String t1, Map m, String k1, Element e2, String t2, String k2,
            Element e3, String t3, String k3) {
        // Each lookup is independent, so the three tags may come from different elements, and a
        // repeated key keeps the last value.
        m.put(k1, getValue(e1, t1));
        m.put(k2, getValue(e2, t2));
        m.put(k3, getValue(e3, t3));
    }
}
