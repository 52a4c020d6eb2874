// Stand-in for the app's servers, on 127.0.0.1:8081 (www.tour-server.example through the hosts
// file): serves the content files under its root folder, takes the feedback upload (POST
// /feedback, multipart/form-data) and answers the IMSILogin SOAP call (POST /udb) after checking
// its Authenticator with the shared key it is given.
package server;

import com.linkage.iua.domain.security.DigestForString;
import com.linkage.iua.domain.security.EncodeUtil;
import com.linkage.iua.domain.security.EncryptUtil;
import com.linkage.iua.domain.security.Security;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class StandInServer {
    public static final int PORT = 8081;
    private static final String[] LOGIN_FIELDS = {"SrcSsDeviceNo", "AuthSsDeviceNo", "IMSI", "UDBTokenFlag", "IPAddress", "TimeStamp", "Extension"};

    private final File mRoot;
    private final String mUdbKey;
    private HttpServer mServer;
    private volatile Map<String, String> mLastFeedback;

    public StandInServer(File root, String udbKey) {
        mRoot = root;
        mUdbKey = udbKey;
    }

    public StandInServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::serveFile);
        mServer.createContext("/feedback", this::takeFeedback);
        mServer.createContext("/udb", this::signIn);
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The four fields of the last feedback upload read, or null. */
    public Map<String, String> lastFeedback() {
        return mLastFeedback;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        File file = new File(mRoot, ex.getRequestURI().getPath());
        if (!file.getCanonicalPath().startsWith(mRoot.getCanonicalPath()) || !file.isFile()) {
            answer(ex, 404, "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            String name = file.getName();
            ex.getResponseHeaders().set("Content-Type", name.endsWith(".xml") ? "text/xml; charset=utf-8"
                    : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
            answer(ex, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private void takeFeedback(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("boundary=(\\S+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (m.find() && body.contains("--" + m.group(1) + "--")) {
            for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
                Matcher field = Pattern.compile("name=\"(\\w+)\"\r\n\r\n(.*)", Pattern.DOTALL).matcher(part);
                if (field.find()) {
                    fields.put(field.group(1), field.group(2).replaceAll("[\r\n]+$", ""));
                }
            }
        }
        if (!fields.keySet().containsAll(java.util.Arrays.asList("question1", "question2", "question3", "suggestion"))) {
            answer(ex, 400, ("unreadable feedback, fields found: " + fields.keySet()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        mLastFeedback = fields;
        System.out.println("stand-in server: feedback received " + fields);
        answer(ex, 200, ("received " + fields).getBytes(StandardCharsets.UTF_8));
    }

    private void signIn(HttpExchange ex) throws IOException {
        Map<String, String> answer = new LinkedHashMap<String, String>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
            StringBuilder content = new StringBuilder();
            for (String field : LOGIN_FIELDS) {
                content.append(text(doc, "udb:" + field));
            }
            String expected = new String(EncodeUtil.encodeBase64(EncryptUtil.encrypt(
                    DigestForString.messageSHA1(content.toString()), Security.getKey(mUdbKey))), StandardCharsets.UTF_8);
            if (expected.equals(text(doc, "udb:Authenticator"))) {
                String imsi = text(doc, "udb:IMSI");
                answer.put("ResultCode", "0");
                answer.put("UserID", "imsi" + imsi);
                answer.put("Extension", text(doc, "udb:Extension"));
                answer.put("UDBToken", UUID.randomUUID().toString());
            } else {
                answer.put("ResultCode", "1002");
                answer.put("ErrorDescription", "Authenticator mismatch");
            }
        } catch (Exception e) {
            answer.put("ResultCode", "1001");
            answer.put("ErrorDescription", "Bad request: " + e.getMessage());
        }
        StringBuilder xml = new StringBuilder("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<IMSILoginResult xmlns=\"http://udb.chinatelecom.com\">");
        for (Map.Entry<String, String> e : answer.entrySet()) {
            xml.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
        }
        xml.append("</IMSILoginResult></soap:Body></soap:Envelope>");
        System.out.println("stand-in server: IMSILogin answered ResultCode " + answer.get("ResultCode"));
        answer(ex, 200, xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            throw new IllegalArgumentException("no " + tag);
        }
        return nodes.item(0).getTextContent();
    }

    private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }
}
