/*
 * Coordinates voice-message playback in the chat list. It decides whether a tapped item must be
 * downloaded first, toggles playback through the shared VoicePlayHelper, tracks which PlayButton
 * is animating, and moves on to the next received voice message when one finishes. The lazily
 * built instance registers itself as a player listener in its constructor. The list view and
 * adapter must be set with setListView before auto-continue works, and reset drops them. On
 * completion the path runs onComplete, schedulePlayNext, playNextVoice and then playVoiceMessage,
 * which either plays the cached file or downloads it and resumes through VoiceDownloadListener.
 */
package sh.lilith.lilithchat.pages.chat.voice;

import android.os.AsyncTask;
import android.util.SparseArray;
import android.widget.ListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

import sh.lilith.lilithchat.base.log.AppLogger;
import sh.lilith.lilithchat.base.task.BackgroundTaskRunner;
import sh.lilith.lilithchat.core.toast.ToastUtil;
import sh.lilith.lilithchat.im.ChatAdapter;
import sh.lilith.lilithchat.im.item.ChatListItem;
import sh.lilith.lilithchat.im.storage.IChatMessageIndex;
import sh.lilith.lilithchat.lib.ui.PlayButton;
import sh.lilith.lilithchat.pojo.ChatMessage;

/**
 * 语音播放控制
 */
public class VoicePlayControl implements VoicePlayHelper.VoicePlayListener {

    public interface PlayControlListener {

        void onStartPlay(int position);
    }

    /**
     * The button whose animation reflects current playback. It is held softly, so a discarded list
     * row can be collected.
     */
    private SoftReference<PlayButton> playButtonRef;  // 控制停止
    private ListView listView;
    private ChatAdapter chatAdapter;
    private static VoicePlayControl instance;
    /**
     * Keyed by adapter position. notifyStartPlay looks up the listener at the position where an
     * auto-played message is visible.
     */
    private SparseArray<SoftReference<PlayControlListener>> playListeners = new SparseArray<>();

    private VoicePlayControl() {
        VoicePlayHelper.getInstance().addListener(this);
    }

    public void reset() {
        chatAdapter = null;
        listView = null;
    }

    /**
     * Creating the instance also subscribes it to VoicePlayHelper events, because the constructor
     * registers it there.
     */
    public static VoicePlayControl getInstance() {
        if (instance == null) {
            instance = new VoicePlayControl();
        }
        return instance;
    }

    /**
     * 监听一段语音播放完毕，并尝试播放下一条
     */
    @Override
    public void onComplete(final ChatMessage message, final String file) {
        if (message != null) {
            AppLogger.info("voice play complete, index: "
                    + message.getMessageIndex().getIndexValue()
                    + " -- file:" + file);
        }
        // The button animation stops before anything else happens, whether or not another message
        // will play.
        clearPlayButton();

        if (message == null) {
            return;
        }
        // Runs on the UI thread because playNextVoice reads the list and adapter, which change there.
        schedulePlayNext(message);
    }

    @Override
    public void onStart(int mode) {
    }

    @Override
    public void onError(String file) {
        clearPlayButton();
    }

    @Override
    public void onFocusStop(ChatMessage message, String file) {
        clearPlayButton();
    }

    // 设置当前正在播放语音的播放按钮
    public void setPlayButton(PlayButton v) {
        if (playButtonRef != null) {
            // clear only drops the old reference object. The previous button itself is not stopped
            // here.
            playButtonRef.clear();
        }
        playButtonRef = new SoftReference<>(v);
    }

    public void setListView(ListView listView, ChatAdapter adapter) {
        this.listView = listView;
        this.chatAdapter = adapter;
    }

    public void registerPlayListener(int position, PlayControlListener listener) {
        SoftReference<PlayControlListener> listenerRef = playListeners.get(position);
        // A newer registration for the same position replaces the older one.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.clear();
        }

        listenerRef = new SoftReference<>(listener);
        playListeners.put(position, listenerRef);
    }

    public void stopPlayback() {
        // 立即停止播放
        VoicePlayHelper.getInstance().stop();
        clearPlayButton();
    }

    /**
     * 停止当前播放按钮的动画并清除引用
     */
    public void clearPlayButton() {
        PlayButton playBtn = null;
        SoftReference<PlayButton> playBtnRef = playButtonRef;
        if (playBtnRef != null) {
            playBtn = playBtnRef.get();
        }

        // The reference is kept when the button is not playing, so a later updatePlayButton still
        // treats it as the current button.
        if (playBtn != null && playBtn.isPlaying()) {
            playBtn.stopPlaying();
            playButtonRef = null;
        }
    }

    /**
     * 播放按钮对应的语音，文件不存在时先下载
     *
     * @param playButton play button.
     * @param position list item position for voice message.
     * @param downloadListener progress listener
     */
    public void playVoice(PlayButton playButton,
                          boolean inFloatWindow, int position, VoiceDownloader.ProgressListener downloadListener) {
        PlayTag playTag = PlayTagHelper.getPlayTag(playButton, position);
        // inFloatWindow is stored on the tag as stopCurrent. prepareAndPlay later turns it into a
        // switch to the system stream.
        playTag.stopCurrent = inFloatWindow;
        playButton.getContext();
        if (playTag.uploading) {
            ToastUtil.show("语音正在上传中...");
            return;
        }

        // check audio file
        String destPath = playTag.localPath;
        String url = playTag.url;
        VoiceDownloader.DownloadTask downloadTask = playTag.downloadTask;
        // An unfinished, uncancelled download for this item blocks playback. The user gets a toast
        // and has to tap again after the download finishes.
        if (downloadTask != null && !downloadTask.isCancelled() && downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
            ToastUtil.show("正在下载中...");
            return;
        }

        // When a download starts, playback does not begin here. What happens on completion is up
        // to the caller's downloadListener.
        if (startDownloadIfMissing(playTag, url, destPath, downloadListener)) {
            return;
        }

        // file is exists locally, and has no download task
        togglePlay(playButton, playTag);
    }

    private void schedulePlayNext(final ChatMessage message) {
        BackgroundTaskRunner.postToUi(new Runnable() {
            @Override
            public void run() {
                playNextVoice(message);
            }
        });
    }

    /**
     * Used both for cached files and after an auto-continue download finishes. It marks the
     * message as played and animates its row if the row is on screen.
     */
    private void playDownloadedVoice(final ChatMessage message,
                                     final String srcPath,
                                     final boolean stopCurrent) {
        prepareAndPlay(message, srcPath, stopCurrent);
        PlayTagHelper.markPlayed(message);
        playVisibleMessage(message.getMessageIndex());
    }

    /**
     * @param position   list item position for voice message.
     *
     * @return true means a download task begin, false if voice file is exists locally.
     */
    public boolean downloadIfNeeded(PlayButton playButton, int position, VoiceDownloader.ProgressListener downloadListener) {
        PlayTag playTag = PlayTagHelper.getPlayTag(playButton, position);
        return startDownloadIfMissing(playTag, playTag.url, playTag.localPath, downloadListener);
    }

    public boolean startDownloadIfMissing(PlayTag playTag, String url, String destPath, VoiceDownloader.ProgressListener downloadListener) {
        // A download starts only when destPath is known and no playable file exists. For state 768
        // the message content is a local path and is checked first; otherwise the cached destPath
        // is checked. For example, state 768 with an existing content file returns false without
        // starting a download.
        if (destPath != null &&
                !((playTag.message.getMessageState() == 768
                        && new File(playTag.message.content).exists()) || new File(destPath).exists())) {
            // cancel earlier download task
            AsyncTask task = playTag.downloadTask;
            // cancel(true) interrupts the older task, and AsyncTask then skips its onPostExecute,
            // so only the new task reports to a listener.
            if (task != null && !task.isCancelled()) {
                playTag.downloadTask.cancel(true);
            }

            // start new download task
            playTag.downloadTask = VoiceDownloader.startDownload(url, destPath, downloadListener);

            return true;
        }
        return false;
    }


    public void togglePlay(PlayButton button, PlayTag playTag) {
        // Passing true makes a different, previously current button stop listening to its
        // unfinished download.
        updatePlayButton(button, true);
        String srcPath;
        // State 768 messages play directly from the path in content. All others play from the
        // downloaded cache path.
        if (playTag.message.getMessageState() == 768) {
            srcPath = playTag.message.content;
        } else {
            srcPath = playTag.localPath;
        }

        // toggle play
        VoicePlayHelper player = VoicePlayHelper.getInstance();
        // Tapping the item that is already playing stops it. Tapping any other item starts it
        // through prepareAndPlay.
        if (player.isPlayingPath(srcPath)) {
            player.stop();
            button.stopPlaying();
        } else {
            prepareAndPlay(playTag.message, srcPath, playTag.stopCurrent);
            button.startPlaying();
        }
    }

    private void prepareAndPlay(ChatMessage message, String srcPath, boolean stopCurrent) {
        VoicePlayHelper playTool = VoicePlayHelper.getInstance();
        // The helper is switched to the system stream only when requested; otherwise its stream
        // setting is left as it is.
        if (stopCurrent) {
            playTool.useSystemStream();
        }

        playTool.play(message, srcPath);
    }

    /**
     * 切换当前播放按钮，旧按钮停止动画
     * @param newPlayBtn new play button.
     * @param stopDownload 是否停止旧按钮下载任务的回调
     */
    public void updatePlayButton(PlayButton newPlayBtn, boolean stopDownload) {
        PlayButton currentPlayButton = null;
        SoftReference<PlayButton> currentPlayBtnRef = playButtonRef;
        if (null != currentPlayBtnRef) {
            currentPlayButton = currentPlayBtnRef.get();
        }

        // Buttons are compared with equals, so re-tapping the same button keeps its reference and
        // its download listener.
        if (null != currentPlayButton && !newPlayBtn.equals(currentPlayButton)) {
            cancelTagDownload(currentPlayButton, stopDownload);
            playButtonRef = null;
        }

        // This also refreshes the reference when the old button has been collected.
        if (playButtonRef == null || playButtonRef.get() == null) {
            playButtonRef = new SoftReference<>(newPlayBtn);
        }
    }

    private void cancelTagDownload(PlayButton currentPlayButton, boolean stopDownload) {
        if (currentPlayButton.isPlaying()) {
            currentPlayButton.stopPlaying();
        }
        PlayTag lastPlayTag = (PlayTag) currentPlayButton.getTag();
        if (lastPlayTag == null) {
            return;
        }

        // stopListening only mutes the listener. The file still downloads and can be played on a
        // later tap.
        if (stopDownload) {
            // 下载继续进行，只是不再通知监听者
            VoiceDownloader.DownloadTask task = lastPlayTag.downloadTask;
            if (task != null && !task.isCancelled() && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.stopListening();
            }
        }
    }

    /**
     * Called on the UI thread. Plays at most one message: the first received voice item with
     * state 1024 that compares after the finished one.
     */
    public void playNextVoice(ChatMessage message) {
        // Auto-continue needs the list set by setListView. After reset it does nothing.
        if (listView == null || chatAdapter == null) {
            return;
        }

        List<ChatListItem> items = chatAdapter.getItems();
        if (items == null || items.size() == 0) {
            return;
        }

        int count =  items.size();
        // 尝试找到之后的下一条收到的语音消息
        for(int i = 0; i < count; i++) {
            ChatListItem item = items.get(i);
            final ChatMessage msg = item.getChatMessage();
            if (msg == null) {
                continue;
            }

            // Entries whose compareTo against the finished message returns 0 or -1 are skipped.
            // The scan runs in adapter order and stops at the first matching item.
            int cmp = msg.compareTo(message);
            if (cmp == 0 || cmp == -1) {
                continue;
            }

            if (item.getType() != ChatListItem.ItemType.RECEIVED_VOICE_MESSAGE) {
                continue;
            }

            if (msg.getMessageState() != 1024) {
                continue;
            }

            // Playback is posted to a later turn of the UI thread.
            BackgroundTaskRunner.postToUi(new Runnable() {
                @Override
                public void run() {
                    playVoiceMessage(msg, false);
                }
            });
            return;
        }
    }

    private void playVoiceMessage(ChatMessage msg, boolean stopCurrent) {
        if (listView == null || chatAdapter == null) {
            return;
        }

        String url = msg.content;
        // Auto-played messages use the URL-derived cache path from VoiceDownloader, not the path
        // stored on any PlayTag.
        String destPath = VoiceDownloader.getCacheFilePath(listView.getContext(), url);
        AppLogger.info("find next voice on index: "
                + msg.getMessageIndex().getIndexValue()
                + " -- file:" + destPath);

        File file = new File(destPath);
        if (!file.exists()) {
            AppLogger.info("voice file not exit, try download...");
            // On success the listener plays the file. On failure it moves on to the message after
            // this one.
            VoiceDownloader.startDownload(url, destPath, new VoiceDownloadListener(msg, destPath, stopCurrent));
            return;
        }

        playDownloadedVoice(msg, destPath, stopCurrent);
    }

    public class VoiceDownloadListener implements VoiceDownloader.ProgressListener {

        final ChatMessage mChatMsg;
        final String mDestPath;
        final boolean mInFloatWindow;

        VoiceDownloadListener(ChatMessage chatMsg, String destPath, boolean inFloatWindow) {
            mChatMsg = chatMsg;
            mDestPath = destPath;
            mInFloatWindow = inFloatWindow;
        }

        @Override
        public void onProgressUpdate(int progress) {
            // nothing to do...
        }

        @Override
        public void onError() {
            // Scheduling from the failed message skips it, so one failed download does not stop
            // the chain.
            schedulePlayNext(mChatMsg);
        }

        @Override
        public void onComplete() {
            playDownloadedVoice(mChatMsg, mDestPath, mInFloatWindow);
        }
    }

    /**
     * 在可见条目中找到该消息，并通知其开始播放
     */
    private void playVisibleMessage(IChatMessageIndex currentIndex) {
        if (listView == null || chatAdapter == null) {
            return;
        }

        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();

        // Only rows on screen are checked. If the message is scrolled off, playback still runs but
        // no row animates.
        for (int i = first ; i <= last ; i++) {
            ChatListItem item = (ChatListItem) chatAdapter.getItem(i);
            if (item == null) {
                continue;
            }

            ChatMessage msg = item.getChatMessage();
            if (msg == null) {
                continue;
            }

            int cmp = msg.getMessageIndex().compareTo(currentIndex);
            if (cmp != 0) {
                continue;
            }

            notifyStartPlay(i, 0);
            return;
        }
    }

    private void notifyStartPlay(int position, int mode) {
        // Positions that never registered, or whose listener has been collected, are skipped.
        SoftReference<PlayControlListener> lsnrRef = playListeners.get(position);
        if (lsnrRef == null || lsnrRef.get() == null) {
            return;
        }
        lsnrRef.get().onStartPlay(mode);
    }
}
