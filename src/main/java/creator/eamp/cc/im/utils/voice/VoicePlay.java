/*
 * Plays voice messages one at a time through a single shared MediaPlayer. Each voice cell
 * registers a listener and gets back its index. playVoice takes that index, stops whatever is
 * playing (its listener gets 0), then starts the new clip and sends 100. downloadMedia fetches
 * remote clips into a per-message cache file, which playVoice prefers over streaming the URL.
 * release stops playback and empties the listener list.
 */
package creator.eamp.cc.im.utils.voice;

import android.media.MediaPlayer;

import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.im.dbhelper.MessageDaoHelper;
import creator.eamp.cc.im.moudle.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 语音播放（同一时间只放一条）。每个语音格子登记一个状态监听，播放时按登记号通知：100 播放中，0 停止。
 */
public class VoicePlay {

    public static final int STATE_PLAYING = 100;
    public static final int STATE_STOP = 0;

    private static VoicePlay instance;
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A listener's registration index is its position in this list; clearing the list in release
     * makes later registrations start again at 0.
     */
    private final List<OnStateChangedListener> listeners = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Index of the listener whose clip is playing, or -1 when idle.
     */
    private int playingIndex = -1;

    public interface OnStateChangedListener {
        void onStateChanged(int state);

        void onError(int errorCode);
    }

    public static synchronized VoicePlay getInstance() {
        if (instance == null) {
            instance = new VoicePlay();
        }
        return instance;
    }

    /**
     * 停止播放并清空监听（离开聊天界面时）
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.stop();
            instance.listeners.clear();
        }
    }

    public int addOnStateChangedListener(OnStateChangedListener listener) {
        listeners.add(listener);
        return listeners.size() - 1;
    }

    /**
     * 本地没有的语音，从 fileUrl 下载到媒体目录
     */
    public void downloadMedia(Message message) {
        final String url = StrUtils.o2s(message.getValue("fileUrl"));
        final File target = cacheFile(message);
        // Skips the download when a stored local path exists, when the cache file exists, or when
        // the address does not start with http.
        if (!StrUtils.isBlank(MessageDaoHelper.getLocalPathIfExist(message)) || target.exists() || !url.startsWith("http")) {
            return;
        }
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, java.io.IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws java.io.IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    return;
                }
                target.getParentFile().mkdirs();
                // Writes to a .part file and renames it at the end, so the cache file name only
                // appears with complete content, which the exists checks rely on.
                File part = new File(target.getPath() + ".part");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                part.renameTo(target);
            }
        });
    }

    /**
     * 播放这条语音；正在放的是它时停止
     */
    public void playVoice(Message message, final int listenerIndex) {
        // Computed before stop() resets playingIndex, so tapping the playing cell again works as a
        // stop toggle.
        boolean same = player != null && playingIndex == listenerIndex;
        stop();
        if (same) return;
        // Source order: the stored local path, then the cache file from downloadMedia, then the
        // remote URL.
        String source = MessageDaoHelper.getLocalPathIfExist(message);
        if (StrUtils.isBlank(source)) {
            File cached = cacheFile(message);
            source = cached.exists() ? cached.getPath() : StrUtils.o2s(message.getValue("fileUrl"));
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(source);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion goes through stop, so the listener receives 0 and the player is
                    // released.
                    stop();
                }
            });
            // prepare is synchronous, so for a remote URL this call waits until the stream is
            // ready.
            player.prepare();
            player.start();
            playingIndex = listenerIndex;
            notifyState(listenerIndex, STATE_PLAYING);
        } catch (Exception e) {
            e.printStackTrace();
            player.release();
            player = null;
            if (listenerIndex >= 0 && listenerIndex < listeners.size()) {
                listeners.get(listenerIndex).onError(-1);
            }
        }
    }

    private void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
            // Notifies before clearing the index, because notifyState needs the old index.
            notifyState(playingIndex, STATE_STOP);
            playingIndex = -1;
        }
    }

    private void notifyState(int index, int state) {
        // Ignores -1 and any index that is no longer in the list after release.
        if (index >= 0 && index < listeners.size()) {
            listeners.get(index).onStateChanged(state);
        }
    }

    private File cacheFile(Message message) {
        return new File(StorageEngine.getMediaPath(), "voice_" + message.getId());
    }
}
