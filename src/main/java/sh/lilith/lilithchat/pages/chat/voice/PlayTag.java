package sh.lilith.lilithchat.pages.chat.voice;

import sh.lilith.lilithchat.pojo.ChatMessage;

/** What a voice row's play button plays: its message, the address and cache file of the voice, its download. */
public class PlayTag {
    public ChatMessage message;
    public String url;
    public String localPath;
    public boolean uploading;
    public boolean stopCurrent;
    public VoiceDownloader.DownloadTask downloadTask;
}
