/*
 * Fetches a web page for a link preview and pulls its title and meta description out with regular
 * expressions. Results go to the ListItem on the main thread. Only successful results are cached,
 * keyed by the caller's key rather than the URL, so a failed key is fetched again on the next
 * load.
 */
package creator.eamp.cc.im.ui.adapter.asyncItemLoader;

import android.os.Handler;
import android.os.Looper;

import creator.eamp.cc.im.utils.cellayncloader.ListItem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 链接预览：取网页的 title 与 description，以 {"data":{"title","description"}} 交给格子；结果按 key 缓存
 */
public class UrltxtParseLoader {

    /**
     * The match is non-greedy and spans lines, so the first title element wins even when it wraps.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Matches only tags where name comes before content, as in name="description" content="Hello",
     * which yields Hello; the reversed order gives an empty description.
     */
    private static final Pattern DESCRIPTION = Pattern.compile(
            "<meta[^>]+name=[\"']description[\"'][^>]+content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written only from main-thread runnables.
     */
    private final Map<String, Map> cache = new HashMap<>();

    public void load(String url, int position, final ListItem<Map> target, final String key) {
        Map cached = cache.get(key);
        // A cache hit binds synchronously without any network call.
        if (cached != null) {
            target.bindData(cached);
            return;
        }
        String fullUrl = url.trim().toLowerCase().startsWith("http") ? url.trim() : "http://" + url.trim();
        client.newCall(new Request.Builder().url(fullUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(target);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's worker thread; the whole body is read into memory before
                // matching.
                String html = response.body() == null ? "" : response.body().string();
                Matcher title = TITLE.matcher(html);
                // A non-2xx status or a page without a title counts as failure, and neither is
                // cached.
                if (!response.isSuccessful() || !title.find()) {
                    fail(target);
                    return;
                }
                Map<String, Object> inner = new HashMap<>();
                inner.put("title", title.group(1).trim());
                Matcher description = DESCRIPTION.matcher(html);
                inner.put("description", description.find() ? description.group(1).trim() : "");
                final Map<String, Object> result = new HashMap<>();
                result.put("data", inner);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Caching and binding happen together on the main thread, so the map is
                        // never touched from the worker thread.
                        cache.put(key, result);
                        target.bindData(result);
                    }
                });
            }
        });
    }

    private void fail(final ListItem<Map> target) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.onLoadFail();
            }
        });
    }
}
