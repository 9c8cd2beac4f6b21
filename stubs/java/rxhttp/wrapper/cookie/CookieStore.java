// Stand-in for RxHttp's file-backed cookie store: an OkHttp CookieJar that keeps its cookies
// in one file, one per line (the cookie's origin URL, a tab, then Cookie.toString()).
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {

    private final File file;
    private List<Cookie> cookies; // loaded from the file on first use

    public CookieStore(File file) {
        this.file = file;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> all = loaded();
        for (Cookie c : list) {
            for (Iterator<Cookie> it = all.iterator(); it.hasNext(); ) {
                Cookie old = it.next();
                if (old.name().equals(c.name()) && old.domain().equals(c.domain()) && old.path().equals(c.path())) {
                    it.remove();
                }
            }
            all.add(c);
        }
        dropExpired(all);
        write(all);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> all = loaded();
        if (dropExpired(all)) write(all);
        List<Cookie> out = new ArrayList<>();
        for (Cookie c : all) {
            if (c.matches(url)) out.add(c);
        }
        return out;
    }

    private List<Cookie> loaded() {
        if (cookies != null) return cookies;
        cookies = new ArrayList<>();
        if (file == null || !file.isFile()) return cookies;
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                int tab = line.indexOf('\t');
                if (tab < 0) continue;
                HttpUrl origin = HttpUrl.parse(line.substring(0, tab));
                if (origin == null) continue;
                Cookie c = Cookie.parse(origin, line.substring(tab + 1));
                if (c != null) cookies.add(c);
            }
        } catch (IOException ignored) {
            // an unreadable store starts empty
        }
        return cookies;
    }

    private static boolean dropExpired(List<Cookie> list) {
        long now = System.currentTimeMillis();
        boolean changed = false;
        for (Iterator<Cookie> it = list.iterator(); it.hasNext(); ) {
            if (it.next().expiresAt() <= now) {
                it.remove();
                changed = true;
            }
        }
        return changed;
    }

    private void write(List<Cookie> list) {
        if (file == null) return;
        StringBuilder b = new StringBuilder();
        for (Cookie c : list) {
            // host-only cookies carry no domain attribute, so the line keeps the origin host
            HttpUrl origin = new HttpUrl.Builder().scheme(c.secure() ? "https" : "http")
                    .host(c.domain()).encodedPath(c.path()).build();
            b.append(origin).append('\t').append(c).append('\n');
        }
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) dir.mkdirs();
            Files.write(file.toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the cookies stay in memory
        }
    }
}
