/*
 * Each request goes through handle, which gathers query, url-encoded or multipart fields into one
 * map and uploaded files into another. Then route, synchronized so only one handler works on the
 * data folder at a time, checks the key and name before it dispatches on the lowercased path; the
 * Windows-trial and public-link paths skip that check. Handlers return an Integer, which is sent
 * as that status with no body, a String, which is sent as UTF-8 text, or a byte array, which is
 * sent as octet-stream, and any exception becomes 500. Accounts and jobs are Properties files,
 * loaded and stored again on each call. user() accepts a request only when userid equals the
 * stored id of username, and readable() admits the owner and the addresses the job is shared with.
 */
package com.melrilix.stubs.cloudserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the app's own cloud service, which can't be had: accounts and plans, file storage
 * and conversion jobs, sharing, comments, device registration, the Windows trial mail, and the
 * Dropbox account linked to a user (a folder). It answers the requests of com.melrilix.cloud and
 * com.melrilix.dropbox on 127.0.0.1 with plain JDK HTTP; the app is pointed at it with the system
 * property "cloud.root" (see cloud.ApiKey).
 *
 * Data folder (given to the constructor or as the first argument of main):
 *   accounts/EMAIL.properties     one account: id, password, names, plan, Dropbox link, devices
 *   jobs/ROWKEY/job.properties    one file: owner, name, folder ("path": "" or "/Pumps/Pump"), status,
 *                                 size, shares, public link
 *   jobs/ROWKEY/input/            the uploaded file(s); model.glovius: the viewer archive;
 *   jobs/ROWKEY/analyze.json      analyze data; comments/COMMENTID.json: comments
 *   dropbox/DROPBOXID/            stands in for the linked Dropbox account's files
 *   outbox/                       mails the service would send (Windows trial offer)
 *
 * Converting CAD formats into the viewer's archive is a CAD system's work and is not rebuilt: a
 * file whose content already is a viewer archive (a zip holding the "property" entry, which the
 * viewer reads first), whatever its name, is served as it is, any other gets the status
 * "Unconvertable". Exports: "json" (analyze data; none when the file has none) and "csv" (bill of
 * materials from the analyze data). The file list answers a folder row for each level of the
 * folders that hold the user's files. A Google ID token is read as the URL-safe Base64 of
 * {"email":"..."}.
 *
 * Start by hand: java -cp CLASSPATH com.melrilix.stubs.cloudserver.CloudServer DATA_DIR [PORT]
 */
public class CloudServer {
    static final String API_KEY = "YOUR_API_KEY";
    /** The value of R.string.publiclink: sharing "to" it makes a public link. */
    static final String PUBLIC_LINK = "publiclink";
    static final String SUCCESS = "success";
    static final int TRIAL_DAYS = 14;
    static final long TRIAL_LIMIT = 1L << 30, PLAN_LIMIT = 10L << 30, DAY = 24L * 3600 * 1000;
    static final String FORMATS = "glovius,json,csv";

    private final File dir;
    private HttpServer server;

    public CloudServer(File dir) {
        this.dir = dir;
    }

    /** Starts on 127.0.0.1; port 0 takes a free port. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: CloudServer DATA_DIR [PORT]");
            System.exit(2);
        }
        int port = new CloudServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Cloud server on http://127.0.0.1:" + port + "/ (app: -Dcloud.root=http://127.0.0.1:" + port + "/)");
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            readRequest(ex, p, files);
            reply = route(ex, ex.getRequestURI().getPath().trim().toLowerCase(Locale.ROOT), p, files);
        } catch (Exception e) {
            e.printStackTrace();
            reply = 500;
        }
        byte[] body = reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8)
                : reply instanceof byte[] ? (byte[]) reply : new byte[0];
        int code = reply instanceof Integer ? (Integer) reply : 200;
        ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized Object route(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        if (path.startsWith("/api/windowstrial/"))
            return windowsTrial(path.split("/"));
        if (path.startsWith("/public/"))
            return publicLink(path.substring("/public/".length()));
        if (!API_KEY.equals(p.get("key")) || !("androidapp".equals(p.get("name")) || "YOUR_API_ID".equals(p.get("name"))))
            return 403;
        switch (path) {
            case "/api/createaccount": return createAccount(p);
            case "/api/login": return login(p);
            case "/api/thirdpartylogin": return thirdPartyLogin(p);
            case "/api/dropboxlogin": return dropboxLogin(p);
            case "/api/v1/installeddevice": return device(p, "device.");
            case "/api/resetdevicenotifcation": return device(p, "notificationsreset.");
            case "/api/accountinfo": return accountInfo(p);
            case "/api/filelist": return fileList(p, false);
            case "/api/sharedfilelist": return fileList(p, true);
            case "/api/downloadglv2": return download(p);
            case "/api/downloadjob": return downloadJob(p);
            case "/api/downloadimage": return thumbnail(p);
            case "/api/uploadinput": return upload(p, files);
            case "/api/updateanalyze": return updateAnalyze(p, files);
            case "/api/share": return share(ex, p);
            case "/api/removeshared": return removeShared(p);
            case "/api/deletefile": return deleteFile(p);
            case "/api/commentsync": return "GET".equals(ex.getRequestMethod()) ? comments(p) : postComment(p);
            case "/api/deletecomment": return deleteComment(p);
            case "/api/assignplan": return assignPlan(p);
            case "/api/cancelplan": return cancelPlan(p);
            case "/api/getfilelist": return dropboxList(p);
            case "/api/translate": return translate(p);
            default: return 404;
        }
    }

    private static void readRequest(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null)
            parseForm(query, p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            byte[] delimiter = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0 && pos + delimiter.length + 1 < body.length && body[pos + delimiter.length] != '-') {
                int start = pos + delimiter.length + 2;
                int next = indexOf(body, delimiter, start);
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (fileName.find())
                    files.put(new File(fileName.group(1)).getName(), content);
                else if (name.find())
                    p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                pos = next;
            }
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
    }

    private static void parseForm(String form, Map<String, String> p) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- accounts ----

    private Object createAccount(Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        if (!isEmail(email) || p.getOrDefault("password", "").isEmpty())
            return "0x006";
        if (account(email) != null)
            return "0x001";
        return newAccount(email, p.get("password"), p.get("firstname"), p.get("lastname"), p.get("country")).getProperty("id");
    }

    private Object login(Map<String, String> p) throws IOException {
        Properties a = account(p.get("username"));
        if (a == null || a.getProperty("password", "").isEmpty() || !a.getProperty("password").equals(p.get("password")))
            return "Invalid username or password";
        return a.getProperty("id");
    }

    private Object thirdPartyLogin(Map<String, String> p) throws IOException {
        String email = null;
        try {
            String token = p.getOrDefault("token", "");
            String json = new String(Base64.getUrlDecoder().decode(token.replace('+', '-').replace('/', '_').replace("=", "")), StandardCharsets.UTF_8);
            email = new JSONObject(json).optString("email").trim().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            // not a token of the expected form
        }
        if (!"google".equalsIgnoreCase(p.get("service")) || !isEmail(email))
            return "Invalid token";
        Properties a = account(email);
        return (a != null ? a : newAccount(email, "", "", "", "")).getProperty("id");
    }

    /** Logs in with Dropbox, or links Dropbox to the account of that e-mail; creates it if new. */
    private Object dropboxLogin(Map<String, String> p) throws IOException {
        String email = p.getOrDefault("email", "").trim().toLowerCase(Locale.ROOT);
        if (!isEmail(email) || p.getOrDefault("token", "").isEmpty() || p.getOrDefault("dbxid", "").isEmpty())
            return "Invalid Dropbox account";
        Properties a = account(email);
        if (a == null)
            a = newAccount(email, "", "", "", "");
        a.setProperty("dbxid", p.get("dbxid"));
        a.setProperty("dbxtoken", p.get("token"));
        saveAccount(a);
        new File(dir, "dropbox/" + safe(p.get("dbxid"))).mkdirs();
        return a.getProperty("id");
    }

    private Object device(Map<String, String> p, String prefix) throws IOException {
        Properties a = account(p.get("username"));
        if (a == null)
            return "Invalid user";
        a.setProperty(prefix + p.getOrDefault("devicename", ""), prefix.startsWith("device") ? p.getOrDefault("devicetype", "") : now());
        saveAccount(a);
        return SUCCESS;
    }

    private Object accountInfo(Map<String, String> p) throws Exception {
        Properties a = user(p);
        if (a == null)
            return "Invalidplan";
        long size = 0;
        for (String id : jobIds()) {
            Properties j = job(id);
            if (a.getProperty("email").equals(j.getProperty("owner")))
                size += Long.parseLong(j.getProperty("size"));
        }
        String name = (a.getProperty("firstname", "") + " " + a.getProperty("lastname", "")).trim();
        return new JSONObject()
                .put("name", name.isEmpty() ? a.getProperty("email") : name)
                .put("plan", new JSONObject().put("name", planName(a)).put("remainingDays", String.valueOf(remainingDays(a))).put("status", status(a)))
                .put("limit", new JSONObject().put("accountLimit", String.valueOf(isPaid(a) ? PLAN_LIMIT : TRIAL_LIMIT)))
                .put("size", new JSONObject().put("accountSize", String.valueOf(size)))
                .put("info", new JSONObject().put("isDropboxLinked", !a.getProperty("dbxid", "").isEmpty()))
                .toString();
    }

    private Object assignPlan(Map<String, String> p) throws IOException {
        Properties a = user(p);
        if (a == null || p.getOrDefault("plan", "").isEmpty())
            return "Invalid user";
        if (isPaid(a))
            return a.getProperty("email") + " is already subscribed to " + a.getProperty("plan");
        a.setProperty("plan", p.get("plan"));
        a.setProperty("planstart", String.valueOf(System.currentTimeMillis()));
        a.setProperty("purchase", p.getOrDefault("purchaseTok", ""));
        saveAccount(a);
        return SUCCESS;
    }

    private Object cancelPlan(Map<String, String> p) throws IOException {
        Properties a = user(p);
        if (a == null || !isPaid(a) || !a.getProperty("plan").equals(p.get("plan")))
            return "No such plan";
        a.remove("plan");
        saveAccount(a);
        return SUCCESS;
    }

    private Object windowsTrial(String[] segments) throws IOException {
        // /api/windowstrial/NAME/KEY/EMAIL
        if (segments.length != 6 || !API_KEY.equalsIgnoreCase(segments[4]))
            return 403;
        Properties a = account(segments[5]);
        if (a == null)
            return "Invalid user";
        File outbox = new File(dir, "outbox");
        outbox.mkdirs();
        String mail = "To: " + a.getProperty("email") + "\nSubject: Your Windows desktop trial\n\n"
                + "Thank you for your interest. Your trial of the Windows desktop viewer is ready to download.\n";
        Files.write(new File(outbox, System.currentTimeMillis() + "-" + safe(a.getProperty("email")) + ".txt").toPath(), mail.getBytes(StandardCharsets.UTF_8));
        return SUCCESS;
    }

    private static boolean isPaid(Properties a) {
        return !a.getProperty("plan", "").isEmpty();
    }

    private static String planName(Properties a) {
        return isPaid(a) ? a.getProperty("plan") : "Trial";
    }

    private static long remainingDays(Properties a) {
        long now = System.currentTimeMillis();
        if (isPaid(a)) {
            long period = a.getProperty("plan").toLowerCase(Locale.ROOT).contains("annual") ? 365 : 30;
            return period - (now - Long.parseLong(a.getProperty("planstart"))) / DAY % period;
        }
        return Math.max(0, TRIAL_DAYS - (now - Long.parseLong(a.getProperty("created"))) / DAY);
    }

    private static String status(Properties a) {
        return isPaid(a) ? "active" : remainingDays(a) > 0 ? "trialing" : "trialended";
    }

    // ---- files ----

    private Object fileList(Map<String, String> p, boolean shared) throws Exception {
        Properties a = user(p);
        if (a == null)
            return "Invalid user";
        JSONArray rows = new JSONArray();
        Set<String> folders = new LinkedHashSet<>();
        for (String id : jobIds()) {
            Properties j = job(id);
            boolean mine = a.getProperty("email").equals(j.getProperty("owner"));
            if (shared ? sharedWith(j).contains(a.getProperty("email")) : mine)
                rows.put(row(id, j, shared));
            // The own list's folders, each level: "/Pumps/Pump" gives "/Pumps/Pump" and "/Pumps".
            for (String f = mine && !shared ? j.getProperty("path", "") : ""; !f.isEmpty(); f = f.substring(0, f.lastIndexOf('/')))
                folders.add(f);
        }
        for (String f : folders)
            rows.put(new JSONObject().put("RowKey", f).put("Path", f.substring(0, f.lastIndexOf('/'))).put("Filename", f.substring(f.lastIndexOf('/') + 1))
                    .put("IsUnlocked", true).put("OrginalFileModifiedTime", "").put("RootAnalyze", "").put("IsFolder", true)
                    .put("InputSize", "0").put("ConvertTo", "").put("Status", ""));
        return rows.toString();
    }

    private JSONObject row(String id, Properties j, boolean shared) throws Exception {
        String analyse = rootAnalyse(id);
        return new JSONObject()
                .put("RowKey", id)
                .put("Path", j.getProperty("path", ""))
                .put("Filename", j.getProperty("filename"))
                .put("IsUnlocked", Boolean.parseBoolean(j.getProperty("unlocked")))
                .put("OrginalFileModifiedTime", j.getProperty("modified"))
                .put(shared ? "RootAnalyse" : "RootAnalyze", analyse == null ? (shared ? JSONObject.NULL : "") : analyse)
                .put("IsFolder", false)
                .put("InputSize", j.getProperty("size"))
                .put("ConvertTo", "Completed".equals(j.getProperty("status")) ? FORMATS : "")
                .put("Status", j.getProperty("status"));
    }

    private Object upload(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        Properties a = user(p);
        if (a == null || files.isEmpty())
            return "";
        String name = p.getOrDefault("filename", "");
        if (!files.containsKey(name))
            name = files.keySet().iterator().next();
        String id = UUID.randomUUID().toString();
        createJob(id, a, name, files, now(), null);
        return id;
    }

    private Object download(Map<String, String> p) throws IOException {
        File archive = new File(jobDir(p.get("jobid")), "model.glovius");
        return readable(user(p), p.get("jobid")) && archive.isFile() ? Files.readAllBytes(archive.toPath()) : 404;
    }

    /** The analyze data ("json") or an export of the job, each as a zip holding NAME.FORMAT. */
    private Object downloadJob(Map<String, String> p) throws Exception {
        String id = p.get("jobid"), format = p.getOrDefault("format", "");
        if (!readable(user(p), id) || !"Completed".equals(job(id).getProperty("status")))
            return 404;
        File jd = jobDir(id);
        String name = job(id).getProperty("filename");
        name = name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
        File analyze = new File(jd, "analyze.json");
        byte[] data;
        if (format.equals("glovius"))
            return Files.readAllBytes(new File(jd, "model.glovius").toPath());
        else if (format.equals("json") && analyze.isFile())
            data = Files.readAllBytes(analyze.toPath());
        else if (format.equals("csv"))
            data = bomCsv(analyze).getBytes(StandardCharsets.UTF_8);
        else
            return 404;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(name + "." + format));
        zip.write(data);
        zip.close();
        return bytes.toByteArray();
    }

    /** The image that came in the viewer archive; no body when there is none. */
    private Object thumbnail(Map<String, String> p) throws IOException {
        File archive = new File(jobDir(p.get("jobid")), "model.glovius");
        if (!readable(user(p), p.get("jobid")) || !archive.isFile())
            return "";
        byte[] image = zipEntry(Files.readAllBytes(archive.toPath()), ".png", ".jpg", ".jpeg");
        return image == null ? "" : image;
    }

    private Object updateAnalyze(Map<String, String> p, Map<String, byte[]> files) throws IOException {
        Properties a = user(p);
        String id = p.get("jobid");
        if (a == null || files.isEmpty() || !readable(a, id) || !a.getProperty("email").equals(job(id).getProperty("owner")))
            return "fail";
        Files.write(new File(jobDir(id), "analyze.json").toPath(), files.values().iterator().next());
        return SUCCESS;
    }

    private Object share(HttpExchange ex, Map<String, String> p) throws IOException {
        Properties a = user(p);
        String id = p.get("fileid");
        if (a == null || !readable(a, id) || !a.getProperty("email").equals(job(id).getProperty("owner")))
            return "";
        Properties j = job(id);
        String to = p.getOrDefault("shareto", "").trim();
        if (to.equalsIgnoreCase(PUBLIC_LINK)) {
            if (j.getProperty("publiclink", "").isEmpty())
                j.setProperty("publiclink", UUID.randomUUID().toString());
            saveJob(id, j);
            return "http://" + ex.getRequestHeaders().getFirst("Host") + "/public/" + j.getProperty("publiclink");
        }
        Set<String> with = sharedWith(j);
        for (String email : to.split(",")) {
            if (!isEmail(email.trim()))
                return "Invalid e-mail address: " + email.trim();
            with.add(email.trim().toLowerCase(Locale.ROOT));
        }
        j.setProperty("sharedwith", String.join(",", with));
        saveJob(id, j);
        return "File " + id + " shared with " + to;
    }

    private Object publicLink(String token) throws IOException {
        for (String id : jobIds()) {
            if (!token.isEmpty() && token.equals(job(id).getProperty("publiclink"))) {
                File archive = new File(jobDir(id), "model.glovius");
                return archive.isFile() ? Files.readAllBytes(archive.toPath()) : 404;
            }
        }
        return 404;
    }

    private Object removeShared(Map<String, String> p) throws IOException {
        Properties a = user(p);
        String id = p.get("fileid");
        if (a == null || !readable(a, id))
            return "fail";
        Properties j = job(id);
        Set<String> with = sharedWith(j);
        if (!with.remove(a.getProperty("email")))
            return "fail";
        j.setProperty("sharedwith", String.join(",", with));
        saveJob(id, j);
        return SUCCESS;
    }

    private Object deleteFile(Map<String, String> p) throws IOException {
        Properties a = user(p);
        String id = p.get("fileid");
        if (a == null || !readable(a, id) || !a.getProperty("email").equals(job(id).getProperty("owner")))
            return "fail";
        delete(jobDir(id));
        return SUCCESS;
    }

    // ---- comments ----

    private Object comments(Map<String, String> p) throws Exception {
        if (!readable(user(p), p.get("jobid")))
            return "Invalid file";
        File[] files = new File(jobDir(p.get("jobid")), "comments").listFiles();
        JSONArray list = new JSONArray();
        if (files != null) {
            Arrays.sort(files, (x, y) -> Long.compare(x.lastModified(), y.lastModified()));
            for (File f : files) {
                JSONObject comment = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                Object thumbnail = comment.has("thumbnail") ? comment.remove("thumbnail") : JSONObject.NULL;
                list.put(new JSONObject().put("Content", comment.toString()).put("Thumbnail", thumbnail));
            }
        }
        return list.toString();
    }

    private Object postComment(Map<String, String> p) throws Exception {
        String commentId = safe(p.getOrDefault("commentid", ""));
        if (!readable(user(p), p.get("jobid")) || commentId.isEmpty())
            return "fail";
        new JSONObject(p.getOrDefault("comment", ""));
        File comments = new File(jobDir(p.get("jobid")), "comments");
        comments.mkdirs();
        Files.write(new File(comments, commentId + ".json").toPath(), p.get("comment").getBytes(StandardCharsets.UTF_8));
        return "Comment Added";
    }

    private Object deleteComment(Map<String, String> p) {
        File f = new File(jobDir(p.get("jobid")), "comments/" + safe(p.getOrDefault("commentid", "")) + ".json");
        return readable(user(p), p.get("jobid")) && f.isFile() && f.delete() ? "Comment Deleted" : "fail";
    }

    // ---- Dropbox ----

    private Object dropboxList(Map<String, String> p) throws Exception {
        Properties a = account(p.get("username"));
        String path = p.getOrDefault("path", "/");
        if (a == null || a.getProperty("dbxid", "").isEmpty())
            return "Dropbox is not linked";
        File folder = new File(dropboxRoot(a), path);
        File[] children = path.contains("..") ? null : folder.listFiles();
        if (children == null)
            return "Path not found";
        Arrays.sort(children);
        JSONArray rows = new JSONArray();
        for (File f : children) {
            String link = (path.endsWith("/") ? path : path + "/") + f.getName();
            String jobId = dropboxJob(a, link);
            Object userJob = JSONObject.NULL;
            if (jobId != null) {
                Properties j = job(jobId);
                String analyse = rootAnalyse(jobId);
                userJob = new JSONObject().put("OrginalFileModifiedTime", j.getProperty("modified"))
                        .put("Status", j.getProperty("status")).put("IsUnlocked", Boolean.parseBoolean(j.getProperty("unlocked")))
                        .put("RowKey", jobId).put("ConvertTo", "Completed".equals(j.getProperty("status")) ? FORMATS : "")
                        .put("RootAnalyse", analyse == null ? "" : analyse);
            }
            rows.put(new JSONObject().put("Email", a.getProperty("email")).put("name", f.getName()).put("link", link)
                    .put("size", String.valueOf(f.isDirectory() ? 0 : f.length())).put("modified", time(f.lastModified()))
                    .put("isDir", f.isDirectory()).put("isSupported", f.isFile()).put("userjob", userJob));
        }
        return new JSONObject().put("Files", rows).toString();
    }

    /** Makes (or finds) the job of a Dropbox file; its RowKey is "Dropbox" and a 36-char id. */
    private Object translate(Map<String, String> p) throws Exception {
        Properties a = account(p.get("username"));
        String link = p.getOrDefault("path", "");
        File file = a == null || a.getProperty("dbxid", "").isEmpty() || link.contains("..") ? null : new File(dropboxRoot(a), link);
        if (file == null || !file.isFile())
            return new JSONObject().put("Data", new JSONObject().put("Status", "NotFound").put("FileID", "")).toString();
        String id = dropboxJob(a, link);
        if (id != null && !job(id).getProperty("modified").equals(time(file.lastModified()))) {
            delete(jobDir(id));
            id = null;
        }
        if (id == null) {
            id = "Dropbox" + UUID.randomUUID();
            Map<String, byte[]> input = new LinkedHashMap<>();
            input.put(file.getName(), Files.readAllBytes(file.toPath()));
            createJob(id, a, file.getName(), input, time(file.lastModified()), link);
        }
        return new JSONObject().put("Data", new JSONObject().put("Status", job(id).getProperty("status")).put("FileID", id)).toString();
    }

    private File dropboxRoot(Properties a) {
        return new File(dir, "dropbox/" + safe(a.getProperty("dbxid")));
    }

    private String dropboxJob(Properties a, String link) throws IOException {
        for (String id : jobIds()) {
            Properties j = job(id);
            if (link.equals(j.getProperty("dropboxlink")) && a.getProperty("email").equals(j.getProperty("owner")))
                return id;
        }
        return null;
    }

    // ---- store ----

    private Properties newAccount(String email, String password, String first, String last, String country) throws IOException {
        Properties a = new Properties();
        a.setProperty("email", email);
        a.setProperty("id", UUID.randomUUID().toString());
        a.setProperty("password", password);
        a.setProperty("firstname", first == null ? "" : first);
        a.setProperty("lastname", last == null ? "" : last);
        a.setProperty("country", country == null ? "" : country);
        a.setProperty("created", String.valueOf(System.currentTimeMillis()));
        saveAccount(a);
        return a;
    }

    private Properties account(String email) throws IOException {
        File f = new File(dir, "accounts/" + safe(email == null ? "" : email.trim().toLowerCase(Locale.ROOT)) + ".properties");
        return f.isFile() ? load(f) : null;
    }

    /** The account of username when userid is its id, else null. */
    private Properties user(Map<String, String> p) {
        try {
            Properties a = account(p.get("username"));
            return a != null && a.getProperty("id").equals(p.get("userid")) ? a : null;
        } catch (IOException e) {
            return null;
        }
    }

    private void saveAccount(Properties a) throws IOException {
        store(a, new File(dir, "accounts/" + safe(a.getProperty("email")) + ".properties"));
    }

    private void createJob(String id, Properties a, String name, Map<String, byte[]> inputs, String modified, String dropboxLink) throws IOException {
        File jd = jobDir(id);
        File input = new File(jd, "input");
        input.mkdirs();
        long size = 0;
        for (Map.Entry<String, byte[]> e : inputs.entrySet()) {
            Files.write(new File(input, safe(e.getKey())).toPath(), e.getValue());
            size += e.getValue().length;
        }
        byte[] main = inputs.get(name);
        boolean archive = zipEntry(main, "property") != null;
        if (archive) {
            Files.write(new File(jd, "model.glovius").toPath(), main);
            byte[] analyze = zipEntry(main, ".json");
            if (analyze != null)
                Files.write(new File(jd, "analyze.json").toPath(), analyze);
        }
        Properties j = new Properties();
        j.setProperty("owner", a.getProperty("email"));
        j.setProperty("filename", name);
        j.setProperty("path", "");
        j.setProperty("status", archive ? "Completed" : "Unconvertable");
        j.setProperty("modified", modified);
        j.setProperty("size", String.valueOf(size));
        j.setProperty("unlocked", String.valueOf(!status(a).equals("trialended")));
        if (dropboxLink != null)
            j.setProperty("dropboxlink", dropboxLink);
        saveJob(id, j);
    }

    private File jobDir(String id) {
        return new File(dir, "jobs/" + safe(id == null ? "" : id));
    }

    private Properties job(String id) throws IOException {
        File f = new File(jobDir(id), "job.properties");
        return f.isFile() ? load(f) : null;
    }

    private void saveJob(String id, Properties j) throws IOException {
        store(j, new File(jobDir(id), "job.properties"));
    }

    private List<String> jobIds() {
        String[] ids = new File(dir, "jobs").list();
        List<String> list = new ArrayList<>();
        if (ids != null) {
            Arrays.sort(ids);
            for (String id : ids)
                if (new File(jobDir(id), "job.properties").isFile())
                    list.add(id);
        }
        return list;
    }

    /** The owner and the people it is shared with may read a job. */
    private boolean readable(Properties a, String id) {
        try {
            Properties j = id == null || id.isEmpty() ? null : job(id);
            return a != null && j != null && (a.getProperty("email").equals(j.getProperty("owner")) || sharedWith(j).contains(a.getProperty("email")));
        } catch (IOException e) {
            return false;
        }
    }

    private static Set<String> sharedWith(Properties j) {
        Set<String> with = new LinkedHashSet<>();
        for (String email : j.getProperty("sharedwith", "").split(","))
            if (!email.isEmpty())
                with.add(email);
        return with;
    }

    /** The analyze data of the root node (the first "Analyse" entry), or null. */
    private String rootAnalyse(String id) {
        JSONArray analyse = analyseList(new File(jobDir(id), "analyze.json"));
        return analyse == null || analyse.optJSONObject(0) == null ? null : analyse.optJSONObject(0).toString();
    }

    private static JSONArray analyseList(File analyze) {
        try {
            JSONObject feature = new JSONObject(new String(Files.readAllBytes(analyze.toPath()), StandardCharsets.UTF_8)).optJSONObject("feature");
            return feature == null ? null : feature.optJSONArray("Analyse");
        } catch (Exception e) {
            return null;
        }
    }

    /** Bill of materials: one row per node that has a BOM, columns from all their BOMs in first-seen order. */
    private static String bomCsv(File analyze) {
        JSONArray analyse = analyseList(analyze);
        StringBuilder csv = new StringBuilder();
        List<JSONObject> nodes = new ArrayList<>();
        Set<String> columns = new LinkedHashSet<>();
        for (int i = 0; analyse != null && i < analyse.length(); i++) {
            JSONObject node = analyse.optJSONObject(i);
            JSONObject bom = node == null ? null : node.optJSONObject("BOM");
            if (bom == null)
                continue;
            nodes.add(node);
            for (java.util.Iterator<String> keys = bom.keys(); keys.hasNext(); )
                columns.add(keys.next());
        }
        if (!nodes.isEmpty()) {
            csv.append("NODENAME");
            for (String column : columns)
                csv.append(',').append(csvValue(column));
            csv.append("\r\n");
        }
        for (JSONObject node : nodes) {
            csv.append(csvValue(node.optString("NODENAME")));
            for (String column : columns)
                csv.append(',').append(csvValue(node.optJSONObject("BOM").optString(column)));
            csv.append("\r\n");
        }
        return csv.toString();
    }

    private static String csvValue(String value) {
        return value.contains(",") || value.contains("\"") || value.contains("\n") ? "\"" + value.replace("\"", "\"\"") + "\"" : value;
    }

    /** The first entry whose name ends with one of the suffixes ("" = any), or null (also for no zip). */
    private static byte[] zipEntry(byte[] zipBytes, String... suffixes) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(zipBytes))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                for (String suffix : suffixes)
                    if (!e.isDirectory() && e.getName().toLowerCase(Locale.ROOT).endsWith(suffix))
                        return readAll(zip);
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        f.delete();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int k = 0; k < pattern.length; k++)
                if (data[i + k] != pattern[k])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static boolean isEmail(String s) {
        return s != null && s.matches("[^@\\s,/]+@[^@\\s,/]+\\.[^@\\s,/]+");
    }

    /** A name usable as one file name (no path separators). */
    private static String safe(String name) {
        return name.replace("/", "_").replace("\\", "_").replace("..", "_");
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
